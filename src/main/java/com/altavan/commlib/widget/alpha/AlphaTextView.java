/*
 * AppCompatTextView that drops to half opacity while pressed or disabled. The superclass applies
 * each state change before AlphaViewHelper sets the alpha.
 */
package com.altavan.commlib.widget.alpha;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * AppCompatTextView that dims while pressed or disabled.
 */
public class AlphaTextView extends AppCompatTextView {

    public AlphaTextView(Context context) {
        super(context);
    }

    public AlphaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphaTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // A text view that is not clickable never dims on press, and a disabled one keeps its 0.5
        // alpha.
        AlphaViewHelper.onPressedChanged(this, pressed);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The enabled flag alone sets alpha here: 1 when enabled, 0.5 when disabled.
        AlphaViewHelper.onEnabledChanged(this, enabled);
    }
}
