/*
 * Draws a row of vertical bars whose heights rise and fall like a level meter. onLayout fixes the
 * bar count, the bottom line and the spacing, and gives each bar a random starting height.
 * startAnimation runs a Timer that sets each bar's height from a sine of a shared phase, shifted
 * per bar, and then sends a message to a Handler. The Handler calls invalidate, and onDraw paints
 * each bar up from baseY. The single-argument constructor reads no attributes, so pointerCount
 * stays 0, visible stays false and nothing is drawn.
 */
package com.pelvovik.demo.text.widget;

import android.annotation.SuppressLint;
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

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class VoicePlayingIcon extends View{

    //配置
    private int pointerCount, pointerSpeed; //跳动点个数，跳动间隔(ms)
    /**
     * gap is derived in onLayout, not configured.
     */
    private float pointerWidth, gap;
    private int pointerColor = Color.RED;
    /**
     * Raw list of Pointer objects, rebuilt on each layout and read by both the timer thread and
     * onDraw.
     */
    private List pointers;
    /**
     * Hides the bars only in onDraw; the timer keeps running while it is false.
     */
    private boolean visible = false; // 默认不可见
    //内部存储
    private Paint paint;
    private float drawX; //绘制时的x坐标
    private float baseY; //用于绘制每个小矩形的基准高度，即矩形底端Y坐标

    public VoicePlayingIcon(Context context) {
        super(context);
        initPaint();
    }

    public VoicePlayingIcon(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.vemultitrack_vpi);
        pointerColor = typedArray.getColor(R.styleable.vemultitrack_vpi_pointer_color, Color.RED);
        pointerCount = typedArray.getInt(R.styleable.vemultitrack_vpi_pointer_num, 4);
        pointerWidth = CoreUtils.dpToPixel(typedArray.getFloat(R.styleable.vemultitrack_vpi_vemultitrack_pointer_width, 5));
        pointerSpeed = typedArray.getInt(R.styleable.vemultitrack_vpi_pointer_speed, 50);
        visible = typedArray.getBoolean(R.styleable.vemultitrack_vpi_pointer_visibility, true);
        initPaint();
    }

    private void initPaint(){
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(pointerColor);
        pointers = new ArrayList();
    }

    private void stopTimer(){
        if (null != timer){
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    public void startAnimation(){
        stopTimer();
        // Cancels any running timer first, so repeated calls never run two timers.
        timer = new Timer("voise:" + animationPhase);
        animationPhase = 0;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                for (int i=0 ; i<pointers.size() ; i++){
                    // Adding i shifts each bar by one radian so the bars move out of step; e.g. at
                    // phase 0 bar 0 is flat and bar 1 is at sin 1 ≈ 0.84 of full height.
                    float v = (float) Math.abs(Math.sin(animationPhase + i));
                    ((Pointer)pointers.get(i)).setHeight((baseY - getPaddingTop()) * v);
                }
                // The task runs on the timer thread, so drawing is requested by sending a message
                // to the handler.
                handler.sendEmptyMessage(0);
                // |sin| repeats every π, about 31 steps of 0.1, roughly 1.6 s at the 50 ms default
                // speed.
                animationPhase += 0.1;
            }
        } , pointerSpeed , pointerSpeed);
    }

    public void stopAnimation(){
        // Bars keep their last heights; the invalidate redraws them in that state.
        stopTimer();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!visible) return;
        drawX = getPaddingLeft() + 0;
        for (int i=0 ; i<pointers.size() ; i++){
            canvas.drawRect(drawX, baseY - ((Pointer)pointers.get(i)).getHeight(), drawX + pointerWidth, baseY, paint);
            drawX += pointerWidth + gap;
        }
    }


    /**
     * @param changed
     * @param left
     * @param top
     * @param right
     * @param bottom 下面的参数是包括了边距的
     *               总的宽度是right-left
     *               总的高度为bottom-top
     *
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Bottom of every bar; bar heights are measured up from here.
        baseY = getHeight() - getPaddingBottom();
        Random random = new Random();
        if (pointers != null) pointers.clear();
        for (int i=0 ; i<pointerCount ; i++){
            // nextInt(10) + 1 gives 1 to 10, so each bar starts at 10% to 100% of the inner
            // height.
            pointers.add(new Pointer((float) ((random.nextInt(10) + 1) * 0.1 * (getHeight() - getPaddingBottom() - getPaddingTop()))));
        }
        // Spreads the width left after the bars over pointerCount - 1 gaps so the last bar ends at
        // the right padding; e.g. width 100, no padding, 4 bars of 10 give gap 20.
        gap = (getWidth() - getPaddingLeft() - getPaddingRight() - pointerWidth * pointerCount) / (pointerCount - 1);
    }

    private Timer timer = null;
    private float animationPhase = 0;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            invalidate();
        }
    };

    /**
     * Overloads the int-based View.setVisibility; it only sets the flag and does not redraw.
     */
    public void setVisibility(boolean visibility){
        visible = visibility;
    }

    private class Pointer {
        public float getHeight() {
            return height;
        }

        private float height;

        public void setHeight(float height) {
            this.height = height;
        }

        public Pointer(float height){
            this.height = height;
        }
    }

}
