/*
 * Static bitmap, text and geometry helpers with no shared state, so each call stands alone.
 * buildTiledBitmap stretches a source image to a given size, cuts it into nine cap-inset slices,
 * and rebuilds a larger image whose edges and centre are tiled to cover the extra offset. The text
 * helpers split on newlines and measure with the caller's Paint. shrinkTextToLayout and
 * findMaxTextSize leave their chosen size set on that Paint instead of returning it. rotatePoint
 * moves between radians and degrees with the two conversion helpers at the end.
 */
package timeline;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.SparseArray;

import render.RenderState;

import java.util.ArrayList;
import java.util.List;

public class BitmapTextUtils {
    /**
     * Returns a bitmap of (w + offsetX) by (h + offsetY). Every inset must be positive, left+right
     * must be below w, and top+bottom below h, because each slice is cut with Bitmap.createBitmap,
     * which rejects a zero or negative width or height. For example w=100, h=60, all insets 20,
     * offsetX=30 and offsetY=0 give a 130×60 result, whose 60-wide top, centre and bottom strips
     * become 90 wide.
     */
    public static Bitmap buildTiledBitmap(int w, int h, RenderState.RenderStateType type, Bitmap srcBitmap, Rect capInset, int offsetX, int offsetY) {
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(result);
        // The filter and anti-alias flags smooth the stretch of srcBitmap to w×h and the later
        // slice draws.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        // Only these three render states paint the source. For any other state the slices are cut
        // from a still-transparent bitmap, so the result is a transparent image of the new size.
        if (type == RenderState.RenderStateType.STATE_SAVE
                || type == RenderState.RenderStateType.STATE_PREVIEW
                || type == RenderState.RenderStateType.STATE_SAVE_BG) {
            canvas.drawBitmap(srcBitmap, null, new Rect(0, 0, w, h), null);
        }

        // 按 capInset 切成九宫格
        Bitmap topLeftSlice = Bitmap.createBitmap(result, 0, 0, capInset.left, capInset.top);
        Bitmap topSlice = Bitmap.createBitmap(result, capInset.left,
                0, w - capInset.left - capInset.right, capInset.top);
        Bitmap topRightSlice = Bitmap.createBitmap(result, w - capInset.right,
                0, capInset.right, capInset.top);
        Bitmap leftSlice = Bitmap.createBitmap(result, 0,
                capInset.top, capInset.left, h - capInset.top - capInset.bottom);
        Bitmap centerSlice = Bitmap.createBitmap(result, capInset.left,
                capInset.top, w - capInset.left - capInset.right,
                h - capInset.top - capInset.bottom);
        Bitmap rightSlice = Bitmap.createBitmap(result, w - capInset.right,
                capInset.top, capInset.right,
                h - capInset.top - capInset.bottom);
        Bitmap bottomLeftSlice = Bitmap.createBitmap(result, 0, h - capInset.bottom,
                capInset.left, capInset.bottom);
        Bitmap bottomSlice = Bitmap.createBitmap(result, capInset.left, h - capInset.bottom,
                w - capInset.left - capInset.right, capInset.bottom);
        Bitmap bottomRightSlice = Bitmap
                .createBitmap(result, w - capInset.right, h - capInset.bottom
                        , capInset.right, capInset.bottom);
        // All nine slices are cut before this call, since a recycled bitmap can no longer be read.
        result.recycle();

        // 边和中间部分按 offsetX / offsetY 平铺扩展
        int topColumns = (topSlice.getWidth() + offsetX) / topSlice.getWidth() + 1;
        Bitmap topTiled = Bitmap.createBitmap(topSlice.getWidth() + offsetX, topSlice.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(topTiled);
        for (int column = 0; column < topColumns; column++) {
            tempCanvas.drawBitmap(topSlice, column * topSlice.getWidth(), 0, null);
        }
        topSlice.recycle();

        // The left strip keeps its own width, so it has one column. Only its height grows by
        // offsetY, using the same formula the top strip uses for columns.
        int leftColumns = leftSlice.getWidth() / leftSlice.getWidth();
        int leftRows = (leftSlice.getHeight() + offsetY) / leftSlice.getHeight() + 1;
        Bitmap leftTiled = Bitmap.createBitmap(leftSlice.getWidth(), leftSlice.getHeight() + offsetY, Bitmap.Config.ARGB_8888);
        tempCanvas = new Canvas(leftTiled);
        for (int column = 0; column < leftColumns; column++) {
            for (int row = 0; row < leftRows; row++) {
                tempCanvas.drawBitmap(leftSlice, column * leftSlice.getWidth(), row * leftSlice.getHeight(), null);
            }
        }
        leftSlice.recycle();

        int rightColumns = rightSlice.getWidth() / rightSlice.getWidth() + 1;
        int rightRows = (rightSlice.getHeight() + offsetY) / rightSlice.getHeight() + 1;
        Bitmap rightTiled = Bitmap.createBitmap(rightSlice.getWidth(), rightSlice.getHeight() + offsetY, Bitmap.Config.ARGB_8888);
        tempCanvas = new Canvas(rightTiled);
        for (int column = 0; column < rightColumns; column++) {
            for (int row = 0; row < rightRows; row++) {
                tempCanvas.drawBitmap(rightSlice, column * rightSlice.getWidth(), row * rightSlice.getHeight(), null);
            }
        }
        rightSlice.recycle();

        // The centre grows in both directions. A 60×20 slice with offsets 30 and 10 gives 2
        // columns and (20+10)/20+1 = 2 rows in a 90×30 bitmap.
        int centerColumns = (centerSlice.getWidth() + offsetX) / centerSlice.getWidth() + 1;
        int centerRows = (centerSlice.getHeight() + offsetY) / centerSlice.getHeight() + 1;
        Bitmap centerTiled = Bitmap.createBitmap(centerSlice.getWidth() + offsetX, centerSlice.getHeight() + offsetY, Bitmap.Config.ARGB_8888);
        tempCanvas = new Canvas(centerTiled);
        for (int column = 0; column < centerColumns; column++) {
            for (int row = 0; row < centerRows; row++) {
                tempCanvas.drawBitmap(centerSlice, column * centerSlice.getWidth(), row * centerSlice.getHeight(), null);
            }
        }
        centerSlice.recycle();

        int bottomColumns = (bottomSlice.getWidth() + offsetX) / bottomSlice.getWidth() + 1;
        int bottomRows = bottomSlice.getHeight() / bottomSlice.getHeight();
        Bitmap bottomTiled = Bitmap.createBitmap(bottomSlice.getWidth() + offsetX, bottomSlice.getHeight(), Bitmap.Config.ARGB_8888);
        tempCanvas = new Canvas(bottomTiled);
        for (int column = 0; column < bottomColumns; column++) {
            tempCanvas.drawBitmap(bottomSlice, column * bottomSlice.getWidth(), 0, null);
        }
        bottomSlice.recycle();

        // The width is the corner widths plus the tiled top width, and the height is the corner
        // heights plus the tiled left height, which comes to (w + offsetX) by (h + offsetY).
        Bitmap finalBitmap = Bitmap.createBitmap(topLeftSlice.getWidth() + topTiled.getWidth()
                + topRightSlice.getWidth(), topLeftSlice.getHeight() + leftTiled.getHeight() + bottomLeftSlice.getHeight(), Bitmap.Config.ARGB_8888);
        tempCanvas = new Canvas(finalBitmap);
        // Each tiled piece is placed past the top-left corner's width and height, so the corners
        // keep their size and only the strips between them stretch.
        tempCanvas.drawBitmap(centerTiled, topLeftSlice.getWidth(), topLeftSlice.getHeight(), null);
        tempCanvas.drawBitmap(topTiled, topLeftSlice.getWidth(), 0, null);
        tempCanvas.drawBitmap(leftTiled, 0, topLeftSlice.getHeight(), null);
        tempCanvas.drawBitmap(rightTiled, topLeftSlice.getWidth()
                + topTiled.getWidth(), topLeftSlice.getHeight(), null);
        tempCanvas.drawBitmap(bottomTiled, topLeftSlice.getWidth(), topLeftSlice.getHeight()
                + leftTiled.getHeight(), null);

        tempCanvas.drawBitmap(topLeftSlice, 0, 0, null);
        tempCanvas.drawBitmap(topRightSlice, topLeftSlice.getWidth()
                + topTiled.getWidth(), 0, null);
        tempCanvas.drawBitmap(bottomLeftSlice, 0, topLeftSlice.getHeight()
                + leftTiled.getHeight(), null);
        tempCanvas.drawBitmap(bottomRightSlice, topLeftSlice.getWidth()
                + topTiled.getWidth(), topLeftSlice.getHeight()
                + leftTiled.getHeight(), null);
        // Every intermediate bitmap is released here, and only finalBitmap reaches the caller.
        topLeftSlice.recycle();
        topTiled.recycle();
        topRightSlice.recycle();
        leftTiled.recycle();
        centerTiled.recycle();
        rightTiled.recycle();
        bottomLeftSlice.recycle();
        bottomTiled.recycle();
        bottomRightSlice.recycle();

        return finalBitmap;
    }

    /**
     * Counts newline-separated lines and returns 1 for null or empty text. Java's split drops
     * trailing empty strings, so "a\n" counts 1. "\n" splits to an empty array, which Math.max
     * lifts to 1, and "a\n\nb" counts 3.
     */
    public static int countLines(String text) {
        if (!TextUtils.isEmpty(text)) {
            String[] lines = text.split("\n");
            if (lines != null) {
                return Math.max(1, lines.length);
            }
        }
        return 1;
    }

    /**
     * Draws the drawable into a new miniW×miniH bitmap. An opaque drawable gets RGB_565, which has
     * no alpha channel, and any other gets ARGB_8888. The drawable's bounds stay set to that size
     * after the call.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int miniW, int miniH) {
        Bitmap bitmap = Bitmap.createBitmap(miniW, miniH,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, miniW, miniH);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Rotates point around center by angle degrees and returns a new Point, except that a point
     * equal to center returns the center object itself. The argument point is rewritten in place
     * as its offset from center. Positive angles turn from +x toward +y: center (0,0), point
     * (10,0) and angle 90 give (0,10).
     */
    public static Point rotatePoint(Point center, Point point, float angle) {
        // 注意：point 会被直接改写为相对 center 的偏移
        Point offsetToCenter = point;
        offsetToCenter.x -= center.x;
        offsetToCenter.y -= center.y;
        Point rotatePoint = new Point();
        double originAng = 0.0;

        double length = Math.sqrt(offsetToCenter.x * offsetToCenter.x + offsetToCenter.y * offsetToCenter.y);

        if (offsetToCenter.x == 0 && offsetToCenter.y == 0) {
            return center;
        }

        // Finds the offset's polar angle in [0, 2π) one quadrant at a time. Each branch takes asin
        // of a nonnegative ratio and adds the quadrant's base angle. For example (-10,0) takes the
        // second branch: asin(10/10)+π/2 = π.
        if (offsetToCenter.x >= 0 && offsetToCenter.y >= 0) {
            originAng = Math.asin((double) offsetToCenter.y / length);
        } else if (offsetToCenter.x <= 0 && offsetToCenter.y >= 0) {
            originAng = Math.asin((double) (Math.abs(offsetToCenter.x)) / length) + Math.PI / 2;
        } else if (offsetToCenter.x <= 0 && offsetToCenter.y <= 0) {
            originAng = Math.asin((double) (Math.abs(offsetToCenter.y)) / length) + Math.PI;
        } else if (offsetToCenter.x >= 0 && offsetToCenter.y <= 0) {
            originAng = Math.asin((double) (offsetToCenter.x) / length) + Math.PI * 3 / 2;
        }

        double fixAngle = degreesToRadians(radiansToDegrees(originAng) + angle);

        rotatePoint.x = (int) Math.round(length * Math.cos(fixAngle));
        rotatePoint.y = (int) Math.round(length * Math.sin(fixAngle));

        rotatePoint.x += center.x;
        rotatePoint.y += center.y;

        return rotatePoint;
    }

    /**
     * Returns where the infinite lines through p1–p2 and p3–p4 cross, taken as a point along p3–p4
     * at the fraction numerator/denominator and truncated to int. For p1 (0,0), p2 (10,10), p3
     * (0,10) and p4 (10,0), the numerator is 100 and the denominator 200, so x = 0+10·0.5 = 5 and
     * y = 10−10·0.5 = 5. Parallel lines give a zero denominator, and the double division then
     * yields infinity or NaN before the int cast.
     */
    public static Point lineIntersection(Point p1, Point p2, Point p3, Point p4) {

        Point intersectPoint = new Point(0, 0);

        double numerator = (p2.y - p1.y) * (p1.x - p3.x) - (p2.x - p1.x) * (p1.y - p3.y);

        double denominator = ((p2.y - p1.y) * (p4.x - p3.x) - (p2.x - p1.x) * (p4.y - p3.y));

        intersectPoint.x = (int) (p3.x + (p4.x - p3.x) * numerator / denominator);
        intersectPoint.y = (int) (p3.y + (p4.y - p3.y) * numerator / denominator);

        return intersectPoint;
    }

    /**
     * Greedily breaks each newline-separated paragraph into lines no wider than lineWidth, using
     * mPaint's text bounds. Lines go into a SparseArray keyed by row and are read back in
     * ascending key order. An empty paragraph stores nothing, so blank lines do not appear in the
     * result. Null or empty content gives an empty list.
     */
    public static List<String> wrapText(String content, Paint mPaint, int lineWidth) {

        SparseArray<String> lines = new SparseArray<String>();
        ArrayList<String> wrapList = new ArrayList<String>();

        if (!TextUtils.isEmpty(content)) {
            String[] contents = content.split("\n");

            int row = 1;

            for (String str : contents) {
                int length = str.length();
                int start = 0;
                int textStartIndex = 0;
                for (int i = 1; i <= length; i++) {
                    Rect rect = new Rect();
                    mPaint.getTextBounds(str, start, i, rect);
                    // A break happens only when the line already holds a character before the
                    // overflowing one. A single character wider than lineWidth therefore stays
                    // alone on its line instead of being re-measured forever. With 10-px
                    // characters and lineWidth 25, "abcd" overflows at i=3, stores "ab", and then
                    // ends with "cd".
                    if (rect.width() > lineWidth && i - 1 > textStartIndex) {
                        start = i - 1;
                        lines.put(row, str.substring(textStartIndex, start));
                        // 从超宽字符处重新测量
                        i--;
                        row++;
                        if (i <= 0) {
                            break;
                        }
                        textStartIndex = start;
                    }
                    // This is reached while the current line still fits, so the rest of the
                    // paragraph becomes its last line.
                    if (i == length) {
                        lines.put(row, str.substring(textStartIndex));
                    }
                }
                row++;
            }

            for (int index = 0; index < lines.size(); index++) {
                String value = lines.valueAt(index);
                wrapList.add(value);
            }

            lines.clear();
        }
        return wrapList;
    }

    /**
     * Sets on mPaint a text size at which content fits in lineCount lines of width lineWidth. It
     * tries even sizes from 350 down to 4 and stops at the first StaticLayout with at most
     * lineCount lines, then sets the size two below that one. If no size fits, the loop exits with
     * f at 2 and the size set is 0.
     */
    static public void shrinkTextToLayout(int lineWidth, int lineCount,
                                          CharSequence content, TextPaint mPaint, Layout.Alignment alignment) {

        int f_max = 350;

        int f = f_max;
        // Tries sizes 350, 348 down to 4. layout.getLineCount() is compared with lineCount.
        for (; f > 3; f -= 2) {

            mPaint.setTextSize(f);
            StaticLayout layout = new StaticLayout(content, mPaint,
                    lineWidth, alignment, 1.0f, 0.0f, false);
            if (layout.getLineCount() <= lineCount) {

                break;
            }

        }

        mPaint.setTextSize(f - 2);
    }

    /**
     * Raises the size one unit at a time from 0 until the bounds of the sample pair, a CJK
     * character and a descending j, are taller than maxHeight. It then steps back one unit and
     * measures again, so both the paint and mBounds hold the largest size that fits. The loop has
     * no upper bound and ends only when that height is exceeded.
     */
    static public void findMaxTextSize(TextPaint mPaint,
                                       int maxHeight, Rect mBounds) {

        for (float size = 0; ; size++) {
            mPaint.setTextSize(size);
            mPaint.getTextBounds("旁j", 0, 2, mBounds);

            if (mBounds.height() > maxHeight) {

                mPaint.setTextSize(size - 1);
                mPaint.getTextBounds("旁j", 0, 2, mBounds);

                break;
            }
        }
    }

    /**
     * True only when every newline-separated line has at most one character, empty lines included.
     * "a\n\nb" is true, "ab" is false, and null or empty text is false.
     */
    static public boolean isSingleCharLines(String txt) {
        if (!TextUtils.isEmpty(txt)) {
            String[] contents = txt.split("\n");
            for (String content : contents) {
                if (!TextUtils.isEmpty(content) && content.length() > 1) {
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    /**
     * rotatePoint uses this and degreesToRadians to add an angle in degrees to one in radians.
     */
    static public double radiansToDegrees(double radians) {
        return radians * 180.0f / Math.PI;
    }

    static public double degreesToRadians(double degrees) {
        return degrees * Math.PI / 180.0f;
    }
}
