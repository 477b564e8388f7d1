/*
 * Shows chat media items one at a time over a dark scrim, cross-fading between them. The current
 * position lives in a caller-supplied MutableIntState. The chevron buttons write to it, and
 * because invoke reads it, the stage, the counter and the arrows all recompose from that one
 * value. Closing goes back to the caller through onClose, and this class never changes the list
 * itself.
 */
package sa.quasaro.app.chat

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronLeft
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import coil3.compose.AsyncImage
import sa.quasaro.design.component.SnText
import sa.quasaro.design.tokens.Space
import sa.quasaro.design.tokens.TypeScale

/** Full-screen media viewer. */
internal class MediaViewerContent(
    private val items: List<ChatMessage>,
    private val index: MutableIntState,
    private val onClose: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        Box(Modifier.fillMaxSize().background(SCRIM)) {
            // The new item fades in over 220 ms while the old one fades out over 160 ms. items[i]
            // needs the index within 0..lastIndex, and nothing here clamps a value the caller
            // sets.
            AnimatedContent(
                targetState = index.intValue,
                modifier = Modifier.align(Alignment.Center),
                transitionSpec = { fadeIn(tween(220)) togetherWith fadeOut(tween(160)) },
                label = "media",
            ) { i ->
                val item = items[i]
                // Video items go to VideoStage. Other items load imageUrl and keep their aspect
                // ratio within the full width.
                if (item.isVideo) VideoStage(item)
                else AsyncImage(
                    model = item.imageUrl,
                    contentDescription = null,
                    modifier = Modifier.fillMaxWidth(),
                    contentScale = ContentScale.Fit,
                )
            }

            Row(
                Modifier
                    .align(Alignment.TopCenter)
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(Space.S4),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (items.size > 1) {
                    // The counter is 1-based, so index 0 of 3 items reads "1 / 3". It is hidden
                    // when there is only one item.
                    SnText("${index.intValue + 1} / ${items.size}", style = TypeScale.body, color = Color.White)
                }
                // The weighted spacer keeps the close button at the right edge even when no
                // counter is shown.
                Spacer(Modifier.weight(1f))
                CircleButton(onClick = onClose) {
                    Icon(Icons.Outlined.Close, null, tint = Color.White)
                }
            }

            if (items.size > 1) {
                // The forward arrow appears only while a next item exists. With 3 items it shows
                // at index 0 and 1 but not at 2, so the increment never passes lastIndex.
                if (index.intValue < items.lastIndex) {
                    CircleButton(
                        onClick = { index.intValue = index.intValue + 1 },
                        modifier = Modifier.align(Alignment.CenterEnd).padding(Space.S3),
                    ) { Icon(Icons.Outlined.ChevronRight, null, tint = Color.White) }
                }
                // This mirrors the forward arrow: the back arrow is hidden at index 0, so the
                // decrement never goes below zero.
                if (index.intValue > 0) {
                    CircleButton(
                        onClick = { index.intValue = index.intValue - 1 },
                        modifier = Modifier.align(Alignment.CenterStart).padding(Space.S3),
                    ) { Icon(Icons.Outlined.ChevronLeft, null, tint = Color.White) }
                }
            }
        }
    }
}
