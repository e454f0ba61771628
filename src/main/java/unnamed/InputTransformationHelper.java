/*
 * Defaults for InputTransformation: applySemantics adds no semantics properties, and
 * getKeyboardOptions supplies no keyboard options.
 */
package unnamed;

import androidx.compose.foundation.text.KeyboardOptions;
import androidx.compose.foundation.text.input.InputTransformation;
import androidx.compose.ui.semantics.SemanticsPropertyReceiver;

public abstract class InputTransformationHelper {
    public static void applySemantics(InputTransformation transformation, SemanticsPropertyReceiver semanticsPropertyReceiver) {
    }

    /**
     * Callers must treat this null as absent options.
     */
    public static KeyboardOptions getKeyboardOptions(InputTransformation transformation) {
        return null;
    }
}
