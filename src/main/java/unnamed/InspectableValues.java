/*
 * Default answers for an InspectableValue that ignore the receiver: an empty element sequence, a
 * null label and a null value. The Default variants forward to these base methods, so a change to
 * a base method also changes its Default.
 */
package unnamed;

import androidx.compose.ui.platform.InspectableValue;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public abstract class InspectableValues {
    public static Sequence inspectableElements(InspectableValue _this) {
        return SequencesKt.emptySequence();
    }

    public static String inspectableLabel(InspectableValue _this) {
        return null;
    }

    public static Object inspectableValue(InspectableValue _this) {
        return null;
    }

    public static Sequence inspectableElementsDefault(InspectableValue _this) {
        return inspectableElements(_this);
    }

    public static String inspectableLabelDefault(InspectableValue _this) {
        return inspectableLabel(_this);
    }

    public static Object inspectableValueDefault(InspectableValue _this) {
        return inspectableValue(_this);
    }
}
