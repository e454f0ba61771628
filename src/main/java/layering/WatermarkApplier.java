/*
 * Plain stand-in for a piece of the editing engine's native scene layer, which is not in the
 * tree. Written from its callers: it keeps the state they hand it and renders nothing.
 */
package layering;

import com.alvaza.BaseVirtual;
import com.alvaza.models.DewatermarkObject;

/**
 * Sizes a de-watermark region to the canvas it is laid on.
 */
public final class WatermarkApplier {
    private WatermarkApplier() {
    }

    public static void applyCanvasSize(DewatermarkObject dewatermark, BaseVirtual.Size canvasSize) {
        if (dewatermark != null && canvasSize != null) {
            dewatermark.setParentSize(canvasSize.width, canvasSize.height);
        }
    }

    public static void apply(DewatermarkObject dewatermark, BaseVirtual.Size canvasSize) {
        applyCanvasSize(dewatermark, canvasSize);
    }
}
