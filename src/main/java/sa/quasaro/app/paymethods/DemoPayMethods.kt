package sa.quasaro.app.paymethods

import androidx.compose.runtime.mutableStateListOf

import sa.quasaro.app.net.FeatureApi

/**
 * Shared state: the saved cards list and whether it has been loaded from the server.
 */
object DemoPayMethods {
    val cards = mutableStateListOf<SavedCard>()
    @Volatile var loaded = false

    /** Replaces the list with the server's cards; on failure the list stays as it is. */
    suspend fun refresh() {
        FeatureApi.cards().onSuccess { list ->
            cards.clear()
            cards.addAll(list.map { SavedCard(brandAr(it.brand), it.last4, it.holder, it.id) })
            // Set only after a successful fetch, so it stays false after a failed first load.
            loaded = true
        }
    }

    /** Display Arabic ↔ server enum. */
    fun brandAr(server: String) = when (server) {
        "MADA" -> "مدى"; "VISA" -> "فيزا"; "MASTERCARD" -> "ماستركارد"; else -> server
    }
    /**
     * Unlike brandAr, unknown values do not pass through: any display name other than the three
     * maps to "MADA". A server brand shown as-is therefore round-trips back as "MADA".
     */
    fun brandServer(display: String) = when (display) {
        "مدى" -> "MADA"; "فيزا" -> "VISA"; "ماستركارد" -> "MASTERCARD"; else -> "MADA"
    }
}
