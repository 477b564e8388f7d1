package sa.quasaro.app.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import sa.quasaro.design.Brand
import sa.quasaro.design.Naseej
import sa.quasaro.design.component.SnText
import sa.quasaro.design.icons.SnIcon
import sa.quasaro.design.icons.SnIconName
import sa.quasaro.design.tokens.Radius
import sa.quasaro.design.tokens.Space
import sa.quasaro.design.tokens.TypeScale

@Composable
private fun Bubble(message: ChatMessage, onMediaClick: () -> Unit = {}) {
    val colors = Naseej.colors
    // Corners are topStart, topEnd, bottomEnd, bottomStart; with LTR pinned, the sharp 4dp corner
    // of one's own bubble is bottom-left, the edge it sits against.
    val mineShape = RoundedCornerShape(Radius.lg, Radius.lg, Radius.lg, 4.dp)
    // The sharp 4dp corner here is bottom-right, matching the right-edge placement of incoming
    // bubbles.
    val theirShape = RoundedCornerShape(Radius.lg, Radius.lg, 4.dp, Radius.lg)
    // Bubble placement is pinned to LTR; only the message text is laid out RTL.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Row(Modifier.fillMaxWidth()) {
            // Under the pinned LTR direction, this leading spacer pushes other people's bubbles to
            // the right edge, while the trailing spacer below keeps one's own bubbles on the left.
            if (!message.mine) {
                Spacer(Modifier.weight(1f))
            }
            // Content is aligned to End, which is the right side here because the direction is
            // pinned LTR.
            Column(
                modifier = Modifier
                    .widthIn(max = 300.dp)
                    .clip(if (!message.mine) theirShape else mineShape)
                    .background(if (message.mine) Brand.LogoBlue else colors.surfaceRaised)
                    .padding(Space.s3),
                horizontalAlignment = Alignment.End,
            ) {
                if (message.imageUrl != null) {
                    // The click target wraps both the thumbnail and any play badge, so tapping
                    // either calls onMediaClick.
                    Box(Modifier.clickable(onClick = onMediaClick)) {
                        AsyncImage(
                            model = message.imageUrl,
                            contentDescription = null,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(150.dp)
                                .clip(RoundedCornerShape(Radius.md)),
                            contentScale = ContentScale.Crop,
                        )
                        if (message.isVideo()) {
                            Box(
                                modifier = Modifier
                                    .align(Alignment.Center)
                                    .size(44.dp)
                                    .background(Color.Black.copy(alpha = 0.55f), CircleShape),
                                contentAlignment = Alignment.Center,
                            ) {
                                SnIcon(
                                    SnIconName.Play,
                                    filled = true,
                                    tint = Color.White,
                                    size = 18.dp,
                                )
                            }
                        }
                    }
                    // The gap is added only when an image and text are both present.
                    if (message.text != null) {
                        Spacer(Modifier.height(Space.s2))
                    }
                }
                if (message.text != null) {
                    // Only the text runs RTL, so Arabic wraps and aligns from the right while the
                    // surrounding bubble keeps LTR placement.
                    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                        SnText(
                            message.text,
                            TypeScale.body,
                            color = if (message.mine) Color.White else colors.contentPrimary,
                        )
                    }
                }
                Spacer(Modifier.height(2.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    SnText(
                        message.timeAr,
                        TypeScale.caption,
                        color = if (message.mine) Color.White.copy(alpha = 0.75f) else colors.contentMuted,
                    )
                    // Receipt ticks are shown only on one's own messages.
                    if (message.mine) {
                        Spacer(Modifier.width(4.dp))
                        Ticks(message.receipt)
                    }
                }
            }
            if (message.mine) {
                Spacer(Modifier.weight(1f))
            }
        }
    }
}
