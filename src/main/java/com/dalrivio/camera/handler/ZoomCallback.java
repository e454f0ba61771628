/*
 * Notified by CameraZoomHandler when a pinch begins and after each zoom step.
 */
package com.dalrivio.camera.handler;

public interface ZoomCallback {

    void onZoomStart();

    void onZoomUpdated();
}
