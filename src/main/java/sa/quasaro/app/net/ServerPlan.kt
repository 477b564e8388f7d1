package sa.quasaro.app.net

/** A subscription plan as sent by the server; prices are in halalas. */
data class ServerPlan(
    val id: String,
    val nameAr: String,
    val monthlyHalalas: Long,
    val yearlyHalalas: Long,
    val yearlyDiscountBps: Int,
    val features: List<String>
)
