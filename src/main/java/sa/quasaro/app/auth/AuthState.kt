/*
 * Holds the sign-in states the coordinator moves through and the events the screens send it. The
 * busy flags and errorAr live inside the step they belong to, so leaving a step drops them.
 */
package sa.quasaro.app.auth

/** Where sign-in stands. */
sealed interface AuthState {
    data class EnteringPhone(val phone: String = "", val sending: Boolean = false, val errorAr: String? = null) : AuthState
    data class EnteringOtp(val phone: String, val code: String = "", val verifying: Boolean = false, val errorAr: String? = null) : AuthState
    data object SignedIn : AuthState
}

/** What the sign-in screens send to [AuthCoordinator.dispatch]. */
sealed interface AuthEvent {
    data class PhoneChanged(val phone: String) : AuthEvent
    data object PhoneSubmitted : AuthEvent
    data class CodeChanged(val code: String) : AuthEvent
    data object CodeSubmitted : AuthEvent
    data object ChangePhone : AuthEvent
}
