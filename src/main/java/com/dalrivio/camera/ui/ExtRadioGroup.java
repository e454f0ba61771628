/*
 * Horizontal segmented selector that draws the speed labels from a string array in equal-width
 * cells over a rounded background, with a rounded indicator behind the checked cell. On a touch,
 * DOWN records the start and the cell width, MOVE past a sixth of a cell drags the indicator
 * centred on the finger, and UP or CANCEL picks the cell under the finger and notifies the
 * listener. A tap on a different cell starts a ValueAnimator whose values are posted to a Handler,
 * which moves checkedRect until it is within 5px of targetX. While animating is true, onDraw draws
 * checkedRect as set by touch or the handler; otherwise it rebuilds it from checkedId.
 */
package com.dalrivio.camera.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.PaintUtils;
import com.dalrivio.camera.R;

/**
 * 自定义RadioGroup
 */
public class ExtRadioGroup extends View {
    public IGroupListener listener;
    public String label = toString();
    public String[] speedItems = getResources().getStringArray(R.array.vecamera_record_speed);
    public Rect bounds = new Rect();
    public ValueAnimator animator;
    /**
     * Index into speedItems; the constructor starts it at 2.
     */
    public int checkedId = 0;
    public Rect checkedRect = new Rect();
    public int checkedColor = 0;
    public boolean animating = false;
    /**
     * textBaseline is reset to half the height minus 1 in onLayout.
     */
    public int textBaseline = 5, padding = 5, cornerRadius = 8;
    public final int animDuration = 200;
    // 指示器移动的消息
    public final int msgAnimate = 56;
    /**
     * Recomputed on every ACTION_DOWN as the full width divided by the item count, without the
     * padding that onDraw subtracts.
     */
    public int itemWidth = 5, halfItemWidth = 2;
    public Paint textPaint;
    public Paint trackPaint;
    public int bgColor;
    public int uncheckedTextColor, checkedTextColor;
    public int checkedTextSize, uncheckedTextSize;

    public static int getItemWidth(ExtRadioGroup extRadioGroup) {
        return extRadioGroup.itemWidth;
    }

    public ExtRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandler();
        bgColor = ContextCompat.getColor(context, com.dalrivio.common.R.color.transparent_black);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        uncheckedTextColor = ContextCompat.getColor(context, com.dalrivio.common.R.color.white);
        checkedTextColor = ContextCompat.getColor(context, R.color.vecamera_main_bg_color);
        checkedColor = ContextCompat.getColor(context, com.dalrivio.common.R.color.white);
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        checkedId = 2;
        uncheckedTextSize = getResources()
                .getDimensionPixelSize(R.dimen.text_size_14);
        checkedTextSize = getResources().getDimensionPixelSize(
                R.dimen.text_size_15);
        padding = CoreUtils.dpToPixel(5f);
    }

    /**
     * Unlike setCheckedIndex, this notifies the listener.
     */
    public void setCheckedId(int id) {
        this.checkedId = id;
        if (listener != null)
            listener.onItemChanged(id);
        invalidate();
    }

    public int getCheckedId() {
        return checkedId;
    }

    public Handler handler;
    public int targetX = 1;

    public static int getTargetX(ExtRadioGroup extRadioGroup) {
        return extRadioGroup.targetX;
    }

    public static Handler getHandler(ExtRadioGroup extRadioGroup) {
        return extRadioGroup.handler;
    }

    public static boolean setAnimating(ExtRadioGroup extRadioGroup, boolean animating) {
        extRadioGroup.animating = animating;
        return animating;

    }

    public static Rect getCheckedRect(ExtRadioGroup extRadioGroup) {
        return extRadioGroup.checkedRect;
    }

    /**
     * arg1 carries the animated x. Once it is within 5px of targetX, animating ends and the next
     * onDraw snaps the indicator to checkedId's cell; e.g. target 255 and value 251 stop it.
     * Otherwise checkedRect is moved to x, one itemWidth wide.
     */
    public final void initHandler() {
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == msgAnimate) {
                    int movingToValue = msg.arg1;
                    if (Math.abs(getTargetX(ExtRadioGroup.this) - movingToValue) < 5) {
                        setAnimating(ExtRadioGroup.this, false);
                        invalidate();
                    } else {
                        getCheckedRect(ExtRadioGroup.this).set(movingToValue, 0, movingToValue + getItemWidth(ExtRadioGroup.this),
                                getHeight());
                        invalidate();
                    }
                }
                return false;
            }
        });
    }

    /**
     * The items argument is ignored, and the listener is not notified.
     */
    public void setCheckedIndex(int index, String... items) {
        this.checkedId = index;
        invalidate();
    }

    /**
     * Measured once on the first draw and reused afterwards.
     */
    public int[] uncheckedMetrics, checkedMetrics;

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        trackPaint.setColor(bgColor);
        canvas.drawRoundRect(new RectF(bounds), cornerRadius, cornerRadius,
                trackPaint);
        int len = speedItems.length;
        if (len > 0) {
            // Cell width after the padding, e.g. width 330, padding 15 and 4 items give 75, so
            // cell i starts at 75 * i + 15.
            int width = getWidth() - (padding * 2);
            int space = width / len;
            if (animating) {
                trackPaint.setColor(checkedColor);
                canvas.drawRoundRect(new RectF(checkedRect.left,
                                checkedRect.top + 0.1f, checkedRect.right,
                                checkedRect.bottom - 0.1f), cornerRadius,
                        cornerRadius, trackPaint);
            }
            for (int i = 0; i < len; i++) {
                int offset = space * i + padding;
                if (checkedId == i) {// 选中
                    if (!animating) {
                        // The static indicator extends padding beyond the cell on each side, e.g.
                        // cell 2 gives 150..255 over the full height.
                        checkedRect.set(offset - padding, 0, offset
                                + space + padding, getHeight());
                        trackPaint.setColor(checkedColor);
                        canvas.drawRoundRect(new RectF(checkedRect.left,
                                        checkedRect.top + 0.1f,
                                        checkedRect.right,
                                        checkedRect.bottom - 0.1f), cornerRadius,
                                cornerRadius, trackPaint);
                    }
                    textPaint.setColor(checkedTextColor);
                    textPaint.setTextSize(checkedTextSize);
                    int textWidth = PaintUtils.getWidth(textPaint,
                            speedItems[i]);
                    if (checkedMetrics == null)
                        checkedMetrics = PaintUtils.getHeight(textPaint);
                    int height = checkedMetrics[0];
                    canvas.drawText(speedItems[i],
                            offset + space / 2 - textWidth / 2, textBaseline
                                    + height / 2 - checkedMetrics[1], textPaint);
                } else {
                    textPaint.setTextSize(uncheckedTextSize);
                    textPaint.setColor(uncheckedTextColor);
                    int textWidth = PaintUtils.getWidth(textPaint,
                            speedItems[i]);
                    if (uncheckedMetrics == null)
                        uncheckedMetrics = PaintUtils.getHeight(textPaint);
                    int height = uncheckedMetrics[0];
                    canvas.drawText(speedItems[i],
                            offset + space / 2 - textWidth / 2, textBaseline
                                    + height / 2 - uncheckedMetrics[1], textPaint);
                }
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only a changed layout updates bounds, so the background stays empty until the first
        // layout.
        if (changed) {
            bounds.set(0, 0, getWidth(), getHeight());
            textBaseline = getHeight() / 2 - 1;
        }
    }

    /**
     * Each animated value is posted as msgAnimate with arg1 as the x; the callback reads the
     * targetX field rather than arg2. The animation accelerates over 200ms.
     */
    public final void animateIndicator(int from, int to) {
        animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                getHandler(ExtRadioGroup.this).obtainMessage(msgAnimate, (int) animation.getAnimatedValue(),
                        getTargetX(ExtRadioGroup.this)).sendToTarget();
            }
        });
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setDuration(animDuration);
        animator.start();
    }

    // 按下时的X坐标
    public int downX = 0;
    // 拖动状态
    public boolean dragging = false;

    public int lastIndex = 2;
    public int startX = 1;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                dragging = false;
                itemWidth = getWidth() / speedItems.length;
                halfItemWidth = itemWidth / 2;
                lastIndex = checkedId;
                return true;
            case MotionEvent.ACTION_MOVE:
                int currentX = (int) event.getX();
                int left = currentX - halfItemWidth;
                // A drag starts only after moving more than a sixth of a cell (13px when itemWidth
                // is 80) and while an indicator centred on the finger still fits inside the view.
                if (Math.abs(currentX - downX) > itemWidth / 6
                        && left > 0
                        && currentX + halfItemWidth < getWidth()) {
                    dragging = true;
                    int len = speedItems.length;
                    int checked = 0;
                    // Maps the finger to a cell whose start is shifted by padding; it falls back
                    // to 0 when no cell matches.
                    for (int i = 0; i < len; i++) {
                        int offset = itemWidth * i + padding;
                        if (event.getX() >= offset
                                && event.getX() <= offset + itemWidth) {
                            checked = i;
                            break;
                        }
                    }
                    if (checked != checkedId) {
                        checkedId = checked;
                    }
                    // Centres a one-cell indicator on the finger; animating makes onDraw draw this
                    // rect instead of the computed one.
                    checkedRect.set(left, 0, currentX + halfItemWidth,
                            getHeight());
                    animating = true;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int len = speedItems.length;
                int checked = 0;
                // Here cells start at 0 without padding; a finger outside every cell selects index
                // 0.
                for (int i = 0; i < len; i++) {
                    int offset = itemWidth * i;
                    if (event.getX() >= offset
                            && event.getX() <= offset + itemWidth) {
                        checked = i;
                        break;
                    }
                }
                checkedId = checked;
                // Notified on every UP or CANCEL, even when the index is unchanged.
                if (listener != null) {
                    listener.onItemChanged(checkedId);
                }
                // After a drag the indicator snaps to the cell; only a tap on a new cell animates.
                if (dragging) {
                    animating = false;
                    invalidate();
                } else if (lastIndex != checkedId) {
                    animating = true;
                    // E.g. itemWidth 80 and padding 15 moving from 1 to 3 animates from 95 to 255.
                    // The immediate message places the indicator at startX before the first
                    // animator frame.
                    targetX = checkedId * itemWidth + padding;
                    startX = lastIndex * itemWidth + padding;
                    animateIndicator(startX, targetX);
                    handler.obtainMessage(msgAnimate, startX,
                            targetX).sendToTarget();
                }
                lastIndex = checkedId;
                return true;
        }
        // Any other action is also consumed.
        return true;
    }

    public interface IGroupListener {
        /**
         * Receives an index into speedItems.
         */
        void onItemChanged(int index);
    }

    public void setIListener(IGroupListener listener) {
        this.listener = listener;
    }

    /**
     * Does not invalidate; the color shows on the next redraw.
     */
    public void setCheckedColor(int checkedColor) {
        this.checkedColor = checkedColor;
    }
}
