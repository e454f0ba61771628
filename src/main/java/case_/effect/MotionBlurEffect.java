/*
 * Applies a directional blur from an animated angle and strength. setProgress advances both
 * animations. render turns their current values into a BlurMaskFilter on a layer paint, draws the
 * content through it into a render node, and returns the node. It returns null when either
 * animation is missing or nothing was drawn.
 */
package case_.effect;

import com.alvaza.graphics.BlurMaskFilter;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

import animation.Animatable;
import model.EffectModel;
import render.FrameContext;
import value.FloatValueHolder;

class MotionBlurEffect extends EffectRenderer.BaseEffect {
   public Animatable<Float, Float> angleAnimation;
   public Animatable<Float, Float> strengthAnimation;
   public Paint layerPaint;
   public RenderNode renderNode;

   public MotionBlurEffect(final EffectModel.EffectDescriptor descriptor) {
      super(descriptor, 1);
      this.layerPaint = new Paint();
      this.renderNode = RenderNode.create("MotionBlur");
      // Needs at least two parameters: the first is read as the angle and the second as the
      // strength, and a non-float one leaves its animation null.
      if (descriptor.getParams().size() > 1) {
         EffectModel.EffectParam value = descriptor.getParams().get(0);
         if (value instanceof EffectModel.FloatParam) {
            this.angleAnimation = ((FloatValueHolder)((EffectModel.FloatParam)value).getValue()).createAnimation();
         }
         value = descriptor.getParams().get(1);
         if (value instanceof EffectModel.FloatParam) {
            this.strengthAnimation = ((FloatValueHolder)((EffectModel.FloatParam)value).getValue()).createAnimation();
         }
      }
   }

   @Override
   public RenderNode render(final FrameContext frameContext, final boolean invalidate) {
      if (this.angleAnimation == null || this.strengthAnimation == null) {
         return null;
      }
      final float floatValue = this.strengthAnimation.getValue().floatValue();
      if (floatValue > 0.0f) {
         // Strength is mapped from 0 to 100 onto 0 to 0.21, so 50 gives 0.105; the angle is
         // floored to an int, so 45.9 becomes 45 and -0.5 becomes -1.
         this.layerPaint.setMaskFilter(new BlurMaskFilter(floatValue / 100.0f * 0.21f, (int)Math.floor(this.angleAnimation.getValue().floatValue())));
      }
      else {
         // A strength of zero or below clears the filter, so the content is still drawn, just
         // unblurred.
         this.layerPaint.setMaskFilter(null);
      }
      frameContext.prepare(invalidate);
      final Canvas start = this.renderNode.start(frameContext.getWidth(), frameContext.getHeight());
      boolean drawn;
      try {
         drawn = frameContext.drawContent(start, this.layerPaint);
      }
      catch (Throwable throwable) {
         // The node is ended and given its paint before rethrowing so recording never stays open.
         this.renderNode.end(start);
         this.renderNode.setLayerPaint(this.layerPaint);
         throw throwable;
      }
      if (!drawn) {
         this.renderNode.end(start);
         this.renderNode.setLayerPaint(this.layerPaint);
         return null;
      }
      this.renderNode.end(start);
      this.renderNode.setLayerPaint(this.layerPaint);
      return this.renderNode;
   }

   @Override
   public void setProgress(final float time) {
      if (this.strengthAnimation != null) {
         this.strengthAnimation.setProgress(time);
      }
      if (this.angleAnimation != null) {
         this.angleAnimation.setProgress(time);
      }
   }
}
