package com.dalrivio.publik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The lite tools' play-position bar (progress and maximum in milliseconds); its callers use the
 * plain SeekBar members.
 */
public class HighLightSeekBar extends SeekBar {

    public HighLightSeekBar(Context context) {
        super(context);
    }

    public HighLightSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
