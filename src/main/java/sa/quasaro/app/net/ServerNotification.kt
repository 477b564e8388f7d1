/*
 * Holds a notification's Arabic title and body, an optional banner URL and a time string.
 */
package sa.quasaro.app.net

data class ServerNotification(
    val titleAr: String,
    val bodyAr: String,
    val bannerUrl: String?,
    val atIso: String,
)
