package sa.quasaro.app.chat

import androidx.compose.ui.unit.dp

private const val CHAT_POLL_MS = 3500L
private const val HALF_DAY = 12
private const val HOUR_11 = 11
private const val HOUR_12 = 12
// Demo merchant text replies.
private val REPLIES = listOf(
    "أبشر، وصلني موقعك وأنا في الطريق",
    "باقي لي تقريبًا ١٠ دقائق وأكون عندك",
    "تمام، شفت الصورة — العدة معي كاملة",
    "وصلت عند البوابة، الرمز معي وداخل الآن",
)

private val SUPPORT_REPLIES = listOf(
    "تم، جاري مراجعة طلبك الآن",
    "شكرًا لتوضيحك — رفعت المشكلة للفريق المختص وسيتم حلها بأسرع وقت",
    "هل تحتاج مساعدة في شيء آخر؟",
)

private val INPUT_H = 48.dp

// Current time as 12-hour "h:mm" with an Arabic AM/PM suffix.
private fun nowAr(): String {
    val c = java.util.Calendar.getInstance()
    val h24 = c.get(java.util.Calendar.HOUR_OF_DAY)
    val m = c.get(java.util.Calendar.MINUTE)
    // Hours 0 to 11 get the morning suffix and 12 to 23 the evening one.
    val suffix = if (h24 < 12) "ص" else "م"
    // Maps 0..23 onto 1..12 with no zero hour: midnight 0 gives 12, noon 12 gives 12, and 13 gives
    // 1.
    val h = (h24 + 11) % 12 + 1
    return "%d:%02d %s".format(h, m, suffix)
}
