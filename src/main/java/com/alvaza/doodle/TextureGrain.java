/*
 * Describes a grain texture: an image file plus mode, offset, revert flag, angle, scale and ratio.
 * getTexture turns it into a DoodleObject.GrainTexture whose path is the root joined with the file
 * name. It also passes through a Parcel field by field, in a fixed order shared by writeToParcel
 * and readFromParcel.
 */
package com.alvaza.doodle;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.DoodleObject;

import java.io.File;

public class TextureGrain implements Parcelable {


    String filename;
    int mode;
    float offsetX;
    float offsetY;
    boolean revert;
    float angle;
    /**
     * Scale and ratio default to 1.0 for a newly constructed instance; readFromParcel overwrites
     * both.
     */
    float scale = 1.0f;
    float ratio = 1.0f;
    public TextureGrain() {

    }

    public DoodleObject.GrainTexture getTexture(String root) {
        return new DoodleObject.GrainTexture(root + File.separator + filename)
        .setMode(mode)
                .setOffset(offsetX, offsetY)
                .setRevert(revert)
                .setAngle(angle)
                .setScale(scale)
                .setRatio(ratio)
        ;
    }


    /**
     * Reads in exactly the order writeToParcel writes, and can refill an existing instance as well
     * as back the Parcel constructor. revert travels as one byte, where any nonzero value means
     * true.
     */
    public void readFromParcel(Parcel in) {
        filename = in.readString();
        mode = in.readInt();
        offsetX = in.readFloat();
        offsetY = in.readFloat();
        revert = in.readByte() != 0;
        angle = in.readFloat();
        scale = in.readFloat();
        ratio = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(filename);
        out.writeInt(mode);
        out.writeFloat(offsetX);
        out.writeFloat(offsetY);
        out.writeByte((byte) (revert ? 1 : 0));
        out.writeFloat(angle);
        out.writeFloat(scale);
        out.writeFloat(ratio);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public TextureGrain(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<TextureGrain> CREATOR = new Creator<TextureGrain>() {
        @Override
        public TextureGrain createFromParcel(Parcel in) {
            return new TextureGrain(in);
        }

        @Override
        public TextureGrain[] newArray(int size) {
            return new TextureGrain[size];
        }
    };
}
