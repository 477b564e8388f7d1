/*
 * Covers getting in through the UI: the splash delay, phone and one-time code, profile naming, a
 * session that survives a relaunch, a wrong code, and logout across two accounts. The last test
 * drives AuthCoordinator on Dispatchers.Default with the real transport. State changes there
 * arrive asynchronously, so each is awaited with first() under a five-second timeout. SessionStore
 * is process-wide: the UI tests expect it to be null after a refused code or a logout, and the
 * coordinator test initialises it itself before signing in.
 */
package sa.quasaro.app

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sa.quasaro.app.auth.AuthCoordinator
import sa.quasaro.app.auth.AuthEvent
import sa.quasaro.app.auth.AuthState
import sa.quasaro.app.auth.RealAuthTransport
import sa.quasaro.app.auth.SessionStore

/** Splash, phone sign-in with a one-time code, profile setup, kept session, logout. */
@RunWith(RobolectricTestRunner::class)
@OptIn(ExperimentalTestApi::class)
class StartTest {
    @Test
    fun signInSetsUpTheProfileAndTheSessionOutlivesARelaunch() = appTest {
        ui.mainClock.advanceTimeBy(1_000)
        // At 1,000 ms the splash still hides the sign-in form; signIn advances 3,600 ms to pass
        // it.
        assertTrue("splash holds the sign-in back", !seen("أرسل الرمز"))
        signIn("سارة")
        waitFor("سارة")
        // The name must reach the server, not only the screen, before the relaunch tests what was
        // kept.
        ui.waitUntil("name on the server", 10_000) { account.nameAr == "سارة" }
        relaunch()
        waitFor("الرئيسية")
        // Neither sign-in nor naming appears after the relaunch, so the stored session was used.
        assertTrue(!seen("أرسل الرمز") && !seen("وش نناديك؟"))
    }

    @Test
    fun aWrongCodeShowsTheServersMessage() = appTest {
        ui.mainClock.advanceTimeBy(3_600)
        // The send button is disabled while the phone field is empty.
        ui.onNodeWithText("أرسل الرمز").assertIsNotEnabled()
        type("رقم الجوال", phone)
        tap("أرسل الرمز")
        waitFor("رمز التحقق")
        // Picks a code that is sure to differ from the one the backend sent.
        type("الرمز", if (server.lastCode(phone) == "0000") "1111" else "0000")
        tap("تحقق")
        waitFor("الرمز غير صحيح")
        // A refused code leaves no session.
        assertNull(SessionStore.current)
    }

    @Test
    fun logoutReturnsToSignInAndEachAccountKeepsItsOwnName() = appTest {
        signIn("سارة")
        logout()
        ui.mainClock.advanceTimeBy(3_600)
        waitFor("أرسل الرمز")
        assertNull(SessionStore.current)
        signIn("نورة", phone = "0559876543")
        waitFor("نورة")
        assertTrue(!seen("سارة"))
        logout()
        // With the profile preferences cleared, the name shown next can only come from the server
        // for that phone.
        activity.getSharedPreferences("profile", 0).edit().clear().commit()
        signIn(name = null)
        waitFor("سارة")
        // The returning account is not asked for its name again.
        assertTrue(!seen("وش نناديك؟"))
    }

    @Test
    fun coordinatorGoesPhoneToCodeToSignedIn() = appTest {
        SessionStore.init(RuntimeEnvironment.getApplication())
        runBlocking {
            val auth = AuthCoordinator(CoroutineScope(Dispatchers.Default), RealAuthTransport(), hasPersistedSession = false)
            auth.dispatch(AuthEvent.PhoneSubmitted)
            // An empty phone is refused locally, with no error and no request.
            assertEquals("an empty phone is not sent", AuthState.EnteringPhone(), auth.state.value)
            auth.dispatch(AuthEvent.PhoneChanged("12345"))
            auth.dispatch(AuthEvent.PhoneSubmitted)
            // 12345 is sent and refused, and the error names the phone field.
            val refused = withTimeout(5_000) { auth.state.first { it is AuthState.EnteringPhone && it.errorAr != null } }
            assertTrue((refused as AuthState.EnteringPhone).errorAr!!.contains("رقم الجوال"))
            auth.dispatch(AuthEvent.PhoneChanged(phone))
            auth.dispatch(AuthEvent.PhoneSubmitted)
            withTimeout(5_000) { auth.state.first { it is AuthState.EnteringOtp } }
            auth.dispatch(AuthEvent.ChangePhone)
            // ChangePhone goes back with the number kept, so it can be resubmitted without
            // retyping.
            assertEquals(AuthState.EnteringPhone(phone), auth.state.value)
            auth.dispatch(AuthEvent.PhoneSubmitted)
            withTimeout(5_000) { auth.state.first { it is AuthState.EnteringOtp } }
            auth.dispatch(AuthEvent.CodeChanged(checkNotNull(server.lastCode(phone))))
            auth.dispatch(AuthEvent.CodeSubmitted)
            withTimeout(5_000) { auth.state.first { it == AuthState.SignedIn } }
            assertEquals(phone, SessionStore.current?.phone)
            // A new coordinator built with a persisted session starts already signed in.
            assertTrue(AuthCoordinator(this, RealAuthTransport(), SessionStore.hasPersistedSession).state.value == AuthState.SignedIn)
        }
    }
}
