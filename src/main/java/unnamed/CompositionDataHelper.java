/*
 * A fallback group lookup by key that finds nothing: every call returns null, whatever the key or
 * the data passed.
 */
package unnamed;

import androidx.compose.runtime.tooling.CompositionData;
import androidx.compose.runtime.tooling.CompositionGroup;

public abstract class CompositionDataHelper {
    public static CompositionGroup getCompositionGroup(CompositionData $self, Object key) {
        return null;
    }
}
