/*
 * Sends an issue report for the current order, then sets reportDone on success or posts an error
 * notice on failure.
 */
package sa.quasaro.app.details

import androidx.compose.runtime.MutableState
import sa.quasaro.app.net.FeatureApi
import sa.quasaro.design.component.NoticeData
import sa.quasaro.design.component.SnNoticeKind

internal suspend fun sendIssueReport(
    category: String,
    current: MutableState<OrderDetail>,
    reportText: MutableState<String>,
    reportDone: MutableState<Boolean>,
    notice: MutableState<NoticeData?>,
) {
    val id = current.value.id
    // Surrounding whitespace is dropped before sending, so all-blank text goes out empty.
    val detail = reportText.value.trim()
    FeatureApi.reportIssue(id, category, detail).onSuccess { _ ->
        reportDone.value = true
    }.onFailure { ex ->
        notice.value = NoticeData(SnNoticeKind.Error, "تعذّر إرسال البلاغ", ex.message ?: "حاول مرة أخرى")
    }
}
