package com.pelvovik.model;

/**
 * What the engine reported for an animation file it registered: its id, whether it is a karaoke
 * (word by word) animation and whether it draws in paint mode.
 */
public class RegisteredInfo {

    private final int registerId;
    private final boolean kok;
    private final boolean paintMode;

    public RegisteredInfo(int registerId, boolean kok, boolean paintMode) {
        this.registerId = registerId;
        this.kok = kok;
        this.paintMode = paintMode;
    }

    public int getRegisterId() {
        return registerId;
    }

    public boolean isKok() {
        return kok;
    }

    public boolean isPaintMode() {
        return paintMode;
    }
}
