/*
 * Applies a motion blur whose kernel size and strength come from the first two parameters, each an
 * animated float reference. render builds a blur mask filter only while strength is positive and
 * otherwise clears the filter. It then draws the content into a node and sets the same paint as
 * that node's layer paint.
 */
package effects;

import com.alvaza.graphics.BlurMaskFilter;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

import animation.AnimatableValue;
import param.EffectModel.EffectParam;
import param.EffectModel.EffectSpec;
import param.EffectModel.ReferenceParam;
import render.RenderContext;
import source.FloatPropertyRef;

class MotionBlurEffect extends Effects.BaseEffect {

    public Paint blurPaint = new Paint();
    public RenderNode motionBlurNode = RenderNode.create("MotionBlur");
    /**
     * Read from parameter 0; its floor becomes the kernel size.
     */
    public AnimatableValue radiusParam;
    /**
     * Read from parameter 1, as a percentage.
     */
    public AnimatableValue strengthParam;

    public MotionBlurEffect(EffectSpec spec) {
        super(spec, 1);
        if (spec.getParams().size() > 1) {
            EffectParam param = (EffectParam) spec.getParams().get(0);
            if (param instanceof ReferenceParam) {
                FloatPropertyRef ref = (FloatPropertyRef)((ReferenceParam)param).getValue();
                radiusParam = (AnimatableValue)ref.getAnimatable();
            }
            param = (EffectParam) spec.getParams().get(1);
            if (param instanceof ReferenceParam) {
                FloatPropertyRef ref = (FloatPropertyRef)((ReferenceParam)param).getValue();
                strengthParam = (AnimatableValue)ref.getAnimatable();
            }
        }
    }

    @Override
    public RenderNode render(RenderContext context, boolean preview) {
        // Both values must be present; if either parameter was not a reference, nothing is
        // rendered.
        if (null == radiusParam || null == strengthParam) {
            return null;
        }

        float strength = (Float)strengthParam.getValue();
        // A strength of zero or less clears the filter, so the content is drawn without a blur.
        if (strength > 0) {
            // The percentage is scaled by 0.21, so a strength of 100 gives 0.21 and 50 gives
            // 0.105.
            float motionBlurRadius = strength / 100.0f * 0.21f;
            // Floor rounds down, so 7.9 becomes 7 and -0.5 becomes -1.
            int ksize = (int) Math.floor(((Float) radiusParam.getValue()));
            blurPaint.setMaskFilter(new BlurMaskFilter(motionBlurRadius, ksize));
        } else {
            blurPaint.setMaskFilter(null);
        }

        context.setPreview(preview);
        Canvas cv = motionBlurNode.start(context.getWidth(), context.getHeight());
        try {
            boolean result = context.drawContent(cv, blurPaint);

            if (!result) {
                return null;
            }
            return motionBlurNode;
        } finally {
            motionBlurNode.end(cv);
            // The layer paint is set even when the draw failed and null is returned.
            motionBlurNode.setLayerPaint(blurPaint);
        }
    }

    @Override
    public void setProgress(float progress) {
        if (null != strengthParam) {
            strengthParam.setProgress(progress);
        }
        if (null != radiusParam) {
            radiusParam.setProgress(progress);
        }
    }
}
