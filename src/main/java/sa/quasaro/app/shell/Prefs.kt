/*
 * Keeps small settings in private SharedPreferences files: the theme mode in "settings" and
 * per-phone display names in "profile".
 */
package sa.quasaro.app.shell

import android.content.Context
import sa.quasaro.app.auth.SessionStore

enum class ThemeMode { SYSTEM, LIGHT, DARK }

/** The theme choice, kept across launches. */
object ThemePref {
    /**
     * A stored value that is absent, or no longer a ThemeMode name, makes valueOf throw inside
     * runCatching, so the result falls back to SYSTEM.
     */
    fun load(context: Context): ThemeMode =
        settings(context).getString("theme", null)?.let { runCatching { ThemeMode.valueOf(it) }.getOrNull() }
            ?: ThemeMode.SYSTEM

    fun save(context: Context, mode: ThemeMode) = settings(context).edit().putString("theme", mode.name).apply()

    private fun settings(context: Context) = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
}

/** The customer's name as set on this device for the signed-in phone, and that phone. */
object ProfilePref {
    /** Null until a name was saved for the signed-in phone. */
    fun name(context: Context): String? = profile(context).getString("name:" + phone(context), null)

    fun phone(context: Context): String? = SessionStore.current?.phone

    /**
     * The key joins "name:" with the signed-in phone, so each phone keeps its own name on this
     * device. apply writes in the background.
     */
    fun save(context: Context, name: String) = profile(context).edit().putString("name:" + phone(context), name).apply()

    private fun profile(context: Context) = context.getSharedPreferences("profile", Context.MODE_PRIVATE)
}
