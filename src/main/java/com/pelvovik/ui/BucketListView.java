/*
 * A ListView whose measured size is capped at half the display in each dimension, minus 100 px of
 * height and 50 px of width, unless setSize replaces those defaults.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;

public class BucketListView extends ListView {

    public int defaultWidth;
    public int defaultHeight;
    public final void initDefaultSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        metrics = getResources().getDisplayMetrics();
        // Defaults are half the display's pixel size in each direction.
        defaultWidth = (int) (metrics.widthPixels / 2);
        defaultHeight = metrics.heightPixels / 2;
    }

    public BucketListView(Context context) {
        super(context);
        initDefaultSize();
    }

    public BucketListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaultSize();
    }

    public BucketListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDefaultSize();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are replaced entirely, and AT_MOST lets the list be smaller than the
        // cap but never larger. Example: a 1080x1920 display gives at most 490 wide and 860 tall.
        // A default of -1 or less turns off the cap in that direction.
        if (defaultHeight > -1) {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((defaultHeight - 100), View.MeasureSpec.AT_MOST);
        }
        if (defaultWidth > -1) {
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((defaultWidth - 50), View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setSize(final int width, final int height) {
        defaultWidth = width;
        // The width is always replaced, while a height of 0 keeps the previous height default.
        if (0 != height) {
            defaultHeight = height;
        }
    }

}
