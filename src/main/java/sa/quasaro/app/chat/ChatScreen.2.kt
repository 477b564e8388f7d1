package sa.quasaro.app.chat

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
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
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
    val chatPath = if (support) "/v1/chat/support" else "/v1/chat/job/$jobId"

    // Poll for real messages every 3.5s; update only if the count or the last receipt changed.
    androidx.compose.runtime.LaunchedEffect(chatPath) {
        // This loop ends only when the effect is cancelled, on leaving composition or when
        // chatPath changes. A failed request leaves the list as it is, and the next poll runs 3.5
        // s later.
        while (true) {
            ApiClient.get(chatPath).onSuccess { resp ->
                val arr = org.json.JSONArray(resp)
                val fresh = (0 until arr.length()).map { serverToUi(arr.getJSONObject(it)) }
                // Only the size and the last receipt are compared. An edit to an earlier message,
                // with the same count and the same last receipt, is not picked up here.
                if (fresh.size != messages.size || fresh.lastOrNull()?.receipt != messages.lastOrNull()?.receipt) {
                    messages.clear()
                    messages.addAll(fresh)
                }
            }
            kotlinx.coroutines.delay(3500)
        }
    }

    val input = remember { mutableStateOf("") }
    val attachSheet = remember { mutableStateOf(false) }
    val viewerIndex = remember { mutableStateOf<Int?>(null) }
    val listState = rememberLazyListState()
    // Ids feed the LazyColumn keys, so every local add takes a fresh value via nextId.value++.
    val nextId = remember { mutableStateOf(2L) }

    // Scroll to the newest message; a sent message then goes SENT → DELIVERED → READ,
    // and the other party answers with a canned reply.
    androidx.compose.runtime.LaunchedEffect(messages.size) {
        // maxOf keeps the target at 0 for an empty list instead of -1.
        listState.animateScrollToItem(maxOf(messages.size - 1, 0))
        // This effect is keyed on messages.size. Receipt updates replace an item in place and do
        // not restart it, while an appended message cancels it and starts over.
        val last = messages.lastOrNull() ?: return@LaunchedEffect
        // Only a message of our own that is still SENT goes through the receipt steps. Anything
        // else only scrolls.
        if (!last.mine || last.receipt != Receipt.SENT) return@LaunchedEffect
        kotlinx.coroutines.delay(700)
        // Both updates copy the captured `last`. Writing at lastIndex relies on no append in
        // between, since an append would have cancelled this run.
        messages[messages.lastIndex] = last.copy(receipt = Receipt.DELIVERED)
        kotlinx.coroutines.delay(1600)
        messages[messages.lastIndex] = last.copy(receipt = Receipt.READ)
        kotlinx.coroutines.delay(1200)
        val replies = if (support) SUPPORT_REPLIES else REPLIES
        messages.add(
            ChatMessage(
                id = nextId.value++,
                mine = false,
                text = replies[(messages.size / 2) % replies.size],
                time = nowAr(),
                receipt = Receipt.READ,
            ),
        )
    }

    // imePadding keeps the composer above the soft keyboard.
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
                    Modifier.size(40.dp).background(sa.quasaro.design.Brand.logoBlue, CircleShape),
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
            // Compose rejects duplicate keys in a lazy list, so message ids must be unique across
            // polled and local messages.
            items(messages.size, key = { messages[it].id }) { idx ->
                // Tapping media opens the viewer at its position among the media messages.
                ChatBubble(messages[idx]) {
                    // The index counts the media messages before this one. For [image, text,
                    // image], tapping item 2 gives 1, the second entry of mediaItems.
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
            // Whitespace-only input counts as empty, so the send button stays disabled.
            val canSend = input.value.isNotBlank()
            Box(
                Modifier
                    .size(INPUT_H)
                    .clip(CircleShape)
                    .background(if (canSend) sa.quasaro.design.Brand.logoBlue else c.surfaceSunken)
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
    // mediaItems is rebuilt from the current list on each composition. The guard keeps the viewer
    // closed when it holds no media.
    viewerIndex.value?.let { i ->
        if (mediaItems.isNotEmpty()) {
            MediaViewer(mediaItems, i) { viewerIndex.value = null }
        }
    }

    // ── Attachment sheet — photo & video only (privacy of both parties)
    SnSheet(open = attachSheet.value, onDismiss = { attachSheet.value = false }) {
        SnText("إرفاق", TypeScale.h3)
        SnText(
            "الصور والفيديو فقط — حفاظًا على خصوصية الطرفين",
            TypeScale.caption,
            color = c.contentMuted,
        )
        Spacer(Modifier.height(Space.S3))
        AttachOption(SnIconName.Camera, "صورة") {
            messages.add(
                ChatMessage(
                    id = nextId.value++,
                    mine = true,
                    imageUrl = "https://images.unsplash.com/photo-1585129777188-94600bc7b4b3?w=600&q=60",
                    time = nowAr(),
                ),
            )
            // The sheet closes right after the add, so one tap adds exactly one message.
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
                    time = nowAr(),
                ),
            )
            attachSheet.value = false
        }
    }
}
