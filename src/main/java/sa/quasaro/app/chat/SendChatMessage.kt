package sa.quasaro.app.chat

import androidx.compose.runtime.snapshots.SnapshotStateList
import org.json.JSONObject
import sa.quasaro.app.net.ApiClient

internal class SendChatMessage(private val chatPath: String, private val text: String, private val messages: SnapshotStateList<ChatMessage>) {
    /** Fails when the post or its reply fails, so the caller can give the text back. */
    suspend operator fun invoke(): Result<Boolean> =
        // The server's reply, not the local text, is appended, and only after the post succeeds.
        ApiClient.post(chatPath, JSONObject().put("body", text)).mapCatching { body ->
            messages.add(serverToUi(JSONObject(body)))
        }
}
