/*
 * Builds the client home screen in Jetpack Compose. HomeTab keeps a remembered loading flag that a
 * one-shot effect clears after 900 ms. Until then it shows HomeSkeleton, and afterwards a
 * LazyColumn with a greeting, plans cards, an optional current-order strip, a two-column grid
 * built from the tiles list, and a trust strip. The screen does no navigation itself: every tap
 * goes up through the callbacks, and a service tap carries the tile's code string. Other
 * composables here build banners and cards, among them a pager that loads banners through
 * ApiClient and falls back to two fixed promotions, along with a ripple-free click modifier, a
 * time-of-day greeting and a check for orders still under way.
 */
package sa.quasaro.app.tabs

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import kotlinx.coroutines.delay
import sa.quasaro.design.Naseej
import sa.quasaro.design.icons.SnIconName
import sa.quasaro.design.icons.SnIcons
import sa.quasaro.design.tokens.NaseejType
import sa.quasaro.design.tokens.Radius
import sa.quasaro.design.tokens.Space
import sa.quasaro.design.Brand
import sa.quasaro.design.component.SnButton
import sa.quasaro.design.component.SnButtonSize
import sa.quasaro.design.component.SnButtonVariant
import sa.quasaro.design.component.SnText
import sa.quasaro.design.component.SnBadge
import sa.quasaro.design.tokens.TypeScale
import sa.quasaro.app.booking.QuoteDisplay
import sa.quasaro.design.icons.SnIcon
import androidx.compose.foundation.interaction.MutableInteractionSource
import sa.quasaro.design.component.SnCard
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.ui.unit.sp
import org.json.JSONArray
import sa.quasaro.app.net.ApiClient
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import sa.quasaro.design.component.SnSkeletonBox
import sa.quasaro.design.component.SnSkeletonFullLine
import sa.quasaro.design.component.SnSkeletonLine
import sa.quasaro.app.net.ServerOrder
import sa.quasaro.app.details.fromServerOrder
import java.util.Calendar

/*
 * The home tab: the service tile list and the HomeTab screen, which shows a
 * skeleton for a short time and then a scrolling column of sections.
 */

private val tiles = listOf(
  ServiceTile("AC_SPLIT_CLEAN", "تنظيف مكيف", 12000L, SnIconName.Snowflake,
    "https://images.unsplash.com/photo-1631545805484-04d5b47a0a72?w=640&q=70"),
  ServiceTile("AC_FREON", "تعبئة فريون", 18000L, SnIconName.Snowflake,
    "https://images.unsplash.com/photo-1621905251918-48416bd8575a?w=640&q=70"),
  ServiceTile("ELEC_LIGHTING", "تركيب إضاءة", 12000L, SnIconName.Bolt,
    "https://images.unsplash.com/photo-1565814329452-e1efa11c5b89?w=640&q=70"),
  ServiceTile("ELEC_OUTAGE", "انقطاع كهرباء", 15000L, SnIconName.Bolt,
    "https://images.unsplash.com/photo-1621905252507-b35492cc74b4?w=640&q=70"),
  ServiceTile("PLUMB_LEAK", "إصلاح تسريب", 20000L, SnIconName.Wrench,
    "https://images.unsplash.com/photo-1585704032915-c3400ca199e7?w=640&q=70"),
  ServiceTile("PLUMB_HEATER", "سخان مياه", 18000L, SnIconName.Wrench,
    "https://images.unsplash.com/photo-1620653713380-7a34b773fef8?w=640&q=70"),
)

/**
 * Callers own all navigation, and the screen only reports taps. onBookService receives a tile code
 * such as AC_FREON. The notification and plans callbacks default to doing nothing, so the bell and
 * the plans cards stay tappable but do nothing when the caller leaves them out.
 */
@Composable
fun HomeTab(
  onBookService: (svc: String) -> Unit,
  onOpenTracking: () -> Unit,
  onOpenNotifications: () -> Unit = {},
  onOpenPlans: () -> Unit = {}, // ← ضد المنظومة: خطط الصيانة
  /** client display name shown in the home greeting.
   *  null/blank → neutral "ضيفنا الكريم". */
  greetingName: String? = null,
  /** The client's current order, or null. Non-null shows a tap-through
   *  strip above the service tiles that opens tracking. */
  activeOrder: ServerOrder? = null,
) {
  // Show a skeleton briefly before the content.
  var loading by remember { mutableStateOf(true) }
  // Runs once when HomeTab enters composition. Because loading lives in remember, leaving the
  // composition and coming back starts from true again and shows the skeleton for another 900 ms.
  // If the tab leaves before the delay ends, the effect is cancelled and that instance never
  // clears its flag.
  LaunchedEffect(Unit) { delay(900); loading = false }
  // The early return means nothing in the list below is composed, and no tile image starts
  // loading, until the flag flips and recomposition runs this function again.
  if (loading) { HomeSkeleton(); return }

  val co = Naseej.colors
  // Bottom padding is S8 rather than S5, which leaves extra room under the trust strip at the end
  // of the scroll.
  LazyColumn(
    modifier = Modifier.fillMaxSize(),
    contentPadding = PaddingValues(start = Space.S5, top = Space.S5, end = Space.S5, bottom = Space.S8),
    verticalArrangement = Arrangement.spacedBy(Space.S5),
  ) {
    item {
      // التحية باسم العميل + جرس الإشعارات يفتح مركز الإشعارات
      Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
        Column {
          // greeting() reads the device clock only when this item recomposes: 11:59 gives the
          // morning phrase and 12:00 the evening one. Nothing here recomposes on a timer, so the
          // wording does not change by itself while the screen stays open across noon.
          Text(
            "${greeting()} يا ${greetingName?.takeIf { it.isNotBlank() } ?: "ضيفنا الكريم"} 👋",
            style = NaseejType.subtitle1, color = co.contentPrimary,
          )
          Text("كل خدماتكم في مكان واحد", style = NaseejType.body2, color = co.contentSecondary)
        }
        // clip comes before background and clickable, so both the fill and the touch ripple are
        // bounded by the 40 dp circle rather than its square bounds.
        Box(
          Modifier.size(40.dp).clip(CircleShape).background(co.surfaceRaised)
            .clickable { onOpenNotifications() },
          contentAlignment = Alignment.Center,
        ) { Icon(SnIcons[SnIconName.Bell], "الإشعارات", Modifier.size(18.dp), tint = co.contentPrimary) }
      }
    }

    // Padding is applied after clickable, so the whole rounded box, padding included, is the touch
    // target for onOpenPlans.
    item {
      // خطط الصيانة الدورية
      Box(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(Radius.lg))
          .background(Naseej.colors.surfaceRaised)
          .clickable { onOpenPlans() }
          .padding(Space.S4),
        contentAlignment = Alignment.CenterStart,
      ) {
        Column {
          Text("عقد الاشتراك في خطة التقشير", style = NaseejType.subtitle2, color = Naseej.colors.contentPrimary)
          Spacer(Modifier.height(Space.S1))
          Text("شهري أو سنوي بخصم يصل لـ 35% مع التقديم مجاناً", style = NaseejType.caption, color = Naseej.colors.contentSecondary)
          Spacer(Modifier.height(Space.S2))
          Text("تصفّح الخطط ›", style = NaseejType.caption, color = Naseej.colors.accentBrand)
        }
      }
    }

    // Active order: a heading and a tap-through strip that opens tracking.
    activeOrder?.let { o ->
      item { Text("طلبك الحالي", style = NaseejType.subtitle1, color = Naseej.colors.contentPrimary) }
      // The heading and the strip are separate items so the list's S5 spacing falls between them.
      // Both are emitted only when activeOrder is non-null, and the strip's tap calls
      // onOpenTracking without passing the order.
      item { ActiveOrderStrip(o, onOpenTracking) }
    }

    item { ServicesTitle() }

    // الخدمات المتاحة — صور حقيقية لكل بطاقة (Coil). Placeholder = primaryContainer.
    item {
      // All tiles sit in a single list item, so the grid is composed as a whole rather than lazily
      // row by row.
      Column(verticalArrangement = Arrangement.spacedBy(Space.S3)) {
        // chunked(2) pairs tiles in list order. The six tiles give three rows: AC cleaning beside
        // freon, lighting beside outage, and leak beside heater.
        tiles.chunked(2).forEach { row ->
          Row(horizontalArrangement = Arrangement.spacedBy(Space.S3)) {
            row.forEach { t ->
              Box(
                Modifier
                  .weight(1f)
                  .height(140.dp)
                  .clip(RoundedCornerShape(Radius.lg))
                  .clickable { onBookService(t.code) },
              ) {
                // surfaceSunken is painted behind the image, so it shows while the image loads or
                // if loading fails. The gradient box drawn after it keeps the white text readable
                // either way.
                AsyncImage(
                  model = t.imageUrl, contentDescription = t.nameAr, contentScale = ContentScale.Crop,
                  modifier = Modifier.fillMaxSize().background(Naseej.colors.surfaceSunken),
                )
                // تدرّج داكن للنص
                Box(
                  Modifier
                    .fillMaxSize()
                    .background(Brush.verticalGradient(listOf(Color.Black.copy(0.05f), Color.Black.copy(0.7f)))),
                )
                // Arrangement.Bottom pins the name and price to the lower edge, over the darkest
                // end of the gradient.
                Column(Modifier.fillMaxSize().padding(Space.S3), verticalArrangement = Arrangement.Bottom) {
                  Text(t.nameAr, style = NaseejType.subtitle2.copy(fontWeight = FontWeight.Bold), color = Color.White)
                  // fromHalalas uses Long integer division, so 12000 shows as 120 and a value like
                  // 12050 would also show as 120, dropping the remainder.
                  Text(
                    "${t.fromHalalas / 100} ﷼", style = NaseejType.caption,
                    color = Color.White.copy(alpha = 0.92f),
                  )
                }
              }
            }
            // With an odd tile count the last chunk holds one tile. This spacer takes the other
            // weight-1 share so that tile stays half width instead of stretching across the row.
            // With the six tiles above, every row is full and the spacer is never emitted.
            if (row.size == 1) Spacer(Modifier.weight(1f))
          }
        }
      }
    }

    // ضد المنظومة: خطط الصيانة بدل التعاقد
    item {
      // A second plans entry in card form. Its full-width button calls onOpenPlans, the same
      // callback as the raised box near the top of the list.
      Naseej.Card(modifier = Modifier.fillMaxWidth()) {
        Column {
          Text("عقد الاشتراك في خطة التقشير", style = NaseejType.subtitle2)
          Spacer(Modifier.height(Space.S1))
          Text(
            "تصفية دورية قبل التراكم — شهري أو سنوي بخصم يصل لـ 35% مع التقديم مجاناً",
            style = NaseejType.caption, color = Naseej.colors.contentSecondary,
          )
          Spacer(Modifier.height(Space.S3))
          Naseej.Button("تصفّح خطط الصيانة ‹", onClick = onOpenPlans, modifier = Modifier.fillMaxWidth())
        }
      }
    }

    // ذيل الصفحة (Footer)
    item { TrustStrip() }
  }
}

// Gradient promo card with its heading, caption and booking button.
@Composable
private fun PromoBanner(onBookService: (String) -> Unit) {
    // The card fades from Brand.logoBlue to a fixed deeper blue. Its button books AC_SPLIT_CLEAN,
    // the same code as the first tile in the grid.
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
            SnText(
                "تنظيف سبليت كامل يبدأ من 120 ر.س — احجز بدقيقة",
                style = TypeScale.caption,
                color = Color(0xFFDBEAFE)
            )
            Spacer(Modifier.height(Space.s3))
            SnButton(
                "احجز الآن",
                variant = SnButtonVariant.Warm,
                size = SnButtonSize.Small,
                onClick = { onBookService("AC_SPLIT_CLEAN") }
            )
        }
    }
}

// Card for a single service: gradient image header with the service icon, then name and starting price.
@Composable
private fun ServiceCard(
    tile: ServiceTile,
    onBook: (String) -> Unit,
) {
    val colors = Naseej.colors
    // Tapping anywhere on the card calls onBook with the tile's code, with no ripple, through
    // clickableNoRipple defined below.
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(Radius.lg))
            .background(colors.surfaceRaised)
            .clickableNoRipple { onBook(tile.code) },
    ) {
        // The blue gradient sits under the image and is what shows until the image draws, or if it
        // fails to load.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(96.dp)
                .background(
                    Brush.linearGradient(
                        listOf(Brand.logoBlue, Color(0xFF3B82F6)),
                    ),
                ),
        ) {
            AsyncImage(
                model = tile.imageUrl,
                contentDescription = tile.nameAr,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            // The first padding insets the icon chip from the corner, the translucent background
            // fills the chip, and the second 4 dp padding sets the gap between the chip edge and
            // the glyph. Reordering these modifiers changes which area gets painted.
            SnIcon(
                tile.icon,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(Space.s2)
                    .background(Color(0x662563EB), RoundedCornerShape(Radius.sm))
                    .padding(4.dp),
                tonal = true,
                tint = Color.White,
                size = 22.dp,
            )
        }
        Column(modifier = Modifier.padding(Space.s3)) {
            SnText(tile.nameAr, style = TypeScale.body, maxLines = 1)
            // The price text comes from QuoteDisplay.formatRiyals applied to the halala amount,
            // unlike the HomeTab grid, which divides by 100 itself.
            SnText(
                "من " + QuoteDisplay.formatRiyals(tile.fromHalalas),
                style = TypeScale.caption,
                color = colors.accentBrand,
            )
        }
    }
}

/**
 * Footer card holding four trust labels. SpaceAround gives each item equal gaps on both sides,
 * which leaves half-size gaps at the row edges.
 */
@Composable
private fun TrustStrip() {
    val colors = Naseej.colors
    SnCard {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceAround,
        ) {
            TrustItem(SnIconName.ShieldCheck, "موثوق")
            TrustItem(SnIconName.MapPin, "حضوري")
            TrustItem(SnIconName.Award, "شفاف")
            TrustItem(SnIconName.Calendar, "مجاني")
        }
    }
}

@Composable
private fun TrustItem(icon: SnIconName, labelAr: String) {
    val colors = Naseej.colors
    // Centres an accent-colored 22 dp icon above its label, with an S1 gap between them.
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        SnIcon(icon, decorative = true, tint = colors.accentBrand, size = 22.dp)
        Spacer(Modifier.height(Space.s1))
        SnText(labelAr, style = TypeScale.overline, color = colors.contentSecondary)
    }
}

// Clickable modifier without a ripple indication
@Composable
private fun Modifier.clickableNoRipple(onClick: () -> Unit): Modifier =
    this.then(
        Modifier.clickable(
            interactionSource = remember {
                // The source is remembered, so the same instance survives recompositions of the
                // caller. With indication set to null, taps show no visual feedback. Because this
                // modifier calls remember, it can only be built inside a composable.
                MutableInteractionSource()
            },
            indication = null,
            onClick = onClick,
        )
    )

// سلايدر البنرات — يقرأ الـ CMS (/v1/content/banners)؛ عند الفشل بنر ترويجي ثابت.
@Composable
private fun BannerSlider(onBookService: (String) -> Unit, onOpenPlans: () -> Unit) {
    // Starts empty, so the first frame always shows the fixed promotions. It is replaced only when
    // the request succeeds.
    var serverBanners by remember { mutableStateOf<List<ServerBanner>>(emptyList()) }
    LaunchedEffect(Unit) {
        // Runs once per entry into composition. Only the success branch is handled, so after a
        // failed request the list stays empty and the fallback banners remain.
        ApiClient.get("/v1/content/banners").onSuccess { body ->
            val arr = JSONArray(body)
            // Each array element becomes one banner, in server order. title_ar and body_ar are
            // read with getString, which throws when the key is absent. The other fields use
            // optString, which yields an empty string for a missing key, and ifBlank turns empty
            // or blank values into null.
            serverBanners = (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                ServerBanner(
                    titleAr = o.getString("title_ar"),
                    bodyAr = o.getString("body_ar"),
                    ctaAr = o.optString("cta_ar").ifBlank { null },
                    imageUrl = o.optString("image_url").ifBlank { null },
                    serviceCode = o.optString("service_code").ifBlank { null },
                )
            }
        }
    }
    // بدون بنرات من الخادم: بنران ترويجيان ثابتان
    val pageCount = if (serverBanners.isEmpty()) 2 else serverBanners.size
    val pagerState = rememberPagerState(pageCount = { pageCount })
    Column {
        HorizontalPager(state = pagerState, pageSpacing = Space.S3) { page ->
            if (serverBanners.isEmpty()) {
                if (page == 0) {
                    PromoBanner(onBookService)
                } else {
                    SecondPromoBanner(onBookService)
                }
            } else {
                AdminBanner(serverBanners[page], onBookService)
            }
        }
        Spacer(Modifier.height(Space.S2))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
        ) {
            // Draws one dot per page. The dot for currentPage widens to 18 dp and takes the accent
            // color, so with three pages and page 1 showing, the middle dot is long and the outer
            // two stay 6 dp circles.
            for (i in 0 until pageCount) {
                val active = pagerState.currentPage == i
                Box(
                    Modifier
                        .padding(horizontal = 3.dp)
                        .height(6.dp)
                        .width(if (active) 18.dp else 6.dp)
                        .background(
                            if (active) Naseej.colors.accentBrand else Naseej.colors.borderSubtle,
                            RoundedCornerShape(Radius.full),
                        ),
                )
            }
        }
    }
}

// Tapping the card or its call-to-action books the banner's service, when it has one.
@Composable
private fun AdminBanner(banner: ServerBanner, onBookService: (String) -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Radius.lg))
            .background(Brush.linearGradient(listOf(Brand.logoBlue, Color(0xFF1D4FD7))))
            .clickableNoRipple {
                // A banner without service_code still draws but ignores taps, since the let body
                // runs only for a non-null code.
                banner.serviceCode?.let { onBookService(it) }
            },
    ) {
        // The image and its 35% black scrim are drawn only when image_url was given. Otherwise the
        // blue gradient alone forms the background.
        if (banner.imageUrl != null) {
            AsyncImage(
                model = banner.imageUrl,
                contentDescription = null,
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.Crop,
            )
            // Dark scrim so the text stays readable over the image
            Box(Modifier.matchParentSize().background(Color.Black.copy(alpha = 0.35f)))
        }
        // Padding sits on this column rather than on the Box, so the image and scrim fill the card
        // edge to edge.
        Column(Modifier.padding(Space.s4)) {
            SnText(banner.titleAr, TypeScale.h2, color = Color.White)
            Spacer(Modifier.height(4.dp))
            SnText(banner.bodyAr, TypeScale.caption, color = Color.White.copy(alpha = 0.9f))
            // The call-to-action button appears only when cta_ar is non-null. It books the same
            // serviceCode as a tap on the card, and does nothing when there is none.
            if (banner.ctaAr != null) {
                Spacer(Modifier.height(Space.s3))
                SnButton(
                    banner.ctaAr,
                    {
                        banner.serviceCode?.let { onBookService(it) }
                    },
                    variant = SnButtonVariant.Warm,
                    size = SnButtonSize.Small,
                )
            }
        }
    }
}

@Composable
private fun SecondPromoBanner(onBookService: (String) -> Unit) {
    // Both the card and its button request the PLUMBING_LEAK service code.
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
            Spacer(Modifier.height(4.dp))
            SnText("مع أي طلب سباكة هذا الأسبوع — اكتشف التسرب قبل ما يكبر", TypeScale.caption, color = Color.White.copy(alpha = .85f))
            Spacer(Modifier.height(Space.s3))
            SnButton("اطلب سباك", { onBookService("PLUMBING_LEAK") }, variant = SnButtonVariant.Warm, size = SnButtonSize.Small)
        }
    }
}

@Composable
private fun PlansBanner(onOpenPlans: () -> Unit) {
    // The whole amber card opens plans through clickableNoRipple. The trailing label is plain
    // text, not a separate button.
    Box(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Radius.lg))
            .background(Brush.linearGradient(listOf(Brand.logoAmber, Color(0xFFD97706))))
            .clickableNoRipple(onOpenPlans)
            .padding(Space.S4)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the title column whatever width is left after the spacer and the
            // label, so a long caption wraps instead of pushing the label off the card.
            Column(Modifier.weight(1f)) {
                SnText("اشترك ووفّر حتى ١٥٪", TypeScale.H3, color = Color.White)
                Spacer(Modifier.height(4.dp))
                SnText(
                    "باقات شهرية وسنوية بخصم على كل طلب — والسنوي أوفر",
                    TypeScale.Caption,
                    color = Color.White.copy(alpha = 0.9f),
                )
            }
            Spacer(Modifier.width(Space.S3))
            SnText("اكتشف الباقات", TypeScale.Body, color = Color.White)
        }
    }
}

// Skeleton placeholder layout for the home screen.
@Composable
private fun HomeSkeleton() {
    // HomeTab shows this while loading is true. Its blocks roughly follow the loaded layout: a
    // two-line header with a 34 dp circle, a 120 dp block, a title line, a two-by-two grid of 150
    // dp boxes and a final full-width line.
    Column(
        modifier = Modifier.fillMaxSize().padding(Space.s5),
    ) {
        // Header lines + circle
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier = Modifier.weight(1f),
            ) {
                SnSkeletonLine(width = 140.dp)
                Spacer(Modifier.height(Space.s2))
                SnSkeletonLine(width = 200.dp, height = 10.dp)
            }
            SnSkeletonBox(Modifier.size(34.dp), CircleShape)
        }
        Spacer(Modifier.height(Space.s4))
        SnSkeletonBox(Modifier.fillMaxWidth().height(120.dp))
        Spacer(Modifier.height(Space.s5))

        SnSkeletonLine(width = 90.dp)
        Spacer(Modifier.height(Space.s3))

        // Cards grid skeleton (2 rows x 2 cols)
        repeat(2) {
            // Each of the two passes draws a row of two equal-weight boxes separated by an S3 gap,
            // then adds an S3 vertical gap below.
            Row(
                modifier = Modifier.fillMaxWidth(),
            ) {
                SnSkeletonBox(Modifier.weight(1f).height(150.dp))
                Spacer(Modifier.width(Space.s3))
                SnSkeletonBox(Modifier.weight(1f).height(150.dp))
            }
            Spacer(Modifier.height(Space.s3))
        }

        SnSkeletonFullLine(height = 56.dp)
    }
}


/** صباح الخير before noon, مساء الخير after, by the device clock. */
private fun greeting(): String =
  if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12) "صباح الخير" else "مساء الخير"

/** The current order's strip: service, status and total; a tap opens its tracking. */
@Composable
private fun ActiveOrderStrip(order: ServerOrder, onOpenTracking: () -> Unit) {
  // fromServerOrder is called on every recomposition of the strip, and it only supplies the
  // badge's status text and tone. The service name and formatted total are read directly from the
  // order.
  val detail = fromServerOrder(order)
  Row(
    Modifier.fillMaxWidth().clip(RoundedCornerShape(Radius.lg)).background(Naseej.colors.surfaceRaised)
      .clickable { onOpenTracking() }.padding(Space.S4),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // weight(1f) gives the text column all the width the badge does not use, which keeps the badge
    // at the trailing edge.
    Column(Modifier.weight(1f)) {
      SnText(order.serviceAr, TypeScale.H3)
      SnText(order.totalFormattedAr, TypeScale.Caption, color = Naseej.colors.contentSecondary)
    }
    SnBadge(detail.statusAr, detail.tone)
  }
}

@Composable
private fun ServicesTitle() {
  // Heading for the service grid. It is kept as its own item so it gets the list's S5 spacing
  // above and below.
  Text("خدماتنا", style = NaseejType.subtitle1, color = Naseej.colors.contentPrimary)
}

/** Statuses of an order that is still under way: anything but done or canceled. */
fun isActive(status: String): Boolean = status != "COMPLETED" && status != "CANCELED"
