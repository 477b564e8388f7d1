/*
 * Queries the app's backend for places and parses the JSON into PlaceHit values. search sends the
 * URL-encoded query with the reference point, and resolve fetches one place's coordinates by id.
 * Both turn any network or parse failure into an empty list or null.
 */
package sa.quasaro.app.shell

import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject
import sa.quasaro.app.net.ApiClient

/** A place found by the search; one without coordinates is resolved by its id. */
data class PlaceHit(val id: String?, val title: String, val subtitle: String, val lat: Double?, val lng: Double?)

/** Place search through the app's backend, nearest to a point first. */
object PlacesSearch {
    /** Hits for [query] near lat/lng; empty when the search fails. */
    suspend fun search(query: String, lat: Double, lng: Double): List<PlaceHit> =
        ApiClient.get("/v1/places/search?q=${URLEncoder.encode(query, "UTF-8")}&lat=$lat&lng=$lng")
            .mapCatching { body ->
                val arr = JSONArray(body)
                (0 until arr.length()).map { i ->
                    val o = arr.getJSONObject(i)
                    // A missing or blank id becomes null. A missing or non-numeric lat or lng
                    // comes back from optDouble as NaN and becomes null. A missing title makes
                    // getString throw, which turns the whole batch into an empty list.
                    PlaceHit(
                        o.optString("id").ifBlank { null }, o.getString("title"), o.optString("subtitle"),
                        o.optDouble("lat").takeUnless { it.isNaN() }, o.optDouble("lng").takeUnless { it.isNaN() },
                    )
                }
            }
            .getOrDefault(emptyList())

    /** The coordinates (lat to lng) of a place, or null when it cannot be found. */
    suspend fun resolve(id: String): Pair<Double, Double>? =
        ApiClient.get("/v1/places/${URLEncoder.encode(id, "UTF-8")}")
            .mapCatching { JSONObject(it).let { o -> o.getDouble("lat") to o.getDouble("lng") } }
            .getOrNull()
}
