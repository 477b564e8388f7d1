/*
 * Exercises orders and saved addresses. An order created on the server is reported and then
 * canceled from its detail page. Addresses are added, switched to main, deleted and edited, and
 * the sample orders' detail totals are checked. The last test calls the screen helpers without
 * signing in, so every server call is refused. Each helper must then post an error notice and
 * leave the state objects it was given as they were.
 */
package sa.quasaro.app

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sa.quasaro.app.details.DemoAddresses
import sa.quasaro.app.details.SavedAddress
import sa.quasaro.app.details.cancelOrderFromSheet
import sa.quasaro.app.details.deleteAddress
import sa.quasaro.app.details.demoActiveOrder
import sa.quasaro.app.details.demoOrderDetail
import sa.quasaro.app.details.saveAddress
import sa.quasaro.app.details.sendIssueReport
import sa.quasaro.app.jobs.RealJobsTransport
import sa.quasaro.app.net.FeatureApi
import sa.quasaro.design.component.NoticeData
import sa.quasaro.design.component.SnNoticeKind

/** Orders, order details and addresses. */
@RunWith(RobolectricTestRunner::class)
@OptIn(ExperimentalTestApi::class)
class OrdersAddressesTest {
    @Test
    fun anOrderFromTheServerIsReportedThenCanceledWithARefund() = appTest {
        signIn()
        fund(50_000)
        runBlocking { RealJobsTransport().create("PLUMB_LEAK", null).getOrThrow() }
        tap("طلباتي")
        tap("إصلاح تسريب")
        // 249.00 with tax included: 24,900 × 15 / 115 ≈ 3,248, the 32.48 shown.
        waitFor("يشمل ضريبة القيمة المضافة 32.48 ر.س")
        tap("مشكلة في الطلب")
        tap("السعر")
        type("وش صار؟", "السعر أعلى من المعلن")
        tap("أرسل البلاغ")
        waitFor("وصلنا بلاغك")
        assertEquals("السعر أعلى من المعلن", account.tickets.single().textAr)
        tap("تم")
        // The report confirmation is closed first, then the cancel sheet is opened with a reason.
        tap("إلغاء الطلب")
        tap("طلبت بالخطأ")
        tap("تأكيد الإلغاء")
        waitFor("تم إلغاء الطلب")
        assertTrue(seen("ألغيته: طلبت بالخطأ"))
        assertEquals("CANCELED", account.jobs.single().status.name)
        // Canceling releases the 24,900 hold, so all 50,000 is available again.
        assertEquals(50_000L, account.availableHalalas)
    }

    @Test
    fun addressesAreAddedMadeMainDeletedAndEdited() = appTest(fix = 24.7743 to 46.7386) {
        signIn()
        runBlocking {
            // The work address is made the profile's main one first, so the later switch has a
            // previous main address to return to.
            val work = FeatureApi.addAddress("العمل", "العليا", "العليا، طريق الملك فهد", 24.69, 46.68, null).getOrThrow()
            FeatureApi.saveProfile("سارة", work.id).getOrThrow()
        }
        tap("حسابي")
        tap("عناويني")
        waitFor("العليا، طريق الملك فهد")
        tap("أضف عنوانًا")
        type("الاسم", "البيت")
        type("العنوان", "الملقا، شارع أنس بن مالك")
        tap("حدد الموقع على الخريطة")
        tap("تأكيد الموقع")
        // The last toggle on the form marks the new address as main.
        ui.onAllNodes(isToggleable()).onLast().performClick()
        tap("حفظ العنوان")
        waitFor("تم حفظ العنوان")
        val home = account.addresses.single { it.labelAr == "البيت" }
        assertEquals(home.id, account.mainAddressId)
        // The map was confirmed without moving, so the saved point is 24.7136, not the 24.7743
        // position this test sets.
        assertEquals(24.7136, home.lat, 1e-9)

        tap("اجعله الرئيسي")
        waitFor("تم تغيير العنوان الرئيسي")
        assertEquals(account.addresses.single { it.labelAr == "العمل" }.id, account.mainAddressId)
        // Deleting leaves only the home address, which the edit steps below open.
        tap("حذف")
        waitFor("تم حذف العنوان")
        assertEquals(1, account.addresses.size)

        node("شارع أنس بن مالك").performClick()
        tapDescribed("تعديل")
        tap("تعديل الموقع على الخريطة")
        tapDescribed("حدد موقعي")
        tap("تأكيد الموقع")
        // Cancel discards the located point, so the shown coordinates stay 24.7136, 46.6753 to
        // five decimals.
        tap("إلغاء")
        waitFor("%.5f, %.5f".format(24.7136, 46.6753))
        tapDescribed("تعديل")
        // The first text field on the edit form holds the label.
        ui.onAllNodes(hasSetTextAction())[0].performTextReplacement("المكتب")
        tap("حفظ التعديلات")
        waitFor("المكتب")
        assertEquals("المكتب", DemoAddresses.list.single().labelAr)
        // The label change is saved, while the location is still the one from before the canceled
        // edit.
        assertEquals(24.7136, DemoAddresses.list.single().lat, 1e-9)
    }

    @Test
    fun orderDetailTotalsIncludeCalloutAndVariation() {
        // 30,900 × 15 / 115 ≈ 4,030, so the tax figure is the share contained in the total.
        assertEquals(30_900L, demoOrderDetail.totalHalalas)
        assertEquals(4_030L, demoOrderDetail.vatHalalas)
        assertEquals(16_900L, demoActiveOrder.totalHalalas)
    }

    @Test
    fun helpersShowTheFailureAndKeepTheStateWhenTheServerRefuses() = appTest {
        val notice = mutableStateOf<NoticeData?>(null)
        runBlocking {
            // There is no signIn in this test, so the backend refuses and the notice asks the user
            // to sign in.
            saveAddress("البيت", "الملقا", 24.8, 46.6, "", false, notice)
            assertEquals(SnNoticeKind.Error, notice.value?.kind)
            assertTrue(notice.value!!.messageAr.contains("سجّل الدخول"))

            val kept = SavedAddress("A1", "البيت", "الملقا", null, true)
            // The list holds only kept, so the check can prove the failed delete removed nothing.
            DemoAddresses.list.apply { clear(); add(kept) }
            notice.value = null
            deleteAddress(kept, notice)
            assertEquals(listOf(kept), DemoAddresses.list.toList())
            assertEquals("تعذّر الحذف", notice.value?.titleAr)

            val order = mutableStateOf(demoActiveOrder)
            val busy = mutableStateOf(true)
            val sheet = mutableStateOf(true)
            cancelOrderFromSheet(order, busy, mutableStateOf("طلبت بالخطأ"), sheet, notice)
            // On failure the sheet stays open, busy is reset and the order is unchanged.
            assertTrue(sheet.value && !busy.value)
            assertEquals(demoActiveOrder, order.value)
            assertEquals("تعذّر الإلغاء", notice.value?.titleAr)

            val done = mutableStateOf(false)
            sendIssueReport("السعر", order, mutableStateOf("نص"), done, notice)
            // done stays false, so the report is not shown as sent.
            assertFalse(done.value)
            assertEquals("تعذّر إرسال البلاغ", notice.value?.titleAr)
        }
    }
}
