/*
 * Gives every MeasureResult a null placement block; the argument is never read.
 */
package unnamed;

import androidx.compose.ui.layout.MeasureResult;

import kotlin.jvm.functions.Function1;

public abstract class MeasureResultHelper {
    public static Function1 getPlacementBlock(MeasureResult $self) {
        return null;
    }
}
