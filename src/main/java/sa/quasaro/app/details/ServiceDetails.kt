/*
 * Builds a ServiceDetail for a catalog code from two sources and draws it on a scrolling screen
 * with an order button. The Catalog entry supplies the name and starting price, and the local
 * SERVICE_TEXT table supplies the about text, inclusions and duration. Each source has its own
 * fallback, so a code can get its name from the catalog with generic text, or the reverse.
 */
package sa.quasaro.app.details

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import sa.quasaro.app.booking.Catalog
import sa.quasaro.app.booking.QuoteDisplay
import sa.quasaro.design.Naseej
import sa.quasaro.design.component.SnBackButton
import sa.quasaro.design.component.SnButton
import sa.quasaro.design.component.SnCard
import sa.quasaro.design.component.SnText
import sa.quasaro.design.icons.SnIcon
import sa.quasaro.design.icons.SnIconName
import sa.quasaro.design.tokens.Radius
import sa.quasaro.design.tokens.Space
import sa.quasaro.design.tokens.TypeScale

/** About text, what the visit includes, and how long it takes, per catalog code. */
private val SERVICE_TEXT = mapOf(
    "AC_SPLIT_CLEAN" to Triple(
        "غسيل كامل للمكيف بالبخار ومنظفات آمنة يعيد قوة التبريد ويخفض استهلاك الكهرباء.",
        listOf("تنظيف الفلاتر والملف الداخلي", "غسيل الوحدة الخارجية", "فحص التصريف وضغط الفريون"),
        "٤٥–٦٠ دقيقة لكل مكيف",
    ),
    "AC_FREON" to Triple(
        "تعبئة الفريون بعد كشف التسريب وقياس الضغط، حتى يرجع التبريد كما كان.",
        listOf("كشف التسريب", "التعبئة حتى الضغط الصحيح", "اختبار التبريد"),
        "٣٠–٤٥ دقيقة",
    ),
    "AC_REPAIR" to Triple(
        "تشخيص عطل المكيف وإصلاحه، وأي قطعة تحتاج تغييرًا تصلك بسعرها قبل التركيب.",
        listOf("تشخيص العطل", "الإصلاح أو تغيير القطعة بموافقتك", "اختبار التشغيل"),
        "ساعة تقريبًا",
    ),
    "ELEC_OUTAGE" to Triple(
        "تتبع سبب انقطاع الكهرباء في البيت أو جزء منه وإعادته بأمان.",
        listOf("فحص اللوحة والقواطع", "تتبع مصدر الانقطاع", "إعادة التيار والتأكد من السلامة"),
        "٣٠–٦٠ دقيقة",
    ),
    "ELEC_LIGHTING" to Triple(
        "تركيب الثريات والسبوتات والإنارة الخارجية وتوصيلها بشكل آمن ومرتب.",
        listOf("التركيب والتوصيل", "فحص الدائرة", "تنظيف مكان العمل"),
        "٣٠ دقيقة لكل قطعة",
    ),
    "PLUMB_LEAK" to Triple(
        "كشف مصدر تسريب المياه وإصلاحه قبل أن يضر الجدران والأرضيات.",
        listOf("كشف مصدر التسريب", "إصلاح الوصلة أو الأنبوب", "اختبار الضغط بعد الإصلاح"),
        "٤٥–٩٠ دقيقة",
    ),
    "PLUMB_HEATER" to Triple(
        "إصلاح السخان أو تركيب سخان جديد مع فحص التوصيلات والثرموستات.",
        listOf("فحص السخان والثرموستات", "الإصلاح أو التركيب", "التشغيل والاختبار"),
        "ساعة تقريبًا",
    ),
)

/** The detail of a catalog service; a code the catalog lacks gets a plain on-site inspection. */
fun serviceDetailFor(code: String): ServiceDetail {
    // Lookup by exact code; a missing entry leaves item null.
    val item = Catalog.services.firstOrNull { it.code == code }
    // The Triple destructures into about, includes and duration; a code not in the table gets a
    // single generic inspection line.
    val (about, includes, duration) = SERVICE_TEXT[code]
        ?: Triple("فني موثّق يعاين المشكلة ويعطيك السعر قبل أن يبدأ.", listOf("معاينة في الموقع"), "حسب المعاينة")
    // The image URL is always empty here. An unknown code gets the placeholder name and price 0,
    // which the screen treats as no price, so an unlisted code shows no starts-from line.
    return ServiceDetail(code, item?.nameAr ?: "خدمة منزلية", item?.fromPriceHalalas ?: 0L, "", about, includes, duration)
}

@Composable
fun ServiceDetailsScreen(service: ServiceDetail, onOrder: () -> Unit, onBack: () -> Unit) {
    val c = Naseej.colors
    // Padding after verticalScroll pads the scrolled content.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(Space.S5),
        verticalArrangement = Arrangement.spacedBy(Space.S3),
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            SnText(service.nameAr, TypeScale.H1, Modifier.weight(1f))
            SnBackButton(onBack)
        }
        // A blank URL is passed as null, leaving the clipped sunken background as what shows in
        // the 160dp frame.
        AsyncImage(
            model = service.imageUrl.ifBlank { null },
            contentDescription = service.nameAr,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxWidth().height(160.dp).clip(RoundedCornerShape(Radius.lg)).background(c.surfaceSunken),
        )
        SnText(service.aboutAr, TypeScale.Body, color = c.contentSecondary)
        SnCard(Modifier.fillMaxWidth()) {
            SnText("تشمل الزيارة", TypeScale.H3)
            // One check-marked row per inclusion, in table order.
            service.includesAr.forEach {
                Row(Modifier.padding(top = Space.S2), verticalAlignment = Alignment.CenterVertically) {
                    SnIcon(SnIconName.Check, tint = c.stateSuccess, size = 16.dp)
                    Spacer(Modifier.width(Space.S2))
                    SnText(it, TypeScale.Body)
                }
            }
        }
        SnText("المدة: ${service.durationAr}", TypeScale.Caption, color = c.contentSecondary)
        // A zero price, which serviceDetailFor gives unknown codes, hides the starts-from line
        // instead of showing zero riyals.
        if (service.fromHalalas > 0) {
            SnText("يبدأ من ${QuoteDisplay.formatRiyals(service.fromHalalas)}", TypeScale.H3, color = c.accentBrand)
        }
        SnButton("اطلب الخدمة", onOrder, Modifier.fillMaxWidth())
    }
}
