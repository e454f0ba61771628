package com.alvaza.recorder.api;

/** Result of a focus request. */
public interface AutoFocusCallback {

    void onFocus(boolean success);
}
