/*
 * Draws a list of stickers over an edited picture and lets the user select, drag, delete, rotate
 * and scale them by touch. setEditData must run before the first draw, because onDraw reads the
 * crop rect and canvas width to compute the scale that every sticker matrix is built with. onDraw
 * also places the delete and controller icons of the selected sticker. onTouch hit-tests against
 * those icon rectangles and the same scale, so touch handling depends on the last drawn frame.
 * Dragging the controller icon rotates and scales the focused sticker around its centre, snapping
 * the angle to multiples of 90 degrees with a short vibration.
 */
package com.pelvovik.demo.picture.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.pelvovik.R;
import com.pelvovik.demo.picture.EditDataModel;
import com.pelvovik.demo.picture.model.StickerInfo;

import java.util.ArrayList;

public class StickerView extends View implements View.OnTouchListener {
    public Context context;
    /**
     * Draw order follows list order for unselected stickers, and findStickerAt searches from the
     * end, so later entries count as the topmost ones.
     */
    public ArrayList<StickerInfo> stickerList = new ArrayList<>();
    public Bitmap deleteBitmap = null;
    public RectF deleteRect = new RectF();
    public Bitmap controllerBitmap = null;
    public RectF controllerRect = new RectF();
    public boolean hasStickerData = false;
    public Paint paint;
    /**
     * View pixels per canvas unit, recomputed on every onDraw and reused by the touch code. For
     * example, a view 1000 wide, a crop rect 0.5 wide and a canvas width of 1000 give 1000 / 0.5 /
     * 1000 = 2.
     */
    public float scale = 1;
    /**
     * The sticker the current gesture acts on. It can be set before it is selected; the ACTION_UP
     * branch selects it when a tap completes.
     */
    public StickerInfo focusSticker;
    public boolean moveMode = false;
    public boolean deleteMode = false;
    public boolean controllerMode = false;
    /**
     * Marks the gesture as no longer a tap. It is set after one second or after the finger moves
     * more than 10 pixels, and once set, ACTION_UP skips delete and selection.
     */
    public boolean longPressed = false;
    public float startRotation = 0;
    /**
     * While true, controller drags keep the snapped angle and the last scale ratio. It is cleared
     * by message 101 after 500 ms or by moving far enough away.
     */
    public boolean snapped = false;
    public float downX, downY;
    public float stickerStartX, stickerStartY;
    public float startScale;
    public PointF lastTouch = new PointF(0, 0);
    /**
     * Rotation in degrees not yet applied to the sticker. It only builds up across moves while the
     * angle is snapped.
     */
    public float rotationDelta = 0;
    public float lastRatio;

    public PointF center = new PointF();
    public EditDataModel dataModel;
    public RectF contentRect;

    public Runnable longPressRunnable = () -> longPressed = true;
    /**
     * Runs on the looper of the thread that builds the view. It only ends the snap hold; returning
     * false leaves the message to the handler's own handleMessage as well.
     */
    public Handler snapHandler = new Handler(msg -> {
        if (msg.what == 101) {
            snapped = false;
        }
        return false;
    });

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        deleteBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.subtitle_effect_delete_new);
        controllerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.subtitle_effect_controller_new);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);

        setOnTouchListener(this);
    }

    public ArrayList<StickerInfo> getStickerList() {
        return stickerList;
    }

    public boolean hasStickers() {
        return hasStickerData;
    }

    public void addSticker(StickerInfo stickerInfo) {
        // Caps the list at 50 stickers. A further add only shows a toast and leaves the focus
        // unchanged.
        if (stickerList.size() < 50) {
            stickerList.add(stickerInfo);
            hasStickerData = true;
            focusSticker = stickerInfo;
            // Selects the new sticker and deselects every other one, so it is drawn last and shows
            // its icons.
            setFocusSticker(stickerInfo);
            invalidate();
        } else {
            Toast.makeText(context, context.getString(R.string.sticker_max, 50), Toast.LENGTH_SHORT).show();
        }
    }

    public void clearStickers() {
        // Sticker bitmaps are shared with the StickerInfo copies EditDataModel keeps (copy() reuses
        // the bitmap), so live bitmaps must not be recycled here.
        for (int t = 0; t < stickerList.size(); t++) {
            Bitmap bitmap = stickerList.get(t).getSourceBitmap();
            if (bitmap != null && bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        stickerList.clear();
        hasStickerData = false;
        focusSticker = null;
        invalidate();
    }

    public void removeSticker(StickerInfo stickerInfo) {
        // Only a selected sticker is removed, so a call with an unselected one does nothing.
        if (stickerInfo.isSelected()) {
            // 移除
            Bitmap bitmap = stickerInfo.getSourceBitmap();
            if (bitmap != null && bitmap.isRecycled()) {
                bitmap.recycle();
            }
            stickerList.remove(stickerInfo);
            if (focusSticker == stickerInfo) {
                focusSticker = null;
            }
            invalidate();
        }
    }

    public void setFocusSticker(StickerInfo stickerInfo) {
        // Passing null, or a sticker not in the list, deselects all of them.
        for (int t = 0; t < stickerList.size(); t++) {
            StickerInfo info = stickerList.get(t);
            if (info == stickerInfo) {
                info.setSelected(true);
            } else {
                info.setSelected(false);
            }
        }
    }

    public void unselectAll() {
        for (int t = 0; t < stickerList.size(); t++) {
            stickerList.get(t).setSelected(false);
        }
        invalidate();
    }

    public void setEditData(EditDataModel dataModel, ArrayList<StickerInfo> stickerInfos) {
        stickerList.clear();
        hasStickerData = false;
        this.dataModel = dataModel;
        // The given list is copied element by element, so later changes to that list do not reach
        // this view.
        if (stickerInfos != null && stickerInfos.size() > 0) {
            stickerList.addAll(stickerInfos);
        }
        // A copy of the crop rect. It converts touch movement into sticker centre units and feeds
        // the scale in onDraw.
        contentRect = new RectF(dataModel.getCropRect());
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Throws if setEditData has not been called yet, since contentRect and dataModel are still
        // null.
        scale = getWidth() / contentRect.width() / dataModel.getCanvasWidth();
        StickerInfo focus = null;
        // The selected sticker is held back and drawn after the loop, so it and its icons appear
        // above all other stickers.
        for (int t = 0; t < stickerList.size(); t++) {
            StickerInfo info = stickerList.get(t);
            if (info.isSelected()) {
                focus = info;
            } else {
                drawSticker(canvas, info);
            }
        }
        if (focus != null) {
            drawSticker(canvas, focus);
        }
    }

    public final void drawSticker(Canvas canvas, StickerInfo info) {
        if (info == null) {
            return;
        }
        Bitmap bitmap = info.getBitmap();
        // Copied so that the shared matrix returned by the sticker is not changed by later use.
        Matrix stickerMatrix = new Matrix(info.getMatrix(scale));
        canvas.drawBitmap(bitmap, stickerMatrix, paint);
        if (info.isSelected()) {
            // The four corners of the bitmap, clockwise from the top-left, plus its centre, all in
            // bitmap coordinates. mapPoints turns them into view coordinates.
            float[] bmpPoints = new float[]{
                    0, 0,
                    bitmap.getWidth(), 0,
                    bitmap.getWidth(), bitmap.getHeight(),
                    0, bitmap.getHeight(),
                    bitmap.getWidth() / 2f, bitmap.getHeight() / 2f
            };
            float[] copyPoints = bmpPoints.clone();
            stickerMatrix.mapPoints(copyPoints, bmpPoints);
            // 画边框
            canvas.drawLine(copyPoints[0] - 30, copyPoints[1] - 30, copyPoints[2] + 30, copyPoints[3] - 30, paint);
            canvas.drawLine(copyPoints[2] + 30, copyPoints[3] - 30, copyPoints[4] + 30, copyPoints[5] + 30, paint);
            canvas.drawLine(copyPoints[4] + 30, copyPoints[5] + 30, copyPoints[6] - 30, copyPoints[7] + 30, paint);
            canvas.drawLine(copyPoints[6] - 30, copyPoints[7] + 30, copyPoints[0] - 30, copyPoints[1] - 30, paint);
            // 绘制Delete图标
            deleteRect.set(
                    copyPoints[0] - deleteBitmap.getWidth() / 2f - 30, copyPoints[1] - deleteBitmap.getHeight() / 2f - 30,
                    copyPoints[0] + deleteBitmap.getWidth() / 2f - 30, copyPoints[1] + deleteBitmap.getHeight() / 2f - 30
            );
            // deleteRect is centred 30 pixels up and left of the mapped top-left corner. It is a
            // shared field, so checkTouchArea sees the rect of the last selected sticker drawn.
            canvas.drawBitmap(deleteBitmap, null, deleteRect, paint);
            // 绘制Controller图标
            controllerRect.set(
                    copyPoints[4] - controllerBitmap.getWidth() / 2f + 30, copyPoints[5] - controllerBitmap.getHeight() / 2f + 30,
                    copyPoints[4] + controllerBitmap.getWidth() / 2f + 30, copyPoints[5] + controllerBitmap.getHeight() / 2f + 30
            );
            // The controller icon is centred 30 pixels down and right of the mapped bottom-right
            // corner, mirroring the delete icon.
            canvas.drawBitmap(controllerBitmap, null, controllerRect, paint);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // A new gesture resets the tap and snap state.
                longPressed = false;
                snapped = false;
                lastTouch.set(event.getX(), event.getY());

                // Decides from the press position whether this gesture deletes, moves or uses the
                // controller. It must run before the long-press timer starts and before the start
                // values are captured.
                checkTouchArea(event);

                // 长按1秒
                removeCallbacks(longPressRunnable);
                // Restarts the one-second timer from this press, dropping any pending one from an
                // earlier gesture.
                postDelayed(longPressRunnable, 1000);

                if (focusSticker != null) {
                    // The sticker centre is converted from canvas fractions to view pixels,
                    // because the controller maths compares it with raw touch coordinates.
                    center.set(focusSticker.getCenterX() * dataModel.getCanvasWidth() * scale, focusSticker.getCenterY() * dataModel.getCanvasHeight() * scale);
                    startScale = focusSticker.getScale();
                    stickerStartX = focusSticker.getCenterX();
                    stickerStartY = focusSticker.getCenterY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (focusSticker != null) {
                    // Only a tap counts here: a press held for a second or moved more than 10
                    // pixels changes nothing on release.
                    if (!longPressed) {
                        if (deleteMode) {
                            removeSticker(focusSticker);
                        } else if (moveMode) {
                            if (!focusSticker.isSelected()) {
                                setFocusSticker(focusSticker);
                            }
                        } else if (!controllerMode) {
                            // A tap away from the focused sticker and its icons re-runs
                            // hit-testing. It may pick another sticker, or none, which clears the
                            // selection.
                            focusSticker = null;
                            unselectAll();
                            focusSticker = findStickerAt(event.getX(), event.getY());
                            setFocusSticker(focusSticker);
                        }
                    }
                } else {
                    if (!longPressed) {
                        focusSticker = findStickerAt(event.getX(), event.getY());
                        setFocusSticker(focusSticker);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (moveMode) {
                    float diffX = event.getX() - downX;
                    float diffY = event.getY() - downY;
                    // Converts pixel movement into centre units. At a view 1000 wide and a crop
                    // width of 0.5, a 200-pixel drag moves the centre by 0.1 from the value
                    // captured on ACTION_DOWN.
                    diffX = diffX * contentRect.width() / getWidth();
                    diffY = diffY * contentRect.height() / getHeight();
                    focusSticker.setCenter(stickerStartX + diffX, stickerStartY + diffY);
                } else if (controllerMode) {
                    // Taken from the sticker on every move, so rotation is applied step by step.
                    // rotationDelta therefore only holds what the snap has held back.
                    startRotation = focusSticker.getRotation();
                    // 缩放
                    double baseDis = Math.sqrt(Math.pow(downX - center.x, 2) + Math.pow(downY - center.y, 2));
                    double currentDis = Math.sqrt(Math.pow(event.getX() - center.x, 2) + Math.pow(event.getY() - center.y, 2));
                    // The scale follows the distance ratio to the centre. A press 100 pixels away
                    // dragged out to 150 gives a ratio of 0.5, so the scale becomes startScale ×
                    // 1.5.
                    float ratio = (float) ((currentDis - baseDis) / baseDis);
                    // While snapped, small scale changes are ignored. A change of more than 30%
                    // releases the hold and applies the new scale.
                    if (snapped) {
                        if (Math.abs(ratio) > 0.3) {
                            snapHandler.removeMessages(101);
                            snapped = false;
                        } else {
                            ratio = lastRatio;
                        }
                    }
                    // 旋转
                    double baseAngle = Math.atan2(event.getY() - center.y, event.getX() - center.x);
                    double lastAngle = Math.atan2(lastTouch.y - center.y, lastTouch.x - center.x);
                    // The step angle between the previous and the current touch around the centre,
                    // converted from radians to degrees.
                    float diffAngle = (float) ((float) (baseAngle - lastAngle) * 180 / Math.PI);
                    rotationDelta += diffAngle;
                    float newRotation = startRotation + rotationDelta;
                    if (snapped && Math.abs(rotationDelta) > 10) {
                        snapHandler.removeMessages(101);
                        snapped = false;
                    }
                    // Snapping is only attempted when the current angle is at least 5 degrees from
                    // any multiple of 90. An angle that has just snapped therefore will not snap
                    // again until it leaves that band.
                    if (!snapped && Math.abs(startRotation % 90) >= 5 && Math.abs(startRotation % 90) <= 85) {
                        if (Math.abs(newRotation % 90) < 5 || Math.abs(newRotation % 90) > 85) {
                            // For example, a start of 40 plus a step of 47 gives 87, and 87 % 90 >
                            // 85, so it rounds up to 90. A value of -88 gives -88 % 90 < -85, so
                            // it rounds to -90.
                            if (newRotation > 0) {
                                if (newRotation % 90 < 5) {
                                    newRotation = 90 * (int) (newRotation / 90);
                                } else if (newRotation % 90 > 85) {
                                    newRotation = 90 * (int) (newRotation / 90) + 90;
                                }
                            } else {
                                if (newRotation % 90 > -5) {
                                    newRotation = 90 * (int) (newRotation / 90);
                                } else if (newRotation % 90 < -85) {
                                    newRotation = 90 * (int) (newRotation / 90) - 90;
                                }
                            }
                            // On API 26 and above the effect API is used; earlier versions use the
                            // plain millisecond vibrate. Both buzz for 40 ms.
                            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                vibrator.vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE));
                            } else {
                                vibrator.vibrate(40);
                            }
                            // Holds the snapped angle for 500 ms, unless more than 10 degrees of
                            // further rotation builds up first.
                            snapped = true;
                            snapHandler.sendEmptyMessageDelayed(101, 500);
                            focusSticker.setRotation(newRotation);
                            focusSticker.setScale(startScale * (1 + ratio));
                            rotationDelta = 0;
                            lastRatio = ratio;
                        }
                    }
                    // Outside a snap hold, the accumulated rotation and the scale are applied
                    // directly, and the accumulator is cleared.
                    if (!snapped) {
                        focusSticker.setRotation(newRotation);
                        focusSticker.setScale(startScale * (1 + ratio));
                        rotationDelta = 0;
                    }
                }
                // Saved so that the next move measures only its own angle step.
                lastTouch.set(event.getX(), event.getY());
                // Moving more than 10 pixels from the press turns the gesture into a drag, so
                // release will not act as a tap.
                if (!longPressed) {
                    if (Math.abs(event.getX() - downX) > 10 || Math.abs(event.getY() - downY) > 10) {
                        longPressed = true;
                    }
                }
                break;
        }
        invalidate();
        return true;
    }

    public final void checkTouchArea(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        // Each press starts with no mode. With no focused sticker, none is set, and moves do
        // nothing.
        moveMode = false;
        deleteMode = false;
        controllerMode = false;
        rotationDelta = 0;
        lastRatio = 0;
        // The icon rectangles are tested before the sticker body, so an icon overlapping the
        // sticker wins.
        if (focusSticker != null) {
            // 当前激活的Sticker
            if (event.getX() > deleteRect.left && event.getX() < deleteRect.right && event.getY() > deleteRect.top && event.getY() < deleteRect.bottom) {
                // 点击了删除图标
                deleteMode = true;
            } else if (event.getX() > controllerRect.left && event.getX() < controllerRect.right && event.getY() > controllerRect.top && event.getY() < controllerRect.bottom) {
                // 点击了调整按钮
                controllerMode = true;
            } else {
                // 矫正Sticker点击区域
                float[] mapPoints = new float[2];
                float[] touchPoints = new float[2];
                touchPoints[0] = event.getX();
                touchPoints[1] = event.getY();
                // Inverting the sticker matrix maps the touch into bitmap coordinates, which
                // handles rotation and scale in one step.
                Matrix stickerMatrix = new Matrix(focusSticker.getMatrix(scale));
                Matrix inverseMatrix = new Matrix();
                stickerMatrix.invert(inverseMatrix);
                inverseMatrix.mapPoints(mapPoints, touchPoints);
                Bitmap bitmap = focusSticker.getBitmap();
                // Allows a 30-unit margin around the bitmap in bitmap space, so touches near the
                // drawn frame still start a move.
                if (mapPoints[0] > -30 && mapPoints[0] < bitmap.getWidth() + 30 &&
                        mapPoints[1] > -30 && mapPoints[1] < bitmap.getHeight() + 30) {
                    moveMode = true;
                }
            }
        }
    }

    public StickerInfo findStickerAt(float x, float y) {
        float[] mapPoints = new float[2];
        float[] touchPoints = new float[2];
        touchPoints[0] = x;
        touchPoints[1] = y;
        // Scans from the end, so where stickers overlap, the later one in the list is returned.
        for (int t = stickerList.size() - 1; t >= 0; t--) {
            StickerInfo textImage = stickerList.get(t);
            Matrix matrix = new Matrix(textImage.getMatrix(scale));
            Matrix inverseMatrix = new Matrix();
            matrix.invert(inverseMatrix);
            inverseMatrix.mapPoints(mapPoints, touchPoints);
            Bitmap bitmap = textImage.getBitmap();
            // Unlike checkTouchArea, there is no margin here, and a point exactly on an edge does
            // not count as a hit.
            if (mapPoints[0] > 0 && mapPoints[0] < bitmap.getWidth() && mapPoints[1] > 0 && mapPoints[1] < bitmap.getHeight()) {
                return textImage;
            }
        }
        return null;
    }
}
