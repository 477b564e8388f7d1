// Stand-in for the MapLibre Android SDK's camera types (see org.maplibre.android.MapLibre).
package org.maplibre.android.camera

import org.maplibre.android.geometry.LatLng

class CameraPosition internal constructor(val target: LatLng?, val zoom: Double) {
    class Builder {
        private var target: LatLng? = null
        private var zoom = 0.0

        fun target(target: LatLng?): Builder = apply { this.target = target }
        fun zoom(zoom: Double): Builder = apply { this.zoom = zoom }
        fun build(): CameraPosition = CameraPosition(target, zoom)
    }
}

/** A change of the camera, applied to where it stands. */
fun interface CameraUpdate {
    /**
     * Sees only the current position; the SDK's CameraUpdate computes its position from the whole
     * map.
     */
    fun applyTo(current: CameraPosition): CameraPosition
}

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLng(latLng: LatLng) = CameraUpdate { CameraPosition(latLng, it.zoom) }

    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Double) = CameraUpdate { CameraPosition(latLng, zoom) }
}
