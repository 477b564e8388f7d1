/*
 * Builds a labelled single-line input on BasicTextField: the label and a small spacer sit above it
 * in a Column, and the decorationBox draws the sunken rounded background, the focus-dependent
 * border and the placeholder around the inner text. The field is controlled: it shows value and
 * sends each edit through filterInput before onValueChange, so the caller's state only receives
 * filtered text. Focus comes from one interaction source shared by the field and the border
 * colour.
 */
package sa.quasaro.design.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import sa.quasaro.design.Naseej
import sa.quasaro.design.tokens.Radius
import sa.quasaro.design.tokens.Space
import sa.quasaro.design.tokens.TypeScale

/**
 * Single-line text field with an optional [label] above it and a [placeholder] shown while it
 * is empty. [numeric] keeps digits only and asks for a number keyboard; [maxLength] cuts longer
 * input (see [filterInput]). The input's content description is its [label].
 */
@Composable
fun SnTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String? = null,
    placeholder: String? = null,
    numeric: Boolean = false,
    maxLength: Int? = null,
    modifier: Modifier = Modifier,
) {
    val colors = Naseej.colors
    val shape = RoundedCornerShape(Radius.md)
    // remember keeps the same source across recompositions; the field reports focus to it, and
    // collectIsFocusedAsState turns that into the flag that picks the border colour.
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    Column(modifier) {
        if (label != null) {
            SnText(label, TypeScale.CaptionB, color = colors.contentSecondary)
            Spacer(Modifier.height(Space.S1))
        }
        // If the caller stores what onValueChange hands it, the field shows filtered text; for
        // example, numeric with maxLength 4 turns typed "12a345" into "1234".
        BasicTextField(
            value = value,
            onValueChange = { onValueChange(filterInput(it, numeric, maxLength)) },
            modifier = Modifier
                .fillMaxWidth()
                // Announced, and found by tests, by its label.
                .then(if (label != null) Modifier.semantics { contentDescription = label } else Modifier),
            textStyle = TypeScale.Body.toTextStyle(colors.contentPrimary),
            keyboardOptions = KeyboardOptions(
                keyboardType = if (numeric) KeyboardType.Number else KeyboardType.Text,
            ),
            singleLine = true,
            interactionSource = interaction,
            cursorBrush = SolidColor(colors.accentBrand),
            decorationBox = { innerTextField ->
                Box(
                    Modifier
                        .fillMaxWidth()
                        .heightIn(min = 48.dp)
                        .background(colors.surfaceSunken, shape)
                        .border(1.dp, if (focused) colors.accentBrand else colors.borderSubtle, shape)
                        .padding(horizontal = Space.S4, vertical = Space.S3),
                    contentAlignment = Alignment.CenterStart,
                ) {
                    // The placeholder and the inner text share this Box, so the placeholder is
                    // drawn underneath and vanishes as soon as the caller's value is non-empty.
                    if (value.isEmpty() && placeholder != null) {
                        SnText(placeholder, TypeScale.Body, color = colors.contentMuted, maxLines = 1)
                    }
                    innerTextField()
                }
            },
        )
    }
}

/**
 * The text [SnTextField] passes on for the typed [raw] text: when [numeric], only its digits
 * (Arabic-Indic digits become 0-9); then at most [maxLength] characters.
 */
internal fun filterInput(raw: String, numeric: Boolean, maxLength: Int?): String {
    // isDigit accepts any Unicode decimal digit, and '0' + digitToInt() rewrites it as the
    // matching ASCII digit, so "٠٥x5" becomes "055".
    val kept = if (numeric) {
        raw.filter { it.isDigit() }.map { '0' + it.digitToInt() }.joinToString("")
    } else {
        raw
    }
    // A null maxLength means no limit; take returns shorter text unchanged, gives an empty string
    // for 0 and throws for a negative count.
    return if (maxLength != null) kept.take(maxLength) else kept
}
