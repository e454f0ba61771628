/*
 * Holds one keyframe of a blur effect (type, time, center, inner radius, intensity) and turns a
 * pair of keyframes into VisualM filter parameters. The setters clamp the center, radius and
 * intensity into 0 to 1. The class round-trips through an Android Parcel in a fixed field order.
 */
package com.alvaza.models;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.VisualM;

public class BlurKeyframe implements Parcelable {
    /**
     * May be null; writeToParcel stores null as -1, and the Parcel constructor maps -1 back to
     * null.
     */
    private VisualFilterConfig.BlurConfig.BlurType blurType;
    private float atTime;
    /**
     * An owned instance that setters copy coordinates into, so copies never share it;
     * getCenterPointF hands out this same object.
     */
    private final PointF centerPointF = new PointF(0.5f, 0.5f);
    private float innerRadius = 0f;
    private float intensity = 0.1f;

    public BlurKeyframe(VisualFilterConfig.BlurConfig.BlurType blurType) {
        this.blurType = blurType;
    }

    /**
     * Each key gets this keyframe's value first and the argument's value second. Gaussian blur
     * uses a single "default" intensity, with NaN turned into 0. Every other type sets center,
     * strength and inner radius, with radial blur pinned to an inner radius of 0 on both sides.
     */
    public VisualM.FilterParameters build(BlurKeyframe start) {
        VisualM.FilterParameters parameters = new VisualM.FilterParameters();
        if (blurType == VisualFilterConfig.BlurConfig.BlurType.GAUSSIAN) {
            parameters.filterType = VisualM.FILTER_TYPE_GAUSSIAN_BLUR;
            float startIntensity = Float.isNaN(this.intensity) ? 0f : this.intensity;
            float endIntensity = Float.isNaN(start.intensity) ? 0f : start.intensity;
            parameters.put("default", startIntensity, endIntensity);
        } else {
            if (blurType == VisualFilterConfig.BlurConfig.BlurType.RADIAL) {
                parameters.put("innerRadius", 0, 0);
            } else {
                parameters.put("innerRadius", this.innerRadius, start.innerRadius);
            }

            parameters.filterType = 0x1001b;
            parameters.put("center", this.centerPointF, start.centerPointF);
            parameters.put("strength", this.intensity, start.intensity);
        }

        return parameters;
    }

    /**
     * The center goes through the setter, so the copy gets its own PointF holding the same
     * coordinates.
     */
    public BlurKeyframe copy() {
        BlurKeyframe keyframe = new BlurKeyframe(this.blurType);
        keyframe.setCenterPointF(this.centerPointF)
                .setInnerRadius(this.innerRadius)
                .setIntensity(this.intensity)
                .setAtTime(this.atTime);
        return keyframe;
    }

    public float getAtTime() {
        return atTime;
    }

    public VisualFilterConfig.BlurConfig.BlurType getBlurType() {
        return blurType;
    }

    public PointF getCenterPointF() {
        return centerPointF;
    }

    public float getInnerRadius() {
        return innerRadius;
    }

    public float getIntensity() {
        return intensity;
    }

    public BlurKeyframe setAtTime(float atTime) {
        this.atTime = atTime;
        return this;
    }

    public BlurKeyframe setBlurType(VisualFilterConfig.BlurConfig.BlurType blurType) {
        this.blurType = blurType;
        return this;
    }

    public BlurKeyframe setCenterPointF(PointF centerPointF) {
        return this.setCenterPointF(centerPointF.x, centerPointF.y);
    }

    public BlurKeyframe setInnerRadius(float innerRadius) {
        // Clamps into 0 to 1; for example, 1.5 becomes 1 and -0.2 becomes 0.
        this.innerRadius = Math.max(0.0F, Math.min(1.0F, innerRadius));
        return this;
    }

    public BlurKeyframe setIntensity(float intensity) {
        this.intensity = Math.max(0.0F, Math.min(1.0F, intensity));
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Stored as the enum ordinal, so reordering the BlurType constants changes what
        // already-stored parcels decode to.
        dest.writeInt(blurType == null ? -1 : blurType.ordinal());
        dest.writeParcelable(this.centerPointF, flags);
        dest.writeFloat(this.intensity);
        dest.writeFloat(this.innerRadius);
        dest.writeFloat(this.atTime);
    }

    public BlurKeyframe setCenterPointF(float x, float y) {
        this.centerPointF.set(Math.max(0.0F, Math.min(1.0F, x)), Math.max(0.0F, Math.min(1.0F, y)));
        return this;
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. Only the center passes through a
     * clamping setter; intensity and inner radius are assigned exactly as read.
     */
    public BlurKeyframe(Parcel in) {
        int blurTypeId = in.readInt();
        this.blurType = blurTypeId == -1 ? null : VisualFilterConfig.BlurConfig.BlurType.values()[blurTypeId];
        PointF centerPointF = in.readParcelable(PointF.class.getClassLoader());
        this.setCenterPointF(centerPointF.x, centerPointF.y);
        this.intensity = in.readFloat();
        this.innerRadius = in.readFloat();
        this.atTime = in.readFloat();
    }

    public static final Parcelable.Creator<BlurKeyframe> CREATOR = new Parcelable.Creator<BlurKeyframe>() {
        @Override
        public BlurKeyframe createFromParcel(Parcel source) {
            return new BlurKeyframe(source);
        }

        @Override
        public BlurKeyframe[] newArray(int size) {
            return new BlurKeyframe[size];
        }

    };

}
