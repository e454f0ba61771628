/*
 * Checks whether play time j, in nanoseconds, has reached the Animation's duration, inclusively;
 * isElapsed just forwards to hasElapsed.
 */
package unnamed;

import androidx.compose.animation.core.Animation;

public abstract class AnimationFinishedChecks {
    public static boolean isElapsed(Animation _this, long j) {
        return hasElapsed(_this, j);
    }

    public static boolean hasElapsed(Animation _this, long j) {
        return j >= _this.getDurationNanos();
    }
}
