/*
 * Draws the two sign-in steps from AuthState and turns every input and tap into an AuthEvent
 * passed to dispatch, so the screens hold no state of their own. Both share AuthColumn for the
 * title, hint, fields and error line.
 */
package sa.quasaro.app.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import sa.quasaro.design.Naseej
import sa.quasaro.design.component.SnButton
import sa.quasaro.design.component.SnButtonVariant
import sa.quasaro.design.component.SnText
import sa.quasaro.design.component.SnTextField
import sa.quasaro.design.tokens.Space
import sa.quasaro.design.tokens.TypeScale

@Composable
fun PhoneLoginScreen(state: AuthState.EnteringPhone, dispatch: (AuthEvent) -> Unit) {
    AuthColumn("أهلًا بك", "سجّل دخولك برقم جوالك — نرسل لك رمز تحقق برسالة", state.errorAr) {
        // Ten digits fits a local number in the shape of the 05XXXXXXXX placeholder.
        SnTextField(
            state.phone, { dispatch(AuthEvent.PhoneChanged(it)) }, "رقم الجوال",
            placeholder = "05XXXXXXXX", numeric = true, maxLength = 10,
        )
        // The enabled rule repeats the coordinator's guard, so the button is off exactly when a
        // submit would be ignored.
        SnButton(
            if (state.sending) "لحظات…" else "أرسل الرمز",
            { dispatch(AuthEvent.PhoneSubmitted) },
            Modifier.fillMaxWidth(),
            enabled = state.phone.isNotBlank() && !state.sending,
        )
    }
}

@Composable
fun OtpScreen(state: AuthState.EnteringOtp, dispatch: (AuthEvent) -> Unit) {
    AuthColumn("رمز التحقق", "أرسلنا رمزًا من ٤ أرقام إلى ${state.phone}", state.errorAr) {
        // Four digits, matching the hint above.
        SnTextField(state.code, { dispatch(AuthEvent.CodeChanged(it)) }, "الرمز", numeric = true, maxLength = 4)
        SnButton(
            if (state.verifying) "لحظات…" else "تحقق",
            { dispatch(AuthEvent.CodeSubmitted) },
            Modifier.fillMaxWidth(),
            enabled = state.code.isNotBlank() && !state.verifying,
        )
        // Goes back to the phone step with the phone kept, so it can be corrected without
        // retyping.
        SnButton("تغيير الرقم", { dispatch(AuthEvent.ChangePhone) }, Modifier.fillMaxWidth(), variant = SnButtonVariant.Ghost)
    }
}

@Composable
private fun AuthColumn(title: String, hint: String, errorAr: String?, fields: @Composable () -> Unit) {
    Column(Modifier.fillMaxSize().padding(Space.S5), verticalArrangement = Arrangement.spacedBy(Space.S3)) {
        SnText(title, TypeScale.H1)
        SnText(hint, TypeScale.Body, color = Naseej.colors.contentSecondary)
        fields()
        // Drawn only when there is an error; the coordinator clears it on the next edit or submit.
        if (errorAr != null) SnText(errorAr, TypeScale.Caption, color = Naseej.colors.stateDanger)
    }
}
