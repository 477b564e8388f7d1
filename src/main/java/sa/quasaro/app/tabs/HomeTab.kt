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
import coil.compose.AsyncImage
import kotlinx.coroutines.delay
import sa.quasaro.design.Naseej
import sa.quasaro.design.icons.SnIconName
import sa.quasaro.design.icons.SnIcons
import sa.quasaro.design.tokens.NaseejType
import sa.quasaro.design.tokens.Radius
import sa.quasaro.design.tokens.Space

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
  activeOrder: sa.quasaro.app.net.ServerOrder? = null,
) {
  // Show a skeleton briefly before the content.
  var loading by remember { mutableStateOf(true) }
  // The effect sits before the early return so it stays in the composition while the skeleton
  // shows. `loading` lives in `remember`, so the skeleton shows again each time this tab re-enters
  // the composition.
  LaunchedEffect(Unit) { delay(900); loading = false }
  // Returning here leaves the list uncomposed until the 900 ms delay ends.
  if (loading) { HomeSkeleton(); return }

  val co = Naseej.colors
  LazyColumn(
    modifier = Modifier.fillMaxSize(),
    contentPadding = PaddingValues(start = Space.S5, top = Space.S5, end = Space.S5, bottom = Space.S8),
    verticalArrangement = Arrangement.spacedBy(Space.S5),
  ) {
    item {
      // التحية باسم العميل + جرس الإشعارات يفتح مركز الإشعارات
      Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
        Column {
          // A null or blank name, including one of only spaces, falls back to the neutral
          // greeting.
          Text(
            "${greeting()} يا ${greetingName?.takeIf { it.isNotBlank() } ?: "ضيفنا الكريم"} 👋",
            style = NaseejType.subtitle1, color = co.onBackground,
          )
          Text("كل خدماتكم في مكان واحد", style = NaseejType.body2, color = co.onBackgroundVariant)
        }
        // The whole 40 dp circle is the tap target for notifications, not just the 18 dp bell.
        Box(
          Modifier.size(40.dp).clip(CircleShape).background(co.surfaceHigh)
            .clickable { onOpenNotifications() },
          contentAlignment = Alignment.Center,
        ) { Icon(SnIcons[SnIconName.Bell], null, Modifier.size(18.dp), tint = co.onBackground) }
      }
    }

    item {
      // خطط الصيانة الدورية
      Box(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(Radius.lg))
          .background(Naseej.colors.surfaceHigh)
          .clickable { onOpenPlans() }
          .padding(Space.S4),
        contentAlignment = Alignment.CenterStart,
      ) {
        Column {
          Text("عقد الاشتراك في خطة التقشير", style = NaseejType.subtitle2, color = Naseej.colors.onBackground)
          Spacer(Modifier.height(Space.S1))
          Text("شهري أو سنوي بخصم يصل لـ 35% مع التقديم مجاناً", style = NaseejType.caption, color = Naseej.colors.onBackgroundVariant)
          Spacer(Modifier.height(Space.S2))
          Text("تصفّح الخطط ›", style = NaseejType.caption, color = Naseej.colors.primary)
        }
      }
    }

    // Active order: a heading and a tap-through strip that opens tracking.
    activeOrder?.let { o ->
      item { Text("طلبك الحالي", style = NaseejType.subtitle1, color = Naseej.colors.onBackground) }
      // The heading and strip are added only when an order is present; with `activeOrder` null
      // neither item exists.
      item { homeTabActiveOrder(o, onOpenTracking) }
    }

    item { homeTabTitle() }

    // الخدمات المتاحة — صور حقيقية لكل بطاقة (Coil). Placeholder = primaryContainer.
    item {
      Column(verticalArrangement = Arrangement.spacedBy(Space.S3)) {
        // Tiles are laid out two per row, in list order. The six tiles give three full rows.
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
                // The background colour is drawn behind the image, so it fills the tile while the
                // image loads and stays if the load fails.
                AsyncImage(
                  model = t.imageUrl, contentDescription = t.label, contentScale = ContentScale.Crop,
                  modifier = Modifier.fillMaxSize().background(Naseej.colors.primaryContainer),
                )
                // تدرّج داكن للنص
                Box(
                  Modifier
                    .fillMaxSize()
                    .background(Brush.verticalGradient(listOf(Color.Black.copy(0.05f), Color.Black.copy(0.7f)))),
                )
                // Children of the Box are stacked in order: image, then the dark gradient, then
                // this text. The white label stays readable over bright photos only because the
                // text comes last.
                Column(Modifier.fillMaxSize().padding(Space.S3), verticalArrangement = Arrangement.Bottom) {
                  Text(t.label, style = NaseejType.subtitle2.copy(fontWeight = FontWeight.Bold), color = Color.White)
                  // The price is kept in halalas and divided as a Long, so the fraction is dropped
                  // rather than rounded: 12000 shows as 120 and 12050 would also show as 120.
                  Text(
                    "${t.priceHalalas / 100} ﷼", style = NaseejType.caption,
                    color = Color.White.copy(alpha = 0.92f),
                  )
                }
              }
            }
            // An odd tile count leaves a last row of one tile. This spacer takes the empty half so
            // that tile stays the same width as the others instead of stretching across the row.
            if (row.size == 1) Spacer(Modifier.weight(1f))
          }
        }
      }
    }

    // ضد المنظومة: خطط الصيانة بدل التعاقد
    item {
      Naseej.Card(modifier = Modifier.fillMaxWidth()) {
        Column {
          Text("عقد الاشتراك في خطة التقشير", style = NaseejType.subtitle2)
          Spacer(Modifier.height(Space.S1))
          Text(
            "تصفية دورية قبل التراكم — شهري أو سنوي بخصم يصل لـ 35% مع التقديم مجاناً",
            style = NaseejType.caption, color = Naseej.colors.onSurfaceVariant,
          )
          Spacer(Modifier.height(Space.S3))
          // Tapping this button and the plans strip near the top both call `onOpenPlans`.
          Naseej.Button("تصفّح خطط الصيانة ‹", onClick = onOpenPlans, modifier = Modifier.fillMaxWidth())
        }
      }
    }

    // ذيل الصفحة (Footer)
    item { homeTabFooter() }
  }
}
