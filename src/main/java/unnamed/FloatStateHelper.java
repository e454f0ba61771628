/*
 * Reads a FloatState in three forms: getValue boxes getFloatValue into a Float, getValueAsFloat
 * unboxes that again, and getBoxedValue returns getValue_2 as an Object.
 */
package unnamed;

import androidx.compose.runtime.FloatState;

public abstract class FloatStateHelper {
    public static Float getValue(FloatState floatState) {
        return floatState.getFloatValue();
    }

    public static Object getBoxedValue(FloatState floatState) {
        return floatState.getValue_2();
    }

    public static float getValueAsFloat(FloatState floatState) {
        return getValue(floatState);
    }
}
