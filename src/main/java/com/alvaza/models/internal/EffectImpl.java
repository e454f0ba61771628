/*
 * Holds an effect's id, color and duration, all starting at zero until set through the setters and
 * read back through the IEffect getters.
 */
package com.alvaza.models.internal;

import com.alvaza.models.customfilter.IEffect;

public class EffectImpl implements IEffect {
    private int filterId;
    private int color;
    private float duration;

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public float getDuration() {
        return duration;
    }

    @Override
    public int getId() {
        return filterId;
    }



    /**
     * Stored as given, with no range check.
     */
    public void setDuration(float duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "IEffectImpl{" +
                "nFilterId=" + filterId +
                ", color=" + color +
                ", duration=" + duration +
                '}';
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setId(int filterId) {
        this.filterId = filterId;
    }
}
