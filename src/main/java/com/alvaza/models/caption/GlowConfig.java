/*
 * Holds a glow setting (a mode, a color, and whether that color is used) and turns it into
 * VisualM.FilterParameters through toFilter. toFilter looks up the filter type for the mode in
 * GlowEffectRegistry and adds the color only when useSetColor is set. copy reuses the Parcelable
 * path, so writeToParcel and the Parcel constructor must handle the same fields in the same order.
 */
package com.alvaza.models.caption;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.internal.editor.modal.VisualM;
import package_filter.GlowEffectRegistry;

public class GlowConfig implements Parcelable {


    public static final int MODE_1 = 0; //发光配置模式1
    public static final int MODE_2 = 1; //发光配置模式2

    public boolean useSetColor = false; //是否使用自定义颜色。true：支持设置颜色。

    private int mode; //发光配置模式

    private int color;//设置发光颜色


    public GlowConfig(int mode) {
        this.mode = mode;
    }

    public VisualM.FilterParameters toFilter() {
        if (mode != MODE_1 && mode != MODE_2) {
            return null;
        }
        // A registry id of -1 means there is no filter for this mode; the config is logged and
        // null returned, so callers must handle null here as well as for an unknown mode.
        int id = GlowEffectRegistry.getGlowId(mode);
        if (id == -1) {
            LogUtil.w("GlowConfig", "toFilter: filter id -1, " + GlowConfig.this);
            return null;
        }
        VisualM.FilterParameters filterParameters = new VisualM.FilterParameters();
        filterParameters.filterType = id;
        // useSetColor is stored as 1f or 0f, and lightColor is added only in the 1f case, so a
        // color set while useSetColor is false never reaches the filter.
        filterParameters.put("useSetColor", useSetColor ? 1f : 0f);
        if (useSetColor) {
            filterParameters.putColor("lightColor", color);
        }
        return filterParameters;
    }

    public GlowConfig copy() {
        GlowConfig glowConfig;
        // Deep-copies by writing this object into a pooled Parcel, rewinding to position 0 so the
        // constructor reads from the start, then recycling the parcel.
        Parcel p = Parcel.obtain();
        writeToParcel(p, 0);
        p.setDataPosition(0);
        glowConfig = new GlowConfig(p);
        p.recycle();
        return glowConfig;
    }

    public int getColor() {
        return color;
    }

    public int getMode() {
        return mode;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setUseSetColor(boolean useSetColor) {
        this.useSetColor = useSetColor;
    }

    @Override
    public String toString() {
        return "GlowConfig{" +
                "mode=" + mode +
                ", color=" + color +
                ", useSetColor=" + useSetColor +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is mode, color, then useSetColor as a 1/0 byte; the Parcel constructor must read
        // in exactly this order.
        dest.writeInt(this.mode);
        dest.writeInt(this.color);
        dest.writeByte(this.useSetColor ? (byte) 1 : (byte) 0);
    }

    public GlowConfig(Parcel in) {
        this.mode = in.readInt();
        this.color = in.readInt();
        this.useSetColor = in.readByte() != 0;
    }

    public static final Parcelable.Creator<GlowConfig> CREATOR = new Parcelable.Creator<GlowConfig>() {
        @Override
        public GlowConfig createFromParcel(Parcel source) {
            return new GlowConfig(source);
        }

        @Override
        public GlowConfig[] newArray(int size) {
            return new GlowConfig[size];
        }
    };
}
