/*
 * A scroll picker whose items are each a drawable with a caption, drawn by drawItem in one of
 * three modes. Mode 1 fills the item's cross axis, mode 3 uses a fixed bitmapWidth by
 * bitmapHeight, and any other value centers an area sized to the smaller of the cross size and the
 * item size. onSizeChanged, setDrawMode and setBitmapSize set the cross-axis edges of mainBounds
 * or fixedBounds. For each item, drawItem sets the scroll-axis edges from that item's start
 * coordinate and copies the result into drawBounds. applyScale then shrinks or grows drawBounds
 * between minScale and maxScale according to the item's offset from the center. The selected item
 * gets the selected drawable state and the selected text color and size.
 */
package com.altavan.sportdv.widgets.pikerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.StateSet;

import com.altavan.sportdv.R;

import java.util.List;

/**
 * 滚筒图像
 */
public class BitmapScrollPicker extends ScrollPickerView<BitmapScrollPicker.Item> {

    /**
     * 图片的绘制模式。
     * 资源图片经过Scale, 等比缩放，中心点模式。
     */
    public int drawMode = 2;

    /**
     * These are cached in onSizeChanged and read by setBitmapSize and setDrawMode, so they stay 0
     * until the first size change.
     */
    public int measuredWidth;
    public int measuredHeight;

    public int selectedTextColor = 0xFFD8D9DC;
    public int normalTextColor = 0x66D8D9DC;
    public int selectedTextSize = dp2px(10);
    public int normalTextSize = dp2px(10);

    /**
     * When both are 1, applyScale returns at once and items keep their laid-out size.
     */
    public float minScale = 1.0f;
    public float maxScale = 1.0f;

    /**
     * A width of -1 means unset: in mode 3, onSizeChanged then replaces both values with the
     * view's measured size.
     */
    public int bitmapWidth = -1;
    public int bitmapHeight = -1;

    /**
     * 图片的原始尺寸。
     */
    public Rect itemBounds = new Rect();
    /**
     * mainBounds 用于模式 1 和默认模式。
     */
    public Rect mainBounds = new Rect();
    /**
     * fixedBounds 只在模式 3 下使用。
     */
    public Rect fixedBounds = new Rect();
    /**
     * 绘制边界.
     */
    public Rect drawBounds = new Rect();

    /**
     * The color and size are overwritten for each item in drawItem.
     */
    public final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public BitmapScrollPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BitmapScrollPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }


    @Override
    public void drawItem(Canvas canvas, List<Item> datas, int position, int layout, float offset, float averageItemSize) {
        int itemSize = getItemSize();
        Drawable drawable = getResources().getDrawable(datas.get(position).drawableId);
        String text = datas.get(position).text;

        if (getSelectedPosition() == position) {
            // The selected state lets a state-list drawable show its selected variant; every other
            // item is reset to no state.
            drawable.setState(new int[]{android.R.attr.state_selected});
        } else {
            drawable.setState(StateSet.NOTHING);
        }

        // text paint
        textPaint.setColor(position == getSelectedPosition() ? selectedTextColor : normalTextColor);
        textPaint.setTextSize(position == getSelectedPosition() ? selectedTextSize : normalTextSize);

        itemBounds.right = drawable.getIntrinsicWidth();
        itemBounds.bottom = drawable.getIntrinsicHeight();
        if (drawMode == 1) {
            if (isHorizontal()) {
                // averageItemSize is the item's start coordinate on the scroll axis. The
                // cross-axis edges were already set by onSizeChanged or setDrawMode.
                mainBounds.left = (int) averageItemSize;
                mainBounds.right = (int) (averageItemSize + itemSize);
            } else {
                mainBounds.top = (int) averageItemSize;
                mainBounds.bottom = (int) (averageItemSize + itemSize);
            }
            drawBounds.set(mainBounds);
            applyScale(drawBounds, layout, itemSize, offset);
            drawable.setBounds(drawBounds);
            drawable.draw(canvas);
            // The caption is placed at the image's horizontal center, with its baseline half the
            // image's height below the image's bottom.
            canvas.drawText(text, drawBounds.left + drawBounds.width() / 2, drawBounds.bottom + drawBounds.height() / 2, textPaint);

        } else if (drawMode == 3) {
            int gap;
            if (isHorizontal()) {
                // The gap centers the fixed bitmap in its item. An itemSize of 120 and a
                // bitmapWidth of 80 give a gap of 20, so the image spans start+20 to start+100.
                gap = (itemSize - bitmapWidth) / 2;
                fixedBounds.left = (int) averageItemSize + gap;
                fixedBounds.right = fixedBounds.left + bitmapWidth;
            } else {
                gap = (itemSize - bitmapHeight) / 2;
                // In the vertical case the top moves by half the gap. An itemSize of 120 and a
                // bitmapHeight of 80 give a gap of 20, so the top is start+10.
                fixedBounds.top = (int) averageItemSize + gap / 2;
                fixedBounds.bottom = fixedBounds.top + bitmapHeight;
            }

            drawBounds.set(fixedBounds);
            applyScale(drawBounds, layout, itemSize, offset);
            drawable.setBounds(drawBounds);
            drawable.draw(canvas);

            // 绘制 text
            canvas.save();
            // Null or empty text throws in this mode, so every item drawn in mode 3 needs a
            // caption.
            if (TextUtils.isEmpty(text)) {
                throw new IllegalArgumentException(" Item.text 为空 position " + position);

            } else {
                StaticLayout textLayout;
                if (isHorizontal()) {
                    // The caption is wrapped into a centered box as wide as getItemWidth. It
                    // starts at the item's start x, a third of the gap below the image; the
                    // vertical case uses x 0 and half the gap.
                    canvas.translate(averageItemSize, drawBounds.bottom + gap / 3);
                    textLayout = new StaticLayout(text, 0, text.length(), textPaint,
                            getItemWidth(), Layout.Alignment.ALIGN_CENTER,
                            1.0F, 0.0F, true, null, 0);
                } else {
                    canvas.translate(0f, drawBounds.bottom + gap / 2);
                    textLayout = new StaticLayout(text, 0, text.length(), textPaint,
                            getItemWidth(), Layout.Alignment.ALIGN_CENTER,
                            1.0F, 0.0F, true, null, 0);
                }
                textLayout.draw(canvas);

            }
            canvas.restore();
        } else {
            float ratio;
            int gap;
            if (isHorizontal()) {
                // Ratio scales the drawable to the cross size of mainBounds, and the gap centers
                // the scaled length in the item. A height of 60 with an intrinsic size of 30×40
                // gives a ratio of 2 and a scaled width of 60; with an itemSize of 100 the gap is
                // 20, so the image spans start+20 to start+80.
                ratio = mainBounds.height() * 1.0f / drawable.getIntrinsicHeight();
                gap = (int) ((itemSize - drawable.getIntrinsicWidth() * ratio) / 2);
            } else {
                ratio = mainBounds.width() * 1.0f / drawable.getIntrinsicWidth();
                gap = (int) ((itemSize - drawable.getIntrinsicHeight() * ratio) / 2);
            }
            if (isHorizontal()) {
                mainBounds.left = (int) (averageItemSize + gap);
                mainBounds.right = (int) (averageItemSize + itemSize - gap);
            } else {
                mainBounds.top = (int) (averageItemSize + gap);
                mainBounds.bottom = (int) (averageItemSize + itemSize - gap);
            }
            drawBounds.set(mainBounds);
            applyScale(drawBounds, layout, itemSize, offset);
            drawable.setBounds(drawBounds);
            drawable.draw(canvas);
            canvas.drawText(text, drawBounds.left + drawBounds.width() / 2, drawBounds.bottom + drawBounds.height() / 2, textPaint);
        }
    }

    /**
     * Without attrs the field defaults are kept. array.recycle must run after the last read.
     */
    public final void initAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.BitmapScrollPicker);
            drawMode = array.getInt(R.styleable.BitmapScrollPicker_spv_draw_bitmap_mode, drawMode);
            bitmapWidth = array.getDimensionPixelOffset(R.styleable.BitmapScrollPicker_spv_draw_bitmap_width, bitmapWidth);
            bitmapHeight = array.getDimensionPixelOffset(R.styleable.BitmapScrollPicker_spv_draw_bitmap_height, bitmapHeight);
            minScale = array.getFloat(R.styleable.BitmapScrollPicker_spv_min_scale, minScale);
            maxScale = array.getFloat(R.styleable.BitmapScrollPicker_spv_max_scale, maxScale);
            array.recycle();
        }

        // This size only lasts until drawItem sets the selected or normal size for each item.
        textPaint.setTextSize(dp2px(normalTextSize));
    }

    /**
     * 处理拉伸。
     *
     * @param bounds     需要进行拉伸 Rect
     * @param layout     -1、0、1 或其他值。
     */
    public final void applyScale(Rect bounds, int layout, int itemSize, float itemOffset) {
        if (minScale == 1.0f && maxScale == 1.0f)
            return;

        //check normal scale , min scale == max scale
        if (minScale == maxScale) {
            float offsetX = (bounds.width() - bounds.width() * minScale) / 2;
            float offsetY = (bounds.height() - bounds.height() * minScale) / 2;
            bounds.left = (int) (bounds.left + offsetX);
            bounds.right = (int) (bounds.right - offsetX);
            bounds.top = (int) (bounds.top + offsetY);
            bounds.bottom = (int) (bounds.bottom - offsetY);
            return;
        }

        float ratioX;
        float ratioY;
        float offsetX;
        float offsetY;
        // A layout other than -1, 0 or 1 uses minScale. So does -1 with a negative offset or 1
        // with a positive offset. The next branch grows the scale with the offset, and layout 0
        // falls through to the last branch.
        if ((layout != -1 && layout != 0 && layout != 1) || ((layout == -1) && itemOffset < 0) || ((layout == 1) && itemOffset > 0)) {
            ratioX = (bounds.width() - (bounds.width() * minScale)) / 2;
            ratioY = (bounds.height() - (bounds.height() * minScale)) / 2;
            offsetX = ratioX;
            offsetY = ratioY;
        } else if ((layout == -1) || (layout == 1)) {

            float offset = itemOffset;
            // The scale rises from min toward max as |offset|/itemSize grows. For layout 1 with an
            // offset of -40, an itemSize of 100, a min of 0.8 and a max of 1.2, the ratio is 0.4
            // and the scale is 0.96.
            ratioX = Math.abs(offset) / itemSize;
            ratioY = Math.abs(offset) / itemSize;
            offsetX = (bounds.width() - (bounds.width() * (minScale + (maxScale - minScale) * ratioX)))
                    / 2;
            offsetY = (bounds.height() - (bounds.height() * (minScale + (maxScale - minScale) * ratioY)))
                    / 2;
        } else {
            // For layout 0 the scale is largest at an offset of 0 and shrinks toward min as the
            // offset nears itemSize. An offset of 25 out of 100 gives a ratio of 0.75, and a scale
            // of 1.1 with a min of 0.8 and a max of 1.2.
            ratioX = (itemSize - Math.abs(itemOffset)) / itemSize;
            ratioY = (itemSize - Math.abs(itemOffset)) / itemSize;

            offsetX = (bounds.width() - (bounds.width() * (minScale + (maxScale - minScale) * ratioX)))
                    / 2;
            offsetY = (bounds.height() - (bounds.height() * (minScale + (maxScale - minScale) * ratioY)))
                    / 2;
        }

        // A scale above 1 makes the offsets negative, so these lines widen the rect past its
        // laid-out edges. With a scale of 1.1 and a width of 100, each side grows by 5.
        bounds.left = (int) (bounds.left + offsetX);
        bounds.right = (int) (bounds.right - offsetX);
        bounds.top = (int) (bounds.top + offsetY);
        bounds.bottom = (int) (bounds.bottom - offsetY);
    }

    /**
     * 模式 3 下图片的绘制大小。
     *
     * @param bitmapWidth  宽度。
     * @param bitmapHeight 高度。
     */
    public void setBitmapSize(int bitmapWidth, int bitmapHeight) {
        // Only the cross-axis edges of fixedBounds are set here; drawItem fills in the scroll-axis
        // edges. In the vertical case the image is centered in measuredWidth: a width of 200 and a
        // bitmap of 80 give 60 to 140.
        if (isHorizontal()) {
            fixedBounds.top = 0;
            fixedBounds.bottom = bitmapHeight;
        } else {
            fixedBounds.left = (measuredWidth - bitmapWidth) / 2;
            fixedBounds.right = (measuredWidth - bitmapWidth) / 2 + bitmapWidth;
        }

        this.bitmapWidth = bitmapWidth;
        this.bitmapHeight = bitmapHeight;
        invalidate();
    }

    /**
     * 获取模式。
     *
     * @return mode
     */
    public int getDrawMode() {
        return drawMode;
    }

    /**
     * 最大的缩放
     *
     * @return maxScale
     */
    public float getMaxScale() {
        return maxScale;
    }

    /**
     * 最小的缩放
     *
     * @return minScale
     */
    public float getMinScale() {
        return minScale;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // These are cached for setBitmapSize and setDrawMode, which run outside a size change.
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();

        if (drawMode == 1) {
            if (isHorizontal()) {
                mainBounds.top = 0;
                mainBounds.bottom = measuredHeight;
            } else {
                mainBounds.left = 0;
                mainBounds.right = measuredWidth;
            }
            return;
        } else if (drawMode == 3) {
            // A width still at -1 falls back to the whole view, and the height is then replaced
            // too.
            if (bitmapWidth == -1) {
                bitmapWidth = measuredWidth;
                bitmapHeight = measuredHeight;
            }
            setBitmapSize(bitmapWidth, bitmapHeight);
            return;
        }

        int size;
        if (isHorizontal()) {
            // The centered area is the smaller of the cross size and the item length. A
            // measuredHeight of 80 and an itemWidth of 100 give a size of 80, so the top is 0 and
            // the bottom is 80.
            size = Math.min(measuredHeight, getItemWidth());
        } else {
            size = Math.min(measuredWidth, getItemHeight());
        }

        if (isHorizontal()) {
            mainBounds.top = measuredHeight / 2 - (size / 2);
            mainBounds.bottom = measuredHeight / 2 + (size / 2);
        } else {
            mainBounds.left = measuredWidth / 2 - (size / 2);
            mainBounds.right = measuredWidth / 2 + (size / 2);
        }
    }

    /**
     * 设置图片的绘制模式。
     *
     * @param mode 1 为填满 item，3 为固定尺寸，其他值为等比缩放居中
     */
    public void setDrawMode(int mode) {
        // The bounds are recomputed from the cached measurements, so calling this before the first
        // size change leaves them based on 0.
        int size;
        if (isHorizontal()) {
            size = Math.min(measuredHeight, getItemWidth());
        } else {
            size = Math.min(measuredWidth, getItemHeight());
        }

        drawMode = mode;
        // Mode 3 leaves fixedBounds unchanged, so the fixed size stays whatever the last
        // setBitmapSize or onSizeChanged set.
        if (mode == 1) {
            if (isHorizontal()) {
                mainBounds.top = 0;
                mainBounds.bottom = measuredHeight;
            } else {
                mainBounds.left = 0;
                mainBounds.right = measuredWidth;
            }
        } else if (mode == 3) {
            // nothing , but fixedBounds
        } else {
            if (isHorizontal()) {
                mainBounds.top = measuredHeight / 2 - (size / 2);
                mainBounds.bottom = measuredHeight / 2 + (size / 2);
            } else {
                mainBounds.left = measuredWidth / 2 - (size / 2);
                mainBounds.right = measuredWidth / 2 + (size / 2);
            }
        }
        invalidate();
    }

    /**
     * Each item holds a caption and a drawable resource id, and drawItem loads that drawable on
     * every draw.
     */
    public static class Item {
        public String text;
        public int drawableId;

        public Item(String text, int drawableId) {
            this.text = text;
            this.drawableId = drawableId;
        }
    }

}
