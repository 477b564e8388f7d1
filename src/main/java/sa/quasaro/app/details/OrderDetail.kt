/*
 * Holds one order's record and derives its total and VAT in halalas from the base, callout and
 * variation amounts.
 */
package sa.quasaro.app.details

import sa.quasaro.app.booking.QuoteDisplay
import sa.quasaro.design.component.SnBadgeTone

/** Full order record. */
data class OrderDetail(
    val id: String, val serviceAr: String, val statusAr: String, val tone: SnBadgeTone,
    val dateAr: String, val providerName: String, val providerPhotoUrl: String, val providerRating: Double,
    val baseHalalas: Long, val calloutHalalas: Long, val variationAr: String?, val variationHalalas: Long,
    val invoiceNo: String?, val rated: Int, val phase: OrderPhase = OrderPhase.COMPLETED,
    val cancelReasonAr: String? = null,
) {
    /**
     * Recomputed on each read, for example base 10000 plus callout 2500 plus variation 0 gives
     * 12500; variationHalalas is added even when variationAr is null.
     */
    val totalHalalas: Long get() = baseHalalas + calloutHalalas + variationHalalas
    /**
     * Takes VAT from the combined total rather than from each amount separately.
     */
    val vatHalalas: Long get() = QuoteDisplay.vatPortion(totalHalalas)   // VAT portion of the total
}
