/*
 * Draws a shade outside the box, its optional frame and a round mark on each corner, and turns
 * touches into box changes and listener calls. ACTION_DOWN decides what the gesture does and
 * stores it in handle. ACTION_MOVE and ACTION_UP read it, and ACTION_UP or ACTION_CANCEL reset it
 * to -1. initialize must supply non-empty bounds before the box can be moved or resized, since
 * each such step is checked against them.
 */
package com.dalrivio.lite.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The box of a watermark region over the preview (written from OSDToolFragment, its caller). The
 * crop and its bounds are in this view's pixels; getCropF gives the box as fractions of the bounds.
 * Its corner marks (drawables): 0 delete (top left), 1 edit (top right), 2 resize (bottom right).
 * Dragging inside the box moves it; a tap outside it asks for the region there (onSelect), then
 * reports the blank tap (onBlank).
 */
public class OSDCropView extends View {

    public interface ITouchListener {
        void onTouchDown();

        void onMove();

        void onTouchUp();
    }

    public interface EdgeListener {
        void onEdit();

        void onDelete();
    }

    public interface isOSDListener {
        void onSelect(float x, float y);

        void onBlank(float x, float y);
    }

    /**
     * A mark's index sets the corner it sits on and what a press on it does. The constructor adds
     * three, colored red, blue and green.
     */
    public final List<Drawable> drawables = new ArrayList<>();

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final RectF crop = new RectF();
    private final RectF bounds = new RectF();
    /**
     * 16 dp is the half-width of a corner's touch area, the side of each drawn mark, and the
     * smallest width and height a resize leaves.
     */
    private final float slop;
    private boolean drawSelectionFrame = true;
    private ITouchListener touchListener;
    private EdgeListener edgeListener;
    private isOSDListener osdListener;
    /** -1 none, 2 resizing, 4 moving, 5 outside the box */
    private int handle = -1;
    private float lastX, lastY;

    public OSDCropView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        slop = 16 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(1.5f * density);
        framePaint.setColor(Color.WHITE);
        shadePaint.setColor(0x99000000);
        int[] colors = {Color.RED, Color.BLUE, Color.GREEN};
        for (int color : colors) {
            ShapeDrawable mark = new ShapeDrawable(new OvalShape());
            mark.getPaint().setColor(color);
            drawables.add(mark);
        }
    }

    public void setTouchListener(ITouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setEdgeListener(EdgeListener edgeListener) {
        this.edgeListener = edgeListener;
    }

    public void setisOSDListener(isOSDListener osdListener) {
        this.osdListener = osdListener;
    }

    public void setOverlayShadowColor(int color) {
        shadePaint.setColor(color);
        invalidate();
    }

    public void setEnableDrawSelectionFrame(boolean enable) {
        drawSelectionFrame = enable;
        invalidate();
    }

    /**
     * The box is clipped to bounds only when the two overlap, because RectF.intersect leaves it
     * unchanged otherwise.
     */
    public void initialize(RectF crop, RectF bounds, int rotation) {
        this.bounds.set(bounds);
        this.crop.set(crop);
        this.crop.intersect(bounds);
        invalidate();
    }

    /** The box as fractions (0 to 1) of its bounds; the whole bounds while they are empty. */
    public RectF getCropF() {
        if (bounds.isEmpty()) {
            return new RectF(0, 0, 1, 1);
        }
        // For example, bounds (0,0,1000,500) and box (250,100,750,300) give (0.25,0.2,0.75,0.6).
        return new RectF((crop.left - bounds.left) / bounds.width(), (crop.top - bounds.top) / bounds.height(),
                (crop.right - bounds.left) / bounds.width(), (crop.bottom - bounds.top) / bounds.height());
    }

    private float[] corner(int index) {
        // Index 0 is (left, top), 2 is (right, bottom), and any other index is (right, top).
        return new float[]{index == 0 ? crop.left : crop.right, index == 2 ? crop.bottom : crop.top};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An empty box draws neither the shade nor the marks.
        if (crop.isEmpty()) {
            return;
        }
        // Four strips cover everything outside the box: full-width bands above and below it, then
        // left and right pieces between its top and bottom.
        canvas.drawRect(0, 0, getWidth(), crop.top, shadePaint);
        canvas.drawRect(0, crop.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, crop.top, crop.left, crop.bottom, shadePaint);
        canvas.drawRect(crop.right, crop.top, getWidth(), crop.bottom, shadePaint);
        if (drawSelectionFrame) {
            canvas.drawRect(crop, framePaint);
        }
        for (int i = 0; i < drawables.size(); i++) {
            float[] at = corner(i);
            Drawable mark = drawables.get(i);
            // Each mark is a square of side slop centered on its corner.
            mark.setBounds((int) (at[0] - slop / 2), (int) (at[1] - slop / 2), (int) (at[0] + slop / 2), (int) (at[1] + slop / 2));
            mark.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                lastX = x;
                lastY = y;
                // Corners are tried in index order, and the first within slop on both axes wins.
                // Each miss sets 4 inside the box or 5 outside it, so handle ends on the last
                // miss. With no drawables, handle keeps its old value, which is -1 after a
                // finished gesture.
                for (int i = 0; i < drawables.size(); i++) {
                    float[] at = corner(i);
                    if (Math.abs(x - at[0]) < slop && Math.abs(y - at[1]) < slop) {
                        handle = i;
                        break;
                    }
                    handle = crop.contains(x, y) ? 4 : 5;
                }
                // Delete and edit act at once and reset handle, so the rest of that gesture moves
                // nothing.
                if (handle == 0) {
                    if (edgeListener != null) edgeListener.onDelete();
                    handle = -1;
                } else if (handle == 1) {
                    if (edgeListener != null) edgeListener.onEdit();
                    handle = -1;
                } else if (handle == 5) {
                    if (osdListener != null) osdListener.onSelect(x, y);
                } else if (touchListener != null) {
                    touchListener.onTouchDown();
                }
                // Returning true on down is what makes the view receive the move and up events
                // that follow.
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                // Deltas are measured from the previous event, not from the gesture's start.
                float dx = x - lastX, dy = y - lastY;
                lastX = x;
                lastY = y;
                RectF next = new RectF(crop);
                if (handle == 4) {
                    next.offset(dx, dy);
                } else if (handle == 2) {
                    // Only right and bottom grow. With slop 48, left 100, right 200 and dx -80,
                    // right becomes max(120, 148) = 148.
                    next.right = Math.max(next.right + dx, next.left + slop);
                    next.bottom = Math.max(next.bottom + dy, next.top + slop);
                } else {
                    return true;
                }
                // A step that would leave the bounds is dropped whole, not clamped. Since lastX
                // and lastY have already moved, the box stays behind the finger by that step.
                if (bounds.contains(next)) {
                    crop.set(next);
                    invalidate();
                    if (touchListener != null) touchListener.onMove();
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // A press outside the box reports onBlank at the release point, after onSelect at
                // the press point.
                if (handle == 5) {
                    if (osdListener != null) osdListener.onBlank(x, y);
                } else if ((handle == 2 || handle == 4) && touchListener != null) {
                    touchListener.onTouchUp();
                }
                handle = -1;
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
