/*
 * Shows content in a full-screen Dialog window split into two parts: a weighted scrim area above,
 * and the sheet column at the bottom. Visibility belongs to the caller. `onDismiss` only reports
 * the request, and the caller must set `visible` to false to close the sheet. The sheet scrolls
 * when its content is taller than the window, so a tall sheet can leave no scrim to tap, but back
 * still dismisses it. The scrim colour covers the whole window, and the sheet paints its own
 * surface over it.
 */
package sa.quasaro.design.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import sa.quasaro.design.Naseej
import sa.quasaro.design.tokens.Radius
import sa.quasaro.design.tokens.Space

/**
 * Modal bottom sheet. While [visible] it opens in its own dialog window, so it can be placed
 * anywhere in a screen; tapping the dimmed area above it or pressing back calls [onDismiss].
 * Nothing is composed while it is hidden.
 */
@Composable
fun SnSheet(
    visible: Boolean,
    onDismiss: () -> Unit,
    dragHandle: Boolean = true,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Returning before the Dialog removes the window, so state remembered inside `content` starts
    // fresh the next time the sheet is shown.
    if (!visible) return
    // A dialog window does not inherit the screen's layout direction, so it is passed on.
    val layoutDirection = LocalLayoutDirection.current
    val colors = Naseej.colors
    // usePlatformDefaultWidth = false lets the window span the full screen width instead of the
    // platform's dialog width, so the scrim and sheet reach the edges.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        CompositionLocalProvider(LocalLayoutDirection provides layoutDirection) {
            // The Column itself carries the dim colour, and the upper Box is the only part where
            // it stays visible.
            Column(Modifier.fillMaxSize().background(SCRIM)) {
                // The scrim is only the area above the sheet, so taps on the sheet never close it.
                Box(
                    Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClickLabel = "إغلاق",
                            onClick = onDismiss,
                        ),
                )
                // Clip and background come first, so the rounded surface extends under the
                // navigation bar. navigationBarsPadding then keeps the content above the bar. The
                // scroll wraps the inner padding, so that padding scrolls with the content.
                Column(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(topStart = Radius.xl, topEnd = Radius.xl))
                        .background(colors.surfaceRaised)
                        .navigationBarsPadding()
                        .verticalScroll(rememberScrollState())
                        .padding(start = Space.S5, end = Space.S5, top = Space.S3, bottom = Space.S6),
                ) {
                    // The handle is only drawn; this code attaches no drag gesture to it.
                    if (dragHandle) {
                        Box(
                            Modifier
                                .align(Alignment.CenterHorizontally)
                                .size(width = 40.dp, height = 4.dp)
                                .background(colors.borderSubtle, RoundedCornerShape(Radius.full)),
                        )
                        Spacer(Modifier.height(Space.S4))
                    } else {
                        // Either branch leaves a gap before the content: S4 after the handle, or
                        // S2 without it.
                        Spacer(Modifier.height(Space.S2))
                    }
                    content()
                }
            }
        }
    }
}

/**
 * Black at 45% alpha, so it dims the screen the same way in light and dark mode.
 */
private val SCRIM = Color.Black.copy(alpha = 0.45f)
