/*
 * Holds an order's status, Arabic service name, optional provider and its total, both in halalas
 * and as formatted Arabic text.
 */
package sa.quasaro.app.net

data class ServerOrder(
    val id: String,
    val status: String,
    val serviceAr: String,
    val provider: String?,
    val totalHalalas: Long,
    val totalFormattedAr: String,
)
