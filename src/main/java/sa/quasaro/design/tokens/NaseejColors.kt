/*
 * Defines the colour roles as one immutable data class, builds a light and a dark instance, and
 * publishes the active one through a static composition local that falls back to the light palette
 * when no theme provides one. A static local makes everything under the provider recompose when
 * the palette changes, not only the composables that read it.
 */
package sa.quasaro.design.tokens

import androidx.compose.runtime.Immutable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * The app's colour roles. Screens read them through `Naseej.colors`, so every colour follows
 * the light or dark palette chosen by `NaseejTheme`.
 */
@Immutable
data class NaseejColors(
    /** Screen background. */
    val surfaceBase: Color,
    /** Cards, sheets and bars that sit above the background. */
    val surfaceRaised: Color,
    /** Input fields, placeholders and other recessed areas. */
    val surfaceSunken: Color,
    val contentPrimary: Color,
    val contentSecondary: Color,
    val contentMuted: Color,
    /** Text and icons drawn on a solid [accentBrand] or state fill. */
    val contentOnAccent: Color,
    val accentBrand: Color,
    val stateSuccess: Color,
    /** Needs-attention tone, used by badges. */
    val stateWarning: Color,
    val stateDanger: Color,
    val borderSubtle: Color,
)

/**
 * Every role needs a value in both palettes; the class has no defaults, so a role added to it
 * fails to compile until it is filled here and in the dark palette.
 */
internal val LightNaseejColors = NaseejColors(
    surfaceBase = Color(0xFFF8FAFC),
    surfaceRaised = Color(0xFFFFFFFF),
    surfaceSunken = Color(0xFFE9EEF4),
    contentPrimary = Color(0xFF0F172A),
    contentSecondary = Color(0xFF475569),
    contentMuted = Color(0xFF5B6B80),
    contentOnAccent = Color(0xFFFFFFFF),
    accentBrand = Color(0xFF2563EB),
    stateSuccess = Color(0xFF146C36),
    stateWarning = Color(0xFFA14807),
    stateDanger = Color(0xFFC81E1E),
    borderSubtle = Color(0xFFE2E8F0),
)

/**
 * contentOnAccent is drawn on accentBrand, so the two are changed together in each palette.
 */
internal val DarkNaseejColors = NaseejColors(
    surfaceBase = Color(0xFF0F172A),
    surfaceRaised = Color(0xFF1E293B),
    surfaceSunken = Color(0xFF273549),
    contentPrimary = Color(0xFFF1F5F9),
    contentSecondary = Color(0xFFCBD5E1),
    contentMuted = Color(0xFF94A3B8),
    contentOnAccent = Color(0xFF0F172A),
    accentBrand = Color(0xFF60A5FA),
    stateSuccess = Color(0xFF4ADE80),
    stateWarning = Color(0xFFFBBF24),
    stateDanger = Color(0xFFF87171),
    borderSubtle = Color(0xFF334155),
)

/** The palette in use; `NaseejTheme` provides it, the light palette is the default. */
val LocalNaseejColors = staticCompositionLocalOf { LightNaseejColors }
