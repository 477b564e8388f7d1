/*
 * Shows a profile editing form whose name, email, phone and photo are held as local drafts, seeded
 * from the name argument and from ProfileExtras. Any field edit clears the saved flag. Saving
 * writes email, phone and photo back into ProfileExtras, passes the trimmed name, email and phone
 * to onSave, and shows a success notice. The photo is chosen in a bottom sheet opened by the
 * change-photo button, and it only reaches ProfileExtras when saved. Back navigation is left to
 * onBack.
 */
package sa.quasaro.app.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import sa.quasaro.design.Brand
import sa.quasaro.design.Naseej
import sa.quasaro.design.component.NoticeData
import sa.quasaro.design.component.SnBackButton
import sa.quasaro.design.component.SnButton
import sa.quasaro.design.component.SnButtonSize
import sa.quasaro.design.component.SnButtonVariant
import sa.quasaro.design.component.SnCard
import sa.quasaro.design.component.SnNotice
import sa.quasaro.design.component.SnNoticeKind
import sa.quasaro.design.component.SnSheet
import sa.quasaro.design.component.SnTextField
import sa.quasaro.design.component.SnText
import sa.quasaro.design.icons.SnIcon
import sa.quasaro.design.icons.SnIconName
import sa.quasaro.design.tokens.Space
import sa.quasaro.design.tokens.TypeScale

/**
 * Both photo-source buttons in the sheet assign this same value to the photo draft.
 */
private const val DEMO_PHOTO = "https://i.pravatar.cc/240?img=47"

/**
 * The name argument seeds the name draft on first composition only, because the remember calls
 * below take no keys.
 */
@Composable
fun EditProfileScreen(
    name: String,
    onSave: (name: String, email: String, phone: String) -> Unit,
    onBack: () -> Unit,
) {
    val colors = Naseej.colors

    // These drafts are kept across recompositions, so later changes to the name argument or to
    // ProfileExtras do not reset them while the screen stays composed.
    var nameDraft by remember { mutableStateOf(name) }
    var email by remember { mutableStateOf(ProfileExtras.email) }
    var phone by remember { mutableStateOf(ProfileExtras.phone) }
    var photoSheet by remember { mutableStateOf(false) }
    var photoUrl by remember { mutableStateOf(ProfileExtras.photoUrl) }
    // Controls the save button label. Every field edit sets it back to false, so the "saved" label
    // only shows while the drafts match what was last written.
    var saved by remember { mutableStateOf(false) }
    // A null value shows no notice. The dismiss callback passed to SnNotice sets it back to null.
    var notice by remember { mutableStateOf<NoticeData?>(null) }

    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(Space.S5),
        verticalArrangement = Arrangement.spacedBy(Space.S3),
    ) {
        // Header: title fills the row, back button at the end.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            SnText("تعديل الحساب", TypeScale.H1, Modifier.weight(1f))
            SnBackButton(onBack)
        }

        // ── Avatar + change photo ──────────────────────────────────────────
        Box(Modifier.align(Alignment.CenterHorizontally)) {
            // A null photo falls back to a coloured circle showing the first character of the
            // name.
            if (photoUrl != null) {
                AsyncImage(
                    model = photoUrl,
                    contentDescription = "الصورة الشخصية",
                    modifier = Modifier
                        .size(96.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop,
                )
            } else {
                Box(
                    Modifier
                        .size(96.dp)
                        .background(Brand.logoBlue, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    // The trimmed name's first character is shown, so "  Omar" gives "O". A blank
                    // name gives an empty take(1) result, which ifBlank replaces with the question
                    // mark.
                    SnText(
                        nameDraft.trim().take(1).ifBlank { "؟" },
                        TypeScale.H1,
                        color = Color.White,
                    )
                }
            }
            // change-photo badge at the logical end
            Box(
                Modifier
                    .align(Alignment.BottomEnd)
                    .size(30.dp)
                    .background(colors.accentBrand, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                SnIcon(SnIconName.Plus, size = 16.dp, tint = Color.White)
            }
        }
        // Only opens the sheet. The photo draft changes inside the sheet's buttons.
        SnButton(
            "تغيير الصورة",
            { photoSheet = true },
            variant = SnButtonVariant.Ghost,
            size = SnButtonSize.Small,
            modifier = Modifier.align(Alignment.CenterHorizontally),
        )

        // ── Fields ──────────────────────────────────────────────────────────
        SnCard {
            SnTextField(
                value = nameDraft,
                onValueChange = { nameDraft = it; saved = false },
                label = "الاسم",
            )
            Spacer(Modifier.height(Space.S3))
            SnTextField(
                value = email,
                onValueChange = { email = it; saved = false },
                label = "البريد الإلكتروني",
                placeholder = "name@example.com",
            )
            Spacer(Modifier.height(Space.S3))
            SnTextField(
                value = phone,
                onValueChange = { phone = it; saved = false },
                label = "رقم الجوال",
                numeric = true,
                maxLength = 10,
            )
            Spacer(Modifier.height(Space.S1))
            SnText(
                "تغيير الرقم يتطلب رمز تحقق يصلك برسالة",
                TypeScale.Caption,
                color = colors.contentMuted,
            )
        }

        // ── Save ─────────────────────────────────────────────────────────────
        SnButton(
            if (saved) "تم الحفظ" else "حفظ التغييرات",
            {
                // persist locally, then report to the caller
                ProfileExtras.email = email.trim()
                // Email and phone are stored trimmed. The name is never stored in ProfileExtras;
                // it is only handed to onSave.
                ProfileExtras.phone = phone.trim()
                ProfileExtras.photoUrl = photoUrl
                // ProfileExtras is updated before the callback runs. The button is enabled only
                // when the trimmed name has at least two characters, so " A " (trims to "A") keeps
                // it disabled.
                onSave(nameDraft.trim(), email.trim(), phone.trim())
                // Cleared again by the next keystroke in any field.
                saved = true
                notice = NoticeData(SnNoticeKind.Success, "تم حفظ بياناتك", "تحديثاتك ظاهرة الآن في حسابك")
            },
            enabled = nameDraft.trim().length >= 2,
        )

        Spacer(Modifier.height(Space.S8))
    }

    // Placed after the scrolling Column rather than inside it, so the notice is not part of the
    // scrolled content.
    SnNotice(notice, { notice = null })

    // ── Photo source sheet ──────────────────────────────────────────────────
    SnSheet(visible = photoSheet, onDismiss = { photoSheet = false }) {
        SnText("الصورة الشخصية", TypeScale.H3)
        Spacer(Modifier.height(Space.S3))
        // Each source button sets the photo draft and closes the sheet. ProfileExtras stays
        // unchanged until save is pressed.
        SnButton("التقط صورة", {
            photoUrl = DEMO_PHOTO; photoSheet = false
        }, variant = SnButtonVariant.Secondary)
        Spacer(Modifier.height(Space.S2))
        SnButton("اختر من المعرض", {
            photoUrl = DEMO_PHOTO; photoSheet = false
        }, variant = SnButtonVariant.Secondary)
        // The remove option appears only while a photo is set. Clearing it brings back the
        // initial-letter circle in the avatar.
        if (photoUrl != null) {
            Spacer(Modifier.height(Space.S2))
            SnButton("إزالة الصورة", {
                photoUrl = null; photoSheet = false
            }, variant = SnButtonVariant.Ghost)
        }
    }
}
