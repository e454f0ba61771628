/*
 * Draws the playhead line down the middle of the timeline and an add button at its right edge,
 * laid out per mode: preview, edit or kadian. Each onDraw recomputes addRect, and the
 * GestureDetector hit-tests touches against it, so the tap area follows the last drawn layout. A
 * confirmed tap inside the button calls OnCenterListener.onAdd unless the UI config reports a pad
 * layout. init reads the deluxe and pad flags from the SDK UI config.
 */
package com.pelvovik.ui.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.utils.EditValueUtils;
import com.alvaza.base.lib.utils.CoreUtils;

public class CenterlineView extends View {
    public interface OnCenterListener {
        void onAdd();
    }

    /**
     * Values for setMode(int). Any other value draws nothing beyond the superclass.
     */
    public static final int MODE_PREVIEW = 0;
    public static final int MODE_EDIT = 1;
    public static final int MODE_KADIAN = 2;

    /**
     * Only read in edit mode. setAddBitmap redraws at once.
     */
    public boolean addBitmapVisible = true;

    public void setAddBitmap(boolean state) {
        this.addBitmapVisible = state;
        invalidate();
    }

    public OnCenterListener listener;

    public int padding = 0;
    public Bitmap addBitmap;
    public final Rect addRect = new Rect();
    public int trackHeight;
    public final Paint linePaint = new Paint();
    public int mode = MODE_PREVIEW;

    public GestureDetector gestureDetector;
    /**
     * Read from the SDK UI config in init.
     */
    public boolean deluxe = true;
    public boolean pad = true;
    public Context context;
    /**
     * Half the menu line height. It sets the line insets and is the base of the add button's y.
     */
    public int topOffset = 0;

    /**
     * When true, edit mode draws a red line across the bottom.
     */
    public boolean level = false;
    public final Paint levelPaint = new Paint();
    /**
     * Set by setMode(boolean). In edit mode on non-deluxe, non-pad layouts, true moves the add
     * button down by 39 dp.
     */
    public boolean expanded = true;

    public CenterlineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public final void init(Context context) {
        deluxe = SdkEntry.getSdkService().getUIConfig().isDeluxe();
        pad = SdkEntry.getSdkService().getUIConfig().isPad();
        this.context = context;

        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(4);
        linePaint.setColor(Color.WHITE);
        // The button is centred vertically within a row iconWidth tall.
        trackHeight = EditValueUtils.iconWidth;
        topOffset = EditValueUtils.menuLineHeight / 2;
        addBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.add_media);

        padding = CoreUtils.dip2px(context, 4f);

        levelPaint.setStrokeWidth(6);
        levelPaint.setColor(ContextCompat.getColor(this.context, R.color.red));

        gestureDetector = new GestureDetector(this.context, new MyGestureDetector());
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() / 2f;
        if (mode == MODE_PREVIEW) {
            if (pad) {
                // On pad the line is inset 12 px at both ends; elsewhere it is inset by topOffset.
                canvas.drawLine(x, 12, x, getHeight() - 12, linePaint);
            } else {
                canvas.drawLine(x, topOffset, x, getHeight() - topOffset, linePaint);
            }
            // Button top sits below two topOffsets, centred in the track row. For example,
            // topOffset 20, trackHeight 60 and a 40 px bitmap give 40 + 10 = 50.
            float y = topOffset * 2 + (trackHeight - addBitmap.getHeight()) / 2f;
            addRect.set(getWidth() - addBitmap.getWidth() - padding, (int) y,
                    getWidth() - padding, (int) (y + addBitmap.getHeight()));
            // On pad, addRect is still set but the bitmap is not drawn, and taps inside it are
            // consumed without calling onAdd.
            if (!pad) {
                canvas.drawBitmap(addBitmap, null, addRect, linePaint);
            }
        } else if (mode == MODE_EDIT) {
            // Edit mode leaves the bottom 60 px free of the line.
            canvas.drawLine(x, 0, x, getHeight() - 60, linePaint);
            float y;
            if (!deluxe && !pad) {
                if (expanded) {
                    y = topOffset * 2 + (trackHeight - addBitmap.getHeight()) / 2f + CoreUtils.dip2px(context, 39f);
                    addRect.set(getWidth() - addBitmap.getWidth() - padding, (int) y,
                            getWidth() - padding, (int) (y + addBitmap.getHeight()));
                } else {
                    y = topOffset * 2 + (trackHeight - addBitmap.getHeight()) / 2f;
                    addRect.set(getWidth() - addBitmap.getWidth() - padding, (int) y,
                            getWidth() - padding, (int) (y + addBitmap.getHeight()));
                }
            } else {
                // Deluxe or pad layouts sit higher, at 0.7 * topOffset plus the centring term;
                // with the numbers above that is 14 + 10 = 24.
                y = topOffset - topOffset * 0.3f + (trackHeight - addBitmap.getHeight()) / 2f;
                addRect.set(getWidth() - addBitmap.getWidth() - padding, (int) y,
                        getWidth() - padding, (int) (y + addBitmap.getHeight()));
            }
            // A hidden add button gets an empty addRect, so it takes no taps.
            if (!addBitmapVisible) {
                addRect.setEmpty();
            } else if (!pad) {
                canvas.drawBitmap(addBitmap, null, addRect, linePaint);
            }
            if (level) {
                y = getHeight() - 10;
                canvas.drawLine(0, y, getWidth(), y, levelPaint);
            }
        } else if (mode == MODE_KADIAN) {
            // Kadian mode has no add button, so a zero rect rejects every touch.
            addRect.set(0, 0, 0, 0);
            canvas.drawLine(x, 0, x, getHeight(), linePaint);
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result decides consumption. onDown returns false outside addRect or with
        // no listener, so the rest of that gesture is not delivered to this view.
        return gestureDetector.onTouchEvent(event);
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    /**
     * This boolean overload sets expanded, not mode.
     */
    public void setMode(boolean state) {
        this.expanded = state;
        invalidate();
    }

    public void setListener(OnCenterListener listener) {
        this.listener = listener;
    }

    public void setLevel(boolean level) {
        this.level = level;
        invalidate();
    }


    public CenterlineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return addRect.contains((int) e.getX(), (int) e.getY()) && listener != null;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Uses the addRect from the latest draw, and returns true either way.
            if (addRect.contains((int) e.getX(), (int) e.getY())) {
                if (!pad) {
                    listener.onAdd();
                }
                return true;
            }
            return true;
        }
    }

}
