package sa.quasaro.app.tracking

/** Immutable client-side state of one tracked job. */
data class TrackingState(
    val jobLabelAr: String,
    val status: TrackedStatus,
    val providerName: String? = null,
    val providerPhotoUrl: String? = null,
    val providerRating: Double = 0.0,
    val providerJobs: Int = 0,
    val etaMinutes: Int? = null,
    val startCode: String = "0000",
    val totalHalalas: Long,
    val pendingVariation: PendingVariation? = null,
    val ratingStars: Int = 0,
    val ratingSubmitting: Boolean = false,
    val rated: Boolean = false,
)
