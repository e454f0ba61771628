package com.mylhyl.circledialog.res.drawable;

import android.graphics.drawable.GradientDrawable;

/** Stand-in (CircleDialog library): a solid background with rounded corners. */
public class CircleDrawable extends GradientDrawable {
    public CircleDrawable(int backgroundColor, int radius) {
        setColor(backgroundColor);
        setCornerRadius(radius);
    }
}
