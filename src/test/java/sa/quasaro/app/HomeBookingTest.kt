/*
 * Covers the booking funnel: home tiles, service details, notes, location and review, ending in a
 * job held against the wallet. It also covers the rescue that tops up a short wallet from a saved
 * card, and the map picker's district search and locate-me. The UI tests check both the screen and
 * the backend account's jobs and held or available halalas. The last two tests drive
 * BookingReducer and JobsCoordinator directly, with no UI. A review total is the service's
 * from-price plus 4,900 halalas: freon from 180.00 totals 229.00, and air-conditioner cleaning
 * totals 169.00.
 */
package sa.quasaro.app

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sa.quasaro.app.booking.BookingEvent
import sa.quasaro.app.booking.BookingReducer
import sa.quasaro.app.booking.BookingState
import sa.quasaro.app.booking.Catalog
import sa.quasaro.app.jobs.JobSnapshot
import sa.quasaro.app.jobs.JobsCoordinator
import sa.quasaro.app.jobs.JobsTransport
import sa.quasaro.app.jobs.RealJobsTransport
import sa.quasaro.app.net.FeatureApi
import sa.quasaro.app.paymethods.DemoPayMethods
import sa.quasaro.app.tracking.TrackedStatus

/** Home, service details, booking (with the wallet rescue) and the location picker. */
@RunWith(RobolectricTestRunner::class)
@OptIn(ExperimentalTestApi::class)
class HomeBookingTest {
    @Test
    fun homeShowsTheTilesAndTheServersActiveOrderWhichOpensTracking() = appTest {
        signIn()
        fund(50_000)
        // The job is created outside the UI, so the home card can only come from the server's
        // active order.
        runBlocking { RealJobsTransport().create("PLUMB_LEAK", null).getOrThrow() }
        // Switching tabs away and back gives home the chance to show the job created just above.
        tap("طلباتي")
        tap("الرئيسية")
        waitFor("طلبك الحالي")
        assertTrue(seen("تنظيف مكيف") && seen("سخان مياه") && seen("تصفّح الخطط"))
        tap("سخان مياه")
        waitFor("تشمل الزيارة")
        tapDescribed("رجوع")
        // The active-order card is found by its 249.00 total, the plumbing leak's price, and opens
        // that job's tracking.
        tap("249.00 ر.س")
        waitFor("نبحث عن أقرب فني")
    }

    @Test
    fun aTileOpensItsDetailsOrderingPreselectsItAndBackLeavesTheFlow() = appTest {
        signIn()
        tap("تعبئة فريون")
        waitFor("يبدأ من 180.00 ر.س")
        tap("اطلب الخدمة")
        waitFor("موقع الخدمة")
        // The chosen service is carried into the booking form and the service picker's heading is
        // absent, so the tile preselected it.
        assertTrue(seen("تعبئة فريون") && !seen("وش تحتاج اليوم؟"))
        // The first back returns to the details page; a second leaves the flow entirely, so the
        // heading disappears.
        tapDescribed("رجوع")
        waitFor("وش تحتاج اليوم؟")
        tapDescribed("رجوع")
        waitGone("وش تحتاج اليوم؟")
    }

    @Test
    fun aFullBookingCreatesTheJobOnTheServerAndOpensTracking() = appTest {
        signIn()
        fund(50_000)
        tap("تنظيف مكيف")
        tap("اطلب الخدمة")
        type("ملاحظات للفني", "الدور الثاني")
        tap("التالي")
        // 16,900 halalas with tax included: 16,900 × 15 / 115 ≈ 2,204, the 22.04 shown.
        waitFor("يشمل ضريبة القيمة المضافة 22.04 ر.س")
        assertTrue(seen("169.00 ر.س"))
        tap("اطلب الآن")
        tap("تأكيد")
        waitFor("نبحث عن أقرب فني")
        // single() also proves that one confirm created exactly one job.
        val job = account.jobs.single()
        assertEquals("الدور الثاني", job.notes)
        // The whole 16,900 is held, not charged, while the job runs.
        assertEquals(16_900L, account.heldHalalas)
    }

    @Test
    fun aShortWalletIsRescuedFromTheSavedCardAndTheOrderGoesOn() = appTest {
        signIn()
        runBlocking {
            // The rescue needs a saved card, and refresh loads it into the app's payment methods
            // before the booking starts.
            FeatureApi.addCard("VISA", "4444", "SARA").getOrThrow()
            DemoPayMethods.refresh()
        }
        // 10,000 against a 22,900 total (18,000 from-price plus 4,900) leaves the 129.00 shortfall
        // asserted below.
        fund(10_000)
        tap("تعبئة فريون")
        tap("اطلب الخدمة")
        tap("التالي")
        tap("اطلب الآن")
        tap("تأكيد")
        waitFor("رصيد محفظتك لا يكفي لهذا الطلب")
        waitFor("الناقص: 129.00 ر.س")
        assertTrue(seen("فيزا •••• 4444"))
        tap("اشحن الفرق وأكمل الطلب")
        waitFor("نبحث عن أقرب فني")
        assertEquals(1, account.jobs.size)
        // The rescue tops up exactly the shortfall, and the hold then takes all 22,900, leaving
        // nothing available.
        assertEquals(0L, account.availableHalalas)
    }

    @Test
    fun theMapPickSearchesADistrictAndHandsItsPointToTheBooking() = appTest {
        signIn()
        tap("تنظيف مكيف")
        tap("اطلب الخدمة")
        tap("اختر على الخريطة")
        waitFor("حدد موقع الخدمة")
        // Excludes the notes field so the typed district goes into the map's search field.
        ui.onNode(hasSetTextAction() and !hasContentDescription("ملاحظات للفني")).performTextInput("الملقا")
        // Matches the search result row, not the field that still holds the typed text.
        val hit = hasText("الملقا") and !hasSetTextAction()
        ui.waitUntil("the hit", 10_000) { ui.onAllNodes(hit).fetchSemanticsNodes().isNotEmpty() }
        ui.onAllNodes(hit)[0].performClick()
        // Coordinates are shown in Arabic-Indic digits; only the leading 24.8 is matched.
        waitFor("الإحداثيات: ٢٤٫٨")
        tap("تأكيد الموقع")
        waitFor("تم تحديد الموقع على الخريطة (٢٤٫٨")
        tap("التالي")
        waitFor("راجع طلبك")
        fund(50_000)
        tap("اطلب الآن")
        tap("تأكيد")
        waitFor("نبحث عن أقرب فني")
        // The picked point reaches the server's job within 0.05 of 24.8.
        assertEquals(24.8, account.jobs.single().lat!!, 0.05)
    }

    @Test
    fun locateMeMovesToTheFixWhenAllowed() = appTest(fix = 24.7743 to 46.7386) {
        signIn()
        tap("تنظيف مكيف")
        tap("اطلب الخدمة")
        tap("اختر على الخريطة")
        tapDescribed("حدد موقعي")
        // The located point is shown to five decimals in Arabic-Indic digits, so 24.7743 appears
        // as 24.77430.
        waitFor("الإحداثيات: ٢٤٫٧٧٤٣٠، ٤٦٫٧٣٨٦٠")
    }

    @Test
    fun locateMeExplainsADeniedPermission() = appTest(locationGranted = false) {
        signIn()
        tap("تنظيف مكيف")
        tap("اطلب الخدمة")
        tap("اختر على الخريطة")
        tapDescribed("حدد موقعي")
        // With the permission denied, the picker explains why instead of moving.
        waitFor("نحتاج إذن الموقع لتحديد مكانك تلقائيًا")
    }

    @Test
    fun reducerWalksTheFunnelAndBack() {
        val svc = Catalog.services.first()
        var s: BookingState = BookingState.PickingService
        // DetailsConfirmed before a service is picked changes nothing.
        assertEquals(s, BookingReducer.reduce(s, BookingEvent.DetailsConfirmed))
        s = BookingReducer.reduce(s, BookingEvent.ServicePicked(svc))
        s = BookingReducer.reduce(s, BookingEvent.NotesChanged("ملاحظة"))
        s = BookingReducer.reduce(s, BookingEvent.MapPointPicked(24.8, 46.6))
        // Picking a map point switches the location choice to MAP_PICK.
        assertEquals(BookingState.LocationChoice.MAP_PICK, (s as BookingState.EnteringDetails).location)
        s = BookingReducer.reduce(s, BookingEvent.DetailsConfirmed) as BookingState.Reviewing
        assertEquals(24.8, s.pickedLat!!, 0.0)
        // The review total is the service's from-price plus a fixed 4,900 halalas.
        assertEquals(svc.fromPriceHalalas + 4_900, s.totalHalalas)
        // BookingConfirmed is ignored until ConfirmRequested has opened the confirm step; after
        // both events, confirming and submitting are set.
        assertEquals(s, BookingReducer.reduce(s, BookingEvent.BookingConfirmed))
        s = BookingReducer.reduce(s, BookingEvent.ConfirmRequested) as BookingState.Reviewing
        s = BookingReducer.reduce(s, BookingEvent.BookingConfirmed) as BookingState.Reviewing
        assertTrue(s.confirming && s.submitting)
        // A failed submit clears both flags and keeps the message; the next ConfirmRequested
        // clears the error.
        val failed = BookingReducer.reduce(s, BookingEvent.SubmitFailed("خطأ")) as BookingState.Reviewing
        assertTrue(!failed.confirming && !failed.submitting && failed.errorAr == "خطأ")
        assertEquals(null, (BookingReducer.reduce(failed, BookingEvent.ConfirmRequested) as BookingState.Reviewing).errorAr)
        assertEquals(BookingState.Submitted(svc, "J1"), BookingReducer.reduce(s, BookingEvent.SubmitSucceeded("J1")))
        // Back from review keeps the notes but drops the picked point; back again leaves the
        // funnel.
        val back = BookingReducer.reduce(s, BookingEvent.BackPressed) as BookingState.EnteringDetails
        assertTrue(back.notes == "ملاحظة" && back.pickedLat == null)
        assertEquals(BookingState.PickingService, BookingReducer.reduce(back, BookingEvent.BackPressed))
    }

    @Test
    fun coordinatorSendsAConfirmedBookingOnceAndOpensItsTracking() = runBlocking {
        val created = mutableListOf<String?>()
        // Records the notes of each create call, so the test can count sends without a server.
        val transport = object : JobsTransport {
            val snap = JobSnapshot("J1", TrackedStatus.SEARCHING, "تنظيف", null, startCode = "1234", totalHalalas = 16_900,
                variation = null, pendingVariationId = null)
            override suspend fun create(serviceCode: String, notes: String?, lat: Double?, lng: Double?, addressText: String?) =
                Result.success(snap).also { created += notes }
            override suspend fun get(jobId: String) = Result.success(snap)
            override suspend fun rate(jobId: String, stars: Int) = Result.success(Unit)
            override suspend fun decideVariation(jobId: String, variationId: String, approve: Boolean) = Result.success(Unit)
        }
        // Unconfined runs the coordinator's launches inline on this thread, so created is filled
        // before the next line reads it.
        val scope = CoroutineScope(Dispatchers.Unconfined)
        val jobs = JobsCoordinator(scope, transport)
        // Starting with a service code skips the picking step, so DetailsConfirmed goes straight
        // to review.
        jobs.startBooking("AC_FREON")
        jobs.dispatchBooking(BookingEvent.DetailsConfirmed)
        jobs.dispatchBooking(BookingEvent.BookingConfirmed)
        assertTrue("no confirm without the sheet", created.isEmpty())
        jobs.dispatchBooking(BookingEvent.ConfirmRequested)
        jobs.dispatchBooking(BookingEvent.BookingConfirmed)
        // Exactly one create, with null notes because none were typed.
        assertEquals(listOf<String?>(null), created)
        assertTrue(jobs.ui.value is JobsCoordinator.Ui.Tracking)
        jobs.backToHome()
    }
}
