// The device: a stand-in for an Android phone, the app's start. It starts the stand-in backend, boots
// Robolectric (Android 15, Arabic), builds MainActivity and shows its content in a phone-sized window on
// the X display (right to left), idling the main looper and following the activity after recreate().
// Settings (system property, or the environment variable in capitals with _): device.location=granted|denied
// (default granted), device.gps=lat,lng (default central Riyadh; "none" for no fix), device.backend.port
// (default any free port), device.data (the folder that keeps the app's SharedPreferences, and the backend's
// state, between starts, as a phone keeps an app's data; default target/device-data; delete it for a new phone).
package device

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.key
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import backend.Backend
import java.io.File
import javax.swing.SwingUtilities
import javax.swing.WindowConstants
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sa.quasaro.app.MainActivity

/**
 * The activity's content as the phone shows it: with the activity as context, in its locale's direction,
 * and composed afresh for each activity instance (a recreated activity starts from a new composition).
 */
@Composable
fun PhoneScreen(activity: ComponentActivity) {
    val rtl = activity.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
    CompositionLocalProvider(
        LocalContext provides activity,
        LocalLayoutDirection provides if (rtl) LayoutDirection.Rtl else LayoutDirection.Ltr,
    ) { key(activity) { checkNotNull(activity.content) { "MainActivity set no content" }() } }
}

/** Grants or denies fine location and, when [fix] is given, turns GPS on with that position as the last fix. */
fun setUpLocation(app: Application, granted: Boolean, fix: Pair<Double, Double>?) {
    val shadowApp = shadowOf(app)
    if (granted) shadowApp.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    else shadowApp.denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    val lm = shadowOf(app.getSystemService(LocationManager::class.java))
    lm.setLocationEnabled(true)
    lm.setProviderEnabled(LocationManager.GPS_PROVIDER, fix != null)
    if (fix != null) {
        lm.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = fix.first; longitude = fix.second; time = System.currentTimeMillis()
        })
    }
}

/** A device setting: the system property [name], else the environment variable DEVICE_…, else [default]. */
private fun setting(name: String, default: String): String =
    System.getProperty(name) ?: System.getenv(name.uppercase().replace('.', '_')) ?: default

/** The device's data folder: the app's SharedPreferences under shared_prefs, the backend's state in backend.state. */
private fun dataDir() = File(setting("device.data", "target/device-data"))

fun main() {
    val backend = Backend(port = setting("device.backend.port", "0").toInt(), saved = File(dataDir(), "backend.state")).start()
    System.setProperty("quasaro.backend.url", backend.url)
    println("[device] backend at ${backend.url}; sign-in codes print here as [SMS] lines")
    val result = JUnitCore.runClasses(Phone::class.java)
    result.failures.forEach { println(it.trace) }
    backend.stop()
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

/** Runs the phone until its window is closed. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "ar")
class Phone {
    @Test
    fun run() {
        // Robolectric's runner sets AWT headless; the window needs the X display.
        System.setProperty("java.awt.headless", "false")
        val gps = setting("device.gps", "24.7136,46.6753")
        val app = RuntimeEnvironment.getApplication()
        val data = File(dataDir(), "shared_prefs")
        val prefs = File(app.dataDir, "shared_prefs")
        if (data.isDirectory) data.copyRecursively(prefs, overwrite = true)
        setUpLocation(
            app,
            granted = setting("device.location", "granted") == "granted",
            fix = gps.split(",").takeIf { it.size == 2 }?.let { it[0].toDouble() to it[1].toDouble() },
        )
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        lateinit var window: ComposeWindow
        SwingUtilities.invokeAndWait {
            window = ComposeWindow().apply {
                title = "sa.quasaro"
                setSize(412, 880)
                defaultCloseOperation = WindowConstants.DISPOSE_ON_CLOSE
                isVisible = true
            }
        }
        var shown: ComponentActivity? = null
        while (window.isDisplayable) {
            shadowOf(Looper.getMainLooper()).idle()
            val current = controller.get()
            if (current !== shown) {
                shown = current
                SwingUtilities.invokeLater { window.setContent { PhoneScreen(current) } }
            }
            Thread.sleep(30)
        }
        // The window is closed: keep what the app saved (Robolectric's apply() has written it already).
        data.deleteRecursively()
        if (prefs.isDirectory) prefs.copyRecursively(data)
    }
}
