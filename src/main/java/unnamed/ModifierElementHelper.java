/*
 * Single-element forms of Modifier folds and predicates: a Modifier.Element acts as its own
 * one-item chain, so each fold applies the operation once, and all and any just test the element.
 * Each Default method forwards, and then joins through ModifierCombiner.
 */
package unnamed;

import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public abstract class ModifierElementHelper {
    public static Object foldIn(Modifier.Element element, Object obj, Function2 function2) {
        // foldIn passes the accumulator first and the element second; foldOut swaps that order.
        return function2.invoke(obj, element);
    }

    public static Object foldOut(Modifier.Element element, Object obj, Function2 function2) {
        return function2.invoke(element, obj);
    }

    public static boolean all(Modifier.Element element, Function1 function1) {
        // With a single element, all and any give the same answer. The predicate result is cast to
        // Boolean and unboxed, so a null result throws NullPointerException.
        return ((Boolean) function1.invoke(element)).booleanValue();
    }

    public static boolean any(Modifier.Element element, Function1 function1) {
        return ((Boolean) function1.invoke(element)).booleanValue();
    }

    public static boolean allDefault(Modifier.Element element, Function1 function1) {
        return all(element, function1);
    }

    public static boolean anyDefault(Modifier.Element element, Function1 function1) {
        return any(element, function1);
    }

    public static Object foldInDefault(Modifier.Element element, Object obj, Function2 function2) {
        return foldIn(element, obj, function2);
    }

    public static Object foldOutDefault(Modifier.Element element, Object obj, Function2 function2) {
        return foldOut(element, obj, function2);
    }

    public static Modifier then(Modifier.Element element, Modifier other) {
        // Joining an element with Modifier.Companion_2 returns the element itself.
        return ModifierCombiner.combineModifiers(element, other);
    }
}
