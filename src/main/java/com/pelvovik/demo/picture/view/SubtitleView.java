/*
 * Draws freehand doodle strokes and movable, rotatable text subtitles over one cropped region of a
 * larger picture, and edits both by touch. Doodle paths are kept in full-picture pixels
 * (bitmapWidth × bitmapHeight), while subtitle centres and the crop rectangle normalizedBounds are
 * kept as fractions of the picture; every draw and touch converts between those units and view
 * pixels. onDraw renders the doodles, then lays out each subtitle and records its on-screen box in
 * subtitleRects, and the subtitle touch code hit-tests against the boxes and control icon rects
 * from the last draw. setInfos must run before the first draw or touch, because normalizedBounds
 * and the picture size come only from it.
 */
package com.pelvovik.demo.picture.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.demo.picture.EditDataModel;
import com.pelvovik.demo.picture.model.DoodleInfo;
import com.pelvovik.demo.picture.model.SubtitleInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * The view's mode, selection, stroke stacks and gesture flags are all public mutable fields shared
 * by the draw and touch paths below.
 */
public class SubtitleView extends View {

    /**
     * Receives the delayed dismiss message and clears snapped, so a rotation snap holds for the
     * 500 ms delay posted when it happens.
     */
    public Handler handler;
    /**
     * True while the selected subtitle's angle is held at a multiple of 90 degrees after a snap.
     */
    public boolean snapped;
    /**
     * Set when a subtitle gesture travels more than 10 px from its down point or lasts past the
     * one-second long-press runnable; when set, ACTION_UP skips the tap actions (delete, edit,
     * reselect).
     */
    public boolean moved;
    /**
     * Subtitle mode sets these only on down, and rotation measures its starting distance from
     * them; doodle mode overwrites them with every event.
     */
    public float touchX;
    public float touchY;
    /**
     * Recorded on an up that tapped with nothing selected, then compared with the next down to
     * detect a double tap.
     */
    public MotionEvent lastTapEvent;
    public MotionEvent lastDownEvent;
    /**
     * Milliseconds allowed between the recorded tap and the next down for isTap to accept them.
     */
    public final int tapTimeout = 200;
    public Context context;
    /**
     * Copy of the selected subtitle's screen box at touch-down; rotate-scale resizes relative to
     * its width, not the current one.
     */
    public RectF startBounds;
    public float startAngle = 0;

    /**
     * The two touch modes the view switches between; the annotation restricts setType to these
     * values.
     */
    @IntDef({OperatingType.DOODLE, OperatingType.SUBTITLE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface OperatingType {
        int DOODLE = 1;
        int SUBTITLE = 2;
    }

    public int touchMode = OperatingType.DOODLE;
    /**
     * Raw list of SubtitleInfo; list order is drawing order and the index used by selectedIndex
     * and subtitleRects.
     */
    public ArrayList subtitleInfos = new ArrayList<>();
    /**
     * On-screen boxes filled by drawSubtitle in the same order as subtitleInfos and rebuilt on
     * every draw.
     */
    public ArrayList subtitleRects = new ArrayList<>();
    /**
     * Index into subtitleInfos of the subtitle with controls shown, or -1 for none.
     */
    public int selectedIndex;

    /**
     * Scratch list of the wrapped lines of the subtitle being drawn, refilled in onDraw before
     * each drawSubtitle call.
     */
    public List textLines = new ArrayList<>();
    public Paint textPaint = new Paint();
    public Paint borderPaint = new Paint();
    public Bitmap controllerIcon = null;
    public Bitmap deleteIcon = null;
    /**
     * Size of the controller icon; the delete icon's box is sized with the same values.
     */
    public int controllerWidth;
    public int controllerHeight;
    public RectF controllerRect = new RectF();
    public RectF deleteRect = new RectF();

    /**
     * While true in subtitle mode, onTouchEvent ignores every touch.
     */
    public boolean editing = false;
    /**
     * Stroke in progress, in picture pixels; null between strokes.
     */
    public Path currentPath;
    /**
     * Crop region as fractions of the picture; the whole view shows this region.
     */
    public RectF normalizedBounds;
    public int bitmapWidth;
    public int bitmapHeight;

    public float lastX, lastY;

    /**
     * Committed strokes in drawing order; undo and redo move entries between this list and
     * undoneDoodles, which acts as the redo stack.
     */
    public ArrayList doodleInfos = new ArrayList<>();
    public ArrayList undoneDoodles = new ArrayList<>();

    public Paint penPaint, eraserPaint;

    public int doodleColor = Color.BLACK;
    public int doodleAlpha = 255;
    /**
     * Stroke width in picture pixels, so its on-screen thickness follows the scale applied in
     * drawDoodles.
     */
    public float doodleWidth = 5;
    public boolean eraser = false;

    /**
     * Set by every edit made here and cleared by setInfos, letting callers detect unsaved changes.
     */
    public boolean changed = false;
    public OnSubtitleListener listener;

    /**
     * Reused by drawSubtitle for both the box scaling and the drawing transform.
     */
    public Matrix matrix = new Matrix();
    private final static long MSG_WHAT_DISMISS = 101;

    /**
     * Upper limit on a subtitle's drawn text size in view pixels; 0 means no limit.
     */
    public float maxTextSize = 0;

    public interface OnSubtitleListener {
        void onMove();

        void onUp();

        void onDown();

        void onDoubleTap();

        void onSubtitleEdit(SubtitleInfo info, int index);
    }

    /**
     * Besides the handler, the constructor runs initPaints, which decodes the two control icons
     * and prepares the paints used by every later draw.
     */
    public SubtitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        //结束吸附状态
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Only the dismiss message is handled; returning false lets the Handler run its
                // default handling too.
                if (msg.what == MSG_WHAT_DISMISS) {
                    snapped = false;
                }
                return false;
            }
        });
        this.context = context;
        initPaints();
    }

    /**
     * Sets up the fixed paints and control icons; the text paint stays at size 10, and
     * drawSubtitle reaches the real size by scaling the canvas instead.
     */
    public final void initPaints() {
        // Forces software rendering for this view.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(10);
        borderPaint.setColor(Color.parseColor("#03A9F4"));      //绘制编辑框边框所用的画笔
        borderPaint.setStrokeWidth(3);
        borderPaint.setPathEffect(new DashPathEffect(new float[]{5, 3}, 0));
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        controllerIcon = BitmapFactory.decodeResource(getResources(),
                R.drawable.subtitle_effect_controller_new);
        deleteIcon = BitmapFactory.decodeResource(getResources(),
                R.drawable.subtitle_effect_delete_new);
        controllerWidth = controllerIcon.getWidth();
        controllerHeight = controllerIcon.getHeight();
        // With alpha 0 and DST_IN, pixels under an eraser stroke keep zero of the destination's
        // alpha, so stroked areas become transparent while untouched areas stay as they are.
        eraserPaint = new Paint();
        eraserPaint.setAlpha(0);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        eraserPaint.setAntiAlias(true);
        eraserPaint.setDither(true);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeWidth(20);
    }

    /**
     * Replaces all content from the model, drops the selection and returns to doodle mode; the
     * undone-stroke list is left as it is.
     */
    public void setInfos(EditDataModel info) {
        subtitleInfos.clear();
        doodleInfos.clear();
        editing = false;
        selectedIndex = -1;
        touchMode = OperatingType.DOODLE;
        // The crop rectangle is copied into a new RectF, so later changes to the model's rectangle
        // do not move this view.
        normalizedBounds = new RectF(info.getCropRect());
        bitmapWidth = info.getCanvasWidth();
        bitmapHeight = info.getCanvasHeight();
        ArrayList subtitles = info.copySubtitles();
        // A null or empty list from the model simply leaves the view's list empty.
        if (null != subtitles && subtitles.size() > 0) {
            subtitleInfos.addAll(subtitles);
        }
        ArrayList doodles = info.copyDoodles();
        if (null != doodles && doodles.size() > 0) {
            doodleInfos.addAll(doodles);
        }
        // Reset after loading so that loaded content does not count as an edit.
        changed = false;
        invalidate();
    }

    /**
     * Returns the live list itself; changes through it affect what the view draws.
     */
    public ArrayList<SubtitleInfo> getSubtitleInfos() {
        return subtitleInfos;
    }

    public ArrayList<DoodleInfo> getDoodleInfos() {
        return doodleInfos;
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * Fires one second after a subtitle touch-down and marks the gesture as moved, so a long hold
     * never counts as a tap on release.
     */
    public Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            moved = true;
        }
    };

    /**
     * Doodles are painted first so subtitles sit on top, and the selection controls are painted
     * last over everything.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDoodles(canvas);
        if (null != subtitleInfos && subtitleInfos.size() > 0) {
            // The boxes are rebuilt on every frame, which keeps them matched to the current text,
            // size and position for hit testing.
            subtitleRects.clear();
            for (SubtitleInfo info : (ArrayList<SubtitleInfo>) subtitleInfos) {
                textLines.clear();
                // Each source line is cut into 12-character chunks: a 26-character line gives
                // chunks of 12, 12 and 2; exactly 12 characters gives one chunk and no remainder.
                for (String text : info.getText().split("\n")) {
                    if (text.length() < 12) {
                        textLines.add(text);
                    } else {
                        int size = text.length() / 12;
                        for (int i = 0; i < size; i++) {
                            textLines.add(text.substring(i * 12, (i + 1) * 12));
                        }
                        if (text.length() % 12 != 0) {
                            textLines.add(text.substring(size * 12));
                        }
                    }
                }
                drawSubtitle(canvas, info);
            }
            drawControls(canvas);
        }
    }

    @Nullable
    public Bitmap doodleBitmap;

    //draw all doodle
    public final void drawDoodles(Canvas mCanvas) {
        mCanvas.save();
        // The previous frame's bitmap is recycled before a new one is allocated.
        if (null != doodleBitmap && !doodleBitmap.isRecycled()) {
            doodleBitmap.recycle();
            doodleBitmap = null;
        }
        doodleBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(doodleBitmap);
        for (int i = 0; i < doodleInfos.size(); i++) {
            DoodleInfo info = (DoodleInfo) doodleInfos.get(i);
            canvas.drawPath(info.getPath(), info.getPaint());
        }
        // The in-progress stroke uses whichever paint the eraser flag selects now, while committed
        // strokes keep the paint copied when they were finished.
        if (null != currentPath) {
            canvas.drawPath(currentPath, eraser ? eraserPaint : penPaint);
        }
        // Example: picture 2000×1000 and crop (0.25, 0, 0.75, 1) give x = 500, y = 0, width 1000,
        // height 1000; the crop must lie inside the picture for createBitmap to accept it.
        int width = (int) (bitmapWidth * normalizedBounds.width());
        int height = (int) (bitmapHeight * normalizedBounds.height());
        int x = (int) (bitmapWidth * normalizedBounds.left);
        int y = (int) (bitmapHeight * normalizedBounds.top);
        Bitmap cropBitmap = Bitmap.createBitmap(doodleBitmap, x, y, width, height);
        // The scale comes from the width alone, so with a 500 px wide view the 1000 px crop is
        // drawn at 0.5 as a 500×500 image and the height follows the crop's aspect.
        float scale = getWidth() / (cropBitmap.getWidth() + 0.f);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap mapBitmap = Bitmap.createBitmap(cropBitmap, 0, 0, cropBitmap.getWidth(), cropBitmap.getHeight(), matrix, false);
        if (null != mapBitmap) {
            mCanvas.drawBitmap(mapBitmap, 0, 0, null);
        }
        mCanvas.restore();
    }

    /**
     * Moves the newest stroke onto the redo stack; does nothing when no strokes remain.
     */
    public void undo() {
        if (doodleInfos.size() > 0) {
            changed = true;
            undoneDoodles.add(doodleInfos.remove(doodleInfos.size() - 1));
            invalidate();
        }
    }

    /**
     * Moves the most recently undone stroke back onto the end of the drawn strokes.
     */
    public void redo() {
        if (undoneDoodles.size() > 0) {
            changed = true;
            doodleInfos.add(undoneDoodles.remove(undoneDoodles.size() - 1));
            invalidate();
        }
    }

    /**
     * Changing mode always drops the subtitle selection.
     */
    public void setType(@OperatingType int type) {
        touchMode = type;
        selectedIndex = -1;
        invalidate();
    }

    @OperatingType
    public int getType() {
        return touchMode;
    }

    public void setEraser(boolean eraser) {
        this.eraser = eraser;
    }

    /**
     * Multiplies the given factor by 30, so 0.5 gives a 15 px stroke in picture pixels; only
     * strokes started afterwards use it.
     */
    public void setDoodleWidth(float mPaintWidth) {
        this.doodleWidth = mPaintWidth * 30;
    }

    /**
     * Choosing a colour also turns the eraser off.
     */
    public void setDoodleColor(int doodleColor) {
        this.doodleColor = doodleColor;
        setEraser(false);
    }

    /**
     * Converts a 0–1 fraction to a 0–255 alpha; 0.5 gives 127 after truncation.
     */
    public void setDoodleAlpha(float alpha) {
        this.doodleAlpha = (int) (alpha * 255f);
    }

    /**
     * Sets the maxTextSize cap that drawSubtitle applies.
     */
    public void setMaxEmoji(float maxTextSize) {
        this.maxTextSize = maxTextSize;
    }

    /**
     * Recycles and drops every stroke and subtitle and cancels any pending snap release.
     */
    public void clearAll() {
        for (int i = 0; i < doodleInfos.size(); i++) {
            ((DoodleInfo) doodleInfos.get(i)).recycle();
        }
        doodleInfos.clear();
        subtitleInfos.clear();
        handler.removeMessages((int) MSG_WHAT_DISMISS);
        invalidate();
    }

    /**
     * After this call both lists are null, so the view must not be drawn, touched or filled again.
     */
    public void release() {
        for (int i = 0; i < doodleInfos.size(); i++) {
            ((DoodleInfo) doodleInfos.get(i)).recycle();
        }
        doodleInfos.clear();
        doodleInfos = null;
        subtitleInfos.clear();
        subtitleInfos = null;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The new subtitle becomes the selected one and is drawn with its controls.
     */
    public void addSubtitle(SubtitleInfo info) {
        subtitleInfos.add(info);
        selectedIndex = subtitleInfos.size() - 1;
        editing = false;
        changed = true;
        invalidate();
    }

    /**
     * Position must be between 0 and the list size, as ArrayList.add requires; the inserted
     * subtitle becomes selected.
     */
    public void insertSubtitle(SubtitleInfo info, int position) {
        subtitleInfos.add(position, info);
        selectedIndex = position;
        editing = false;
        changed = true;
        invalidate();
    }

    /**
     * Always switches to subtitle mode; entering editing also clears any selection, and touches
     * are ignored until editing is turned off.
     */
    public void setEditing(boolean editing) {
        this.editing = editing;
        touchMode = OperatingType.SUBTITLE;
        if (editing && selectedIndex != -1) {
            selectedIndex = -1;
            invalidate();
        }
    }

    public void setListener(OnSubtitleListener l) {
        listener = l;
    }

    /**
     * Previous touch point of the current subtitle gesture, used for drag deltas and the rotation
     * angle step.
     */
    public PointF lastPoint = new PointF(0, 0);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Multi-finger events and touches during editing are not consumed, leaving them to other
        // handlers.
        if ((touchMode == OperatingType.SUBTITLE && editing) || event.getPointerCount() > 1) {
            return false;
        }
        if (touchMode == OperatingType.SUBTITLE) {
            return onSubtitleTouch(event);
        } else if (touchMode == OperatingType.DOODLE) {
            return onDoodleTouch(event);
        }
        return false;
    }

    /**
     * Scale kept while a snap holds, so small distance changes do not resize the text.
     */
    public float lastScale = 0;
    /**
     * Rotation in degrees gathered since the last applied update; it is reset each time a new
     * angle is applied and keeps growing while a snap holds it back.
     */
    public float accumulatedRotation = 0f;

    /**
     * Down classifies the touch against the selected subtitle's controls, move drags or rotates
     * and scales, and up performs the tap actions; every event is consumed.
     */
    public final boolean onSubtitleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                snapped = false;
                lastPoint.set(event.getX(), event.getY());
                // Hit-testing relies on deleteRect and controllerRect from the last drawControls
                // call, so it sees the positions shown on screen.
                checkControlHit(event);
                removeCallbacks(longPressRunnable);
                postDelayed(longPressRunnable, 1000);
                // A double tap is reported only when this down misses the controls and follows a
                // recorded empty-selection tap within isTap's time and distance limits.
                if (!movingBody && !pressingDelete && !pressingRotate && lastTapEvent != null && lastDownEvent != null) {
                    if (isTap(lastTapEvent, event)) {
                        if (listener != null) {
                            listener.onDoubleTap();
                        }
                    }
                }
                lastDownEvent = MotionEvent.obtain(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Drag deltas are converted from view pixels to picture fractions: with a crop
                // width of 0.5 and a 500 px view, dx = 100 moves the centre by 0.1.
                if (movingBody) {
                    float dx = event.getX() - lastPoint.x;
                    float dy = event.getY() - lastPoint.y;
                    if (selectedIndex >= 0 && selectedIndex < subtitleInfos.size()) {
                        SubtitleInfo info = (SubtitleInfo) subtitleInfos.get(selectedIndex);
                        info.setCenterX(info.getCenterX() + dx * normalizedBounds.width() / getWidth());
                        info.setCenterY(info.getCenterY() + dy * normalizedBounds.height() / getHeight());
                        subtitleInfos.set(selectedIndex, info);
                    }
                } else if (pressingRotate) {
                    startAngle = ((SubtitleInfo) subtitleInfos.get(selectedIndex)).getAngle();
                    SubtitleInfo info = (SubtitleInfo) subtitleInfos.get(selectedIndex);
                    RectF rect = (RectF) subtitleRects.get(selectedIndex);
                    float cx = rect.centerX();
                    float cy = rect.centerY();
                    double oldDist = Math.sqrt(Math.pow(touchX - rect.centerX(), 2)
                            + Math.pow(touchY - rect.centerY(), 2));

                    double newDist = Math.sqrt(Math.pow(event.getX() - cx, 2)
                            + Math.pow(event.getY() - cy, 2));
                    // Scale is the relative change in distance from the box centre against the
                    // touch-down distance: 100 px growing to 150 px gives 0.5, i.e. 1.5 times the
                    // starting width.
                    float scale = (float) ((newDist - oldDist) / oldDist);
                    // While snapped, distance changes under 30% keep the held scale; a larger
                    // change releases the snap early.
                    if (snapped) {
                        if (Math.abs(scale) > .3) {
                            handler.removeMessages((int) MSG_WHAT_DISMISS);
                            snapped = false;
                        } else {
                            scale = lastScale;
                        }
                    }
                    // Angle swept around the box centre between the previous and current touch
                    // points, converted to degrees.
                    float angleDelta = (float) (Math.atan2(event.getY() - cy, event.getX() - cx)
                            - Math.atan2(lastPoint.y - cy, lastPoint.x - cx));
                    angleDelta = (float) (angleDelta * 180 / Math.PI);
                    accumulatedRotation += angleDelta;
                    float angle = startAngle + accumulatedRotation;
                    if (snapped) {
                        // Turning more than 10 degrees past the snapped angle releases the snap
                        // before the timeout.
                        if (Math.abs(accumulatedRotation) > 10) {
                            handler.removeMessages((int) MSG_WHAT_DISMISS);
                            snapped = false;
                        }
                    }
                    // Snapping is tried only when the start angle is not already within 5 degrees
                    // of a multiple of 90, so a subtitle resting on such an angle is not pulled
                    // back to it.
                    if (!snapped && Math.abs(startAngle % 90) >= 5 && Math.abs(startAngle % 90) <= 85) {
                        float rem = angle % 90;

                        // Angles within 5 degrees of a multiple of 90 are rounded to it: 87
                        // becomes 90, 92 becomes 90, -3 becomes 0 and -88 becomes -90.
                        if (Math.abs(rem) < 5 || Math.abs(rem) > 85) {
                            if (angle > 0) {
                                if (angle % 90 < 5) {
                                    angle = (int) (angle / 90) * 90;
                                } else if (angle % 90 > 85) {
                                    angle = (int) (angle / 90) * 90 + 90;
                                }
                            } else {
                                if (angle % 90 > -5) {
                                    angle = (int) (angle / 90) * 90;
                                } else if (angle % 90 < -85) {
                                    angle = (int) (angle / 90) * 90 - 90;
                                }
                            }
                            // Gives a 40 ms vibration as feedback for the snap, using
                            // VibrationEffect from API 26 and the older call below it.
                            Vibrator mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                            if (mVibrator != null) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    VibrationEffect effect = VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE);
                                    mVibrator.vibrate(effect);
                                } else {
                                    mVibrator.vibrate(40);
                                }
                            }
                            // The snap is released after 500 ms by the handler, or sooner by the
                            // 30% scale or 10 degree limits above.
                            snapped = true;
                            lastScale = scale;
                            handler.sendEmptyMessageDelayed((int) MSG_WHAT_DISMISS, 500);
                            // The target width is the touch-down box width times (1 + scale) minus
                            // the 10 px padding on each side that drawSubtitle adds.
                            float width = startBounds.width();
                            width = width * (scale + 1) - 10 * 2;
                            String text = info.getText();
                            text = text.length() > 12 ? text.substring(0, 12) : text;
                            // The fitted size comes from the first 12 characters, the widest a
                            // wrapped line can be, and is converted from view pixels to picture
                            // units: picture 2000, crop width 0.5 and view 500 turn 30 px into 60.
                            float size = fitTextSize(info, width, text);
                            info.setTextSize(size * bitmapWidth * normalizedBounds.width() / getWidth());
                            info.setAngle(angle);
                            accumulatedRotation = 0;
                            subtitleInfos.set(selectedIndex, info);
                        }
                    }
                    // Without a snap, each move applies the fitted size and the summed angle
                    // directly.
                    if (!snapped) {
                        float width = startBounds.width();
                        width = width * (scale + 1) - 10 * 2;
                        String text = info.getText();
                        text = text.length() > 12 ? text.substring(0, 12) : text;
                        float size = fitTextSize(info, width, text);
                        info.setTextSize(size * bitmapWidth * normalizedBounds.width() / getWidth());
                        info.setAngle(angle);
                        accumulatedRotation = 0;
                        subtitleInfos.set(selectedIndex, info);
                    }
                }
                lastPoint.set(event.getX(), event.getY());
                // A move of more than 10 px on either axis from the down point turns the gesture
                // into a drag, disabling the tap actions on release.
                if (!moved) {
                    if (Math.abs(event.getX() - touchX) > 10 || Math.abs(event.getY() - touchY) > 10) {
                        moved = true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // With a selection, an unmoved release deletes on the delete icon, opens editing
                // on the body, and otherwise reselects whatever lies under the finger; a release
                // on the rotate icon changes nothing.
                if (selectedIndex >= 0 && selectedIndex < subtitleInfos.size()) {
                    if (!moved) {
                        if (pressingDelete) {
                            subtitleInfos.remove(selectedIndex);
                            selectedIndex = -1;
                            changed = true;
                        } else if (movingBody) {
                            if (listener != null) {
                                // The subtitle is removed from the list and a copy is handed to
                                // the listener together with its former index; this happens only
                                // when a listener is set.
                                SubtitleInfo tempInfo = (SubtitleInfo) subtitleInfos.remove(selectedIndex);
                                listener.onSubtitleEdit(new SubtitleInfo(tempInfo), selectedIndex);
                                editing = true;
                                selectedIndex = -1;
                            }
                        } else if (!pressingRotate) {
                            selectedIndex = -1;
                            selectAt(event);
                        }
                    }
                } else if (!moved) {
                    selectAt(event);
                    lastTapEvent = MotionEvent.obtain(event);
                }
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Builds one stroke per gesture in picture pixels; a view point maps as bitmapWidth × (x ×
     * cropWidth / viewWidth + cropLeft), so x = 250 in a 500 px view with crop left 0.25 and width
     * 0.5 on a 2000 px picture gives 1000.
     */
    public final boolean onDoodleTouch(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onDown();
                }
                currentPath = new Path();
                // A new paint per stroke captures the colour, width and alpha chosen at that
                // moment.
                penPaint = createPenPaint();
                currentPath.moveTo(
                        bitmapWidth * (touchX * normalizedBounds.width() / getWidth() + normalizedBounds.left),
                        bitmapHeight * (touchY * normalizedBounds.height() / getHeight() + normalizedBounds.top));
                lastX = touchX;
                lastY = touchY;
                break;
            case MotionEvent.ACTION_MOVE:
                if (listener != null) {
                    listener.onMove();
                }
                float dx = Math.abs(lastX - touchX);
                float dy = Math.abs(lastY - touchY);
                // Moves of 5 px or less on both axes are skipped; otherwise the last point becomes
                // the curve's control point and the midpoint its end, which smooths the line.
                if (dx > 5 || dy > 5) {
                    currentPath.quadTo(
                            bitmapWidth * (lastX * normalizedBounds.width() / getWidth() + normalizedBounds.left),
                            bitmapHeight * (lastY * normalizedBounds.height() / getHeight() + normalizedBounds.top),
                            bitmapWidth * ((touchX + lastX) / 2 * normalizedBounds.width() / getWidth() + normalizedBounds.left),
                            bitmapHeight * ((touchY + lastY) / 2 * normalizedBounds.height() / getHeight() + normalizedBounds.top));
                    lastX = touchX;
                    lastY = touchY;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onUp();
                }
                // Starting a new stroke makes the undone strokes unreachable, so the redo stack is
                // emptied.
                undoneDoodles.clear();
                // Ends the curve at the last accepted point, which the quadratic segments stop
                // short of.
                currentPath.lineTo(
                        bitmapWidth * (lastX * normalizedBounds.width() / getWidth() + normalizedBounds.left),
                        bitmapHeight * (lastY * normalizedBounds.height() / getHeight() + normalizedBounds.top));
                // Path and paint are copied so the stored stroke keeps its shape and style after
                // currentPath is cleared and the paints change.
                doodleInfos.add(new DoodleInfo(new Path(currentPath), new Paint(eraser ? eraserPaint : penPaint)));
                currentPath = null;
                changed = true;
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Pen paint for one stroke, built from the current colour, width and alpha.
     */
    public final Paint createPenPaint() {
        Paint paint = new Paint(Paint.DITHER_FLAG);
        paint.setColor(doodleColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(doodleWidth);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setAlpha(doodleAlpha);
        return paint;
    }

    /**
     * textRect holds the unscaled text layout and mappedRect its scaled, padded box; the three
     * flags below record which part of the selected subtitle the touch-down hit.
     */
    public RectF textRect = new RectF();
    public RectF mappedRect = new RectF();
    public Rect textBounds = new Rect();
    public boolean movingBody = false;
    public boolean pressingDelete = false;
    public boolean pressingRotate = false;

    //draw one subtitle
    public final void drawSubtitle(Canvas canvas, SubtitleInfo info) {
        if (null != textLines && textLines.size() > 0) {
            // Stored size is converted to view pixels and divided by 10: a stored 60 with view
            // 500, crop width 0.5 and picture 2000 gives 30 px, so the scale is 3; with
            // maxTextSize 24 it becomes 2.4.
            float scale = (info.getTextSize() * getWidth()) / (normalizedBounds.width() * bitmapWidth) / textPaint.getTextSize();
            if (maxTextSize > 0) {
                if (textPaint.getTextSize() * scale >= maxTextSize)
                    scale = maxTextSize / textPaint.getTextSize();
            }
            textPaint.setColor(info.getTextColor());
            Typeface t;
            if (info.isBold() && info.isItalic()) {
                t = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
            } else if (info.isBold() && !info.isItalic()) {
                t = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
            } else if (!info.isBold() && info.isItalic()) {
                t = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
            } else {
                t = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
            }
            textPaint.setTypeface(t);

            // The box is built by stacking lines: its width is the widest line and its height
            // grows by the taller of the line and font height, plus 10, for each line.
            textRect.set(0, 0, 0, 0);
            Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
            int lineHeight = Math.abs(fm.top) + Math.abs(fm.bottom);
            for (int i = 0; i < textLines.size(); i++) {
                String t1 = (String) textLines.get(i);
                textPaint.getTextBounds(t1, 0, t1.length(), textBounds);
                int maxHeight = Math.max(lineHeight, textBounds.height());
                // Blank lines have empty bounds, so they are given a full line height and still
                // take up space.
                if (textBounds.height() <= 0) {
                    textBounds.set(0, 0, 0, maxHeight);
                }
                expandRect(textRect, textBounds, 10, lineHeight);
            }
            // Inverse of the view-to-picture mapping, turning the stored centre fraction into view
            // pixels; the box is then centred on that point.
            float touchingX = (info.getCenterX() - normalizedBounds.left) * getWidth() / normalizedBounds.width();
            float touchingY = (info.getCenterY() - normalizedBounds.top) * getHeight() / normalizedBounds.height();
            int offX = (int) (touchingX - textRect.width() / 2);
            int offY = (int) (touchingY - textRect.height() / 2);
            textRect.offset(offX, offY);
            textRect.set(
                    textRect.left,
                    textRect.top,
                    textRect.right,
                    textRect.bottom);
            // The stored box includes the scale and 10 px side padding but not the rotation; hit
            // tests rotate the touch point back instead.
            matrix.reset();
            matrix.postScale(scale, scale, textRect.centerX(), textRect.centerY());
            matrix.mapRect(mappedRect, textRect);
            mappedRect.set(mappedRect.left - 10, mappedRect.top, mappedRect.right + 10, mappedRect.bottom);
            subtitleRects.add(new RectF(mappedRect));
            // Each subtitle is drawn in its own layer so its rotation and scale stay within it.
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), textPaint, Canvas.ALL_SAVE_FLAG);
            matrix.reset();
            matrix.postRotate(info.getAngle(), textRect.centerX(), textRect.centerY());
            matrix.postScale(scale, scale, textRect.centerX(), textRect.centerY());
            canvas.concat(matrix);
            // Every line gets an equal slot of the box height, and each baseline is placed near
            // the middle of its slot using half the line height less the descent.
            float baseline = lineHeight / 2f - fm.bottom;
            float interval = textRect.height() / (textLines.size() + 0.f);
            baseline += interval / 2 + textRect.top;
            for (int i = 0; i < textLines.size(); i++) {
                canvas.drawText((String) textLines.get(i), textRect.centerX(), baseline, textPaint);
                baseline += interval;
            }
            canvas.restoreToCount(layer);
        }
    }

    /**
     * Draws the dashed border, the controller icon centred on the bottom-right corner and the
     * delete icon on the top-left, all rotated with the subtitle; the icon rects stay in unrotated
     * coordinates, matching checkControlHit.
     */
    public final void drawControls(Canvas canvas) {
        if (selectedIndex >= 0 && selectedIndex < subtitleInfos.size()) {
            SubtitleInfo info = (SubtitleInfo) subtitleInfos.get(selectedIndex);
            RectF rect = (RectF) subtitleRects.get(selectedIndex);
            canvas.save();
            canvas.rotate(info.getAngle(), rect.centerX(), rect.centerY());
            canvas.drawRoundRect(rect, 0, 0, borderPaint);
            controllerRect.set(rect.right - controllerWidth / 2f,
                    rect.bottom - controllerHeight / 2f,
                    rect.right + controllerWidth / 2f,
                    rect.bottom + controllerHeight / 2f);
            canvas.drawBitmap(controllerIcon, null, controllerRect, null);
            deleteRect.set(rect.left - controllerWidth / 2f,
                    rect.top - controllerHeight / 2f,
                    rect.left + controllerWidth / 2f,
                    rect.top + controllerHeight / 2f);
            canvas.drawBitmap(deleteIcon, null, deleteRect, null);
            canvas.restore();
        }
    }

    /**
     * Accepts two events at most 200 ms apart whose truncated positions differ by less than 100
     * px, since the squared distance is compared with 10000.
     */
    public final boolean isTap(MotionEvent earlier, MotionEvent later) {
        long timeDiff = later.getEventTime() - earlier.getEventTime();

        if (timeDiff > tapTimeout) {
            return false;
        }

        int dx = (int) earlier.getX() - (int) later.getX();
        int dy = (int) earlier.getY() - (int) later.getY();
        int distanceSquare = (dx * dx + dy * dy);

        return distanceSquare < 10000;
    }

    /**
     * Resets the gesture state, then rotates the touch back by the subtitle's angle into the
     * unrotated frame of the control rects and classifies it.
     */
    public final void checkControlHit(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        movingBody = false;
        pressingDelete = false;
        pressingRotate = false;
        accumulatedRotation = 0f;
        lastScale = 0f;
        if (selectedIndex >= 0 && selectedIndex < subtitleInfos.size()) {
            SubtitleInfo info = (SubtitleInfo) subtitleInfos.get(selectedIndex);
            RectF rect = (RectF) subtitleRects.get(selectedIndex);
            startBounds = new RectF(rect);
            PointF tp = rotatePoint(new PointF(touchX, touchY), new PointF(rect.centerX(), rect.centerY()), -info.getAngle());
            float extraWidth = 20;
            float ttx = tp.x;
            float tty = tp.y;
            // The hit area spans from the delete icon's top-left to the controller's bottom-right,
            // widened by 20 px; inside it the delete corner is checked first, then the rotate
            // corner, and the rest drags the body, while a touch outside sets no flag.
            if (ttx > deleteRect.left - extraWidth && ttx < controllerRect.right + extraWidth) {
                if (tty > deleteRect.top - extraWidth && tty < controllerRect.bottom + extraWidth) {
                    if (ttx < deleteRect.right + extraWidth && tty < deleteRect.bottom + extraWidth) {
                        pressingDelete = true;
                    } else if (ttx > controllerRect.left - extraWidth && tty > controllerRect.top - extraWidth) {
                        pressingRotate = true;
                    } else {
                        movingBody = true;
                    }
                }
            }
        }
    }

    /**
     * Selects the first subtitle in list order whose box contains the touch after undoing that
     * subtitle's rotation; edges do not count, and a miss leaves selectedIndex unchanged.
     */
    public final void selectAt(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        for (int i = 0; i < subtitleInfos.size(); i++) {
            SubtitleInfo info = (SubtitleInfo) subtitleInfos.get(i);
            RectF rect = (RectF) subtitleRects.get(i);
            PointF tp = rotatePoint(new PointF(touchX, touchY), new PointF(rect.centerX(), rect.centerY()), -info.getAngle());
            if (tp.x > rect.left && tp.x < rect.right) {
                if (tp.y > rect.top && tp.y < rect.bottom) {
                    selectedIndex = i;
                    return;
                }
            }
        }
    }

    /**
     * Grows the box downward by the padding plus the larger of the part's height and minHeight,
     * and widens it when the part is at least as wide: an empty box with a 80×12 part, minHeight
     * 15 and padding 10 becomes 0,0,80,25.
     */
    public final void expandRect(RectF main, Rect part, int hPad, int minHeight) {
        if (null != main && null != part) {
            float oldL = main.left;
            float oldT = main.top;
            float oldR = main.right;
            float oldB = main.bottom;
            float maxW = oldR;
            if (main.width() <= part.width()) {
                maxW = part.width() + oldL;
            }
            float maxH = oldB;
            maxH += hPad + Math.max(part.height(), minHeight);
            main.set(oldL, oldT, maxW, maxH);
        }
    }

    /**
     * Rotates a point about an axis by degrees; with y pointing down a positive angle turns
     * clockwise on screen, so (10, 0) about the origin by 90 becomes (0, 10).
     */
    public final PointF rotatePoint(PointF point, PointF axis, float angle) {
        float radian = (float) (angle * Math.PI / 180);
        float cos = (float) Math.cos(radian);
        float sin = (float) Math.sin(radian);
        float newX = (point.x - axis.x) * cos - (point.y - axis.y) * sin + axis.x;
        float newY = (point.x - axis.x) * sin + (point.y - axis.y) * cos + axis.y;
        return new PointF(newX, newY);
    }

    /**
     * Raises the size by 1 from 1 until the string's measured width reaches the given width, and
     * returns the last size that measured narrower; if the string is already as wide at size 1,
     * the result is 0.
     */
    public static float fitTextSize(SubtitleInfo info, float words, String str) {
        TextPaint p;
        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        Typeface t;
        if (info.isBold() && info.isItalic()) {
            t = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
        } else if (info.isBold() && !info.isItalic()) {
            t = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        } else if (!info.isBold() && info.isItalic()) {
            t = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
        } else {
            t = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        }
        paint.setTypeface(t);
        paint.setTextSize(1);
        p = new TextPaint(paint);
        float size = p.getTextSize();
        while (p.measureText(str) < words) {
            p.setTextSize(++size);
        }
        return size - 1;
    }
}
