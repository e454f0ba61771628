package com.pelvovik.ui.magnifier;

/**
 * Touches on the magnifier's centre handle, in view pixels.
 */
public interface ICenterCallback {

    void startTouchCenter(float x, float y);

    void moveTouchCenter(float x, float y);

    void endTouchCenter();
}
