/*
 * Forwards a prefetch request for the line at lineIndex to the grid prefetch scope and returns the
 * list it yields.
 */
package unnamed;

import androidx.compose.foundation.lazy.grid.LazyGridPrefetchScope;

import java.util.List;

import kotlin.jvm.functions.Function1;

public abstract class LazyGridPrefetchBridge {
    public static List scheduleLinePrefetch(LazyGridPrefetchScope lazyGridPrefetchScope, int lineIndex, Function1 callback) {
        return lazyGridPrefetchScope.scheduleLinePrefetch(lineIndex);
    }
}
