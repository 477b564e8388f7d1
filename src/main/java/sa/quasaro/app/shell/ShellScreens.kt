/*
 * Holds three shell screens that keep no state beyond their own composition. The splash scales the
 * logo in and then calls back, the first-run form asks for a name, and the settings page reports
 * theme and logout choices through callbacks. Each screen hands its result to the caller rather
 * than storing it, so the caller decides what to save and where to go next.
 */
package sa.quasaro.app.shell

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import sa.quasaro.design.Naseej
import sa.quasaro.design.component.SnBackButton
import sa.quasaro.design.component.SnButton
import sa.quasaro.design.component.SnButtonVariant
import sa.quasaro.design.component.SnCard
import sa.quasaro.design.component.SnText
import sa.quasaro.design.component.SnTextField
import sa.quasaro.design.icons.SnIcon
import sa.quasaro.design.icons.SnIconName
import sa.quasaro.design.tokens.Space
import sa.quasaro.design.tokens.TypeScale

/** The logo grows in on [bgColor]; [onDone] runs when the animation ends. */
@Composable
fun AnimatedSplashScreen(logoBlue: Color, logoTeal: Color, bgColor: Color, onDone: () -> Unit) {
    // Starts at 60% size, and the animation grows it to full size.
    val scale = remember { Animatable(0.6f) }
    LaunchedEffect(Unit) {
        scale.animateTo(1f, tween(600))
        // onDone runs only after animateTo returns. If the splash leaves composition first, the
        // effect is cancelled and onDone is never called.
        onDone()
    }
    Box(Modifier.fillMaxSize().background(bgColor), contentAlignment = Alignment.Center) {
        // A 96 dp rounded square in logoBlue, scaled by the animation, with a 40 dp teal ring of 6
        // dp stroke at its center.
        Box(
            Modifier.size(96.dp).scale(scale.value).background(logoBlue, RoundedCornerShape(28.dp)),
            contentAlignment = Alignment.Center,
        ) { Box(Modifier.size(40.dp).border(6.dp, logoTeal, CircleShape)) }
    }
}

/** First sign-in: asks the customer's name (at least 2 letters). */
@Composable
fun ProfileSetupScreen(onDone: (name: String) -> Unit) {
    // Uses remember, not rememberSaveable, so a typed name is lost if the activity is recreated.
    var name by remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize().padding(Space.S5), verticalArrangement = Arrangement.spacedBy(Space.S3)) {
        SnText("وش نناديك؟", TypeScale.H1)
        SnText("اكتب اسمك ليظهر في حسابك وللفني عند الطلب", TypeScale.Body, color = Naseej.colors.contentSecondary)
        SnTextField(name, { name = it }, "الاسم")
        // The length is checked after trim and counts UTF-16 characters. " a " counts as one
        // character and keeps the button disabled, while "سا" passes. onDone receives the trimmed
        // text.
        SnButton("متابعة", { onDone(name.trim()) }, Modifier.fillMaxWidth(), enabled = name.trim().length >= 2)
    }
}

/**
 * The order of this list is the order of the rows on screen.
 */
private val THEME_LABELS = listOf(ThemeMode.SYSTEM to "حسب الجهاز", ThemeMode.LIGHT to "فاتح", ThemeMode.DARK to "داكن")

@Composable
fun SettingsScreen(
    themeMode: ThemeMode,
    appVersion: String,
    onThemeChange: (ThemeMode) -> Unit,
    onBack: () -> Unit,
    onLogout: () -> Unit,
) {
    val c = Naseej.colors
    Column(Modifier.fillMaxSize().padding(Space.S5), verticalArrangement = Arrangement.spacedBy(Space.S3)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            SnText("الإعدادات", TypeScale.H1, Modifier.weight(1f))
            SnBackButton(onBack)
        }
        SnText("المظهر", TypeScale.Overline, color = c.contentSecondary)
        SnCard {
            // Every row calls onThemeChange, even for the mode already chosen. The check mark
            // follows the themeMode parameter, so it moves only after the caller passes a new
            // mode.
            THEME_LABELS.forEach { (mode, label) ->
                Row(
                    Modifier.fillMaxWidth().clickable { onThemeChange(mode) }.padding(vertical = Space.S2),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    SnText(label, TypeScale.Body, Modifier.weight(1f))
                    if (mode == themeMode) SnIcon(SnIconName.Check, tint = c.accentBrand)
                }
            }
        }
        SnButton("تسجيل الخروج", onLogout, Modifier.fillMaxWidth(), variant = SnButtonVariant.Danger)
        SnText("الإصدار $appVersion", TypeScale.Caption, color = c.contentMuted)
    }
}
