/*
 * Hosts the whole Compose UI: onCreate loads the persisted session, then composes Root with a
 * logout callback that clears the session and recreates the activity. Root picks dark or light
 * from a saved theme choice, holds a splash for a fixed time, then builds an auth coordinator
 * whose state flow selects phone entry, OTP entry or the main tabs. Theme changes made in the tabs
 * flow back into Root's state and are saved.
 */
package sa.quasaro.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import sa.quasaro.app.auth.SessionStore
import sa.quasaro.app.shell.NaseejMaps
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.delay
import sa.quasaro.app.auth.AuthCoordinator
import sa.quasaro.app.auth.AuthState
import sa.quasaro.app.auth.OtpScreen
import sa.quasaro.app.auth.PhoneLoginScreen
import sa.quasaro.app.auth.RealAuthTransport
import sa.quasaro.app.shell.AnimatedSplashScreen
import sa.quasaro.app.shell.ThemeMode
import sa.quasaro.app.shell.ThemePref
import sa.quasaro.app.tabs.MainTabs
import sa.quasaro.design.Brand
import sa.quasaro.design.Naseej
import sa.quasaro.design.NaseejTheme

/** The single Activity — the whole UI is the Compose tree in [Root]. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NaseejMaps.setApiKey("YOUR_MAPS_API_KEY")
        // Load the persisted session before the UI renders.
        SessionStore.init(applicationContext)
        setContent {
            Root(
                onLogout = {
                    SessionStore.clear()
                    // Re-launch cleanly after logout.
                    recreate()
                }
            )
        }
    }
}

private const val SPLASH_HOLD_MS = 450L

@Composable
private fun Root(onLogout: () -> Unit) {
    val context = LocalContext.current
    // The saved theme is read once per Root instance; later changes arrive only through the
    // callback handed to MainTabs.
    var themeMode by remember { mutableStateOf(ThemePref.load(context)) }
    var booting by remember { mutableStateOf(true) }
    // SYSTEM is re-evaluated on every recomposition, so it follows the device's dark setting while
    // the app runs.
    val dark = when (themeMode) {
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
    }
    NaseejTheme(darkTheme = dark) {
        if (booting) {
            // Animated splash shown while booting; the auth flow appears once it is dismissed.
            AnimatedSplashScreen(
                logoBlue = Brand.logoBlue, logoTeal = Color.White, bgColor = Color.White, onDone = {}
            )
            // Runs once while booting is true; after 3550 ms booting flips to false and the
            // recomposition replaces the splash with the auth flow.
            LaunchedEffect(Unit) { delay(3550); booting = false } // keep the splash up for a fixed time
            // The early return keeps the coordinator and auth screens from being created during
            // the splash.
            return@NaseejTheme
        }

        val scope = rememberCoroutineScope()
        // remember keeps one coordinator across recompositions; its signed-in start relies on
        // SessionStore.init having run in onCreate before setContent.
        val coordinator = remember { AuthCoordinator(scope, RealAuthTransport(), SessionStore.hasPersistedSession) }
        val state by coordinator.state.collectAsState()
        Box(Modifier.fillMaxSize().background(Naseej.colors.surfaceBase).safeDrawingPadding()) {
            when (val s = state) {
                is AuthState.EnteringPhone -> PhoneLoginScreen(s, coordinator::dispatch)
                is AuthState.EnteringOtp -> OtpScreen(s, coordinator::dispatch)
                // A theme change re-themes at once and is persisted; logout recreates the
                // activity, which rebuilds Root with fresh state, so the splash shows again.
                AuthState.SignedIn -> MainTabs(themeMode, { themeMode = it; ThemePref.save(context, it) }, onLogout)
            }
        }
    }
}
