package sa.quasaro.app.jobs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import sa.quasaro.app.booking.BookingEvent
import sa.quasaro.app.booking.BookingReducer
import sa.quasaro.app.booking.BookingState
import sa.quasaro.app.booking.Catalog
import sa.quasaro.app.tracking.TrackingEvent
import sa.quasaro.app.tracking.TrackingReducer
import sa.quasaro.app.tracking.TrackingState
import sa.quasaro.app.tracking.TrackedStatus

/**
 * Wires booking ↔ the jobs [JobsTransport] ↔ tracking.
 *
 * Flows:
 * - Create → receive a [JobSnapshot] → open the tracking room.
 * - Poll the snapshot and mirror status / provider / start-code / variation.
 * - Rate a job.
 * - Approve / decline a pending variation.
 */
class JobsCoordinator(
    private val scope: CoroutineScope,
    private val transport: JobsTransport,
    /** Tracking poll cadence. */
    private val pollMs: Long = DEFAULT_POLL_MS,
) {

    sealed interface Ui {
        data object Home : Ui
        data class Booking(val state: BookingState) : Ui
        data class Tracking(val state: TrackingState, val jobId: String) : Ui
    }

    private val _ui = MutableStateFlow<Ui>(Ui.Home)
    val ui: StateFlow<Ui> = _ui

    private var pollJob: Job? = null
    private var pendingVariationId: String? = null

    // ---- Navigation ----

    /** Start booking. [preselect] = a service code to jump straight to details. */
    fun startBooking(preselect: String? = null) {
        // An unknown or null code falls back to service picking.
        val service = preselect?.let { code -> Catalog.services.firstOrNull { it.code == code } }
        _ui.value = Ui.Booking(
            if (service != null) BookingState.EnteringDetails(service = service)
            else BookingState.PickingService
        )
    }

    fun backToHome() {
        // Without this, the running poll would switch the screen from Home back to Tracking.
        pollJob?.cancel()
        _ui.value = Ui.Home
    }

    // ---- Booking ----

    /** Dispatch a booking event; on confirm, submit the create then open tracking. */
    fun dispatchBooking(event: BookingEvent) {
        val current = (_ui.value as? Ui.Booking) ?: return
        val next = BookingReducer.reduce(current.state, event)
        _ui.value = Ui.Booking(next)

        val justConfirmed = event is BookingEvent.BookingConfirmed &&
            next is BookingState.Reviewing && next.submitting
        // Only a confirm the reducer accepted as submitting launches a create. This stops a
        // repeated confirm from sending a second job.
        if (!justConfirmed || next !is BookingState.Reviewing) return

        // On success, the UI stays in Booking until the first poll returns.
        scope.launch {
            transport.create(
                serviceCode = next.service.code,
                notes = next.notes.ifBlank { null },
                lat = next.pickedLat,
                lng = next.pickedLng,
                null,
            ).fold(
                onSuccess = { snap ->
                    dispatchBooking(BookingEvent.SubmitSucceeded(snap.id))
                    openTracking(snap.id)
                },
                onFailure = { err ->
                    dispatchBooking(
                        BookingEvent.SubmitFailed(
                            err.message
                                ?: "\u062a\u0639\u0630\u0631 \u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u2014 \u062a\u0623\u0643\u062f \u0645\u0646 \u0627\u0644\u0625\u0646\u062a\u0631\u0646\u062a \u0648\u062d\u0627\u0648\u0644 \u0645\u0631\u0629 \u062b\u0627\u0646\u064a\u0629"
                        )
                    )
                }
            )
        }
    }

    // ---- Tracking + polling ----

    /** Open the tracking room for a created job and start mirroring server state by polling. */
    fun openTracking(jobId: String) {
        // Only one poll loop may run, so two jobs never overwrite each other's tracking screen.
        pollJob?.cancel()
        pollJob = scope.launch {
            while (true) {
                // A failed fetch is skipped and retried after the next delay. The loop runs until
                // backToHome or another openTracking cancels it.
                transport.get(jobId).onSuccess { snap ->
                    pendingVariationId = snap.pendingVariationId
                    // Each successful poll replaces the tracking state with the server's; the
                    // rating being picked or sent here stays, since the snapshot carries none.
                    val local = (_ui.value as? Ui.Tracking)?.takeIf { it.jobId == jobId }?.state
                    val fresh = snap.toTrackingState()
                    _ui.value = Ui.Tracking(
                        if (local == null) fresh
                        else fresh.copy(ratingStars = local.ratingStars, ratingSubmitting = local.ratingSubmitting, rated = local.rated),
                        jobId,
                    )
                }
                delay(pollMs)
            }
        }
    }

    /** Dispatch a tracking event; submits a rating, and approves/declines a pending variation. */
    fun dispatchTracking(event: TrackingEvent) {
        // Results that arrive after leaving tracking are dropped here.
        val current = (_ui.value as? Ui.Tracking) ?: return
        val next = TrackingReducer.reduce(current.state, event)
        _ui.value = current.copy(state = next)

        if (event == TrackingEvent.RatingSubmitted && next.ratingSubmitting) {
            scope.launch {
                transport.rate(current.jobId, next.ratingStars).fold(
                    onSuccess = { dispatchTracking(TrackingEvent.RatingSucceeded) },
                    onFailure = { dispatchTracking(TrackingEvent.RatingFailed) }
                )
            }
        }

        // Taken from the latest successful poll. If no poll has seen a pending variation yet,
        // approve or reject only updates local state and nothing is sent to the transport.
        val varId = pendingVariationId
        val isVariationDecision = event == TrackingEvent.VariationApproved || event == TrackingEvent.VariationRejected
        if (isVariationDecision && varId != null) {
            scope.launch {
                transport.decideVariation(current.jobId, varId, approve = event == TrackingEvent.VariationApproved)
            }
        }
    }

    private companion object {
        /** Default tracking poll delay (2.5 s). */
        const val DEFAULT_POLL_MS = 2_500L
    }
}

/** Map a server [JobSnapshot] onto the client [TrackingState] it renders. */
fun JobSnapshot.toTrackingState() = TrackingState(
    jobLabelAr = serviceLabelAr,
    status = status ?: TrackedStatus.SEARCHING,
    providerName = provider,
    providerPhotoUrl = providerPhotoUrl,
    providerRating = providerRating,
    providerJobs = providerJobs,
    startCode = startCode,
    totalHalalas = totalHalalas,
    pendingVariation = variation,
)
