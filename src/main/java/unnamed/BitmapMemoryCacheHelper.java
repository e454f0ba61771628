/*
 * Gives a fixed false for the enabled check of any BitmapMemoryCacheFactory, and the Default
 * method forwards to it.
 */
package unnamed;

import com.facebook.imagepipeline.cache.BitmapMemoryCacheFactory;

public abstract class BitmapMemoryCacheHelper {
    public static boolean isEnabled(BitmapMemoryCacheFactory factory) {
        return false;
    }

    public static boolean isEnabledDefault(BitmapMemoryCacheFactory factory) {
        return isEnabled(factory);
    }
}
