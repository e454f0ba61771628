/*
 * Serves as the base for per-type animation parameters that round-trip through a byte array.
 * marshall writes the type ordinal, the interpolation ordinal and then the subclass fields;
 * unmarshall reads the two ordinals back and hands the rest to the matching subclass. Only EXPAND
 * is recognized, so any other type unmarshalls to null. Expand carries a direction and a reverse
 * flag and computes an anchor point from a draw rectangle.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.PointF;
import android.graphics.Rect;

import com.alvaza.internal.editor.utils.ParcelEx;

public abstract class AnimationParameters {

  protected final VisualM.AnimationType animationType;

  protected final VisualM.AnimationInterpolation interpolation;

  protected int anchorPointRectMode;

  public AnimationParameters(VisualM.AnimationType type, VisualM.AnimationInterpolation interpolation) {
    this.animationType = type;
    this.interpolation = interpolation;
    anchorPointRectMode = 0;
  }

  public static AnimationParameters unmarshall(byte[] data, int offset, int length) {
    ParcelEx parcelEx = null;
    try {
      parcelEx = ParcelEx.obtain();
      parcelEx.unmarshallAndReset(data, offset, length);
      VisualM.AnimationType animationType = VisualM.AnimationType.valueOf(parcelEx.readInt());
      VisualM.AnimationInterpolation animationInterpolation =
          VisualM.AnimationInterpolation.valueOf(parcelEx.readInt());
      // Any type other than EXPAND returns null, after the parcel is recycled in finally.
      if (animationType == VisualM.AnimationType.EXPAND) {
        return new Expand(animationInterpolation).readFromParcel(parcelEx);
      }
      return null;
    } finally {
      // Recycles the parcel on every path, including when a read throws.
      if (null != parcelEx) {
        parcelEx.recycle();
      }
    }
  }

  public abstract boolean calcAnchorPoint(PointF anchorPoint, Rect drawRect, Rect videoRect);

  public VisualM.AnimationInterpolation getInterpolation() {
    return interpolation;
  }

  public byte[] marshall() {
    ParcelEx parcelEx = null;
    try {
      parcelEx = ParcelEx.obtain();
      parcelEx.writeInt(animationType.ordinal());
      parcelEx.writeInt(interpolation.ordinal());
      // Subclass fields follow the two ordinals, matching the order unmarshall reads them.
      writeToParcel(parcelEx);
      return parcelEx.marshall();
    } finally {
      if (null != parcelEx) {
        parcelEx.recycle();
      }
    }
  }

  public abstract AnimationParameters readFromParcel(ParcelEx src);

  public abstract void writeToParcel(ParcelEx dest);

  public enum Direct {
    LEFT,
    UP,
    RIGHT,
    DOWN,
    CENTER;

    public static Direct valueOf(int orient) {
      // Out-of-range values map to RIGHT; for example, -1 or 5 gives RIGHT.
      if (orient < 0 || orient >= values().length) {
        return RIGHT;
      }
      return values()[orient];
    }
  }

  public static final class Expand extends AnimationParameters {

    private int mReverse;

    private Direct mDirect;

    public Expand(VisualM.AnimationInterpolation interpolation) {
      super(VisualM.AnimationType.EXPAND, interpolation);
    }

    public Expand(Direct direct, boolean reverse) {
      this(VisualM.AnimationInterpolation.LINER, direct, reverse);
    }

    public Expand(VisualM.AnimationInterpolation interpolation, Direct direct, boolean reverse) {
      this(interpolation);
      mDirect = direct;
      // Kept as 0 or 1 so it is written to the parcel as an int.
      mReverse = reverse ? 1 : 0;
    }

    @Override
    public boolean calcAnchorPoint(PointF anchorPoint, Rect drawRect, Rect videoRect) {
      // An empty draw rectangle returns false and leaves anchorPoint untouched; only LEFT and
      // RIGHT set it, and other directions return true without change.
      if (!drawRect.isEmpty()) {
        if (mDirect == Direct.LEFT) {
          anchorPoint.x = drawRect.width() / 2.0f;
          anchorPoint.y = drawRect.height() / 2.0f;
        } else if (mDirect == Direct.RIGHT) {
          // For example, drawRect 100,0,300,200 gives x = 100 - 100 = 0 and y = 100, while LEFT
          // gives x = 100 and y = 100.
          anchorPoint.x = drawRect.left - drawRect.width() / 2.0f;
          anchorPoint.y = drawRect.height() / 2.0f;
        }
        return true;
      }
      return false;
    }

    @Override
    public AnimationParameters readFromParcel(ParcelEx src) {
      // Reads in the order writeToParcel writes, and an unknown direction becomes RIGHT.
      mDirect = Direct.valueOf(src.readInt());
      mReverse = src.readInt();
      return this;
    }

    @Override
    public void writeToParcel(ParcelEx dest) {
      dest.writeInt(mDirect.ordinal());
      dest.writeInt(mReverse);
    }
  }
}
