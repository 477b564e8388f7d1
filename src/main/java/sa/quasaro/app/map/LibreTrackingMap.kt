/*
 * Draws two MapLibre maps in Compose: a tracking map with a fixed four-point route, a blue
 * destination pin and an amber provider pin placed along the route by a 0..1 progress value, and a
 * static mini-map centred on one coordinate. Each composable creates one MapView, forwards its
 * lifecycle from a DisposableEffect, and sets style, camera, UI settings and markers inside
 * getMapAsync. The resulting map is kept in state so RestyleOnThemeChange can pass it to
 * applyMapStyle when the dark/light choice flips. Pins are bitmaps drawn on a Canvas by
 * pinBitmapRaw.
 */
package sa.quasaro.app.map

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import kotlinx.coroutines.launch
import kotlin.math.sqrt
import org.maplibre.android.MapLibre
import org.maplibre.android.annotations.IconFactory
import org.maplibre.android.annotations.Marker
import org.maplibre.android.annotations.MarkerOptions
import org.maplibre.android.annotations.PolylineOptions
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.geometry.LatLngBounds
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapLibreMapOptions
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style
import sa.quasaro.app.shell.NaseejMaps
import sa.quasaro.design.Naseej
import sa.quasaro.design.tokens.Radius
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path

// Fixed demo route: provider start, two waypoints, customer destination.
private val L_PROVIDER_START = LatLng(24.695, 46.685)
private val L_WAYPOINT_A = LatLng(24.7100, 46.6740)
private val L_WAYPOINT_B = LatLng(24.7255, 46.6620)
private val L_CUSTOMER = LatLng(24.7380, 46.6510)
/**
 * Point order defines both the polyline drawn on the map and the path libPositionAlong walks, so
 * reordering changes where the provider pin travels.
 */
private val L_ROUTE = listOf(L_PROVIDER_START, L_WAYPOINT_A, L_WAYPOINT_B, L_CUSTOMER)

// Brand pins — amber provider pin + the blue hue used by the route polyline and destination pin.
const val BRAND_AMBER = 0xFFF59E0B.toInt()
const val BRAND_BLUE = 0xFF2563EB.toInt()
private const val ZOOM = 12.0
private const val MINI_ZOOM = 15.5
/**
 * Padding in pixels applied on each of the four sides when fitting the route into the camera.
 */
private const val BOUND_PAD = 90

/**
 * Segment lengths are planar Euclidean distances in degrees, not metres. Worked example: lengths
 * come out near 0.0186, 0.0196 and 0.0167 (total about 0.0549), so progress 0.5 gives travelled
 * about 0.0275. That is past the first segment, leaving about 0.0089, so t is about 0.45 into the
 * segment from L_WAYPOINT_A to L_WAYPOINT_B.
 */
private fun libPositionAlong(progress: Float): LatLng {
    val p = progress.coerceIn(0f, 1f)
    val segs = L_ROUTE.zipWithNext()
    val dist = segs.map { (a, b) ->
        val dx = b.latitude - a.latitude; val dy = b.longitude - a.longitude
        sqrt(dx * dx + dy * dy)
    }
    val total = dist.sum()
    var travelled = p * total
    for ((i, seg) in segs.withIndex()) {
        // The last-index check returns on the final segment even if rounding leaves travelled
        // slightly above its length; t is then clamped to 1.
        if (travelled <= dist[i] || i == segs.lastIndex) {
            // A zero-length segment gets t = 0 instead of a division by zero.
            val t = if (dist[i] == 0.0) 0.0 else (travelled / dist[i]).coerceIn(0.0, 1.0)
            return LatLng(
                seg.first.latitude + (seg.second.latitude - seg.first.latitude) * t,
                seg.first.longitude + (seg.second.longitude - seg.first.longitude) * t,
            )
        }
        travelled -= dist[i]
    }
    // Reached only when the route has fewer than two points, so there are no segments to walk.
    return L_CUSTOMER
}

/**
 * MapLibre tracking map styled from NaseejMaps' Google style JSON (falling back to a style URI);
 * the provider pin moves along the static route as [progress] changes.
 */
@Composable
fun LibreTrackingMap(progress: Float, modifier: Modifier = Modifier) {
    val ctx = LocalContext.current
    // Compose colour channels run 0..1, so a surface averaging below 0.5 counts as dark; for
    // example, RGB 0.2/0.2/0.2 averages 0.2 and selects the dark style.
    val isDark = Naseej.colors.surfaceBase.let { (it.red + it.green + it.blue) / 3f < 0.5f }
    val scope = rememberCoroutineScope()
    // MapLibre must be initialised before the MapView below is constructed, so this remember comes
    // first.
    remember { MapLibre.getInstance(ctx) }
    val mapView = remember { MapView(ctx) }
    val providerMarker = remember { mutableStateOf<Marker?>(null) }
    val mapState = remember { mutableStateOf<MapLibreMap?>(null) }

    // Keyed on Unit, so the MapView is started and resumed once on entering composition. It is
    // paused, stopped and destroyed in that order on leaving.
    DisposableEffect(Unit) {
        mapView.onStart(); mapView.onResume()
        onDispose { mapView.onPause(); mapView.onStop(); mapView.onDestroy() }
    }

    val factory = remember(mapView, scope, isDark, ctx) {
        { _: Context ->
            mapView.getMapAsync { map ->
                mapState.value = map
                // Style loading runs in a coroutine, so camera, polyline and markers are set up
                // without waiting for it. The style comes from JSON when NaseejMaps returns one,
                // otherwise from the fallback URI.
                scope.launch {
                    val googleJson = NaseejMaps.googleStyleJson(isDark)
                    if (googleJson != null) map.setStyle(Style.Builder().fromJson(googleJson))
                    else map.setStyle(Style.Builder().fromUri(NaseejMaps.fallbackStyleUri(isDark)))
                }
                val bounds = LatLngBounds.Builder().includes(L_ROUTE).build()
                // Fits all four route points inside BOUND_PAD on every side. If no camera can be
                // computed, it centres the bounds at ZOOM instead.
                map.setCameraPosition(
                    map.getCameraForLatLngBounds(bounds, intArrayOf(BOUND_PAD, BOUND_PAD, BOUND_PAD, BOUND_PAD))
                        ?: CameraPosition.Builder().target(bounds.center).zoom(ZOOM).build()
                )
                // Rotation and tilt are off, so the map stays north-up and flat; attribution stays
                // visible while the logo and compass are hidden.
                map.uiSettings.apply {
                    isRotateGesturesEnabled = false; isTiltGesturesEnabled = false
                    isAttributionEnabled = true; isLogoEnabled = false; isCompassEnabled = false
                }
                map.addPolyline(PolylineOptions().addAll(L_ROUTE).color(BRAND_BLUE).width(5f))
                val icons = IconFactory.getInstance(ctx)
                map.addMarker(MarkerOptions().position(L_CUSTOMER).icon(icons.fromBitmap(pinBitmapRaw(BRAND_BLUE))))
                // Stored in state so the LaunchedEffect below reruns once the marker exists. It
                // starts at progress 0, which is L_PROVIDER_START.
                providerMarker.value = map.addMarker(
                    MarkerOptions().position(libPositionAlong(0f)).icon(icons.fromBitmap(pinBitmapRaw(BRAND_AMBER, ringed = true)))
                )
            }
            mapView
        }
    }
    AndroidView(factory = factory, modifier = modifier.fillMaxWidth().height(190.dp).clip(RoundedCornerShape(Radius.lg)))
    RestyleOnThemeChange(mapState.value, isDark)
    // Move the provider pin by replacing its position, also once the map has made the marker.
    LaunchedEffect(progress, providerMarker.value) { providerMarker.value?.position = libPositionAlong(progress) }
}

/** Teardrop pin bitmap drawn in code. */
fun pinBitmapRaw(color: Int, ringed: Boolean = false): Bitmap {
    // Only the top half is drawn on: with headR about 31.9 and headCy about 37.9, the tip lands at
    // y = 100, close to the vertical centre 108. The rest of the bitmap stays transparent.
    val w = 84; val h = 216
    val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    val c = Canvas(bmp)
    val cx = w / 2f; val headR = w * 0.38f; val headCy = headR + 6f
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    // drop shadow
    paint.color = Color.argb(50, 0, 0, 0)
    // Shadow oval about 30 px wide spanning y 94..106, sitting under the tip.
    c.drawOval(cx - w * 0.18f, h / 2f - 14f, cx + w * 0.18f, h / 2f - 2f, paint)
    // teardrop path
    val drop = Path().apply {
        addCircle(cx, headCy, headR, Path.Direction.CW)
        // The tail leaves the circle at about 19.8 px either side of cx, roughly 23 px below the
        // head centre. Two quadratic curves meet at the tip.
        moveTo(cx - headR * 0.62f, headCy + headR * 0.72f)
        quadTo(cx, h / 2f - 10f, cx, h / 2f - 8f)
        quadTo(cx, h / 2f - 10f, cx + headR * 0.62f, headCy + headR * 0.72f)
        close()
    }
    // The 8 px white stroke is drawn before the fill, so the fill covers its inner half and leaves
    // a 4 px white outline.
    paint.color = Color.WHITE; paint.style = Paint.Style.STROKE; paint.strokeWidth = 8f
    c.drawPath(drop, paint)
    paint.style = Paint.Style.FILL; paint.color = color
    c.drawPath(drop, paint)
    paint.color = Color.WHITE
    // The white centre dot has a radius of about 11.5 px (0.36 of headR).
    c.drawCircle(cx, headCy, headR * 0.36f, paint)
    return bmp
}

/** AndroidView runs only its first factory, so a later theme change restyles the made [map] here. */
@Composable
private fun RestyleOnThemeChange(map: MapLibreMap?, isDark: Boolean) = LaunchedEffect(isDark) {
    // Keyed only on isDark, so it fires on first entry (while the map is usually still null) and
    // again on each theme flip. A map arriving later does not retrigger it.
    if (map != null) applyMapStyle(isDark, map)
}

/**
 * Delegates unchanged to LibreTrackingMap.
 */
@Composable
fun SmartTrackingMap(progress: Float, modifier: Modifier = Modifier) = LibreTrackingMap(progress, modifier)

/** Static MapLibre mini-map of a destination, styled like the tracking map. */
@Composable
fun AddressMiniMap(lat: Double, lng: Double, modifier: Modifier = Modifier) {
    val ctx = LocalContext.current
    val isDark = Naseej.colors.surfaceBase.let { (it.red + it.green + it.blue) / 3f < 0.5f }
    val scope = rememberCoroutineScope()
    remember { MapLibre.getInstance(ctx) }
    // Texture mode renders the map into a TextureView rather than a SurfaceView.
    val miniView = remember { MapView(ctx, MapLibreMapOptions.createFromAttributes(ctx).textureMode(true)) }
    val miniMap = remember { mutableStateOf<MapLibreMap?>(null) }

    DisposableEffect(Unit) {
        miniView.onStart(); miniView.onResume()
        onDispose { miniView.onPause(); miniView.onStop(); miniView.onDestroy() }
    }
    // The factory sets up the map once. The update block reruns on recomposition and recentres the
    // camera on the current lat/lng; the marker keeps the position it was created with.
    AndroidView(
        factory = { miniView.also { v ->
            v.getMapAsync { map ->
                miniMap.value = map
                scope.launch {
                    val googleJson = NaseejMaps.googleStyleJson(isDark)
                    if (googleJson != null) map.setStyle(Style.Builder().fromJson(googleJson))
                    else map.setStyle(Style.Builder().fromUri(NaseejMaps.fallbackStyleUri(isDark)))
                }
                map.setCameraPosition(CameraPosition.Builder().target(LatLng(lat, lng)).zoom(MINI_ZOOM).build())
                map.uiSettings.apply {
                    // Every gesture is disabled, so the mini-map cannot be panned or zoomed. Logo,
                    // compass and attribution are hidden.
                    setAllGesturesEnabled(false); isLogoEnabled = false; isCompassEnabled = false; isAttributionEnabled = false
                }
                map.addMarker(MarkerOptions().position(LatLng(lat, lng)).icon(IconFactory.getInstance(ctx).fromBitmap(pinBitmapRaw(BRAND_BLUE))))
            }
        } },
        modifier = modifier.fillMaxWidth().height(160.dp).clip(RoundedCornerShape(Radius.lg)),
        update = { view -> view.getMapAsync { m ->
            m.setCameraPosition(CameraPosition.Builder().target(LatLng(lat, lng)).zoom(MINI_ZOOM).build())
        } },
    )
    RestyleOnThemeChange(miniMap.value, isDark)
}
