package timeline;

import com.alvaza.graphics.Canvas;
import com.alvaza.models.CanvasObject;

/**
 * The board of a custom draw object: the canvas of the frame being drawn, set anew on each draw.
 */
public class CustomCanvasObject extends CanvasObject {
    private Canvas canvas;

    public CustomCanvasObject(Canvas canvas) {
        this.canvas = canvas;
    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }
}
