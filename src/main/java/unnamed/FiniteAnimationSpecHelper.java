/*
 * Static defaults for VectorizedFiniteAnimationSpec: a finite spec never reports itself as
 * infinite, and the velocity lookup forwards to VectorizedSpecVelocityHelper.
 */
package unnamed;

import androidx.compose.animation.core.AnimationVector;
import androidx.compose.animation.core.VectorizedFiniteAnimationSpec;

public abstract class FiniteAnimationSpecHelper {
    public static AnimationVector velocityFromNanos(VectorizedFiniteAnimationSpec spec, AnimationVector animationVector, AnimationVector animationVector2, AnimationVector animationVector3) {
        return VectorizedSpecVelocityHelper.velocityFromNanos(spec, animationVector, animationVector2, animationVector3);
    }

    /**
     * Returns false whatever the spec; VectorizedDurationSpecHelper reuses this answer for its own
     * isInfinite.
     */
    public static boolean isInfinite(VectorizedFiniteAnimationSpec spec) {
        return false;
    }

    public static boolean isInfiniteDefault(VectorizedFiniteAnimationSpec spec) {
        return isInfinite(spec);
    }
}
