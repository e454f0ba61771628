package com.alvaza.base.lib.utils;

import android.graphics.Paint;

/** Text measures of a Paint for drawing text by hand. */
public final class PaintUtils {

    private PaintUtils() {
    }

    /** {text height (descent - ascent), baseline offset from the text's top (-ascent)}, rounded up. */
    public static int[] getHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return new int[]{(int) Math.ceil(fm.descent - fm.ascent), (int) Math.ceil(-fm.ascent)};
    }

    /** Width of text drawn with paint, rounded up. */
    public static int getWidth(Paint paint, String text) {
        return text == null ? 0 : (int) Math.ceil(paint.measureText(text));
    }
}
