/*
 * Draws a pill-shaped toggle: the outer Box is the track and the whole click target, and the inner
 * white circle is the thumb, pushed along by an animated offset. Track colour and thumb offset
 * both animate whenever checked changes. The switch keeps no state of its own: it shows checked
 * and reports taps through onCheckedChange, so the thumb moves only after the caller passes the
 * new value back in.
 */
package sa.quasaro.design.component

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.selection.toggleable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import sa.quasaro.design.Brand
import sa.quasaro.design.Naseej
import sa.quasaro.design.icons.SnIcon
import sa.quasaro.design.icons.SnIconName
import sa.quasaro.design.tokens.Radius

/**
 * On/off switch. On: brand-coloured track with the thumb at the end; off: grey track with the
 * thumb at the start. [icon] is drawn inside the thumb when given.
 */
@Composable
fun SnSwitch(checked: Boolean, onCheckedChange: (Boolean) -> Unit, icon: SnIconName? = null) {
    val colors = Naseej.colors
    val track by animateColorAsState(
        if (checked) colors.accentBrand else colors.contentMuted.copy(alpha = 0.45f),
        label = "SnSwitch track",
    )
    // offset follows the layout direction, so "end" is the left side in Arabic.
    val thumbOffset by animateDpAsState(
        if (checked) TRACK_WIDTH - THUMB - PAD * 2 else 0.dp,
        label = "SnSwitch thumb",
    )
    // The track is 52 × 30 dp and the thumb travels 52 − 24 − 2 × 3 = 22 dp, so when on it stops 3
    // dp from the far edge, matching the 3 dp padding at the start. toggleable comes before
    // padding, so the padding is part of the tap area.
    Box(
        modifier = Modifier
            .size(width = TRACK_WIDTH, height = THUMB + PAD * 2)
            .clip(RoundedCornerShape(Radius.full))
            .background(track)
            .toggleable(value = checked, role = Role.Switch, onValueChange = onCheckedChange)
            .padding(PAD),
        contentAlignment = Alignment.CenterStart,
    ) {
        Box(
            modifier = Modifier
                .offset(x = thumbOffset)
                .size(THUMB)
                .shadow(1.dp, CircleShape)
                .background(Color.White, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            if (icon != null) {
                SnIcon(
                    icon,
                    filled = checked,
                    // Fixed tints: the thumb is white in both palettes.
                    tint = if (checked) Brand.logoBlue else THUMB_ICON_OFF,
                    size = 14.dp,
                )
            }
        }
    }
}

/**
 * Track size and thumb travel are both derived from these three values, so changing one of them
 * still keeps the thumb inside the track.
 */
private val TRACK_WIDTH = 52.dp
private val THUMB = 24.dp
private val PAD = 3.dp
private val THUMB_ICON_OFF = Color(0xFF64748B)
