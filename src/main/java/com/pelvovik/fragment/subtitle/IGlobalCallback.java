package com.pelvovik.fragment.subtitle;

import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Implemented by the host context. IdentifyFragment reads the popup container from it in onAttach.
 */
public interface IGlobalCallback {
    LinearLayout getContentLayout();

    ViewGroup getPopupContainer();

    /**
     * The layout that shows editor messages; EditMenuHandler resets its bottom margin (phone only).
     */
    android.view.View getMessageLayout();
}
