/*
 * A java.util.Function that takes a DynamicScheme and returns MaterialDynamicColors.o0 called with
 * the stored colors instance and that scheme. andThen and compose delegate to the Function$_CC
 * default implementations, with this instance as the first function in the chain.
 */
package unnamed;

import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.MaterialDynamicColors;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class SchemeColorLookupF implements Function {
    /**
     * Set once in the constructor and passed as the first argument on every apply.
     */
    public final MaterialDynamicColors colors;

    public SchemeColorLookupF(MaterialDynamicColors colors) {
        this.colors = colors;
    }

    @Override
    public Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    @Override
    public final Object apply(Object obj) {
        // An argument that is not a DynamicScheme throws ClassCastException before o0 is called.
        return MaterialDynamicColors.o0(this.colors, (DynamicScheme) obj);
    }

    @Override
    public Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
