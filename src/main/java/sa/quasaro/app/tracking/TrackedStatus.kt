package sa.quasaro.app.tracking

/**
 * The customer-tracking status set, including the in-app `VARIATION_PENDING` lock.
 */
enum class TrackedStatus {
    /**
     * VARIATION_PENDING is declared here but left out of TIMELINE.
     */
    SEARCHING, ASSIGNED, EN_ROUTE, ARRIVED, IN_PROGRESS, VARIATION_PENDING, COMPLETED;

    companion object {
        /** Happy-path customer timeline order. VARIATION_PENDING maps onto the In-progress slot. */
        val TIMELINE = listOf(SEARCHING, ASSIGNED, EN_ROUTE, ARRIVED, IN_PROGRESS, COMPLETED)
    }
}
