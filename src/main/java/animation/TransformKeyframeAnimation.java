/*
 * Builds an animation for each transform property that a TransformData supplies and folds their
 * current values into one reusable Matrix. The constructor turns each present property into an
 * AnimatableValue and leaves absent ones null. addAnimationsToLayer hands all nine to a layer,
 * setListener subscribes one listener to each non-null animation, and setProgress pushes one
 * progress value into each non-null animation. After progress is set, getMatrix or
 * getMatrixForRepeater reads the current values and rebuilds the shared matrix field from scratch.
 * Both methods return that same instance, so a result that is kept changes on the next call.
 */
package animation;

import android.graphics.PointF;

import com.alvaza.graphics.Matrix;

import imagelayer.BaseLayer;
import model.TransformData;
import value.ScaleValue;

/**
 * This object takes a bunch of animatable values and accumulates them into a single matrix.
 */
public class TransformKeyframeAnimation {

  public AnimatableValue anchorPoint;
  public AnimatableValue position;
  public AnimatableValue scale;
  public AnimatableValue rotation;
  public AnimatableFloatValue skew;
  public AnimatableFloatValue skewAngle;
  public AnimatableValue startOpacity;
  public AnimatableValue endOpacity;
  public AnimatableValue opacity;

  /**
   * Reset and rebuilt by every getMatrix and getMatrixForRepeater call and returned by both, so a
   * caller that needs a result to last must copy it before calling either method again.
   */
  public final Matrix matrix = new Matrix();
  // Used for skew
  public final Matrix rotationMatrix;
  public final Matrix skewMatrix;
  public final Matrix reverseRotationMatrix;
  /**
   * Nine-entry buffer handed to setValues, filled three times per getMatrix call; like the three
   * matrices above, it is allocated only when a skew property exists and is null otherwise.
   */
  public final float[] matrixValues;

  /**
   * Each present property becomes an animation through createAnimation; the skew and skew angle
   * results are cast to AnimatableFloatValue so getMatrix can read them with getFloatValue.
   */
  public TransformKeyframeAnimation(TransformData transform) {
    anchorPoint = transform.getAnchorPoint() == null ? null : transform.getAnchorPoint().createAnimation();
    position = transform.getPosition() == null ? null : transform.getPosition().createAnimation();
    scale = transform.getScale() == null ? null : transform.getScale().createAnimation();
    rotation = transform.getRotation() == null ? null : transform.getRotation().createAnimation();
    skew = transform.getSkew() == null ? null : (AnimatableFloatValue) transform.getSkew().createAnimation();
    // The skew scratch matrices and buffer exist only with a skew animation; getMatrix touches
    // them only inside its skew branch, so the null case never reaches them.
    if (skew != null) {
      rotationMatrix = new Matrix();
      skewMatrix = new Matrix();
      reverseRotationMatrix = new Matrix();
      matrixValues = new float[9];
    } else {
      rotationMatrix = null;
      skewMatrix = null;
      reverseRotationMatrix = null;
      matrixValues = null;
    }
    skewAngle = transform.getSkewAngle() == null ? null :
        (AnimatableFloatValue) transform.getSkewAngle().createAnimation();
    // With no start opacity this field keeps its default null, the same outcome as the explicit
    // else branches below.
    if (transform.getStartOpacity() != null) {
      startOpacity = transform.getStartOpacity().createAnimation();
    }
    if (transform.getEndOpacity() != null) {
      endOpacity = transform.getEndOpacity().createAnimation();
    }else{
      endOpacity = null;
    }
    if (transform.getOpacity() != null) {
      opacity = transform.getOpacity().createAnimation();
    }else {
      opacity = null;
    }
  }

  /**
   * Scales each step by amount: translation is multiplied by it, scale is raised to its power, and
   * rotation is multiplied by it around the anchor point, or around 0,0 without one. Skew and the
   * negative anchor translation of getMatrix are not applied here. For example, position (10, 0),
   * scale 2 and amount 3 give a translation of (30, 0) and a scale factor of 8.
   */
  public Matrix getMatrixForRepeater(float amount) {
    PointF position = this.position == null ? null : (PointF) this.position.getValue();
    ScaleValue scale = this.scale == null ? null : (ScaleValue) this.scale.getValue();
    matrix.reset();
    if (position != null) {
      matrix.preTranslate(position.x * amount, position.y * amount);
    }
    if (scale != null) {
      // Math.pow compounds the scale: scaleX 0.5 with amount 2 gives 0.25, and amount 0 gives 1,
      // leaving that axis unscaled.
      double scaleX = Math.pow(scale.getScaleX(), amount);
      double scaleY = Math.pow(scale.getScaleY(), amount);
      matrix.preScale((float) scaleX, (float) scaleY);
    }
    if (rotation != null) {
      // Here rotation is read through getValue and unboxed from Float, whereas getMatrix reads it
      // through getFloatValue.
      float rotation = (Float) this.rotation.getValue();
      PointF anchorPoint = this.anchorPoint == null ? null : (PointF) this.anchorPoint.getValue();
      matrix.preRotate(rotation * amount, anchorPoint == null ? 0f : anchorPoint.x,
          anchorPoint == null ? 0f : anchorPoint.y);
    }
    return matrix;
  }

  /**
   * Zeroes all nine entries so each matrix built in getMatrix starts from a clean buffer;
   * matrixValues is null without skew, so this is only called inside the skew branch.
   */
  public final void clearMatrixValues() {
    for (int i = 0; i < 9; i++) {
      matrixValues[i] = 0;
    }
  }

  /**
   * Passes all nine fields to the layer, null ones included, with no null check, unlike
   * setListener and setProgress; BaseLayer.addAnimation decides what a null argument does.
   */
  public void addAnimationsToLayer(BaseLayer layer) {
    layer.addAnimation(startOpacity);
    layer.addAnimation(endOpacity);
    layer.addAnimation(opacity);
    layer.addAnimation(anchorPoint);
    layer.addAnimation(position);
    layer.addAnimation(scale);
    layer.addAnimation(rotation);
    layer.addAnimation(skew);
    layer.addAnimation(skewAngle);
  }

  /**
   * Registers the same listener on each non-null animation, so a change in any one property
   * notifies it.
   */
  public void setListener(final AnimatableValue.AnimatableValueListener listener) {
    if (startOpacity != null) {
      startOpacity.addUpdateListener(listener);
    }
    if (endOpacity != null) {
      endOpacity.addUpdateListener(listener);
    }
    if (opacity != null) {
      opacity.addUpdateListener(listener);
    }

    if (anchorPoint != null) {
      anchorPoint.addUpdateListener(listener);
    }
    if (position != null) {
      position.addUpdateListener(listener);
    }
    if (scale != null) {
      scale.addUpdateListener(listener);
    }
    if (rotation != null) {
      rotation.addUpdateListener(listener);
    }
    if (skew != null) {
      skew.addUpdateListener(listener);
    }
    if (skewAngle != null) {
      skewAngle.addUpdateListener(listener);
    }
  }

  public AnimatableValue getOpacity() {
    return opacity;
  }

  /**
   * Call this before getMatrix so that the values it reads come from this progress.
   */
  public void setProgress(float progress) {
    if (startOpacity != null) {
      startOpacity.setProgress(progress);
    }
    if (endOpacity != null) {
      endOpacity.setProgress(progress);
    }

    if (opacity != null) {
      opacity.setProgress(progress);
    }

    if (anchorPoint != null) {
      anchorPoint.setProgress(progress);
    }
    if (position != null) {
      position.setProgress(progress);
    }
    if (scale != null) {
      scale.setProgress(progress);
    }
    if (rotation != null) {
      rotation.setProgress(progress);
    }
    if (skew != null) {
      skew.setProgress(progress);
    }
    if (skewAngle != null) {
      skewAngle.setProgress(progress);
    }
  }

  /**
   * Rebuilds the shared matrix through pre-concatenated calls in this order: position, rotation,
   * the skew block, scale, then the negated anchor point. A step is skipped when its property is
   * absent or holds its identity value (zero offset, zero rotation, scale 1 on both axes), because
   * that step would not change the matrix.
   */
  public Matrix getMatrix() {
    matrix.reset();
    if (position != null) {
      PointF position = (PointF) this.position.getValue();
      if (position.x != 0 || position.y != 0) {
        matrix.preTranslate(position.x, position.y);
      }
    }

    if (rotation != null) {
      float rotation = ((AnimatableFloatValue) this.rotation).getFloatValue();
      if (rotation != 0f) {
        matrix.preRotate(rotation);
      }
    }

    // With no skewAngle, angle is 0 and mCos is 1; a skewAngle of 0 gives the same pair within
    // rounding, since the cosine and sine of 90 degrees are 0 and 1.
    if (skew != null) {
      float angle = skewAngle == null ? 0f : (float) Math.cos(Math.toRadians(-skewAngle.getFloatValue() + 90));
      float mCos = skewAngle == null ? 1f : (float) Math.sin(Math.toRadians(-skewAngle.getFloatValue() + 90));
      // Skew is read in degrees; 45 gives aTan of about 1, and values near 90 make the tangent
      // grow without bound.
      float aTan = (float) Math.tan(Math.toRadians(skew.getFloatValue()));

      clearMatrixValues();
      matrixValues[0] = angle;
      matrixValues[1] = mCos;
      matrixValues[3] = -mCos;
      matrixValues[4] = angle;
      matrixValues[8] = 1f;
      // rotationMatrix puts angle and mCos in the top row and -mCos and angle below;
      // reverseRotationMatrix further down uses the opposite signs off the diagonal.
      rotationMatrix.setValues(matrixValues);

      clearMatrixValues();
      matrixValues[0] = 1f;
      matrixValues[3] = aTan;
      matrixValues[4] = 1f;
      matrixValues[8] = 1f;
      skewMatrix.setValues(matrixValues);

      clearMatrixValues();
      matrixValues[0] = angle;
      matrixValues[1] = -mCos;
      matrixValues[3] = mCos;
      matrixValues[4] = angle;
      matrixValues[8] = 1f;
      reverseRotationMatrix.setValues(matrixValues);

      // Combines the three matrices into reverseRotationMatrix and then folds that single product
      // into matrix, so the skew lands between rotation and scale.
      skewMatrix.preConcat(rotationMatrix);
      reverseRotationMatrix.preConcat(skewMatrix);
      matrix.preConcat(reverseRotationMatrix);
    }

    if (scale != null) {
      ScaleValue scale = (ScaleValue) this.scale.getValue();
      if (scale.getScaleX() != 1f || scale.getScaleY() != 1f) {
        matrix.preScale(scale.getScaleX(), scale.getScaleY());
      }
    }


    if (anchorPoint != null) {
      PointF anchorPoint = (PointF) this.anchorPoint.getValue();
      // For anchor (50, 20) this adds a translation of (-50, -20) as the last pre-concatenated
      // step.
      if (anchorPoint.x != 0 || anchorPoint.y != 0) {
        matrix.preTranslate(-anchorPoint.x, -anchorPoint.y);
      }
    }

    return matrix;
  }

  public AnimatableValue getStartOpacity() {
    return startOpacity;
  }

  public AnimatableValue getEndOpacity() {
    return endOpacity;
  }
}
