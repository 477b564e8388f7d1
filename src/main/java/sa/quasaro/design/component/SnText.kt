/*
 * Wraps BasicText so callers choose a TypeScale step and a colour, which toTextStyle merges into
 * one TextStyle; the colour defaults to contentPrimary of the current palette.
 */
package sa.quasaro.design.component

import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import sa.quasaro.design.Naseej
import sa.quasaro.design.tokens.TypeScale
import sa.quasaro.design.tokens.TypeStyle

/** Text in one of the [TypeScale] styles; text cut by [maxLines] ends with an ellipsis. */
@Composable
fun SnText(
    text: String,
    style: TypeStyle = TypeScale.Body,
    modifier: Modifier = Modifier,
    color: Color = Naseej.colors.contentPrimary,
    maxLines: Int = Int.MAX_VALUE,
) {
    // With the default maxLines of Int.MAX_VALUE the text is never cut, so the ellipsis appears
    // only when a caller sets a limit.
    BasicText(
        text = text,
        modifier = modifier,
        style = style.toTextStyle(color),
        overflow = TextOverflow.Ellipsis,
        maxLines = maxLines,
    )
}
