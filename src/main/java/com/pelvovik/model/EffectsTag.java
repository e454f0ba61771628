/*
 * Records the source of an applied special effect so it can be copied, looked up by layer and
 * index, or removed with its theme. copy carries every field into a new tag; isTheme tells
 * theme-added effects from the user's own.
 */
package com.pelvovik.model;

/**
 * What an applied special effect came from: the resource (url, name, type, category, local
 * file), its place (layer level, index, picture-in-picture id) and the theme that added it.
 * Durations in milliseconds.
 */
public class EffectsTag {
    private String url;
    private String mName;
    private String mEffectType;
    private int nId;
    private String mCategory;
    private String mResourceId;
    private String mLocalPath;
    private int mPipId;
    private int mDuration;
    private int mLevel;
    private int nIndex;
    private int mThemeId;
    private int mColor;

    /**
     * Leaves every string null and every number 0, so isTheme is false until setThemeId is called.
     */
    public EffectsTag() {
    }

    public EffectsTag(String url, String name, String effectType, int id) {
        this.url = url;
        this.mName = name;
        this.mEffectType = effectType;
        this.nId = id;
    }

    public EffectsTag copy() {
        // All thirteen fields are carried over. The strings are shared, which is harmless because
        // they are immutable, so the two tags can then change independently.
        EffectsTag tag = new EffectsTag(url, mName, mEffectType, nId);
        tag.mCategory = mCategory;
        tag.mResourceId = mResourceId;
        tag.mLocalPath = mLocalPath;
        tag.mPipId = mPipId;
        tag.mDuration = mDuration;
        tag.mLevel = mLevel;
        tag.nIndex = nIndex;
        tag.mThemeId = mThemeId;
        tag.mColor = mColor;
        return tag;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getEffectType() {
        return mEffectType;
    }

    public void setEffectType(String effectType) {
        mEffectType = effectType;
    }

    /**
     * The getter for the id that setId and the four-argument constructor set.
     */
    public int getNId() {
        return nId;
    }

    public void setId(int id) {
        nId = id;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    public String getResourceId() {
        return mResourceId;
    }

    public void setResourceId(String resourceId) {
        mResourceId = resourceId;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public void setLocalPath(String localPath) {
        mLocalPath = localPath;
    }

    public int getPipId() {
        return mPipId;
    }

    public void setPipId(int pipId) {
        mPipId = pipId;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public int getIndex() {
        return nIndex;
    }

    public void setIndex(int index) {
        nIndex = index;
    }

    public int getThemeId() {
        return mThemeId;
    }

    public void setThemeId(int themeId) {
        mThemeId = themeId;
    }

    /** Added by a theme (and removed with it). */
    public boolean isTheme() {
        // Any non-zero theme id counts, negative ones included; 0 means the user added the effect
        // directly.
        return mThemeId != 0;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
