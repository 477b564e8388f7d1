package sa.quasaro.app.wallet

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Parsing and user-safe error mapping for the `/wallet` API bodies.
 *
 * Keys are snake_case as sent on the wire.
 */
internal object WalletJson {
    /** Fallback when the error body has no readable `error.message_ar`. */
    private const val GENERIC_AR: String = "\u0635\u0627\u0631 \u062e\u0644\u0644 \u0639\u0646\u062f\u0646\u0627\u060c \u062c\u0627\u0631\u064a \u0625\u0635\u0644\u0627\u062d\u0647 \u2014 \u062d\u0627\u0648\u0644 \u0628\u0639\u062f \u0642\u0644\u064a\u0644"

    /** Message for an unreachable-network failure. */
    const val OFFLINE_AR: String = "\u062a\u0639\u0630\u0631 \u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u2014 \u062a\u0623\u0643\u062f \u0645\u0646 \u0627\u0644\u0625\u0646\u062a\u0631\u0646\u062a \u0648\u062d\u0627\u0648\u0644 \u0645\u0631\u0629 \u062b\u0627\u0646\u064a\u0629"

    /**
     * Parses the wallet balance body into a [WalletBalance]. A missing field
     * throws [JSONException].
     */
    @Throws(JSONException::class)
    fun balance(body: String): WalletBalance {
        // A body that is not a JSON object throws JSONException here.
        val o = JSONObject(body)
        return WalletBalance(
            availableHalalas = o.getLong("available_halalas"),
            availableFormattedAr = o.getString("available_formatted_ar"),
            heldHalalas = o.getLong("held_halalas"),
            heldFormattedAr = o.getString("held_formatted_ar"),
        )
    }

    /**
     * Parses the transactions array body in the order it is sent. An empty
     * array maps to an empty list. An absent, null or empty `job_id` maps to a null
     * [WalletTx.jobId].
     */
    @Throws(JSONException::class)
    fun transactions(body: String): List<WalletTx> {
        val arr = JSONArray(body)
        // Indexing 0 until length keeps the sent order. A length of zero yields an empty list.
        return (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            // A missing required key throws JSONException and fails the whole list, not just this
            // entry.
            WalletTx(
                kind = o.getString("kind"),
                amountFormattedAr = o.getString("amount_formatted_ar"),
                jobId = if (o.isNull("job_id")) null else o.optString("job_id").ifEmpty { null },
                at = o.getString("at"),
            )
        }
    }

    /**
     * Maps an `error` envelope body to its Arabic `message_ar`. A body without
     * one, or one that is not parseable at all, falls back to [GENERIC_AR].
     */
    fun errorMessageAr(body: String): String =
        try {
            // A non-JSON body, a missing `error` object or a missing `message_ar` all throw here,
            // and each one ends in the fallback below.
            JSONObject(body).getJSONObject("error").getString("message_ar")
        } catch (_: Throwable) {
            // Any Throwable is caught, so this call never throws, and raw body text is never
            // returned to the user.
            GENERIC_AR
        }
}
