/*
 * Records touch strokes as a list of path-and-paint pairs and redraws the whole list on each
 * frame. ACTION_DOWN appends a stroke whose paint is built from the current colour, width and
 * eraser setting. ACTION_MOVE extends the stroke's path, or in graph mode rebuilds it as a shape,
 * and ACTION_UP ends it and notifies the listener. Undo, reset and the PNG export all use the same
 * list, so they see the same strokes in the same order.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The graffiti board over the preview: free-hand strokes (DOODLE_MODE) or shapes drawn from the
 * press to the release point (GRAPH_MODE: a rectangle or an arrow), in the set colour and width,
 * or erasing. Each finished stroke is reported; strokes can be undone one by one, and the board
 * saved as a transparent PNG.
 */
public class DoodleView extends View {

    public enum MODE {
        DOODLE_MODE, GRAPH_MODE
    }

    public enum GRAPH_TYPE {
        RECT, ARROW
    }

    public interface OnDrawClick {
        /** A stroke was finished. */
        void onDraw();
    }

    private static class Stroke {
        final Path path;
        final Paint paint;

        Stroke(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
        }
    }

    /**
     * Strokes are drawn in list order, so an eraser stroke clears only strokes before it, and
     * undoing the eraser stroke brings them back.
     */
    private final ArrayList<Stroke> strokes = new ArrayList<>();
    private MODE mode = MODE.DOODLE_MODE;
    private GRAPH_TYPE graphType = GRAPH_TYPE.RECT;
    private boolean eraser = false;
    private boolean editable = true;
    private int paintColor = Color.RED;
    /**
     * Applies only to strokes started after the change, because each stroke copies it into its own
     * paint.
     */
    private float paintWidth;
    private OnDrawClick onDrawClick;

    /**
     * The path of the stroke being drawn, which is also the last entry in strokes; it is null
     * between gestures.
     */
    private Path currentPath;
    private float startX;
    private float startY;

    public DoodleView(Context context) {
        this(context, null);
    }

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 5 dp converted to pixels: at density 3 this gives 15 px.
        paintWidth = 5 * context.getResources().getDisplayMetrics().density;
        // The software layer gives the view its own bitmap, so CLEAR eraser strokes remove only
        // board pixels and leave what lies under the view visible.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setMode(MODE mode) {
        this.mode = mode;
    }

    public void setGraphType(GRAPH_TYPE graphType) {
        this.graphType = graphType;
    }

    public void setEraser(boolean eraser) {
        this.eraser = eraser;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setPaintColor(int color) {
        this.paintColor = color;
    }

    public void setPaintWidth(float width) {
        this.paintWidth = width;
    }

    public float getPaintWidth() {
        return paintWidth;
    }

    public void setOnDrawClick(OnDrawClick onDrawClick) {
        this.onDrawClick = onDrawClick;
    }

    /** Undoes the last stroke. */
    public void revoke() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    /** How many strokes can be undone. */
    public int getRevokeSize() {
        // Counts every stroke, including eraser strokes and strokes started without any move.
        return strokes.size();
    }

    public boolean isEmpty() {
        return strokes.isEmpty();
    }

    public void reset() {
        strokes.clear();
        // Dropping the current path means that later moves of a gesture begun before the reset add
        // nothing.
        currentPath = null;
        invalidate();
    }

    /**
     * Writes the board, at this view's size, to a PNG file.
     */
    public void save(String path) {
        // A view that has not been laid out has no size, so nothing is written.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // A new ARGB_8888 bitmap starts fully transparent, and only the strokes are drawn onto it
        // (no background), so erased areas stay transparent in the PNG.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawStrokes(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // Write failures are only logged; the caller is not told.
            e.printStackTrace();
        } finally {
            // Recycled in every case, after compress has finished with the bitmap.
            bitmap.recycle();
        }
    }

    private Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(paintWidth);
        if (eraser) {
            // CLEAR ignores colour and makes every covered pixel transparent across the stroke's
            // width.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setColor(paintColor);
        }
        return paint;
    }

    private void drawStrokes(Canvas canvas) {
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStrokes(canvas);
    }

    private void shapeTo(Path path, float x, float y) {
        // The path is reset on every move, so only the shape up to the latest point remains.
        path.reset();
        if (graphType == GRAPH_TYPE.RECT) {
            // min and max let the drag go in any direction and still give a rectangle with left
            // below right and top below bottom.
            path.addRect(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y), Path.Direction.CW);
        } else {
            path.moveTo(startX, startY);
            path.lineTo(x, y);
            // The arrow head is four stroke widths long, and each barb is 30 degrees (PI/6) off
            // the reversed shaft. With width 15, dragging straight right (angle 0) gives a head of
            // 60 and barb ends near (x-52, y+30) and (x-52, y-30).
            double angle = Math.atan2(y - startY, x - startX);
            float head = paintWidth * 4;
            path.moveTo(x, y);
            path.lineTo((float) (x - head * Math.cos(angle - Math.PI / 6)), (float) (y - head * Math.sin(angle - Math.PI / 6)));
            path.moveTo(x, y);
            path.lineTo((float) (x - head * Math.cos(angle + Math.PI / 6)), (float) (y - head * Math.sin(angle + Math.PI / 6)));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editable) {
            // Returning false leaves the whole gesture to the views below.
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = x;
                startY = y;
                currentPath = new Path();
                currentPath.moveTo(x, y);
                // The stroke is added on press so it is drawn live while the finger moves; a tap
                // with no move still adds an undoable stroke.
                strokes.add(new Stroke(currentPath, newPaint()));
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    // The eraser always draws freehand, even in graph mode.
                    if (mode == MODE.GRAPH_MODE && !eraser) {
                        shapeTo(currentPath, x, y);
                    } else {
                        currentPath.lineTo(x, y);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Lets accessibility services see the gesture as a click.
                performClick();
                // The listener is told only when a stroke is still in progress, so nothing is
                // reported after a reset or a cancel.
                if (currentPath != null) {
                    currentPath = null;
                    if (onDrawClick != null) {
                        onDrawClick.onDraw();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // The cancelled stroke stays in the list but is never reported.
                currentPath = null;
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
