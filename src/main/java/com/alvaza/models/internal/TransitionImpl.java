package com.alvaza.models.internal;

import com.alvaza.models.TransitionType;
import com.alvaza.models.customfilter.ITransition;

/**
 * Each constructor sets only one field; the other stays 0 or null.
 */
public class TransitionImpl implements ITransition {
    private int id;
    private TransitionType transitionType;

    public TransitionImpl(int id) {
        this.id = id;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public TransitionType getTransitionType() {
        return transitionType;
    }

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
