// Stand-in for androidx.core.content.ContextCompat (Google's Maven repository is not reachable here):
// the two members the app calls, answered by the platform Context.
package androidx.core.content

import android.content.Context
import java.util.concurrent.Executor

object ContextCompat {
    @JvmStatic
    fun checkSelfPermission(context: Context, permission: String): Int = context.checkSelfPermission(permission)

    @JvmStatic
    fun getMainExecutor(context: Context): Executor = context.mainExecutor
}
