/*
 * Keys out one color from the layer content. The key color comes from a fixed float array or an
 * animated value found by name, and the tolerance comes from a referenced animated float. render
 * rebuilds the mask filter only when the color or tolerance differs from the previous frame. It
 * then draws the content into a node and, once recording ends, attaches the mask paint as that
 * node's layer paint.
 */
package effects;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;
import com.alvaza.graphics.TypedMaskFilter;
import com.alvaza.models.VisualFilterConfig;

import animation.AnimatableValue;
import param.EffectModel.EffectParam;
import param.EffectModel.EffectSpec;
import param.EffectModel.FloatArrayParam;
import param.EffectModel.ReferenceParam;
import param.EffectModel.ValueParam;
import render.RenderContext;
import source.FloatParamSource;
import source.FloatPropertyRef;
import util.ColorUtils2;

class ChromaKeyEffect extends Effects.BaseEffect {


    public Paint maskPaint = new Paint();
    public TypedMaskFilter chromaKeyFilter;
    public RenderNode keyLayerNode = RenderNode.create("Keylight");
    public AnimatableValue colorParam;
    public AnimatableValue toleranceParam;
    /**
     * A four-element color; getKeyColor passes element 3 to toColor first, followed by elements 0,
     * 1 and 2.
     */
    public float[] keySampleColor;

    public ChromaKeyEffect(EffectSpec spec) {
        super(spec, 1);
        // With one parameter or none, both color sources stay null and render returns null.
        if (spec.getParams().size() > 1) {
            // Only one of keySampleColor and colorParam is set from this parameter; getKeyColor
            // checks colorParam first.
            EffectParam param = spec.findParam("Keylight 906-0004");
            if (param instanceof FloatArrayParam) {
                keySampleColor = (float[]) ((FloatArrayParam) param).getValue();
            } else if (param instanceof ValueParam) {
                colorParam = (AnimatableValue)((FloatParamSource) ((ValueParam) param).getValue()).getAnimatable();
            }

            // The tolerance is read only from a reference parameter; any other kind leaves
            // getTolerance at its default of 50.
            param = spec.findParam("Keylight 906-0005");
            if (param instanceof ReferenceParam) {
                toleranceParam = (AnimatableValue)((FloatPropertyRef) ((ReferenceParam) param).getValue()).getAnimatable();
            }
        }
    }

    @Override
    public RenderNode render(RenderContext context, boolean preview) {
        // With no color source render stops here, so the opaque-green fallback in getKeyColor is
        // never reached from this method.
        if (null == colorParam && null == keySampleColor) {
            return null;
        }
        int keyColor = getKeyColor();
        float tolerance = getTolerance();
        // Rebuild the mask filter only when the key color or tolerance changed
        if (getKeyColor() != lastKeyColor || tolerance != lastTolerance) {
            // An opaque-black key gets a filter built from a type code alone; every other color
            // gets a filter built from a chroma-key config.
            if (keyColor == 0xFF000000) {
                chromaKeyFilter = new TypedMaskFilter(65561);
            } else {
                VisualFilterConfig.ChromaKey chromaKey = new VisualFilterConfig.ChromaKey(keyColor);
                chromaKey.setMode(2);
                // Tolerance is a percentage, so the default of 50 becomes 0.5 for both the
                // threshold and the shadow.
                chromaKey.setThreshold(tolerance / 100.0f);
                chromaKey.setShadow(tolerance / 100.0f);
                chromaKeyFilter =new TypedMaskFilter(65560, chromaKey.build());
            }

            lastKeyColor = keyColor;
            lastTolerance = tolerance;
        }

        // The paint is set on every frame, whether or not the filter was rebuilt.
        maskPaint.setMaskFilter(chromaKeyFilter);
        context.setPreview(preview);
        Canvas cv = keyLayerNode.start(context.getWidth(), context.getHeight());
        try {
            boolean result = context.drawContent(cv, null);
            if (!result) {
                return null;
            }
            return keyLayerNode;
        } finally {
            keyLayerNode.end(cv);
            // The layer paint is attached after recording ends, on the null-return path as well.
            keyLayerNode.setLayerPaint(maskPaint);
        }

    }

    @Override
    public void setProgress(float progress) {
        if (null != colorParam) {
            colorParam.setProgress(progress);
        }
        if (null != toleranceParam) {
            toleranceParam.setProgress(progress);
        }
    }

    /**
     * The starting values force a rebuild on the first render, because NaN is unequal to every
     * value, itself included. A NaN tolerance would therefore rebuild the filter on every frame.
     */
    public int lastKeyColor = -1;
    public float lastTolerance = Float.NaN;

    /**
     * An animated color takes priority over the fixed sample. Opaque green is returned only when
     * neither source is set.
     */
    public final int getKeyColor() {
        if (null != colorParam) {
            float[] color = (float[]) colorParam.getValue();
            return ColorUtils2.toColor(color[3], color[0], color[1], color[2]);
        } else if (null != keySampleColor) {
            float[] color = keySampleColor;
            return ColorUtils2.toColor(color[3], color[0], color[1], color[2]);
        }
        return 0xFF00FF00;
    }

    /**
     * A tolerance of 50 maps to a threshold and shadow of 0.5 in render.
     */
    public final float getTolerance() {
        if (null != toleranceParam) {
            return (Float) toleranceParam.getValue();
        }
        return 50.0f;
    }
}
