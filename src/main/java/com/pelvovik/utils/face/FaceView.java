/*
 * Draws face boxes as dashed rounded outlines, each rotated by the shared angle about its own
 * center, with a delete icon at the top-left corner and a scale handle at the bottom-right, then
 * paints the area just outside the view in the background color. Each onDraw rebuilds deleteRects
 * and controllerRects in draw order, and onTouchEvent hit-tests against them, so touch targets
 * match the last frame drawn. A tap on a box switches to drawing only that box. A handle drag or a
 * two-finger pinch scales a box about its center from the rectangle saved at gesture start, and
 * results go out through OnTouchListener.
 */
package com.pelvovik.utils.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.utils.Utils;
import com.dalrivio.camera.R;

import java.util.ArrayList;

/**
 * 人脸区域选框 View；绘制选框及删除、缩放按钮，并处理相关触摸操作
 */
public class FaceView extends View {

    public Context context;
    public Paint paint;
    public Bitmap controllerBitmap = null;
    public Bitmap deleteBitmap = null;
    /**
     * Holds RectF objects in view coordinates. addFace stores the caller's object itself, and
     * scaling writes into these objects in place, so the caller's rectangle changes too.
     */
    public ArrayList faceRects = new ArrayList();
    /**
     * Icon hit areas, cleared at the start of onDraw and appended by drawFace, so index i is the
     * i-th drawn box; with selectedOnly only index 0 exists.
     */
    public ArrayList deleteRects = new ArrayList();
    public ArrayList controllerRects = new ArrayList();

    /**
     * Degrees; drawFace rotates by its negative, and the one value applies to every box.
     */
    public float angle = 0;
    /**
     * Reused for the draw rotation and for both scaling gestures; each use resets it first.
     */
    public Matrix matrix;
    /**
     * Position of the last ACTION_DOWN, the base for drag deltas and handle scaling.
     */
    public float downX, downY;

    /**
     * Indexes into deleteRects or controllerRects hit at down; in single-box mode those lists hold
     * only index 0, so faceIndex is used instead.
     */
    public int deleteIndex = -1;
    public int controllerIndex = -1;
    /**
     * Selected box in faceRects; -1 until a box is hit.
     */
    public int faceIndex = -1;

    /**
     * When true, onDraw draws only the box at faceIndex.
     */
    public boolean selectedOnly = false;
    // -1：无，0：删除按钮，1：缩放按钮，2：双指缩放
    public int touchMode = -1;
    public OnTouchListener touchListener;

    /**
     * The box as it was at gesture start; every MOVE scales from it, so the factor is measured
     * against the start and does not compound.
     */
    public RectF startRect = new RectF();
    /**
     * Read once in init from a color resource and used for the outer strips.
     */
    public int bgColor;

    public FaceView(Context context) {
        super(context);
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

    /**
     * Delegates to Utils.pinchDistance, passing startDistance; a later result divided by
     * startDistance is the pinch scale.
     */
    public final double spacing(MotionEvent event) {

        return Utils.pinchDistance(event, startDistance);
    }

    public double startDistance;

    /**
     * Loads the two icon bitmaps and sets up the shared paint: anti-aliased, stroke width 4,
     * dashes of 16 on and 8 off, which shape the box outlines.
     */
    public final void init(Context context) {
        bgColor = getResources().getColor(R.color.bg_edit);
        this.context = context;
        matrix = new Matrix();
        controllerBitmap = BitmapFactory.decodeResource(getResources(), com.pelvovik.R.drawable.subtitle_effect_controller_new);
        deleteBitmap = BitmapFactory.decodeResource(getResources(), com.pelvovik.R.drawable.subtitle_effect_delete_new);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(ContextCompat.getColor(context, com.pelvovik.R.color.white));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(4);
        PathEffect effects = new DashPathEffect(new float[]{16, 8}, 0);
        paint.setPathEffect(effects);
    }

    /**
     * 清空所有人脸区域
     */
    public void clearFaces() {
        // Also drops single-box mode so the next draw shows all boxes; touchMode and the icon
        // indices are left as they are.
        faceRects.clear();
        deleteRects.clear();
        controllerRects.clear();
        faceIndex = -1;
        selectedOnly = false;
    }

    /**
     * When true, addFace keeps at most one box.
     */
    public boolean editMode = false;

    public void setEdit(boolean edit){
        editMode = edit;
    }

    /**
     * 添加人脸区域
     *
     * @param rect
     * @param angle
     */
    public void addFace(RectF rect, float angle) {
        // In edit mode the new box replaces all others.
        if (editMode) {
            faceRects.clear();
            faceRects.add(rect);
        } else {
            faceRects.add(rect);
        }
        // One angle is shared, so adding a box re-rotates every existing one.
        this.angle = angle;
        invalidate();
    }

    public int getFaceIndex() {
        return faceIndex;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Color is reset each pass because the previous pass ended with bgColor.
        paint.setColor(Color.WHITE);
        deleteRects.clear();
        controllerRects.clear();
        // Falls back to drawing all boxes if the list shrank below the selection, which would
        // otherwise index past the end.
        if (faceIndex >= faceRects.size()) selectedOnly = false;
        if(selectedOnly){
            RectF rect = (RectF) faceRects.get(faceIndex);
            drawFace(canvas, rect) ;
        } else {
            for (Object f : faceRects) {
                RectF rect = (RectF) f;
                drawFace(canvas, rect);
            }
        }
        // Four strips, 500 px deep, just beyond the left, right, top and bottom edges, drawn after
        // the boxes so they cover any outline or icon part lying there.
        paint.setColor(bgColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(new RectF(-500, 0, 0, getHeight()), paint);
        canvas.drawRect(new RectF(getWidth(), 0, getWidth() + 500, getHeight()), paint);
        canvas.drawRect(new RectF(-500, -500, getWidth(), 0), paint);
        canvas.drawRect(new RectF(0, getHeight(), getWidth(), getHeight() + 500), paint);
    }

    /**
     * Icon rectangles are sized from the bitmap and centered on the box corners; for a 60 px icon
     * and a box at left 100, top 200, the delete area is 70,170 to 130,230.
     */
    public final void drawFace(Canvas canvas, RectF rect) {
        matrix.reset();
        float x = rect.centerX();
        float y = rect.centerY();
        matrix.reset();
        matrix.postRotate(-angle, x, y);
        // save and restore keep the rotation from applying to the next box and to the outer
        // strips.
        canvas.save();
        canvas.concat(matrix);
        // The outline is stroked; onDraw sets FILL again before the strips.
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(rect, 4, 4, paint);

        RectF rectF1 = new RectF(rect.left - deleteBitmap.getWidth() / 2, rect.top - deleteBitmap.getHeight() / 2, rect.left + deleteBitmap.getWidth() / 2, rect.top + deleteBitmap.getWidth() / 2);
        canvas.drawBitmap(deleteBitmap, null, rectF1, paint);
        deleteRects.add(rectF1);
        RectF rectF2 = new RectF(rect.right - deleteBitmap.getWidth() / 2, rect.bottom - deleteBitmap.getHeight() / 2, rect.right + deleteBitmap.getWidth() / 2, rect.bottom + deleteBitmap.getWidth() / 2);
        canvas.drawBitmap(controllerBitmap, null, rectF2, paint);
        controllerRects.add(rectF2);
        canvas.restore();
    }

    //上次提示时间
    public long lastToastTime;
    /**
     * Cleared when a drag message shows and set again at ACTION_UP, so at most one message per
     * gesture.
     */
    public boolean canShowToast = true;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int action = event.getAction();
        int pointerCount = event.getPointerCount();
        // Any two-finger gesture with boxes present scales box 0 and calls setDisabled(true) on
        // the FaceHandler singleton while it lasts.
        if (pointerCount == 2 && !faceRects.isEmpty()) {
            touchMode = 2;
            FaceHandler.getInstance().setDisabled(true);
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    // The starting box and finger distance are saved when the second finger lands.
                    startRect.set((RectF) faceRects.get(0));
                    startDistance = spacing(event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    FaceHandler.getInstance().setDisabled(false);
                    return false;
                case MotionEvent.ACTION_MOVE:
                    double distance = spacing(event);
                    // Example: fingers start 200 px apart and move to 300, so scale is 1.5 and a
                    // 100 px wide start box becomes 150 px wide about the same center.
                    float scale = (float) (distance / startDistance);
                    matrix.reset();
                    matrix.postScale(scale, scale, startRect.centerX(), startRect.centerY());
                    // mapRect writes the scaled startRect into box 0 itself.
                    matrix.mapRect((RectF) faceRects.get(0), startRect);
                    if (touchListener != null) {
                        touchListener.onRectChanged(0, (RectF) faceRects.get(0));
                    }
                    break;
            }
            invalidate();
            return true;
        }
        // Three or more fingers, or two with no boxes, are not handled.
        if (pointerCount != 1)
            return false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                deleteIndex = -1;
                touchMode = -1;
                // The first box containing the point wins. faceIndex is not reset here, so a touch
                // that misses every box keeps the previous selection.
                for (int i = 0; i < faceRects.size(); i++) {
                    RectF rect = (RectF) faceRects.get(i);
                    if (rect.contains(x, y)) {
                        faceIndex = i;
                        break;
                    }
                }
                // The handle check runs after this one, so a point inside both icons ends with
                // touchMode 1.
                for (int i = 0; i < deleteRects.size(); i++) {
                    RectF rect = (RectF) deleteRects.get(i);
                    if (rect.contains(x, y)) {
                        deleteIndex = i;
                        touchMode = 0;
                        break;
                    }
                }
                for (int i = 0; i < controllerRects.size(); i++) {
                    RectF rect = (RectF) controllerRects.get(i);
                    if (rect.contains(x, y)) {
                        controllerIndex = i;
                        touchMode = 1;
                        // In single-box mode the only handle is index 0, so faceIndex names the
                        // real box.
                        if (selectedOnly) {
                            startRect.set((RectF) faceRects.get(faceIndex));
                        } else {
                            startRect.set((RectF) faceRects.get(i));
                        }
                        break;
                    }
                }
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // Handle drag: scale is the finger's distance from the start box's left edge now,
                // over that distance at down.
                if (touchMode == 1 && controllerIndex != -1 && startRect != null) {
                    FaceHandler.getInstance().setDisabled(true);
                    float originDownX = Math.abs(downX - startRect.left);
                    float newDownX = Math.abs(x - startRect.left);
                    float originDownY = Math.abs(downY - startRect.top);
                    float newDownY = Math.abs(y - startRect.top);
                    // Example: start left 100 and down at 300 give 200; moving to 400 gives 300,
                    // so scaleX is 1.5. scaleX is applied on both axes, keeping the box's shape
                    // about its center.
                    scaleX = newDownX / originDownX;
                    scaleY = newDownY / originDownY;

                    matrix.reset();
                    matrix.postScale(scaleX, scaleX, startRect.centerX(), startRect.centerY());
                    if (selectedOnly) {
                        matrix.mapRect((RectF) faceRects.get(faceIndex), startRect);
                    } else {
                        matrix.mapRect((RectF) faceRects.get(controllerIndex), startRect);
                    }

                    if (touchListener != null) {
                        if (selectedOnly)
                            touchListener.onRectChanged(faceIndex, (RectF) faceRects.get(faceIndex));
                        else
                            touchListener.onRectChanged(controllerIndex, (RectF) faceRects.get(controllerIndex));
                    }
                }else {
                    // A drag that started off both icons shows the limit message, at most once per
                    // gesture and not within 6 seconds of the previous one.
                    if(canShowToast&&touchMode == -1&&(dx != 0||dy != 0)&& System.currentTimeMillis() - lastToastTime > 6 * 1000){
                        lastToastTime =System.currentTimeMillis();
                        canShowToast = false;
                        Toast.makeText(context, com.pelvovik.R.string.vemultitrack_face_rect_limit, Toast.LENGTH_SHORT).show();
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A plain tap after a face was hit switches to single-face mode. That is set
                // before the callbacks below, so delete reports faceIndex, which a delete tap in
                // the all-faces view first sets to deleteIndex.
                if (faceIndex != -1 && canShowToast) {
                    if (!selectedOnly && touchMode == 0)
                        faceIndex = deleteIndex;
                    selectedOnly=true;
                }

                // Delete reports the box index; in single-box mode deleteIndex is always 0, hence
                // faceIndex.
                if (touchListener != null && touchMode == 0) {
                    if (selectedOnly)
                        touchListener.onDeleteClick(faceIndex);
                    else
                        touchListener.onDeleteClick(deleteIndex);
                } else if (touchListener != null && touchMode == 1) {
                    // On release the final box is reported again.
                    if (selectedOnly)
                        touchListener.onRectChanged(faceIndex, (RectF) faceRects.get(faceIndex));
                    else
                        touchListener.onRectChanged(controllerIndex, (RectF) faceRects.get(controllerIndex));

                } else if (touchMode != 2&& touchListener != null) {
                    // touchMode stays 2 after a pinch until the next ACTION_DOWN, so the last
                    // finger lifting after a pinch does not count as a blank tap.
                    touchListener.onBlankClick(event.getX(), event.getY());
                }
                FaceHandler.getInstance().setDisabled(false);
                canShowToast = true;
                invalidate();
                break;
        }
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    /**
     * Last handle scale factor from ACTION_MOVE.
     */
    public float scaleX = 1;
    public float scaleY = 1;

    /**
     * 设置角度
     *
     * @param value
     */
    public void setAngle(float value) {
        // Does not invalidate; the new angle shows on the next draw.
        this.angle = value;
    }

    /**
     * Indexes are positions in faceRects.
     */
    public interface OnTouchListener {

        void onRectChanged(int index, RectF rectF);

        void onDeleteClick(int index);

        void onBlankClick(float x, float y);

    }

    /**
     * Takes FaceView.OnTouchListener, a different type from View.OnTouchListener, so this
     * overloads View's setter rather than replacing it.
     */
    public void setOnTouchListener(OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }


}
