/*
 * Holds the tone adjustments edited in a filter configuration screen and converts them between a
 * media object, seek bars and the menu item currently chosen. Each value is NaN until set.
 * loadParams copies values in from an IMediaParamImp, the bind methods turn them into seek bar
 * positions, applyMenuValue writes a bar fraction back into the field chosen by menuStatue, and
 * saveParams writes everything back out. Most values are signed, from -1 to 1, with the middle of
 * the bar meaning zero; sharpness, graininess and fade run from 0 to 1, with the start of the bar
 * as the default. initDefaultValue should run before any bind call, since defaultValue is 0 until
 * then.
 */
package com.dalrivio.camera.helper;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.SeekBar;

import com.dalrivio.camera.R;
import com.dalrivio.camera.fragment.FilterConfigFragment;
import com.dalrivio.camera.ui.ExtFilterSeekBar;
import com.dalrivio.camera.utils.IMediaParamImp;

public class ToneUIHelper {

    /**
     * NaN marks an adjustment never set; the bind methods show it at the default position and mark
     * the bar as not changed by hand.
     */
    public float brightness = Float.NaN;
    public float contrast = Float.NaN;
    public float saturation = Float.NaN;
    public float sharpness = Float.NaN;
    public float temperature = Float.NaN;
    public float vignette = Float.NaN;
    public float tint = Float.NaN;
    public float highlights = Float.NaN;
    public float shadows = Float.NaN;
    public float graininess = Float.NaN;
    public float lightSensation = Float.NaN;
    public float fade = Float.NaN;
    public float exposure = Float.NaN;
    /**
     * Half of a seek bar's maximum, set by initDefaultValue and used as the default for the signed
     * adjustments.
     */
    public int defaultValue;
    /**
     * -1 means no vignette; setVignetteValue switches it to 65553 whenever the vignette is not
     * zero.
     */
    public int vignetteId = -1;
    /**
     * Chooses which field getCurrentValue reads and applyMenuValue writes.
     */
    public FilterConfigFragment.MenuStatue menuStatue = FilterConfigFragment.MenuStatue.reset;
    public final int maxValue = 100;

    /**
     * Returns every adjustment to unset; menuStatue and defaultValue are kept.
     */
    public void reset() {
        brightness = Float.NaN;
        contrast = Float.NaN;
        saturation = Float.NaN;
        sharpness = Float.NaN;
        vignette = Float.NaN;
        temperature = Float.NaN;
        tint = Float.NaN;
        highlights = Float.NaN;
        shadows = Float.NaN;
        graininess = Float.NaN;
        lightSensation = Float.NaN;
        fade = Float.NaN;
        exposure = Float.NaN;
        vignetteId = -1;
    }

    public void initDefaultValue(SeekBar seekBar) {
        // For example, a bar with a maximum of 100 gives a default of 50.
        defaultValue = seekBar.getMax() / 2;
    }

    public int getCurrentValue() {
        return getValue(menuStatue);
    }

    /**
     * Scales the chosen value by 100 and truncates toward zero: 0.256 gives 25 and -0.5 gives -50.
     * An unset NaN value casts to 0, and so does a menu item with no case here, such as reset.
     */
    public int getValue(final FilterConfigFragment.MenuStatue menuStatue) {
        float currentValue = 0;
        switch (menuStatue) {
            case exposure:
                currentValue = exposure;
                break;
            case brightness:
                currentValue = brightness;
                break;
            case contrast:
                currentValue = contrast;
                break;
            case tint:
                currentValue = tint;
                break;
            case saturation:
                currentValue = saturation;
                break;
            case sharpen:
                currentValue = sharpness;
                break;
            case temperature:
                currentValue = temperature;
                break;
            case vignette:
                currentValue = vignette;
                break;
            case highlight:
                currentValue = highlights;
                break;
            case shadow:
                currentValue = shadows;
                break;
            case graininess:
                currentValue = graininess;
                break;
            case lightSensation:
                currentValue = lightSensation;
                break;
            case fade:
                currentValue = fade;
                break;
            default:
                break;
        }

        currentValue *= maxValue;
        return (int) currentValue;
    }

    /**
     * A null media object is ignored; otherwise all thirteen adjustments and vignetteId are
     * overwritten, including with NaN if the object returns it.
     */
    public void loadParams(IMediaParamImp mediaObject) {
        if (mediaObject != null) {
            brightness = mediaObject.getBrightness();
            contrast = mediaObject.getContrast();
            saturation = mediaObject.getSaturation();
            sharpness = mediaObject.getSharpen();
            temperature = mediaObject.getTemperature();
            vignette = mediaObject.getVignette();
            tint = mediaObject.getTintValue();
            highlights = mediaObject.getHighlightsValue();
            shadows = mediaObject.getShadowsValue();
            graininess = mediaObject.getGraininess();
            lightSensation = mediaObject.getLightSensation();
            fade = mediaObject.getFade();
            exposure = mediaObject.getExposure();
            vignetteId = mediaObject.getVignetteId();
        }
    }

    /**
     * Scrolls by the gap between the centre of the parent's visible area and the view's centre.
     * Example: a parent spanning 0 to 1000 has its centre at 500, and a view from 700 to 800 has
     * its centre at 750; the offset is -250, so the scroll moves 250 to the right and brings the
     * view to the middle. The parent must be a ViewGroup because of the cast.
     */
    public void scrollToCenter(final View view, final HorizontalScrollView horizontalScrollView) {
        Rect rect1 = new Rect();
        view.getGlobalVisibleRect(rect1);
        Rect rect2 = new Rect();
        ((ViewGroup) view.getParent()).getGlobalVisibleRect(rect2);
        int offset = rect2.left + (rect2.right - rect2.left) / 2 - (rect1.left + (rect1.right - rect1
                .left) / 2);
        horizontalScrollView.smoothScrollBy(-offset, 0);
    }

    /**
     * Unset NaN values are written through as they are; a null media object is ignored.
     */
    public void saveParams(IMediaParamImp mediaObject) {
        if (mediaObject != null) {
            mediaObject.setBrightness(brightness);
            mediaObject.setContrast(contrast);
            mediaObject.setSaturation(saturation);
            mediaObject.setSharpen(sharpness);
            mediaObject.setTemperature(temperature);
            mediaObject.setTintValue(tint);
            mediaObject.setHighlightsValue(highlights);
            mediaObject.setShadowsValue(shadows);
            mediaObject.setGraininess(graininess);
            mediaObject.setLightSensation(lightSensation);
            mediaObject.setFade(fade);
            mediaObject.setVignette(vignette);
            mediaObject.setVignetteId(vignetteId);
            mediaObject.setExposure(exposure);
        }
    }

    public final void setVignetteValue(final float newValue) {
        // Maps a bar fraction from 0 to 1 onto -1 to 1. A fraction of exactly 0.5 gives 0, which
        // clears vignetteId.
        vignette = newValue * 2f - 1f;
        if (vignette != 0f) {
            vignetteId = 65553;
        } else {
            vignetteId = -1;
        }
    }

    public void bindBrightness(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultValue);
        // Inverse of the applyMenuValue mapping, turning -1 to 1 into 0 to max. Example: with a
        // max of 100, a brightness of 0.2 gives 100 * 1.2 / 2 = 60. A NaN brightness makes value
        // NaN, which is how the unset case is detected.
        float value = seekBar.getMax() * (brightness - -1.0f) / 2.0f;
        if (Float.isNaN(value)) {
            value = seekBar.getMax() / 2f;
            seekBar.setChangedByHand(false);
        } else {
            seekBar.setChangedByHand(true);
        }
        seekBar.setProgress((int) value);
    }

    public void bindContrast(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultValue);
        // Same signed mapping and unset handling as bindBrightness, applied to contrast.
        float value = seekBar.getMax() * (contrast - -1.0f) / 2.0f;
        if (Float.isNaN(value)) {
            value = seekBar.getMax() / 2f;
            seekBar.setChangedByHand(false);
        } else {
            seekBar.setChangedByHand(true);
        }
        seekBar.setProgress((int) value);
    }

    public void bindSaturation(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultValue);
        float value = seekBar.getMax() * (saturation - -1.0f) / 2.0f;
        if (Float.isNaN(value)) {
            value = seekBar.getMax() / 2f;
            seekBar.setChangedByHand(false);
        } else {
            seekBar.setChangedByHand(true);
        }
        seekBar.setProgress((int) value);
    }

    public void bindSharpness(ExtFilterSeekBar seekBar) {
        // Unsigned adjustment: the default is the bar start and the value is scaled directly, so
        // 0.35 on a bar of 100 gives 35. An unset NaN casts to a progress of 0 and is marked as
        // not changed by hand.
        seekBar.setDefaultValue(0);
        seekBar.setChangedByHand(!Float.isNaN(sharpness));
        seekBar.setProgress((int) (seekBar.getMax() * sharpness));
    }

    public void bindTemperature(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultValue);
        float value = seekBar.getMax() * (temperature - -1.0f) / 2.0f;
        if (Float.isNaN(value)) {
            value = seekBar.getMax() / 2f;
            seekBar.setChangedByHand(false);
        } else {
            seekBar.setChangedByHand(true);
        }
        seekBar.setProgress((int) value);
    }

    public void bindTint(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultValue);
        float value = seekBar.getMax() * (tint - -1.0f) / 2.0f;
        if (Float.isNaN(value)) {
            value = seekBar.getMax() / 2f;
            seekBar.setChangedByHand(false);
        } else {
            seekBar.setChangedByHand(true);
        }
        seekBar.setProgress((int) value);
    }


    public void bindVignette(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultValue);
        // Uses the signed mapping for the vignette strength only; vignetteId is left untouched.
        float value = seekBar.getMax() * (vignette - -1.0f) / 2.0f;
        if (Float.isNaN(value)) {
            value = seekBar.getMax() / 2f;
            seekBar.setChangedByHand(false);
        } else {
            seekBar.setChangedByHand(true);
        }
        seekBar.setProgress((int) value);
    }

    public void bindHighlights(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultValue);
        float value = seekBar.getMax() * (highlights - -1.0f) / 2.0f;
        if (Float.isNaN(value)) {
            value = seekBar.getMax() / 2f;
            seekBar.setChangedByHand(false);
        } else {
            seekBar.setChangedByHand(true);
        }
        seekBar.setProgress((int) value);
    }

    public void bindShadows(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultValue);
        float value = seekBar.getMax() * (shadows - -1.0f) / 2.0f;
        if (Float.isNaN(value)) {
            value = seekBar.getMax() / 2f;
            seekBar.setChangedByHand(false);
        } else {
            seekBar.setChangedByHand(true);
        }
        seekBar.setProgress((int) value);
    }

    public void bindGraininess(ExtFilterSeekBar seekBar) {
        // Unsigned like sharpness: NaN shows as progress 0 and a set value is the max times the
        // fraction.
        seekBar.setDefaultValue(0);
        seekBar.setChangedByHand(!Float.isNaN(graininess));
        seekBar.setProgress((int) (seekBar.getMax() * graininess));
    }

    public void bindLightSensation(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultValue);
        float value = seekBar.getMax() * (lightSensation - -1.0f) / 2.0f;
        if (Float.isNaN(value)) {
            value = seekBar.getMax() / 2f;
            seekBar.setChangedByHand(false);
        } else {
            seekBar.setChangedByHand(true);
        }
        seekBar.setProgress((int) value);
    }

    public void bindFade(ExtFilterSeekBar seekBar) {
        // Unsigned like sharpness, so a fade of 0.5 on a bar of 100 gives 50.
        seekBar.setDefaultValue(0);
        seekBar.setChangedByHand(!Float.isNaN(fade));
        seekBar.setProgress((int) (seekBar.getMax() * fade));
    }

    public void bindExposure(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultValue);
        // Same signed mapping as the other centred bars; -1 gives 0 and 1 gives the max.
        float value = seekBar.getMax() * (exposure - -1.0f) / 2.0f;
        if (Float.isNaN(value)) {
            value = seekBar.getMax() / 2f;
            seekBar.setChangedByHand(false);
        } else {
            seekBar.setChangedByHand(true);
        }
        seekBar.setProgress((int) value);
    }

    /**
     * Stores a bar fraction into the field chosen by menuStatue and returns the string resource
     * used to label it. Signed fields get newValue * 2 - 1, so 0.75 becomes 0.5 and 0.25 becomes
     * -0.5, while sharpen, graininess and fade store the fraction unchanged.
     */
    public int applyMenuValue(final float newValue) {
        if (menuStatue == FilterConfigFragment.MenuStatue.brightness) {
            brightness = newValue * 2f - 1f;
            return R.string.filter_config_brightness;
        } else if (menuStatue == FilterConfigFragment.MenuStatue.contrast) {
            contrast = newValue * 2f - 1f;
            return R.string.filter_config_contrast;
        } else if (menuStatue == FilterConfigFragment.MenuStatue.saturation) {
            saturation = newValue * 2f - 1f;
            return R.string.filter_config_saturation;
        } else if (menuStatue == FilterConfigFragment.MenuStatue.sharpen) {
            this.sharpness = newValue;
            return R.string.filter_config_sharpness;
        } else if (menuStatue == FilterConfigFragment.MenuStatue.temperature) {
            temperature = newValue * 2f - 1f;
            return R.string.filter_config_temperature;
        } else if (menuStatue == FilterConfigFragment.MenuStatue.tint) {
            tint = newValue * 2f - 1f;
            return R.string.filter_config_tint;
        } else if (menuStatue == FilterConfigFragment.MenuStatue.vignette) {
            // Routed through setVignetteValue so that vignetteId follows the new strength.
            setVignetteValue(newValue);
            return R.string.filter_config_vignette;
        } else if (menuStatue == FilterConfigFragment.MenuStatue.highlight) {
            highlights = newValue * 2f - 1f;
            return R.string.filter_config_highlight;
        } else if (menuStatue == FilterConfigFragment.MenuStatue.shadow) {
            shadows = newValue * 2f - 1f;
            // The shadow item uses the text_style_shadow label.
            return R.string.text_style_shadow;
        } else if (menuStatue == FilterConfigFragment.MenuStatue.graininess) {
            graininess = newValue;
            return R.string.filter_config_graininess;
        } else if (menuStatue == FilterConfigFragment.MenuStatue.lightSensation) {
            lightSensation = newValue * 2f - 1f;
            return R.string.filter_config_light_sensation;
        } else if (menuStatue == FilterConfigFragment.MenuStatue.fade) {
            fade = newValue;
            return R.string.filter_config_fade;
        } else if (menuStatue == FilterConfigFragment.MenuStatue.exposure) {
            exposure = newValue * 2f - 1f;
            return R.string.filter_config_exposure;
        }
        // When menuStatue matches no item, for example reset, nothing is changed and the
        // brightness label is returned.
        return R.string.filter_config_brightness;
    }

}
