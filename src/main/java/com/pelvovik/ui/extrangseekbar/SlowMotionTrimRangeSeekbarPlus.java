/*
 * Draws a horizontal range selector over a span of duration units and turns touches into range,
 * handle and progress updates. Values map linearly to x pixels through valueToPixel and
 * pixelToValue, using the pixelsPerUnit width computed in onLayout, so positions only make sense
 * after layout and after setDuration. setMin, setMax and setProgress store values and move the
 * handle and progress rectangles that onDraw later paints. In move mode the two handles are
 * dragged independently and reported through the range-change listener. In trim mode a window of
 * length itemOffset slides as one piece and is reported through onRangDurationListener.
 */
package com.pelvovik.ui.extrangseekbar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.pelvovik.R;
import com.pelvovik.utils.DateTimeUtils;
import com.alvaza.base.lib.utils.CoreUtils;

/**
 * 描述:慢动作裁剪范围选择控件<br>
 */
public class SlowMotionTrimRangeSeekbarPlus extends RangSeekBarBase {
    public final String tag = "SlowMotionTrimRangeSeekbarPlus";
    public Paint rangePaint = new Paint();

    public Paint progressPaint = new Paint();
    public Paint borderPaint = new Paint();

    public Paint textPaint = new Paint();
    /**
     * The handle rectangles sit outside the selection: setMin puts the left one touchMargin pixels
     * left of the start pixel, and setMax puts the right one touchMargin pixels right of the end
     * pixel.
     */
    public Rect leftHandleRect = new Rect();
    public Rect rightHandleRect = new Rect();
    /**
     * The progress bar rectangle extends 10 pixels above and below the bar. Its left edge is the
     * pixel read back by getProgress and by the time label.
     */
    public Rect progressRect = new Rect();
    public Rect rangeRect = new Rect();
    public Rect selectionRect = new Rect();
    public Rect labelRect = new Rect();
    public final int initialOffset = 0;
    public int progressWidth = 10;
    public final int HANDLE_LEFT = 1;
    public final int HANDLE_RIGHT = 2;
    public final int HANDLE_NONE = 0;

    /**
     * mCurHandle is the state that setHandle compares against to skip redundant drawable reloads.
     * activeHandle mirrors it for onDraw.
     */
    public int mCurHandle = 0;
    public int touchMargin = 20;
    public final int defaultGap = 1000;
    /**
     * In move mode a dragged handle can never come closer than this many units to the other end of
     * the selection.
     */
    public int minGap = 1000;

    public int duration;
    public int selectedMin;
    public int selectedMax;
    public Paint pointPaint = new Paint();
    public boolean labelVisible = false;
    /**
     * Despite the name, this holds the usable track width in pixels, not pixels per unit. Both
     * conversions scale it by the value's fraction of duration.
     */
    public float pixelsPerUnit;
    public boolean handleActive = false;
    /**
     * The handle time label is drawn only when this and handleActive are both true.
     */
    public boolean handleDragging = false;
    public boolean showProgress = true;

    public int touchX;
    /**
     * 0 means no target, 1 the left handle and 2 the right handle. 3 means the progress area
     * between the handles.
     */
    public int touchTarget = 0;
    public onRangDurationListener itemVideoListener;
    public RangSeekBarBase.OnRangeSeekBarChangeListener rangeChangeListener;
    public boolean moveMode = true;
    public int dragBase;
    /**
     * In trim mode the window always spans itemOffset units, ending at selectedMax.
     */
    public int itemOffset = 0; // 当前选择片段的时长

    public Resources resources;
    public Drawable trimLineDrawable;
    public Drawable leftHandleDrawable; // 修整左手柄图片
    public Drawable rightHandleDrawable; // 修整右手柄图片
    public Drawable labelBackground; // 拖动时，显示时间的背景
    public int activeHandle = 0; // 当前激活区域 0:无，1:左，2:右

    public int trackHeight; // 拖动条高度
    public int sliderHeight; // 滑块高度
    public int marginTop; // 顶部间隔

    public int labelWidth, labelHeight; // 提示的宽度和高度
    public int barTop, barBottom; // 滑动条上边界和下边界
    public int transparentColor;

    public SlowMotionTrimRangeSeekbarPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        resources = getResources();

        leftHandleDrawable = resources.getDrawable(R.drawable.vemultitrack_sm_trim_l_n);
        rightHandleDrawable = resources.getDrawable(R.drawable.vemultitrack_sm_trim_r_n);
        labelBackground = resources.getDrawable(R.drawable.edit_duration_bg_white);

        rangePaint.setAntiAlias(true);

        progressPaint.setColor(resources.getColor(R.color.white));
        progressPaint.setAntiAlias(true);

        textPaint.setColor(resources.getColor(R.color.black));
        textPaint.setAntiAlias(true);

        touchMargin = CoreUtils.dpToPixel(10);
        d = touchMargin + 2; // 边距
        progressWidth = resources.getDimensionPixelSize(R.dimen.progressbarWidth); // 进度条宽度

        trackHeight = resources.getDimensionPixelSize(R.dimen.preview_rangseekbarplus_height);
        sliderHeight = resources.getDimensionPixelSize(R.dimen.preview_rangseekbarplus_height);
        marginTop = resources.getDimensionPixelSize(R.dimen.preview_intercept_margintop);
        // Label and text sizes scale from 84 by 52 and 18 in proportion to marginTop. For example,
        // a marginTop of 104 pixels gives rate 2, a 168 by 104 label and 36-pixel text.
        double rate = marginTop / 52.0;

        borderPaint.setAntiAlias(true);
        borderPaint.setColor(resources.getColor(R.color.public_menu_back_color));
        borderPaint.setStrokeWidth(CoreUtils.dpToPixel(5));
        borderPaint.setStyle(Paint.Style.STROKE);

        labelWidth = (int) (84 * rate);
        labelHeight = (int) (52 * rate);

        textPaint.setTextSize(((int) (18 * rate)));
        pointPaint.setAntiAlias(true);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setColor(resources.getColor(R.color.trim_point_color));
        transparentColor = resources.getColor(R.color.transparent);
    }

    /**
     * 判断按下位置所在的区域
     *
     * @param x the x-coordinate of the down action
     * @return 1:左手柄，2:右手柄，3:进度区域，0:无
     */
    private int hitTestHandle(float x) {
        // Only the x coordinate is tested, each rectangle widened by touchMargin on both sides, so
        // a touch at any height can hit.
        boolean left = isTouchingRect(x, leftHandleRect);
        boolean right = isTouchingRect(x, rightHandleRect);
        boolean inners = isTouchingRect(x, progressRect);

        if (left && right) {
            return x / getWidth() > 0.5f ? HANDLE_LEFT : HANDLE_RIGHT;
        } else if (left) {
            return HANDLE_LEFT;
        } else if (right) {
            return HANDLE_RIGHT;
        } else if (inners) {
            return 3;
        } else {
            // A touch strictly between the two handle rectangles still counts as the progress area
            // when it misses the widened progress bar.
            return leftHandleRect.right < x && x < rightHandleRect.left ? 3 : HANDLE_NONE;
        }
    }

    private int pixelToValue(float pixel) {
        // This is the inverse of valueToPixel, truncated to an int. For example, with a track
        // width of 956, d at 22 and duration 10000, pixel 500 gives (478 / 956) * 10000 = 5000.
        return (int) ((pixel - d) * 1.0f / pixelsPerUnit * duration);
    }

    private int valueToPixel(int position) {
        // With the same numbers, value 5000 gives 22 + 956 * 0.5 = 500. A round trip can lose a
        // unit to truncation.
        return (int) (d + pixelsPerUnit * position * 1.0f / duration);
    }

    /**
     * 刷新边框
     */
    private void updateBounds() {
        // The constructor reads both heights from the same dimension, so barTop stays 0 unless one
        // of those public fields is changed.
        barTop = (sliderHeight - trackHeight);
        // The bar reaches the view's own bottom edge.
        barBottom = getHeight();
    }

    /**
     * 绘制时间
     */
    public final void drawTimeLabel(Canvas canvas, long time) {
        // Negative times are shown as zero.
        long tt = time < 0 ? 0 : time;
        String text = formatTime((int) tt);
        int mTextWidth = (int) textPaint.measureText(text);
        // The text is centred horizontally. Its baseline sits at the label's vertical middle, so
        // the glyphs appear in the upper half.
        canvas.drawText(text,
                labelRect.left + labelRect.width() / 2 - mTextWidth / 2,
                labelRect.top + labelRect.height() / 2,
                textPaint);
    }

    /**
     * 格式化为时间字符串
     */
    public final String formatTime(int time) {
        return DateTimeUtils.stringForMillisecondTime(time, true, true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Bounds are refreshed on every draw because the bar's bottom follows the current view
        // height.
        updateBounds();
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Rect rect = new Rect(leftHandleRect.right - 10, barTop, rightHandleRect.left + 10, barBottom);
        // The gradient runs from one transparent colour to the same transparent colour, so this
        // rectangle paints no visible pixels.
        LinearGradient shader = new LinearGradient(0, 0, rect.width(), rect.height(), transparentColor, transparentColor, Shader.TileMode.MIRROR);
        rangePaint.setShader(shader);

        int left = valueToPixel(selectedMin);
        int right = valueToPixel(selectedMax);
        // 画边框
        selectionRect.set(left, barTop, right, barBottom);
        canvas.drawRect(selectionRect, borderPaint);
        canvas.drawRect(rect, rangePaint);

        if (showProgress) {
            if (moveMode) {
                // 绘制左右图片
                leftHandleDrawable.setBounds(leftHandleRect);
                leftHandleDrawable.draw(canvas);
                rightHandleDrawable.setBounds(rightHandleRect);
                rightHandleDrawable.draw(canvas);

                if (handleActive && handleDragging) {
                    // 激活状态绘制时间
                    if (activeHandle == 1) {
                        int centerX = leftHandleRect.left + leftHandleRect.width() / 2;
                        // The label occupies negative y above the view, so it is only visible when
                        // the parent does not clip its children.
                        labelRect.set(centerX - labelWidth / 2, -labelHeight, centerX - labelWidth / 2 + labelWidth, 0);
                        labelBackground.setBounds(labelRect);
                        labelBackground.draw(canvas);
                        // Shows the time at the left handle's inner edge, which is the pixel of
                        // the selection start.
                        drawTimeLabel(canvas, pixelToValue(leftHandleRect.right));
                    } else if (activeHandle == 2) {
                        int centerX = rightHandleRect.left + rightHandleRect.width() / 2;
                        labelRect.set(centerX - labelWidth / 2, -labelHeight, centerX - labelWidth / 2 + labelWidth, 0);
                        labelBackground.setBounds(labelRect);
                        labelBackground.draw(canvas);
                        drawTimeLabel(canvas, pixelToValue(rightHandleRect.left));
                    }
                }
            } else {
                // 绘制分割线
                trimLineDrawable.setBounds(rangeRect);
                trimLineDrawable.draw(canvas);
                // The progress bar is pushed right so it never starts left of the left handle's
                // middle.
                if (progressRect.left < leftHandleRect.left + touchMargin / 2) {
                    progressRect.set(leftHandleRect.left + touchMargin / 2, barTop - 10, leftHandleRect.left + touchMargin / 2 + progressWidth, barBottom + 10);
                }
            }
            // 进度条
            canvas.drawRect(progressRect, progressPaint);
        }

        if (labelVisible) {
            // 绘制时间
            int centerX = progressRect.left + progressRect.width() / 2;
            labelRect.set(centerX - labelWidth / 2, -labelHeight, centerX - labelWidth / 2 + labelWidth, 0);
            labelBackground.setBounds(labelRect);
            labelBackground.draw(canvas);
            drawTimeLabel(canvas, pixelToValue(progressRect.left));
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        pixelsPerUnit = (getWidth() - 2.0f * d);
        updateBounds();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // touchX is stored for the ACTION_DOWN hit test and for the dragBase that trim
                // mode computes.
                touchX = (int) event.getX();
                if (moveMode) {
                    touchTarget = hitTestHandle(touchX);
                    if (touchTarget == HANDLE_NONE) {
                        // A press that misses every zone snaps to the handle on its side. A press
                        // exactly on a handle rectangle's unwidened edge region falls through to
                        // the else branch and ignores the gesture.
                        if (leftHandleRect.right < touchX && touchX < rightHandleRect.left) {
                            // 两手柄之间，保持不变
                        } else if (touchX < leftHandleRect.left) {
                            touchTarget = HANDLE_LEFT;
                        } else if (touchX > rightHandleRect.right) {
                            touchTarget = HANDLE_RIGHT;
                        } else {
                            labelVisible = false;
                            return false;
                        }
                    }

                    if (HANDLE_LEFT == touchTarget) {
                        // A second press on the already active handle deactivates it, but
                        // handleActive is still set, so the gesture continues as a handle drag.
                        if (mCurHandle == HANDLE_LEFT)
                            setHandle(HANDLE_NONE); // Deactive left
                        else
                            setHandle(HANDLE_LEFT);
                        handleActive = true;
                    } else if (HANDLE_RIGHT == touchTarget) {
                        if (mCurHandle == HANDLE_RIGHT)
                            setHandle(HANDLE_NONE); // Deactive right
                        else
                            setHandle(HANDLE_RIGHT);
                        handleActive = true;
                    } else if (3 == touchTarget) {
                        labelVisible = true;
                        handleActive = false;
                        setHandle(HANDLE_NONE);
                    }

                    // rangeChangeListener is used without a null check, so
                    // setOnRangSeekBarChangeListener must be called before any touch in move mode.
                    rangeChangeListener.beginTouch(touchTarget);
                } else {
                    touchTarget = hitTestHandle(touchX);
                    if (touchTarget == HANDLE_NONE) {
                        if (leftHandleRect.right < touchX && touchX < rightHandleRect.left) {
                            // 两手柄之间，保持不变
                        } else if (touchX < leftHandleRect.left) {
                            touchTarget = HANDLE_LEFT;
                            handleActive = true;
                        } else if (touchX > rightHandleRect.right) {
                            touchTarget = HANDLE_RIGHT;
                            handleActive = true;
                        } else {
                            labelVisible = false;
                            return false;
                        }
                    } else if (3 == touchTarget) {
                        labelVisible = true;
                        handleActive = false;
                    }

                    // ACTION_MOVE adds the value under the finger to this offset between the end
                    // and the pressed value, which is captured at press time.
                    dragBase = selectedMax - pixelToValue(touchX);
                    // Trim mode always shows both handles pressed while touching, whichever zone
                    // was hit.
                    setPressedHandles();

                    if (itemVideoListener != null) {
                        // The callback receives the window start at the moment of the press.
                        itemVideoListener.onItemVideoPasue(selectedMin);
                    }
                    invalidate();
                }

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                labelVisible = false;
                handleActive = false;
                // Both handles revert to their normal images, but mCurHandle keeps the last active
                // handle.
                setNormalHandles();
                if (moveMode) {
                    if (touchTarget != HANDLE_NONE) {
                        // These locals shadow the fields and are read back from the handle pixels,
                        // so the reported values can differ from selectedMin and selectedMax by
                        // truncation.
                        int selectedMin = pixelToValue(leftHandleRect.right);
                        int selectedMax = pixelToValue(rightHandleRect.left);
                        int progress = getProgress();
                        rangeChangeListener.rangeSeekBarValuesChanged(selectedMin, selectedMax, progress);
                    }
                } else {
                    // A press on the progress area only seeks. It does not report a range change
                    // on release.
                    if (itemVideoListener != null && touchTarget != 3) {
                        int selcted = pixelToValue(rightHandleRect.left);
                        if (selcted <= duration) {
                            // The start is derived again from the end and the fixed window length,
                            // so the window keeps exactly itemOffset units.
                            this.selectedMin = selcted - itemOffset;
                            itemVideoListener.onItemVideoChanged(selectedMin, selcted);
                        }
                    }
                }
                invalidate();
                touchTarget = HANDLE_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger leaving the view's bounds ends the gesture early, committing the trim
                // window as a release would. Returning false stops further events for this
                // gesture.
                if (event.getY() > getHeight() || 0 > event.getY() || event.getX() < 0 || event.getX() > getWidth()) {
                    if (itemVideoListener != null) {
                        int selEnd = pixelToValue(rightHandleRect.left);
                        if (selEnd <= duration) {
                            selectedMin = selEnd - itemOffset;
                            itemVideoListener.onItemVideoChanged(selectedMin, selEnd);
                        }
                    }
                    invalidate();
                    labelVisible = false;
                    handleActive = false;
                    return false;
                }

                if (moveMode) {
                    if (touchTarget != HANDLE_NONE) {
                        int ges = pixelToValue(event.getX());

                        if (HANDLE_LEFT == touchTarget) {
                            // The left handle is capped at minGap below the end. For example, with
                            // selectedMax at 8000 and a minGap of 1000, a finger at 7500 gives
                            // 7000. setMin then clamps the result to between 0 and selectedMax.
                            int newLeft = selectedMax - minGap;
                            if (ges < newLeft)
                                newLeft = ges;

                            setHandle(HANDLE_LEFT);
                            setMin(newLeft);
                            rangeChangeListener.rangeSeekBarValuesChanging(newLeft);
                        } else if (HANDLE_RIGHT == touchTarget) {
                            // Symmetrically, with selectedMin at 2000, a finger at 2500 gives
                            // 3000. setMax then clamps the result to duration.
                            int newRight = selectedMin + minGap;
                            if (ges > newRight)
                                newRight = ges;
                            setHandle(HANDLE_RIGHT);
                            setMax(newRight);
                            rangeChangeListener.rangeSeekBarValuesChanging(newRight);
                        } else if (3 == touchTarget) {
                            // Progress moves only while the finger maps strictly inside the
                            // selection. Otherwise the bar stays where it was.
                            if (selectedMin < ges && ges < selectedMax) {
                                setProgress(ges);
                                rangeChangeListener.rangeSeekBarValuesChanging(ges);
                            }
                        }
                    }
                } else {
                    setPressedHandles();

                    if (itemVideoListener != null) {
                        if (touchTarget == 3) {
                            int ges = pixelToValue(event.getX());
                            if (selectedMin < ges && ges < selectedMax) {
                                setProgress(ges);
                                itemVideoListener.onSeekto(ges);
                            } else if (ges > selectedMax) {
                                setProgress(selectedMax);
                                itemVideoListener.onSeekto(selectedMax);
                            }
                        } else {
                            int curretx = pixelToValue(event.getX());
                            // Here min is the window end and itemMax is the window start.
                            int min = curretx + dragBase;

                            int itemMax;
                            // Clamps the window so it starts at or after 0 and ends at or before
                            // duration. For example, with an itemOffset of 3000, an end of 2500
                            // becomes the range 0 to 3000. With duration 10000, an end of 10500
                            // becomes 7000 to 10000.
                            if (min - itemOffset < 0) {
                                min = itemOffset;
                                itemMax = 0;
                            } else {
                                if (min > duration) {
                                    min = duration;
                                    itemMax = duration - itemOffset;
                                } else {
                                    itemMax = min - itemOffset;
                                }
                            }
                            // The start goes to setSeekBarRangeValues first, the end second,
                            // matching its (min, max) order.
                            setSeekBarRangeValues(itemMax, min);
                            itemVideoListener.onItemVideoChanging(itemMax, min);
                        }
                    }
                }
        }
        return true;
    }

    public final boolean isTouchingRect(float x, Rect rect) {
        // Both sides are exclusive, so a touch exactly touchMargin pixels outside the rectangle
        // misses.
        return x > rect.left - touchMargin && x < rect.right + touchMargin;
    }

    /**
     * 按下手柄的状态
     */
    public final void setPressedHandles() {
        // Each call fetches the drawables again from resources. During trim-mode moves this runs
        // on every event.
        leftHandleDrawable = resources.getDrawable(R.drawable.vemultitrack_sm_trim_l_p);
        rightHandleDrawable = resources.getDrawable(R.drawable.vemultitrack_sm_trim_r_p);
    }

    public int getDuration() {
        return duration;
    }

    /**
     * 当前进度值
     */
    public int getProgress() {
        // The value is computed from the bar's pixel position, so it carries the conversion's
        // truncation.
        return pixelToValue(progressRect.left);
    }

    public int getSelectedMaxValue() {
        return selectedMax;
    }

    public int getSelectedMinValue() {
        return selectedMin;
    }

    /**
     * 设置普通的状态
     */
    public final void setNormalHandles() {
        leftHandleDrawable = resources.getDrawable(R.drawable.vemultitrack_sm_trim_l_n);
        rightHandleDrawable = resources.getDrawable(R.drawable.vemultitrack_sm_trim_r_n);
    }

    public void setDuration(int duration) {
        // The selection end is reset to the full duration, but the handle rectangles do not move
        // until setMin or setMax runs.
        this.duration = duration;
        this.selectedMax = duration;
        invalidate();
    }

    public void setHandle(int curHandle) {
        // The early return avoids reloading drawables, since move-mode drags call this on every
        // ACTION_MOVE.
        if (mCurHandle == curHandle)
            return;
        mCurHandle = curHandle;
        if (mCurHandle == HANDLE_LEFT) {
            activeHandle = 1;
            // 右边常规图片
            rightHandleDrawable = resources.getDrawable(R.drawable.vemultitrack_sm_trim_r_n);
            // 左边激活状态图片
            leftHandleDrawable = resources.getDrawable(R.drawable.vemultitrack_sm_trim_l_p);
        } else if (mCurHandle == HANDLE_RIGHT) {
            activeHandle = 2;
            // 右边激活状态图片
            rightHandleDrawable = resources.getDrawable(R.drawable.vemultitrack_sm_trim_r_p);
            // 左边常规图片
            leftHandleDrawable = resources.getDrawable(R.drawable.vemultitrack_sm_trim_l_n);
        } else {
            activeHandle = 0;
            // 右边常规图片
            rightHandleDrawable = resources.getDrawable(R.drawable.vemultitrack_sm_trim_r_n);
            // 左边常规图片
            leftHandleDrawable = resources.getDrawable(R.drawable.vemultitrack_sm_trim_l_n);
        }
    }


    /**
     * 设置当前选中的片段长度
     */
    public void setItemDuration(int value) {
        // Negative lengths become 0. The window keeps its current start and ends itemOffset later.
        itemOffset = Math.max(0, value);
        int min = getSelectedMinValue();
        int max = min + itemOffset;
        if (max <= duration) {
            setSeekBarRangeValues(min, max);
        } else {
            // If the window would pass duration, it shifts left to end at duration. For example,
            // with duration 10000, start 8000 and a length of 3000, the range becomes 7000 to
            // 10000. A length above duration makes min negative, which setMin clamps to 0.
            max = duration;
            min = max - itemOffset;
            setSeekBarRangeValues(min, max);
        }
    }

    public void setItemVideo(onRangDurationListener itemVideoListener) {
        this.itemVideoListener = itemVideoListener;
    }

    public void setMax(int max) {
        selectedMax = Math.min(max, duration);
        int left = valueToPixel(selectedMax);
        // The rectangle lies to the right of the end pixel, so the handle sits outside the
        // selection.
        rightHandleRect.set(left, barTop, left + touchMargin, barBottom);
        rangeRect.set(rangeRect.left, barTop, rightHandleRect.right, barBottom);
        // The progress bar jumps to the new end.
        setProgress(selectedMax);
    }

    public void setMin(int min) {
        // A zero barBottom means bounds were never computed. updateBounds reads getHeight, so
        // before layout the handles still get zero height.
        if (barBottom == 0) {
            updateBounds();
        }
        // The start is clamped to between 0 and the current selectedMax, so selectedMax must
        // already hold the wanted end.
        selectedMin = Math.min(selectedMax, Math.max(0, min));
        int left = valueToPixel(selectedMin);
        leftHandleRect.set(left - touchMargin, barTop, left, barBottom);
        rangeRect.set(left, barTop, rangeRect.right, barBottom);
        setProgress(selectedMin);
    }

    /**
     * 设置模式
     *
     * @param type true 设置为移动模式，false 裁剪的时候分割线模式。
     */
    public void setMoveMode(boolean type) {
        moveMode = type;
        if (!moveMode) {
            trimLineDrawable = resources.getDrawable(R.drawable.trim_line);
        }
        // Bounds are refreshed when the mode switches, though onDraw recomputes them anyway.
        updateBounds();
    }

    public void setOnRangSeekBarChangeListener(RangSeekBarBase.OnRangeSeekBarChangeListener listener) {
        rangeChangeListener = listener;
    }

    /**
     * 滑动的进度
     *
     * @param progress the progress between selectedMin and selectedMax
     */
    public void setProgress(int progress) {
        // Without a positive duration the bar is not moved, because valueToPixel divides by
        // duration.
        if (duration > 0) {
            int left = valueToPixel(progress);
            progressRect.set(left, barTop - 10, progressWidth + left, barBottom + 10);
        }
        invalidate();
    }

    /**
     * 设置选中的范围
     */
    public void setSeekBarRangeValues(int min, int max) {
        // The end must be set before the start, because setMin clamps against selectedMax. Since
        // setMin runs last, the progress bar finishes at the new start.
        setMax(max);
        setMin(min);
    }

    /**
     * duration 回调
     */
    public interface onRangDurationListener {
        void onItemVideoChanging(int min, int max);

        void onItemVideoChanged(int min, int max);

        /**
         * Called on a trim-mode press with the current window start.
         */
        void onItemVideoPasue(int pasueTIme);

        /**
         * Called while dragging the progress area in trim mode, with a value inside the selection
         * or pinned to its end.
         */
        void onSeekto(int seekTime);
    }
}
