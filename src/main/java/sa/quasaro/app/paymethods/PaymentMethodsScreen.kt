/*
 * Shows the user's saved payment cards from DemoPayMethods and lets them delete a card through a
 * confirm sheet or add one through a form sheet. Both actions close their sheet first and then run
 * addCard or deleteCard in the composition's coroutine scope. Each call gets the cards list and
 * noticeState, so its result can reach the SnNotice at the bottom. Skeleton rows stay until the
 * first refresh finishes.
 */
package sa.quasaro.app.paymethods

import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import sa.quasaro.design.Naseej
import sa.quasaro.design.component.NoticeData
import sa.quasaro.design.component.SnBackButton
import sa.quasaro.design.component.SnButton
import sa.quasaro.design.component.SnButtonVariant
import sa.quasaro.design.component.SnCard
import sa.quasaro.design.component.SnNotice
import sa.quasaro.design.component.SnSheet
import sa.quasaro.design.component.SnSkeletonFullLine
import sa.quasaro.design.component.SnText
import sa.quasaro.design.component.SnTextField
import sa.quasaro.design.icons.SnIcon
import sa.quasaro.design.icons.SnIconName
import sa.quasaro.design.tokens.Space
import sa.quasaro.design.tokens.TypeScale
import sa.quasaro.design.tokens.Sizes

/**
 * All screen state is local remember state, so it is lost when this composable leaves composition;
 * onBack is wired only to the header's back button.
 */
@Composable
fun PaymentMethodsScreen(onBack: () -> Unit) {
    val c = Naseej.colors
    // Observe the shared saved-cards list so the screen re-renders when it changes.
    val cards = DemoPayMethods.cards
    val scope = rememberCoroutineScope()

    // Refresh the saved cards once on first open.
    var loading by remember { mutableStateOf(!DemoPayMethods.loaded) }
    // The Unit key makes this run once each time the screen enters composition, not on
    // recomposition; loading becomes false after refresh returns, even if it started false.
    LaunchedEffect(Unit) {
        DemoPayMethods.refresh()
        loading = false
    }

    // The four field values below are kept while the add sheet is closed, so reopening it shows
    // the earlier input unless a successful add cleared them.
    var adding by remember { mutableStateOf(false) }
    var num by remember { mutableStateOf("") }
    var exp by remember { mutableStateOf("") }
    var cvv by remember { mutableStateOf("") }
    var name by remember { mutableStateOf("") }
    // deleting is both the card chosen for removal and the delete sheet's visibility flag; null
    // means the sheet is hidden.
    var deleting by remember { mutableStateOf<SavedCard?>(null) }
    // The MutableState object itself is passed to addCard and deleteCard so they can set a notice
    // from the background, while notice is a delegate over the same state for reading here.
    val noticeState = remember { mutableStateOf<NoticeData?>(null) }
    var notice by noticeState

    // Box stacks its children in order, so the two sheets draw above the scrolling column and the
    // notice draws above everything.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(Space.s5),
            verticalArrangement = Arrangement.spacedBy(Space.s3),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                SnText("وسائل الدفع", TypeScale.h1, Modifier.weight(1f))
                SnBackButton(onBack)
            }

            // The skeletons appear above any cards already in the list, because the cards are
            // rendered whether or not loading is true.
            if (loading) {
                repeat(2) { SnSkeletonFullLine(height = 72.dp) }
            }

            cards.forEach { card ->
                SnCard {
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start) {
                        SnIcon(SnIconName.CreditCard, filled = true, tint = c.accentBrand, size = Sizes.iconMd)
                        Spacer(Modifier.width(Space.s3))
                        Column(Modifier.weight(1f)) {
                            SnText(card.brand + " •••• " + card.last4, TypeScale.h3)
                            SnText(card.holder, TypeScale.caption, color = c.contentMuted)
                        }
                        // Tapping only stores the card and opens the confirm sheet; nothing is
                        // removed at this step.
                        Box(Modifier.semantics { contentDescription = "حذف البطاقة" }.clickable { deleting = card }) {
                            SnIcon(SnIconName.Trash, tint = c.stateDanger, size = 20.dp)
                        }
                    }
                }
            }

            SnButton(text = "أضف بطاقة جديدة", onClick = { adding = true })

            SnText(
                "بياناتك تُشفَّر وتُرسل لبوابة الدفع مباشرة — لا نخزّن رقم البطاقة أبدًا",
                TypeScale.caption,
                color = c.contentMuted,
            )
        }

        // Delete confirm
        SnSheet(visible = deleting != null, onDismiss = { deleting = null }) {
            SnText("حذف البطاقة؟", TypeScale.h3)
            Spacer(Modifier.height(Space.s2))
            // The elvis fallback gives empty text whenever this content composes while deleting is
            // null.
            SnText(
                deleting?.let { "${it.brand} •••• ${it.last4} — لن تُستخدم في أي دفعات قادمة" } ?: "",
                TypeScale.body,
                color = c.contentSecondary,
            )
            Spacer(Modifier.height(Space.s4))
            // The card is captured before deleting is cleared, because clearing it closes the
            // sheet; a card with a null serverId just closes the sheet, with no delete call and no
            // notice.
            SnButton(text = "نعم، احذفها", onClick = {
                val target = deleting
                deleting = null
                target?.serverId?.let {
                    scope.launch { deleteCard(target, cards, noticeState) }
                }
            })
            Spacer(Modifier.height(Space.s2))
            // Cancelling only clears deleting, which hides the sheet and leaves the card list
            // unchanged.
            SnButton(text = "تراجع", onClick = { deleting = null }, variant = SnButtonVariant.Ghost)
        }

        // Add card
        SnSheet(visible = adding, onDismiss = { adding = false }) {
            SnText("بطاقة جديدة", TypeScale.h3)
            Spacer(Modifier.height(Space.s3))
            SnTextField(value = num, onValueChange = { num = it }, label = "رقم البطاقة",
                placeholder = "0000 0000 0000 0000", numeric = true, maxLength = 16)
            Spacer(Modifier.height(Space.s2))
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(Space.s2)) {
                Box(Modifier.weight(1f)) {
                    // Expiry is taken as four digits with no slash, since MM/YY is only a
                    // placeholder, and no month or year range is checked.
                    SnTextField(value = exp, onValueChange = { exp = it }, label = "الانتهاء",
                        placeholder = "MM/YY", numeric = true, maxLength = 4)
                }
                Box(Modifier.weight(1f)) {
                    SnTextField(value = cvv, onValueChange = { cvv = it }, label = "CVV",
                        numeric = true, maxLength = 3)
                }
            }
            Spacer(Modifier.height(Space.s2))
            SnTextField(value = name, onValueChange = { name = it }, label = "اسم حامل البطاقة")
            Spacer(Modifier.height(Space.s4))
            // Only lengths and a non-blank name are checked, so "4111222233334444", "1399", "123"
            // and "A" still enable Add; there is no digit-sum or date check.
            val valid = num.length == 16 && exp.length == 4 && cvv.length == 3 && name.isNotBlank()
            // Expiry and CVV are cleared with the form but never passed to addCard. Only
            // brand, last four digits and the upper-cased holder name are kept, e.g.
            // "4111222233334444" gives "فيزا" and "4444".
            SnButton(text = "إضافة", enabled = valid, onClick = {
                // Snapshot the entered details, clear the form, then save in the background.
                // Numbers starting with 4 are shown as Visa, all others as mada.
                val brand = if (num.startsWith("4")) "فيزا" else "مدى"
                val last4 = num.takeLast(4)
                val holder = name.uppercase()
                num = ""; exp = ""; cvv = ""; name = ""
                adding = false
                scope.launch { addCard(brand, last4, holder, cards, noticeState) }
            })
        }

        // SnNotice shows whatever addCard or deleteCard last stored in noticeState, and dismissing
        // it sets the state back to null.
        SnNotice(notice, onDismiss = { notice = null })
    }
}
