/*
 * Holds an animation filter's id, three flags and a writing mode, all set once by the constructor
 * and returned unchanged by the IAnimation getters. This class has no setters, so a different
 * setting needs a new instance.
 */
package com.alvaza.models.internal;

import com.alvaza.models.customfilter.IAnimation;

public class AnimationImpl implements IAnimation {
    private int filterId;
    private boolean applyScreen;
    private boolean kok;
    private boolean paintMode;
    private int writingMode;

    public AnimationImpl(int filterId, boolean applyScreen, boolean kok, boolean paintMode, int writingMode) {
        this.filterId = filterId;
        this.applyScreen = applyScreen;
        this.kok = kok;
        this.paintMode = paintMode;
        this.writingMode = writingMode;
    }

    @Override
    public int getId() {
        return filterId;
    }

    @Override
    public boolean isApplyScreen() {
        return applyScreen;
    }

    @Override
    public int getWritingMode() {
        return writingMode;
    }

    @Override
    public boolean isKok() {
        return kok;
    }


    @Override
    public boolean isPaintMode() {
        return paintMode;
    }

    @Override
    public String toString() {
        // The printed keys differ from the field names (for example nFilterId), so log searches
        // must use these keys.
        return "IAnimationImpl{" +
                "nFilterId=" + filterId +
                ", isApplyScreen=" + applyScreen +
                ", isKok=" + kok +
                ", isPaintMode=" + paintMode +
                ", writingMode=" + writingMode +
                '}';
    }
}
