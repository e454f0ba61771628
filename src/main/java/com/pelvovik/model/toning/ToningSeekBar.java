package com.pelvovik.model.toning;

import android.content.Context;
import android.util.AttributeSet;

import com.dalrivio.camera.ui.ExtFilterSeekBar;

/**
 * The hue, saturation and brightness sliders of the toning panel: filled from the default
 * value (no change) to the current one.
 */
public class ToningSeekBar extends ExtFilterSeekBar {
    public ToningSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
