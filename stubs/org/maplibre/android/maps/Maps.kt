// Stand-in for the MapLibre Android SDK's map view and map (see org.maplibre.android.MapLibre): the view
// is an empty FrameLayout, and the map keeps its state and calls its listeners as the real one would.
package org.maplibre.android.maps

import android.content.Context
import android.widget.FrameLayout
import org.maplibre.android.annotations.Marker
import org.maplibre.android.annotations.MarkerOptions
import org.maplibre.android.annotations.Polyline
import org.maplibre.android.annotations.PolylineOptions
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdate
import org.maplibre.android.geometry.LatLngBounds
import kotlin.math.log2

class MapLibreMapOptions private constructor() {
    var textureMode = false
        private set

    fun textureMode(enabled: Boolean): MapLibreMapOptions = apply { textureMode = enabled }

    companion object {
        @JvmStatic
        fun createFromAttributes(context: Context) = MapLibreMapOptions()
    }
}

fun interface OnMapReadyCallback {
    fun onMapReady(map: MapLibreMap)
}

class MapView(context: Context, val options: MapLibreMapOptions? = null) : FrameLayout(context) {
    private val map = MapLibreMap()

    /** The renderer is always ready here, so the callback runs at once. */
    fun getMapAsync(callback: OnMapReadyCallback) = callback.onMapReady(map)

    /**
     * These lifecycle calls do nothing here; the SDK's MapView needs them forwarded to start,
     * pause and release its renderer.
     */
    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun onStop() {}
    fun onDestroy() {}
}

class Style private constructor() {
    class Builder {
        var uri: String? = null
            private set
        var json: String? = null
            private set

        fun fromUri(uri: String): Builder = apply { this.uri = uri }
        fun fromJson(json: String): Builder = apply { this.json = json }
    }
}

class UiSettings {
    var isCompassEnabled = true
    var isRotateGesturesEnabled = true
    var isTiltGesturesEnabled = true
    var isZoomGesturesEnabled = true
    var isScrollGesturesEnabled = true
    var isAttributionEnabled = true
    var isLogoEnabled = true

    fun setAllGesturesEnabled(enabled: Boolean) {
        isRotateGesturesEnabled = enabled
        isTiltGesturesEnabled = enabled
        isZoomGesturesEnabled = enabled
        isScrollGesturesEnabled = enabled
    }
}

class MapLibreMap internal constructor() {
    fun interface OnCameraMoveStartedListener {
        fun onCameraMoveStarted(reason: Int)
    }

    fun interface OnCameraIdleListener {
        fun onCameraIdle()
    }

    val uiSettings = UiSettings()
    val markers = mutableListOf<Marker>()
    val polylines = mutableListOf<Polyline>()

    /** The style last set: a URI or a style JSON. */
    var style: String? = null
        private set

    private val moveStartedListeners = mutableListOf<OnCameraMoveStartedListener>()
    private val idleListeners = mutableListOf<OnCameraIdleListener>()
    private var camera = CameraPosition.Builder().build()

    var cameraPosition: CameraPosition
        get() = camera
        @JvmName("moveCameraTo") set(value) = move(value, REASON_API_ANIMATION)

    fun setCameraPosition(position: CameraPosition) = move(position, REASON_API_ANIMATION)

    /**
     * Jumps at once and calls the move-started and idle listeners before returning; the SDK's
     * animateCamera moves over a default duration and reports idle only when the animation ends.
     */
    fun animateCamera(update: CameraUpdate) = move(update.applyTo(camera), REASON_API_ANIMATION)

    private fun move(position: CameraPosition, reason: Int) {
        moveStartedListeners.forEach { it.onCameraMoveStarted(reason) }
        camera = position
        idleListeners.forEach { it.onCameraIdle() }
    }

    /** The camera that shows the whole box: its centre, zoomed so the larger span fits (padding aside). */
    fun getCameraForLatLngBounds(bounds: LatLngBounds, padding: IntArray): CameraPosition? =
        CameraPosition.Builder().target(bounds.center).zoom(log2(360.0 / bounds.span.coerceAtLeast(1e-6)) - 1).build()

    /**
     * Only records the string; the SDK loads the style asynchronously, and its getStyle() gives
     * null until the style has loaded.
     */
    fun setStyle(uri: String) { style = uri }

    fun setStyle(builder: Style.Builder) { style = builder.json ?: builder.uri }

    fun addOnCameraMoveStartedListener(listener: OnCameraMoveStartedListener) { moveStartedListeners += listener }

    fun addOnCameraIdleListener(listener: OnCameraIdleListener) { idleListeners += listener }

    fun addMarker(options: MarkerOptions): Marker =
        Marker(checkNotNull(options.position) { "a marker needs a position" }, options.icon).also { markers += it }

    fun addPolyline(options: PolylineOptions): Polyline = options.build().also { polylines += it }

    companion object {
        const val REASON_API_ANIMATION = 3
    }
}
