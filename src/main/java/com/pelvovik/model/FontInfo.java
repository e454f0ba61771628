/*
 * Holds the font picked for a caption, as its sort id and list item, plus a local path for the
 * font file. The path starts from PathUtils.getFontPath on the item's file and can be replaced
 * later. Instances can be copied and passed between Android components as a Parcelable.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvovik.utils.PathUtils;

/**
 * The font of a caption: the list item it was picked from (and its sort), and where the font file
 * is kept for the caption (a copy that stays while the downloaded one may go).
 */
public class FontInfo implements Parcelable {
    private final String sortId;
    private final ICategoryApi categoryApi;
    private String localPath;

    public FontInfo(String sortId, ICategoryApi categoryApi) {
        this.sortId = sortId;
        this.categoryApi = categoryApi;
        // A null item passes a null file to getFontPath instead of failing here; what that call
        // returns then is up to PathUtils.
        this.localPath = PathUtils.getFontPath(categoryApi == null ? null : categoryApi.getFile());
    }

    public String getSortId() {
        return sortId;
    }

    public ICategoryApi getCategoryApi() {
        return categoryApi;
    }

    public String getId() {
        return categoryApi == null ? null : categoryApi.getId();
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public FontInfo copy() {
        FontInfo info = new FontInfo(sortId, categoryApi);
        // The constructor recomputes the path from the item, so the copy overwrites it to keep a
        // path set through setLocalPath.
        info.localPath = localPath;
        return info;
    }

    protected FontInfo(Parcel in) {
        sortId = in.readString();
        // Reads in the same order writeToParcel writes: sort id, item, path.
        categoryApi = in.readParcelable(ICategoryApi.class.getClassLoader());
        localPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sortId);
        dest.writeParcelable(categoryApi, flags);
        dest.writeString(localPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FontInfo> CREATOR = new Creator<FontInfo>() {
        @Override
        public FontInfo createFromParcel(Parcel in) {
            return new FontInfo(in);
        }

        @Override
        public FontInfo[] newArray(int size) {
            return new FontInfo[size];
        }
    };
}
