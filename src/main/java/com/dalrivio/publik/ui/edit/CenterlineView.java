/*
 * Draws a white vertical centre line for an editing track and keeps a hit area at the right edge,
 * sized like the add-media bitmap, that calls OnCenterListener.onAdd when one finger goes down
 * inside it. In mode 0 the line and hit area sit near the bottom; in any other mode they sit near
 * the top, and setLevel adds a diagonal line in the theme color. The hit area is recalculated only
 * in onDraw, so touches before the first draw hit an empty rectangle.
 */
package com.dalrivio.publik.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.publik.R;
import com.pelvovik.utils.EditValueUtils;

/**
 * 中线
 */
public class CenterlineView extends View {
    public Context context;
    public Bitmap addBitmap;
    public int trackHeight;
    public Rect addRect = new Rect();
    public Paint linePaint = new Paint();
    public int lineHeight;
    public int mode = 1;
    public int topOffset = 0;
    public boolean level = false;
    public Paint levelPaint = new Paint();

    public CenterlineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CenterlineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(4);
        linePaint.setColor(Color.WHITE);
        // Track height and offset are copied once from the static EditValueUtils values at
        // construction.
        trackHeight = EditValueUtils.iconWidth;
        topOffset = EditValueUtils.menuLineHeight / 2;
        addBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_add_media);
        lineHeight = getResources().getDimensionPixelSize(R.dimen.thumb_line_height);
        levelPaint.setStrokeWidth(6);
        levelPaint.setColor(ContextCompat.getColor(context, R.color.theme_color));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float lineStartX = getWidth() / 2.0f;
        // Mode 0 draws a 54 dp line ending topOffset above the bottom of the view.
        if (mode == 0) {
            //底部缩略图排列
            canvas.drawLine(lineStartX, getHeight() - topOffset - CoreUtils.dip2px(context, 54), lineStartX,
                    getHeight() - topOffset, linePaint);
            // The hit area is centred in the track and pushed down by twice topOffset: track 60,
            // bitmap 40, offset 10 gives a top of 10 + 20 = 30.
            float top = (trackHeight - addBitmap.getHeight()) / 2.0f + topOffset * 2;
            addRect.set(getWidth() - addBitmap.getWidth(), (int) top, getWidth(), (int) (top + addBitmap.getHeight()));
        } else {
            // The line starts 26 dp from the top and is thumb_line_height long.
            int top1 = CoreUtils.dip2px(context, 26);
            canvas.drawLine(lineStartX, top1, lineStartX, top1 + lineHeight, linePaint);
            // Here the offset is added once, so the same values give a top of 20.
            float top = (trackHeight - addBitmap.getHeight()) / 2.0f + topOffset;
            addRect.set(getWidth() - addBitmap.getWidth(), (int) top, getWidth(), (int) (top + addBitmap.getHeight()));
            if (level) {
                // The diagonal runs from a fifth of the height on the left edge to 10 px above the
                // bottom on the right edge.
                canvas.drawLine(0, getHeight() / 5, getWidth(), getHeight() - 10, levelPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // performClick is called on every lift, whether or not the add area was hit.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        // Only a one-finger down inside addRect returns true; other downs return false, so the
        // rest of that gesture is not sent to this view.
        if (event.getPointerCount() == 1 && listener != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN &&
                    addRect.contains((int) event.getX(), (int) event.getY())) {
                listener.onAdd();
                result = true;

            }
        }
        return result;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public OnCenterListener listener;

    public interface OnCenterListener {
        void onAdd();
    }

    /**
     * Both setters redraw at once, so the line and the hit area follow the new state.
     */
    public void setLevel(boolean level) {
        this.level = level;
        invalidate();
    }


    public void setListener(OnCenterListener listener) {
        this.listener = listener;
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }
}
