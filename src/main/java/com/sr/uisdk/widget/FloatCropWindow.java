/*
 * A full-screen overlay in which the user drags out a rectangle. Touches rebuild one rectangle in
 * view pixels, and onDraw shades everything outside it. Confirm divides the rectangle by the view
 * size, removes the overlay and then calls the listener. The showing flag keeps dismiss from
 * removing a view that show never added or that was already removed.
 */
package com.sr.uisdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sr.uisdk.R;
import com.sr.uisdk.utils.Global;

/**
 * A full-screen overlay in which the user drags out the part of the screen to record. Confirm
 * hands the rectangle on as fractions of the screen (0..1); cancel closes the overlay.
 */
public class FloatCropWindow extends FrameLayout {

    /**
     * Receives the chosen area as fractions of the overlay's width and height, after the overlay
     * has already been removed.
     */
    public interface OnCropListener {
        void onCrop(Context context, RectF rect);
    }

    private final WindowManager windowManager;
    private final OnCropListener listener;
    /**
     * The selected area in view pixels, kept normalized so that left <= right and top <= bottom.
     */
    private final RectF rect = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    /**
     * Where the current drag started; this is the fixed corner of the rectangle.
     */
    private float downX;
    private float downY;
    private boolean showing;

    public FloatCropWindow(Context context, OnCropListener listener) {
        super(context);
        this.listener = listener;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // FrameLayout skips onDraw by default; clearing this flag makes the shade and the frame
        // draw.
        setWillNotDraw(false);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(0xFF00BCD4);
        shadePaint.setColor(0x66000000);

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(R.string.sr_cancel);
        cancel.setOnClickListener(v -> dismiss());
        Button sure = new Button(context);
        sure.setText(R.string.sr_sure);
        sure.setOnClickListener(v -> confirm());
        buttons.addView(cancel);
        buttons.addView(sure);
        addView(buttons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void show() {
        WindowManager.LayoutParams params = Global.createWindowParams();
        // Unlike the shared default, this window may take focus, so key events reach it while it
        // covers the screen.
        params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        windowManager.addView(this, params);
        showing = true;
    }

    public void dismiss() {
        if (showing) {
            // The view is removed synchronously, so it is already gone when confirm calls the
            // listener.
            windowManager.removeViewImmediate(this);
            showing = false;
        }
    }

    private void confirm() {
        // A zero-area selection, such as a tap without a drag, or an unmeasured view leaves the
        // overlay open and calls nothing; this also avoids dividing by zero.
        if (rect.width() <= 0 || rect.height() <= 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // On a 1080x2400 view, the rectangle 108,240 to 540,1200 becomes 0.1,0.1 to 0.5,0.5.
        RectF fraction = new RectF(rect.left / getWidth(), rect.top / getHeight(),
                rect.right / getWidth(), rect.bottom / getHeight());
        dismiss();
        listener.onCrop(getContext(), fraction);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clamping keeps the rectangle inside the view even when the finger moves past its edges.
        float x = Math.max(0, Math.min(getWidth(), event.getX()));
        float y = Math.max(0, Math.min(getHeight(), event.getY()));
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = x;
            downY = y;
        }
        // Every event, including move and up, rebuilds the rectangle from the down point and the
        // current point. Taking the min and max keeps it normalized in any drag direction, and a
        // down event alone gives an empty rectangle.
        rect.set(Math.min(downX, x), Math.min(downY, y), Math.max(downX, x), Math.max(downY, y));
        invalidate();
        // Consuming every touch keeps the gesture's later events coming here; touches on the
        // button row reach the buttons first.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Four bands around the rectangle, above, below, left and right, leave only the selected
        // area undimmed.
        canvas.drawRect(0, 0, getWidth(), rect.top, shadePaint);
        canvas.drawRect(0, rect.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, rect.top, rect.left, rect.bottom, shadePaint);
        canvas.drawRect(rect.right, rect.top, getWidth(), rect.bottom, shadePaint);
        canvas.drawRect(rect, framePaint);
    }
}
