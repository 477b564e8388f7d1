/*
 * Turns a variant and the `enabled` flag into a ButtonLook holding fill, text and border colours.
 * It then draws a Box sized by SnButtonSize with centred bold text in the text colour. Every
 * variant draws a 1dp border, but only Secondary gives it a visible colour, so all variants keep
 * the same outer size. All colours come from the palette except Warm, which uses the fixed
 * Brand.logoAmber fill and WarmInk text in both modes.
 */
package sa.quasaro.design.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import sa.quasaro.design.Brand
import sa.quasaro.design.Naseej
import sa.quasaro.design.tokens.Radius
import sa.quasaro.design.tokens.Space
import sa.quasaro.design.tokens.TypeScale

/** Look of an [SnButton]. */
enum class SnButtonVariant {
    /** Solid brand fill: the main action. */
    Primary,
    /** Brand outline: an alternative action or an unselected choice. */
    Secondary,
    /** Text only: cancel, back, minor actions. */
    Ghost,
    /** Solid amber fill: offers on coloured banners. */
    Warm,
    /** Solid red fill: destructive actions. */
    Danger,
}

/** Height and padding of an [SnButton]. */
enum class SnButtonSize { Small, Medium }

/**
 * The app's button. It wraps its text; pass `Modifier.fillMaxWidth()` for a full-width button.
 * A disabled button is grey whatever its [variant] and ignores taps.
 */
@Composable
fun SnButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    variant: SnButtonVariant = SnButtonVariant.Primary,
    size: SnButtonSize = SnButtonSize.Medium,
    enabled: Boolean = true,
) {
    val colors = Naseej.colors
    val shape = RoundedCornerShape(Radius.md)
    // Disabled wins over the variant: any disabled button, Danger included, gets the same sunken
    // fill and muted text.
    val look = if (!enabled) {
        ButtonLook(colors.surfaceSunken, colors.contentMuted)
    } else {
        when (variant) {
            SnButtonVariant.Primary -> ButtonLook(colors.accentBrand, colors.contentOnAccent)
            SnButtonVariant.Secondary ->
                ButtonLook(colors.surfaceRaised, colors.accentBrand, border = colors.accentBrand)
            SnButtonVariant.Ghost -> ButtonLook(Color.Transparent, colors.accentBrand)
            // Warm does not follow the theme, because both of its colours are constants.
            SnButtonVariant.Warm -> ButtonLook(Brand.logoAmber, WarmInk)
            SnButtonVariant.Danger -> ButtonLook(colors.stateDanger, colors.contentOnAccent)
        }
    }
    // Small means a 36dp minimum height, S3 side padding and CaptionB text. Medium means 48dp, S5
    // and Body.
    val small = size == SnButtonSize.Small
    val type = if (small) TypeScale.CaptionB else TypeScale.Body
    // The caller's modifier comes first, so its width applies around the whole button. Clip
    // precedes background and clickable, so the fill and ripple follow the rounded shape. Padding
    // comes last, so it lies inside the tappable area. With enabled false, clickable ignores taps
    // and reports the button as disabled to accessibility services.
    Box(
        modifier = modifier
            .heightIn(min = if (small) 36.dp else 48.dp)
            .clip(shape)
            .background(look.fill)
            .border(1.dp, look.border, shape)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = if (small) Space.S3 else Space.S5, vertical = Space.S2),
        contentAlignment = Alignment.Center,
    ) {
        // The scale's style is copied with bold weight and centre alignment, so the text is bold
        // at both sizes.
        BasicText(
            text = text,
            style = type.toTextStyle(look.content)
                .copy(fontWeight = FontWeight.Bold, textAlign = TextAlign.Center),
        )
    }
}

/** Fill, text and border colours of one button state. */
private class ButtonLook(val fill: Color, val content: Color, val border: Color = Color.Transparent)

/** Text colour on the amber fill (white would be unreadable there). */
private val WarmInk = Color(0xFF3A2300)
