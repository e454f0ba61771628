/*
 * Blurs the layer content using separate horizontal and vertical amounts from the first two
 * parameters, each an animated float reference. render truncates both amounts to whole numbers and
 * builds a new blur mask filter on every frame. It uses one paint both to draw the content and as
 * the node's layer paint.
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

class MosaicEffect extends Effects.BaseEffect {

    public Paint blurPaint = new Paint();
    public RenderNode mosaicNode = RenderNode.create("Mosaic");
    /**
     * Index 0 holds the horizontal amount and index 1 the vertical amount.
     */
    public AnimatableValue[] inputParams;

    public MosaicEffect(EffectSpec spec) {
        super(spec, 1);
        // At least two parameters are required, and only the first two are read.
        if (spec.getParams().size() > 1) {
            inputParams = new AnimatableValue[2];
            for (int i = 0; i < 2; i++) {
                // A parameter that is not a reference leaves its slot null, and render then
                // returns null.
                EffectParam param = (EffectParam) spec.getParams().get(i);
                if (param instanceof ReferenceParam) {
                    FloatPropertyRef ref = (FloatPropertyRef)((ReferenceParam)param).getValue();
                    inputParams[i] = (AnimatableValue) ref.getAnimatable();
                }
            }
        }
    }

    @Override
    public RenderNode render(RenderContext context, boolean preview) {
        if (null == inputParams || inputParams.length < 2) {
            return null;
        }
        if (null == inputParams[0] || null == inputParams[1]) {
            return null;
        }

        // intValue truncates toward zero before widening back to float, so 3.7 becomes 3.0 and
        // -2.5 becomes -2.0.
        float hBlurAmount = ((Float)inputParams[0].getValue()).intValue();
        float vBlurAmount = ((Float)inputParams[1].getValue()).intValue();

        blurPaint.setMaskFilter(new BlurMaskFilter(false, hBlurAmount, vBlurAmount));

        context.setPreview(preview);
        Canvas cv = mosaicNode.start(context.getWidth(), context.getHeight());
        try {
            // The blur paint is used for the content draw here and is also set as the layer paint
            // in the finally block.
            boolean result = context.drawContent(cv, blurPaint);

            if (!result) {
                return null;
            }
            return mosaicNode;
        } finally {
            mosaicNode.end(cv);
            mosaicNode.setLayerPaint(blurPaint);
        }
    }

    @Override
    public void setProgress(float progress) {
        if (null != inputParams) {
            for (AnimatableValue input : inputParams) {
                if (null != input) {
                    input.setProgress(progress);
                }
            }
        }
    }
}
