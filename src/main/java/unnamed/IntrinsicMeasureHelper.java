/*
 * Answers false for any IntrinsicMeasureScope, without reading it.
 */
package unnamed;

import androidx.compose.ui.layout.IntrinsicMeasureScope;

public abstract class IntrinsicMeasureHelper {
    public static boolean canUseIntrinsics(IntrinsicMeasureScope $self) {
        return false;
    }
}
