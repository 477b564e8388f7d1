// A stand-in for the app's backend server, in memory, for tests and the local device:
// place search over a small gazetteer of Riyadh districts and landmarks (riyadh-places.tsv).
package backend

import java.util.Locale
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

data class Place(val id: String, val name: String, val subtitle: String, val lat: Double, val lng: Double)

class Places(val all: List<Place>) {

    /** Places whose name contains [query] (after normalisation), nearest to (lat, lng) first, at most 8. */
    fun search(query: String, lat: Double, lng: Double): List<Place> {
        val needle = normalise(query.trim())
        if (needle.length < 2) return emptyList()
        return all.filter { normalise(it.name).contains(needle) }
            .sortedBy { distanceKm(lat, lng, it.lat, it.lng) }
            .take(MAX_HITS)
    }

    fun byId(id: String): Place? = all.firstOrNull { it.id == id }

    companion object {
        private const val MAX_HITS = 8
        const val RESOURCE = "/backend/riyadh-places.tsv"

        /** Reads the gazetteer: tab-separated id, Arabic name, Arabic subtitle, lat, lng; '#' lines are comments. */
        fun load(): Places {
            val stream = Places::class.java.getResourceAsStream(RESOURCE) ?: error("$RESOURCE is not on the class path")
            val rows = stream.bufferedReader(Charsets.UTF_8).useLines { lines ->
                lines.filter { it.isNotBlank() && !it.startsWith("#") }.map { line ->
                    val c = line.split('\t').map { it.trim() }
                    Place(c[0], c[1], c[2], c[3].toDouble(), c[4].toDouble())
                }.toList()
            }
            return Places(rows)
        }

        /** أ إ آ → ا، ة → ه، ى → ي; drops diacritics and tatweel; lower-cases Latin letters. */
        fun normalise(s: String): String = buildString {
            for (ch in s.lowercase(Locale.ROOT)) when (ch) {
                'أ', 'إ', 'آ' -> append('ا')
                'ة' -> append('ه')
                'ى' -> append('ي')
                in '\u064B'..'\u0652', '\u0640' -> Unit
                else -> append(ch)
            }
        }

        fun distanceKm(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
            val dLat = Math.toRadians(lat2 - lat1)
            val dLng = Math.toRadians(lng2 - lng1)
            val h = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2).pow(2)
            return 2 * 6371.0 * asin(sqrt(h))
        }
    }
}
