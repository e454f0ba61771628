/*
 * Draws a row of bars standing on the bottom padding edge whose heights move like a sine wave.
 * onLayout rebuilds the bars with random starting heights and works out the gap so the row fills
 * the padded width. start() schedules a Timer task that, every `speed` ms, sets each bar's length
 * from |sin(phase + i)| times the usable height, then messages the handler, whose invalidate()
 * makes onDraw repaint. The pointers list is shared by the timer thread and the layout pass, and
 * both lock on it; stop() and stopAndRedraw() end the animation by cancelling the timer.
 */
package com.dalrivio.publik.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.publik.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 播放时的voise_icon
 */
public class VoisePlayingIcon extends View {
    public float pointerWidth;        //指针的宽度
    /**
     * Set in onLayout: with a padded width of 100, 4 bars and a bar width of 5, the gap is (100 -
     * 20) / 3 ≈ 26.7, so the last bar ends at the right padding edge.
     */
    public float pointerGap;        //指针之间间隙
    public float currentX;            //当前的x坐标
    /**
     * Baseline shared by all bars: the view height minus the bottom padding, recomputed on each
     * layout.
     */
    public float bottomY;            //底部的Y坐标
    public int pointerColor = Color.RED;
    /**
     * Stays 0 with the one-argument constructor, so onLayout then creates no bars.
     */
    public int pointerCount;        //指针的数量
    public Paint paint;
    public List pointers;            //指针的创建的长度集合
    /**
     * Used by start() as both the first delay and the repeat period in ms; when it is 0 or less,
     * start() schedules nothing.
     */
    public int speed;              //动画间隔时间
    /**
     * Only onDraw reads this flag; it does not change the View's own visibility.
     */
    public boolean visible;        //该icon是否可见
    public boolean playing = true;

    /**
     * Cancels without redrawing, so the bars stay at their last lengths until the next draw.
     */
    public void stop() {
        cancelTimer();
        playing = false;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the view, so timer
     * ticks reach invalidate() on that thread and not on the timer thread.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            invalidate();
        }
    };

    public Timer timer = null;

    /**
     * One bar's height in pixels, measured upward from bottomY.
     */
    public class Pointer {
        public float length;    //指针的长度

        public Pointer(float len) {
            this.length = len;
        }

        public float getLength() {
            return length;
        }

        public void setLength(float length) {
            this.length = length;
        }

    }

    public VoisePlayingIcon(Context context) {
        super(context);
        initPaint();
    }

    public VoisePlayingIcon(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Reads color, count (default 4), width in dp (default 5), period in ms (default 50) and
        // visibility; the array is recycled before initPaint runs.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.vepub_voisePlayingIconAttr);
        pointerColor = ta.getColor(R.styleable.vepub_voisePlayingIconAttr_pointer_color, Color.RED);
        pointerCount = ta.getInt(R.styleable.vepub_voisePlayingIconAttr_pointer_num, 4);
        pointerWidth = CoreUtils.dpToPixel(ta.getFloat(R.styleable.vepub_voisePlayingIconAttr_vepub_pointer_width, 5));
        speed = ta.getInt(R.styleable.vepub_voisePlayingIconAttr_pointer_speed, 50);
        visible = ta.getBoolean(R.styleable.vepub_voisePlayingIconAttr_pointer_visibility, true);
        ta.recycle();
        initPaint();
    }

    /**
     * Must run after the attributes are read so the paint gets pointerColor; it also creates the
     * list that onLayout and the timer lock on.
     */
    public final void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(pointerColor);
        pointers = new ArrayList();
    }

    /**
     * cancel() stops further runs, purge() drops the cancelled task, and nulling the field lets
     * the next start() make a new Timer.
     */
    public final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    public void start() {
        playing = true;
        // Cancelling first keeps at most one animation task alive per view.
        cancelTimer();
        if (speed <= 0) {
            return;
        }
        timer = new Timer("voise:" + phase);
        // Resetting phase after naming the timer restarts the wave from the same shape on every
        // start().
        phase = 0;
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Locks the same list as onLayout, so a layout pass cannot clear or refill it
                // while the lengths are rewritten.
                synchronized (pointers) {
                for (int i = 0; i < pointers.size(); i++) {
                    double v = Math.abs(Math.sin(phase + i));
                    float av = (float) v;
                    // Example: phase 0, bar 1, bottomY 100, top padding 0 gives |sin 1| ≈ 0.84, so
                    // the bar is about 84 px tall.
                    float f = (bottomY - getPaddingTop()) * av;
                    Pointer pointer = (Pointer) pointers.get(i);
                    //产生指针的长度值
                    pointer.setLength(f);
                }
                }
                handler.sendEmptyMessage(0);
                // At the default 50 ms period this moves the wave by 2 radians per second.
                phase += 0.1;
            }
        }, speed, speed);

    }

    public float phase = 0;

    public void stopAndRedraw() {
        cancelTimer();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!visible) {
            return;
        }
        currentX = getPaddingLeft() + 0;
        for (int i = 0; i < pointers.size(); i++) {
            // The top edge is bottomY minus the length, so bars grow upward from the shared
            // baseline.
            canvas.drawRect(currentX, (float) (bottomY - ((Pointer) pointers.get(i)).getLength()),
                    currentX + pointerWidth, bottomY, paint);
            currentX += pointerGap + pointerWidth;
        }
    }


    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        bottomY = getHeight() - getPaddingBottom();
        Random random = new Random();
        synchronized (pointers) {
        if (pointers != null) {
            pointers.clear();
        }
        // nextInt(10) + 1 gives 1 to 10, so each start height is 10% to 100% of the padded height.
        for (int i = 0; i < pointerCount; i++) {
            Pointer pointer = new Pointer(
                    (float) ((random.nextInt(10) + 1) * 0.1
                            * (getHeight() - getPaddingBottom() - getPaddingTop())));
            //产生指针的长度值
            pointers.add(pointer);
        }
        }

        float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        pointerGap = (availableWidth - pointerWidth * pointerCount) / (pointerCount - 1);
    }

    /**
     * Overload that only sets the flag; it does not invalidate, so the change shows on the next
     * draw.
     */
    public void setVisibility(boolean visible) {
        this.visible = visible;
    }
}
