/*
 * Defines the contract for recorder object controllers, adding seek, dispose and pause to event
 * handling. ControllerHolder lets RecorderObjectManager reach a stored controller.
 */
package com.alvaza.recorder;

import recorder.request.EventListener;

import com.alvaza.recorder.api.RecorderResourceCtrlBase;

interface RecorderObjectCtrl extends EventListener, RecorderResourceCtrlBase {
    void seekTo(long currentTime);
    void dispose();
    void pause();

    @Override
    void onValueChanged(double newValue);

    @Override
    void onStateChanged(boolean isPaused, boolean withTime);

    interface ControllerHolder {
        RecorderObjectCtrl getController();
    }
}
