package sa.quasaro.app.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import sa.quasaro.design.Brand
import sa.quasaro.design.Naseej
import sa.quasaro.design.component.SnText
import sa.quasaro.design.icons.SnIcon
import sa.quasaro.design.icons.SnIconName
import sa.quasaro.design.tokens.Radius
import sa.quasaro.design.tokens.Space
import sa.quasaro.design.tokens.TypeScale

/** Receipt tick marks for a message. */
@Composable
private fun Ticks(receipt: Receipt) {
    val readTint = Brand.logoAmber
    val plainTint = Color.White.copy(alpha = 0.75f)
    // A single check, plus a second overlapping amber check once the message is read.
    Box(contentAlignment = Alignment.TopStart) {
        SnIcon(SnIconName.Check, tint = if (receipt == Receipt.READ) readTint else plainTint, size = 13.dp)
        // Only READ draws the second check; DELIVERED, like any other receipt, shows the single
        // plain check.
        if ((receipt == Receipt.READ || receipt == Receipt.DELIVERED) && receipt == Receipt.READ) {
            // The 5dp start offset on a 13dp icon leaves 8dp of overlap with the first check.
            SnIcon(
                SnIconName.Check,
                modifier = Modifier.padding(start = 5.dp),
                tint = readTint,
                size = 13.dp,
            )
        }
    }
}

/**
 * A full-width tappable row showing an icon and a label.
 */
@Composable
private fun AttachOption(icon: SnIconName, label: String, onClick: () -> Unit) {
    val c = Naseej.colors
    // Clip comes before background and clickable so the fill and the touch ripple follow the
    // rounded corners. Padding comes last, so the padded area is tappable.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Radius.md))
            .background(c.surfaceSunken)
            .clickable(onClick = onClick)
            .padding(Space.s4),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SnIcon(icon, autoMirror = true, tint = c.accentBrand, size = 22.dp)
        Spacer(Modifier.width(Space.s3))
        SnText(label, style = TypeScale.body)
    }
}
