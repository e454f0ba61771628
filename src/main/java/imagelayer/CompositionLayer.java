/*
 * Builds child layers from a list of layer data and drives them as one group. The constructor
 * creates children from the end of the list backward and pairs each ADD or INVERT mask-mode layer
 * with the layer created right after it as its matte. It then links parents by id. setProgress
 * passes progress through the optional time remap and time stretch and shifts it by the start time
 * before handing it to children. drawLayer clips to the clip size and draws children from last to
 * first, and getBounds unions the children's bounds into the base result.
 */
package imagelayer;

import android.graphics.RectF;
import android.util.LongSparseArray;

import animation.AnimatableValue;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Matrix;

import compose.ComposeContext;
import compose.Composition;

import java.util.ArrayList;
import java.util.List;

import property.FloatPropertyRef;

public class CompositionLayer extends BaseLayer {
    /**
     * Scratch rectangles reused on each call, reset before use.
     */
    public final RectF clipBounds;
    public final List childLayers;
    public final String name = "CompositionLayer";
    public final RectF tempBounds;
    public AnimatableValue timeRemap;

    public CompositionLayer(ComposeContext composeContext, LayerData layerData, List list, Composition composition) {
        super(composeContext, layerData);
        this.childLayers = new ArrayList();
        this.tempBounds = new RectF();
        this.clipBounds = new RectF();
        FloatPropertyRef timeRemapRef = layerData.getTimeRemapRef();
        if (timeRemapRef != null) {
            this.timeRemap = timeRemapRef.getAnimatable();
            addAnimatable(this.timeRemap);
            // This layer listens for updates of the time remap value it registered as an
            // animatable.
            this.timeRemap.addUpdateListener(this);
        }
        // Keyed by layer id and sized by the composition's total layer count; it holds matte
        // layers too, so they can receive parents.
        LongSparseArray layersById = new LongSparseArray(composition.getLayers().size());
        // A layer with a matte mode takes the next created layer as its matte.
        BaseLayer mattedLayer = null;
        // Walking backward makes a matte the list entry just before its matted layer. For list [A,
        // B] with B in ADD mode, B is created first, then A becomes B's matte and is left out of
        // childLayers.
        for (int i = list.size() - 1; i >= 0; i--) {
            LayerData childData = (LayerData) list.get(i);
            BaseLayer layer = BaseLayer.create(childData, composeContext, composition);
            // A layer that create returns as null is skipped and does not use up a pending matte
            // slot.
            if (layer != null) {
                layersById.put(layer.getLayerData().getId(), layer);
                if (mattedLayer != null) {
                    mattedLayer.setMatte(layer);
                    mattedLayer = null;
                } else {
                    // Inserting at the front while walking backward keeps childLayers in list
                    // order.
                    this.childLayers.add(0, layer);
                    switch (childData.getMaskMode()) {
                        case ADD:
                        case INVERT:
                            mattedLayer = layer;
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        // Parents are linked in a second pass so a parent can appear anywhere in the list; an
        // unknown parent id leaves the layer unparented.
        for (int i = 0; i < layersById.size(); i++) {
            BaseLayer layer = (BaseLayer) layersById.get(layersById.keyAt(i));
            if (layer != null) {
                BaseLayer parent = (BaseLayer) layersById.get(layer.getLayerData().getParentId());
                if (parent != null) {
                    layer.setParent(parent);
                }
            }
        }
    }

    @Override
    public void getBounds(RectF rectF, Matrix matrix, boolean applyParents) {
        super.getBounds(rectF, matrix, applyParents);
        for (int index = this.childLayers.size() - 1; index >= 0; index--) {
            // Each child is measured into a cleared rectangle with this layer's localMatrix and
            // parents applied, then merged into the result.
            this.tempBounds.set(0.0f, 0.0f, 0.0f, 0.0f);
            ((BaseLayer) this.childLayers.get(index)).getBounds(this.tempBounds, this.localMatrix, true);
            rectF.union(this.tempBounds);
        }
    }

    @Override
    public void setProgress(float f) {
        super.setProgress(f);
        if (this.timeRemap != null) {
            // The remapped value is scaled by 1000, truncated to a whole number and divided by the
            // frame rate; a value of 1.5 at frame rate 25 gives 1500 / 25 = 60.
            f = ((Float) this.timeRemap.getValue()).floatValue() * 1000.0f;
            f = ((float) ((long) f)) / this.composeContext.getTimeline().getFrameRate();
        }
        // A stretch of 0 is skipped to avoid division by zero; a stretch of 2 halves the progress.
        if (this.layerData.getTimeStretch() != 0.0f) {
            f /= this.layerData.getTimeStretch();
        }
        for (int index = this.childLayers.size() - 1; index >= 0; index--) {
            ((BaseLayer) this.childLayers.get(index)).setProgress(f - this.layerData.getStartTime());
        }
    }

    @Override
    public void drawLayer(Canvas canvas, Matrix matrix, int parentAlpha) {
        canvas.save();
        this.clipBounds.set(0.0f, 0.0f, this.layerData.getClipWidth(), this.layerData.getClipHeight());
        matrix.mapRect(this.clipBounds);
        for (int index = this.childLayers.size() - 1; index >= 0; index--) {
            // An empty clip rectangle disables clipping, and a child is skipped when clipRect
            // reports false; save and restore undo the clip afterwards.
            if (this.clipBounds.isEmpty() || canvas.clipRect(this.clipBounds)) {
                ((BaseLayer) this.childLayers.get(index)).draw(canvas, matrix, parentAlpha);
            }
        }
        canvas.restore();
    }
}
