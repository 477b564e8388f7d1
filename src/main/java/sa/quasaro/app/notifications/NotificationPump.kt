package sa.quasaro.app.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONArray
import sa.quasaro.app.net.ApiClient

/** Polls /v1/notifications and posts a system notification per NEW item while the scope is active. */
object NotificationPump {
    private const val CHANNEL = "naseej_general"
    private var lastSeenAt: String? = null
    private var started = false
    private const val POLL_MS = 30_000L

    fun start(context: Context, scope: CoroutineScope) {
        // Later calls do nothing while the loop runs; once its scope ends, the next call starts again.
        if (started) return
        started = true
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.createNotificationChannel(
            NotificationChannel(CHANNEL, "إشعارات نسيج", NotificationManager.IMPORTANCE_DEFAULT)
        )
        scope.launch {
            try {
                while (isActive) {
                    // A body that does not parse skips the round, as a failed request does.
                    runCatching { pump(context, nm) }
                    delay(POLL_MS)
                }
            } finally {
                started = false
            }
        }
    }

    private suspend fun pump(context: Context, nm: NotificationManager) {
        // A failed request skips this round and leaves lastSeenAt unchanged.
        val raw = ApiClient.get("/v1/notifications").getOrNull() ?: return
        val arr = JSONArray(raw)
        if (arr.length() == 0) return
        // Index 0 is taken as the newest, so the list must arrive newest-first.
        val newest = arr.getJSONObject(0).getString("at")
        // First run: baseline only (don't spam history). Afterwards: notify items newer than seen.
        val prev = lastSeenAt
        if (prev == null) {
            lastSeenAt = newest
            return
        }
        // Ids start in 0..9999 and rise by one per posted item.
        var id = (System.currentTimeMillis() % 10000).toInt()
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            // Stops at the first item not newer than prev. The string comparison assumes "at"
            // values sort lexicographically in time order.
            if (o.getString("at") <= prev) break
            val n = Notification.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(o.getString("title_ar"))
                .setContentText(o.getString("body_ar"))
                .setAutoCancel(true)
                .build()
            nm.notify(id++, n)
        }
        lastSeenAt = newest
    }
}
