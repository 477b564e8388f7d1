package sa.quasaro.app

/**
 * App-wide configuration switches.
 *
 * [USE_REAL_API] selects whether the real backend is used.
 */
object AppConfig {
    /**
     * Const, so the value is inlined at every use and changing it needs a rebuild.
     */
    const val USE_REAL_API: Boolean = true
}
