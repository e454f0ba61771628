/*
 * Adds nothing to AppCompatSeekBar; both constructors only pass their arguments through, the
 * second being the one layout inflation uses.
 */
package com.sr.uisdk.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * The volume dialog's seek bar.
 */
public class ExtSeekBar2 extends AppCompatSeekBar {

    public ExtSeekBar2(Context context) {
        super(context);
    }

    public ExtSeekBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
