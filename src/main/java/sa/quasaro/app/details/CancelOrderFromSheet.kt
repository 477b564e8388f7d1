/*
 * Sends a cancel request for the order in current and mirrors the outcome into the caller's
 * Compose state. On success it marks the order canceled locally, closes the sheet and posts a
 * success notice. On failure the order and sheet stay unchanged and only an error notice appears.
 */
package sa.quasaro.app.details

import androidx.compose.runtime.MutableState
import sa.quasaro.app.net.FeatureApi
import sa.quasaro.design.component.NoticeData
import sa.quasaro.design.component.SnBadgeTone
import sa.quasaro.design.component.SnNoticeKind

internal suspend fun cancelOrderFromSheet(
    current: MutableState<OrderDetail>,
    cancelBusy: MutableState<Boolean>,
    cancelReason: MutableState<String?>,
    cancelSheet: MutableState<Boolean>,
    notice: MutableState<NoticeData?>,
) {
    val id = current.value.id
    FeatureApi.cancelOrder(id).onSuccess { _ ->
        cancelBusy.value = false
        // A null reason becomes an empty string, so the cancel text is still built, with nothing
        // after the colon.
        val reason = cancelReason.value ?: ""
        current.value = current.value.copy(
            phase = OrderPhase.CANCELED,
            statusAr = "ملغي",
            tone = SnBadgeTone.Blocked,
            cancelReasonAr = "ألغيته: $reason — استُرد المبلغ لمحفظتك",
        )
        cancelSheet.value = false
        notice.value = NoticeData(SnNoticeKind.Success, "تم إلغاء الطلب", "استُرد المبلغ إلى محفظتك")
    }.onFailure { ex ->
        cancelBusy.value = false
        notice.value = NoticeData(SnNoticeKind.Error, "تعذّر الإلغاء", ex.message ?: "حاول مرة أخرى")
    }
}
