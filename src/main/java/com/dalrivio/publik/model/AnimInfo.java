/*
 * Holds one animation entry: its name, cover, ids, category and resource id, the remote and local
 * paths, and its timing. An instance comes from a constructor, from the caption model through
 * from, or from a parcel, and copy duplicates one. The parcel format is versioned. The writer
 * always puts a marker string and version 4 first, and the parcel constructor reads only the
 * blocks that the stored version holds. Parcels that lack the marker are read as name, cover and
 * list only. isDownloaded combines the stored flag with a file check on filePath.
 */
package com.dalrivio.publik.model;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalrivio.publik.utils.PathUtils;

import java.util.ArrayList;
import java.util.List;

public class AnimInfo implements Parcelable {
    public String name;
    public String cover;
    /**
     * Transient keeps this out of Java serialization, but it is still written to parcels as a
     * typed list of IRect.
     */
    public transient List list = new ArrayList();

    public String category;
    public String resourceId;

    public boolean applyScreen = false;
    /**
     * Set to internetPath's hashCode by the four-argument constructor. It stays 0 when the path is
     * null or the two-argument constructor is used. Parcels carry the stored value unchanged.
     */
    public int code;
    /**
     * Stays -1 until setAnimId, setAnimIdAndKok or a parcel supplies an id.
     */
    public int animId = -1;
    public int animType;
    public String internetPath;
    public String filePath;
    public boolean downloaded = false;
    public float animDuration = 1;
    public float cycleDuration = 0;
    public boolean kok;

    /**
     * Leaves code and animType at 0 and both paths null.
     */
    public AnimInfo(String name, String cover) {
        this.name = name;
        this.cover = cover;
        list = new ArrayList();
    }

    /**
     * Built through the four-argument constructor, so code is recomputed from internetPath rather
     * than copied. The id, kok, download flag, file path, both durations, category and resource id
     * are carried over, and the list starts empty.
     */
    public AnimInfo copy() {
        AnimInfo animInfo = new AnimInfo(name, cover, animType, internetPath);
        animInfo.setAnimIdAndKok(animId, kok);
        animInfo.setDownloaded(downloaded);
        animInfo.setFilePath(filePath);
        animInfo.setAnimDuration(animDuration);
        animInfo.setCycleDuration(cycleDuration);
        animInfo.setCategoryAndResourceId(category, resourceId);
        return animInfo;
    }

    /** The panel's item for an animation of the editor's caption model; null gives null. */
    public static AnimInfo from(com.pelvovik.model.AnimInfo anim) {
        if (anim == null) {
            return null;
        }
        AnimInfo info = new AnimInfo(anim.name, anim.cover, anim.animType, anim.internetFile);
        info.setAnimIdAndKok(anim.animId, anim.mIsKok);
        info.setAnimDuration(anim.mAnimDuration);
        info.setCycleDuration(anim.cycleDuration);
        info.setFilePath(anim.localFilePath);
        info.setDownloaded(anim.downloaded);
        info.setApplyScreen(anim.applyScreen);
        info.setCategoryAndResourceId(anim.category, anim.resourceId);
        return info;
    }

    public String getCover() {
        return cover;
    }

    public boolean isApplyScreen() {
        return applyScreen;
    }

    public void setApplyScreen(boolean applyScreen) {
        this.applyScreen = applyScreen;
    }

    public String getResourceId() {
        return resourceId;
    }

    /**
     * A null internetPath skips the hash, so code stays 0.
     */
    public AnimInfo(String name, String cover, int animType, String internetPath) {
        this.name = name;
        this.cover = cover;
        this.animType = animType;
        this.internetPath = internetPath;
        if (internetPath != null) {
            code = internetPath.hashCode();
        }
    }

    public int getCode() {
        return code;
    }

    public int getAnimId() {
        return animId;
    }

    public void setAnimId(int animId) {
        this.animId = animId;
    }

    public int getAnimType() {
        return animType;
    }

    public void setAnimType(int animType) {
        this.animType = animType;
    }

    public boolean isKok() {
        return kok;
    }

    public void setAnimIdAndKok(int animId, boolean kok) {
        this.animId = animId;
        this.kok = kok;
    }

    public String getInternetPath() {
        return internetPath;
    }

    public float getAnimDuration() {
        return animDuration;
    }

    /**
     * Returns true only when the flag is set and PathUtils.fileExists reports the file at
     * filePath. A file deleted after download therefore reads as not downloaded while the field is
     * still true.
     */
    public boolean isDownloaded() {
        return downloaded && PathUtils.fileExists(filePath);
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setAnimDuration(float duration) {
        this.animDuration = duration;
    }

    public float getCycleDuration() {
        return cycleDuration;
    }

    public void setCycleDuration(float cycleDuration) {
        this.cycleDuration = cycleDuration;
    }

    public void setCategoryAndResourceId(String category, String resourceId) {
        this.category = category;
        this.resourceId = resourceId;
    }

    public String getName() {
        return name;
    }

    /**
     * Holds a time and four corner points. Its parcel order is time, then top-left, top-right,
     * bottom-left and bottom-right. Each point is read back through readParcelable with PointF's
     * class loader.
     */
    @Deprecated
    public static class IRect implements Parcelable {
        public float time;
        public transient PointF topLeft;
        public transient PointF topRight;
        public transient PointF bottomLeft;
        public transient PointF bottomRight;

        public IRect(Parcel parcel) {
            time = parcel.readFloat();
            topLeft = parcel.readParcelable(PointF.class.getClassLoader());
            topRight = parcel.readParcelable(PointF.class.getClassLoader());
            bottomLeft = parcel.readParcelable(PointF.class.getClassLoader());
            bottomRight = parcel.readParcelable(PointF.class.getClassLoader());
        }

        @Override
        public String toString() {
            return "IRect{" +
                    "nTime=" + time +
                    ", plt=" + topLeft +
                    ", prt=" + topRight +
                    ", plb=" + bottomLeft +
                    ", prb=" + bottomRight +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeFloat(time);
            parcel.writeParcelable(topLeft, flags);
            parcel.writeParcelable(topRight, flags);
            parcel.writeParcelable(bottomLeft, flags);
            parcel.writeParcelable(bottomRight, flags);
        }

        /**
         * AnimInfo's parcel constructor uses this to rebuild the entries of list.
         */
        public static final Creator<IRect> CREATOR = new Creator<IRect>() {
            @Override
            public IRect createFromParcel(Parcel parcel) {
                return new IRect(parcel);
            }

            @Override
            public IRect[] newArray(int size) {
                return new IRect[size];
            }
        };
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * writeToParcel writes this marker first. The parcel constructor compares against it to tell
     * versioned parcels from ones that start directly with name. Changing the string makes parcels
     * written earlier fall into the unmarked path.
     */
    private static final String TAG = "20210602AnimInfo";

    public AnimInfo(Parcel parcel) {
        // The start position is kept so that a first string which is not the marker can be read
        // again as name.
        int position = parcel.dataPosition();
        if (TAG.equals(parcel.readString())) {
            int version = parcel.readInt();
            // The version blocks are checked newest first because writeToParcel writes the newest
            // fields first, so each older layout is a tail of the newer one. For example, a
            // version 2 parcel fails the 4 and 3 gates, reads applyScreen, then animDuration
            // through downloaded, then name, cover and list.
            if (version >= 4) {
                category = parcel.readString();
                resourceId = parcel.readString();
            }
            if (version >= 3) {
                kok = parcel.readByte() != 0;
                cycleDuration = parcel.readFloat();
            }
            if (version >= 2) {
                applyScreen = parcel.readByte() != 0;
            }
            if (version >= 1) {
                animDuration = parcel.readFloat();
                code = parcel.readInt();
                animId = parcel.readInt();
                animType = parcel.readInt();
                internetPath = parcel.readString();
                filePath = parcel.readString();
                downloaded = parcel.readByte() != 0;
            }
        } else {
            // For an unmarked parcel, every field outside name, cover and list keeps its
            // initializer default, such as animId -1 and animDuration 1.
            parcel.setDataPosition(position);
        }
        name = parcel.readString();
        cover = parcel.readString();
        // Entries are rebuilt with IRect.CREATOR, so only IRect items written by writeTypedList
        // read back correctly.
        list = parcel.createTypedArrayList(IRect.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(TAG);
        // This number must equal the highest gate in the parcel constructor. A new field goes
        // before category, with a matching "version >= 5" block read first and this value raised.
        parcel.writeInt(4);
        parcel.writeString(category);
        parcel.writeString(resourceId);
        parcel.writeByte((byte) (kok ? 1 : 0));
        parcel.writeFloat(cycleDuration);
        parcel.writeByte((byte) (applyScreen ? 1 : 0));
        parcel.writeFloat(animDuration);
        parcel.writeInt(code);
        parcel.writeInt(animId);
        parcel.writeInt(animType);
        parcel.writeString(internetPath);
        parcel.writeString(filePath);
        parcel.writeByte((byte) (downloaded ? 1 : 0));
        parcel.writeString(name);
        parcel.writeString(cover);
        // writeTypedList writes each element's own writeToParcel, which is what
        // createTypedArrayList(IRect.CREATOR) reads back.
        parcel.writeTypedList(list);
    }

    @Override
    public String toString() {
        return "AnimInfo{" +
                "name='" + name + '\'' +
                ", cover='" + cover + '\'' +
                ", mCategory='" + category + '\'' +
                ", mResourceId='" + resourceId + '\'' +
                ", mList=" + list +
                ", applyScreen=" + applyScreen +
                ", mCode=" + code +
                ", mAnimId=" + animId +
                ", mAnimType=" + animType +
                ", mInternetPath='" + internetPath + '\'' +
                ", mFilePath='" + filePath + '\'' +
                ", mIsDownloaded=" + downloaded +
                ", mAnimDuration=" + animDuration +
                ", mCycleDuration=" + cycleDuration +
                ", mIsKok=" + kok +
                '}';
    }

    /**
     * Android uses this to rebuild AnimInfo objects and arrays from parcels.
     */
    public static final Creator<AnimInfo> CREATOR = new Creator<AnimInfo>() {
        @Override
        public AnimInfo createFromParcel(Parcel parcel) {
            return new AnimInfo(parcel);
        }

        @Override
        public AnimInfo[] newArray(int size) {
            return new AnimInfo[size];
        }
    };
}
