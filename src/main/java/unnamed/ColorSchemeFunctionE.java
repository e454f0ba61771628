/*
 * Wraps a MaterialDynamicColors instance as a java.util.function.Function from a DynamicScheme to
 * whatever the static member H0 returns for that instance and scheme.
 */
package unnamed;

import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.MaterialDynamicColors;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class ColorSchemeFunctionE implements Function {
    public final MaterialDynamicColors dynamicColors;

    public ColorSchemeFunctionE(MaterialDynamicColors dynamicColors) {
        this.dynamicColors = dynamicColors;
    }

    @Override
    public Function andThen(Function function) {
        // Chaining goes through the default helper, so andThen and compose behave as the standard
        // Function defaults.
        return Function$_CC.$default$andThen(this, function);
    }

    @Override
    public final Object apply(Object scheme) {
        // The argument is cast to DynamicScheme, so any other type throws ClassCastException.
        return MaterialDynamicColors.H0(this.dynamicColors, (DynamicScheme) scheme);
    }

    @Override
    public Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
