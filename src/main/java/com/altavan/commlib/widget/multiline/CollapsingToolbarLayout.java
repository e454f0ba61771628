/*
 * Extends the Material CollapsingToolbarLayout with a maxLines limit for the expanded title. The
 * limit is read from the layout attributes, defaults to 3, and is passed to the superclass at
 * construction. getTextHeight lays the current title out off-screen with the same limit and
 * reports the pixels it takes.
 */
package com.altavan.commlib.widget.multiline;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.altavan.commlib.R;

/**
 * A CollapsingToolbarLayout whose expanded title may take several lines (maxLines attribute),
 * and which tells how tall that expanded title is.
 */
public class CollapsingToolbarLayout extends com.google.android.material.appbar.CollapsingToolbarLayout {

    /**
     * Also caps the off-screen layout in getTextHeight, so the reported height never covers more
     * than maxLines lines.
     */
    private int maxLines = 3;

    public CollapsingToolbarLayout(Context context) {
        this(context, null);
    }

    public CollapsingToolbarLayout(Context context, AttributeSet attrs) {
        // Passing the Material style attribute keeps the default styling that the superclass
        // applies.
        this(context, attrs, com.google.android.material.R.attr.collapsingToolbarLayoutStyle);
    }

    public CollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CollapsingToolbarLayoutExtension, defStyleAttr, 0);
        maxLines = ta.getInt(R.styleable.CollapsingToolbarLayoutExtension_maxLines, maxLines);
        ta.recycle();
        setMaxLines(maxLines);
    }

    /** Height in pixels of the expanded title, laid out across the expanded title's width. */
    public int getTextHeight() {
        CharSequence title = getTitle();
        if (TextUtils.isEmpty(title)) {
            return 0;
        }
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        // Uses the expanded title's size and typeface, so the measurement reflects the expanded
        // state, not the collapsed one.
        paint.setTextSize(getExpandedTitleTextSize());
        paint.setTypeface(getExpandedTitleTypeface());
        // The width is the view width minus the expanded title's start and end margins. It is held
        // to at least 1 pixel so it stays positive before the view has been laid out and
        // getWidth() is still 0.
        int width = Math.max(1, getWidth() - getExpandedTitleMarginStart() - getExpandedTitleMarginEnd());
        // Lines past maxLines are dropped, and the last kept line ends in an ellipsis, so the
        // height counts at most maxLines lines.
        StaticLayout layout = StaticLayout.Builder.obtain(title, 0, title.length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setMaxLines(maxLines)
                .setEllipsize(TextUtils.TruncateAt.END)
                .build();
        // The result is the total height of the laid-out lines. An empty or null title returned 0
        // earlier without building a layout.
        return layout.getHeight();
    }
}
