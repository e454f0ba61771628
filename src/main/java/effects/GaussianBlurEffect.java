/*
 * Blurs its input context into a reusable node through a paint whose mask filter is a normal blur
 * with an animated radius. The constructor takes that radius from the last reference parameter in
 * the spec's list, since each one overwrites the field.
 */
package effects;

import animation.AnimatableValue;

import com.alvaza.graphics.BlurMaskFilter;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

import java.util.List;

import property.FloatPropertyRef;

import render.RenderContext;

import spec.EffectSpec;

class GaussianBlurEffect extends EffectChain.Effect
{
    public Paint blurPaint;
    public RenderNode blurNode;
    public AnimatableValue radius;

    @Override
    public RenderNode render(final RenderContext renderContext, final boolean bypass) {
        // A missing radius counts as 0, which clears the filter so the pass draws unblurred; a
        // radius of 8 installs BlurMaskFilter(8, NORMAL).
        final float floatValue = (this.radius != null) ? (float)this.radius.getValue() : 0.0f;
        if (floatValue > 0.0f) {
            this.blurPaint.setMaskFilter(new BlurMaskFilter(floatValue, BlurMaskFilter.Blur.NORMAL));
        }
        else {
            this.blurPaint.setMaskFilter(null);
        }
        renderContext.setBypass(bypass);
        final Canvas start = this.blurNode.start(renderContext.getWidth(), renderContext.getHeight());
        try {
            // When the context draws nothing, the result is null. The finally block still ends the
            // recording and attaches the paint, so the node is always closed.
            if (!renderContext.drawWrapped(start, this.blurPaint)) {
                return null;
            }
            return this.blurNode;
        }
        finally {
            this.blurNode.end(start);
            // The paint is attached to the node so EffectChain.draw can find it and swap in the
            // caller's alpha.
            this.blurNode.setLayerPaint(this.blurPaint);
        }
    }

    @Override
    public void setProgress(final float progress) {
        if (this.radius != null) {
            this.radius.setProgress(progress);
        }
    }

    public GaussianBlurEffect(final EffectSpec.EffectParamList list) {
        // Order 1 keeps this effect on the node pipeline, never the direct drawInto path.
        super(list, 1);
        this.blurPaint = new Paint();
        this.blurNode = RenderNode.create("GaussianBlur");
        for (final EffectSpec.EffectParam param : (List<EffectSpec.EffectParam>) list.getParams()) {
            if (param instanceof EffectSpec.ReferenceParam) {
                this.radius = ((FloatPropertyRef)((EffectSpec.ReferenceParam)param).getValue()).getAnimatable();
            }
        }
    }
}
