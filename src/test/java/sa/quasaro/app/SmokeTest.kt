package sa.quasaro.app

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.v2.runComposeUiTest
import backend.Backend
import device.PhoneScreen
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
@OptIn(ExperimentalTestApi::class)
class SmokeTest {
    @Test
    fun starts() {
        val backend = Backend(stepMs = 1000).start()
        System.setProperty("quasaro.backend.url", backend.url)
        val t0 = System.currentTimeMillis()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println("pkg=${activity.packageName} target=${activity.applicationInfo.targetSdkVersion} rtl=${activity.resources.configuration.layoutDirection}"); println("activity in ${System.currentTimeMillis() - t0} ms")
        runComposeUiTest {
            setContent { PhoneScreen(activity) }
            println("clock0=${mainClock.currentTime}")
            waitForIdle()
            println("clock1=${mainClock.currentTime}")
            mainClock.advanceTimeBy(3600)
            println(onRoot().printToString())
            onNodeWithText("أرسل الرمز").assertExists()
        }
        println("done in ${System.currentTimeMillis() - t0} ms")
        backend.stop()
    }
}
