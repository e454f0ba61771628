/*
 * FrameLayout that drops to half opacity while pressed or disabled. The superclass applies each
 * state change before AlphaViewHelper adjusts alpha.
 */
package com.altavan.commlib.widget.alpha;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.FrameLayout;

/**
 * FrameLayout that dims while pressed or disabled.
 */
public class AlphaFrameLayout extends FrameLayout {

    public AlphaFrameLayout(Context context) {
        super(context);
    }

    public AlphaFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphaFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Ignored while disabled, so the 0.5 disabled alpha survives a press. When enabled, a
        // clickable layout goes to 0.5 while pressed and back to 1 when released.
        AlphaViewHelper.onPressedChanged(this, pressed);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabled state alone picks the alpha here: 1 or 0.5.
        AlphaViewHelper.onEnabledChanged(this, enabled);
    }
}
