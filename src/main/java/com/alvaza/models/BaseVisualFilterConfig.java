package com.alvaza.models;

import com.alvaza.annotation.Keep;

/**
 * Base class of the visual filter configuration.<br/>
 * It holds the filter id, the LUT file path and the adjustment parameters.
 */
@Keep
public abstract class BaseVisualFilterConfig {
    /**
     * @see #setId(int)
     */
    int mId = 0; // 0:none
    /**
     * @see #setDefaultValue(float)
     */
    float mDefaultValue = Float.NaN;
    /**
     * @see #setDefaultValue(int)
     */
    int mDefaultIntegerValue = 0;
    /**
     * @see #setBrightness(float)
     */
    float mBrightness = Float.NaN;
    /**
     * @see #setExposure(float)
     */
    float mExposure = Float.NaN;
    /**
     * @see #setContrast(float)
     */
    float mContrast = Float.NaN;
    /**
     * @see #setSaturation(float)
     */
    float mSaturation = Float.NaN;
    /**
     * @see #setVibrance(float)
     */
    float mVibrance = Float.NaN;
    /**
     * @see #setSharpen(float)
     */
    float mSharpenValue = Float.NaN;
    /**
     * @see #setTemperature(float)
     */
    float mTemperature = Float.NaN;
    /**
     * @see #setTint(float)
     */
    float mTintValue = Float.NaN;

    /**
     * No setter range-checks this group beyond its own bounds: shadows and highlights accept
     * [-1,1], graininess accepts [0,1].
     */
    float mShadowsValue = Float.NaN;
    float mHighlightsValue = Float.NaN;
    float mGraininess = Float.NaN;


    float mLightSensation = Float.NaN; //光感
    float mFade = Float.NaN; //褪色
    float mFeatherX = Float.NaN; //暗角
    float mHueAdjust = Float.NaN; //色轮

    /**
     * The path of the LUT picture.
     */
    String mFilterFilePath;

    public BaseVisualFilterConfig() {
    }

    /**
     * 画面亮度<br/>
     * 范围[-1, 1]
     *
     * @return the brightness
     */

    public float getBrightness() {
        return mBrightness;
    }

    /**
     * 画面对比度<br/>
     * 范围[-1, 1]
     *
     * @return the contrast
     */

    public float getContrast() {
        return mContrast;
    }

    /**
     * @return the default integer value
     * @see #setDefaultValue(int)
     */

    public int getDefaultIntegerValue() {
        return mDefaultIntegerValue;
    }

    /**
     * @return the default value
     * @see #setDefaultValue(float)
     */

    public float getDefaultValue() {
        return mDefaultValue;
    }

    /**
     * 画面曝光值<br/>
     * 范围[-1, 1]
     *
     * @return the exposure
     */

    public float getExposure() {
        return mExposure;
    }

    public float getFade() {
        return mFade;
    }

    public float getFeatherX() {
        return mFeatherX;
    }

    /**
     * Get filter file path.
     *
     * @return the file path. may be null.
     */
    public String getFilterFilePath() {
        return mFilterFilePath;
    }

    public float getGraininess() {
        return mGraininess;
    }

    public float getHighlights() {
        return mHighlightsValue;
    }

    public float getHueAdjust() {
        return mHueAdjust;
    }

    /**
     * Gets the id.
     *
     * @return the id
     */

    public int getId() {
        return mId;
    }

    public float getLightSensation() {
        return mLightSensation;
    }

    /**
     * 画面饱和度<br/>
     * 范围[-1, 1]
     *
     * @return the saturation
     */

    public float getSaturation() {
        return mSaturation;
    }

    public float getShadows() {
        return mShadowsValue;
    }

    public float getSharpen() {
        return mSharpenValue;
    }

    /**
     * 画面色温,冷暖色调<br/>
     * 范围[-1, 1]
     *
     * @return the temperature
     */

    public float getTemperature() {
        return mTemperature;
    }

    public float getTint() {
        return mTintValue;
    }

    /**
     * 自然饱和度<br/>
     * 范围[-1, 1]
     *
     * @return the vibrance
     */
    @Deprecated
    public float getVibrance() {
        return mVibrance;
    }

    /**
     * 画面白平衡，同 {@link #getTint()}
     *
     * @return the white balance
     */
    @Deprecated
    public float getWhiteBalance() {
        return getTint();
    }


    /**
     * 是否可用.
     *
     * @return true, 设置了滤镜id、默认值或参数效果；否则可能为空效果。
     */

    public boolean isValid() {
        // An id of 0 together with every listed field at NaN and an integer default of 0 counts as
        // an empty effect. A setter call rejected as out of range leaves the field NaN, so it does
        // not make the config valid.
        return mId != 0 || !Float.isNaN(mBrightness) || !Float.isNaN(mExposure)
                || !Float.isNaN(mContrast) || !Float.isNaN(mSaturation)
                || !Float.isNaN(mVibrance) || !Float.isNaN(mTemperature)
                || !Float.isNaN(mTintValue) || !Float.isNaN(mSharpenValue)
                || !Float.isNaN(mDefaultValue) || !Float.isNaN(mGraininess)
                || !Float.isNaN(mShadowsValue) || mDefaultIntegerValue != 0
                || !Float.isNaN(mFeatherX) || !Float.isNaN(mHueAdjust)
                || !Float.isNaN(mHighlightsValue) || !Float.isNaN(mLightSensation)
                || !Float.isNaN(mFade);

    }

    /**
     * Reset params.
     */

    public void resetParams() {
        // Only the adjustment values are cleared here. mId, mDefaultIntegerValue and
        // mFilterFilePath keep their values.
        mDefaultValue = Float.NaN;
        mBrightness = Float.NaN;
        mExposure = Float.NaN;
        mContrast = Float.NaN;
        mSaturation = Float.NaN;
        mVibrance = Float.NaN;
        mTemperature = Float.NaN;
        mTintValue = Float.NaN;
        mSharpenValue = Float.NaN;
        mFeatherX = Float.NaN;
        mHueAdjust = Float.NaN;

        mHighlightsValue = Float.NaN;
        mShadowsValue = Float.NaN;
        mLightSensation = Float.NaN;
        mFade = Float.NaN;
        mGraininess = Float.NaN;
    }

    /**
     * 画面亮度
     *
     * @param value [-1,1]
     * @see #getBrightness()
     */
    public BaseVisualFilterConfig setBrightness(float value) {
        // NaN fails both comparisons below, so it only clears the field. A value such as 1.5f
        // passes neither check, and the previous brightness stays in place.
        if (Float.isNaN(value)) {
            mBrightness = Float.NaN;
        }
        if (value >= -1 && value <= 1) {
            mBrightness = value;
        }
        return this;
    }

    /**
     * 画面对比度
     *
     * @param value [-1,1]
     * @see #getContrast()
     */
    public BaseVisualFilterConfig setContrast(float value) {
        if (Float.isNaN(value)) {
            mContrast = Float.NaN;
        }
        if (value >= -1 && value <= 1) {
            mContrast = value;
        }
        return this;
    }

    /**
     * Construct this object.
     *
     * @param id                  the id
     * @param defaultIntegerValue the default integer value
     */
    public BaseVisualFilterConfig(int id, int defaultIntegerValue) {
        // this(id) stores the id without the clamp that setId applies, so a negative id survives
        // construction.
        this(id);
        setDefaultValue(defaultIntegerValue);
    }

    /**
     * Construct this object.
     *
     * @param id           the id
     * @param defaultValue the default value
     * @see #BaseVisualFilterConfig(int, float[])
     */
    public BaseVisualFilterConfig(int id, float defaultValue) {
        this(id);
        setDefaultValue(defaultValue);
    }

    /**
     * Construct this object.
     *
     * @param id         the id. When id >= 65537, targetForm[0] is used as the default value.
     * @param targetForm (id < 65537时)
     *                   <ul>
     *                   <li>0  -1,1 亮度(Brightness)</li>
     *                   <li>1  -1,1 曝光(Exposure)</li>
     *                   <li>2  -1,1 对比度(Contrast)</li>
     *                   <li>3  -1,1 饱和度(Saturation)</li>
     *                   <li>4  -1,1 色彩(Tint)</li>
     *                   <li>5  0,1 清晰度(Sharpen)</li>
     *                   </ul>
     */
    public BaseVisualFilterConfig(int id, float[] targetForm) {
        this(id);
        if (targetForm != null) {
            // From 65537 upward, only targetForm[0] is used, as the default value. An empty array
            // sets nothing, and the remaining entries are ignored.
            if (id >= 65537) {
                if (targetForm.length > 0) {
                    setDefaultValue(targetForm[0]);
                }
                return;
            }
            // Entries map by position to brightness, exposure, contrast, saturation, tint and
            // sharpen. A shorter array leaves the later fields NaN, and an out-of-range entry is
            // dropped by its setter. For example, {0.5f, 2f} sets brightness to 0.5 and leaves
            // exposure NaN.
            if (targetForm.length > 0) {
                setBrightness(targetForm[0]);
            }
            if (targetForm.length > 1) {
                setExposure(targetForm[1]);
            }
            if (targetForm.length > 2) {
                setContrast(targetForm[2]);
            }
            if (targetForm.length > 3) {
                setSaturation(targetForm[3]);
            }
            if (targetForm.length > 4) {
                setTint(targetForm[4]);
            }
            if (targetForm.length > 5) {
                setSharpen(targetForm[5]);
            }
        }
    }

    /**
     * Construct this object with the basic adjustments.<br/>
     * Only the exposure is range-checked; the other values are stored as given.
     *
     * @param id         the id
     * @param brightness the brightness
     * @param exposure   the exposure [-1,1]
     * @param contrast   the contrast
     * @param saturation the saturation
     * @param tint       the tint
     */
    public BaseVisualFilterConfig(int id, float brightness, float exposure, float contrast, float saturation,
                                  float tint) {
        // Only exposure passes through a setter here. The other values are assigned directly, so
        // out-of-range values and NaN are stored as given.
        mId = id;
        mBrightness = brightness;
        setExposure(exposure);
        mContrast = contrast;
        mSaturation = saturation;
        mTintValue = tint;
    }

    /**
     * Construct this object with an image look up table(LUT) path.
     *
     * @param id   the id
     * @param path the path of LUT file
     */

    public BaseVisualFilterConfig(int id, String path) {
        mId = id;
        mFilterFilePath = path;
    }


    /**
     * Construct this object with a lut file path.
     *
     * @param filterFilePath the filter file path
     */
    @Deprecated
    public BaseVisualFilterConfig(String filterFilePath) {
        // Uses 65537, the same id threshold at which the array constructor treats its input as a
        // default value.
        this(65537, filterFilePath);
    }

    /**
     * Instantiates a new visual filter config.
     *
     * @param id the id
     */

    public BaseVisualFilterConfig(int id) {
        mId = id;
    }

    /**
     * Sets the default value.
     *
     * @param defaultValueCH the default value
     * @see #getDefaultValue()
     */

    public BaseVisualFilterConfig setDefaultValue(float defaultValueCH) {
        // No range check is applied. NaN puts the default value back to "not set".
        mDefaultValue = defaultValueCH;
        return this;
    }

    /**
     * 画面曝光值
     *
     * @param value [-1,1]
     * @see #getExposure()
     */

    public BaseVisualFilterConfig setExposure(float value) {
        if (Float.isNaN(value)) {
            mExposure = Float.NaN;
        }
        if (value >= -1 && value <= 1) {
            mExposure = value;
        }
        return this;
    }

    /**
     * Range [0,1]. A negative value is ignored rather than clamped.
     */
    public BaseVisualFilterConfig setFade(float value) {
        if (Float.isNaN(value)) {
            mFade = Float.NaN;
        }
        if (value >= 0 && value <= 1) {
            mFade = value;
        }
        return this;
    }

    /**
     * 暗角滤镜
     *
     * @param value 暗角强度[0,1]
     * @return this
     */

    public BaseVisualFilterConfig setFeatherX(float value) {
        if (Float.isNaN(value)) {
            mFeatherX = Float.NaN;
        }
        if (value >= 0 && value <= 1) {
            mFeatherX = value;
        }
        return this;
    }

    /**
     * 图片文件的滤镜(LUT)
     *
     * @param filterFilePath the file path
     * @see #getFilterFilePath()
     */

    public BaseVisualFilterConfig setFilterFilePath(
            String filterFilePath) {
        mFilterFilePath = filterFilePath;
        return this;
    }

    /**
     * Range [0,1]. A value outside it keeps the previous graininess.
     */
    public BaseVisualFilterConfig setGraininess(float value) {
        if (Float.isNaN(value)) {
            mGraininess = Float.NaN;
        }
        if (value >= 0 && value <= 1) {
            mGraininess = value;
        }
        return this;
    }

    /**
     * 局部滤镜--高光
     *
     * @param value [-1,1]
     * @return this
     */
    public BaseVisualFilterConfig setHighlights(float value) {
        if (Float.isNaN(value)) {
            mHighlightsValue = Float.NaN;
        }
        if (value >= -1 && value <= 1) {
            mHighlightsValue = value;
        }
        return this;
    }

    /**
     * 色轮滤镜
     *
     * @param value [0,1]
     * @return this
     */
    public BaseVisualFilterConfig setHueAdjust(float value) {
        if (Float.isNaN(value)) {
            mHueAdjust = Float.NaN;
        }
        if (value >= 0 && value <= 1) {
            mHueAdjust = value;
        }
        return this;
    }


    /**
     * Sets the id.
     *
     * @param id the new id. 0: 不使用内置滤镜
     */
    public BaseVisualFilterConfig setId(int id) {
        // A negative id is clamped to 0, which selects no built-in filter. isValid() then depends
        // only on the adjustment values.
        mId = Math.max(id, 0);
        return this;
    }

    /**
     * 光感滤镜
     *
     * @param value 光感[-1,1]
     * @return this
     */
    public BaseVisualFilterConfig setLightSensation(float value) {
        if (Float.isNaN(value)) {
            mLightSensation = Float.NaN;
        }
        if (value >= -1 && value <= 1) {
            mLightSensation = value;
        }
        return this;
    }

    /**
     * 画面饱和度
     *
     * @param value [-1,1]
     * @see #getSaturation()
     */

    public BaseVisualFilterConfig setSaturation(float value) {
        if (Float.isNaN(value)) {
            mSaturation = Float.NaN;
        }
        if (value >= -1 && value <= 1) {
            mSaturation = value;
        }
        return this;
    }

    /**
     * 局部滤镜--阴影
     *
     * @param value [-1,1]
     * @return this
     */
    public BaseVisualFilterConfig setShadows(float value) {
        if (Float.isNaN(value)) {
            mShadowsValue = Float.NaN;
        }
        if (value >= -1 && value <= 1) {
            mShadowsValue = value;
        }
        return this;
    }

    /**
     * 清晰度
     *
     * @param value [0, 1]
     * @return this
     */
    public BaseVisualFilterConfig setSharpen(
            float value) {
        if (Float.isNaN(value)) {
            mSharpenValue = Float.NaN;
        }
        if (value >= 0 && value <= 1) {
            mSharpenValue = value;
        }
        return this;
    }

    /**
     * <b>冷暖色调</b>
     *
     * @param value [-1,1]
     * @return this
     * @see #getTemperature()
     */

    public BaseVisualFilterConfig setTemperature(float value) {
        if (Float.isNaN(value)) {
            mTemperature = Float.NaN;
        }
        if (value >= -1 && value <= 1) {
            mTemperature = value;
        }
        return this;
    }

    /**
     * 设置色彩
     *
     * @param value 范围[-1, 1]
     * @return this
     */
    public BaseVisualFilterConfig setTint(float value) {
        if (Float.isNaN(value)) {
            mTintValue = Float.NaN;
        }
        if (value >= -1 && value <= 1) {
            mTintValue = value;
        }
        return this;
    }

    /**
     * 智能饱和度
     *
     * @param value [-1,1]
     * @return this
     */

    @Deprecated
    public BaseVisualFilterConfig setVibrance(float value) {
        if (Float.isNaN(value)) {
            mVibrance = Float.NaN;
        }
        if (value >= -1 && value <= 1) {
            mVibrance = value;
        }
        return this;
    }

    /**
     * 画面白平衡，同 {@link #setTint(float)}
     *
     * @param wt [-1,1]
     * @return this
     * @see #getWhiteBalance()
     */
    @Deprecated
    public BaseVisualFilterConfig setWhiteBalance(float wt) {
        return setTint(wt);
    }

    @Override
    public String toString() {
        return "BaseVisualFilterConfig{" +
                "mId=" + mId +
                ", mDefaultValue=" + mDefaultValue +
                ", mDefaultIntegerValue=" + mDefaultIntegerValue +
                ", mBrightness=" + mBrightness +
                ", mExposure=" + mExposure +
                ", mContrast=" + mContrast +
                ", mSaturation=" + mSaturation +
                ", mVibrance=" + mVibrance +
                ", mSharpenValue=" + mSharpenValue +
                ", mTemperature=" + mTemperature +
                ", mTintValue=" + mTintValue +
                ", mShadowsValue=" + mShadowsValue +
                ", mHighlightsValue=" + mHighlightsValue +
                ", mGraininess=" + mGraininess +
                ", mLightSensation=" + mLightSensation +
                ", mFade=" + mFade +
                ", mHueAdjust=" + mHueAdjust +
                ", mFeatherX=" + mFeatherX +
                ", mFilterFilePath='" + mFilterFilePath + '\'' +
                '}';
    }

    /**
     * Sets the default integer value.
     *
     * @param defaultIntegerValueCH the default value
     * @return this
     * @see #getDefaultIntegerValue()
     */

    public BaseVisualFilterConfig setDefaultValue(int defaultIntegerValueCH) {
        // This is an overload, chosen by argument type: setDefaultValue(5) lands here, while
        // setDefaultValue(5f) sets the float default. The two values are stored separately and
        // never overwrite each other.
        mDefaultIntegerValue = defaultIntegerValueCH;
        return this;
    }
}
