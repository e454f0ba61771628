/*
 * A radio button whose text is bold while checked and uses the default typeface otherwise; the
 * style is set in the constructor and reapplied after every setChecked call, so it follows both
 * the initial and every later check state.
 */
package com.dalrivio.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class BoldRadioButton extends RadioButton {

    public BoldRadioButton(Context context) {
        this(context, null);
    }

    public BoldRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BoldRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }


    public BoldRadioButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        updateTypeface();
    }

    public final void updateTypeface() {
        if (this.isChecked()) {
            setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            // A null typeface returns the text to the default face.
            setTypeface(null);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        updateTypeface();
    }
}
