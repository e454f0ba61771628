/*
 * Holds the font, colour, stroke, alignment, shadow and bold or italic settings of one preset
 * subtitle look. The two constructors fill different subsets, and every field they skip keeps its
 * Java default of 0, 0f or false. Fields are public and mutable, and the getters return them as
 * they are.
 */
package com.dalrivio.publik.fragment.subtitle.bean;

public class PresetStyle {
    public int fontId;
    public int colorId;
    public int strokeColor;
    public int alignment;
    public float strokeWidth;
    public int outlineFlag;
    public boolean bold;
    public boolean italic;
    public int shadowRadius;
    public float shadowOffset;
    /**
     * No constructor sets scale, so it stays 1.0 unless assigned directly.
     */
    public float scale = 1.0f;

    /**
     * Leaves alignment and strokeWidth at 0.
     */
    public PresetStyle(int fontId, int colorId, int strokeColor, int outlineFlag) {
        this.fontId = fontId;
        this.colorId = colorId;
        this.strokeColor = strokeColor;
        this.outlineFlag = outlineFlag;
    }

    /**
     * Leaves strokeColor at 0.
     */
    public PresetStyle(int fontId, int colorId, int alignment, float strokeWidth, int outlineFlag) {
        this.fontId = fontId;
        this.colorId = colorId;
        this.alignment = alignment;
        this.strokeWidth = strokeWidth;
        this.outlineFlag = outlineFlag;
    }

    public float getScale() {
        return scale;
    }

    public int getFontId() {
        return fontId;
    }

    public int getOutlineFlag() {
        return outlineFlag;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    public float getShadowOffset() {
        return shadowOffset;
    }

    public int getAlignment() {
        return alignment;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getColorId() {
        return colorId;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }
}
