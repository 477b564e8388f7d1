/*
 * Keeps the session both in memory and in SharedPreferences: init loads it once, save and clear
 * update both, and readers use current. Before init, prefs is null, so save and clear change
 * memory only.
 */
package sa.quasaro.app.auth

import android.content.Context
import android.content.SharedPreferences

/** The signed-in session, kept in SharedPreferences so it survives a relaunch. */
object SessionStore {
    data class Session(val phone: String, val accessToken: String)

    private var prefs: SharedPreferences? = null

    /** Null while signed out. Read by the HTTP clients on their own threads. */
    @Volatile
    var current: Session? = null
        private set

    val hasPersistedSession: Boolean get() = current != null

    /** Loads the kept session; call before the UI reads it. */
    fun init(context: Context) {
        val p = context.getSharedPreferences("session", Context.MODE_PRIVATE)
        prefs = p
        // A stored token without a phone still yields a session, with an empty phone.
        current = p.getString("token", null)?.let { Session(p.getString("phone", null).orEmpty(), it) }
    }

    fun save(phone: String, accessToken: String) {
        current = Session(phone, accessToken)
        prefs?.edit()?.putString("phone", phone)?.putString("token", accessToken)?.apply()
    }

    fun clear() {
        current = null
        prefs?.edit()?.clear()?.apply()
    }
}
