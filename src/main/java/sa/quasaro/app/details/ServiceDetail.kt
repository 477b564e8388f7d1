package sa.quasaro.app.details

/** Service with its full details. */
data class ServiceDetail(
    val code: String, val nameAr: String, val fromHalalas: Long,
    val imageUrl: String, val aboutAr: String, val includesAr: List<String>, val durationAr: String,
)
