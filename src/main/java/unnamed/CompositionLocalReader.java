/*
 * Looks up a CompositionLocal in a PersistentCompositionLocalMap through
 * CompositionLocalMapKt.read, passing the map as the first argument.
 */
package unnamed;

import androidx.compose.runtime.CompositionLocal;
import androidx.compose.runtime.CompositionLocalMapKt;
import androidx.compose.runtime.PersistentCompositionLocalMap;

public abstract class CompositionLocalReader {
    public static Object readLocal(PersistentCompositionLocalMap _this, CompositionLocal compositionLocal) {
        return CompositionLocalMapKt.read(_this, compositionLocal);
    }
}
