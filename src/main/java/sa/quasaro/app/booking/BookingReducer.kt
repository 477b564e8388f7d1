/*
 * Computes the next booking state from the current state and an event with no side effects: each
 * state reacts only to its own events and returns itself unchanged for the rest, and Submitted
 * ignores everything. stepOf maps Submitted to 3 as well, so a step indicator stays on the last
 * step.
 */
package sa.quasaro.app.booking

/**
 * Pure reducer for booking transitions: pick → details → review → submitted.
 */
object BookingReducer {
    fun reduce(state: BookingState, event: BookingEvent): BookingState = when (state) {
        is BookingState.PickingService -> when (event) {
            is BookingEvent.ServicePicked -> BookingState.EnteringDetails(event.service)
            else -> state
        }
        is BookingState.EnteringDetails -> when (event) {
            is BookingEvent.NotesChanged -> state.copy(notes = event.notes)
            is BookingEvent.LocationPicked -> state.copy(location = event.location)
            // Exact point picked on the map.
            is BookingEvent.MapPointPicked -> state.copy(
                location = BookingState.LocationChoice.MAP_PICK,
                pickedLat = event.lat,
                pickedLng = event.lng,
            )
            // The review state takes the service, notes and map coordinates; the location choice
            // itself is not passed.
            BookingEvent.DetailsConfirmed -> BookingState.Reviewing(
                service = state.service,
                notes = state.notes,
                pickedLat = state.pickedLat,
                pickedLng = state.pickedLng,
            )
            // Going back from details discards the chosen service and notes.
            BookingEvent.BackPressed -> BookingState.PickingService
            else -> state
        }
        is BookingState.Reviewing -> when (event) {
            // Clearing errorAr hides a previous failure message when the user retries.
            BookingEvent.ConfirmRequested -> state.copy(confirming = true, errorAr = null)
            BookingEvent.ConfirmDismissed -> state.copy(confirming = false)
            is BookingEvent.SubmitSucceeded ->
                BookingState.Submitted(state.service, event.jobId)
            is BookingEvent.SubmitFailed ->
                state.copy(confirming = false, submitting = false, errorAr = event.messageAr)
            // Takes effect only after ConfirmRequested has set confirming; otherwise the event is
            // dropped.
            BookingEvent.BookingConfirmed ->
                if (state.confirming) state.copy(submitting = true) else state
            // Only service and notes are carried back, so the location choice and map point are
            // not restored.
            BookingEvent.BackPressed ->
                BookingState.EnteringDetails(
                    state.service,
                    state.notes,
                )
            else -> state
        }
        is BookingState.Submitted -> state
    }

    /** Numeric step 1–3 of the booking flow. */
    fun stepOf(state: BookingState): Int = when (state) {
        is BookingState.PickingService -> 1
        is BookingState.EnteringDetails -> 2
        is BookingState.Reviewing -> 3
        is BookingState.Submitted -> 3
    }
}
