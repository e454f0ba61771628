/*
 * Supplies default behaviour for a PointerInputModifierNode: no touch bounds expansion, no
 * interception of out-of-bounds child events and no sharing of input with siblings, whichever node
 * is passed. A view configuration change and a density change both cancel the node's current
 * pointer input through onCancelPointerInput.
 */
package unnamed;

import androidx.compose.ui.node.PointerInputModifierNode;
import androidx.compose.ui.node.TouchBoundsExpansion;

public abstract class PointerInputNodeHelper {
    public static long getTouchBoundsExpansion(PointerInputModifierNode pointerInputModifierNode) {
        return TouchBoundsExpansion.Companion_2.getNone_RZrCHBk();
    }

    public static boolean interceptOutOfBoundsChildEvents(PointerInputModifierNode pointerInputModifierNode) {
        return false;
    }

    public static void onViewConfigurationChange(PointerInputModifierNode pointerInputModifierNode) {
        pointerInputModifierNode.onCancelPointerInput();
    }

    public static void onDensityChange(PointerInputModifierNode pointerInputModifierNode) {
        pointerInputModifierNode.onCancelPointerInput();
    }

    public static boolean sharePointerInputWithSiblings(PointerInputModifierNode pointerInputModifierNode) {
        return false;
    }
}
