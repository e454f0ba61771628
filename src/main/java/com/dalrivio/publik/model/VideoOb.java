package com.dalrivio.publik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvovik.model.ExtPicInfo;

/**
 * The time ranges of one clip in a template slot, in seconds: nStart/nEnd the clip's own range,
 * TStart/TEnd its range on the trim bar, rStart/rEnd its range after speed; isExtPic 1 marks a
 * picture made from text, whose text and style extpic holds.
 */
public class VideoOb implements Parcelable {
    public float nStart;
    public float nEnd;
    public float TStart;
    public float TEnd;
    public float rStart;
    public float rEnd;
    public int isExtPic;
    public ExtPicInfo extpic;
    private int cropMode;

    public VideoOb(float nStart, float nEnd, float TStart, float TEnd, float rStart, float rEnd,
                   int isExtPic, ExtPicInfo extpic, int cropMode) {
        this.nStart = nStart;
        this.nEnd = nEnd;
        this.TStart = TStart;
        this.TEnd = TEnd;
        this.rStart = rStart;
        this.rEnd = rEnd;
        this.isExtPic = isExtPic;
        this.extpic = extpic;
        this.cropMode = cropMode;
    }

    protected VideoOb(Parcel in) {
        nStart = in.readFloat();
        nEnd = in.readFloat();
        TStart = in.readFloat();
        TEnd = in.readFloat();
        rStart = in.readFloat();
        rEnd = in.readFloat();
        isExtPic = in.readInt();
        extpic = in.readParcelable(ExtPicInfo.class.getClassLoader());
        cropMode = in.readInt();
        curveInfo = (com.pelvovik.model.CurveInfo) in.readValue(com.pelvovik.model.CurveInfo.class.getClassLoader());
    }

    public int getCropMode() {
        return cropMode;
    }

    public void setCropMode(int cropMode) {
        this.cropMode = cropMode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(nStart);
        dest.writeFloat(nEnd);
        dest.writeFloat(TStart);
        dest.writeFloat(TEnd);
        dest.writeFloat(rStart);
        dest.writeFloat(rEnd);
        dest.writeInt(isExtPic);
        dest.writeParcelable(extpic, flags);
        dest.writeInt(cropMode);
        dest.writeValue(curveInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoOb> CREATOR = new Creator<VideoOb>() {
        @Override
        public VideoOb createFromParcel(Parcel in) {
            return new VideoOb(in);
        }

        @Override
        public VideoOb[] newArray(int size) {
            return new VideoOb[size];
        }
    };

    /**
     * The tag of a whole, untrimmed file.
     */
    public static VideoOb createVideoOb(String path) {
        float duration = Math.max(0, com.alvaza.BaseVirtual.getMediaInfo(path, new com.alvaza.models.VideoConfig()));
        return new VideoOb(0, duration, 0, duration, 0, duration, 0, null, 1);
    }

    /**
     * The speed curve set on the clip (null for none).
     */
    private com.pelvovik.model.CurveInfo curveInfo;

    public com.pelvovik.model.CurveInfo getCurveInfo() {
        return curveInfo;
    }

    public void setCurveInfo(com.pelvovik.model.CurveInfo curveInfo) {
        this.curveInfo = curveInfo;
    }
}
