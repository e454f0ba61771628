package com.altavan.commlib.widget.alpha;

import android.view.View;

/**
 * Dims a view while it is pressed or disabled; the alpha widgets of this package share it.
 */
final class AlphaViewHelper {

    static final float PRESSED_ALPHA = 0.5f;
    static final float DISABLED_ALPHA = 0.5f;

    static void onPressedChanged(View view, boolean pressed) {
        if (view.isEnabled()) {
            view.setAlpha(pressed && view.isClickable() ? PRESSED_ALPHA : 1f);
        }
    }

    static void onEnabledChanged(View view, boolean enabled) {
        view.setAlpha(enabled ? 1f : DISABLED_ALPHA);
    }
}
