/*
 * Simulates the jobs backend in memory, staging a single demo job by elapsed time and moving money
 * in the shared DemoWallet. create() holds the order price and resets the per-job flags and clock.
 * Each get() derives the stage from the time since creation, so status only advances when polled.
 * decideVariation() sets the flag that lets staging pass from VARIATION_PENDING to COMPLETED, and
 * the first COMPLETED poll settles the wallet once.
 */
package sa.quasaro.app.jobs

import kotlinx.coroutines.delay
import sa.quasaro.app.tracking.PendingVariation
import sa.quasaro.app.tracking.TrackedStatus
import sa.quasaro.app.wallet.DemoWallet
import sa.quasaro.app.wallet.WalletTx

/**
 * Scripted-timeline mock. Steps time-based on each get() —
 * SEARCHING → ASSIGNED → EN_ROUTE → ARRIVED → IN_PROGRESS →
 * VARIATION_PENDING → COMPLETED — so the whole lifecycle is demo-able
 * offline.
 *
 * On approve: the variation bumps the total and holds the variation
 * amount in [DemoWallet]; decline leaves the original total. On
 * COMPLETED: clears the held amount in DemoWallet and records the
 * settlement.
 */
class MockJobsTransport : JobsTransport {

    override suspend fun create(
        serviceCode: String, notes: String?,
        lat: Double?, lng: Double?, addressText: String?,
    ): Result<JobSnapshot> {
        delay(FEEL_MS)
        // The demo holds the amount up front.
        if (DemoWallet.availableHalalas < DEMO_TOTAL) {
            // Returns before touching the wallet, so a failed create leaves no partial hold.
            return Result.failure(IllegalStateException("رصيد محفظتك لا يكفي — اشحن المحفظة وأعد المحاولة"))
        }
        DemoWallet.availableHalalas -= DEMO_TOTAL
        DemoWallet.heldHalalas += DEMO_TOTAL
        DemoWallet.transactions += WalletTx(
            "HOLD", DemoWallet.formatted(DEMO_TOTAL), "SA-DEMO01", "الآن")
        // Reset so that a second create() runs the variation and settlement steps again instead of
        // keeping the previous job's flags.
        settledDemo = false
        decided = false
        // Start of the timeline that get() measures elapsed steps against.
        createdAtMs = System.currentTimeMillis()
        return Result.success(JobSnapshot(
            id = "SA-DEMO01",
            status = TrackedStatus.SEARCHING,
            serviceLabelAr = "تنظيف مكيف سبليت",
            provider = null, providerPhotoUrl = null,
            providerRating = 0.0, providerJobs = 0,
            startCode = "4271",
            totalHalalas = DEMO_TOTAL,
            variation = null, pendingVariationId = null,
        ).also { snapshot = it })
    }

    /**
     * Holds the last created or approved snapshot; it stays null until create() runs, and get()
     * fails while it is null.
     */
    private var snapshot: JobSnapshot? = null
    private var createdAtMs = 0L
    private var settledDemo = false
    private var decided = false

    override suspend fun get(jobId: String): Result<JobSnapshot> {
        val base = snapshot ?: return Result.failure(IllegalStateException("no job"))
        // Counts whole steps since creation, e.g. 9,500 ms / 4,000 = 2, which stages EN_ROUTE.
        val elapsed = (System.currentTimeMillis() - createdAtMs) / STEP_MS
        // Provider details apply from step 2 on; the ASSIGNED branch fills them in itself.
        val enriched = if (elapsed >= 2) {
            base.copy(
                provider = "سامي الراشد",
                providerPhotoUrl = "https://i.pravatar.cc/160?img=53",
                providerRating = 4.8, providerJobs = 214)
        } else {
            base
        }
        val staged = when {
            elapsed < 1 -> base                                  // SEARCHING
            elapsed < 2 -> base.copy(status = TrackedStatus.ASSIGNED,
                provider = "سامي الراشد",
                providerPhotoUrl = "https://i.pravatar.cc/160?img=53",
                providerRating = 4.8,
                providerJobs = 214)
            elapsed < 3 -> enriched.copy(status = TrackedStatus.EN_ROUTE)
            elapsed < 4 -> enriched.copy(status = TrackedStatus.ARRIVED)
            // IN_PROGRESS covers steps 4 and 5, which is 16 to 24 seconds after creation.
            elapsed < 6 -> enriched.copy(status = TrackedStatus.IN_PROGRESS)
            // From step 6 on, every poll returns this stage until decideVariation() sets decided.
            !decided -> enriched.copy(status = TrackedStatus.VARIATION_PENDING,
                variation = PendingVariation(
                    reasonAr = "ضغط الفريون ناقص والتبريد ضعيف",
                    amountHalalas = DEMO_VARIATION),
                pendingVariationId = "v-demo")
            else -> enriched.copy(status = TrackedStatus.COMPLETED)
        }
        // settledDemo keeps later polls from recording a second SETTLED entry.
        if (staged.status == TrackedStatus.COMPLETED && !settledDemo) {
            settledDemo = true
            // Includes the variation when it was approved, giving 34,900 halalas, and otherwise
            // 16,900.
            val total = snapshot?.totalHalalas ?: DEMO_TOTAL
            DemoWallet.heldHalalas = 0
            DemoWallet.transactions +=
                WalletTx("SETTLED", DemoWallet.formatted(total), "SA-DEMO01", "الآن")
        }
        return Result.success(staged)
    }

    override suspend fun rate(jobId: String, stars: Int): Result<Unit> {
        delay(FEEL_MS)
        return Result.success(Unit)
    }

    /**
     * A decline skips the balance check and the wallet moves. Either choice sets decided, so get()
     * reports COMPLETED from step 6 on.
     */
    override suspend fun decideVariation(jobId: String, variationId: String, approve: Boolean): Result<Unit> {
        // Like create(), an approval needs the amount available in the wallet.
        if (approve && DemoWallet.availableHalalas < DEMO_VARIATION) {
            return Result.failure(IllegalStateException("رصيد محفظتك لا يكفي — اشحن المحفظة وأعد المحاولة"))
        }
        decided = true
        if (approve) {
            snapshot = snapshot?.copy(totalHalalas = DEMO_TOTAL + DEMO_VARIATION) // 169 + 180 = 349
            DemoWallet.availableHalalas -= DEMO_VARIATION
            // The variation joins the held amount, which the first COMPLETED poll in get() clears.
            DemoWallet.heldHalalas += DEMO_VARIATION
            DemoWallet.transactions += WalletTx(
                "HOLD", DemoWallet.formatted(DEMO_VARIATION), "SA-DEMO01", "الآن")
        }
        return Result.success(Unit)
    }

    companion object {
        const val FEEL_MS = 600L        // pending state visible
        const val STEP_MS = 4_000L      // one lifecycle step per 4s on each refresh
        const val DEMO_TOTAL = 16_900L  // 169 SAR — the demo's order price
        const val DEMO_VARIATION = 18_000L // 180 SAR variation
    }
}
