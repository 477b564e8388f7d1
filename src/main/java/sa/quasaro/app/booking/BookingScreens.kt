/*
 * Draws the booking flow as a stepper above one composable per BookingState variant, turning every
 * user action into a BookingEvent sent through the caller's dispatch, so booking data lives in
 * state and only UI flags are held locally. The details step keeps remembered flags for the GPS
 * permission result, the map picker overlay and a success notice; a chosen map point goes back
 * through dispatch and is read from state on the next render. While Reviewing, a confirm sheet is
 * layered over the column. When the review error carries the wallet-shortfall phrase, a rescue
 * card reads the balance, tops up the difference and re-sends both confirm events in the order the
 * user would.
 */
package sa.quasaro.app.booking

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import sa.quasaro.app.AppConfig
import sa.quasaro.app.details.DemoAddresses
import sa.quasaro.app.map.LocationPickerScreen
import sa.quasaro.app.map.requestCurrentLocation
import sa.quasaro.app.net.ApiClient
import sa.quasaro.app.paymethods.DemoPayMethods
import sa.quasaro.app.wallet.DemoWallet
import sa.quasaro.app.wallet.MockWalletTransport
import sa.quasaro.app.wallet.RealWalletTransport
import sa.quasaro.design.Naseej
import sa.quasaro.design.component.NoticeData
import sa.quasaro.design.component.SnBackButton
import sa.quasaro.design.component.SnButton
import sa.quasaro.design.component.SnButtonSize
import sa.quasaro.design.component.SnButtonVariant
import sa.quasaro.design.component.SnCard
import sa.quasaro.design.component.SnNotice
import sa.quasaro.design.component.SnNoticeKind
import sa.quasaro.design.component.SnSheet
import sa.quasaro.design.component.SnStepper
import sa.quasaro.design.component.SnText
import sa.quasaro.design.component.SnTextField
import sa.quasaro.design.icons.SnIcon
import sa.quasaro.design.icons.SnIconName
import sa.quasaro.design.tokens.Space
import sa.quasaro.design.tokens.TypeScale

/**
 * Fixed number of steps the stepper draws; the highlighted step comes from the reducer, not from
 * this count.
 */
private const val BOOKING_STEPS = 3

@Composable
fun BookingFlowScreen(state: BookingState, dispatch: (BookingEvent) -> Unit) {
    // The Box lets ConfirmSheet draw over the Column instead of being laid out below the step
    // content.
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().padding(horizontal = Space.S5)) {
            Spacer(Modifier.height(Space.S5))
            SnStepper(steps = BOOKING_STEPS, currentStep = BookingReducer.stepOf(state))
            Spacer(Modifier.height(Space.S5))
            when (state) {
                BookingState.PickingService -> ServicePicker(dispatch)
                is BookingState.EnteringDetails -> DetailsStep(state, dispatch)
                is BookingState.Reviewing -> ReviewStep(state, dispatch)
                is BookingState.Submitted -> SubmittedStep(state)
            }
        }
        // The sheet exists only in Reviewing; whether it is shown is further gated by
        // state.confirming inside ConfirmSheet.
        if (state is BookingState.Reviewing) {
            ConfirmSheet(state, dispatch)
        }
    }
}

@Composable
private fun ServicePicker(dispatch: (BookingEvent) -> Unit) {
    SnText("وش تحتاج اليوم؟", TypeScale.H2)
    Spacer(Modifier.height(Space.S4))
    LazyColumn {
        // Items are keyed by service code, and LazyColumn requires unique keys, so two services
        // sharing a code would fail at runtime.
        items(Catalog.services, key = { it.code }) { svc -> ServicePickerItem(svc, dispatch) }
        // The back button is the last list item, so it scrolls with the services instead of
        // staying pinned.
        item { SnBackButton(onClick = { dispatch(BookingEvent.BackPressed) }) }
    }
}

@Composable
private fun DetailsStep(state: BookingState.EnteringDetails, dispatch: (BookingEvent) -> Unit) {
    // These flags live in remember, so they survive recomposition but are reset whenever this step
    // leaves composition, for example after moving to review and back.
    var showMapPicker by remember { mutableStateOf(false) }
    var pickNotice by remember { mutableStateOf(false) }
    var gpsStatus by remember { mutableStateOf<String?>(null) }
    val gpsContext = LocalContext.current
    // The launcher is registered during composition and only launched from a click; its callback
    // runs with the user's grant or denial.
    val gpsLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) {
            // Shown at once, because the location callback arrives asynchronously.
            gpsStatus = "جاري تحديد موقعك…"
            // A null fix gives the failure text; a fix is printed to four decimals, so a latitude
            // of 24.713612 shows as 24.7136.
            requestCurrentLocation(gpsContext) { loc ->
                gpsStatus = if (loc != null)
                    "تم تحديد موقعك (%.4f، %.4f)".format(loc.latitude, loc.longitude)
                else "تعذّر تحديد الموقع — تأكد من تفعيل GPS"
            }
        } else {
            gpsStatus = "نحتاج إذن الموقع — فعّله من إعدادات التطبيق"
        }
    }
    SnText(state.service.nameAr, TypeScale.H2)
    Spacer(Modifier.height(Space.S4))

    SnText("موقع الخدمة", TypeScale.Overline, color = Naseej.colors.contentSecondary)
    Spacer(Modifier.height(Space.S2))
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(Space.S2),
        verticalArrangement = Arrangement.spacedBy(Space.S2),
    ) {
        // The choice is dispatched before the permission request so the status caption below can
        // appear once a message is set; each tap asks again and restarts the fix.
        SnButton(
            text = "موقعي الحالي",
            onClick = {
                dispatch(BookingEvent.LocationPicked(BookingState.LocationChoice.CURRENT))
                gpsLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
            },
            variant = if (state.location == BookingState.LocationChoice.CURRENT)
                SnButtonVariant.Primary else SnButtonVariant.Secondary,
            size = SnButtonSize.Small,
        )
        // Main address needs no side effect, so it uses the plain chip, unlike the other two
        // buttons.
        LocationChip("العنوان الرئيسي", BookingState.LocationChoice.MAIN_ADDRESS,
            state.location, dispatch)
        SnButton(
            "اختر على الخريطة",
            onClick = {
                dispatch(BookingEvent.LocationPicked(BookingState.LocationChoice.MAP_PICK))
                showMapPicker = true
            },
            variant = if (state.location == BookingState.LocationChoice.MAP_PICK)
                SnButtonVariant.Primary else SnButtonVariant.Secondary,
            size = SnButtonSize.Small,
        )
    }
    // Switching to another choice hides the caption but keeps gpsStatus, so it reappears on
    // switching back.
    if (state.location == BookingState.LocationChoice.CURRENT && gpsStatus != null) {
        Spacer(Modifier.height(Space.S2))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Of the messages set above, only the success one starts with this prefix, so the
            // check icon and brighter colour appear only after a real fix.
            if (gpsStatus?.startsWith("تم") == true) {
                SnIcon(SnIconName.Check, tint = Naseej.colors.stateSuccess, size = 16.dp)
                Spacer(Modifier.width(Space.S2))
            }
            SnText(
                gpsStatus ?: "",
                TypeScale.Caption,
                color = if (gpsStatus?.startsWith("تم") == true)
                    Naseej.colors.contentSecondary else Naseej.colors.contentMuted,
            )
        }
    }
    if (state.location == BookingState.LocationChoice.MAIN_ADDRESS) {
        Spacer(Modifier.height(Space.S2))
        // The first address flagged as main is shown; with none, the caption prompts the user to
        // add one.
        val main = DemoAddresses.list.firstOrNull { it.isMain }
        SnText(
            main?.let { "${it.labelAr}: ${it.line}" } ?: "لا يوجد عنوان رئيسي — أضفه من حسابي",
            TypeScale.Caption, color = Naseej.colors.contentSecondary,
        )
    }
    if (state.location == BookingState.LocationChoice.MAP_PICK) {
        Spacer(Modifier.height(Space.S2))
        // Nothing is shown until both coordinates exist, and the edit button appears only then, so
        // the first pick always comes from the map button.
        if (state.pickedLat != null && state.pickedLng != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                SnIcon(SnIconName.Check, tint = Naseej.colors.stateSuccess, size = 16.dp)
                Spacer(Modifier.width(Space.S2))
                SnText(
                    "تم تحديد الموقع على الخريطة (%.4f، %.4f)"
                        .format(state.pickedLat, state.pickedLng),
                    TypeScale.Caption, color = Naseej.colors.contentSecondary,
                )
            }
            SnButton(
                "تعديل الموقع",
                onClick = { showMapPicker = true },
                variant = SnButtonVariant.Ghost,
                size = SnButtonSize.Small,
            )
        }
    }

    // Confirming closes the overlay, dispatches the point and raises the notice; closing only
    // hides it, so any earlier point in state stays.
    if (showMapPicker) {
        LocationPickerScreen(
            onConfirm = { lat, lng ->
                showMapPicker = false
                dispatch(BookingEvent.MapPointPicked(lat, lng))
                pickNotice = true
            },
            onClose = { showMapPicker = false },
        )
    }
    // The notice is always composed and receives null while the flag is off; dismissing clears the
    // flag.
    SnNotice(
        notice = if (pickNotice) NoticeData(
            kind = SnNoticeKind.Success,
            titleAr = "تم تحديد الموقع",
            messageAr = "الفني سيتوجه للنقطة التي ثبّتها بالضبط",
        ) else null,
        onDismiss = { pickNotice = false },
    )
    Spacer(Modifier.height(Space.S4))

    // Notes are not held locally: each keystroke is dispatched and the field shows state.notes on
    // the next render.
    SnTextField(
        value = state.notes,
        onValueChange = { dispatch(BookingEvent.NotesChanged(it)) },
        label = "ملاحظات للفني",
        placeholder = "مثال: الدور الثاني، البوابة الرمادية",
    )
    Spacer(Modifier.height(Space.S6))
    // This composable does not check that a location was chosen before sending DetailsConfirmed.
    SnButton("التالي", onClick = { dispatch(BookingEvent.DetailsConfirmed) })
    Spacer(Modifier.height(Space.S2))
    SnBackButton(onClick = { dispatch(BookingEvent.BackPressed) })
}

@Composable
private fun LocationChip(
    label: String,
    choice: BookingState.LocationChoice,
    current: BookingState.LocationChoice,
    dispatch: (BookingEvent) -> Unit,
) {
    // Highlighted only when this chip's choice equals the current one.
    SnButton(
        label,
        onClick = { dispatch(BookingEvent.LocationPicked(choice)) },
        variant = if (choice == current) SnButtonVariant.Primary else SnButtonVariant.Secondary,
        size = SnButtonSize.Small,
    )
}

@Composable
private fun ReviewStep(state: BookingState.Reviewing, dispatch: (BookingEvent) -> Unit) {
    SnText("راجع طلبك", TypeScale.H2)
    Spacer(Modifier.height(Space.S4))
    SnCard {
        // Total and VAT are read from state rather than added up from these lines here.
        PriceLine(state.service.nameAr, state.service.fromPriceHalalas)
        Spacer(Modifier.height(Space.S2))
        PriceLine("رسوم الوصول", Catalog.CALLOUT_FEE_HALALAS)
        Spacer(Modifier.height(Space.S3))
        PriceLine("الإجمالي", state.totalHalalas, strong = true)
        SnText(
            "يشمل ضريبة القيمة المضافة ${QuoteDisplay.formatRiyals(state.vatHalalas)}",
            TypeScale.Caption,
            color = Naseej.colors.contentMuted,
        )
    }
    Spacer(Modifier.height(Space.S2))
    SnText(
        "السعر النهائي يعتمده الفني بعد المعاينة — أي إضافة تحتاج موافقتك أولًا",
        TypeScale.Caption,
        color = Naseej.colors.contentSecondary,
    )
    Spacer(Modifier.height(Space.S6))
    val err = state.errorAr
    // The rescue card is chosen by matching text inside the error, so rewording that message where
    // it is produced would drop back to the plain red error line.
    if (err != null && err.contains("لا يكفي")) {
        Spacer(Modifier.height(Space.S3))
        InsufficientRescue(state.totalHalalas, dispatch)
        Spacer(Modifier.height(Space.S4))
    } else if (err != null) {
        SnText(err, TypeScale.Caption, color = Naseej.colors.stateDanger)
        Spacer(Modifier.height(Space.S2))
    }
    // Disabled while submitting so repeated taps cannot send ConfirmRequested again mid-request.
    SnButton(
        if (state.submitting) "لحظات…" else "اطلب الآن",
        onClick = { dispatch(BookingEvent.ConfirmRequested) },
        enabled = !state.submitting,
    )
    Spacer(Modifier.height(Space.S2))
    SnBackButton(onClick = { dispatch(BookingEvent.BackPressed) })
}

@Composable
private fun ConfirmSheet(state: BookingState.Reviewing, dispatch: (BookingEvent) -> Unit) {
    // Dismissing the sheet and tapping cancel both send ConfirmDismissed.
    SnSheet(visible = state.confirming, onDismiss = { dispatch(BookingEvent.ConfirmDismissed) }) {
        SnText("تأكيد الطلب", TypeScale.H3)
        Spacer(Modifier.height(Space.S2))
        SnText(
            "${state.service.nameAr} · ${QuoteDisplay.formatRiyals(state.totalHalalas)}",
            TypeScale.Body,
            color = Naseej.colors.contentSecondary,
        )
        Spacer(Modifier.height(Space.S5))
        // Shares the submitting flag with the review button, so both show the waiting label
        // together.
        SnButton(
            if (state.submitting) "لحظات…" else "تأكيد",
            onClick = { dispatch(BookingEvent.BookingConfirmed) },
            enabled = !state.submitting,
        )
        Spacer(Modifier.height(Space.S2))
        SnButton("إلغاء", onClick = { dispatch(BookingEvent.ConfirmDismissed) }, variant = SnButtonVariant.Ghost)
    }
}

@Composable
private fun SubmittedStep(state: BookingState.Submitted) {
    Spacer(Modifier.height(Space.S8))
    // No back or action button is offered once the booking is submitted.
    SnText("تم استلام طلبك", TypeScale.H1)
    Spacer(Modifier.height(Space.S2))
    SnText(
        "نبحث لك عن أقرب فني ${state.service.nameAr} — نرسل لك إشعارًا فور القبول",
        TypeScale.Body,
        color = Naseej.colors.contentSecondary,
    )
}

@Composable
private fun PriceLine(label: String, halalas: Long, strong: Boolean = false) {
    // The label's weight takes the free width, pushing the amount to the row's end.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        SnText(label, if (strong) TypeScale.H3 else TypeScale.Body, modifier = Modifier.weight(1f))
        SnText(
            QuoteDisplay.formatRiyals(halalas),
            if (strong) TypeScale.H3 else TypeScale.Body,
            color = if (strong) Naseej.colors.accentBrand else Naseej.colors.contentPrimary,
        )
    }
}

@Composable
private fun InsufficientRescue(totalHalalas: Long, dispatch: (BookingEvent) -> Unit) {
    val colors = Naseej.colors
    // The scope is tied to this card's composition, so a charge still running is cancelled if the
    // card leaves composition.
    val scope = rememberCoroutineScope()
    val charging = remember { mutableStateOf(false) }
    // The balance is read from the wallet the shortfall is charged to.
    val available = remember { mutableStateOf(DemoWallet.availableHalalas) }
    // Runs once per entry into composition; on failure the balance keeps the value seeded from
    // DemoWallet.
    LaunchedEffect(Unit) {
        (if (AppConfig.USE_REAL_API) RealWalletTransport() else MockWalletTransport()).balance()
            .onSuccess { available.value = it.availableHalalas }
    }
    // The shortfall is the order total less the balance, clamped at zero. A 16900 order with a
    // wallet holding 12000 gives 4900; a wallet holding 20000 gives 0 instead of a negative amount.
    val shortfall = (totalHalalas - available.value).coerceAtLeast(0L)
    // Without a saved card the suffix is left out and the charge button stays disabled.
    val prefCard = DemoPayMethods.cards.firstOrNull()
    SnCard {
        SnText("رصيد محفظتك لا يكفي لهذا الطلب", TypeScale.H3, color = colors.stateDanger)
        Spacer(Modifier.height(Space.S1))
        SnText(
            "الناقص: ${QuoteDisplay.formatRiyals(shortfall)}" +
                (prefCard?.let { " — سيُخصم من ${it.brand} •••• ${it.last4}" } ?: ""),
            TypeScale.Caption,
            color = colors.contentSecondary,
        )
        Spacer(Modifier.height(Space.S3))
        // charging is set before launching, so the button disables immediately and a second tap
        // cannot start a second top-up.
        SnButton(
            if (charging.value) "جاري الشحن…" else "اشحن الفرق وأكمل الطلب",
            onClick = {
                charging.value = true
                scope.launch {
                    // The shortfall captured at tap time is charged, even if the balance refresh
                    // lands afterwards.
                    chargeShortfall(shortfall, dispatch, charging)
                }
            },
            enabled = !charging.value && prefCard != null,
        )
    }
}

@Composable
private fun ServicePickerItem(svc: ServiceItem, dispatch: (BookingEvent) -> Unit) {
    SnCard(Modifier.fillMaxWidth().padding(bottom = Space.S2).clickable { dispatch(BookingEvent.ServicePicked(svc)) }) {
        SnText(svc.nameAr, TypeScale.H3)
        SnText(
            "من ${QuoteDisplay.formatRiyals(svc.fromPriceHalalas)}",
            TypeScale.Caption,
            color = Naseej.colors.contentSecondary,
        )
    }
}

/** Tops the wallet up by the shortfall (paid by the saved card), then confirms the same booking again. */
private suspend fun chargeShortfall(
    shortfall: Long,
    dispatch: (BookingEvent) -> Unit,
    charging: MutableState<Boolean>,
) {
    // Picks the transport by the same flag the balance read uses, so reading and charging hit the
    // same wallet.
    val wallet = if (AppConfig.USE_REAL_API) RealWalletTransport() else MockWalletTransport()
    wallet.topUp(shortfall)
        .onSuccess {
            // These are the two events the user sends by tapping the order button and then
            // confirming in the sheet, sent in the same order.
            dispatch(BookingEvent.ConfirmRequested)
            dispatch(BookingEvent.BookingConfirmed)
        }
        .onFailure { dispatch(BookingEvent.SubmitFailed(it.message ?: ApiClient.OFFLINE_AR)) }
    // Reset after either outcome so the button can be used again.
    charging.value = false
}
