package com.pelvovik.ui.mask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.alvaza.BaseVirtual;
import com.alvaza.models.MaskObject;
import com.pelvovik.ui.DragBorderLineView;

/**
 * Draws a mask's outline and its handles over the preview, and turns touches into changes of
 * the mask's key frame. Coordinates: viewRect is the preview in pixels, maskRect the media's
 * area in it (0 to 1); the key frame's centre is -1 to 1 and its size a fraction of maskRect.
 * Subclasses draw the shape and its handles; the canvas is already turned by {@link #rotation}
 * about {@link #centerPoint}.
 * <p>
 * Handle modes: 0 drags the whole mask, 1 the corner radius, 2 the height (top handle), 3 the
 * width (right handle), 4 rotates and scales (rotate handle).
 */
public abstract class MaskRender {
    public final Context context;
    public final RectF viewRect = new RectF();
    public final RectF maskRect = new RectF();
    public final PointF centerPoint = new PointF();
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Bitmap rotateBitmap;
    public final Bitmap cornerBitmap;
    public final Bitmap topBitmap;
    public final Bitmap rightBitmap;
    public final RectF rotateRect = new RectF();
    public final RectF cornerRect = new RectF();
    public final RectF topRect = new RectF();
    public final RectF rightRect = new RectF();
    /**
     * The touch that started the gesture, turned back by {@link #rotation}.
     */
    public final float[] touchPoint = new float[2];

    public MaskObject.KeyFrame keyFrame;
    public MaskObject.KeyFrame startKeyFrame;
    public DragBorderLineView borderLineView;
    /**
     * Turn of the media the mask sits on (degrees), from init.
     */
    public int displayAngle;
    /**
     * Turn of the drawn mask: the media's plus the key frame's (degrees).
     */
    public float rotation;
    public int handleMode;
    public float downX, downY;
    public double startDistance;
    public float startAngle;
    public boolean isScaling;

    public MaskRender(Context context) {
        this.context = context;
        float density = context.getResources().getDisplayMetrics().density;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(2 * density);
        int size = Math.round(24 * density);
        rotateBitmap = createHandle(size, 0);
        cornerBitmap = createHandle(size, 1);
        topBitmap = createHandle(size, 2);
        rightBitmap = createHandle(size, 3);
    }

    /**
     * A round handle icon: a turning arc (0), a corner (1), an up-down (2) or left-right (3)
     * arrow.
     */
    private static Bitmap createHandle(int size, int kind) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size / 12f);
        float a = size / 4f;
        Path path = new Path();
        if (kind == 0) {
            canvas.drawArc(new RectF(a, a, size - a, size - a), 30, 270, false, paint);
        } else if (kind == 1) {
            path.moveTo(a, size - a);
            path.lineTo(a, a);
            path.lineTo(size - a, a);
        } else if (kind == 2) {
            path.moveTo(r, a);
            path.lineTo(r, size - a);
        } else {
            path.moveTo(a, r);
            path.lineTo(size - a, r);
        }
        canvas.drawPath(path, paint);
        return bitmap;
    }

    /**
     * @param showRect  the media's area in the preview (0 to 1)
     * @param viewRect  the preview (pixels)
     * @param angle     turn of the media (degrees)
     */
    public void init(RectF showRect, RectF viewRect, int angle) {
        this.maskRect.set(showRect);
        this.viewRect.set(viewRect);
        this.displayAngle = angle;
        if (keyFrame == null) {
            keyFrame = new MaskObject.KeyFrame();
        }
    }

    public void setDragBorderLineView(DragBorderLineView borderLineView) {
        this.borderLineView = borderLineView;
    }

    public MaskObject.KeyFrame getKeyFrame() {
        return keyFrame;
    }

    public void setKeyFrame(MaskObject.KeyFrame keyFrame) {
        this.keyFrame = keyFrame;
    }

    public abstract void drawShape(Canvas canvas);

    public abstract void drawHandles(Canvas canvas);

    public boolean isScalable() {
        return false;
    }

    public boolean isRotatable() {
        return false;
    }

    /**
     * The key frame's centre in view pixels.
     */
    public void updateCenter() {
        if (keyFrame == null) {
            return;
        }
        PointF center = keyFrame.getCenter();
        centerPoint.set(((center.x + 1) / 2 * maskRect.width() + maskRect.left) * viewRect.width(),
                ((center.y + 1) / 2 * maskRect.height() + maskRect.top) * viewRect.height());
        rotation = displayAngle + keyFrame.getAngle();
    }

    public void draw(Canvas canvas) {
        if (keyFrame == null || viewRect.isEmpty()) {
            return;
        }
        updateCenter();
        canvas.save();
        canvas.rotate(rotation, centerPoint.x, centerPoint.y);
        drawShape(canvas);
        drawHandles(canvas);
        canvas.restore();
    }

    /**
     * Which handle the touch at (downX, downY) is on; sets handleMode.
     */
    public void detectHandle() {
        float[] p = mapTouch(downX, downY, -rotation);
        touchPoint[0] = p[0];
        touchPoint[1] = p[1];
        if (!rotateRect.isEmpty() && rotateRect.contains(p[0], p[1])) {
            handleMode = 4;
        } else if (!cornerRect.isEmpty() && cornerRect.contains(p[0], p[1])) {
            handleMode = 1;
        } else if (!topRect.isEmpty() && topRect.contains(p[0], p[1])) {
            handleMode = 2;
        } else if (!rightRect.isEmpty() && rightRect.contains(p[0], p[1])) {
            handleMode = 3;
        } else {
            handleMode = 0;
        }
    }

    /**
     * (x, y) turned by angle degrees about the centre.
     */
    public float[] mapTouch(float x, float y, float angle) {
        double rad = Math.toRadians(angle);
        float dx = x - centerPoint.x, dy = y - centerPoint.y;
        float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
        return new float[]{centerPoint.x + dx * cos - dy * sin, centerPoint.y + dx * sin + dy * cos};
    }

    public double distanceTo(float x, float y) {
        return Math.hypot(x - centerPoint.x, y - centerPoint.y);
    }

    /**
     * Degrees the line from the centre has turned between the down point and (x, y).
     */
    public float angleTo(float x, float y) {
        double now = Math.atan2(y - centerPoint.y, x - centerPoint.x);
        double down = Math.atan2(downY - centerPoint.y, downX - centerPoint.x);
        return (float) Math.toDegrees(now - down);
    }

    public double touchDistance(MotionEvent event) {
        return Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    public float touchAngle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    private void showGuides(boolean vertical, boolean horizontal) {
        if (borderLineView != null) {
            borderLineView.drawVerLine(vertical);
            borderLineView.drawHorLine(horizontal);
        }
    }

    /**
     * Moves, turns and sizes the key frame; true when the event was used.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (keyFrame == null || viewRect.isEmpty() || maskRect.isEmpty()) {
            return false;
        }
        updateCenter();
        if (event.getPointerCount() == 2) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    startKeyFrame = keyFrame.copy();
                    isScaling = true;
                    startDistance = touchDistance(event);
                    startAngle = touchAngle(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isScaling && startDistance > 0) {
                        if (isScalable()) {
                            float scale = (float) (touchDistance(event) / startDistance);
                            BaseVirtual.SizeF size = startKeyFrame.getSize();
                            keyFrame.setSize(size.getWidth() * scale, size.getHeight() * scale);
                        }
                        if (isRotatable()) {
                            keyFrame.setAngle(startKeyFrame.getAngle() + touchAngle(event) - startAngle);
                        }
                    }
                    break;
                default:
                    isScaling = false;
                    if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                        int keep = 1 - event.getActionIndex();
                        downX = event.getX(keep);
                        downY = event.getY(keep);
                        startKeyFrame = keyFrame.copy();
                        startDistance = distanceTo(downX, downY);
                    }
                    break;
            }
            return true;
        }
        if (event.getPointerCount() != 1) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                detectHandle();
                startKeyFrame = keyFrame.copy();
                startDistance = distanceTo(downX, downY);
                break;
            case MotionEvent.ACTION_MOVE: {
                BaseVirtual.SizeF size = startKeyFrame.getSize();
                float scale = startDistance > 0 ? (float) (distanceTo(event.getX(), event.getY()) / startDistance) : 1;
                if (handleMode == 4) {
                    if (isRotatable()) {
                        keyFrame.setAngle(startKeyFrame.getAngle() + angleTo(event.getX(), event.getY()));
                    }
                    if (isScalable()) {
                        keyFrame.setSize(size.getWidth() * scale, size.getHeight() * scale);
                    }
                } else if (handleMode == 1) {
                    float dr = (float) (startDistance - distanceTo(event.getX(), event.getY())) / 30;
                    keyFrame.setCornerRadius(Math.max(0, Math.min(1, startKeyFrame.getCornerRadius() + dr)));
                } else if (handleMode == 2) {
                    keyFrame.setSize(size.getWidth(), size.getHeight() * scale);
                } else if (handleMode == 3) {
                    keyFrame.setSize(size.getWidth() * scale, size.getHeight());
                } else {
                    float[] dst = mapTouch(event.getX(), event.getY(), -displayAngle);
                    float[] src = mapTouch(downX, downY, -displayAngle);
                    float dx = (dst[0] - src[0]) / viewRect.width() / maskRect.width();
                    float dy = (dst[1] - src[1]) / viewRect.height() / maskRect.height();
                    PointF start = startKeyFrame.getCenter();
                    float x = Math.max(-1, Math.min(1, start.x + 2 * dx));
                    float y = Math.max(-1, Math.min(1, start.y + 2 * dy));
                    keyFrame.setCenter(x, y);
                    // The guide lines show while the centre is on the media's middle lines.
                    showGuides(Math.abs(x) < 0.02f, Math.abs(y) < 0.02f);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handleMode = 0;
                showGuides(false, false);
                break;
        }
        return true;
    }
}
