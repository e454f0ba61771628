/*
 * Returns the shared MotionDurationScale.Key_2 coroutine context key whatever instance is passed.
 */
package unnamed;

import androidx.compose.ui.MotionDurationScale;

import kotlin.coroutines.CoroutineContext;

public abstract class MotionDurationScaleHelper {
    public static CoroutineContext.Key getMotionDurationKey(MotionDurationScale scale) {
        return MotionDurationScale.Key_2;
    }
}
