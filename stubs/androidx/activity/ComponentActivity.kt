// Stand-in for androidx.activity.ComponentActivity (Google's Maven repository is not reachable here):
// a plain Activity that keeps the composable content given to setContent, for the device or a test to show.
package androidx.activity

import android.app.Activity
import androidx.compose.runtime.Composable

/**
 * Unlike the library class, this has no lifecycle owner, saved state or activity-result registry;
 * it is a plain Activity plus the content field.
 */
open class ComponentActivity : Activity() {
    /** The content passed to [androidx.activity.compose.setContent]. */
    var content: (@Composable () -> Unit)? = null
}
