package sa.quasaro.app.wallet

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import sa.quasaro.app.auth.SessionStore
import sa.quasaro.app.auth.TransportFailure
import sa.quasaro.app.net.AppBackendConfig
import java.net.HttpURLConnection
import java.net.URL

/**
 * Wallet balance, transaction history and top-up over HTTP, sending the current
 * session's access token as a bearer Authorization header.
 *
 * The response body is read even on a non-2xx status, so the server's Arabic
 * error message can be surfaced instead of a bare status-only error.
 */
class RealWalletTransport(
    private val baseUrl: String = AppBackendConfig.backendUrl("https://wallet-api.example"),
) : WalletTransport {

    override suspend fun balance(): Result<WalletBalance> =
        request("GET", "/v1/wallet", null).map(WalletJson::balance)

    override suspend fun transactions(): Result<List<WalletTx>> =
        request("GET", "/v1/wallet/transactions", null).map(WalletJson::transactions)

    override suspend fun topUp(halalas: Long): Result<WalletBalance> =
        request("POST", "/v1/wallet/topup") { put("amount_halalas", halalas) }
            .map(WalletJson::balance)

    private suspend fun request(
        method: String,
        path: String,
        body: (JSONObject.() -> Unit)?,
    ): Result<String> = withContext(Dispatchers.IO) {
        // Any other exception (bad URL, timeout, I/O) ends up as the generic Arabic connection
        // message; a TransportFailure passes through unchanged.
        runCatching {
            val conn = URL(baseUrl + path).openConnection() as HttpURLConnection
            try {
                conn.apply {
                    requestMethod = method
                    connectTimeout = TIMEOUT_MS
                    readTimeout = TIMEOUT_MS
                    // With no current session the request goes out without an Authorization
                    // header.
                    SessionStore.current?.let {
                        setRequestProperty("Authorization", "Bearer ${it.accessToken}")
                    }
                    if (body != null) {
                        setRequestProperty("Content-Type", "application/json")
                        // Must be set before the output stream is opened.
                        doOutput = true
                        outputStream.use { os ->
                            os.write(JSONObject().apply(body).toString().encodeToByteArray())
                        }
                    }
                }
                val code = conn.responseCode
                // A non-2xx status can give a null error stream; the body then reads as empty text
                // instead of throwing.
                val stream = if (code in 200..299) conn.inputStream else conn.errorStream
                val text = stream?.bufferedReader(Charsets.UTF_8)?.readText().orEmpty()
                // On failure, throw the server's Arabic message; other errors are
                // mapped to a generic connection message below.
                if (code !in 200..299) throw TransportFailure(WalletJson.errorMessageAr(text))
                text
            } finally {
                // Runs on success and on every throw, so the connection is always released.
                conn.disconnect()
            }
        }.recoverCatching { t ->
            throw if (t is TransportFailure) t
            else TransportFailure("تعذر الاتصال — تأكد من الإنترنت وحاول مرة ثانية")
        }
    }

    private companion object {
        /**
         * Applied separately to connect and read, so one request can take up to about 20 seconds.
         */
        const val TIMEOUT_MS = 10_000
    }
}
