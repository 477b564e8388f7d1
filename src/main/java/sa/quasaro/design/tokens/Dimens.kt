/*
 * Holds the spacing, corner-radius and size tokens, all as Dp values.
 */
package sa.quasaro.design.tokens

import androidx.compose.ui.unit.dp

/**
 * Spacing steps of 4 dp. The lower-case names are aliases of the upper-case ones; their
 * `@JvmName`s only keep the two getters apart on the JVM (`getS1` would clash).
 */
object Space {
    /**
     * Step n is n × 4 dp, so S5 is 20 dp and S8 is 32 dp.
     */
    val S1 = 4.dp
    val S2 = 8.dp
    val S3 = 12.dp
    val S4 = 16.dp
    val S5 = 20.dp
    val S6 = 24.dp
    val S7 = 28.dp
    val S8 = 32.dp

    val s1 @JvmName("s1Alias") get() = S1
    val s2 @JvmName("s2Alias") get() = S2
    val s3 @JvmName("s3Alias") get() = S3
    val s4 @JvmName("s4Alias") get() = S4
    val s5 @JvmName("s5Alias") get() = S5
    val s6 @JvmName("s6Alias") get() = S6
    val s7 @JvmName("s7Alias") get() = S7
    val s8 @JvmName("s8Alias") get() = S8
}

/** Corner radii. [full] is large enough to make any box a pill or a circle. */
object Radius {
    val sm = 8.dp
    val md = 12.dp
    val lg = 16.dp
    val xl = 24.dp
    /**
     * RoundedCornerShape clamps each corner to half the shorter side, so 999 dp turns the 30 dp
     * switch track into a pill with 15 dp ends and a square into a circle.
     */
    val full = 999.dp
}

/** Fixed component sizes. */
object Sizes {
    /** Default icon size. */
    val iconMd = 24.dp
}
