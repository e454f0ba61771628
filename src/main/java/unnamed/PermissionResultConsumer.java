/*
 * BiConsumer that casts each key to String and each value to Boolean, then passes them with the
 * stored HashMap to PermissionHandler.d. andThen comes from the j$ BiConsumer$_CC helpers.
 */
package unnamed;

import com.dalrivio.permission.PermissionHandler;

import j$.util.function.BiConsumer$_CC;

import java.util.HashMap;
import java.util.function.BiConsumer;

public final class PermissionResultConsumer implements BiConsumer {
    public final HashMap results;

    public PermissionResultConsumer(HashMap results) {
        this.results = results;
    }

    public BiConsumer andThen(BiConsumer biConsumer) {
        return BiConsumer$_CC.$default$andThen(this, biConsumer);
    }

    @Override // java.util.function.BiConsumer
    public final void accept(Object obj, Object obj2) {
        // A key that is not a String or a value that is not a Boolean throws ClassCastException
        // before d runs.
        PermissionHandler.d(this.results, (String) obj, (Boolean) obj2);
    }
}
