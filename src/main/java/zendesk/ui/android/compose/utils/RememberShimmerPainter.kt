package zendesk.ui.android.compose.utils

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter

/**
 * Remember and apply a Shimmer painter to provide a loading skeleton animation
 * @param color The colour of the shimmer background
 * @param highlightColor The colour of the light flashing over the shimmer background
 * @param duration The duration of the animation of the shimmer sweeping across the image
 */
@Composable
internal fun rememberShimmerPainter(
    color: Color = Color.LightGray,
    highlightColor: Color = Color.White,
    duration: Int = 1500
): Painter {
    val transition = rememberInfiniteTransition(label = "shimmer")

    // Runs linearly from 0 to 1 over duration ms, then restarts at 0; with the default 1500, the
    // offset is 0.5 at 750 ms.
    val offset by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(duration, easing = LinearEasing)
        ),
        label = "shimmerOffset"
    )

    // Keyed only on the two colours, so one painter survives every frame's recomposition; a new
    // colour pair builds a new painter.
    val painter = remember(color, highlightColor) {
        ShimmerPainter(color, highlightColor)
    }

    // Reading offset here makes this composable recompose on every animation frame, pushing the
    // new progress into the same painter.
    painter.setProgress(offset)

    return painter
}
