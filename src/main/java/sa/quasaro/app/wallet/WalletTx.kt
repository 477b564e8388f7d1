package sa.quasaro.app.wallet

/** One entry of the wallet activity feed. */
data class WalletTx(
    val kind: String,
    val amountFormattedAr: String,
    /** Null when the entry has no job. */
    val jobId: String?,
    val at: String,
)
