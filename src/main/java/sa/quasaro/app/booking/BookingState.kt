package sa.quasaro.app.booking

/** Booking funnel state. Each step carries only what is known at that point. */
sealed interface BookingState {
    /** Step 1 — user browses the catalog and picks a service. */
    data object PickingService : BookingState

    /** Step 2 — service chosen; user writes the issue in Arabic. */
    data class EnteringDetails(
        val service: ServiceItem,
        val notes: String = "",
        val location: LocationChoice = LocationChoice.CURRENT,
        // Map-picked coordinate when [location] == MAP_PICK (else null).
        val pickedLat: Double? = null,
        val pickedLng: Double? = null,
    ) : BookingState

    /**
     * Step 3 — quote shown (VAT-inclusive halalas). The total and VAT are DERIVED from
     * fromPriceHalalas + CALLOUT_FEE_HALALAS — no parallel literal totals that could go stale.
     */
    data class Reviewing(
        val service: ServiceItem,
        val notes: String,
        val confirming: Boolean = false,
        val submitting: Boolean = false,
        // Arabic error message shown on the Reviewing step, if any.
        val errorAr: String? = null,
        // Map-picked coordinate, if any.
        val pickedLat: Double? = null,
        val pickedLng: Double? = null,
    ) : BookingState {
        /** Quoted total = service `fromPrice` + fixed callout fee (VAT-inclusive). */
        val totalHalalas: Long get() = service.fromPriceHalalas + Catalog.CALLOUT_FEE_HALALAS
        /** Derived VAT — rounded per the 15%-inclusive display policy, never a hardcoded constant. */
        val vatHalalas: Long get() = QuoteDisplay.vatPortion(totalHalalas)
    }

    /** Terminal — job created. */
    data class Submitted(val service: ServiceItem, val jobId: String) : BookingState

    /** Where the service visit should happen. */
    enum class LocationChoice { CURRENT, MAIN_ADDRESS, MAP_PICK }
}
