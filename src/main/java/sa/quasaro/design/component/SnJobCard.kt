/*
 * Builds a full-width order summary from plain strings rather than a model type. The first row
 * pairs the service with a status badge. The second pairs a foreman line with the price in brand
 * colour.
 */
package sa.quasaro.design.component

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import sa.quasaro.design.Naseej
import sa.quasaro.design.tokens.Space
import sa.quasaro.design.tokens.TypeScale

/** Summary card of one order: service and status badge, then the foreman and the price. */
@Composable
fun SnJobCard(
    service: String,
    status: String,
    statusTone: SnBadgeTone,
    price: String,
    foreman: String,
) {
    val colors = Naseej.colors
    SnCard(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the service all the leftover width, so the badge keeps its natural
            // size at the row's end.
            SnText(service, TypeScale.H3, Modifier.weight(1f))
            Spacer(Modifier.width(Space.S2))
            SnBadge(status, statusTone)
        }
        Spacer(Modifier.height(Space.S2))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The label is added here, so callers pass only the name.
            SnText(
                "الفني: $foreman",
                TypeScale.Caption,
                Modifier.weight(1f),
                color = colors.contentSecondary,
            )
            SnText(price, TypeScale.CaptionB, color = colors.accentBrand)
        }
    }
}
