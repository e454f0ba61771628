/*
 * Describes an image fill in preview-relative terms and builds the native FillImage op for a given
 * preview size. The region is scaled by width and height on each call, the clip is passed on
 * unscaled, and a group set with setGroup takes the place of the file path. region and clip are
 * copied when stored and when handed to the op, so outside RectF objects never alias the stored
 * fill.
 */
package com.alvaza.doodle;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.DoodleObject;
import com.alvaza.internal.editor.modal.MGroup;

/**
 * An image a doodle is filled with: the file, the region it covers (fractions of the preview)
 * and the part of the image that is shown.
 */
public class FillImage implements Parcelable {
    private final String path;
    private final RectF region;
    private final RectF clip;
    /**
     * Not parcelled, so a fill read from a Parcel falls back to its path; copy keeps the group.
     */
    private transient MGroup group;

    public FillImage(String path, RectF region, RectF clip) {
        this.path = path;
        // A null region means the whole preview, 0..1 in both directions.
        this.region = region == null ? new RectF(0, 0, 1, 1) : new RectF(region);
        this.clip = clip == null ? null : new RectF(clip);
    }

    protected FillImage(Parcel in) {
        path = in.readString();
        region = in.readParcelable(RectF.class.getClassLoader());
        clip = in.readParcelable(RectF.class.getClassLoader());
    }

    /**
     * Fills with the pictures of a group (a media object's own layer) instead of the file.
     */
    public void setGroup(MGroup group) {
        this.group = group;
    }

    public String getPath() {
        return path;
    }

    public DoodleObject.DoodleOp getFillImage(float width, float height) {
        // For example, a region from 0.25 to 0.75 across a 1000 px width spans 250 to 750 px.
        RectF r = new RectF(region.left * width, region.top * height, region.right * width, region.bottom * height);
        RectF c = clip == null ? null : new RectF(clip);
        return group != null ? new DoodleObject.DoodleOp.FillImage(group, r, c)
                : new DoodleObject.DoodleOp.FillImage(path, r, c);
    }

    public FillImage copy() {
        FillImage copy = new FillImage(path, region, clip);
        copy.group = group;
        return copy;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeParcelable(region, flags);
        dest.writeParcelable(clip, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FillImage> CREATOR = new Creator<FillImage>() {
        @Override
        public FillImage createFromParcel(Parcel in) {
            return new FillImage(in);
        }

        @Override
        public FillImage[] newArray(int size) {
            return new FillImage[size];
        }
    };
}
