/*
 * Adds a card on the server, then mirrors the reply into the shared list and notice state; on
 * failure the list stays unchanged and only an error notice is set.
 */
package sa.quasaro.app.paymethods

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import sa.quasaro.app.net.FeatureApi
import sa.quasaro.design.component.NoticeData
import sa.quasaro.design.component.SnNoticeKind

/** Adds a new card on the server and, on success, to the local list. */
internal suspend fun addCard(
    brandDisplay: String, last4: String, holderUp: String,
    cards: SnapshotStateList<SavedCard>, notice: MutableState<NoticeData?>,
) {
    FeatureApi.addCard(DemoPayMethods.brandServer(brandDisplay), last4, holderUp)
        .onSuccess {
            // The local entry keeps the display brand but takes last4, holder and id from the
            // server reply, and that id is what later lets deleteCard act on it.
            cards.add(SavedCard(brandDisplay, it.last4, it.holder, serverId = it.id))
            notice.value = NoticeData(SnNoticeKind.Success, "تمت إضافة البطاقة", "جاهزة للاستخدام في مدفوعاتك")
        }
        .onFailure { notice.value = NoticeData(SnNoticeKind.Error, "تعذّرت الإضافة", it.message.orEmpty()) }
}
