/*
 * Draws a fixed-size map card: a street grid, a park block, an L-shaped dashed route, a pulsing
 * destination dot and a marker placed at the `progress` fraction of the route's length. All
 * geometry is proportional to the canvas size, so the layout scales with width. The infinite pulse
 * transition is read inside the draw block, so the canvas redraws on every animation frame.
 */
package sa.quasaro.app.map

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import sa.quasaro.design.Brand
import sa.quasaro.design.Naseej
import sa.quasaro.design.tokens.Radius

@Composable
fun TrackingMap(progress: Float, modifier: Modifier = Modifier) {
    val c = Naseej.colors
    val pulse = rememberInfiniteTransition(label = "map_pulse")
    // The radius climbs linearly from 10 to 26 over 1400 ms, then jumps back to 10 and repeats.
    val pulseR by pulse.animateFloat(
        initialValue = 10f, targetValue = 26f,
        animationSpec = infiniteRepeatable(tween(1400, easing = LinearEasing)),
        label = "pulse_r",
    )
    Canvas(
        modifier
            .fillMaxWidth()
            .height(190.dp)
            .clip(RoundedCornerShape(Radius.lg)),
    ) {
        val w = size.width
        val h = size.height
        // Dark styling is used only when `surfaceBase` equals this one exact color; any other
        // surface gets the light palette.
        drawRect(if (c.surfaceBase == Color(0xFF0F172A)) Color(0xFF16213A) else Color(0xFFEFF4FB))
        val street = if (c.surfaceBase == Color(0xFF0F172A)) Color(0xFF243354) else Color.White
        // Five vertical streets sit at each sixth of the width, and three horizontal streets sit
        // at each quarter of the height.
        for (i in 1..5) drawLine(street, Offset(i * w / 6f, 0f), Offset(i * w / 6f, h), 10f)
        for (j in 1..3) drawLine(street, Offset(0f, h * j / 4f), Offset(w, h * j / 4f), 14f)
        drawRoundRect(
            Color(0x3322C55E),
            topLeft = Offset(w * 0.68f, h * 0.08f),
            size = Size(w * 0.22f, h * 0.32f),
            cornerRadius = CornerRadius(16f, 16f),
        )
        // With w=600 and h=190, the route runs (510,47.5)→(300,47.5)→(300,142.5)→(108,142.5),
        // giving segment lengths of 210, 95 and 192, for a total of 497.
        val from = Offset(w * 0.85f, h * 0.25f)
        val corner = Offset(w * 0.5f, h * 0.25f)
        val corner2 = Offset(w * 0.5f, h * 0.75f)
        val to = Offset(w * 0.18f, h * 0.75f)
        val path = Path().apply {
            moveTo(from.x, from.y); lineTo(corner.x, corner.y)
            lineTo(corner2.x, corner2.y); lineTo(to.x, to.y)
        }
        // The wide translucent stroke is drawn first so the dashed line sits on top of it as a
        // halo.
        drawPath(path, Brand.logoBlue.copy(alpha = 0.25f), style = Stroke(16f, cap = StrokeCap.Round))
        drawPath(
            path, Brand.logoBlue,
            style = Stroke(7f, cap = StrokeCap.Round, pathEffect = PathEffect.dashPathEffect(floatArrayOf(22f, 16f))),
        )
        drawCircle(Brand.logoBlue.copy(alpha = 0.15f), pulseR, to)
        drawCircle(Brand.logoBlue, 10f, to)
        drawCircle(Color.White, 4f, to)
        // Walk the route segments to place the marker at the given fraction of the total length
        val segs = listOf(from to corner, corner to corner2, corner2 to to)
        val lens = segs.map { (a, b) -> (b - a).getDistance() }
        val total = lens.sum()
        // With progress 0.5, remaining is 248.5. That exceeds 210, which leaves 38.5 inside the
        // 95-long second segment, so t≈0.405 and the marker lands at (300, 86).
        var remaining = progress.coerceIn(0f, 1f) * total
        // This default keeps the marker at the destination if rounding leaves `remaining` slightly
        // above the last segment's length.
        var pos = to
        for ((idx, s) in segs.withIndex()) {
            if (remaining <= lens[idx]) {
                // A zero-length segment would otherwise give 0/0 and a NaN position.
                val t = if (lens[idx] == 0f) 0f else remaining / lens[idx]
                pos = Offset(s.first.x + (s.second.x - s.first.x) * t, s.first.y + (s.second.y - s.first.y) * t)
                break
            }
            remaining -= lens[idx]
        }
        // The marker is drawn last so it covers the route and the destination dot.
        drawCircle(Color.White, 15f, pos)
        drawCircle(Brand.logoAmber, 11f, pos)
        drawLine(Color.White, pos + Offset(-4f, 4f), pos + Offset(4f, -4f), 3f)
    }
}
