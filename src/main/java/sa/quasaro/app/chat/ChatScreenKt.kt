package sa.quasaro.app.chat

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.scaleIn
import androidx.compose.animation.slideInVertically
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import java.time.Instant
import java.util.Calendar
import java.util.Date
import org.json.JSONObject

// ── API JSON → model ────────────────────────────────────────────────────────
/** Map a server message object to UI model, deriving local receipt ticks from fields. */
internal fun serverToUi(o: JSONObject): ChatMessage {
    val id = o.getLong("id")
    val mine = o.getBoolean("mine")
    // A missing or whitespace-only field becomes null, not an empty string.
    val body = o.optString("body").ifBlank { null }
    val mediaUrl = o.optString("media_url").ifBlank { null }
    // Pretty print the ISO-8601 timestamp as 12-hour Arabic time. Blank on parse error.
    val time = runCatching {
        val date = Date.from(Instant.parse(o.getString("at")))
        // Calendar uses the device's default time zone, so the shown hour is local time.
        val cal = Calendar.getInstance().apply { this.time = date }
        val h24 = cal.get(Calendar.HOUR_OF_DAY); val m = cal.get(Calendar.MINUTE)
        // Maps 0–23 onto 1–12: hour 0 becomes 12, 12 stays 12, 13 becomes 1, 23 becomes 11.
        val h12 = ((h24 + 11) % 12) + 1
        val suffix = if (h24 < 12) "ص" else "م"
        "%d:%02d %s".format(h12, m, suffix)
    }.getOrDefault("")
    return ChatMessage(
        id = id,
        mine = mine,
        body = body,
        mediaUrl = mediaUrl,
        time = time,
        receipt = when {
            // Read is checked first, so a message flagged both read and delivered shows READ. A
            // missing flag throws here, outside the runCatching.
            o.getBoolean("read") -> Receipt.READ
            o.getBoolean("delivered") -> Receipt.DELIVERED
            else -> Receipt.SENT
        },
    )
}

// ── Chat screen ──────────────────────────────────────────────────────────────

/** Animated bubble wrapper. Sent (mine): springs up from below, fades in, scales
 * slightly. Received: slides down from above, fades in. Plays once on first composition. */
@Composable
private fun AnimatedBubble(message: ChatMessage, onMediaClick: () -> Unit = {}) {
    // Starting at false with target true makes the enter animation run on first composition;
    // remember keeps recomposition from replaying it.
    val state = remember { MutableTransitionState(false).apply { targetState = true } }
    val enter = if (message.mine) {
        slideInVertically(animationSpec = spring(dampingRatio = 0.5f, stiffness = 400f), initialOffsetY = { it / 2 }) +
            fadeIn(animationSpec = tween(160), initialAlpha = 0f) +
            scaleIn(animationSpec = tween(200), initialScale = 0.92f)
    } else {
        slideInVertically(animationSpec = tween(320), initialOffsetY = { -it / 2 }) +
            fadeIn(animationSpec = tween(220), initialAlpha = 0f)
    }
    AnimatedVisibility(visibleState = state, enter = enter) { Bubble(message, onMediaClick) }
}
