/*
 * Horizontal scroller for a thumbnail strip. It converts between a time position and a scroll
 * offset using lineWidth pixels for the whole duration, with its child shifted right by trimLeft.
 * Touch handling tracks whether a finger is down. Every scroll change is passed to the listener as
 * not ended, and a task posted on the handler reports the end 200 ms after scrolling stops with
 * the finger lifted. Each new scroll change cancels the pending end task, so only the last quiet
 * period reports it. recycle drops the handler and its pending tasks.
 */
package com.pelvovik.ui.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.pelvovik.listener.ScrollViewListener;

/**
 * @Description: 缩略图滚动条
 */
public class ThumbHorizontalScrollView extends HorizontalScrollView {

    public GestureDetector gestureDetector; // 手势检测
    public boolean intercept = false;  // 是否拦截触摸
    /**
     * Every conversion divides by this value, so it must be set before positions are converted.
     */
    public int duration = 0;
    /**
     * Used as the scroll width in pixels that spans the full duration.
     */
    public double lineWidth = 1d;  // 一帧占用的空间
    public boolean touching = false;   // 是否正在滑动
    public int lastScrollX;    // 上一个位置
    /**
     * Child offset in pixels. Scroll offsets include it, so progress 0 corresponds to a scroll of
     * trimLeft.
     */
    public int trimLeft = 0;

    public ScrollViewListener mScrollViewListener;
    public Handler handler;
    /**
     * Reports the current scroll with the "ended" flag set to true.
     */
    public Runnable scrollEndTask = new Runnable() {
        @Override
        public void run() {
            if (mScrollViewListener != null)
                mScrollViewListener.onScrollChanged(getScrollX(), touching,
                        true);
        }
    };

    public ThumbHorizontalScrollView(Context context) {
        this(context, null);
    }

    public ThumbHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThumbHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHandler();
    }

    /**
     * 进度转换为滚动位置
     *
     * @param position
     */
    public int getScrollX(int position) {
        // Unlike setProgress, this does not add trimLeft. With duration 10000 and lineWidth 2000,
        // position 2500 maps to 500.
        return (int) (position * lineWidth / duration);
    }

    /**
     * 获取开始位置
     */
    public int getProgress() {
        // Inverse of setProgress, floored at 0. A scroll of 600 with trimLeft 100, duration 10000
        // and lineWidth 2000 gives 500 * 5 = 2500.
        return Math.max(0, (int) ((getScrollX() - this.trimLeft) * (duration / lineWidth)));
    }

    /**
     * 直接更新
     *
     * @param x
     */
    public void setProgress(int x) {
        appScrollTo((int) (x * lineWidth / duration) + this.trimLeft, true);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * 设置一帧占用的宽度
     */
    public void setLineWidth(int width) {
        lineWidth = width + 0d;
        invalidate();
    }

    /**
     * 设置手势
     *
     * @param gesturelistener
     */
    public void setGestureDetector(GestureDetector.SimpleOnGestureListener gesturelistener) {
        gestureDetector = new GestureDetector(getContext(),
                gesturelistener);
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    /**
     * 初始化Handler
     */
    public final void initHandler() {
        // The handler is bound to the constructing thread's looper, so scrollEndTask runs on that
        // thread.
        handler = new Handler(Looper.myLooper());
    }

    public void appScrollTo(int x, boolean immediate) {
        // immediate == true animates with smoothScrollTo, and false jumps with scrollTo. No call
        // is made when the view is already at x.
        if (getScrollX() != x) {
            if (immediate)
                smoothScrollTo(x, 0);
            else
                scrollTo(x, 0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Passing the down event to onTouchEvent first sets touching before children can
                // take the event.
                onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling clears intercept for the next gesture and schedules the
                // end report.
                intercept = false;
                touching = false;
                if (handler != null)
                    scheduleScrollEnd();
                break;
            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While true, events are taken from the child for this view's own scrolling.
        return intercept;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
            default:
                break;
        }
        // The gesture detector sees every event handled here.
        if (gestureDetector != null)
            gestureDetector.onTouchEvent(ev);

        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // 取消待执行的滚动结束回调
        if (handler != null)
            handler.removeCallbacks(scrollEndTask);
        if (mScrollViewListener != null)
            mScrollViewListener.onScrollChanged(l, touching, false);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        final int scrollx = getScrollX();
        // During a fling or smooth scroll, each frame with a new position reschedules the end
        // report, so it fires 200 ms after the last frame.
        if (lastScrollX != scrollx) {// 滚动位置有变化
            lastScrollX = scrollx;
            appScrollTo(scrollx, true);
            scheduleScrollEnd();
        }
    }

    public final void scheduleScrollEnd() {
        handler.removeCallbacks(scrollEndTask);
        // While the finger is down, no end is reported. Releasing the finger, or a later scroll
        // frame, schedules it.
        if (!touching) {// 手指已松开
            // The 200 ms delay is the quiet time that counts as scrolling having ended.
            handler.postDelayed(scrollEndTask, 200);
        }

    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        mScrollViewListener = scrollViewListener;
    }

    /**
     * 释放
     */
    public void recycle() {
        if (handler != null) {
            // A null token removes every pending callback and message.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * 设置滚动偏移
     *
     * @param trimLeft 偏移量
     */
    public void setTrimLeft(float trimLeft) {
        int oldTrimLeft = this.trimLeft;
        // Negative values become 0 and fractions are truncated.
        this.trimLeft = (int) Math.max(0, trimLeft);
        requestLayout();
        // Shifting the scroll by the change in offset keeps the same content in view. It jumps
        // rather than animates.
        appScrollTo(getScrollX() + this.trimLeft - oldTrimLeft, false);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int measuredHeight = child.getMeasuredHeight();
            // Every child starts at trimLeft, which leaves that many blank pixels on the left.
            child.layout(this.trimLeft, 0, this.trimLeft + width, measuredHeight);
        }
    }
}
