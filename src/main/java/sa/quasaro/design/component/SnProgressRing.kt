/*
 * Spins an arc using an infinite transition. The angle runs from 0 to 360 in one second at
 * constant speed and then starts over. The Canvas draws a faint full circle plus a 270-degree arc
 * that begins at the current angle. progressSemantics marks it as an indeterminate progress
 * indicator for accessibility.
 */
package sa.quasaro.design.component

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.progressSemantics
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp

/** Small spinning arc in [accent], for work in progress. */
@Composable
fun SnProgressRing(accent: Color, size: Dp) {
    // Linear easing with the default restart mode hides the jump from 360 back to 0, because both
    // angles are the same position.
    val angle by rememberInfiniteTransition(label = "SnProgressRing").animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(durationMillis = 1000, easing = LinearEasing)),
        label = "SnProgressRing angle",
    )
    Canvas(Modifier.progressSemantics().size(size)) {
        // The stroke is an eighth of the smaller side, so a 24dp ring has a 3dp stroke.
        val stroke = this.size.minDimension / 8f
        // A stroke is centred on its path, so the arc box is inset by half a stroke on each side
        // to keep the line inside the canvas. For 24dp with a 3dp stroke, the box is 21dp square
        // starting at 1.5dp.
        val inset = stroke / 2f
        val arcSize = Size(this.size.width - stroke, this.size.height - stroke)
        val topLeft = Offset(inset, inset)
        // faint full track, then the spinning three-quarter arc
        drawArc(accent.copy(alpha = 0.2f), 0f, 360f, false, topLeft, arcSize, style = Stroke(stroke))
        drawArc(
            accent, angle, 270f, false, topLeft, arcSize,
            style = Stroke(stroke, cap = StrokeCap.Round),
        )
    }
}
