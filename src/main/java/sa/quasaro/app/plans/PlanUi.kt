/*
 * Display data for one plan, with monthly and yearly prices as whole halalas in Long fields.
 */
package sa.quasaro.app.plans

data class PlanUi(
    val id: String,
    val nameAr: String,
    val monthlyHalalas: Long,
    val yearlyHalalas: Long,
    val yearlySavePercent: Int,
    val features: List<String>,
)
