package sa.quasaro.app.wallet

/** Wallet balance in halalas, with the Arabic formatted amounts. */
data class WalletBalance(
    val availableHalalas: Long,
    val availableFormattedAr: String,
    val heldHalalas: Long,
    val heldFormattedAr: String,
)
