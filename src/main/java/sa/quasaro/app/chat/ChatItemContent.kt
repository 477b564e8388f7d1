/*
 * Renders one lazy-list chat row as an animated bubble. A media tap stores, in the shared viewer
 * index, the message's position among image-bearing messages.
 */
package sa.quasaro.app.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class ChatItemContent(private val messages: SnapshotStateList<ChatMessage>, private val viewerIndex: MutableState<Int>) {
    @Composable
    operator fun LazyItemScope.invoke(i: Int) {
        val m = messages[i]
        val onMediaTap = remember(i) {
            {
                // Open the viewer at this message's position among media messages
                val gallery = messages.filter { it.imageUrl != null }
                // Example: with messages text A, image B, image C, tapping C gives gallery [B, C]
                // and index 1. An absent id leaves the index unchanged.
                val idx = gallery.indexOfFirst { it.id == messages[i].id }
                if (idx >= 0) viewerIndex.value = idx
            }
        }
        AnimatedBubble(m, onMediaClick = onMediaTap)
    }
}
