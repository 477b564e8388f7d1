/*
 * Gives screens one entry point to the design system: `colors` reads the palette from the
 * LocalNaseejColors composition local, and Card and Button forward to the component functions.
 */
package sa.quasaro.design

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.Modifier
import sa.quasaro.design.component.SnButton
import sa.quasaro.design.component.SnCard
import sa.quasaro.design.tokens.LocalNaseejColors
import sa.quasaro.design.tokens.NaseejColors

/** Entry point to the design system from screens. */
object Naseej {
    /** The palette provided by the nearest `NaseejTheme`. */
    val colors: NaseejColors
        /**
         * ReadOnlyComposable lets composable code call this getter cheaply. It returns whatever
         * the nearest provider of LocalNaseejColors supplies.
         */
        @Composable
        @ReadOnlyComposable
        get() = LocalNaseejColors.current

    /** Same as [SnCard]. */
    @Composable
    fun Card(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
        SnCard(modifier, content)
    }

    /** Same as a primary [SnButton]. */
    @Composable
    fun Button(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
        // This shortcut offers no variant, size or enabled option, so callers that need them use
        // SnButton directly.
        SnButton(text, onClick, modifier)
    }
}
