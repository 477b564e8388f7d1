/*
 * Describes one service tile, with its fromHalalas price held as a Long.
 */
package sa.quasaro.app.tabs

import sa.quasaro.design.icons.SnIconName

data class ServiceTile(val code: String, val nameAr: String, val fromHalalas: Long, val icon: SnIconName, val imageUrl: String)
