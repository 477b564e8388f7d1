/*
 * Deletes a saved address through FeatureApi and reports the outcome in addrNotice.
 */
package sa.quasaro.app.details

import androidx.compose.runtime.MutableState
import sa.quasaro.app.net.FeatureApi
import sa.quasaro.design.component.NoticeData
import sa.quasaro.design.component.SnNoticeKind

internal suspend fun deleteAddress(target: SavedAddress, addrNotice: MutableState<NoticeData?>) {
    val result = FeatureApi.deleteAddress(target.id)
    if (result.isSuccess) {
        // The local list drops the address only after the server accepts the delete, so a failure
        // leaves it listed.
        DemoAddresses.list.remove(target)
        addrNotice.value = NoticeData(
            SnNoticeKind.Success, "تم حذف العنوان", "يمكنك إضافته من جديد في أي وقت",
        )
    }
    // A failure sets an error notice carrying the exception message, or empty text when the
    // exception has none.
    result.exceptionOrNull()?.let { e ->
        addrNotice.value = NoticeData(
            SnNoticeKind.Error,
            "تعذّر الحذف",
            e.message.orEmpty(),
        )
    }
}
