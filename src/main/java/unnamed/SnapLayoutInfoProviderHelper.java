/*
 * Returns the decay offset unchanged as the approach offset, whatever the velocity or provider.
 */
package unnamed;

import androidx.compose.foundation.gestures.snapping.SnapLayoutInfoProvider;

public abstract class SnapLayoutInfoProviderHelper {
    public static float calculateApproachOffset(SnapLayoutInfoProvider snapLayoutInfoProvider, float velocity, float decayOffset) {
        return decayOffset;
    }
}
