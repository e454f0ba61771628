/*
 * Turns touches into control of a progress line drawn by a linked SubtitleListView, and adds a
 * decaying auto-scroll after the finger lifts. On a down event it asks the list view whether the
 * touch hit its line; if so, every event of that gesture is consumed here. Each event's vertical
 * movement becomes a progress value, which either scrolls the view or is reported through
 * ScrollViewListener.onDragScrolled. On release, a fast enough vertical velocity starts a
 * two-second Animation that steps currentScrollY on each frame. onDraw then follows that value
 * with smoothScrollTo until the next down event.
 */
package com.pelvovik.demo.text.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ScrollView;

/**
 * 拉动动画
 */
public class ObservableScrollView extends ScrollView {


    /**
     * Created on the first qualifying fling and reused; each fling cancels the running one before
     * starting it again.
     */
    private Animation scrollAnimation;

    /**
     * Obtained lazily on the first event of a gesture and recycled on up or cancel, so a new one
     * serves each gesture.
     */
    private VelocityTracker velocityTracker;
    private ScrollViewListener scrollViewListener = null;
    /**
     * Y of the previous event in view coordinates; the intercept branch turns its difference from
     * the current event into a progress change.
     */
    private float lastY;
    /**
     * While true, every onDraw scrolls to currentScrollY, so the fling animation moves the view;
     * only a new down event clears it.
     */
    private boolean autoScrolling = false;

    /**
     * Must be set before the first touch arrives, since down and up events dereference it without
     * a null check.
     */
    public void setSubtitleListView(SubtitleListView subtitleListView) {
        this.subtitleListView = subtitleListView;
    }

    private SubtitleListView subtitleListView;
    /**
     * Scroll target for the fling, kept equal to the real scroll offset by onScrollChanged so a
     * fling starts from where the view is.
     */
    private int currentScrollY = 0;
    private float flingVelocity = 0;
    private boolean animationStopped = false;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (null == velocityTracker) {
            velocityTracker = VelocityTracker.obtain();
        }
        // Every event is fed to the tracker, including ones later consumed by the line drag, so
        // the release velocity covers the whole gesture.
        velocityTracker.addMovement(ev);
        if (action == MotionEvent.ACTION_DOWN) {
            autoScrolling = false;
            lastY = ev.getY();
            // Converts the touch to content coordinates, because the list view's line bounds are
            // in its own scrolled space.
            float position = ev.getY() + getScrollY();
            interceptTouch = subtitleListView.isTouchOnLine(position);
            subtitleListView.setTouchLined(interceptTouch);
            subtitleListView.postInvalidate();
        } else if(action == MotionEvent.ACTION_MOVE) {
            // Units of 1000 give the velocity in pixels per second, the scale the 300 threshold in
            // startFling is checked against.
            velocityTracker.computeCurrentVelocity(1000);
        } else if(action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            //end
            subtitleListView.setTouchLined(false);
            subtitleListView.postInvalidate();
            autoScrolling = true;
            // Read before recycle below, since the tracker cannot be used after that.
            flingVelocity = velocityTracker.getYVelocity();
            startFling();
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
        // interceptTouch is decided on the down event and kept for the rest of the gesture, so the
        // final up event also passes through this branch with its last y.
        if (interceptTouch) {
            float y = ev.getY();
            float progress = subtitleListView.computeProgress(y - lastY);
            int scrollPixels = subtitleListView.scrollPixelsFor(progress);
            // scrollPixelsFor defers to the list view's listener; a positive result scrolls the
            // view, and zero or less reports the progress instead.
            if (scrollPixels > 0) {
                smoothScrollTo(0, scrollPixels);
            } else {
                if (scrollViewListener != null) {
                    scrollViewListener.onDragScrolled(progress);
                }
            }
            lastY = y;
            // Returning true keeps ScrollView from also scrolling on a line drag.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startFling() {
        // Velocities under 300 px/s in either direction start no fling.
        if (Math.abs(flingVelocity) < 300){
            return;
        }
        if (scrollAnimation == null) {
            scrollAnimation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    if (animationStopped) {
                        cancelAnimation();
                    } else {
                        // Step shrinks from velocity/100 to 0; e.g. 2000 px/s gives 20 px on the
                        // first frame. The DecelerateInterpolator makes the steps shrink fastest
                        // early. A positive (downward) velocity lowers the scroll offset.
                        float value = (1 - interpolatedTime) * flingVelocity / 100; //动画过程中平滑过渡到0
                        decreaseScrollY(value);
                        invalidate();
                    }
                }
            };
            scrollAnimation.setInterpolator(new DecelerateInterpolator());
        }
        cancelAnimation();
        scrollAnimation.setDuration(2000);
        startAnimation(scrollAnimation);
    }

    private void cancelAnimation() {
        if (null != scrollAnimation && !scrollAnimation.hasEnded()) {
            scrollAnimation.cancel();
            clearAnimation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (autoScrolling){
            smoothScrollTo(0, currentScrollY);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // t is the new vertical scroll offset.
        currentScrollY = t;
        if(scrollViewListener != null) {
            scrollViewListener.onViewScrolled(this, l, t, oldl, oldt);
        }
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    private boolean interceptTouch = false;

    public interface ScrollViewListener {

        void onDragScrolled(float progress);

        void onViewScrolled(ObservableScrollView scrollView, int x, int y,
                            int oldx, int oldy);
    }

    private void decreaseScrollY(float decrease){
        // The int cast truncates toward zero; e.g. 300 - 19.6 yields 280.
        currentScrollY = (int) (currentScrollY - decrease);
    }

}
