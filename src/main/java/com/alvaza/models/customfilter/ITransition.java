/*
 * Exposes a registered transition's numeric id and its TransitionType.
 */
package com.alvaza.models.customfilter;

import com.alvaza.models.TransitionType;

/** A registered transition. */
public interface ITransition {

    int getId();

    TransitionType getTransitionType();
}
