package com.sr.uisdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The record page's frame for its special items; RecordFragment moves it by its layout params.
 */
public class SpecialItemFrameLayout extends FrameLayout {

    public SpecialItemFrameLayout(Context context) {
        super(context);
    }

    public SpecialItemFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
