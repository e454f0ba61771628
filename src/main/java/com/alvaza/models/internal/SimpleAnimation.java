/*
 * Parcelable animation entry holding an animation id, start and end times, a cycle duration and
 * screen and loop flags; getDuration is end minus start. start and end are final, so every
 * constructor, the parcel one included, must assign them exactly once on each path. writeToParcel
 * writes the newest layout, and the parcel constructor reads that layout as well as older ones.
 */
package com.alvaza.models.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.annotation.Keep;

@Keep
public class SimpleAnimation implements Parcelable {
    /**
     * Current parcel layout version; the reader gates each optional field on how high the stored
     * version is.
     */
    private static final int VER = 4;
    private static final String VER_TAG = "201221simpleobj";
    public static final Creator<SimpleAnimation> CREATOR = new Creator<SimpleAnimation>() {
        public SimpleAnimation createFromParcel(Parcel source) {
            return new SimpleAnimation(source);
        }

        public SimpleAnimation[] newArray(int size) {
            return new SimpleAnimation[size];
        }
    };

    private int animId;
    private final float start;
    private final float end;
    private boolean isScreen;
    private float cycleDuration = 0;
    private boolean isKok;

    public SimpleAnimation(int animId, float start, float end, boolean isScreen) {
        this.animId = animId;
        this.start = start;
        this.end = end;
        this.isScreen = isScreen;
    }

    public SimpleAnimation(int animId, float start, float end, boolean isScreen,
                           float nCycleDuration) {
        this.animId = animId;
        this.start = start;
        this.end = end;
        this.isScreen = isScreen;
        this.cycleDuration = nCycleDuration;
    }

    /**
     * Goes through the five-argument constructor to keep cycleDuration and isKok, then sets
     * isScreen, which that constructor does not take.
     */
    public SimpleAnimation copy() {
        SimpleAnimation obj = new SimpleAnimation(animId, start, end,
                cycleDuration, isKok);
        obj.isScreen = isScreen;
        return obj;
    }

    public int getAnimId() {
        return animId;
    }

    public float getCycleDuration() {
        return cycleDuration;
    }

    public float getDuration() {
        return end - start;
    }

    public float getEnd() {
        return end;
    }

    public float getStart() {
        return start;
    }

    public boolean isKok() {
        return isKok;
    }

    public boolean isScreen() {
        return isScreen;
    }

    public void setAnimId(int animId) {
        this.animId = animId;
    }

    public void setCycleDuration(float nCycleDuration) {
        this.cycleDuration = nCycleDuration;
    }

    public SimpleAnimation(int animId, float start, float end,
                           float cycleDuration, boolean isKok) {
        this.animId = animId;
        this.start = start;
        this.end = end;
        this.cycleDuration = cycleDuration;
        this.isKok = isKok;
    }

    @Override
    public String toString() {
        return "SimpleAnimation{" + "animId=" + animId + ", start=" + start
                + ", end=" + end + ", isScreen=" + isScreen
                + ", cycleDuration=" + cycleDuration + ", isKok=" + isKok
                + '}';
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Order matters: the reader expects the tag and version first, then start, the loop flag,
     * cycle duration and screen flag, with animId and end last.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeFloat(start);
        dest.writeByte((byte) (isKok ? 1 : 0));
        dest.writeFloat(cycleDuration);
        dest.writeByte((byte) (isScreen ? 1 : 0));
        dest.writeInt(animId);
        dest.writeFloat(end);
    }

    public SimpleAnimation(Parcel parcel) {
        int ver;
        int size = parcel.dataPosition();
        String sTag = parcel.readString();
        do {
            // Without the tag the position is rewound and the data is read as a bare layout of
            // animId then end, so start becomes 0 and the other fields keep their defaults.
            if (!VER_TAG.equals(sTag)) {
                parcel.setDataPosition(size);
                this.start = 0;
                break;
            } else {
                ver = parcel.readInt();
                // Each field is read only if the stored version includes it, e.g. version 2
                // supplies cycle duration and the screen flag but leaves start at 0 and isKok
                // false.
                if (ver >= 4) {
                    this.start = parcel.readFloat();
                } else {
                    this.start = 0;
                }
                if (ver >= 3) {
                    isKok = parcel.readByte() != 0;
                }
                if (ver >= 2) {
                    this.cycleDuration = parcel.readFloat();
                }
                if (ver >= 1) {
                    // Only a byte of exactly 1 counts as true here, while the loop flag above
                    // accepts any non-zero byte.
                    isScreen = parcel.readByte() == 1;
                }
            }
        } while (false);
        this.animId = parcel.readInt();
        this.end = parcel.readFloat();
    }


}
