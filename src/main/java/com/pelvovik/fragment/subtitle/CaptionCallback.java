/*
 * Single-method listener notified through onCaptionAction for caption actions.
 */
package com.pelvovik.fragment.subtitle;

public interface CaptionCallback {
    void onCaptionAction();
}
