package com.alvaza.base.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The SDK screens' TextView (declared in their layouts). */
public class ExtTextView extends TextView {

    public ExtTextView(Context context) {
        super(context);
    }

    public ExtTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
