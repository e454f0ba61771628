/*
 * Reads one text entry of a template config into final fields, all in the constructor, with a
 * default for each missing key; the getters only return them. Colours go through Color.parseColor,
 * so a malformed colour string throws IllegalArgumentException while the object is being built.
 */
package com.dalrivio.publik.model.particle;

import android.graphics.Color;
import android.graphics.Rect;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The box of an AE template's text layer and how its text is drawn there (AEText2Bitmap), as the
 * template's config describes it: size and padding (px), lines, font size and file, colours,
 * stroke, shadow, alignment ("left", "right" or centred) and opacity (0..1).
 */
public class AETextLayerInfo {
    private final int width;
    private final int height;
    private final Rect padding;
    private final boolean vertical;
    private final int lineNum;
    private final int fontSize;
    private final String ttfPath;
    private final int textColor;
    private final float alpha;
    private final String alignment;
    private final boolean bold;
    private final boolean italic;
    private final float strokeWidth;
    private final int strokeColor;
    private final float strokeAlpha;
    private final float shadowRadius;
    private final float shadowDx;
    private final float shadowDy;
    private final int shadowColor;

    /** From a text entry of the config; ttfPath is the template's own font file, if any. */
    public AETextLayerInfo(JSONObject o, String ttfPath) {
        width = o.optInt("width");
        height = o.optInt("height");
        JSONArray p = o.optJSONArray("padding");
        // The array is read as left, top, right, bottom; optInt gives 0 for a missing index, so
        // [4, 8] becomes Rect(4, 8, 0, 0), and no array gives an all-zero Rect.
        padding = p == null ? new Rect() : new Rect(p.optInt(0), p.optInt(1), p.optInt(2), p.optInt(3));
        vertical = o.optBoolean("vertical");
        // Defaults to one line, while width, height and fontSize default to 0.
        lineNum = o.optInt("lineNum", 1);
        fontSize = o.optInt("fontSize");
        this.ttfPath = ttfPath;
        // Without a textColor key the text is opaque white.
        textColor = Color.parseColor(o.optString("textColor", "#FFFFFF"));
        // Read as a double and narrowed to float; 1 means fully opaque.
        alpha = (float) o.optDouble("alpha", 1);
        alignment = o.optString("alignment", "center");
        bold = o.optBoolean("bold");
        italic = o.optBoolean("italic");
        // A width of 0 by default, so no stroke is drawn unless the config sets one.
        strokeWidth = (float) o.optDouble("strokeWidth", 0);
        strokeColor = Color.parseColor(o.optString("strokeColor", "#000000"));
        strokeAlpha = (float) o.optDouble("strokeAlpha", 1);
        shadowRadius = (float) o.optDouble("shadowRadius", 0);
        shadowDx = (float) o.optDouble("shadowDx", 0);
        shadowDy = (float) o.optDouble("shadowDy", 0);
        // The default has a zero alpha byte, so an unset shadow is fully transparent even when a
        // radius or offset is given.
        shadowColor = Color.parseColor(o.optString("shadowColor", "#00000000"));
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Rect getPadding() {
        return padding;
    }

    public boolean isVertical() {
        return vertical;
    }

    public int getLineNum() {
        return lineNum;
    }

    public int getFontSize() {
        return fontSize;
    }

    public String getTtfPath() {
        return ttfPath;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getAlpha() {
        return alpha;
    }

    public String getAlignment() {
        return alignment;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    /**
     * Returns the stroke opacity, which is 1 when the config gives none.
     */
    public float getStroleAlpha() {
        return strokeAlpha;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public float getShadowDx() {
        return shadowDx;
    }

    public float getShadowDy() {
        return shadowDy;
    }

    public int getShadowColor() {
        return shadowColor;
    }
}
