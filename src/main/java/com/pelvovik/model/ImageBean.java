/*
 * Describes a picture resource with a file location and a cover given either as a path or as an
 * app drawable id. The list's resource id and the local path after download are filled in later.
 * It can be passed between Android components as a Parcelable.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture resource of a list (background, caption effect): the file to download, its cover (a
 * path, or a drawable of the app), the resource id of the list, and where the file is once
 * downloaded.
 */
public class ImageBean implements Parcelable {
    private final String fileUrl;
    private final String coverPath;
    private final int coverId;
    private String resourceId;
    private String localPath;

    public ImageBean(String fileUrl, String coverPath) {
        this.fileUrl = fileUrl;
        this.coverPath = coverPath;
        // A cover path means no drawable, so coverId stays 0.
        this.coverId = 0;
    }

    public ImageBean(String fileUrl, int coverId) {
        this.fileUrl = fileUrl;
        // A drawable cover means no path, so coverPath is null; callers can test either field to
        // know which cover to show.
        this.coverPath = null;
        this.coverId = coverId;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public int getCoverId() {
        return coverId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    protected ImageBean(Parcel in) {
        // Read in the order writeToParcel writes: file, cover path, cover id, resource id, local
        // path.
        fileUrl = in.readString();
        coverPath = in.readString();
        coverId = in.readInt();
        resourceId = in.readString();
        localPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileUrl);
        dest.writeString(coverPath);
        dest.writeInt(coverId);
        dest.writeString(resourceId);
        dest.writeString(localPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageBean> CREATOR = new Creator<ImageBean>() {
        @Override
        public ImageBean createFromParcel(Parcel in) {
            return new ImageBean(in);
        }

        @Override
        public ImageBean[] newArray(int size) {
            return new ImageBean[size];
        }
    };
}
