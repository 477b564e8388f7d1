// Stand-in for the MapLibre Android SDK's annotations (see org.maplibre.android.MapLibre).
package org.maplibre.android.annotations

import android.content.Context
import android.graphics.Bitmap
import org.maplibre.android.geometry.LatLng

class Icon internal constructor(val bitmap: Bitmap)

class IconFactory private constructor() {
    fun fromBitmap(bitmap: Bitmap) = Icon(bitmap)

    companion object {
        private val instance = IconFactory()

        @JvmStatic
        fun getInstance(context: Context): IconFactory = instance
    }
}

/**
 * Changing position here moves nothing; the SDK's Marker.setPosition also updates the marker on
 * its map.
 */
class Marker internal constructor(var position: LatLng, val icon: Icon?)

class MarkerOptions {
    internal var position: LatLng? = null
    internal var icon: Icon? = null

    fun position(position: LatLng): MarkerOptions = apply { this.position = position }
    fun icon(icon: Icon): MarkerOptions = apply { this.icon = icon }
}

class Polyline internal constructor(val points: List<LatLng>, val color: Int, val width: Float)

class PolylineOptions {
    private val points = mutableListOf<LatLng>()
    private var color = 0
    private var width = 1f

    fun addAll(points: List<LatLng>): PolylineOptions = apply { this.points += points }
    fun color(color: Int): PolylineOptions = apply { this.color = color }
    fun width(width: Float): PolylineOptions = apply { this.width = width }
    internal fun build() = Polyline(points.toList(), color, width)
}
