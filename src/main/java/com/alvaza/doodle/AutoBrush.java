/*
 * Describes a procedurally generated brush (mask shape, diameter, fade, ratio, randomness,
 * density, plus optional outline and glow) and turns it into a native DoodleObject.AutoBrush.
 * createBrush builds the mask, adds outline and glow only when set, then applies the shared base
 * settings through config(). Parcel I/O writes the base fields first, then a version tag and the
 * newer outline/glow fields, then the mask fields. Reading accepts data with or without that tag.
 */
package com.alvaza.doodle;

import android.graphics.Color;
import android.os.Parcel;

import com.alvaza.internal.editor.modal.DoodleObject;

public class AutoBrush extends BrushDefinition {

    /**
     * Marker written before the versioned fields so the parcel constructor can tell new data from
     * the untagged legacy layout.
     */
    private static final String VER_TAG = "220812AutoBrush";
    private static final int VER = 1;

    String maskType = "circle";
    float diameter;

    float fade = 0;
    float ratio = 0;
    float randomness = 0;
    float density = 0;
    float outlineSize = 0;
    int outlineColor = Color.DKGRAY;
    int glowCenterColor = 0;
    /**
     * Multiplier on fade, not parceled; it keeps the last value set by createBrush(String, float)
     * and is reused by later createBrush(String) calls.
     */
    private float mFadeScale = 0.9f;

    public AutoBrush() {
    }

    @Override
    public DoodleObject.BrushDefinition createBrush(String maskDirPath) {

        // Fade is scaled before use; with the default 0.9 a stored fade of 10 reaches native code
        // as 9.
        DoodleObject.AutoBrush brush =
                new DoodleObject.AutoBrush()
                        .setMask(maskType, diameter, mFadeScale * fade, ratio, randomness, density);
        // Outline and glow are attached only when given a positive size or a non-zero color, so
        // the defaults leave the brush plain.
        if (outlineSize > 0) {
            brush.setOutline(outlineSize, outlineColor);
        }

        if (glowCenterColor != 0) {
            brush.setGlow(glowCenterColor);
        }

        config(brush);
        return brush;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the parcel constructor exactly: base fields, tag, version,
        // glow, outline size, outline color, then the mask fields.
        super.writeToParcel(dest, flags);
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeInt(glowCenterColor);
        dest.writeFloat(outlineSize);
        dest.writeInt(outlineColor);

        dest.writeString(maskType);
        dest.writeFloat(diameter);
        dest.writeFloat(fade);
        dest.writeFloat(ratio);
        dest.writeFloat(randomness);
        dest.writeFloat(density);
    }

    /**
     * Reads base fields first, then looks for the version tag; fields gated by version keep their
     * defaults when the data is older.
     */
    public AutoBrush(Parcel parcel) {
        super(parcel);
        int startPos = parcel.dataPosition();
        final String tag = parcel.readString();
        if (VER_TAG.equals(tag)) {
            int ver = parcel.readInt();
            if (ver >= 1) {
                glowCenterColor = parcel.readInt();
                outlineSize = parcel.readFloat();
                outlineColor = parcel.readInt();
            }
        } else {
            // older data without version tag: rewind and read the legacy layout
            parcel.setDataPosition(startPos);
        }

        maskType = parcel.readString();
        diameter = parcel.readFloat();
        fade = parcel.readFloat();
        ratio = parcel.readFloat();
        randomness = parcel.readFloat();
        density = parcel.readFloat();
    }


    public static final Creator<AutoBrush> CREATOR = new Creator<AutoBrush>() {
        @Override
        public AutoBrush createFromParcel(Parcel in) {
            return new AutoBrush(in);
        }

        @Override
        public AutoBrush[] newArray(int size) {
            return new AutoBrush[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public DoodleObject.BrushDefinition createBrush(final String maskDirPath, float fadeScale) {
        // Maps fadeScale linearly into the fade multiplier: 0 gives 0.9, 1 gives 0.998, 0.5 gives
        // 0.949. The value stays in the field for later calls.
        mFadeScale = fadeScale * 0.098f + 0.9f;
        return createBrush(maskDirPath);
    }
}
