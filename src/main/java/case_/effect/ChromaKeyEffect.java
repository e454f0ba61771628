/*
 * Keys a color out of a layer's content: it resolves a key color and a tolerance, each fixed or
 * animated, turns them into a mask filter on a layer paint, and records the content into a render
 * node that carries that paint. setProgress advances the animations and render reads their current
 * values, so a frame's progress must be set before it is rendered. The built filter is cached
 * together with the color and tolerance it came from.
 */
package case_.effect;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;
import com.alvaza.graphics.TypedMaskFilter;
import com.alvaza.models.VisualFilterConfig;

import animation.Animatable;
import model.EffectModel;
import render.FrameContext;
import util.ColorUtil;
import value.FloatValueHolder;
import value.VectorValueSource;

class ChromaKeyEffect extends EffectRenderer.BaseEffect {
   public RenderNode renderNode;
   public Paint layerPaint;
   public int lastKeyColor;
   public Animatable<float[], float[]> keyColorAnimation;
   public Animatable<Float, Float> toleranceAnimation;
   public float[] keyColorValues;
   public float lastTolerance;
   public TypedMaskFilter maskFilter;

   public ChromaKeyEffect(final EffectModel.EffectDescriptor descriptor) {
      super(descriptor, 1);
      this.layerPaint = new Paint();
      this.renderNode = RenderNode.create("Keylight");
      // These starting values make the first render always build a filter: NaN never compares
      // equal, so the tolerance check passes on the first call whatever the key color is.
      this.lastKeyColor = -1;
      this.lastTolerance = Float.NaN;
      // With one parameter or none, no color source is set and render returns null for every
      // frame.
      if (descriptor.getParams().size() > 1) {
         final EffectModel.EffectParam colorParam = descriptor.findParam("Keylight 906-0004");
         if (colorParam instanceof EffectModel.FloatArrayParam) {
            // An animated color, when one is present, takes priority over this fixed array in
            // getKeyColor.
            this.keyColorValues = ((EffectModel.FloatArrayParam)colorParam).getValue();
         }
         else if (colorParam instanceof EffectModel.VectorParam) {
            this.keyColorAnimation = ((VectorValueSource)((EffectModel.VectorParam)colorParam).getValue()).createAnimation();
         }
         final EffectModel.EffectParam toleranceParam = descriptor.findParam("Keylight 906-0005");
         if (toleranceParam instanceof EffectModel.FloatParam) {
            this.toleranceAnimation = ((FloatValueHolder)((EffectModel.FloatParam)toleranceParam).getValue()).createAnimation();
         }
      }
   }

   @Override
   public RenderNode render(final FrameContext frameContext, final boolean invalidate) {
      // Without a key color there is nothing to key, so no node is produced; a missing tolerance
      // alone is fine because getTolerance falls back to 50.
      if (this.keyColorAnimation == null && this.keyColorValues == null) {
         return null;
      }
      final int keyColor = this.getKeyColor();
      final float tolerance = this.getTolerance();
      // Rebuild the mask filter only when the key color or tolerance changed.
      if (this.getKeyColor() != this.lastKeyColor || tolerance != this.lastTolerance) {
         // One specific key color gets a separate filter type with no chroma-key settings; every
         // other color gets a configured filter.
         if (keyColor == -16777216) {
            this.maskFilter = new TypedMaskFilter(65561);
         }
         else {
            final VisualFilterConfig.ChromaKey chromaKey = new VisualFilterConfig.ChromaKey(keyColor);
            chromaKey.setMode(2);
            // Tolerance is on a 0 to 100 scale and both threshold and shadow take it as a
            // fraction: the default 50 gives 0.5 for each.
            chromaKey.setThreshold(tolerance / 100.0f);
            chromaKey.setShadow(tolerance / 100.0f);
            this.maskFilter = new TypedMaskFilter(65560, chromaKey.build());
         }
         this.lastKeyColor = keyColor;
         this.lastTolerance = tolerance;
      }
      // drawContent gets a null paint, so the filter reaches the output only through this paint
      // being set as the node's layer paint.
      this.layerPaint.setMaskFilter(this.maskFilter);
      frameContext.prepare(invalidate);
      final Canvas start = this.renderNode.start(frameContext.getWidth(), frameContext.getHeight());
      boolean drawn;
      try {
         drawn = frameContext.drawContent(start, null);
      }
      catch (Throwable throwable) {
         // The node is ended and given its layer paint before rethrowing, so a failed draw never
         // leaves recording open.
         this.renderNode.end(start);
         this.renderNode.setLayerPaint(this.layerPaint);
         throw throwable;
      }
      // A false result from drawContent means nothing usable was drawn, so null is returned even
      // though the node was recorded.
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
      if (this.keyColorAnimation != null) {
         this.keyColorAnimation.setProgress(time);
      }
      if (this.toleranceAnimation != null) {
         this.toleranceAnimation.setProgress(time);
      }
   }

   /**
    * The order is animated color, then fixed array, then a built-in default color; element 3 is
    * passed to ColorUtil.argb first and elements 0 to 2 after it.
    */
   public final int getKeyColor() {
      if (this.keyColorAnimation != null) {
         final float[] array = this.keyColorAnimation.getValue();
         return ColorUtil.argb(array[3], array[0], array[1], array[2]);
      }
      if (this.keyColorValues != null) {
         return ColorUtil.argb(this.keyColorValues[3], this.keyColorValues[0], this.keyColorValues[1], this.keyColorValues[2]);
      }
      return -16711936;
   }

   public final float getTolerance() {
      if (this.toleranceAnimation != null) {
         return this.toleranceAnimation.getValue().floatValue();
      }
      return 50.0f;
   }
}
