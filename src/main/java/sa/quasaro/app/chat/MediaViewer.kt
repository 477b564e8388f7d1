/*
 * Shows chat media in a full-width dialog and draws a simulated video player. MediaViewer clamps
 * the start position into a remembered index state. It passes the items, that state and the close
 * callback to MediaViewerContent, then invokes the composable it returns. VideoStage keeps
 * playing, muted and progress state local to its composition, and a LaunchedEffect keyed on
 * playing advances progress. The progress value drives both time labels and the animated fill bar,
 * while CircleButton and the Canvas glyph functions draw the controls.
 */
package sa.quasaro.app.chat

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil3.compose.AsyncImage
import kotlinx.coroutines.delay
import sa.quasaro.design.Brand
import sa.quasaro.design.component.SnText
import sa.quasaro.design.icons.SnIcon
import sa.quasaro.design.icons.SnIconName
import sa.quasaro.design.tokens.Space
import sa.quasaro.design.tokens.TypeScale
import sa.quasaro.design.tokens.Sizes

/**
 * Dialog viewer for chat media items, opened at [startIndex].
 */
@Composable
fun MediaViewer(
    items: List<ChatMessage>,
    startIndex: Int,
    onClose: () -> Unit,
) {
    // The items list must not be empty, because lastIndex is then -1 and coerceIn throws when its
    // maximum is below its minimum; otherwise startIndex 7 with three items becomes 2, and -1
    // becomes 0. With no remember key, the index keeps its value even if startIndex later changes.
    val index = remember { mutableIntStateOf(startIndex.coerceIn(0, items.lastIndex)) }
    // This is read outside the Dialog so that the value comes from the caller's composition rather
    // than the dialog window's.
    val layoutDirection = LocalLayoutDirection.current
    // Turning off usePlatformDefaultWidth lets the content span the full window width instead of
    // the platform's narrower dialog width.
    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        // Re-provide the caller's layout direction inside the dialog.
        CompositionLocalProvider(LocalLayoutDirection provides layoutDirection) {
            MediaViewerContent(items, index, onClose)()
        }
    }
}

@Composable
internal fun VideoStage(item: ChatMessage) {
    // Playback is simulated.
    var playing by remember { mutableStateOf(false) }
    var muted by remember { mutableStateOf(false) }
    var progress by remember { mutableFloatStateOf(0f) }

    // Each change of playing cancels the running loop at its delay and starts a new one. Each 100
    // ms tick adds 0.003, so going from 0 to 1 takes about 334 ticks, roughly 33.4 seconds.
    LaunchedEffect(playing) {
        while (playing && progress < 1f) {
            delay(TICK_MS)
            progress = (progress + TICK_STEP).coerceAtMost(1f)
        }
        // Stopping at the end changes the effect key, which starts a new effect that skips the
        // loop because playing is false.
        if (progress >= 1f) playing = false
    }

    Column(Modifier.fillMaxWidth()) {
        Box(Modifier.fillMaxWidth()) {
            AsyncImage(
                model = item.imageUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxWidth(),
                contentScale = ContentScale.Fit,
            )
            // Pressing play after the end first rewinds progress to 0, so playback restarts. The
            // toggle of playing runs on every click, not only when progress is rewound.
            CircleButton(
                onClick = { if (progress >= 1f) progress = 0f; playing = !playing },
                modifier = Modifier.align(Alignment.Center),
                size = 64.dp,
                background = Brand.logoBlue.copy(alpha = 0.92f),
            ) {
                // The pause glyph shows while playing, and the play icon shows otherwise.
                if (playing) PauseGlyph()
                else SnIcon(SnIconName.Play, tint = Color.White, size = Sizes.iconMd)
            }
        }

        Spacer(Modifier.height(Space.s3))
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = Space.s4)
                .navigationBarsPadding(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // This label shows elapsed time for the current progress, while the label after the
            // track always shows the full length.
            SnText(timeLabel(progress), style = TypeScale.caption, color = Color.White)
            Spacer(Modifier.width(Space.s3))
            Box(
                Modifier
                    .weight(1f)
                    .height(4.dp)
                    .background(Color.White.copy(alpha = 0.25f), RoundedCornerShape(2.dp)),
            ) {
                // The animation smooths the 100 ms jumps in progress, and the value is used as the
                // fraction of the track width that is filled.
                val animated by animateFloatAsState(progress, label = "video_p")
                Box(
                    Modifier
                        .fillMaxWidth(animated)
                        .height(4.dp)
                        .background(Brand.logoAmber, RoundedCornerShape(2.dp)),
                )
            }
            Spacer(Modifier.width(Space.s3))
            SnText(timeLabel(1f), style = TypeScale.caption, color = Color.White)
            Spacer(Modifier.width(Space.s3))
            // In this code, muted only decides which SoundGlyph drawing appears.
            CircleButton(onClick = { muted = !muted }, size = 34.dp) { SoundGlyph(muted) }
        }
    }
}

@Composable
internal fun CircleButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    size: Dp = 40.dp,
    background: Color = Color.White.copy(alpha = 0.16f),
    content: @Composable () -> Unit,
) {
    // Passing null for indication removes the press ripple, and remembering the source keeps it
    // stable across recompositions.
    val interaction = remember { MutableInteractionSource() }
    Box(
        modifier
            .size(size)
            .background(background, CircleShape)
            .clickable(interactionSource = interaction, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { content() }
}

@Composable
internal fun XGlyph() {
    Canvas(Modifier.size(13.dp)) {
        // The canvas is square, so the width serves both axes, and the two corner-to-corner lines
        // form an X. Stroke widths in these glyphs are in pixels, not dp.
        val s = size.width
        drawLine(Color.White, Offset(0f, 0f), Offset(s, s), strokeWidth = 5f, cap = StrokeCap.Round)
        drawLine(Color.White, Offset(s, 0f), Offset(0f, s), strokeWidth = 5f, cap = StrokeCap.Round)
    }
}

@Composable
private fun PauseGlyph() {
    Canvas(Modifier.size(20.dp)) {
        val s = size.width
        // The two vertical bars sit at 30% and 70% of the width and run the full height.
        drawLine(Color.White, Offset(s * 0.3f, 0f), Offset(s * 0.3f, s), strokeWidth = 7f, cap = StrokeCap.Round)
        drawLine(Color.White, Offset(s * 0.7f, 0f), Offset(s * 0.7f, s), strokeWidth = 7f, cap = StrokeCap.Round)
    }
}

@Composable
private fun SoundGlyph(muted: Boolean) {
    Canvas(Modifier.size(16.dp)) {
        val s = size.width
        // The speaker body is a small box from 0.35 to 0.65 of the height that widens into a cone
        // reaching from 0.12 to 0.88 at x 0.55.
        val body = Path().apply {
            moveTo(0f, s * 0.35f)
            lineTo(s * 0.3f, s * 0.35f)
            lineTo(s * 0.55f, s * 0.12f)
            lineTo(s * 0.55f, s * 0.88f)
            lineTo(s * 0.3f, s * 0.65f)
            lineTo(0f, s * 0.65f)
            close()
        }
        drawPath(body, Color.White)
        // When muted, a slash is drawn to the right of the body. Otherwise an arc starting at -50
        // degrees and sweeping 100 degrees, centred on the right-facing direction, draws a sound
        // wave.
        if (muted) {
            drawLine(Color.White, Offset(s * 0.62f, s * 0.25f), Offset(s, s * 0.75f), strokeWidth = 4f, cap = StrokeCap.Round)
        } else {
            drawArc(
                Color.White, -50f, 100f, useCenter = false,
                topLeft = Offset(s * 0.35f, s * 0.15f), size = Size(s * 0.6f, s * 0.7f),
                style = Stroke(width = 4f, cap = StrokeCap.Round),
            )
        }
    }
}

/**
 * The seconds are truncated from a fixed total of 34, so progress 0.5 gives 17 and "0:17", and 1
 * gives "0:34". The minutes digit is always 0.
 */
private fun timeLabel(progress: Float): String {
    val total = 34 // demo duration
    val secs = (total * progress).toInt()
    return "0:%02d".format(secs)
}

/**
 * Together, one tick of TICK_MS and one step of TICK_STEP set the simulated playback speed used by
 * the effect in VideoStage.
 */
private const val TICK_MS = 100L
private const val TICK_STEP = 0.003f
internal val SCRIM = Color(0xF20B1220)
