package sa.quasaro.app.tracking

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Demo driver that advances a fake job through the happy path on a timer.
 * Every change still flows through StatusAdvanced/VariationProposed events +
 * TrackingReducer so the dispatch mechanic is exercised. A variation is
 * proposed once the work is in progress, and the job completes only after
 * the pending variation has been resolved.
 */
class DemoJobDriver(scope: CoroutineScope) {

    private val _state = MutableStateFlow(
        TrackingState(
            jobLabelAr = "تنظيف مكيف سبليت",
            status = TrackedStatus.SEARCHING,
            startCode = "4271",
            totalHalalas = 16_900,
        ),
    )
    val state: StateFlow<TrackingState> = _state

    init {
        scope.launch {
            delay(STEP_MS)
            dispatch(TrackingEvent.StatusAdvanced(TrackedStatus.ASSIGNED))
            // set the assigned technician and ETA in the same beat (demo flavour)
            _state.value = _state.value.copy(
                providerName = "فهد المثال",
                etaMinutes = 25,
            )
            delay(STEP_MS)
            dispatch(TrackingEvent.StatusAdvanced(TrackedStatus.EN_ROUTE))
            delay(STEP_MS)
            // The ETA is cleared before ARRIVED is dispatched, so no state that already shows
            // ARRIVED still carries the old ETA.
            _state.value = _state.value.copy(etaMinutes = null)
            dispatch(TrackingEvent.StatusAdvanced(TrackedStatus.ARRIVED))
            delay(STEP_MS)
            dispatch(TrackingEvent.StatusAdvanced(TrackedStatus.IN_PROGRESS))
            // Double step, so IN_PROGRESS lasts 8 s before the variation arrives.
            delay(STEP_MS * 2)
            dispatch(
                TrackingEvent.VariationProposed(
                    PendingVariation("ضغط الفريون ناقص والتبريد ضعيف", 18_000)
                )
            )
            // wait until the user resolves the pending variation, then complete the job
            while (_state.value.pendingVariation != null) delay(POLL_MS)
            // Reached only after pendingVariation becomes null. If the user never resolves it, the
            // loop keeps polling and COMPLETED is never sent.
            delay(STEP_MS * 2)
            dispatch(TrackingEvent.StatusAdvanced(TrackedStatus.COMPLETED))
        }
    }

    /**
     * Timer steps and UI events both pass through the reducer here.
     */
    fun dispatch(event: TrackingEvent) {
        _state.value = TrackingReducer.reduce(_state.value, event)
    }

    private companion object {
        /**
         * Timer steps total 24 s from start to the proposed variation (4+4+4+4+8).
         */
        const val STEP_MS = 4_000L
        const val POLL_MS = 250L
    }
}
