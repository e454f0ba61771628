/*
 * Defaults for NestedPrefetchScope: noPrefetchIndex always returns -1 without reading the scope,
 * and the two schedule methods pass their index and long argument straight to the scope's own
 * members.
 */
package unnamed;

import androidx.compose.foundation.lazy.layout.NestedPrefetchScope;

public abstract class NestedPrefetchDefaults {
    public static int noPrefetchIndex(NestedPrefetchScope _this) {
        return -1;
    }

    public static void schedulePrecomposition(NestedPrefetchScope _this, int i) {
        _this.schedulePrecomposition(i);
    }

    public static void schedulePrecompositionAndPremeasure(NestedPrefetchScope _this, int i, long j) {
        _this.schedulePrecompositionAndPremeasure_0kLqBqw(i, j);
    }
}
