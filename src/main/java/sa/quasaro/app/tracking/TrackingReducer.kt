/*
 * Folds each tracking event into a new TrackingState, covering status changes, proposed price
 * variations and the star rating flow; each result becomes the state for the next event.
 */
package sa.quasaro.app.tracking

/**
 * The tracking screen's state machine.
 *
 * Every transition is a pure function of (current state, event).
 */
object TrackingReducer {

    const val MAX_STARS = 5

    fun reduce(state: TrackingState, event: TrackingEvent): TrackingState = when (event) {

        is TrackingEvent.StatusAdvanced ->
            state.copy(status = event.to)

        is TrackingEvent.VariationProposed ->
            state.copy(status = TrackedStatus.VARIATION_PENDING, pendingVariation = event.variation)

        // With no pending variation this is a no-op; otherwise a 10000 total plus a 2500
        // variation, for example, gives 12500 halalas.
        TrackingEvent.VariationApproved -> {
            val pending = state.pendingVariation
            if (pending == null) {
                state
            } else {
                state.copy(
                    status = TrackedStatus.IN_PROGRESS,
                    totalHalalas = state.totalHalalas + pending.amountHalalas,
                    pendingVariation = null,
                )
            }
        }

        TrackingEvent.VariationRejected ->
            state.copy(status = TrackedStatus.IN_PROGRESS, pendingVariation = null)

        is TrackingEvent.RatingStarsChanged ->
            if (state.status != TrackedStatus.COMPLETED || state.rated) {
                state
            } else {
                // Stars change only after COMPLETED and before a rating is saved, clamped so that
                // 7 becomes 5.
                state.copy(ratingStars = event.stars.coerceIn(0, MAX_STARS))
            }

        // Needs 1 to 5 stars, so the default of 0 is refused.
        TrackingEvent.RatingSubmitted ->
            if (state.ratingStars !in 1..MAX_STARS || state.rated) state
            else state.copy(ratingSubmitting = true)

        // Success marks the job as rated, which then blocks further star changes and submissions.
        TrackingEvent.RatingSucceeded ->
            state.copy(ratingSubmitting = false, rated = true)

        // Failure does not mark the review as saved; the stars stay as they are.
        TrackingEvent.RatingFailed ->
            state.copy(ratingSubmitting = false)
    }
}
