/*
 * Draws a frame for a clip rectangle (showRect) and turns touches into a new rect and angle or new
 * corner points, offering each change to OnDragListener before keeping it. ACTION_DOWN picks a
 * mode: a morph corner, the scale/rotate handle at the frame's bottom-right, or the inside of the
 * frame to move it; a second finger switches to pinch. Handle and pinch work from a snapshot taken
 * when they start, so each move yields a total scale and angle, while moves and corner drags apply
 * the step since the last event. A kept rect change rebuilds the four corners from the rect.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The frame over a picture-in-picture clip (or the recorder's preview) in the editor's preview.
 * The clip is moved by dragging inside the frame, scaled and rotated with the handle at its
 * bottom-right corner or with two fingers; a lock keeps its angle or its size. In morph mode the
 * four corners are dragged one by one instead (a perspective change). Rects are in this view's
 * pixels, angles in degrees.
 */
public class EditDragMediaView extends View implements IEditDrag {

    /**
     * Owner of the clip: each proposed change goes through it and a false return leaves the view
     * as it was; while no listener is set every change is kept.
     */
    public interface OnDragListener {
        float getWidth();

        float getHeight();

        /**
         * Called at the start of every gesture, before any hit test, even while the rect is empty.
         */
        void onDown();

        /**
         * @return false to refuse the new rect
         */
        boolean onRectChange(RectF rect, float angle);

        /**
         * The corners (top-left, top-right, bottom-right, bottom-left) after a morph drag.
         *
         * @return false to refuse them
         */
        boolean onPointFChange(ArrayList<PointF> points, float angle);

        /**
         * Called on ACTION_UP for a short tap, with raw view coordinates, unless the tap hit the
         * delete button.
         */
        void onClick(float x, float y);

        /**
         * Called at the end of every ACTION_UP, after any click or delete report, but not on
         * ACTION_CANCEL.
         */
        void onTouchUp();

        /**
         * Called for a tap on the delete button, which counts only while drawButton is set.
         */
        void onDelete();
    }

    /**
     * A touch is a click when it lifts less than this many milliseconds after going down and less
     * than one button radius from where it went down.
     */
    private static final long CLICK_TIME = 250;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint signPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius of the delete and handle buttons; morph dots are drawn at half of it, near() tests
     * within 1.6 times it and morph corners are grabbed within twice it.
     */
    private final float buttonRadius;

    /**
     * The clip rect in view pixels without the tranX/tranY shift or the padding; frameRect adds
     * both for drawing and hit tests.
     */
    private final RectF showRect = new RectF();
    private final RectF paddingRect = new RectF();
    private float angle = 0;
    private float tranX = 0;
    private float tranY = 0;
    private boolean lockAngle = false;
    private boolean lockSize = false;
    private boolean limitArea = false;
    private boolean drawButton = false;
    private boolean morphEnabled = false;
    private boolean importMorph = false;
    private boolean otherShow = true;
    /**
     * Morph corners in the order top-left, top-right, bottom-right, bottom-left, unshifted like
     * showRect. resetCorners rebuilds them from showRect in setData(RectF), setMorphEnabled and
     * applyRect, so a perspective shape lasts only until one of those runs.
     */
    private final ArrayList<PointF> corners = new ArrayList<>();
    private OnDragListener listener;

    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_HANDLE = 2;
    private static final int MODE_PINCH = 3;
    private static final int MODE_CORNER = 4;
    /**
     * Set on ACTION_DOWN or a second finger going down, cleared on up or cancel; ACTION_MOVE acts
     * only on it.
     */
    private int mode = MODE_NONE;
    private int corner = -1;
    private final PointF down = new PointF();
    private final PointF last = new PointF();
    private long downTime;
    /**
     * Snapshot for handle and pinch gestures. startAngle is the clip's angle minus the fingers'
     * direction at the start, so adding the current direction gives the new angle.
     */
    private final RectF startRect = new RectF();
    private float startAngle;
    private float startDistance;

    public EditDragMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        buttonRadius = 11 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(1.5f * density);
        framePaint.setColor(Color.WHITE);
        signPaint.setStyle(Paint.Style.STROKE);
        signPaint.setStrokeWidth(2 * density);
        signPaint.setColor(Color.WHITE);
        signPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setListener(OnDragListener listener) {
        this.listener = listener;
    }

    public void setData(RectF rect, float angle) {
        showRect.set(rect);
        this.angle = angle;
        resetCorners();
        invalidate();
    }

    /**
     * Returns the field itself, so changing the returned rect changes this view's state without a
     * redraw.
     */
    public RectF getShowRect() {
        return showRect;
    }

    @Override
    public PointF getCenter() {
        return new PointF(showRect.centerX(), showRect.centerY());
    }

    /**
     * Sets the rect without asking the listener and without rebuilding the corners.
     */
    @Override
    public void setMoveShowRect(float left, float top, float right, float bottom) {
        showRect.set(left, top, right, bottom);
        invalidate();
    }

    public void setAngle(float angle) {
        this.angle = angle;
        invalidate();
    }

    public float getAngle() {
        return angle;
    }

    /** Shifts the drawn frame (the preview is offset inside this view). */
    public void setTranX(float x, float y) {
        tranX = x;
        tranY = y;
        invalidate();
    }

    public void setPaddingRectF(float left, float top, float right, float bottom) {
        paddingRect.set(left, top, right, bottom);
        invalidate();
    }

    public void setLockAngle(boolean lock) {
        lockAngle = lock;
    }

    public boolean isLockAngle() {
        return lockAngle;
    }

    public void setLockSize(boolean lock) {
        lockSize = lock;
    }

    public boolean isLockSize() {
        return lockSize;
    }

    /** Keeps the frame inside this view. */
    public void setLimitArea(boolean limit) {
        limitArea = limit;
    }

    /** Shows the delete button at the top-left corner. */
    public void setDrawButton(boolean draw) {
        drawButton = draw;
        invalidate();
    }

    /** The frame's colour; -1 for the default white. */
    public void setFrameColor(int color) {
        framePaint.setColor(color == -1 ? Color.WHITE : color);
        invalidate();
    }

    /** Morph mode: the corners are dragged one by one. */
    public void setMorphEnabled(boolean enabled) {
        morphEnabled = enabled;
        resetCorners();
        invalidate();
    }

    /** Whether the clip was imported with a morph already applied (then the corners show). */
    public void setImportMorph(boolean importMorph) {
        this.importMorph = importMorph;
        invalidate();
    }

    /** Whether the frame is drawn. */
    public void setOtherShow(boolean show) {
        otherShow = show;
        invalidate();
    }

    /**
     * Clears the geometry, shift, padding, corners and gesture mode but keeps the listener, locks
     * and display flags.
     */
    public void reset() {
        showRect.setEmpty();
        angle = 0;
        tranX = tranY = 0;
        paddingRect.setEmpty();
        corners.clear();
        mode = MODE_NONE;
        invalidate();
    }

    /**
     * Drops the listener, so later gestures keep every change and report nothing.
     */
    public void recycler() {
        listener = null;
        corners.clear();
    }

    private void resetCorners() {
        corners.clear();
        corners.add(new PointF(showRect.left, showRect.top));
        corners.add(new PointF(showRect.right, showRect.top));
        corners.add(new PointF(showRect.right, showRect.bottom));
        corners.add(new PointF(showRect.left, showRect.bottom));
    }

    /**
     * Example: showRect (100,100,300,200), padding 10 on each side and tranX 5, tranY 0 give the
     * frame (95,90,315,210).
     */
    private RectF frameRect() {
        return new RectF(showRect.left - paddingRect.left + tranX, showRect.top - paddingRect.top + tranY,
                showRect.right + paddingRect.right + tranX, showRect.bottom + paddingRect.bottom + tranY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showRect.isEmpty() || !otherShow) {
            return;
        }
        // Morph drawing joins the corners in order, the last back to the first, with no canvas
        // rotation since the corners carry the shape; dots appear only in morph mode, so an
        // imported morph shows just the outline.
        if ((morphEnabled || importMorph) && corners.size() == 4) {
            for (int i = 0; i < 4; i++) {
                PointF a = corners.get(i), b = corners.get((i + 1) % 4);
                canvas.drawLine(a.x + tranX, a.y + tranY, b.x + tranX, b.y + tranY, framePaint);
                if (morphEnabled) {
                    buttonPaint.setColor(0xFF1E88E5);
                    canvas.drawCircle(a.x + tranX, a.y + tranY, buttonRadius / 2, buttonPaint);
                }
            }
            return;
        }
        RectF frame = frameRect();
        canvas.save();
        // Turning the canvas about the frame's centre draws the frame and both buttons at the
        // clip's angle; the touch code undoes this with unrotate.
        canvas.rotate(angle, frame.centerX(), frame.centerY());
        canvas.drawRect(frame, framePaint);
        if (drawButton) {
            buttonPaint.setColor(0xFFE53935);
            canvas.drawCircle(frame.left, frame.top, buttonRadius, buttonPaint);
            float s = buttonRadius / 2;
            canvas.drawLine(frame.left - s, frame.top - s, frame.left + s, frame.top + s, signPaint);
            canvas.drawLine(frame.left - s, frame.top + s, frame.left + s, frame.top - s, signPaint);
        }
        // The handle is hidden only when both size and angle are locked; ACTION_DOWN uses the same
        // test, so a hidden handle cannot be grabbed.
        if (!lockSize || !lockAngle) {
            buttonPaint.setColor(0xFFFB8C00);
            canvas.drawCircle(frame.right, frame.bottom, buttonRadius, buttonPaint);
            canvas.drawCircle(frame.right, frame.bottom, buttonRadius / 2, signPaint);
        }
        canvas.restore();
    }

    /**
     * Rotates the touch point by -angle about the frame's centre, so plain axis-aligned tests
     * against frameRect match the frame drawn rotated.
     */
    private PointF unrotate(float x, float y) {
        RectF frame = frameRect();
        float[] pt = {x, y};
        Matrix m = new Matrix();
        m.setRotate(-angle, frame.centerX(), frame.centerY());
        m.mapPoints(pt);
        return new PointF(pt[0], pt[1]);
    }

    /**
     * Square hit box reaching 1.6 button radii either way from the button's centre.
     */
    private boolean near(PointF p, float cx, float cy) {
        float r = buttonRadius * 1.6f;
        return Math.abs(p.x - cx) <= r && Math.abs(p.y - cy) <= r;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                down.set(x, y);
                last.set(x, y);
                downTime = event.getEventTime();
                mode = MODE_NONE;
                if (listener != null) listener.onDown();
                // With no rect the gesture is still taken, so its up still reports a click and
                // onTouchUp.
                if (showRect.isEmpty()) {
                    return true;
                }
                // Corners are tested before the handle and the inside, and the first corner within
                // two radii wins.
                if (morphEnabled) {
                    for (int i = 0; i < corners.size(); i++) {
                        PointF c = corners.get(i);
                        if (Math.hypot(x - tranX - c.x, y - tranY - c.y) < buttonRadius * 2) {
                            corner = i;
                            mode = MODE_CORNER;
                            return true;
                        }
                    }
                }
                RectF frame = frameRect();
                PointF p = unrotate(x, y);
                // The handle is tested before the inside because its centre sits on the frame's
                // corner, where both tests could match.
                if ((!lockSize || !lockAngle) && near(p, frame.right, frame.bottom)) {
                    mode = MODE_HANDLE;
                    startRect.set(showRect);
                    // Example: angle 30 with the finger at 45 degrees from the centre gives
                    // startAngle -15; when the finger reaches 90 degrees the new angle is 75.
                    startAngle = angle - degrees(x - frame.centerX(), y - frame.centerY());
                    startDistance = (float) Math.hypot(x - frame.centerX(), y - frame.centerY());
                } else if (frame.contains(p.x, p.y)) {
                    mode = MODE_MOVE;
                }
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2 && !showRect.isEmpty() && !morphEnabled) {
                    mode = MODE_PINCH;
                    startRect.set(showRect);
                    // The pinch direction is from finger 0 to finger 1, so turning both fingers
                    // turns the clip by the same angle.
                    startAngle = angle - degrees(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
                    startDistance = (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                // Moving follows the step since the last event and keeps the angle.
                if (mode == MODE_MOVE) {
                    RectF next = new RectF(showRect);
                    next.offset(x - last.x, y - last.y);
                    applyRect(next, angle);
                } else if (mode == MODE_HANDLE && startDistance > 0) {
                    // Scale is the finger's distance from the start centre over startDistance: 100
                    // at the start and 150 now give 1.5, so a 200 by 100 startRect becomes 300 by
                    // 150 about its centre.
                    float cx = startRect.centerX() + tranX, cy = startRect.centerY() + tranY;
                    float scale = lockSize ? 1 : (float) Math.hypot(x - cx, y - cy) / startDistance;
                    float nextAngle = lockAngle ? angle : startAngle + degrees(x - cx, y - cy);
                    applyRect(scaled(startRect, scale), nextAngle);
                } else if (mode == MODE_PINCH && event.getPointerCount() >= 2 && startDistance > 0) {
                    float dx = event.getX(1) - event.getX(0), dy = event.getY(1) - event.getY(0);
                    float scale = lockSize ? 1 : (float) Math.hypot(dx, dy) / startDistance;
                    float nextAngle = lockAngle ? angle : startAngle + degrees(dx, dy);
                    applyRect(scaled(startRect, scale), nextAngle);
                } else if (mode == MODE_CORNER && corner >= 0) {
                    ArrayList<PointF> next = new ArrayList<>();
                    for (PointF c : corners) next.add(new PointF(c.x, c.y));
                    // Only the grabbed corner moves, on a copy of the list, which replaces the
                    // corners only if the listener accepts it.
                    next.get(corner).offset(x - last.x, y - last.y);
                    if (listener == null || listener.onPointFChange(next, angle)) {
                        corners.clear();
                        corners.addAll(next);
                        invalidate();
                    }
                }
                // Updated after every move, accepted or not, so the next step follows the finger
                // rather than the last kept position.
                last.set(x, y);
                return true;
            }
            case MotionEvent.ACTION_UP: {
                boolean click = event.getEventTime() - downTime < CLICK_TIME
                        && Math.hypot(x - down.x, y - down.y) < buttonRadius;
                if (click) {
                    performClick();
                    RectF frame = frameRect();
                    PointF p = unrotate(x, y);
                    // Only a click near the frame's top-left corner, after undoing the rotation
                    // and while drawButton is set, deletes; any other click goes to onClick.
                    if (drawButton && !showRect.isEmpty() && near(p, frame.left, frame.top)) {
                        if (listener != null) listener.onDelete();
                    } else if (listener != null) {
                        listener.onClick(x, y);
                    }
                }
                mode = MODE_NONE;
                corner = -1;
                if (listener != null) listener.onTouchUp();
                return true;
            }
            // Cancel ends the gesture without click or onTouchUp reports.
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                corner = -1;
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Scales about the rect's centre; a scale of 1 returns an equal rect.
     */
    private static RectF scaled(RectF rect, float scale) {
        float hw = rect.width() * scale / 2, hh = rect.height() * scale / 2;
        return new RectF(rect.centerX() - hw, rect.centerY() - hh, rect.centerX() + hw, rect.centerY() + hh);
    }

    private void applyRect(RectF rect, float newAngle) {
        // With limitArea the rect is first shifted back by its overshoot on each axis; for a view
        // 1080 wide, left -20 and right 500 shift right by 20. A rect still larger than the view
        // is dropped without asking the listener.
        if (limitArea) {
            float dx = 0, dy = 0;
            if (rect.left < 0) dx = -rect.left;
            else if (rect.right > getWidth()) dx = getWidth() - rect.right;
            if (rect.top < 0) dy = -rect.top;
            else if (rect.bottom > getHeight()) dy = getHeight() - rect.bottom;
            rect.offset(dx, dy);
            if (rect.width() > getWidth() || rect.height() > getHeight()) {
                return;
            }
        }
        if (listener == null || listener.onRectChange(rect, newAngle)) {
            showRect.set(rect);
            angle = newAngle;
            resetCorners();
            invalidate();
        }
    }

    /**
     * Direction of (dx, dy) in degrees from -180 to 180; since y grows downward, larger angles
     * turn clockwise on screen.
     */
    private static float degrees(float dx, float dy) {
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Polygon form of setData: the four corners (top-left, top-right, bottom-right, bottom-left)
     * in this view's pixels. The frame becomes their bounds and the corners are kept as given, so
     * a morphed clip shows its shape.
     */
    public void setData(ArrayList<PointF> points, float angle) {
        if (points == null || points.isEmpty()) {
            return;
        }
        // The bounds start as an empty rect at the first point and grow by union to cover every
        // point.
        RectF bounds = new RectF(points.get(0).x, points.get(0).y, points.get(0).x, points.get(0).y);
        for (PointF p : points) {
            bounds.union(p.x, p.y);
        }
        showRect.set(bounds);
        this.angle = angle;
        // The points are copied into new objects and kept as given rather than rebuilt from the
        // bounds, so the shape is shown.
        corners.clear();
        for (PointF p : points) {
            corners.add(new PointF(p.x, p.y));
        }
        invalidate();
    }
}
