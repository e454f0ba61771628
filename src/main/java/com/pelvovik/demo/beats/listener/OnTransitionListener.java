/*
 * Delivers a chosen list of Transition objects through one callback.
 */
package com.pelvovik.demo.beats.listener;

import com.alvaza.models.Transition;

import java.util.ArrayList;

public interface OnTransitionListener {
    void onTransitionSelected(ArrayList<Transition> scenes);
}
