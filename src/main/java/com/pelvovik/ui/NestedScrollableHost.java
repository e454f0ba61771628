/*
 * Wraps one child inside a ViewPager2 so that a child scrolling the same way as the pager gets the
 * gesture first. On each intercepted event it finds the nearest ViewPager2 ancestor and checks
 * whether the first child can scroll along the pager's axis. It then asks the parents to stop or
 * resume intercepting, and that request passes up to the pager. The host itself always returns
 * FrameLayout's default intercept result, so it only steers the ancestors.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import java.util.HashMap;

public class NestedScrollableHost extends FrameLayout {
    public float downX;
    public float downY;
    public int touchSlop;
    /**
     * This caches findViewById lookups by id. A null result is stored too, but because get then
     * returns null, the id is looked up again on the next call.
     */
    public HashMap _$_findViewCache;

    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null)
            this._$_findViewCache = new HashMap();
        View view = (View) this._$_findViewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this._$_findViewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null)
            this._$_findViewCache.clear();
    }

    private View getChild() {
        View child;
        if (getChildCount() > 0) {
            child = getChildAt(0);
        } else {
            child = null;
        }
        return child;
    }

    /**
     * 判断子控件能否沿指定方向滚动，orientation 0 为水平，1 为垂直
     */
    public final boolean canScroll(int orientation, float delta) {
        int direction = -(int) Math.signum(delta);
        if (orientation == 0) {
            View child = getChild();
            return child != null && child.canScrollHorizontally(direction);
        }
        if (orientation == 1) {
            View child = getChild();
            return child != null && child.canScrollVertically(direction);
        }
        try {
            throw new IllegalArgumentException();
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * This walks up the parents until the first ViewPager2. It returns null when the host has
     * none, and interception is then left alone.
     */
    private ViewPager2 getParentViewPager() {
        ViewParent parent = getParent();
        View view = parent instanceof View ? (View) parent : null;
        while (view != null && !(view instanceof ViewPager2)) {
            ViewParent next = view.getParent();
            view = next instanceof View ? (View) next : null;
        }
        return (ViewPager2) view;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        handleInterception(event);
        return super.onInterceptTouchEvent(event);
    }

    public final void handleInterception(MotionEvent event) {
        ViewPager2 parentViewPager = getParentViewPager();
        if (parentViewPager == null)
            return;
        int orientation = parentViewPager.getOrientation();
        // The requests are only made when the child can scroll at least one way along the pager's
        // axis. Otherwise the pager handles the touch as usual.
        if (canScroll(orientation, -1.0F) || canScroll(orientation, 1.0F)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                this.downX = event.getX();
                this.downY = event.getY();
                // Claims the gesture at touch-down, before the pager can start dragging. downX and
                // downY are recorded only here.
                getParent().requestDisallowInterceptTouchEvent(true);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float dx = event.getX() - this.downX;
                float dy = event.getY() - this.downY;
                boolean isHorizontal = orientation == 0;
                // 与 ViewPager2 同方向的位移按一半计算
                float scaledDx = Math.abs(dx) * (isHorizontal ? 0.5F : 1.0F);
                float scaledDy = Math.abs(dy) * (isHorizontal ? 1.0F : 0.5F);
                if (scaledDx > this.touchSlop || scaledDy > this.touchSlop) {
                    // A mostly perpendicular move is handed back to the parents. A move along the
                    // pager's axis stays with the child only if the child can still scroll that
                    // way, so at its edge the pager takes over.
                    if (isHorizontal == (scaledDy > scaledDx)) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        if (canScroll(orientation, isHorizontal ? dx : dy)) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        } else {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
            }
        }
    }

    public NestedScrollableHost(@NonNull Context context) {
        super(context);
        this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public NestedScrollableHost(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public NestedScrollableHost(@NonNull Context context, @Nullable AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }
}
