package sa.quasaro.app.tracking

/** A pending service-variation (→ extra charge) the user must explicitly approve or reject. */
data class PendingVariation(
    val reasonAr: String,
    /** Extra charge proposed, in halalas. */
    val amountHalalas: Long,
)
