/*
 * Desaturates a layer by an animated amount, then remaps its red, green and blue channels between
 * a "from" color and a "to" color. render records two nodes. contentNode holds the content drawn
 * through a saturation filter, and colorMatrixNode redraws that node through a scale-and-offset
 * color matrix and is the node returned. The matrices, filters and paints are kept as fields and
 * reconfigured on each render. setProgress must run first, since render reads the animations'
 * current values.
 */
package case_.effect;

import android.graphics.ColorMatrix;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.ColorMatrixColorFilter;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

import animation.Animatable;
import model.EffectModel;
import render.FrameContext;
import value.FloatValueHolder;
import value.VectorValueSource;

class SaturationScaleEffect extends EffectRenderer.BaseEffect {
   public Animatable<Float, Float> amountAnimation;
   public Animatable<float[], float[]> scaleFromAnimation;
   public Animatable<float[], float[]> scaleToAnimation;
   public float[] scaleFromValues;
   public float[] scaleToValues;
   public RenderNode colorMatrixNode = RenderNode.create("colorMatrix");
   public RenderNode contentNode = RenderNode.create("content");
   public final ColorMatrix saturationMatrix = new ColorMatrix();
   public final ColorMatrixColorFilter saturationFilter;
   public final ColorMatrix scaleMatrix;
   public final ColorMatrixColorFilter scaleFilter;
   public Paint contentPaint;
   public Paint scalePaint;

   public SaturationScaleEffect(final EffectModel.EffectDescriptor descriptor) {
      super(descriptor, 1);
      this.saturationFilter = new ColorMatrixColorFilter(this.saturationMatrix);
      this.scaleMatrix = new ColorMatrix();
      this.scaleFilter = new ColorMatrixColorFilter(this.scaleMatrix);
      this.contentPaint = new Paint();
      this.scalePaint = new Paint();
      // The index counts only color parameters, so "from" and "to" are read wherever the color
      // parameters sit among the others.
      int index = 0;
      // The first color parameter is the "from" value, the second the "to" value.
      for (final EffectModel.EffectParam effectParam : descriptor.getParams()) {
         // When there are several float parameters, each overwrites the one before, so the last
         // becomes the amount.
         if (effectParam instanceof EffectModel.FloatParam) {
            this.amountAnimation = ((FloatValueHolder)((EffectModel.FloatParam)effectParam).getValue()).createAnimation();
         }
         else if (effectParam instanceof EffectModel.FloatArrayParam) {
            if (index == 0) {
               this.scaleFromValues = ((EffectModel.FloatArrayParam)effectParam).getValue();
            }
            else if (index == 1) {
               this.scaleToValues = ((EffectModel.FloatArrayParam)effectParam).getValue();
            }
         }
         else if (effectParam instanceof EffectModel.VectorParam) {
            if (index == 0) {
               this.scaleFromAnimation = ((VectorValueSource)((EffectModel.VectorParam)effectParam).getValue()).createAnimation();
            }
            else if (index == 1) {
               this.scaleToAnimation = ((VectorValueSource)((EffectModel.VectorParam)effectParam).getValue()).createAnimation();
            }
         }
         // Color parameters past the second are still counted but never stored.
         if (effectParam instanceof EffectModel.FloatArrayParam || effectParam instanceof EffectModel.VectorParam) {
            ++index;
         }
      }
   }

   @Override
   public RenderNode render(FrameContext frameContext, boolean invalidate) {
      // The amount is a percentage: 25 gives 0.25, and the saturation set below is then 0.75.
      final float amount = this.amountAnimation.getValue().floatValue() / 100.0f;
      frameContext.prepare(invalidate);
      final Canvas start = this.contentNode.start(frameContext.getWidth(), frameContext.getHeight());
      this.saturationMatrix.setSaturation(1.0f - amount);
      this.saturationFilter.setColorMatrix(this.saturationMatrix);
      this.contentPaint.setColorFilter(this.saturationFilter);
      // Everything after this depends on drawContent: on false only contentNode is ended and null
      // returned, and colorMatrixNode is never started.
      if (frameContext.drawContent(start, this.contentPaint)) {
         this.contentNode.end(start);
         final Canvas start2 = this.colorMatrixNode.start(frameContext.getWidth(), frameContext.getHeight());
         final float[] scaleFrom = this.getScaleFrom();
         final float[] scaleTo = this.getScaleTo();
         // Resetting to identity first means that when either endpoint is missing, the scale pass
         // leaves colors unchanged.
         this.scaleMatrix.reset();
         if (scaleFrom != null && scaleTo != null) {
            // Each channel's scale is the to-minus-from difference and the alpha scale is the
            // amount: a from red of 0.2 and a to red of 0.8 give a red scale of 0.6.
            this.scaleMatrix.setScale(scaleTo[0] - scaleFrom[0], scaleTo[1] - scaleFrom[1], scaleTo[2] - scaleFrom[2], amount);
            final float[] array = this.scaleMatrix.getArray();
            // Indices 4, 9 and 14 are the offset column of the red, green and blue rows in the 4x5
            // array, so a from red of 0.2 gives a red offset of 60.
            array[4] = scaleFrom[0] * 300.0f;
            array[9] = scaleFrom[1] * 300.0f;
            array[14] = scaleFrom[2] * 300.0f;
         }
         this.scaleFilter.setColorMatrix(this.scaleMatrix);
         // Below a full amount the desaturated content is also drawn directly underneath, with the
         // scaled node, its alpha scaled by the amount, on top; at 1 or more only the scaled node
         // is drawn.
         if (amount < 1.0f) {
            frameContext.drawContent(start2, this.contentPaint);
         }
         this.scalePaint.setColorFilter(this.scaleFilter);
         start2.drawNode(this.contentNode, this.scalePaint);
         this.colorMatrixNode.end(start2);
         return this.colorMatrixNode;
      }
      // contentNode is still ended on failure so it is not left recording.
      this.contentNode.end(start);
      return null;
   }

   @Override
   public void setProgress(final float time) {
      if (this.amountAnimation != null) {
         this.amountAnimation.setProgress(time);
      }
      if (this.scaleFromAnimation != null) {
         this.scaleFromAnimation.setProgress(time);
      }
      if (this.scaleToAnimation != null) {
         this.scaleToAnimation.setProgress(time);
      }
   }

   /**
    * An animated "from" color takes priority over a fixed one; null when neither was given, which
    * skips the scale step.
    */
   public final float[] getScaleFrom() {
      if (this.scaleFromAnimation != null) {
         return this.scaleFromAnimation.getValue();
      }
      return this.scaleFromValues;
   }

   /**
    * The same priority applies to the "to" color, and a null here also skips the scale step.
    */
   public final float[] getScaleTo() {
      if (this.scaleToAnimation != null) {
         return this.scaleToAnimation.getValue();
      }
      return this.scaleToValues;
   }
}
