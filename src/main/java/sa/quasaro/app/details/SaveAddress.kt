package sa.quasaro.app.details

import androidx.compose.runtime.MutableState
import sa.quasaro.app.net.FeatureApi
import sa.quasaro.design.component.NoticeData
import sa.quasaro.design.component.SnNoticeKind

internal suspend fun saveAddress(
    newLabel: String,
    newLine: String,
    lat: Double,
    lng: Double,
    newNotes: String,
    wantMain: Boolean,
    addrNotice: MutableState<NoticeData?>,
) {
    // Without a comma, district is the line's first 40 characters.
    val result = FeatureApi.addAddress(
        labelAr = newLabel,
        // District is the part of the line before the first Arabic comma.
        district = newLine.substringBefore("،").take(40),
        line = newLine,
        lat = lat, lng = lng,
        notes = newNotes,
    )
    // Only a server-accepted address reaches the local list, shown as district and line joined by
    // an Arabic comma.
    if (result.isSuccess) {
        val saved = result.getOrThrow()
        DemoAddresses.list.add(
            SavedAddress(saved.id, saved.labelAr, "${saved.district}، ${saved.line}",
                saved.accessNotesAr, false, saved.lat, saved.lng))
        // Made main only once the profile takes it, which also clears the earlier main address.
        val mainFailure = if (wantMain) FeatureApi.saveProfile(currentProfileName(), saved.id).onSuccess {
            DemoAddresses.mainId = saved.id
            repeat(DemoAddresses.list.size) { i ->
                DemoAddresses.list[i] = DemoAddresses.list[i].copy(isMain = DemoAddresses.list[i].id == saved.id)
            }
        }.exceptionOrNull() else null
        // A profile that refuses the new main address shows its error, as saveAddressAsMain does.
        addrNotice.value = mainFailure?.let { e -> NoticeData(SnNoticeKind.Error, "تعذّر التغيير", e.message.orEmpty()) } ?: NoticeData(
            SnNoticeKind.Success, "تم حفظ العنوان", "ستجده ضمن خياراتك عند الطلب",
        )
    }
    // On failure the notice shows the exception message, possibly empty.
    result.exceptionOrNull()?.let { e ->
        addrNotice.value = NoticeData(
            SnNoticeKind.Error,
            "تعذّر الحفظ",
            e.message.orEmpty(),
        )
    }
}
