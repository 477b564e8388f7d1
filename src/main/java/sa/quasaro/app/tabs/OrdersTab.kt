/*
 * Loads the customer's orders once and draws one of four states from two pieces of remembered
 * state: loading, error, empty or list. `orders` starts as null, which means loading and shows
 * three skeleton blocks. A failure sets `orders` to an empty list and records the message, so the
 * skeletons go away and the empty-state text stays hidden. Each order becomes a card whose badge
 * comes from `fromServerOrder`. Tapping the card hands the whole order to `onSelectOrder`, while
 * the tracking button hands only its id to `onOpenTracking`.
 */
package sa.quasaro.app.tabs

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import sa.quasaro.app.details.fromServerOrder
import sa.quasaro.app.net.FeatureApi
import sa.quasaro.app.net.ServerOrder
import sa.quasaro.design.Naseej
import sa.quasaro.design.component.SnBadge
import sa.quasaro.design.component.SnButton
import sa.quasaro.design.component.SnButtonSize
import sa.quasaro.design.component.SnCard
import sa.quasaro.design.component.SnSkeletonFullLine
import sa.quasaro.design.component.SnText
import sa.quasaro.design.tokens.Space
import sa.quasaro.design.tokens.TypeScale

/** «طلباتي»: the customer's orders from the server; a tap opens one, an active one's button opens its tracking. */
@Composable
fun OrdersTab(onOpenTracking: (jobId: String) -> Unit, onSelectOrder: (ServerOrder) -> Unit) {
    val c = Naseej.colors
    // Null means the request has not finished yet, and an empty list means it finished with
    // nothing to show or it failed.
    var orders by remember { mutableStateOf<List<ServerOrder>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Keyed on Unit, the fetch runs once each time the tab enters composition, not on every
    // recomposition, and nothing here retries a failed load.
    LaunchedEffect(Unit) {
        // If the exception's message is null, `error` stays null, so no error line shows and the
        // empty-state text appears instead.
        FeatureApi.myOrders().onSuccess { orders = it }.onFailure { orders = emptyList(); error = it.message }
    }
    // verticalScroll comes before padding, so the padding scrolls together with the content.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(Space.S5),
        verticalArrangement = Arrangement.spacedBy(Space.S3),
    ) {
        SnText("طلباتي", TypeScale.H1)
        if (orders == null) repeat(3) { SnSkeletonFullLine(72.dp) }
        error?.let { SnText(it, TypeScale.Caption, color = c.stateDanger) }
        // Both checks are needed because a failure also leaves an empty list, and that case must
        // show the error rather than this hint.
        if (orders?.isEmpty() == true && error == null) {
            SnText("لا طلبات بعد — اطلب خدمتك الأولى من الرئيسية", TypeScale.Body, color = c.contentMuted)
        }
        // orEmpty lets the loop run over nothing while `orders` is still null.
        orders.orEmpty().forEach { o ->
            val detail = fromServerOrder(o)
            SnCard(Modifier.clickable { onSelectOrder(o) }) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    SnText(o.serviceAr, TypeScale.H3, Modifier.weight(1f))
                    SnBadge(detail.statusAr, detail.tone)
                }
                // listOfNotNull drops a missing provider or total, so a card with only a total
                // shows just the total with no separator.
                SnText(
                    listOfNotNull(o.provider, o.totalFormattedAr).joinToString(" · "),
                    TypeScale.Caption, color = c.contentSecondary,
                )
                // The button has its own click handler nested inside the card's, so tapping it
                // opens tracking instead of selecting the order.
                if (isActive(o.status)) {
                    SnButton("تتبّع الطلب", { onOpenTracking(o.id) }, size = SnButtonSize.Small)
                }
            }
        }
    }
}
