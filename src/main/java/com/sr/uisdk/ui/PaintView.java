/*
 * Records touch strokes as a list of paths, each with its own Paint, and redraws the whole list in
 * onDraw. A down event starts a stroke with the current colour and width, move events extend it,
 * and any other action ends it. undo drops the last stroke and clear drops all. While drawing is
 * off, touches are not consumed.
 */
package com.sr.uisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawing on the screen while recording: strokes in the chosen colour and width, undo and clear.
 */
public class PaintView extends View {

    private static class Stroke {
        final Path path = new Path();
        /**
         * Each stroke keeps its own Paint, so later colour or width changes affect only strokes
         * begun afterwards.
         */
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    private final List<Stroke> strokes = new ArrayList<>();
    private Stroke current;
    /**
     * Colour and width are read only on ACTION_DOWN, when a new stroke's Paint is built.
     */
    private int paintColor = 0xFFFF0000;
    private float strokeWidth = 13;
    private boolean canDraw = true;

    public PaintView(Context context) {
        super(context);
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPaintColor(int color) {
        paintColor = color;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
    }

    public void setCanDraw(boolean canDraw) {
        this.canDraw = canDraw;
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    public void clear() {
        strokes.clear();
        // Dropping current also stops a stroke in progress from being extended by later move
        // events.
        current = null;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canDraw) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setColor(paintColor);
                paint.setStrokeWidth(strokeWidth);
                current = new Stroke(paint);
                current.path.moveTo(x, y);
                // The stroke joins the list at once, so it is drawn while the finger is still
                // moving.
                strokes.add(current);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.path.lineTo(x, y);
                }
                break;
            default:
                // Up, cancel and any other action end the stroke; a move that comes without a new
                // down is ignored.
                current = null;
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Strokes are drawn in list order, so later strokes cover earlier ones.
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
    }
}
