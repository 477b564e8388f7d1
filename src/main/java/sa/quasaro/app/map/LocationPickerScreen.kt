/*
 * Shows a full-width dialog with a MapLibre map, a place search and a button that finds the device
 * location, and reports the chosen coordinates through onConfirm. The state holders created here
 * (map reference, center, query, hits, loading and error flags) are passed to
 * LocationPickerContent, so changes made through them reach the effects in this function. A query
 * change triggers a debounced search that is biased toward the current center. The location button
 * goes through the permission launcher into requestCurrentLocation, which prefers a cached fix
 * before asking for a fresh one. The MapView's lifecycle follows this composition.
 */
package sa.quasaro.app.map

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import kotlinx.coroutines.delay
import org.maplibre.android.MapLibre
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import sa.quasaro.app.shell.PlaceHit
import sa.quasaro.app.shell.PlacesSearch
import sa.quasaro.design.Brand
import sa.quasaro.design.Naseej
import androidx.compose.ui.platform.LocalLayoutDirection

/**
 * Default center until a GPS fix or the map moves it; used together with RIYADH_LNG.
 */
private const val RIYADH_LAT = 24.7136

private const val RIYADH_LNG = 46.6753

/**
 * Zoom level used when the camera animates to a GPS fix.
 */
private const val GPS_ZOOM = 16.0

/**
 * Each new query restarts the LaunchedEffect and cancels a pending delay. Only a query left
 * unchanged for 350 ms reaches PlacesSearch.
 */
private const val DEBOUNCE_MS = 350L

/**
 * اختيار موقع على خريطة مع بحث عن الأماكن.
 */
@Suppress("LocalContextGetResourceValueCall")
@Composable
fun LocationPickerScreen(onConfirm: (lat: Double, lng: Double) -> Unit, onClose: () -> Unit) {
    val context = LocalContext.current
    val direction = LocalLayoutDirection.current
    val colors = Naseej.colors
    // يهيّئ MapLibre قبل إنشاء MapView
    remember { MapLibre.getInstance(context) }
    // Remembered once so the lifecycle calls in the DisposableEffect and the map content all act
    // on the same native view.
    val mapView = remember { MapView(context) }
    // Stays null until a map is assigned. The GPS callback uses a safe call, so a fix that arrives
    // earlier updates center but does not move the camera.
    val mapRef = remember { mutableStateOf<MapLibreMap?>(null) }
    // Besides holding the picked point, this also biases place search: its coordinates are read
    // each time a search fires.
    val center = remember { mutableStateOf(LatLng(RIYADH_LAT, RIYADH_LNG)) }
    val locating = remember { mutableStateOf(false) }
    val locError = remember { mutableStateOf<String?>(null) }
    val pinLifted = remember { mutableStateOf(false) }

    val query = remember { mutableStateOf("") }
    val searching = remember { mutableStateOf(false) }
    val hits = remember { mutableStateOf<List<PlaceHit>>(emptyList()) }
    val scope = rememberCoroutineScope()

    // Treats the theme as dark when the mean of the surface color's RGB channels is below 0.5. For
    // example, (0.1, 0.1, 0.2) averages about 0.13, so the theme counts as dark.
    val isDark = Naseej.colors.surfaceBase.let { (it.red + it.green + it.blue) / 3f < 0.5f }

    LaunchedEffect(query.value) {
        // Trimmed queries shorter than two characters clear results and the spinner without any
        // network call. For example, "a " trims to "a", which has length 1.
        if (query.value.trim().length < 2) {
            hits.value = emptyList()
            searching.value = false
            return@LaunchedEffect
        }
        searching.value = true
        delay(DEBOUNCE_MS)
        // Center is read after the delay, so the search uses the map position at the moment it
        // fires rather than when typing began.
        val c = center.value
        hits.value = PlacesSearch.search(query.value.trim(), c.latitude, c.longitude)
        searching.value = false
    }

    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            // Sets the spinner on and clears any old error before the asynchronous lookup, which
            // may complete later on the main executor.
            locating.value = true
            locError.value = null
            requestCurrentLocation(context) { loc ->
                locating.value = false
                if (loc != null) {
                    center.value = loc
                    mapRef.value?.animateCamera(CameraUpdateFactory.newLatLngZoom(loc, GPS_ZOOM))
                } else {
                    // A null result covers several cases: the permission is missing, no provider
                    // is enabled, or no fix was obtained.
                    locError.value = "تعذّر تحديد موقعك — تأكد من تفعيل GPS"
                }
            }
        } else {
            locError.value = "نحتاج إذن الموقع لتحديد مكانك تلقائيًا"
        }
    }

    // The MapView lifecycle is tied to this composition: it is started and resumed on entry, then
    // paused, stopped and destroyed when the dialog leaves.
    DisposableEffect(Unit) {
        mapView.onStart(); mapView.onResume()
        onDispose {
            mapView.onPause()
            mapView.onStop()
            mapView.onDestroy()
        }
    }

    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        // Re-provides the layout direction captured outside the dialog, so the dialog content uses
        // the caller's direction.
        CompositionLocalProvider(
            LocalLayoutDirection provides direction,
        ) {
            LocationPickerContent(
                mapView, scope, isDark, colors, permissionLauncher, mapRef, center, pinLifted, onClose,
                query, searching, hits, locating, onConfirm, locError,
            )()
        }
    }
}

/** يعيد آخر موقع معروف، وإلا يطلب الموقع الحالي مرة واحدة. يعيد null عند الفشل. */
fun requestCurrentLocation(context: Context, onResult: (LatLng?) -> Unit) {
    val fine = Manifest.permission.ACCESS_FINE_LOCATION
    // Checked again here because the function is public and can be called outside the launcher
    // path. Returning null avoids the SecurityException that LocationManager raises without the
    // permission.
    if (ContextCompat.checkSelfPermission(context, fine) != PackageManager.PERMISSION_GRANTED) {
        onResult(null); return
    }
    val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    // GPS comes before network. This order decides which cached fix wins and which provider
    // getCurrentLocation uses.
    val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        .filter { lm.isProviderEnabled(it) }
    if (providers.isEmpty()) { onResult(null); return }

    // آخر موقع معروف أولاً (فوري)
    val last = providers.firstNotNullOfOrNull {
        lm.getLastKnownLocation(it)
    }
    if (last != null) { onResult(LatLng(last.latitude, last.longitude)); return }

    // وإلا اطلب موقعاً حالياً
    val provider = providers.first()
    // The callback runs on the main executor, so callers may write Compose state directly. A null
    // location is passed on as null.
    lm.getCurrentLocation(provider, null, ContextCompat.getMainExecutor(context)) { loc ->
        onResult(loc?.let { LatLng(it.latitude, it.longitude) })
    }
}

@Composable
internal fun CloseX(tint: Color) {
    // Draws two diagonals from corner to corner with round caps, forming an X in a 13 dp box.
    Canvas(Modifier.size(13.dp)) {
        drawLine(tint, Offset(0f, 0f), Offset(size.width, size.height), 5f, cap = StrokeCap.Round)
        drawLine(tint, Offset(size.width, 0f), Offset(0f, size.height), 5f, cap = StrokeCap.Round)
    }
}

@Composable
internal fun GpsGlyph(tint: Color) {
    // Draws a ring with a radius of 0.28 × width, a center dot of 0.08 × width, and four ticks of
    // 0.16 × width from each edge inward. At 66 px wide that gives a radius of about 18.5 px and
    // ticks of about 10.6 px.
    Canvas(Modifier.size(22.dp)) {
        val cx = size.width / 2f; val cy = size.height / 2f
        val r = size.width * 0.28f
        drawCircle(tint, r, Offset(cx, cy), style = Stroke(4f))
        drawCircle(tint, size.width * 0.08f, Offset(cx, cy))
        val gap = size.width * 0.16f
        drawLine(tint, Offset(cx, 0f), Offset(cx, gap), 4f, cap = StrokeCap.Round)
        drawLine(tint, Offset(cx, size.height - gap), Offset(cx, size.height), 4f, cap = StrokeCap.Round)
        drawLine(tint, Offset(0f, cy), Offset(gap, cy), 4f, cap = StrokeCap.Round)
        drawLine(tint, Offset(size.width - gap, cy), Offset(size.width, cy), 4f, cap = StrokeCap.Round)
    }
}

/** مؤشّر تحميل دائري أثناء تحديد الموقع. */
@Composable
internal fun LocatingSpinner() {
    val t = rememberInfiniteTransition(label = "loc")
    // The angle goes from 0 to 360 linearly every 900 ms. The 270° arc leaves a 90° gap that turns
    // with it.
    val rot by t.animateFloat(
        0f, 360f, infiniteRepeatable(tween(900, easing = LinearEasing)), label = "loc_a",
    )
    Canvas(Modifier.size(22.dp)) {
        drawArc(
            color = Brand.logoBlue, startAngle = rot, sweepAngle = 270f, useCenter = false,
            style = Stroke(width = 4f, cap = StrokeCap.Round),
        )
    }
}
