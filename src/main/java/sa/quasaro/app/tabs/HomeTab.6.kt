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
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import sa.quasaro.design.Brand
import sa.quasaro.design.component.SnButton
import sa.quasaro.design.component.SnButtonSize
import sa.quasaro.design.component.SnButtonVariant
import sa.quasaro.design.component.SnText
import sa.quasaro.design.tokens.Radius
import sa.quasaro.design.tokens.Space
import sa.quasaro.design.tokens.TypeScale

// Tapping the card or its call-to-action books the banner's service, when it has one.
@Composable
private fun AdminBanner(banner: ServerBanner, onBookService: (String) -> Unit) {
    // Children stack in declaration order: gradient, image, scrim, then text. The text column must
    // stay last to sit on top.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Radius.lg))
            .background(Brush.linearGradient(listOf(Brand.logoBlue, Color(0xFF1D4FD7))))
            .clickableNoRipple {
                banner.serviceCode?.let { onBookService(it) }
            },
    ) {
        // Without an image URL the gradient alone is the backdrop and no scrim is drawn.
        if (banner.imageUrl != null) {
            // matchParentSize fits the image to the size the text column gives the Box, so the
            // image never makes the banner taller. Crop trims any overflow.
            AsyncImage(
                model = banner.imageUrl,
                contentDescription = null,
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.Crop,
            )
            // Dark scrim so the text stays readable over the image
            Box(Modifier.matchParentSize().background(Color.Black.copy(alpha = 0.35f)))
        }
        Column(Modifier.padding(Space.s4)) {
            SnText(banner.titleAr, TypeScale.h2, color = Color.White)
            Spacer(Modifier.height(4.dp2))
            SnText(banner.bodyAr, TypeScale.caption, color = Color.White.copy(alpha = 0.9f))
            // The card stays tappable even when no button is shown.
            if (banner.ctaAr != null) {
                Spacer(Modifier.height(Space.s3))
                SnButton(
                    banner.ctaAr,
                    {
                        // This does the same as tapping the card. A null service code makes both a
                        // no-op.
                        banner.serviceCode?.let { onBookService(it) }
                    },
                    variant = SnButtonVariant.Warm,
                    size = SnButtonSize.Small,
                )
            }
        }
    }
}
