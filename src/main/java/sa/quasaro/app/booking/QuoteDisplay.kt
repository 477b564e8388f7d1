package sa.quasaro.app.booking

import java.util.Locale

/** Presentation-only number formatting for the booking UI. VAT rounding policy: round-half-up. */
object QuoteDisplay {
    private const val VAT_BPS = 1500L            // 15% VAT in basis points
    private const val HALALAS_PER_RIYAL = 100L
    /**
     * Inclusive total is 115% of net, so VAT = total × 1500 / 11500; e.g. 16,900 halalas gives
     * 2,204 after half-up rounding.
     */
    private const val INCLUSIVE_DENOMINATOR = 10_000L + VAT_BPS

    /** VAT portion of a VAT-inclusive total, rounded half-up. */
    fun vatPortion(totalInclusiveHalalas: Long): Long =
        Math.floorDiv(totalInclusiveHalalas * VAT_BPS + INCLUSIVE_DENOMINATOR / 2, INCLUSIVE_DENOMINATOR)

    /** "12,000.00 ر.س" — Latin grouping, Arabic SAR, 2dp — the Arabic-brand money display. */
    fun formatRiyals(halalas: Long): String =
        "%,d.%02d ر.س".format(Locale.ROOT, halalas / HALALAS_PER_RIYAL, halalas % HALALAS_PER_RIYAL)
}
