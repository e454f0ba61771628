package com.mylhyl.circledialog.params;

import android.view.Gravity;

/**
 * Stand-in (CircleDialog library): window parameters. width: -1 fills the screen, a value in
 * (0, 1] is a share of the screen width, 0 wraps the content.
 */
public class DialogParams {
    public int gravity = Gravity.CENTER;
    public float width = 0.9f;
    public int yOff;
    public boolean canceledOnTouchOutside = true;
    public boolean cancelable = true;
    public float alpha = 1f;
    public int[] mPadding;
}
