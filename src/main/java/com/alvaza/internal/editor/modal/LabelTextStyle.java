/*
 * Defines the style contract for a text label and the serializable value classes that describe its
 * layered text effects: fill colours, outline layers, an image layer with packed flags and level,
 * shadows and a background image. Every setter in the interface returns LabelTextStyle so calls
 * can be chained. EffectConfig extends EffectBaseConfig with a shadow list and an optional
 * background, and each shadow keeps its own deep copy of a base config. Deep copies go through
 * copyFrom and private copy constructors, which sibling nested classes of this interface can call.
 * EffectBgConfig is the only class here that writes its fields to a ParcelEx.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Point;

import com.alvaza.internal.editor.utils.ParcelEx;

import java.util.Objects;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Setters return the style itself so several changes can be chained in one expression.
 */
public interface LabelTextStyle {
    
    LabelTextStyle setFont(String fontPath);
    
    LabelTextStyle setFont(String fontPath, boolean bold);
    
    LabelTextStyle setFont(String fontPath, boolean bold, boolean italics);
    
    LabelTextStyle setFont(String fontPath, boolean bold, boolean italics, boolean underLine);
    
    LabelTextStyle setTextColor(int textColor);
    
    LabelTextStyle setTextSize(float textSize);
    
    /**
     * The index overload sets a size for one indexed entry, while the single-argument form takes
     * no index.
     */
    LabelTextStyle setTextSize(float textSize, int index);
    
    LabelTextStyle setOutlineLayer(int color, float size);
    
    LabelTextStyle disableOutlineLayer();
    
    /**
     * The parameters here run colour, radius, distance, angle, while EffectConfig.setShadowLayer
     * takes blurRadius, distance, angle and no colour.
     */
    LabelTextStyle setShadowLayer(int color, float radius, float distance, float angle);
    
    LabelTextStyle disableShadow();
    
    EffectConfig getEffectConfig();
    
    /**
     * Returns the style for chaining.
     */
    LabelTextStyle setEffectConfig(EffectConfig config);
    
    String getFontPath();
    
    boolean isBold();
    
    boolean isItalics();
    
    boolean isUnderLine();
    
    int getTextColor();
    
    float getRenderTextSize();
    
    float getTextSize();
    
    /**
     * Indexed counterpart of getRenderTextSize, keyed the same way as setTextSize(float, int).
     */
    float getRenderTextSize(int index);
    
    float getTextSize(int index);
    
    int getOutlineColor();
    
    float getOutlineSize();
    
    int getShadowColor();
    
    float getShadowAngle();
    
    float getShadowDistance();
    
    float getShadowRadius();
    
    Range getRange();
    
    /**
     * Span of text a style applies to, described by its start, end, width and charset.
     */
    interface Range {
        int getStart();
        
        int getEnd();
        
        int width();
        
        Charset getCharset();
    }
    /**
     * Mutable float pair. Its equality uses Float.compare, so two NaN coordinates count as equal,
     * and 0.0f and -0.0f count as different. hashCode boxes the same two floats, which keeps it
     * consistent with equals.
     */
    static class PointFEx implements Serializable {
        public float x;
        public float y;
        
        public PointFEx(float x, float y) {
            set(x, y);
        }
        
        /**
         * The integer coordinates of the Android Point are widened to float, and the Point is not
         * kept.
         */
        public PointFEx(Point point) {
            this.x = point.x;
            this.y = point.y;
        }
        
        public final void set(float x, float y) {
            this.x = x;
            this.y = y;
        }
        
        /**
         * Copies the values rather than the reference, so later changes to that do not reach this
         * point.
         */
        public final void set(PointFEx that) {
            this.x = that.x;
            this.y = that.y;
        }
        
        @Override
        public boolean equals(Object o) {
            if(this == o) return true;
            if(!(o instanceof PointFEx)) return false;
            PointFEx pointFEx = (PointFEx) o;
            return Float.compare(pointFEx.x, x) == 0 && Float.compare(pointFEx.y, y) == 0;
        }
        
        @Override
        public int hashCode() {
            return Objects.hash(x, y);
        }
        
        @Override
        public String toString() {
            return "PointFEx{" +
                    "x=" + x +
                    ", y=" + y +
                    '}';
        }
    }
    /**
     * Immutable colour stop: color is a packed int colour and factor is its position or weight,
     * which defaults to 0.
     */
    class EffectColor implements Serializable {
        public final int color;
        public final float factor;
        
        public EffectColor(int color) {
            this.color = color;
            this.factor = 0f;
        }
        
        public EffectColor(int color, float factor) {
            this.color = color;
            this.factor = factor;
        }
        
        /**
         * Private, but EffectColorConfig.copyFrom can call it because both are nested in the same
         * interface, so copied lists never share EffectColor objects.
         */
        private EffectColor(EffectColor that) {
            this.color = that.color;
            this.factor = that.factor;
        }
        
        @Override
        public String toString() {
            return "EffectColor{" +
                    "color=" + color +
                    ", factor=" + factor +
                    '}';
        }
    }
    /**
     * One colour layer made of colour stops, a gradient switch, three angle factors and an outline
     * width.
     */
    class EffectColorConfig implements Serializable {
        public final List<EffectColor> colors = new ArrayList<>();
        public boolean gradient = true;
        /**
         * Always holds exactly three entries (angle, x, y) once a constructor finishes, because
         * every constructor ends in setColorAngleFactor, which clears it and adds three values.
         * copyFrom reads indexes 0 to 2 and depends on this.
         */
        protected final Vector<Float> colorAngleFactor = new Vector<>(3);
        public float outlineWidth = 0.2f;
        
        /**
         * Starts with no colours. With no colours, gradient true and outline width 0.2, the angle
         * factors are set to (0, 0.5, 0.5).
         */
        public EffectColorConfig() {
            setColorAngleFactor(0f, .5f, .5f);
        }
        
        @SuppressWarnings("deprecation")
        public EffectColorConfig setColorAngleFactor(float colorAngleFactor) {
            return setColorAngleFactor(colorAngleFactor, .5f, .5f);
        }
        
        /**
         * One colour stop with factor 0, outline width 0.2 and angle factor 0.
         */
        public EffectColorConfig(int color) {
            this(color, 0.2f);
        }
        
        @SuppressWarnings("deprecation")
        public EffectColorConfig setColorAngleFactor(float colorAngleFactor, float colorAngleFactorX,
                                                     float colorAngleFactorY) {
            // Clearing first stops repeated calls from growing the vector beyond three entries.
            this.colorAngleFactor.clear();
            this.colorAngleFactor.add(colorAngleFactor);
            this.colorAngleFactor.add(colorAngleFactorX);
            this.colorAngleFactor.add(colorAngleFactorY);
            return this;
        }
        
        public EffectColorConfig(int color, float outlineWidth) {
            this(color, outlineWidth, 0f);
        }
        
        /**
         * The field initializers run before this body, so colorAngleFactor is empty until
         * setColorAngleFactor fills it.
         */
        public EffectColorConfig(int color, float outlineWidth, float colorAngleFactor) {
            this.colors.add(new EffectColor(color, 0f));
            this.outlineWidth = outlineWidth;
            setColorAngleFactor(colorAngleFactor);
        }
        
        /**
         * Appends without deduplicating, so the same colour and factor can appear more than once.
         */
        public EffectColorConfig addColor(int color, float factor) {
            this.colors.add(new EffectColor(color, factor));
            return this;
        }
        
        /**
         * Deep copy: each colour stop is rebuilt, and the angle factors are copied value by value
         * rather than by sharing the vector. Existing colours in this config are discarded first.
         */
        public EffectColorConfig copyFrom(EffectColorConfig colorConfig) {
            this.colors.clear();
            for (EffectColor color : colorConfig.colors) {
                this.colors.add(new EffectColor(color));
            }
            this.gradient = colorConfig.gradient;
            setColorAngleFactor(colorConfig.colorAngleFactor.get(0),
                    colorConfig.colorAngleFactor.get(1), colorConfig.colorAngleFactor.get(2));
            this.outlineWidth = colorConfig.outlineWidth;
            return this;
        }
        
        /**
         * Replaces every stop with a single colour at factor 0.
         */
        public EffectColorConfig setColor(int color) {
            this.colors.clear();
            addColor(color, 0f);
            return this;
        }
        
        public EffectColorConfig setGradient(boolean gradient) {
            this.gradient = gradient;
            return this;
        }
        
        public EffectColorConfig setOutlineWidth(float outlineWidth) {
            this.outlineWidth = outlineWidth;
            return this;
        }
        
        @Override
        public String toString() {
            return "EffectColorConfig{" +
                    "colors=" + colors +
                    ", gradient=" + gradient +
                    ", colorAngleFactor=" + colorAngleFactor +
                    ", outlineWidth=" + outlineWidth +
                    '}';
        }
    }
    /**
     * Image layer described by an image path, a scale vector, an alpha value, and flags and a
     * level packed into one int.
     */
    class EffectDiffConfig implements Serializable {
        public static final int FLAG_REPEAT_LETTER = 0;
        public static final int FLAG_ALL_LETTER = 1;
        public final String imagePath;
        public final PointFEx scaleVector = new PointFEx(1f, 1f);
        public float alpha = 1.0f;
        // low 8 bits hold the level, the bits above hold the flags
        protected int flagsAndLevel;
        
        /**
         * Delegates with level 1, so scaleY is 1, alpha is 1.0 and the flags are FLAG_ALL_LETTER.
         */
        public EffectDiffConfig(String imagePath, float scaleX) {
            this(imagePath, scaleX, 1);
        }
        
        public EffectDiffConfig(String imagePath, float scaleX, float scaleY, int level,
                                float alpha) {
            this.imagePath = imagePath;
            this.alpha = alpha;
            // setLevel and setFlags each keep the other's bits, so their order here does not
            // matter.
            setLevel(level);
            setFlags(FLAG_ALL_LETTER);
            this.scaleVector.set(scaleX, scaleY);
        }
        
        /**
         * Leaves alpha at its field default of 1.0.
         */
        public EffectDiffConfig(String imagePath, float scaleX, int level) {
            this.imagePath = imagePath;
            setLevel(level);
            setFlags(FLAG_ALL_LETTER);
            this.scaleVector.set(scaleX, 1f);
        }
        
        /**
         * Copies the packed int as it is, so flags and level stay paired. The scale values are
         * copied into this object's own PointFEx, while the image path string is shared.
         */
        public EffectDiffConfig(EffectDiffConfig that) {
            this.imagePath = that.imagePath;
            this.alpha = that.alpha;
            this.flagsAndLevel = that.flagsAndLevel;
            this.scaleVector.set(that.scaleVector);
        }
        
        public int getFlags() {
            // Arithmetic shift: with flags 1 and level 3 the packed value is 259, and 259 >> 8
            // gives 1.
            return flagsAndLevel >> 8;
        }
        
        public int getLevel() {
            // With packed value 259, 259 & 0xff gives level 3.
            return flagsAndLevel & 0xff;
        }
        
        public EffectDiffConfig setFlags(int flags) {
            // Keeps the low 8 bits (the level) and puts the flags above them. Starting from level
            // 3, setFlags(1) gives 3 | 256 = 259.
            flagsAndLevel = (flagsAndLevel & 0xff) | (flags << 8);
            return this;
        }
        
        public EffectDiffConfig setLevel(int level) {
            // Levels outside 0 to 255 are truncated to 8 bits. For example, 300 is stored as 44.
            flagsAndLevel = (level & 0xff) | (getFlags() << 8);
            return this;
        }
        
        @Override
        public String toString() {
            return "EffectDiffConfig{" +
                    "imagePath='" + imagePath + '\'' +
                    ", scaleVector=" + scaleVector +
                    ", alpha=" + alpha +
                    ", flagsAndLevel=" + flagsAndLevel +
                    '}';
        }
    }
    
    /**
     * Base effect made of the fill layer (normal), any number of outline layers, and an optional
     * image layer.
     */
    class EffectBaseConfig implements Serializable {
        /**
         * Final, so it is always present. The default constructor leaves its colour list empty.
         */
        public final EffectColorConfig normal = new EffectColorConfig();
        public final List<EffectColorConfig> outlines = new ArrayList<>();
        /**
         * May be null, meaning there is no image layer.
         */
        public EffectDiffConfig diffConfig;
        
        public EffectBaseConfig() {
        
        }
        
        /**
         * Adds a single stop with factor 0 to the fill layer. The outlines list stays empty.
         */
        public EffectBaseConfig(int color) {
            normal.colors.add(new EffectColor(color, 0f));
        }
        
        /**
         * Deep copy used by EffectShadowConfig. Each outline is copied into a fresh
         * EffectColorConfig, and the image layer is copied only when present, so a null stays
         * null.
         */
        private EffectBaseConfig(EffectBaseConfig that) {
            this.normal.copyFrom(that.normal);
            this.outlines.clear();
            for (EffectColorConfig outline : that.outlines) {
                this.outlines.add(new EffectColorConfig().copyFrom(outline));
            }
            if (that.diffConfig != null)
                this.diffConfig = new EffectDiffConfig(that.diffConfig);
        }
        
        @Override
        public String toString() {
            return "EffectBaseConfig{" +
                    "normal=" + normal +
                    ", outlines=" + outlines +
                    ", diffConfig=" + diffConfig +
                    '}';
        }
    }
    
    
    /**
     * Shadow layer holding a blur radius, distance and angle that cannot change, plus an optional
     * base effect of its own.
     */
    class EffectShadowConfig implements Serializable {
        
        protected final float distance;
        protected final float angle;
        protected final float blurRadius;
        /**
         * Null when the shadow was created without a config.
         */
        protected EffectBaseConfig standAlone;
        
        public EffectShadowConfig(float blurRadius, float distance, float angle,
                                  EffectBaseConfig config) {
            this.blurRadius = blurRadius;
            this.distance = distance;
            this.angle = angle;
            // Takes a deep copy, so later changes to the caller's config do not alter this shadow.
            if (config != null) {
                this.standAlone = new EffectBaseConfig(config);
            }
        }
        
        @Override
        public String toString() {
            return "EffectShadowConfig{" +
                    "distance=" + distance +
                    ", angle=" + angle +
                    ", blurRadius=" + blurRadius +
                    ", standAlone=" + standAlone +
                    '}';
        }
    }
    /**
     * Background image settings. The background is absent when EffectConfig.bgConfig is null.
     */
    class EffectBgConfig implements Serializable {
        public String bgImagePath;
        public float scale = 1f;
        public float alpha = 1f;
        public final PointFEx scaleVector = new PointFEx(1f, 1f);
        
        @Override
        public String toString() {
            return "EffectBgConfig{" +
                    "bgImagePath='" + bgImagePath + '\'' +
                    ", scale=" + scale +
                    ", alpha=" + alpha +
                    ", scaleVector=" + scaleVector +
                    '}';
        }
        
        /**
         * Writes five values in a fixed order: path, scale, alpha, x, y. Anything reading them
         * back must use the same order and types.
         */
        public void writeToParcel(ParcelEx dest) {
            dest.writeString(bgImagePath);
            dest.writeFloat(scale);
            dest.writeFloat(alpha);
            dest.writeFloat(scaleVector.x);
            dest.writeFloat(scaleVector.y);
        }
    }
    
    
    /**
     * Adds an ordered list of shadows and an optional background to the fill, outlines and image
     * layer it inherits.
     */
    class EffectConfig extends EffectBaseConfig {
        protected final List<EffectShadowConfig> shadowConfigs = new ArrayList<>();
        protected EffectBgConfig bgConfig;
        
        public EffectConfig() {
        
        }
        
        public EffectConfig(int color) {
            super(color);
        }
        
        /**
         * Appends a shadow with no base effect of its own.
         */
        public EffectConfig addShadowLayer(float blurRadius, float distance, float angle) {
            return addShadowLayer(blurRadius, distance, angle, null);
        }
        
        /**
         * Appends, so several shadows can be stacked. Contrast setShadowLayer, which replaces
         * them.
         */
        public EffectConfig addShadowLayer(float blurRadius, float distance, float angle,
                                           EffectBaseConfig standAlone) {
            this.shadowConfigs.add(new EffectShadowConfig(blurRadius, distance, angle,
                    standAlone));
            return this;
        }
        
        @SuppressWarnings("UnusedReturnValue")
        public EffectConfig setShadowLayer(float blurRadius, float distance, float angle) {
            return setShadowLayer(blurRadius, distance, angle, null);
        }
        
        @SuppressWarnings({"WeakerAccess", "UnusedReturnValue"})
        public EffectConfig setShadowLayer(float blurRadius, float distance, float angle,
                                           EffectBaseConfig standAlone) {
            // Clearing first leaves exactly one shadow after this call, whatever was there before.
            this.shadowConfigs.clear();
            this.shadowConfigs.add(new EffectShadowConfig(blurRadius, distance, angle,
                    standAlone));
            return this;
        }
        
        /**
         * Text background with default x,y = 1f
         *
         * @param bgImagePath bgImagePath
         * @param scale       scale
         * @param alpha       alpha
         * @return this
         */
        @SuppressWarnings("UnusedReturnValue")
        public EffectConfig setTextBackground(String bgImagePath, float scale, float alpha) {
            return setTextBackground(bgImagePath, scale, alpha, 1f, 1f);
        }
        
        /**
         * Text background
         *
         * @param bgImagePath bgImagePath
         * @param scale       scale
         * @param alpha       alpha
         * @param scaleX      scaleX
         * @param scaleY      scaleY
         * @return this
         */
        @SuppressWarnings("UnusedReturnValue")
        public EffectConfig setTextBackground(String bgImagePath, float scale, float alpha,
                                              float scaleX, float scaleY) {
            // Created lazily and then reused, so repeated calls overwrite the same object. After
            // disableBackground, the next call creates a fresh one.
            if (this.bgConfig == null) this.bgConfig = new EffectBgConfig();
            this.bgConfig.bgImagePath = bgImagePath;
            this.bgConfig.scale = scale;
            this.bgConfig.alpha = alpha;
            this.bgConfig.scaleVector.x = scaleX;
            this.bgConfig.scaleVector.y = scaleY;
            return this;
        }
        
        @SuppressWarnings("unused")
        public EffectConfig disableBackground() {
            // Setting the field to null is how the background is turned off. There is no separate
            // enabled flag.
            this.bgConfig = null;
            return this;
        }
        
        @SuppressWarnings("unused")
        public EffectConfig disableShadow() {
            // An empty list means no shadow is applied. Calling setShadowLayer or addShadowLayer
            // adds one again.
            this.shadowConfigs.clear();
            return this;
        }
        
        @Override
        public String toString() {
            return "EffectConfig{" +
                    "shadowConfigs=" + shadowConfigs +
                    ", bgConfig=" + bgConfig +
                    ", supter=" + super.toString() +
                    '}';
        }
    }
}
