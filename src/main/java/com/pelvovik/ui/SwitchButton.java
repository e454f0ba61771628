package com.pelvovik.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * A switch whose thumb animation can be turned off, so a state set from code shows at once.
 */
public class SwitchButton extends SwitchCompat {
    private boolean enableEffect = true;

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableEffect(boolean enableEffect) {
        this.enableEffect = enableEffect;
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        if (!enableEffect) {
            jumpDrawablesToCurrentState();
        }
    }
}
