/*
 * Draws its input context into a reusable node through a radial blur filter built from an animated
 * radius, an inverted flag and an animated center. The constructor reads positional parameters 1,
 * 2 and 3 only when the list has at least four entries. Otherwise radius and center stay null and
 * render yields no node. setProgress advances whichever of radius and center exist.
 */
package effects;

import android.graphics.PointF;

import animation.AnimatableValue;

import com.alvaza.graphics.BlurMaskFilter;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

import property.FloatPropertyRef;
import property.PointArrayParamSource;

import render.RenderContext;

import spec.EffectSpec;

class RadialBlurEffect extends EffectChain.Effect
{
    public Paint blurPaint;
    public RenderNode blurNode;
    public AnimatableValue center;
    public boolean inverted;
    public AnimatableValue radius;

    @Override
    public RenderNode render(final RenderContext renderContext, final boolean bypass) {
        // Without both values this effect produces no node. In EffectChain a null at an
        // intermediate step leaves the previous context in use, and a null at the last step fails
        // the draw.
        if (this.radius == null || this.center == null) {
            return null;
        }
        float blurRadius = (Float) this.radius.getValue();
        if (this.inverted) {
            // When inverted, the radius is read as a percentage scaled by 0.55; a value of 50
            // becomes 50 / 100 * 0.55 = 0.275.
            blurRadius = blurRadius / 100.0f * 0.55f;
        }
        if (blurRadius > 0.0f) {
            final PointF centerPoint = (PointF)this.center.getValue();
            // The center is passed as fractions of the context size; a center of (540, 960) in a
            // 1080 by 1920 context gives (0.5, 0.5).
            this.blurPaint.setMaskFilter(new BlurMaskFilter(blurRadius, this.inverted, centerPoint.x / renderContext.getWidth(), centerPoint.y / renderContext.getHeight()));
        }
        else {
            this.blurPaint.setMaskFilter(null);
        }
        renderContext.setBypass(bypass);
        final Canvas start = this.blurNode.start(renderContext.getWidth(), renderContext.getHeight());
        try {
            // A null return still runs the finally block, so the recording is always ended and the
            // paint attached.
            if (!renderContext.drawWrapped(start, this.blurPaint)) {
                return null;
            }
            return this.blurNode;
        }
        finally {
            this.blurNode.end(start);
            this.blurNode.setLayerPaint(this.blurPaint);
        }
    }

    @Override
    public void setProgress(final float progress) {
        if (this.radius != null) {
            this.radius.setProgress(progress);
        }
        if (this.center != null) {
            this.center.setProgress(progress);
        }
    }

    public RadialBlurEffect(final EffectSpec.EffectParamList effectParamList) {
        super(effectParamList, 1);
        this.inverted = false;
        this.blurPaint = new Paint();
        this.blurNode = RenderNode.create("RadialBlur");
        // Fewer than four parameters leaves radius and center null, which disables rendering.
        if (effectParamList.getParams().size() < 4) {
            return;
        }
        final EffectSpec.EffectParam radiusParam = (EffectSpec.EffectParam)effectParamList.getParams().get(1);
        if (radiusParam instanceof EffectSpec.ReferenceParam) {
            this.radius = ((FloatPropertyRef)((EffectSpec.ReferenceParam)radiusParam).getValue()).getAnimatable();
        }
        final EffectSpec.EffectParam centerParam = (EffectSpec.EffectParam)effectParamList.getParams().get(2);
        if (centerParam instanceof EffectSpec.ArrayProperty) {
            this.center = ((PointArrayParamSource)((EffectSpec.ArrayProperty)centerParam).getValue()).getAnimatable();
        }
        final EffectSpec.EffectParam invertParam = (EffectSpec.EffectParam)effectParamList.getParams().get(3);
        // The assignment negates the same value the condition requires to be false, so a false
        // parameter sets inverted to true and a true parameter leaves it false.
        if (invertParam instanceof EffectSpec.BoolProperty && !(boolean)((EffectSpec.BoolProperty)invertParam).getValue()) {
            this.inverted = !(boolean)((EffectSpec.BoolProperty)invertParam).getValue();
        }
    }
}
