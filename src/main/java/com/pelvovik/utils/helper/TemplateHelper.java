/*
 * Works out a font size for a block of text that must fit a scaled box. fitTextSize measures every
 * line at size 10 to find the widest one, then estimates a size from that line's character count,
 * any letter and line spacing, and the box length along the text direction. shrinkTextToWidth then
 * lowers that size in 10% steps until the widest line fits. measureTextWidth backs both steps and
 * falls back to the paint's text size if measuring throws.
 */
package com.pelvovik.utils.helper;

import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

/** @noinspection unused*/
public class TemplateHelper {
    public static float fitTextSize(String text, float rateW, float rateH, RectF _rect, RectF fontRect, String fontPath, float letterSpacing, boolean vertical, float lineSpacing) {
        // Length available along the reading direction: for vertical text, box height × rateH ×
        // fontRect height; otherwise box width × rateW × fontRect width.
        float wMax = vertical ? _rect.height() * rateH * fontRect.height() : _rect.width() * rateW * fontRect.width();
        String[] args = text.split("\\n");
        int lineCount = args.length;
        //-------------构造一个合适的TextPaint
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(10);
        float textLineCount = 1;
        //计算最长行的占用的宽度
        String maxStr = text;
        //---------计算整个文字块最长行
        float maxWidthLine = 0;
        for (int i = 0; i < lineCount; i++) {
            String str = args[i].trim();
            if (TextUtils.isEmpty(str))
                continue;
            float strWidth = measureTextWidth(textPaint, str);
            if (strWidth > maxWidthLine) {
                maxStr = str;
                maxWidthLine = strWidth;
                // Half the character count of the widest line. Only a strictly wider line replaces
                // it, so on a tie the first line wins. If every line is blank, maxStr stays the
                // whole text and the count stays 1.
                textLineCount = maxStr.length() * 0.5f;
            }
        }
        //------------ 计算最终的字体大小
        if (letterSpacing != 0 && textLineCount >= 2) {
            // Adds letter spacing between characters: 8 characters gives 4, and spacing 0.5 then
            // gives 1 + 3 × 1.5 = 5.5.
            textLineCount = 1 + (textLineCount - 1) * (1 + letterSpacing);
        }
        // With 5.5 and wMax 200 this is 200 / 5.8 ≈ 34.5. The extra 0.3 leaves a margin at the
        // ends.
        float baseKey = wMax / (textLineCount + 0.3f);
        float limit = rateW;
        if (vertical) {
            float lines = lineCount;
            if (lineSpacing != 0 && lineCount >= 2) {
                lines = (1 + (lineCount - 1) * (1 + lineSpacing));
            }
            // For vertical text, the box width must also hold every column plus line spacing; in
            // horizontal mode the cap is rateW itself.
            limit = rateW * _rect.width() * fontRect.width();
            limit = limit / (lines + 0.3f);
        }
        float textSize = Math.min(baseKey, limit);
        textPaint.reset();
        if (!TextUtils.isEmpty(fontPath)) {
            try {
                textPaint.setTypeface(Typeface.createFromFile(fontPath));
                textPaint.setTextSize(textSize);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        // The size is always measured again against the widest line with the chosen font and
        // reduced until that line fits wMax.
        return shrinkTextToWidth(textPaint, maxStr, wMax, textSize);
    }

    //---------设置最大宽度
    public static float shrinkTextToWidth(Paint paint, String str, float maxWidth, float textSize) {
        boolean bAdjust = true;
        paint.setTextSize(textSize);
        while (bAdjust) {
            float width = measureTextWidth(paint, str);
            if (width > maxWidth) {
                // Each pass cuts the size by 10%: 20, then 18, then 16.2, until the measured width
                // is at most maxWidth.
                textSize = textSize - 0.1f * textSize;
                paint.setTextSize(textSize);
            } else {
                bAdjust = false;
            }
        }
        return paint.getTextSize();
    }

    public static float measureTextWidth(Paint paint, String str) {
        float width;
        try {
            width = paint.measureText(str);
        } catch (RuntimeException e) {
            e.printStackTrace();
            // If measuring fails, the text size stands in for the width so callers still get a
            // number.
            width = paint.getTextSize();
        }
        return width;
    }
}
