/*
 * Draws the leading part of a place-search text field: an icon or spinner, a small gap, then the
 * editable field with a placeholder hint behind it. It reads the shared `searching` and `query`
 * states, so it redraws whenever either one changes.
 */
package sa.quasaro.app.map

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import sa.quasaro.design.component.SnText
import sa.quasaro.design.icons.SnIcon
import sa.quasaro.design.icons.SnIconName
import sa.quasaro.design.tokens.NaseejColors
import sa.quasaro.design.tokens.Space
import sa.quasaro.design.tokens.TypeScale

/** Decoration of the place-search field: a spinner or marker icon, then the hint while the query is empty. */
@Composable
internal fun SearchBarSlot(
    colors: NaseejColors,
    searching: MutableState<Boolean>,
    query: MutableState<String>,
    inner: @Composable () -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        // While a search is running, the spinner takes the icon's place, so the leading slot never
        // shows both.
        if (searching.value) {
            LocatingSpinner()
        } else {
            SnIcon(SnIconName.Marker, tint = colors.contentMuted, size = 18.dp)
        }
        Spacer(Modifier.width(Space.S2))
        // Weight 1 gives this box all the row width left after the icon and spacer. The box stacks
        // the hint and the field in the same spot.
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            // The hint shows only while the query is empty, so typing a single character hides it.
            if (query.value.isEmpty()) {
                SnText(
                    "ابحث: حي، شارع، معلم…",
                    style = TypeScale.body,
                    color = colors.contentMuted,
                )
            }
            // The field is drawn after the hint, so it sits on top of it.
            inner()
        }
    }
}
