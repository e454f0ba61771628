/*
 * Renders a text string into a transparent bitmap sized by a TextLayout. renderText first splits
 * the text into lines: one character per line when the layout is vertical, at newlines when the
 * text has one or the font size is 0, and otherwise by wrapText, which breaks by measured pixel
 * width inside the padding. drawLines then sets the text size, either from the layout or through
 * autoSizeText fitted to the longest line, and divides the padded height equally among the lines.
 * It draws each line with the chosen alignment, with an optional second pass using utdPaint at the
 * same size. A single shared instance is created lazily by getInstance.
 */
package timeline;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.alvaza.base.lib.utils.PaintUtils;
import com.alvaza.graphics.BitmapEx;
import com.alvaza.models.TextLayout;

import java.util.ArrayList;

/**
 * 绘制文字到bitmap上
 */
public class TextRenderer {

    public static TextRenderer instance;

    public static TextRenderer getInstance() {
        if (instance == null) {
            instance = new TextRenderer();
        }
        return instance;
    }

    /**
     * Counts display width in half-width units: code points 0 to 255 count as 1 and all others as
     * 2, so "ab中" gives 4. The index moves one char at a time.
     */
    public final int measureLength(String text) {
        int length = 0;
        for (int i = 0; i < text.length(); ) {

            int codePoint = Character.codePointAt(text, i);
            if (codePoint >= 0 && codePoint <= 255) {
                length++;// 英文或特殊字符串 只算一个
                i++;
            } else {
                length += 2;// 中文算两个
                i++;
            }
        }
        return length;
    }

    public Bitmap renderText(TextLayout layout, String text, String utd, Paint textPaint, Paint utdPaint) {
        final int canvasWidth = layout.getWidth();
        final int canvasHeight = layout.getHeight();

        ArrayList<String> renderText = new ArrayList<>();
        boolean isVertical = layout.isVertical();
        if (isVertical) {
            // Vertical layouts draw one char per line, so "abc" becomes three lines.
            int len = text.length();
            for ( int i = 0; i < len; i ++) {
                int d = i + 1;
                renderText.add(text.substring(i, d));
            }
        }
        else if (text.contains("\n") || layout.getFontSize() == 0) {
            //多行直接分割绘制
            int i = 0;
            String[] lines = text.split("\n");
            int w = lines.length;
            while (i < w) {
                // Empty pieces are dropped, so "a\n\nb" gives two lines.
                if (!TextUtils.isEmpty(lines[i])) {
                    renderText.add(lines[i]);
                }
                i++;
            }
        }
        else {
            //内边距约束
            int layout_width = canvasWidth - layout.getPadding().left - layout.getPadding().right;
            int layout_height = canvasHeight - layout.getPadding().top - layout.getPadding().bottom;
            textPaint.setTextSize(layout.getFontSize());
            // The text size is set before wrapping so the measured widths match the size used to
            // draw when the layout gives a font size.
            renderText.addAll(wrapText(textPaint, text, layout_width, layout_height));
        }

        Bitmap dstBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas cs = new Canvas(dstBitmap);
        cs.drawColor(0x00000000);
        // With no lines the bitmap stays fully transparent; drawLines is skipped, which also
        // avoids dividing the height by zero lines.
        if (renderText.size() > 0) {
            drawLines(cs, layout, renderText, utd, textPaint, utdPaint);
        }
        return dstBitmap;
    }

    public final Paint applyTextSize(TextLayout layout, ArrayList<String> renderText, String utd, Paint
            textPaint) {
        if (layout.getFontSize() > 0) {
            textPaint.setTextSize(layout.getFontSize());
        }
        else {
            // With no fixed font size, the size is fitted to the line with the largest
            // measureLength, using a divisor of 1, so only that single line must fit the padded
            // height.
            String maxContent = longestLine(renderText);
            autoSizeText(maxContent, new Rect(0, 0, layout.getWidth(), layout.getHeight()), layout
                    .getPadding(), textPaint, 1);
        }
        return textPaint;
    }

    public BitmapEx createBitmapEx(TextLayout layout, String text, Paint textPaint, Paint utdPaint) {
        Bitmap bitmap = renderText(layout, text, null, textPaint, utdPaint);
        BitmapEx bitmapEx = BitmapEx.createBitmap(bitmap);
        // The intermediate bitmap is recycled right after the BitmapEx is created from it.
        bitmap.recycle();
        return bitmapEx;
    }

    public final String longestLine(ArrayList<String> renderText) {
        String content = null;
        int maxWord = 0;
        int i = 0;
        int w = renderText.size();
        while (i < w) {
            int c = measureLength(renderText.get(i));
            // The comparison uses >=, so when two lines tie the later one wins; an empty list
            // returns null.
            if (c >= maxWord) {
                maxWord = c;
                content = renderText.get(i);
            }
            i++;
        }
        return content;
    }

    public final ArrayList<String> wrapText(Paint textPaint, String text, int layoutWidth, int layout_height) {
        ArrayList<String> wrappingText = new ArrayList<>();
        int i = 0;
        // Text that is empty or only spaces gives an empty list.
        String clipWD = text.replace(" ", "");
        clipWD = clipWD.trim();
        int w = text.length();
        int h = w - 1;
        if (clipWD.length() <= 0) {
            return wrappingText;
        }
        int head = 0;
        int end;
        while (head <= h) {
            i = head;
            while (i < w) {
                // The width measured is of the prefix that ends before index i. For "abcdef", if
                // "abc" fits and "abcd" does not, the overflow at i = 4 emits "abc" and the next
                // line starts at index 3.
                int currentWidth = PaintUtils.getWidth(textPaint, text.substring(head, i));
                if (currentWidth <= layoutWidth) {
                    // On reaching the last char while the prefix still fits, the rest of the text
                    // is emitted whole and the outer loop ends.
                    if (i == h) {
                        wrappingText.add(text.substring(head, w));
                        head = w;
                        break;
                    }
                    else {
                        end = i;
                        i = end + 1;
                    }
                }
                else {
                    // The line that overflowed at i is cut one char earlier, keeping at least one
                    // char, and the next line starts there.
                    end = i;
                    i = Math.max(end - 1, head + 1);
                    wrappingText.add(text.substring(head, i));
                    head = i;
                    break;
                }
            }
        }
        return wrappingText;
    }

    public final void drawLines(Canvas cs, TextLayout layout, ArrayList<String> renderText, String utd, Paint textPaint, Paint utdPaint) {
        int current = 0;
        Paint paint = applyTextSize(layout, renderText, utd, textPaint);
        if (utdPaint != null)
            utdPaint.setTextSize(paint.getTextSize());

        Rect pad = layout.getPadding();
        final int layout_width = layout.getWidth();
        final int layout_height = layout.getHeight();
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        int[] charH = PaintUtils.getHeight(paint);
        final int renderTextCount = renderText.size();
        // Each line gets an equal share of the padded height, using integer division. For example,
        // a height of 200 with 10 px padding top and bottom and 3 lines gives 60 px per line.
        int lineHeight = (layout_height - pad.top - pad.bottom) / renderTextCount;
        int y = pad.top;
        int i = 0;
        int count = renderTextCount;
        while (i < count) {
            Rect bounds = new Rect();
            String content = renderText.get(i);
            paint.getTextBounds(content, current, content.length(), bounds);
            int textWidth = PaintUtils.getWidth(paint, content);
            // The baseline is the line's top plus half the line height, plus half of charH[0],
            // minus the font's bottom metric, which sets the text roughly in the middle of its
            // slot.
            float titleBox_top = (y + i * lineHeight + (lineHeight / 2 + (charH[0] / 2 - fontMetrics.bottom)));
            if (layout.getAlignment() == TextLayout.Alignment.left) {
                cs.drawText(content, pad.left, titleBox_top, paint);
                if (utdPaint != null)
                    cs.drawText(content, pad.left, titleBox_top, utdPaint);
            }
            else if (layout.getAlignment() == TextLayout.Alignment.right) {
                // Right alignment places the text's measured width flush against the right
                // padding.
                cs.drawText(content, layout_width - pad.right - textWidth, titleBox_top, paint);
                if (utdPaint != null)
                    cs.drawText(content, layout_width - pad.right - textWidth, titleBox_top, utdPaint);
            }
            else {
                float x = pad.left;
                // Centering splits the free padded width evenly, using integer division. For
                // example, a width of 300 with 10 px padding on each side and text 100 wide starts
                // at x = 10 + 90 = 100.
                float math_x = x + (layout_width - pad.left - pad.right - textWidth) / 2;
                cs.drawText(content, math_x, titleBox_top, paint);
                if (utdPaint != null)
                    cs.drawText(content, math_x, titleBox_top, utdPaint);
            }
            i++;
        }
    }

    /**
     * 自动尺寸
     *
     * @param max_content 要画的文字内容
     * @param clipRect    剪裁的矩形
     * @param pad         文字到剪裁边缘的距离
     * @param paint       画笔
     * @param divisor     可用高度的除数
     */
    public final void autoSizeText(String max_content, Rect clipRect, Rect pad, Paint paint, int divisor) {

        // The starting size is the smaller of the padded width and height, capped at 200. A
        // 300x100 rect with no padding starts at 100.
        int minSize = Math.min(clipRect.width() - pad.left - pad.right, clipRect.height() - pad.bottom - pad.top);
        minSize = Math.min(minSize, 200);//需要限制大小
        float v = minSize;
        paint.setTextSize(v);
        Rect bounds = new Rect();
        paint.getTextBounds(max_content, 0, max_content.length(), bounds);
        // The loop shrinks the size in steps of 3 until the text is narrower than the padded width
        // and its bounds are shorter than the padded height divided by divisor. It stops anyway
        // once the size falls below 3, so from 100 the smallest size reached is 1.
        while (PaintUtils.getWidth(paint, max_content) >= clipRect.width() - pad.left - pad.right || bounds.height() >= (clipRect.height()
                - pad.bottom - pad.top) / divisor) {
            if (v < 3) {
                break;
            }
            v -= 3;
            paint.setTextSize(v);
            paint.getTextBounds(max_content, 0, max_content.length(), bounds);

        }

    }
}
