/*
 * A horizontal scroll view that converts between scroll offset and a factor through `lineWidth`,
 * tracks whether a finger is down, and reports scrolling to a `ScrollViewListener`. Each
 * `onScrollChanged` reports with `ending` false. When `computeScroll` sees a new offset while no
 * finger is down, it posts a runnable 200 ms later that reports with `ending` true. `intercept`
 * decides whether touches are taken from the children and is cleared at the end of each gesture.
 */
package com.pelvovik.ui.bar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.pelvovik.listener.ScrollViewListener;

public class BarHorizontalScrollView extends HorizontalScrollView {
    public boolean intercept = false;
    /**
     * The ruler width in pixels, so factor = scrollX / lineWidth; before `setLineWidth` the factor
     * equals the raw scrollX.
     */
    public double lineWidth = 1.0;
    public Handler handler;
    public GestureDetector gestureDetector;
    public ScrollViewListener mScrollViewListener;
    public boolean touching = false;
    /**
     * Set only while the framework dispatches a down event, so the down already handled in
     * `dispatchTouchEvent` is not handled twice.
     */
    private boolean inDownDispatch = false;
    private boolean downResult = false;
    public int lastScrollX;
    /**
     * The final report for a scroll, sent with `ending` true.
     */
    public final Runnable scrollEndRunnable = new Runnable() {
        @Override
        public void run() {
            if (mScrollViewListener!=null)
            mScrollViewListener.onScrollChanged(getScrollX(),isTouching(BarHorizontalScrollView.this),true);
        }
    };

    public BarHorizontalScrollView(Context context) {
        this(context, null);
    }

    public BarHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHandler();
    }

    public static boolean isTouching(BarHorizontalScrollView barHorizontalScrollView) {
        return barHorizontalScrollView.touching;
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth + 0.0;
        invalidate();
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        mScrollViewListener = scrollViewListener;
    }

    /**
     * Example: scrollX 700 with `lineWidth` 14000 gives 0.05.
     */
    public float getFactor() {
        return (float) (this.getScrollX() * 1.0f / lineWidth);
    }

    /**
     * The inverse of `getFactor`; the cast truncates toward zero.
     */
    public int getScrollX(float factor) {
        return (int) (factor * lineWidth);
    }

    public void appScrollBy(int value, boolean smooth) {
        if (smooth) {
            this.smoothScrollBy(value, 0);
        } else {
            this.scrollBy(value, 0);
        }
    }

    public void appScrollTo(int value, boolean smooth) {
        // Asks for no scroll when the target is the current offset.
        if (this.getScrollX() != value) {
            if (smooth) {
                this.smoothScrollTo(value, 0);
            } else {
                this.scrollTo(value, 0);
            }
        }
    }
    /**
     * Removing the pending runnable first means only the last change in a burst reports, 200 ms
     * after it. While `touching`, nothing is scheduled, so end reports follow offset changes seen
     * after the finger lifts.
     */
    public final void scheduleScrollEnd() {
        handler.removeCallbacks(scrollEndRunnable);
        if (!touching) {
            handler.postDelayed(scrollEndRunnable,200);
        }
    }

    public final void initHandler() {
        // Bound to the looper of the thread that builds the view; `scrollEndRunnable` runs on that
        // thread.
        handler = new Handler(Looper.myLooper());
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        int scrollX = getScrollX();
        // Runs on each scroll frame; it acts only when the offset differs from the last one seen.
        if (lastScrollX != scrollX) {
            lastScrollX = scrollX;
            appScrollTo(lastScrollX,true);
            scheduleScrollEnd();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Calling `onTouchEvent` directly first fires `onTouchDown` and sets `touching`
                // before the children see the down. The flag then makes the framework's own
                // `onTouchEvent` call for the same down return the stored result, and `finally`
                // clears the flag even if dispatch throws.
                downResult = onTouchEvent(ev);
                inDownDispatch = true;
                try {
                    return super.dispatchTouchEvent(ev);
                } finally {
                    inDownDispatch = false;
                }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting here makes `setIntercept(true)` last for one gesture only.
                intercept = false;
                touching = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollViewListener != null) {
            mScrollViewListener.onScrollChanged(l, touching,false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While true, this view takes the touch stream from its children.
        return intercept;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN && inDownDispatch) {
            return downResult;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            if (callback != null)
                callback.onTouchDown();
            touching = true;
        } else if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
        }
        // The detector gets every event, including the first down from the direct call in
        // `dispatchTouchEvent`.
        if (gestureDetector != null)
            gestureDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    public Callback callback;

    public interface Callback {
        void onTouchDown();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Replaces any earlier detector.
     */
    public void setGestureDetector(GestureDetector.SimpleOnGestureListener onGestureListener) {
        gestureDetector = new GestureDetector(getContext(), onGestureListener);
    }
}
