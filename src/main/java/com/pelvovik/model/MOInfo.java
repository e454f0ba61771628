/*
 * Wraps an engine DewatermarkObject with the millisecond time range, level, name, kind, style,
 * theme and flags the editor keeps for it. Range changes go through setTimelineRange, which stores
 * milliseconds and hands seconds to the object, so the stored range and the object's range change
 * together. The timeline sees the object through IPip.getPip. Copies get their own object, the
 * whole state can be parcelled, and recycle frees the object's engine resources.
 */
package com.pelvovik.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.VirtualVideo;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.Pip;

/**
 * A mosaic, blur or de-watermark area on the timeline (OSD): the engine object that draws it, its
 * time range in milliseconds, its style (DewatermarkObject.Type ordinal) and its name and kind for
 * the item list.
 */
public class MOInfo implements IPip, Parcelable {

    private DewatermarkObject object;
    private int id;
    private int start;
    private int end;
    private int level;
    private String name;
    private int type;
    private int styleId;
    private int themeId;
    private boolean mask;
    private boolean enableTracking;

    public MOInfo() {
        // An instance made here starts with its own engine object, which the copy constructor and
        // the methods below dereference without a null check.
        object = new DewatermarkObject();
    }

    public MOInfo(MOInfo info) {
        // The engine object is copied, not shared, so changes to the copy's object leave the
        // original's alone.
        object = info.object.copy();
        id = info.id;
        start = info.start;
        end = info.end;
        level = info.level;
        name = info.name;
        type = info.type;
        styleId = info.styleId;
        themeId = info.themeId;
        mask = info.mask;
        enableTracking = info.enableTracking;
    }

    @Override
    public MOInfo copy() {
        return new MOInfo(this);
    }

    public DewatermarkObject getObject() {
        return object;
    }

    @Override
    public Pip getPip() {
        return object;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int getStart() {
        return start;
    }

    @Override
    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        // Keeps the current start and applies the new range to the engine object at once.
        setTimelineRange(start, end);
    }

    /**
     * The engine object takes its (tracked) animations into the video again.
     */
    public void trackerRefresh(VirtualVideo virtual) {
        object.update(virtual);
    }

    public int getTimeLineFrom() {
        return start;
    }

    public int getTimeLineTo() {
        return end;
    }

    public int getDuration() {
        // For example 2000..5000 gives 3000.
        return end - start;
    }

    public void setTimelineRange(long start, long end) {
        // Applies the range to the object right away.
        setTimelineRange(start, end, true);
    }

    /**
     * The range in milliseconds; with apply the engine object shows it at once.
     */
    public void setTimelineRange(long start, long end, boolean apply) {
        // The millisecond values are kept as int while the object gets seconds, so 2000..5000 ms
        // becomes 2.0..5.0.
        this.start = (int) start;
        this.end = (int) end;
        object.setTimelineRange(start / 1000f, end / 1000f, apply);
    }

    /**
     * Moves the item on the timeline by the given milliseconds.
     */
    public void offset(int offset) {
        // Moves both ends by the same amount, so the duration stays the same: 2000..5000 moved by
        // -500 becomes 1500..4500.
        setTimelineRange(start + offset, end + offset);
    }

    public void clearAllKeyFrame() {
        // Passing null clears the object's animation list in one call.
        object.setAnimationList(null);
    }

    public RectF getShowRectF() {
        return object.getDisplayRect();
    }

    public void setShowRectF(RectF rectF) {
        object.setShowRectF(rectF);
    }

    public void setValue(float value) {
        object.setValue(value);
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStyleId() {
        return styleId;
    }

    public void setStyleId(int styleId) {
        this.styleId = styleId;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    /**
     * Added by a theme.
     */
    public boolean isTheme() {
        // Any non-zero theme id counts; 0 is the default of an item not added by a theme.
        return themeId != 0;
    }

    public boolean isMask() {
        return mask;
    }

    public void setMask(boolean mask) {
        this.mask = mask;
    }

    public boolean isEnableTracking() {
        return enableTracking;
    }

    public void setEnableTracking(boolean enableTracking) {
        this.enableTracking = enableTracking;
    }

    protected MOInfo(Parcel in) {
        // Read in the same order writeToParcel writes; the two flags travel as one byte each, and
        // non-zero means true.
        object = in.readParcelable(DewatermarkObject.class.getClassLoader());
        id = in.readInt();
        start = in.readInt();
        end = in.readInt();
        level = in.readInt();
        name = in.readString();
        type = in.readInt();
        styleId = in.readInt();
        themeId = in.readInt();
        mask = in.readByte() != 0;
        enableTracking = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(object, flags);
        dest.writeInt(id);
        dest.writeInt(start);
        dest.writeInt(end);
        dest.writeInt(level);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeInt(styleId);
        dest.writeInt(themeId);
        dest.writeByte((byte) (mask ? 1 : 0));
        dest.writeByte((byte) (enableTracking ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MOInfo> CREATOR = new Creator<MOInfo>() {
        @Override
        public MOInfo createFromParcel(Parcel in) {
            return new MOInfo(in);
        }

        @Override
        public MOInfo[] newArray(int size) {
            return new MOInfo[size];
        }
    };

    /** Releases the engine's resources of the de-watermark object. */
    public void recycle() {
        // Skips the call when there is no object.
        if (object != null) {
            object.recycle();
        }
    }
}
