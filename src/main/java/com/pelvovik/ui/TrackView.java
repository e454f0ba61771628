/*
 * Draws an oval "core" region over a translucent background, lets the user move it or stretch its
 * height or width with one finger, and joins its centre to a base point with a dashed line.
 * dispatchTouchEvent decides on each ACTION_DOWN whether the gesture reaches onTouchEvent, using a
 * rectangle from the Callback given as fractions of the view size; a short tap inside both that
 * rectangle and the core schedules Callback.switch2DragView. onTouchEvent snapshots the core at
 * ACTION_DOWN and applies finger offsets to that snapshot on each ACTION_MOVE, then calls
 * updateThumbRects so the two handle bitmaps follow the oval. While unTrackTouch is set the
 * handles are hidden, and a down-up inside the core clears the flag and calls Callback.onTouched.
 * setCorePoint supplies the bounds that dragging clamps to.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

public class TrackView extends View {

    /**
     * Half-extent used by updateCorePoint, so a reset core is a 200 by 200 oval; centre (300, 400)
     * gives the rect (200, 300)-(400, 500).
     */
    public final int coreSize = 100;


    /**
     * Hit areas and draw targets of the two handle bitmaps; they stay empty until updateThumbRects
     * first runs.
     */
    public RectF heightThumbRect = new RectF();
    public RectF widthThumbRect = new RectF();
    /**
     * Upper clamp for the core centre while dragging, set by setCorePoint; while it is still (0,
     * 0) a drag pins the centre at (0, 0).
     */
    public Point maxCorePoint = new Point();
    public Paint corePaint;//画圆形core的paint
    public Paint coreFillPaint;//画圆形core内部填充的paint
    public Paint baseRectPaint = new Paint();//画基准框的paint
    public Paint dashPaint;//画虚线的paint
    public int backgroundColor;
    public Point corePoint;
    public RectF coreRect;
    public Bitmap heightThumb;
    public Bitmap widthThumb;
    /**
     * Held as fractions of the view size, since onDraw multiplies its centre by width and height;
     * an empty rect hides the base dot and the dashed line.
     */
    public RectF mBaseRect = new RectF();

    public float touchDownX;
    public float touchDownY;
    public boolean dragCore = false;//是否拖动core
    public boolean resizeHeight = false;//是否进行高度变化，只会选其一
    public boolean resizeWidth = false;//是否进行宽度变化，只会选其二
    public Point savedCorePoint = new Point();
    public RectF savedCoreRect = new RectF();

    public Callback callback;
    /**
     * Posted only from the tap path in dispatchTouchEvent, which is reached only after callback
     * has returned a rectangle.
     */
    public Runnable switchToDragRunnable = new Runnable() {
        @Override
        public void run() {
            callback.switch2DragView();
        }
    };

    /**
     * Set through unableTrackTouch and cleared by onTouchEvent when a touch inside the core ends.
     */
    public boolean unTrackTouch = false;

    public TrackView(Context context) {
        super(context);
        initPaints(context);
    }

    public TrackView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public final void initPaints(Context context) {
        corePoint = new Point();
        coreRect = new RectF();
        corePaint = new Paint();
        corePaint.setAntiAlias(true);
        // The same colour goes to dashPaint, so the connecting line matches the oval outline.
        int borderColor = ContextCompat.getColor(context, R.color.main_orange);
        corePaint.setColor(borderColor);
        corePaint.setStyle(Paint.Style.FILL);
        corePaint.setStrokeWidth(4);


        coreFillPaint = new Paint();
        coreFillPaint.setAntiAlias(true);
        coreFillPaint.setColor(ContextCompat.getColor(context, R.color.main_orange_20));
        coreFillPaint.setStyle(Paint.Style.FILL);
        coreFillPaint.setStrokeWidth(2);

        heightThumb = BitmapFactory.decodeResource(getResources(), R.drawable.thumb_height);
        widthThumb = BitmapFactory.decodeResource(getResources(), R.drawable.thumb_width);

        baseRectPaint.setColor(Color.GREEN);
        baseRectPaint.setStrokeWidth(5);
        baseRectPaint.setStyle(Paint.Style.STROKE);

        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setColor(borderColor);
        // Dash intervals of 3 dp on and 5 dp off converted to pixels; the phase of 2 shifts where
        // the pattern starts.
        float[] fs = {CoreUtils.dpToPixel(3f), CoreUtils.dpToPixel(5f)};
        DashPathEffect pathEffect = new DashPathEffect(fs, 2);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(2);
        dashPaint.setPathEffect(pathEffect);

        backgroundColor = ContextCompat.getColor(context, R.color.pad_bg_color_20);

    }

    /**
     * Both handles are squares as wide as their bitmap, placed 10 px outside the core. With core
     * (200, 300)-(400, 500) and a 40 px bitmap the height handle is (280, 250)-(320, 290) and the
     * width handle is (410, 380)-(450, 420). Every change to coreRect must be followed by this
     * call, or hit tests and drawing use stale positions.
     */
    public final void updateThumbRects() {
        //更新左上角的高度调节箭头的位置
        heightThumbRect.set(coreRect.centerX() - heightThumb.getWidth() / 2, coreRect.top - 10 - heightThumb.getWidth(),
                coreRect.centerX() + heightThumb.getWidth() / 2, coreRect.top - 10);
        //更新右边的宽度调节箭头的位置
        widthThumbRect.set(coreRect.right + 10, coreRect.centerY() - widthThumb.getWidth() / 2,
                coreRect.right + 10 + widthThumb.getWidth(), coreRect.centerY() + widthThumb.getWidth() / 2);
    }

    public Paint getPaint() {
        return corePaint;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        RectF editDragViewRectF = null;
        if (action == MotionEvent.ACTION_DOWN) {
            // A down inside the core passes on in both modes, except that in untracked mode it is
            // refused when it also lies in the drag-view rectangle.
            RectF coreRectF = new RectF(coreRect);
            float downX = ev.getX();
            float downY = ev.getY();
            if (callback != null) {
                editDragViewRectF = callback.getEditDragViewRectF();
            }
            if (coreRectF.contains(downX, downY)) {
                //parent可能不受track touch的限制
                if (unTrackTouch) {
                    if (editDragViewRectF != null) {
                        // Fractions become pixels here; a left of 0.25 on an 800 px wide view
                        // gives 200.
                        RectF rectF = new RectF(editDragViewRectF.left * getWidth(), editDragViewRectF.top * getHeight(),
                                editDragViewRectF.right * getWidth(), editDragViewRectF.bottom * getHeight());
                        if (rectF.contains(downX, downY)) {
                            return false;
                        }
                    }
                    return super.dispatchTouchEvent(ev);

                }
                //继续后续流程
                return super.dispatchTouchEvent(ev);
            } else if (editDragViewRectF != null && !editDragViewRectF.isEmpty()) {
                //尝试切回去

                RectF rectF = new RectF(editDragViewRectF.left * getWidth(), editDragViewRectF.top * getHeight(),
                        editDragViewRectF.right * getWidth(), editDragViewRectF.bottom * getHeight());
                // Outside the core, tracked mode refuses downs inside the drag-view rectangle and
                // passes the others on, while untracked mode refuses every one. Refusing
                // ACTION_DOWN means this view gets nothing more of that gesture.
                if (rectF.contains(downX, downY) && !unTrackTouch) {
                    return false;
                } else {
                    if (!unTrackTouch) {
                        return super.dispatchTouchEvent(ev);
                    } else {
                        return false;
                    }
                }

            }
            // Reached when there is no callback or the drag-view rectangle is empty, so a down
            // outside the core, on a handle included, can start a resize only when a non-empty
            // rectangle is supplied.
            return false;

        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Uses the down position stored by onTouchEvent to tell a tap from a drag.
            float upX = ev.getX();
            float upY = ev.getY();
            float offsetX = Math.abs(touchDownX - upX);
            float offsetY = Math.abs(touchDownY - upY);
            // Counts as a tap when both the x travel and the y travel are below 4 px. touchDownX
            // and touchDownY are only set by onTouchEvent in tracked mode.
            if (offsetX < 4 && offsetY < 4) {
                if (callback != null) {
                    editDragViewRectF = callback.getEditDragViewRectF();
                }
                // Only a tap that ends inside the core can trigger the switch; other taps go to
                // normal dispatch.
                if (new RectF(coreRect).contains(upX, upY)) {
                    if (editDragViewRectF != null && !editDragViewRectF.isEmpty()) {
                        RectF rectF = new RectF(editDragViewRectF.left * getWidth(), editDragViewRectF.top * getHeight(),
                                editDragViewRectF.right * getWidth(), editDragViewRectF.bottom * getHeight());
                        if (!unTrackTouch && rectF.contains(upX, upY)) {
                            // Removing first keeps repeated taps within 100 ms to a single switch.
                            // The flags are cleared here because returning false keeps this
                            // ACTION_UP from onTouchEvent, which would otherwise clear them.
                            removeCallbacks(switchToDragRunnable);
                            postDelayed(switchToDragRunnable, 100);
                            dragCore = false;
                            resizeHeight = false;
                            resizeWidth = false;
                            return false;
                        }
                    }
                    return super.dispatchTouchEvent(ev);
                }

            }
        }
        // Moves, non-tap ups and other actions go through normal dispatch to onTouchEvent.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * corePaint is shared between fill and stroke passes, so its style is set before each use; the
     * base dot is drawn after the line so it covers the line's end.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backgroundColor);
        // The core is skipped if the height bitmap failed to decode, because decodeResource then
        // returns null.
        if (corePoint != null && heightThumb != null) {
            //画中心圆
            corePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(corePoint.x, corePoint.y, 15, corePaint);
            canvas.drawOval(coreRect, coreFillPaint);
            corePaint.setStyle(Paint.Style.STROKE);
            canvas.drawOval(coreRect, corePaint);

            if (!unTrackTouch) {
                //画线条箭头指示UI
                canvas.drawBitmap(heightThumb, null, heightThumbRect, null);
                canvas.drawBitmap(widthThumb, null, widthThumbRect, null);
            }
        }

        if (!coreRect.isEmpty() && !mBaseRect.isEmpty()) {
            //画基准点 ，虚线连接
            int w = getWidth();
            int h = getHeight();
            // The base centre is scaled to pixels and truncated; a centerX of 0.5 on a 1080 px
            // wide view gives 540.
            int baseLeft = (int) (mBaseRect.centerX() * w);
            int baseTop = (int) (mBaseRect.centerY() * h);
            canvas.drawLine(baseLeft, baseTop, coreRect.centerX(), coreRect.centerY(), dashPaint);

            corePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(baseLeft, baseTop, 15, corePaint);
        }


    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int pointCount = event.getPointerCount();
        int action = event.getAction();
        // In untracked mode only touches inside the core are handled here: the down is claimed so
        // the rest of the gesture arrives, and an up or cancel inside the core switches back to
        // tracked mode. Other events inside the core return false, and events outside get default
        // handling.
        if (unTrackTouch) {
            //但接收触摸部分区域
            boolean contains = coreRect.contains(event.getX(), event.getY());
            if (contains) {
                if (action == MotionEvent.ACTION_DOWN) {
                    //拦截
                    return true;
                } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    unTrackTouch = false;
                    invalidate();
                    if (callback != null) {//通知后续处理。
                        callback.onTouched();
                    }

                }
                return false;
            } else {
                return super.onTouchEvent(event);
            }
        }
        // Events with more than one pointer are consumed without effect.
        if (pointCount == 1) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    // For a point inside the core only dragCore ends up true, because both handle
                    // rects lie outside it and neither fallback test below can match such a point.
                    dragCore = coreRect.contains(touchDownX, touchDownY);

                    resizeHeight = heightThumbRect.contains(touchDownX, touchDownY);
                    resizeWidth = false;
                    if (!resizeHeight) {
                        resizeWidth = widthThumbRect.contains(touchDownX, touchDownY);
                    }
                    // A down off the handles picks an axis by region. With core (200, 300)-(400,
                    // 500) and handles as in updateThumbRects, (500, 400) selects width, (300,
                    // 600) selects height, and (430, 350) selects nothing.
                    if (!resizeHeight && !resizeWidth) {
                        //如果不在四个点上
                        if (touchDownY > heightThumbRect.bottom && (touchDownX > widthThumbRect.right || touchDownX < coreRect.left)) {
                            resizeWidth = true;
                        }
                        if (!resizeWidth && (touchDownY < heightThumbRect.bottom || touchDownY > coreRect.bottom)) {
                            resizeHeight = true;
                        }

                    }
                    // ACTION_MOVE offsets are applied to these snapshots, so they do not build up
                    // from event to event.
                    savedCorePoint.set(corePoint.x, corePoint.y);
                    savedCoreRect.set(coreRect);
                }
                break;
                // savedCoreRect is kept; the next ACTION_DOWN overwrites it.
                case MotionEvent.ACTION_UP: {
                    invalidate();
                    dragCore = false;
                    resizeHeight = false;
                    resizeWidth = false;
                    savedCorePoint.set(0, 0);
                    return false;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Offsets are measured from the down position and truncated to whole pixels.
                    int offsetX = (int) (event.getX() - touchDownX);
                    int offsetY = (int) (event.getY() - touchDownY);
                    // The centre is clamped to 0..maxCorePoint on each axis, and the rect is
                    // rebuilt around it at its saved size.
                    if (dragCore) {
                        corePoint.set(savedCorePoint.x + offsetX, savedCorePoint.y + offsetY);
                        //超出边界处理
                        if (corePoint.x <= 0) {
                            corePoint.x = 0;
                        }
                        if (corePoint.x >= maxCorePoint.x) {
                            corePoint.x = maxCorePoint.x;
                        }
                        if (corePoint.y <= 0) {
                            corePoint.y = 0;
                        }
                        if (corePoint.y >= maxCorePoint.y) {
                            corePoint.y = maxCorePoint.y;
                        }
                        coreRect.set(corePoint.x - savedCoreRect.width() / 2f, corePoint.y - savedCoreRect.height() / 2f,
                                corePoint.x + savedCoreRect.width() / 2f, corePoint.y + savedCoreRect.height() / 2f);

                    }


                    if (resizeHeight) {
                        // Both edges move by the offset, so a 30 px drag downward shrinks the
                        // height by 60 px and an upward drag grows it.
                        coreRect.set(savedCoreRect.left, savedCoreRect.top + offsetY,
                                savedCoreRect.right, savedCoreRect.bottom - offsetY);
                        // A height of 40 px or less snaps to 40 around the saved centre; a saved
                        // 300-500 with offsetY 90 gives 390-410, which becomes 380-420.
                        if (coreRect.bottom - coreRect.top <= 40) {
                            coreRect.bottom = savedCoreRect.centerY() + 20;
                            coreRect.top = savedCoreRect.centerY() - 20;
                        }

                    }

                    if (resizeWidth) {

                        // Here the sign is reversed: dragging right by 30 px widens the rect by 60
                        // px, and dragging left narrows it, with the same 40 px floor.
                        coreRect.set(savedCoreRect.left - offsetX, savedCoreRect.top,
                                savedCoreRect.right + offsetX, savedCoreRect.bottom);
                        if (coreRect.right - coreRect.left <= 40) {
                            coreRect.right = savedCoreRect.centerX() + 20;
                            coreRect.left = savedCoreRect.centerX() - 20;
                        }
                    }
                    // Runs on every move, drags included, so the handles stay attached to the
                    // oval.
                    updateThumbRects();
                    invalidate();
                }
                break;
            }
            return true;
        }
        return true;
    }

    /**
     * Resets the size to the coreSize square, dropping any earlier resize.
     */
    public void updateCorePoint(int x, int y) {
        corePoint.set(x, y);
        coreRect.set(corePoint.x - coreSize, corePoint.y - coreSize, corePoint.x + coreSize, corePoint.y + coreSize);
        updateThumbRects();
        invalidate();
    }

    /**
     * The centre comes from Rect's integer centre, so odd sums round down.
     */
    public void updateCoreRect(Rect rectF) {
        corePoint.set(rectF.centerX(), rectF.centerY());
        coreRect.set(rectF);
        updateThumbRects();
        invalidate();
    }

    /**
     * Returns the field itself, not a copy, so changes by the caller alter drawing and hit tests.
     */
    public RectF getCoreRect() {
        return coreRect;
    }

    /**
     * Sets the drag bounds and centres the core inside them.
     */
    public void setCorePoint(int width, int height) {
        maxCorePoint.set(width, height);
        updateCorePoint(width / 2, height / 2);
    }

    /**
     * Before layout the view size is 0, so this puts the core at (0, 0).
     */
    public void reset() {
        updateCorePoint(getWidth() / 2, getHeight() / 2);
    }


    /**
     * Redraws because onDraw shows the handles only in tracked mode.
     */
    public void unableTrackTouch(boolean untrack) {
        this.unTrackTouch = untrack;
        invalidate();
    }

    public boolean isUnTrackTouch() {
        return unTrackTouch;
    }

    public void setBaseRect(RectF baseRect) {
        if (baseRect != null) {
            mBaseRect.set(baseRect);
        } else {
            mBaseRect.set(0, 0, 0, 0);
        }

        invalidate();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * getEditDragViewRectF returns fractions of the view size and may be null or empty.
     * switch2DragView runs through postDelayed on this view's thread 100 ms after a qualifying
     * tap.
     */
    public interface Callback {
        void onTouched();

        RectF getEditDragViewRectF();

        void switch2DragView();
    }
}
