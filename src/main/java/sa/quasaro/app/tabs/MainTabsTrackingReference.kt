/*
 * Adapts a JobsCoordinator into a function of one TrackingEvent, so it can be passed wherever such
 * a callback is expected; each call forwards the event to dispatchTracking.
 */
package sa.quasaro.app.tabs

import sa.quasaro.app.jobs.JobsCoordinator
import sa.quasaro.app.tracking.TrackingEvent

class MainTabsTrackingReference(
    private val receiver: JobsCoordinator
) : (TrackingEvent) -> Unit {
    override fun invoke(event: TrackingEvent) = receiver.dispatchTracking(event)
}
