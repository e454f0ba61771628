/*
 * Applies an animated radial blur centred on an animated point, using the blur amount, centre and
 * a flag from fixed parameter slots 1 to 3 of the descriptor. render turns the centre into
 * fractions of the input size and records the blurred content into a reused node. setTime advances
 * both animations.
 */
package case_.effect;

import android.graphics.PointF;

import com.alvaza.graphics.BlurMaskFilter;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

import anim.Animatable;
import frame.FrameContext;
import model.EffectModel.BooleanParam;
import model.EffectModel.EffectDescriptor;
import model.EffectModel.EffectParam;
import model.EffectModel.FloatParam;
import model.EffectModel.PointParam;
import value.FloatValueHolder;
import value.PointValueHolder;

class RadialBlurEffect extends EffectChain.BaseEffect {
    public Animatable<PointF, PointF> center;
    public Paint blurPaint = new Paint();
    public RenderNode blurNode = RenderNode.create("RadialBlur");

    public Animatable<Float, Float> blurAmount;
    public boolean respectMatrix = false;

    public RadialBlurEffect(EffectDescriptor descriptor) {
        super(descriptor, 1);
        // Fewer than four params, or a slot of the wrong type, leaves the amount or centre null;
        // render then returns null, so the chain skips this stage.
        if (descriptor.getParams().size() >= 4) {
            EffectParam param = (EffectParam) descriptor.getParams().get(1);
            if (param instanceof FloatParam) {
                this.blurAmount = ((FloatValueHolder) ((FloatParam) param).getValue()).getAnimatable();
            }
            EffectParam param2 = (EffectParam) descriptor.getParams().get(2);
            if (param2 instanceof PointParam) {
                this.center = ((PointValueHolder) ((PointParam) param2).getValue()).getAnimatable();
            }
            EffectParam param3 = (EffectParam) descriptor.getParams().get(3);
            if (param3 instanceof BooleanParam) {
                // The flag is stored inverted: a false parameter value sets respectMatrix.
                this.respectMatrix = !((BooleanParam) param3).getValue().booleanValue();
            }
        }
    }

    @Override
    public RenderNode render(FrameContext input, boolean live) {
        if (this.blurAmount == null || this.center == null) {
            return null;
        }
        float radius = this.blurAmount.getValue().floatValue();
        if (this.respectMatrix) {
            // Example: an amount of 50 with respectMatrix set gives 50 / 100 * 0.55 = 0.275.
            radius = radius / 100.0f * 0.55f;
        }
        if (radius > 0.0f) {
            PointF c = this.center.getValue();
            // The centre is passed as fractions of the frame size, so (540, 960) on a 1080 by 1920
            // input becomes (0.5, 0.5).
            this.blurPaint.setMaskFilter(new BlurMaskFilter(radius, this.respectMatrix, c.x / ((float) input.getWidth()), c.y / ((float) input.getHeight())));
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
            // As with the Gaussian blur, the node keeps blurPaint as its layer paint even after a
            // failed draw.
            this.blurNode.setLayerPaint(this.blurPaint);
        }
    }

    @Override
    public void setTime(float time) {
        if (this.blurAmount != null) {
            this.blurAmount.update(time);
        }
        if (this.center != null) {
            this.center.update(time);
        }
    }
}
