/*
 * Picks the backend base URL each time it is asked. A system property wins over the environment
 * variable, and the caller's default applies only when both are absent.
 */
package sa.quasaro.app.net

/**
 * Where the backend lives. The `quasaro.backend.url` system property, or else the
 * `QUASARO_BACKEND_URL` environment variable, points the app at another server (such as the local
 * stand-in); without either, the hosts written in the code stay.
 */
object AppBackendConfig {
    private const val PROPERTY = "quasaro.backend.url"
    /**
     * Both lookups return null when unset, which lets the elvis chain fall through to the next
     * source.
     */
    private const val ENV = "QUASARO_BACKEND_URL"

    /** Sent as X-App-Key with every ApiClient request. */
    const val APP_KEY = "customer-android"

    /** Read on every request, so a setting made after start-up takes effect. */
    val BASE_URL: String get() = backendUrl("https://api.example")

    /** The configured backend, or [default] when none is set. */
    fun backendUrl(default: String): String = System.getProperty(PROPERTY) ?: System.getenv(ENV) ?: default
}
