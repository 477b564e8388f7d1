/*
 * Renders a dismissable banner from a NoticeData and picks its colour and icon from the kind.
 * Success maps to stateSuccess with a check icon, and Error maps to stateDanger with an error
 * icon. The banner holds no state of its own: the caller keeps the NoticeData and sets it to null
 * in `onDismiss` to hide it. Its live-region semantics let accessibility services announce the
 * banner when it appears, without interrupting current speech.
 */
package sa.quasaro.design.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import sa.quasaro.design.Naseej
import sa.quasaro.design.tokens.Radius
import sa.quasaro.design.tokens.Space
import sa.quasaro.design.tokens.TypeScale
import sa.quasaro.design.tokens.Sizes

/** Kind of an [SnNotice]: sets its colour and icon. */
enum class SnNoticeKind { Success, Error }

/** What an [SnNotice] shows. */
data class NoticeData(val kind: SnNoticeKind, val titleAr: String, val messageAr: String)

/**
 * Full-width banner for the result of an action; shows nothing when [notice] is null.
 * Tapping it calls [onDismiss]. It stays until dismissed.
 */
@Composable
fun SnNotice(notice: NoticeData?, onDismiss: () -> Unit) {
    /**
     * A null notice composes nothing, so callers can place this call unconditionally.
     */
    if (notice == null) return
    val colors = Naseej.colors
    /**
     * Only two kinds exist, so anything that is not Success gets the danger colour.
     */
    val tone = if (notice.kind == SnNoticeKind.Success) colors.stateSuccess else colors.stateDanger
    val shape = RoundedCornerShape(Radius.lg)
    /**
     * The first padding comes before clip and background, so it acts as an outer margin. The
     * padding at the end of the chain is the inner spacing.
     */
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(Space.S4)
            .clip(shape)
            // Opaque surface first, so the banner stays readable over other content.
            .background(colors.surfaceRaised)
            .background(tone.copy(alpha = 0.12f))
            .border(1.dp, tone.copy(alpha = 0.5f), shape)
            .clickable(onClickLabel = "إخفاء", onClick = onDismiss)
            .semantics { liveRegion = LiveRegionMode.Polite }
            .padding(Space.S4),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val success = notice.kind == SnNoticeKind.Success
        // The icon's description is null because the title text already carries the meaning.
        Icon(
            if (success) Icons.Outlined.CheckCircle else Icons.Outlined.ErrorOutline,
            contentDescription = null,
            modifier = Modifier.size(Sizes.iconMd),
            tint = tone,
        )
        Spacer(Modifier.width(Space.S3))
        // weight(1f) gives the text the width left after the icon and spacer, so a long message
        // wraps instead of pushing the icon aside.
        Column(Modifier.weight(1f)) {
            SnText(notice.titleAr, TypeScale.H3)
            // A message that is empty or only whitespace is left out, so a title-only notice has
            // no blank line.
            if (notice.messageAr.isNotBlank()) {
                SnText(notice.messageAr, TypeScale.Caption, color = colors.contentSecondary)
            }
        }
    }
}
