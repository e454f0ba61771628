/*
 * Holds one keyframe of a timeline filter: the base filter values from BaseVisualFilterConfig,
 * plus a time point, eight HSL colour triples, and light/shadow modes and strengths. build pairs
 * this keyframe's values with another keyframe's values into a VisualM.FilterParameters. Two
 * filter ids are handed to HslParams and LightShadowParams, and every other property is mapped
 * through ZoomMath. writeToParcel and readFromParcel share one versioned layout, so any change to
 * one must be mirrored in the other. copy duplicates all keyframe state, while setParam pulls only
 * the base filter values from another config.
 */
package com.alvaza.models;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.annotation.Keep;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.internal.ZoomMath;

import package_filter.FilterEffectRegistry;
import package_filter.LightShadowParams;
import package_filter.HslParams;

/**
 * 滤镜时间轴的属性
 */
@Keep
public class VisualFilterConfigKeyFrame extends BaseVisualFilterConfig implements Parcelable {
    private static final String TAG = "VisualFilterConfigKeyFr";
    /**
     * This is the Parcelable entry point; each parcel is decoded through the Parcel constructor,
     * so it follows the same versioned layout as readFromParcel.
     */
    public static final Creator<VisualFilterConfigKeyFrame> CREATOR = new Creator<VisualFilterConfigKeyFrame>() {
        @Override
        public VisualFilterConfigKeyFrame createFromParcel(Parcel source) {
            return new VisualFilterConfigKeyFrame(source);
        }

        @Override
        public VisualFilterConfigKeyFrame[] newArray(int size) {
            return new VisualFilterConfigKeyFrame[size];
        }
    };
    /**
     * Written ahead of the version number; readFromParcel compares the first string in the parcel
     * to this marker to tell versioned data from the untagged layout, which starts directly with
     * the filter id.
     */
    private static final String VER_TAG = "220831VisualFilterKeyFrame";
    /**
     * 版本号
     */
    private static final int VER = 11;
    /**
     * 关键帧所在时间点
     */
    private float atTime;
    /**
     * Each HSL band keeps colour, range and saturation in the rectangle's left, top and right (see
     * the setHsl methods), with bottom at 0. All bands start empty, so untagged parcels and new
     * instances hold zeros.
     */
    private RectF mHslRed = new RectF();
    private RectF mHslOrange = new RectF();
    private RectF mHslYellow = new RectF();
    private RectF mHslGreen = new RectF();
    private RectF mHslCYan = new RectF();
    private RectF mHslBlue = new RectF();
    private RectF mHslPurple = new RectF();
    private RectF mHslMagenta = new RectF();
    /**
     * 加亮模式
     */
    private int lightMode = 0;
    /**
     * 加亮度
     */
    private float lightValue = 0.f;
    /**
     * 暗部模式
     */
    private int shadowMode = 0;
    /**
     * 暗部强度
     */
    private float shadowValue = 0.0f;
    /**
     * Set at construction to the runtime class name, so a subclass instance records the subclass
     * name; copy gets this value from the initializer, not from the source object.
     */
    public String type = this.getClass().getName();

    /**
     * Used only by copy, which fills every field itself.
     */
    private VisualFilterConfigKeyFrame() {
    }

    public VisualFilterConfigKeyFrame(int filterId, int value) {
        super(filterId, value);
    }

    public VisualFilterConfigKeyFrame(int filterId, float value) {
        super(filterId, value);
    }

    public VisualFilterConfigKeyFrame(int filterId, float[] param) {
        super(filterId, param);
    }


    public VisualFilterConfigKeyFrame(int filterId, float exposure, float brightness, float contrast, float saturation, float temperature) {
        super(filterId, exposure, brightness, contrast, saturation, temperature);
    }

    public VisualFilterConfigKeyFrame(String filterName) {
        super(filterName);
    }

    public VisualFilterConfigKeyFrame(int filterId) {
        super(filterId);
    }

    /**
     * Fields that an older parcel does not contain keep their initial values.
     */
    public VisualFilterConfigKeyFrame(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Builds render parameters from this keyframe to keyframe; each put takes this object's value
     * first and the other keyframe's value second. keyframe must be non-null except for id 66070,
     * whose handling is in HslParams. The effect type comes from FilterEffectRegistry applied to
     * getId().
     */
    public VisualM.FilterParameters build(VisualFilterConfigKeyFrame keyframe) {
        VisualM.FilterParameters builder = new VisualM.FilterParameters();
        builder.filterType = FilterEffectRegistry.getEffectId(getId());
        if (getId() == 66070) {
            HslParams.putHslKeyFrameParams(builder, this, keyframe);
        } else if (getId() == 66072) {
            LightShadowParams.putLightShadowKeyFrameParams(builder, lightMode, lightValue, shadowMode, shadowValue,
                    keyframe.lightMode, keyframe.lightValue, keyframe.shadowMode, keyframe.shadowValue);
        } else {
            // A property is emitted only when at least one side has a value. A NaN side becomes
            // the neutral value (0, or 1 for contrast, saturation and default), and the other side
            // goes through its ZoomMath mapping. Example: if this mBrightness is NaN and
            // keyframe's is 0.5, the output is brightness 0 to ZoomMath.scaleBy03(0.5); if both
            // are NaN, brightness is omitted.
            if (!Float.isNaN(mBrightness) || !Float.isNaN(keyframe.mBrightness))
                builder.put("brightness", Float.isNaN(mBrightness) ? 0 : ZoomMath.scaleBy03(mBrightness), Float.isNaN(keyframe.mBrightness) ? 0 : ZoomMath.scaleBy03(keyframe.mBrightness));
            if (!Float.isNaN(mContrast) || !Float.isNaN(keyframe.mContrast))
                builder.put("contrast", Float.isNaN(mContrast) ? 1 : ZoomMath.mapSignedZoom(mContrast), Float.isNaN(keyframe.mContrast) ? 1 : ZoomMath.mapSignedZoom(keyframe.mContrast));
            // Exposure, vibrance, light sensation, fade, hue, feather and sharpen are passed
            // through unmapped.
            if (!Float.isNaN(mExposure) || !Float.isNaN(keyframe.mExposure))
                builder.put("exposure", Float.isNaN(mExposure) ? 0 : mExposure, Float.isNaN(keyframe.mExposure) ? 0 : keyframe.mExposure);
            if (!Float.isNaN(mSaturation) || !Float.isNaN(keyframe.mSaturation))
                builder.put("saturation", Float.isNaN(mSaturation) ? 1 : ZoomMath.addOne(mSaturation), Float.isNaN(keyframe.mSaturation) ? 1 : ZoomMath.addOne(keyframe.mSaturation));
            if (!Float.isNaN(mVibrance) || !Float.isNaN(keyframe.mVibrance))
                builder.put("vibrance", Float.isNaN(mVibrance) ? 0 : mVibrance, Float.isNaN(keyframe.mVibrance) ? 0 : keyframe.mVibrance);
            if (!Float.isNaN(mTemperature) || !Float.isNaN(keyframe.mTemperature))
                builder.put("temperature", Float.isNaN(mTemperature) ? 0 : ZoomMath.scaleBy03Alt(mTemperature), Float.isNaN(keyframe.mTemperature) ? 0 : ZoomMath.scaleBy03Alt(keyframe.mTemperature));
            if (!Float.isNaN(mTintValue) || !Float.isNaN(keyframe.mTintValue))
                builder.put("tint", Float.isNaN(mTintValue) ? 0 : ZoomMath.scaleBy07(mTintValue), Float.isNaN(keyframe.mTintValue) ? 0 : ZoomMath.scaleBy07(keyframe.mTintValue));
            if (!Float.isNaN(mShadowsValue) || !Float.isNaN(keyframe.mShadowsValue))
                builder.put("shadows", Float.isNaN(mShadowsValue) ? 0 : ZoomMath.halve(mShadowsValue), Float.isNaN(keyframe.mShadowsValue) ? 0 : ZoomMath.halve(keyframe.mShadowsValue));
            if (!Float.isNaN(mHighlightsValue) || !Float.isNaN(keyframe.mHighlightsValue))
                builder.put("highlights", Float.isNaN(mHighlightsValue) ? 0 : ZoomMath.scaleBy3(mHighlightsValue), Float.isNaN(keyframe.mHighlightsValue) ? 0 : ZoomMath.scaleBy3(keyframe.mHighlightsValue));
            if (!Float.isNaN(mGraininess) || !Float.isNaN(keyframe.mGraininess))
                builder.put("graininess", Float.isNaN(mGraininess) ? 0 : ZoomMath.scaleBy05(mGraininess), Float.isNaN(keyframe.mGraininess) ? 0 : ZoomMath.scaleBy05(keyframe.mGraininess));
            if (!Float.isNaN(mLightSensation) || !Float.isNaN(keyframe.mLightSensation))
                builder.put("lightsensation", Float.isNaN(mLightSensation) ? 0 : mLightSensation, Float.isNaN(keyframe.mLightSensation) ? 0 : keyframe.mLightSensation);
            if (!Float.isNaN(mFade) || !Float.isNaN(keyframe.mFade))
                builder.put("fadeColor", Float.isNaN(mFade) ? 0 : mFade, Float.isNaN(keyframe.mFade) ? 0 : keyframe.mFade);

            if (!Float.isNaN(mHueAdjust) || !Float.isNaN(keyframe.mHueAdjust))
                builder.put("hueAdjust", Float.isNaN(mHueAdjust) ? 0 : mHueAdjust, Float.isNaN(keyframe.mHueAdjust) ? 0 : keyframe.mHueAdjust);

            if (!Float.isNaN(mFeatherX) || !Float.isNaN(keyframe.mFeatherX)) {
                builder.put("feather", Float.isNaN(mFeatherX) ? 0 : mFeatherX, Float.isNaN(keyframe.mFeatherX) ? 0 : keyframe.mFeatherX);
            }
            if (!Float.isNaN(mSharpenValue) || !Float.isNaN(keyframe.mSharpenValue)) {
                builder.put("sharpen", Float.isNaN(mSharpenValue) ? 0 : mSharpenValue, Float.isNaN(keyframe.mSharpenValue) ? 0 : keyframe.mSharpenValue);
            }

            // Only this keyframe's path is used and the other keyframe's path is ignored. The key
            // depends on the id: 65537 uses one key, 65538 and 65539 use another, and any other id
            // adds no path.
            if (!TextUtils.isEmpty(mFilterFilePath)) {
                if (getId() == 65537) {
                    builder.put("lookupfilterpath", mFilterFilePath);
                } else if (getId() == 65538 || getId() == 65539) {
                    builder.put("resourcePath", mFilterFilePath);
                }
            }

            // For id 65560 the integer default is put first; the float pair below then goes under
            // the same "default" key whenever either side has a value.
            if (getId() == 65560) {
                builder.put("default", mDefaultIntegerValue);
            }
            if (!Float.isNaN(mDefaultValue) || !Float.isNaN(keyframe.mDefaultValue)) {
                builder.put("default", Float.isNaN(mDefaultValue) ? 1 : mDefaultValue, Float.isNaN(keyframe.mDefaultValue) ? 1 : keyframe.mDefaultValue);
            }

            // This compares the registry effect type, not getId(). When that type is 65553 and
            // this keyframe has no default value, the type is reset to 0, whatever the other
            // keyframe holds.
            if (builder.filterType == 65553 && Float.isNaN(mDefaultValue)) {
                builder.filterType = 0;
            }
        }
        return builder;
    }

    /**
     * Scalar and string fields are assigned directly, while the HSL values are copied into the new
     * object's own RectF instances, so later edits to one object's rectangles never reach the
     * other.
     */
    public VisualFilterConfigKeyFrame copy() {
        VisualFilterConfigKeyFrame config = new VisualFilterConfigKeyFrame();
        config.mId = mId;
        config.mDefaultValue = mDefaultValue;
        config.mBrightness = mBrightness;
        config.mExposure = mExposure;
        config.mContrast = mContrast;
        config.mSaturation = mSaturation;
        config.mVibrance = mVibrance;
        config.mTemperature = mTemperature;
        config.mSharpenValue = mSharpenValue;
        config.mFilterFilePath = mFilterFilePath;
        config.mFeatherX = mFeatherX;
        config.mDefaultIntegerValue = mDefaultIntegerValue;
        config.mTintValue = mTintValue;
        config.mHighlightsValue = mHighlightsValue;
        config.mShadowsValue = mShadowsValue;
        config.mGraininess = mGraininess;
        config.mLightSensation = mLightSensation;
        config.mFade = mFade;
        config.mHueAdjust = mHueAdjust;
        config.atTime = atTime;

        config.mHslRed.set(mHslRed);
        config.mHslOrange.set(mHslOrange);
        config.mHslYellow.set(mHslYellow);
        config.mHslGreen.set(mHslGreen);
        config.mHslCYan.set(mHslCYan);
        config.mHslBlue.set(mHslBlue);
        config.mHslPurple.set(mHslPurple);
        config.mHslMagenta.set(mHslMagenta);

        config.lightMode = lightMode;
        config.lightValue = lightValue;
        config.shadowMode = shadowMode;
        config.shadowValue = shadowValue;
        return config;
    }

    public float getAtTime() {
        return atTime;
    }

    /**
     * The HSL getters return the live rectangles, so a caller writing to one changes this keyframe
     * directly.
     */
    public RectF getHslBlue() {
        return mHslBlue;
    }

    public RectF getHslCYan() {
        return mHslCYan;
    }

    public RectF getHslGreen() {
        return mHslGreen;
    }

    public RectF getHslMagenta() {
        return mHslMagenta;
    }

    public RectF getHslOrange() {
        return mHslOrange;
    }

    public RectF getHslPurple() {
        return mHslPurple;
    }

    public RectF getHslRed() {
        return mHslRed;
    }

    public RectF getHslYellow() {
        return mHslYellow;
    }

    public int getLightMode() {
        return lightMode;
    }

    public float getLightValue() {
        return lightValue;
    }

    public int getShadowMode() {
        return shadowMode;
    }

    public float getShadowValue() {
        return shadowValue;
    }

    public void readFromParcel(Parcel in) {
        // The start position is saved so that, if the first string is not the marker, the parcel
        // can be rewound and read as the untagged layout.
        int position = in.dataPosition();
        if (VER_TAG.equals(in.readString())) {
            /* 版本号*/
            int ver = in.readInt();
            // Blocks run newest-first, in writeToParcel's order, and a version v parcel reads only
            // the groups added up to v. Example: a version 8 parcel skips cyan, hue and
            // light/shadow and begins with the seven other HSL rectangles. No block is gated on
            // version 3.
            if (ver >= 11) {
                mHslCYan = in.readParcelable(RectF.class.getClassLoader());
            }
            if (ver >= 10) {
                mHueAdjust = in.readFloat();
            }
            if (ver >= 9) {
                lightMode = in.readInt();
                lightValue = in.readFloat();
                shadowMode = in.readInt();
                shadowValue = in.readFloat();
            }
            if (ver >= 8) {
                mHslRed = in.readParcelable(RectF.class.getClassLoader());
                mHslOrange = in.readParcelable(RectF.class.getClassLoader());
                mHslYellow = in.readParcelable(RectF.class.getClassLoader());
                mHslGreen = in.readParcelable(RectF.class.getClassLoader());
                mHslBlue = in.readParcelable(RectF.class.getClassLoader());
                mHslPurple = in.readParcelable(RectF.class.getClassLoader());
                mHslMagenta = in.readParcelable(RectF.class.getClassLoader());
            }
            if (ver >= 7) {
                mVibrance = in.readFloat();//某个点上的vibrance值
            }
            if (ver >= 6) {
                atTime = in.readFloat();//某个点上的时间值
            }
            if (ver >= 5) {
                mGraininess = in.readFloat();
                mLightSensation = in.readFloat();
                mFade = in.readFloat();
            }
            if (ver >= 4) {
                mTintValue = in.readFloat();
                mShadowsValue = in.readFloat();
                mHighlightsValue = in.readFloat();
            }
            if (ver >= 2) {
                mDefaultIntegerValue = in.readInt();
            }
            if (ver >= 1)
                mSharpenValue = in.readFloat();
        } else {
            in.setDataPosition(position);
        }
        // The base values end the versioned layout and make up the whole untagged layout, so both
        // paths finish here.
        mId = in.readInt();
        mBrightness = in.readFloat();
        mExposure = in.readFloat();
        mContrast = in.readFloat();
        mSaturation = in.readFloat();
        mTemperature = in.readFloat();
        mDefaultValue = in.readFloat();
        mFilterFilePath = in.readString();
        mFeatherX = in.readFloat();
    }

    public void setAtTime(float atTime) {
        this.atTime = atTime;
    }

    /**
     * Stores colour, range and saturation in left, top and right and sets bottom to 0; returns
     * this so calls can be chained.
     */
    public VisualFilterConfigKeyFrame setHslBlue(float color, float range, float saturation) {
        mHslBlue.set(color, range, saturation, 0);
        return this;
    }

    public VisualFilterConfigKeyFrame setHslCYan(float color, float range, float saturation) {
        mHslCYan.set(color, range, saturation, 0);
        return this;
    }

    public VisualFilterConfigKeyFrame setHslGreen(float color, float range, float saturation) {
        mHslGreen.set(color, range, saturation, 0);
        return this;
    }

    public VisualFilterConfigKeyFrame setHslMagenta(float color, float range, float saturation) {
        mHslMagenta.set(color, range, saturation, 0);
        return this;
    }

    public VisualFilterConfigKeyFrame setHslOrange(float color, float range, float saturation) {
        mHslOrange.set(color, range, saturation, 0);
        return this;
    }

    public VisualFilterConfigKeyFrame setHslPurple(float color, float range, float saturation) {
        mHslPurple.set(color, range, saturation, 0);
        return this;
    }

    public VisualFilterConfigKeyFrame setHslRed(float color, float range, float saturation) {
        mHslRed.set(color, range, saturation, 0);
        return this;
    }

    public VisualFilterConfigKeyFrame setHslYellow(float color, float range, float saturation) {
        mHslYellow.set(color, range, saturation, 0);
        return this;
    }

    public void setLightMode(int lightMode) {
        this.lightMode = lightMode;
    }

    public void setLightValue(float lightValue) {
        this.lightValue = lightValue;
    }

    /**
     * Copies only base filter values from b and leaves atTime, HSL rectangles and light/shadow
     * settings untouched. Exposure goes through setExposure, and graininess and hue are read from
     * b's fields rather than through getters.
     */
    public void setParam(BaseVisualFilterConfig b) {
        mId = b.getId();
        mDefaultValue = b.getDefaultValue();
        mBrightness = b.getBrightness();
        setExposure(b.getExposure());
        mContrast = b.getContrast();
        mSaturation = b.getSaturation();
        mVibrance = b.getVibrance();
        mTemperature = b.getTemperature();
        mSharpenValue = b.getSharpen();
        mFilterFilePath = b.getFilterFilePath();
        mFeatherX = b.getFeatherX();
        mDefaultIntegerValue = b.getDefaultIntegerValue();
        mTintValue = b.getTint();
        mHighlightsValue = b.getHighlights();
        mShadowsValue = b.getShadows();
        mGraininess = b.mGraininess;
        mLightSensation = b.getLightSensation();
        mFade = b.getFade();
        mHueAdjust = b.mHueAdjust;
    }

    public void setShadowMode(int shadowMode) {
        this.shadowMode = shadowMode;
    }

    public void setShadowValue(float shadowValue) {
        this.shadowValue = shadowValue;
    }

    @Override
    public String toString() {
        // hashCode is included so that separate keyframe instances can be told apart in the
        // output.
        return "VisualFilterConfigKeyFrame{" +
                "atTime=" + atTime +
                ", hash=" + hashCode() +
                ", super=" + super.toString() +
                ", lightMode=" + lightMode +
                ", lightValue=" + lightValue +
                ", shadowMode=" + shadowMode +
                ", shadowValue=" + shadowValue +
                '}';
    }

    @Override
    public int describeContents() {
        // The parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every parcel starts with the marker and VER, then writes groups newest first; each
        // trailing number marks the version that added that group. The base values shared with the
        // untagged layout close the record.
        dest.writeString(VER_TAG);
        /*版本号后续追加参数需要注意*/
        dest.writeInt(VER);
        // A new field belongs directly after VER, with VER raised and a matching version-gated
        // read added at the top of readFromParcel; otherwise every later read there lands on the
        // wrong bytes.
        dest.writeParcelable(mHslCYan, flags);//11
        dest.writeFloat(mHueAdjust);//10
        dest.writeInt(lightMode);
        dest.writeFloat(lightValue);
        dest.writeInt(shadowMode);
        dest.writeFloat(shadowValue);
        dest.writeParcelable(mHslRed, flags);
        dest.writeParcelable(mHslOrange, flags);
        dest.writeParcelable(mHslYellow, flags);
        dest.writeParcelable(mHslGreen, flags);
        dest.writeParcelable(mHslBlue, flags);
        dest.writeParcelable(mHslPurple, flags);
        dest.writeParcelable(mHslMagenta, flags);//8

        dest.writeFloat(mVibrance);//7
        dest.writeFloat(atTime);//6

        dest.writeFloat(mGraininess);
        dest.writeFloat(mLightSensation);
        dest.writeFloat(mFade);//5

        dest.writeFloat(mTintValue);
        dest.writeFloat(mShadowsValue);
        dest.writeFloat(mHighlightsValue);//4

        dest.writeInt(mDefaultIntegerValue);//2

        dest.writeFloat(mSharpenValue);//1

        dest.writeInt(mId);
        dest.writeFloat(mBrightness);
        dest.writeFloat(mExposure);
        dest.writeFloat(mContrast);
        dest.writeFloat(mSaturation);
        dest.writeFloat(mTemperature);
        dest.writeFloat(mDefaultValue);
        dest.writeString(mFilterFilePath);
        dest.writeFloat(mFeatherX);
    }
}
