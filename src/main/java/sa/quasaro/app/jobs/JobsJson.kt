/*
 * Turns server response bodies into a JobSnapshot and pulls the Arabic error text from an error
 * envelope, falling back to a generic Arabic message when that envelope cannot be read.
 */
package sa.quasaro.app.jobs

import org.json.JSONObject
import sa.quasaro.app.tracking.PendingVariation
import sa.quasaro.app.tracking.TrackedStatus

/** Parses the job and error bodies. */
object JobsJson {

    /**
     * Throws JSONException when id, service_label_ar or quote_total.halalas is missing; the other
     * fields fall back to defaults instead.
     */
    fun snapshot(body: String): JobSnapshot {
        val o = JSONObject(body)
        // Read once so that variation and pendingVariationId are either both null or both taken
        // from the same object.
        val variation = o.optJSONObject("pending_variation")
        // A status name that is not a TrackedStatus constant yields null instead of failing, and
        // absent provider strings become null through ifEmpty.
        return JobSnapshot(
            id = o.getString("id"),
            status = runCatching { TrackedStatus.valueOf(o.getString("status")) }.getOrNull(),
            serviceLabelAr = o.getString("service_label_ar"),
            provider = o.optString("provider").ifEmpty { null },
            providerPhotoUrl = o.optString("provider_photo_url").ifEmpty { null },
            providerRating = o.optDouble("provider_rating", 0.0),
            providerJobs = o.optInt("provider_jobs", 0),
            startCode = o.optString("start_code"),
            totalHalalas = o.getJSONObject("quote_total").getLong("halalas"),
            variation = variation?.let {
                PendingVariation(
                    reasonAr = it.getString("reason_ar"),
                    amountHalalas = it.getJSONObject("total").getLong("halalas"),
                )
            },
            pendingVariationId = variation?.getString("id"),
        )
    }

    /** The Arabic error envelope → message, with a generic fallback. */
    fun errorMessageAr(body: String): String =
        runCatching { JSONObject(body).getJSONObject("error").getString("message_ar") }
            .getOrDefault(GENERIC_AR)

    /** Shown when the network itself fails. */
    const val OFFLINE_AR = "تعذر الاتصال — تأكد من الإنترنت وحاول مرة ثانية"
    private const val GENERIC_AR = "صار خلل عندنا، جاري إصلاحه — حاول بعد قليل"
}
