/*
 * Builds a priority-ordered list of frame effects from an effect model and composites them over an
 * input frame. setTime forwards the time to every effect. draw either lets a lone priority-0
 * effect draw straight onto the caller's canvas, or renders each effect into a node and wraps that
 * node in a LayeredEffect as the next effect's input. The last node is drawn with the caller's
 * paint folded in.
 */
package case_.effect;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import frame.FrameContext;
import model.EffectModel;
import model.EffectModel.EffectDescriptor;

public class EffectChain {

    public final List<BaseEffect> effects = new ArrayList<>();

    /** Wraps a rendered node so the next effect in the chain can use it as its input. */
    public static class LayeredEffect extends FrameContext {
        /**
         * release destroys this node but not the wrapped node, which stays with the effect that
         * rendered it.
         */
        public RenderNode layerNode = RenderNode.create("MiddleContent");
        public RenderNode wrappedNode;

        public LayeredEffect(FrameContext wrapped, RenderNode node) {
            super(wrapped);
            this.wrappedNode = node;
            this.listener = false;
        }

        @Override
        public void release() {
            this.layerNode.destroy();
        }

        @Override
        public boolean drawSized(Canvas canvas, int targetWidth, int targetHeight, float[] coord, Paint paint) {
            // Always fails, so an effect that draws through drawSized, such as BezierMeshEffect,
            // gets false when fed a wrapped layer.
            return false;
        }

        @Override
        public boolean drawContent(Canvas canvas, Paint paint) {
            if (this.wrappedNode == null) {
                return false;
            }
            Canvas layer = this.layerNode.start(getWidth(), getHeight());
            try {
                layer.drawNode(this.wrappedNode);
            } finally {
                this.layerNode.end(layer);
            }
            canvas.drawNode(this.layerNode, paint);
            return true;
        }
    }

    public EffectChain(EffectModel descriptor) {
        if (descriptor.getEffects() != null) {
            for (EffectDescriptor ed : descriptor.getEffects()) {
                // Only types 5, 20 and 29 produce effects; other types, and subtypes of 5 not
                // matched below, add nothing.
                switch (ed.getType()) {
                    case 5:
                        if (ed.getSubType() == 6) {
                            this.effects.add(new CornerPinEffect(ed));
                            break;
                        } else if (ed.getSubType() == 15) {
                            this.effects.add(new BezierMeshEffect(ed));
                            break;
                        } else if (ed.getSubType() == 5 || ed.getSubType() == 4) {
                            if (ed.getSubType() == 5 && ed.hasName("mosaic")) {
                                this.effects.add(new MosaicEffect(ed));
                                break;
                            } else if (!ed.hasName("ADBE Twirl")) {
                                this.effects.add(new MotionBlurEffect(ed));
                                break;
                            }
                        } else if (ed.getSubType() == 7) {
                            this.effects.add(new RadialBlurEffect(ed));
                            break;
                        } else if (ed.getSubType() == 81 && ed.hasName("Keylight")) {
                            this.effects.add(new ChromaKeyEffect(ed));
                            break;
                        }
                        break;
                    case 20:
                        this.effects.add(new SaturationScaleEffect(ed));
                        break;
                    case 29:
                        this.effects.add(new GaussianBlurEffect(ed));
                        break;
                }
            }
            // Effects with a lower priority run first
            Collections.sort(this.effects, new Comparator<BaseEffect>() {
                @Override
                public int compare(BaseEffect e1, BaseEffect e2) {
                    return Float.compare(e1.priority, e2.priority);
                }
            });
        }
    }

    public void setTime(float time) {
        for (BaseEffect effect : this.effects) {
            effect.setTime(time);
        }
    }

    public boolean draw(Canvas canvas, FrameContext input, Paint paint) {
        if (this.effects.size() >= 1) {
            // A lone blur, with priority 1 and only render overridden, still takes the node path
            // below.
            if (this.effects.size() == 1 && this.effects.get(0).priority == 0) {
                return this.effects.get(0).draw(canvas, input, paint);
            }
            FrameContext content = input;
            for (int i = 0; i < this.effects.size(); i++) {
                boolean lastStage = i == this.effects.size() - 1;
                // A null node skips the stage: content stays unreleased and goes unchanged to the
                // next stage.
                RenderNode node = this.effects.get(i).render(content, false);
                // Each stage's input is released once a stage has rendered a node from it, or at
                // the last stage. For the first stage, that input is the caller's own context.
                if (node != null || lastStage) {
                    content.release();
                }
                if (lastStage) {
                    if (node == null) {
                        return false;
                    }
                    // A node with its own layer paint, such as a blur paint, takes only the
                    // caller's alpha; otherwise the caller's paint, possibly null, is set.
                    Paint p = node.getLayerPaint();
                    if (p != null) {
                        if (paint != null) {
                            p.setAlpha(paint.getAlpha());
                            node.setLayerPaint(p);
                        }
                    } else {
                        node.setLayerPaint(paint);
                    }
                    canvas.drawNode(node);
                    return true;
                } else if (node != null) {
                    // Example with the mesh (priority 0) then a Gaussian blur (priority 1): the
                    // mesh node is wrapped here, and the blur draws the wrapper through blurPaint.
                    // The wrapper is then released and the blur node is drawn.
                    content = new LayeredEffect(input, node);
                }
            }
        }
        return false;
    }

    public abstract static class BaseEffect {

        /**
         * Lower values run earlier.
         */
        public final int priority;

        public EffectDescriptor source;

        public abstract void setTime(float f);

        public BaseEffect(EffectDescriptor effectDescriptor, int priority) {
            this.source = effectDescriptor;
            this.priority = priority;
        }

        /**
         * These defaults report no node and no drawing, which EffectChain.draw treats as a skipped
         * stage or as failure.
         */
        public RenderNode render(FrameContext input, boolean live) {
            return null;
        }

        public boolean draw(Canvas canvas, FrameContext input, Paint paint) {
            return false;
        }
    }
}
