/*
 * Process-wide mutable profile fields that every reader and writer shares through this single
 * object.
 */
package sa.quasaro.app.profile

object ProfileExtras {
    var phone: String = "0501234567"
    var email: String = ""
    var photoUrl: String? = null
}
