/*
 * getPrefetchScheduler returns null for every strategy, so callers must handle having no
 * scheduler; noOp does nothing.
 */
package unnamed;

import androidx.compose.foundation.lazy.grid.LazyGridPrefetchStrategy;
import androidx.compose.foundation.lazy.layout.PrefetchScheduler;

public abstract class LazyGridPrefetchHelper {
    public static PrefetchScheduler getPrefetchScheduler(LazyGridPrefetchStrategy lazyGridPrefetchStrategy) {
        return null;
    }

    public static void noOp() {
    }
}
