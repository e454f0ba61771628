/*
 * Immutable point of a custom speed curve, pairing a position on the target timeline with a speed
 * ratio, and parcelable so it can be passed between components.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.annotation.Keep;

/**
 * 变速点
 */
@Keep
public class SpeedCurvePoint implements Parcelable {
    /**
     * timeFactor in [0, 1]
     */
    public final float timeFactor;
    /**
     * in [0.1, 100].
     */
    public final float speed;

    /**
     * 自定义变速曲线点 关键帧
     *
     * @param timeFactor 0~1 目标时间（映射原时间线）
     * @param speed      最终时间/原始时间 0.1x-100x
     */
    public SpeedCurvePoint(float timeFactor, float speed) {
        this.timeFactor = timeFactor;
        // Clamps speed to [0.1, 100]: 250 becomes 100 and 0.05 becomes 0.1; timeFactor is stored
        // unchecked.
        this.speed = Math.max(0.1f, Math.min(100f, speed));
    }

    @Override
    public String toString() {
        return "SpeedCurvePoint{" +
                "timeFactor=" + timeFactor +
                ", speed=" + speed +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.timeFactor);
        dest.writeFloat(this.speed);
    }

    /**
     * Reads the raw floats in write order without clamping, so values come back exactly as
     * written.
     */
    public SpeedCurvePoint(Parcel in) {
        this.timeFactor = in.readFloat();
        this.speed = in.readFloat();
    }

    public static final Creator<SpeedCurvePoint> CREATOR = new Creator<SpeedCurvePoint>() {
        @Override
        public SpeedCurvePoint createFromParcel(Parcel source) {
            return new SpeedCurvePoint(source);
        }

        @Override
        public SpeedCurvePoint[] newArray(int size) {
            return new SpeedCurvePoint[size];
        }
    };
}
