/*
 * Layer that draws nothing and reports zero-sized bounds.
 */
package imagelayer;

import android.graphics.RectF;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Matrix;

import compose.ComposeContext;

public class EmptyLayer extends BaseLayer
{
    public EmptyLayer(final ComposeContext composeContext, final LayerData layerData) {
        super(composeContext, layerData);
    }

    @Override
    public void getBounds(final RectF rectF, final Matrix matrix, final boolean applyParents) {
        super.getBounds(rectF, matrix, applyParents);
        // The base bounds are computed first, then overwritten with a zero rectangle.
        rectF.set(0.0f, 0.0f, 0.0f, 0.0f);
    }

    @Override
    public void drawLayer(final Canvas canvas, final Matrix matrix, final int parentAlpha) {
    }
}
