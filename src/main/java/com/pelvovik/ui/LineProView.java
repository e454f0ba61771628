/*
 * Draws a horizontal progress bar: a rounded background track, a filled part that ends at the
 * middle of a rounded slider box, and the progress percentage centred over that box. Attributes
 * set the initial progress, colours, sizes and the number of decimal places. Box sizes left unset
 * are filled in from the view height on each size change. setProgress and setMaxProgress rebuild
 * the label and request a redraw; setOutGradient replaces the fill colour with a gradient once the
 * view has been laid out.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.pelvovik.R;

import java.text.DecimalFormat;

public class LineProView extends View {
    public final Context context;
    public int viewWidth;
    public int viewHeight;

    /**
     * Attributes supply both values as integers, but they are stored as doubles; the fraction
     * progress / maxProgress drives both the label and the fill length.
     */
    public double maxProgress;
    public double progress;
    /**
     * 文本
     */
    public String text = "";
    public int textSize;
    public int textColor;
    /**
     * Number of fraction digits in the label; 0 cuts the percentage down to a whole number rather
     * than rounding it.
     */
    public int decimalNum;

    public float radius;//圆角

    /**
     * Thickness of the track, centred vertically; an attribute value of 0 is replaced by the full
     * view height in onSizeChanged.
     */
    public int progressSize;
    public final RectF backgroundRect = new RectF();
    public final RectF progressRect = new RectF();
    public final RectF boxRect = new RectF();

    public final Paint backgroundPaint = new Paint();
    public final Paint progressPaint = new Paint();
    public final Paint textPaint = new Paint();

    //滑块的画笔
    public final Paint boxPaint = new Paint();


    //滑块
    public int boxWidth;//进度块的宽度
    /**
     * A value of -1 from the attributes marks the size as unset, and init() then derives it from
     * the view height.
     */
    public int boxHeight;//进度块的高度
    public int boxRadius;//进度块的圆角度

    //背景颜色
    public int backgroundColor;
    //进度颜色
    public int progressColor;


    public LineProView(Context context) {
        this(context, null);
    }

    public LineProView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineProView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(attrs);
        initPaints();
    }

    /**
     * 以当前控件高度计算文字基线
     */
    public int textBaseline(Paint paint) {
        return centerTextY(paint, getMeasuredHeight());
    }

    /**
     * 计算文字在指定高度内垂直居中时的基线
     */
    public int centerTextY(Paint paint, int height) {
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Example: top -30, bottom 8, height 60 gives fontHeight 38, dy 19 - 8 = 11, baseline 60
        // / 2 + 11 = 41.
        int fontHeight = fontMetrics.bottom - fontMetrics.top;
        int dy = fontHeight / 2 - fontMetrics.bottom;
        return height / 2 + dy;
    }


    /**
     * 获取文字的高宽
     */
    public Rect measureTextBounds(String text) {
        Rect textBounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        return textBounds;
    }

    public void drawBox(Canvas canvas, int offsetX) {
        // With the default boxHeight of 1.5 times the view height, offsetY is negative. For
        // example, a height of 60 gives a box of 90, offsetY -15 and a rect from -15 to 75.
        int offsetY = (viewHeight - boxHeight) / 2;
        boxRect.set(
                offsetX,
                offsetY,
                offsetX + boxWidth,
                viewHeight - offsetY);
        //绘制进度的滑块
        canvas.drawRoundRect(boxRect, boxRadius, boxRadius, boxPaint);
    }

    /**
     * The label's left edge puts its measured width centred on the box middle, and its baseline
     * centres it within the full view height.
     */
    public void drawText(Canvas canvas, int offsetX) {
        // 计算文字居中时的坐标
        // 文字的左边框 = 居中的位置 - 文字的宽 / 2；
        float textOffset = offsetX + boxWidth / 2f - measureTextBounds(text).width() / 2f;
        // 绘制文字
        canvas.drawText(text, textOffset, textBaseline(textPaint), textPaint);
    }

    /**
     * 获取属性数据
     */
    public final void readAttributes(AttributeSet attrs) {
        // Runs in the constructor before initPaints, so the colours and text size are ready when
        // the paints are set up.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.vemultitrack_LineProView);
        maxProgress = typedArray.getInteger(R.styleable.vemultitrack_LineProView_progress_max, 100);
        progress = typedArray.getInteger(R.styleable.vemultitrack_LineProView_progress_value, 0);
        progressSize = typedArray.getDimensionPixelOffset(R.styleable.vemultitrack_LineProView_progress_size, 0);
        backgroundColor = typedArray.getColor(R.styleable.vemultitrack_LineProView_progress_color_background, Color.GRAY);
        progressColor = typedArray.getColor(R.styleable.vemultitrack_LineProView_progress_color, Color.YELLOW);
        textSize = typedArray.getDimensionPixelSize(R.styleable.vemultitrack_LineProView_text_size, spToPx(10f));
        textColor = typedArray.getColor(R.styleable.vemultitrack_LineProView_text_color, Color.WHITE);
        decimalNum = typedArray.getInt(R.styleable.vemultitrack_LineProView_text_decimal_num, 0);
        radius = typedArray.getDimension(R.styleable.vemultitrack_LineProView_vemultitrack_radius, 0f);

        //进度块的宽高圆角
        boxWidth = typedArray.getDimensionPixelOffset(R.styleable.vemultitrack_LineProView_box_width, -1);
        boxHeight = typedArray.getDimensionPixelOffset(R.styleable.vemultitrack_LineProView_box_height, -1);
        boxRadius = typedArray.getDimensionPixelOffset(R.styleable.vemultitrack_LineProView_box_radius, -1);
        typedArray.recycle();
        // Builds the first label, so a view that is never updated still shows the progress from
        // the attributes.
        updateText();
    }

    /**
     * 初始化画笔
     */
    public final void initPaints() {
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(backgroundColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }

    /**
     * For decimalNum 2 the pattern becomes "0.00", so 33.333 gives "33.33"; each extra digit
     * appends one more "0" after the initial "0.0".
     */
    public final String formatProgress(double value) {
        if (this.decimalNum == 0) {
            return (int) value + "";
        } else {
            StringBuilder pro = new StringBuilder();
            for (int i = 0; i < this.decimalNum; i++) {
                if (i == 0) {
                    pro = new StringBuilder("0.0");
                } else {
                    pro.append("0");
                }
            }
            DecimalFormat df = new DecimalFormat(pro.toString());
            return df.format(value);
        }
    }

    public double getMaxProgress() {
        return this.maxProgress;
    }

    public void setMaxProgress(double maxProgress) {
        this.maxProgress = maxProgress;
        updateText();
    }

    /**
     * Uses a horizontal gradient across the full view width.
     */
    public void setOutGradient(@ColorInt int... arrColor) {
        setOutGradient(true, arrColor);
    }

    public void setOutGradient(boolean isXY, @ColorInt final int... arrColor) {
        // Posted so it runs after layout, when viewWidth and viewHeight hold real sizes. The
        // colours are copied first, and the shader applies on the next draw. The box keeps the
        // solid colour that init copied.
        post(() -> {
            int[] newArrColor = new int[arrColor.length];
            System.arraycopy(arrColor, 0, newArrColor, 0, arrColor.length);
            int offsetY = (viewHeight - progressSize) / 2;
            LinearGradient linearGradient;
            if (isXY) {
                linearGradient = new LinearGradient(0, 0, viewWidth, 0, newArrColor, null, Shader.TileMode.CLAMP);
            } else {
                linearGradient = new LinearGradient(0, offsetY, 0, offsetY + progressSize, newArrColor, null, Shader.TileMode.CLAMP);
            }
            progressPaint.setShader(linearGradient);
        });
    }

    public final void updateText() {
        // postInvalidate lets setters be called from any thread, including from readAttributes
        // during construction.
        double value = progress / maxProgress * 100;
        text = formatProgress(value) + "%";
        postInvalidate();
    }

    public final int spToPx(float spValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, getResources().getDisplayMetrics());
    }

    public void setProgress(double progress) {
        this.progress = progress;
        updateText();
    }

    /**
     * Called on every size change, but only the -1 sentinels are replaced, so the first size sets
     * the box dimensions for good. The box colour is copied from progressPaint at this moment.
     */
    public void init() {
        boxPaint.setAntiAlias(true);
        boxPaint.setColor(progressPaint.getColor());

        if (boxWidth == -1) {
            boxWidth = viewHeight * 3 / 2;
        }
        if (boxHeight == -1) {
            boxHeight = viewHeight * 3 / 2;
        }
        if (boxRadius == -1) {
            boxRadius = viewHeight / 2;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: width 300, boxWidth 40 and progress 50 of 100 give spanX 150, so the box starts
        // at 150. At 100 of 100, spanX 300 is clamped to 260, which keeps the box inside the right
        // edge.
        int spanX = (int) (progress / maxProgress * viewWidth);
        int offsetX = (spanX < (viewWidth - boxWidth)) ? spanX : (viewWidth - boxWidth);
        int offsetY = (viewHeight - progressSize) / 2;

        backgroundRect.set(0, offsetY, viewWidth, offsetY + progressSize);
        // The fill ends at the middle of the box, at 170 or 280 in the example above.
        progressRect.set(0, offsetY, offsetX + boxWidth / 2f, offsetY + progressSize);

        canvas.drawRoundRect(backgroundRect, radius, radius, backgroundPaint);
        canvas.drawRoundRect(progressRect, radius, radius, progressPaint);
        drawBox(canvas, offsetX);
        drawText(canvas, offsetX);
    }

    @Override
    public void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        viewWidth = newWidth;
        viewHeight = newHeight;
        // Only an unset track thickness is replaced, so an attribute value survives later resizes.
        if (progressSize == 0) {
            progressSize = newHeight;
        }
        init();
    }

}
