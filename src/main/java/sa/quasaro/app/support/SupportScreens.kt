/*
 * Builds the support screen: a header with a back button, a card of tappable contact rows, then
 * one expandable card per FAQ entry. SupportScreen lays everything out in a single scrolling
 * column. ContactRow and Divider fill the contact card, and FaqCard keeps its own open state, so
 * each question expands on its own. Navigation goes out through the onBack and onOpenChat
 * callbacks, and onOpenChat defaults to a no-op so callers can leave it out.
 */
package sa.quasaro.app.support

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import sa.quasaro.design.Naseej
import sa.quasaro.design.component.SnBackButton
import sa.quasaro.design.component.SnCard
import sa.quasaro.design.component.SnText
import sa.quasaro.design.icons.SnIcon
import sa.quasaro.design.icons.SnIconName
import sa.quasaro.design.tokens.Space
import sa.quasaro.design.tokens.TypeScale

/**
 * Question-to-answer pairs, shown in list order; adding a pair adds a FAQ card with no other
 * change.
 */
private val FAQ_ITEMS = listOf(
    "كيف يُحدد سعر الخدمة؟" to
        "كل خدمة لها سعر معلن تراه قبل تأكيد الطلب — لا مفاجآت. أي عمل إضافي يكتشفه الفني يصلك كطلب موافقة بسعره قبل التنفيذ، وأنت من يقرر.",
    "متى يُخصم المبلغ من محفظتي؟" to
        "عند تأكيد الطلب نحجز المبلغ فقط. الخصم الفعلي يتم بعد اكتمال الخدمة وتأكيدك. إن أُلغي الطلب قبل وصول الفني يعود المبلغ كاملًا فورًا.",
    "ماذا لو تأخر الفني؟" to
        "تتابع موقعه لحظة بلحظة على الخريطة. إن تجاوز التأخير ١٥ دقيقة عن الموعد يحق لك الإلغاء مجانًا أو طلب خصم اعتذاري من الدعم.",
    "هل الفنيون موثّقون؟" to
        "كل فني يمر بتحقق من الهوية والسجل والمهارة قبل قبوله، وتقييمات العملاء تحدد استمراره. متوسط تقييم فنيينا ٤٫٨ من ٥.",
    "كيف أسترد مبلغًا؟" to
        "من صفحة الطلب اختر «مشكلة في الطلب» أو راسل الدعم. المبالغ المستردة تعود لمحفظتك خلال دقائق، وللبطاقة خلال ٥–٧ أيام عمل.",
)

@Composable
fun SupportScreen(onBack: () -> Unit, onOpenChat: () -> Unit = {}) {
    // verticalScroll comes before padding, so the padding scrolls with the content instead of
    // framing a fixed viewport.
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(Space.S5),
        verticalArrangement = Arrangement.spacedBy(Space.S3),
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) makes the title take all leftover width, which pushes the back button to
            // the row's end.
            SnText("تواصل مع الدعم", TypeScale.H1, Modifier.weight(1f))
            SnBackButton(onBack)
        }
        SnText("فريقنا متواجد يوميًا من ٨ صباحًا حتى ١٢ منتصف الليل", TypeScale.Body, color = Naseej.colors.contentSecondary)

        // Dividers go only between rows, so three rows get two dividers and there is no trailing
        // line.
        SnCard {
            ContactRow(SnIconName.Support, "محادثة مباشرة", "متوسط الرد: دقيقتان", onClick = onOpenChat)
            Divider()
            ContactRow(SnIconName.Bell, "واتساب", "+966 55 000 0000", onClick = {})
            Divider()
            ContactRow(SnIconName.Document, "البريد", "support@helpdesk.example", onClick = {})
        }

        SnText("الأسئلة الشائعة", TypeScale.Overline, color = Naseej.colors.contentSecondary)
        // Each Pair is destructured into question and answer, and each FaqCard call gets its own
        // remembered state, keyed by its position in the list.
        FAQ_ITEMS.forEach { (q, a) -> FaqCard(q, a) }
        // Adds extra space below the last FAQ card, on top of the column's padding.
        Spacer(Modifier.height(Space.S8))
    }
}

@Composable
private fun ContactRow(icon: SnIconName, title: String, subtitle: String, onClick: () -> Unit) {
    // clickable comes before padding, so the vertical padding is part of the touch area.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = Space.S2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SnIcon(icon, filled = true, tint = Naseej.colors.accentBrand, size = 22.dp)
        Spacer(Modifier.width(Space.S3))
        // The weighted text column fills the middle, which keeps the trailing arrow at the row's
        // end whatever the text length.
        Column(Modifier.weight(1f)) {
            SnText(title, TypeScale.Body)
            SnText(subtitle, TypeScale.Caption, color = Naseej.colors.contentMuted)
        }
        SnIcon(SnIconName.ArrowLeft, tint = Naseej.colors.contentMuted, size = 18.dp)
    }
}

@Composable
private fun Divider() {
    // A full-width, 1dp-high box drawn in the subtle border colour serves as a horizontal rule.
    Box(Modifier.fillMaxWidth().height(1.dp).background(Naseej.colors.borderSubtle))
}

@Composable
private fun FaqCard(question: String, answer: String) {
    // Starts collapsed. remember keeps the flag across recompositions but resets it when the card
    // leaves composition.
    var open by remember { mutableStateOf(false) }
    // animateContentSize animates the card's height change when the answer is added or removed.
    SnCard(Modifier.animateContentSize()) {
        // The whole header row is the tap target, and each tap flips the open flag.
        Row(
            Modifier.fillMaxWidth().clickable { open = !open },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SnText(question, TypeScale.H3, Modifier.weight(1f))
            // Chevron switches direction while the answer is shown.
            SnIcon(
                if (open) SnIconName.ArrowRight else SnIconName.ArrowLeft,
                tint = Naseej.colors.contentMuted,
                size = 18.dp,
            )
        }
        // The answer and its spacer are composed only while open, so a collapsed card measures as
        // just the header.
        if (open) {
            Spacer(Modifier.height(Space.S2))
            SnText(answer, TypeScale.Body, color = Naseej.colors.contentSecondary)
        }
    }
}
