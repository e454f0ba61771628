/*
 * Draws each picker item as text that may wrap to several lines, and scales the text size between
 * a minimum and a maximum as the item nears or leaves its slot. It also blends the text color
 * between a start color and an end color in the same way. Sizes, colors, line width and alignment
 * start from the field defaults, are then overridden by XML attributes, and can later be changed
 * with setters. For each item, drawItem picks a text size from the view type and offset, builds a
 * StaticLayout, centers it in the item cell shifted by drawPos along the scroll axis, and sets the
 * color just before drawing. A single TextPaint is shared and reconfigured for every item.
 */
package com.altavan.sportdv.widgets.pikerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.altavan.sportdv.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 适用于多行文本滚动。
 */
public class StringScrollPicker extends ScrollPickerView<CharSequence> {

    public TextPaint     paint;
    public int           minTextSize   = dp2px(10.0f);
    public int           maxTextSize   = dp2px(12.0f);
    public int           startColor    = Color.parseColor("#FF4F4F");
    public int           endColor      = Color.parseColor("#D8D9DC");
    /**
     * A value of -1 means the width is unset; onSizeChanged replaces any negative value with the
     * item width, and this is the wrap width given to each StaticLayout.
     */
    public int           maxLineWidth  = -1;

    public Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    public int viewWidth;
    public int viewHeight;

    public StringScrollPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StringScrollPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        applyAttributes(attrs);
        setData(new ArrayList<>(Arrays.asList("one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten", "eleven", "twelve")));
    }

    private void applyAttributes(AttributeSet attrs) {
        if (attrs == null)
            return;

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.StringScrollPicker);
        minTextSize = a.getDimensionPixelSize(R.styleable.StringScrollPicker_spv_min_text_size, minTextSize);
        maxTextSize = a.getDimensionPixelSize(R.styleable.StringScrollPicker_spv_max_text_size, maxTextSize);
        startColor = a.getColor(R.styleable.StringScrollPicker_spv_start_color, startColor);
        endColor = a.getColor(R.styleable.StringScrollPicker_spv_end_color, endColor);
        maxLineWidth = a.getDimensionPixelSize(R.styleable.StringScrollPicker_spv_max_line_width, maxLineWidth);
        // Attribute value 2 maps to ALIGN_NORMAL and 3 to ALIGN_OPPOSITE; 1, the default, and any
        // other value map to ALIGN_CENTER.
        int alignment = a.getInt(R.styleable.StringScrollPicker_spv_alignment, 1);
        if (alignment == 2) {
            this.alignment = Layout.Alignment.ALIGN_NORMAL;
        } else if (alignment == 3) {
            this.alignment = Layout.Alignment.ALIGN_OPPOSITE;
        } else {
            this.alignment = Layout.Alignment.ALIGN_CENTER;
        }

        a.recycle();
    }

    /**
     * 计算渐变色
     * @param endValue  0.0 -> 1.0
     */
    public static int blendColor(int color1, int color2, float endValue) {
        // Clamping keeps an out-of-range fraction from pushing any channel past either color.
        if (endValue < 0.0f) endValue = 0.0f;
        if (endValue > 1.0f) endValue = 1.0f;
        int alpha = Color.alpha(color2) - Color.alpha(color1);
        int red   = Color.red(color2) - Color.red(color1);
        int green = Color.green(color2) - Color.green(color1);
        int blue  = Color.blue(color2) - Color.blue(color1);
        // Each channel moves linearly and is rounded, so red going from 200 to 100 at 0.25 gives
        // 200 + (-100 × 0.25) = 175.
        return Color.argb(Math.round(Color.alpha(color1) + alpha * endValue),
                Math.round(Color.red(color1) + red * endValue),
                Math.round(Color.green(color1) + green * endValue),
                Math.round(Color.blue(color1) + blue * endValue));
    }

    @Override
    public void drawItem(Canvas canvas, List<CharSequence> datas, int position, int viewType, float offset, float drawPos) {
        CharSequence text = datas.get(position);
        // The item size is the distance over which both size and color travel from one end of
        // their range to the other.
        int scrollHeight = getItemSize();
        // 处理尺寸
        if (viewType == -1) {
            if (offset < 0.f) {
                paint.setTextSize(minTextSize);
            } else {
                paint.setTextSize(minTextSize + (maxTextSize - minTextSize) * offset / scrollHeight);
            }
        } else if (viewType == 0) {
            paint.setTextSize(minTextSize + (maxTextSize - minTextSize) * (scrollHeight - Math.abs(offset)) / scrollHeight);
        } else if (viewType == 1) {
            if (offset > 0.f) {
                paint.setTextSize(minTextSize);
            } else {
                paint.setTextSize(minTextSize + (maxTextSize - minTextSize) * -offset / scrollHeight);
            }
        } else {
            paint.setTextSize(minTextSize);
        }

        // Wraps the text at maxLineWidth with the chosen alignment, single line spacing and no
        // added spacing.
        StaticLayout layout = new StaticLayout(text, 0, text.length(), paint, maxLineWidth, alignment, 1.0f, 0, true, null, 0);
        float width = layout.getWidth();
        float x, y;
        // 处理偏移
        if (isHorizontal()) {
            x = (getItemWidth() - width) / 2f + drawPos;
            y = (getItemHeight() - layout.getHeight()) / 2;
        } else {
            x = (getItemWidth() - width) / 2f;
            y = (getItemHeight() - layout.getHeight()) / 2 + drawPos;
        }

        // 处理颜色
        updatePaintColor(viewType, scrollHeight, offset);
        // The color is set after sizing and just before drawing because the paint is shared by all
        // items, and save/restore keeps this translation from reaching the next item.
        canvas.save();
        canvas.translate(x, y);
        layout.draw(canvas);
        canvas.restore();
    }

    /**
     * 根据滚动位移更新画笔渐变色
     */
    public final void updatePaintColor(int viewType, int scrollHeight, float offset) {
        int color;
        // Mirrors the size rule: types -1 and 1 moving away get endColor, while moving toward the
        // slot they use delta = (h − |offset|)/h, so offset 0 gives endColor and offset h gives
        // startColor; type 0 uses |offset|/h, giving startColor at the slot and endColor one item
        // away.
        if (viewType == -1 || viewType == 1) {
            if (viewType == -1 && offset < 0 || viewType == 1 && offset > 0) {
                color = endColor;
            } else {
                float delta = (scrollHeight - Math.abs(offset)) / scrollHeight;
                color = blendColor(startColor, endColor, delta);
            }
        } else if (viewType == 0) {
            float delta = Math.abs(offset) / scrollHeight;
            color = blendColor(startColor, endColor, delta);
        } else {
            color = endColor;
        }
        paint.setColor(color);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        // Only a negative width is replaced, so the first size change fixes it, and later resizes
        // or a width set through setMaxLineWidth are kept.
        if (maxLineWidth < 0) {
            maxLineWidth = getItemWidth();
        }
    }

    public int getMinTextSize() {
        return minTextSize;
    }

    public int getMaxTextSize() {
        return maxTextSize;
    }

    public int getStartColor() {
        return startColor;
    }

    public int getEndColor() {
        return endColor;
    }

    public int getMaxLineWidth() {
        return maxLineWidth;
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public void setMaxLineWidth(int maxLineWidth) {
        // Takes effect on the next drawItem call, since a new layout is built for every item
        // drawn.
        this.maxLineWidth = maxLineWidth;
    }
}
