/*
 * Carries one set of adjustment values, with fields and a filter config taken from ToningKeyFrame,
 * plus a type id and a resource id, and makes them copyable and Parcelable. writeToParcel always
 * writes a header string and version 5, then the newer fields, newest first, and the legacy block
 * last. The Parcel constructor checks the header, uses the version to decide which newer blocks
 * are present, and rewinds when the header is absent so parcels that begin with the legacy block
 * still read. Write order and read order must match field for field.
 */
package com.pelvovik.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.models.VisualFilterConfig;

public class IMediaParamImp extends ToningKeyFrame implements Parcelable {


    /**
     * Deep copy: config, rgb, highLightShadow and hsl are copied through their own copy(), null
     * stays null, and the remaining primitive and string fields are assigned directly.
     */
    public IMediaParamImp copy() {
        IMediaParamImp imediaparam = new IMediaParamImp(config != null ? config.copy() : null);
        imediaparam.brightness = brightness;
        imediaparam.contrast = contrast;
        imediaparam.saturation = saturation;
        imediaparam.sharpen = sharpen;
        imediaparam.defaultValue = defaultValue;
        imediaparam.kind = kind;
        imediaparam.typeId = typeId;
        imediaparam.resourceId = resourceId;

        imediaparam.temperature = temperature;
        imediaparam.tint = tint;
        imediaparam.highlights = highlights;
        imediaparam.shadows = shadows;
        imediaparam.graininess = graininess;
        imediaparam.lightSensation = lightSensation;
        imediaparam.fade = fade;
        imediaparam.exposure = exposure;

        imediaparam.rgb = rgb != null ? rgb.copy() : null;
        imediaparam.highLightShadow = highLightShadow != null ? highLightShadow.copy() : null;
        imediaparam.hsl = hsl != null ? hsl.copy() : null;
        return imediaparam;
    }


    public String typeId;

    public String resourceId;

    public IMediaParamImp() {
    }

    public IMediaParamImp(VisualFilterConfig config) {

        super(config);

    }


    public String getResourceId() {
        return resourceId;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    /**
     * Some labels differ from the fields they print: mVignette shows defaultValue, mVignetteId
     * shows kind and mHsv shows highLightShadow.
     */
    @Override
    public String toString() {
        return "IMediaParamImp{" +
                " hash =" + hashCode() +
                ", mBrightness=" + brightness +
                ", mContrast=" + contrast +
                ", mSaturation=" + saturation +
                ", mSharpen=" + sharpen +
                ", mVignette=" + defaultValue +
                ", mTemperature=" + temperature +
                ", mTintValue=" + tint +
                ", mHighlightsValue=" + highlights +
                ", mShadowsValue=" + shadows +
                ", mGraininess=" + graininess +
                ", mLightSensation=" + lightSensation +
                ", mFade=" + fade +
                ", mExposure=" + exposure +
                ", mVignetteId=" + kind +
                ", lookupConfig=" + config +
                ", mTypeId='" + typeId + '\'' +
                ", mResourceId='" + resourceId + '\'' +
                ", mRgb='" + rgb + '\'' +
                ", mHsv='" + highLightShadow + '\'' +
                ", mHsl='" + hsl + '\'' +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Written first so the reader can tell the versioned layout from the legacy one; changing it
     * makes existing versioned parcels read as legacy.
     */
    private static final String HEADER = "210530IMediaParamImp";
    /**
     * The reader guards each block with version >= n, so a new block needs a higher version here
     * and a matching guarded read.
     */
    private static final int CURRENT_VERSION = 5;

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(HEADER);
        out.writeInt(CURRENT_VERSION);

        // The version 5 block comes first; the reader's checks run in descending version order to
        // mirror this sequence.
        out.writeParcelable(rgb, flags);
        out.writeParcelable(hsl, flags);
        out.writeParcelable(highLightShadow, flags);

        out.writeFloat(exposure);

        out.writeFloat(graininess);
        out.writeFloat(lightSensation);
        out.writeFloat(fade);

        out.writeString(resourceId);

        out.writeFloat(temperature);
        out.writeFloat(tint);
        out.writeFloat(highlights);
        out.writeFloat(shadows);

        out.writeString(typeId);
        out.writeFloat(brightness);
        out.writeFloat(contrast);
        out.writeFloat(saturation);
        out.writeFloat(sharpen);
        // Placeholder float that keeps the legacy layout aligned; the reader discards it.
        out.writeFloat(Float.NaN);
        out.writeFloat(defaultValue);

        out.writeInt(kind);
        // Two placeholder ints, likewise read and discarded.
        out.writeInt(0);
        out.writeInt(0);
        out.writeParcelable(config, flags);
    }


    public static final Creator<IMediaParamImp> CREATOR = new Creator<IMediaParamImp>() {

        @Override
        public IMediaParamImp createFromParcel(Parcel source) {
            return new IMediaParamImp(source);
        }

        @Override
        public IMediaParamImp[] newArray(int size) {
            return new IMediaParamImp[size];
        }
    };

    public IMediaParamImp(Parcel in) {
        // Start position saved so the string read below can be undone.
        int pos = in.dataPosition();
        int version = 0;
        // readString consumes the string even when it does not match, which is why the else branch
        // rewinds.
        if (HEADER.equals(in.readString())) {
            version = in.readInt();
            // A version 5 parcel passes every check and reads blocks 5, 4, 3, 2 and 1 in write
            // order; a version 3 parcel skips the curves and exposure and starts at graininess.
            if (version >= 5) {
                rgb = (VisualFilterConfig.RGB) in.readParcelable(VisualFilterConfig.RGB.class.getClassLoader());
                hsl = (VisualFilterConfig.Hsl) in.readParcelable(VisualFilterConfig.Hsl.class.getClassLoader());
                highLightShadow = (VisualFilterConfig.HighLightShadow) in.readParcelable(VisualFilterConfig.HighLightShadow.class.getClassLoader());
            }
            if (version >= 4){
                exposure = in.readFloat();
            }
            if (version >= 3) {
                graininess = in.readFloat();
                lightSensation = in.readFloat();
                fade = in.readFloat();
            }
            if (version >= 2) {
                resourceId = in.readString();
            }

            if (version >= 1) {
                temperature = in.readFloat();
                tint = in.readFloat();
                highlights = in.readFloat();
                shadows = in.readFloat();
            }
        } else {
            // no header: legacy layout starts with the type id
            in.setDataPosition(pos);
        }
        // The legacy block, read for every parcel whether or not a header was found.
        typeId = in.readString();
        brightness = in.readFloat();
        contrast = in.readFloat();
        saturation = in.readFloat();
        sharpen = in.readFloat();
        in.readFloat();// unused slot
        defaultValue = in.readFloat();
        kind = in.readInt();
        in.readInt();// unused slot
        in.readInt();// unused slot
        // The VisualFilterConfig class loader lets the Parcel instantiate the config class.
        config = (VisualFilterConfig) in.readParcelable(VisualFilterConfig.class.getClassLoader());
    }


}
