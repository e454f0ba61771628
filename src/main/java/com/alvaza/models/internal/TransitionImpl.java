/*
 * Carries either a filter id, with the type forced to TRANSITION_CUSTOM_FILTER_ID, or a built-in
 * type, whose id stays at 0.
 */
package com.alvaza.models.internal;

import com.alvaza.models.TransitionType;
import com.alvaza.models.customfilter.ITransition;

/**
 * A registered custom-filter transition (its filter id) or a built-in transition type.
 */
public class TransitionImpl implements ITransition {
    private int id;
    private TransitionType transitionType;

    public TransitionImpl(int id) {
        this.id = id;
        this.transitionType = TransitionType.TRANSITION_CUSTOM_FILTER_ID;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public TransitionType getTransitionType() {
        return transitionType;
    }

    /**
     * getId then returns 0, so the type is what tells the two kinds apart.
     */
    public TransitionImpl(TransitionType transitionType) {
        this.transitionType = transitionType;
    }

    @Override
    public String toString() {
        return "ITransitionImpl{" +
                "nFilterId=" + id +
                ", mTransitionType=" + transitionType +
                '}';
    }
}
