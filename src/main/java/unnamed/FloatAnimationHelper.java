/*
 * Helpers over a FloatAnimationSpec. One computes the velocity at the end of the animation, and
 * two wrap the spec as a vectorized animation spec. The Forward methods pass their arguments
 * through unchanged.
 */
package unnamed;

import androidx.compose.animation.core.FloatAnimationSpec;
import androidx.compose.animation.core.TwoWayConverter;
import androidx.compose.animation.core.VectorizedAnimationSpec;
import androidx.compose.animation.core.VectorizedFloatAnimationSpec;

public abstract class FloatAnimationHelper {
    public static float getVelocityAtDuration(FloatAnimationSpec $self, float from, float to, float initialVelocity) {
        // Asks the spec for its duration for these from, to and initialVelocity values, then asks
        // for the velocity at exactly that nanosecond time. The result is the velocity when the
        // animation finishes.
        return $self.getVelocityFromNanos($self.getDurationNanos(from, to, initialVelocity), from, to, initialVelocity);
    }

    public static VectorizedAnimationSpec vectorize(FloatAnimationSpec $self, TwoWayConverter converter) {
        // Leaves the converter to the spec's own vectorize_2.
        return $self.vectorize_2(converter);
    }

    public static VectorizedFloatAnimationSpec vectorizeFloat(FloatAnimationSpec $self, TwoWayConverter converter) {
        // The converter is ignored; the spec is wrapped directly in a
        // VectorizedFloatAnimationSpec.
        return new VectorizedFloatAnimationSpec($self);
    }

    public static float getVelocityForward(FloatAnimationSpec spec, float from, float to, float initialVelocity) {
        return getVelocityAtDuration(spec, from, to, initialVelocity);
    }

    public static VectorizedFloatAnimationSpec vectorizeFloatForward(FloatAnimationSpec spec, TwoWayConverter twoWayConverter) {
        return vectorizeFloat(spec, twoWayConverter);
    }
}
