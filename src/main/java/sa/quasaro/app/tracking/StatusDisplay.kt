package sa.quasaro.app.tracking

import sa.quasaro.design.component.SnBadgeTone

/**
 * Pure (non-Compose) status copy + tone policy: the Arabic labels, badge tones,
 * timeline index and start-code gate for each [TrackedStatus].
 */
object StatusDisplay {

    /**
     * The branches are exhaustive with no fallback, so every status needs its own label.
     */
    fun labelAr(s: TrackedStatus): String = when (s) {
        TrackedStatus.SEARCHING -> "نبحث عن أقرب فني"
        TrackedStatus.ASSIGNED -> "تم إسناد الطلب"
        TrackedStatus.EN_ROUTE -> "الفني في الطريق"
        TrackedStatus.ARRIVED -> "الفني وصل"
        TrackedStatus.IN_PROGRESS -> "العمل جارٍ"
        TrackedStatus.VARIATION_PENDING -> "بانتظار موافقتك على إضافة"
        TrackedStatus.COMPLETED -> "اكتمل العمل"
    }

    /**
     * The `when` has no else, so a new TrackedStatus won't compile until it gets a tone.
     */
    fun tone(s: TrackedStatus): SnBadgeTone = when (s) {
        TrackedStatus.SEARCHING, TrackedStatus.ASSIGNED -> SnBadgeTone.Info
        TrackedStatus.EN_ROUTE, TrackedStatus.ARRIVED -> SnBadgeTone.Info
        TrackedStatus.IN_PROGRESS -> SnBadgeTone.Info
        // a pending variation needs the user's attention
        TrackedStatus.VARIATION_PENDING -> SnBadgeTone.Attention
        TrackedStatus.COMPLETED -> SnBadgeTone.Positive
    }

    /**
     * Index of this status in the happy-path [TrackedStatus.TIMELINE]. The
     * `VARIATION_PENDING` lock is not part of the timeline, so it maps onto
     * `IN_PROGRESS`'s index; without it `indexOf` would be `-1`.
     */
    fun timelineIndex(s: TrackedStatus): Int = when (s) {
        // This returns 4, the same index as IN_PROGRESS, so the timeline stays on that slot while
        // the lock is on.
        TrackedStatus.VARIATION_PENDING -> TrackedStatus.TIMELINE.indexOf(TrackedStatus.IN_PROGRESS)
        else -> TrackedStatus.TIMELINE.indexOf(s)
    }

    /** The start code is shown only while the technician is en route or has arrived. */
    fun showStartCode(s: TrackedStatus): Boolean =
        s == TrackedStatus.EN_ROUTE || s == TrackedStatus.ARRIVED
}
