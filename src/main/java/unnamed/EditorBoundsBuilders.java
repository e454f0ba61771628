/*
 * Returns a new EditorBoundsInfo.Builder on every call, so no builder state is shared between
 * callers.
 */
package unnamed;

import android.view.inputmethod.EditorBoundsInfo;

public abstract class EditorBoundsBuilders {
    public static EditorBoundsInfo.Builder newBuilder() {
        return new EditorBoundsInfo.Builder();
    }
}
