package com.pelvovik.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The scrolling colour row of the doodle panels: the UI module's row, under the name the editor
 * uses.
 */
public class ColorDragScrollView extends com.sr.uisdk.ui.ColorDragScrollView {

    public ColorDragScrollView(Context context) {
        super(context);
    }

    public ColorDragScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
