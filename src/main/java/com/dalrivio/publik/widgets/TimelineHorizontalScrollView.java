/*
 * Horizontal scroller for a timeline that converts between scroll offset and a progress value and
 * reports scrolling and touches to listeners. Touches enter through dispatchTouchEvent, which runs
 * onTouchEvent once itself for each ACTION_DOWN. onTouchEvent notifies an IViewTouchListener, the
 * registered listeners and the optional scale and gesture detectors before normal scrolling.
 * computeScroll notices each change of offset, reports it while no finger is down, and re-arms two
 * delayed runnables on one Handler: scroll end after 400 ms and an idle report after 200 ms.
 */
package com.dalrivio.publik.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class TimelineHorizontalScrollView extends HorizontalScrollView {
    private int duration;
    private double lineWidth;
    /**
     * Passed to every listener callback; touch down and move set it false, while a programmatic
     * scroll or a finished scroll end sets it true.
     */
    private boolean settled = true;
    private com.dalrivio.publik.listener.ScrollViewListener scrollListener;
    /**
     * Starts false and is cleared at each scroll end, so computeScroll swallows the first
     * untouched offset change after that instead of reporting it.
     */
    private boolean scrollListenersReady;
    private final List<ScrollViewListener> listeners;
    private final Handler handler;
    private boolean pressed;

    public int lastTouchX;
    public int lastScrollX;
    public GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    private boolean touching = false;
    /**
     * Marks that dispatchTouchEvent has already run onTouchEvent for the current ACTION_DOWN, so a
     * second delivery of it goes straight to the superclass.
     */
    private boolean downDispatched = false;

    // Runs once scrolling has stopped for a while and reports the final position.
    private Runnable scrollEndRunnable = new Runnable() {
        public void run() {
            // Cleared before notifying, so the next scroll starts with one unreported change.
            scrollListenersReady = false;
            for (ScrollViewListener listener : listeners) {
                listener.onScrollEnd(TimelineHorizontalScrollView.this, getScrollX(), getScrollY(), settled);
            }
            // Reset only after listeners have received the value that held while the scroll ran.
            settled = true;
        }
    };

    private float downX = 0;
    private float upX = -1;
    private boolean clicked = false;

    private boolean hasMoved;
    private IViewTouchListener touchListener;
    private boolean intercept = false;

    public TimelineHorizontalScrollView(Context context) {
        this(context, null);
    }

    public TimelineHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimelineHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        listeners = new ArrayList<>();
        // The no-argument Handler posts to the Looper of the thread that builds the view.
        handler = new Handler();
        duration = 0;
        lineWidth = 1d;
    }

    public void setLineWidth(int lineWidth) {
        // Stored as a double so the progress conversions below use floating-point division.
        this.lineWidth = lineWidth + 0.0;
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        int scrollX = getScrollX();
        if (lastScrollX != scrollX) {
            lastScrollX = scrollX;
            // Set once the offset is more than 10 px from lastTouchX, and stays set until the next
            // ACTION_DOWN clears it.
            if (!hasMoved && Math.abs(lastTouchX - scrollX) > 10) {
                hasMoved = true;
            }
            // Each change pushes scroll end 400 ms later, so it fires only after 400 ms with no
            // change.
            handler.removeCallbacks(scrollEndRunnable);
            // While a finger is down, changes are neither reported nor allowed to arm scroll end.
            if (!touching) {
                handler.postDelayed(scrollEndRunnable, 400);
                int scrollY = getScrollY();
                if (scrollListenersReady) {
                    for (ScrollViewListener listener : listeners) {
                        listener.onScrollChanged(TimelineHorizontalScrollView.this, scrollX, scrollY, settled);
                    }
                } else {
                    scrollListenersReady = true;
                }
            }
            scrollToOffset(scrollX, true);
            scheduleIdleCallback();
        }
    }

    public void setScrollViewListener(com.dalrivio.publik.listener.ScrollViewListener scrollViewListener) {
        scrollListener = scrollViewListener;
    }

    public void scrollToOffset(int i, boolean swipe) {
        if (getScrollX() == i) {
            return;
        }
        // Set before scrolling, so callbacks caused by this scroll report a settled position.
        settled = true;
        if (swipe) {
            smoothScrollTo(i, 0);
        } else {
            scrollTo(i, 0);
        }
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Sends true as the last argument, while onScrollChanged sends false, so the single listener
     * can tell an idle report from a live one.
     */
    private Runnable idleRunnable = new Runnable() {
        public void run() {
            if (scrollListener != null) {
                scrollListener.onScrollChanged(getScrollX(), pressed, true);
            }
        }
    };

    public final void scheduleIdleCallback() {
        handler.removeCallbacks(idleRunnable);

        // While pressed, any pending idle report is cancelled and not re-posted; the first offset
        // change after release posts it again.
        if (!pressed) {
            handler.postDelayed(idleRunnable, 200L);
        }
    }

    @Override
    public void onScrollChanged(int scrollX, int scrollY, int oldX, int oldY) {
        super.onScrollChanged(scrollX, scrollY, oldX, oldY);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(scrollX, pressed, false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scaleDetector != null) {
            scaleDetector.onTouchEvent(ev);
        }
        // Returns the flag instead of the superclass decision, so children keep touches unless
        // setIntercept(true) was called for this gesture.
        return intercept;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            hasMoved = false;
            touching = true;

            downDispatched = false;
            // Runs the listener branch for the down before the superclass routes it, since a child
            // may consume it first.
            onTouchEvent(ev);
            downDispatched = true;
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Interception lasts only until the gesture ends.
            intercept = false;
        }

        // When touching is false the event is not passed on and is reported unhandled.
        return touching && super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();

        if (action == MotionEvent.ACTION_DOWN && downDispatched) {
            return super.onTouchEvent(ev);
        }

        if (touchListener != null) {
            if (action == MotionEvent.ACTION_DOWN) {
                pressed = true;
                touching = true;

                lastTouchX = (int) ev.getX();
                downX = ev.getX();
                touchListener.onActionDown();
                settled = false;
                clicked = false;
            } else if (action == MotionEvent.ACTION_MOVE && touching) {
                touching = true;

                lastTouchX = (int) ev.getX();

                touchListener.onActionMove();
                settled = false;
                clicked = false;
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && touching) {
                pressed = false;
                touching = false;
                upX = ev.getX();
                // A click only when the up x exactly equals the down x; for example, down at 120.0
                // and up at 120.5 is not a click.
                if (downX == upX) {
                    clicked = true;
                } else {
                    clicked = false;
                }
                touchListener.onActionUp();
                lastTouchX = (int) ev.getX();
            }
        }

        if (action == MotionEvent.ACTION_DOWN) {
            for (ScrollViewListener listener : listeners) {
                listener.onActionDown(TimelineHorizontalScrollView.this, getScrollX(), getScrollY(), false);
            }
        }

        if (scaleDetector != null) {
            scaleDetector.onTouchEvent(ev);
        }
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }

        return super.onTouchEvent(ev);
    }

    public void setGestureDetector(GestureDetector.SimpleOnGestureListener listener) {
        gestureDetector = new GestureDetector(getContext(), listener);
    }

    public void setScaleListener(ScaleGestureDetector.SimpleOnScaleGestureListener listener) {
        scaleDetector = new ScaleGestureDetector(getContext(), listener);
    }

    public void setViewTouchListener(IViewTouchListener listener) {
        touchListener = listener;
    }

    public void setProgress(int seek) {
        // Example: duration 10000, lineWidth 500 and seek 2000 give 2000 * 500 / 10000 = 100 px,
        // animated there.
        scrollToOffset((int) (seek * lineWidth / this.duration), true);
    }

    public int getProgress() {
        // Inverse of setProgress: a scrollX of 100 with duration 10000 and lineWidth 500 gives 100
        // * 20.0 = 2000.
        return (int) (getScrollX() * (this.duration / this.lineWidth));
    }

    /**
     * Half the parent's width (px): the timeline's 0 sits this far in from the view's left edge.
     */
    private int halfParentWidth;

    public void setHalfParentWidth(int halfParentWidth) {
        this.halfParentWidth = halfParentWidth;
    }

    public int getHalfParentWidth() {
        return halfParentWidth;
    }

    /**
     * Scrolls dx px on from the current position.
     */
    public void scrollByOffset(int dx, boolean swipe) {
        scrollToOffset(getScrollX() + dx, swipe);
    }

    public void addScrollListener(ScrollViewListener listener) {
        // Duplicates are ignored, so a listener added twice is called once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeScrollListener(ScrollViewListener listener) {
        listeners.remove(listener);
    }

    /**
     * Set by a host whose strip has no time ruler (the cover screen); nothing in the build draws
     * one inside this view.
     */
    public boolean excludeTimelineView;

    public void setExcludeTimelineView(boolean excludeTimelineView) {
        this.excludeTimelineView = excludeTimelineView;
    }
}
