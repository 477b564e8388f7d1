/*
 * Wraps the backend's JSON endpoints for profile, notifications, addresses, payment cards, plans
 * and subscriptions, orders and support tickets. Each function builds a JSONObject request body
 * where one is needed, calls the matching ApiClient verb and turns the response text into server
 * model objects. Parsing runs inside mapCatching, so a malformed body or a missing required key
 * becomes a failed Result instead of a thrown exception. Calls that need no response data use map
 * to drop the body. The object keeps no state, so the calls have no required order.
 */
package sa.quasaro.app.net

import org.json.JSONArray
import org.json.JSONObject

/**
 * Endpoints الخادم: ملف التعريف، الإشعارات، العناوين، البطاقات،
 * الاشتراكات، الطلبات، البلاغات. كل الدوال تُرجع Result.
 */
object FeatureApi {

    // ملف التعريف
    suspend fun profileName(): Result<String?> =
        ApiClient.get("/v1/profile").mapCatching {
            // optString yields an empty string for an absent key, so both a missing and a blank
            // name come back as null.
            JSONObject(it).optString("name_ar").takeIf { n -> n.isNotBlank() }
        }

    /**
     * A null mainAddressId leaves the key out of the body entirely rather than sending JSON null.
     */
    suspend fun saveProfile(nameAr: String, mainAddressId: String? = null): Result<Unit> {
        val body = JSONObject().apply {
            put("name_ar", nameAr)
            if (mainAddressId != null) put("main_address_id", mainAddressId)
        }
        return ApiClient.put("/v1/profile", body).map { }
    }

    // الإشعارات
    suspend fun notifications(): Result<List<ServerNotification>> =
        ApiClient.get("/v1/notifications").mapCatching {
            // A malformed body or a missing required key fails the Result.
            val arr = JSONArray(it)
            (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                // title_ar, body_ar and at are required and throw when absent; only banner_url is
                // optional, with blank mapped to null.
                ServerNotification(
                    o.getString("title_ar"),
                    o.getString("body_ar"),
                    o.optString("banner_url").takeIf { b -> b.isNotBlank() },
                    o.getString("at"),
                )
            }
        }

    // العناوين
    suspend fun addresses(): Result<List<ServerAddress>> =
        ApiClient.get("/v1/addresses").mapCatching { parseAddresses(it) }

    /**
     * On success the server's echoed address is parsed, so the returned id comes from the server
     * rather than the arguments.
     */
    suspend fun addAddress(
        labelAr: String, district: String, line: String,
        lat: Double, lng: Double, notes: String?,
    ): Result<ServerAddress> {
        val body = JSONObject().apply {
            put("label_ar", labelAr); put("district", district); put("line", line)
            put("lat", lat); put("lng", lng)
            // Notes that are null or only whitespace, such as "  ", are not sent at all.
            if (!notes.isNullOrBlank()) put("access_notes_ar", notes)
        }
        return ApiClient.post("/v1/addresses", body).mapCatching { parseAddress(JSONObject(it)) }
    }

    suspend fun deleteAddress(id: String): Result<Unit> =
        ApiClient.delete("/v1/addresses/$id").map { }

    /**
     * Shared by addresses() and addAddress(); a missing id, label, district, line or coordinate
     * throws, which the callers' mapCatching turns into a failure.
     */
    private fun parseAddress(o: JSONObject) = ServerAddress(
        o.getString("id"), o.getString("label_ar"), o.getString("district"), o.getString("line"),
        o.getDouble("lat"), o.getDouble("lng"),
        o.optString("access_notes_ar").takeIf { it.isNotBlank() },
    )

    private fun parseAddresses(body: String): List<ServerAddress> {
        val arr = JSONArray(body)
        return (0 until arr.length()).map { parseAddress(arr.getJSONObject(it)) }
    }

    // البطاقات
    suspend fun cards(): Result<List<ServerCard>> =
        ApiClient.get("/v1/payment-methods").mapCatching {
            val arr = JSONArray(it)
            (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                // All four card fields are required strings; one missing key fails the whole list,
                // not just that card.
                ServerCard(o.getString("id"), o.getString("brand"), o.getString("last4"), o.getString("holder_name"))
            }
        }

    suspend fun addCard(brand: String, last4: String, holder: String): Result<ServerCard> {
        // رمز تطويري مؤقت مبني على الوقت بدل رمز مزوّد الدفع
        val body = JSONObject().apply {
            put("psp_token", "tok_dev_" + System.nanoTime())
            put("brand", brand); put("last4", last4); put("holder_name", holder)
        }
        return ApiClient.post("/v1/payment-methods", body).mapCatching {
            val o = JSONObject(it)
            ServerCard(o.getString("id"), o.getString("brand"), o.getString("last4"), o.getString("holder_name"))
        }
    }

    suspend fun deleteCard(id: String): Result<Unit> =
        ApiClient.delete("/v1/payment-methods/$id").map { }

    // الاشتراكات
    suspend fun plans(): Result<List<ServerPlan>> =
        ApiClient.get("/v1/plans").mapCatching {
            val arr = JSONArray(it)
            (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i); val f = o.getJSONArray("features")
                // Prices are read as Long halalas, and every entry in features must be a string or
                // the Result fails.
                ServerPlan(o.getString("id"), o.getString("name_ar"),
                    o.getLong("monthly_halalas"), o.getLong("yearly_halalas"),
                    o.getInt("yearly_discount_bps"),
                    (0 until f.length()).map { j -> f.getString(j) })
            }
        }

    suspend fun mySubscription(): Result<String?> =
        ApiClient.get("/v1/subscription").mapCatching {
            // A blank or absent plan_id is reported as null, so a null success means no active
            // subscription.
            JSONObject(it).optString("plan_id").takeIf { p -> p.isNotBlank() }
        }

    suspend fun subscribe(planId: String, cycle: String): Result<Unit> {
        val body = JSONObject().apply { put("plan_id", planId); put("cycle", cycle) }
        return ApiClient.post("/v1/subscription", body).map { }
    }

    // الطلبات
    suspend fun myOrders(): Result<List<ServerOrder>> =
        ApiClient.get("/v1/jobs").mapCatching {
            val arr = JSONArray(it)
            (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                // provider may be blank and becomes null, but quote_total must be an object
                // carrying both halalas and formatted_ar.
                ServerOrder(
                    o.getString("id"), o.getString("status"),
                    o.getString("service_label_ar"),
                    o.optString("provider").takeIf { p -> p.isNotBlank() },
                    o.getJSONObject("quote_total").getLong("halalas"),
                    o.getJSONObject("quote_total").getString("formatted_ar"),
                )
            }
        }

    /**
     * The request has no body, and the result is the server's formatted cancellation fee text
     * rather than an amount.
     */
    suspend fun cancelOrder(id: String): Result<String> =
        ApiClient.post("/v1/jobs/$id/cancel", null).mapCatching {
            JSONObject(it).getJSONObject("cancellation_fee").getString("formatted_ar")
        }

    // البلاغات
    suspend fun reportIssue(jobId: String?, category: String, textAr: String): Result<String> {
        val body = JSONObject().apply {
            // Leaving jobId null omits job_id, so a ticket can be filed without being tied to an
            // order.
            if (jobId != null) put("job_id", jobId)
            put("category", category); put("text_ar", textAr)
        }
        return ApiClient.post("/v1/support/tickets", body).mapCatching {
            // Only the new ticket's id is returned from the response.
            JSONObject(it).getString("id")
        }
    }
}
