/*
 * Shows a saved address as read-only labelled rows, with a badge when it is the main address. The
 * coordinates come from the lat and lng states, not from the address.
 */
package sa.quasaro.app.details

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import sa.quasaro.design.component.SnBadge
import sa.quasaro.design.component.SnBadgeTone
import sa.quasaro.design.tokens.Space

@Composable
internal fun ColumnScope.AddressInfoContent(
    address: SavedAddress,
    lat: MutableState<Double>,
    lng: MutableState<Double>,
) {
    DetailRow("الاسم", address.labelAr)
    DetailRow("العنوان", address.line)
    // Absent notes get no row, so the list never shows a blank entry.
    if (address.notesAr != null) {
        DetailRow("ملاحظات الوصول", address.notesAr)
    }

    // Each coordinate is rounded to five decimals and joined with an Arabic comma, so 24.7136 and
    // 46.6753 become 24.71360، 46.67530.
    DetailRow("الإحداثيات", "${"%.5f".format(lat.value)}، ${"%.5f".format(lng.value)}")
    if (address.isMain) {
        Spacer(modifier = Modifier.height(Space.s2))
        SnBadge(
            text = "العنوان الرئيسي",
            tone = SnBadgeTone.Info,
        )
    }
}
