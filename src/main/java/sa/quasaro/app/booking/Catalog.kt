package sa.quasaro.app.booking

/**
 * The service catalog + platform fees. Prices are halalas held as raw longs behind
 * [ServiceItem.fromPriceHalalas].
 */
object Catalog {
    /** Fixed platform callout fee (VAT-inclusive halalas) — the 49 SAR fee. */
    const val CALLOUT_FEE_HALALAS: Long = 4_900L

    /** Built-in catalog with "from" prices. Names are Arabic. */
    val services: List<ServiceItem> = listOf(
        ServiceItem(code = "AC_SPLIT_CLEAN", nameAr = "تنظيف مكيف سبليت", fromPriceHalalas = 12_000),
        ServiceItem(code = "AC_FREON", nameAr = "تعبئة فريون", fromPriceHalalas = 18_000),
        ServiceItem(code = "AC_REPAIR", nameAr = "إصلاح مكيف", fromPriceHalalas = 15_000),
        ServiceItem(code = "ELEC_OUTAGE", nameAr = "انقطاع كهرباء", fromPriceHalalas = 15_000),
        ServiceItem(code = "ELEC_LIGHTING", nameAr = "تركيب إضاءة", fromPriceHalalas = 12_000),
        ServiceItem(code = "PLUMB_LEAK", nameAr = "إصلاح تسريب", fromPriceHalalas = 20_000),
        ServiceItem(code = "PLUMB_HEATER", nameAr = "سخان مياه", fromPriceHalalas = 18_000),
    )
}
