/*
 * Shows an image with rounded corners and can add a rounded background, a rounded border when
 * checked, and a pie-shaped download progress sweep on top. The constructor reads styled
 * attributes into the color, radius and border fields, then sets up three paints from them. Most
 * setters store the value, update the matching paint and invalidate. onDraw resizes the inset rect
 * when the view size changes and then takes one of two paths. In GIF mode it lets ImageView draw
 * and adds the background afterwards. Otherwise it paints the background, copies the drawable into
 * a small bitmap and passes it to GraphicsHelper.drawRoundedBitmap. In both paths it then adds the
 * border while checked and the progress arc while progress is below 100.
 */
package com.pelvovik.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

import com.pelvovik.R;
import com.pelvovik.utils.GraphicsHelper;
import com.alvaza.base.lib.utils.CoreUtils;

/**
 * 自定圆角DraweeView
 *
 */
@SuppressLint("AppCompatCustomView")
public class ExtRoundRectSimpleDraweeView extends ImageView implements Checkable {
    /**
     * 下载进度
     */
    public int progress = 100;
    /**
     * 圆角半径
     */
    public int cornersRadius;
    /**
     * 绘制区域
     */
    public final RectF rect = new RectF();
    /**
     * 绘图
     */
    public final Paint fillPaint = new Paint();

    /**
     * 是否为选中状态
     */
    public boolean checked;
    /**
     * 边框颜色
     */
    public int checkColor;
    /**
     * 进度颜色
     */
    public int progressColor;
    /**
     * 边框宽度
     */
    public int borderWidth;
    /**
     * 边框
     */
    public final Paint checkPaint = new Paint();

    /**
     * 是否有背景
     */
    public boolean hasBackground = false;
    /**
     * 背景颜色
     */
    public final Paint backPaint = new Paint();
    /**
     * Starts as color int 0, which is fully transparent, until setBackColor stores a real color.
     */
    public int backColor = 0;

    /**
     * 是否是GIF
     */
    public boolean gif = false;

    /**
     * Without attrs, the colors, radius and border width keep their zero defaults and the paints
     * are built from those. With attrs, the defaults are a 5dp radius and a border of 4 px, since
     * getDimension's fallback is already in pixels.
     */
    public ExtRoundRectSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.vemultitrack_ExtRoundRect);
            checked = ta.getBoolean(R.styleable.vemultitrack_ExtRoundRect_roundRectChecked, false);
            Resources res = getResources();
            progressColor = ta.getInt(R.styleable.vemultitrack_ExtRoundRect_roundRectProgressColor, res.getColor(R.color.main_orange));
            checkColor = ta.getInt(R.styleable.vemultitrack_ExtRoundRect_roundRectCheckColor, res.getColor(R.color.main_orange));
            cornersRadius = (int) ta.getDimension(R.styleable.vemultitrack_ExtRoundRect_roundRectRadius, CoreUtils.dip2px(context, 5));
            borderWidth = (int) ta.getDimension(R.styleable.vemultitrack_ExtRoundRect_roundRectBorderWidth, 4);
            ta.recycle();
        }

        fillPaint.setAntiAlias(true);
        fillPaint.setColor(progressColor);
        fillPaint.setStyle(Paint.Style.FILL);

        checkPaint.setAntiAlias(true);
        checkPaint.setColor(checkColor);
        checkPaint.setStyle(Paint.Style.STROKE);
        checkPaint.setStrokeWidth(borderWidth);

        backPaint.setAntiAlias(true);
        backPaint.setColor(backColor);
        // The stroke width only matters once setGIF(true) switches backPaint to STROKE style.
        backPaint.setStrokeWidth(borderWidth);

        fillPaint.setStyle(Paint.Style.FILL);
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        fillPaint.setColor(progressColor);
        invalidate();
    }

    /**
     * In GIF mode the background is stroked over the animated image as an outline. Otherwise it is
     * filled beneath the bitmap.
     */
    public void setGIF(boolean gif) {
        this.gif = gif;
        backPaint.setStyle(gif ? Paint.Style.STROKE : Paint.Style.FILL);
        invalidate();
    }

    /**
     * Does not invalidate, so the new radius shows only on the next draw.
     */
    public void setCornersRadius(int cornersRadius) {
        this.cornersRadius = cornersRadius;
    }

    /**
     * Calling this also turns hasBackground on.
     */
    public void setBackColor(int backColor) {
        hasBackground = true;
        this.backColor = backColor;
        backPaint.setColor(backColor);
        invalidate();
    }

    /**
     * Only flips the flag. The stored color is kept and nothing is redrawn.
     */
    public void setBackground(boolean background) {
        this.hasBackground = background;
    }

    public void setCheckColor(int checkColor) {
        this.checkColor = checkColor;
        checkPaint.setColor(checkColor);
        invalidate();
    }

    /**
     * Clamps values above 100, so setProgress(150) stores 100 and no arc is drawn. Any positive
     * argument also marks the view checked so the border shows during a download. Nothing here
     * clears checked again.
     */
    public void setProgress(int progress) {
        this.progress = Math.min(100, progress);
        if (progress > 0 && !checked)
            checked = true;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The rect is computed on the first draw and again whenever the view size changes. It is inset by half
        // the border so the centered stroke stays inside the view, e.g. borderWidth 4 gives an
        // inset of 2.
        if (rect.width() == 0 || rect.right != getWidth() - borderWidth / 2 || rect.bottom != getHeight() - borderWidth / 2) {
            int halfBorder = borderWidth / 2;
            rect.set(halfBorder, halfBorder, getWidth() - halfBorder, getHeight() - halfBorder);
        }
        // In GIF mode ImageView draws the drawable itself, so animation frames reach the canvas
        // unchanged.
        if (gif) {
            super.onDraw(canvas);
            if (hasBackground)
                canvas.drawRoundRect(rect, cornersRadius, cornersRadius, backPaint);
        } else {
            if (hasBackground)
                canvas.drawRoundRect(rect, cornersRadius, cornersRadius, backPaint);
            Drawable drawable = getDrawable();
            // With no drawable the method returns early, so neither the check border nor the
            // progress arc is drawn.
            if (drawable == null) {
                super.onDraw(canvas);
                return;
            }
            try {
                int width = getWidth();
                int height = getHeight();
                // The bitmap is square, with its side set to the drawable's bounds width capped at
                // 80 px. For example, a width of 200 gives 80×80 and a width of 50 gives 50×50.
                // The drawable's height is ignored.
                int size = Math.min(80, drawable.getBounds().width());
                Bitmap bitmap = GraphicsHelper.drawDrawableToBitmap(drawable, size, size);
                if (bitmap != null)
                    GraphicsHelper.drawRoundedBitmap(canvas, width, height, bitmap, cornersRadius, borderWidth / 2);
                // The bitmap is recycled straight after drawing, so a new one is allocated on
                // every frame.
                if (bitmap != null)
                    bitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The border is drawn after the image so that it sits on top of it.
        if (isChecked())
            canvas.drawRoundRect(rect, cornersRadius, cornersRadius, checkPaint);
        // 绘制下载进度
        if (this.progress < 100)
            drawProgress(canvas);
    }

    /**
     * 绘制进度
     */
    public final void drawProgress(Canvas canvas) {
        // Expands the arc's oval beyond the view so the sweep reaches into the rounded corners.
        // For a width of 100 and a radius of 10: 141.42 − 8.28 − 100 = 33.14, halved is 16.57,
        // ceiled is 17, so the oval spans −17 to 117.
        final int value = (int) Math.ceil((Math.sqrt(2) * getWidth() - (Math.sqrt(2) - 1) * cornersRadius * 2 - getWidth()) / 2);
        // 绘制圆角图层
        final int valueY = (int) Math.ceil((Math.sqrt(2) * getHeight() - (Math.sqrt(2) - 1) * cornersRadius * 2 - getHeight()) / 2);
        Rect roundRect = new Rect(-value, -valueY, getWidth() + value, getHeight() + valueY);
        RectF rectF = new RectF(roundRect);
        // The wedge starts at 270°, which is 12 o'clock, and sweeps clockwise by progress·3.6°.
        // For example, progress 25 gives a 90° wedge filled with the progress color.
        canvas.drawArc(rectF, 270, progress * 360f / 100f, true, fillPaint);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean b) {
        checked = b;
        invalidate();
    }

    /**
     * Does nothing. The checked state changes only through setChecked or setProgress.
     */
    @Override
    public void toggle() {

    }
}
