/*
 * Drives the signed-in app under Robolectric, tapping and typing by visible Arabic labels and then
 * checking both the screen and the account state held on the backend. Most tests run inside
 * appTest and use its sign-in, tap, type and wait helpers, with account reading the server side.
 * The older-root test builds its own server, activity and session and drives SignedInRoot in a
 * desktop Compose test, while the last test calls the wallet and payment-method helpers directly
 * with no UI.
 */
package sa.quasaro.app

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.v2.runDesktopComposeUiTest
import backend.Backend
import backend.iso
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sa.quasaro.app.auth.RealAuthTransport
import sa.quasaro.app.auth.SessionStore
import sa.quasaro.app.home.SignedInRoot
import sa.quasaro.app.paymethods.DemoPayMethods
import sa.quasaro.app.shell.ThemeMode
import sa.quasaro.app.shell.ThemePref
import sa.quasaro.app.wallet.WalletJson
import sa.quasaro.app.wallet.kindLabelAr
import sa.quasaro.design.NaseejTheme

/** Wallet, payment methods, edit profile, plans, support, the account tab and the older signed-in root. */
@RunWith(RobolectricTestRunner::class)
@OptIn(ExperimentalTestApi::class)
class AccountTest {
    /**
     * Checks the limits along the way: an amount of 5 keeps Continue disabled and 150 enables it,
     * and the 15-digit card number keeps the use-this-card button disabled until the 16-digit one
     * is typed.
     */
    @Test
    fun walletTopUpGoesThroughTheCardSheetToTheServerAndTheLedger() = appTest {
        signIn()
        tap("المحفظة")
        waitFor("لا عمليات بعد")
        tap("مبلغ آخر")
        type("المبلغ (ريال)", "5")
        ui.onNodeWithText("متابعة").assertIsNotEnabled()
        type("المبلغ (ريال)", "150")
        ui.onNodeWithText("متابعة").assertIsEnabled()
        tap("متابعة")
        tap("أضف بطاقة جديدة")
        type("رقم البطاقة", "411122223333444")
        type("الانتهاء", "0927")
        type("CVV", "123")
        type("اسم حامل البطاقة", "sara")
        ui.onNodeWithText("استخدم هذه البطاقة").assertIsNotEnabled()
        type("رقم البطاقة", "4111222233334444")
        tap("استخدم هذه البطاقة")
        tap("ادفع")
        waitFor("من فيزا •••• 4444")
        tap("تأكيد ودفع")
        waitFor("تم شحن المحفظة")
        waitFor("شحن رصيد")
        assertTrue(seen("150.00 ر.س"))
        // 150.00 riyals on screen must equal 15,000 halalas on the server, one riyal being 100
        // halalas.
        assertEquals(15_000L, account.availableHalalas)
    }

    @Test
    fun cardsAreAddedAndDeletedOnTheServer() = appTest {
        signIn()
        tap("حسابي")
        tap("وسائل الدفع")
        tap("أضف بطاقة جديدة")
        type("رقم البطاقة", "5200111122223333")
        type("الانتهاء", "1128")
        type("CVV", "987")
        type("اسم حامل البطاقة", "sara")
        tap("إضافة")
        waitFor("تمت إضافة البطاقة")
        // The 5200 card is stored as MADA on the server; the list shows its Arabic brand with the
        // last four digits and the holder name in capitals, sara becoming SARA.
        assertTrue(seen("مدى •••• 3333") && seen("SARA"))
        assertEquals("MADA", account.cards.single().brand)
        tapDescribed("حذف البطاقة")
        tap("نعم، احذفها")
        waitFor("تم حذف البطاقة")
        assertTrue(account.cards.isEmpty())
    }

    @Test
    fun theEditedProfileIsSavedAndShown() = appTest {
        signIn()
        tap("حسابي")
        tap("تعديل")
        type("الاسم", "ن")
        ui.onNodeWithText("حفظ التغييرات").assertIsNotEnabled()
        type("الاسم", "نورة")
        type("البريد الإلكتروني", "noura@example.com")
        tap("حفظ التغييرات")
        waitFor("تم حفظ بياناتك")
        // Polls the server-side account for up to 10 s instead of checking it once.
        ui.waitUntil("name on the server", 10_000) { account.nameAr == "نورة" }
        tapDescribed("رجوع")
        waitFor("نورة")
    }

    @Test
    fun aYearlyPlanIsRefusedOnAShortWalletThenSubscribed() = appTest {
        signIn()
        tap("حسابي")
        tap("الاشتراكات")
        waitFor("وفّر 15٪")
        assertTrue(seen("499.80 ر.س"))
        // onFirst picks the first subscribe button, the yearly plan in this test, and the unfunded
        // wallet refuses it.
        ui.onAllNodesWithText("اشترك من المحفظة").onFirst().performClick()
        waitFor("تعذّر الاشتراك")
        assertTrue(seen("لا يكفي"))
        // After funding, the same button succeeds and the server records plan CARE_BASIC on the
        // YEARLY cycle.
        fund(50_000)
        ui.onAllNodesWithText("اشترك من المحفظة").onFirst().performClick()
        waitFor("أنت مشترك")
        assertEquals("CARE_BASIC" to "YEARLY", account.planId to account.planCycle)
        tap("تم الاشتراك في باقة العناية الأساسية")
        tapDescribed("رجوع")
        tap("المحفظة")
        waitFor("اشتراك في باقة")
        // The raw iso(...) form of the last entry's time must not appear; the wallet shows its own
        // rendering instead.
        assertTrue("the ledger shows its time, not the server's code", !seen(iso(account.ledger.last().at)))
    }

    @Test
    fun supportFaqOpensAndClosesAndTheLegalPagesShow() = appTest {
        signIn()
        tap("حسابي")
        tap("تواصل مع الدعم")
        // Tapping the same question twice opens the answer and then closes it again.
        tap("كيف يُحدد سعر الخدمة؟")
        waitFor("لا مفاجآت")
        tap("كيف يُحدد سعر الخدمة؟")
        waitGone("لا مفاجآت")
        tapDescribed("رجوع")
        tap("الشروط والأحكام")
        waitFor("١. التعريفات")
        tapDescribed("رجوع")
        tap("سياسة الخصوصية")
        waitFor("ما الذي نجمعه")
    }

    @Test
    fun darkModeOutlivesARelaunchAndDeletingTheAccountSignsOut() = appTest {
        signIn()
        tap("حسابي")
        // The first toggleable node on the account tab is taken to be the dark-mode switch; one
        // tap must store DARK through ThemePref.
        ui.onAllNodes(isToggleable()).onFirst().performClick()
        assertEquals(ThemeMode.DARK, ThemePref.load(activity))
        // After the relaunch the same switch must still be on, read back from the stored
        // preference.
        relaunch()
        tap("حسابي")
        ui.onAllNodes(isToggleable()).onFirst().assertIsOn()
        tap("حذف الحساب نهائيًا")
        tap("نعم — احذف حسابي")
        followActivity()
        // Moves the test clock 3.6 s forward after deletion so the flow reaches the send-code
        // screen; the session store must then be empty.
        ui.mainClock.advanceTimeBy(3_600)
        waitFor("أرسل الرمز")
        assertNull(SessionStore.current)
    }

    @Test
    fun theOlderSignedInRootShowsSettingsWalletAndBooking() {
        val server = Backend().start()
        // The backend URL is set as a system property before the activity is built, and the
        // finally block clears it and stops the server even when an assertion fails.
        System.setProperty("quasaro.backend.url", server.url)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        runBlocking {
            RealAuthTransport().requestCode("0551234567").getOrThrow()
            // Signs in without UI: request a code, read it back from the test server with
            // lastCode, verify it and save the session.
            SessionStore.save("0551234567", RealAuthTransport().verify("0551234567", server.lastCode("0551234567")!!).getOrThrow())
        }
        var chosen: ThemeMode? = null
        try {
            runDesktopComposeUiTest(480, 1600) {
                setContent {
                    CompositionLocalProvider(LocalContext provides activity) {
                        // SignedInRoot starts in SYSTEM mode; its theme callback writes into
                        // chosen, which must be DARK after tapping the dark option.
                        NaseejTheme(darkTheme = false) { SignedInRoot(ThemeMode.SYSTEM, { chosen = it }, {}) }
                    }
                }
                onNodeWithText("الإعدادات").performClick()
                onNodeWithText("داكن").performClick()
                // Takes the first of the back nodes, since onAll can match more than one.
                onAllNodesWithContentDescription("رجوع")[0].performClick()
                onNodeWithText("المحفظة").performClick()
                waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("الرصيد المتاح").fetchSemanticsNodes().isNotEmpty() }
                onAllNodesWithContentDescription("رجوع")[0].performClick()
                onNodeWithText("اطلب خدمة جديدة").performClick()
                onNodeWithText("وش تحتاج اليوم؟").assertExists()
            }
        } finally {
            server.stop()
            System.clearProperty("quasaro.backend.url")
        }
        assertEquals(ThemeMode.DARK, chosen)
    }

    /**
     * Checks without UI: an empty job_id reads as null, a balance with no fields fails, unknown
     * ledger kinds and unknown brands pass through unchanged, and an unknown Arabic brand name
     * maps back to MADA.
     */
    @Test
    fun walletRulesReadTheServerAndLabelTheLedger() {
        val balance = WalletJson.balance("""{"available_halalas":500,"available_formatted_ar":"5.00 ر.س","held_halalas":0,"held_formatted_ar":"0.00 ر.س"}""")
        assertEquals(500L, balance.availableHalalas)
        val tx = WalletJson.transactions("""[{"kind":"HOLD","amount_formatted_ar":"1.00 ر.س","job_id":"","at":"x"}]""").single()
        assertNull(tx.jobId)
        assertTrue(runCatching { WalletJson.balance("{}") }.isFailure)
        assertTrue(WalletJson.errorMessageAr("oops").startsWith("صار خلل"))
        assertEquals(listOf("شحن رصيد", "إلغاء حجز", "دفع طلب مكتمل", "رسوم إلغاء", "حجز لطلب", "اشتراك في باقة", "OTHER"),
            listOf("TOPUP", "HOLD_RELEASED", "SETTLED", "FEE", "HOLD", "SUBSCRIPTION", "OTHER").map(::kindLabelAr))
        assertEquals("مدى", DemoPayMethods.brandAr("MADA"))
        assertEquals("GOLD", DemoPayMethods.brandAr("GOLD"))
        assertEquals("MADA", DemoPayMethods.brandServer(DemoPayMethods.brandAr("GOLD")))
        assertEquals("VISA", DemoPayMethods.brandServer("فيزا"))
    }
}
