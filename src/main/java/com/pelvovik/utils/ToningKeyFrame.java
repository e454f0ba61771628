/*
 * Holds one keyframe's toning adjustments and moves them through an Android Parcel: twelve scalar
 * values, a default value and a kind, three colour sub-objects and a filter config. Scalars start
 * as NaN to mean unset, which hasAnyValue tests and clearValues restores. copyBasicValues,
 * applyHighLightShadow, applyHsl and applyTagged each fill a separate group of fields from a
 * VisualFilterConfigKeyFrame. writeToParcel always emits the newest headered layout, while the
 * Parcel constructor also accepts older headered versions and headerless data by reading the
 * shared tail last.
 */
package com.pelvovik.utils;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.VisualFilterConfigKeyFrame;

public class ToningKeyFrame implements Parcelable {

    public VisualFilterConfig.RGB rgb;
    public VisualFilterConfig.Hsl hsl;
    public VisualFilterConfig.HighLightShadow highLightShadow;
    /**
     * NaN marks a value as not set; hasAnyValue checks all of these except defaultValue, so a
     * frame with only defaultValue set still counts as empty.
     */
    public float brightness = Float.NaN, contrast = Float.NaN, saturation = Float.NaN, sharpen = Float.NaN,
            defaultValue = Float.NaN, temperature = Float.NaN, tint = Float.NaN,
            highlights = Float.NaN, shadows = Float.NaN, graininess = Float.NaN, lightSensation = Float.NaN,
            fade = Float.NaN, exposure = Float.NaN;

    /**
     * -1 means no kind assigned; applyTagged or setKind changes it, and clearValues puts -1 back.
     */
    public int kind = -1;

    public VisualFilterConfig config;

    public ToningKeyFrame() {
    }

    public ToningKeyFrame(VisualFilterConfig config) {
        this.config = config;
    }

    public void setHighlights(float var) {
        this.highlights = var;
    }

    public void setLightSensation(float lightSensation) {
        this.lightSensation = lightSensation;
    }

    public void setHsl(VisualFilterConfig.Hsl hsl) {
        this.hsl = hsl;
    }

    public void setConfig(VisualFilterConfig config) {
        this.config = config;
    }

    public void setRgb(VisualFilterConfig.RGB rgb) {
        this.rgb = rgb;
    }

    public void setSaturation(float var) {
        this.saturation = var;
    }

    public void setShadows(float var) {
        this.shadows = var;
    }

    public void setSharpen(float var) {
        this.sharpen = var;
    }

    public void setTemperature(float var) {
        this.temperature = var;
    }

    public void setTint(float var) {
        this.tint = var;
    }

    public void setHighLightShadow(VisualFilterConfig.HighLightShadow highLightShadow) {
        this.highLightShadow = highLightShadow;
    }


    public float getHighlights() {
        return highlights;
    }

    public float getLightSensation() {
        return lightSensation;
    }

    public VisualFilterConfig.Hsl getHsl() {
        return hsl;
    }

    public VisualFilterConfig.HighLightShadow getHighLightShadow() {
        return highLightShadow;
    }

    public float getBrightness() {
        return brightness;
    }

    public float getContrast() {
        return contrast;
    }

    public float getExposure() {
        return exposure;
    }

    public float getFade() {
        return fade;
    }

    public float getGraininess() {
        return graininess;
    }

    public VisualFilterConfig getConfig() {
        return config;
    }


    public VisualFilterConfig.RGB getRgb() {
        return rgb;
    }

    public float getSaturation() {
        return saturation;
    }

    public float getShadows() {
        return shadows;
    }

    public float getSharpen() {
        return sharpen;
    }

    public float getTemperature() {
        return temperature;
    }

    public float getTint() {
        return tint;
    }

    public float getDefaultValue() {
        return defaultValue;
    }

    public int getKind() {
        return kind;
    }

    /**
     * True when at least one of the twelve adjustment floats is a real number; defaultValue, kind,
     * rgb, hsl, highLightShadow and config are not considered. Example: a fresh frame returns
     * false, and after setFade(0f) it returns true, since zero is not NaN.
     */
    public boolean hasAnyValue() {
        return !Float.isNaN(brightness)
                || !Float.isNaN(contrast)
                || !Float.isNaN(saturation)
                || !Float.isNaN(sharpen)
                || !Float.isNaN(temperature)
                || !Float.isNaN(tint)
                || !Float.isNaN(highlights)
                || !Float.isNaN(shadows)
                || !Float.isNaN(graininess)
                || !Float.isNaN(lightSensation)
                || !Float.isNaN(fade)
                || !Float.isNaN(exposure);
    }

    /**
     * Resets every float, including defaultValue, to NaN and kind to -1, but gives rgb,
     * highLightShadow and hsl new default instances rather than null, so later reads still get
     * objects; config is left as it was.
     */
    public void clearValues() {
        this.brightness = Float.NaN;
        this.contrast = Float.NaN;
        this.saturation = Float.NaN;
        this.sharpen = Float.NaN;
        this.defaultValue = Float.NaN;
        this.temperature = Float.NaN;
        this.tint = Float.NaN;
        this.highlights = Float.NaN;
        this.shadows = Float.NaN;
        this.graininess = Float.NaN;
        this.lightSensation = Float.NaN;
        this.fade = Float.NaN;
        this.exposure = Float.NaN;
        this.kind = -1;

        this.rgb = new VisualFilterConfig.RGB();
        this.highLightShadow = new VisualFilterConfig.HighLightShadow();
        hsl = new VisualFilterConfig.Hsl();
    }

    public void setBrightness(float var) {
        this.brightness = var;
    }

    public void setContrast(float var) {
        this.contrast = var;
    }

    public void setDefaultValue(float var) {
        this.defaultValue = var;
    }

    public void setExposure(float var) {
        this.exposure = var;
    }

    public void setFade(float var) {
        this.fade = var;
    }

    public void setKind(int var) {
        this.kind = var;
    }

    public void setGraininess(float var) {
        this.graininess = var;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The header tag and layout number let the Parcel constructor tell this layout from older
        // ones; the field order below must stay in step with the reads there.
        dest.writeString("240507IToningKeyFrame");
        dest.writeInt(5);
        dest.writeParcelable(rgb, flags);
        dest.writeParcelable(hsl, flags);
        dest.writeParcelable(highLightShadow, flags);
        dest.writeFloat(exposure);
        dest.writeFloat(graininess);
        dest.writeFloat(lightSensation);
        dest.writeFloat(fade);
        dest.writeFloat(temperature);
        dest.writeFloat(tint);
        dest.writeFloat(highlights);
        dest.writeFloat(shadows);
        // From here on is the tail that every layout shares, headerless ones included; the
        // constructor reads it unconditionally.
        dest.writeFloat(brightness);
        dest.writeFloat(contrast);
        dest.writeFloat(saturation);
        dest.writeFloat(sharpen);
        // reserved slot, always NaN
        dest.writeFloat(Float.NaN);
        dest.writeFloat(defaultValue);
        dest.writeInt(kind);
        dest.writeParcelable(config,flags);

    }

    /**
     * Required by the Parcelable contract; rebuilds frames through the Parcel constructor.
     */
    public static final Parcelable.Creator<ToningKeyFrame> CREATOR = new Parcelable.Creator<ToningKeyFrame>() {
        @Override
        public ToningKeyFrame createFromParcel(Parcel source) {
            return new ToningKeyFrame(source);
        }

        @Override
        public ToningKeyFrame[] newArray(int size) {
            return new ToningKeyFrame[size];
        }
    };

    /**
     * Reads the layout writeToParcel produces and older ones. The read position is saved first
     * because readString consumes bytes even when no header is present.
     */
    public ToningKeyFrame(Parcel source) {
        int position = source.dataPosition();
        String flag = source.readString();
        // Each gated block reads exactly the fields that layout version wrote, in writeToParcel
        // order. Example: a version 3 parcel skips the object block and exposure, leaving rgb, hsl
        // and highLightShadow null and exposure NaN, then reads graininess, lightSensation, fade
        // and the four version 1 floats.
        if ("240507IToningKeyFrame".equals(flag)) {
            int version = source.readInt();
            if (version >= 5) {
                rgb = source.readParcelable(VisualFilterConfig.RGB.class.getClassLoader());
                hsl = source.readParcelable(VisualFilterConfig.Hsl.class.getClassLoader());
                highLightShadow = source.readParcelable(VisualFilterConfig.HighLightShadow.class.getClassLoader());
            }
            if (version >= 4) {
                exposure = source.readFloat();
            }

            if (version >= 3) {
                graininess = source.readFloat();
                lightSensation = source.readFloat();
                fade = source.readFloat();
            }
            if (version >= 1) {
                temperature = source.readFloat();
                tint = source.readFloat();
                highlights = source.readFloat();
                shadows = source.readFloat();
            }

        } else {
            // legacy data without header: rewind
            source.setDataPosition(position);
        }
        // Read for both headered and rewound headerless data, so this order must match the tail of
        // writeToParcel.
        brightness = source.readFloat();
        contrast = source.readFloat();
        saturation = source.readFloat();
        sharpen = source.readFloat();
        // Consumes the reserved slot without storing it, keeping defaultValue, kind and config
        // aligned.
        source.readFloat();
        defaultValue = source.readFloat();
        kind = source.readInt();
        config=source.readParcelable(VisualFilterConfig.class.getClassLoader());
    }

    /**
     * Copies exactly the twelve floats that hasAnyValue checks; defaultValue, kind and the colour
     * objects keep their current values.
     */
    public void copyBasicValues(VisualFilterConfigKeyFrame kf) {
        setBrightness(kf.getBrightness());
        setContrast(kf.getContrast());
        setSaturation(kf.getSaturation());
        setSharpen(kf.getSharpen());
        setTemperature(kf.getTemperature());
        setTint(kf.getTint());
        setHighlights(kf.getHighlights());
        setShadows(kf.getShadows());
        setGraininess(kf.getGraininess());
        setLightSensation(kf.getLightSensation());
        setFade(kf.getFade());
        setExposure(kf.getExposure());
    }

    /**
     * Builds a new HighLightShadow from the keyframe's light and shadow mode and value and
     * replaces the current reference, so an earlier instance held elsewhere is not modified.
     */
    public void applyHighLightShadow(VisualFilterConfigKeyFrame second) {
        VisualFilterConfig.HighLightShadow highLightShadow = new VisualFilterConfig.HighLightShadow();
        highLightShadow.setLightMode(second.getLightMode());
        highLightShadow.setLightValue(second.getLightValue());
        highLightShadow.setShadowMode(second.getShadowMode());
        highLightShadow.setShadowValue(second.getShadowValue());
        setHighLightShadow(highLightShadow);
    }

    /**
     * For each of eight colour ranges, a non-null RectF supplies three components from left, top
     * and right, and bottom is ignored. Ranges whose RectF is null keep what a new Hsl starts
     * with, and the result replaces hsl as a whole.
     */
    public void applyHsl(VisualFilterConfigKeyFrame second) {
        VisualFilterConfig.Hsl hsl1 = new VisualFilterConfig.Hsl();
        RectF hslRect;
        if ((hslRect = second.getHslRed()) != null){
            hsl1.setRed(hslRect.left,hslRect.top,hslRect.right);
        }

        if ((hslRect = second.getHslOrange()) != null){
            hsl1.setOrange(hslRect.left,hslRect.top,hslRect.right);
        }

        if ((hslRect = second.getHslYellow()) != null){
            hsl1.setYellow(hslRect.left,hslRect.top,hslRect.right);
        }

        if ((hslRect = second.getHslGreen()) != null){
            hsl1.setGreen(hslRect.left,hslRect.top,hslRect.right);
        }

        if ((hslRect = second.getHslCYan()) != null){
            hsl1.setCYan(hslRect.left,hslRect.top,hslRect.right);
        }

        if ((hslRect = second.getHslBlue()) != null){
            hsl1.setBlue(hslRect.left,hslRect.top,hslRect.right);
        }

        if ((hslRect = second.getHslMagenta()) != null){
            hsl1.setMagenta(hslRect.left,hslRect.top,hslRect.right);
        }

        if ((hslRect = second.getHslPurple()) != null){
            hsl1.setPurple(hslRect.left,hslRect.top,hslRect.right);
        }
        setHsl(hsl1);
    }

    /**
     * Only a keyframe whose id is 65553 sets kind to that id and copies its defaultValue; any
     * other id leaves both unchanged, so a fresh frame keeps kind -1.
     */
    public void applyTagged(VisualFilterConfigKeyFrame var) {
        if (var.getId() == 65553){
            setKind(var.getId());
            setDefaultValue(var.getDefaultValue());
        }
    }
}
