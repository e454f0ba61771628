package com.dalrivio.lite.model;

import com.alvaza.models.MediaObject;
import com.dalrivio.publik.model.particle.AETextLayerInfo;

/**
 * One slot of an AE template (a picture, a video or a text) with where it stands in the template
 * (start and length, seconds) and what the user put in it: a media, or a text rendered to a
 * picture with its font.
 */
public class AEMediaInfo {
    public enum MediaType {
        IMAGE, VIDEO, TEXT
    }

    private final MediaType type;
    private final float startTime;
    private final float duration;
    private MediaObject mediaObject;
    private String thumbnailPath;
    private AETextLayerInfo textLayerInfo;
    private String text;
    private String fontPath;
    private int fontId;

    public AEMediaInfo(MediaType type, float startTime, float duration) {
        this.type = type;
        this.startTime = startTime;
        this.duration = duration;
    }

    /** A text slot drawn in the given layer's box. */
    public AEMediaInfo(AETextLayerInfo textLayerInfo, float startTime, float duration) {
        this(MediaType.TEXT, startTime, duration);
        this.textLayerInfo = textLayerInfo;
    }

    public MediaType getMediaType() {
        return type;
    }

    public MediaType getType() {
        return type;
    }

    public float getStartTime() {
        return startTime;
    }

    public float getDuration() {
        return duration;
    }

    public MediaObject getMediaObject() {
        return mediaObject;
    }

    public void setMediaObject(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public AETextLayerInfo getTextLayerInfo() {
        return textLayerInfo;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFontPath() {
        return fontPath;
    }

    public int getFontId() {
        return fontId;
    }

    public void setFont(String fontPath, int fontId) {
        this.fontPath = fontPath;
        this.fontId = fontId;
    }
}
