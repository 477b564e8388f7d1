/*
 * Renders two fixed legal documents as scrollable pages. Each document is a private list of
 * heading-to-body text pairs. Both are passed to the shared LegalPage composable, so TermsScreen
 * and PrivacyScreen differ only in their title and list. The caller supplies onBack, which runs
 * when the back button is tapped. The only state these screens hold is the remembered scroll
 * position.
 */
package sa.quasaro.app.support

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import sa.quasaro.design.Naseej
import sa.quasaro.design.component.SnBackButton
import sa.quasaro.design.component.SnCard
import sa.quasaro.design.component.SnText
import sa.quasaro.design.tokens.Space
import sa.quasaro.design.tokens.TypeScale

/**
 * Each pair is a heading and its body, shown as one card in list order. The numbering is typed
 * into the heading strings, so inserting or reordering a section means renumbering the text by
 * hand.
 */
private val TERMS = listOf(
    "١. التعريفات" to "«نسيج» منصة تقنية تصل بين عملاء يطلبون خدمات منزلية وفنيين مستقلين موثقين. «الطلب» هو حجز خدمة محددة بسعر معلن. «المحفظة» رصيدك المدفوع مسبقًا داخل التطبيق.",
    "٢. الحساب والتسجيل" to "التسجيل برقم جوال سعودي فعّال ويشترط إتمامه بالاسم. أنت مسؤول عن سرية بيانات دخولك وعن كل نشاط يتم عبر حسابك. يحق لنا تعليق أي حساب يخالف هذه الشروط.",
    "٣. الأسعار والدفع" to "الأسعار معلنة قبل تأكيد الطلب وتشمل ضريبة القيمة المضافة ١٥٪. عند التأكيد يُحجز المبلغ من محفظتك ولا يُخصم إلا بعد اكتمال الخدمة. أي عمل إضافي لا يُنفذ إلا بموافقتك الصريحة على سعره داخل التطبيق.",
    "٤. الإلغاء والاسترداد" to "يمكنك الإلغاء مجانًا قبل انطلاق الفني. بعد انطلاقه قد تُطبق رسوم الوصول فقط. المبالغ المستردة تعود للمحفظة فورًا أو للبطاقة خلال ٥–٧ أيام عمل.",
    "٥. مسؤولية المنصة" to "نتحقق من هوية الفنيين وسجلاتهم ومهاراتهم، ونوفر قناة موافقات وتقييمات وضمان جودة. العلاقة التعاقدية للخدمة ذاتها تكون بينك وبين الفني، ونتدخل كوسيط لحل أي نزاع.",
    "٦. الاستخدام المقبول" to "يُحظر استخدام المنصة لأي غرض غير مشروع، أو التعامل مع الفنيين خارج التطبيق لتفادي الرسوم — فذلك يُسقط عنك حماية الضمان والاسترداد.",
    "٧. القانون الواجب التطبيق" to "تخضع هذه الشروط لأنظمة المملكة العربية السعودية، وأي نزاع يُحال للجهات المختصة في الرياض."
)

/**
 * Has the same heading-to-body shape as TERMS, but the headings carry no numbers, so list order
 * alone sets the reading order.
 */
private val PRIVACY = listOf(
    "ما الذي نجمعه" to "رقم جوالك واسمك وعناوينك المحفوظة، وموقعك أثناء تنفيذ الطلب فقط، وسجل طلباتك ومدفوعاتك داخل التطبيق. لا نطلع أبدًا على رقم بطاقتك — يُشفَّر مباشرة لدى بوابة الدفع المرخصة.",
    "لماذا نجمعه" to "لتنفيذ طلباتك وإسناد الفني الأنسب لموقعك، ولحمايتك عبر التحقق والتقييمات، ولتحسين الخدمة. لا نبيع بياناتك لأي طرف ثالث.",
    "مع من نشاركه" to "الفني يرى اسمك الأول وعنوان الخدمة ورقم تواصل مؤقت فقط. الجهات الحكومية عند طلب نظامي. مزودو الدفع والرسائل بالحد الأدنى اللازم.",
    "حقوقك" to "لك الاطلاع على بياناتك وتصحيحها وحذف حسابك نهائيًا من داخل التطبيق (حسابي ← حذف الحساب). عند الحذف تُمسح بياناتك الشخصية ويبقى السجل المالي للمدة النظامية فقط.",
    "الحماية" to "بياناتك مشفرة أثناء النقل والتخزين، والوصول الداخلي لها مقيد ومسجل. نلتزم بنظام حماية البيانات الشخصية السعودي (PDPL)."
)

/**
 * Builds the page from top to bottom: a title row, a caption line, one card per section, then a
 * trailing spacer.
 */
@Composable
private fun LegalPage(title: String, sections: List<Pair<String, String>>, onBack: () -> Unit) {
    // verticalScroll comes before padding, so the padding sits inside the scrolled content and
    // moves with it. The scroll position is remembered across recompositions.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(Space.s5),
        verticalArrangement = Arrangement.spacedBy(Space.s3),
    ) {
        // weight(1f) gives the title all leftover width, which keeps the back button pinned at the
        // row's end even when the title wraps.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            SnText(title, TypeScale.h1, Modifier.weight(1f)); SnBackButton(onBack)
        }
        // This caption is a fixed literal that is not derived from the sections, so it must be
        // edited by hand whenever the text changes.
        SnText("آخر تحديث: أغسطس ٢٠٢٦", TypeScale.caption, color = Naseej.colors.contentMuted)
        // Each Pair is destructured into heading h and body t. An empty list leaves only the title
        // row and the caption.
        sections.forEach { (h, t) -> SnCard { SnText(h, TypeScale.h3); Spacer(Modifier.height(Space.s2)); SnText(t, TypeScale.body, color = Naseej.colors.contentSecondary) } }
        // This adds extra room below the last card, on top of the s3 gap from spacedBy and the s5
        // padding.
        Spacer(Modifier.height(Space.s8))
    }
}

/**
 * onBack is passed straight through to LegalPage's back button.
 */
@Composable fun TermsScreen(onBack: () -> Unit) = LegalPage("الشروط والأحكام", TERMS, onBack)
@Composable fun PrivacyScreen(onBack: () -> Unit) = LegalPage("سياسة الخصوصية", PRIVACY, onBack)
