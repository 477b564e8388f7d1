/*
 * Wraps two ApiClient posts as Results. verify parses the reply as JSON, and a body without
 * access_token becomes a failure through mapCatching instead of a thrown exception.
 */
package sa.quasaro.app.auth

import org.json.JSONObject
import sa.quasaro.app.net.ApiClient

/** Phone sign-in over the backend: a one-time code by SMS, then the code for an access token. */
class RealAuthTransport {
    suspend fun requestCode(phone: String): Result<Unit> =
        ApiClient.post("/v1/auth/otp/request", JSONObject().put("phone", phone)).map { }

    /** Answers the access token. */
    suspend fun verify(phone: String, code: String): Result<String> =
        ApiClient.post("/v1/auth/otp/verify", JSONObject().put("phone", phone).put("code", code))
            .mapCatching { JSONObject(it).getString("access_token") }
}
