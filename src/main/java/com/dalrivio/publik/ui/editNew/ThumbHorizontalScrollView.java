/*
 * Horizontal scroll view that maps its scroll position to a time on a timeline: lineWidth pixels
 * cover duration, and children are laid out shifted right by trimLeft pixels. getProgress,
 * setProgress and toPixel convert between pixels and time, with the first two accounting for
 * trimLeft. Touch state is tracked in touching and passed to the ScrollViewListener with each
 * scroll change. When scrolling happens without a touch, a final callback with true is posted 200
 * ms after the last change seen in computeScroll. Touch interception is switched on from outside
 * through setIntercept and reset at the end of each gesture.
 */
package com.dalrivio.publik.ui.editNew;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.dalrivio.publik.listener.ScrollViewListener;

public class ThumbHorizontalScrollView extends HorizontalScrollView {
    public ScrollViewListener scrollListener;

    public boolean intercept = false;
    /**
     * Must be set before setProgress or toPixel, since both divide by it.
     */
    public int duration = 0;
    /**
     * Pixel width that spans the whole duration, 1 until setLineWidth is called.
     */
    public double lineWidth = 1;
    public int lastScrollX;
    public Handler handler;
    public boolean touching = false;

    public int trimLeft = 0;
    public GestureDetector gestureDetector;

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

    public final void initHandler() {
        // Binds to the looper of the thread that builds the view, which is where scrollRunnable is
        // posted.
        handler = new Handler(Looper.myLooper());
    }

    public void setTrimLeft(float left) {
        int oldTrimLeft = trimLeft;
        trimLeft = (int) Math.max(0, left);
        requestLayout();
        // Shifts the scroll by the change in offset so getProgress, which subtracts trimLeft, reports
        // the same time. For example, with an old offset of 0, scrollX 100 and trimLeft 40 scroll
        // to 140, still 100 px of progress.
        moveTo(getScrollX() + trimLeft - oldTrimLeft, false);
    }

    public void moveTo(int x, boolean animate) {
        if (getScrollX() == x) {
            return;
        }
        if (animate) {
            smoothScrollTo(x, 0);
        } else {
            scrollTo(x, 0);
        }
    }

    public void setGestureDetector(GestureDetector.SimpleOnGestureListener simpleOnGestureListener) {
        gestureDetector = new GestureDetector(getContext(), simpleOnGestureListener);
    }

    public int getProgress() {
        // Example: scrollX 340, trimLeft 40, duration 10000 and lineWidth 1000 give (340 - 40) *
        // 10 = 3000.
        return (int) ((getScrollX() - trimLeft) * (duration / lineWidth));
    }

    public void setProgress(int progress) {
        // Example: with the same values, progress 3000 gives 3000 * 1000 / 10000 = 300, plus 40,
        // so the view scrolls smoothly to 340.
        moveTo((int) (progress * lineWidth / duration) + trimLeft, true);
    }

    /**
     * 修改播放长度
     *
     * @param width 长度
     */
    public void setLineWidth(int width) {
        this.lineWidth = width;
        // Only triggers a redraw, and the scroll position is not moved to keep the same time.
        invalidate();
    }

    public int toPixel(int mills) {
        // Gives a length without trimLeft, unlike setProgress. For example, 2000 ms at the values
        // above is 200 px.
        return (int) (mills * lineWidth / duration);
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int count = getChildCount();
        for (int a = 0; a < count; a++) {
            View c = getChildAt(a);
            int width = c.getMeasuredWidth();
            int height = c.getMeasuredHeight();
            // Every child starts at x = trimLeft, leaving an empty margin of trimLeft before it.
            // setTrimLeft shifts the scroll to match this offset.
            c.layout(trimLeft, 0, width + trimLeft, height);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (ev.getAction() == MotionEvent.ACTION_UP
                || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            touching = false;
        }
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returns the flag for every event, so while it is true the view takes over touch streams
        // from its children.
        return intercept;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // On ACTION_DOWN, onTouchEvent is called here to set touching and feed the gesture
            // detector before dispatch. The super dispatch may call it again for the same event.
            onTouchEvent(ev);
        } else if (ev.getAction() == MotionEvent.ACTION_UP
                || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Clearing here makes setIntercept(true) last for a single gesture.
            intercept = false;
            touching = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // A third argument of false marks a live change, and the delayed runnable sends true.
            scrollListener.onScrollChanged(l, touching, false);
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        int currentScrollX = getScrollX();
        if (lastScrollX != currentScrollX) {
            lastScrollX = currentScrollX;

            moveTo(currentScrollX, true);
            // Each new position restarts the 200 ms timer, so the final callback fires once the
            // position stops changing, for example after a fling settles.
            postScrollCheck();
        }
    }

    public final void postScrollCheck() {
        handler.removeCallbacks(scrollRunnable);
        // While a finger is down nothing is posted. If it lifts with no further scrolling, no
        // final callback is sent.
        if (!touching) {
            handler.postDelayed(scrollRunnable, 200);
        }
    }

    public final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (scrollListener != null) {
                scrollListener.onScrollChanged(getScrollX(), touching, true);
            }
        }
    };

    public void setScrollViewListener(ScrollViewListener scrollListener) {
        this.scrollListener = scrollListener;
    }
}
