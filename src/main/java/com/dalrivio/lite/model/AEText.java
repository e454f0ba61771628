package com.dalrivio.lite.model;

/**
 * A text typed for an AE template's text slot, with the font picked for it (a font file path and
 * the font list's id).
 */
public class AEText {
    private final String text;
    private final String fontPath;
    private final int fontId;

    public AEText(String text, String fontPath, int fontId) {
        this.text = text;
        this.fontPath = fontPath;
        this.fontId = fontId;
    }

    public String getText() {
        return text;
    }

    public String getFontPath() {
        return fontPath;
    }

    public int getFontId() {
        return fontId;
    }
}
