/*
 * Gives every SingleImageSource the fixed name "SingleImageSource"; describe forwards to
 * getDebugName and ignores the source.
 */
package unnamed;

import com.facebook.fresco.vito.source.SingleImageSource;

public abstract class SingleImageSourceHelper {
    public static String getDebugName(SingleImageSource source) {
        return "SingleImageSource";
    }

    public static String describe(SingleImageSource source) {
        return getDebugName(source);
    }
}
