// Stand-in for androidx.activity.result.contract (Google's Maven repository is not reachable here):
// a contract answers from the device's state, as the system would after its dialog.
package androidx.activity.result.contract

import android.content.Context
import android.content.pm.PackageManager

/**
 * Has only answer, where the library's contract builds an intent with createIntent and reads the
 * reply with parseResult.
 */
abstract class ActivityResultContract<I, O> {
    abstract fun answer(context: Context, input: I): O
}

class ActivityResultContracts {
    /** Answers whether the device has granted the permission. */
    class RequestPermission : ActivityResultContract<String, Boolean>() {
        /**
         * A permission not granted yet gives false at once; the library would show the system
         * dialog and return the user's choice.
         */
        override fun answer(context: Context, input: String): Boolean =
            context.checkSelfPermission(input) == PackageManager.PERMISSION_GRANTED
    }
}
