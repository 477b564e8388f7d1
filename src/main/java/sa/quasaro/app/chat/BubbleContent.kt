/*
 * Renders a chat message's text body in the body type style, white for the sender's own messages
 * and the theme's primary content colour otherwise.
 */
package sa.quasaro.app.chat

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import sa.quasaro.design.component.SnText
import sa.quasaro.design.tokens.NaseejColors
import sa.quasaro.design.tokens.TypeScale

internal class BubbleContent(
    private val message: ChatMessage,
    private val colors: NaseejColors,
) {
    @Composable
    operator fun invoke() {
        // Only messages with non-null text may reach here, since the !! assertion throws for
        // media-only ones.
        SnText(
            text = message.text!!, style = TypeScale.body,
            color = if (message.mine) Color.White else colors.contentPrimary,
        )
    }
}
