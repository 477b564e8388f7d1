/*
 * Follows a job's tracking from search to rating against the step-driven backend. It also checks
 * the pieces behind it: TrackingReducer's variation and rating rules, StatusDisplay's timeline and
 * start-code choices, and JobsJson parsing. It covers too the offline mock transports that hold
 * money from DemoWallet, and DemoJobDriver's timed progress. In the UI tests each later(step)
 * moves a job one status on, so five steps take a new job to the variation request. Amounts are in
 * halalas: the plumbing leak holds 24,900, and the mock variation adds 18,000 to a 16,900 job.
 */
package sa.quasaro.app

import androidx.compose.ui.test.ExperimentalTestApi
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.runTest
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sa.quasaro.app.jobs.JobsJson
import sa.quasaro.app.jobs.MockJobsTransport
import sa.quasaro.app.jobs.RealJobsTransport
import sa.quasaro.app.tracking.DemoJobDriver
import sa.quasaro.app.tracking.PendingVariation
import sa.quasaro.app.tracking.StatusDisplay
import sa.quasaro.app.tracking.TrackedStatus
import sa.quasaro.app.tracking.TrackingEvent
import sa.quasaro.app.tracking.TrackingReducer
import sa.quasaro.app.tracking.TrackingState
import sa.quasaro.app.wallet.DemoWallet
import sa.quasaro.app.wallet.MockWalletTransport

/** Tracking and the offline demo transports. */
@RunWith(RobolectricTestRunner::class)
@OptIn(ExperimentalTestApi::class)
class TrackingTest {
    /**
     * Matches the stepMs passed to the backend, so later(step) is exactly one server step.
     */
    private val step = 10_000L

    /** Books a plumbing leak on the server and opens its tracking from the orders tab. */
    private fun App.trackNewJob(): String {
        signIn()
        fund(50_000)
        // Created through the app's transport with the session from signIn, so the job belongs to
        // this account.
        val id = runBlocking { RealJobsTransport().create("PLUMB_LEAK", null).getOrThrow().id }
        tap("طلباتي")
        tap("تتبّع الطلب")
        waitFor("نبحث عن أقرب فني")
        return id
    }

    @Test
    fun aJobIsFollowedToTheVariationWhichIsApprovedThenRated() = appTest(stepMs = step) {
        val id = trackNewJob()
        later(step)
        waitFor("تم إسناد الطلب")
        val job = account.jobs.single { it.id == id }
        // The assigned provider's name comes from the server's job, so it is read there instead of
        // written into the test.
        waitFor(job.provider!!.name)
        later(step)
        waitFor("رمز بدء العمل")
        // The start code shown must be the server's code for this job.
        assertTrue(seen(job.startCode))
        tap("مراسلة الفني")
        waitFor("متصل الآن")
        tapDescribed("رجوع")
        waitFor("رمز بدء العمل")
        // Three more steps take the job to the variation request.
        later(3 * step)
        waitFor("الفني يطلب إضافة")
        val extra = job.variation!!.halalas
        tap("موافق على الإضافة")
        ui.waitUntil("the decision on the server", 10_000) { job.variationDecision == "APPROVE" }
        // Approval adds the requested extra to the 24,900 quote on the server.
        assertEquals(24_900L + extra, job.totalHalalas)
        later(step)
        waitFor("كيف كانت الخدمة؟")
        tapDescribed("4 نجوم")
        // Polls between choosing stars and sending, and again after the thanks, must lose neither
        // the stars nor the thanks.
        poll(3_000)
        tap("أرسل التقييم")
        waitFor("شكرًا لتقييمك")
        poll(3_000)
        assertTrue(seen("شكرًا لتقييمك"))
        assertEquals(4, job.rating)
        // Once the job is rated, nothing is held any more.
        assertEquals(0L, account.heldHalalas)
    }

    @Test
    fun aRejectedVariationKeepsTheTotal() = appTest(stepMs = step) {
        val id = trackNewJob()
        // Five steps at once still land on the variation request.
        later(5 * step)
        waitFor("الفني يطلب إضافة")
        tap("أرفض — أكملوا بالمتفق عليه")
        val job = account.jobs.single { it.id == id }
        ui.waitUntil("the decision on the server", 10_000) { job.variationDecision == "REJECT" }
        // Rejecting keeps the original 24,900, and the request then leaves the screen.
        assertEquals(24_900L, job.totalHalalas)
        waitGone("الفني يطلب إضافة")
    }

    /**
     * An in-progress job at 10,000 halalas is the starting point for the reducer cases.
     */
    private val base = TrackingState(jobLabelAr = "تنظيف", status = TrackedStatus.IN_PROGRESS, totalHalalas = 10_000)

    @Test
    fun reducerAddsAVariationOnceAndGatesTheRating() {
        val pending = TrackingReducer.reduce(base, TrackingEvent.VariationProposed(PendingVariation("فريون", 2_500)))
        val approved = TrackingReducer.reduce(pending, TrackingEvent.VariationApproved)
        // 10,000 + 2,500 = 12,500; a second approval changes nothing.
        assertEquals(12_500L, approved.totalHalalas)
        assertEquals(approved, TrackingReducer.reduce(approved, TrackingEvent.VariationApproved))
        assertEquals(10_000L, TrackingReducer.reduce(pending, TrackingEvent.VariationRejected).totalHalalas)

        // Stars are ignored before completion, so they stay 0.
        assertEquals(0, TrackingReducer.reduce(base, TrackingEvent.RatingStarsChanged(3)).ratingStars)
        val done = base.copy(status = TrackedStatus.COMPLETED)
        // Submitting with no stars chosen does nothing.
        assertEquals(done, TrackingReducer.reduce(done, TrackingEvent.RatingSubmitted))
        val starred = TrackingReducer.reduce(done, TrackingEvent.RatingStarsChanged(7))
        // 7 stars are clamped to 5.
        assertEquals(5, starred.ratingStars)
        val sending = TrackingReducer.reduce(starred, TrackingEvent.RatingSubmitted)
        assertTrue(sending.ratingSubmitting)
        val failed = TrackingReducer.reduce(sending, TrackingEvent.RatingFailed)
        // A failed submit keeps the stars for a retry and does not count as rated.
        assertTrue(!failed.ratingSubmitting && !failed.rated && failed.ratingStars == 5)
        val rated = TrackingReducer.reduce(sending, TrackingEvent.RatingSucceeded)
        // After rating, the stars can no longer change.
        assertEquals(rated, TrackingReducer.reduce(rated, TrackingEvent.RatingStarsChanged(1)))
    }

    @Test
    fun statusDisplayKeepsTheLockOnTheWorkSlotAndTheCodeOnTheWay() {
        // VARIATION_PENDING sits in the work slot of the timeline (index 4) and takes the
        // Attention tone; the start code shows only while en route or arrived.
        assertEquals(4, StatusDisplay.timelineIndex(TrackedStatus.VARIATION_PENDING))
        assertEquals(TrackedStatus.entries.filter(StatusDisplay::showStartCode), listOf(TrackedStatus.EN_ROUTE, TrackedStatus.ARRIVED))
        assertEquals(sa.quasaro.design.component.SnBadgeTone.Attention, StatusDisplay.tone(TrackedStatus.VARIATION_PENDING))
    }

    @Test
    fun jobsJsonReadsTheSnapshotAndTheErrorEnvelope() {
        val snap = JobsJson.snapshot(
            """{"id":"J1","status":"LOST","service_label_ar":"سباكة","quote_total":{"halalas":24900},
               "pending_variation":{"id":"V1","reason_ar":"قطعة","total":{"halalas":1200}}}"""
        )
        // An unknown status reads as null rather than failing, while a missing id throws
        // JSONException.
        assertNull(snap.status)
        // The variation's amount comes from its nested total.halalas, and its id is kept
        // separately for decideVariation.
        assertEquals(PendingVariation("قطعة", 1_200), snap.variation)
        assertEquals("V1", snap.pendingVariationId)
        assertNull(snap.provider)
        assertTrue(runCatching { JobsJson.snapshot("""{"status":"SEARCHING"}""") }.exceptionOrNull() is JSONException)
        assertEquals("مرفوض", JobsJson.errorMessageAr("""{"error":{"message_ar":"مرفوض"}}"""))
        // A body that is not JSON falls back to a generic Arabic message.
        assertTrue(JobsJson.errorMessageAr("<html>").startsWith("صار خلل"))
    }

    @Test
    fun mockTransportsHoldFromTheDemoWallet() = runBlocking {
        // DemoWallet is process-wide, so it is reset to start empty.
        DemoWallet.reset()
        val jobs = MockJobsTransport()
        // With nothing in the wallet, the first create is refused for lack of funds.
        assertTrue(jobs.create("AC_SPLIT_CLEAN", null).exceptionOrNull()!!.message!!.contains("لا يكفي"))
        MockWalletTransport().topUp(50_000)
        val snap = jobs.create("AC_SPLIT_CLEAN", null).getOrThrow()
        assertEquals(TrackedStatus.SEARCHING, jobs.get(snap.id).getOrThrow().status)
        // Approving holds another 18,000, so 50,000 − 16,900 − 18,000 = 15,100 stays available and
        // 34,900 is held.
        jobs.decideVariation(snap.id, "v-demo", approve = true)
        val wallet = MockWalletTransport().balance().getOrThrow()
        assertEquals(50_000L - 16_900 - 18_000, wallet.availableHalalas)
        assertEquals(34_900L, wallet.heldHalalas)
        // Transactions are listed newest first: the variation hold, then the job hold, then the
        // top-up.
        assertEquals(listOf("HOLD", "HOLD", "TOPUP"), MockWalletTransport().transactions().getOrThrow().map { it.kind })
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    @Test
    fun demoDriverCompletesOnlyAfterTheVariationIsResolved() = runTest {
        // backgroundScope is canceled when runTest ends, so the driver's loop needs no explicit
        // stop.
        val driver = DemoJobDriver(backgroundScope)
        // On virtual time, 24,001 ms takes the job to VARIATION_PENDING, and a further minute
        // shows that it waits there.
        testScheduler.advanceTimeBy(24_001)
        assertEquals(TrackedStatus.VARIATION_PENDING, driver.state.value.status)
        testScheduler.advanceTimeBy(60_000)
        assertEquals(TrackedStatus.VARIATION_PENDING, driver.state.value.status)
        driver.dispatch(TrackingEvent.VariationApproved)
        // After approval, 8,500 ms reach COMPLETED, with a total of 16,900 + 18,000 = 34,900.
        testScheduler.advanceTimeBy(8_500)
        assertEquals(TrackedStatus.COMPLETED, driver.state.value.status)
        assertEquals(34_900L, driver.state.value.totalHalalas)
    }
}
