/*
 * A ConstraintLayout whose background is built from the view's RoundButton attributes. The shorter
 * constructors chain to the three-argument one, so each path installs the drawable.
 */
package com.altavan.commlib.widget.roundwidget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * A ConstraintLayout on a RoundButtonDrawable background, set from its RoundButton attributes.
 */
public class RoundConstraintLayout extends ConstraintLayout {

    public RoundConstraintLayout(Context context) {
        this(context, null);
    }

    public RoundConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This runs after super, so the drawable replaces any background the base constructor
        // applied from android:background.
        setBackground(RoundButtonDrawable.fromAttributeSet(context, attrs, defStyleAttr));
    }
}
