/*
 * Three placeholder composables share one pulsing block. SnSkeletonBox animates its alpha, and the
 * two line helpers only fix its size and corner shape. Each box runs its own infinite transition,
 * so boxes composed at the same moment pulse together, while one added later starts its own cycle.
 */
package sa.quasaro.design.component

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import sa.quasaro.design.Naseej
import sa.quasaro.design.tokens.Radius

/** Softly pulsing placeholder block shown while content loads; size it with [modifier]. */
@Composable
fun SnSkeletonBox(modifier: Modifier = Modifier, shape: Shape = RoundedCornerShape(Radius.md)) {
    // The alpha falls from 1 to 0.55 over 800ms and then reverses, so a full pulse lasts 1.6
    // seconds and the block never disappears.
    val pulse by rememberInfiniteTransition(label = "SnSkeleton").animateFloat(
        initialValue = 1f,
        targetValue = 0.55f,
        animationSpec = infiniteRepeatable(tween(durationMillis = 800), RepeatMode.Reverse),
        label = "SnSkeleton alpha",
    )
    // graphicsLayer comes before background, so the alpha fades the fill. The alpha is read inside
    // the layer lambda, so each frame only redraws the layer, without recomposition or a new
    // layout.
    Box(
        modifier
            .graphicsLayer { alpha = pulse }
            .background(Naseej.colors.surfaceSunken, shape),
    )
}

/** Placeholder for a line of text of the given [width]. */
@Composable
fun SnSkeletonLine(width: Dp, height: Dp = 14.dp) {
    // Smaller Radius.sm corners than the default box make the block read as a line of text.
    SnSkeletonBox(Modifier.width(width).height(height), RoundedCornerShape(Radius.sm))
}

/** Full-width placeholder block of the given [height]. */
@Composable
fun SnSkeletonFullLine(height: Dp) {
    // Keeps the default Radius.md shape. OrdersTab uses it at 72dp as a placeholder for its order
    // cards.
    SnSkeletonBox(Modifier.fillMaxWidth().height(height))
}
