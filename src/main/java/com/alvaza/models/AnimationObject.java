/*
 * Holds one keyframe's full visual state as a mutable object whose setters return this, so calls
 * chain. Rectangles and corner points passed in are copied on entry, and copy() duplicates that
 * geometry while sharing the mask and blur keyframes. Placement is either the rectangle or four
 * corner points, as isShowByRectF decides, and setRectPosition drops the corners. writeToParcel
 * and the Parcel constructor carry every field in one fixed order.
 */
package com.alvaza.models;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One keyframe of an item's animation: at atTime (seconds from the item's start) the item is shown
 * in rectPosition (or by its four corner points when set), rotated, scaled, with alpha, clipped to
 * clipRect, with an optional mask and blur keyframe. The interpolation leads to the next keyframe.
 */
public class AnimationObject implements Parcelable {

    /** Interpolation towards the next keyframe. */
    public enum AnimationInterpolation {
        /**
         * Constants travel in a parcel as their ordinal, so reordering or inserting them changes
         * how existing parcels decode.
         */
        LINER,
        ACCELERATE_DECELERATE,
        ACCELERATE,
        DECELERATE,
        CYCLE
    }

    private float atTime;
    private RectF rectPosition;
    private float rotate;
    /**
     * alpha and scale start at 1.0f, whereas rotate and atTime start at zero.
     */
    private float alpha = 1.0f;
    private float scale = 1.0f;
    private Rect clipRect;
    /**
     * Corner placement needs all four points non-null; otherwise rectPosition is used.
     */
    private PointF lt;
    private PointF rt;
    private PointF lb;
    private PointF rb;
    private AnimationInterpolation animationInterpolation;
    private MaskObject.KeyFrame keyFrame;
    private BlurKeyframe blurKeyframe;

    public AnimationObject() {
    }

    public AnimationObject(float atTime) {
        this.atTime = atTime;
    }

    /**
     * Copies geometry into new Rect, RectF and PointF objects. The interpolation enum and the
     * keyFrame and blurKeyframe references are shared with src, so changes made to those two
     * objects show in both keyframes.
     */
    public AnimationObject(AnimationObject src) {
        atTime = src.atTime;
        rectPosition = src.rectPosition != null ? new RectF(src.rectPosition) : null;
        rotate = src.rotate;
        alpha = src.alpha;
        scale = src.scale;
        clipRect = src.clipRect != null ? new Rect(src.clipRect) : null;
        lt = copy(src.lt);
        rt = copy(src.rt);
        lb = copy(src.lb);
        rb = copy(src.rb);
        animationInterpolation = src.animationInterpolation;
        keyFrame = src.keyFrame;
        blurKeyframe = src.blurKeyframe;
    }

    /**
     * Null-tolerant point copy used by the copy constructor and setShowPointFs, so a point stored
     * from src or from an argument is a separate object.
     */
    private static PointF copy(PointF p) {
        return p != null ? new PointF(p.x, p.y) : null;
    }

    public AnimationObject copy() {
        return new AnimationObject(this);
    }

    public float getAtTime() {
        return atTime;
    }

    public AnimationObject setAtTime(float atTime) {
        this.atTime = atTime;
        return this;
    }

    public RectF getRectPosition() {
        return rectPosition;
    }

    /** Position as fractions of the preview (0..1); clears the corner points. */
    public AnimationObject setRectPosition(RectF rectPosition) {
        // Copied so later edits to the caller's RectF do not move this keyframe; nulling the
        // corners makes isShowByRectF return true.
        this.rectPosition = rectPosition != null ? new RectF(rectPosition) : null;
        lt = rt = lb = rb = null;
        return this;
    }

    /** True when shown by rectPosition (no corner points set). */
    public boolean isShowByRectF() {
        // Any single null corner is enough: after setShowPointFs with rb null, the item is placed
        // by rectPosition even though three corners are set.
        return lt == null || rt == null || lb == null || rb == null;
    }

    /** Shown by four corner points (fractions of the preview); nulls go back to rectPosition. */
    public AnimationObject setShowPointFs(PointF lt, PointF rt, PointF lb, PointF rb) {
        this.lt = copy(lt);
        this.rt = copy(rt);
        this.lb = copy(lb);
        this.rb = copy(rb);
        return this;
    }

    public PointF getLt() {
        return lt;
    }

    public PointF getRt() {
        return rt;
    }

    public PointF getLb() {
        return lb;
    }

    public PointF getRb() {
        return rb;
    }

    public float getRotate() {
        return rotate;
    }

    public AnimationObject setRotate(float rotate) {
        this.rotate = rotate;
        return this;
    }

    public float getAlpha() {
        return alpha;
    }

    public AnimationObject setAlpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public float getScale() {
        return scale;
    }

    public AnimationObject setScale(float scale) {
        this.scale = scale;
        return this;
    }

    public Rect getClipRect() {
        return clipRect;
    }

    public AnimationObject setClipRect(Rect clipRect) {
        // Copied like rectPosition, so later edits to the argument have no effect here.
        this.clipRect = clipRect != null ? new Rect(clipRect) : null;
        return this;
    }

    public AnimationInterpolation getAnimationInterpolation() {
        return animationInterpolation;
    }

    public AnimationObject setAnimationInterpolation(AnimationInterpolation interpolation) {
        this.animationInterpolation = interpolation;
        return this;
    }

    public MaskObject.KeyFrame getKeyFrame() {
        return keyFrame;
    }

    public AnimationObject setKeyFrame(MaskObject.KeyFrame keyFrame) {
        this.keyFrame = keyFrame;
        return this;
    }

    public BlurKeyframe getBlurKeyframe() {
        return blurKeyframe;
    }

    public AnimationObject setBlurKeyframe(BlurKeyframe blurKeyframe) {
        this.blurKeyframe = blurKeyframe;
        return this;
    }

    /**
     * Reads each field in exactly the order writeToParcel writes it; a field added to one must be
     * added at the same place in the other, or every later value is misread.
     */
    protected AnimationObject(Parcel in) {
        atTime = in.readFloat();
        rectPosition = in.readParcelable(RectF.class.getClassLoader());
        rotate = in.readFloat();
        alpha = in.readFloat();
        scale = in.readFloat();
        clipRect = in.readParcelable(Rect.class.getClassLoader());
        lt = in.readParcelable(PointF.class.getClassLoader());
        rt = in.readParcelable(PointF.class.getClassLoader());
        lb = in.readParcelable(PointF.class.getClassLoader());
        rb = in.readParcelable(PointF.class.getClassLoader());
        int interpolation = in.readInt();
        // A stored -1 stands for null; any other value indexes values(), e.g. 2 gives ACCELERATE.
        animationInterpolation = interpolation < 0 ? null : AnimationInterpolation.values()[interpolation];
        keyFrame = in.readParcelable(MaskObject.KeyFrame.class.getClassLoader());
        blurKeyframe = in.readParcelable(BlurKeyframe.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(atTime);
        dest.writeParcelable(rectPosition, flags);
        dest.writeFloat(rotate);
        dest.writeFloat(alpha);
        dest.writeFloat(scale);
        dest.writeParcelable(clipRect, flags);
        dest.writeParcelable(lt, flags);
        dest.writeParcelable(rt, flags);
        dest.writeParcelable(lb, flags);
        dest.writeParcelable(rb, flags);
        // Null is written as -1 so the reader can tell it from ordinal 0 (LINER).
        dest.writeInt(animationInterpolation == null ? -1 : animationInterpolation.ordinal());
        dest.writeParcelable(keyFrame, flags);
        dest.writeParcelable(blurKeyframe, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild objects through the protected Parcel
     * constructor.
     */
    public static final Creator<AnimationObject> CREATOR = new Creator<AnimationObject>() {
        @Override
        public AnimationObject createFromParcel(Parcel in) {
            return new AnimationObject(in);
        }

        @Override
        public AnimationObject[] newArray(int size) {
            return new AnimationObject[size];
        }
    };
}
