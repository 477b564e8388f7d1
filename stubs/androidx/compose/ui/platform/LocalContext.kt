// Stand-in: Compose for Desktop has no LocalContext. Same package and name as on Android; the device
// (or a test) provides the activity.
@file:JvmName("AndroidLocalContextKt")

package androidx.compose.ui.platform

import android.content.Context
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

val LocalContext: ProvidableCompositionLocal<Context> =
    staticCompositionLocalOf { error("CompositionLocal LocalContext not present") }
