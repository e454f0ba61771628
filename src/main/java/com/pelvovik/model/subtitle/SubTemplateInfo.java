/*
 * Stores the layout of a caption template: size, center, duration, border padding, an array of
 * SubText entries and an optional SubBackground. copy() builds a new object through the setters.
 * It copies the background with the background's own copy() and the text entries through setText.
 * The borderPadding array is shared between the original and the copy.
 */
package com.pelvovik.model.subtitle;

import androidx.annotation.Keep;

/**
 * 这里是解析对应模板json配置信息的
 * 如果需要新增别的配置表示，这里也要一并修改
 */
@Keep
public class SubTemplateInfo {

    private int singleLine;//是否单行显示
    private int stretchability;//是否可拉伸0/1
    private int[] borderPadding;//边角缩放占比 0-1 左上右下
    private String name;
    private String localPath;
    private int width;
    private int height;
    private float centerX;
    private float centerY;
    private float duration;
    private SubText[] text;
    private SubBackground background;//背景元素
    private float wordWarpSize;//自动换行

    public SubTemplateInfo copy() {
        SubTemplateInfo result = new SubTemplateInfo();
        result.setSingleLine(singleLine);
        result.setStretchability(stretchability);
        // Passed by reference, so writing into either object's array changes both.
        result.setBorderPadding(borderPadding);
        result.setLocalPath(localPath);
        result.setName(name);
        result.setWidth(width);
        result.setHeight(height);
        result.setCenterX(centerX);
        result.setCenterY(centerY);
        result.setDuration(duration);
        // setText does the per-entry work, putting the result of each element's copy() into a
        // fresh array.
        result.setText(text);
        result.setWordWarpSize(wordWarpSize);
        // A null background stays null in the copy, because the new object's field starts out
        // null.
        if (background != null) {
            result.setBackground(background.copy());
        }
        return result;
    }

    public SubBackground getBackground() {
        return background;
    }

    public int[] getBorderPadding() {
        return borderPadding;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getDuration() {
        return duration;
    }

    public int getHeight() {
        return height;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getName() {
        return name;
    }

    public int getSingleLine() {
        return singleLine;
    }

    public int getStretchability() {
        return stretchability;
    }

    public SubText[] getText() {
        return text;
    }

    public int getWidth() {
        return width;
    }

    public float getWordWarpSize() {
        return wordWarpSize;
    }

    public void setBackground(SubBackground background) {
        this.background = background;
    }

    public void setBorderPadding(int[] borderPadding) {
        this.borderPadding = borderPadding;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSingleLine(int singleLine) {
        this.singleLine = singleLine;
    }

    public void setStretchability(int stretchability) {
        this.stretchability = stretchability;
    }

    public void setText(SubText[] text) {
        // Every call builds a fresh array filled from each element's copy(), so the caller's array
        // is never kept. A null or zero-length argument stores null, so setText(new SubText[0])
        // followed by getText() returns null rather than an empty array.
        if (text != null && text.length > 0) {
            this.text = new SubText[text.length];
            for (int i = 0; i < text.length; i++) {
                this.text[i] = text[i].copy();
            }
        } else {
            this.text = null;
        }
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setWordWarpSize(float wordWarpSize) {
        this.wordWarpSize = wordWarpSize;
    }
}
