/*
 * Sends a start and end float range out, reads values back, and refreshes or confirms.
 */
package com.pelvovik.demo.beats.listener;

public interface DiluteListener {

    void  setRange(float  start, float end);

    float[]  getValues();

    void onRefresh();

    void onSure();
}
