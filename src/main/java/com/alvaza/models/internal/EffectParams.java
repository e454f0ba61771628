/*
 * Mutable IEffect value holder: setters store a filter id, a colour and a duration, and getId
 * returns the stored filter id. Any field never set keeps the Java default of 0 or 0.0.
 */
package com.alvaza.models.internal;

import com.alvaza.models.customfilter.IEffect;

public class EffectParams implements IEffect {
    private int filterId;
    private int color;
    private float duration;

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setFilterId(int nFilterId) {
        this.filterId = nFilterId;
    }

    public int getColor() {
        return color;
    }

    public float getDuration() {
        return duration;
    }

    public int getId() {
        return filterId;
    }

    public String toString() {
        return "IEffectImpl{" + "nFilterId=" + filterId + ", color=" + color
                + ", duration=" + duration + '}';
    }




    public void setColor(int color) {
        this.color = color;
    }
}
