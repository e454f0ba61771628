/*
 * A RecyclerView that, once setEnableIntercept(true) is called, asks its parent not to intercept
 * touches while a mostly horizontal drag can still scroll it that way. It hands the gesture back
 * for vertical drags, at the scroll edge in the drag's direction, and when the gesture ends. The
 * checks run in dispatchTouchEvent before normal handling and compare each move with the
 * ACTION_DOWN position stored in downX and downY.
 */
package com.dalrivio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 1. 响应横划事件
 * 2. 可横向滚动时阻止父容器拦截触摸事件
 */

public class HorizontalRecyclerView extends RecyclerView {

    /**
     * A fixed distance of 5 in event coordinates that a move must exceed before its direction
     * counts.
     */
    public final int touchSlop;

    public float downX = 0;
    public float downY = 0;

    public boolean interceptEnabled;

    public HorizontalRecyclerView(@NonNull Context context) {
        super(context);
        touchSlop = 5;
        interceptEnabled = false;
    }

    public HorizontalRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = 5;
        interceptEnabled = false;
    }

    public HorizontalRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = 5;
        interceptEnabled = false;
    }

    public void setEnableIntercept(boolean enable) {
        this.interceptEnabled = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (interceptEnabled) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    // Claims the gesture at once so the parent cannot take it before the direction
                    // is known.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float moveX = ev.getX();
                    float moveY = ev.getY();
                    float diffX = Math.abs(moveX - downX);
                    float diffY = Math.abs(moveY - downY);

                    // With down at x 200 and a move to x 150 with y off by 10, the drag is
                    // horizontal and leftward, so the list keeps it if canScrollHorizontally(1)
                    // holds; otherwise the parent gets it.
                    if (diffX > diffY && diffX > touchSlop) {
                        if ((canScrollHorizontally(1) && (moveX < downX))
                                || (canScrollHorizontally(-1) && (moveX > downX))) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        } else {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    } else if (diffY > diffX && diffY > touchSlop) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
