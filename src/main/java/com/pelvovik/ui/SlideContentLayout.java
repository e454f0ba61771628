/*
 * Lets a panel be dragged vertically by touch, then either snaps it back to its resting place or
 * dismisses it. onInterceptTouchEvent records the start of a gesture and claims it once the finger
 * moves more than 2 pixels. onTouchEvent then moves the view's Y and feeds a VelocityTracker. On
 * release, settle() uses the speed and the distance to either call onHide or animate back. UP_MODE
 * rests at Y 0, and DOWN_MODE rests at screenHeight minus contentHeight.
 */
package com.pelvovik.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.alvaza.base.lib.utils.CoreUtils;

public class SlideContentLayout extends RelativeLayout {
    public VelocityTracker velocityTracker;
    public float lastTouchY;
    public boolean sizeCaptured = false;
    public int contentHeight;
    /**
     * Optional. When it is null, every gesture may be intercepted, and a release past a dismiss
     * threshold just returns without moving the view.
     */
    public IInterceptChecker interceptChecker;

    public final int screenHeight;

    public DirectionMode directionMode = DirectionMode.UP_MODE;

    public enum DirectionMode {
        UP_MODE, DOWN_MODE
    }

    public interface IInterceptChecker {
        /**
         * 拖动或快速滑动超过阈值时回调，用于隐藏自己
         */
        void onHide();

        /**
         * 检查当前是否能使用手势拖动
         */
        boolean checkIfIntercept();
    }

    public SlideContentLayout(Context context) {
        this(context, null);
    }

    public SlideContentLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        screenHeight = CoreUtils.getMetrics().heightPixels;
    }

    /**
     * Sets the view's Y, clamped to [-contentHeight, 0] in UP_MODE and to [0, screenHeight] in
     * DOWN_MODE. For example, in UP_MODE with contentHeight 600, a value of -700 becomes -600.
     */
    private void setHeight(float height) {
        if (directionMode == DirectionMode.UP_MODE) {
            if (height > 0) height = 0;
            else if (height < -contentHeight) height = -contentHeight;

            this.setY(height);

        } else if (directionMode == DirectionMode.DOWN_MODE) {
            if (height < 0) height = 0;
            else if (height > screenHeight) height = screenHeight;

            this.setY(height);
        }
    }

    public final void settle() {
        if (velocityTracker == null) return;
        // Pixels per second, as last computed in ACTION_MOVE with units of 1000 ms; a negative
        // value means upward.
        float velocity = velocityTracker.getYVelocity();
        float destination = 0f;
        int duration = 300;
        if (directionMode == DirectionMode.UP_MODE) {
            if (velocity < -1200) {
                if (interceptChecker != null) interceptChecker.onHide();
                return;
            } else if (Math.abs(getY()) > contentHeight / 6.0f * 5) {
                if (interceptChecker != null) interceptChecker.onHide();
                return;
            } else {
                destination = -getY();
                // A downward fling shortens the return: contentHeight 600 at 400 px/s gives 600 /
                // 400 * 100 = 150 ms, capped at 300.
                if (velocity > 0)
                    duration = Math.min(300, (int) (contentHeight / velocity * 100));
            }
        } else if (directionMode == DirectionMode.DOWN_MODE) {
            if (velocity > 1200) {
                if (interceptChecker != null) interceptChecker.onHide();
                return;
            } else if ((getY() - ((screenHeight - contentHeight))) > contentHeight / 6.0f * 5) {
                if (interceptChecker != null) interceptChecker.onHide();
                return;
            } else {
                destination = -(getY() - ((screenHeight - contentHeight)));
                if (velocity < 0)
                    duration = Math.min(300, (int) Math.abs((contentHeight / velocity * 100)));
            }
        }

        // The start Y is captured once, so each frame sets start plus the animated delta instead
        // of adding to a Y that has already moved.
        float tmp = getY();
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, destination);
        valueAnimator.addUpdateListener(animation -> {
            float delta = (float) animation.getAnimatedValue();
            setHeight(tmp + delta);
            requestLayout();
        });
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }

    public final void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    public final boolean shouldIntercept() {
        return interceptChecker == null || interceptChecker.checkIfIntercept();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (shouldIntercept()) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchY = ev.getRawY();
                    if (velocityTracker == null)
                        velocityTracker = VelocityTracker.obtain();
                    else
                        velocityTracker.clear();
                    velocityTracker.addMovement(ev);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves of 2 pixels or less leave the event to the children, so taps still
                    // reach them. A larger move claims the gesture, and later events go to
                    // onTouchEvent.
                    if ((Math.abs(ev.getRawY() - lastTouchY) > 2.)) {
                        lastTouchY = ev.getRawY();
                        return true;
                    }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The height comes only from the first layout that reports a change; later resizes keep
        // the old contentHeight.
        if (changed && !sizeCaptured) {
            contentHeight = b - t;
            sizeCaptured = true;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Without a tracker from an intercepted ACTION_DOWN, the move is consumed but the
                // view does not move.
                if (velocityTracker == null) return true;
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);

                {
                    final float deltaY = event.getRawY() - lastTouchY;
                    if (Math.abs(deltaY) > 2.) {
                        lastTouchY = event.getRawY();

                        if (directionMode == DirectionMode.UP_MODE) {
                            if (deltaY > 0) {
                                // Dragging down in UP_MODE cannot pass the rest Y of 0; dragging
                                // up is limited by setHeight to -contentHeight.
                                if (getY() + Math.abs(deltaY) > 0) setHeight(0);
                                else setHeight(getY() + Math.abs(deltaY));
                            } else setHeight(getY() - Math.abs(deltaY));
                            requestLayout();
                            return true;
                        } else if (directionMode == DirectionMode.DOWN_MODE) {
                            if (deltaY > 0) {
                                setHeight(getY() + deltaY);
                            } else {
                                // Dragging up in DOWN_MODE stops at the rest Y, so the panel never
                                // rises above its full height on screen.
                                if (getY() - Math.abs(deltaY) + contentHeight < screenHeight) {
                                    setHeight(screenHeight - contentHeight);
                                } else setHeight(getY() - Math.abs(deltaY));
                            }
                            requestLayout();
                            return true;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // settle() must run before the tracker is released, because it reads the tracker's
                // velocity.
                settle();
                releaseVelocityTracker();
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Jumps to the rest place without animation. In DOWN_MODE this uses contentHeight, which is 0
     * until the first layout, so the result is then Y equal to screenHeight.
     */
    public void reset() {
        if (directionMode == DirectionMode.UP_MODE) {
            setHeight(0);
        } else if (directionMode == DirectionMode.DOWN_MODE) {
            setHeight(screenHeight - contentHeight);
        }
    }

    public void setDirectionMode(DirectionMode directionMode) {
        this.directionMode = directionMode;
    }

    public void setInterceptChecker(IInterceptChecker interceptChecker) {
        this.interceptChecker = interceptChecker;
    }
}
