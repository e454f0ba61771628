/*
 * Returns a new ShortcutInfo.Builder bound to context and id, with no other fields set yet.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ShortcutInfo;

public abstract class ShortcutBuilderFactory {
    public static ShortcutInfo.Builder createShortcutBuilder(Context context, String id) {
        return new ShortcutInfo.Builder(context, id);
    }
}
