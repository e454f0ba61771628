package com.pelvovik.model;

/**
 * One voice effect of the voice changer: its title and the ordinal of its MusicFilterType.
 */
public class MusicEffectInfo {
    private final String text;
    private final int typeId;

    public MusicEffectInfo(String text, int typeId) {
        this.text = text;
        this.typeId = typeId;
    }

    public String getText() {
        return text;
    }

    public int getTypeId() {
        return typeId;
    }
}
