/*
 * Hosts the signed-in app shell in Compose. MainTabs first settles a profile name, trying the
 * device store, then the server, then a setup screen. It then draws four tab bodies above a bottom
 * nav bar, with three full-screen layers stacked over them. Tabs and overlays change only local
 * state: the tab index, an overlay key string, and the selected or active order. Booking and
 * tracking are driven by a JobsCoordinator whose ui flow decides which of those two layers shows.
 * Later children of the outer Box draw above earlier ones, so booking covers overlays and tracking
 * covers both, except while the chat overlay is open.
 */
package sa.quasaro.app.tabs

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.launch
import sa.quasaro.app.booking.BookingFlowScreen
import sa.quasaro.app.AppConfig
import sa.quasaro.app.jobs.JobsCoordinator
import sa.quasaro.app.jobs.MockJobsTransport
import sa.quasaro.app.jobs.RealJobsTransport
import sa.quasaro.app.shell.ThemeMode
import sa.quasaro.app.tracking.JobTrackingScreen
import sa.quasaro.app.wallet.MockWalletTransport
import sa.quasaro.app.wallet.RealWalletTransport
import sa.quasaro.design.Naseej
import sa.quasaro.design.component.SnNavBar
import sa.quasaro.design.component.SnNavItem
import sa.quasaro.design.icons.SnIconName
import sa.quasaro.app.net.ServerOrder
import sa.quasaro.app.net.FeatureApi
import sa.quasaro.app.shell.ProfilePref
import sa.quasaro.app.shell.ProfileSetupScreen
import sa.quasaro.app.details.setCachedProfileName
import sa.quasaro.app.notifications.NotificationPump
import sa.quasaro.app.wallet.WalletScreen
import sa.quasaro.app.notifications.NotificationsScreen
import sa.quasaro.app.paymethods.PaymentMethodsScreen
import sa.quasaro.app.plans.PlansScreen
import sa.quasaro.app.details.OrderDetailsScreen
import sa.quasaro.app.details.demoOrderDetail
import sa.quasaro.app.details.demoActiveOrder
import sa.quasaro.app.details.demoCanceledOrder
import sa.quasaro.app.details.fromServerOrder
import sa.quasaro.app.details.AddressesScreen
import sa.quasaro.app.profile.EditProfileScreen
import sa.quasaro.app.support.SupportScreen
import sa.quasaro.app.support.TermsScreen
import sa.quasaro.app.support.PrivacyScreen
import sa.quasaro.app.chat.ChatScreen
import sa.quasaro.app.details.serviceDetailFor
import sa.quasaro.app.details.ServiceDetailsScreen
import sa.quasaro.app.booking.BookingState
import sa.quasaro.app.booking.BookingEvent

/**
 * The list order is the tab index contract: 0 is home, 1 orders, 2 wallet and 3 account. It
 * matches the when(idx) branches below and the tab = 1 and tab = 2 jumps made from the account
 * tab.
 */
private val navItems = listOf(
    SnNavItem(SnIconName.Home, "الرئيسية"),
    SnNavItem(SnIconName.History, "طلباتي"),
    SnNavItem(SnIconName.Wallet, "المحفظة"),
    SnNavItem(SnIconName.User, "حسابي"),
)

/**
 * The signed-in shell: bottom nav 4 tabs + full-screen layers on top.
 * The layers host:
 *   - the create-order flow and job tracking (keyed by JobsCoordinator.Ui.*), and
 *   - "overlay" full-screen destinations pushed from cards/menu items
 *     (addresses, edit profile, details, payment methods…).
 */
@Composable
fun MainTabs(
    themeMode: ThemeMode,
    onThemeChange: (ThemeMode) -> Unit,
    onLogout: () -> Unit,
) {
    // Handed to the coordinator. Coroutines started in a rememberCoroutineScope are cancelled when
    // MainTabs leaves the composition.
    val scope = rememberCoroutineScope()
    // remember keeps one coordinator across recompositions. Without it, each recomposition would
    // build a new instance, and ui would be collected from a different object every time.
    val coordinator = remember {
        JobsCoordinator(scope, if (AppConfig.USE_REAL_API) RealJobsTransport() else MockJobsTransport())
    }
    // Picked once by the same AppConfig flag as the jobs transport and reused every time the
    // wallet tab composes.
    val walletTransport = remember { if (AppConfig.USE_REAL_API) RealWalletTransport() else MockWalletTransport() }
    // Each Ui the coordinator emits triggers a recomposition. Booking and Tracking values decide
    // which of the two top layers is visible.
    val ui by coordinator.ui.collectAsState()
    var tab by remember { mutableIntStateOf(0) }
    var previousTab by remember { mutableIntStateOf(0) }
    // Full-screen push overlay: a key describing what to show (null = none).
    var overlay by remember { mutableStateOf<String?>(null) }
    // Set by the orders tab before it opens the serverorder overlay. Chat also falls back to its
    // id when no tracking job is active.
    var selectedOrder by remember { mutableStateOf<ServerOrder?>(null) }
    // Active job shown on the home tab, resolved from the user's orders.
    var activeOrder by remember { mutableStateOf<ServerOrder?>(null) }
    // Keyed on tab, so the orders fetch reruns each time home (tab 0) is shown, and a running
    // effect is cancelled when the tab changes. On success, activeOrder becomes the first order
    // passing isActive, or null if none does. On failure the old value stays.
    LaunchedEffect(tab) {
        if (tab == 0) FeatureApi.myOrders().onSuccess { orders ->
            activeOrder = orders.firstOrNull { isActive(it.status) }
        }
    }
    val context = LocalContext.current
    // Read from the device store on first composition. Later renames go through the save handlers
    // below, which write ProfilePref and this state together.
    var profileName by remember { mutableStateOf(ProfilePref.name(context)) }
    // With no name on this device for the phone, the server's name is asked for first.
    var askingServer by remember { mutableStateOf(profileName == null) }
    // Runs once. A server name is saved locally before it is set, so a later launch finds it on
    // the device and skips this request. If no name comes back, profileName stays null and the
    // setup screen takes over. askingServer is cleared either way, so the early return below lasts
    // only for this request.
    LaunchedEffect(Unit) {
        if (askingServer) FeatureApi.profileName().getOrNull()?.let { name ->
            ProfilePref.save(context, name)
            profileName = name
        }
        askingServer = false
    }
    // Returning before the remaining remember and effect calls means nothing is drawn while the
    // server is asked, so neither the setup screen nor the shell flashes up.
    if (askingServer) return
    // Shared by the setup screen and the edit-profile overlay. Because it belongs to MainTabs, a
    // server save keeps running after either of those screens leaves composition.
    val profileScope = rememberCoroutineScope()
    // Until a name is stored here or on the server, only the setup screen composes. The session
    // effect, shell and overlays below never run. Saving sets profileName, and the next
    // recomposition falls through to the shell.
    if (profileName == null) {
        // The device store, the cached name and local state are updated at once. The server save
        // runs in the background and is not awaited here.
        ProfileSetupScreen { name ->
            ProfilePref.save(context, name)
            profileName = name
            setCachedProfileName(name)
            profileScope.launch { saveProfileFromMainTabs(name) }
        }
        return
    }
    // Session-wide setup once the profile is known.
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once when the shell first composes. Later renames refresh
        // the cached name through the save handlers instead.
        setCachedProfileName(profileName ?: "عميل نسيج")
        // The pump gets the effect's own scope, so coroutines it launches in that scope are
        // cancelled when MainTabs leaves composition.
        NotificationPump.start(context, this)
    }

    Box(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize()) {
            // weight(1f) gives the tab content all the height the nav bar does not take.
            Box(modifier = Modifier.weight(1f)) {
                // Example: going from tab 1 to tab 3 gives dir = 1. The new tab enters from one
                // eighth of its width on the positive x side over 240 ms, while the old one leaves
                // toward negative x over 180 ms. Going back reverses both.
                AnimatedContent(
                    targetState = tab,
                    label = "tab_content",
                    // Slide toward the direction of the tab change.
                    transitionSpec = {
                        val dir = if (targetState > initialState) 1 else -1
                        (slideInHorizontally(tween(240)) { it / 8 * dir } + fadeIn(tween(240))) togetherWith
                            (slideOutHorizontally(tween(180)) { -it / 8 * dir } + fadeOut(tween(180)))
                    },
                ) { idx ->
                    when (idx) {
                        // Booking from home only opens the service detail overlay, keyed as
                        // service:<code>. The booking flow starts from that overlay's order
                        // action. Tracking from home does nothing until the orders fetch has found
                        // an active order.
                        0 -> HomeTab(
                            onBookService = { code -> overlay = "service:$code" },
                            onOpenTracking = { activeOrder?.let { coordinator.openTracking(it.id) } },
                            onOpenNotifications = { overlay = "notifications" },
                            onOpenPlans = { overlay = "plans" },
                            greetingName = profileName,
                            activeOrder = activeOrder,
                        )
                        // The order is stored before the overlay key changes, so the serverorder
                        // branch finds it set when it composes.
                        1 -> OrdersTab(
                            onOpenTracking = { jobId -> coordinator.openTracking(jobId) },
                            onSelectOrder = { order -> selectedOrder = order; overlay = "serverorder" },
                        )
                        2 -> WalletScreen(walletTransport)
                        else -> AccountTab(
                            themeMode = themeMode,
                            onThemeChange = onThemeChange,
                            onOpenWallet = { previousTab = tab; tab = 2 },
                            onOpenOrders = { previousTab = tab; tab = 1 },
                            onOpenPayMethods = { overlay = "paymethods" },
                            onOpenAddresses = { overlay = "addresses" },
                            onEditProfile = { overlay = "editprofile" },
                            onOpenSupport = { overlay = "support" },
                            onOpenTerms = { overlay = "terms" },
                            onOpenPrivacy = { overlay = "privacy" },
                            onOpenPlans = { overlay = "plans" },
                            profileName = profileName ?: "",
                            onNameChange = { ProfilePref.save(context, it); profileName = it },
                            onLogout = onLogout,
                            onDeleteAccount = onLogout,
                        )
                    }
                }
            }
            // A tab tap only sets the index. The AnimatedContent above animates the change.
            SnNavBar(
                items = navItems,
                selectedIndex = tab,
                onSelected = { previousTab = tab; tab = it },
            )
        }

        // Full-screen push overlays — slide up over the shell (details,
        // chat, notifications…).
        AnimatedVisibility(
            visible = overlay != null,
            enter = slideInVertically(tween(320)) { it } +
                fadeIn(tween(240)),
            exit = slideOutVertically(tween(240)) { it } +
                fadeOut(tween(180)),
        ) {
            // The opaque surface background keeps the tabs underneath from showing through.
            Box(modifier = Modifier.fillMaxSize().background(Naseej.colors.surfaceBase)) {
                // Only one overlay shows at a time. Back always sets overlay to null, and links
                // between overlays, such as details to chat or support to support chat, replace
                // the key instead of stacking. Back from chat therefore returns to the tabs, not
                // the details. Chat uses the tracking job id while ui is Tracking, and otherwise
                // the selected order's id.
                when (overlay) {
                    "notifications" -> NotificationsScreen(
                        onBack = { overlay = null },
                    )
                    "paymethods" -> PaymentMethodsScreen(onBack = { overlay = null })
                    "plans" -> PlansScreen(onBack = { overlay = null })
                    "order" -> OrderDetailsScreen(
                        order = demoOrderDetail,
                        onBack = { overlay = null },
                        onContact = { overlay = "chat" },
                    )
                    "orderactive" -> OrderDetailsScreen(
                        order = demoActiveOrder,
                        onBack = { overlay = null },
                        onTrack = { overlay = null; coordinator.openTracking("SA-DEMO01") },
                        onContact = { overlay = "chat" },
                    )
                    "ordercanceled" -> OrderDetailsScreen(
                        order = demoCanceledOrder,
                        onBack = { overlay = null },
                        onContact = { overlay = "supportchat" },
                    )
                    "serverorder" -> if (selectedOrder != null) {
                        // Copied to a local after the null check because selectedOrder is a
                        // delegated var, which Kotlin will not smart-cast.
                        val ord = selectedOrder!!
                        // The server order is mapped to the detail model each time this branch
                        // recomposes.
                        val detail = fromServerOrder(ord)
                        // Track closes the overlay and asks the coordinator to open tracking for
                        // this order's id. The Tracking layer then slides over the tabs.
                        OrderDetailsScreen(
                            order = detail,
                            onBack = { overlay = null },
                            onTrack = { overlay = null; selectedOrder?.let { coordinator.openTracking(it.id) } },
                            onContact = { overlay = "chat" },
                        )
                    }
                    "addresses" -> AddressesScreen(onBack = { overlay = null })
                    "editprofile" -> EditProfileScreen(
                        name = profileName ?: "",
                        onSave = { name, _, _ ->
                            ProfilePref.save(context, name)
                            profileName = name
                            setCachedProfileName(name)
                            profileScope.launch { saveProfileFromMainTabs(name) }
                        },
                        onBack = { overlay = null },
                    )
                    "support" -> SupportScreen(
                        onBack = { overlay = null },
                        onOpenChat = { overlay = "supportchat" },
                    )
                    "terms" -> TermsScreen(onBack = { overlay = null })
                    "privacy" -> PrivacyScreen(onBack = { overlay = null })
                    "chat" -> ChatScreen(
                        providerName = "خالد الراشد",
                        providerPhotoUrl = "https://i.pravatar.cc/160?img=53",
                        onBack = { overlay = null },
                        jobId = (ui as? JobsCoordinator.Ui.Tracking)?.jobId ?: selectedOrder?.id,
                    )
                    "supportchat" -> ChatScreen(
                        providerName = "دعم نسيج",
                        providerPhotoUrl = null,
                        onBack = { overlay = null },
                        support = true,
                    )
                    else -> if (overlay?.startsWith("service:") == true) {
                        // Example: the key service:x gives code x, which picks the service detail
                        // and is later passed to startBooking. Ordering clears the overlay before
                        // starting booking, so the overlay slides down while the booking layer
                        // slides up.
                        val code = overlay!!.removePrefix("service:")
                        val svc = serviceDetailFor(code)
                        ServiceDetailsScreen(
                            service = svc,
                            onOrder = { overlay = null; coordinator.startBooking(code) },
                            onBack = { overlay = null },
                        )
                    }
                }
            }
        }

        // The create-order flow rides above the tabs.
        AnimatedVisibility(
            visible = ui is JobsCoordinator.Ui.Booking,
            enter = slideInVertically(tween(320)) { it } + fadeIn(tween(240)),
            exit = slideOutVertically(tween(240)) { it } + fadeOut(tween(180)),
        ) {
            (ui as? JobsCoordinator.Ui.Booking)?.let { b ->
                Box(modifier = Modifier.fillMaxSize().background(Naseej.colors.surfaceBase)) {
                    // Back on the service picker leaves the flow; everything else goes to the coordinator.
                    BookingFlowScreen(
                        state = b.state,
                        dispatch = { ev ->
                            if (b.state is BookingState.PickingService &&
                                ev is BookingEvent.BackPressed
                            ) coordinator.backToHome()
                            else coordinator.dispatchBooking(ev)
                        },
                    )
                }
            }
        }

        // Tracking takes over the full screen; it steps aside while its chat is open.
        AnimatedVisibility(
            visible = ui is JobsCoordinator.Ui.Tracking && overlay != "chat",
            enter = slideInHorizontally(tween(320)) { it } + fadeIn(tween(240)),
            exit = slideOutHorizontally(tween(240)) { it } + fadeOut(tween(180)),
        ) {
            (ui as? JobsCoordinator.Ui.Tracking)?.let { t ->
                Box(modifier = Modifier.fillMaxSize().background(Naseej.colors.surfaceBase)) {
                    // remember(coordinator) keeps the same function references across
                    // recompositions, so dispatch and onBack stay stable for JobTrackingScreen.
                    // Opening chat sets the overlay key, which hides this layer through its
                    // visible condition. Chat's back clears the key, and tracking slides back in
                    // if ui is still Tracking.
                    JobTrackingScreen(
                        state = t.state,
                        dispatch = remember(coordinator) { coordinator::dispatchTracking },
                        onBack = remember(coordinator) { coordinator::backToHome },
                        onOpenChat = { overlay = "chat" },
                    )
                }
            }
        }
    }
}
