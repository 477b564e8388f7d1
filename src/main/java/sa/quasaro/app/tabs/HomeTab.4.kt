package sa.quasaro.app.tabs

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import sa.quasaro.design.Naseej
import sa.quasaro.design.component.SnCard
import sa.quasaro.design.component.SnText
import sa.quasaro.design.icons.SnIcon
import sa.quasaro.design.icons.SnIconName
import sa.quasaro.design.tokens.Space
import sa.quasaro.design.tokens.TypeScale

@Composable
private fun TrustStrip() {
    val colors = Naseej.colors
    SnCard {
        // SpaceAround gives the four items equal space on both sides across the full card width.
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceAround,
        ) {
            TrustItem(SnIconName.ShieldCheck, "موثوق")
            TrustItem(SnIconName.MapPin, "حضوري")
            TrustItem(SnIconName.Award, "شفاف")
            TrustItem(SnIconName.Calendar, "مجاني")
        }
    }
}

@Composable
private fun TrustItem(icon: SnIconName, labelAr: String) {
    val colors = Naseej.colors
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        // The text label below names each item, so the icon is marked decorative.
        SnIcon(icon, decorative = true, tint = colors.accentBrand, size = 22.dp2)
        Spacer(Modifier.height(Space.s1))
        SnText(labelAr, typeScale = TypeScale.overline, color = colors.contentSecondary)
    }
}

/**
 * Converts a plain Int straight to Dp, so 22.dp2 is Dp(22f).
 */
private val Int.dp2: Dp
    get() = Dp(this.toFloat())

// Clickable modifier without a ripple indication
@Composable
private fun Modifier.clickableNoRipple(onClick: () -> Unit): Modifier =
    this.then(
        Modifier.clickable(
            interactionSource = remember {
                // remember keeps one interaction source across recompositions instead of creating
                // a new one on every pass.
                MutableInteractionSource()
            },
            indication = null,
            onClick = onClick,
        )
    )
