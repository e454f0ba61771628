/*
 * Provides static helpers that answer a BringIntoViewSpec's scroll distance and scroll animation
 * spec with the BringIntoViewSpec companion's default values, whichever spec is passed in.
 */
package unnamed;

import androidx.compose.animation.core.AnimationSpec;
import androidx.compose.foundation.gestures.BringIntoViewSpec;

public abstract class BringIntoViewSpecHelper {
    static {
        BringIntoViewSpec.Companion companion = BringIntoViewSpec.Companion_2;
    }

    /**
     * The result comes only from offset, size and containerSize, which go straight to the default
     * calculation.
     */
    public static float calculateScrollDistance(BringIntoViewSpec bringIntoViewSpec, float offset, float size, float containerSize) {
        return BringIntoViewSpec.Companion_2.defaultCalculateScrollDistance$foundation_release(offset, size, containerSize);
    }

    public static AnimationSpec getScrollAnimationSpec(BringIntoViewSpec bringIntoViewSpec) {
        return BringIntoViewSpec.Companion_2.getDefaultScrollAnimationSpec$foundation_release();
    }

    public static void noOp() {
    }
}
