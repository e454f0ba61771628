/*
 * Holds one set of image adjustment values (brightness, exposure, contrast, saturation, sharpness,
 * vignette, temperature, tint and several zero-default extras), along with a filter sort id, a
 * menu index, a lookup config and skin beauty settings, and moves them through Android Parcels. A
 * float adjustment that starts as NaN has not been set, and isValid relies on this. writeToParcel
 * writes a tag, a version number and a version-gated block, and then the older fixed layout. The
 * Parcel constructor reads that block only when the tag matches. Otherwise it rewinds and reads
 * the older layout directly.
 */
package com.dalrivio.camera.utils;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alvaza.models.VisualFilterConfig;

@Keep
public class IMediaParamImp implements IMediaParam, Parcelable {
    /**
     * Equals the initial value of mVignetteId.
     */
    public static final int NO_VIGNETTEDID = -1;

    /**
     * Version written after VER_TAG. The Parcel constructor reads one field group for each level
     * up to this one, so raising it needs a matching read branch and a write at the same position.
     */
    private static final int VER = 4;
    /**
     * Marker string written first. When it is present, a version int and the versioned block
     * follow. When it is absent, the data is the older layout, which starts directly with
     * brightness.
     */
    private static final String VER_TAG = "210204MediaParamImp";
    /**
     * NaN marks a value that was never set. isValid treats the object as empty only while
     * brightness, exposure, contrast, saturation, temperature and sharpen are all still NaN.
     */
    private float mBrightness = Float.NaN;
    private float mExposure = Float.NaN;
    private float mContrast = Float.NaN;
    private float mSaturation = Float.NaN;
    private float mSharpen = Float.NaN;

    @Deprecated
    private float mWhite = Float.NaN;

    private float mVignette = Float.NaN;
    private int mVignetteId = -1;
    private int nFilterMenuIndex = 0;
    private String mFilterSortId;
    private VisualFilterConfig lookupConfig;
    private float mTemperature = Float.NaN;
    private float mTintValue = Float.NaN;
    private VisualFilterConfig.SkinBeauty mSkinBeauty;
    /**
     * Although it is marked transient, it is still written and read as an int in the Parcel,
     * because transient affects only Java serialization.
     */
    @Deprecated
    private transient int mCurrentFilterType = 0;
    /**
     * These five start at 0 rather than NaN and are carried over by copy. The Parcel methods
     * neither write nor read them, so an instance built from a Parcel has them at 0.
     */
    private float mGraininess;
    private float mFade;
    private float mLightSensation;
    private float mHighlightsValue;
    private float mShadowsValue;

    public IMediaParamImp(Parcel in) {
        // Saved so the reader can rewind if the first string is not the tag, which lets the same
        // bytes be read again as the brightness float.
        final int dataPos = in.dataPosition();
        final String ver = in.readString();
        if (VER_TAG.equals(ver)) {
            final int realVer = in.readInt();
            // The checks run from newest to oldest to match writeToParcel, which writes exposure,
            // then temperature and tint, then the sort id, then skin beauty. With realVer 2, only
            // the sort id and skin beauty reads run.
            if (realVer >= 4) {
                mExposure = in.readFloat();
            }
            if (realVer >= 3) {
                mTemperature = in.readFloat();
                mTintValue = in.readFloat();
            }
            if (realVer >= 2) {
                mFilterSortId = in.readString();
            }
            if (realVer >= 1) {
                mSkinBeauty = in.readParcelable(VisualFilterConfig.SkinBeauty.class.getClassLoader());
            }
        } else {
            // Untagged data, so return to the start and read the fixed layout below from its first
            // byte.
            in.setDataPosition(dataPos);
        }
        // Fixed layout shared by tagged and untagged data. Its order must match the second half of
        // writeToParcel exactly.
        mBrightness = in.readFloat();
        mContrast = in.readFloat();
        mSaturation = in.readFloat();
        mSharpen = in.readFloat();
        mWhite = in.readFloat();
        mVignette = in.readFloat();
        mVignetteId = in.readInt();
        nFilterMenuIndex = in.readInt();
        mCurrentFilterType = in.readInt();
        lookupConfig = in.readParcelable(VisualFilterConfig.class.getClassLoader());
    }

    public IMediaParamImp() {

    }

    /**
     * Leaves every float adjustment at its default, so the new instance is not valid until one of
     * the checked values is set.
     */
    public IMediaParamImp(String id, int filterIndex, VisualFilterConfig vfc) {
        mFilterSortId = id;
        nFilterMenuIndex = filterIndex;
        lookupConfig = vfc;
    }

    /**
     * The lookup config reference is passed through as is, so both instances share it. Skin beauty
     * is duplicated with its own copy method when it is present.
     */
    public IMediaParamImp copy() {
        final IMediaParamImp iParam = new IMediaParamImp(mFilterSortId,
                nFilterMenuIndex, lookupConfig);
        iParam.setBrightness(mBrightness);
        iParam.setContrast(mContrast);
        iParam.setSaturation(mSaturation);
        iParam.setSharpen(mSharpen);
        // mWhite has no setter, so it is assigned directly.
        iParam.mWhite = mWhite;
        iParam.setVignette(mVignette);
        iParam.setVignetteId(mVignetteId);
        iParam.setShadowsValue(mShadowsValue);
        iParam.setLightSensation(mLightSensation);
        iParam.setHighlightsValue(mHighlightsValue);
        iParam.setGraininess(mGraininess);
        iParam.setFade(mFade);
        iParam.setExposure(mExposure);
        if (mSkinBeauty != null) {
            iParam.setBeauty(mSkinBeauty.copy());
        }
        iParam.setTemperature(mTemperature);
        iParam.setTintValue(mTintValue);
        return iParam;
    }

    /**
     * True when at least one of the six checked adjustments holds a number. Vignette, tint and the
     * zero-default extras do not count. Setting only brightness to 0 makes it true, while setting
     * only tint keeps it false.
     */
    public boolean isValid() {
        return !(Float.isNaN(mBrightness) && Float.isNaN(mExposure)
                && Float.isNaN(mContrast) && Float.isNaN(mSaturation) &&
                Float.isNaN(mTemperature) && Float.isNaN(mSharpen));

    }

    @Override
    public String toString() {
        // Lists only these fields. Exposure, temperature, tint, the extras, skin beauty and the
        // lookup config are left out.
        return "IMediaParamImp{" +
                "mBrightness=" + mBrightness +
                ", mContrast=" + mContrast +
                ", mSaturation=" + mSaturation +
                ", mSharpen=" + mSharpen +
                ", mWhite=" + mWhite +
                ", mVignette=" + mVignette +
                ", mVignetteId=" + mVignetteId +
                ", nFilterMenuIndex=" + nFilterMenuIndex +
                ", mFilterSortId='" + mFilterSortId + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The tag and version come first so the constructor knows to read the versioned block.
        parcel.writeString(VER_TAG);
        parcel.writeInt(VER);
        // Versioned block, written newest field first to match the constructor's descending
        // version checks.
        parcel.writeFloat(mExposure);
        parcel.writeFloat(mTemperature);
        parcel.writeFloat(mTintValue);
        parcel.writeString(mFilterSortId);
        parcel.writeParcelable(mSkinBeauty, flags);
        // Older fixed layout, which the constructor reads in every case.
        parcel.writeFloat(mBrightness);
        parcel.writeFloat(mContrast);
        parcel.writeFloat(mSaturation);
        parcel.writeFloat(mSharpen);
        parcel.writeFloat(mWhite);
        parcel.writeFloat(mVignette);
        parcel.writeInt(mVignetteId);
        parcel.writeInt(nFilterMenuIndex);
        parcel.writeInt(mCurrentFilterType);
        parcel.writeParcelable(lookupConfig, flags);

    }

    /**
     * Required by Parcelable. It passes the Parcel to the constructor, which handles both tagged
     * and untagged data.
     */
    public static final Parcelable.Creator<IMediaParamImp> CREATOR = new Creator<IMediaParamImp>() {
        @Override
        public IMediaParamImp createFromParcel(Parcel in) {
            return new IMediaParamImp(in);
        }

        @Override
        public IMediaParamImp[] newArray(int size) {
            return new IMediaParamImp[size];
        }
    };

    public VisualFilterConfig.SkinBeauty getBeauty() {
        return mSkinBeauty;
    }

    public float getBrightness() {
        return mBrightness;
    }

    public float getContrast() {
        return mContrast;
    }

    public float getExposure() {
        return mExposure;
    }

    public float getGraininess() {
        return mGraininess;
    }

    public float getFade() {
        return mFade;
    }

    public float getLightSensation() {
        return mLightSensation;
    }

    public float getHighlightsValue() {
        return mHighlightsValue;
    }

    public float getShadowsValue() {
        return mShadowsValue;
    }

    public VisualFilterConfig getLookupConfig() {
        return lookupConfig;
    }

    public float getSaturation() {
        return mSaturation;
    }

    public float getSharpen() {
        return mSharpen;
    }

    public float getTemperature() {
        return mTemperature;
    }

    public float getTintValue() {
        return mTintValue;
    }

    public float getVignette() {
        return mVignette;
    }

    public int getVignetteId() {
        return mVignetteId;
    }

    public void setBeauty(VisualFilterConfig.SkinBeauty beauty) {
        mSkinBeauty = beauty;
    }

    public void setBrightness(float brightness) {
        mBrightness = brightness;
    }

    public void setContrast(float contrast) {
        mContrast = contrast;
    }

    public void setExposure(float exposure) {
        mExposure = exposure;
    }

    public void setGraininess(float graininess) {
        mGraininess = graininess;
    }

    public void setFade(float fade) {
        mFade = fade;
    }

    public void setLightSensation(float LightSensation) {
        mLightSensation = LightSensation;
    }

    public void setHighlightsValue(float HighlightsValue) {
        mHighlightsValue = HighlightsValue;
    }

    public void setShadowsValue(float ShadowsValue) {
        mShadowsValue = ShadowsValue;
    }

    public void setTemperature(float temperature) {
        mTemperature = temperature;
    }

    public void setLookupConfig(VisualFilterConfig lookupConfig) {
        this.lookupConfig = lookupConfig;
    }

    public void setSaturation(float saturation) {
        mSaturation = saturation;
    }

    public void setSharpen(float sharpen) {
        mSharpen = sharpen;
    }

    public void setVignette(float vignette) {
        mVignette = vignette;
    }

    public void setVignetteId(int vignetteId) {
        mVignetteId = vignetteId;
    }

    public void setTintValue(float tintValue) {
        mTintValue = tintValue;
    }

    public String getFilterSortId() {
        return mFilterSortId;
    }

    public void setFilterSortId(String sortId) {
        mFilterSortId = sortId;
    }

    public int getFilterIndex() {
        return nFilterMenuIndex;
    }

    /**
     * Sets the same field that the three-argument constructor sets. The Parcel stores it as an int
     * right after the vignette id.
     */
    public void setFilterIndex(int index) {
        nFilterMenuIndex = index;
    }
}
