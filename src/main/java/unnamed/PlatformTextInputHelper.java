/*
 * Default bodies for three PlatformTextInputService operations: stopping input, updating the input
 * rectangle, and updating the input state. Each ignores its arguments and does nothing.
 */
package unnamed;

import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.text.TextLayoutResult;
import androidx.compose.ui.text.input.OffsetMapping;
import androidx.compose.ui.text.input.PlatformTextInputService;
import androidx.compose.ui.text.input.TextFieldValue;

import kotlin.jvm.functions.Function1;

public abstract class PlatformTextInputHelper {
    public static void stopInput(PlatformTextInputService $self) {
    }

    public static void updateInputRect(PlatformTextInputService $self, Rect rect) {
    }

    /**
     * The text value, offset mapping, layout result, callback and both rectangles are all
     * discarded without being read.
     */
    public static void updateInputState(PlatformTextInputService $self, TextFieldValue value, OffsetMapping offsetMapping, TextLayoutResult textLayoutResult, Function1 function1, Rect rect, Rect rect2) {
    }
}
