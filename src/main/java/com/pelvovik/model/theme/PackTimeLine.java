/*
 * A parcelable time span given by a start and an end value, stored as two floats.
 */
package com.pelvovik.model.theme;

import android.os.Parcel;
import android.os.Parcelable;

public class PackTimeLine implements Parcelable {

    private float lineFrom, lineTo;

    public PackTimeLine(){

    }

    public PackTimeLine(float lineFrom, float lineTo) {
        this.lineFrom = lineFrom;
        this.lineTo = lineTo;
    }

    /**
     * Returns end minus start without checks, so a span whose end precedes its start gives a
     * negative duration; for example 5 to 3 gives -2.
     */
    public float getDuration(){
        return lineTo - lineFrom;
    }

    public float getLineFrom() {
        return lineFrom;
    }

    public float getLineTo() {
        return lineTo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void readFromParcel(Parcel source) {
        lineFrom = source.readFloat();
        lineTo = source.readFloat();
    }

    public void setTimeLine(float lineFrom, float lineTo) {
        this.lineFrom = lineFrom;
        this.lineTo = lineTo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeFloat(lineFrom);
        dest.writeFloat(lineTo);
    }

    public static final Creator<PackTimeLine> CREATOR = new Creator<PackTimeLine>() {
        @Override
        public PackTimeLine createFromParcel(Parcel source) {
            return new PackTimeLine(source);
        }

        @Override
        public PackTimeLine[] newArray(int size) {
            return new PackTimeLine[size];
        }
    };

    /**
     * Reads the two floats in the same order writeToParcel writes them, exactly as readFromParcel
     * does.
     */
    public PackTimeLine(Parcel source) {
        lineFrom = source.readFloat();
        lineTo = source.readFloat();
    }
}
