/*
 * Defaults for duration-based animation specs: they are never infinite, the total duration is the
 * delay plus the duration converted to nanoseconds, and the velocity comes from
 * VectorizedSpecVelocityHelper at the spec's reported duration.
 */
package unnamed;

import androidx.compose.animation.core.AnimationVector;
import androidx.compose.animation.core.VectorizedDurationBasedAnimationSpec;

public abstract class VectorizedDurationSpecHelper {

    public static boolean isInfinite(VectorizedDurationBasedAnimationSpec spec) {
        return FiniteAnimationSpecHelper.isInfinite(spec);
    }

    public static long durationNanos(VectorizedDurationBasedAnimationSpec spec, AnimationVector animationVector, AnimationVector animationVector2, AnimationVector animationVector3) {
        // For example, a 100 ms delay and a 300 ms duration give 400 * 1000000 = 400000000 ns. The
        // long multiplier makes the product long, so it does not overflow int. The three vectors
        // are not read.
        return (spec.getDelayMillis() + spec.getDurationMillis()) * 1000000L;
    }

    public static long durationNanosDefault(VectorizedDurationBasedAnimationSpec spec, AnimationVector animationVector, AnimationVector animationVector2, AnimationVector animationVector3) {
        return durationNanos(spec, animationVector, animationVector2, animationVector3);
    }

    public static AnimationVector velocityFromNanos(VectorizedDurationBasedAnimationSpec spec, AnimationVector animationVector, AnimationVector animationVector2, AnimationVector animationVector3) {
        return VectorizedSpecVelocityHelper.velocityFromNanos(spec, animationVector, animationVector2, animationVector3);
    }
}
