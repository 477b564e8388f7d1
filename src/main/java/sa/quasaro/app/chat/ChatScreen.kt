/*
 * Shows a two-party chat, either a support thread or a job thread, kept in sync by polling a
 * server endpoint and rendered as animated bubbles with receipt ticks, a media viewer and an
 * attach sheet. Polled JSON goes through serverToUi and is merged into one shared `messages` list.
 * Photos and videos attached on this device are kept in that merge, positioned after the server
 * message they followed. The polling effect, the receipt-and-reply effect, the attach sheet and
 * sendMessage all write that list, and the local ones draw ids from `nextId`. Local ids start at 2
 * and stay below FIRST_SERVER_ID, so list keys from the two sources don't collide.
 */
package sa.quasaro.app.chat

import androidx.compose.ui.unit.dp
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import coil3.compose.AsyncImage
import sa.quasaro.app.net.ApiClient
import sa.quasaro.design.Naseej
import sa.quasaro.design.component.SnBackButton
import sa.quasaro.design.component.SnSheet
import sa.quasaro.design.component.SnText
import sa.quasaro.design.icons.SnIcon
import sa.quasaro.design.icons.SnIconName
import sa.quasaro.design.tokens.Radius
import sa.quasaro.design.tokens.Space
import sa.quasaro.design.tokens.TypeScale
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import sa.quasaro.design.Brand
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.scaleIn
import androidx.compose.animation.slideInVertically
import java.time.Instant
import java.util.Calendar
import java.util.Date
import org.json.JSONObject
import androidx.compose.runtime.LaunchedEffect
import kotlinx.coroutines.delay
import org.json.JSONArray

/**
 * Pause between the end of one poll and the start of the next, so polls never overlap.
 */
private const val CHAT_POLL_MS = 3500L
/**
 * Boundary between id ranges: server ids are at or above it, and ids made on this device from
 * `nextId` are below it.
 */
private const val FIRST_SERVER_ID = 1_000_000L
/**
 * Hours in half a day, used both as the AM/PM cutoff and as the modulus for 12-hour clock
 * conversion.
 */
private const val HALF_DAY = 12
// Demo merchant text replies.
private val REPLIES = listOf(
    "أبشر، وصلني موقعك وأنا في الطريق",
    "باقي لي تقريبًا ١٠ دقائق وأكون عندك",
    "تمام، شفت الصورة — العدة معي كاملة",
    "وصلت عند البوابة، الرمز معي وداخل الآن",
)

/**
 * Canned replies used instead of REPLIES when the screen is in support mode.
 */
private val SUPPORT_REPLIES = listOf(
    "تم، جاري مراجعة طلبك الآن",
    "شكرًا لتوضيحك — رفعت المشكلة للفريق المختص وسيتم حلها بأسرع وقت",
    "هل تحتاج مساعدة في شيء آخر؟",
)

/**
 * Shared by the attach button, the input pill and the send button so all three line up.
 */
private val INPUT_H = 48.dp

// Current time as 12-hour "h:mm" with an Arabic AM/PM suffix.
private fun nowAr(): String {
    val c = Calendar.getInstance()
    val h24 = c.get(Calendar.HOUR_OF_DAY)
    val m = c.get(Calendar.MINUTE)
    val suffix = if (h24 < HALF_DAY) "ص" else "م"
    // Maps 0..23 to 1..12 with no zero hour: 0 gives (11 % 12) + 1 = 12, 12 gives (23 % 12) + 1 =
    // 12, and 13 gives (24 % 12) + 1 = 1.
    val h = (h24 + 11) % HALF_DAY + 1
    return "%d:%02d %s".format(h, m, suffix)
}

@Composable
fun ChatScreen(
    providerName: String,
    providerPhotoUrl: String?,
    onBack: () -> Unit,
    support: Boolean = false,
    jobId: String? = null,
) {
    val scope = rememberCoroutineScope()
    val c = Naseej.colors
    // Real chat always: support or job.
    val real = true
    val messages = remember { mutableStateListOf<ChatMessage>() }
    // Also the key of the polling effect, so switching between support and job, or changing jobId,
    // cancels the running loop and starts one on the new path.
    val chatPath = if (support) "/v1/chat/support" else "/v1/chat/job/$jobId"

    // Poll for real messages every 3.5s; update only if the count or the last receipt changed.
    LaunchedEffect(chatPath) {
        // Runs until the effect is cancelled, when the screen leaves composition or chatPath
        // changes. `delay` is where cancellation takes effect, and a failed fetch is simply
        // retried on the next pass.
        while (true) {
            ApiClient.get(chatPath).onSuccess { resp ->
                val arr = JSONArray(resp)
                val fresh = (0 until arr.length()).map { serverToUi(arr.getJSONObject(it)) }
                // This device's photos and videos are never sent, so they stay after the server
                // message they followed; server ids start at FIRST_SERVER_ID, above the local ones.
                val merged = fresh.toMutableList()
                // Insertion point: it is one past the last server message matched so far, so each
                // local media message lands right after the server message that preceded it.
                var at = 0
                for (m in messages) {
                    val i = merged.indexOfFirst { it.id == m.id }
                    // Example: old list [1000001, 5 (photo), 1000002] and fresh [1000001,
                    // 1000002]. The first match sets at = 1, photo 5 goes in at 1, then 1000002
                    // matches and sets at = 2. The result is [1000001, 5, 1000002]. Local messages
                    // without an image are not carried over.
                    if (i >= 0) at = i + 1 else if (m.id < FIRST_SERVER_ID && m.imageUrl != null) merged.add(at++, m)
                }
                // The list is only replaced when the size or the last message's receipt differs.
                // Changes to earlier messages that leave both equal are not applied until one of
                // those changes.
                if (merged.size != messages.size || merged.lastOrNull()?.receipt != messages.lastOrNull()?.receipt) {
                    messages.clear()
                    messages.addAll(merged)
                }
            }
            delay(CHAT_POLL_MS)
        }
    }

    val input = remember { mutableStateOf("") }
    val attachSheet = remember { mutableStateOf(false) }
    val viewerIndex = remember { mutableStateOf<Int?>(null) }
    val listState = rememberLazyListState()
    // Counter for locally created ids. It is post-incremented at each use, so every local message
    // gets a distinct id starting at 2.
    val nextId = remember { mutableStateOf(2L) }

    // Scroll to the newest message; a sent message then goes SENT → DELIVERED → READ,
    // and the other party answers with a canned reply.
    LaunchedEffect(messages.size) {
        // Keyed on the size, so any add or removal relaunches this effect and cancels a run still
        // waiting in its delays. An empty list scrolls to index 0.
        listState.animateScrollToItem(maxOf(messages.size - 1, 0))
        val last = messages.lastOrNull() ?: return@LaunchedEffect
        // Only a message of ours still at SENT starts the sequence. Once the reply is added, the
        // size change relaunches the effect, and the new last message is not ours, so it stops
        // there.
        if (!last.mine || last.receipt != Receipt.SENT) return@LaunchedEffect
        delay(700)
        // Writes a copy of the captured message into whatever is at the last index, replacing the
        // element rather than mutating it, so the snapshot list notifies observers.
        messages[messages.lastIndex] = last.copy(receipt = Receipt.DELIVERED)
        delay(1600)
        messages[messages.lastIndex] = last.copy(receipt = Receipt.READ)
        delay(1200)
        val replies = if (support) SUPPORT_REPLIES else REPLIES
        messages.add(
            ChatMessage(
                id = nextId.value++,
                mine = false,
                text = replies[(messages.size / 2) % replies.size],
                timeAr = nowAr(),
                receipt = Receipt.READ,
            ),
        )
    }

    // imePadding lifts the whole column, composer included, above the on-screen keyboard.
    Column(Modifier.fillMaxSize().imePadding()) {
        // ── Header
        Row(
            Modifier
                .fillMaxWidth()
                .background(c.surfaceRaised)
                .padding(horizontal = Space.S4, vertical = Space.S3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (support) {
                Box(
                    Modifier.size(40.dp).background(Brand.logoBlue, CircleShape),
                    contentAlignment = Alignment.Center,
                ) { SnIcon(SnIconName.Home, filled = true, tint = Color.White, size = 20.dp) }
                Spacer(Modifier.width(Space.S3))
            } else if (providerPhotoUrl != null) {
                AsyncImage(
                    model = providerPhotoUrl,
                    contentDescription = providerName,
                    modifier = Modifier.size(40.dp).clip(CircleShape),
                    contentScale = ContentScale.Crop,
                )
                Spacer(Modifier.width(Space.S3))
            }
            // Takes all width left between the avatar and the back button, pushing the button to
            // the far end of the row.
            Column(Modifier.weight(1f)) {
                SnText(if (support) "دعم نسيج" else providerName, TypeScale.h3)
                SnText(
                    if (support) "متواجدون الآن — متوسط الرد دقيقتان" else "متصل الآن • في الطريق إليك",
                    TypeScale.caption,
                    color = c.stateSuccess,
                )
            }
            SnBackButton(onBack)
        }

        // ── Messages
        LazyColumn(
            Modifier.weight(1f).fillMaxWidth(),
            state = listState,
            contentPadding = PaddingValues(Space.S4),
            verticalArrangement = Arrangement.spacedBy(Space.S2),
        ) {
            // Items are keyed by message id. Lazy lists require unique keys, which the split
            // between local and server id ranges provides. Stable keys also let an item keep its
            // remembered animation state when the list is rebuilt.
            items(messages.size, key = { messages[it].id }) { idx ->
                // Tapping media opens the viewer at its position among the media messages.
                AnimatedBubble(messages[idx]) {
                    // The viewer index is the count of media messages before this one, which
                    // equals its position in `mediaItems`. For [text, photo, text, video], tapping
                    // index 3 counts one image in take(3) and opens mediaItems[1], the video.
                    viewerIndex.value = messages.take(idx).count { it.imageUrl != null }
                }
            }
        }

        // ── Composer: + · input · send  — one unified height
        Row(
            Modifier
                .fillMaxWidth()
                .background(c.surfaceRaised)
                .padding(horizontal = Space.S3, vertical = Space.S2),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Attach button — separate, same height
            Box(
                Modifier
                    .size(INPUT_H)
                    .clip(CircleShape)
                    .background(c.surfaceSunken)
                    .semantics { contentDescription = "إرفاق" }
                    .clickable { attachSheet.value = true },
                contentAlignment = Alignment.Center,
            ) {
                SnIcon(SnIconName.Plus, tint = c.accentBrand, size = 20.dp)
            }
            Spacer(Modifier.width(Space.S2))
            // Input — identical height, pill corners
            Box(
                Modifier
                    .weight(1f)
                    .height(INPUT_H)
                    .clip(RoundedCornerShape(Radius.full))
                    .background(c.surfaceSunken)
                    .padding(horizontal = Space.S4),
                contentAlignment = Alignment.CenterStart,
            ) {
                // Whatever is typed lives only in `input`. The decoration box draws the
                // placeholder under the field while the text is empty.
                BasicTextField(
                    value = input.value,
                    onValueChange = { input.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(color = c.contentPrimary, fontSize = TypeScale.body.size),
                    maxLines = 4,
                    cursorBrush = SolidColor(c.accentBrand),
                    decorationBox = { inner ->
                        if (input.value.isEmpty()) {
                            SnText("اكتب رسالتك…", TypeScale.body, color = c.contentMuted)
                        }
                        inner()
                    },
                )
            }
            Spacer(Modifier.width(Space.S2))
            // Whitespace-only text counts as empty, which disables the button and keeps the
            // blank-string case out of sendMessage.
            val canSend = input.value.isNotBlank()
            Box(
                Modifier
                    .size(INPUT_H)
                    .clip(CircleShape)
                    .background(if (canSend) Brand.logoBlue else c.surfaceSunken)
                    .semantics { contentDescription = "إرسال" }
                    .clickable(enabled = canSend) {
                        sendMessage(real, scope, messages, input, chatPath, nextId)
                    },
                contentAlignment = Alignment.Center,
            ) {
                SnIcon(
                    SnIconName.Send,
                    filled = canSend,
                    tint = if (canSend) Color.White else c.contentMuted,
                    size = 20.dp,
                )
            }
        }
    }

    // ── Full-screen media viewer (tap an image bubble)
    val mediaItems = messages.filter { it.imageUrl != null }
    viewerIndex.value?.let { i ->
        if (mediaItems.isNotEmpty()) {
            MediaViewer(mediaItems, i) { viewerIndex.value = null }
        }
    }

    // ── Attachment sheet — photo & video only (privacy of both parties)
    SnSheet(visible = attachSheet.value, onDismiss = { attachSheet.value = false }) {
        SnText("إرفاق", TypeScale.h3)
        SnText(
            "الصور والفيديو فقط — حفاظًا على خصوصية الطرفين",
            TypeScale.caption,
            color = c.contentMuted,
        )
        Spacer(Modifier.height(Space.S3))
        // The attached photo is added only locally, with a local id and an image URL. That pairing
        // is what the polling merge keeps.
        AttachOption(SnIconName.Camera, "صورة") {
            messages.add(
                ChatMessage(
                    id = nextId.value++,
                    mine = true,
                    imageUrl = "https://images.unsplash.com/photo-1585129777188-94600bc7b4b3?w=600&q=60",
                    timeAr = nowAr(),
                ),
            )
            attachSheet.value = false
        }
        Spacer(Modifier.height(Space.S2))
        AttachOption(SnIconName.Video, "فيديو") {
            messages.add(
                ChatMessage(
                    id = nextId.value++,
                    mine = true,
                    imageUrl = "https://images.unsplash.com/photo-1581092160562-40aa08e78837?w=600&q=60",
                    isVideo = true,
                    timeAr = nowAr(),
                ),
            )
            attachSheet.value = false
        }
    }
}

@Composable
private fun Bubble(message: ChatMessage, onMediaClick: () -> Unit = {}) {
    val colors = Naseej.colors
    // Corners run topStart, topEnd, bottomEnd, bottomStart. Our bubbles get a small bottom-left
    // corner, theirs a small bottom-right one, each facing the edge the bubble hugs.
    val mineShape = RoundedCornerShape(Radius.lg, Radius.lg, Radius.lg, 4.dp)
    val theirShape = RoundedCornerShape(Radius.lg, Radius.lg, 4.dp, Radius.lg)
    // Bubble placement is pinned to LTR; only the message text is laid out RTL.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Row(Modifier.fillMaxWidth()) {
            if (!message.mine) {
                Spacer(Modifier.weight(1f))
            }
            Column(
                modifier = Modifier
                    .widthIn(max = 300.dp)
                    .clip(if (!message.mine) theirShape else mineShape)
                    .background(if (message.mine) Brand.logoBlue else colors.surfaceRaised)
                    .padding(Space.s3),
                horizontalAlignment = Alignment.End,
            ) {
                if (message.imageUrl != null) {
                    // Only the media area is tappable, so taps on the text or time don't open the
                    // viewer.
                    Box(Modifier.clickable(onClick = onMediaClick)) {
                        AsyncImage(
                            model = message.imageUrl,
                            contentDescription = if (message.isVideo) "فيديو" else "صورة",
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(150.dp)
                                .clip(RoundedCornerShape(Radius.md)),
                            contentScale = ContentScale.Crop,
                        )
                        if (message.isVideo) {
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
                    // The gap is added only when a bubble has both media and text.
                    if (message.text != null) {
                        Spacer(Modifier.height(Space.s2))
                    }
                }
                if (message.text != null) {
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
                    // Receipt ticks are drawn only on our own messages.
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

// ── API JSON → model ────────────────────────────────────────────────────────
/** Map a server message object to UI model, deriving local receipt ticks from fields. */
internal fun serverToUi(o: JSONObject): ChatMessage {
    val id = o.getLong("id")
    val mine = o.getBoolean("mine")
    // A missing or blank body or media_url becomes null, which is how the bubble decides whether
    // to draw text or media.
    val body = o.optString("body").ifBlank { null }
    val mediaUrl = o.optString("media_url").ifBlank { null }
    // Pretty print the ISO-8601 timestamp as 12-hour Arabic time. Blank on parse error.
    val time = runCatching {
        val date = Date.from(Instant.parse(o.getString("at")))
        val cal = Calendar.getInstance().apply { this.time = date }
        val h24 = cal.get(Calendar.HOUR_OF_DAY); val m = cal.get(Calendar.MINUTE)
        val h12 = ((h24 + 11) % HALF_DAY) + 1
        val suffix = if (h24 < HALF_DAY) "ص" else "م"
        "%d:%02d %s".format(h12, m, suffix)
    }.getOrDefault("")
    return ChatMessage(
        id = id,
        mine = mine,
        text = body,
        imageUrl = mediaUrl,
        timeAr = time,
        receipt = when {
            // "read" wins over "delivered", so a message flagged both shows READ. Both keys are
            // read with getBoolean, which throws when a key is absent.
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
internal fun AnimatedBubble(message: ChatMessage, onMediaClick: () -> Unit = {}) {
    // Starting at false with target true makes AnimatedVisibility run the enter transition as soon
    // as the item is composed. Because the state is remembered per composition, an item that
    // leaves the lazy list and comes back animates again.
    val state = remember { MutableTransitionState(false).apply { targetState = true } }
    val enter = if (message.mine) {
        // A bubble of ours starts half its own height below its final spot. An 80-pixel bubble
        // begins 40 pixels lower, and damping 0.5 lets it overshoot slightly before settling.
        slideInVertically(animationSpec = spring(dampingRatio = 0.5f, stiffness = 400f), initialOffsetY = { it / 2 }) +
            fadeIn(animationSpec = tween(160), initialAlpha = 0f) +
            scaleIn(animationSpec = tween(200), initialScale = 0.92f)
    } else {
        // A received bubble starts half its height above its final spot and slides down over 320
        // ms, with no spring.
        slideInVertically(animationSpec = tween(320), initialOffsetY = { -it / 2 }) +
            fadeIn(animationSpec = tween(220), initialAlpha = 0f)
    }
    AnimatedVisibility(visibleState = state, enter = enter) { Bubble(message, onMediaClick) }
}

/** Receipt tick marks for a message. */
@Composable
private fun Ticks(receipt: Receipt) {
    val readTint = Brand.logoAmber
    val plainTint = Color.White.copy(alpha = 0.75f)
    // A single check, plus a second overlapping amber check once the message is read.
    Box(contentAlignment = Alignment.TopStart) {
        // SENT and DELIVERED both draw the same single translucent white check; only READ changes
        // the colour and adds a second check.
        SnIcon(SnIconName.Check, tint = if (receipt == Receipt.READ) readTint else plainTint, size = 13.dp)
        if (receipt == Receipt.READ) {
            SnIcon(
                SnIconName.Check,
                modifier = Modifier.padding(start = 5.dp),
                tint = readTint,
                size = 13.dp,
            )
        }
    }
}

@Composable
private fun AttachOption(icon: SnIconName, label: String, onClick: () -> Unit) {
    val c = Naseej.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Radius.md))
            .background(c.surfaceSunken)
            .clickable(onClick = onClick)
            .padding(Space.s4),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SnIcon(icon, autoMirror = true, tint = c.accentBrand, size = 22.dp)
        Spacer(Modifier.width(Space.s3))
        SnText(label, style = TypeScale.body)
    }
}

/**
 * Sends the typed text and clears the field. With the server, the server's copy is appended
 * (SendChatMessage), and a failed send puts the text back in the field; without it the message is
 * shown locally at once.
 */
private fun sendMessage(
    real: Boolean,
    scope: CoroutineScope,
    messages: SnapshotStateList<ChatMessage>,
    input: MutableState<String>,
    chatPath: String,
    nextId: MutableState<Long>,
) {
    // Clears the field before any network work, so a quick second tap sees blank input and is
    // disabled.
    val text = input.value.trim()
    input.value = ""
    if (real) {
        // Runs in the screen's composition scope, so leaving the screen cancels an in-flight send.
        // On failure the trimmed text is put back, so any surrounding whitespace the user typed is
        // not restored.
        scope.launch { SendChatMessage(chatPath, text, messages)().onFailure { input.value = text } }
    } else {
        messages.add(ChatMessage(id = nextId.value++, mine = true, text = text, timeAr = nowAr()))
    }
}
