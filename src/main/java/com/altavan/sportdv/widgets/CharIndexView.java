/*
 * Draws 27 index letters spread evenly over the view's height and maps the finger's vertical
 * position to one of those rows. onMeasure asks for one font-spacing row per letter, while onDraw
 * and onTouchEvent both split the actual padded height into 27 equal rows, so the row a touch
 * reports matches the letter drawn there even when the parent gives a different height.
 * currentIndex holds the row last reported during the current touch.
 */
package com.altavan.sportdv.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter index beside a sorted list: the letters A to Z and '#', one under the other. Touching
 * or dragging over it reports the letter under the finger; lifting the finger reports null text.
 */
public class CharIndexView extends View {

    private static final char[] CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".toCharArray();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no touch in progress, so the first ACTION_DOWN always differs from it and reports a
     * letter.
     */
    private int currentIndex = -1;
    private OnCharIndexChangedListener listener;

    public CharIndexView(Context context) {
        this(context, null);
    }

    public CharIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setOnCharIndexChangedListener(OnCharIndexChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float rowHeight = paint.getFontSpacing();
        // Width of "W" plus one row height as side margin; resolveSize lets the parent's limits
        // win.
        int width = (int) (paint.measureText("W") + rowHeight) + getPaddingLeft() + getPaddingRight();
        int height = (int) (rowHeight * CHARS.length) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / CHARS.length;
        float x = getWidth() / 2f;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        for (int i = 0; i < CHARS.length; i++) {
            // ascent is negative, so this centers the glyph in its row: rowHeight 40, ascent -30
            // and descent 8 put the baseline 31 down, the glyph spanning 1 to 39.
            float y = getPaddingTop() + rowHeight * i + (rowHeight - metrics.ascent - metrics.descent) / 2f;
            canvas.drawText(String.valueOf(CHARS[i]), x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float rowHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / CHARS.length;
                // With 540px of padded height each row is 20px; y 105 gives row 5, 'F'. Touches
                // above or below the list clamp to 'A' or '#'.
                int index = (int) ((event.getY() - getPaddingTop()) / rowHeight);
                index = Math.max(0, Math.min(CHARS.length - 1, index));
                // Moves within the same row report nothing, so listeners get one call per letter
                // change.
                if (index != currentIndex) {
                    currentIndex = index;
                    if (listener != null) {
                        listener.onCharIndexChanged(CHARS[index]);
                        listener.onIndexTextChanged(String.valueOf(CHARS[index]));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                currentIndex = -1;
                if (listener != null) {
                    listener.onIndexTextChanged(null);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public interface OnCharIndexChangedListener {

        /** The letter now under the finger. */
        void onCharIndexChanged(char currentIndex);

        /** The letter to show over the list while it is touched; null once the finger lifts. */
        void onIndexTextChanged(String currentIndex);
    }
}
