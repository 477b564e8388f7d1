/*
 * Checks that a new server notification is posted to the system tray and listed in the app. After
 * logout and a second sign-in, only the next new notification may be posted. The second test
 * serves a fixed body from a JDK HttpServer instead of the Backend, to show that
 * FeatureApi.notifications fails when an item lacks fields.
 */
package sa.quasaro.app

import android.app.NotificationManager
import androidx.compose.ui.test.ExperimentalTestApi
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sa.quasaro.app.net.FeatureApi

/**
 * Notifications, in a class (and so a JVM) of its own: NotificationPump keeps what it has seen for the whole process.
 */
@RunWith(RobolectricTestRunner::class)
@OptIn(ExperimentalTestApi::class)
class NotificationsTest {
    @Test
    fun aNewServerNotificationIsPostedAndListed() = appTest {
        signIn()
        // Robolectric's shadow records every posted notification, so the test can count them.
        val manager = shadowOf(activity.getSystemService(NotificationManager::class.java))
        ui.mainClock.advanceTimeBy(1_000)
        // Moving the server clock a minute makes the top-up's notification newer than those
        // already there, and 30 s of main clock lets the app's poll find it.
        later(60_000)
        fund(20_000)
        ui.mainClock.advanceTimeBy(30_000)
        ui.waitUntil("a posted notification", 10_000) { manager.allNotifications.isNotEmpty() }
        val posted = manager.allNotifications.single()
        // The posted title belongs to the newest notification on the server.
        assertEquals(account.notifications.maxBy { it.at }.titleAr, posted.extras.getString("android.title"))
        tapDescribed("الإشعارات")
        waitFor(posted.extras.getString("android.title")!!)
        // The in-app list also shows the earlier welcome notification, which was never posted.
        waitFor("أهلًا بك")
        tapDescribed("رجوع")
        logout()
        signIn(name = null)
        waitFor("الرئيسية")
        later(60_000)
        fund(10_000)
        ui.mainClock.advanceTimeBy(30_000)
        // Two in total: signing in again posts the new notification without reposting the first.
        ui.waitUntil("a notification after signing in again", 10_000) { manager.allNotifications.size == 2 }
    }

    @Test
    fun aListThatDoesNotParseIsAFailedResult() {
        // Port 0 takes a free port; every path answers with the same one-item list that holds only
        // title_ar.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                val body = "[{\"title_ar\":\"تنبيه\"}]".toByteArray()
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        System.setProperty("quasaro.backend.url", "http://127.0.0.1:${server.address.port}")
        try {
            // The whole call fails rather than skipping the incomplete item.
            assertTrue(runBlocking { FeatureApi.notifications() }.isFailure)
        } finally {
            server.stop(0)
            System.clearProperty("quasaro.backend.url")
        }
    }
}
