/*
 * Passes the name unchanged to FeatureApi.saveProfile and suspends until that call returns.
 */
package sa.quasaro.app.tabs

import sa.quasaro.app.net.FeatureApi

internal suspend fun saveProfileFromTabContent(name: String) {
    FeatureApi.saveProfile(name)
}
