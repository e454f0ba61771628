/*
 * Immutable IAnimation: the constructor fixes a filter id, a screen flag, a loop flag, a
 * paint-mode flag and a writing mode, and the getters only return them.
 */
package com.alvaza.models.internal;

import com.alvaza.models.customfilter.IAnimation;

public class FilterAnimation implements IAnimation {

    private int filterId;
    private boolean applyToScreen;
    /**
     * Holds the constructor's isKok argument and is what isKok() returns.
     */
    private boolean looped;
    private boolean paintMode;
    private int writingMode;

    public FilterAnimation(int nFilterId, boolean isApplyScreen, boolean isKok, boolean paintMode, int writingMode) {
        this.filterId = nFilterId;
        this.applyToScreen = isApplyScreen;
        this.looped = isKok;
        this.paintMode = paintMode;
        this.writingMode = writingMode;
    }

    @Override
    public int getId() {
        return filterId;
    }

    @Override
    public int getWritingMode() {
        return writingMode;
    }

    @Override
    public boolean isApplyScreen() {
        return applyToScreen;
    }

    @Override
    public boolean isKok() {
        return looped;
    }

    @Override
    public boolean isPaintMode() {
        return paintMode;
    }

    /**
     * Labels use the interface-style names, so the looped field prints as isKok and filterId as
     * nFilterId.
     */
    @Override
    public String toString() {
        return "IAnimationImpl{" + "nFilterId=" + filterId + ", isApplyScreen="
                + applyToScreen + ", isKok=" + looped + ", isPaintMode="
                + paintMode + ", writingMode=" + writingMode + '}';
    }

}
