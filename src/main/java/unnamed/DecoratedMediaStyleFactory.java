/*
 * Returns a new Notification.DecoratedMediaCustomViewStyle on each call, ready to attach to a
 * notification.
 */
package unnamed;

import android.app.Notification;

public abstract class DecoratedMediaStyleFactory {
    public static Notification.DecoratedMediaCustomViewStyle createDecoratedMediaStyle() {
        return new Notification.DecoratedMediaCustomViewStyle();
    }
}
