/*
 * Turns horizontal over-scroll into a damped, springy pull, and a full move that lands exactly on
 * either end is not damped.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ReboundHScrollView extends HorizontalScrollView {

    public ReboundHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReboundHScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ReboundHScrollView( Context context ) {
        super(context);
    }

    @Override
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        //刚好滑到两端时保持原距离，否则滑动距离减半
        deltaX = (scrollX + deltaX) == 0 ? deltaX : (scrollX - scrollRangeX + deltaX) == 0
                ? deltaX : (int) (deltaX * 0.5f);
        //水平方向允许的最大回弹距离为 200
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, 200,
                maxOverScrollY, isTouchEvent);
    }
}
