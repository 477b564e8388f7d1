/*
 * Shows one saved address and lets it be edited in place. Local copies of each field, keyed on the
 * address, feed the edit form and the map, and nothing leaves the screen until save hands a copy
 * to onChanged. The editing flag switches between a read-only card and the form, and repicking
 * brings up LocationPickerScreen, whose result replaces only the local coordinates. When the
 * caller passes back the changed address, the changed keys re-seed the locals from it.
 */
package sa.quasaro.app.details

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import sa.quasaro.app.map.AddressMiniMap
import sa.quasaro.app.map.LocationPickerScreen
import sa.quasaro.design.component.SnBackButton
import sa.quasaro.design.component.SnButton
import sa.quasaro.design.component.SnCard
import sa.quasaro.design.component.SnText
import sa.quasaro.design.tokens.LocalNaseejColors
import sa.quasaro.design.tokens.Space
import sa.quasaro.design.tokens.TypeScale
import androidx.compose.foundation.shape.CircleShape
import sa.quasaro.design.component.SnButtonVariant
import sa.quasaro.design.icons.SnIcon
import sa.quasaro.design.icons.SnIconName

/** تفاصيل العنوان: خريطة + حقول قابلة للتعديل + تعديل الموقع على الخريطة. */
@Composable
fun AddressDetailsScreen(
    address: SavedAddress,
    onBack: () -> Unit,
    onChanged: (SavedAddress) -> Unit,
) {
    // Read from the design tokens on each composition; every background and tint below uses it.
    val colors = LocalNaseejColors.current
    // تُعاد تهيئة الحقول المحلية من `address` كلما تغيّر.
    var editLabel by rememberSaveable(address.id, address.labelAr) { mutableStateOf(address.labelAr) }
    var editLine by rememberSaveable(address.id, address.line) { mutableStateOf(address.line) }
    var editNotes by rememberSaveable(address.id, address.notesAr) { mutableStateOf(address.notesAr.orEmpty()) }
    // Because the coordinates are keys, a new saved position from the caller replaces any unsaved
    // pick.
    var lat by rememberSaveable(address.id, address.lat) { mutableStateOf(address.lat) }
    var lng by rememberSaveable(address.id, address.lng) { mutableStateOf(address.lng) }
    // These flags are keyed only on the id, so they reset when a different address is shown, not
    // when the same address is updated.
    var repicking by rememberSaveable(address.id) { mutableStateOf(false) }
    var editing by rememberSaveable(address.id) { mutableStateOf(false) }

    // Padding comes after verticalScroll, so it pads the scrolled content rather than the
    // viewport.
    Column(Modifier.fillMaxSize().background(colors.surfaceBase).verticalScroll(rememberScrollState()).padding(Space.S5), verticalArrangement = Arrangement.spacedBy(Space.S3)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // عند التحرير: العنوان «تعديل العنوان».
            SnText(if (editing) "تعديل العنوان" else address.labelAr, TypeScale.H1, Modifier.weight(1f))
            // The pen is hidden while editing, since the form's own buttons are what leave that
            // mode.
            if (!editing) {
                // زر القلم يفتح وضع التحرير.
                Box(Modifier.size(38.dp).background(colors.surfaceRaised, CircleShape)
                    .semantics { contentDescription = "تعديل" }.clickable { editing = true }, contentAlignment = Alignment.Center) {
                    SnIcon(SnIconName.Pen, tint = colors.accentBrand, size = 18.dp)
                }
                Spacer(Modifier.width(Space.S2))
            }
            SnBackButton(onBack)
        }
        // The map shows the local coordinates, so a re-picked spot appears here before it is
        // saved.
        AddressMiniMap(lat, lng)

        // Builds the new address by copy, so the id and any field not edited here carry over. For
        // example, a label typed as "  Home " is saved as "Home", and the changed labelAr key then
        // re-seeds editLabel with the trimmed text.
        fun save() {
            onChanged(
                address.copy(
                    labelAr = editLabel.trim(),
                    line = editLine.trim(),
                    notesAr = editNotes.trim().ifBlank { null },
                    lat = lat,
                    lng = lng,
                ),
            )
            // الحفظ يخرج من التحرير فيُظهر القيم الجديدة.
            editing = false
        }

        // In edit mode the fields write only to the local states, so typing never reaches
        // onChanged on its own.
        if (editing) {
            SnCard {
                SnText("اسم العنوان", TypeScale.CaptionB)
                BasicTextField(editLabel, { editLabel = it }, Modifier.fillMaxWidth())
                SnText("العنوان", TypeScale.CaptionB)
                BasicTextField(editLine, { editLine = it }, Modifier.fillMaxWidth())
                SnText("ملاحظة للسائق", TypeScale.CaptionB)
                BasicTextField(editNotes, { editNotes = it }, Modifier.fillMaxWidth())
            }
            // Re-picking is offered only in edit mode, so a picked point is reviewed on the form
            // before Save.
            SnButton("تعديل الموقع على الخريطة", onClick = { repicking = true }, variant = SnButtonVariant.Secondary)
            // Whitespace-only label or address text keeps Save disabled.
            val canSave = editLabel.trim().isNotBlank() && editLine.trim().isNotBlank()
            // The reference points at the local save above, which reads the field states at the
            // moment of the tap.
            SnButton("حفظ التعديلات", onClick = ::save, enabled = canSave)
            // «إلغاء» يتراجع عن التعديلات بلا حفظ (يُبقي العنوان كما كان).
            SnButton("إلغاء", onClick = {
                editing = false
                editLabel = address.labelAr
                editLine = address.line
                editNotes = address.notesAr.orEmpty()
                lat = address.lat
                lng = address.lng
            }, variant = SnButtonVariant.Ghost)
        } else {
            // عرض فقط: العنوان + الملاحظة + الإحداثيات.
            SnCard {
                // The view card reads address, the last value from the caller, while the
                // coordinate line below reads the local lat and lng.
                SnText(address.line, TypeScale.H3)
                address.notesAr?.let { SnText(it, TypeScale.CaptionB) }
                // Five decimals, for example 24.7136 and 46.6753 print as "24.71360, 46.67530".
                // String.format uses the default locale, so digits and separators can follow the
                // device language.
                SnText("%.5f, %.5f".format(lat, lng), TypeScale.CaptionB)
            }
        }
        // Leaves room below the last item of the scrolling column.
        Spacer(Modifier.height(Space.S8))
    }

    // Confirming only changes the local coordinates; nothing reaches onChanged until Save, and
    // Cancel puts the saved ones back. Going back keeps the previous coordinates.
    if (repicking) {
        // Emitted after the column while repicking is true, and removed as soon as either callback
        // clears the flag.
        LocationPickerScreen(
            onConfirm = { newLat, newLng -> lat = newLat; lng = newLng; repicking = false },
            onClose = { repicking = false },
        )
    }
}
