/*
 * Holds the voice settings of one text-to-speech track and carries them between Android components
 * as a Parcelable. The engine type and the three voice fields are plain strings, while speed and
 * pitch are floats whose defaults apply only through the no-argument constructor. copy makes an
 * independent item with the same six values. The Parcel constructor reads back exactly what
 * writeToParcel writes, in the same order.
 */
package com.pelvovik.model.tts;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The voice of a text-to-speech track: the engine type, the language sort and the voice (short
 * name, locale), and the speed (1 normal) and pitch (0.5 normal).
 */
public class TTSItem implements Parcelable {
    private String ttsType;
    private String sortId;
    private String shortName;
    private String locale;
    private float speed = 1f;
    private float pitch = 0.5f;

    public TTSItem() {
    }

    public TTSItem(String ttsType, String sortId, String shortName, String locale, float speed, float pitch) {
        this.ttsType = ttsType;
        this.sortId = sortId;
        this.shortName = shortName;
        this.locale = locale;
        this.speed = speed;
        this.pitch = pitch;
    }

    public TTSItem copy() {
        // The strings are immutable, so sharing them keeps the copy independent of later setter
        // calls on either item.
        return new TTSItem(ttsType, sortId, shortName, locale, speed, pitch);
    }

    /**
     * Sets the voice: its language sort, short name and locale.
     */
    public void setTTS(String sortId, String shortName, String locale) {
        // Only the three voice fields change; the engine type, speed and pitch keep their values.
        this.sortId = sortId;
        this.shortName = shortName;
        this.locale = locale;
    }

    public String getTtsType() {
        return ttsType;
    }

    public void setTtsType(String ttsType) {
        this.ttsType = ttsType;
    }

    public String getSortId() {
        return sortId;
    }

    public String getShortName() {
        return shortName;
    }

    public String getLocale() {
        return locale;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getPitch() {
        return pitch;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    /**
     * Reads the six values in the order writeToParcel writes them. Changing the order or the count
     * in one place without the other shifts every later field.
     */
    protected TTSItem(Parcel in) {
        ttsType = in.readString();
        sortId = in.readString();
        shortName = in.readString();
        locale = in.readString();
        speed = in.readFloat();
        pitch = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ttsType);
        dest.writeString(sortId);
        dest.writeString(shortName);
        dest.writeString(locale);
        dest.writeFloat(speed);
        dest.writeFloat(pitch);
    }

    @Override
    public int describeContents() {
        // Zero, because the item holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild items from a Parcel.
     */
    public static final Creator<TTSItem> CREATOR = new Creator<TTSItem>() {
        @Override
        public TTSItem createFromParcel(Parcel in) {
            return new TTSItem(in);
        }

        @Override
        public TTSItem[] newArray(int size) {
            return new TTSItem[size];
        }
    };
}
