/*
 * Holds the placement settings every brush type shares (angle, scale, auto-spacing flag and
 * coefficient, spacing, brush application) and their parcel layout. Subclasses build a native
 * brush in createBrush and call config() to apply these settings. They write their own fields
 * after super.writeToParcel and read them after super(parcel).
 */
package com.alvaza.doodle;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.DoodleObject;

public abstract class BrushDefinition implements Parcelable {

    float angle = 0;
    boolean active = true;
    float spacingCoeff = 1;
    int brushApplication = 0;
    float scale = 1f;
    float spacing = 1;

    public BrushDefinition() {
    }

    /**
     * Read order must mirror writeToParcel; the boolean travels as one byte, where any non-zero
     * value means active.
     */
    public BrushDefinition(Parcel parcel) {
        angle = parcel.readFloat();
        active = parcel.readByte() != 0;
        spacingCoeff = parcel.readFloat();
        brushApplication = parcel.readInt();
        scale = parcel.readFloat();
        spacing = parcel.readFloat();
    }

    public abstract DoodleObject.BrushDefinition createBrush(final String maskDirPath);

    /**
     * Applies the shared settings through chained setters. Brush application is set only on
     * resource brushes, since other native brush types have no such setter here.
     */
    public void config(DoodleObject.BrushDefinition brush) {
        brush.setAngle(angle).setScale(scale).setAutoSpacing(active, spacingCoeff).setSpacing(spacing);
        if (brush instanceof DoodleObject.ResourceBrush) {
            ((DoodleObject.ResourceBrush) brush).setBrushApplication(brushApplication);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(angle);
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeFloat(spacingCoeff);
        dest.writeInt(brushApplication);
        dest.writeFloat(scale);
        dest.writeFloat(spacing);
    }
}
