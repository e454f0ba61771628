/*
 * Holds a named speed curve as an ordered list of SpeedCurveInfo points, each a time ratio and a
 * speed, plus an id and a cover given either as a string or as an int id. Points come from the
 * constructors, are copied in from another list or curve, or are rebuilt from SpeedCurvePoint
 * lists, and getSpeedPoint and isCurveInfo convert or compare them in index order. The Parcel form
 * carries only id, name, cover and coverId, so an instance read from a Parcel starts with an empty
 * point list.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alvaza.models.SpeedCurvePoint;

import java.util.ArrayList;
import java.util.List;

@Keep
public class CurveInfo implements Parcelable {
    public static final Creator<CurveInfo> CREATOR = new Creator<CurveInfo>() {
        @Override
        public CurveInfo createFromParcel(Parcel in) {
            return new CurveInfo(in);
        }

        @Override
        public CurveInfo[] newArray(int size) {
            return new CurveInfo[size];
        }
    };
    private int id;
    private String name,cover;
    private int coverId=-1;
    /**
     * Starts empty; the second constructor replaces it with the caller's own list rather than a
     * copy, so edits through either reference are shared.
     */
    private ArrayList<SpeedCurveInfo> mCurveInfos=new ArrayList<>();

    /**
     * Seeds a flat curve of two points, at time 0 and time 1, both at speed 1.
     */
    public CurveInfo(int id, String cover,String name) {
        this.id = id;
        this.cover = cover;
        this.name = name;
        mCurveInfos.add(new SpeedCurveInfo(0,1f));
        mCurveInfos.add(new SpeedCurveInfo(1,1f));
    }

    public CurveInfo(int id, String name,int coverResId,ArrayList<SpeedCurveInfo> mCurveInfos) {
        this.id = id;
        this.name = name;
        this.coverId = coverResId;
        this.mCurveInfos = mCurveInfos;
    }

    public CurveInfo(Parcel in) {
        id = in.readInt();
        name = in.readString();
        cover = in.readString();
        coverId = in.readInt();
    }

    public CurveInfo copy() {
        // setCurveInfos clears the constructor's two default points and adds a copy of each
        // current point; if mCurveInfos is null, the copy keeps the default flat curve.
        CurveInfo newCurveInfo=new CurveInfo(id,cover,name);
        newCurveInfo.coverId = coverId;
        newCurveInfo.setCurveInfos(mCurveInfos);
        return newCurveInfo;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getCoverId() {
        return coverId;
    }

    public ArrayList<SpeedCurveInfo> getCurveInfos() {
        return mCurveInfos;
    }

    /**
     * Takes everything except cover from the other curve, and copies its points element by
     * element.
     */
    public void setCurveInfo(CurveInfo curveInfo) {
        id=curveInfo.id;
        name=curveInfo.name;
        coverId=curveInfo.coverId;
        setCurveInfos(curveInfo.mCurveInfos);
    }

    public void setCurveInfos(ArrayList<SpeedCurveInfo> curveInfos) {
        // A null list leaves the current points in place, while an empty list clears them.
        if (null!=curveInfos){
            mCurveInfos.clear();
            for (SpeedCurveInfo curveInfo:curveInfos){
                mCurveInfos.add(curveInfo.copy());
            }
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<SpeedCurvePoint> getSpeedPoint(){
        if (mCurveInfos!=null) {
            ArrayList<SpeedCurvePoint> SpeedCurvePoints=new ArrayList<>();
            for (SpeedCurveInfo curveInfo:mCurveInfos){
                SpeedCurvePoints.add(new SpeedCurvePoint(curveInfo.getTimeRatio(),curveInfo.getSpeed()));
            }
            return SpeedCurvePoints;
        }
        return null;
    }

    public boolean isCurveInfo(List<SpeedCurvePoint> speedCurvePoints){
        if (mCurveInfos.size()!=speedCurvePoints.size()) return false;
        for (int i = 0; i < mCurveInfos.size(); i++) {
            SpeedCurveInfo curveInfo = mCurveInfos.get(i);
            SpeedCurvePoint point =speedCurvePoints.get(i);
            // Speeds must match exactly, since any nonzero difference fails, but time ratios may
            // differ by up to 0.001; e.g. ratio 0.5 against 0.5008 passes, while speed 1.0 against
            // 1.0001 fails.
            if (Math.abs(curveInfo.getSpeed()-point.speed)>0||Math.abs(curveInfo.getTimeRatio() -point.timeFactor)>0.001F){
                return false;
            }
        }
        return true;
    }

    public void setSpeedPoint(List<SpeedCurvePoint> SpeedCurvePoints){
        // A null or empty list is ignored, so this never leaves the curve empty.
        if (SpeedCurvePoints!=null&&SpeedCurvePoints.size()>0) {
            if (mCurveInfos==null) mCurveInfos=new ArrayList<>();
            else mCurveInfos.clear();
            for (SpeedCurvePoint curveInfo:SpeedCurvePoints){
                mCurveInfos.add(new SpeedCurveInfo(curveInfo.timeFactor,curveInfo.speed));
            }
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the order the Parcel constructor reads.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(cover);
        dest.writeInt(coverId);
    }
}
