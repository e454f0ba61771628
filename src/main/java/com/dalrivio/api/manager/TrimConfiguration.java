/*
 * Carries the trim screen's settings as a Parcelable: two button texts, a colour and a trim
 * length, read back in the order they are written. The Builder sets nothing, so get gives null
 * texts and zero numbers.
 */
package com.dalrivio.api.manager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings of the trim screen: the texts and colour of its buttons and the length to trim to
 * (seconds; 0 leaves the length free).
 */
public class TrimConfiguration implements Parcelable {
    public String buttonCancelText;
    public String buttonConfirmText;
    public int buttonColor;
    public int trimDuration1;

    public TrimConfiguration() {
    }

    /**
     * Reads in the same order writeToParcel writes: two strings, then two ints. A mismatch would
     * shift every value after it.
     */
    protected TrimConfiguration(Parcel in) {
        buttonCancelText = in.readString();
        buttonConfirmText = in.readString();
        buttonColor = in.readInt();
        trimDuration1 = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(buttonCancelText);
        dest.writeString(buttonConfirmText);
        dest.writeInt(buttonColor);
        dest.writeInt(trimDuration1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name to recreate the object from a Parcel.
     */
    public static final Creator<TrimConfiguration> CREATOR = new Creator<TrimConfiguration>() {
        @Override
        public TrimConfiguration createFromParcel(Parcel in) {
            return new TrimConfiguration(in);
        }

        @Override
        public TrimConfiguration[] newArray(int size) {
            return new TrimConfiguration[size];
        }
    };

    public static class Builder {
        private final TrimConfiguration configuration = new TrimConfiguration();

        public TrimConfiguration get() {
            return configuration;
        }
    }
}
