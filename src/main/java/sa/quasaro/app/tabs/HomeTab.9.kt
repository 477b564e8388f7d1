package sa.quasaro.app.tabs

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
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import sa.quasaro.design.component.SnSkeletonBox
import sa.quasaro.design.component.SnSkeletonFullLine
import sa.quasaro.design.component.SnSkeletonLine
import sa.quasaro.design.tokens.Space

// Skeleton placeholder layout for the home screen.
@Composable
private fun HomeSkeleton() {
    Column(
        modifier = Modifier.fillMaxSize().padding(Space.s5),
    ) {
        // Header lines + circle
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f gives the text lines all the width left over, which keeps the 34 circle
            // pinned to the row's end.
            Column(
                modifier = Modifier.weight(1f),
            ) {
                SnSkeletonLine(width = 140.dp2)
                Spacer(Modifier.height(Space.s2))
                SnSkeletonLine(width = 200.dp2, height = 10.dp2)
            }
            SnSkeletonBox(Modifier.size(34.dp2), CircleShape)
        }
        Spacer(Modifier.height(Space.s4))
        SnSkeletonBox(Modifier.fillMaxWidth().height(120.dp2))
        Spacer(Modifier.height(Space.s5))

        SnSkeletonLine(width = 90.dp2)
        Spacer(Modifier.height(Space.s3))

        // Cards grid skeleton (2 rows x 2 cols)
        repeat(2) {
            Row(
                modifier = Modifier.fillMaxWidth(),
            ) {
                // Equal weights split the width left after the Space.s3 gap, so both cards get the
                // same width at any screen size.
                SnSkeletonBox(Modifier.weight(1f).height(150.dp2))
                Spacer(Modifier.width(Space.s3))
                SnSkeletonBox(Modifier.weight(1f).height(150.dp2))
            }
            // This spacer also runs after the second row, so it doubles as the gap above the
            // full-width line.
            Spacer(Modifier.height(Space.s3))
        }

        SnSkeletonFullLine(height = 56.dp2)
    }
}
