/*
 * Lets the user pick a color from a private copy of a bitmap that is drawn rotated and offset
 * inside a larger canvas. setOriginalDrawable derives the rotation center, the offsets and a first
 * sample from a normalized region. onTouchEvent un-rotates each touch into bitmap coordinates,
 * clamps it, samples that pixel and maps the clamped point back to view space for the crosshair.
 * onDraw paints the crosshair and, while showZoom is set, a bubble filled with the sampled color.
 * A handler message hides the bubble one second after the finger lifts.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelvovik.R;

import java.util.List;

/**
 * 从图片中取色的视图
 */
public class TextColorpickerView extends View {

    public Bitmap sourceBitmap; //原图
    public float[] center; //中心点
    public Point selectPoint; //选中点

    /**
     * Message 45 is the delayed hide request sent on finger up. Returning false lets the Handler's
     * own handleMessage run as well.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 45) {
                showZoom = false;
                invalidate();
            }
            return false;
        }
    });

    public Paint paint;
    public float rotation = 0;
    /**
     * Top-left of the image region in view pixels. A point is un-rotated first, then these offsets
     * are subtracted to get bitmap pixel coordinates.
     */
    public float offsetX, offsetY;
    public Matrix rotateMatrix;

    /**
     * Color sampled by the last touch or by setOriginalDrawable. It starts as opaque white.
     */
    public int selectColor = 0xFFFFFFFF; //选中颜色
    public boolean showZoom = true; //显示放大镜
    public Bitmap bubbleBitmap;
    public Bitmap bubbleBitmapPressed;
    public PorterDuffXfermode xferMode;

    public ColorListener colorListener;

    /**
     * 设置监听
     */
    public void setListener(ColorListener colorListener) {
        // Assigning a listener also turns the bubble back on.
        showZoom = true;
        this.colorListener = colorListener;
    }

    public TextColorpickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextColorpickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 获取x,y点的色值
     */
    public final int getPixelColor(int x, int y) {
        if (sourceBitmap != null) {
            // Bitmap.getPixel throws for coordinates outside the bitmap, so the touch and setup
            // paths clamp to width-1 and height-1 before calling here.
            return sourceBitmap.getPixel(x, y);
        }
        return Color.TRANSPARENT;
    }

    public boolean released = false;


    /*初始化数据*/
    public final void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(4);
        paint.setStyle(Paint.Style.FILL);
        center = new float[2];
        // Placeholder position until setOriginalDrawable or a touch moves it.
        selectPoint = new Point(500, 500);
        rotateMatrix = new Matrix();
        //值去上层，下层只显示上层和下层相交部分
        xferMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        bubbleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_selectle_coloe_bubble);
        bubbleBitmapPressed = BitmapFactory.decodeResource(getResources(), R.drawable.ic_selectle_coloe_bubble_p);
    }

    public final void release() {
        // Set first so that onDraw stops drawing before the bubble bitmaps below become null.
        released = true;
        if (null != bubbleBitmap) {
            bubbleBitmap.recycle();
            bubbleBitmap = null;
        }
        if (null != bubbleBitmapPressed) {
            bubbleBitmapPressed.recycle();
            bubbleBitmapPressed = null;
        }

        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (null != sourceBitmap && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        release();
    }

    /**
     * 获取当前颜色
     */
    public int getColor() {
        // Reads the bitmap at selectPoint as stored, which is in view space with no offset,
        // rotation or clamping. getSelectColor instead returns the color sampled by the last
        // touch.
        return getPixelColor(selectPoint.x, selectPoint.y);
    }

    public int getSelectColor() {
        return selectColor;
    }

    /**
     * 判断点是否在多边形内（射线法）
     */
    public boolean isCoordinatePoint(Point point, List<Point> points) {
        double px = point.x;
        double py = point.y;
        if (points.size() < 3) {
            return false;
        }
        int size = points.size();
        int crossCount = 0;
        for (int i = 0; i < size; i++) {
            double x1;
            double y1;
            double x2;
            double y2;
            if (i == size - 1) {
                //最后一条边与起点相连
                x1 = points.get(i).x;
                y1 = points.get(i).y;
                x2 = points.get(0).x;
                y2 = points.get(0).y;
            } else {
                x1 = points.get(i).x;
                y1 = points.get(i).y;
                x2 = points.get(i + 1).x;
                y2 = points.get(i + 1).y;
            }
            // Half-open range on y, so a vertex shared by two edges is counted once and horizontal
            // edges are skipped.
            if (py >= y1 && py < y2 || py >= y2 && py < y1) {
                double dy = y1 - y2;
                // Computes the edge's x at height py and counts it only when that x lies left of
                // the point.
                if (Math.abs(dy) > 0 && x1 - (x1 - x2) * (y1 - py) / dy < px) {
                    crossCount++;
                }
            }
        }
        return crossCount % 2 != 0;
    }


    @Override
    public void onDetachedFromWindow() {
        released = true;
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (released)
            return;
        if (null == sourceBitmap) {
            return;
        }
        // Resets the color because the previous frame left the paint holding selectColor.
        paint.setColor(0xFFFFFFFF);
        //画十字准心
        canvas.drawLine(selectPoint.x - 16, selectPoint.y, selectPoint.x - 6, selectPoint.y, paint); //左横
        canvas.drawLine(selectPoint.x + 6, selectPoint.y, selectPoint.x + 16, selectPoint.y, paint);//右横
        canvas.drawLine(selectPoint.x, selectPoint.y - 16, selectPoint.x, selectPoint.y - 6, paint);//上竖
        canvas.drawLine(selectPoint.x, selectPoint.y + 6, selectPoint.x, selectPoint.y + 16, paint);//下竖
        if (!showZoom) {
            return;
        }

        // Bubble is the pressed bitmap's size, centered horizontally on the point, with its bottom
        // 52 px above it.
        RectF rectF = new RectF(selectPoint.x - bubbleBitmapPressed.getWidth() / 2f, selectPoint.y - bubbleBitmapPressed.getHeight() - 52, selectPoint.x + bubbleBitmapPressed.getWidth() / 2f, selectPoint.y - 52);
        // Layer reaches 300 px past every edge, so a bubble sticking out above the view top still
        // composites inside the layer.
        int saveCount = canvas.saveLayer(-300, -300, getWidth() + 300, getHeight() + 300, paint, Canvas.ALL_SAVE_FLAG);
        paint.setColor(selectColor);
        RectF rectF2 = new RectF(rectF.left + 2, rectF.top + 2, rectF.right - 2, rectF.bottom - 2);
        // Fills the color 2 px inside the bubble so the frame drawn afterwards covers the border.
        canvas.drawRect(rectF2, paint);
        paint.setXfermode(xferMode);
        // With DST_IN, the color survives only where the bubble bitmap is opaque, giving the color
        // the bubble's shape.
        canvas.drawBitmap(bubbleBitmap, null, rectF, paint);
        paint.setXfermode(null);
        canvas.restoreToCount(saveCount);
        // The paint still carries selectColor's alpha; forcing it opaque keeps the frame from
        // fading with translucent colors.
        paint.setAlpha(255);
        canvas.drawBitmap(bubbleBitmapPressed, null, rectF, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (null == sourceBitmap) {
            return super.onTouchEvent(event);
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        rotateMatrix.reset();
        // Undoes the display rotation about the region center to land in unrotated image space.
        rotateMatrix.setRotate(-rotation, center[0], center[1]);
        float[] p1 = new float[]{x, y};
        float[] p = new float[2];
        rotateMatrix.mapPoints(p, p1);
        // Example: rotation 0, offset (100,50), touch (150,80) samples bitmap pixel (50,30). A
        // touch past the right edge is clamped to width-1, which snaps the crosshair onto the
        // image border.
        x = (int) Math.max(0, Math.min(sourceBitmap.getWidth() - 1, p[0] - offsetX));
        y = (int) Math.max(0, Math.min(sourceBitmap.getHeight() - 1, p[1] - offsetY));
        selectColor = getPixelColor(x, y);
        //偏移位置
        x += offsetX;
        y += offsetY;
        //再次映射回旋转后的位置
        p1[0] = x;
        p1[1] = y;
        rotateMatrix.reset();
        // Re-applies the rotation so the crosshair sits on the clamped point as displayed.
        rotateMatrix.setRotate(rotation, center[0], center[1]);
        rotateMatrix.mapPoints(p, p1);
        selectPoint.set((int) p[0], (int) p[1]);
        if (colorListener != null) {
            colorListener.onColorSelected(selectColor);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Cancels any earlier hide request so only one delayed hide is ever pending.
            handler.removeMessages(45);
            handler.sendEmptyMessageDelayed(45, 1000); //1秒后发送隐藏消息
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (colorListener != null) {
                colorListener.onDown();
            }
            // A new press cancels a pending hide and shows the bubble again.
            handler.removeMessages(45); //移除隐藏消息
            showZoom = true;
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (colorListener != null) {
                colorListener.onUp();
            }
        }
        invalidate();
        return true;
    }

    //显示放大镜
    public void setShowZoom(boolean show) {
        showZoom = show;
        invalidate();
    }

    /**
     * 监听
     */
    public interface ColorListener {
        void onDown();

        void onUp();

        void onColorSelected(int color);
    }


    /**
     * 设置原图
     */
    public void setOriginalDrawable(Bitmap image, float rotation, RectF region, int canvasWidth, int canvasHeight) {
        if (image == null || image.isRecycled()) {
            return;
        }
        // Works on a copy, and release recycles only that copy. A null config falls back to
        // ARGB_8888.
        this.sourceBitmap = image.copy(image.getConfig() != null ? image.getConfig() : Bitmap.Config.ARGB_8888, false);
        if (region == null || region.isEmpty()) {
            // Region is in fractions of the canvas; a missing or empty one means the whole canvas.
            region = new RectF(0, 0, 1, 1);
        }

        // Example: region (0.25,0.25,0.75,0.75) on an 800x600 canvas gives center (400,300) and
        // offset (200,150). The first sample is then bitmap pixel (200,150), clamped.
        this.center[0] = region.centerX() * canvasWidth;
        this.center[1] = region.centerY() * canvasHeight;
        this.selectPoint.set((int) this.center[0], (int) this.center[1]);
        this.offsetX = region.left * canvasWidth;
        this.offsetY = region.top * canvasHeight;

        selectColor = getPixelColor((int) Math.max(0, Math.min(sourceBitmap.getWidth() - 1, this.center[0] - offsetX)),
                (int) Math.max(0, Math.min(sourceBitmap.getHeight() - 1, this.center[1] - offsetY)));
        // Normalizes into [0,360) and stores the opposite turn: 90 becomes 270, -90 becomes 90,
        // and 0 becomes 360, which rotates the same as 0.
        this.rotation = (360.f - (rotation % 360.f + 360) % 360);
        invalidate();
    }
}
