/*
 * Joins two modifiers: if other is the empty Modifier companion, the first modifier is returned
 * unchanged; otherwise both are wrapped in a CombinedModifier. The Default method forwards.
 */
package unnamed;

import androidx.compose.ui.CombinedModifier;
import androidx.compose.ui.Modifier;

public abstract class ModifierCombiner {
    // Reads the Modifier companion when this class is initialised.
    static {
        Modifier.Companion companion = Modifier.Companion_2;
    }

    public static Modifier combineModifiersDefault(Modifier modifier, Modifier other) {
        return combineModifiers(modifier, other);
    }

    public static Modifier combineModifiers(Modifier modifier, Modifier other) {
        // The check is by identity, so joining any modifier with Modifier.Companion_2 returns that
        // same modifier, not a new wrapper.
        return other == Modifier.Companion_2 ? modifier : new CombinedModifier(modifier, other);
    }
}
