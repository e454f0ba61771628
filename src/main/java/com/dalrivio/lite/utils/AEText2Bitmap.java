/*
 * Renders a text layer into a transparent bitmap the size of the layer's box, and can save that
 * bitmap as a PNG in the temp folder. renderToBitmap first splits the text into lines, then
 * drawLines builds a stroke paint and a fill paint and draws every line with them. fitTextSize
 * shrinks the fill paint in steps of 3 from the layer's font size, or from 200, until the longest
 * line fits the padded box, and the stroke paint copies that size. A single horizontal line is
 * laid out with StaticLayout so it can align and wrap. Every other case is drawn line by line with
 * drawText in equal-height rows.
 */
package com.dalrivio.lite.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.PaintUtils;
import com.dalrivio.publik.model.particle.AETextLayerInfo;
import com.dalrivio.publik.utils.PathUtils;

import java.util.ArrayList;

public class AEText2Bitmap {

    public String TAG = AEText2Bitmap.class.getSimpleName();

    /**
     * The text drawn in the layer's box, saved as a PNG in the temp folder; its path, or null when
     * it could not be saved.
     */
    public static String getTextImagePath(AETextLayerInfo info, String text, String fontPath) {
        String path = PathUtils.getTempFileNameForSdcard("ae_text", "png");
        Bitmap bitmap = new AEText2Bitmap().renderToBitmap(info, text, fontPath);
        boolean saved = BitmapUtils.saveBitmapToFile(bitmap, 100, path);
        // The bitmap is recycled whether or not saving worked, so only the file path outlives this
        // call.
        bitmap.recycle();
        return saved ? path : null;
    }

    public Bitmap renderToBitmap(AETextLayerInfo info, String text, String fontPath) {
        int width = info.getWidth();
        int height = info.getHeight();
        boolean vertical = info.isVertical();
        ArrayList<String> stringList = new ArrayList<>();
        // There are four ways to split. A single-line horizontal layer keeps the whole text, even
        // with newlines. A vertical layer gets one char per line. Any other layer wraps at its
        // font size when the text has no newline, and everything else splits on newlines.
        if (info.getLineNum() == 1 && !vertical) {
            stringList.add(text);
        } else if (vertical) {
            int length = text.length();
            for (int index = 0; index < length; index ++) {
                stringList.add(text.substring(index, index + 1));
            }
        } else if (!text.contains("\n") && info.getFontSize() != 0) {
            // The wrap width is the box minus left and right padding, e.g. a box 300 wide with 10
            // padding on each side gives 280.
            int maxWidth = width - info.getPadding().left - info.getPadding().right;

            // This measuring paint gets no typeface, so wrap points are measured with the default
            // font at getFontSize().
            Paint paint = createPaint(info, false);
            paint.setTextSize(info.getFontSize());
            ArrayList<String> wrappedLines = wrapText(paint, text, maxWidth);
            stringList.addAll(wrappedLines);
        } else {
            String[] strings = text.split("\n");
            for (String string_tmp : strings) {
                // Blank pieces, such as those from two newlines in a row, are dropped, so they
                // take no row.
                if (!TextUtils.isEmpty(string_tmp)) {
                    stringList.add(string_tmp);
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        // An empty list, for example from all-whitespace text going through wrapText, leaves the
        // bitmap fully transparent.
        if (stringList.size() > 0) {
            drawLines(canvas, info, stringList, fontPath);
        }
        return bitmap;
    }

    /**
     * Starts at maxTextSize, or at 200 when that is 0 or less, and lowers the size by 3 until the
     * text fits the clip box minus padding. It stops lowering once the size is under 3.
     */
    public final void fitTextSize(String text, Rect clipRect, Rect padding, final Paint textPaint, int lineCount, int maxTextSize) {
        int realWidth = clipRect.width() - (padding.left + padding.right);
        int realHeight = clipRect.height() - (padding.bottom + padding.top);
        float tmpBufferTextSize = maxTextSize > 0 ? (float) maxTextSize : 200F;
        textPaint.setTextSize(tmpBufferTextSize);
        if (textPaint instanceof TextPaint) {
            TextPaint tmpTextPaint = (TextPaint) textPaint;
            StaticLayout textLine;
            // TextPaint path: the text is laid out centred at the padded width and shrunk while
            // the layout is too big. With a start of 200 and a layout that first fits at 185, the
            // sizes go 200, 197, up to 185. This loop always returns, so only a plain Paint
            // reaches the code below.
            while (true) {
                textLine = new StaticLayout(text, tmpTextPaint, realWidth, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F,
                        false);
                if ((textLine.getWidth() > realWidth || textLine.getHeight() > realHeight)
                        && tmpBufferTextSize >= 3) {
                    tmpBufferTextSize -= 3;
                    tmpTextPaint.setTextSize(tmpBufferTextSize);
                } else {
                    return;
                }
            }
        }

        //验证文字是否超出边框大小
        Rect bounds = new Rect();
        // Plain Paint path: each line gets realHeight / lineCount. The size shrinks while the text
        // is at least as wide as the padded width, or while its bounds plus 2 pixels reach that
        // line height.
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        int textHeightExp = realHeight / lineCount;
        while (PaintUtils.getWidth(textPaint, text) >= realWidth || bounds.height() + 2 >= textHeightExp) {
            if (tmpBufferTextSize < 3) {
                break;
            }
            tmpBufferTextSize -= 3;
            textPaint.setTextSize(tmpBufferTextSize);
            textPaint.getTextBounds(text, 0, text.length(), bounds);
        }
    }

    /**
     * Sets up the base shared by the fill paint and the wrap-measuring paint: anti-aliasing, the
     * layer's stroke width and shadow, fake bold, and a -0.25 skew for italic. A TextPaint is made
     * only when the caller will pass it to StaticLayout.
     */
    public final Paint createPaint(AETextLayerInfo info, boolean isTextPaint) {
        final Paint paint = isTextPaint ? new TextPaint() : new Paint();

        paint.setAntiAlias(true);
        paint.setStrokeWidth(info.getStrokeWidth());
        paint.setShadowLayer(info.getShadowRadius(), info.getShadowDx(), info.getShadowDy(), info.getShadowColor());
        paint.setFakeBoldText(info.isBold());
        if (info.isItalic()) {
            paint.setTextSkewX(-0.25f);
        }
        return paint;
    }

    /**
     * Ranks lines by measureTextWidth counts, not by pixel width. Because of >=, the later line
     * wins a tie, and an empty list gives null.
     */
    public final String findLongestLine(ArrayList<String> lines) {
        String longestLine = null;
        final int size = lines.size();
        int maxWidth = 0;
        for (int i = 0; i < size; ++i) {
            final int w = measureTextWidth(lines.get(i));
            if (w >= maxWidth) {
                maxWidth = w;
                longestLine = lines.get(i);
            }
        }
        return longestLine;
    }

    /**
     * Returns an empty list when the text is only spaces or whitespace. When a prefix grows wider
     * than maxWidth, the line ends one char before that prefix's end, keeping at least one char,
     * and the next line starts there.
     */
    public final ArrayList<String> wrapText(Paint paint, String text, int maxWidth) {
        // Spaces are removed only to test for blank text; the lines themselves are cut from the
        // original text with its spaces.
        String modifiedText = text.replace(" ", "").trim();
        ArrayList<String> lines = new ArrayList<>();

        int textLength = text.length();
        if (modifiedText.length() <= 0) {
            return lines;
        }

        int start = 0;
        int end = textLength - 1;

        while (start <= end) {
            // Grows the prefix text[start, i) one char at a time. For "abcdef" where "abcd" (i =
            // 4) is the first prefix that is too wide, cut = 3, the line is "abc" and the next
            // search starts at "d".
            for (int i = start; i < textLength; i++) {
                String subText = text.substring(start, i);
                float subTextWidth = PaintUtils.getWidth(paint, subText);
                if (subTextWidth > maxWidth) {
                    // Math.max keeps at least one char per line, so a single char wider than
                    // maxWidth still moves start forward.
                    int cut = Math.max(i - 1, start + 1);
                    lines.add(text.substring(start, cut));
                    start = cut;
                    break;
                } else if (i == end) {
                    lines.add(text.substring(start, textLength));
                    start = textLength;
                    break;
                }
            }
        }
        return lines;
    }

    // 中文字符占两个字符，其他占1个
    public final int measureTextWidth(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            int codePoint = Character.codePointAt(text, i);
            if (codePoint >= 0x00 && codePoint <= 0xFF) {
                // 单个字节字符
                width += 1;
            } else {
                // 其他字符（如中文）占两个字符
                width += 2;
            }
        }
        return width;
    }

    /**
     * fontPath is used only when it is an absolute path; otherwise the layer's TTF path is tried.
     * A typeface is set only if the chosen file starts with "/" and exists, and a file that fails
     * to load is logged while the paint keeps its typeface.
     */
    public final void applyTypeface(final Paint paint, String fontPath, AETextLayerInfo caption) {
        String fontFile = fontPath;
        if (TextUtils.isEmpty(fontFile) || !fontFile.startsWith("/")) {
            fontFile = caption.getTtfPath();
        }
        if (!TextUtils.isEmpty(fontFile) && fontFile.startsWith("/") && FileUtils.isExist(fontFile)) {
            try {
                paint.setTypeface(Typeface.createFromFile(fontFile));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the stroke width is not positive, and callers then skip the outline.
     * Stroke alpha is clamped to 0..1 and scaled to 0..255, while the text size is left for
     * drawLines to copy from the fill paint.
     */
    public final Paint createStrokePaint(AETextLayerInfo info, String fontPath, boolean isTextPaint) {
        Paint paint = null;
        if (info.getStrokeWidth() > 0) {
            paint = isTextPaint ? new TextPaint() : new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(info.getStrokeWidth());
            paint.setColor(info.getStrokeColor());
            int alpha = (int) (Math.max(0.0F, Math.min(1.0F, info.getStroleAlpha())) * 255.0F);
            paint.setAlpha(alpha);
            applyTypeface(paint, fontPath, info);
        }
        return paint;
    }

    /**
     * Fits the longest line as if it were one line filling the whole box, starting at the layer's
     * font size. A negative font size becomes 0, which fitTextSize treats as 200.
     */
    public final Paint createFillPaint(AETextLayerInfo info, ArrayList<String> list, String fontPath, boolean isTextPaint) {
        Paint paint = createPaint(info, isTextPaint);
        applyTypeface(paint, fontPath, info);
        paint.setColor(info.getTextColor());
        fitTextSize(findLongestLine(list), new Rect(0, 0, info.getWidth(), info.getHeight()), info.getPadding(), paint,
                1, Math.max(0, info.getFontSize()));
        return paint;
    }

    public final void drawLines(Canvas canvas, AETextLayerInfo info, ArrayList<String> list, String fontPath) {
        int lines = list.size();
        // StaticLayout needs a TextPaint, and only the single horizontal line goes through it, so
        // both paints are TextPaints only in that case.
        final boolean isTextPaint = (lines == 1 && !info.isVertical());
        Paint strokePaint = createStrokePaint(info, fontPath, isTextPaint);
        Paint fillPaint = createFillPaint(info, list, fontPath, isTextPaint);
        if (strokePaint != null) {
            // The outline uses the fitted size so it lines up with the fill.
            strokePaint.setTextSize(fillPaint.getTextSize());
        }

        Rect padding = info.getPadding();
        final int width = info.getWidth();
        final int height = info.getHeight();
        // Each row gets an equal share of the padded height, e.g. a height of 200 with 10 padding
        // top and bottom and 3 lines gives 60.
        int lineExp = (height - padding.top - padding.bottom) / lines;
        // Layer alpha is clamped to 0..1 and then scaled, e.g. 0.5 gives 127 after truncation.
        int alpha = (int) (Math.max(0.0F, Math.min(1.0F, info.getAlpha())) * 255.0F);
        fillPaint.setAlpha(alpha);
        if (lines == 1 && !info.isVertical()) {
            String line = list.get(0);
            int tmpWidth = width - (padding.left + padding.right);
            int tmpHeight = height - (padding.top + padding.bottom);
            Layout.Alignment alignment;
            if (info.getAlignment().equals("left")) {
                alignment = Layout.Alignment.ALIGN_NORMAL;
            } else if (info.getAlignment().equals("right")) {
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
            } else {
                alignment = Layout.Alignment.ALIGN_CENTER;
            }
            StaticLayout layout = new StaticLayout(line, (TextPaint) fillPaint, tmpWidth, alignment, 1.0F, 0.0F,
                    false);
            // Centres the laid-out block vertically in the padded box, e.g. height 100, padding 10
            // and 10 and a layout of 40 give 10 + (80 - 40) / 2 = 30.
            int centerOffset = padding.top + (tmpHeight - layout.getHeight()) / 2;
            // 描边与填充需绘制在同一位置
            canvas.save();
            canvas.translate((float) padding.left, (float) centerOffset);
            layout.draw(canvas);
            canvas.restore();
            if (strokePaint instanceof TextPaint) {
                final StaticLayout strokeLayout = new StaticLayout(line, (TextPaint) strokePaint, tmpWidth, alignment, 1.0F, 0.0F, false);
                // The restore above undid the fill's translate, so the same offset is applied
                // again and the outline is drawn over the fill.
                canvas.translate((float) padding.left, padding.top + (tmpHeight - strokeLayout.getHeight()) / 2);
                strokeLayout.draw(canvas);
            }

        } else {
            Paint.FontMetrics fm = fillPaint.getFontMetrics();
            //文字框高度
            double frameHeight = Math.abs(fm.ascent) + Math.abs(fm.descent);
            for (int index = 0; index < lines; ++index) {
                Rect bounds = new Rect();
                String line = list.get(index);
                fillPaint.getTextBounds(line, 0, line.length(), bounds);
                int textWidth = PaintUtils.getWidth(fillPaint, line);
                int textHeight = bounds.height();
                // The baseline of a row is the row top, plus half the row, plus a quarter of
                // (bounds height + ascent-to-descent height), minus descent. Top 10, row 40, index
                // 1, bounds 20, ascent -22 and descent 6 give 10 + 40 + 20 + 12 - 6 = 76.
                float y = (float) (padding.top + lineExp * index + (lineExp / 2 + ((textHeight + frameHeight) / 2.0f / 2.0f - fm.descent)));
                // In each branch the fill is drawn before the outline, so the outline sits on top.
                if (info.getAlignment().equals("left")) {
                    canvas.drawText(line, padding.left, y, fillPaint);
                    if (strokePaint != null) {
                        canvas.drawText(line, padding.left, y, strokePaint);
                    }
                } else if (info.getAlignment().equals("right")) {
                    // The line's measured width is placed flush against the right padding.
                    canvas.drawText(line, width - padding.right - textWidth, y, fillPaint);
                    if (strokePaint != null) {
                        canvas.drawText(line, width - padding.right - textWidth, y, strokePaint);
                    }
                } else {
                    // Integer division here, e.g. a padded width of 280 and text 101 wide give
                    // padding.left + 89.
                    float centerLeftOffset = padding.left + (width - padding.left - padding.right - textWidth) / 2;
                    canvas.drawText(line, centerLeftOffset, y, fillPaint);
                    if (strokePaint != null) {
                        canvas.drawText(line, centerLeftOffset, y, strokePaint);
                    }
                }
            }
        }
    }
}
