/*
 * Renders the layer in two passes to desaturate it and remap its colors. The first pass draws the
 * content into contentNode through a saturation matrix. The second pass builds a per-channel
 * scale-and-offset matrix from the start and end colors and draws the content again while
 * saturation is below 1. It then draws contentNode through that matrix into colorMatrixNode, which
 * is returned. Each color can be fixed or animated, and the saturation comes from a referenced
 * animated float.
 */
package effects;

import android.graphics.ColorMatrix;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.ColorMatrixColorFilter;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

import animation.AnimatableValue;
import param.EffectModel.EffectParam;
import param.EffectModel.EffectSpec;
import param.EffectModel.FloatArrayParam;
import param.EffectModel.ReferenceParam;
import param.EffectModel.ValueParam;
import render.RenderContext;
import source.FloatParamSource;
import source.FloatPropertyRef;

import java.util.List;

class SaturationEffect extends Effects.BaseEffect {

    public RenderNode colorMatrixNode = RenderNode.create("colorMatrix");
    public RenderNode contentNode = RenderNode.create("content");

    public final ColorMatrix saturationMatrix = new ColorMatrix();
    public final ColorMatrixColorFilter saturationFilter = new ColorMatrixColorFilter(saturationMatrix);

    public final ColorMatrix scaleMatrix = new ColorMatrix();
    public final ColorMatrixColorFilter scaleFilter = new ColorMatrixColorFilter(scaleMatrix);
    public Paint contentPaint = new Paint();
    public Paint nodePaint = new Paint();

    /**
     * Set from a reference parameter at any position; if several exist, the last one wins.
     */
    public AnimatableValue saturationParam;
    public AnimatableValue startColorParam;
    public AnimatableValue endColorParam;

    public float[] startColor;
    public float[] endColor;

    public SaturationEffect(EffectSpec spec) {
        super(spec, 1);
        // Counts every parameter, so only array or value parameters at positions 0 and 1 become
        // the start and end colors.
        int i = 0;
        for (EffectParam param : (List<EffectParam>) spec.getParams()) {
            if (param instanceof ReferenceParam) {
                saturationParam = ((FloatPropertyRef) ((ReferenceParam) param).getValue()).getAnimatable();
            } else if (param instanceof FloatArrayParam) {
                if (i == 0) {
                    startColor = (float[]) ((FloatArrayParam) param).getValue();
                } else if (i == 1) {
                    endColor = (float[]) ((FloatArrayParam) param).getValue();
                }
            } else if (param instanceof ValueParam) {
                if (i == 0) {
                    startColorParam = ((FloatParamSource) ((ValueParam) param).getValue()).getAnimatable();
                } else if (i == 1) {
                    endColorParam = ((FloatParamSource) ((ValueParam) param).getValue()).getAnimatable();
                }
            }

            i++;
        }
    }

    @Override
    public RenderNode render(RenderContext context, boolean preview) {
        // A percentage scaled to 0–1, so 100 gives 1.0. With no parameter the value is 0.
        float saturation = null != saturationParam ? (Float) saturationParam.getValue() / 100.0f : 0.0f;
        context.setPreview(preview);

        Canvas canvas = contentNode.start(context.getWidth(), context.getHeight());
        // setSaturation(1 - s) leaves colors unchanged at s = 0 and makes them grayscale at s = 1.
        saturationMatrix.setSaturation(1.0f - saturation);
        // Pushes the updated matrix into the filter before the paint is used.
        saturationFilter.setColorMatrix(saturationMatrix);
        contentPaint.setColorFilter(saturationFilter);
        boolean result = context.drawContent(canvas, contentPaint);
        // The recording is ended on both branches so contentNode is closed before any return.
        if (!result) {
            contentNode.end(canvas);
            return null;
        } else {
            contentNode.end(canvas);
        }

        canvas = colorMatrixNode.start(context.getWidth(), context.getHeight());
        float[] start = getStartColor();
        float[] end = getEndColor();
        // Reset to identity, so without both colors the second pass applies no change.
        scaleMatrix.reset();
        if (start != null && end != null) {
            // For example, start (0.2, 0.2, 0.2) and end (1.0, 0.5, 0.2) give scales of 0.8, 0.3
            // and 0.0.
            float rScale = end[0] - start[0];
            float gScale = end[1] - start[1];
            float bScale = end[2] - start[2];

            // The alpha scale is the saturation value itself, so at 0 saturation the alpha
            // diagonal is 0.
            scaleMatrix.setScale(rScale, gScale, bScale, saturation);
            // Indices 4, 9 and 14 are the offset column of the red, green and blue rows; a start
            // channel of 0.2 gives an offset of 60.
            float[] m = scaleMatrix.getArray();
            m[4] = start[0] * 300.0f;
            m[9] = start[1] * 300.0f;
            m[14] = start[2] * 300.0f;
        }
        scaleFilter.setColorMatrix(scaleMatrix);
        // A second direct draw with the saturation paint, made only while saturation is below 1;
        // its result is ignored.
        if (saturation < 1.0f) {
            context.drawContent(canvas, contentPaint);
        }
        nodePaint.setColorFilter(scaleFilter);
        // Layers the recorded content on top through the scale filter.
        canvas.drawNode(contentNode, nodePaint);
        colorMatrixNode.end(canvas);
        return colorMatrixNode;
    }

    @Override
    public void setProgress(float progress) {
        if (null != saturationParam) {
            saturationParam.setProgress(progress);
        }
        if (null != startColorParam) {
            startColorParam.setProgress(progress);
        }
        if (null != endColorParam) {
            endColorParam.setProgress(progress);
        }
    }

    /**
     * An animated value takes priority over the fixed array; the result is null when neither is
     * set.
     */
    public final float[] getStartColor() {
        if (null != startColorParam) {
            return (float[]) startColorParam.getValue();
        }

        return startColor;
    }

    public final float[] getEndColor() {
        if (null != endColorParam) {
            return (float[]) endColorParam.getValue();
        }

        return endColor;
    }
}
