package sa.quasaro.app.booking

/** A bookable service. Prices are VAT-inclusive halalas; [fromPriceHalalas] is the catalog "from-price". */
data class ServiceItem(
    val code: String,
    val nameAr: String,
    val fromPriceHalalas: Long, // halalas (e.g. 12_000 = 120.00 SAR)
)
