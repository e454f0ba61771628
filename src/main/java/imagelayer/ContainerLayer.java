/*
 * Delegates bounds and drawing to a ContentGroup built from the layer's transform, whose contents
 * are set to empty lists right after construction.
 */
package imagelayer;

import android.graphics.RectF;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Matrix;

import compose.ComposeContext;

import layers.ContentGroup;

import java.util.Collections;
import java.util.List;

import render.ContainerSpec;

public class ContainerLayer extends BaseLayer
{
    public final ContentGroup container;

    public ContainerLayer(final ComposeContext composeContext, final LayerData layerData) {
        super(composeContext, layerData);
        this.container = new ContentGroup(composeContext, this, new ContainerSpec("__container", layerData.getTransform(), false));
        final List emptyList = Collections.EMPTY_LIST;
        // The same empty list is passed as both arguments, so the group starts with no contents.
        this.container.setContents(emptyList, emptyList);
    }

    @Override
    public void getBounds(final RectF rectF, final Matrix matrix, final boolean applyParents) {
        super.getBounds(rectF, matrix, applyParents);
        // The group measures with this layer's localMatrix, adding to the base bounds.
        this.container.getBounds(rectF, this.localMatrix, applyParents);
    }

    @Override
    public void drawLayer(final Canvas canvas, final Matrix matrix, final int parentAlpha) {
        this.container.draw(canvas, matrix, parentAlpha);
    }
}
