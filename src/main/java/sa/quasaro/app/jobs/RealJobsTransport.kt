/*
 * Sends job requests to the backend over HttpURLConnection: each public method builds a path and
 * an optional JSON body and hands them to request. It then either parses the returned text into a
 * JobSnapshot through JobsJson or drops it to Unit. Network and HTTP errors reach callers as a
 * failed Result carrying a TransportFailure.
 */
package sa.quasaro.app.jobs

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import sa.quasaro.app.auth.SessionStore
import sa.quasaro.app.auth.TransportFailure
import sa.quasaro.app.net.AppBackendConfig

/**
 * Each path starts with a slash and is appended to baseUrl as plain text, with no separator
 * handling.
 */
class RealJobsTransport(
    private val baseUrl: String = AppBackendConfig.backendUrl("https://api.example"),
) : JobsTransport {

    override suspend fun create(
        serviceCode: String,
        notes: String?,
        lat: Double?,
        lng: Double?,
        addressText: String?,
    ): Result<JobSnapshot> = request("POST", "/v1/jobs") { json ->
        json.put("service_code", serviceCode)
        // Every created job is sent with the fixed INSTANT dispatch mode.
        json.put("dispatch_mode", "INSTANT")
        if (notes != null) json.put("notes", notes)
        // Coordinates are sent only as a pair, so if either one is null neither is sent.
        if (lat != null && lng != null) json.put("lat", lat).put("lng", lng)
        if (addressText != null) json.put("address_text", addressText)
    }.mapCatching { body -> JobsJson.snapshot(body) }

    /**
     * A null body means no Content-Type header is set and no output stream is opened.
     */
    override suspend fun get(jobId: String): Result<JobSnapshot> =
        request("GET", "/v1/jobs/$jobId", null).mapCatching { body -> JobsJson.snapshot(body) }

    override suspend fun decideVariation(
        jobId: String,
        variationId: String,
        approve: Boolean,
    ): Result<Unit> = request("POST", "/v1/jobs/$jobId/variations/$variationId/decision") { json ->
        json.put("decision", if (approve) "APPROVE" else "REJECT")
    }.map { Unit }

    /**
     * Stars are passed through as given, with no range check here.
     */
    override suspend fun rate(jobId: String, stars: Int): Result<Unit> =
        request("POST", "/v1/jobs/$jobId/rating") { json ->
            json.put("stars", stars)
        }.map { Unit }

    /** Runs a JSON request on the IO dispatcher and returns the raw response
     *  body as a [Result]. Centralizes the Bearer header and the timeout; a
     *  non-success HTTP status fails with a [TransportFailure] built from the
     *  error body, and any other failure becomes a [TransportFailure] carrying
     *  a generic Arabic connection message. */
    private suspend fun request(
        method: String,
        path: String,
        body: ((JSONObject) -> Unit)?,
    ): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            val conn = URL("$baseUrl$path").openConnection() as HttpURLConnection
            try {
                conn.requestMethod = method
                conn.connectTimeout = TIMEOUT_MS
                conn.readTimeout = TIMEOUT_MS
                // With no current session, the request is sent without an Authorization header.
                SessionStore.current?.let {
                    conn.setRequestProperty("Authorization", "Bearer ${it.accessToken}")
                }
                if (body != null) {
                    conn.setRequestProperty("Content-Type", "application/json")
                    conn.doOutput = true
                    val json = JSONObject().also(body)
                    conn.outputStream.use { it.write(json.toString().encodeToByteArray()) }
                }
                // Reading responseCode sends the request; only statuses 200 to 299 count as
                // success.
                val code = conn.responseCode
                val ok = code in 200..299
                // errorStream can be null, and then the empty string is what errorMessageAr
                // receives.
                val text = ((if (ok) conn.inputStream else conn.errorStream)
                    ?.bufferedReader()?.readText()) ?: ""
                if (!ok) throw TransportFailure(JobsJson.errorMessageAr(text))
                text
            } finally {
                // Runs even when the status check throws, so the connection is always released.
                conn.disconnect()
            }
        }.recoverCatching { e ->
            throw when (e) {
                is TransportFailure -> e
                else -> TransportFailure("تعذر الاتصال — تأكد من الإنترنت وحاول مرة ثانية")
            }
        }
    }

    private companion object {
        /**
         * Applied separately to connect and to read, so one call can wait up to about 20 seconds.
         */
        const val TIMEOUT_MS = 10_000
    }
}
