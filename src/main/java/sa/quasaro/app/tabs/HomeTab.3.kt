package sa.quasaro.app.tabs

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import sa.quasaro.app.booking.QuoteDisplay
import sa.quasaro.design.Brand
import sa.quasaro.design.Naseej
import sa.quasaro.design.component.SnText
import sa.quasaro.design.icons.SnIcon
import sa.quasaro.design.tokens.Radius
import sa.quasaro.design.tokens.Space
import sa.quasaro.design.tokens.TypeScale

// Card for a single service: gradient image header with the service icon, then name and starting price.
@Composable
private fun ServiceCard(
    tile: ServiceTile,
    onBook: (String) -> Unit,
) {
    val colors = Naseej.colors
    // Clip comes first so the background is drawn inside the rounded corners; the whole card taps
    // through to onBook with the tile id.
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(Radius.lg))
            .background(colors.surfaceRaised)
            .clickableNoRipple { onBook(tile.id) },
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(96.dp2)
                .background(
                    Brush.linearGradient(
                        listOf(Brand.logoBlue, Color(0xFF3B82F6)),
                    ),
                ),
        ) {
            // The gradient stays visible behind the image until it paints, or if loading fails,
            // since no placeholder is set.
            AsyncImage(
                model = tile.imageUrl,
                contentDescription = tile.nameAr,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            // Drawn after the image so the icon sits on top of it. The padding before the
            // background is the outer margin; the padding after it insets the icon inside its
            // translucent chip, so swapping them changes the layout.
            SnIcon(
                tile.icon,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(Space.s2)
                    .background(Color(0x662563EB), RoundedCornerShape(Radius.sm))
                    .padding(4.dp2),
                tonal = true,
                tint = Color.White,
                size = 22.dp2,
            )
        }
        Column(modifier = Modifier.padding(Space.s3)) {
            // A single line stops long names from pushing the price down.
            SnText(tile.nameAr, type = TypeScale.body, maxLines = 1)
            SnText(
                "من " + QuoteDisplay.formatRiyals(tile.fromHalalas),
                type = TypeScale.caption,
                color = colors.accentBrand,
            )
        }
    }
}
