/*
 * Overlays a left and a top ruler strip and lets the user drag dotted guide lines out of them,
 * storing each line's position as a fraction of the view width or height in a RulerInfo. onDraw
 * sizes both strips from the measured label text, then draws the rulers and the guide lines over
 * them. onTouchEvent picks or creates a line on ACTION_DOWN, moves it on later events and, on
 * release, deletes it if it was dropped back onto its ruler before notifying the listener. Touches
 * and hover are refused while the ruler is locked or hidden.
 */
package com.pelvovik.ui.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelvovik.model.ruler.DottedInfo;
import com.pelvovik.model.ruler.RulerInfo;
import com.pelvovik.model.ruler.RulerType;
import com.pelvovik.utils.Utils;

/**
 * 刻度尺
 */
public class RulerView extends View {

    public RulerView(Context context) {
        this(context, null);
    }

    public RulerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RulerView(Context context, @Nullable AttributeSet attrs,
                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private final Paint backgroundPaint = new Paint();
    private final Paint dottedLinePaint = new Paint();
    private final Paint textPaint = new Paint();
    private final Paint tickPaint = new Paint();
    private final Paint minorTickPaint = new Paint();
    /**
     * Width of a two-digit label, used for the vertical strip width and to centre its labels.
     */
    private float textWidth = 0;
    private float textHeight = 0;
    private float textBaseline = 0;
    private final RectF horizontalRect = new RectF();
    private final RectF verticalRect = new RectF();
    private final RulerInfo rulerInfo = new RulerInfo();

    private void initPaints() {
        // 半透明背景
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.parseColor("#33000000"));
        backgroundPaint.setStyle(Paint.Style.FILL);

        dottedLinePaint.setAntiAlias(true);  // 打开抗锯齿
        dottedLinePaint.setColor(Color.WHITE);  // 设置颜色为白色
        dottedLinePaint.setStyle(Paint.Style.STROKE);  // 设置样式为描边
        dottedLinePaint.setStrokeWidth(2.0F);  // 设置线条宽度
        dottedLinePaint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0));
        dottedLinePaint.setShadowLayer(1, 1, 1, Color.GRAY);

        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(30);

        tickPaint.setAntiAlias(true);
        tickPaint.setColor(Color.WHITE);
        tickPaint.setStrokeWidth(3f);

        minorTickPaint.setAntiAlias(true);
        minorTickPaint.setColor(Color.WHITE);
        minorTickPaint.setStrokeWidth(2);

        // Measured once with the fixed text size, so labels of three or more digits are not
        // allowed for in the strip width.
        textWidth = Utils.measureTextWidth(textPaint, "55");
        float[] fontMetrics = Utils.getFontLineMetrics(textPaint);
        textHeight = fontMetrics[0];
        textBaseline = fontMetrics[1];
    }

    @Override
    public boolean dispatchHoverEvent(MotionEvent event) {
        if (rulerInfo.isLocking() || !rulerInfo.isVisible()) {
            return false;
        }
        return super.dispatchHoverEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!rulerInfo.isVisible()) {
            return;
        }
        super.onDraw(canvas);
        // Strip width is the 25px major tick plus a 10px gap plus the label width.
        verticalRect.set(0, 0, 25 + 10 /*单位*/ + textWidth/*文本*/, getHeight());
        // The top strip starts at the left strip's right edge, so the corner is not covered twice.
        horizontalRect.set(verticalRect.right, 0, getWidth(), 25 + 10 /*单位*/ + textHeight/*文本*/);
        drawVerticalRuler(canvas);
        drawHorizontalRuler(canvas);
        drawDottedLines(canvas);
    }

    private void drawVerticalRuler(Canvas canvas) {
        canvas.drawRect(verticalRect, backgroundPaint);
        //从0开始
        //画0
        float startX = 0;
        float startY = 0;
        float endX = 25;
        float endY = startY;
        canvas.drawLine(startX, startY, endX, endY, tickPaint);
        canvas.drawText(String.valueOf(0), textWidth / 2 + 30, textHeight / 2 + textBaseline, textPaint);
        // Five steps per unit: four minor ticks and one major; e.g. height 1000 with 10 units
        // gives 20px steps and major ticks every 100px.
        float space = getHeight() * 1.0f / rulerInfo.getVerticalNum() / 5;
        //开始绘制
        for (int n = 0; n < rulerInfo.getVerticalNum(); n++) {
            //画短线
            for (int i = 0; i < 4; i++) {
                startY += space;
                endY = startY;
                // Minor ticks are 10px long against the 25px major ticks.
                canvas.drawLine(startX, startY, startX + 10, endY, minorTickPaint);
            }
            //刷新高度画长线
            startY += space;
            endX = 25;
            canvas.drawLine(startX, startY, endX, startY, tickPaint);

            // The last major tick sits at the bottom edge, so its label is raised by half
            // textHeight compared with the others.
            if (n == rulerInfo.getVerticalNum() - 1) {
                //绘制量死尺
                canvas.drawText(String.valueOf(n + 1),
                        textWidth / 2 + 30, startY + textBaseline - textHeight / 2, textPaint);
            } else {
                // Labels are centre-aligned, so x = textWidth / 2 + 30 places them just right of
                // the major ticks.
                canvas.drawText(String.valueOf(n + 1),
                        textWidth / 2 + 30, startY + textBaseline, textPaint);
            }

        }

    }

    private void drawHorizontalRuler(Canvas canvas) {
        canvas.drawRect(horizontalRect, backgroundPaint);
        //开始画点
        //从0开始绘制
        float startX = 0;
        float startY = 0;
        float endX = startX;
        float endY = startY + 25;
        // Same five-step scheme across the width; e.g. width 1000 with 10 units gives 20px steps.
        float space = getWidth() * 1.0f / rulerInfo.getHorizontalNum() / 5;
        for (int n = 0; n < rulerInfo.getHorizontalNum(); n++) {
            //画短线
            for (int i = 0; i < 4; i++) {
                startX += space;
                // Ticks under the left strip are skipped; if that strip ends at 70, the ticks at
                // 20, 40 and 60 are skipped and drawing starts at 80.
                if (startX < verticalRect.right) {
                    continue;
                }
                endX = startX;
                canvas.drawLine(startX, startY, endX, startY + 10, minorTickPaint);
            }
            //刷新宽度
            startX += space;
            if (startX < verticalRect.right) {
                continue;
            }
            endX = startX;
            canvas.drawLine(startX, startY, endX, endY, tickPaint);
            // At the right edge a centre-aligned label would be cut in half, so the last one moves
            // left by half the label width.
            if (n == rulerInfo.getHorizontalNum() - 1) {
                //绘制量死尺
                canvas.drawText(String.valueOf(n + 1),
                        startX - textWidth / 2, 30 + textBaseline + textHeight / 2, textPaint);
            } else {
                canvas.drawText(String.valueOf(n + 1),
                        startX, 30 + textBaseline + textHeight / 2, textPaint);
            }

        }
    }

    private void drawDottedLines(Canvas canvas) {
        for (DottedInfo info : rulerInfo.getDottedList()) {
            //绘制虚线
            if (info.getType() == RulerType.VERTICAL) {
                //绘制垂直方向
                final float startX = info.getValue() * getWidth();
                final float startY = horizontalRect.height();
                final float endX = startX;
                final float endY = getHeight();
                canvas.drawLine(startX, startY, endX, endY, dottedLinePaint);
            } else {
                //绘制水平方向
                final float startX = verticalRect.width();
                final float startY = getHeight() * info.getValue();
                final float endX = getWidth();
                final float endY = startY;
                canvas.drawLine(startX, startY, endX, endY, dottedLinePaint);
            }

        }

    }

    /**
     * Line being dragged; set on ACTION_DOWN and updated by the events that follow.
     */
    private DottedInfo selectedInfo;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (rulerInfo.isLocking() || !rulerInfo.isVisible()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Hit tolerance is 5% of the view size along the line's axis; on a 1080px-wide view a
            // vertical line at 0.5 is picked for x from about 486 to 594.
            float offset = 0.05f;
            selectedInfo = null;
            //选择区间
            final float downX = event.getX() / getWidth();
            final float downY = event.getY() / getHeight();
            //先查找数组中已经存在的线段
            for (DottedInfo info : rulerInfo.getDottedList()) {
                if (info.getType() == RulerType.VERTICAL) {
                    if (Math.abs(downX - info.getValue()) < offset) {
                        selectedInfo = info;
                        return true;
                    }
                } else {
                    if (Math.abs(downY - info.getValue()) < offset) {
                        selectedInfo = info;
                        return true;
                    }
                }
            }
            // Pressing the left strip starts a new vertical line at 0 that then follows the
            // finger's x.
            if (verticalRect.contains(event.getX(), event.getY())) {
                selectedInfo = new DottedInfo(RulerType.VERTICAL, 0);
                rulerInfo.addDottedInfo(selectedInfo);
                return true;
            }
            if (horizontalRect.contains(event.getX(), event.getY())) {
                selectedInfo = new DottedInfo(RulerType.HORIZONTAL, 0);
                rulerInfo.addDottedInfo(selectedInfo);
                return true;
            }
            return false;
        } else {
            // Without a line picked on ACTION_DOWN the rest of the gesture is ignored.
            if (selectedInfo == null) {
                return false;
            }
            if (selectedInfo.getType() == RulerType.VERTICAL) {
                selectedInfo.setValue(event.getX() / getWidth());
            } else {
                selectedInfo.setValue(event.getY() / getHeight());
            }
            // The final position is set before this check, so the release point decides whether
            // the line is kept.
            if (event.getAction() == MotionEvent.ACTION_UP ||
                    event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (selectedInfo.getType() == RulerType.VERTICAL) {
                    // Dropped back inside its strip the line is removed; e.g. with the left strip
                    // ending at 70 on a 1080px view, any value below 0.065 deletes it.
                    if (selectedInfo.getValue() < verticalRect.right / getWidth()) {
                        rulerInfo.removeDottedInfo(selectedInfo);
                    }
                } else {
                    if (selectedInfo.getValue() < horizontalRect.bottom / getHeight()) {
                        rulerInfo.removeDottedInfo(selectedInfo);
                    }
                }
                // The listener hears only about finished drags, not each move.
                if (listener != null) {
                    listener.onChange(rulerInfo);
                }
            }
            invalidate();
            return true;
        }
    }


    private OnRulerListener listener;

    public interface OnRulerListener {
        void onChange(RulerInfo rulerInfo);
    }

    public void setListener(OnRulerListener listener) {
        this.listener = listener;
    }

    public void setRulerInfo(RulerInfo rulerInfo) {
        // Passes the given info to setRuler of the view's own RulerInfo and redraws.
        this.rulerInfo.setRuler(rulerInfo);
        invalidate();
    }
}
