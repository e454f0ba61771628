/*
 * Keeps a fixed crop window centred in the view and lets the user pan the media under it with one
 * finger and pinch it with two, then reports the crop as fractions of the source media.
 * initDefaultCrop must run after layout and before gestures, because it sizes cropRect and places
 * the media. The media position lives in mediaCropRect as fractions of the view size; f2Px and
 * px2F convert it to and from pixels, and each gesture step reports the new rect through the
 * listener's onChange. getMediaCropRectF undoes the listener's rotation and flip to map the window
 * into media fractions, and onDraw shades everything outside the window.
 */
package com.pelvovik.ui.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.utils.Utils;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;

import java.util.Objects;

/**
 * 基于当前View进行裁剪
 */
public class ProportionalCropView extends View {
    private Paint backgroundPaint;
    private Paint borderPaint;
    private PorterDuffXfermode xfermode;
    //左上右下
    private final RectF viewRect = new RectF();
    /**
     * Crop window in view pixels, set only by initDefaultCrop; the bounds checks in onTouchEvent
     * keep the media covering it.
     */
    private final RectF cropRect = new RectF();
    //默认裁剪比例
    private final RectF defaultCropRect = new RectF();
    /**
     * Displayed media bounds as fractions of view width and height; values can leave 0~1 when the
     * media is larger than the view, and each gesture rebuilds it from savedRect.
     */
    private final RectF mediaCropRect = new RectF();
    /**
     * Set when a second finger lands and cleared only by a new ACTION_DOWN, so one-finger moves
     * after a pinch are ignored until the next touch starts.
     */
    private boolean isScaling = false;
    private GestureDetector gestureDetector;
    private OnProportionalListener listener;
    /**
     * First-finger position in view pixels, recorded by the gesture detector; pan offsets are
     * measured from it.
     */
    private float downX = 0;
    private float downY = 0;
    /**
     * 按下时保存的媒体裁剪区域（0~1）
     */
    protected final RectF savedRect = new RectF();
    /**
     * Finger spacing when the pinch began; each pinch move scales by the current spacing divided
     * by this value.
     */
    private double startSpacing;

    /**
     * Supplies the media size, rotation and flip used for coordinate conversion, and receives
     * taps, touch-downs and the updated rect during and after each gesture.
     */
    public interface OnProportionalListener {
        void onClick();

        void onDown();

        /**
         * xy范围：0~1，右下范围：0~1
         */
        void onChange(RectF cropRectF);

        /**
         * @return 多媒体实际大小
         */
        int[] getMediaSize();

        int getAngle();

        FlipType getFlipType();
    }

    public ProportionalCropView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProportionalCropView(Context context, @Nullable AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    /**
     * Gets every event from onTouchEvent; on each first touch it snapshots the media rect, so pans
     * are relative to where the drag began, and confirmed single taps become onClick.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            downX = e.getX();
            downY = e.getY();
            savedRect.set(mediaCropRect);
            listener.onDown();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            listener.onClick();
            return true;
        }

    }

    private void initPaints(Context context) {
        // 半透明背景
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(ContextCompat.getColor(context, R.color.fragment_titlebar_bg));

        borderPaint = new Paint();
        borderPaint.setColor(ContextCompat.getColor(context, R.color.white));
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(3f);
        borderPaint.setStyle(Paint.Style.STROKE);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        gestureDetector = new GestureDetector(context, new MyGestureDetector());
        shadowColor = ContextCompat.getColor(context, R.color.fragment_titlebar_bg);
        scaleMatrix = new Matrix();
    }


    /**
     * Shared by every rotateRect call; reusable because rotateRect resets it and returns a new
     * RectF, so nested calls do not overwrite each other's results.
     */
    private Matrix rotateMatrix = new Matrix();

    /**
     * 绕矩形中心按角度旋转
     */
    private RectF rotateRect(int angle, RectF rect) {
        // Gives the axis-aligned bounds of rect rotated about its own centre; at 90 or 270 the
        // width and height swap and the centre stays, e.g. 0,0,400,200 becomes 100,-100,300,300.
        rotateMatrix.reset();
        rotateMatrix.postRotate(angle, rect.centerX(), rect.centerY());
        final RectF tmpRect = new RectF();
        rotateMatrix.mapRect(tmpRect, rect);
        return tmpRect;
    }

    /**
     * Media bounds in view pixels rotated back by the listener angle; written by applyRotatedRect
     * and read by setShowRectF.
     */
    private RectF showRect = new RectF();

    private void applyRotatedRect(int angle, RectF rect) {
        // Converts the fractional rect to pixels at the current view size and stores it rotated by
        // the negated angle.
        showRect.set(rotateRect(-angle, f2Px(rect, getWidth(), getHeight())));
    }

    /**
     * 翻转矩形
     *
     * @param rect        所要翻转的矩形
     * @param mediaWidth  多媒体宽度
     * @param mediaHeight 多媒体高度
     * @param horizontal  水平翻转
     * @param vertical    垂直翻转
     * @return 翻转后的矩形
     */
    private RectF flipRect(RectF rect, int mediaWidth, int mediaHeight, boolean horizontal, boolean vertical) {
        // Mirrors about the media centre line on each flipped axis; with no flip the matrix stays
        // identity and a copy comes back unchanged, and mapRect re-sorts edges, so a horizontal
        // flip of 100..300 in width 1000 gives 700..900.
        Matrix matrix = new Matrix();
        if (horizontal && vertical) {
            matrix.setScale(-1, -1, mediaWidth / 2f, mediaHeight / 2f);
        } else if (horizontal) {
            matrix.setScale(-1, 1, mediaWidth / 2f, 0);
        } else if (vertical) {
            matrix.setScale(1, -1, 0, mediaHeight / 2f);
        }
        final RectF flipRect = new RectF();
        matrix.mapRect(flipRect, rect);
        return flipRect;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Frees the two cached overlay bitmaps when the view is finalized.
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        if (shadowBitmap != null) {
            shadowBitmap.recycle();
            shadowBitmap = null;
        }
    }

    private double getSpacing(MotionEvent motionEvent) {
        return Utils.pinchDistance(motionEvent, startSpacing);
    }

    private Matrix scaleMatrix;

    /**
     * 单指移动，双指缩放
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // With no listener no gesture is handled, which also keeps the listener calls below from
        // running on null.
        if (listener == null) {
            return false;
        }
        // Every event reaches the gesture detector first, so tap detection and the down snapshot
        // still happen when the branches below return early.
        gestureDetector.onTouchEvent(event);
        final int action = event.getAction();
        final int w = getWidth();
        final int h = getHeight();
        //只有一个点按下时， 是移动， 否则是缩放
        int pointerCount = event.getPointerCount();
        // Exactly two pointers pinch and exactly one pans; three or more fall through and return
        // false.
        if (pointerCount == 2) {
            final int actionCode = action & MotionEvent.ACTION_MASK;
            if (actionCode == MotionEvent.ACTION_POINTER_DOWN) {
                isScaling = true;
                // The pinch scales from the rect as it was when the second finger landed.
                savedRect.set(mediaCropRect);
                startSpacing = getSpacing(event);

            } else if (action == MotionEvent.ACTION_MOVE) {
                // Applied to savedRect rather than the current rect, so the scale does not
                // compound across move events.
                float scale = (float) (getSpacing(event) / startSpacing);
                scaleMatrix.reset();
                scaleMatrix.postScale(scale, scale, savedRect.centerX(), savedRect.centerY());
                scaleMatrix.mapRect(mediaCropRect, savedRect);

                // 限制拖动边界 保证撑满
                if (scale < 1) {
                    RectF rectF = f2Px(mediaCropRect, w, h);
                    if (rectF.width() < cropRect.width()
                            || rectF.height() < cropRect.height()) {
                        //缩小最小值
                        scale = Math.max(
                                cropRect.width() / rectF.width(),
                                cropRect.height() / rectF.height());
                        scaleMatrix.reset();
                        scaleMatrix.postScale(scale, scale, mediaCropRect.centerX(),
                                mediaCropRect.centerY());
                        scaleMatrix.mapRect(mediaCropRect, mediaCropRect);
                    }
                }
                //宽高重新应用旋转角度
                final int angle = listener.getAngle();

                // Keeps showRect in step with the new rect before redrawing.
                applyRotatedRect(angle, mediaCropRect);
                invalidate();
                // 位置x,y修改
                RectF rectF = f2Px(mediaCropRect, w, h);
                // For multiples of 90 each rotation keeps the centre and swaps width and height
                // only at 90 or 270, so the three calls give the same bounds as a single rotation
                // by -angle.
                rectF = rotateRect(angle, rotateRect(-angle, rotateRect(-angle, rectF)));
                listener.onChange(px2F(rectF, w, h));
            }
            return true;
        } else if (pointerCount == 1) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    isScaling = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // After a pinch the remaining finger must not pan.
                    if (isScaling) {
                        return false;
                    }
                    // Offsets are divided by the view size so they add directly to the fractional
                    // rect; 54px across a 1080px view moves it by 0.05.
                    float offsetX = event.getX() - downX;
                    offsetX /= w;
                    float offsetY = event.getY() - downY;
                    offsetY /= h;
                    // Restarting from savedRect on each move makes the pan absolute to the down
                    // point, so no drift builds up.
                    mediaCropRect.set(savedRect);
                    mediaCropRect.offset(offsetX, offsetY);

                    final int angle = listener.getAngle();

                    applyRotatedRect(angle, mediaCropRect);
                    invalidate();
                    // 位置x,y修改
                    RectF rectF = f2Px(mediaCropRect, w, h);
                    rectF = rotateRect(angle, rotateRect(-angle, rotateRect(-angle, rectF)));
                    listener.onChange(px2F(rectF, w, h));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // 位置x,y修改
                    final int angleTail = listener.getAngle();
                    // The media is pushed back to cover the window only on release; during the
                    // drag it may expose empty area.
                    RectF rectFtail = f2Px(mediaCropRect, w, h);

                    // 限制移动边界
                    if (rectFtail.left > cropRect.left) {
                        rectFtail.offset(cropRect.left - rectFtail.left, 0);
                    }
                    if (rectFtail.top > cropRect.top) {
                        rectFtail.offset(0, cropRect.top - rectFtail.top);
                    }
                    if (rectFtail.right < cropRect.right) {
                        rectFtail.offset(cropRect.right - rectFtail.right, 0);
                    }
                    if (rectFtail.bottom < cropRect.bottom) {
                        rectFtail.offset(0, cropRect.bottom - rectFtail.bottom);
                    }

                    // 置0（还原）
                    RectF rotatedTail = rotateRect(-angleTail, rectFtail);
                    listener.onChange(px2F(rotatedTail, w, h));

                    mediaCropRect.set(px2F(rectFtail, w, h));
                    applyRotatedRect(angleTail, mediaCropRect);
                    invalidate();
                    break;
                default:
            }
            return true;
        }
        return false;
    }

    public RectF f2Px(RectF rectF, int w, int h) {
        // Multiplies fractions by w and h into pixels, returning a new RectF each time so callers
        // can change it.
        return new RectF(
                rectF.left * w,
                rectF.top * h,
                rectF.right * w,
                rectF.bottom * h);
    }

    public RectF px2F(RectF rectF, int w, int h) {
        // Divides pixels by w and h; a width or height of 0 makes the result infinite or NaN.
        return new RectF(
                rectF.left / w,
                rectF.top / h,
                rectF.right / w,
                rectF.bottom / h);
    }

    /**
     * @return 范围0~1
     */
    public RectF getMediaCropRectF() {

        //角度
        final int angle = listener.getAngle();
        // Calls the listener without a null check; index 0 is taken as the media width and index 1
        // as its height.
        int mediaSize[] = listener.getMediaSize();
        //全屏 mediaSize[0],mediaSize[1]
        //右下角0~1
        RectF rectF = f2Px(mediaCropRect, getWidth(), getHeight());
        float w = rectF.width();
        float h = rectF.height();
        // The window relative to the media's on-screen bounds; e.g. media spanning 0..1000px with
        // the window at 100..900 gives left 0.1 and right 0.9.
        RectF cropRectf = new RectF((cropRect.left - rectF.left) / w,
                (cropRect.top - rectF.top) / h,
                (cropRect.right - rectF.left) / w,
                (cropRect.bottom - rectF.top) / h);
        //转换为实际坐标
        RectF cropF;
        // At 90 or 270 the on-screen width corresponds to the media height, so the sizes swap
        // before scaling to media pixels.
        if (angle == 90 || angle == 270) {
            cropF = f2Px(cropRectf, mediaSize[1], mediaSize[0]);
        } else {
            cropF = f2Px(cropRectf, mediaSize[0], mediaSize[1]);
        }
        // 旋转和镜像后 在mediaSize的位置
        float ml = 0, mt = 0, mr = 0, mb = 0;
        int mediaWidth = mediaSize[0];
        int mediaHeight = mediaSize[1];
        //旋转+翻转
        RectF finalRectF;
        // Maps the rotated window back to unrotated media pixels; e.g. at 180 in width 1000 a
        // window at 100..300 becomes 700..900, and any angle other than 0, 90, 180 or 270 is
        // passed through unchanged.
        switch (listener.getAngle()) {
            case 0:
                finalRectF = new RectF(cropF.left, cropF.top, cropF.right, cropF.bottom);
                break;
            case 90:
                ml = mediaWidth - cropF.bottom;
                mt = cropF.left;
                mr = ml + cropF.height();
                mb = mt + cropF.width();
                finalRectF = new RectF(ml, mt, mr, mb);
                break;
            case 180:
                ml = mediaWidth - cropF.right;
                mt = mediaHeight - cropF.bottom;
                mr = ml + cropF.width();
                mb = mt + cropF.height();
                finalRectF = new RectF(ml, mt, mr, mb);
                break;
            case 270:
                ml = cropF.top;
                mt = mediaHeight - cropF.right;
                mr = ml + cropF.height();
                mb = mt + cropF.width();
                finalRectF = new RectF(ml, mt, mr, mb);
                break;
            default:
                finalRectF = new RectF(cropF.left, cropF.top, cropF.right, cropF.bottom);
                break;
        }
        // A flip type covering both axes sets both flags; flipping follows the rotation mapping.
        final FlipType flipType = listener.getFlipType();
        boolean horizontal = flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL
                || flipType == FlipType.FLIP_TYPE_HORIZONTAL;
        boolean vertical = flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL
                || flipType == FlipType.FLIP_TYPE_VERTICAL;
        finalRectF = flipRect(finalRectF, mediaWidth, mediaHeight, horizontal, vertical);
        //除以多媒体实际w，h
        return new RectF(finalRectF.left / mediaWidth,
                finalRectF.top / mediaHeight,
                finalRectF.right / mediaWidth,
                finalRectF.bottom / mediaHeight);
    }

    /**
     * 初始化默认值
     */
    public RectF initDefaultCrop(float aspectRatio, MediaObject mediaObject) {
        // Needs a laid-out view: with a width or height of 0 the ratios and fractions below become
        // non-finite.
        final int w = getWidth();
        final int h = getHeight();
        float viewScale = w * 1.0f / h;
        // A ratio of 0 means the window takes the view's own shape.
        if (aspectRatio == 0) {
            aspectRatio = viewScale;
        }
        //留出边距20
        int padding = 20;
        float sideW = w - padding * 2, sideH = h - padding * 2;
        float finalScale = sideW * 1.0f / sideH;
        // Fits the ratio into the view less 20px on each side; e.g. 1080x1920 at ratio 1 gives
        // 1040x1880 space, 0.553 < 1, so the window is 1040x1040 at 20,440,1060,1480.
        if (finalScale > aspectRatio) {
            sideW = sideH * aspectRatio;
        } else {
            sideH = sideW / aspectRatio;
        }
        sideW /= 2;
        sideH /= 2;
        cropRect.set(w / 2f - sideW,
                h / 2f - sideH,
                w / 2f + sideW,
                h / 2f + sideH);
        defaultCropRect.set(
                cropRect.left / w,
                cropRect.top / h,
                cropRect.right / w,
                cropRect.bottom / h);
        // 获取多媒体
        Objects.toString(cropRect);
        Objects.toString(defaultCropRect);
        float aspectRatio2 = mediaObject.getWidth() * 1.0f / mediaObject.getHeight();
        RectF showCrop = new RectF();

        // The media is fitted to cover the window: wider media match the window height, otherwise
        // they match its width; e.g. 1920x1080 media over that 1040px window become 1849x1040,
        // left -0.356 of the view width.
        if (aspectRatio2 > aspectRatio) {
            float l = 0.5f - (cropRect.height() * aspectRatio2) / w / 2;
            float t = 0.5f - cropRect.height() / h / 2;
            float r = 0.5f + (cropRect.height() * aspectRatio2) / w / 2;
            float b = 0.5f + cropRect.height() / h / 2;
            showCrop.set(l, t, r, b);
        } else {
            float l = 0.5f - cropRect.width() / w / 2;
            float t = 0.5f - ((cropRect.width() / aspectRatio2) / h / 2);
            float r = 0.5f + (cropRect.width() / w / 2);
            float b = 0.5f + (cropRect.width() / aspectRatio2) / h / 2;
            showCrop.set(l, t, r, b);
        }
        showCrop.toString();
        // The centred media rect becomes the starting point for gestures.
        mediaCropRect.set(showCrop);
        return new RectF(f2Px(showCrop, getWidth(), getHeight()));
    }


    private Bitmap backgroundBitmap;
    private int shadowColor;

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        // Clearing the cached bitmap makes onDraw rebuild it in the new colour.
        this.backgroundBitmap = null;
        invalidate();
    }

    private Bitmap shadowBitmap;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both overlay bitmaps are built once at 200x200 and stretched to their target rects.
        if (backgroundBitmap == null) {
            backgroundBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(backgroundBitmap);
            c.drawColor(shadowColor);
        }
        if (shadowBitmap == null) {
            shadowBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(shadowBitmap);
            c.drawColor(Color.BLACK);
        }
        viewRect.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(backgroundBitmap, null, viewRect, backgroundPaint);
        backgroundPaint.setXfermode(xfermode);
        // DST_OUT erases the already drawn shade wherever the opaque black bitmap lands, clearing
        // the crop window.
        canvas.drawBitmap(shadowBitmap, null, cropRect, backgroundPaint);
        // Reset so the next frame's full-view shade draws normally.
        backgroundPaint.setXfermode(null);

        // 绘制裁剪边框
        borderPaint.setColor(Color.WHITE);
        canvas.drawRoundRect(cropRect, 4f, 4f, borderPaint);
    }

    public void setShowRectF(RectF rectF) {
        // Calls the listener without a null check; the given fractional rect is rotated by the
        // negated angle and stored back as view fractions.
        final int angle = listener.getAngle();
        applyRotatedRect(angle, rectF);
        mediaCropRect.set(px2F(showRect, getWidth(), getHeight()));
        invalidate();
    }

    public void setListener(OnProportionalListener listener) {
        this.listener = listener;
    }
}
