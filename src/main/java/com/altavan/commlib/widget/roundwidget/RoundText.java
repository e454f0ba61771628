/*
 * A text view whose background is built from its RoundButton attributes. Every constructor funnels
 * into the three-argument one.
 */
package com.altavan.commlib.widget.roundwidget;

import android.content.Context;
import android.util.AttributeSet;

import com.altavan.commlib.widget.alpha.AlphaTextView;

/**
 * A text view on a RoundButtonDrawable background, set from its RoundButton attributes.
 */
public class RoundText extends AlphaTextView {

    public RoundText(Context context) {
        this(context, null);
    }

    public RoundText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Set after super, so this replaces any background the base view applied from
        // android:background.
        setBackground(RoundButtonDrawable.fromAttributeSet(context, attrs, defStyleAttr));
    }
}
