/*
 * Saves the chosen address on the profile first, and only after that succeeds does it change the
 * shared DemoAddresses flags.
 */
package sa.quasaro.app.details

import androidx.compose.runtime.MutableState
import sa.quasaro.app.net.FeatureApi
import sa.quasaro.design.component.NoticeData
import sa.quasaro.design.component.SnNoticeKind

/** Make an address the main one: save it on the current profile, then flip the local flags. */
internal suspend fun saveAddressAsMain(target: SavedAddress, addrNotice: MutableState<NoticeData?>) {
    val name = currentProfileName()
    val res = FeatureApi.saveProfile(name, target.id)
    res.onSuccess {
        // If target.id is not in the list, idx is -1, so every address ends up with isMain false.
        val idx = DemoAddresses.list.indexOfFirst { a -> a.id == target.id }
        // Rewrites each entry so that at most one address, the one at idx, stays main.
        repeat(DemoAddresses.list.size) { i ->
            DemoAddresses.list[i] = DemoAddresses.list[i].copy(isMain = i == idx)
        }
        addrNotice.value = NoticeData(SnNoticeKind.Success, "تم تغيير العنوان الرئيسي", "سيُستخدم تلقائيًا في طلباتك القادمة")
    }.onFailure { ex ->
        addrNotice.value = NoticeData(SnNoticeKind.Error, "تعذّر التغيير", ex.message ?: "")
    }
}
