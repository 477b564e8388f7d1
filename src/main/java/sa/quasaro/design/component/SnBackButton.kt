/*
 * Draws a 44dp circular tappable surface with a thin border and an auto-mirrored arrow icon, all
 * coloured from the current palette. The accessibility label sits on the container and defaults to
 * an Arabic word.
 */
package sa.quasaro.design.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import sa.quasaro.design.Naseej

/** Round back button. The arrow follows the reading direction: it points right in Arabic. */
@Composable
fun SnBackButton(onClick: () -> Unit, contentDescription: String = "رجوع") {
    val colors = Naseej.colors
    // The modifier order matters here. Clip comes before background and clickable, so the fill and
    // the press ripple stay inside the circle. The 44dp box gives a larger touch target than the
    // 20dp arrow alone.
    Box(
        modifier = Modifier
            .size(44.dp)
            .clip(CircleShape)
            .background(colors.surfaceRaised)
            .border(1.dp, colors.borderSubtle, CircleShape)
            .clickable(role = Role.Button, onClick = onClick)
            .semantics { this.contentDescription = contentDescription },
        contentAlignment = Alignment.Center,
    ) {
        // The icon's description is null because the Box's semantics already carry the label.
        // Setting both would have it announced twice.
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = colors.contentPrimary,
        )
    }
}
