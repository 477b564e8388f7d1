/*
 * Builds the fixture every UI test shares. appTest starts a Backend whose clock reads an
 * AtomicLong and points the app at it through the quasaro.backend.url system property. It then
 * runs the block inside a desktop Compose test with an App as receiver. App keeps the Robolectric
 * activity in Compose state, so PhoneScreen follows recreates and relaunches, and its waits and
 * taps give up after ten seconds with a labelled AssertionError. Two clocks move separately:
 * later() moves the backend's time, while signIn, poll and relaunch advance the Compose main
 * clock.
 */
package sa.quasaro.app

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.v2.runDesktopComposeUiTest
import backend.Account
import backend.Backend
import device.PhoneScreen
import device.setUpLocation
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import sa.quasaro.app.wallet.RealWalletTransport

/**
 * Test helper: the stand-in backend on a free port (its clock moved by the test), MainActivity built
 * by Robolectric and its content shown as the device shows it, plus the taps and waits the job tests share.
 */
@OptIn(ExperimentalTestApi::class)
class App(val ui: ComposeUiTest, val server: Backend, private val now: AtomicLong) {
    /**
     * setup() runs create, start and resume, so the activity exists before show() composes it;
     * relaunch replaces this controller.
     */
    private var controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()
    /**
     * Held in Compose state so that assigning a new activity recomposes PhoneScreen with it,
     * without calling show() again.
     */
    private val shown = mutableStateOf<ComponentActivity>(controller.get())
    val activity: ComponentActivity get() = shown.value
    val phone = "0551234567"
    /**
     * Throws IllegalStateException until the backend has a user for phone, so read it only after
     * signIn.
     */
    val account: Account get() = checkNotNull(server.user(phone))

    fun show() = ui.setContent { PhoneScreen(shown.value) }

    /** Moves the backend's clock, as if that much time went by on the server. */
    fun later(ms: Long) = now.addAndGet(ms)

    /**
     * Matches substrings across all nodes, so a longer text that contains text counts; no match
     * gives an empty list and so false, not a failure.
     */
    fun seen(text: String): Boolean = ui.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    fun waitFor(text: String, timeoutMs: Long = 10_000) = ui.waitUntil(text, timeoutMs) { seen(text) }

    fun waitGone(text: String) = ui.waitUntil("$text gone", 10_000) { !seen(text) }

    /**
     * Waits for a substring match and returns the first one, unlike tap, which needs the whole
     * text.
     */
    fun node(text: String): SemanticsNodeInteraction {
        waitFor(text)
        return ui.onAllNodesWithText(text, substring = true)[0]
    }

    /** Taps the first node whose whole text is [text]. */
    fun tap(text: String) {
        // Matches exact text, unlike seen, so a label that only appears inside a longer text is
        // never tapped.
        ui.waitUntil(text, 10_000) { ui.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
        ui.onAllNodesWithText(text)[0].performClick()
    }

    fun tapDescribed(description: String) {
        ui.waitUntil(description, 10_000) {
            ui.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty()
        }
        ui.onAllNodesWithContentDescription(description)[0].performClick()
    }

    /** Types into the field announced by [label], replacing what it holds. */
    fun type(label: String, value: String) {
        // onNodeWithContentDescription needs exactly one matching node, so two fields with the
        // same label still fail here after this wait succeeds.
        ui.waitUntil(label, 10_000) { ui.onAllNodes(hasContentDescription(label)).fetchSemanticsNodes().isNotEmpty() }
        ui.onNodeWithContentDescription(label).performTextReplacement(value)
    }

    /** Past the splash, signs in with the code the backend sent, and names the profile on first sign-in. */
    fun signIn(name: String? = "سارة", phone: String = this.phone) {
        // 3,600 ms of main clock carries past the splash; StartTest shows the sign-in form still
        // hidden at 1,000 ms.
        ui.mainClock.advanceTimeBy(3_600)
        type("رقم الجوال", phone)
        tap("أرسل الرمز")
        waitFor("رمز التحقق")
        // The code is read from the backend's record of what it sent, so the test never has to
        // know it.
        type("الرمز", checkNotNull(server.lastCode(phone)))
        tap("تحقق")
        // A null name is for an account that already has a profile: both the naming step and the
        // wait for the home tab are skipped.
        if (name != null) {
            waitFor("وش نناديك؟")
            type("الاسم", name)
            tap("متابعة")
            waitFor("الرئيسية")
        }
    }

    /** Logs out from the account tab and follows the activity it recreates. */
    fun logout() {
        tap("حسابي")
        tap("تسجيل الخروج")
        followActivity()
    }

    /** Lets [ms] go by on the app's clock, then lets what its polls fetched land. */
    fun poll(ms: Long) {
        // Advancing the main clock fires the app's time-driven polls, but their HTTP calls run on
        // real threads, hence the real sleep before waiting for idle.
        ui.mainClock.advanceTimeBy(ms)
        Thread.sleep(300)
        ui.waitForIdle()
    }

    /** Runs what the main looper holds (a recreate()) and shows the activity that is current then. */
    fun followActivity() {
        // recreate() is posted to the main looper and runs only when the looper is idled; after
        // that the same controller returns the new activity.
        shadowOf(Looper.getMainLooper()).idle()
        shown.value = controller.get()
    }

    /** A new launch of the app in the same installation (preferences kept). */
    fun relaunch() {
        // Built in the same Robolectric application, so shared preferences carry over, which lets
        // a saved session survive the relaunch.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        shown.value = controller.get()
        ui.mainClock.advanceTimeBy(3_600)
    }

    /** Tops the signed-in wallet up on the server through the app's wallet client. */
    fun fund(halalas: Long) {
        // Blocks the test thread on a real HTTP top-up made with the app's current session, so it
        // only works after signIn.
        runBlocking { RealWalletTransport().topUp(halalas).getOrThrow() }
    }
}

/** Runs [block] against a fresh backend and app; location is granted with a fix in central Riyadh unless told otherwise. */
@OptIn(ExperimentalTestApi::class)
fun appTest(
    stepMs: Long = 10_000,
    locationGranted: Boolean = true,
    fix: Pair<Double, Double>? = 24.7136 to 46.6753,
    block: App.() -> Unit,
) {
    // Starts at wall-clock time; later() adds to this same counter, and the Backend reads it
    // through the clock lambda each time.
    val now = AtomicLong(System.currentTimeMillis())
    val server = Backend(stepMs = stepMs, clock = { now.get() }).start()
    // The app's clients read this property, so every request goes to this backend; clearing it in
    // finally keeps later tests from reaching a stopped server.
    System.setProperty("quasaro.backend.url", server.url)
    try {
        // Set before the UI starts, so the app's first location lookup already sees this grant and
        // position.
        setUpLocation(RuntimeEnvironment.getApplication(), locationGranted, fix)
        runDesktopComposeUiTest(480, 1600) {
            // show() sets the content once, before the block runs; later activity changes reach
            // the screen only through shown.
            App(this, server, now).apply { show() }.block()
        }
    } finally {
        // Runs even when the block throws, so no server or property outlives a failed test.
        server.stop()
        System.clearProperty("quasaro.backend.url")
    }
}

/** Waits, with a readable message, until [condition] holds. */
@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.waitUntil(what: String, timeoutMs: Long, condition: () -> Boolean) =
    try {
        // The library's timeout error names no wait; wrapping any Throwable says which wait failed
        // and keeps the original error as the cause.
        waitUntil(timeoutMillis = timeoutMs, condition = condition)
    } catch (e: Throwable) {
        throw AssertionError("timed out waiting for: $what", e)
    }

