/*
 * Keeps where one text sits on the picture and how it looks, with the centre as canvas fractions
 * like stickers; the copy constructor gives a snapshot that can be edited without touching the
 * original.
 */
package com.pelvovik.demo.picture.model;

/**
 * A text on the picture: centre as a fraction of the canvas, size in canvas pixels, angle in
 * degrees, colour and style.
 */
public class SubtitleInfo {
    private String text;
    /**
     * Fractions of the canvas, 0.5 being the middle; nothing here keeps them within 0 to 1.
     */
    private float centerX = 0.5f;
    private float centerY = 0.5f;
    /**
     * Stays 0 until a caller sets a size; nothing here derives one from the canvas.
     */
    private float textSize = 0f;
    private float angle = 0f;
    /**
     * Opaque white as an ARGB colour int.
     */
    private int textColor = 0xFFFFFFFF;
    private boolean bold = false;
    private boolean italic = false;

    public SubtitleInfo(String text) {
        this.text = text;
    }

    /**
     * Copies every field one by one; the text is an immutable String, so the copy and the original
     * stay independent.
     */
    public SubtitleInfo(SubtitleInfo info) {
        this.text = info.text;
        this.centerX = info.centerX;
        this.centerY = info.centerY;
        this.textSize = info.textSize;
        this.angle = info.angle;
        this.textColor = info.textColor;
        this.bold = info.bold;
        this.italic = info.italic;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getCenterX() {
        return centerX;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }
}
