/*
 * Serves wallet calls in-process from the shared DemoWallet singleton, waiting FEEL_MS
 * milliseconds before each reply. The read methods return snapshots, while topUp changes the
 * shared balance and transaction log, so every instance sees the same state.
 */
package sa.quasaro.app.wallet

import kotlinx.coroutines.delay

/**
 * WalletTransport محلي يعمل على المحفظة التجريبية (DemoWallet)،
 * مع تأخير قصير قبل كل ردّ.
 */
class MockWalletTransport : WalletTransport {

    override suspend fun balance(): Result<WalletBalance> {
        delay(FEEL_MS)
        return Result.success(snapshot())
    }

    override suspend fun transactions(): Result<List<WalletTx>> {
        delay(FEEL_MS)
        // Copies the log, then reverses it so the newest transaction comes first.
        return Result.success(DemoWallet.transactions.toList().reversed())
    }

    override suspend fun topUp(halalas: Long): Result<WalletBalance> {
        delay(FEEL_MS)
        // A top-up raises only the available balance and leaves the held amount unchanged.
        DemoWallet.availableHalalas += halalas
        DemoWallet.transactions.add(
            WalletTx("TOPUP", DemoWallet.formatted(halalas), null, "الآن"),
        )
        return Result.success(snapshot())
    }

    /**
     * Reads the current totals at call time and formats each one with DemoWallet.formatted.
     */
    private fun snapshot(): WalletBalance = WalletBalance(
        availableHalalas = DemoWallet.availableHalalas,
        availableFormattedAr = DemoWallet.formatted(DemoWallet.availableHalalas),
        heldHalalas = DemoWallet.heldHalalas,
        heldFormattedAr = DemoWallet.formatted(DemoWallet.heldHalalas),
    )

    private companion object {
        const val FEEL_MS = 400L
    }
}
