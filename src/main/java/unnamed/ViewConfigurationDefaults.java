/*
 * Fixed fallback values for ViewConfiguration that ignore the configuration passed: a double-tap
 * slop of 2, a touch slop of 16, a minimum fling velocity of 0, a maximum fling velocity of
 * Float.MAX_VALUE and a 48 by 48 dp minimum touch target. Each OrDefault method forwards to its
 * plain getter.
 */
package unnamed;

import androidx.compose.ui.platform.ViewConfiguration;
import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.unit.DpKt;

public abstract class ViewConfigurationDefaults {
    public static float getDoubleTapSlop(ViewConfiguration configuration) {
        return (float) 2;
    }

    public static float getMaximumFlingVelocity(ViewConfiguration configuration) {
        // Float.MAX_VALUE leaves the fling speed with no practical upper bound.
        return Float.MAX_VALUE;
    }

    public static float getMinimumFlingVelocity(ViewConfiguration configuration) {
        return 0.0f;
    }

    public static float getTouchSlop(ViewConfiguration configuration) {
        return (float) 16;
    }

    public static long getMinimumTouchTargetSize(ViewConfiguration configuration) {
        // Both 48 values are wrapped as Dp and packed into one long DpSize, so the result must be
        // read back through DpSize accessors, not used as a plain number.
        return DpKt.DpSize_YgX7TsA(Dp.constructor_impl((float) 48), Dp.constructor_impl((float) 48));
    }

    public static float getDoubleTapSlopOrDefault(ViewConfiguration configuration) {
        return getDoubleTapSlop(configuration);
    }

    public static float getMaximumFlingVelocityOrDefault(ViewConfiguration configuration) {
        return getMaximumFlingVelocity(configuration);
    }

    public static float getMinimumFlingVelocityOrDefault(ViewConfiguration configuration) {
        return getMinimumFlingVelocity(configuration);
    }

    public static float getTouchSlopOrDefault(ViewConfiguration configuration) {
        return getTouchSlop(configuration);
    }

    public static long getMinimumTouchTargetSizeOrDefault(ViewConfiguration configuration) {
        return getMinimumTouchTargetSize(configuration);
    }
}
