/*
 * Adapters for a Fresco Vito FrescoController2. One creates a drawable by passing null as the only
 * argument. The other forwards to fetch after replacing two listener arguments with defaults.
 * fetchWithDefaults reads only two bits of its mask, and its trailing obj must be null.
 */
package unnamed;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.facebook.common.callercontext.ContextChain;
import com.facebook.fresco.ui.common.ImagePerfDataListener;
import com.facebook.fresco.ui.common.OnFadeListener;
import com.facebook.fresco.vito.core.FrescoController2;
import com.facebook.fresco.vito.core.FrescoDrawableInterface;
import com.facebook.fresco.vito.core.VitoImageRequest;
import com.facebook.fresco.vito.core.VitoImageRequestListener;
import com.facebook.fresco.vito.listener.ImageListener;

public abstract class FrescoControllerHelper {
    public static Drawable createDrawable(FrescoController2 frescoController2) {
        // Passes null as the single argument to createDrawable.
        return frescoController2.createDrawable(null);
    }

    public static Drawable createDrawableCompat(FrescoController2 frescoController2) {
        return createDrawable(frescoController2);
    }

    public static boolean fetchWithDefaults(FrescoController2 $self, FrescoDrawableInterface drawable, VitoImageRequest imageRequest, Object callerContext, ContextChain callerContextChain, ImageListener imageListener, ImagePerfDataListener imagePerfDataListener, OnFadeListener onFadeListener, Rect viewportDimensions, VitoImageRequestListener requestListener, int mask, Object obj) {
        if (obj != null) {
            // A non-null trailing obj always throws, before fetch runs.
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: fetch");
        }
        // Bit 32 replaces the perf-data listener with null and bit 256 replaces the request
        // listener with null. Other mask bits are ignored, and every other argument goes through
        // as given. For example, mask 288 (32 + 256) sends null for both listeners.
        return $self.fetch(drawable, imageRequest, callerContext, callerContextChain, imageListener, (mask & 32) != 0 ? null : imagePerfDataListener, onFadeListener, viewportDimensions, (mask & 256) != 0 ? null : requestListener);
    }
}
