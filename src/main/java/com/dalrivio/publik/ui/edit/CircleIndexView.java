/*
 * Draws a square dial, a fifth of the screen wide, for one adjustment value: black background, a
 * label along the bottom, a ring, and an arc that fills currentNum out of 100 of the circle. When
 * currentNum is above 0 the dial uses the theme color and, if selected, shows the number with a
 * plus sign; at 0 or below it uses the negative color. When not selected it shows the icon instead
 * of the number. All positions are worked out in each onDraw from viewWidth and viewHeight, which
 * onMeasure sets.
 */
package com.dalrivio.publik.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.dalrivio.publik.R;

public class CircleIndexView extends View {
    public int screenWidth;

    // 设置画笔
    public Paint trackPaint;
    public Paint whitePaint;
    public Paint textPaint;
    public Paint progressPaint;
    public Paint negativePaint;

    // 设置文本名称
    public String label = "对比度";

    // view的宽度
    public int viewWidth;
    // view的高度
    public int viewHeight;
    public String tag = "CircleIndexView";

    // 设置是否被选择的标识
    public boolean selected = false;

    // 屏幕高度
    public int screenHeight;

    // 图标
    public Bitmap bitmap;

    public Rect bitmapRect = new Rect();

    // 当前数值
    public int currentNum = 0;
    public boolean showProgress = false;

    /**
     * Chains through both other constructors, each of which already calls init(), so the paints
     * and bitmap are built again here.
     */
    public CircleIndexView(Context context) {
        this(context, null);
        init();
    }

    public int getCurrentNum() {
        return currentNum;
    }

    public final void init() {
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        // Screen size is read once at construction; onMeasure sizes the view from it.
        screenWidth = wm.getDefaultDisplay().getWidth(); // 获取屏幕宽度
        screenHeight = wm.getDefaultDisplay().getHeight(); // 获取屏幕高度

        // 设置轨道画笔
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true); // 设置抗锯齿
        trackPaint.setDither(true); // 设置抗抖动
        trackPaint.setStrokeWidth(12); // 画笔宽度
        trackPaint.setStyle(Paint.Style.STROKE); // 画笔风格
        trackPaint.setColor(getResources().getColor(R.color.vepub_bottomColor)); // 画笔颜色

        // 设置进度画笔
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true); // 设置抗锯齿
        progressPaint.setDither(true); // 设置抗抖动
        progressPaint.setStrokeWidth(12); // 画笔宽度
        progressPaint.setStyle(Paint.Style.STROKE); // 画笔风格
        progressPaint.setColor(getResources().getColor(R.color.theme_color)); // 画笔颜色

        // 设置负值画笔
        negativePaint = new Paint();
        negativePaint.setAntiAlias(true);
        negativePaint.setDither(true);
        negativePaint.setStrokeWidth(12);
        negativePaint.setStyle(Paint.Style.STROKE);
        negativePaint.setColor(getResources().getColor(R.color.vepub_negativeColor));

        // 设置字体画笔
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);

        whitePaint = new Paint();
        whitePaint.setAntiAlias(true);
        whitePaint.setDither(true);
        whitePaint.setColor(getResources().getColor(R.color.white));

        // 默认图片
        bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.vepub_filter_contrast_n);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(getResources().getColor(R.color.black));
        // 绘制文本属性
        Rect rect = new Rect();
        String nameStr = label;
        textPaint.setStrokeWidth(80);
        textPaint.setTextSize(36);
        textPaint.getTextBounds(nameStr, 0, nameStr.length(), rect);
        int nameHeight = rect.height();
        int nameWidth = rect.width();
        textPaint.setColor(getResources().getColor(R.color.white));
        // The label is centred across the width, with its baseline a third of its height above the
        // bottom.
        canvas.drawText(nameStr, viewWidth / 2 - nameWidth / 2, viewHeight
                - (nameHeight / 3), textPaint);

        // 数字
        String numberStr = String.valueOf(currentNum);
        textPaint.setStrokeWidth(80);
        textPaint.setTextSize(46);
        textPaint.getTextBounds(numberStr, 0, numberStr.length(), rect);
        int numberHeight = rect.height();
        int numberWidth = rect.width();

        // 画出圆圈
        RectF oval = new RectF(nameHeight + 6, 6, viewWidth
                - 6 - nameHeight, viewHeight - 6
                - (nameHeight * 2));

        if (!showProgress) {
            // Not in progress: the number is drawn centred in the negative color and lifted by the
            // label height.
            if (selected) { // 被选中

                textPaint.setColor(getResources().getColor(R.color.vepub_negativeColor));
                canvas.drawText(numberStr, viewWidth / 2 - numberWidth / 2,
                        viewHeight / 2 + numberHeight / 2 - (nameHeight),
                        textPaint);
            } else { // 非选中状态
                // The 72 px icon is centred across the view and ends at its vertical middle.
                bitmapRect.set(viewWidth / 2 - 36, viewHeight / 2 - 72,
                        viewWidth / 2 + 36, viewHeight / 2);
                canvas.drawBitmap(bitmap, null, bitmapRect, null);
            }

            trackPaint.setColor(getResources().getColor(R.color.vepub_bottomColor));
            canvas.drawArc(oval, -90, 360, false, trackPaint);
            // The sweep starts at 12 o'clock (-90 degrees) and is currentNum * 3.6 degrees; in
            // this branch currentNum is 0 or below, so the sweep is 0 or negative.
            int currentAngle = (int) ((currentNum * 1d / 100) * 360);
            canvas.drawArc(oval, -90, currentAngle, false, negativePaint);
        } else {
            if (selected) { // 被选中
                textPaint.setColor(getResources().getColor(R.color.theme_color));
                // The text is shifted left by the full number width, not half, to leave room for
                // the plus sign.
                canvas.drawText("+" + numberStr, viewWidth / 2 - (numberWidth),
                        viewHeight / 2 + numberHeight / 2 - nameHeight,
                        textPaint);
            } else { // 非选中状态
                bitmapRect.set(viewWidth / 2 - 36, viewHeight / 2 - 72,
                        viewWidth / 2 + 36, viewHeight / 2);
                canvas.drawBitmap(bitmap, null, bitmapRect, null);
            }

            trackPaint.setColor(getResources().getColor(R.color.theme_color));
            canvas.drawArc(oval, -90, 360, false, trackPaint);
            // Here currentNum is positive: 25 gives a 90 degree clockwise arc over a ring that is
            // fully drawn in the theme color.
            int currentAngle = (int) ((currentNum * 1d / 100) * 360);
            canvas.drawArc(oval, -90, currentAngle, false,
                    progressPaint);
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the view is always a square a fifth of the screen wide,
        // e.g. 216 px on a 1080 px screen.
        int linkWidth = screenWidth / 5;
        setMeasuredDimension(screenWidth / 5, linkWidth);

        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

    }

    /**
     * Does not redraw; the new label appears on the next draw.
     */
    public void setNmae(String name) {
        this.label = name;
    }

    /**
     * Above 0 selects the progress style; 0 and below select the negative style. Every call
     * redraws.
     */
    public void setCurrentNum(int currentNum) {
        this.currentNum = currentNum;
        if (currentNum > 0) {
            showProgress = true;
        } else {
            showProgress = false;
        }
        invalidate();
    }

    public void setIsSelet(boolean isSelet) {
        this.selected = isSelet;
        invalidate();
    }

    /**
     * Does not redraw; the new icon appears on the next draw that is not selected.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public CircleIndexView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public CircleIndexView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
}
