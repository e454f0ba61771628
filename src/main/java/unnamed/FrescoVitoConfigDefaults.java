/*
 * Every config switch here answers false regardless of the FrescoVitoConfig passed, and each
 * Default method forwards to its matching plain method. As a result, debug, transition, animation,
 * drawable cache and prefetch all read as off.
 */
package unnamed;

import com.facebook.fresco.vito.core.FrescoVitoConfig;

public abstract class FrescoVitoConfigDefaults {
    /**
     * Changing a plain method also changes its Default twin, since the twin only forwards.
     */
    public static boolean isDebugEnabled(FrescoVitoConfig config) {
        return false;
    }

    public static boolean isDebugEnabledDefault(FrescoVitoConfig config) {
        return isDebugEnabled(config);
    }

    public static boolean isTransitionEnabled(FrescoVitoConfig config) {
        return false;
    }

    public static boolean isTransitionEnabledDefault(FrescoVitoConfig config) {
        return isTransitionEnabled(config);
    }

    public static boolean isAnimationEnabled(FrescoVitoConfig config) {
        return false;
    }

    public static boolean isAnimationEnabledDefault(FrescoVitoConfig config) {
        return isAnimationEnabled(config);
    }

    public static boolean isDrawableCacheEnabled(FrescoVitoConfig config) {
        return false;
    }

    public static boolean isDrawableCacheEnabledDefault(FrescoVitoConfig config) {
        return isDrawableCacheEnabled(config);
    }

    /**
     * The config argument is never read, so passing null gives false rather than an error.
     */
    public static boolean isPrefetchEnabled(FrescoVitoConfig config) {
        return false;
    }

    public static boolean isPrefetchEnabledDefault(FrescoVitoConfig config) {
        return isPrefetchEnabled(config);
    }
}
