/*
 * Loads the notification list once when the screen enters composition and renders each entry as a
 * card. The list state has three phases: null while loading shows skeleton lines, an empty list
 * after success shows the empty text, and a failure leaves an empty list plus an error message.
 * Server times are formatted once, while mapping, rather than on every recomposition.
 */
package sa.quasaro.app.notifications

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import sa.quasaro.app.net.FeatureApi
import sa.quasaro.design.Naseej
import sa.quasaro.design.component.SnBackButton
import sa.quasaro.design.component.SnCard
import sa.quasaro.design.component.SnSkeletonFullLine
import sa.quasaro.design.component.SnText
import sa.quasaro.design.tokens.Radius
import sa.quasaro.design.tokens.Space
import sa.quasaro.design.tokens.TypeScale

/**
 * The zone is read once, when this top-level value is first initialized, so a later change of the
 * device time zone is not picked up while the process lives. The pattern gives an unpadded day,
 * the full Arabic month name and a 12-hour time with its marker.
 */
private val WHEN_AR = DateTimeFormatter.ofPattern("d MMMM · h:mm a", Locale("ar")).withZone(ZoneId.systemDefault())

/** A server time as the app shows it; a text that is not ISO (such as "الآن") stays as it is. */
internal fun whenAr(at: String): String = runCatching { WHEN_AR.format(Instant.parse(at)) }.getOrDefault(at)

/** The notifications from the server, newest first. */
@Composable
fun NotificationsScreen(onBack: () -> Unit) {
    val c = Naseej.colors
    var items by remember { mutableStateOf<List<AppNotification>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Keyed on Unit, the fetch runs once per entry into composition. Leaving the screen and coming
    // back fetches again.
    LaunchedEffect(Unit) {
        // On failure the list is set to empty as well as the error, so the skeleton goes away and
        // only the error text shows. The empty-state line stays hidden because error is not null.
        FeatureApi.notifications()
            .onSuccess { list ->
                items = list.map {
                    AppNotification(
                        it.titleAr, it.bodyAr, it.bannerUrl,
                        whenAr(it.atIso),
                    )
                }
            }
            .onFailure { items = emptyList(); error = it.message }
    }
    // verticalScroll comes before padding, so the padding sits inside the scrolled content and
    // scrolls with it.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(Space.S5),
        verticalArrangement = Arrangement.spacedBy(Space.S3),
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            SnText("الإشعارات", TypeScale.H1, Modifier.weight(1f))
            SnBackButton(onBack)
        }
        if (items == null) repeat(3) { SnSkeletonFullLine(64.dp) }
        error?.let { SnText(it, TypeScale.Caption, color = c.stateDanger) }
        if (items?.isEmpty() == true && error == null) {
            SnText("لا إشعارات بعد", TypeScale.Body, color = c.contentMuted)
        }
        items.orEmpty().forEach { n ->
            SnCard(Modifier.fillMaxWidth()) {
                // A banner is drawn only when bannerUrl is non-null, cropped to a 120 dp strip
                // with rounded corners.
                n.bannerUrl?.let {
                    AsyncImage(
                        model = it, contentDescription = null, contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxWidth().height(120.dp).clip(RoundedCornerShape(Radius.md)),
                    )
                }
                SnText(n.titleAr, TypeScale.H3)
                SnText(n.bodyAr, TypeScale.Body, color = c.contentSecondary)
                SnText(n.whenAr, TypeScale.Caption, color = c.contentMuted)
            }
        }
    }
}
