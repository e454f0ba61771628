/*
 * Forwards touch positions to an OnDoodleListener as fractions of the view's size. Down and move
 * events report x and y divided by the view width and height, together with the pressure field. Up
 * and cancel report only the end of the stroke.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

public class DoodleView extends View {

    public final Paint paint = new Paint();

    public DoodleView(Context context) {
        this(context, null);
    }

    public DoodleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoodleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    public final void initPaint(Context context) {
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#ccBF2543"));
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Sent with every down and move report in place of the event's own pressure; callers change it
     * directly.
     */
    public float pressure = 1.0f;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch at (150, 300) on a 300 by 600 view reports (0.5, 0.5); points dragged outside
        // the view give values below 0 or above 1.
        if (listener != null) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                listener.onDown(event.getX() / getWidth(), event.getY() / getHeight(), pressure);
            } else if (action == MotionEvent.ACTION_MOVE) {
                listener.onMove(event.getX() / getWidth(), event.getY() / getHeight(), pressure);
            } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                listener.onUp();
            }
        }
        // The event is consumed even without a listener, so the view keeps receiving the rest of
        // the gesture.
        return true;
    }


    public OnDoodleListener listener;
    public void setListener(OnDoodleListener listener) {
        this.listener = listener;
    }
    public interface OnDoodleListener {
        void onDown(float x, float y, float pressure);

        void onMove(float x, float y, float pressure);

        void onUp();
    }
}
