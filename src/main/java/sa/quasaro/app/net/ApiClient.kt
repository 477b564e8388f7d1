/*
 * Sends JSON HTTP requests to the backend base URL and returns each response body, or an error,
 * wrapped in a Result. All four public verb functions pass through request, which moves the
 * blocking work onto the IO dispatcher. requestBlock then opens the connection, sets headers,
 * writes any body, reads the reply and disconnects. It reads the shared SessionStore for a bearer
 * token and clears the store on a 401, so later calls are sent without Authorization.
 */
package sa.quasaro.app.net

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import sa.quasaro.app.auth.SessionStore

object ApiClient {
    private const val HTTP_BAD = 400
    private const val TIMEOUT_MS = 12_000
    /**
     * Used as the failure message whenever an error body has no parsable error.message_ar,
     * including an empty body.
     */
    const val OFFLINE_AR = "تعذر الاتصال — تأكد من الإنترنت وحاول مرة ثانية"

    suspend fun get(path: String): Result<String> =
        request("GET", path, null)

    suspend fun post(path: String, body: JSONObject?): Result<String> =
        request("POST", path, body)

    suspend fun put(path: String, body: JSONObject?): Result<String> =
        request("PUT", path, body)

    suspend fun delete(path: String): Result<String> =
        request("DELETE", path, null)

    private suspend fun request(method: String, path: String, body: JSONObject?): Result<String> =
        withContext(Dispatchers.IO) {
            requestBlock(path, method, body)
        }

    /**
     * runCatching turns every thrown exception, such as a timeout, a bad URL or the error() for
     * 4xx/5xx, into a failed Result.
     */
    private fun requestBlock(path: String, method: String, body: JSONObject?): Result<String> = runCatching {
        val url = URL("${AppBackendConfig.BASE_URL}$path")
        val conn = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = method
            connectTimeout = TIMEOUT_MS
            readTimeout = TIMEOUT_MS
            setRequestProperty("Accept", "application/json")
            setRequestProperty("Accept-Language", "ar")
            setRequestProperty("X-App-Key", AppBackendConfig.APP_KEY)
            SessionStore.current?.let { setRequestProperty("Authorization", "Bearer ${it.accessToken}") }
            if (body != null) {
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                outputStream.use { it.write(body.toString().toByteArray()) }
            }
        }
        try {
            val code = conn.responseCode
            // errorStream can be null, and the elvis below then gives an empty text.
            val stream = if (code >= HTTP_BAD) conn.errorStream else conn.inputStream
            val text = stream?.use { inputStream -> inputStream.bufferedReader().readText() } ?: ""
            // An unauthorized response means the stored session token is no longer valid.
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED) SessionStore.clear()
            if (code >= HTTP_BAD) error(errorAr(text))
            text
        } finally {
            conn.disconnect()
        }
    }

    /**
     * For example, a 404 body {"error":{"message_ar":"X"}} yields X, while plain-text or empty
     * bodies yield OFFLINE_AR.
     */
    private fun errorAr(body: String): String = runCatching {
        JSONObject(body).getJSONObject("error").getString("message_ar")
    }.getOrElse { OFFLINE_AR }
}
