/*
 * Reads and writes a MutableDoubleState in boxed and primitive forms: the getters wrap or unwrap
 * getDoubleValue, setDoubleValue and setPrimitiveValue write a double, and setBoxedValue converts
 * any Number.
 */
package unnamed;

import androidx.compose.runtime.MutableDoubleState;

public abstract class MutableDoubleStateHelper {
    public static Double getBoxedDoubleValue(MutableDoubleState state) {
        return Double.valueOf(state.getDoubleValue());
    }

    public static Object getValue(MutableDoubleState state) {
        return state.getValue_2();
    }

    public static void setDoubleValue(MutableDoubleState state, double d) {
        state.setDoubleValue(d);
    }

    public static void setBoxedValue(MutableDoubleState state, Object value) {
        // Any Number subtype works; for example, Integer 3 is stored as 3.0. A value that is not a
        // Number throws ClassCastException, and null throws NullPointerException.
        state.setValue(((Number) value).doubleValue());
    }

    public static double getPrimitiveDoubleValue(MutableDoubleState state) {
        return getBoxedDoubleValue(state).doubleValue();
    }

    public static void setPrimitiveValue(MutableDoubleState state, double value) {
        setDoubleValue(state, value);
    }
}
