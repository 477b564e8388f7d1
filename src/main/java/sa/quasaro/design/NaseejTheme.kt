/*
 * Picks the light or dark palette from `darkTheme` and publishes it in two ways: as a material3
 * ColorScheme and through composition locals. colorSchemeOf starts from material3's stock light or
 * dark scheme and copies over only the listed roles. Both onPrimary and onError take
 * contentOnAccent, because primary and error are solid fills. The provider sits inside
 * MaterialTheme, so content sees both the material3 theme and the Naseej palette.
 */
package sa.quasaro.design

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import sa.quasaro.design.tokens.DarkNaseejColors
import sa.quasaro.design.tokens.LightNaseejColors
import sa.quasaro.design.tokens.LocalNaseejColors
import sa.quasaro.design.tokens.NaseejColors

/**
 * Provides the light or dark palette to the design system and a matching material3 theme, so
 * material3 `Text` and `Icon` without an explicit colour stay readable in both modes.
 */
@Composable
fun NaseejTheme(darkTheme: Boolean, content: @Composable () -> Unit) {
    // The flag is the only input, and nothing here reads the system setting.
    val colors = if (darkTheme) DarkNaseejColors else LightNaseejColors
    MaterialTheme(colorScheme = colorSchemeOf(colors, darkTheme)) {
        // LocalContentColor is the colour material3 Text and Icon fall back to when given none. A
        // material3 Surface inside the content may provide its own.
        CompositionLocalProvider(
            LocalNaseejColors provides colors,
            LocalContentColor provides colors.contentPrimary,
            content = content,
        )
    }
}

/** material3 colours mapped from the palette; roles not listed keep material3's defaults. */
private fun colorSchemeOf(c: NaseejColors, dark: Boolean): ColorScheme =
    (if (dark) darkColorScheme() else lightColorScheme()).copy(
        primary = c.accentBrand,
        onPrimary = c.contentOnAccent,
        background = c.surfaceBase,
        onBackground = c.contentPrimary,
        surface = c.surfaceRaised,
        onSurface = c.contentPrimary,
        surfaceVariant = c.surfaceSunken,
        onSurfaceVariant = c.contentSecondary,
        outline = c.contentMuted,
        outlineVariant = c.borderSubtle,
        error = c.stateDanger,
        onError = c.contentOnAccent,
    )
