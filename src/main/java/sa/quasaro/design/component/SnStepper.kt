/*
 * Draws a row of equal-width rounded bars, one for each step from 1 to steps, coloured and sized
 * by comparing each step with currentStep, and gives screen readers the position as a state
 * description.
 */
package sa.quasaro.design.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp
import sa.quasaro.design.Naseej
import sa.quasaro.design.tokens.Radius
import sa.quasaro.design.tokens.Space

/**
 * Progress through a flow of [steps] steps, [currentStep] counted from 1: one bar per step,
 * solid for done steps, half-tone for the current one and grey for the ones still ahead.
 */
@Composable
fun SnStepper(steps: Int, currentStep: Int) {
    val colors = Naseej.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .semantics { stateDescription = "الخطوة $currentStep من $steps" },
        horizontalArrangement = Arrangement.spacedBy(Space.S1),
    ) {
        // When steps is 0 or negative the range is empty and nothing is drawn; a currentStep of 0
        // leaves every bar grey, and one above steps makes every bar solid.
        for (step in 1..steps) {
            val color = when {
                step < currentStep -> colors.accentBrand
                step == currentStep -> colors.accentBrand.copy(alpha = 0.45f)
                else -> colors.borderSubtle
            }
            // weight(1f) splits the width left after the Space.S1 gaps evenly, so 4 steps give 4
            // bars and 3 gaps; the current bar is 6 dp tall and the rest 4 dp.
            Box(
                Modifier
                    .weight(1f)
                    .height(if (step == currentStep) 6.dp else 4.dp)
                    .background(color, RoundedCornerShape(Radius.full)),
            )
        }
    }
}
