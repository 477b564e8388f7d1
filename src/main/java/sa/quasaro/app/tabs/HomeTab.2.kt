package sa.quasaro.app.tabs

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import sa.quasaro.design.Brand
import sa.quasaro.design.component.SnButton
import sa.quasaro.design.component.SnButtonSize
import sa.quasaro.design.component.SnButtonVariant
import sa.quasaro.design.component.SnText
import sa.quasaro.design.tokens.Radius
import sa.quasaro.design.tokens.Space
import sa.quasaro.design.tokens.TypeScale

// Gradient promo card with its heading, caption and booking button.
@Composable
private fun PromoBanner(onBookService: (String) -> Unit) {
    // Clip comes before background so the gradient is cut to the rounded corners. Padding comes
    // after, so the gradient also fills the padded area around the text.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Radius.lg))
            .background(
                brush = Brush.linearGradient(
                    colors = listOf(Brand.logoBlue, Color(0xFF1E40AF))
                )
            )
            .padding(Space.s5)
    ) {
        Column {
            SnText(
                "جهّز مكيفك قبل الحر",
                style = TypeScale.h3,
                color = Color.White
            )
            Spacer(Modifier.height(Space.s1))
            // The price is fixed in this string, not read from any data.
            SnText(
                "تنظيف سبليت كامل يبدأ من 120 ر.س — احجز بدقيقة",
                style = TypeScale.caption,
                color = Color(0xFFDBEAFE)
            )
            Spacer(Modifier.height(Space.s3))
            // The button always passes the fixed service id "AC_SPLIT_CLEAN", so the caller
            // decides what booking that id opens.
            SnButton(
                "احجز الآن",
                variant = SnButtonVariant.Warm,
                size = SnButtonSize.Small,
                onClick = { onBookService("AC_SPLIT_CLEAN") }
            )
        }
    }
}
