package sa.quasaro.app.tabs

import androidx.compose.runtime.Composer
import sa.quasaro.app.shell.ThemeMode

/**
 * Holds every AccountTab argument so the same call can be replayed later with a fresh composer and
 * flags.
 */
class AccountTabKtExternalSyntheticLambda2(
    val themeMode: ThemeMode,
    val onThemeModeChange: (Any?) -> Any?,
    val onAction1: () -> Any?,
    val onAction2: () -> Any?,
    val onAction3: () -> Any?,
    val onAction4: () -> Any?,
    val onAction5: () -> Any?,
    val onAction6: () -> Any?,
    val onAction7: () -> Any?,
    val onAction8: () -> Any?,
    val onAction9: () -> Any?,
    val value: String,
    val onValueChange: (Any?) -> Any?,
    val onAction10: () -> Any?,
    val onAction11: () -> Any?,
    val changed: Int,
    val changed1: Int,
    val defaults: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * composer must be a Composer and changedFlags an Int, or the casts throw ClassCastException.
     */
    override fun invoke(composer: Any?, changedFlags: Any?): Any? {
        return `AccountTab$lambda$0`(themeMode, onThemeModeChange, onAction1, onAction2, onAction3, onAction4, onAction5, onAction6, onAction7, onAction8, onAction9, value, onValueChange, onAction10, onAction11, changed, changed1, defaults, composer as Composer, changedFlags as Int)
    }
}
