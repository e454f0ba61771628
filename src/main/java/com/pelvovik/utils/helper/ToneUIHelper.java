/*
 * Holds the state of a color-adjustment panel and moves values between media parameters, the
 * panel's seek bars and the active menu. Each adjustment is a float in which NaN means "not set":
 * loadParams fills the floats from an IMediaParamImp, and saveParams writes them back, NaN
 * included. The init…Bar methods turn each float into seek bar progress and mark whether the user
 * has changed it. applyMenuValue writes a 0..1 slider fraction into whichever field currentMenu
 * selects. initDefaultProgress must run before the centered bars are set up, because they take
 * their reset point from defaultProgress.
 */
package com.pelvovik.utils.helper;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.SeekBar;

import com.pelvovik.ui.ExtFilterSeekBar;
import com.pelvovik.utils.IMediaParamImp;
import com.alvaza.models.VisualFilterConfig;
import com.dalrivio.camera.R;
import com.dalrivio.camera.fragment.FilterConfigFragment;

/**
 * 调色面板的处理类
 *
 * @noinspection unused
 */
public class ToneUIHelper {
    /**
     * Multiplier used by getProgressFor, so a stored value of 0.37 is reported as 37.
     */
    public final int percentScale;

    /**
     * NaN marks an adjustment the user has not set. Centered adjustments range from -1 to 1, and
     * sharpen, graininess and fade range from 0 to 1.
     */
    public float brightness = Float.NaN;
    public float contrast = Float.NaN;
    public float saturation = Float.NaN;
    public float sharpen = Float.NaN;
    public float temperature = Float.NaN;
    public float vignette = Float.NaN;
    public float tint = Float.NaN;
    public float highlight = Float.NaN;
    public float shadow = Float.NaN;
    public float graininess = Float.NaN;
    public float lightSensation = Float.NaN;
    public float fade = Float.NaN;
    public float exposure = Float.NaN;
    /**
     * -1 means no blend mode. setVignetteValue switches it on and off, and loadParams and
     * saveParams carry it as the "kind".
     */
    public int blendMode = -1;

    public VisualFilterConfig.RGB rgb;
    public VisualFilterConfig.HighLightShadow highLightShadow;
    public VisualFilterConfig.Hsl hsl;

    /**
     * Selects which field applyMenuValue writes and which value getCurrentProgress reads. With the
     * reset state, neither touches any field.
     */
    public FilterConfigFragment.MenuStatue currentMenu = FilterConfigFragment.MenuStatue.reset;

    public ToneUIHelper() {
        percentScale = 100;
    }

    /**
     * 饱和度滑动条
     */
    public void initSaturationBar(ExtFilterSeekBar mSaturationBar) {
        // defaultProgress is 0 until initDefaultProgress has run.
        mSaturationBar.setDefaultValue(defaultProgress);
        // Maps -1..1 onto 0..max: with max 100, a saturation of 0.4 gives 70. A NaN field makes
        // progress NaN, which is how the check below finds an unset value.
        float progress = mSaturationBar.getMax() * (saturation + 1f) / 2f;
        if (Float.isNaN(progress)) {
            progress = mSaturationBar.getMax() / 2f;
            mSaturationBar.setChangedByHand(false);
        } else {
            mSaturationBar.setChangedByHand(true);
        }
        // The cast truncates, so 70.9 becomes 70.
        mSaturationBar.setProgress((int) progress);
    }

    /**
     * 对比度滑动条
     */
    public void initContrastBar(ExtFilterSeekBar mContrastBar) {
        mContrastBar.setDefaultValue(defaultProgress);
        float progress = mContrastBar.getMax() * (contrast + 1f) / 2f;
        if (Float.isNaN(progress)) {
            progress = mContrastBar.getMax() / 2f;
            mContrastBar.setChangedByHand(false);
        } else {
            mContrastBar.setChangedByHand(true);
        }
        mContrastBar.setProgress((int) progress);
    }

    /**
     * 初始化亮度滑动条
     */
    public void initBrightnessBar(ExtFilterSeekBar mBrightnessBar) {
        mBrightnessBar.setDefaultValue(defaultProgress);
        float progress = mBrightnessBar.getMax() * (brightness + 1f) / 2f;
        if (Float.isNaN(progress)) {
            progress = mBrightnessBar.getMax() / 2f;
            mBrightnessBar.setChangedByHand(false);
        } else {
            mBrightnessBar.setChangedByHand(true);
        }
        mBrightnessBar.setProgress((int) progress);
    }

    /**
     * 曝光滑动条
     */
    public void initExposureBar(ExtFilterSeekBar mExposureBar) {
        mExposureBar.setDefaultValue(defaultProgress);
        float progress = mExposureBar.getMax() * (exposure + 1f) / 2f;
        if (Float.isNaN(progress)) {
            progress = mExposureBar.getMax() / 2f;
            mExposureBar.setChangedByHand(false);
        } else {
            mExposureBar.setChangedByHand(true);
        }
        mExposureBar.setProgress((int) progress);
    }

    /**
     * 锐化滑动条
     */
    public void initSharpenBar(ExtFilterSeekBar mSharpenBar) {
        // Sharpen uses 0..1 with its reset point at 0. A NaN value casts to 0 in Java, so an unset
        // sharpen shows an empty bar.
        mSharpenBar.setDefaultValue(0);
        mSharpenBar.setChangedByHand(!Float.isNaN(sharpen));
        mSharpenBar.setProgress((int) (mSharpenBar.getMax() * sharpen));
    }

    public void initTemperatureBar(ExtFilterSeekBar mTemperatureBar) {
        mTemperatureBar.setDefaultValue(defaultProgress);
        float progress = mTemperatureBar.getMax() * (temperature + 1f) / 2f;
        if (Float.isNaN(progress)) {
            progress = mTemperatureBar.getMax() / 2f;
            mTemperatureBar.setChangedByHand(false);
        } else {
            mTemperatureBar.setChangedByHand(true);
        }
        mTemperatureBar.setProgress((int) progress);
    }

    public void initTintBar(ExtFilterSeekBar mTintBar) {
        mTintBar.setDefaultValue(defaultProgress);
        float progress = mTintBar.getMax() * (tint + 1f) / 2f;
        if (Float.isNaN(progress)) {
            progress = mTintBar.getMax() / 2f;
            mTintBar.setChangedByHand(false);
        } else {
            mTintBar.setChangedByHand(true);
        }
        mTintBar.setProgress((int) progress);
    }

    public void initVignetteBar(ExtFilterSeekBar mVignetteBar) {
        mVignetteBar.setDefaultValue(defaultProgress);
        float progress;
        // Tests the field rather than the computed progress, which gives the same result as the
        // other centered bars.
        if (Float.isNaN(vignette)) {
            progress = mVignetteBar.getMax() / 2f;
            mVignetteBar.setChangedByHand(false);
        } else {
            progress = mVignetteBar.getMax() * (vignette + 1f) / 2f;
            mVignetteBar.setChangedByHand(true);
        }
        mVignetteBar.setProgress((int) progress);
    }

    public void initHighlightBar(ExtFilterSeekBar mHighlightBar) {
        mHighlightBar.setDefaultValue(defaultProgress);
        float progress = mHighlightBar.getMax() * (highlight + 1f) / 2f;
        if (Float.isNaN(progress)) {
            progress = mHighlightBar.getMax() / 2f;
            mHighlightBar.setChangedByHand(false);
        } else {
            mHighlightBar.setChangedByHand(true);
        }
        mHighlightBar.setProgress((int) progress);
    }

    public void initShadowBar(ExtFilterSeekBar mShadowBar) {
        mShadowBar.setDefaultValue(defaultProgress);
        float progress;
        if (Float.isNaN(shadow)) {
            progress = mShadowBar.getMax() / 2f;
            mShadowBar.setChangedByHand(false);
        } else {
            progress = mShadowBar.getMax() * (shadow + 1f) / 2f;
            mShadowBar.setChangedByHand(true);
        }
        mShadowBar.setProgress((int) progress);
    }

    public void initGraininessBar(ExtFilterSeekBar mGraininessBar) {
        mGraininessBar.setDefaultValue(0);
        // Same 0..1 pattern as sharpen, and a NaN value also lands on 0.
        mGraininessBar.setChangedByHand(!Float.isNaN(graininess));
        mGraininessBar.setProgress((int) (mGraininessBar.getMax() * graininess));
    }

    public void initLightSensationBar(ExtFilterSeekBar mLightSensationBar) {
        mLightSensationBar.setDefaultValue(defaultProgress);
        float progress = mLightSensationBar.getMax() * (lightSensation + 1f) / 2f;
        if (Float.isNaN(progress)) {
            progress = mLightSensationBar.getMax() / 2f;
            mLightSensationBar.setChangedByHand(false);
        } else {
            mLightSensationBar.setChangedByHand(true);
        }
        mLightSensationBar.setProgress((int) progress);
    }

    public void initFadeBar(ExtFilterSeekBar mFadeBar) {
        mFadeBar.setDefaultValue(0);
        mFadeBar.setChangedByHand(!Float.isNaN(fade));
        mFadeBar.setProgress((int) (mFadeBar.getMax() * fade));
    }

    public final void setVignetteValue(float value) {
        // Maps a 0..1 slider fraction to -1..1: 0.5 gives 0, which clears the blend mode back to
        // -1, and 0.75 gives 0.5, which sets it.
        vignette = value * 2f - 1f;
        if (vignette != 0f) {
            //暗角模式 目前寫死
            blendMode = 65553;
        } else {
            blendMode = -1;
        }
    }

    /**
     * value is a 0..1 slider fraction. Centered adjustments are stored as value × 2 − 1, while
     * sharpen, graininess and fade are stored as is. Returns the string resource for the adjusted
     * item's label. A menu not matched below changes nothing and still returns the brightness
     * label.
     */
    public int applyMenuValue(float value) {
        if (currentMenu == FilterConfigFragment.MenuStatue.brightness) {
            brightness = value * 2f - 1f;
            return R.string.filter_config_brightness;
        } else if (currentMenu == FilterConfigFragment.MenuStatue.contrast) {
            contrast = value * 2f - 1f;
            return R.string.filter_config_contrast;
        } else if (currentMenu == FilterConfigFragment.MenuStatue.saturation) {
            saturation = value * 2f - 1f;
            return R.string.filter_config_saturation;
        } else if (currentMenu == FilterConfigFragment.MenuStatue.sharpen) {
            sharpen = value;
            return R.string.filter_config_sharpness;
        } else if (currentMenu == FilterConfigFragment.MenuStatue.temperature) {
            temperature = value * 2f - 1f;
            return R.string.filter_config_temperature;
        } else if (currentMenu == FilterConfigFragment.MenuStatue.tint) {
            tint = value * 2f - 1f;
            return R.string.filter_config_tint;
        } else if (currentMenu == FilterConfigFragment.MenuStatue.vignette) {
            setVignetteValue(value);
            return R.string.filter_config_vignette;
        } else if (currentMenu == FilterConfigFragment.MenuStatue.highlight) {
            highlight = value * 2f - 1f;
            return R.string.filter_config_highlight;
        } else if (currentMenu == FilterConfigFragment.MenuStatue.shadow) {
            shadow = value * 2f - 1f;
            // The shadow label comes from the other package's R class, unlike the rest.
            return com.pelvovik.R.string.text_style_shadow;
        } else if (currentMenu == FilterConfigFragment.MenuStatue.graininess) {
            graininess = value;
            return R.string.filter_config_graininess;
        } else if (currentMenu == FilterConfigFragment.MenuStatue.lightSensation) {
            lightSensation = value * 2f - 1f;
            return R.string.filter_config_light_sensation;
        } else if (currentMenu == FilterConfigFragment.MenuStatue.fade) {
            fade = value;
            return R.string.filter_config_fade;
        } else if (currentMenu == FilterConfigFragment.MenuStatue.exposure) {
            exposure = value * 2f - 1f;
            return R.string.filter_config_exposure;
        }
        return R.string.filter_config_brightness;
    }

    /**
     * Returns the stored value scaled by percentScale, not the seek bar position: a brightness of
     * -0.25 gives -25. A NaN value casts to 0, and a menu with no adjustment, such as reset,
     * returns 0.
     */
    public int getProgressFor(FilterConfigFragment.MenuStatue menuStatue) {
        float value;
        switch (menuStatue) {
            case brightness:
                value = brightness;
                break;
            case contrast:
                value = contrast;
                break;
            case saturation:
                value = saturation;
                break;
            case sharpen:
                value = sharpen;
                break;
            case temperature:
                value = temperature;
                break;
            case tint:
                value = tint;
                break;
            case vignette:
                value = vignette;
                break;
            case highlight:
                value = highlight;
                break;
            case shadow:
                value = shadow;
                break;
            case graininess:
                value = graininess;
                break;
            case lightSensation:
                value = lightSensation;
                break;
            case fade:
                value = fade;
                break;
            case exposure:
                value = exposure;
                break;
            default:
                return 0;
        }
        return (int) (value * percentScale);
    }

    public int getCurrentProgress() {
        return getProgressFor(currentMenu);
    }

    /**
     * 从媒体参数读取调色值
     */
    public void loadParams(IMediaParamImp iMediaParam) {
        // A null source leaves every field unchanged.
        if (null != iMediaParam) {
            brightness = iMediaParam.getBrightness();
            contrast = iMediaParam.getContrast();
            saturation = iMediaParam.getSaturation();
            sharpen = iMediaParam.getSharpen();
            temperature = iMediaParam.getTemperature();
            // The vignette value is kept under the parameter's default-value slot, and saveParams
            // writes it back to the same slot.
            vignette = iMediaParam.getDefaultValue();
            tint = iMediaParam.getTint();
            highlight = iMediaParam.getHighlights();
            shadow = iMediaParam.getShadows();
            graininess = iMediaParam.getGraininess();
            lightSensation = iMediaParam.getLightSensation();
            fade = iMediaParam.getFade();
            exposure = iMediaParam.getExposure();
            blendMode = iMediaParam.getKind();
            highLightShadow = iMediaParam.getHighLightShadow();
            hsl = iMediaParam.getHsl();
            rgb = iMediaParam.getRgb();
        }
    }

    /**
     * Writes every field, including NaN for unset ones and the current blend mode. A null target
     * is skipped.
     */
    public void saveParams(IMediaParamImp iMediaParam) {
        if (null != iMediaParam) {
            iMediaParam.setBrightness(brightness);
            iMediaParam.setContrast(contrast);
            iMediaParam.setSaturation(saturation);
            iMediaParam.setSharpen(sharpen);
            iMediaParam.setTemperature(temperature);
            iMediaParam.setTint(tint);
            iMediaParam.setHighlights(highlight);
            iMediaParam.setShadows(shadow);
            iMediaParam.setGraininess(graininess);
            iMediaParam.setLightSensation(lightSensation);
            iMediaParam.setFade(fade);
            iMediaParam.setDefaultValue(vignette);
            iMediaParam.setKind(blendMode);
            iMediaParam.setExposure(exposure);
            iMediaParam.setHighLightShadow(highLightShadow);
            iMediaParam.setHsl(hsl);
            iMediaParam.setRgb(rgb);
        }
    }

    public void setRgb(VisualFilterConfig.RGB rgb) {
        this.rgb = rgb;
    }

    public void setHighLightShadow(VisualFilterConfig.HighLightShadow filterHighLight) {
        this.highLightShadow = filterHighLight;
    }

    public void setHsl(VisualFilterConfig.Hsl filterHsl) {
        this.hsl = filterHsl;
    }

    /**
     * Scrolls horizontally so the view's center lines up with the center of its parent. Both
     * rectangles are in screen coordinates, and the parent must be a ViewGroup for the cast.
     * Example: a view center at 300 and a parent center at 200 scroll by +100.
     */
    public void scrollViewToCenter(View view, HorizontalScrollView scrollView) {
        Rect viewRect = new Rect();
        view.getGlobalVisibleRect(viewRect);
        Rect scrollRect = new Rect();
        ((ViewGroup) view.getParent()).getGlobalVisibleRect(scrollRect);

        int viewCenterX = viewRect.left + (viewRect.right - viewRect.left) / 2;
        int scrollViewCenterX = scrollRect.left + (scrollRect.right - scrollRect.left) / 2;

        int diffX = -(scrollViewCenterX - viewCenterX);
        scrollView.smoothScrollBy(diffX, 0);
    }

    /**
     * Unlike the constructor, which leaves rgb, highLightShadow and hsl null, reset gives them
     * fresh default objects.
     */
    public void resetValues() {
        brightness = Float.NaN;
        contrast = Float.NaN;
        saturation = Float.NaN;
        sharpen = Float.NaN;
        vignette = Float.NaN;
        temperature = Float.NaN;
        tint = Float.NaN;
        highlight = Float.NaN;
        shadow = Float.NaN;
        graininess = Float.NaN;
        lightSensation = Float.NaN;
        fade = Float.NaN;
        exposure = Float.NaN;
        blendMode = -1;

        rgb = new VisualFilterConfig.RGB();
        highLightShadow = new VisualFilterConfig.HighLightShadow();
        hsl = new VisualFilterConfig.Hsl();
    }

    /**
     * 默认progress
     */
    public int defaultProgress;

    /**
     * Integer division: a max of 201 gives 100. Call this before the init…Bar methods that use
     * defaultProgress.
     */
    public void initDefaultProgress(SeekBar seekBar) {
        defaultProgress = seekBar.getMax() / 2;
    }

}
