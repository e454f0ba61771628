/*
 * A horizontal range bar with one handle growing in from each end of the track, plus an optional
 * inner range drawn between them with its own pair of handles. Positions are kept as ratios of the
 * track width: leftRatio is measured from the left end and rightRatio from the right end, and the
 * getters and setters convert them to and from values in the minValue to maxValue range.
 * onTouchEvent picks a handle on ACTION_DOWN through checkHandleDown, updates the matching ratio
 * on each move and reports to listener or, while reverse is set, to reverseListener. onDraw then
 * paints the track, the filled parts and the handles from those ratios.
 */
package com.pelvovik.ui.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.PaintUtils;
import com.dalrivio.camera.R;

import java.util.Locale;

@SuppressWarnings("deprecation")
public class DoubleHeadedDragBar extends View {

    public Paint bgPaint;
    public Paint textPaint;
    public Paint barPaint;
    /**
     * Static, so init's assignment of 6 applies to every instance of the bar.
     */
    public static int barHeight = 10;
    public int textColor;
    public int bgColor;
    public int textBgWidth;
    public int textBgHeight;

    /**
     * Reused for each filled segment in onDraw, so it holds only the last one drawn.
     */
    public final RectF activeRect = new RectF();
    public final RectF trackRect = new RectF();
    /**
     * Set by drawHandle on each draw and read by checkHandleDown as touch targets, so a handle
     * that has not been drawn yet cannot be grabbed.
     */
    public final RectF leftHandleRect = new RectF();
    public final RectF rightHandleRect = new RectF();
    public final RectF reverseLeftRect = new RectF();
    public final RectF reverseRightRect = new RectF();

    public int handleWidth;
    public int handleHeight;
    public boolean leftDragging = false;
    public boolean rightDragging = false;
    public Bitmap leftHandleBitmap;
    public Bitmap rightHandleBitmap;
    public Bitmap textBgBitmap;
    public Bitmap reverseLeftBitmap;
    public Bitmap reverseRightBitmap;
    public boolean showPrompt = false;
    /**
     * Smallest distance kept between the two inner-range handles while dragging in reverse mode,
     * as a fraction of the track.
     */
    public final float minGap = 0.01f;
    public float leftRatio = 0.0f;
    /**
     * Distance of the right handle from the right end of the track, not its position from the
     * left. The code keeps leftRatio + rightRatio at most 1 so the handles never cross.
     */
    public float rightRatio = 0.0f;
    /**
     * -1 means no inner range, and onDraw draws it only when this is 0 or more. reverseRightRatio
     * is measured from the right end, like rightRatio.
     */
    public float reverseLeftRatio = -1;
    public float reverseRightRatio = -1;
    public int margin;
    public OnDoubleDragListener listener;
    public OnDoubleDragListener reverseListener;
    public float minValue = 0;
    public float maxValue = 100;
    public boolean reverse = false;
    public int dragState = 0;//0.正常,1.左,2.右,3.中间
    public float downX = 0;
    public int leftColorNormal;
    public int rightColorNormal;
    public int leftColorPressed;
    public int rightColorPressed;

    public int reverseColorNormal;
    public int reverseColorPressed;

    public boolean drawLeft = true;
    public boolean drawRight = true;
    public int handleOffset = 0;
    /**
     * While true, onDraw returns at once, which keeps it from drawing with recycled bitmaps.
     */
    public boolean released = false;
    public final RectF promptRect = new RectF();

    public DoubleHeadedDragBar(Context context) {
        this(context, null);
    }

    public DoubleHeadedDragBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleHeadedDragBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Centers the handle rectangle on x and on the track's vertical center, then moves it down by
     * 40% of its height so it hangs below the bar. The value prompt is drawn only while this
     * handle is being dragged.
     */
    public final void drawHandle(Canvas canvas, float x, Bitmap handleBitmap, RectF handleRect, float ratio, boolean dragging) {
        handleRect.set(x - handleWidth / 2.0f, trackRect.centerY() - handleHeight / 2.0f, x + handleWidth / 2.0f, trackRect.centerY() + handleHeight / 2.0f);
        handleRect.offset(0, handleHeight * 0.4f);
        canvas.drawBitmap(handleBitmap, null, handleRect, null);

        if (showPrompt && dragging) {
            drawPrompt(canvas, x, ratio);
        }
    }

    /**
     * Sets released first so later draws stop before touching the recycled bitmaps. Each bitmap is
     * nulled after recycling, so a second call does nothing more.
     */
    public final void recycleBitmaps() {
        released = true;
        if (textBgBitmap != null) {
            textBgBitmap.recycle();
            textBgBitmap = null;
        }

        if (reverseLeftBitmap != null) {
            reverseLeftBitmap.recycle();
            reverseLeftBitmap = null;
        }

        if (reverseRightBitmap != null) {
            reverseRightBitmap.recycle();
            reverseRightBitmap = null;
        }

        if (leftHandleBitmap != null) {
            leftHandleBitmap.recycle();
            leftHandleBitmap = null;
        }

        if (rightHandleBitmap != null) {
            rightHandleBitmap.recycle();
            rightHandleBitmap = null;
        }
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize(); // 作为子类的finalize(),需要调用父类的finalize()方法
        recycleBitmaps();
    }

    public final void drawPrompt(Canvas canvas, float x, float ratio) {
        // The prompt is placed above leftHandleRect for either handle, which works because both
        // handle rectangles share the same vertical position.
        float leftPointY = leftHandleRect.top;
        float top = leftPointY - textBgHeight + 15;
        promptRect.set(x - textBgWidth / 2.0f, top, x + textBgWidth / 2.0f, top + textBgHeight);
        canvas.drawBitmap(textBgBitmap, null, promptRect, null);

        textPaint.setTextSize(CoreUtils.dpToPixel(14));
        // Converts the ratio back to a value with one decimal; with minValue 0, maxValue 100 and
        // ratio 0.25 the text is "25.0".
        String value = String.format(Locale.CHINA, "%.1f", ratio * (maxValue - minValue) + minValue);

        float promptX = x - PaintUtils.getWidth(textPaint, value) / 2.0f;
        int[] height = PaintUtils.getHeight(textPaint);
        canvas.drawText(value, promptX, top + (textBgHeight - 6) / 2.0f + height[1], textPaint);
    }

    /**
     * reverseRightRatio counts from the right end, so this returns a distance from the right end
     * scaled to the value range plus minValue, not a position.
     */
    public float getReverseRightValue() {
        return reverseRightRatio * (maxValue - minValue) + minValue;
    }

    public float getReverseLeftValue() {
        return reverseLeftRatio * (maxValue - minValue) + minValue;
    }

    public float getReverseLeft() {
        return reverseLeftRatio;
    }

    /**
     * Setting both ratios to -1 hides the inner range on the next draw.
     */
    public void clearReverseValue() {
        reverseLeftRatio = reverseRightRatio = -1;
        invalidate();
    }

    public final void init() {
        // Overwrites the static barHeight for all instances.
        barHeight = 6;
        textBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vecamera_config_sbar_text_bg);
        textBgWidth = textBgBitmap.getWidth();
        textBgHeight = textBgBitmap.getHeight();

        reverseLeftBitmap = BitmapFactory.decodeResource(getResources(), com.pelvovik.R.drawable.vemulititrack_anim_reverse_left);
        reverseRightBitmap = BitmapFactory.decodeResource(getResources(), com.pelvovik.R.drawable.vemulititrack_anim_reverse_right);
        // The handle bitmaps go through setPoint, so handleWidth and handleHeight come from the
        // left bitmap at half its size.
        setPoint(BitmapFactory.decodeResource(getResources(), com.pelvovik.R.drawable.ic_double_bar_left), BitmapFactory.decodeResource(getResources(), com.pelvovik.R.drawable.ic_double_bar_right), 0);

        margin = CoreUtils.dpToPixel(5);
        leftColorNormal = ContextCompat.getColor(getContext(), com.pelvovik.R.color.vemultitrack_anim_in_n);
        rightColorNormal = ContextCompat.getColor(getContext(), com.pelvovik.R.color.vemultitrack_anim_out_n);

        leftColorPressed = ContextCompat.getColor(getContext(), com.pelvovik.R.color.vemultitrack_anim_in_p);
        rightColorPressed = ContextCompat.getColor(getContext(), com.pelvovik.R.color.vemultitrack_anim_out_p);

        reverseColorNormal = ContextCompat.getColor(getContext(), com.pelvovik.R.color.vemultitrack_anim_reverse_n);
        reverseColorPressed = ContextCompat.getColor(getContext(), com.pelvovik.R.color.vemultitrack_anim_reverse_p);

        textColor = Color.WHITE;
        bgColor = getResources().getColor(com.pelvovik.R.color.config_titlebar_bg);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(CoreUtils.dpToPixel(14));
        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.FILL);
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(bgColor);
    }

    public float getDuration() {
        return this.maxValue - this.minValue;
    }

    public float getLeftProgress() {
        return leftRatio * (maxValue - minValue) + minValue;
    }

    public float getRightProgress() {
        return rightRatio * (maxValue - minValue) + minValue;
    }

    @Override
    public void onDetachedFromWindow() {
        // released stops drawing while detached. onAttachedToWindow clears it again unless the
        // bitmaps were recycled.
        released = true;
        super.onDetachedFromWindow();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (textBgBitmap != null) {
            released = false;
        }
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        if (released) return;
        // Reapplied on each draw so a color passed to setBgColor shows at the next redraw;
        // setBgColor itself does not invalidate.
        bgPaint.setColor(bgColor);

        // Track geometry is set whenever trackRect's width no longer matches the view, so it
        // follows resizes.
        if (trackRect.width() != getWidth() - margin * 2) {
            // trackRect starts empty, so the first draw of a view wider than the two margins sets
            // it here.
            trackRect.set(margin, getHeight() / 2.0f - barHeight / 2.0f, getWidth() - margin, getHeight() / 2.0f + barHeight / 2.0f);
        }

        canvas.drawRoundRect(trackRect, 5, 5, bgPaint);

        int workWidth = getWidth() - margin * 2;
        if (drawLeft) {
            // Ratios from setLeftProgress or setRightProgress may exceed 1, so they are clamped
            // here before use.
            if (leftRatio < 0) {
                leftRatio = 0;
            } else if (leftRatio > 1) {
                leftRatio = 1;
            }

            barPaint.setColor(getLeftColor());
            // With a 210 px view and 5 px margins, workWidth is 200, so leftRatio 0.25 puts the
            // handle at 55 px. The filled part runs from the track's left edge to that point minus
            // handleOffset.
            float leftX = (leftRatio * workWidth) + trackRect.left;
            activeRect.set(trackRect.left, trackRect.top, leftX - handleOffset, trackRect.bottom);
            if (activeRect.right > activeRect.left) {
                canvas.drawRoundRect(activeRect, 5, 5, barPaint);
            }
            if (!reverse) {
                drawHandle(canvas, leftX, leftHandleBitmap, leftHandleRect, leftRatio, leftDragging);
            }
        }

        if (drawRight) {
            if (rightRatio < 0) {
                rightRatio = 0;
            } else if (rightRatio > 1) {
                rightRatio = 1;
            }

            barPaint.setColor(getRightColor());
            // The right handle sits rightRatio of the work width in from the right end; rightRatio
            // 0.25 in the same view puts it at 155 px.
            float rightX = ((1 - rightRatio) * workWidth + trackRect.left);
            activeRect.set(rightX + handleOffset, trackRect.top, trackRect.right, trackRect.bottom);
            if (activeRect.right > activeRect.left) {
                canvas.drawRoundRect(activeRect, 5, 5, barPaint);
            }
            if (!reverse) {
                drawHandle(canvas, rightX, rightHandleBitmap, rightHandleRect, rightRatio, rightDragging);
            }
        }


        // The inner range spans from reverseLeftRatio in from the left to reverseRightRatio in
        // from the right. Its color switches with reverse, and its handles replace the outer ones
        // only in reverse mode.
        if (reverseLeftRatio >= 0) {
            float leftX = (reverseLeftRatio * workWidth) + trackRect.left;
            float rightX = ((1 - reverseRightRatio) * workWidth + trackRect.left);
            activeRect.set(leftX, trackRect.top, rightX, trackRect.bottom);
            barPaint.setColor(reverse ? reverseColorNormal : reverseColorPressed);
            canvas.drawRoundRect(activeRect, 5, 5, barPaint);

            if (reverse) {
                drawHandle(canvas, leftX, reverseLeftBitmap, reverseLeftRect, reverseLeftRatio, leftDragging);
                drawHandle(canvas, rightX, reverseRightBitmap, reverseRightRect, reverseRightRatio, rightDragging);
            }
        }
    }

    /**
     * Reads the downX field, so ACTION_DOWN must store it first. When the touch lies inside both
     * rectangles, as when the handles overlap, dragState becomes 3 and the first move decides
     * which handle follows. Returns false when the touch misses both handles. In reverse mode
     * onDown is called on reverseListener, so it must be set.
     */
    public final boolean checkHandleDown(float y, RectF leftRect, RectF rightRect, boolean enableLeft, boolean enableRight) {
        if (enableLeft && leftRect.contains(downX, y)) {
            dragState = 1;
            leftDragging = true;
            if (reverse) {
                reverseListener.onDown();
            } else {
                listener.onDown();
            }
            if (enableRight && rightRect.contains(downX, y)) {
                dragState = 3;//中间线上
            }
        } else if (enableRight && rightRect.contains(downX, y)) {
            dragState = 2;
            rightDragging = true;
            if (reverse) {
                reverseListener.onDown();
            } else {
                listener.onDown();
            }
        } else {
            return false;
        }
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN leaves the gesture unconsumed, so no further events of
        // that gesture arrive here.
        if (event.getPointerCount() > 1) return false;

        // listener must be set even in reverse mode, where only reverseListener is notified.
        if (listener == null) return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragState = 0;
                downX = event.getX();
                final float y = event.getY();

                if (reverse) {
                    if (!checkHandleDown(y, reverseLeftRect, reverseRightRect, true, true)) {
                        return false;
                    }
                } else if (!checkHandleDown(y, leftHandleRect, rightHandleRect, drawLeft, drawRight)) {
                    return false;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                leftDragging = false;
                rightDragging = false;
                if (reverse) {
                    reverseListener.onUp();
                } else {
                    listener.onUp();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (dragState != 0) {
                    // A move to the right of the down point hands the drag to the right handle,
                    // and a move to the left hands it to the left handle. A move with the same x
                    // leaves dragState at 3 and changes nothing.
                    if (dragState == 3) {
                        if (event.getX() > downX) {
                            dragState = 2;
                        } else if (event.getX() < downX) {
                            dragState = 1;
                        }
                        if (dragState == 2) {
                            leftDragging = false;
                            rightDragging = true;
                        } else if (dragState == 1) {
                            leftDragging = true;
                        }
                    }

                    // Maps the finger to a fraction of the track. With the track starting at 5 px
                    // and 200 px wide, x 55 gives 0.25, and points off the track clamp to 0 or 1.
                    float ratio = (event.getX() - trackRect.left) / trackRect.width();
                    ratio = Math.min(1, Math.max(0, ratio));

                    if (dragState == 1) {
                        if (reverse) {
                            reverseLeftRatio = ratio;
                            // Keeps minGap between the inner handles, then raises the inner left
                            // handle to at least the outer left one so the inner range stays
                            // inside the outer handles. The second rule wins when the two
                            // conflict.
                            if (reverseLeftRatio + reverseRightRatio + minGap > 1) {
                                reverseLeftRatio = 1 - reverseRightRatio - minGap;
                            }
                            reverseLeftRatio = Math.max(reverseLeftRatio, leftRatio);
                            reverseListener.onLeft(getReverseLeftValue());
                        } else {
                            leftRatio = ratio;
                            // Outside reverse mode, the outer left handle may not pass the inner
                            // range's left edge, and then may not cross the right handle.
                            if (reverseLeftRatio >= 0) {
                                leftRatio = Math.min(reverseLeftRatio, leftRatio);
                            }

                            if ((leftRatio + rightRatio) > 1) {
                                leftRatio = 1 - rightRatio;
                            }
                            listener.onLeft(getLeftProgress());
                        }
                    } else if (dragState == 2) {
                        if (reverse) {
                            // The finger position becomes a distance from the right end; x at 0.75
                            // of the track gives 0.25.
                            reverseRightRatio = 1 - ratio;
                            if (reverseRightRatio + reverseLeftRatio + minGap > 1) {
                                reverseRightRatio = 1 - reverseLeftRatio - minGap;
                            }
                            reverseRightRatio = Math.max(reverseRightRatio, rightRatio);
                            reverseListener.onRight(getReverseRightValue());
                        } else {
                            rightRatio = 1 - ratio;
                            if (reverseRightRatio >= 0) {
                                rightRatio = Math.min(reverseRightRatio, rightRatio);
                            }

                            if ((leftRatio + rightRatio) > 1) {
                                rightRatio = 1 - leftRatio;
                            }
                            listener.onRight(getRightProgress());
                        }
                    }
                }
                break;
            default:
                break;
        }

        // Redraws after every handled event, including down and up, so the prompt and handle
        // states update.
        invalidate();
        return true;
    }

    public void setBgColor(int color) {
        this.bgColor = color;
    }

    public void setDoubleListener(OnDoubleDragListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored for null or recycled bitmaps; otherwise the prompt size follows the new bitmap.
     */
    public void setDrawable(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) return;
        textBgBitmap = bitmap;
        textBgWidth = bitmap.getWidth();
        textBgHeight = textBgBitmap.getHeight();
        invalidate();
    }

    /**
     * Also resets leftRatio to 0, so hiding or showing the handle drops its position.
     */
    public void setIsDrawLeft(boolean isDrawLeft) {
        drawLeft = isDrawLeft;
        leftRatio = 0;
        invalidate();
    }

    public void setIsDrawRight(boolean isDrawRight) {
        drawRight = isDrawRight;
        rightRatio = 0;
        invalidate();
    }

    public void setIsShowPrompt(boolean showPrompt) {
        this.showPrompt = showPrompt;
        invalidate();
    }

    /**
     * Converts a value to a ratio and floors it at 0. The cap against rightRatio keeps the handles
     * from crossing, and values above maxValue are left for onDraw to clamp. With min 0, max 10,
     * seconds 4 and rightRatio 0.7, the ratio 0.4 is capped to 0.3. Also makes the left handle
     * visible.
     */
    public void setLeftProgress(float seconds) {
        leftRatio = (seconds - minValue) / (maxValue - minValue);
        if (leftRatio < 0) {
            leftRatio = 0;
        }

        if ((leftRatio + rightRatio) > 1) {
            leftRatio = 1 - rightRatio;
        }
        drawLeft = true;
        invalidate();
    }

    public void setMaxValue(float value) {
        this.maxValue = value;
    }

    public void setMinValue(float value) {
        this.minValue = value;
    }

    /**
     * Handle size comes from the left bitmap only, at half its pixel size. offset shortens each
     * filled segment so it stops short of its handle.
     */
    public void setPoint(Bitmap leftBitmap, Bitmap rightBitmap, int offset) {
        leftHandleBitmap = leftBitmap;
        rightHandleBitmap = rightBitmap;
        handleWidth = (int) (leftHandleBitmap.getWidth() * 0.5f);
        handleHeight = (int) (leftHandleBitmap.getHeight() * 0.5f);

        handleOffset = offset;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
        invalidate();//刷新界面
    }

    public void setReverseListener(OnDoubleDragListener listener) {
        reverseListener = listener;
    }

    /**
     * start and end are converted the same way, but end is used as a distance from the right end
     * and then capped so the two ratios sum to at most 1. With min 0, max 10, start 2 and end 9,
     * the ratios become 0.2 and 0.8.
     */
    public void setReverseRange(float start, float end) {
        reverseLeftRatio = Math.max(0, (start - minValue) / (maxValue - minValue));
        reverseRightRatio = (end - minValue) / (maxValue - minValue);
        reverseRightRatio = Math.min(reverseRightRatio, 1 - reverseLeftRatio);
        invalidate();
    }

    /**
     * Works like setLeftProgress for the right handle, which is measured from the right end; here
     * the left handle keeps its place and the right one yields.
     */
    public void setRightProgress(float seconds) {
        rightRatio = (seconds - minValue) / (maxValue - minValue);
        if (rightRatio < 0) {
            rightRatio = 0;
        }
        if ((leftRatio + rightRatio) > 1) {
            rightRatio = 1 - leftRatio;
        }
        drawRight = true;
        invalidate();
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    /**
     * The outer segments use their pressed colors while reverse is set.
     */
    private int getLeftColor() {
        if (reverse) {
            return leftColorPressed;
        }
        return leftColorNormal;
    }

    private int getRightColor() {
        if (reverse) {
            return rightColorPressed;
        }
        return rightColorNormal;
    }

    public interface OnDoubleDragListener {
        void onLeft(float value);

        void onRight(float value);

        void onDown();

        void onUp();
    }
}
