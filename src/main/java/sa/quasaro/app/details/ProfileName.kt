/*
 * Holds the last name passed to setCachedProfileName in one volatile value that currentProfileName
 * reads; it is empty until set.
 */
package sa.quasaro.app.details

/** The customer's name as last set, sent along when an address is made the main one. */
@Volatile
private var cachedProfileName = ""

fun setCachedProfileName(name: String) {
    cachedProfileName = name
}

internal fun currentProfileName(): String = cachedProfileName
