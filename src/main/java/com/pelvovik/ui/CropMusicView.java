/*
 * A custom view that draws a white selected band between two draggable handle bitmaps over a
 * ripple image, and reports the selection as fractions of the track when a drag ends. Each layout
 * pass calls init, which loads the bitmaps and puts both handles back at the view edges; onDraw
 * draws nothing until then. A touch down picks the handle whose rect holds the finger, each move
 * shifts that handle by the finger delta and clamps it, and the up event reports to the listener.
 * The band runs from leftX, the inner edge of the left handle, to rightX, the inner edge of the
 * right handle.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelvovik.R;

/*
    音乐裁剪控件
 */
public class CropMusicView extends View {
    public Paint paint;

    public Rect leftRect;   //左侧裁剪框
    public Rect rightRect;  //右侧裁剪框
    public Rect selectRect; //当前选中区域

    public Bitmap leftBitmap;
    public Bitmap rightBitmap;
    public Bitmap rippleBitmap;  //波纹背景

    /**
     * The left handle bitmap is drawn to the left of this x, so the value stays between the left
     * bitmap width and rightX - 1.
     */
    public int leftX = 0;  //左侧裁剪框基准点x坐标
    /**
     * The right handle bitmap is drawn to the right of this x, so the value is capped at the view
     * width minus the right bitmap width.
     */
    public int rightX = 0; //右侧裁剪框基准点x坐标

    public boolean leftTouched = false;  //左侧裁剪框是否被触摸
    public boolean rightTouched = false; //右侧裁剪框是否被触摸

    /**
     * Finger x from the previous event, used to turn each move event into a delta.
     */
    public int leftLastX = 0;
    public int rightLastX = 0;

    public UpListener listener;

    public CropMusicView(Context context) {
        this(context, null);
    }

    public CropMusicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropMusicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 在{@link #onLayout(boolean, int, int, int, int)} 中调用，
     * 每次布局时调用
     */
    public void init() {
        // This runs on every layout pass, so any relayout reloads the bitmaps and resets a
        // selection the user has dragged.
        rippleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.duikouxing_ripple);
        leftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.duikouxing_left);
        rightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.duikouxing_right);

        leftX = leftBitmap.getWidth();
        leftRect = new Rect(0, 0, leftBitmap.getWidth(), leftBitmap.getHeight());

        rightX = getWidth() - rightBitmap.getWidth();
        // Its height is taken from the left bitmap, as it is for the left rect.
        rightRect = new Rect(getWidth() - rightBitmap.getWidth(), 0, getWidth(), leftBitmap.getHeight());

        selectRect = new Rect();

        paint = new Paint();
        paint.setColor(Color.WHITE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Before the first layout the bitmaps are null.
        if (leftBitmap == null || rightBitmap == null || rippleBitmap == null) {
            return;
        }
        //绘制选中区域背景
        selectRect.set(leftX, 0, rightX, getHeight());
        // The band is drawn first so that the ripple and the handles paint over it.
        canvas.drawRect(selectRect, paint);

        //绘制波纹背景
        canvas.drawBitmap(rippleBitmap, 0, 0, null);

        //绘制左右裁剪按钮
        canvas.drawBitmap(leftBitmap, leftX - leftBitmap.getWidth(), 0, null);
        canvas.drawBitmap(rightBitmap, rightX, 0, null);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        init();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true below keeps the move and up events coming to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //判斷触摸点是否在左侧裁剪框内
                if (event.getX() > leftRect.left &&
                        event.getX() < leftRect.right &&
                        event.getY() > leftRect.top &&
                        event.getY() < leftRect.bottom) {
                    leftTouched = true;
                } else {
                    leftTouched = false;
                }

                //判断触摸点是否在右侧裁剪框内
                if (event.getX() > rightRect.left &&
                        event.getX() < rightRect.right &&
                        event.getY() > rightRect.top &&
                        event.getY() < rightRect.bottom) {
                    rightTouched = true;
                } else {
                    rightTouched = false;
                }

                if (leftTouched) {
                    leftLastX = (int) event.getX();
                }

                if (rightTouched) {
                    rightLastX = (int) event.getX();
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if (leftTouched) {
                    // This checks the rects from the previous move. Once they touch, the left
                    // handle is pinned to rightX - 1 and does not follow the finger.
                    if (leftRect.right < rightRect.left) {
                        // With width 500 and 40-pixel bitmaps, leftX starts at 40, and a 30-pixel
                        // drag moves it to 70. The compound assignment truncates the float sum to
                        // int.
                        leftX += event.getX() - leftLastX;
                        if (leftX >= rightX) {
                            leftX = rightX - 1;
                        }
                    } else {
                        leftX = rightX - 1;
                    }

                    if (leftX < leftBitmap.getWidth()) {
                        leftX = leftBitmap.getWidth();
                    }
                    // The rect is rebuilt so that the next hit test and the next overlap check see
                    // the new position.
                    leftRect = new Rect(leftX - leftBitmap.getWidth(), 0, leftX, leftBitmap.getHeight());
                    leftLastX = (int) event.getX();
                    invalidate();
                }

                if (rightTouched) {
                    if (leftRect.right < rightRect.left) {
                        rightX += event.getX() - rightLastX;
                        if (rightX <= leftX) {
                            rightX = leftX + 1;
                        }
                    } else {
                        rightX = leftX + 1;
                    }

                    if (rightX > getWidth() - rightBitmap.getWidth()) {
                        rightX = getWidth() - rightBitmap.getWidth();
                    }
                    rightRect = new Rect(rightX, 0, rightX + rightBitmap.getWidth(), leftBitmap.getHeight());
                    rightLastX = (int) event.getX();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Fires only when the gesture started on a handle.
                if (listener != null && (leftTouched || rightTouched)) {
                    // Both values divide by the track width between the bitmaps. With width 500
                    // and 40-pixel bitmaps, the track is 420. With leftX 100 and rightX 310, this
                    // gives 210/420 = 0.5 and 60/420 ≈ 0.143. A track of zero gives an infinite or
                    // NaN float.
                    listener.onUp((float) (rightX - leftX) / (getWidth() - leftBitmap.getWidth() - rightBitmap.getWidth()),
                            (float) (leftX - leftBitmap.getWidth()) / (getWidth() - leftBitmap.getWidth() - rightBitmap.getWidth()));
                }
                break;
        }
        return true;
    }

    public void setUpListener(UpListener listener){
        this.listener = listener;
    }

    /**
     * 抬起监听
     */
    public interface UpListener{
        /**
         *
         * @param widthLength  选中区域个控件的宽度比例 （取值0-1）
         * @param leftPositon  左侧裁剪框（leftX基准点）距离控件左侧距离占控件宽度的比例 （取值0-1）
         */
        void onUp(float widthLength,float leftPositon);
    }
}
