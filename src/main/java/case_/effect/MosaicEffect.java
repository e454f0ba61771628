/*
 * Applies a mosaic-style filter whose two sizes are animated. The constructor reads the first two
 * parameters as float animations and setProgress advances them. render builds a BlurMaskFilter
 * from their current values, draws the content through a layer paint carrying it into a render
 * node, and returns that node.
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

class MosaicEffect extends EffectRenderer.BaseEffect {
   public Animatable<Float, Float>[] blockSizeAnimations;
   public RenderNode renderNode;
   public Paint layerPaint;

   public MosaicEffect(final EffectModel.EffectDescriptor descriptor) {
      super(descriptor, 1);
      this.layerPaint = new Paint();
      this.renderNode = RenderNode.create("Mosaic");
      // With fewer than two parameters the array stays null and render returns null for every
      // frame.
      if (descriptor.getParams().size() > 1) {
         this.blockSizeAnimations = new Animatable[2];
         for (int i = 0; i < 2; ++i) {
            final EffectModel.EffectParam value = descriptor.getParams().get(i);
            // A non-float parameter leaves its slot null, which render treats as missing and
            // answers with null.
            if (value instanceof EffectModel.FloatParam) {
               this.blockSizeAnimations[i] = ((FloatValueHolder)((EffectModel.FloatParam)value).getValue()).createAnimation();
            }
         }
      }
   }

   @Override
   public RenderNode render(final FrameContext frameContext, final boolean invalidate) {
      if (this.blockSizeAnimations != null && this.blockSizeAnimations.length >= 2
            && this.blockSizeAnimations[0] != null && this.blockSizeAnimations[1] != null) {
         // Sizes are truncated to whole numbers before the filter is built, so 12.7 becomes 12.0;
         // a new filter is made on every render.
         final float n = this.blockSizeAnimations[0].getValue().intValue();
         final float n2 = this.blockSizeAnimations[1].getValue().intValue();
         this.layerPaint.setMaskFilter(new BlurMaskFilter(false, n, n2));
         frameContext.prepare(invalidate);
         final Canvas start = this.renderNode.start(frameContext.getWidth(), frameContext.getHeight());
         boolean drawn;
         try {
            // The same paint is used for drawing and as the node's layer paint.
            drawn = frameContext.drawContent(start, this.layerPaint);
         }
         catch (Throwable throwable) {
            // Ending the node before rethrowing keeps recording closed when drawing fails.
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
      return null;
   }

   @Override
   public void setProgress(final float time) {
      if (this.blockSizeAnimations != null) {
         final Animatable<Float, Float>[] animations = this.blockSizeAnimations;
         for (int length = animations.length, i = 0; i < length; ++i) {
            if (animations[i] != null) {
               animations[i].setProgress(time);
            }
         }
      }
   }
}
