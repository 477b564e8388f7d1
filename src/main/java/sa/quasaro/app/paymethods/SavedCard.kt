package sa.quasaro.app.paymethods

/** One saved card. */
data class SavedCard(val brand: String, val last4: String, val holder: String, val serverId: String? = null)
