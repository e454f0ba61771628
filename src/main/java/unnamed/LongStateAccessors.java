/*
 * Reads a LongState three ways: boxed from getLongValue, raw from getValue_2, and primitive by
 * unboxing the boxed form, which therefore also reads getLongValue.
 */
package unnamed;

import androidx.compose.runtime.LongState;

public abstract class LongStateAccessors {
    public static Long getBoxedLongValue(LongState _this) {
        return Long.valueOf(_this.getLongValue());
    }

    public static Object getRawValue(LongState _this) {
        return _this.getValue_2();
    }

    public static long getPrimitiveLongValue(LongState _this) {
        return ((Number) getBoxedLongValue(_this)).longValue();
    }
}
