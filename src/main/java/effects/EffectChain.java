/*
 * Builds an ordered list of effects from an effect spec and draws a layer through them. The
 * constructor maps each spec entry's category and type to an Effect subclass, drops entries it
 * does not handle, then sorts the list by order. draw has two paths. A lone order-0 effect paints
 * straight onto the canvas. Otherwise each effect renders a node, which is wrapped in a NodeEffect
 * context so the next effect reads it, and the last node is drawn with the caller's alpha.
 * setProgress forwards a progress value to every effect in the list.
 */
package effects;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import render.RenderContext;

import spec.EffectSpec;

public class EffectChain {
    /**
     * Holds Effect instances, sorted ascending by order once the constructor returns; draw walks
     * them in that sequence.
     */
    public final List effects = new ArrayList();

    public static abstract class Effect {
        public EffectSpec.EffectParamList spec;
        /**
         * Sort key; an order of 0 lets a chain with exactly one effect use drawInto instead of the
         * node pipeline.
         */
        public final int order;

        public Effect(final EffectSpec.EffectParamList spec, final int order) {
            this.spec = spec;
            this.order = order;
        }

        /**
         * Direct-draw path, used by draw only for a single order-0 effect; this default paints
         * nothing and reports false.
         */
        public boolean drawInto(final Canvas canvas, final RenderContext renderContext, final Paint paint) {
            return false;
        }

        /**
         * Produces the effect's output as a node. A null result counts as a skip at an
         * intermediate step and as a failed draw at the last step.
         */
        public RenderNode render(final RenderContext renderContext, final boolean bypass) {
            return null;
        }

        public abstract void setProgress(final float progress);
    }

    /**
     * Returns true only when a final node reached the canvas; an empty chain returns false at
     * once.
     */
    public boolean draw(Canvas canvas, RenderContext renderContext, Paint paint) {
        if (this.effects.size() < 1) {
            return false;
        }
        if (this.effects.size() == 1 && ((Effect)this.effects.get(0)).order == 0) {
            return ((Effect)this.effects.get(0)).drawInto(canvas, renderContext, paint);
        }
        // Every effect but the last one feeds its rendered node to the next effect.
        RenderContext current = renderContext;
        for (int i = 0; i < this.effects.size(); ++i) {
            final boolean isLast = i == this.effects.size() - 1;
            // The chain always renders with bypass false.
            final RenderNode node = ((Effect)this.effects.get(i)).render(current, false);
            // The context is released once an effect has rendered a node from it, or at the last
            // step; after a null node the next step still reads it. On the first pass this is the
            // caller's context.
            if (isLast || node != null) {
                current.release();
            }
            if (isLast) {
                if (node != null) {
                    // If the last effect's node already carries a paint, only its alpha is
                    // replaced, so its mask filter survives. For example, a blur paint with caller
                    // alpha 128 keeps its blur and draws at 128. Without a node paint, the
                    // caller's paint, possibly null, is installed.
                    final Paint layerPaint = node.getLayerPaint();
                    if (layerPaint != null) {
                        if (paint != null) {
                            layerPaint.setAlpha(paint.getAlpha());
                            node.setLayerPaint(layerPaint);
                        }
                    }
                    else {
                        node.setLayerPaint(paint);
                    }
                    canvas.drawNode(node);
                    return true;
                }
                return false;
            }
            else {
                if (node != null) {
                    // The wrapper is built from the caller's original context rather than the
                    // previous wrapper, so it carries only the newest node.
                    current = new NodeEffect(renderContext, node);
                }
            }
        }
        return false;
    }

    public EffectChain(final EffectSpec effectSpec) {
        if (effectSpec.getEffects() == null) {
            return;
        }
        // Category 5 is split by type: 6 gives a corner pin, 15 a Bezier mesh, 5 named "mosaic" a
        // mosaic, and other 4 or 5 a motion blur, except those named "ADBE Twirl", which are
        // dropped. Type 7 gives a radial blur and 81 named "Keylight" a chroma key; any other type
        // is dropped. Category 20 gives saturation and 29 a Gaussian blur; other categories add
        // nothing.
        for (final EffectSpec.EffectParamList list : (List<EffectSpec.EffectParamList>) effectSpec.getEffects()) {
            switch (list.getCategory()) {
                case 5: {
                    if (list.getType() == 6) {
                        this.effects.add(new CornerPinEffect(list));
                        continue;
                    }
                    if (list.getType() != 15) {
                        if (list.getType() == 5 || list.getType() == 4) {
                            if (list.getType() == 5 && list.matchesName("mosaic")) {
                                this.effects.add(new MosaicEffect(list));
                                continue;
                            }
                            if (list.matchesName("ADBE Twirl")) {
                                continue;
                            }
                            this.effects.add(new MotionBlurEffect(list));
                            continue;
                        }
                        else if (list.getType() == 7) {
                            this.effects.add(new RadialBlurEffect(list));
                            continue;
                        }
                        else {
                            if (list.getType() == 81 && list.matchesName("Keylight")) {
                                this.effects.add(new ChromaKeyEffect(list));
                                continue;
                            }
                            continue;
                        }
                    }
                    else {
                        this.effects.add(new BezierMeshEffect(list));
                        continue;
                    }
                }
                case 20: {
                    this.effects.add(new SaturationEffect(list));
                    continue;
                }
                case 29: {
                    this.effects.add(new GaussianBlurEffect(list));
                    continue;
                }
            }
        }
        // Collections.sort is stable, so effects with equal order stay in spec order.
        Collections.sort(this.effects, new Comparator<Effect>() {
            @Override
            public int compare(final Effect obj, final Effect obj2) {
                return Float.compare(obj.order, obj2.order);
            }
        });
    }

    public void setProgress(final float progress) {
        final Iterator<Effect> iterator = this.effects.iterator();
        while (iterator.hasNext()) {
            iterator.next().setProgress(progress);
        }
    }

    /**
     * A render context whose drawable content is the node the previous effect rendered, which lets
     * the next effect consume that node through drawWrapped.
     */
    public static class NodeEffect extends RenderContext
    {
        public RenderNode contentNode;
        public RenderNode sourceNode;

        @Override
        public void release() {
            // Only the wrapper's own contentNode is destroyed. sourceNode stays alive because
            // effects such as GaussianBlurEffect reuse their node on every render.
            this.contentNode.destroy();
        }

        @Override
        public boolean drawPoints(final Canvas canvas, final int first, final int second, final float[] values, final Paint layerPaint) {
            return false;
        }

        @Override
        public boolean drawWrapped(final Canvas canvas, final Paint layerPaint) {
            // Records sourceNode into contentNode at the context's size, then draws contentNode
            // with the next effect's paint, so that paint's filter applies to the previous output.
            // The finally block closes the recording even if drawNode throws.
            if (this.sourceNode != null) {
                final Canvas start = this.contentNode.start(this.getWidth(), this.getHeight());
                try {
                    start.drawNode(this.sourceNode);
                }
                finally {
                    this.contentNode.end(start);
                }
                canvas.drawNode(this.contentNode, layerPaint);
                return true;
            }
            return false;
        }

        public NodeEffect(final RenderContext renderContext, final RenderNode sourceNode) {
            super(renderContext);
            this.contentNode = RenderNode.create("MiddleContent");
            this.sourceNode = sourceNode;
            this.cached = false;
        }
    }
}
