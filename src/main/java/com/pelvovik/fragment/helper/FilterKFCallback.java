/*
 * Callback with one notification: a key frame has changed.
 */
package com.pelvovik.fragment.helper;

public interface FilterKFCallback{
    void onKeyFrameChanged();
}
