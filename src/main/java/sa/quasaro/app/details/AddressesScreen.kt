/*
 * Lists the addresses held in DemoAddresses, refreshed when the screen enters composition. Its
 * actions go to the suspend helpers saveAddressAsMain, deleteAddress and saveAddress, run on
 * coroutine scopes tied to this screen. Three states choose what is drawn: opened swaps the whole
 * screen for AddressDetailsScreen, adding shows AddAddressSheet, and addrNotice carries the
 * message the helpers report.
 */
package sa.quasaro.app.details

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.launch
import sa.quasaro.app.map.LocationPickerScreen
import sa.quasaro.design.Naseej
import sa.quasaro.design.component.NoticeData
import sa.quasaro.design.component.SnBackButton
import sa.quasaro.design.component.SnButton
import sa.quasaro.design.component.SnButtonSize
import sa.quasaro.design.component.SnButtonVariant
import sa.quasaro.design.component.SnCard
import sa.quasaro.design.component.SnNotice
import sa.quasaro.design.component.SnSheet
import sa.quasaro.design.component.SnSwitch
import sa.quasaro.design.component.SnText
import sa.quasaro.design.tokens.Space
import sa.quasaro.design.tokens.TypeScale

/** «عناويني»: the server's addresses, the main one marked; add, delete, make main, and open one's details. */
@Composable
fun AddressesScreen(onBack: () -> Unit) {
    val c = Naseej.colors
    val scope = rememberCoroutineScope()
    val addrNotice = remember { mutableStateOf<NoticeData?>(null) }
    val opened = remember { mutableStateOf<SavedAddress?>(null) }
    val adding = remember { mutableStateOf(false) }
    // Keyed on Unit, so the refresh runs once per entry to this screen, not on every
    // recomposition.
    LaunchedEffect(Unit) { DemoAddresses.refresh() }

    // While an address is open, its details take the whole screen. onChanged writes the change
    // into the list by id and into opened, so an id no longer in the list still updates the open
    // screen.
    opened.value?.let { address ->
        // Edits stay on this device: the server keeps an address as it was added.
        AddressDetailsScreen(address, onBack = { opened.value = null }, onChanged = { changed ->
            val i = DemoAddresses.list.indexOfFirst { it.id == changed.id }
            if (i >= 0) DemoAddresses.list[i] = changed
            opened.value = changed
        })
        // Returning early removes the list, the notice and AddAddressSheet from composition, so
        // the sheet's remembered draft starts empty when the details are closed.
        return
    }

    Box(Modifier.fillMaxSize()) {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(Space.S5),
            verticalArrangement = Arrangement.spacedBy(Space.S3),
        ) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                SnText("عناويني", TypeScale.H1, Modifier.weight(1f))
                SnBackButton(onBack)
            }
            // The empty message waits for loaded, so it does not flash while the first refresh is
            // still running.
            if (DemoAddresses.loaded && DemoAddresses.list.isEmpty()) {
                SnText("لا عناوين بعد — أضف عنوانك ليصل الفني بسهولة", TypeScale.Body, color = c.contentMuted)
            }
            DemoAddresses.list.forEach { a ->
                SnCard(Modifier.clickable { opened.value = a }) {
                    // Each card keeps remembered copies of its coordinates, reset whenever the
                    // address's lat or lng changes, and hands them to AddressInfoContent.
                    val lat = remember(a.lat) { mutableStateOf(a.lat) }
                    val lng = remember(a.lng) { mutableStateOf(a.lng) }
                    AddressInfoContent(a, lat, lng)
                    Spacer(Modifier.height(Space.S2))
                    Row(horizontalArrangement = Arrangement.spacedBy(Space.S2)) {
                        if (!a.isMain) {
                            // The helpers run on this screen's scope, so leaving the screen
                            // cancels any call still running; they report through addrNotice.
                            SnButton(
                                "اجعله الرئيسي", { scope.launch { saveAddressAsMain(a, addrNotice) } },
                                variant = SnButtonVariant.Secondary, size = SnButtonSize.Small,
                            )
                        }
                        SnButton(
                            "حذف", { scope.launch { deleteAddress(a, addrNotice) } },
                            variant = SnButtonVariant.Ghost, size = SnButtonSize.Small,
                        )
                    }
                }
            }
            SnButton("أضف عنوانًا", { adding.value = true }, Modifier.fillMaxWidth())
        }
        SnNotice(addrNotice.value, { addrNotice.value = null })
    }

    AddAddressSheet(adding, addrNotice)
}

/**
 * Collects a new address in a sheet: label, line, notes, a point from LocationPickerScreen and the
 * main flag. It then passes the trimmed values to saveAddress.
 */
@Composable
private fun AddAddressSheet(adding: MutableState<Boolean>, addrNotice: MutableState<NoticeData?>) {
    val scope = rememberCoroutineScope()
    val label = remember { mutableStateOf("") }
    val line = remember { mutableStateOf("") }
    val notes = remember { mutableStateOf("") }
    val point = remember { mutableStateOf<Pair<Double, Double>?>(null) }
    val wantMain = remember { mutableStateOf(false) }
    val picking = remember { mutableStateOf(false) }
    // The sheet hides while the picker is open and comes back with its fields intact afterwards,
    // because adding stays true.
    SnSheet(visible = adding.value && !picking.value, onDismiss = { adding.value = false }) {
        SnText("عنوان جديد", TypeScale.H3)
        Spacer(Modifier.height(Space.S3))
        AddressFieldsContent(label, line, notes)
        Spacer(Modifier.height(Space.S3))
        // The button shows four decimals once a point is set; for example, 24.7136 and 46.6753
        // appear as الموقع: 24.7136، 46.6753, formatted in the default locale.
        SnButton(
            point.value?.let { (la, ln) -> "الموقع: %.4f، %.4f".format(la, ln) } ?: "حدد الموقع على الخريطة",
            { picking.value = true }, Modifier.fillMaxWidth(), variant = SnButtonVariant.Secondary,
        )
        Spacer(Modifier.height(Space.S3))
        Row(verticalAlignment = Alignment.CenterVertically) {
            SnText("اجعله العنوان الرئيسي", TypeScale.Body, Modifier.weight(1f))
            SnSwitch(wantMain.value, { wantMain.value = it })
        }
        Spacer(Modifier.height(Space.S4))
        // Enabled needs a non-blank label and line and a picked point; whitespace-only text counts
        // as blank.
        SnButton(
            "حفظ العنوان",
            {
                // Also guards the click itself: without a point, the handler returns before
                // closing the sheet.
                val (la, ln) = point.value ?: return@SnButton
                adding.value = false
                scope.launch {
                    saveAddress(label.value.trim(), line.value.trim(), la, ln, notes.value.trim(), wantMain.value, addrNotice)
                    // The draft is cleared only after saveAddress returns, so reopening the sheet
                    // during the save still shows the old values.
                    label.value = ""; line.value = ""; notes.value = ""; point.value = null; wantMain.value = false
                }
            },
            Modifier.fillMaxWidth(),
            enabled = label.value.isNotBlank() && line.value.isNotBlank() && point.value != null,
        )
    }
    if (picking.value) {
        LocationPickerScreen(
            onConfirm = { la, ln -> point.value = la to ln; picking.value = false },
            onClose = { picking.value = false },
        )
    }
}

/** A label and its value on one line. */
@Composable
internal fun DetailRow(label: String, value: String) {
    // Weights 1 and 2 give the label a third of the row and the value two thirds.
    Row(Modifier.fillMaxWidth().padding(vertical = Space.S1)) {
        SnText(label, TypeScale.Caption, Modifier.weight(1f), color = Naseej.colors.contentMuted)
        SnText(value, TypeScale.Body, Modifier.weight(2f))
    }
}
