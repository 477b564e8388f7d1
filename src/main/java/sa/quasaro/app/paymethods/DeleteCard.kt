/*
 * Deletes a card on the server by its serverId, then removes it locally and sets a notice; on
 * failure only an error notice is set.
 */
package sa.quasaro.app.paymethods

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import sa.quasaro.app.net.FeatureApi
import sa.quasaro.design.component.NoticeData
import sa.quasaro.design.component.SnNoticeKind

/** Deletes a saved card on the server (removes it locally on success). */
internal suspend fun deleteCard(target: SavedCard, cards: SnapshotStateList<SavedCard>, notice: MutableState<NoticeData?>) {
    // A card without a serverId returns at once, with no request, no list change and no notice.
    FeatureApi.deleteCard(target.serverId ?: return)
        .onSuccess {
            // Removes the first entry equal to target by data-class equality.
            cards.remove(target)
            notice.value = NoticeData(SnNoticeKind.Success, "تم حذف البطاقة", "لن تُستخدم في أي مدفوعات قادمة")
        }
        .onFailure { notice.value = NoticeData(SnNoticeKind.Error, "تعذّر الحذف", it.message.orEmpty()) }
}
