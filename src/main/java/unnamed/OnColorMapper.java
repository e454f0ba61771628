/*
 * Holds one MaterialDynamicColors instance and presents MaterialDynamicColors.q1 as a
 * java.util.function.Function from a DynamicScheme to the result of q1.
 */
package unnamed;

import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.MaterialDynamicColors;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class OnColorMapper implements Function {
    public final MaterialDynamicColors colors;

    public OnColorMapper(MaterialDynamicColors materialDynamicColors) {
        this.colors = materialDynamicColors;
    }

    /**
     * andThen and compose are built by the library's default helpers around this instance, so
     * composed functions still reach q1.
     */
    public Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    @Override
    public final Object apply(Object obj) {
        // The cast throws ClassCastException for arguments that are not a DynamicScheme; null
        // passes through to q1.
        return MaterialDynamicColors.q1(this.colors, (DynamicScheme) obj);
    }

    public Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
