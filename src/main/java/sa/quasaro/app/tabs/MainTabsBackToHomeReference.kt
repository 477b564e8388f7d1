/*
 * Adapts a JobsCoordinator into a no-argument function whose each call runs backToHome.
 */
package sa.quasaro.app.tabs

import sa.quasaro.app.jobs.JobsCoordinator

class MainTabsBackToHomeReference(
    private val receiver: JobsCoordinator
) : () -> Unit {
    override fun invoke() = receiver.backToHome()
}
