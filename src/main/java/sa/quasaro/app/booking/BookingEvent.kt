/*
 * User actions on the booking screens, plus submit outcomes reported back, all fed to
 * BookingReducer.reduce, which ignores any event the current state does not handle.
 */
package sa.quasaro.app.booking

/** Events that drive [BookingState]. */
sealed interface BookingEvent {
    data class ServicePicked(val service: ServiceItem) : BookingEvent
    data class NotesChanged(val notes: String) : BookingEvent
    data class LocationPicked(val location: BookingState.LocationChoice) : BookingEvent
    /** Exact point picked on the map. */
    data class MapPointPicked(val lat: Double, val lng: Double) : BookingEvent
    data object DetailsConfirmed : BookingEvent
    data object BackPressed : BookingEvent
    data object ConfirmRequested : BookingEvent
    data object ConfirmDismissed : BookingEvent
    data object BookingConfirmed : BookingEvent
    data class SubmitSucceeded(val jobId: String) : BookingEvent
    data class SubmitFailed(val messageAr: String) : BookingEvent
}
