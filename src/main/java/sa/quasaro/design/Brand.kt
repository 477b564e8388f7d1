/*
 * Fixed logo colours that sit outside the themed palette and are read directly, as SnButton's Warm
 * variant does.
 */
package sa.quasaro.design

import androidx.compose.ui.graphics.Color

/** The two logo colours. They are the same in light and dark mode. */
object Brand {
    val logoBlue = Color(0xFF2563EB)
    val logoAmber = Color(0xFFF59E0B)
}
