/*
 * Drives the support chat end to end through the UI: sending, the other side's reply, sending with
 * the backend down, and opening a video in the viewer. It also checks how serverToUi turns one
 * server message's JSON into a bubble, covering blank text and media, the receipt and a 12-hour
 * time.
 */
package sa.quasaro.app

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performTextReplacement
import java.util.TimeZone
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sa.quasaro.app.chat.Receipt
import sa.quasaro.app.chat.serverToUi

/** Chat with support (the technician's thread is opened from tracking in TrackingTest). */
@RunWith(RobolectricTestRunner::class)
@OptIn(ExperimentalTestApi::class)
class ChatTest {
    @Test
    fun supportChatSendsTheTextTheOtherSideAnswersAndAVideoOpensInTheViewer() = appTest {
        signIn()
        tap("حسابي")
        tap("تواصل مع الدعم")
        tap("محادثة مباشرة")
        waitFor("متواجدون الآن")
        val send = ui.onNodeWithContentDescription("إرسال")
        // Send stays disabled for an empty field and for whitespace only, so blank messages cannot
        // go out.
        send.assertIsNotEnabled()
        ui.onNode(hasSetTextAction()).performTextReplacement("   ")
        send.assertIsNotEnabled()
        ui.onNode(hasSetTextAction()).performTextReplacement("السخان ما يسخن")
        send.assertIsEnabled()
        tapDescribed("إرسال")
        waitFor("السخان ما يسخن")
        ui.waitUntil("stored on the server", 10_000) { account.chats["support"]?.singleOrNull()?.body == "السخان ما يسخن" }
        // The reply depends on server time: poll runs one refresh, later() makes the answer due,
        // and waitFor's auto-advancing clock lets a further refresh bring it in.
        poll(4_000)
        later(3_000)
        waitFor("وصلتنا رسالتك")
        // With the backend stopped, the next message must still appear in the thread.
        server.stop()
        ui.onNode(hasSetTextAction()).performTextReplacement("هل من جديد؟")
        tapDescribed("إرسال")
        waitFor("هل من جديد؟")

        // From here time moves only through advanceTimeBy, so each 300 ms step settles one sheet
        // or viewer transition before the next tap.
        ui.mainClock.autoAdvance = false
        tapDescribed("إرفاق")
        ui.mainClock.advanceTimeBy(300)
        tap("فيديو")
        ui.mainClock.advanceTimeBy(300)
        tapDescribed("فيديو")
        ui.mainClock.advanceTimeBy(300)
        // The viewer shows the clip's 0:34 length; the repeat check after a poll proves a refresh
        // neither closes the viewer nor drops the video.
        assertTrue("the viewer's video stage", seen("0:%02d".format(34)))
        poll(4_000)
        assertTrue("a poll keeps the video and its viewer", seen("0:%02d".format(34)))
    }

    @Test
    fun serverMessagesMapToBubbles() {
        // Pinned to UTC so the Z timestamps below format to fixed clock times on any host.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        // A whitespace-only body and an empty media_url both come out null, and read true gives
        // READ even though delivered is also true.
        val m = serverToUi(JSONObject("""{"id":7,"mine":true,"body":"  ","media_url":"","at":"2026-12-15T13:05:00.000Z","read":true,"delivered":true}"""))
        assertNull(m.text)
        assertNull(m.imageUrl)
        assertEquals(Receipt.READ, m.receipt)
        // 13:05 UTC becomes 1:05 on a 12-hour clock, with the mark for the afternoon.
        assertEquals("%d:%02d %s".format(1, 5, "م"), m.timeAr)
        val midnight = serverToUi(JSONObject("""{"id":8,"mine":false,"body":"أهلًا","at":"2026-12-15T00:30:00.000Z","read":false,"delivered":true}"""))
        // The midnight hour shows as 12, not 0; delivered without read gives DELIVERED.
        assertEquals("%d:%02d %s".format(12, 30, "ص"), midnight.timeAr)
        assertEquals(Receipt.DELIVERED, midnight.receipt)
        // An at value that is not a timestamp yields an empty time rather than an error, but a
        // message with no delivered key fails outright.
        assertEquals("", serverToUi(JSONObject("""{"id":9,"mine":true,"at":"أمس","read":false,"delivered":false}""")).timeAr)
        assertTrue(runCatching { serverToUi(JSONObject("""{"id":9,"mine":true,"at":"x","read":false}""")) }.isFailure)
    }
}
