/*
 * Drives a wallet top-up through three bottom sheets, switched by the local `adding` and
 * `confirming` flags: pick a saved card, optionally add a new one, then confirm. The card list is
 * the shared `DemoPayMethods.cards`, which this code reads, indexes by `selected` and appends to.
 * Leaving either sub-sheet clears its flag, which shows the picker sheet again while
 * `amountHalalas` is non-null. `onPay` is called only from the confirm sheet, after that sheet
 * closes.
 */
package sa.quasaro.app.wallet

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import sa.quasaro.app.booking.QuoteDisplay
import sa.quasaro.app.paymethods.DemoPayMethods
import sa.quasaro.app.paymethods.SavedCard
import sa.quasaro.design.Naseej
import sa.quasaro.design.component.SnButton
import sa.quasaro.design.component.SnButtonVariant
import sa.quasaro.design.component.SnSheet
import sa.quasaro.design.component.SnSwitch
import sa.quasaro.design.component.SnTextField
import sa.quasaro.design.component.SnText
import sa.quasaro.design.icons.SnIcon
import sa.quasaro.design.icons.SnIconName
import sa.quasaro.design.tokens.Space
import sa.quasaro.design.tokens.TypeScale

@Composable
fun TopUpFlowSheet(amountHalalas: Long?, onDismiss: () -> Unit, onPay: () -> Unit) {
    // Index into `DemoPayMethods.cards`, not a card object, so it starts at the first card and
    // must stay within the list's bounds when read.
    var selected by remember { mutableStateOf(0) }
    var adding by remember { mutableStateOf(false) }
    var confirming by remember { mutableStateOf(false) }
    // Entry fields for the new-card sheet, kept here so they survive that sheet closing and
    // reopening until a card is added.
    var number by remember { mutableStateOf("") }
    var expiry by remember { mutableStateOf("") }
    var cvv by remember { mutableStateOf("") }
    var name by remember { mutableStateOf("") }
    var saveCard by remember { mutableStateOf(true) }
    val c = Naseej.colors
    // The picker hides whenever a sub-sheet is open, so at most one of the three sheets is visible
    // at a time when opened from the picker. It also hides when there is no amount.
    SnSheet(visible = amountHalalas != null && !adding && !confirming, onDismiss = onDismiss) {
        SnText("شحن المحفظة", style = TypeScale.H3)
        SnText("المبلغ: ${QuoteDisplay.formatRiyals(amountHalalas ?: 0)}", style = TypeScale.Body, color = c.contentSecondary)
        Spacer(Modifier.height(Space.S3))
        SnText("اختر وسيلة الدفع", style = TypeScale.Overline, color = c.contentSecondary)
        Spacer(Modifier.height(Space.S2))
        // Each row sets `selected` to its own list position, so the order of `cards` decides which
        // card each index means.
        DemoPayMethods.cards.forEachIndexed { i, card ->
            Row(Modifier.fillMaxWidth().padding(vertical = Space.S2).clickable { selected = i },
                verticalAlignment = Alignment.CenterVertically) {
                RadioDot(selected == i); Spacer(Modifier.width(Space.S3))
                SnIcon(SnIconName.CreditCard, tint = c.accentBrand, size = 20.dp)
                Spacer(Modifier.width(Space.S2))
                SnText("${card.brand} •••• ${card.last4}", TypeScale.Body, Modifier.weight(1f))
            }
        }
        // Only raises `adding`, which hides the picker through its visibility condition.
        SnButton("أضف بطاقة جديدة", { adding = true }, variant = SnButtonVariant.Ghost)
        Spacer(Modifier.height(Space.S3))
        // Opens confirmation with whatever index `selected` holds; the card itself is looked up
        // later.
        SnButton("ادفع", { confirming = true })
    }
    SnSheet(visible = adding, onDismiss = { adding = false }) {
        SnText("بطاقة جديدة", style = TypeScale.H3)
        Spacer(Modifier.height(Space.S3))
        SnTextField(number, { number = it }, "رقم البطاقة", numeric = true, placeholder = "0000 0000 0000 0000", maxLength = 16)
        Spacer(Modifier.height(Space.S2))
        Row(horizontalArrangement = Arrangement.spacedBy(Space.S2)) {
            Box(Modifier.weight(1f)) { SnTextField(expiry, { expiry = it }, "الانتهاء", numeric = true, placeholder = "MM/YY", maxLength = 4) }
            // The `maxLength` caps match the exact lengths the add button requires, so a field
            // becomes valid only when full.
            Box(Modifier.weight(1f)) { SnTextField(cvv, { cvv = it }, "CVV", numeric = true, maxLength = 3) }
        }
        Spacer(Modifier.height(Space.S2))
        SnTextField(name, { name = it }, "اسم حامل البطاقة")
        Spacer(Modifier.height(Space.S3))
        Row(verticalAlignment = Alignment.CenterVertically) {
            SnText("احفظها للمدفوعات القادمة", TypeScale.Body, Modifier.weight(1f))
            SnSwitch(saveCard, { saveCard = it })
        }
        Spacer(Modifier.height(Space.S4))
        SnButton("استخدم هذه البطاقة", {
            // Brand is inferred from the first digit alone, so "4111111111111111" gets the first
            // label and any other leading digit gets the second; the last four digits, "1111", are
            // kept.
            val brand = if (number.startsWith("4")) "فيزا" else "مدى"
            DemoPayMethods.cards.add(SavedCard(brand, number.takeLast(4), name.uppercase()))
            // Points the selection at the card just appended, so returning to the picker shows it
            // as chosen.
            selected = DemoPayMethods.cards.lastIndex
            // Expiry and CVV are only checked for length and then cleared; `SavedCard` receives
            // brand, last four and the uppercased name.
            adding = false; number = ""; expiry = ""; cvv = ""; name = ""
        }, enabled = number.length == 16 && expiry.length == 4 && cvv.length == 3 && name.isNotBlank())
    }
    SnSheet(visible = confirming, onDismiss = { confirming = false }) {
        SnText("تأكيد الشحن", style = TypeScale.H3)
        Spacer(Modifier.height(Space.S3))
        // `getOrNull` gives null for an empty list or a stale index, and the card line below is
        // then skipped rather than failing.
        val card = DemoPayMethods.cards.getOrNull(selected)
        SnText("ستضيف ${QuoteDisplay.formatRiyals(amountHalalas ?: 0)} إلى محفظتك", style = TypeScale.Body)
        if (card != null) { Spacer(Modifier.height(Space.S1)); SnText("من ${card.brand} •••• ${card.last4}", style = TypeScale.Body, color = c.contentSecondary) }
        Spacer(Modifier.height(Space.S4))
        // Closes the sheet before calling `onPay`; neither the amount nor the chosen card is
        // passed to the callback.
        SnButton("تأكيد ودفع", { confirming = false; onPay() })
        Spacer(Modifier.height(Space.S2))
        SnButton("رجوع", { confirming = false }, variant = SnButtonVariant.Ghost)
    }
}

/**
 * Draws a 20 dp filled circle with an 8 dp white centre when selected, and a plain sunken-coloured
 * circle when not.
 */
@Composable private fun RadioDot(selected: Boolean) {
    val c = Naseej.colors
    Box(Modifier.size(20.dp).background(if (selected) c.accentBrand else c.surfaceSunken, CircleShape),
        contentAlignment = Alignment.Center) {
        if (selected) Box(Modifier.size(8.dp).background(Color.White, CircleShape))
    }
}
