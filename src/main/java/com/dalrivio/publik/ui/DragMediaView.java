/*
 * Keeps one picture's frame in px of its parent, stored unrotated and drawn rotated by a fixed
 * angle about its own center. Touches are rotated back the same way, so hit tests for the frame
 * and its corner buttons run against the plain rectangle. A drag inside offsets the frame and
 * reports each change. getSrcRectF turns the frame into shares of the parent size.
 */
package com.dalrivio.publik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.FlipType;

/**
 * The frame drawn over one picture of a preview, in a parent of the given size: dragging inside
 * it moves the picture. With its controls shown, its corners are buttons: top left deletes, top
 * right copies, bottom left flips (the delete button only when enabled by setCDeleBtn).
 */
public class DragMediaView extends View {
    /**
     * Width then height; getSrcRectF divides by them, so a zero entry gives infinite or NaN
     * shares.
     */
    private final int[] parentSize;
    /**
     * A copy of dstRect in the unrotated frame's axes; only drags change it.
     */
    private final RectF frame;
    private final int rotateAngle;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Buttons are drawn with half this as radius but hit within this full distance on each axis,
     * so the touch zone is wider than the circle.
     */
    private final int buttonSize = CoreUtils.dpToPixel(24);
    private boolean deleteButton;
    private boolean showControl;
    private boolean control;
    private onDelListener delListener;
    private OnTouchListener touchListener;
    private float lastX, lastY;
    private boolean dragging;

    public DragMediaView(Context context, int angle, int[] size, Rect dstRect, FlipType flipType) {
        super(context);
        parentSize = size;
        frame = new RectF(dstRect);
        rotateAngle = angle;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(CoreUtils.dpToPixel(1.5f));
        paint.setColor(Color.WHITE);
    }

    public void setCDeleBtn(boolean show) {
        deleteButton = show;
    }

    public void setShowControl(boolean show) {
        showControl = show;
        invalidate();
    }

    /** Whether touches move the frame and press its buttons. */
    public void setControl(boolean control) {
        this.control = control;
    }

    public void setDelListener(onDelListener listener) {
        delListener = listener;
    }

    public void setTouchListener(OnTouchListener listener) {
        touchListener = listener;
    }

    /** The frame as a share of the parent (0..1 on each side). */
    public RectF getSrcRectF() {
        // A parent of 1000x500 and a frame of (250,100,750,400) give (0.25,0.2,0.75,0.8).
        return new RectF(frame.left / parentSize[0], frame.top / parentSize[1],
                frame.right / parentSize[0], frame.bottom / parentSize[1]);
    }

    public Point getCenter() {
        return new Point((int) frame.centerX(), (int) frame.centerY());
    }

    public int getRotateAngle() {
        return rotateAngle;
    }

    /**
     * With delListener gone the corner buttons are no longer checked, and drags report to no one.
     */
    public void recycle() {
        delListener = null;
        touchListener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Frame and buttons turn together about the frame's center; restore undoes this for
        // anything drawn after.
        canvas.rotate(rotateAngle, frame.centerX(), frame.centerY());
        canvas.drawRect(frame, paint);
        if (showControl) {
            int r = buttonSize / 2;
            if (deleteButton) {
                canvas.drawCircle(frame.left, frame.top, r, paint);
            }
            canvas.drawCircle(frame.right, frame.top, r, paint);
            canvas.drawCircle(frame.left, frame.bottom, r, paint);
        }
        canvas.restore();
    }

    private boolean near(float x, float y, float cx, float cy) {
        return Math.abs(x - cx) <= buttonSize && Math.abs(y - cy) <= buttonSize;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on the down leaves the whole gesture to the views beneath.
        if (!control) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                float[] pt = {x, y};
                // Rotating by the opposite angle about the same center undoes the drawing
                // rotation: at 90 degrees about (100,100), a touch at (100,150) maps to (150,100),
                // the frame's right edge.
                Matrix inverse = new Matrix();
                inverse.setRotate(-rotateAngle, frame.centerX(), frame.centerY());
                inverse.mapPoints(pt);
                // Delete, copy and flip are tried in that order, so on a frame small enough for
                // two zones to overlap, the first match wins.
                if (showControl && delListener != null) {
                    if (deleteButton && near(pt[0], pt[1], frame.left, frame.top)) {
                        delListener.onDelete(this);
                        return true;
                    }
                    if (near(pt[0], pt[1], frame.right, frame.top)) {
                        delListener.onCopy();
                        return true;
                    }
                    if (near(pt[0], pt[1], frame.left, frame.bottom)) {
                        delListener.onFlip();
                        return true;
                    }
                }
                // A miss is not consumed, so the rest of the gesture goes elsewhere.
                if (!frame.contains(pt[0], pt[1])) {
                    return false;
                }
                dragging = true;
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // The raw screen delta is used, not the rotated one: the rotation pivots on
                    // the frame's own center, so moving the frame carries the pivot with it.
                    frame.offset(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                    if (touchListener != null) {
                        touchListener.onRectChange();
                    }
                }
                // After a button press dragging stays false, so moves are not consumed.
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a real drag reports its end; a button press does not.
                if (dragging && touchListener != null) {
                    touchListener.onTouchUp();
                }
                dragging = false;
                return true;
            default:
                return dragging;
        }
    }

    public interface onDelListener {
        void onFlip();

        void onDelete(DragMediaView view);

        void onCopy();
    }

    public interface OnTouchListener {
        void onRectChange();

        void onTouchUp();
    }
}
