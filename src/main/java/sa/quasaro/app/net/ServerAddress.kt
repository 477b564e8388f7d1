/*
 * Holds one address with an Arabic label, coordinates and optional access notes.
 */
package sa.quasaro.app.net

data class ServerAddress(
    val id: String,
    val labelAr: String,
    val district: String,
    val line: String,
    val lat: Double,
    val lng: Double,
    val accessNotesAr: String?,
)
