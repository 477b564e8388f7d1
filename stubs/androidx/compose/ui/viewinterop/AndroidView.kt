// Stand-in for Android's AndroidView (Compose for Desktop cannot host an Android View): it builds the view once
// with the factory and runs update after each composition, so the app's view logic runs, and shows a plain
// solid placeholder where the view would draw.
package androidx.compose.ui.viewinterop

import android.content.Context
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

@Composable
fun <T : View> AndroidView(factory: (Context) -> T, modifier: Modifier = Modifier, update: (T) -> Unit = {}) {
    val context = LocalContext.current
    val view = remember { factory(context) }
    // Runs update after every recomposition, with its state reads untracked; the library reruns
    // update whenever state it reads changes.
    SideEffect { update(view) }
    // Takes its size only from modifier, so it measures zero without a size modifier; the library
    // sizes to the view, which here is never attached or drawn.
    Box(modifier.background(Color(0xFFB8C7DC)))
}
