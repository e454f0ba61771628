package com.alvaza.listener;

/**
 * Told each time one caption of a timeline has been measured.
 */
public interface MeasureLabelCallback {

    void onStatusUpdated();
}
