/*
 * Draws MAX_STARS star icons in a row and holds no rating state. Which stars are filled comes from
 * isStarFilled compared against the caller's `stars`, and a tap reports that star's number through
 * `onStarsChange`. With stars = 3, stars 1 to 3 are amber and filled while 4 and 5 are muted. With
 * 0, all stars are empty, and any value above five fills them all.
 */
package sa.quasaro.design.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import sa.quasaro.design.Brand
import sa.quasaro.design.Naseej
import sa.quasaro.design.icons.SnIcon
import sa.quasaro.design.icons.SnIconName
import sa.quasaro.design.tokens.Space

/**
 * Five stars for a 1-5 rating. Tapping star n calls [onStarsChange] with n; stars up to [stars]
 * are filled amber. Each star's content description is "n نجوم".
 */
@Composable
fun SnRatingStars(stars: Int, onStarsChange: (Int) -> Unit, enabled: Boolean = true) {
    Row(horizontalArrangement = Arrangement.spacedBy(Space.S2)) {
        for (n in 1..MAX_STARS) {
            val filled = isStarFilled(n, stars)
            SnIcon(
                SnIconName.Star,
                Modifier
                    .clickable(enabled = enabled, role = Role.Button) { onStarsChange(n) }
                    .semantics { contentDescription = "$n نجوم" },
                filled = filled,
                tint = if (filled) Brand.logoAmber else Naseej.colors.contentMuted,
                size = 36.dp,
            )
        }
    }
}

/** Whether star [n] (1-based) is drawn filled for a rating of [stars]. */
internal fun isStarFilled(n: Int, stars: Int): Boolean = n <= stars

/**
 * The loop range sets how many stars appear and the highest value a tap can report.
 */
private const val MAX_STARS = 5
