package sa.quasaro.app.map

import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.Style
import sa.quasaro.app.shell.NaseejMaps

/**
 * Restyle the live map for [dark].
 * Applies the Google style JSON when available, else the fallback style URI.
 */
internal suspend fun applyMapStyle(dark: Boolean, map: MapLibreMap) {
    // A null JSON sends the map to the fallback style URI for the same mode.
    val json = NaseejMaps.googleStyleJson(dark)
    if (json != null) {
        map.setStyle(Style.Builder().fromJson(json))
    } else {
        map.setStyle(Style.Builder().fromUri(NaseejMaps.fallbackStyleUri(dark)))
    }
}
