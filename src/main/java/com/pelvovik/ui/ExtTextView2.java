/*
 * Wraps TextView without changing its behavior: setText and onDraw pass straight through to
 * TextView, and init is empty. Only the four-argument constructor skips init, which has no effect
 * while init does nothing.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class ExtTextView2 extends TextView {


    public ExtTextView2(Context context) {
        super(context);

        init(context);
    }

    public ExtTextView2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExtTextView2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ExtTextView2(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public final void init(Context context) {
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
