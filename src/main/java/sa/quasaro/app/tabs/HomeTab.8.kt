package sa.quasaro.app.tabs

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import sa.quasaro.design.Brand
import sa.quasaro.design.component.SnText
import sa.quasaro.design.tokens.Radius
import sa.quasaro.design.tokens.Space
import sa.quasaro.design.tokens.TypeScale

@Composable
private fun PlansBanner(onOpenPlans: () -> Unit) {
    // Modifier order matters here: clip comes before background so the gradient is cut to the
    // rounded corners, and padding comes last so it insets only the content, not the painted area.
    Box(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Radius.lg))
            .background(Brush.linearGradient(listOf(Brand.LogoAmber, Color(0xFFD97706))))
            .clickableNoRipple(onOpenPlans)
            .padding(Space.S4)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weight 1f gives this column all width left over after the label, so a long caption
            // wraps instead of pushing the label off the row.
            Column(Modifier.weight(1f)) {
                SnText("اشترك ووفّر حتى ١٥٪", TypeScale.H3, color = Color.White)
                Spacer(Modifier.height(4.dp2))
                SnText(
                    "باقات شهرية وسنوية بخصم على كل طلب — والسنوي أوفر",
                    TypeScale.Caption,
                    color = Color.White.copy(alpha = 0.9f),
                )
            }
            // Keeps a fixed gap so wrapped caption text never touches the label.
            Spacer(Modifier.width(Space.S3))
            SnText("اكتشف الباقات", TypeScale.Body, color = Color.White)
        }
    }
}
