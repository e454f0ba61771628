/*
 * Fills a rectangle the size of the layer data with its solid color. drawLayer maps the four
 * corners through the given matrix into a closed path, so rotation and skew carry through. The
 * fill alpha is the product of parent alpha, color alpha and transform opacity. getBounds maps the
 * same rectangle through localMatrix.
 */
package imagelayer;

import android.graphics.Color;
import android.graphics.RectF;

import animation.AnimatableValue;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.ColorFilter;
import com.alvaza.graphics.Matrix;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.Path;

import compose.ComposeContext;

public class SolidLayer extends BaseLayer
{
    public AnimatableValue colorFilter;
    public final Paint fillPaint;
    public final Path path;
    public final float[] points;
    public final RectF rect;
    public final LayerData shapeData;

    @Override
    public void getBounds(final RectF rectF, final Matrix matrix, final boolean applyParents) {
        super.getBounds(rectF, matrix, applyParents);
        this.rect.set(0.0f, 0.0f, this.shapeData.getWidth(), this.shapeData.getHeight());
        this.localMatrix.mapRect(this.rect);
        rectF.set(this.rect);
    }

    @Override
    public void drawLayer(final Canvas canvas, final Matrix matrix, final int parentAlpha) {
        final int alpha = Color.alpha(this.shapeData.getColor());
        // A fully transparent color skips all work, including the color filter update.
        if (alpha == 0) {
            return;
        }
        // A missing opacity counts as 100 percent.
        final int opacity = this.transform.getOpacity() == null ? 100 : ((Integer) this.transform.getOpacity().getValue()).intValue();
        // For example, parent alpha 255, color alpha 128 and opacity 50 give 255 / 255 * (128 /
        // 255 * 0.5) * 255, which truncates to 64.
        final int layerAlpha = (int) (parentAlpha / 255.0f * (alpha / 255.0f * opacity / 100.0f) * 255.0f);
        this.fillPaint.setAlpha(layerAlpha);
        if (this.colorFilter != null) {
            this.fillPaint.setColorFilter((ColorFilter)this.colorFilter.getValue());
        }
        // The color filter is already applied to the paint by this point, even when nothing is
        // drawn.
        if (layerAlpha <= 0) {
            return;
        }
        // Corners run clockwise from the origin: top-left, top-right, bottom-right, bottom-left,
        // before the matrix maps them in place.
        this.points[0] = 0.0f;
        this.points[1] = 0.0f;
        this.points[2] = this.shapeData.getWidth();
        this.points[3] = 0.0f;
        this.points[4] = this.shapeData.getWidth();
        this.points[5] = this.shapeData.getHeight();
        this.points[6] = 0.0f;
        this.points[7] = this.shapeData.getHeight();
        matrix.mapPoints(this.points);
        this.path.reset();
        this.path.moveTo(this.points[0], this.points[1]);
        this.path.lineTo(this.points[2], this.points[3]);
        this.path.lineTo(this.points[4], this.points[5]);
        this.path.lineTo(this.points[6], this.points[7]);
        // The path returns to the first corner before close, so all four edges are explicit.
        this.path.lineTo(this.points[0], this.points[1]);
        this.path.close();
        canvas.drawPath(this.path, this.fillPaint);
    }

    public SolidLayer(final ComposeContext composeContext, final LayerData shapeData) {
        super(composeContext, shapeData);
        this.rect = new RectF();
        this.fillPaint = new Paint();
        this.points = new float[8];
        this.path = new Path();
        this.shapeData = shapeData;
        this.fillPaint.setAlpha(0);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(shapeData.getColor());
    }
}
