// Stand-in for androidx.activity.compose (Google's Maven repository is not reachable here): setContent keeps
// the content on the activity, and the result launcher answers a permission request from the device's
// current permission state instead of showing the system dialog.
package androidx.activity.compose

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

/** Same signature as the real setContent; it only stores the content. */
fun ComponentActivity.setContent(content: @Composable () -> Unit) {
    this.content = content
}

class ManagedActivityResultLauncher<I, O>(
    private val context: Context,
    private val contract: ActivityResultContract<I, O>,
    private val onResult: State<(O) -> Unit>,
) {
    /**
     * Runs onResult at once, inside launch and on the caller's thread, with the contract's answer;
     * the library starts the system activity and delivers the result later, after it returns.
     */
    fun launch(input: I) = onResult.value(contract.answer(context, input))
}

@Composable
fun <I, O> rememberLauncherForActivityResult(
    contract: ActivityResultContract<I, O>,
    onResult: (O) -> Unit,
): ManagedActivityResultLauncher<I, O> {
    val context = LocalContext.current
    val latest = rememberUpdatedState(onResult)
    // Context and contract from the first composition are kept for good and only onResult is
    // refreshed, whereas the library also follows the latest contract.
    return remember { ManagedActivityResultLauncher(context, contract, latest) }
}
