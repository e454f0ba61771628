/*
 * Hands a PrefetchRequest unchanged to the given scheduler's scheduleHighPriorityPrefetch,
 * returning nothing.
 */
package unnamed;

import androidx.compose.foundation.lazy.layout.PrefetchRequest;
import androidx.compose.foundation.lazy.layout.PriorityPrefetchScheduler;

public abstract class PrefetchSchedulers {
    public static void scheduleHighPriority(PriorityPrefetchScheduler _this, PrefetchRequest prefetchRequest) {
        _this.scheduleHighPriorityPrefetch(prefetchRequest);
    }
}
