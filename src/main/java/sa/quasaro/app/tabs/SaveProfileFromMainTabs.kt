/*
 * Suspends while FeatureApi.saveProfile stores the name; any exception it throws reaches the
 * caller.
 */
package sa.quasaro.app.tabs

import sa.quasaro.app.net.FeatureApi

internal suspend fun saveProfileFromMainTabs(name: String) {
    FeatureApi.saveProfile(name)
}
