package sa.quasaro.app.tabs

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONArray
import sa.quasaro.app.net.ApiClient
import sa.quasaro.design.Naseej
import sa.quasaro.design.tokens.Radius
import sa.quasaro.design.tokens.Space

data class ServerBanner(
    val title: String,
    val body: String,
    val cta: String? = null,
    // اختياري من الأدمن
    val imageUrl: String? = null,
    val serviceCode: String? = null,
)

// سلايدر البنرات — يقرأ الـ CMS (/v1/content/banners)؛ عند الفشل بنر ترويجي ثابت.
@Composable
private fun BannerSlider(onBookService: (String) -> Unit, onOpenPlans: () -> Unit) {
    var serverBanners by remember { mutableStateOf<List<ServerBanner>>(emptyList()) }
    /**
     * Keyed on Unit, so the fetch runs once when the slider enters composition, not on every
     * recomposition.
     */
    LaunchedEffect(Unit) {
        // On failure nothing is assigned, so the list stays empty and the two fixed promo banners
        // keep showing.
        ApiClient.get("/v1/content/banners").onSuccess { body ->
            val arr = JSONArray(body)
            serverBanners = (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                // optString gives "" for a missing key; ifBlank turns that into null, so a banner
                // without cta_ar shows no button.
                ServerBanner(
                    title = o.getString("title_ar"),
                    body = o.getString("body_ar"),
                    cta = o.optString("cta_ar").ifBlank { null },
                    imageUrl = o.optString("image_url").ifBlank { null },
                    serviceCode = o.optString("service_code").ifBlank { null },
                )
            }
        }
    }
    // بدون بنرات من الخادم: بنران ترويجيان ثابتان
    val pageCount = if (serverBanners.isEmpty()) 2 else serverBanners.size
    /**
     * Page count is 2 while the list is empty, otherwise one page per server banner.
     */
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
                // Safe to index because pageCount equals serverBanners.size whenever the list is
                // non-empty.
                AdminBanner(serverBanners[page], onBookService)
            }
        }
        Spacer(Modifier.height(Space.S2))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
        ) {
            // One dot per page, using the same pageCount as the pager; the current page's dot
            // widens from 6dp to 18dp.
            for (i in 0 until pageCount) {
                val active = pagerState.currentPage == i
                Box(
                    Modifier
                        .padding(horizontal = getDp2(3))
                        .height(getDp2(6))
                        .width(if (active) getDp2(18) else getDp2(6))
                        .background(
                            if (active) Naseej.colors.accentBrand else Naseej.colors.borderSubtle,
                            RoundedCornerShape(Radius.full),
                        ),
                )
            }
        }
    }
}

@Composable
private fun AdminBanner(b: ServerBanner, onBookService: (String) -> Unit) {
    Box(
        modifier = Modifier.fillMaxWidth()
            .background(Naseej.colors.surfaceSurface, RoundedCornerShape(Radius.xl))
            .padding(Space.S5),
    ) {
        Column {
            Text(
                b.title,
                modifier = Modifier.fillMaxWidth(),
                fontWeight = FontWeight.ExtraBold,
                fontSize = 15.sp,
                color = Naseej.colors.textPrimary,
            )
            Spacer(Modifier.height(Space.S2))
            Text(
                b.body,
                modifier = Modifier.fillMaxWidth(),
                color = Naseej.colors.textMuted,
                fontSize = 13.sp,
                lineHeight = 20.sp,
            )
            // The button appears only when the banner has a CTA; a banner without service_code
            // books "uphold-criminal-sentence".
            if (b.cta != null) {
                Spacer(Modifier.height(Space.S4))
                PrimaryButton(
                    text = b.cta,
                    onClick = { onBookService(b.serviceCode ?: "uphold-criminal-sentence") },
                )
            }
        }
    }
}

fun getDp2(v: Int) = v.dp
