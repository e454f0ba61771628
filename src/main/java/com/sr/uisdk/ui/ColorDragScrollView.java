/*
 * Builds a horizontally scrolling row with one round swatch per entry of COLORS and keeps one
 * colour checked. A tap on a swatch checks its colour and then calls the listener with that colour
 * and its index. setChecked called from code updates the rings without calling the listener. The
 * first colour is checked at construction.
 */
package com.sr.uisdk.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A scrolling row of colour swatches; a tap checks one and reports its colour and position.
 */
public class ColorDragScrollView extends HorizontalScrollView {

    public interface ColorChangedListener {
        void onColorChanged(int color, int position);
    }

    /**
     * Array order is the position reported to the listener, and each entry gets one swatch.
     */
    private static final int[] COLORS = {0xFFFF0000, 0xFFFF9800, 0xFFFFEB3B, 0xFF4CAF50, 0xFF2196F3,
            0xFF9C27B0, 0xFFFFFFFF, 0xFF000000};

    private final LinearLayout row;
    private ColorChangedListener listener;
    private int checkedColor;

    public ColorDragScrollView(Context context) {
        this(context, null);
    }

    public ColorDragScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row);
        // 32 dp in pixels; e.g. at density 2.0 each swatch is 64 px with a 16 px margin on every
        // side.
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < COLORS.length; i++) {
            final int position = i;
            View swatch = new View(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(size / 4, size / 4, size / 4, size / 4);
            swatch.setOnClickListener(v -> {
                setChecked(COLORS[position]);
                if (listener != null) {
                    listener.onColorChanged(COLORS[position], position);
                }
            });
            row.addView(swatch, lp);
        }
        // setChecked also gives every swatch its background, so without this call the swatches
        // would have none.
        setChecked(COLORS[0]);
    }

    public void setColorChangedListener(ColorChangedListener listener) {
        this.listener = listener;
    }

    public int getCheckedColor() {
        return checkedColor;
    }

    /** Checks the swatch of this colour; its ring shows it. */
    public void setChecked(int color) {
        checkedColor = color;
        for (int i = 0; i < row.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(COLORS[i]);
            // A colour not in COLORS checks no swatch but is still returned by getCheckedColor.
            boolean checked = COLORS[i] == color;
            dot.setStroke(checked ? 6 : 2, checked ? 0xFF00BCD4 : 0xFF808080);
            row.getChildAt(i).setBackground(dot);
            row.getChildAt(i).setSelected(checked);
        }
    }
}
