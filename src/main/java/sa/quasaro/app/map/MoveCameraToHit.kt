package sa.quasaro.app.map

import androidx.compose.runtime.MutableState
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import sa.quasaro.app.shell.PlaceHit
import sa.quasaro.app.shell.PlacesSearch

/** Moves the center and camera to a search hit, resolving its coordinates by id when they are missing. */
internal suspend fun moveCameraToHit(
    hit: PlaceHit,
    mapRef: MutableState<MapLibreMap?>,
    center: MutableState<LatLng>,
) {
    // Both stored coordinates are needed. Otherwise the hit is resolved by id, and with no id or
    // no result nothing moves.
    val ll: LatLng? = if (hit.lat != null && hit.lng != null) {
        LatLng(hit.lat, hit.lng)
    } else {
        hit.id?.let { PlacesSearch.resolve(it) }?.let { LatLng(it.first.toDouble(), it.second.toDouble()) }
    }
    if (ll != null) {
        center.value = ll
        // The center updates even when no map is attached yet. The camera zooms to 16.
        mapRef.value?.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, 16.0))
    }
}
