/*
 * Shows the subscription plans screen: on first composition it loads the plans and then the user's
 * current subscription through FeatureApi, and the user can switch between yearly and monthly
 * pricing and subscribe to one plan. All state lives in remembered vars. plans is null while
 * loading, subscribedId locks every subscribe button once set, and busy blocks repeated taps while
 * a subscribe request is running. Results of loading and subscribing are posted as notice, which
 * SnNotice shows until it is dismissed.
 */
package sa.quasaro.app.plans

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import sa.quasaro.app.booking.QuoteDisplay
import sa.quasaro.app.net.FeatureApi
import sa.quasaro.design.Naseej
import sa.quasaro.design.component.NoticeData
import sa.quasaro.design.component.SnBackButton
import sa.quasaro.design.component.SnBadge
import sa.quasaro.design.component.SnBadgeTone
import sa.quasaro.design.component.SnButton
import sa.quasaro.design.component.SnButtonSize
import sa.quasaro.design.component.SnButtonVariant
import sa.quasaro.design.component.SnCard
import sa.quasaro.design.component.SnNoticeKind
import sa.quasaro.design.component.SnNotice
import sa.quasaro.design.component.SnSkeletonFullLine
import sa.quasaro.design.component.SnText
import sa.quasaro.design.icons.SnIcon
import sa.quasaro.design.icons.SnIconName
import sa.quasaro.design.tokens.Space
import sa.quasaro.design.tokens.TypeScale

@Composable
fun PlansScreen(onBack: () -> Unit) {
    val colors = Naseej.colors
    // Starts as true, so yearly prices and savings badges are what the user sees first.
    var yearly by remember { mutableStateOf(true) }
    var subscribedId by remember { mutableStateOf<String?>(null) }
    var notice by remember { mutableStateOf<NoticeData?>(null) }
    // Null means still loading and shows skeletons; an empty list means loading finished, which is
    // what the failure branch sets.
    var plans by remember { mutableStateOf<List<PlanUi>?>(null) }
    var busy by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // الباقات والاشتراك الحالي من الخادم.
    LaunchedEffect(Unit) {
        // Runs once per entry into composition because the key is Unit; the two calls run one
        // after the other in the same coroutine.
        FeatureApi.plans().onSuccess { ps ->
            plans = ps.map {
                // The discount arrives in basis points and is divided by 100 for the badge
                // percent, so 2000 bps is shown as 20.
                PlanUi(it.id, it.nameAr, it.monthlyHalalas, it.yearlyHalalas, it.yearlyDiscountBps / 100, it.features)
            }
        }.onFailure {
            // The empty list ends the skeleton state even though there is nothing to list; a null
            // error message becomes an empty notice body.
            plans = emptyList()
            notice = NoticeData(SnNoticeKind.Error, "تعذّر تحميل الباقات", it.message ?: "")
        }
        // A failure here is ignored, which leaves subscribedId null and the subscribe buttons
        // enabled.
        FeatureApi.mySubscription().onSuccess { subscribedId = it }
    }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(Space.s5),
        verticalArrangement = Arrangement.spacedBy(Space.s3),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            SnText("الاشتراكات", TypeScale.h1, modifier = Modifier.weight(1f))
            SnBackButton(onBack)
        }
        SnText(
            "اشترك ووفّر على كل طلب — أو استمر بالدفع لكل طلب على حدة، القرار لك",
            TypeScale.body,
            color = colors.contentSecondary,
        )

        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(Space.s2)) {
            SnButton(
                "سنوي (وفّر أكثر)", { yearly = true }, variant = if (yearly) SnButtonVariant.Primary else SnButtonVariant.Secondary,
                size = SnButtonSize.Small,
            )
            SnButton(
                "شهري", { yearly = false }, variant = if (!yearly) SnButtonVariant.Primary else SnButtonVariant.Secondary,
                size = SnButtonSize.Small,
            )
        }

        if (plans == null) {
            // Two fixed-height placeholders stand in for cards until the first result arrives.
            repeat(2) { SnSkeletonFullLine(220.dp) }
        }
        // While plans is null this falls back to an empty list, so no cards are drawn next to the
        // skeletons.
        for (p in plans ?: emptyList()) {
            SnCard(modifier = Modifier.animateContentSize()) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    SnText(p.nameAr, TypeScale.h2, modifier = Modifier.weight(1f))
                    // The savings badge is only meaningful for yearly billing, so monthly mode
                    // hides it.
                    if (yearly) {
                        SnBadge("وفّر ${p.yearlySavePercent}٪", tone = SnBadgeTone.Positive)
                    }
                }
                Spacer(Modifier.height(Space.s2))
                Row(verticalAlignment = Alignment.Bottom) {
                    // The toggle picks which halala amount is formatted, and the suffix below
                    // follows the same flag.
                    SnText(
                        QuoteDisplay.formatRiyals(if (yearly) p.yearlyHalalas else p.monthlyHalalas),
                        TypeScale.display, color = colors.accentBrand,
                    )
                    Spacer(Modifier.width(Space.s2))
                    SnText(
                        if (yearly) "/ سنة" else "/ شهر",
                        TypeScale.body, color = colors.contentMuted,
                    )
                }
                Spacer(Modifier.height(Space.s3))
                for (f in p.features) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        SnIcon(SnIconName.Check, tint = colors.stateSuccess, size = 15.dp)
                        Spacer(Modifier.width(Space.s2))
                        SnText(f, TypeScale.body, color = colors.contentSecondary)
                    }
                    Spacer(Modifier.height(Space.s1))
                }
                Spacer(Modifier.height(Space.s2))
                // The button is enabled only when the user has no subscription at all and no
                // request is pending. After a subscription, every card's button is disabled, and
                // only the card whose id matches says the user is subscribed.
                SnButton(
                    text = if (subscribedId == p.id) "أنت مشترك" else "اشترك من المحفظة",
                    enabled = subscribedId == null && !busy,
                    onClick = {
                        busy = true
                        scope.launch {
                            // The billing period is read from the toggle at tap time, so switching
                            // tabs after tapping does not change a request already sent.
                            FeatureApi.subscribe(p.id, if (yearly) "YEARLY" else "MONTHLY")
                                .onSuccess {
                                    // Setting the id here disables all cards right away, without
                                    // reloading the subscription from the server.
                                    subscribedId = p.id
                                    notice = NoticeData(
                                        SnNoticeKind.Success,
                                        "تم الاشتراك في ${p.nameAr}",
                                        "خُصم من محفظتك — الخصم يُطبق على كل الطلبات",
                                    )
                                }
                                .onFailure {
                                    // If the error has no message, the text falls back to a hint
                                    // about the wallet balance.
                                    notice = NoticeData(
                                        SnNoticeKind.Error,
                                        "تعذّر الاشتراك",
                                        it.message ?: "تأكد من رصيد محفظتك",
                                    )
                                }
                            // This sits after both result handlers, so busy clears whether the
                            // subscription succeeded or failed.
                            busy = false
                        }
                    },
                    variant = if (subscribedId == p.id) SnButtonVariant.Secondary else SnButtonVariant.Primary,
                )
            }
        }

        SnText(
            "الخصم يُطبَّق تلقائيًا على كل طلب أثناء الاشتراك — يُخصم من محفظتك",
            TypeScale.caption, color = colors.contentMuted,
        )
        Spacer(Modifier.height(Space.s8))
    }
    // The notice is placed after the scrolling column. Dismissing it clears notice to null, and
    // the next load or subscribe result replaces it.
    SnNotice(notice, onDismiss = { notice = null })
}
