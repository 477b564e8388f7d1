/*
 * Runs phone sign-in as a state machine. Screens pass AuthEvents to dispatch, which reads the
 * current AuthState and writes the next one to the StateFlow the UI collects. Network calls go
 * through RealAuthTransport in the given scope. The state is marked busy first and then replaced
 * by the result, so it moves EnteringPhone → EnteringOtp → SignedIn.
 */
package sa.quasaro.app.auth

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import sa.quasaro.app.net.ApiClient

/**
 * Phone sign-in: phone → one-time code → signed in, with the session saved in [SessionStore].
 * A kept session starts signed in.
 */
class AuthCoordinator(
    private val scope: CoroutineScope,
    private val transport: RealAuthTransport,
    hasPersistedSession: Boolean,
) {
    /**
     * Starts at SignedIn when a kept session exists, skipping both input steps; otherwise it
     * starts at an empty phone step.
     */
    private val _state = MutableStateFlow<AuthState>(
        if (hasPersistedSession) AuthState.SignedIn else AuthState.EnteringPhone()
    )
    val state: StateFlow<AuthState> = _state

    /**
     * Pairs the current state with the event; any pairing not listed, such as CodeChanged while on
     * the phone step, falls through and leaves the state unchanged.
     */
    fun dispatch(event: AuthEvent) {
        val s = _state.value
        when {
            s is AuthState.EnteringPhone && event is AuthEvent.PhoneChanged ->
                _state.value = s.copy(phone = event.phone, errorAr = null)
            // An empty phone, or one already on its way, is not sent.
            s is AuthState.EnteringPhone && event == AuthEvent.PhoneSubmitted && s.phone.isNotBlank() && !s.sending -> {
                // Setting sending before the launch makes a second submit fail the guard above
                // while the request is in flight.
                _state.value = s.copy(sending = true, errorAr = null)
                scope.launch {
                    _state.value = transport.requestCode(s.phone).fold(
                        onSuccess = { AuthState.EnteringOtp(s.phone) },
                        onFailure = { s.copy(sending = false, errorAr = it.message ?: ApiClient.OFFLINE_AR) },
                    )
                }
            }
            s is AuthState.EnteringOtp && event is AuthEvent.CodeChanged ->
                _state.value = s.copy(code = event.code, errorAr = null)
            s is AuthState.EnteringOtp && event == AuthEvent.CodeSubmitted && s.code.isNotBlank() && !s.verifying -> {
                _state.value = s.copy(verifying = true, errorAr = null)
                scope.launch {
                    // On success the token is saved before SignedIn is published; on failure the
                    // OTP step comes back with verifying cleared and the exception message, or
                    // ApiClient.OFFLINE_AR when there is none.
                    _state.value = transport.verify(s.phone, s.code).fold(
                        onSuccess = { token -> SessionStore.save(s.phone, token); AuthState.SignedIn },
                        onFailure = { s.copy(verifying = false, errorAr = it.message ?: ApiClient.OFFLINE_AR) },
                    )
                }
            }
            s is AuthState.EnteringOtp && event == AuthEvent.ChangePhone ->
                _state.value = AuthState.EnteringPhone(s.phone)
        }
    }
}
