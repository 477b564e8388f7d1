/*
 * Wraps content in a Column with the palette's raised surface, a 1dp subtle border, Radius.lg
 * corners and S4 inner padding. The caller's modifier comes first in the chain, so sizing and
 * click handling passed in cover the whole card, border and padding included.
 */
package sa.quasaro.design.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import sa.quasaro.design.Naseej
import sa.quasaro.design.tokens.Radius
import sa.quasaro.design.tokens.Space

/** A raised, rounded surface that stacks [content] vertically with an inner padding. */
@Composable
fun SnCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    val colors = Naseej.colors
    val shape = RoundedCornerShape(Radius.lg)
    // The Column adds no spacing between children, so callers space them themselves, as SnJobCard
    // does with Spacers.
    Column(
        modifier = modifier
            .clip(shape)
            .background(colors.surfaceRaised)
            .border(1.dp, colors.borderSubtle, shape)
            .padding(Space.S4),
        content = content,
    )
}
