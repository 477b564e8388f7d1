package sa.quasaro.app.wallet

import sa.quasaro.app.booking.QuoteDisplay

/**
 * Ledger de المحفظة التجريبية — المبالغ بالهللة. مُهيّأة دائماً صفرية.
 */
object DemoWallet {
    var availableHalalas: Long = 0
    var heldHalalas: Long = 0
    /**
     * Entries are appended oldest first, so readers wanting newest first must reverse a copy.
     */
    val transactions = mutableListOf<WalletTx>()

    fun formatted(h: Long): String = QuoteDisplay.formatRiyals(h)

    /** يصفّر حالة المحفظة. */
    fun reset() {
        availableHalalas = 0
        heldHalalas = 0
        transactions.clear()
    }
}
