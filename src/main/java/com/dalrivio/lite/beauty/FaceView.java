/*
 * Overlay view that draws face boxes over a movable, zoomable content rectangle and lets the user
 * pan, pinch and tap to focus a face. faceRect is the content's rectangle in view pixels, and each
 * face from the OnDragListener is a fraction of it, mapped to pixels for drawing and hit-testing.
 * One-finger drags shift faceRect from where the touch began, and two-finger moves scale it about
 * the fingers' midpoint within size limits. A confirmed single tap centres and enlarges the tapped
 * face. Changes are reported through onFaceMoved or onFaceSelected.
 */
package com.dalrivio.lite.beauty;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.dalrivio.lite.R;

import java.util.List;

public class FaceView extends View {
    /**
     * Rectangle of the content in view pixels; face boxes are expressed relative to it, and
     * gestures move and scale it.
     */
    public RectF faceRect;
    /**
     * Scratch rectangle reused while drawing and on taps, so no rectangle is allocated per face.
     */
    public final RectF displayRect = new RectF();
    public Matrix matrix;
    public Paint paint;

    public OnDragListener dragListener;
    /**
     * When true, a drag cannot carry the rectangle fully off the view.
     */
    public boolean limitArea = true;

    public GestureDetector gestureDetector;

    public boolean drawFace;
    public int color;

    public FaceView(Context context) {
        super(context, null);
        init(context);
    }

    public FaceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FaceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        faceRect = new RectF();
        matrix = new Matrix();
        paint = new Paint();

        paint.setAntiAlias(true);
        paint.setStrokeWidth(3);

        color = Color.parseColor("#9A000000");
        gestureDetector = new GestureDetector(context, new MyGestureDetector());
    }

    public boolean isDrawFace() {
        return drawFace;
    }

    /**
     * Highlighted face position; -1 means none until setDrawFace or a tap picks one.
     */
    public int index = -1;

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Face boxes arrive as fractions of faceRect, e.g. a face left of 0.25 over a faceRect
        // with left 100 and width 400 is drawn at x = 0.25*400+100 = 200. The face at index is
        // drawn in the accent colour, and the others are drawn in white.
        if (drawFace) {
            if (dragListener != null && faceRect != null) {
                List<RectF> faces = dragListener.getFaces();
                if (faces == null || faces.size() <= 0) {
                    return;
                }
                paint.setStyle(Paint.Style.STROKE);
                for (int i = 0; i < faces.size(); i++) {
                    RectF face = faces.get(i);
                    if (i == index) {
                        paint.setColor(getResources().getColor(R.color.velite_colorAccent));
                    } else {
                        paint.setColor(getResources().getColor(com.dalrivio.publik.R.color.white));
                    }
                    if (face != null) {
                        displayRect.set(face.left * faceRect.width() + faceRect.left,
                                face.top * faceRect.height() + faceRect.top,
                                face.right * faceRect.width() + faceRect.left,
                                face.bottom * faceRect.height() + faceRect.top);
                        canvas.drawRect(displayRect, paint);
                    }
                }
            }
        }

    }

    /**
     * Touch start point and faceRect snapshot; drags and pinches are applied to these
     * gesture-start values rather than step by step.
     */
    public final PointF downPoint = new PointF();
    public final RectF startRect = new RectF();

    /**
     * Finger spacing when the pinch began, the denominator of the scale.
     */
    public double lastDistance;

    /**
     * Pinch pivot: the centre between the first two pointers, falling back to startRect's centre
     * when the pointer check fails.
     */
    public final float[] midPoint(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        int index1 = 0;
        int index2 = 1;
        if (index1 <= pointerCount && index2 <= pointerCount) {
            float cx = Math.abs(event.getX(index1)
                    + (int) event.getX(index2)) / 2.0f;
            float cy = Math.abs(event.getY(index1)
                    + (int) event.getY(index2)) / 2.0f;
            return new float[]{cx, cy};
        } else {
            return new float[]{startRect.centerX(), startRect.centerY()};
        }
    }

    /**
     * Distance between the first two pointers with coordinates cut to whole pixels, e.g. (0,0) and
     * (3,4) give 5; the fallback returns lastDistance.
     */
    public final double spacing(MotionEvent event) {

        int pointerCount = event.getPointerCount();
        int index1 = 0;
        int index2 = 1;
        if (index1 <= pointerCount && index2 <= pointerCount) {
            int x = Math.abs((int) event.getX(index1)
                    - (int) event.getX(index2));
            int y = Math.abs((int) event.getY(index1)
                    - (int) event.getY(index2));
            return Math.sqrt(x * x + y * y);
        } else {
            return lastDistance;
        }
    }

    /**
     * Set when a second finger lands and cleared on the next one-finger down. While it is set,
     * one-finger moves and ups are ignored, so lifting a finger after a pinch does not shift the
     * rectangle by an offset from the old touch start.
     */
    public boolean scaling = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener the view takes no touches; otherwise onMove is sent for every event
        // before it is handled.
        if (dragListener == null) {
            return false;
        } else {
            dragListener.onMove();
        }
        // Every event goes to the gesture detector so single taps can be confirmed alongside the
        // manual drag and pinch handling.
        gestureDetector.onTouchEvent(event);
        int pointerCount = event.getPointerCount();
        int action = event.getAction();
        float width = getWidth();
        float height = getHeight();
        if (pointerCount == 2) {
            if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
                scaling = true;
                startRect.set(faceRect);
                lastDistance = spacing(event);
            } else {
                if (action == MotionEvent.ACTION_MOVE) {
                    float scale;
                    double newScale = spacing(event);
                    // Scale is relative to the pinch start, e.g. fingers going from 100 px to 150
                    // px apart give 1.5, applied to startRect about the current midpoint.
                    scale = (float) (newScale / lastDistance);

                    matrix.reset();
                    matrix.postScale(scale, scale, midPoint(event)[0], midPoint(event)[1]);
                    matrix.mapRect(faceRect, startRect);

                    // Keeps size between 5% and 600% of the view while holding aspect ratio and
                    // centre, applying at most one bound per move. In a 1080-px-wide view, a
                    // 30-px-wide result becomes 54 px wide and 54 / aspectRatio tall.
                    float aspectRatio = faceRect.width() / faceRect.height();
                    if (faceRect.width() < width * 0.05f) {
                        float newWidth = width * 0.05f;
                        faceRect.set(faceRect.centerX() - newWidth / 2, faceRect.centerY() - newWidth / aspectRatio / 2,
                                faceRect.centerX() + newWidth / 2, faceRect.centerY() + newWidth / aspectRatio / 2);
                    } else if (faceRect.height() < height * 0.05f) {
                        float newHeight = height * 0.05f;
                        faceRect.set(faceRect.centerX() - newHeight * aspectRatio / 2, faceRect.centerY() - newHeight / 2,
                                faceRect.centerX() + newHeight * aspectRatio / 2, faceRect.centerY() + newHeight / 2);
                    } else if (faceRect.width() > width * 6.0f) {
                        float newWidth = width * 6.0f;
                        faceRect.set(faceRect.centerX() - newWidth / 2, faceRect.centerY() - newWidth / aspectRatio / 2,
                                faceRect.centerX() + newWidth / 2, faceRect.centerY() + newWidth / aspectRatio / 2);
                    } else if (faceRect.height() > height * 6.0f) {
                        float newHeight = height * 6.0f;
                        faceRect.set(faceRect.centerX() - newHeight * aspectRatio / 2, faceRect.centerY() - newHeight / 2,
                                faceRect.centerX() + newHeight * aspectRatio / 2, faceRect.centerY() + newHeight / 2);
                    }
                    dragListener.onFaceMoved(faceRect);
                }
            }
            // Every two-finger event is consumed and redrawn, including a finger lifting.
            invalidate();
            return true;

        } else if (pointerCount == 1) {
            switch (action) {
                // A new one-finger gesture snapshots faceRect so moves can offset from it.
                case MotionEvent.ACTION_DOWN:
                    downPoint.set(event.getX(), event.getY());
                    startRect.set(faceRect);
                    scaling = false;
                    invalidate();
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (scaling) {
                        return false;
                    }
                    invalidate();
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (scaling) {
                        return false;
                    }
                    // Offset from the touch start applied to the snapshot, e.g. a start of
                    // (200,300) and a current point of (230,280) move startRect 30 px right and 20
                    // px up.
                    float dx = event.getX() - downPoint.x;
                    float dy = event.getY() - downPoint.y;
                    faceRect.set(startRect.left + dx, startRect.top + dy, startRect.right + dx, startRect.bottom + dy);

                    // keep the rectangle from leaving the view, one edge at a time
                    if (limitArea) {
                        // At least one pixel stays inside the view, e.g. a left edge of 1100 in a
                        // 1080-wide view gives offsetX 21, so the edge ends at 1079.
                        if (faceRect.left > width - 1) {
                            float offsetX = faceRect.left - width + 1;
                            faceRect.set(faceRect.left - offsetX, faceRect.top, faceRect.right - offsetX, faceRect.bottom);
                        } else if (faceRect.right < 1) {
                            float offsetX = faceRect.right - 1;
                            faceRect.set(faceRect.left - offsetX, faceRect.top, faceRect.right - offsetX, faceRect.bottom);
                        } else if (faceRect.top > height - 1) {
                            float offsetY = faceRect.top - height + 1;
                            faceRect.set(faceRect.left, faceRect.top - offsetY, faceRect.right, faceRect.bottom - offsetY);
                        } else if (faceRect.bottom < 1) {
                            float offsetY = faceRect.bottom - 1;
                            faceRect.set(faceRect.left, faceRect.top - offsetY, faceRect.right, faceRect.bottom - offsetY);
                        }
                    }
                    // The listener's result decides whether the move took effect; only then is the
                    // view redrawn.
                    if (dragListener.onFaceMoved(faceRect)) {
                        invalidate();
                    }
                    break;
            }
        } else {
            // Three or more fingers are not handled.
            return false;
        }
        return true;
    }

    /**
     * 设置矩形
     */
    public void setData(RectF rectF) {
        // A null rectangle keeps the current one but still redraws.
        if (rectF != null) {
            faceRect.set(rectF);
        }
        invalidate();
    }

    /**
     * Turning drawing on selects face 0 when none is chosen and reports it with a null rectangle.
     * The listener must already be set, since it is called without a check.
     */
    public void setDrawFace(boolean drawFace) {
        this.drawFace = drawFace;
        if (drawFace) {
            if (index < 0) {
                index = 0;
            }
            dragListener.onFaceSelected(null, index);
        }
        invalidate();
    }

    public void setIndex(int index) {
        this.index = index;
        invalidate();
    }

    public void setLimitArea(boolean limitArea) {
        this.limitArea = limitArea;
    }

    public void setListener(OnDragListener listener) {
        this.dragListener = listener;
    }

    /**
     * Supplies faces as fractions of faceRect and receives moves and selections; the boolean from
     * onFaceMoved controls the redraw after a drag.
     */
    public interface OnDragListener {
        void onMove();

        boolean onFaceMoved(RectF rectF);

        void onFaceSelected(RectF rectF, int index);

        List<RectF> getFaces();
    }

    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            if (drawFace) {
                if (dragListener == null || faceRect == null) {
                    return true;
                }
                List<RectF> faces = dragListener.getFaces();
                if (faces == null) {
                    return true;
                }
                // The tap is turned into faceRect fractions, the frame the faces use, and the
                // first face that contains it is chosen.
                float clickX = (event.getX() - faceRect.left) / faceRect.width();
                float clickY = (event.getY() - faceRect.top) / faceRect.height();
                for (int i = 0; i < faces.size(); i++) {
                    RectF rectF = faces.get(i);
                    if (rectF != null && rectF.contains(clickX, clickY)) {
                        displayRect.set(rectF.left * faceRect.width() + faceRect.left,
                                rectF.top * faceRect.height() + faceRect.top,
                                rectF.right * faceRect.width() + faceRect.left,
                                rectF.bottom * faceRect.height() + faceRect.top);
                        // Moves the face centre to the view centre, then scales about that centre
                        // so the face spans half the view on its limiting side, capped at 6. In a
                        // 1080x1920 view, the view ratio 0.5625 is below a square face's 1, so
                        // width governs and a 200-px face scales by 540/200 = 2.7.
                        float tx = getWidth() / 2.0f - displayRect.centerX();
                        float ty = getHeight() / 2.0f - displayRect.centerY();
                        float newSize, oldSize;
                        if (getWidth() * 1.0f / getHeight() > displayRect.width() / displayRect.height()) {
                            newSize = getHeight() * 0.5f;
                            oldSize = displayRect.height();
                        } else {
                            newSize = getWidth() * 0.5f;
                            oldSize = displayRect.width();
                        }
                        float scale = newSize / oldSize;
                        if (scale > 6) {
                            scale = 6;
                        }
                        matrix.reset();
                        matrix.postTranslate(tx, ty);
                        matrix.postScale(scale, scale, getWidth() / 2.0f, getHeight() / 2.0f);
                        // The same transform is applied to faceRect itself, so the content and
                        // every face box move together.
                        matrix.mapRect(faceRect, faceRect);
                        setIndex(i);
                        dragListener.onFaceSelected(faceRect, i);
                        break;
                    }
                }

                return true;
            }
            // Taps are consumed even when faces are hidden or none is hit.
            return true;
        }
    }
}
