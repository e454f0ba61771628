/*
 * Horizontal picker that lets the user drag or tap a thumb along a ruler and settles on one of
 * four levels. Layout rebuilds the ruler from the label list, with ten ticks per gap and a taller
 * tick under each label, and re-places the thumb for the current level unless a drag is running.
 * Touches go through a GestureDetector that moves thumbX and maps it to value in 0..maxValue. When
 * the gesture ends, value is bucketed into level, the thumb snaps to that level's spot and the
 * listener hears the level.
 */
package com.dalrivio.lite.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.publik.R;

import java.util.ArrayList;

/**
 * seekbar 分档选择强度
 */
public class HorizontalSeekbar extends View {
    public final int tickInterval = 10;
    public final ArrayList<RectF> ticks = new ArrayList<>();
    public final RectF trackRect = new RectF();
    public final RectF lineRect = new RectF();
    public final Paint tickPaint = new Paint();
    public final Paint thumbPaint = new Paint();
    public final Paint textPaint = new TextPaint();
    public final ArrayList<String> labels = new ArrayList<>();
    public int maxValue = 100;
    /**
     * Thumb position scaled to 0..maxValue; only computeValue writes it, always from thumbX.
     */
    public float value;
    /**
     * True from onDown until finishDrag; while set, onLayout leaves the thumb where the finger put
     * it.
     */
    public boolean touching = false;
    /**
     * -1 means the thumb has not been placed yet; every onLayout outside a drag places it for the
     * current level, so a level set before the track had a width shows once it has one.
     */
    public float thumbX = -1;
    public final Rect textBounds = new Rect();
    public OnSeekListener seekListener;
    public String originalSize = "720*1080";
    public int level = 0;//0,1,2,3

    public final int tickWidth = CoreUtils.dpToPixel(1.5f);    // 刻度宽度
    public final int topMargin = CoreUtils.dpToPixel(8f);      // 离上边界的距离
    public final int tickHeight = CoreUtils.dpToPixel(12f);    // 刻度高度
    //整个seekbar离左右边界的距离
    public final int horizontalPadding = CoreUtils.dpToPixel(20f);

    public interface OnSeekListener {
        void onLevelChanged(int level);
    }

    /**
     * Each callback only moves thumbX and recomputes value; snapping to a level happens only
     * through finishDrag.
     */
    public class pressGestureListener extends GestureDetector.SimpleOnGestureListener {
        private pressGestureListener() {
        }

        @Override
        public boolean onDown(MotionEvent event) {
            // The drag is marked before the thumb moves, so a layout pass during the drag keeps
            // the finger position.
            touching = true;
            thumbX = event.getX();
            computeValue();
            invalidate();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            thumbX = event.getX();
            // finishDrag clears touching here, so the ACTION_UP block in onTouchEvent, which runs
            // after the detector, does not finish the tap a second time.
            finishDrag();
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Keeps the thumbX left by the last onScroll; ending the drag here also stops
            // onTouchEvent from finishing it again.
            finishDrag();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // No invalidate needed; onTouchEvent redraws after every event.
            thumbX = e2.getX();
            computeValue();
            return true;
        }
    }

    /**
     * Order matters: value must be fresh before updateLevel buckets it, and touching is cleared
     * last so layout may re-place the thumb again.
     */
    public final void finishDrag() {
        computeValue();
        updateLevel();
        touching = false;
    }

    /**
     * Clamps thumbX to the track ends, which equal trackRect.left and right, then maps it
     * linearly; e.g. width 400 px and padding 20 px give a track from 20 to 380, so thumbX 200
     * yields value 100*180/360 = 50.
     */
    public final void computeValue() {
        //thumbX 取值范围[horizontalPadding, width - horizontalPadding]
        thumbX = Math.max(Math.min(thumbX, getWidth() - horizontalPadding), horizontalPadding);
        // left的数值映射到0~maxValue
        value = maxValue * (thumbX - trackRect.left) / trackRect.width();
    }

    public final GestureDetector gestureDetector;

    /**
     * Buckets value (below 16 is 0, up to 48 is 1, up to 80 is 2, up to 100 is 3), then moves
     * thumbX to level/3 of the track: value 50 gives level 2 and thumbX 2/3*360+20 = 260. value
     * keeps the unsnapped number, and the listener is called even when the level did not change.
     */
    public final void updateLevel() {
        if (value < 16) {
            level = 0;
        } else if (16 < value && value <= 48) {
            level = 1;
        } else if (48 < value && value <= 80) {
            level = 2;
        } else if (80 < value && value <= 100) {
            level = 3;
        }
        //只对thumbX做修改
        thumbX = (level / 3f) * trackRect.width() + trackRect.left;

        if (seekListener != null) {
            seekListener.onLevelChanged(level);
        }
        invalidate();
    }

    /**
     * Adds anti-aliasing and bitmap filtering to everything drawn on the canvas, including the
     * thumb bitmap.
     */
    public final PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Needs ticks filled by onLayout first. After ticks and labels it draws originalSize centred
     * under the first tick, one line lower than the labels (28 dp plus a full text height), and
     * the thumb last so it sits on top, centred on thumbX and on the track centre.
     */
    @Override
    public void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        //绘制线
        for (int i = 0; i < ticks.size(); i++) {
            RectF tick = ticks.get(i);
            // Every tenth tick sits under a label and gets the stronger colour; the same i % 10
            // rule picks the taller ticks in onLayout.
            if (i % 10 == 0) {
                tickPaint.setColor(getResources().getColor(R.color.pad_btn_text_color));
            } else {
                tickPaint.setColor(getResources().getColor(R.color.pad_dark_grey));
            }
            canvas.drawRect(tick, tickPaint);
        }
        int n = labels.size();
        //绘制底部文字
        for (int i = 0; i < n; i++) {
            String label = labels.get(i);
            textPaint.getTextBounds(label, 0, label.length(), textBounds);
            //文字中心点对准 对应线的中心业 + 下边距 / line下边
            float left = Math.max(ticks.get(i * 10).centerX() - textBounds.centerX(), 0);
            if (i == n - 1 && left + textBounds.centerX() > getWidth()) {
                left = getWidth() - textBounds.centerX();
            }
            // textBounds.centerY() is negative because bounds are measured from the baseline, so
            // adding it raises the baseline by about half the text height and centres the label 24
            // dp below the track centre.
            canvas.drawText(label, left, trackRect.centerY() + CoreUtils.dpToPixel(24F) + textBounds.centerY(), textPaint);
        }
        // 绘制底部 X*Y
        textPaint.getTextBounds(originalSize, 0, originalSize.length(), textBounds);
        //文字中心点对准 第一个的线 + 下边距
        float left = ticks.get(0).centerX() - textBounds.centerX();
        //下边距 + text height + line height
        canvas.drawText(originalSize, left,
                trackRect.centerY() + CoreUtils.dpToPixel(28F) + textBounds.centerY() + textBounds.height(), textPaint);
        // 绘制滑动滑块
        canvas.drawBitmap(thumbBitmap, thumbX - thumbBitmap.getWidth() / 2, trackRect.centerY() - thumbBitmap.getWidth() / 2, thumbPaint);
    }

    public Bitmap thumbBitmap;

    /**
     * trackRect runs from topMargin to 2*topMargin, so its centre is at 1.5*topMargin, level with
     * every tick centre. n labels give 10*(n-1) gaps and one more tick, 31 for the default four;
     * step subtracts tickWidth so the last tick's right edge lands on trackRect.right.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        trackRect.set(horizontalPadding, topMargin, getWidth() - horizontalPadding, 2 * topMargin);
        ticks.clear();
        int totalCount = (tickInterval * (labels.size() - 1));
        int count = totalCount + 1;
        int width = getWidth() - tickWidth;
        float step = ((float) ((width - 2 * horizontalPadding))) / totalCount;
        float x = horizontalPadding;
        float top1, bottom1;
        for (int i = 0; i < count; i++) {
            if (i % 10 == 0) {
                // Integer arithmetic; e.g. topMargin 8 and tickHeight 12 give major ticks 6..18
                // and minor ticks 8..16, both centred at 12.
                top1 = topMargin - ((tickHeight - topMargin) / 2);
                bottom1 = top1 + tickHeight;
            } else {
                top1 = topMargin;
                bottom1 = top1 + topMargin;
            }
            ticks.add(new RectF(x, top1, x + tickWidth, bottom1));
            x += step;
        }
        float heightLine = (getHeight() - tickHeight) / 2f + topMargin;
        lineRect.set(trackRect.left, heightLine, trackRect.right, heightLine);
        // Also refreshes value against the new track width.
        if (!touching) {
            setNoise(level);
        }
    }

    /**
     * The detector sees each event first; the ACTION_UP block only finishes a drag that ended with
     * neither a tap nor a fling. Returning true keeps the rest of the gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP && touching) {
            thumbX = event.getX();
            finishDrag();
        }
        invalidate();
        return true;
    }

    public HorizontalSeekbar(Context context) {
        this(context, null);
    }

    public HorizontalSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * tickPaint's colour set here is replaced per tick in onDraw.
     */
    public HorizontalSeekbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        tickPaint.setAntiAlias(true);
        tickPaint.setColor(getResources().getColor(R.color.ruler_background_color));
        thumbPaint.setAntiAlias(true);
        thumbPaint.setColor(getResources().getColor(R.color.white));
        textPaint.setColor(getResources().getColor(com.dalrivio.lite.R.color.velite_ruler_text_color));
        textPaint.setTextSize(CoreUtils.dpToPixel(10F));
        gestureDetector = new GestureDetector(context, new pressGestureListener());
        labels.add("无");
        labels.add("普通");
        labels.add("低");
        labels.add("高");
        thumbBitmap = BitmapFactory.decodeResource(getResources(), com.dalrivio.lite.R.drawable.velite_config_sbar_thumb);
    }

    public void setValueList(ArrayList<String> list) {
        labels.clear();
        labels.addAll(list);
        // The tick count depends on the label count, so layout has to rebuild the ticks.
        requestLayout();
        invalidate();
    }

    public void setOriginalSize(String originalSize) {
        this.originalSize = originalSize;
        invalidate();
    }

    public void setOnSeekListener(OnSeekListener seekListener) {
        this.seekListener = seekListener;
    }

    /**
     * Sets the level from code without calling the listener; value is derived from the placed
     * thumb, e.g. level 1 gives 33.3 with maxValue 100.
     */
    public void setNoise(int level) {
        this.level = level;
        //thumb滑动距离
        thumbX = ((float) level / 3) * (float) trackRect.width() + (float) trackRect.left;
        computeValue();
        invalidate();
    }
}
