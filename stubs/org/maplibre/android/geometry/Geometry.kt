// Stand-in for the MapLibre Android SDK's geometry types (see org.maplibre.android.MapLibre).
package org.maplibre.android.geometry

data class LatLng(val latitude: Double, val longitude: Double)

class LatLngBounds private constructor(private val north: Double, private val south: Double, private val east: Double, private val west: Double) {
    /** The middle of the box. */
    val center: LatLng get() = LatLng((north + south) / 2, (east + west) / 2)

    /** The larger of the two spans, in degrees. */
    internal val span: Double get() = maxOf(north - south, east - west)

    class Builder {
        private val points = mutableListOf<LatLng>()

        fun includes(latLngs: List<LatLng>): Builder = apply { points += latLngs }

        // With no points maxOf throws NoSuchElementException, and one point gives a zero-size box;
        // the SDK's builder throws InvalidLatLngBoundsException below two points.
        fun build(): LatLngBounds = LatLngBounds(
            points.maxOf { it.latitude }, points.minOf { it.latitude },
            points.maxOf { it.longitude }, points.minOf { it.longitude },
        )
    }
}
