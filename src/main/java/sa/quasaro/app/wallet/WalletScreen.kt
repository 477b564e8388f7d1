/*
 * Renders an Arabic wallet screen with the available balance, preset and custom top-up amounts,
 * and a transaction ledger, all fed by a WalletTransport. WalletScreen holds the state in
 * remembered MutableStates and passes them to helpers that write them. refresh loads the balance
 * and then the transactions. topUpFlow charges an amount, shows the new balance and a notice, then
 * calls refresh. Picking an amount parks it in pendingTopUpHalalas, which feeds TopUpFlowSheet.
 * Paying clears that amount and sets walletBusy, which disables the top-up buttons until topUpFlow
 * ends.
 */
package sa.quasaro.app.wallet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import sa.quasaro.app.booking.QuoteDisplay
import sa.quasaro.app.notifications.whenAr
import sa.quasaro.design.Brand
import sa.quasaro.design.Naseej
import sa.quasaro.design.component.NoticeData
import sa.quasaro.design.component.SnBackButton
import sa.quasaro.design.component.SnButton
import sa.quasaro.design.component.SnButtonSize
import sa.quasaro.design.component.SnButtonVariant
import sa.quasaro.design.component.SnNotice
import sa.quasaro.design.component.SnNoticeKind
import sa.quasaro.design.component.SnSheet
import sa.quasaro.design.component.SnSkeletonBox
import sa.quasaro.design.component.SnSkeletonFullLine
import sa.quasaro.design.component.SnSkeletonLine
import sa.quasaro.design.component.SnText
import sa.quasaro.design.component.SnTextField
import sa.quasaro.design.tokens.NaseejColors
import sa.quasaro.design.tokens.Radius
import sa.quasaro.design.tokens.Space
import sa.quasaro.design.tokens.TypeScale

/**
 * Wallet screen (arabic-first + RTL).
 */
@Composable
public fun WalletScreen(
    transport: WalletTransport,
    onBack: (() -> Unit)? = null,
) {
    // Coroutines launched here are tied to the composition, so a load or top-up still running is
    // cancelled when WalletScreen leaves it.
    val mainScope = rememberCoroutineScope()

    // Null means no balance has arrived yet. refresh only writes on success, so the skeleton keeps
    // standing in for the whole body until a balance call succeeds.
    val balance = remember { mutableStateOf<WalletBalance?>(null) }
    val ledger = remember { mutableStateOf<List<WalletTx>>(emptyList()) }
    val walletBusy = remember { mutableStateOf(false) }
    // A non-null value is the amount, in halalas, handed to TopUpFlowSheet. It is set by a preset
    // button or the custom sheet and reset to null on dismiss or pay.
    val pendingTopUpHalalas = remember { mutableStateOf<Long?>(null) }
    val isCustomAmountOpen = remember { mutableStateOf(false) }
    val noticeData = remember { mutableStateOf<NoticeData?>(null) }
    val walletError = remember { mutableStateOf<String?>(null) }
    val colors = Naseej.colors

    // Initial load
    LaunchedEffect(Unit) { refresh(mainScope, transport, balance, ledger) }

    Column(
        modifier = Modifier.fillMaxSize().padding(Space.s5),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start, // logical start in RTL = right edge
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // The weight makes the title take the remaining width, which pushes the optional back
            // button to the logical end of the row.
            SnText("المحفظة", style = TypeScale.h1, modifier = Modifier.weight(1f))
            if (onBack != null) SnBackButton(onBack)
        }
        Spacer(Modifier.height(Space.s5))

        // ── Balance card ──────────────────────────────────────────────────────
        if (balance.value == null) {
            WalletSkeleton()
        } else {
            Column(
                modifier = Modifier.fillMaxWidth().background(Brand.logoBlue, RoundedCornerShape(Radius.lg)).padding(Space.s5),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                SnText("الرصيد المتاح", style = TypeScale.overline, color = Color.White)
                // The ellipsis only shows if the state turns null between the check above and this
                // read.
                SnText(balance.value?.availableFormattedAr ?: "…", style = TypeScale.display, color = Color.White)
                // The reserved line appears only when some amount is held. A missing or zero
                // heldHalalas hides it.
                if ((balance.value?.heldHalalas ?: 0L) > 0L) {
                    SnText("محجوز لطلبات جارية: ${balance.value?.heldFormattedAr ?: ""}", style = TypeScale.caption, color = Color.White)
                }
            }
            Spacer(Modifier.height(Space.s4))

            SnText("شحن المحفظة", style = TypeScale.overline, color = colors.contentSecondary)
            Spacer(Modifier.height(Space.s2))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(Space.s2), verticalArrangement = Arrangement.spacedBy(Space.s2)) {
                // Preset amounts are in halalas, so 5_000 becomes the label "50 ر.س" and is passed
                // unchanged as the pending top-up.
                listOf(5_000L, 10_000L, 20_000L, 50_000L).forEach { halalas ->
                    SnButton(
                        text = quoteDisplayShort(halalas),
                        onClick = { pendingTopUpHalalas.value = halalas },
                        variant = SnButtonVariant.Secondary,
                        size = SnButtonSize.Small,
                        enabled = !walletBusy.value,
                    )
                }
                // Opens CustomAmountSheet instead of setting an amount directly.
                SnButton(
                    text = "مبلغ آخر",
                    onClick = { isCustomAmountOpen.value = true },
                    variant = SnButtonVariant.Primary,
                    size = SnButtonSize.Small,
                    enabled = !walletBusy.value,
                )
            }

            // The custom sheet is closed before the amount is stored, so the top-up sheet takes
            // over from it.
            CustomAmountSheet(
                visible = isCustomAmountOpen.value,
                onDismiss = { isCustomAmountOpen.value = false },
                onAmountChosen = { halalas ->
                    isCustomAmountOpen.value = false
                    pendingTopUpHalalas.value = halalas
                },
            )

            SnNotice(notice = noticeData.value, onDismiss = { noticeData.value = null })

            // onPay reads the pending amount and clears it before launching, which closes the
            // sheet. A repeat tap then finds null and returns early. topUpFlow resets walletBusy
            // in both outcomes.
            TopUpFlowSheet(
                amountHalalas = pendingTopUpHalalas.value,
                onDismiss = { pendingTopUpHalalas.value = null },
                onPay = {
                    val halalas = pendingTopUpHalalas.value ?: return@TopUpFlowSheet
                    pendingTopUpHalalas.value = null
                    walletBusy.value = true
                    walletError.value = null
                    mainScope.launch {
                        topUpFlow(
                            transport = transport,
                            halalas = halalas,
                            balance = balance,
                            mainScope = mainScope,
                            ledger = ledger,
                            noticeData = noticeData,
                            walletBusy = walletBusy,
                        )
                    }
                },
            )
            // The error line takes up space only while a message is set.
            walletError.value?.let { msg ->
                Spacer(Modifier.height(Space.s2)); SnText(msg, style = TypeScale.caption, color = colors.stateDanger)
            }

            Spacer(Modifier.height(Space.s5))
            SnText("سجل العمليات", style = TypeScale.overline, color = colors.contentSecondary)
            Spacer(Modifier.height(Space.s2))
            // The empty-ledger hint sits above the LazyColumn, which then has no items.
            if (ledger.value.isEmpty()) {
                SnText("لا عمليات بعد — اشحن محفظتك لتبدأ", style = TypeScale.caption, color = colors.contentMuted)
            }
            LazyColumn {
                // The row gets the state and an index rather than the item, and reads the current
                // list itself.
                items(ledger.value.size) { i -> txRow(ledger, i, colors) }
            }
        }
    }
}

/**
 * Runs in its own coroutine and returns at once. The two calls are sequential, and the
 * transactions are fetched even if the balance call failed. A failed call keeps the previous
 * value.
 */
private fun refresh(mainScope: CoroutineScope, transport: WalletTransport, balance: MutableState<WalletBalance?>, ledger: MutableState<List<WalletTx>>) {
    mainScope.launch {
        transport.balance().onSuccess { balance.value = it }
        transport.transactions().onSuccess { ledger.value = it }
    }
}

/**
 * Known ledger codes map to Arabic labels. Any other code is shown as it came, so new kinds still
 * display.
 */
internal fun kindLabelAr(kind: String): String = when (kind) {
    "TOPUP" -> "شحن رصيد"
    "HOLD_RELEASED" -> "إلغاء حجز"
    "SETTLED" -> "دفع طلب مكتمل"
    "FEE" -> "رسوم إلغاء"
    "HOLD" -> "حجز لطلب"
    "SUBSCRIPTION" -> "اشتراك في باقة"
    else -> kind
}

/**
 * Integer division drops the fraction, so 5_050 halalas reads "50 ر.س". Only whole preset amounts
 * pass through here.
 */
private fun quoteDisplayShort(halalas: Long): String {
    val riyals = halalas / 100
    return "$riyals ر.س"
}

// ── Private composable helpers ──

@Composable
private fun CustomAmountSheet(visible: Boolean, onDismiss: () -> Unit, onAmountChosen: (Long) -> Unit) {
    // The typed text survives hiding the sheet and is cleared only after a successful continue.
    val text = remember { mutableStateOf("") }
    SnSheet(visible = visible, onDismiss = onDismiss) {
        SnText("مبلغ الشحن", style = TypeScale.h3)
        Spacer(Modifier.height(Space.s3))
        SnTextField(
            value = text.value,
            onValueChange = { text.value = it },
            label = "المبلغ (ريال)",
            placeholder = "مثال: 350",
            numeric = true,
            maxLength = 5,
        )
        Spacer(Modifier.height(Space.s4))
        // Empty or non-numeric input parses as 0. Any value under 10 riyals keeps the continue
        // button disabled. For example, "9" is disabled and "350" continues with 35_000 halalas.
        val num = text.value.toLongOrNull() ?: 0L
        val valid = num >= 10L
        SnButton(
            text = "متابعة",
            // entered riyals are passed on as halalas
            onClick = { val n = text.value.toLongOrNull() ?: 0L; onAmountChosen(n * 100); text.value = "" },
            enabled = valid,
        )
    }
}

@Composable
private fun WalletSkeleton() {
    // The placeholder follows the loaded layout: a balance card, a label, four chips for the four
    // preset buttons, the ledger label and three rows.
    SnSkeletonBox(modifier = Modifier.fillMaxWidth().height(120.dp))
    Spacer(Modifier.height(Space.s4))
    SnSkeletonLine(width = 90.dp)
    Spacer(Modifier.height(Space.s2))
    Row(horizontalArrangement = Arrangement.spacedBy(Space.s2)) { repeat(4) { SnSkeletonBox(modifier = Modifier.width(64.dp).height(36.dp)) } }
    Spacer(Modifier.height(Space.s5))
    SnSkeletonLine(width = 110.dp)
    Spacer(Modifier.height(Space.s3))
    repeat(3) { SnSkeletonFullLine(52.dp); Spacer(Modifier.height(Space.s2)) }
}

/**
 * Charges the chosen card for [halalas] into the wallet. On success the balance shows at once and
 * the ledger reloads; either way the outcome is a notice and the buttons free up again.
 */
private suspend fun topUpFlow(
    transport: WalletTransport,
    halalas: Long,
    balance: MutableState<WalletBalance?>,
    mainScope: CoroutineScope,
    ledger: MutableState<List<WalletTx>>,
    noticeData: MutableState<NoticeData?>,
    walletBusy: MutableState<Boolean>,
) {
    // On success the returned balance is shown at once. refresh then reloads the balance and the
    // ledger in another coroutine. Because of that, walletBusy turns false before that reload
    // ends. A failure shows the exception message, or an empty body when there is none.
    transport.topUp(halalas)
        .onSuccess {
            balance.value = it
            noticeData.value = NoticeData(
                SnNoticeKind.Success, "تم شحن المحفظة", "أُضيف ${QuoteDisplay.formatRiyals(halalas)} إلى رصيدك",
            )
            refresh(mainScope, transport, balance, ledger)
        }
        .onFailure { noticeData.value = NoticeData(SnNoticeKind.Error, "تعذّر الشحن", it.message.orEmpty()) }
    walletBusy.value = false
}

/** One ledger line: the kind in Arabic, its job and time, and the amount. */
@Composable
private fun txRow(ledger: MutableState<List<WalletTx>>, i: Int, colors: NaseejColors) {
    // The item is looked up by index in the state's current list.
    val tx = ledger.value[i]
    Row(Modifier.fillMaxWidth().padding(vertical = Space.s2), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            SnText(kindLabelAr(tx.kind), style = TypeScale.body)
            // listOfNotNull drops null parts. A row with a job reads "job · time", and a row
            // without one shows only the time.
            SnText(listOfNotNull(tx.jobId, whenAr(tx.at)).joinToString(" · "), style = TypeScale.caption, color = colors.contentMuted)
        }
        SnText(tx.amountFormattedAr, style = TypeScale.body)
    }
}
