package sa.quasaro.design.component

import sa.quasaro.design.icons.SnIconName

/** One navigation item: icon token + Arabic label. */
data class SnNavItem(val icon: SnIconName, val labelAr: String)
