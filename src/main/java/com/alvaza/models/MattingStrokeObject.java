/*
 * Holds the stroke settings applied around a matted subject: coreId, which build() uses as the
 * filterType, plus color, line width, alpha and an x/y offset. The Parcel layout begins with a
 * marker string and a version, and version 2 adds the offsets before the original fields. Older
 * parcels without the marker are rewound and read from coreId on. copy() round-trips through this
 * layout, and localPath is never written, so a copy has a null localPath.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.VisualM;

public class MattingStrokeObject implements Parcelable {
    public static final Creator<MattingStrokeObject> CREATOR = new Creator<MattingStrokeObject>() {
        @Override
        public MattingStrokeObject createFromParcel(Parcel source) {
            return new MattingStrokeObject(source);
        }

        @Override
        public MattingStrokeObject[] newArray(int size) {
            return new MattingStrokeObject[size];
        }
    };
    private int coreId;
    private int color = Integer.MIN_VALUE;
    private float line = 0.0F;
    private float alpha = 1.0F;
    private float offsetX, offsetY;
    /**
     * Not written to the Parcel and marked transient, so it exists only on the instance where it
     * was set.
     */
    private transient String localPath;

    /**
     * 无描边
     */
    public MattingStrokeObject(int coreId) {
        this.coreId = coreId;
    }

    public MattingStrokeObject(Parcel source) {
        // Saved so that a parcel without the marker can be rewound; such older parcels leave both
        // offsets at 0.
        int p = source.dataPosition();
        String head = source.readString();
        if ("20230908mattingstroke".equals(head)) {
            final int version = source.readInt();
            if (version >= 2) {
                offsetX = source.readFloat();
                offsetY = source.readFloat();
            }
        } else {
            source.setDataPosition(p);
        }
        coreId = source.readInt();
        color = source.readInt();
        line = source.readFloat();
        alpha = source.readFloat();
    }

    /**
     * Values are passed through unclamped; color goes through putColor and the rest through put.
     */
    public VisualM.FilterParameters build() {
        VisualM.FilterParameters parameters = new VisualM.FilterParameters();
        parameters.filterType = getCoreId();
        parameters.putColor("color", color);
        parameters.put("line", line);
        parameters.put("alpha", alpha);
        parameters.put("offsetX", offsetX);
        parameters.put("offsetY", offsetY);
        return parameters;
    }

    /**
     * Parcel round-trip: fields come back as written, and localPath is null.
     */
    public MattingStrokeObject copy() {
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        MattingStrokeObject object = new MattingStrokeObject(parcel);
        parcel.recycle();
        return object;
    }

    public float getAlpha() {
        return alpha;
    }

    public int getColor() {
        return color;
    }

    public int getCoreId() {
        return coreId;
    }

    public float getLine() {
        return line;
    }

    public String getLocalPath() {
        return localPath;
    }

    public float getOffSetX() {
        return offsetX;
    }

    public float getOffSetY() {
        return offsetY;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCoreId(int coreId) {
        this.coreId = coreId;
    }

    public void setLine(float line) {
        this.line = line;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setOffSetX(float offSetX) {
        this.offsetX = offSetX;
    }

    public void setOffSetY(float offSetY) {
        this.offsetY = offSetY;
    }

    @Override
    public String toString() {
        return "MattingStrokeObject{" +
                "mCoreId=" + coreId +
                ", color=" + color +
                ", nLine=" + line +
                ", alpha=" + alpha +
                ", nOffSetX=" + offsetX +
                ", nOffSetY=" + offsetY +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString("20230908mattingstroke");
        final int version = 2;
        dest.writeInt(version);
        dest.writeFloat(offsetX);
        dest.writeFloat(offsetY);
        dest.writeInt(coreId);
        dest.writeInt(color);
        dest.writeFloat(line);
        dest.writeFloat(alpha);
    }
}
