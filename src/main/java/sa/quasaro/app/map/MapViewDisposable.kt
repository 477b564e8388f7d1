package sa.quasaro.app.map

import androidx.compose.runtime.DisposableEffectResult
import org.maplibre.android.maps.MapView

/**
 * Releases the live MapView when the map composable leaves composition.
 */
class MapViewDisposable(private val mapView: MapView) : DisposableEffectResult {
    override fun dispose() {
        // The view is taken down in order: pause, then stop, then destroy last.
        mapView.onPause()
        mapView.onStop()
        mapView.onDestroy()
    }
}
