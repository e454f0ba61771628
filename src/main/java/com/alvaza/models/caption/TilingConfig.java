/*
 * Stores how a caption is tiled: a mode (none, single line or full screen) plus a position, scale,
 * rotation, spacing and dislocation. Values are accessed through getters and setters, with a
 * field-by-field copy and Parcelable support. The setters store values without checks, so mode can
 * hold an int outside the three constants. The parcel layout is mode, x, y, scale, rotation,
 * spacing, dislocation, and writeToParcel and the Parcel constructor must keep it in step.
 */
package com.alvaza.models.caption;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

public class TilingConfig implements Parcelable {
    public static final int MODE_NONE = 0;         //不平铺。

    public static final int MODE_SINGLE_LINE = 1;  //单行平铺。

    public static final int MODE_FULL = 2;  //全屏平铺。

    private int mode = MODE_NONE;//平铺显示类型:比如单排，全屏等等。

    /**
     * Final, so the instance is never replaced: setPosition, copy and the Parcel constructor
     * change its coordinates in place.
     */
    private final PointF position = new PointF(0, 0);//位置。


    private float scale = 1;//缩放值。

    private float rotation = 0;//旋转角度


    private float spacing = 0;//间距。


    private float dislocation = 0;//错位。

    public TilingConfig() {

    }

    /**
     * The scalar fields go through the setters; position is copied with set because the field is
     * final, which leaves the two configs with separate PointF objects.
     */
    public TilingConfig copy() {
        TilingConfig tilingConfig = new TilingConfig();
        tilingConfig.setMode(mode);
        tilingConfig.setDislocation(dislocation);
        tilingConfig.setSpacing(spacing);
        tilingConfig.setScale(scale);
        tilingConfig.setRotation(rotation);
        tilingConfig.position.set(position);
        return tilingConfig;
    }

    public float getDislocation() {
        return dislocation;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Returns the live PointF rather than a copy, so changing it changes this config's position.
     */
    public PointF getPosition() {
        return position;
    }

    public float getRotation() {
        return rotation;
    }

    public float getScale() {
        return scale;
    }

    public float getSpacing() {
        return spacing;
    }

    public void setDislocation(float dislocation) {
        this.dislocation = dislocation;
    }


    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * 设置位置
     *
     * @param x x 坐标的位置
     * @param y y 坐标的位置
     */
    public void setPosition(float x, float y) {
        position.set(x, y);
    }

    /**
     * 设置角度
     *
     * @param rotation 角度
     */
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    @Override
    public String toString() {
        // hash is Object's identity hash, since hashCode is not overridden, so copies with equal
        // fields can still be told apart in logs.
        return "TilingConfig{" +
                " hash =" + hashCode() +
                ", mMode=" + mode +
                ", position=" + position +
                ", scale=" + scale +
                ", rotation=" + rotation +
                ", spacing=" + spacing +
                ", dislocation=" + dislocation +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mode);
        // Position is flattened into two floats, x then y, rather than written as a Parcelable.
        dest.writeFloat(this.position.x);
        dest.writeFloat(this.position.y);

        dest.writeFloat(this.scale);
        dest.writeFloat(this.rotation);

        dest.writeFloat(this.spacing);
        dest.writeFloat(this.dislocation);

    }

    public TilingConfig(Parcel in) {
        this.mode = in.readInt();
        // Java evaluates arguments left to right, so the first float read becomes x and the second
        // y, matching the write order.
        this.position.set(in.readFloat(), in.readFloat());
        this.scale = in.readFloat();
        this.rotation = in.readFloat();
        this.spacing = in.readFloat();
        this.dislocation = in.readFloat();

    }

    public static final Parcelable.Creator<TilingConfig> CREATOR = new Parcelable.Creator<TilingConfig>() {
        @Override
        public TilingConfig createFromParcel(Parcel source) {
            return new TilingConfig(source);
        }

        @Override
        public TilingConfig[] newArray(int size) {
            return new TilingConfig[size];
        }
    };
}
