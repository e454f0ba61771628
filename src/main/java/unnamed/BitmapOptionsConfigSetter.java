/*
 * Writes a Bitmap.Config into the outConfig field of the given BitmapFactory.Options, changing
 * that object in place.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public abstract class BitmapOptionsConfigSetter {
    public static void setOutConfig(BitmapFactory.Options options, Bitmap.Config config) {
        options.outConfig = config;
    }
}
