/*
 * Adds no behaviour of its own: the three constructors pass straight to FrameLayout, so it
 * measures, lays out and draws exactly as a plain FrameLayout does.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame of one item in the resource pickers' lists.
 */
public class SpecialItemFrameLayout extends FrameLayout {

    public SpecialItemFrameLayout(Context context) {
        super(context);
    }

    public SpecialItemFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpecialItemFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
