/*
 * Fixed answers for DrawContext properties that ignore the context passed in: the canvas is
 * EmptyCanvas, the density is the default density, the layout direction is left-to-right and the
 * graphics layer is null, while the four setters do nothing.
 */
package unnamed;

import androidx.compose.ui.graphics.Canvas;
import androidx.compose.ui.graphics.drawscope.DrawContext;
import androidx.compose.ui.graphics.drawscope.DrawContextKt;
import androidx.compose.ui.graphics.drawscope.EmptyCanvas;
import androidx.compose.ui.graphics.layer.GraphicsLayer;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.LayoutDirection;

public abstract class DrawContextAccessors {

    public static Canvas getCanvas(DrawContext context) {
        return EmptyCanvas.INSTANCE;
    }

    public static Density getDensity(DrawContext context) {
        return DrawContextKt.getDefaultDensity();
    }

    public static GraphicsLayer getGraphicsLayer(DrawContext context) {
        // No layer is ever returned, so callers must handle null here.
        return null;
    }

    public static LayoutDirection getLayoutDirection(DrawContext context) {
        return LayoutDirection.Ltr;
    }

    /**
     * The setters store nothing, so a later getCanvas still returns EmptyCanvas, not the canvas
     * passed in.
     */
    public static void setCanvas(DrawContext context, Canvas canvas) {
    }

    public static void setDensity(DrawContext context, Density density) {
    }

    public static void setGraphicsLayer(DrawContext context, GraphicsLayer graphicsLayer) {
    }

    public static void setLayoutDirection(DrawContext context, LayoutDirection layoutDirection) {
    }
}
