/*
 * Keeps ruler display settings (three flags and two grid counts, which default to 9 and 12)
 * together with a list of DottedInfo marks. copy() and setRuler() duplicate each mark through
 * DottedInfo.copy(), so edits made through the result do not reach the source marks. setDottedList
 * and addDottedInfo store the given objects themselves. Parcel writing and reading use one fixed
 * order: visibleArea, visible, locking, horizontalNum, verticalNum, then the typed list.
 */
package com.pelvovik.model.ruler;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RulerInfo implements Parcelable {
    // 是否绘制可见区域
    private boolean visible = false;
    private boolean visibleArea = true;
    private boolean locking = false;
    private int horizontalNum = 9;
    private int verticalNum = 12;
    // 打点区域
    private ArrayList<DottedInfo> dottedList = new ArrayList<>();

    public void addDottedInfo(DottedInfo info) {
        dottedList.add(info);
    }

    public RulerInfo copy() {
        RulerInfo rulerInfo = new RulerInfo();
        rulerInfo.setVisible(visible);
        rulerInfo.setLocking(locking);
        rulerInfo.setHorizontalNum(horizontalNum);
        rulerInfo.setVerticalNum(verticalNum);
        rulerInfo.setVisibleArea(visibleArea);
        // When the list is empty or missing, the new object simply keeps its own empty list.
        if (dottedList != null && dottedList.size() > 0) {
            for (DottedInfo info : dottedList) {
                rulerInfo.getDottedList().add(info.copy());
            }
        }
        return rulerInfo;
    }

    public ArrayList<DottedInfo> getDottedList() {
        return dottedList;
    }

    public int getHorizontalNum() {
        return horizontalNum;
    }

    public int getVerticalNum() {
        return verticalNum;
    }

    public boolean isLocking() {
        return locking;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isVisibleArea() {
        return visibleArea;
    }

    public void readFromParcel(Parcel in) {
        // The flags are read in the same order writeToParcel writes them, which is not the order
        // the fields are declared in. Changing only one side would swap visible and visibleArea.
        this.visibleArea = in.readByte() != 0;
        this.visible = in.readByte() != 0;
        this.locking = in.readByte() != 0;
        this.horizontalNum = in.readInt();
        this.verticalNum = in.readInt();
        // Replaces the list object itself instead of filling the existing one, so a list obtained
        // earlier through getDottedList no longer belongs to this object.
        this.dottedList = in.createTypedArrayList(DottedInfo.CREATOR);
    }

    public void removeDottedInfo(DottedInfo info) {
        // Removal goes by equals, which DottedInfo does not override, so only the same instance is
        // removed.
        dottedList.remove(info);
    }

    public void setDottedList(ArrayList<DottedInfo> dottedList) {
        // Clears first, so passing null leaves an empty list. The given DottedInfo objects are
        // shared rather than copied, and the caller's list itself is not kept.
        this.dottedList.clear();
        if (dottedList != null) {
            this.dottedList.addAll(dottedList);
        }
    }

    public void setHorizontalNum(int horizontalNum) {
        this.horizontalNum = horizontalNum;
    }

    public void setLocking(boolean locking) {
        this.locking = locking;
    }

    public void setRuler(RulerInfo info) {
        if (info == null) return;
        setVisible(info.visible);
        setLocking(info.locking);
        setVisibleArea(info.visibleArea);
        setHorizontalNum(info.horizontalNum);
        setVerticalNum(info.verticalNum);
        this.dottedList.clear();
        if (info.dottedList != null && info.dottedList.size() > 0) {
            // Unlike setDottedList, each source mark is copied here, so later changes to info's
            // marks do not show in this object.
            for (DottedInfo item : info.dottedList) {
                this.dottedList.add(item.copy());
            }
        }
    }

    public void setVerticalNum(int verticalNum) {
        this.verticalNum = verticalNum;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setVisibleArea(boolean visibleArea) {
        this.visibleArea = visibleArea;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.visibleArea ? (byte) 1 : (byte) 0);
        dest.writeByte(this.visible ? (byte) 1 : (byte) 0);
        dest.writeByte(this.locking ? (byte) 1 : (byte) 0);
        dest.writeInt(this.horizontalNum);
        dest.writeInt(this.verticalNum);
        dest.writeTypedList(this.dottedList);
    }

    public RulerInfo() {
    }

    public RulerInfo(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<RulerInfo> CREATOR = new Parcelable.Creator<RulerInfo>() {
        @Override
        public RulerInfo createFromParcel(Parcel source) {
            return new RulerInfo(source);
        }

        @Override
        public RulerInfo[] newArray(int size) {
            return new RulerInfo[size];
        }
    };
}
