/*
 * Drops clicks that come less than MIN_CLICK_DELAY_TIME ms after the last accepted one. For clicks
 * at 1000, 1003 and 1006 ms, the first and the third reach onMultiClick, since the 1003 click is
 * rejected and does not move the reference time.
 */
package com.pelvovik.listener;

import android.view.View;

public abstract class OnMultiClickListener implements View.OnClickListener{
    // 两次点击按钮之间的点击间隔不能少于5毫秒
    private static final int MIN_CLICK_DELAY_TIME = 5;
    /**
     * Starts at 0, so the first click always passes.
     */
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onMultiClick(v);
        }
    }

    public abstract void onMultiClick(View v);
}
