/*
 * AppCompatImageButton that drops to half opacity while pressed or disabled. The superclass
 * applies each state change, then AlphaViewHelper sets alpha.
 */
package com.altavan.commlib.widget.alpha;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * AppCompatImageButton that dims while pressed or disabled.
 */
public class AlphaImageButton extends AppCompatImageButton {

    public AlphaImageButton(Context context) {
        super(context);
    }

    public AlphaImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphaImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Only an enabled, clickable button dims to 0.5 on press. A disabled one is left at its
        // disabled alpha.
        AlphaViewHelper.onPressedChanged(this, pressed);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabling restores alpha 1 and disabling sets 0.5, overriding any pressed dimming.
        AlphaViewHelper.onEnabledChanged(this, enabled);
    }
}
