package sa.quasaro.app.chat

/** Delivery state of a chat message. */
enum class Receipt { SENT, DELIVERED, READ }
