/*
 * Hosts a MapLibre map inside Compose as a location picker. The map pans under a pin fixed at the
 * screen center, a search bar and hit list sit on top, and a bottom sheet shows status,
 * coordinates and a confirm button. All state lives in MutableState holders passed in by the
 * caller: composition reads them, and map callbacks and clicks write them. Control runs from the
 * AndroidView factory to getMapAsync and then onMapReady, which seeds the camera from centerState
 * and registers the listeners that keep centerState and pinLiftedState in step with the camera.
 * Picking a hit clears the list and moves the camera, and confirming reports centerState's
 * latitude and longitude.
 */
package sa.quasaro.app.map

import android.Manifest
import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import sa.quasaro.app.shell.PlaceHit
import sa.quasaro.design.Brand
import sa.quasaro.design.component.SnButton
import sa.quasaro.design.component.SnText
import sa.quasaro.design.icons.SnIcon
import sa.quasaro.design.icons.SnIconName
import sa.quasaro.design.tokens.NaseejColors
import sa.quasaro.design.tokens.Radius
import sa.quasaro.design.tokens.Space
import sa.quasaro.design.tokens.TypeScale

/**
 * Every state holder is owned by the caller and only borrowed here. Values this class writes, such
 * as centerState after a pan, are therefore visible to the caller and survive a new instance built
 * with the same holders. The MapView is likewise created outside and passed in.
 */
internal class LocationPickerContent(
    private val mapView: MapView,
    private val scope: CoroutineScope,
    private val dark: Boolean,
    private val colors: NaseejColors,
    private val permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val mapRef: MutableState<MapLibreMap?>,
    private val centerState: MutableState<LatLng>,
    private val pinLiftedState: MutableState<Boolean>,
    private val onClose: () -> Unit,
    private val queryState: MutableState<String>,
    private val searchingState: MutableState<Boolean>,
    private val hitsState: MutableState<List<PlaceHit>>,
    private val locatingState: MutableState<Boolean>,
    private val onConfirm: (Double, Double) -> Unit,
    private val locErrorState: MutableState<String?>
) {

    /**
     * Declared as an operator, so an instance is rendered by calling it like a function, for
     * example content(). Each call reads the state holders, so a change to one of them recomposes
     * the parts that read it.
     */
    @Composable
    operator fun invoke() {
        // Box draws its children in order. The map is at the bottom, and the pin, top bar, locate
        // button and bottom sheet are painted over it in that sequence.
        Box(modifier = Modifier.fillMaxSize()) {
            // The factory runs only when the AndroidView is first created. Map setup therefore
            // happens once per view, in onMapReady, after getMapAsync delivers the map.
            val mapFactory = remember(mapView, scope, dark) {
                { _: Context ->
                    mapView.getMapAsync { map -> onMapReady(map) }
                    // The factory must return the View to host. getMapAsync only queues the
                    // callback, so onMapReady runs later, once the map is ready.
                    mapView
                }
            }
            // No update block is passed, so recomposition never touches the MapView. The map
            // changes only through the listeners set in onMapReady and through mapRef.
            AndroidView(factory = mapFactory, modifier = Modifier.fillMaxSize())

            // The pin rises while the camera is moving and settles back when it goes idle.
            val lift by animateDpAsState(
                targetValue = if (pinLiftedState.value) 18.dp else 0.dp,
                animationSpec = if (pinLiftedState.value) {
                    // Rising uses a short 140 ms tween, so the pin lifts promptly when a drag
                    // starts.
                    tween(durationMillis = 140)
                } else {
                    // Settling uses a spring with damping 0.5, which is below 1, so the pin
                    // overshoots and bounces before resting. The values 0.5 and 1500 match
                    // Compose's medium-bouncy damping and medium stiffness.
                    spring(dampingRatio = 0.5f, stiffness = 1500f)
                },
                label = "pin_lift",
            )

            // Shadow under the pin
            Box(
                Modifier
                    .align(Alignment.Center)
                    .size(if (pinLiftedState.value) 10.dp else 6.dp)
                    .background(
                        Color.Black.copy(alpha = if (pinLiftedState.value) 0.25f else 0.35f),
                        CircleShape,
                    )
            )
            // The 46 dp marker is raised by half its height (46 / 2 = 23 dp), so its tip sits on
            // the screen center. The lift adds up to 18 dp more while the camera moves.
            SnIcon(
                SnIconName.Marker,
                Modifier
                    .align(Alignment.Center)
                    .offset(y = (-23).dp - lift),
                true,
                Brand.logoBlue,
                46.dp,
            )

            // Aligned to the top after the map, so the search bar and hit list overlay it.
            // statusBarsPadding keeps them below the status bar.
            Column(
                Modifier
                    .align(Alignment.TopCenter)
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(Space.s4)
            ) {
                // The search pill takes weight 1, so it gets whatever width is left after the 42
                // dp close button and the spacer.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The pill is 48 dp tall with fully rounded ends from Radius.full. The text
                    // field inside fills its width after the horizontal padding.
                    Box(
                        Modifier
                            .weight(1f)
                            .height(48.dp)
                            .background(colors.surfaceRaised, RoundedCornerShape(Radius.full))
                            .padding(horizontal = Space.s4),
                        contentAlignment = Alignment.CenterStart,
                    ) {
                        // Every keystroke is written to queryState. This class never runs the
                        // search itself: it only shows hitsState and passes searchingState and
                        // queryState to the decoration slot.
                        BasicTextField(
                            value = queryState.value,
                            onValueChange = { queryState.value = it },
                            modifier = Modifier.fillMaxWidth(),
                            textStyle = TextStyle(
                                color = colors.contentPrimary,
                                fontSize = TypeScale.body.size,
                            ),
                            singleLine = true,
                            cursorBrush = SolidColor(colors.accentBrand),
                            decorationBox = { innerTextField ->
                                SearchBarSlot(colors, searchingState, queryState, innerTextField)
                            },
                        )
                    }
                    Spacer(Modifier.width(Space.s3))
                    // The close button has no ripple because indication is null. It calls onClose
                    // directly and does nothing else.
                    Box(
                        Modifier
                            .size(42.dp)
                            .background(colors.surfaceRaised, CircleShape)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                                onClick = onClose,
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        CloseX(colors.contentPrimary)
                    }
                }

                // The list exists only while hitsState is non-empty. onHitSelected empties it
                // first, so tapping a hit also closes the list.
                if (hitsState.value.isNotEmpty()) {
                    Spacer(Modifier.height(Space.s2))
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .background(colors.surfaceRaised, RoundedCornerShape(Radius.lg))
                            .padding(vertical = Space.s2)
                    ) {
                        // At most five hits are listed, however many the search returned.
                        hitsState.value.take(5).forEach { hit ->
                            Row(
                                Modifier
                                    .fillMaxWidth()
                                    .clickable { onHitSelected(hit) }
                                    .padding(horizontal = Space.s4, vertical = Space.s2),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                SnIcon(SnIconName.Marker, Modifier, true, colors.accentBrand, 18.dp)
                                Spacer(Modifier.width(Space.s3))
                                // The text column takes weight 1, so it fills the space left after
                                // the icon and spacer.
                                Column(Modifier.weight(1f)) {
                                    SnText(hit.title, TypeScale.body)
                                    // A blank subtitle gets no second line, so that row is
                                    // shorter.
                                    if (hit.subtitle.isNotBlank()) {
                                        SnText(hit.subtitle, TypeScale.caption, color = colors.contentMuted)
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Locate-me button
            Box(
                Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = Space.s4, bottom = 190.dp)
                    .size(52.dp)
                    .background(colors.surfaceRaised, CircleShape)
                    .semantics { contentDescription = "حدد موقعي" }
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                    ) {
                        // Every tap asks for fine location through the launcher, even when it is
                        // already granted. The result goes to the launcher's callback.
                        permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
                    },
                contentAlignment = Alignment.Center,
            ) {
                // While locatingState is true the spinner replaces the GPS glyph. The button stays
                // clickable, so another tap launches the permission request again.
                if (locatingState.value) {
                    LocatingSpinner()
                } else {
                    GpsGlyph(Brand.logoBlue)
                }
            }

            // background comes before both paddings, so the sheet's color reaches under the
            // navigation bar while navigationBarsPadding keeps the text and button above it.
            Column(
                Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .background(
                        colors.surfaceRaised,
                        RoundedCornerShape(topStart = Radius.xl, topEnd = Radius.xl),
                    )
                    .padding(Space.s5)
                    .navigationBarsPadding()
            ) {
                SnText("حدد موقع الخدمة", TypeScale.h3)
                Spacer(Modifier.height(Space.s1))
                // Locating takes priority over an error message, and an error takes priority over
                // the default hint.
                val status = when {
                    locatingState.value -> "جاري تحديد موقعك…"
                    // The state is read twice, so the elvis keeps the branch non-null even though
                    // the check above passed.
                    locErrorState.value != null -> locErrorState.value ?: ""
                    else -> "حرّك الخريطة حتى يقع الدبوس على موقعك بالضبط"
                }
                SnText(
                    status,
                    TypeScale.caption,
                    color = if (locErrorState.value != null) colors.stateDanger else colors.contentSecondary,
                )
                Spacer(Modifier.height(Space.s2))
                // String.format uses the device's default locale for digits and the decimal
                // separator. Five decimals round 24.7135517 to 24.71355.
                SnText(
                    String.format(
                        "الإحداثيات: %.5f، %.5f",
                        centerState.value.latitude,
                        centerState.value.longitude,
                    ),
                    TypeScale.caption,
                    color = colors.contentMuted,
                )
                Spacer(Modifier.height(Space.s3))
                // The confirmed point is centerState: either the last settled camera center or the
                // hit most recently picked.
                SnButton("تأكيد الموقع", {
                    // Latitude is passed first, then longitude, both as full doubles without the
                    // five-decimal rounding used in the coordinates line.
                    onConfirm(centerState.value.latitude, centerState.value.longitude)
                })
            }
        }
    }

    /**
     * mapRef is set first, so a search hit picked from here on can move the camera. Until then,
     * onHitSelected only updates centerState.
     */
    private fun onMapReady(map: MapLibreMap) {
        mapRef.value = map
        // The style is applied in a coroutine. Camera and gesture setup below run right away and
        // do not wait for it.
        scope.launch {
            // The style follows the dark flag given to this instance. Because the coroutine is
            // launched in scope, cancelling that scope also cancels the coroutine.
            applyMapStyle(dark, map)
        }
        // The camera starts at the current centerState. A hit chosen before the map was ready is
        // therefore where the map opens.
        map.cameraPosition = CameraPosition.Builder()
            .target(centerState.value)
            .zoom(13.5)
            .build()
        // Rotation and tilt are off, so the map stays north-up and flat under the fixed center
        // pin.
        map.uiSettings.apply {
            // These settings only stop the user's gestures. Camera moves made in code, such as
            // moving to a hit, still work.
            isRotateGesturesEnabled = false
            isTiltGesturesEnabled = false
            isLogoEnabled = false
            isCompassEnabled = false
        }
        // This is the only place centerState follows the map. During a drag, the coordinates text
        // and the confirmed value keep the last settled center until the camera goes idle. A null
        // target leaves the previous center in place.
        map.addOnCameraIdleListener {
            map.cameraPosition.target?.let { centerState.value = it }
            pinLiftedState.value = false
        }
        // Any camera movement lifts the pin. The idle listener above drops it again.
        map.addOnCameraMoveStartedListener {
            pinLiftedState.value = true
        }
    }

    /**
     * Runs when a row in the hit list is tapped. It writes the query and hits at once and leaves
     * the camera move to a coroutine in scope.
     */
    private fun onHitSelected(hit: PlaceHit) {
        // Clearing the hits first hides the result list before the camera starts moving.
        hitsState.value = emptyList()
        // The search field now shows the picked title in place of what was typed.
        queryState.value = hit.title
        // moveCameraToHit sets centerState before the animation, so confirming mid-flight still
        // sends the hit's point. When the animation ends, the idle listener overwrites it with the
        // camera's actual target.
        scope.launch { moveCameraToHit(hit, mapRef, centerState) }
    }
}
