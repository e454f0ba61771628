package com.alvaza.models;

/**
 * A media file (video or image sequence) blended over the picture for a time range: as a mask, a
 * chroma key (chromaColor made transparent) or a screen blend.
 */
public class BlendEffectObject {

    public enum EffectObjectType {
        MASK, CHROMA, SCREEN
    }

    /** How a mask file holds colour and alpha: side by side (LR) or stacked (TB). */
    public enum EffectMaskClipType {
        MASK_CLIP_LR, MASK_CLIP_TB
    }

    private final String mediaPath;
    private final EffectObjectType effectObjectType;
    private final EffectMaskClipType maskClipType;
    private String maskMediaPath;
    private int chromaColor;
    private int filterType;
    private float timelineFrom;
    private float timelineTo;
    private float trimStart;
    private float trimEnd;
    private boolean repeat;
    private boolean forceSWDecoder;

    public BlendEffectObject(String mediaPath, EffectObjectType type) {
        this(mediaPath, type, EffectMaskClipType.MASK_CLIP_LR);
    }

    public BlendEffectObject(String mediaPath, EffectObjectType type, EffectMaskClipType maskClipType) {
        this.mediaPath = mediaPath;
        this.effectObjectType = type;
        this.maskClipType = maskClipType;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public EffectObjectType getEffectObjectType() {
        return effectObjectType;
    }

    public EffectMaskClipType getMaskClipType() {
        return maskClipType;
    }

    public String getMaskMediaPath() {
        return maskMediaPath;
    }

    public BlendEffectObject setMaskMediaPath(String path) {
        maskMediaPath = path;
        return this;
    }

    public int getChromaColor() {
        return chromaColor;
    }

    public BlendEffectObject setChromaColor(int color) {
        chromaColor = color;
        return this;
    }

    public int getFilterType() {
        return filterType;
    }

    public BlendEffectObject setFilterType(int type) {
        filterType = type;
        return this;
    }

    /** Where it shows on the timeline, in seconds. */
    public void setTimelineRange(float from, float to) {
        timelineFrom = from;
        timelineTo = to;
    }

    public float getTimelineFrom() {
        return timelineFrom;
    }

    public float getTimelineTo() {
        return timelineTo;
    }

    public float getDuration() {
        return timelineTo - timelineFrom;
    }

    /** The part of the media file that is played, in seconds. */
    public BlendEffectObject setTrimRange(float start, float end) {
        trimStart = start;
        trimEnd = end;
        return this;
    }

    public float getTrimStart() {
        return trimStart;
    }

    public float getTrimEnd() {
        return trimEnd;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public BlendEffectObject setRepeat(boolean repeat) {
        this.repeat = repeat;
        return this;
    }

    public boolean isForceSWDecoder() {
        return forceSWDecoder;
    }

    public BlendEffectObject setForceSWDecoder(boolean force) {
        forceSWDecoder = force;
        return this;
    }
}
