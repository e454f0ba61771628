/*
 * Parcelable record of a source media: path, constant speed, pitch flag, speed curve points and
 * trim range, plus six public trim fields copied from a VideoOb. writeToParcel and the Parcel
 * constructor handle fields in one shared order, starting with the pitch byte, so a new field must
 * go at the same place in both. @Keep stops code shrinking from removing or renaming the class.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alvaza.models.SpeedCurvePoint;

import java.util.List;

@Keep
public class SrcMedia implements Parcelable {
    private String src; // 也就是 media
    private float speed;
    private boolean mSpeedHoldPitch;
    private List<SpeedCurvePoint> mCurvePoints;
    private float trimStart;
    private float trimEnd;

    public SrcMedia(String src, float speed, boolean mSpeedHoldPitch, List<SpeedCurvePoint> mCurvePoints, float trimStart, float trimEnd) {
        this.src = src;
        this.speed = speed;
        this.mSpeedHoldPitch = mSpeedHoldPitch;
        // The list is stored as given, not copied, and getCurvePoints returns that same instance.
        this.mCurvePoints = mCurvePoints;
        this.trimStart = trimStart;
        this.trimEnd = trimEnd;
    }

    /**
     * 预览资源地址
     */
    public String getSrc() {
        return this.src;
    }

    /**
     * 视频变速
     */
    public float getSpeed() {
        return this.speed;
    }

    /**
     * 视频曲线变速
     *
     * @return speedCurvePoints
     */
    public List<SpeedCurvePoint> getCurvePoints() {
        return this.mCurvePoints;
    }

    /**
     * 变速时，是否保持原有声调
     */
    public boolean isSpeedHoldPitch() {
        return this.mSpeedHoldPitch;
    }

    public float getTrimStart() {
        return this.trimStart;
    }

    public float getTrimEnd() {
        return this.trimEnd;
    }

    /**
     * Copies the normalised, position and time trim values from videoOb; trimStart and trimEnd are
     * left as they were.
     */
    public void setTrimInfo(VideoOb videoOb) {
        this.nStart = videoOb.nStart;
        this.nEnd = videoOb.nEnd;
        this.rStart = videoOb.rStart;
        this.rEnd = videoOb.rEnd;
        this.TStart = videoOb.TStart;
        this.TEnd = videoOb.TEnd;
    }

    //裁剪开始位置(归一化)
    public float nStart;

    //裁剪结束位置(归一化)
    public float nEnd;

    //裁剪开始位置
    public float rStart;

    //裁剪结束位置
    public float rEnd;

    //裁剪开始时间
    public float TStart;

    //裁剪结束时间
    public float TEnd;

    @Override
    public String toString() {
        // mSpeedHoldPitch is not included in this text.
        return "SrcMedia{" +
                "src='" + src + '\'' +
                ", speed=" + speed +
                ", mCurvePoints=" + mCurvePoints +
                ", trimStart=" + trimStart +
                ", trimEnd=" + trimEnd +
                ", nStart=" + nStart +
                ", nEnd=" + nEnd +
                ", rStart=" + rStart +
                ", rEnd=" + rEnd +
                ", TStart=" + TStart +
                ", TEnd=" + TEnd +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is one byte, 1 for true and 0 for false; the constructor reads it first and
        // tests readByte() == 1.
        dest.writeByte((byte) (mSpeedHoldPitch ? 1 : 0));
        dest.writeString(this.src);
        dest.writeFloat(this.speed);
        // writeTypedList writes -1 for a null list and createTypedArrayList then yields null, so a
        // null list survives the round trip.
        dest.writeTypedList(mCurvePoints);
        dest.writeFloat(this.trimStart);
        dest.writeFloat(this.trimEnd);
        dest.writeFloat(this.nStart);
        dest.writeFloat(this.nEnd);
        dest.writeFloat(this.rStart);
        dest.writeFloat(this.rEnd);
        dest.writeFloat(this.TStart);
        dest.writeFloat(this.TEnd);
    }

    public SrcMedia(Parcel in) {
        this.mSpeedHoldPitch = in.readByte() == 1;
        this.src = in.readString();
        this.speed = in.readFloat();
        // SpeedCurvePoint.CREATOR rebuilds each element written by writeTypedList.
        this.mCurvePoints = in.createTypedArrayList(SpeedCurvePoint.CREATOR);
        this.trimStart = in.readFloat();
        this.trimEnd = in.readFloat();
        this.nStart = in.readFloat();
        this.nEnd = in.readFloat();
        this.rStart = in.readFloat();
        this.rEnd = in.readFloat();
        this.TStart = in.readFloat();
        this.TEnd = in.readFloat();
    }

    /**
     * Parcelable requires this static CREATOR; the framework uses it to rebuild single instances
     * and arrays from a Parcel.
     */
    public static final Creator<SrcMedia> CREATOR = new Creator<SrcMedia>() {
        @Override
        public SrcMedia createFromParcel(Parcel source) {
            return new SrcMedia(source);
        }

        @Override
        public SrcMedia[] newArray(int size) {
            return new SrcMedia[size];
        }
    };
}
