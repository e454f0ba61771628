/*
 * Warps a layer's content onto a quadrilateral given by four animated corner points. The
 * constructor builds one point animation per corner and creates the transform only if all four
 * exist. setProgress moves the corners, and draw feeds their current values to the transform,
 * which yields vertices, texture coordinates and indices that frameContext draws as a mesh. render
 * wraps draw by recording it into a render node created on first use.
 */
package case_.effect;

import android.graphics.PointF;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

import animation.Animatable;
import geometry.CornerPinTransform;
import model.EffectModel;
import render.FrameContext;
import value.PointValueHolder;

class CornerPinEffect extends EffectRenderer.BaseEffect {
   public RenderNode renderNode;
   public Animatable<PointF, PointF>[] cornerAnimations;
   public CornerPinTransform transform;

   public CornerPinEffect(final EffectModel.EffectDescriptor descriptor) {
      super(descriptor, 0);
      // Fewer than four parameters leaves both the array and the transform null, so draw returns
      // false and render returns null.
      if (descriptor.getParams().size() >= 4) {
         this.cornerAnimations = new Animatable[4];
         // Counts how many of the first four parameters are points; a non-point one leaves its
         // slot null.
         int n = 0;
         if (descriptor.getParams().get(0) instanceof EffectModel.PointParam) {
            this.cornerAnimations[0] = ((PointValueHolder)((EffectModel.PointParam)descriptor.getParams().get(0)).getValue()).createAnimation();
            ++n;
         }
         if (descriptor.getParams().get(1) instanceof EffectModel.PointParam) {
            this.cornerAnimations[1] = ((PointValueHolder)((EffectModel.PointParam)descriptor.getParams().get(1)).getValue()).createAnimation();
            ++n;
         }
         if (descriptor.getParams().get(2) instanceof EffectModel.PointParam) {
            this.cornerAnimations[2] = ((PointValueHolder)((EffectModel.PointParam)descriptor.getParams().get(2)).getValue()).createAnimation();
            ++n;
         }
         if (descriptor.getParams().get(3) instanceof EffectModel.PointParam) {
            this.cornerAnimations[3] = ((PointValueHolder)((EffectModel.PointParam)descriptor.getParams().get(3)).getValue()).createAnimation();
            ++n;
         }
         // The transform is only usable when all four corners are point parameters.
         if (n == 4) {
            this.transform = new CornerPinTransform();
         }
      }
   }

   @Override
   public RenderNode render(final FrameContext frameContext, final boolean invalidate) {
      if (!frameContext.hasContent()) {
         return null;
      }
      // The node is created on the first render that finds content and reused afterwards.
      if (this.renderNode == null) {
         this.renderNode = RenderNode.create("CornerPin");
      }
      frameContext.prepare(invalidate);
      final Canvas start = this.renderNode.start(frameContext.getWidth(), frameContext.getHeight());
      boolean drawn;
      try {
         // render draws through draw, so both paths share the same corner and mesh logic.
         drawn = this.draw(start, frameContext, null);
      }
      catch (Throwable throwable) {
         // Ending the node before rethrowing keeps recording closed when drawing fails.
         this.renderNode.end(start);
         throw throwable;
      }
      if (!drawn) {
         this.renderNode.end(start);
         return null;
      }
      this.renderNode.end(start);
      return this.renderNode;
   }

   @Override
   public void setProgress(final float time) {
      if (this.cornerAnimations == null) {
         return;
      }
      final Animatable<PointF, PointF>[] animations = this.cornerAnimations;
      for (int length = animations.length, i = 0; i < length; ++i) {
         final Animatable<PointF, PointF> animation = animations[i];
         // Slots stay null for corners that were not point parameters, so they are skipped here.
         if (animation != null) {
            animation.setProgress(time);
         }
      }
   }

   @Override
   public boolean draw(final Canvas canvas, final FrameContext frameContext, Paint paint) {
      // transform is non-null only when all four slots were filled, so the four getValue calls
      // below never meet an empty slot.
      if (frameContext != null && this.transform != null && frameContext.hasContent()) {
         // setCorners must come before update, which recomputes the mesh arrays read on the next
         // line.
         this.transform.setCorners(this.cornerAnimations[0].getValue(), this.cornerAnimations[1].getValue(), this.cornerAnimations[2].getValue(), this.cornerAnimations[3].getValue());
         this.transform.update();
         return frameContext.drawMesh(canvas, this.transform.getVertices(), this.transform.getTextureCoordinates(), this.transform.getIndices(), paint);
      }
      return false;
   }
}
