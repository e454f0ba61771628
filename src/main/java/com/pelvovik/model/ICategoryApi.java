package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item of a resource list: its id and name, the file to download (or a local one), its
 * cover (downloaded, or a drawable of the app) and, for sounds, the duration in milliseconds.
 */
public class ICategoryApi implements Parcelable {
    private String id;
    private String name;
    private String file;
    private String cover;
    private String cover2;
    private int coverId;
    private String localPath;
    private String updatetime;
    private int duration;

    public ICategoryApi() {
    }

    /**
     * An item shown by a drawable of the app.
     */
    public ICategoryApi(String id, int coverId) {
        this.id = id;
        this.coverId = coverId;
    }

    /**
     * An item whose file is known: the file is also its id.
     */
    public ICategoryApi(String file, String cover, String name) {
        this.id = file;
        this.file = file;
        this.cover = cover;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCover2() {
        return cover2;
    }

    public void setCover2(String cover2) {
        this.cover2 = cover2;
    }

    public int getCoverId() {
        return coverId;
    }

    public void setCoverId(int coverId) {
        this.coverId = coverId;
    }

    /** Where the downloaded file is; null until it is downloaded. */
    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    protected ICategoryApi(Parcel in) {
        id = in.readString();
        name = in.readString();
        file = in.readString();
        cover = in.readString();
        cover2 = in.readString();
        coverId = in.readInt();
        localPath = in.readString();
        updatetime = in.readString();
        duration = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(file);
        dest.writeString(cover);
        dest.writeString(cover2);
        dest.writeInt(coverId);
        dest.writeString(localPath);
        dest.writeString(updatetime);
        dest.writeInt(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ICategoryApi> CREATOR = new Creator<ICategoryApi>() {
        @Override
        public ICategoryApi createFromParcel(Parcel in) {
            return new ICategoryApi(in);
        }

        @Override
        public ICategoryApi[] newArray(int size) {
            return new ICategoryApi[size];
        }
    };
}
