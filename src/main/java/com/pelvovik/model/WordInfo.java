/*
 * Holds an older caption's settings as a Parcelable in which only the text has a setter. Every
 * other field is filled only from a parcel, either by the Parcel constructor or through copy().
 * copy() writes this object to a fresh parcel and reads it back, so the copy holds exactly what
 * the parcel format keeps. The order of fields in writeToParcel and the Parcel constructor is the
 * format itself.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.models.caption.CaptionAnimation;
import com.alvaza.models.caption.CaptionObject;

/**
 * A caption of the older drafts (and the ending text): its engine caption object, time range
 * (ms), bubble style, text and how the text looks. WordInfoExt.setOldWord turns it into a
 * current caption.
 */
public class WordInfo implements Parcelable {

    private CaptionObject captionObject;
    private int id;
    private int start;
    private int end;
    private int level;
    private int styleId;
    private String sortId;
    private String resourceId;
    private String inputText;
    private int inputTextColor;
    /**
     * 1 by default for an object from the no-arg constructor; reading a parcel overwrites it.
     */
    private float inputTextColorAlpha = 1;
    private int background;
    /**
     * Also 1 by default and overwritten when read from a parcel.
     */
    private float disf = 1;
    private boolean bold;
    private boolean italic;
    private boolean shadow;
    private int shadowColor;
    private float shadowWidth;
    private int strokeColor;
    private float inputTextStrokeWidth;
    private float textStrokeAlpha;
    private float rotateAngle;
    private String ttfLocalPath;
    private FlowerTextInfo flowerTextInfo;
    private CaptionAnimation captionAnimation;

    /**
     * Leaves every field at its default: references null, numbers 0, flags false, except
     * inputTextColorAlpha and disf, which are 1.
     */
    public WordInfo() {
    }

    public WordInfo copy() {
        // Parcel.obtain takes a parcel from the platform's pool; the finally block hands it back
        // with recycle even if reading throws.
        Parcel parcel = Parcel.obtain();
        try {
            // Rewinding to position 0 is needed because writing leaves the cursor at the end, and
            // reading from there would find no data.
            writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            // The caption object, flower text and animation are rebuilt from the bytes by their
            // CREATORs instead of being handed over by reference.
            return new WordInfo(parcel);
        } finally {
            parcel.recycle();
        }
    }

    public CaptionObject getCaptionObject() {
        return captionObject;
    }

    public int getId() {
        return id;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getLevel() {
        return level;
    }

    public int getStyleId() {
        return styleId;
    }

    public String getSortId() {
        return sortId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getInputText() {
        return inputText;
    }

    public int getInputTextColor() {
        return inputTextColor;
    }

    public float getInputTextColorAlpha() {
        return inputTextColorAlpha;
    }

    public int getBackground() {
        return background;
    }

    public float getDisf() {
        return disf;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean isShadow() {
        return shadow;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public float getShadowWidth() {
        return shadowWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getInputTextStrokeWidth() {
        return inputTextStrokeWidth;
    }

    public float getTextStrokeAlpha() {
        return textStrokeAlpha;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public String getTtfLocalPath() {
        return ttfLocalPath;
    }

    public FlowerTextInfo getFlowerTextInfo() {
        return flowerTextInfo;
    }

    public CaptionAnimation getCaptionAnimation() {
        return captionAnimation;
    }

    /**
     * The only setter; it changes the text while every style field stays as it was read.
     */
    public void setInputText(String inputText) {
        this.inputText = inputText;
    }

    protected WordInfo(Parcel in) {
        // The caption object must be read first because writeToParcel writes it first. Each later
        // read relies on the earlier ones using exactly the bytes that were written.
        captionObject = in.readParcelable(CaptionObject.class.getClassLoader());
        id = in.readInt();
        start = in.readInt();
        end = in.readInt();
        level = in.readInt();
        styleId = in.readInt();
        sortId = in.readString();
        resourceId = in.readString();
        inputText = in.readString();
        inputTextColor = in.readInt();
        inputTextColorAlpha = in.readFloat();
        background = in.readInt();
        disf = in.readFloat();
        // bold, italic and shadow are single bytes, with non-zero meaning true.
        bold = in.readByte() != 0;
        italic = in.readByte() != 0;
        shadow = in.readByte() != 0;
        shadowColor = in.readInt();
        shadowWidth = in.readFloat();
        strokeColor = in.readInt();
        inputTextStrokeWidth = in.readFloat();
        textStrokeAlpha = in.readFloat();
        rotateAngle = in.readFloat();
        ttfLocalPath = in.readString();
        flowerTextInfo = in.readParcelable(FlowerTextInfo.class.getClassLoader());
        captionAnimation = in.readParcelable(CaptionAnimation.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null caption object, flower text or animation is written as a null marker and reads
        // back as null.
        dest.writeParcelable(captionObject, flags);
        dest.writeInt(id);
        dest.writeInt(start);
        dest.writeInt(end);
        dest.writeInt(level);
        dest.writeInt(styleId);
        dest.writeString(sortId);
        dest.writeString(resourceId);
        dest.writeString(inputText);
        dest.writeInt(inputTextColor);
        dest.writeFloat(inputTextColorAlpha);
        dest.writeInt(background);
        dest.writeFloat(disf);
        dest.writeByte((byte) (bold ? 1 : 0));
        dest.writeByte((byte) (italic ? 1 : 0));
        dest.writeByte((byte) (shadow ? 1 : 0));
        dest.writeInt(shadowColor);
        dest.writeFloat(shadowWidth);
        dest.writeInt(strokeColor);
        dest.writeFloat(inputTextStrokeWidth);
        dest.writeFloat(textStrokeAlpha);
        dest.writeFloat(rotateAngle);
        dest.writeString(ttfLocalPath);
        dest.writeParcelable(flowerTextInfo, flags);
        dest.writeParcelable(captionAnimation, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WordInfo> CREATOR = new Creator<WordInfo>() {
        @Override
        public WordInfo createFromParcel(Parcel in) {
            return new WordInfo(in);
        }

        @Override
        public WordInfo[] newArray(int size) {
            return new WordInfo[size];
        }
    };
}
