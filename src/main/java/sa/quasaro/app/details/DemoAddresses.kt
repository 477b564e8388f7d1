package sa.quasaro.app.details

import androidx.compose.runtime.mutableStateListOf
import org.json.JSONObject
import sa.quasaro.app.net.ApiClient
import sa.quasaro.app.net.FeatureApi

/**
 * مكتبة "عناويني" — قائمة عناوين المستخدم المحمّلة من الخادم مع معرّف العنوان الرئيسي.
 */
object DemoAddresses {
    val list = mutableStateListOf<SavedAddress>()
    @Volatile var mainId: String? = null
    @Volatile var loaded = false

    /** يجلب كل عناوين المستخدم مع معرّف العنوان الرئيسي من الملف الشخصي. */
    suspend fun refresh() {
        val prof = ApiClient.get("/v1/profile")
        val main = if (prof.isSuccess)
            // A blank id becomes null, so no address is flagged main.
            JSONObject(prof.getOrThrow()).optString("main_address_id").ifBlank { null }
        else null
        mainId = main
        FeatureApi.addresses().onSuccess { rows ->
            list.clear()
            list.addAll(rows.map {
                SavedAddress(it.id, it.labelAr, it.district + "، " + it.line,
                    it.accessNotesAr, it.id == main, it.lat, it.lng)
            })
            loaded = true
        }
    }
}
