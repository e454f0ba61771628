/*
 * Keeps the editor's state for one clip beside a MediaObject and carries it between screens and
 * processes as a Parcelable. Three pairs of trim bounds are kept side by side. The constructors
 * and resetTrim set all of them at once, either to one clip's trim or to the values stored in a
 * SrcMedia. Nested objects are held by reference and parcelled in turn: the reverse pack, source
 * media, curve, media params and three animation slots. The Parcel constructor and writeToParcel
 * must list the fields in the same order.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.BaseVirtual;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VideoConfig;
import com.pelvovik.utils.IMediaParamImp;

/**
 * The editor's tag on a clip (MediaObject.getTag()): its trim as normalized, raw and time ranges,
 * how it was cropped, the reversed clip it belongs to, its animations, colour keyframes, audio
 * state (separated, mix factor) and what a theme or the AI features did to it.
 */
public class VideoOb implements Parcelable {

    /** Trim start and end, normalized. */
    public float nStart;
    /**
     * End of the normalized trim; every constructor and both resetTrim overloads set it together
     * with nStart.
     */
    public float nEnd;
    /** Trim start and end in the source. */
    public float rStart;
    public float rEnd;
    /** Trim start and end time. */
    public float TStart;
    public float TEnd;

    /** Non-zero for media handed over from outside the album. */
    public int isExtPic;
    /**
     * Details of media handed over from outside; null for tags built by the MediaObject
     * constructor or createVideoOb.
     */
    private ExtPicInfo extpic;
    /**
     * Crop mode as an int; the MediaObject constructor and createVideoOb both use 1.
     */
    private int cropMode;

    /**
     * Null unless set; VideoObjectPack ties this clip to the other side of a reverse.
     */
    private VideoObjectPack videoObjectPack;
    private SrcMedia srcMedia;
    private CurveInfo curveInfo;
    private IMediaParamImp mediaParamImp;

    private AnimInfo inAnimInfo;
    private AnimInfo outAnimInfo;
    private AnimInfo groupAnimInfo;

    private boolean audioSeparate;
    /**
     * Audio mix factor, 100 by default; the tag stores whatever value it is given.
     */
    private int mixFactor = 100;
    private boolean visible = true;
    /**
     * Opacity, 1 (fully opaque) by default.
     */
    private float alpha = 1;
    private boolean importMorph;
    /**
     * 0 means no theme added the clip. isTheme reads only this, and no getter returns the id
     * itself.
     */
    private int themeId;
    /** 1 while the person in the clip is cut out (segmentation). */
    private int segment;
    private String segmentReversePath;
    private float bigEyeIntensity;
    private float thinFaceIntensity;

    /**
     * Stores the values as given, without checks; the other fields keep their defaults (mix 100,
     * visible, alpha 1, the rest null, false or 0).
     */
    public VideoOb(float nStart, float nEnd, float rStart, float rEnd, float TStart, float TEnd,
                   int isExtPic, ExtPicInfo extpic, int cropMode) {
        this.nStart = nStart;
        this.nEnd = nEnd;
        this.rStart = rStart;
        this.rEnd = rEnd;
        this.TStart = TStart;
        this.TEnd = TEnd;
        this.isExtPic = isExtPic;
        this.extpic = extpic;
        this.cropMode = cropMode;
    }

    /**
     * The tag of a clip trimmed as it is now.
     */
    public VideoOb(MediaObject mediaObject) {
        // All three ranges start equal to the clip's current trim. For example, a trim of 1.5–4.0
        // gives nStart = rStart = TStart = 1.5 and all three ends 4.0. The clip is marked as not
        // external and crop mode is 1.
        this(mediaObject.getTrimStart(), mediaObject.getTrimEnd(), mediaObject.getTrimStart(),
                mediaObject.getTrimEnd(), mediaObject.getTrimStart(), mediaObject.getTrimEnd(), 0, null, 1);
    }

    /**
     * The tag of a whole, untrimmed file.
     */
    public static VideoOb createVideoOb(String path) {
        // getMediaInfo's result is clamped at 0, so any negative return gives the range 0–0
        // instead of a negative one.
        float duration = Math.max(0, BaseVirtual.getMediaInfo(path, new VideoConfig()));
        return new VideoOb(0, duration, 0, duration, 0, duration, 0, null, 1);
    }

    /**
     * The trim ranges follow the clip's trim again.
     */
    public void resetTrim(MediaObject mediaObject) {
        // The chained assignment sets all three starts, then all three ends, to the same value, so
        // any earlier difference between the normalized, raw and time ranges is lost.
        nStart = rStart = TStart = mediaObject.getTrimStart();
        nEnd = rEnd = TEnd = mediaObject.getTrimEnd();
    }

    /**
     * The trim ranges that were saved with the source media.
     */
    public void resetTrim(SrcMedia srcMedia) {
        // Copies the six bounds as primitive values, so later changes to srcMedia do not move this
        // tag.
        nStart = srcMedia.nStart;
        nEnd = srcMedia.nEnd;
        rStart = srcMedia.rStart;
        rEnd = srcMedia.rEnd;
        TStart = srcMedia.TStart;
        TEnd = srcMedia.TEnd;
    }

    public ExtPicInfo getExtpic() {
        return extpic;
    }

    public int getCropMode() {
        return cropMode;
    }

    public void setCropMode(int cropMode) {
        this.cropMode = cropMode;
    }

    public VideoObjectPack getVideoObjectPack() {
        return videoObjectPack;
    }

    public void setVideoObjectPack(VideoObjectPack videoObjectPack) {
        this.videoObjectPack = videoObjectPack;
    }

    public SrcMedia getSrcMedia() {
        return srcMedia;
    }

    public void setSrcMedia(SrcMedia srcMedia) {
        this.srcMedia = srcMedia;
    }

    public CurveInfo getCurveInfo() {
        return curveInfo;
    }

    public void setCurveInfo(CurveInfo curveInfo) {
        this.curveInfo = curveInfo;
    }

    public IMediaParamImp getMediaParamImp() {
        return mediaParamImp;
    }

    public void setMediaParamImp(IMediaParamImp mediaParamImp) {
        this.mediaParamImp = mediaParamImp;
    }

    public AnimInfo getInAnimInfo() {
        return inAnimInfo;
    }

    public void setInAnimInfo(AnimInfo inAnimInfo) {
        this.inAnimInfo = inAnimInfo;
    }

    public AnimInfo getOutAnimInfo() {
        return outAnimInfo;
    }

    public void setOutAnimInfo(AnimInfo outAnimInfo) {
        this.outAnimInfo = outAnimInfo;
    }

    public AnimInfo getGroupAnimInfo() {
        return groupAnimInfo;
    }

    public void setGroupAnimInfo(AnimInfo groupAnimInfo) {
        this.groupAnimInfo = groupAnimInfo;
    }

    public boolean isAudioSeparate() {
        return audioSeparate;
    }

    public void setAudioSeparate(boolean audioSeparate) {
        this.audioSeparate = audioSeparate;
    }

    public int getMixFactor() {
        return mixFactor;
    }

    public void setMixFactor(int mixFactor) {
        this.mixFactor = mixFactor;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean isImportMorph() {
        return importMorph;
    }

    public void setImportMorph(boolean importMorph) {
        this.importMorph = importMorph;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    /**
     * Added by a theme.
     */
    public boolean isTheme() {
        return themeId != 0;
    }

    public int getSegment() {
        return segment;
    }

    public void setSegment(int segment) {
        this.segment = segment;
    }

    public String getSegmentReversePath() {
        return segmentReversePath;
    }

    public void setSegmentReversePath(String segmentReversePath) {
        this.segmentReversePath = segmentReversePath;
    }

    public void setFaceAdjust(float bigEyeIntensity, float thinFaceIntensity) {
        this.bigEyeIntensity = bigEyeIntensity;
        this.thinFaceIntensity = thinFaceIntensity;
    }

    protected VideoOb(Parcel in) {
        nStart = in.readFloat();
        nEnd = in.readFloat();
        rStart = in.readFloat();
        rEnd = in.readFloat();
        TStart = in.readFloat();
        TEnd = in.readFloat();
        isExtPic = in.readInt();
        // Nested parcelables are rebuilt with their own class loaders; a null written by
        // writeParcelable reads back as null.
        extpic = in.readParcelable(ExtPicInfo.class.getClassLoader());
        cropMode = in.readInt();
        videoObjectPack = in.readParcelable(VideoObjectPack.class.getClassLoader());
        srcMedia = in.readParcelable(SrcMedia.class.getClassLoader());
        curveInfo = in.readParcelable(CurveInfo.class.getClassLoader());
        mediaParamImp = in.readParcelable(IMediaParamImp.class.getClassLoader());
        inAnimInfo = in.readParcelable(AnimInfo.class.getClassLoader());
        outAnimInfo = in.readParcelable(AnimInfo.class.getClassLoader());
        groupAnimInfo = in.readParcelable(AnimInfo.class.getClassLoader());
        // Booleans travel as one byte, 1 for true and 0 for false, matching writeToParcel.
        audioSeparate = in.readByte() != 0;
        mixFactor = in.readInt();
        visible = in.readByte() != 0;
        alpha = in.readFloat();
        importMorph = in.readByte() != 0;
        themeId = in.readInt();
        segment = in.readInt();
        segmentReversePath = in.readString();
        bigEyeIntensity = in.readFloat();
        // beautyFaceInfo is not in the parcel, so a tag rebuilt here has it null.
        thinFaceIntensity = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format: a new field must be added at the same place in the Parcel
        // constructor.
        dest.writeFloat(nStart);
        dest.writeFloat(nEnd);
        dest.writeFloat(rStart);
        dest.writeFloat(rEnd);
        dest.writeFloat(TStart);
        dest.writeFloat(TEnd);
        dest.writeInt(isExtPic);
        dest.writeParcelable(extpic, flags);
        dest.writeInt(cropMode);
        dest.writeParcelable(videoObjectPack, flags);
        dest.writeParcelable(srcMedia, flags);
        dest.writeParcelable(curveInfo, flags);
        dest.writeParcelable(mediaParamImp, flags);
        dest.writeParcelable(inAnimInfo, flags);
        dest.writeParcelable(outAnimInfo, flags);
        dest.writeParcelable(groupAnimInfo, flags);
        dest.writeByte((byte) (audioSeparate ? 1 : 0));
        dest.writeInt(mixFactor);
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeFloat(alpha);
        dest.writeByte((byte) (importMorph ? 1 : 0));
        dest.writeInt(themeId);
        dest.writeInt(segment);
        dest.writeString(segmentReversePath);
        dest.writeFloat(bigEyeIntensity);
        dest.writeFloat(thinFaceIntensity);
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
     * The VR view follows the device's gyroscope for this media. Not parcelled.
     */
    private boolean gyroscope;

    public boolean isGyroscope() {
        return gyroscope;
    }

    public void setGyroscope(boolean gyroscope) {
        this.gyroscope = gyroscope;
    }
    /**
     * Returns the big-eye intensity stored by setFaceAdjust; it is 0 until that is called.
     */
    public float getBigEyes() {
        return bigEyeIntensity;
    }

    /**
     * Returns the thin-face intensity stored by setFaceAdjust, under a different name.
     */
    public float getFaceLift() {
        return thinFaceIntensity;
    }

    /**
     * Kept in memory only: neither writeToParcel nor the Parcel constructor touches it.
     */
    private com.dalrivio.publik.fragment.beauty.bean.BeautyFaceInfo beautyFaceInfo;

    public com.dalrivio.publik.fragment.beauty.bean.BeautyFaceInfo getBeautyFaceInfo() {
        return beautyFaceInfo;
    }

    public void setBeautyFaceInfo(com.dalrivio.publik.fragment.beauty.bean.BeautyFaceInfo beautyFaceInfo) {
        this.beautyFaceInfo = beautyFaceInfo;
    }
}
