/*
 * Draws a raised strip topped by a 1dp divider, then a row in which every item gets an equal share
 * of the width. Selection is not stored here. The caller passes `selectedIndex` and updates it
 * from `onSelected`, so a tap changes nothing on screen until the caller recomposes with the new
 * index. An index that matches no item, such as -1, leaves every item unselected. The selected
 * state drives four things at once: tint, icon style, label weight and the pill behind the icon.
 */
package sa.quasaro.design.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import sa.quasaro.design.Naseej
import sa.quasaro.design.icons.SnIcon
import sa.quasaro.design.tokens.Radius
import sa.quasaro.design.tokens.Space
import sa.quasaro.design.tokens.TypeScale

/**
 * Bottom navigation bar. The selected item is brand-coloured, with a filled icon on a soft pill;
 * the others are muted. Tapping an item calls [onSelected] with its index.
 */
@Composable
fun SnNavBar(items: List<SnNavItem>, selectedIndex: Int, onSelected: (Int) -> Unit) {
    val colors = Naseej.colors
    Column(Modifier.fillMaxWidth().background(colors.surfaceRaised)) {
        // A 1dp box is used instead of a border, so only the top edge shows a line.
        Box(Modifier.fillMaxWidth().height(1.dp).background(colors.borderSubtle))
        Row(Modifier.fillMaxWidth().padding(vertical = Space.S1)) {
            items.forEachIndexed { index, item ->
                val selected = index == selectedIndex
                val tint = if (selected) colors.accentBrand else colors.contentMuted
                // clickable comes before padding, so the whole weighted column, including its
                // vertical padding, is the tap target. Role.Tab and the `selected` semantics let
                // screen readers announce each item as a tab along with its state.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .clickable(role = Role.Tab) { onSelected(index) }
                        .semantics { this.selected = selected }
                        .padding(vertical = Space.S1),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    // The pill is always laid out, transparent when the item is not selected, so
                    // icons do not shift when the selection moves.
                    val pill = if (selected) colors.accentBrand.copy(alpha = 0.12f) else Color.Transparent
                    Box(
                        Modifier
                            .background(pill, RoundedCornerShape(Radius.full))
                            .padding(horizontal = Space.S4, vertical = Space.S1),
                    ) {
                        // The same tint is used for the label below, so icon and text change
                        // colour together.
                        SnIcon(item.icon, filled = selected, tint = tint, size = 22.dp)
                    }
                    SnText(
                        item.labelAr,
                        if (selected) TypeScale.CaptionB else TypeScale.Caption,
                        color = tint,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}
