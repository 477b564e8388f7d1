package sa.quasaro.app.chat

/**
 * receipt is a var and part of equals, so changing a message's status changes its equality.
 */
data class ChatMessage(
    val id: Long,
    val mine: Boolean,
    /** Text body - null for media-only messages. */
    val text: String? = null,
    /** Image URL - null for text-only messages. */
    val imageUrl: String? = null,
    /** True when [imageUrl] points to a video attachment. */
    val isVideo: Boolean = false,
    val timeAr: String,
    /** Delivery/read status of the message. */
    var receipt: Receipt = Receipt.SENT,
)
