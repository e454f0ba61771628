/*
 * Blurs the incoming frame with a normal blur mask filter whose radius is animated from the
 * descriptor's float parameter. The result is recorded into a reused node for the effect chain.
 */
package case_.effect;

import com.alvaza.graphics.BlurMaskFilter;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

import anim.Animatable;
import frame.FrameContext;
import model.EffectModel.EffectDescriptor;
import model.EffectModel.EffectParam;
import model.EffectModel.FloatParam;
import value.FloatValueHolder;

class GaussianBlurEffect extends EffectChain.BaseEffect {
    public Paint blurPaint = new Paint();
    public RenderNode blurNode = RenderNode.create("GaussianBlur");
    public Animatable<Float, Float> radius;

    public GaussianBlurEffect(EffectDescriptor descriptor) {
        super(descriptor, 1);
        for (EffectParam param : descriptor.getParams()) {
            if (param instanceof FloatParam) {
                // Each FloatParam overwrites the previous one, so the last float parameter wins;
                // with none, radius stays null and the blur radius is 0.
                this.radius = ((FloatValueHolder) ((FloatParam) param).getValue()).getAnimatable();
            }
        }
    }

    @Override
    public RenderNode render(FrameContext input, boolean live) {
        float blurRadius = this.radius != null ? this.radius.getValue().floatValue() : 0.0f;
        // A radius of zero or less clears the filter, so the content is drawn unblurred.
        if (blurRadius > 0.0f) {
            this.blurPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        } else {
            this.blurPaint.setMaskFilter(null);
        }
        input.setLive(live);
        Canvas canvas = this.blurNode.start(input.getWidth(), input.getHeight());
        try {
            boolean result = input.drawContent(canvas, this.blurPaint);
            if (!result) {
                return null;
            }
            return this.blurNode;
        } finally {
            this.blurNode.end(canvas);
            // Setting this in finally means the node carries blurPaint even when drawing failed;
            // EffectChain.draw then copies only the caller's alpha onto it.
            this.blurNode.setLayerPaint(this.blurPaint);
        }
    }

    @Override
    public void setTime(float time) {
        if (this.radius != null) {
            this.radius.update(time);
        }
    }
}
