package sa.quasaro.app.tabs

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import sa.quasaro.design.Brand
import sa.quasaro.design.component.SnButton
import sa.quasaro.design.component.SnButtonSize
import sa.quasaro.design.component.SnButtonVariant
import sa.quasaro.design.component.SnText
import sa.quasaro.design.tokens.Ink
import sa.quasaro.design.tokens.Radius
import sa.quasaro.design.tokens.Space
import sa.quasaro.design.tokens.TypeScale

/** Home tab screen. */
@Composable
fun HomeTab(
    onBookService: (String) -> Unit = {},
    onViewAll: () -> Unit = {},
    stats: List<EarningsStats> = emptyList()
) {
    // The whole tab scrolls as one column, and spacedBy puts Space.s5 between every child, titles
    // included.
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = Space.s5, vertical = Space.s4),
        verticalArrangement = Arrangement.spacedBy(Space.s5),
    ) {
        // ── Sticky Header ──────────────────────────────────────────────────
        StickyHeaderBar()

        // ── Search Bar ─────────────────────────────────────────────────────
        SearchPill(placeholder = "ابحث عن خدمة، عقار، صيانة…")

        // ── Mata Card (Balance) ────────────────────────────────────────────
        MataCard(balance = "124.500")

        // ── Offers Carousel ────────────────────────────────────────────────
        SnText("عروض لك", TypeScale.h2, color = Ink.inkDark)
        OffersCarousel(onBookService = onBookService)

        // ── Quick Services (from stats) ────────────────────────────────────
        SnText("خدمات سريعة", TypeScale.h2, color = Ink.inkDark)
        // The stats list defaults to empty when the caller passes none.
        QuickServicesRow(stats, onBookService = onBookService)

        // ── Second Promo Banner (Plumbing) ─────────────────────────────────
        SecondPromoBanner(onBookService = onBookService)

        // ── Second Offers Carousel ─────────────────────────────────────────
        SnText("عروض أخرى", TypeScale.h2, color = Ink.inkDark)
        SecondOffersCarousel(onBookService = onBookService)

        // Arrangement.spacedBy also puts Space.s5 before this spacer, so the bottom gap is s5 plus
        // s8.
        Spacer(Modifier.height(Space.s8))
    }
}

/**
 * Full-width plumbing promo that sends "PLUMBING_LEAK" to onBookService when tapped.
 */
@Composable
private fun SecondPromoBanner(onBookService: (String) -> Unit) {
    // Clip comes before background so the gradient takes the rounded corners. Padding comes after
    // the click handler, so the padded edge is tappable too.
    Box(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Radius.lg))
            .background(Brush.linearGradient(listOf(Color(0xFF0F2A66), Brand.logoBlue)))
            .clickableNoRipple { onBookService("PLUMBING_LEAK") }
            .padding(Space.s4),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            SnText("فحص تسريبات مجاني", TypeScale.h2, color = Color.White)
            Spacer(Modifier.height(4.dp2))
            // White at 85% alpha keeps the caption visually below the white headline.
            SnText("مع أي طلب سباكة هذا الأسبوع — اكتشف التسرب قبل ما يكبر", TypeScale.caption, color = Color.White.copy(alpha = .85f))
            Spacer(Modifier.height(Space.s3))
            // Fires the same service code as the banner's own click, so both targets start the
            // same plumbing booking.
            SnButton("اطلب سباك", { onBookService("PLUMBING_LEAK") }, variant = SnButtonVariant.Warm, size = SnButtonSize.Small)
        }
    }
}
