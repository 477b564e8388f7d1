/*
 * Maps a tone to one palette colour and uses it twice: at 10% alpha for the pill background and at
 * full strength for the text. Each tone therefore follows light and dark mode from a single
 * palette slot.
 */
package sa.quasaro.design.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import sa.quasaro.design.Naseej
import sa.quasaro.design.tokens.Radius
import sa.quasaro.design.tokens.Space
import sa.quasaro.design.tokens.TypeScale

/** Colour of an [SnBadge]. */
enum class SnBadgeTone {
    /** Neutral information (brand blue). */
    Info,
    /** Done or good (green). */
    Positive,
    /** Needs the user's attention (amber). */
    Attention,
    /** Stopped, failed or cancelled (red). */
    Blocked,
}

/** Small pill label, such as an order status. */
@Composable
fun SnBadge(text: String, tone: SnBadgeTone) {
    val colors = Naseej.colors
    // The `when` covers every enum value, so adding a tone will not compile until it is given a
    // colour here.
    val color = when (tone) {
        SnBadgeTone.Info -> colors.accentBrand
        SnBadgeTone.Positive -> colors.stateSuccess
        SnBadgeTone.Attention -> colors.stateWarning
        SnBadgeTone.Blocked -> colors.stateDanger
    }
    // maxLines = 1 keeps the pill a single line high even for a long status.
    SnText(
        text,
        TypeScale.CaptionB,
        Modifier
            .background(color.copy(alpha = 0.10f), RoundedCornerShape(Radius.full))
            .padding(horizontal = Space.S3, vertical = Space.S1),
        color = color,
        maxLines = 1,
    )
}
