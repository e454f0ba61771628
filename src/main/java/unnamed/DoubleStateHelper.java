/*
 * Reads a DoubleState: the boxed getter wraps getDoubleValue, the primitive getter unboxes that
 * again, and getValue forwards to getValue_2.
 */
package unnamed;

import androidx.compose.runtime.DoubleState;

public abstract class DoubleStateHelper {
    public static Double getBoxedDoubleValue(DoubleState state) {
        return Double.valueOf(state.getDoubleValue());
    }

    public static double getPrimitiveDoubleValue(DoubleState state) {
        return getBoxedDoubleValue(state).doubleValue();
    }

    public static Object getValue(DoubleState state) {
        return state.getValue_2();
    }
}
