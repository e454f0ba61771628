/*
 * Computes an animation's velocity at its end: it asks the spec for its total duration for the
 * given initial value, target value and initial velocity vectors, then asks for the velocity at
 * that time. The Default method forwards.
 */
package unnamed;

import androidx.compose.animation.core.AnimationVector;
import androidx.compose.animation.core.VectorizedAnimationSpec;

public abstract class VectorizedSpecVelocityHelper {

    public static AnimationVector velocityFromNanos(VectorizedAnimationSpec spec, AnimationVector animationVector, AnimationVector animationVector2, AnimationVector animationVector3) {
        // The same three vectors go to both calls, so the duration and the velocity refer to the
        // same animation.
        return spec.getVelocityFromNanos(spec.getDurationNanos(animationVector, animationVector2, animationVector3), animationVector, animationVector2, animationVector3);
    }

    public static AnimationVector velocityFromNanosDefault(VectorizedAnimationSpec spec, AnimationVector animationVector, AnimationVector animationVector2, AnimationVector animationVector3) {
        return velocityFromNanos(spec, animationVector, animationVector2, animationVector3);
    }
}
