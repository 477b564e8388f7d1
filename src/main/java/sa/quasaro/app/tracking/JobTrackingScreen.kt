/*
 * Renders the live job-tracking view from a single TrackingState snapshot and reports user actions
 * only by passing TrackingEvent values to dispatch. JobTrackingScreen stacks a header, an optional
 * map, the status timeline, an optional start-code card, the provider card, a chat button and a
 * rating card in a padded column. The variation sheet is drawn over that column. Which sections
 * appear depends on state.status and on nullable fields, so the caller must supply a new state
 * after each event for the view to change. StatusDisplay supplies labels, badge tone, the timeline
 * position and whether the start code is shown.
 */
package sa.quasaro.app.tracking

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import coil3.compose.AsyncImage

import sa.quasaro.app.booking.QuoteDisplay
import sa.quasaro.app.map.SmartTrackingMap
import sa.quasaro.design.Brand
import sa.quasaro.design.Naseej
import sa.quasaro.design.component.SnBackButton
import sa.quasaro.design.component.SnBadge
import sa.quasaro.design.component.SnButton
import sa.quasaro.design.component.SnButtonVariant
import sa.quasaro.design.component.SnCard
import sa.quasaro.design.component.SnProgressRing
import sa.quasaro.design.component.SnRatingStars
import sa.quasaro.design.component.SnSheet
import sa.quasaro.design.component.SnText
import sa.quasaro.design.icons.SnIcon
import sa.quasaro.design.icons.SnIconName
import sa.quasaro.design.tokens.Radius
import sa.quasaro.design.tokens.Sizes
import sa.quasaro.design.tokens.Space
import sa.quasaro.design.tokens.TypeScale

/**
 * A null onBack hides the back button and its spacer, and onOpenChat defaults to doing nothing.
 */
@Composable
fun JobTrackingScreen(
    state: TrackingState,
    dispatch: (TrackingEvent) -> Unit,
    onBack: (() -> Unit)? = null,
    onOpenChat: () -> Unit = {},
) {
    // VariationSheet is declared after the Column inside this Box, so the sheet is drawn on top of
    // the tracking content.
    Box(Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = Space.s5),
        ) {
            Spacer(Modifier.height(Space.s5))
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (onBack != null) {
                    SnBackButton(onBack, contentDescription = "")
                    Spacer(Modifier.width(Space.s1))
                }
                // The title takes all remaining width through weight(1f), which keeps the status
                // badge pinned to the row's end.
                SnText(state.jobLabelAr, TypeScale.H2, modifier = Modifier.weight(1f))
                SnBadge(StatusDisplay.labelAr(state.status), StatusDisplay.tone(state.status))
            }
            Spacer(Modifier.height(Space.s5))
            // The map is shown only while the provider is on the way or has arrived, and it
            // disappears for every other status.
            if (state.status == TrackedStatus.EN_ROUTE || state.status == TrackedStatus.ARRIVED) {
                // ARRIVED pins the map at full progress. EN_ROUTE uses the looping animated value
                // from trackingProgress, and because that call sits in this branch, its animation
                // is dropped when the status changes and starts over from 0.15 if EN_ROUTE is
                // composed again.
                val mapProgress = if (state.status == TrackedStatus.ARRIVED) 1f else trackingProgress()
                SmartTrackingMap(mapProgress)
                Spacer(Modifier.height(Space.s3))
            }
            Timeline(state.status)
            Spacer(Modifier.height(Space.s5))
            if (StatusDisplay.showStartCode(state.status)) {
                StartCodeCard(state.startCode)
                Spacer(Modifier.height(Space.s3))
            }
            ProviderCard(state)
            // The chat button needs a named provider and is hidden once the job is COMPLETED.
            if (state.providerName != null && state.status != TrackedStatus.COMPLETED) {
                Spacer(Modifier.height(Space.s3))
                SnButton(
                    "مراسلة الفني",
                    onOpenChat,
                    Modifier.fillMaxWidth(),
                    variant = SnButtonVariant.Secondary,
                )
            }
            if (state.status == TrackedStatus.COMPLETED) {
                Spacer(Modifier.height(Space.s3))
                RatingCard(state, dispatch)
            }
        }
        // The sheet is always composed, and its visibility comes from state.pendingVariation
        // rather than from this call site.
        VariationSheet(state, dispatch)
    }
}

/** The job-status timeline as a vertical list of steps. */
@Composable
private fun Timeline(status: TrackedStatus) {
    val c = Naseej.colors
    // active is the position of the current status within TrackedStatus.TIMELINE, as computed by
    // StatusDisplay.
    val active = StatusDisplay.timelineIndex(status)
    SnCard {
        TrackedStatus.TIMELINE.forEachIndexed { i, step ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The COMPLETED status never gets a spinning ring, so its step is drawn as a
                // filled accent dot.
                val isCurrent = i == active && status != TrackedStatus.COMPLETED
                Box(
                    modifier = Modifier.size(Sizes.iconMd),
                    contentAlignment = Alignment.Center,
                ) {
                    // For each step this picks one marker. For example, with active = 2, steps 0
                    // and 1 get accent dots, step 2 gets the progress ring and steps 3 and later
                    // get subtle dots.
                    when {
                        isCurrent -> SnProgressRing(
                            accent = c.accentBrand,
                            size = Sizes.iconMd,
                        )
                        i <= active -> Box(
                            modifier = Modifier.size(DOT_SIZE).background(c.accentBrand, CircleShape),
                        )
                        else -> Box(
                            modifier = Modifier.size(DOT_SIZE).background(c.borderSubtle, CircleShape),
                        )
                    }
                }
                Spacer(Modifier.width(Space.s3))
                // Only the active step uses H3. Steps up to and including the active one use the
                // primary color, and later steps are muted.
                SnText(
                    StatusDisplay.labelAr(step),
                    if (i == active) TypeScale.H3 else TypeScale.Body,
                    color = if (i <= active) c.contentPrimary else c.contentMuted,
                )
            }
            // A connector is drawn below every step except the last. It is accented only when i <
            // active, so with active = 2 the segments after steps 0 and 1 are accented and the one
            // after step 2 is subtle.
            if (i < TrackedStatus.TIMELINE.lastIndex) {
                Box(
                    modifier = Modifier
                        .padding(start = CONNECTOR_INDENT, top = Space.s1, bottom = Space.s1)
                        .width(2.dp)
                        .height(CONNECTOR_HEIGHT)
                        .background(
                            color = if (i < active) c.accentBrand else c.borderSubtle,
                            shape = RoundedCornerShape(Radius.full),
                        ),
                )
            }
        }
    }
}

/**
 * Shows the code in Display scale at the row's end, beside a caption that fills the remaining
 * width. The caller renders this card only when StatusDisplay.showStartCode allows it.
 */
@Composable
private fun StartCodeCard(code: String) {
    val c = Naseej.colors
    SnCard {
        SnText("رمز بدء العمل", TypeScale.Overline, color = c.contentSecondary)
        Spacer(Modifier.height(Space.s1))
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SnText(
                "أعطه للفني عند وصوله — لا يبدأ العمل بدونه",
                TypeScale.Caption,
                modifier = Modifier.weight(1f),
                color = c.contentSecondary,
            )
            SnText(code, TypeScale.Display, color = c.accentBrand)
        }
    }
}

@Composable
private fun ProviderCard(state: TrackingState) {
    val c = Naseej.colors
    SnCard {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Without a photo URL both the image and its spacer are skipped, so the text column
            // starts at the card edge.
            if (state.providerPhotoUrl != null) {
                AsyncImage(
                    model = state.providerPhotoUrl,
                    contentDescription = state.providerName,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.size(PHOTO_SIZE).clip(CircleShape),
                )
                Spacer(Modifier.width(Space.s3))
            }
            Column(modifier = Modifier.weight(1f)) {
                if (state.providerName != null) SnText(state.providerName, TypeScale.H3)
                // A rating of zero or below hides the whole row, including the completed-jobs
                // count.
                if (state.providerRating > 0) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        SnIcon(SnIconName.Star, filled = true, size = RATING_ICON, tint = Brand.logoAmber)
                        Spacer(Modifier.width(RATING_GAP))
                        SnText(
                            "${state.providerRating} · ${state.providerJobs} طلب منجز",
                            TypeScale.Caption,
                            color = c.contentSecondary,
                        )
                    }
                }
                if (state.etaMinutes != null) {
                    SnText(
                        "يصل خلال ${state.etaMinutes} دقيقة تقريبًا",
                        TypeScale.Caption,
                        color = c.contentSecondary,
                    )
                }
            }
            // The text column takes weight(1f), so the job total, formatted from halalas, always
            // sits at the row's end.
            SnText(
                QuoteDisplay.formatRiyals(state.totalHalalas),
                TypeScale.H3,
                color = c.accentBrand,
            )
        }
    }
}

@Composable
private fun RatingCard(state: TrackingState, dispatch: (TrackingEvent) -> Unit) {
    val c = Naseej.colors
    SnCard {
        // Once state.rated is true, the input is replaced by a thank-you message and cannot be
        // shown again from this card.
        if (state.rated) {
            SnText("شكرًا لتقييمك", TypeScale.H3)
            SnText("تقييمك يحسّن جودة الخدمة للجميع", TypeScale.Caption, color = c.contentSecondary)
        } else {
            SnText("كيف كانت الخدمة؟", TypeScale.H3)
            Spacer(Modifier.height(Space.s2))
            // The stars hold no value of their own. Each tap is dispatched, and the shown count
            // comes back through state.ratingStars.
            SnRatingStars(
                stars = state.ratingStars,
                onStarsChange = { dispatch(TrackingEvent.RatingStarsChanged(it)) },
                enabled = !state.ratingSubmitting,
            )
            Spacer(Modifier.height(Space.s3))
            // Submitting is blocked until at least one star is chosen, and it stays blocked while
            // a submission is in flight, as are the stars.
            SnButton(
                text = if (state.ratingSubmitting) "لحظات…" else "أرسل التقييم",
                onClick = { dispatch(TrackingEvent.RatingSubmitted) },
                enabled = state.ratingStars > 0 && !state.ratingSubmitting,
            )
        }
    }
}

/** Variation approval modal. */
@Composable
private fun VariationSheet(state: TrackingState, dispatch: (TrackingEvent) -> Unit) {
    val c = Naseej.colors
    val v = state.pendingVariation
    // With a no-op onDismiss and no drag handle, the sheet stays open until state.pendingVariation
    // becomes null after one of the two button events.
    SnSheet(
        visible = v != null,
        onDismiss = {}, // must be decided, not swiped away
        dragHandle = false,
    ) {
        // visible doesn't smart-cast v inside the content lambda, so the null check is repeated
        // here.
        if (v != null) {
            SnText("الفني يطلب إضافة", TypeScale.H3)
            Spacer(Modifier.height(Space.s2))
            SnText(v.reasonAr, TypeScale.Body, color = c.contentSecondary)
            Spacer(Modifier.height(Space.s2))
            // The new total adds the requested amount to the current total. For example, 15000 +
            // 2500 halalas gives 17500 halalas, and both the 2500 and the 17500 are passed through
            // formatRiyals.
            SnText(
                "+ ${QuoteDisplay.formatRiyals(v.amountHalalas)} — الإجمالي الجديد " +
                    QuoteDisplay.formatRiyals(state.totalHalalas + v.amountHalalas),
                TypeScale.H3,
                color = c.accentBrand,
            )
            Spacer(Modifier.height(Space.s5))
            SnButton("موافق على الإضافة", { dispatch(TrackingEvent.VariationApproved) })
            Spacer(Modifier.height(Space.s2))
            SnButton(
                "أرفض — أكملوا بالمتفق عليه",
                { dispatch(TrackingEvent.VariationRejected) },
                variant = SnButtonVariant.Ghost,
            )
        }
    }
}

/**
 * Produces a progress value that moves from 0.15 to 0.9 over 20,000 ms. With RepeatMode.Restart it
 * then jumps back to 0.15 instead of reversing, and it uses tween's default easing, so the motion
 * is not linear.
 */
@Composable
private fun trackingProgress(): Float {
    val anim = rememberInfiniteTransition(label = "eta")
    val p by anim.animateFloat(
        initialValue = 0.15f,
        targetValue = 0.9f,
        animationSpec = infiniteRepeatable(
            animation = tween(20_000),
            repeatMode = RepeatMode.Restart,
        ),
        label = "eta_p",
    )
    // Reading the delegated animation state here makes the calling composable recompose on each
    // animation frame.
    return p
}

// ---- layout tokens ----
private val DOT_SIZE = 12.dp
/**
 * Provider photo diameter, with the image cropped to fill it and clipped to a circle.
 */
private val PHOTO_SIZE = 52.dp

/** Timeline connector geometry: sits under the step dot. */
private val CONNECTOR_INDENT = 11.dp
/**
 * Together with the Space.s1 padding above and below, this height sets the vertical gap between
 * timeline rows.
 */
private val CONNECTOR_HEIGHT = 16.dp

/** Star icon inside the provider row. */
private val RATING_ICON = 14.dp

/** Gap between the star and the rating text. */
private val RATING_GAP = 4.dp
