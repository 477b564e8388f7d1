/*
 * Holds one notification's Arabic title, body, optional banner URL and time text.
 */
package sa.quasaro.app.notifications

data class AppNotification(
    val titleAr: String,
    val bodyAr: String,
    val bannerUrl: String?,
    val whenAr: String
)
