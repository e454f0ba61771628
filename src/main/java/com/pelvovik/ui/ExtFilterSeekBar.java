package com.pelvovik.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The filter/adjust seek bar of the edit panels: the camera module's bar, under the name the
 * editor uses.
 */
public class ExtFilterSeekBar extends com.dalrivio.camera.ui.ExtFilterSeekBar {

    public ExtFilterSeekBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
