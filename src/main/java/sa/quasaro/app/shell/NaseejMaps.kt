/*
 * Builds map styles for MapLibre. googleStyleJson first posts to the tile service for a session
 * token, then wraps a tile URL template that carries the session and key in an inline style JSON.
 * It returns null without a key or when the session call fails; fallbackStyleUri names a public
 * vector style for the same light or dark choice. setApiKey must run first for the tile path to be
 * tried.
 */
package sa.quasaro.app.shell

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Styles for the MapLibre maps: Google's map tiles through the maps key (a Map Tiles API session in
 * the light or dark scheme), or an open vector style when that cannot be had.
 */
object NaseejMaps {
    private const val TILES = "https://tile.googleapis.com/v1"
    private var apiKey: String? = null

    fun setApiKey(key: String) {
        apiKey = key
    }

    /** A MapLibre style JSON over Google's raster tiles, or null without a key or a tile session. */
    suspend fun googleStyleJson(dark: Boolean): String? {
        val key = apiKey ?: return null
        // Any failure inside createSession becomes null here. That includes a timeout, an error
        // status that makes inputStream throw, and a reply without "session".
        val session = withContext(Dispatchers.IO) { runCatching { createSession(key, dark) }.getOrNull() } ?: return null
        val source = JSONObject().put("type", "raster").put("tileSize", 256)
            .put("tiles", JSONArray().put("$TILES/2dtiles/{z}/{x}/{y}?session=$session&key=$key"))
        // Version 8 of the MapLibre style format, with one raster layer drawing the single source.
        return JSONObject().put("version", 8)
            .put("sources", JSONObject().put("google", source))
            .put("layers", JSONArray().put(JSONObject().put("id", "google").put("type", "raster").put("source", "google")))
            .toString()
    }

    fun fallbackStyleUri(dark: Boolean): String =
        if (dark) "https://basemaps.cartocdn.com/gl/dark-matter-gl-style/style.json"
        else "https://basemaps.cartocdn.com/gl/positron-gl-style/style.json"

    private fun createSession(key: String, dark: Boolean): String {
        val conn = URL("$TILES/createSession?key=$key").openConnection() as HttpURLConnection
        try {
            conn.requestMethod = "POST"
            conn.connectTimeout = 5_000
            conn.readTimeout = 5_000
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json")
            val body = JSONObject().put("mapType", "roadmap").put("language", "ar").put("region", "SA")
            // Dark mode asks the service to invert the lightness of the roadmap rather than
            // requesting another map type.
            if (dark) body.put("styles", JSONArray().put(JSONObject().put("stylers", JSONArray().put(JSONObject().put("invert_lightness", true)))))
            conn.outputStream.use { it.write(body.toString().toByteArray()) }
            return JSONObject(conn.inputStream.bufferedReader().readText()).getString("session")
        } finally {
            // disconnect runs in finally, so the connection is released on success and on every
            // thrown error.
            conn.disconnect()
        }
    }
}
