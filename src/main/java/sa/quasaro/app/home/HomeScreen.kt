/*
 * Renders the signed-in part of the app. SignedInRoot builds a jobs coordinator and a wallet
 * transport, choosing real or mock implementations from AppConfig.USE_REAL_API, and collects the
 * coordinator's UI state. Two local flags for settings and wallet take priority over that state,
 * with settings checked first. Otherwise the coordinator's Ui value picks the screen, and user
 * actions go back as coordinator calls or dispatched events. HomeScreen is a stateless layout that
 * only raises callbacks.
 */
package sa.quasaro.app.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import sa.quasaro.app.booking.BookingEvent
import sa.quasaro.app.booking.BookingFlowScreen
import sa.quasaro.app.booking.BookingState
import sa.quasaro.app.AppConfig
import sa.quasaro.app.jobs.JobsCoordinator
import sa.quasaro.app.jobs.MockJobsTransport
import sa.quasaro.app.jobs.RealJobsTransport
import sa.quasaro.app.shell.SettingsScreen
import sa.quasaro.app.shell.ThemeMode
import sa.quasaro.app.tracking.JobTrackingScreen
import sa.quasaro.app.wallet.MockWalletTransport
import sa.quasaro.app.wallet.RealWalletTransport
import sa.quasaro.app.wallet.WalletScreen
import sa.quasaro.app.wallet.WalletTransport
import sa.quasaro.design.Naseej
import sa.quasaro.design.component.SnBadgeTone
import sa.quasaro.design.component.SnButton
import sa.quasaro.design.component.SnButtonSize
import sa.quasaro.design.component.SnButtonVariant
import sa.quasaro.design.component.SnJobCard
import sa.quasaro.design.component.SnText
import sa.quasaro.design.tokens.Space
import sa.quasaro.design.tokens.TypeScale

/**
 * Signed-in root. Settings and wallet are local overlays; otherwise the
 * [JobsCoordinator.Ui] state picks [HomeScreen], [BookingFlowScreen] or [JobTrackingScreen].
 */
@Composable
fun SignedInRoot(
    themeMode: ThemeMode,
    onThemeChange: (ThemeMode) -> Unit,
    onLogout: () -> Unit,
) {
    // This scope is tied to this composable's lifetime, so coroutines the coordinator launches in
    // it are cancelled when SignedInRoot leaves composition.
    val scope = rememberCoroutineScope()
    // remember keeps one coordinator across recompositions; without it each recomposition would
    // build a fresh coordinator with its own state.
    val coordinator = remember {
        JobsCoordinator(scope, if (AppConfig.USE_REAL_API) RealJobsTransport() else MockJobsTransport())
    }
    // The explicit type argument lets both branches be held as the WalletTransport interface.
    val walletTransport = remember<WalletTransport> {
        if (AppConfig.USE_REAL_API) RealWalletTransport() else MockWalletTransport()
    }
    // collectAsState subscribes to the coordinator's state flow and recomposes this function on
    // each new value.
    val ui by coordinator.ui.collectAsState()
    // Overlay flags live only here, not in the coordinator, so the coordinator's screen is left
    // untouched underneath and reappears when an overlay closes.
    var showWallet by remember { mutableStateOf(false) }
    var showSettings by remember { mutableStateOf(false) }
    // Settings is tested before wallet, so if both flags are true settings is shown; the early
    // return skips all other content.
    if (showSettings) {
        SettingsScreen(
            themeMode = themeMode,
            appVersion = "0.1.0",
            onThemeChange = onThemeChange,
            onBack = { showSettings = false },
            onLogout = onLogout,
        )
        return
    }
    if (showWallet) {
        WalletScreen(transport = walletTransport, onBack = { showWallet = false })
        return
    }
    // Binding ui to s enables the smart casts below; each dispatch lambda reads the booking state
    // captured at this composition.
    when (val s = ui) {
        JobsCoordinator.Ui.Home -> HomeScreen(
            onNewJob = { coordinator.startBooking() },
            onOpenWallet = { showWallet = true },
            onOpenSettings = { showSettings = true },
        )
        is JobsCoordinator.Ui.Booking -> BookingFlowScreen(
            state = s.state,
            dispatch = { event ->
                // Back on the first booking step leaves the flow and returns home.
                if (s.state is BookingState.PickingService && event is BookingEvent.BackPressed) {
                    // Only a back press on the service-picking step exits to home; every other
                    // event, including back on later steps, goes to the booking state machine.
                    coordinator.backToHome()
                } else {
                    coordinator.dispatchBooking(event)
                }
            },
        )
        is JobsCoordinator.Ui.Tracking -> JobTrackingScreen(
            state = s.state,
            dispatch = coordinator::dispatchTracking,
        )
    }
}

/**
 * Job list home: header with wallet and settings actions, a sample job card,
 * and the button that starts a new booking.
 */
@Composable
fun HomeScreen(
    onNewJob: () -> Unit = {},
    onOpenWallet: () -> Unit = {},
    onOpenSettings: () -> Unit = {},
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(Space.S5),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the title all leftover row width, pushing both buttons to the end
            // of the row.
            SnText(text = "طلباتك", style = TypeScale.H1, modifier = Modifier.weight(1f))
            SnButton(text = "المحفظة", onClick = onOpenWallet, variant = SnButtonVariant.Secondary, size = SnButtonSize.Small)
            // Zero height with a width gives a purely horizontal gap between the two buttons.
            Spacer(Modifier.height(0.dp).width(Space.S2))
            SnButton(text = "الإعدادات", onClick = onOpenSettings, variant = SnButtonVariant.Ghost, size = SnButtonSize.Small)
        }
        Spacer(Modifier.height(Space.S5))
        // The card shows fixed literal values and reads nothing from the coordinator.
        SnJobCard(
            service = "إصلاح تسريب مياه",
            status = "مكتمل",
            statusTone = SnBadgeTone.Positive,
            price = "469.00 ر.س",
            foreman = "خالد منصور",
        )
        Spacer(Modifier.height(Space.S2))
        SnText(
            text = "بيانات تجريبية — قائمة الطلبات الحية في بقية EPIC-14",
            style = TypeScale.Caption,
            color = Naseej.colors.contentMuted,
        )
        Spacer(Modifier.height(Space.S5))
        // This button is the only path from home into the booking flow.
        SnButton(text = "اطلب خدمة جديدة", onClick = onNewJob)
    }
}
