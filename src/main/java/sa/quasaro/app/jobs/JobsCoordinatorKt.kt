@file:JvmName("JobsCoordinatorKt")

package sa.quasaro.app.jobs

import sa.quasaro.app.tracking.TrackedStatus
import sa.quasaro.app.tracking.TrackingState

/** Map a server [JobSnapshot] onto the client [TrackingState] it renders. */
fun JobSnapshot.toTrackingState() = TrackingState(
    serviceLabelAr = serviceLabelAr,
    status = status ?: TrackedStatus.SEARCHING,
    providerName = providerName,
    providerPhotoUrl = providerPhotoUrl,
    providerRating = providerRating,
    providerJobs = providerJobs,
    startCode = startCode,
    totalHalalas = totalHalalas,
    pendingVariation = pendingVariation,
)
