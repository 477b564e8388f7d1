/*
 * Describes each text style as size, weight and line height, turns one into a Compose TextStyle
 * with toTextStyle, and exposes the steps as TypeScale plus a few material-style names in
 * NaseejType.
 */
package sa.quasaro.design.tokens

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/** One step of the type scale: font size, weight and line height. */
@Immutable
data class TypeStyle(
    val size: TextUnit,
    val weight: FontWeight,
    val lineHeight: TextUnit,
) {
    /**
     * The colour is the only field added beyond the three stored ones; left Unspecified, as in
     * NaseejType, the style fixes no colour.
     */
    internal fun toTextStyle(color: Color = Color.Unspecified): TextStyle =
        TextStyle(color = color, fontSize = size, fontWeight = weight, lineHeight = lineHeight)
}

/**
 * The app's type scale. The lower-case names are aliases of the upper-case ones; their
 * `@JvmName`s only keep the two getters apart on the JVM (`getBody` would clash).
 */
object TypeScale {
    /**
     * Line height is always larger than the font size; for example, Body sets 15 sp text on 22 sp
     * lines.
     */
    val Display = TypeStyle(32.sp, FontWeight.Bold, 40.sp)
    val H1 = TypeStyle(24.sp, FontWeight.Bold, 32.sp)
    val H2 = TypeStyle(20.sp, FontWeight.Bold, 28.sp)
    val H3 = TypeStyle(17.sp, FontWeight.SemiBold, 24.sp)
    val Body = TypeStyle(15.sp, FontWeight.Normal, 22.sp)
    val Caption = TypeStyle(12.sp, FontWeight.Normal, 18.sp)
    /** Bold caption, for small labels. */
    val CaptionB = TypeStyle(12.sp, FontWeight.Bold, 18.sp)
    /** Section heading above a group. */
    val Overline = TypeStyle(11.sp, FontWeight.SemiBold, 16.sp)

    /**
     * CaptionB has no lower-case alias.
     */
    val display @JvmName("displayAlias") get() = Display
    val h1 @JvmName("h1Alias") get() = H1
    val h2 @JvmName("h2Alias") get() = H2
    val h3 @JvmName("h3Alias") get() = H3
    val body @JvmName("bodyAlias") get() = Body
    val caption @JvmName("captionAlias") get() = Caption
    val overline @JvmName("overlineAlias") get() = Overline
}

/** [TypeScale] steps as `TextStyle`s, for material3 `Text`. */
object NaseejType {
    val subtitle1: TextStyle = TypeScale.H3.toTextStyle()
    /**
     * subtitle2 is Body with SemiBold weight, the same 15 sp on 22 sp as body2.
     */
    val subtitle2: TextStyle = TypeScale.Body.toTextStyle().copy(fontWeight = FontWeight.SemiBold)
    val body2: TextStyle = TypeScale.Body.toTextStyle()
    val caption: TextStyle = TypeScale.Caption.toTextStyle()
}
