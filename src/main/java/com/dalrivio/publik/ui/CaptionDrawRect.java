/*
 * Draws the selected caption's outline as a closed path through its corner points while the UI is
 * visible, and turns touches into edits or taps. A down inside the points' bounding box starts an
 * edit. Each move past a 10 px slop then offsets every point by the finger's delta and reports the
 * new bounding box with the stored angle. An up that never passed the slop reports a tap at its
 * position.
 */
package com.dalrivio.publik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * Outlines the selected caption: the four corner points (already rotated) joined as a polygon.
 * Dragging inside the outline moves it and reports the new box; a tap reports where it landed.
 */
public class CaptionDrawRect extends View {

    /** A tap on the canvas (px of this view). */
    public interface onClickListener {
        void onClick(float x, float y);
    }

    /** The outline's buttons: delete, align, edit. */
    public interface OnUIClickListener {
        void onDelete();

        void onAlign(int align);

        void onEdit();
    }

    /** A drag of the outline; the rect is in px of this view. */
    public interface OnTouchListener {
        void onDown();

        void onMove();

        void onUp();

        boolean onRectChange(RectF rect, float angle);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF showRect = new RectF();
    /**
     * These are the caller's own PointF objects, and a drag offsets them in place; null or fewer
     * than four means nothing is drawn and no touch starts an edit.
     */
    private List<PointF> points;
    /**
     * Only passed on to onRectChange; drawing uses the points as given.
     */
    private float angle;
    private boolean visibleUI;
    private boolean showControl;
    private boolean canvasEditBtn;
    private onClickListener clickListener;
    private OnUIClickListener uiClickListener;
    private OnTouchListener touchListener;
    /**
     * Down position, the anchor for the 10 px slop test.
     */
    private float downX;
    private float downY;
    /**
     * Where the last offset left off, so each move shifts the points by its own delta.
     */
    private float lastX;
    private float lastY;
    private boolean moved;
    /** True while the caption box is being edited (dragged) on the canvas. */
    public boolean editing;

    public CaptionDrawRect(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
    }

    /**
     * Listeners survive a reset; release clears them as well.
     */
    public void reset() {
        points = null;
        editing = false;
        visibleUI = false;
        showControl = false;
        invalidate();
    }

    public void release() {
        clickListener = null;
        uiClickListener = null;
        touchListener = null;
        reset();
    }

    public void setShowRect(RectF rect) {
        showRect.set(rect);
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setDrawRect(List<PointF> points) {
        this.points = points;
        invalidate();
    }

    public List<PointF> getList() {
        return points;
    }

    public void setVisibleUI(boolean visible) {
        visibleUI = visible;
        invalidate();
    }

    public boolean isVisibleUI() {
        return visibleUI;
    }

    public void setShowControl(boolean show) {
        showControl = show;
        invalidate();
    }

    public boolean isShowControl() {
        return showControl;
    }

    public void setIsCanvasEditBtn(boolean show) {
        canvasEditBtn = show;
    }

    public void setClickListener(onClickListener listener) {
        clickListener = listener;
    }

    public void SetOnAlignClickListener(OnUIClickListener listener) {
        uiClickListener = listener;
    }

    public void SetOnTouchListener(OnTouchListener listener) {
        touchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                // The hit test uses the bounding box of the corners, so for a diamond
                // (50,0),(100,50),(50,100),(0,50) a touch at (5,5) starts an edit though it lies
                // outside the outline.
                editing = visibleUI && contains(x, y);
                if (editing && touchListener != null) {
                    touchListener.onDown();
                }
                // Always consumed, even outside the outline, so the up event still arrives to
                // report a tap.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Down at (100,100): a move to (105,108) stays within the slop, (112,100) sets
                // moved, which then holds until the next down.
                if (Math.abs(x - downX) > 10 || Math.abs(y - downY) > 10) {
                    moved = true;
                }
                // On the first move past the slop, lastX still holds the down point, so that move
                // shifts the points the whole distance, 12 px in the example above.
                if (editing && moved && points != null) {
                    for (PointF point : points) {
                        point.offset(x - lastX, y - lastY);
                    }
                    lastX = x;
                    lastY = y;
                    invalidate();
                    if (touchListener != null) {
                        touchListener.onMove();
                        // The box is rebuilt from the moved points; the returned boolean is not
                        // used.
                        touchListener.onRectChange(bounds(), angle);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (editing && touchListener != null) {
                    touchListener.onUp();
                }
                editing = false;
                // A tap is any gesture that never passed the slop, whether or not it started an
                // edit.
                if (!moved) {
                    performClick();
                    if (clickListener != null) {
                        clickListener.onClick(x, y);
                    }
                }
                return true;
            // A cancel ends an edit like an up but never counts as a tap.
            case MotionEvent.ACTION_CANCEL:
                if (editing && touchListener != null) {
                    touchListener.onUp();
                }
                editing = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private boolean contains(float x, float y) {
        return points != null && points.size() >= 4 && bounds().contains(x, y);
    }

    private RectF bounds() {
        // Seeded from the first point so the box is not stretched to the origin, as an empty RectF
        // would be; needs at least one point.
        RectF rect = new RectF(points.get(0).x, points.get(0).y, points.get(0).x, points.get(0).y);
        for (PointF point : points) {
            rect.union(point.x, point.y);
        }
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!visibleUI || points == null || points.size() < 4) {
            return;
        }
        path.reset();
        path.moveTo(points.get(0).x, points.get(0).y);
        // Corners are joined in list order and closed back to the first.
        for (int i = 1; i < points.size(); i++) {
            path.lineTo(points.get(i).x, points.get(i).y);
        }
        path.close();
        canvas.drawPath(path, paint);
    }
}
