/*
 * Resolves name to a vector through SnIcons.vector, decides whether to mirror it for right-to-left
 * layouts, and draws it with material3 Icon, either alone or centred in a tinted circle. When
 * tonal, the caller's modifier goes on the circle and the icon keeps only its own size and flip;
 * otherwise the caller's modifier is chained before them.
 */
package sa.quasaro.design.icons

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import sa.quasaro.design.tokens.Sizes

/**
 * Draws the icon [name].
 *
 * @param filled the filled vector instead of the outlined one.
 * @param autoMirror flip the icon horizontally in right-to-left layouts (vectors that already
 *   mirror themselves, such as Send, are not flipped twice).
 * @param tonal draw a soft circle of [tint] behind the icon; the circle is larger than [size].
 * @param decorative marks an ornamental icon at the call site. Every SnIcon is hidden from
 *   screen readers (null content description) because its label sits beside it.
 */
@Composable
fun SnIcon(
    name: SnIconName,
    modifier: Modifier = Modifier,
    filled: Boolean = false,
    tint: Color = LocalContentColor.current,
    size: Dp = Sizes.iconMd,
    autoMirror: Boolean = false,
    tonal: Boolean = false,
    @Suppress("UNUSED_PARAMETER") decorative: Boolean = false,
) {
    val vector = SnIcons.vector(name, filled)
    val rtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    // Flips only when the caller asks, the layout is RTL and the vector does not mirror itself:
    // ArrowLeft with autoMirror in Arabic is flipped, Send is not.
    val flip = autoMirror && rtl && !vector.autoMirror
    val iconModifier = Modifier.size(size)
        .then(if (flip) Modifier.scale(scaleX = -1f, scaleY = 1f) else Modifier)
    if (tonal) {
        // The circle is size × TONAL_SCALE wide, so a 24 dp icon sits in a 42 dp circle filled
        // with the tint at 14% alpha.
        Box(
            modifier.size(size * TONAL_SCALE).background(tint.copy(alpha = 0.14f), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Icon(vector, null, iconModifier, tint = tint)
        }
    } else {
        Icon(vector, null, modifier.then(iconModifier), tint = tint)
    }
}

/** Diameter of the tonal circle relative to the icon size. */
private const val TONAL_SCALE = 1.75f
