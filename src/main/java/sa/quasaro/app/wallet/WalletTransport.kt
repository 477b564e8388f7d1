package sa.quasaro.app.wallet

/**
 * Transport boundary for the backend wallet endpoints. Every method returns a
 * [Result].
 */
interface WalletTransport {
    /** Current balance and held amount. */
    suspend fun balance(): Result<WalletBalance>

    /** Tops the balance up by [halalas] and returns the fresh [WalletBalance]. */
    suspend fun topUp(halalas: Long): Result<WalletBalance>

    /** The wallet activity feed. */
    suspend fun transactions(): Result<List<WalletTx>>
}
