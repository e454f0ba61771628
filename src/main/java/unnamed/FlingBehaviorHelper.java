/*
 * Offers a static density update method for a fling behavior; its body is empty, so calls change
 * neither argument.
 */
package unnamed;

import androidx.compose.foundation.gestures.ScrollableDefaultFlingBehavior;
import androidx.compose.ui.unit.Density;

public abstract class FlingBehaviorHelper {
    public static void updateDensity(ScrollableDefaultFlingBehavior scrollableDefaultFlingBehavior, Density density) {
    }
}
