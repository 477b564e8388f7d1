package sa.quasaro.app.jobs

import sa.quasaro.app.tracking.PendingVariation
import sa.quasaro.app.tracking.TrackedStatus

/**
 * Snapshot of one job as shown on a card.
 */
data class JobSnapshot(
    val id: String,
    val status: TrackedStatus?,
    val serviceLabelAr: String,
    val provider: String?,
    /** Provider avatar URL, or null. */
    val providerPhotoUrl: String? = null,
    /** Provider rating; 0.0 when none is known. */
    val providerRating: Double = 0.0,
    /** Provider's completed job count. */
    val providerJobs: Int = 0,
    /** Start code for the job. */
    val startCode: String,
    /** Order total in halalas. */
    val totalHalalas: Long,
    /** The open price variation, or null. */
    val variation: PendingVariation?,
    /** Id of the pending variation, or null. */
    val pendingVariationId: String?
)
