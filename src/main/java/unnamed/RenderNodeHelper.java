/*
 * Creates an android.graphics.RenderNode labelled with the given name.
 */
package unnamed;

import android.graphics.RenderNode;

public abstract class RenderNodeHelper {
    public static RenderNode createRenderNode(String name) {
        return new RenderNode(name);
    }
}
