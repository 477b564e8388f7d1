package sa.quasaro.app.chat

import androidx.compose.runtime.snapshots.SnapshotStateList
import org.json.JSONObject
import sa.quasaro.app.net.ApiClient

internal class SendChatMessage(private val chatPath: String, private val text: String, private val messages: SnapshotStateList<ChatMessage>) {
    suspend operator fun invoke() {
        // The server's reply, not the local text, is appended, and only after the post succeeds.
        ApiClient.post(chatPath, JSONObject().put("body", text)).onSuccess { body ->
            messages.add(serverToUi(JSONObject(body)))
        }
    }
}
