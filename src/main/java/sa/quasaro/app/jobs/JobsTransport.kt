package sa.quasaro.app.jobs

/** The booking + live-status surface. Results carry only [JobSnapshot]. */
interface JobsTransport {
    /**
     * Location fields default to null, so a booking needs only a service code and notes.
     */
    suspend fun create(
        serviceCode: String,
        notes: String?,
        lat: Double? = null,
        lng: Double? = null,
        addressText: String? = null,
    ): Result<JobSnapshot>

    suspend fun get(jobId: String): Result<JobSnapshot>

    /** Rates the job with [stars]. */
    suspend fun rate(jobId: String, stars: Int): Result<Unit>

    /** BOTH the approve and decline paths. */
    suspend fun decideVariation(jobId: String, variationId: String, approve: Boolean): Result<Unit>
}
