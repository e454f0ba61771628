package com.pelvovik.ui.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop box over a clip's preview. The crop and its bounds are in the media's pixels (bounds
 * usually 0,0,width,height); the bounds are fitted into this view. The box is resized from its
 * corners, keeping the chosen aspect if one is set, and moved by dragging inside it. A play/pause
 * mark can be shown in the middle; a tap on it is reported.
 */
public class CropView extends View {

    public interface ICropListener {
        /** The box was moved or resized. */
        void onMove();

        /** The play/pause mark was tapped. */
        void onPlayState();
    }

    /**
     * Gestures on the media under the box: pinching scales it, and while the box may not be
     * pressed from inside (enableInnerPressed false), dragging inside the box moves it.
     */
    public interface ITouchListener {
        /** The pinch changed by this factor since the last report. */
        void onScale(float scale);

        /** Whether a press inside the box drags the box (else it drags the media). */
        boolean enableInnerPressed();

        /** The pinch ended. */
        void onScaleUp();

        /** The media was dragged by this much, as fractions of the view's width and height. */
        void onMediaMove(float dx, float dy);

        /** A drag of the media ended. */
        void onTouchUp();
    }

    private static final float MIN_SIZE_PX = 48;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchSlop;

    private final RectF crop = new RectF();
    private final RectF bounds = new RectF();
    /** height / width of the box, 0 for a free box */
    private float aspect = 0;
    private boolean canMove = true;
    private boolean borderEnabled = true;
    private Bitmap stateBitmap;
    private ICropListener listener;
    private ITouchListener touchListener;
    private boolean pinching;
    private boolean mediaDragging;
    private float lastSpan;

    private int handle = -1;
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = 24 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(1.5f * density);
        framePaint.setColor(Color.WHITE);
        shadePaint.setColor(0x99000000);
        cornerPaint.setColor(Color.WHITE);
    }

    public void setTouchListener(ITouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setICropListener(ICropListener listener) {
        this.listener = listener;
    }

    /**
     * @param crop     the box, in the media's pixels
     * @param bounds   the area the box may cover
     * @param rotation the clip's rotation in degrees (the bounds are already turned)
     */
    public void initialize(RectF crop, RectF bounds, int rotation) {
        this.bounds.set(bounds);
        this.crop.set(crop);
        fitInBounds();
        invalidate();
    }

    public RectF getCrop() {
        return new RectF(crop);
    }

    /**
     * The area the box may cover, in the media's pixels.
     */
    public RectF getPhoto() {
        return new RectF(bounds);
    }

    /**
     * The box as fractions (0 to 1) of its bounds; the whole bounds while they are empty.
     */
    public RectF getCropF() {
        if (bounds.isEmpty()) {
            return new RectF(0, 0, 1, 1);
        }
        return new RectF((crop.left - bounds.left) / bounds.width(), (crop.top - bounds.top) / bounds.height(),
                (crop.right - bounds.left) / bounds.width(), (crop.bottom - bounds.top) / bounds.height());
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    /** The box can no longer be resized from its corners. */
    public void setUnAbleBorder() {
        borderEnabled = false;
        invalidate();
    }

    /** The mark drawn in the middle of the box, null for none. */
    public void setStatebmp(Bitmap bitmap) {
        stateBitmap = bitmap;
        invalidate();
    }

    public void clear() {
        stateBitmap = null;
        invalidate();
    }

    public void applyFreeAspect() {
        aspect = 0;
        invalidate();
    }

    public void applySquareAspect() {
        applyAspect(1f, 1f);
    }

    /**
     * Gives the box the proportion height : width = height : width, as large as fits in the
     * bounds, centred on the box's old centre.
     */
    public void applyAspect(float width, float height) {
        if (width <= 0 || height <= 0 || bounds.isEmpty()) {
            return;
        }
        aspect = height / width;
        float w = bounds.width();
        float h = w * aspect;
        if (h > bounds.height()) {
            h = bounds.height();
            w = h / aspect;
        }
        float cx = crop.isEmpty() ? bounds.centerX() : crop.centerX();
        float cy = crop.isEmpty() ? bounds.centerY() : crop.centerY();
        crop.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        fitInBounds();
        invalidate();
    }

    private void fitInBounds() {
        if (bounds.isEmpty()) {
            return;
        }
        float dx = 0, dy = 0;
        if (crop.left < bounds.left) dx = bounds.left - crop.left;
        else if (crop.right > bounds.right) dx = bounds.right - crop.right;
        if (crop.top < bounds.top) dy = bounds.top - crop.top;
        else if (crop.bottom > bounds.bottom) dy = bounds.bottom - crop.bottom;
        crop.offset(dx, dy);
        crop.intersect(bounds);
    }

    /** media pixels per view pixel */
    private float scale() {
        if (bounds.isEmpty() || getWidth() == 0 || getHeight() == 0) {
            return 1;
        }
        return Math.max(bounds.width() / getWidth(), bounds.height() / getHeight());
    }

    private RectF toView(RectF r) {
        float s = scale();
        float ox = (getWidth() - bounds.width() / s) / 2, oy = (getHeight() - bounds.height() / s) / 2;
        return new RectF(ox + (r.left - bounds.left) / s, oy + (r.top - bounds.top) / s,
                ox + (r.right - bounds.left) / s, oy + (r.bottom - bounds.top) / s);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (crop.isEmpty()) {
            return;
        }
        RectF box = toView(crop);
        canvas.drawRect(0, 0, getWidth(), box.top, shadePaint);
        canvas.drawRect(0, box.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, box.top, box.left, box.bottom, shadePaint);
        canvas.drawRect(box.right, box.top, getWidth(), box.bottom, shadePaint);
        canvas.drawRect(box, framePaint);
        if (borderEnabled) {
            float r = touchSlop / 4;
            canvas.drawCircle(box.left, box.top, r, cornerPaint);
            canvas.drawCircle(box.right, box.top, r, cornerPaint);
            canvas.drawCircle(box.left, box.bottom, r, cornerPaint);
            canvas.drawCircle(box.right, box.bottom, r, cornerPaint);
        }
        if (stateBitmap != null && !stateBitmap.isRecycled()) {
            canvas.drawBitmap(stateBitmap, box.centerX() - stateBitmap.getWidth() / 2f, box.centerY() - stateBitmap.getHeight() / 2f, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (crop.isEmpty()) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        RectF box = toView(crop);
        if (touchListener != null && onMediaGesture(event, box)) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                handle = -1;
                if (borderEnabled) {
                    float[][] corners = {{box.left, box.top}, {box.right, box.top}, {box.left, box.bottom}, {box.right, box.bottom}};
                    for (int i = 0; i < corners.length; i++) {
                        if (Math.abs(x - corners[i][0]) < touchSlop && Math.abs(y - corners[i][1]) < touchSlop) {
                            handle = i;
                            break;
                        }
                    }
                }
                if (handle == -1 && box.contains(x, y)) {
                    handle = 4;
                }
                downX = lastX = x;
                downY = lastY = y;
                return handle != -1;
            }
            case MotionEvent.ACTION_MOVE: {
                float s = scale();
                float dx = (x - lastX) * s, dy = (y - lastY) * s;
                lastX = x;
                lastY = y;
                RectF next = new RectF(crop);
                if (handle == 4) {
                    if (!canMove) return true;
                    next.offset(dx, dy);
                } else if (handle >= 0) {
                    float min = MIN_SIZE_PX * s;
                    if (handle == 0 || handle == 2) next.left = Math.min(next.left + dx, next.right - min);
                    else next.right = Math.max(next.right + dx, next.left + min);
                    if (aspect > 0) {
                        float h = next.width() * aspect;
                        if (handle == 0 || handle == 1) next.top = next.bottom - h;
                        else next.bottom = next.top + h;
                    } else {
                        if (handle == 0 || handle == 1) next.top = Math.min(next.top + dy, next.bottom - min);
                        else next.bottom = Math.max(next.bottom + dy, next.top + min);
                    }
                    if (!bounds.contains(next)) {
                        return true;
                    }
                }
                crop.set(next);
                fitInBounds();
                if (listener != null) {
                    listener.onMove();
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP: {
                performClick();
                boolean tap = Math.abs(x - downX) < touchSlop / 2 && Math.abs(y - downY) < touchSlop / 2;
                if (tap && stateBitmap != null && listener != null
                        && Math.abs(x - box.centerX()) < Math.max(touchSlop, stateBitmap.getWidth())
                        && Math.abs(y - box.centerY()) < Math.max(touchSlop, stateBitmap.getHeight())) {
                    listener.onPlayState();
                }
                handle = -1;
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                handle = -1;
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Pinches, and drags inside the box while it may not be pressed from inside, go to the touch
     * listener; true when the event was taken.
     */
    private boolean onMediaGesture(MotionEvent event, RectF box) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    pinching = true;
                    mediaDragging = false;
                    handle = -1;
                    lastSpan = span(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pinching && event.getPointerCount() >= 2) {
                    float current = span(event);
                    if (lastSpan > 0 && current > 0) {
                        touchListener.onScale(current / lastSpan);
                    }
                    lastSpan = current;
                    return true;
                }
                if (mediaDragging) {
                    float x = event.getX(), y = event.getY();
                    if (getWidth() > 0 && getHeight() > 0) {
                        touchListener.onMediaMove((x - lastX) / getWidth(), (y - lastY) / getHeight());
                    }
                    lastX = x;
                    lastY = y;
                    return true;
                }
                return pinching;
            case MotionEvent.ACTION_POINTER_UP:
                if (pinching) {
                    pinching = false;
                    touchListener.onScaleUp();
                }
                return true;
            case MotionEvent.ACTION_DOWN: {
                float x = event.getX(), y = event.getY();
                boolean onCorner = false;
                if (borderEnabled) {
                    float[][] corners = {{box.left, box.top}, {box.right, box.top}, {box.left, box.bottom}, {box.right, box.bottom}};
                    for (float[] corner : corners) {
                        if (Math.abs(x - corner[0]) < touchSlop && Math.abs(y - corner[1]) < touchSlop) {
                            onCorner = true;
                            break;
                        }
                    }
                }
                if (!onCorner && box.contains(x, y) && !touchListener.enableInnerPressed()) {
                    mediaDragging = true;
                    downX = lastX = x;
                    downY = lastY = y;
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pinching) {
                    pinching = false;
                    touchListener.onScaleUp();
                    return true;
                }
                if (mediaDragging) {
                    mediaDragging = false;
                    touchListener.onTouchUp();
                    return event.getActionMasked() != MotionEvent.ACTION_UP;
                }
                return false;
            default:
                return false;
        }
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Redraws the box after the view was shown again.
     */
    public void refreshCrop() {
        invalidate();
    }

    /**
     * The colour shading the media outside the box.
     */
    public void setOverlayShadowColor(int color) {
        shadePaint.setColor(color);
        invalidate();
    }

    /**
     * The hint read out for the box (its content description).
     */
    public void setTipText(String tip) {
        setContentDescription(tip);
    }
}
