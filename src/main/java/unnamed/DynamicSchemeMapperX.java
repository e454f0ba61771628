/*
 * Function that casts its argument to DynamicScheme and hands it, with the stored
 * MaterialDynamicColors, to MaterialDynamicColors.x, returning that result. The andThen and
 * compose methods chain it with other functions through the j$ Function$_CC helpers.
 */
package unnamed;

import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.MaterialDynamicColors;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class DynamicSchemeMapperX implements Function {
    public final MaterialDynamicColors colors;

    public DynamicSchemeMapperX(MaterialDynamicColors colors) {
        this.colors = colors;
    }

    public Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        // An input that is not a DynamicScheme fails with ClassCastException before x is called.
        return MaterialDynamicColors.x(this.colors, (DynamicScheme) obj);
    }

    public Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
