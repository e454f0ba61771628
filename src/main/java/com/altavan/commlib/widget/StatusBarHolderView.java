/*
 * Reserves a blank strip exactly as tall as the system status bar, so the views after it start
 * below the bar when the window draws behind it.
 */
package com.altavan.commlib.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * An empty view as tall as the status bar, holding content below it in full-screen layouts.
 */
public class StatusBarHolderView extends View {

    public StatusBarHolderView(Context context) {
        super(context);
    }

    public StatusBarHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusBarHolderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("DiscouragedApi, InternalInsetResource")
    public int getStatusBarHeight() {
        // Looks up the platform's status_bar_height dimension by name. If it is missing, the id is
        // 0 and the view measures 0 pixels tall.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec as usual, but the height spec is ignored, so the view is
        // always the status bar's height.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), getStatusBarHeight());
    }
}
