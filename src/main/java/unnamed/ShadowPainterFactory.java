/*
 * Creates a new drop or inner shadow painter from a shape and a shadow on each call. The shadow
 * context reaches neither constructor, and clearCache has an empty body, so this factory keeps no
 * cache.
 */
package unnamed;

import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.graphics.shadow.DropShadowPainter;
import androidx.compose.ui.graphics.shadow.InnerShadowPainter;
import androidx.compose.ui.graphics.shadow.Shadow;
import androidx.compose.ui.graphics.shadow.ShadowContext;

public abstract class ShadowPainterFactory {
    public static void clearCache(ShadowContext shadowContext) {
    }

    public static DropShadowPainter createDropShadowPainter(ShadowContext shadowContext, Shape shape, Shadow shadow) {
        return new DropShadowPainter(shape, shadow);
    }

    public static InnerShadowPainter createInnerShadowPainter(ShadowContext shadowContext, Shape shape, Shadow shadow) {
        return new InnerShadowPainter(shape, shadow);
    }
}
