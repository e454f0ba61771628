/*
 * ViewPager whose touch paging can be turned off through a single static flag. When the flag is
 * set, both intercept and touch handling return false without calling the base class.
 */
package com.dalrivio.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ExtViewPager extends ViewPager {
    public static boolean noScroll;

    public ExtViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The flag is static, so this resets it to false for every instance.
        setNoScroll(false);

    }

    public static void setNoScroll(boolean noScroll) {
        ExtViewPager.noScroll = noScroll;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (noScroll) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (noScroll)
            return false;
        else {
            return super.onTouchEvent(ev);
        }
    }
}
