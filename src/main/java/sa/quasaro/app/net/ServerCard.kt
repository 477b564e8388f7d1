/*
 * Holds a card entry's brand, last four digits and holder name.
 */
package sa.quasaro.app.net

data class ServerCard(
    val id: String,
    val brand: String,
    val last4: String,
    val holder: String,
)
