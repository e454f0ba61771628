/*
 * Keeps a doodle as an image path and a millisecond time range, and builds an engine caption
 * object from the image to show it; the timeline sees that object through IPip.getPip. Nothing
 * shows until createObject runs after setPath. Once the object exists, the range setters and
 * offset push seconds into it. Copies get their own caption object, and the whole state can be
 * parcelled.
 */
package com.pelvovik.model;

import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.VirtualVideo;
import com.alvaza.models.Pip;
import com.alvaza.models.caption.CaptionLiteObject;

/**
 * A doodle (graffiti) on the timeline: the image the strokes were saved to, shown over the whole
 * preview by a caption object, and its time range in milliseconds.
 */
public class GraffitiInfo implements IPip, Parcelable {

    private int id;
    private int level;
    private int timelineFrom;
    private int timelineTo;
    private String path;
    private CaptionLiteObject liteObject;

    public GraffitiInfo(int timelineFrom, int timelineTo) {
        this.timelineFrom = timelineFrom;
        this.timelineTo = timelineTo;
        // The identity hash serves as a starting id until setId replaces it; copies keep the same
        // id.
        this.id = hashCode();
    }

    public GraffitiInfo(GraffitiInfo info) {
        id = info.id;
        level = info.level;
        timelineFrom = info.timelineFrom;
        timelineTo = info.timelineTo;
        path = info.path;
        // The caption object is copied, not shared, so moving or editing the copy leaves the
        // original's object alone.
        liteObject = info.liteObject != null ? info.liteObject.copy() : null;
    }

    @Override
    public GraffitiInfo copy() {
        return new GraffitiInfo(this);
    }

    /**
     * (Re)builds the caption object from the image at path, at the image's size, over the whole
     * preview unless the previous object was placed elsewhere.
     */
    public void createObject() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the image's width and height are read here; no bitmap is kept in memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The old placement is read before liteObject is replaced below, because afterwards it
        // would be gone; the rect is copied so the new object does not share it.
        RectF showRect = liteObject != null && liteObject.getShowRectF() != null
                ? new RectF(liteObject.getShowRectF()) : new RectF(0, 0, 1, 1);
        liteObject = new CaptionLiteObject(path, options.outWidth, options.outHeight);
        liteObject.setShowRectF(showRect);
        // The engine takes seconds: a range of 1500 to 4000 ms becomes 1.5 to 4.0.
        liteObject.setTimelineRange(timelineFrom / 1000f, timelineTo / 1000f);
    }

    public CaptionLiteObject getLiteObject() {
        return liteObject;
    }

    @Override
    public Pip getPip() {
        return liteObject;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getStart() {
        return timelineFrom;
    }

    @Override
    public int getEnd() {
        return timelineTo;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Moves the doodle on the timeline by the given milliseconds.
     */
    public void offset(int offset) {
        timelineFrom += offset;
        timelineTo += offset;
        // For example 1000..3000 moved by 500 becomes 1500..3500, and the caption object follows
        // at once.
        updateTimeline();
    }

    /**
     * The video shows the caption object as it is now.
     */
    public void updateSubtitleObject(VirtualVideo virtual) {
        if (liteObject != null) {
            virtual.updateSubtitleObject(liteObject);
        }
    }

    public int getTimelineFrom() {
        return timelineFrom;
    }

    public void setTimelineFrom(int timelineFrom) {
        this.timelineFrom = timelineFrom;
        updateTimeline();
    }

    public int getTimelineTo() {
        return timelineTo;
    }

    public void setTimelineTo(int timelineTo) {
        this.timelineTo = timelineTo;
        updateTimeline();
    }

    private void updateTimeline() {
        if (liteObject != null) {
            // Does nothing before createObject, which sets the range itself when it builds the
            // object.
            liteObject.setTimelineRange(timelineFrom / 1000f, timelineTo / 1000f);
        }
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        // Only stores the path; call createObject afterwards for the caption object to use the new
        // image.
        this.path = path;
    }

    /**
     * The doodle image is its own icon.
     */
    public String getIcon() {
        return path;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    protected GraffitiInfo(Parcel in) {
        id = in.readInt();
        level = in.readInt();
        timelineFrom = in.readInt();
        timelineTo = in.readInt();
        path = in.readString();
        // Read in the same order writeToParcel writes: id, level, range, path, caption object.
        liteObject = in.readParcelable(CaptionLiteObject.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(level);
        dest.writeInt(timelineFrom);
        dest.writeInt(timelineTo);
        dest.writeString(path);
        dest.writeParcelable(liteObject, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GraffitiInfo> CREATOR = new Creator<GraffitiInfo>() {
        @Override
        public GraffitiInfo createFromParcel(Parcel in) {
            return new GraffitiInfo(in);
        }

        @Override
        public GraffitiInfo[] newArray(int size) {
            return new GraffitiInfo[size];
        }
    };
}
