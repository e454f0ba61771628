package com.pelvovik.fragment.subtitle;

import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Implemented by the host context. IdentifyFragment reads the popup container from it in onAttach.
 */
public interface IGlobalCallback {
    LinearLayout getContentLayout();

    ViewGroup getPopupContainer();
}
