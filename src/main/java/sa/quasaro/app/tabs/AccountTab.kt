/*
 * Builds the account tab as a scrollable column with an identity header, four cards of rows
 * grouped under section labels, a version caption, and a bottom sheet that confirms account
 * deletion. Navigation, theme, logout and deletion go out through the callbacks, while the
 * composable keeps only two pieces of its own state: the deletion-sheet flag and the notifications
 * toggle. Tapping the delete row only opens the sheet, and onDeleteAccount runs only from the
 * sheet's confirm button. The private helpers SectionLabel, NavRow and RowDivider give every card
 * the same row and divider styling.
 */
package sa.quasaro.app.tabs

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.isSystemInDarkTheme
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import sa.quasaro.app.shell.ProfilePref
import sa.quasaro.app.shell.ThemeMode
import sa.quasaro.design.Brand
import sa.quasaro.design.Naseej
import sa.quasaro.design.component.SnButton
import sa.quasaro.design.component.SnButtonSize
import sa.quasaro.design.component.SnButtonVariant
import sa.quasaro.design.component.SnCard
import sa.quasaro.design.component.SnSheet
import sa.quasaro.design.component.SnSwitch
import sa.quasaro.design.component.SnText
import sa.quasaro.design.icons.SnIcon
import sa.quasaro.design.icons.SnIconName
import sa.quasaro.design.tokens.Space
import sa.quasaro.design.tokens.TypeScale

/**
 * الحساب — التفضيلات داخل التطبيق:
 * - الوضع الداكن: مفتاح + أيقونة. الإشعارات. اللغة: الإنجليزية قريبًا.
 * - أقسام: النشاط · التفضيلات · الدعم · الحساب.
 */
@Composable
fun AccountTab(
    themeMode: ThemeMode,
    onThemeChange: (ThemeMode) -> Unit,
    onOpenWallet: () -> Unit,
    onOpenOrders: () -> Unit,
    onOpenPayMethods: () -> Unit = {},
    onOpenAddresses: () -> Unit = {},
    onEditProfile: () -> Unit = {},
    onOpenSupport: () -> Unit = {},
    onOpenTerms: () -> Unit = {},
    onOpenPrivacy: () -> Unit = {},
    onOpenPlans: () -> Unit = {},
    profileName: String = "",
    @Suppress("UNUSED_PARAMETER") onNameChange: (String) -> Unit = {},
    onLogout: () -> Unit,
    onDeleteAccount: () -> Unit,
) {
    val c = Naseej.colors
    // Dark means either an explicit DARK mode or SYSTEM mode while the device is in dark theme.
    // For example, SYSTEM on a dark device gives true, and LIGHT gives false whatever the device
    // setting.
    val isDark = themeMode == ThemeMode.DARK ||
        (themeMode == ThemeMode.SYSTEM && isSystemInDarkTheme())
    // Drives the visibility of the deletion sheet below. Plain remember keeps it across
    // recompositions but resets it to false whenever this composable leaves and re-enters
    // composition.
    var confirmDelete by remember { mutableStateOf(false) }
    // The toggle starts on each time the tab enters composition, and its value is not passed to
    // any callback.
    var notifications by remember { mutableStateOf(true) }

    Box(Modifier.fillMaxSize()) {
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(Space.S5),
            verticalArrangement = Arrangement.spacedBy(Space.S3),
        ) {
            // === بطاقة الهوية ===
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier.size(56.dp).background(Brand.logoBlue, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    SnIcon(SnIconName.User, filled = true, tint = Color.White, size = 26.dp)
                }
                Spacer(Modifier.width(Space.S3))
                Column(Modifier.weight(1f)) {
                    // An empty or whitespace-only name falls back to the default heading.
                    SnText(profileName.ifBlank { "حسابي" }, TypeScale.H2)
                    // The context is read here, outside remember, because remember's initializer
                    // cannot read composition locals.
                    val phoneCtx = LocalContext.current
                    // Having no keys, this reads the stored phone once per entry into composition,
                    // so a later change to the stored value shows only after the tab is recomposed
                    // from scratch. A null result becomes an empty caption.
                    val phone = remember { ProfilePref.phone(phoneCtx) ?: "" }
                    // Forces left-to-right order so the digits and any leading sign of the phone
                    // number stay in their written order inside the surrounding layout.
                    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                        SnText(phone, TypeScale.Caption, color = c.contentSecondary)
                    }
                }
                // Edit only forwards to onEditProfile; the name shown above changes only through
                // the profileName parameter.
                SnButton("تعديل", onEditProfile, variant = SnButtonVariant.Ghost, size = SnButtonSize.Small)
            }

            Spacer(Modifier.height(Space.S1))
            SectionLabel("النشاط")
            SnCard {
                NavRow(SnIconName.Wallet, "المحفظة والفواتير", onClick = onOpenWallet)
                RowDivider()
                NavRow(SnIconName.History, "سجل الطلبات", onClick = onOpenOrders)
                RowDivider()
                NavRow(SnIconName.CreditCard, "وسائل الدفع", onClick = onOpenPayMethods)
                RowDivider()
                NavRow(SnIconName.Home, "عناويني", onClick = onOpenAddresses)
                RowDivider()
                NavRow(SnIconName.Star, "الاشتراكات", onClick = onOpenPlans)
            }

            SectionLabel("التفضيلات")
            SnCard {
                // الوضع الداكن: مفتاح بأيقونة حسب الحالة.
                val setDark = remember(onThemeChange) { { dark: Boolean ->
                    onThemeChange(if (dark) ThemeMode.DARK else ThemeMode.LIGHT)
                } }
                // The setDark lambda above only ever writes DARK or LIGHT, never SYSTEM. For
                // example, from SYSTEM on a dark device the switch shows on, turning it off stores
                // LIGHT, and turning it back on stores DARK. It is remembered by onThemeChange, so
                // a new callback yields a new lambda.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = Space.S2),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    SnIcon(
                        if (isDark) SnIconName.Moon else SnIconName.Sun,
                        filled = isDark,
                        tint = c.contentSecondary,
                        size = 22.dp,
                    )
                    Spacer(Modifier.width(Space.S3))
                    SnText("الوضع الداكن", TypeScale.Body, modifier = Modifier.weight(1f))
                    // The switch and the leading icon both follow isDark, so they flip together
                    // once the new theme mode comes back in through themeMode.
                    SnSwitch(checked = isDark, onCheckedChange = setDark, icon = if (isDark) SnIconName.Moon else SnIconName.Sun)
                }
                RowDivider()
                // الإشعارات.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = Space.S2),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    SnIcon(SnIconName.Bell, tint = c.contentSecondary, size = 22.dp)
                    Spacer(Modifier.width(Space.S3))
                    SnText("الإشعارات", TypeScale.Body, modifier = Modifier.weight(1f))
                    SnSwitch(checked = notifications, onCheckedChange = { notifications = it })
                }
                RowDivider()
                // اللغة: الإنجليزية قريبًا.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = Space.S2),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The language row has no click handler and is drawn entirely in muted colors.
                    SnIcon(SnIconName.Globe, tint = c.contentMuted, size = 22.dp)
                    Spacer(Modifier.width(Space.S3))
                    Column(Modifier.weight(1f)) {
                        SnText("اللغة", TypeScale.Body, color = c.contentMuted)
                        SnText("English — قريبًا", TypeScale.Caption, color = c.contentMuted)
                    }
                }
            }

            SectionLabel("الدعم")
            SnCard {
                NavRow(SnIconName.Support, "تواصل مع الدعم", onClick = onOpenSupport)
                RowDivider()
                NavRow(SnIconName.Document, "الشروط والأحكام", onClick = onOpenTerms)
                RowDivider()
                NavRow(SnIconName.ShieldCheck, "سياسة الخصوصية", onClick = onOpenPrivacy)
            }

            SectionLabel("الحساب")
            SnCard {
                NavRow(SnIconName.SignOut, "تسجيل الخروج", onClick = onLogout)
                RowDivider()
                // With no indication passed, the row gives no ripple. A tap only raises
                // confirmDelete and does not delete anything.
                val rowInteraction = remember { MutableInteractionSource() }
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clickable(rowInteraction, null, onClick = { confirmDelete = true })
                        .padding(vertical = Space.S2),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    SnIcon(SnIconName.Trash, tint = c.stateDanger, size = 22.dp)
                    Spacer(Modifier.width(Space.S3))
                    SnText("حذف الحساب نهائيًا", TypeScale.Body, color = c.stateDanger)
                }
            }

            // The version text is fixed in this string and is not read from the build.
            SnText(
                "نسيج · الإصدار 0.1.0",
                TypeScale.Caption,
                modifier = Modifier.align(Alignment.CenterHorizontally),
                color = c.contentMuted,
            )
            Spacer(Modifier.height(Space.S8))
        }

        // The sheet sits in the outer Box after the Column, so it draws over the scrolled content.
        // Any dismissal clears the flag.
        SnSheet(visible = confirmDelete, onDismiss = { confirmDelete = false }) {
            SnText("حذف الحساب نهائيًا؟", TypeScale.H3)
            Spacer(Modifier.height(Space.S2))
            SnText(
                "تُحذف بياناتك وسجلّ طلباتك ولا يمكن التراجع. رصيد المحفظة غير المستخدم يُسترد لوسيلة الدفع خلال ١٤ يومًا.",
                TypeScale.Body, color = Naseej.colors.contentSecondary,
            )
            Spacer(Modifier.height(Space.S5))
            // The flag is cleared before onDeleteAccount runs, so the sheet is closed even if the
            // callback moves away from this screen. The lambda is remembered by onDeleteAccount so
            // it tracks a replaced callback.
            val confirm = remember(onDeleteAccount) { { confirmDelete = false; onDeleteAccount() } }
            SnButton("نعم — احذف حسابي", confirm, variant = SnButtonVariant.Danger)
            Spacer(Modifier.height(Space.S2))
            // Cancelling only clears the flag and calls nothing else.
            SnButton("تراجع", { confirmDelete = false }, variant = SnButtonVariant.Ghost)
        }
    }
}

@Composable
private fun SectionLabel(text: String) {
    // Top padding separates each label from the card above it, on top of the column's own spacing.
    SnText(text, TypeScale.Overline, color = Naseej.colors.contentSecondary, modifier = Modifier.padding(top = Space.S2))
}

@Composable
private fun NavRow(icon: SnIconName, labelAr: String, onClick: () -> Unit) {
    val c = Naseej.colors
    // Each row keeps its own interaction source across recompositions. Because null is passed as
    // the indication, taps give no visual feedback.
    val rowInteraction = remember { MutableInteractionSource() }
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(rowInteraction, null, onClick = onClick)
            .padding(vertical = Space.S2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SnIcon(icon, tint = c.contentSecondary, size = 22.dp)
        Spacer(Modifier.width(Space.S3))
        // The weighted label takes the remaining width, which pushes the trailing arrow to the far
        // end of the row.
        SnText(labelAr, TypeScale.Body, modifier = Modifier.weight(1f))
        // سهم التنقّل.
        SnIcon(SnIconName.ArrowLeft, tint = c.contentMuted, size = 20.dp)
    }
}

@Composable
private fun RowDivider() {
    // A full-width, one-pixel-density-unit line in the subtle border color sits between rows
    // inside a card.
    Box(Modifier.fillMaxWidth().height(1.dp).background(Naseej.colors.borderSubtle))
}
