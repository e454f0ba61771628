/*
 * Draws the selection frame for one item over the preview and turns touches on it into moves,
 * resizes, rotations and button taps. The host pushes the item's rect and angle in with setData.
 * Each drag step builds a candidate rect that onRectChange may refuse before it is stored. Taps
 * are sorted in handleClick into the corner buttons, the frame itself, another item's frame or
 * empty space. Hit tests first undo the rotation with unrotate, so buttons and the frame are
 * checked against the axis-aligned frameRect. The delayShow runnable is the only posted work, and
 * hide, delayVisible, removeDelayShow and recycler cancel it.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelvovik.model.AreaInfo;

import java.util.ArrayList;

/**
 * The frame drawn over the preview around the selected caption, sticker, doodle or watermark. The
 * item is moved by dragging inside the frame and rotated and scaled with the handle at its
 * bottom-right corner; the corner buttons delete (top-left), copy (top-right) and edit
 * (bottom-left). Rects are in this view's pixels, angles in degrees. The frames of the other items
 * (fractions of the view) can be shown too; a tap on one of them selects it.
 */
public class EditDragView extends View implements IEditDrag {

    /**
     * Receives every gesture result; while no listener is set, all these calls are skipped and
     * every rect change is accepted.
     */
    public interface OnDragListener {
        void onTouchDown();

        void onTouchUp();

        /**
         * Called with true for a tap inside the selected frame that hit no button, and with false
         * for a tap that hit neither it nor another frame; x and y are this view's pixels.
         */
        void onClick(boolean up, float x, float y);

        /**
         * index is the position in the list passed to setOtherAreaList.
         */
        void onClickOther(int index);

        /**
         * On touch down, true when the gesture will move or rotate the item; on up and cancel it
         * is always false.
         */
        void unableTrackView(boolean edit);

        void onEdit();

        void onCopy();

        void onDelete();

        /**
         * align cycles 0, 1, 2 and advances on each tap of the align button, so the first tap
         * sends 1.
         */
        void onAlign(int align);

        /**
         * @return false to refuse the new rect
         */
        boolean onRectChange(RectF rect, float angle);

        float getWidth();

        float getHeight();
    }

    /**
     * Number of align states; the align button steps align modulo this value.
     */
    private static final int ALIGN_COUNT = 3;
    /**
     * A touch shorter than this many milliseconds that also moves less than buttonRadius counts as
     * a tap.
     */
    private static final long CLICK_TIME = 250;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint signPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 11 dp in pixels; it sets the button size, the button hit box (1.6 times it) and the tap
     * movement limit.
     */
    private final float buttonRadius;

    /**
     * The item's rect in view pixels; empty means nothing is selected, which hides the frame and
     * disables item gestures.
     */
    private final RectF showRect = new RectF();
    private float angle = 0;
    /**
     * Each side holds how far the frame reaches past showRect on that side; it is not a rect in
     * view space.
     */
    private final RectF paddingRect = new RectF();
    private final RectF doodleRect = new RectF();
    private float doodlePaintSize = 0;
    /**
     * Rects are fractions of the view size; the list is kept by reference, not copied.
     */
    private ArrayList<AreaInfo> otherAreas;

    private boolean ctrDelete = true;
    private boolean ctrCopy = false;
    private boolean ctrEdit = false;
    private boolean ctrRotation = true;
    private boolean ctrAlign = false;
    private boolean control = false;
    private boolean enabledAngle = true;
    private boolean enabledProportion = false;
    private boolean showArea = true;
    private boolean otherShow = false;
    /**
     * -1 skips none of the other frames.
     */
    private int otherIndex = -1;
    private boolean canMove = true;
    private boolean watermark = false;
    private boolean visibleArea = false;
    private boolean enableMoveItem = true;
    /**
     * Last align value sent; reset does not clear it, so it carries over between selections.
     */
    private int align = 0;

    private OnDragListener listener;
    private final Runnable delayShow = () -> setVisibility(VISIBLE);

    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_ROTATE = 2;
    /**
     * Chosen on ACTION_DOWN and kept for the whole gesture.
     */
    private int mode = MODE_NONE;
    private final PointF down = new PointF();
    /**
     * Updated on every move so MODE_MOVE offsets by the step since the previous event, not since
     * the down.
     */
    private final PointF last = new PointF();
    private long downTime;
    /**
     * Item angle minus the pointer's bearing from the centre at touch down.
     */
    private float startAngle;
    private float startDistance;
    /**
     * Copy of showRect at touch down; rotate mode always scales from it, so the size does not
     * drift as steps accumulate.
     */
    private final RectF startRect = new RectF();

    public EditDragView(Context context) {
        this(context, null);
    }

    public EditDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        buttonRadius = 11 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(1.5f * density);
        framePaint.setColor(Color.WHITE);
        otherPaint.setStyle(Paint.Style.STROKE);
        otherPaint.setStrokeWidth(density);
        otherPaint.setColor(0x99FFFFFF);
        // Dashes of 6 dp on and 4 dp off for the other items' frames.
        otherPaint.setPathEffect(new DashPathEffect(new float[]{6 * density, 4 * density}, 0));
        areaPaint.setStyle(Paint.Style.STROKE);
        areaPaint.setStrokeWidth(density);
        areaPaint.setColor(0xFF4DD0E1);
        signPaint.setStyle(Paint.Style.STROKE);
        signPaint.setStrokeWidth(2 * density);
        signPaint.setColor(Color.WHITE);
        signPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setListener(OnDragListener listener) {
        this.listener = listener;
    }

    /**
     * The item's rect (pixels) and angle.
     */
    public void setData(RectF rect, float angle) {
        // The values are copied, so later changes to the caller's rect do not move the frame.
        showRect.set(rect);
        this.angle = angle;
        invalidate();
    }

    /**
     * Returns the live rect, not a copy; changing it moves the frame on the next draw.
     */
    public RectF getShowRect() {
        return showRect;
    }

    @Override
    public PointF getCenter() {
        return new PointF(showRect.centerX(), showRect.centerY());
    }

    @Override
    public void setMoveShowRect(float left, float top, float right, float bottom) {
        showRect.set(left, top, right, bottom);
        invalidate();
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
        invalidate();
    }

    /** Extra room around the item's rect, in pixels, included in the frame. */
    public void setPaddingRectF(float left, float top, float right, float bottom) {
        paddingRect.set(left, top, right, bottom);
        invalidate();
    }

    /** The shape of a doodle inside the frame, as fractions of the frame. */
    public void setDoodleRectF(RectF rect) {
        doodleRect.set(rect);
        invalidate();
    }

    public void setDoodlePaintSize(float size) {
        doodlePaintSize = size;
        invalidate();
    }

    public void setOtherAreaList(ArrayList<AreaInfo> areas) {
        otherAreas = areas;
        invalidate();
    }

    public void setOtherShow(boolean show) {
        otherShow = show;
        invalidate();
    }

    /** The index among the other areas of the selected item, which is not drawn as another. */
    public void setOtherIndex(int index) {
        otherIndex = index;
        invalidate();
    }

    public void setCtrDelete(boolean show) {
        ctrDelete = show;
        invalidate();
    }

    public void setCtrCopy(boolean show) {
        ctrCopy = show;
        invalidate();
    }

    public void setCtrEdit(boolean show) {
        ctrEdit = show;
        invalidate();
    }

    public void setCtrRotation(boolean show) {
        ctrRotation = show;
        invalidate();
    }

    public void setCtrAlign(boolean show) {
        ctrAlign = show;
        invalidate();
    }

    /** true: only the frame is drawn, without buttons (the item is driven from elsewhere). */
    public void setControl(boolean control) {
        this.control = control;
        invalidate();
    }

    public void setEnabledAngle(boolean enabled) {
        enabledAngle = enabled;
    }

    /** true: the handle scales without rotating, keeping the rect's proportion. */
    public void setEnabledProportion(boolean enabled) {
        enabledProportion = enabled;
    }

    /** Whether the doodle shape's area is drawn inside the frame. */
    public void setShowArea(boolean show) {
        showArea = show;
        invalidate();
    }

    public void setIsMove(boolean move) {
        canMove = move;
    }

    /** A watermark: no copy or edit button. */
    public void editWatermark(boolean watermark) {
        this.watermark = watermark;
        invalidate();
    }

    /** Whether the safe area (the middle 90% of the preview) is outlined. */
    public void setVisibleArea(boolean visible) {
        visibleArea = visible;
        invalidate();
    }

    public void setEnableMoveItem(boolean enable) {
        enableMoveItem = enable;
    }

    /** Shows the frame after delayMs, unless removeDelayShow or hide comes first. */
    public void delayVisible(long delayMs) {
        // Cancelling first makes repeated calls restart the delay instead of stacking shows;
        // INVISIBLE keeps the view's layout space while it waits.
        removeCallbacks(delayShow);
        setVisibility(INVISIBLE);
        postDelayed(delayShow, Math.max(0, delayMs));
    }

    public void removeDelayShow() {
        removeCallbacks(delayShow);
    }

    public void hide() {
        removeCallbacks(delayShow);
        setVisibility(GONE);
    }

    public void reset() {
        showRect.setEmpty();
        angle = 0;
        paddingRect.setEmpty();
        doodleRect.setEmpty();
        otherIndex = -1;
        // Clearing mode stops a gesture in progress from changing the item on later move events.
        mode = MODE_NONE;
        invalidate();
    }

    public void recycler() {
        // Drops the pending show and the references, so the view makes no further listener calls.
        removeCallbacks(delayShow);
        otherAreas = null;
        listener = null;
    }

    /**
     * Grows showRect outward by each padding side and allocates a new rect per call. Example:
     * showRect 100,100 to 300,200 with padding 10 all round gives 90,90 to 310,210.
     */
    private RectF frameRect() {
        return new RectF(showRect.left - paddingRect.left, showRect.top - paddingRect.top,
                showRect.right + paddingRect.right, showRect.bottom + paddingRect.bottom);
    }

    /**
     * Buttons need a selected item and control off; drawing and hit tests both check this.
     */
    private boolean buttonsShown() {
        return !control && !showRect.isEmpty();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (visibleArea) {
            // A 5% inset per side leaves the middle 90%; on 1080 by 1920 that is 54 px at left and
            // right and 96 px at top and bottom.
            float dx = getWidth() * 0.05f, dy = getHeight() * 0.05f;
            canvas.drawRect(dx, dy, getWidth() - dx, getHeight() - dy, areaPaint);
        }
        if (otherShow && otherAreas != null) {
            for (int i = 0; i < otherAreas.size(); i++) {
                // The selected item is skipped because its own frame is drawn below.
                if (i == otherIndex) continue;
                AreaInfo area = otherAreas.get(i);
                RectF r = area.getShowRect();
                if (r == null) continue;
                // Fractions become pixels: a left of 0.25 on a 1000 px wide view is 250 px.
                RectF px = new RectF(r.left * getWidth(), r.top * getHeight(), r.right * getWidth(), r.bottom * getHeight());
                canvas.save();
                // Each other frame turns about its own centre by its own angle.
                canvas.rotate(area.getAngle(), px.centerX(), px.centerY());
                canvas.drawRect(px, otherPaint);
                canvas.restore();
            }
        }
        // With nothing selected, only the safe area and the other frames are drawn.
        if (showRect.isEmpty()) {
            return;
        }
        RectF frame = frameRect();
        canvas.save();
        // Everything after this, buttons included, is drawn in the rotated canvas, so the buttons
        // follow the frame's corners.
        canvas.rotate(angle, frame.centerX(), frame.centerY());
        canvas.drawRect(frame, framePaint);
        if (showArea && !doodleRect.isEmpty()) {
            // areaPaint also outlines the safe area, so its width is put back after the doodle
            // outline.
            float areaWidth = areaPaint.getStrokeWidth();
            areaPaint.setStrokeWidth(Math.max(1, doodlePaintSize));
            canvas.drawRect(frame.left + doodleRect.left * frame.width(), frame.top + doodleRect.top * frame.height(),
                    frame.left + doodleRect.right * frame.width(), frame.top + doodleRect.bottom * frame.height(), areaPaint);
            areaPaint.setStrokeWidth(areaWidth);
        }
        if (buttonsShown()) {
            if (ctrDelete) drawButton(canvas, frame.left, frame.top, 0xFFE53935, 'x');
            if (ctrCopy && !watermark) drawButton(canvas, frame.right, frame.top, 0xFF43A047, '+');
            if (ctrEdit && !watermark) drawButton(canvas, frame.left, frame.bottom, 0xFF1E88E5, '=');
            if (ctrRotation) drawButton(canvas, frame.right, frame.bottom, 0xFFFB8C00, 'o');
            if (ctrAlign) drawButton(canvas, frame.left, frame.centerY(), 0xFF8E24AA, '|');
        }
        canvas.restore();
    }

    /**
     * buttonPaint keeps its default fill style, so the circle is solid and the sign is stroked
     * over it.
     */
    private void drawButton(Canvas canvas, float cx, float cy, int color, char sign) {
        buttonPaint.setColor(color);
        canvas.drawCircle(cx, cy, buttonRadius, buttonPaint);
        // The sign's half-size is half the radius; any unlisted sign, such as 'o', draws a ring of
        // that radius.
        float s = buttonRadius / 2;
        switch (sign) {
            case 'x':
                canvas.drawLine(cx - s, cy - s, cx + s, cy + s, signPaint);
                canvas.drawLine(cx - s, cy + s, cx + s, cy - s, signPaint);
                break;
            case '+':
                canvas.drawLine(cx - s, cy, cx + s, cy, signPaint);
                canvas.drawLine(cx, cy - s, cx, cy + s, signPaint);
                break;
            case '=':
                canvas.drawLine(cx - s, cy - s / 2, cx + s, cy - s / 2, signPaint);
                canvas.drawLine(cx - s, cy + s / 2, cx + s, cy + s / 2, signPaint);
                break;
            case '|':
                canvas.drawLine(cx, cy - s, cx, cy + s, signPaint);
                break;
            default:
                canvas.drawCircle(cx, cy, s, signPaint);
                break;
        }
    }

    /** The touch point in the frame's unrotated coordinates. */
    private PointF unrotate(float x, float y) {
        RectF frame = frameRect();
        float[] pt = {x, y};
        Matrix m = new Matrix();
        // Turning the point by -angle about the frame centre undoes the canvas rotation in onDraw,
        // so hit tests can use the axis-aligned frame.
        m.setRotate(-angle, frame.centerX(), frame.centerY());
        m.mapPoints(pt);
        return new PointF(pt[0], pt[1]);
    }

    private boolean near(PointF p, float cx, float cy) {
        // The hit box is a square, not a circle: with buttonRadius 22 px a touch counts within
        // 35.2 px on each axis.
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
                if (listener != null) listener.onTouchDown();
                if (!showRect.isEmpty()) {
                    RectF frame = frameRect();
                    PointF p = unrotate(x, y);
                    // The handle is tested before the frame because it sits on the corner, half
                    // outside the frame, and it also wins inside it.
                    if (buttonsShown() && ctrRotation && near(p, frame.right, frame.bottom)) {
                        mode = MODE_ROTATE;
                        startRect.set(showRect);
                        // Example: with angle 10 and a pointer bearing of 45 degrees at down,
                        // startAngle is -35; a later bearing of 75 yields 40.
                        startAngle = angle - degrees(x - startRect.centerX(), y - startRect.centerY());
                        startDistance = (float) Math.hypot(x - startRect.centerX(), y - startRect.centerY());
                    } else if (frame.contains(p.x, p.y) && canMove && enableMoveItem) {
                        mode = MODE_MOVE;
                    }
                }
                if (listener != null) listener.unableTrackView(mode != MODE_NONE);
                // The down is always consumed, so the rest of the gesture, including taps outside
                // the frame, reaches this view.
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mode == MODE_MOVE) {
                    RectF next = new RectF(showRect);
                    // Moves by the step since the previous event, keeping the size and angle.
                    next.offset(x - last.x, y - last.y);
                    applyRect(next, angle);
                } else if (mode == MODE_ROTATE && startDistance > 0) {
                    float cx = startRect.centerX(), cy = startRect.centerY();
                    // Example: a pointer 100 px from the centre at down and 150 px now gives scale
                    // 1.5, so a 200 by 100 start rect becomes 300 by 150 about the same centre.
                    float scale = (float) Math.hypot(x - cx, y - cy) / startDistance;
                    float hw = startRect.width() * scale / 2, hh = startRect.height() * scale / 2;
                    RectF next = new RectF(cx - hw, cy - hh, cx + hw, cy + hh);
                    float nextAngle = angle;
                    // With proportion on or angle off, only the size changes and the angle stays.
                    if (enabledAngle && !enabledProportion) {
                        nextAngle = startAngle + degrees(x - cx, y - cy);
                    }
                    applyRect(next, nextAngle);
                }
                // Advances even when onRectChange refused the step, so refused movement is dropped
                // rather than saved up.
                last.set(x, y);
                return true;
            }
            case MotionEvent.ACTION_UP: {
                // A tap lasts under 250 ms and ends less than buttonRadius from the down point, so
                // a tap can still follow a small move or rotate step.
                boolean click = event.getEventTime() - downTime < CLICK_TIME
                        && Math.hypot(x - down.x, y - down.y) < buttonRadius;
                if (click) {
                    handleClick(x, y);
                }
                mode = MODE_NONE;
                if (listener != null) {
                    listener.unableTrackView(false);
                    listener.onTouchUp();
                }
                return true;
            }
            // A cancel produces no click and no onTouchUp.
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                if (listener != null) listener.unableTrackView(false);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void applyRect(RectF rect, float newAngle) {
        if (listener == null || listener.onRectChange(rect, newAngle)) {
            showRect.set(rect);
            angle = newAngle;
            invalidate();
        }
    }

    private void handleClick(float x, float y) {
        // Runs before the listener check, so the view's own click handling still fires without a
        // listener.
        performClick();
        if (listener == null) {
            return;
        }
        if (!showRect.isEmpty()) {
            RectF frame = frameRect();
            PointF p = unrotate(x, y);
            if (buttonsShown()) {
                // Buttons are tried in this order, and the first whose hit box holds the point
                // wins where the boxes overlap, as they can on a small frame.
                if (ctrDelete && near(p, frame.left, frame.top)) {
                    listener.onDelete();
                    return;
                }
                if (ctrCopy && !watermark && near(p, frame.right, frame.top)) {
                    listener.onCopy();
                    return;
                }
                if (ctrEdit && !watermark && near(p, frame.left, frame.bottom)) {
                    listener.onEdit();
                    return;
                }
                if (ctrAlign && near(p, frame.left, frame.centerY())) {
                    // Cycles 0, 1, 2, 0.
                    align = (align + 1) % ALIGN_COUNT;
                    listener.onAlign(align);
                    return;
                }
            }
            // A tap inside the frame that hit no button.
            if (frame.contains(p.x, p.y)) {
                listener.onClick(true, x, y);
                return;
            }
        }
        if (otherShow && otherAreas != null) {
            for (int i = 0; i < otherAreas.size(); i++) {
                if (i == otherIndex) continue;
                RectF r = otherAreas.get(i).getShowRect();
                // The tap is turned into fractions to compare with the stored rects; among
                // overlapping frames the lowest index wins.
                if (r != null && r.contains(x / getWidth(), y / getHeight())) {
                    listener.onClickOther(i);
                    return;
                }
            }
        }
        // Reached when the tap hit nothing, including when no item is selected.
        listener.onClick(false, x, y);
    }

    private static float degrees(float dx, float dy) {
        // atan2 takes y first; because screen y points down, angles grow clockwise, the same
        // direction Canvas.rotate uses.
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
