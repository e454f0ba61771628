/*
 * Receives the chosen list of AnimInfo items in a single callback.
 */
package com.pelvovik.demo.beats.listener;

import com.pelvovik.model.AnimInfo;

import java.util.ArrayList;

public interface OnAnimListener {
    void onAnimSelected(ArrayList<AnimInfo> scenes);
}
