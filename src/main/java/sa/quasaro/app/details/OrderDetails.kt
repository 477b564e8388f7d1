/*
 * Builds OrderDetail values, from a ServerOrder or as fixed demo data, and shows one on a details
 * screen with a price breakdown and actions that depend on the phase. The screen copies the order
 * into current, which cancelOrderFromSheet and sendIssueReport receive along with the sheet and
 * notice states. The cancel and report sheets open from buttons and run those helpers on the
 * screen's coroutine scope.
 */
package sa.quasaro.app.details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.launch
import sa.quasaro.app.booking.Catalog
import sa.quasaro.app.booking.QuoteDisplay
import sa.quasaro.app.net.ServerOrder
import sa.quasaro.app.tracking.StatusDisplay
import sa.quasaro.app.tracking.TrackedStatus
import sa.quasaro.design.Naseej
import sa.quasaro.design.component.NoticeData
import sa.quasaro.design.component.SnBackButton
import sa.quasaro.design.component.SnBadge
import sa.quasaro.design.component.SnBadgeTone
import sa.quasaro.design.component.SnButton
import sa.quasaro.design.component.SnButtonSize
import sa.quasaro.design.component.SnButtonVariant
import sa.quasaro.design.component.SnCard
import sa.quasaro.design.component.SnNotice
import sa.quasaro.design.component.SnSheet
import sa.quasaro.design.component.SnText
import sa.quasaro.design.component.SnTextField
import sa.quasaro.design.tokens.Space
import sa.quasaro.design.tokens.TypeScale

/** An order from the server as the details screen shows it; the server total already holds the callout fee. */
fun fromServerOrder(o: ServerOrder): OrderDetail {
    // valueOf throws on a name TrackedStatus lacks; runCatching turns that into null, which the
    // code below treats as a canceled order with the canceled label, Blocked tone and CANCELED
    // phase.
    val status = runCatching { TrackedStatus.valueOf(o.status) }.getOrNull()
    // The base is the server total minus the callout fee, and the fee is shown on its own row, so
    // the two rows add back to the server total whatever the fee. dateAr and the photo are left
    // blank.
    return OrderDetail(
        id = o.id, serviceAr = o.serviceAr,
        statusAr = status?.let(StatusDisplay::labelAr) ?: "ملغي",
        tone = status?.let(StatusDisplay::tone) ?: SnBadgeTone.Blocked,
        dateAr = "", providerName = o.provider ?: "بانتظار إسناد فني", providerPhotoUrl = "", providerRating = 0.0,
        baseHalalas = o.totalHalalas - Catalog.CALLOUT_FEE_HALALAS, calloutHalalas = Catalog.CALLOUT_FEE_HALALAS,
        variationAr = null, variationHalalas = 0, invoiceNo = null, rated = 0,
        phase = when (status) {
            null -> OrderPhase.CANCELED
            TrackedStatus.COMPLETED -> OrderPhase.COMPLETED
            // A pending variation still counts as in progress; every other known status except
            // COMPLETED falls to ACTIVE_BEFORE_START.
            TrackedStatus.IN_PROGRESS, TrackedStatus.VARIATION_PENDING -> OrderPhase.IN_PROGRESS
            else -> OrderPhase.ACTIVE_BEFORE_START
        },
    )
}

/**
 * Arguments are positional in constructor order, and prices are in halalas: 20_000 is a 200-riyal
 * base, 4_900 the callout and 6_000 the variation.
 */
val demoOrderDetail = OrderDetail(
    "SA-DEMO00", "إصلاح تسريب", "مكتمل", SnBadgeTone.Positive, "١٢ ديسمبر · ٤:٣٠ م", "خالد الراشد",
    "https://i.pravatar.cc/160?img=53", 4.9, 20_000, 4_900, "تغيير محبس المغسلة", 6_000, "INV-20411", 5,
)

/**
 * Copies the completed demo and replaces the price, status and phase fields, so no variation,
 * invoice or rating carries over.
 */
val demoActiveOrder = demoOrderDetail.copy(
    id = "SA-DEMO01", serviceAr = "تنظيف مكيف سبليت", statusAr = "الفني في الطريق", tone = SnBadgeTone.Info,
    baseHalalas = 12_000, variationAr = null, variationHalalas = 0, invoiceNo = null, rated = 0,
    phase = OrderPhase.ACTIVE_BEFORE_START,
)

/**
 * Reuses the active demo's prices with a canceled phase, so the screen hides tracking, reporting
 * and cancelling for it.
 */
val demoCanceledOrder = demoActiveOrder.copy(
    id = "SA-DEMO02", statusAr = "ملغي", tone = SnBadgeTone.Blocked, phase = OrderPhase.CANCELED,
    cancelReasonAr = "ألغيته: تغيّر الموعد — استُرد المبلغ لمحفظتك",
)

/**
 * The cancel sheet starts with no reason chosen, so confirm stays disabled until one is tapped;
 * reports start on the first category.
 */
private val CANCEL_REASONS = listOf("تغيّر الموعد", "طلبت بالخطأ", "الفني تأخر", "سبب آخر")
private val ISSUE_CATEGORIES = listOf("جودة العمل", "السعر", "سلوك الفني", "التأخير", "أخرى")

@Composable
fun OrderDetailsScreen(
    order: OrderDetail,
    onBack: () -> Unit,
    onContact: () -> Unit,
    onTrack: () -> Unit = {},
) {
    val c = Naseej.colors
    val scope = rememberCoroutineScope()
    // Keyed on order: a new order from the caller replaces any change held in current, such as one
    // made through the helpers that receive it.
    val current = remember(order) { mutableStateOf(order) }
    val notice = remember { mutableStateOf<NoticeData?>(null) }
    val cancelSheet = remember { mutableStateOf(false) }
    val cancelReason = remember { mutableStateOf<String?>(null) }
    val cancelBusy = remember { mutableStateOf(false) }
    val reportSheet = remember { mutableStateOf(false) }
    val reportCategory = remember { mutableStateOf(ISSUE_CATEGORIES.first()) }
    val reportText = remember { mutableStateOf("") }
    val reportDone = remember { mutableStateOf(false) }
    val o = current.value
    // Only the two running phases offer tracking.
    val active = o.phase == OrderPhase.ACTIVE_BEFORE_START || o.phase == OrderPhase.IN_PROGRESS

    Box(Modifier.fillMaxSize()) {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(Space.S5),
            verticalArrangement = Arrangement.spacedBy(Space.S3),
        ) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                SnText("تفاصيل الطلب", TypeScale.H1, Modifier.weight(1f))
                SnBackButton(onBack)
            }
            SnCard {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    SnText(o.serviceAr, TypeScale.H2, Modifier.weight(1f))
                    SnBadge(o.statusAr, o.tone)
                }
                // Blank parts are dropped, so an order from fromServerOrder, whose dateAr is
                // empty, shows just its id with no trailing separator.
                SnText(listOf(o.id, o.dateAr).filter { it.isNotBlank() }.joinToString(" · "), TypeScale.Caption, color = c.contentMuted)
                SnText("الفني: ${o.providerName}", TypeScale.Body, color = c.contentSecondary)
                o.cancelReasonAr?.let { SnText(it, TypeScale.Caption, color = c.stateDanger) }
            }
            SnCard {
                PriceRow(o.serviceAr, o.baseHalalas)
                PriceRow("رسوم الوصول", o.calloutHalalas)
                o.variationAr?.let { PriceRow(it, o.variationHalalas) }
                Spacer(Modifier.height(Space.S2))
                // The total and VAT come from OrderDetail itself; this card only formats them with
                // QuoteDisplay.formatRiyals.
                PriceRow("الإجمالي", o.totalHalalas, strong = true)
                SnText(
                    "يشمل ضريبة القيمة المضافة ${QuoteDisplay.formatRiyals(o.vatHalalas)}",
                    TypeScale.Caption, color = c.contentMuted,
                )
                o.invoiceNo?.let { SnText("فاتورة رقم $it", TypeScale.Caption, color = c.contentMuted) }
            }
            if (active) SnButton("تتبّع الطلب", onTrack, Modifier.fillMaxWidth())
            // Canceled orders point to support instead of the provider and lose the report button
            // below; only the not-yet-started phase can be canceled.
            SnButton(
                if (o.phase == OrderPhase.CANCELED) "تواصل مع الدعم" else "تواصل مع الفني",
                onContact, Modifier.fillMaxWidth(), variant = SnButtonVariant.Secondary,
            )
            if (o.phase != OrderPhase.CANCELED) {
                SnButton("مشكلة في الطلب", { reportSheet.value = true }, Modifier.fillMaxWidth(), variant = SnButtonVariant.Ghost)
            }
            if (o.phase == OrderPhase.ACTIVE_BEFORE_START) {
                SnButton("إلغاء الطلب", { cancelSheet.value = true }, Modifier.fillMaxWidth(), variant = SnButtonVariant.Danger)
            }
        }
        // Drawn after the column inside the Box, so the notice sits over the content.
        SnNotice(notice.value, { notice.value = null })
    }

    SnSheet(visible = cancelSheet.value, onDismiss = { cancelSheet.value = false }) {
        SnText("إلغاء الطلب", TypeScale.H3)
        SnText("الإلغاء مجاني قبل انطلاق الفني، وبعده قد تُطبق رسوم الوصول فقط", TypeScale.Caption, color = c.contentSecondary)
        Spacer(Modifier.height(Space.S3))
        Choices(CANCEL_REASONS, cancelReason.value) { cancelReason.value = it }
        Spacer(Modifier.height(Space.S4))
        SnButton(
            if (cancelBusy.value) "لحظات…" else "تأكيد الإلغاء",
            {
                // busy is set before the launch, which disables the button and keeps a second tap
                // from starting another cancel.
                cancelBusy.value = true
                scope.launch { cancelOrderFromSheet(current, cancelBusy, cancelReason, cancelSheet, notice) }
            },
            Modifier.fillMaxWidth(), variant = SnButtonVariant.Danger,
            enabled = cancelReason.value != null && !cancelBusy.value,
        )
    }

    // Dismissing resets the thank-you view but keeps the typed text; only the done button clears
    // it.
    SnSheet(visible = reportSheet.value, onDismiss = { reportSheet.value = false; reportDone.value = false }) {
        if (reportDone.value) {
            SnText("وصلنا بلاغك", TypeScale.H3)
            SnText("فريق الدعم يراجعه ويتواصل معك خلال ساعات", TypeScale.Body, color = c.contentSecondary)
            Spacer(Modifier.height(Space.S4))
            SnButton("تم", { reportSheet.value = false; reportDone.value = false; reportText.value = "" }, Modifier.fillMaxWidth())
        } else {
            SnText("مشكلة في الطلب", TypeScale.H3)
            Spacer(Modifier.height(Space.S3))
            Choices(ISSUE_CATEGORIES, reportCategory.value) { reportCategory.value = it }
            Spacer(Modifier.height(Space.S3))
            SnTextField(reportText.value, { reportText.value = it }, "وش صار؟", placeholder = "اكتب التفاصيل")
            Spacer(Modifier.height(Space.S4))
            // sendIssueReport gets the text and done states, with the order through current, and
            // the sheet switches to the thank-you view when reportDone turns true.
            SnButton(
                "أرسل البلاغ",
                { scope.launch { sendIssueReport(reportCategory.value, current, reportText, reportDone, notice) } },
                Modifier.fillMaxWidth(),
            )
        }
    }
}

@Composable
private fun Choices(options: List<String>, chosen: String?, onChoose: (String) -> Unit) {
    // Acts as a single choice: the chosen option is drawn Primary and the rest Secondary, and with
    // chosen null none stands out.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(Space.S2), verticalArrangement = Arrangement.spacedBy(Space.S2)) {
        options.forEach {
            SnButton(
                it, { onChoose(it) },
                variant = if (it == chosen) SnButtonVariant.Primary else SnButtonVariant.Secondary,
                size = SnButtonSize.Small,
            )
        }
    }
}

@Composable
private fun PriceRow(label: String, halalas: Long, strong: Boolean = false) {
    // strong switches both the type size and the amount colour, and is used for the total row.
    Row(Modifier.fillMaxWidth().padding(vertical = Space.S1), verticalAlignment = Alignment.CenterVertically) {
        SnText(label, if (strong) TypeScale.H3 else TypeScale.Body, Modifier.weight(1f))
        SnText(
            QuoteDisplay.formatRiyals(halalas), if (strong) TypeScale.H3 else TypeScale.Body,
            color = if (strong) Naseej.colors.accentBrand else Naseej.colors.contentPrimary,
        )
    }
}
