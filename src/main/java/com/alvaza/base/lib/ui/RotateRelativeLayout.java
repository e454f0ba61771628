package com.alvaza.base.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** The RelativeLayout an on-screen-display overlay is built in (rotated with the device by its owner). */
public class RotateRelativeLayout extends RelativeLayout {

    public RotateRelativeLayout(Context context) {
        super(context);
    }

    public RotateRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
