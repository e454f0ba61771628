package com.pelvovik.demo.beats.listener;

import java.util.ArrayList;

/**
 * The scenes list is raw; receivers cast elements themselves and get no type check.
 */
public interface OnTransitionListener {
    void onTransitionSelected(ArrayList scenes);
}
