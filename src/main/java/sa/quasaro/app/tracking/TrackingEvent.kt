package sa.quasaro.app.tracking

/** Events fed into the pure [TrackingReducer], e.g. by the demo driver. */
sealed interface TrackingEvent {
    /**
     * This carries the target status rather than "next", so the sender decides the order.
     */
    data class StatusAdvanced(val to: TrackedStatus) : TrackingEvent
    /**
     * After this event, the demo driver polls until pendingVariation is null before completing.
     */
    data class VariationProposed(val variation: PendingVariation) : TrackingEvent

    /** Customer taps "approve" on a pending variation. */
    data object VariationApproved : TrackingEvent

    /** Customer taps "reject" on a pending variation. */
    data object VariationRejected : TrackingEvent

    /** Customer picks a star rating on the completed frame. */
    data class RatingStarsChanged(val stars: Int) : TrackingEvent

    /** Customer taps "submit rating". */
    data object RatingSubmitted : TrackingEvent

    /** The rating submission resolved OK. */
    data object RatingSucceeded : TrackingEvent

    /** The rating submission failed. */
    data object RatingFailed : TrackingEvent
}
