package com.pelvovik.model;

/**
 * One preset text style of the subtitle editor: its preview drawable, text colour, outline or
 * label (background) colour, and an id that is kept on the caption.
 */
public class PresetStyle {
    private int id;
    private int icon;
    private int textColor;
    private int outlineColor;
    private float outlineWidth;
    /** Background colour behind the text; 0 is none. */
    private int label;
    private int shadowColor;
    private float shadowValue;
    private float alpha = 1f;
    private boolean bold;
    private boolean italic;

    /**
     * A style with an outline of the given colour and width.
     */
    public PresetStyle(int icon, int textColor, int outlineColor, float outlineWidth, int id) {
        this.icon = icon;
        this.textColor = textColor;
        this.outlineColor = outlineColor;
        this.outlineWidth = outlineWidth;
        this.id = id;
    }

    /**
     * A style with a label (background) of the given colour and no outline.
     */
    public PresetStyle(int icon, int textColor, int label, int id) {
        this.icon = icon;
        this.textColor = textColor;
        this.label = label;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getOutlineColor() {
        return outlineColor;
    }

    public float getOutlineWidth() {
        return outlineWidth;
    }

    public int getLabel() {
        return label;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public float getShadowValue() {
        return shadowValue;
    }

    public float getAlpha() {
        return alpha;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }
}
