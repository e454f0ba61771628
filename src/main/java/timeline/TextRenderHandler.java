/*
 * Serves text requests that arrive as parcel bytes through onHandleMessage. Message 1 returns line
 * height and ascent for a font and size. Message 2 renders text into a pooled bitmap and returns
 * it with layout numbers. Message 3 returns points sampled along the text outline. All three share
 * one Paint, one bounds Rect, path objects and two caches, which is why onHandleMessage and
 * clearCache are synchronized. The other methods depend on ensurePaint having run first.
 */
package timeline;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.SparseArray;

import com.alvaza.CoreHelper;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.ParcelEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TextRenderHandler implements EnhanceVideoEditor.GlobalMessageListener {
    /**
     * Bitmaps are pooled by size. Since sizeOf counts bytes, the cap of 196000 is in bytes: a
     * 120x40 ARGB_8888 bitmap takes 19200.
     */
    public final LruCache<String, Bitmap> bitmapCache;
    public final SparseArray<TextMetrics> metricsCache;
    public final Canvas offscreenCanvas;
    public final boolean isPathOpSupported;
    public final Rect textBounds;
    public Path unionPath;
    public PathMeasure pathMeasure;
    public Paint paint;
    public float[] charWidths;
    /**
     * A static pool shared by every handler. Points are borrowed while sampling contours and
     * handed back once their coordinates are copied.
     */
    public static SynchronizedQueue<PointF> pointPool = new SynchronizedQueue<>(500);
    public Path path;

    public TextRenderHandler() {
        textBounds = new Rect();
        isPathOpSupported = VideoCoreUtils.isHarmonyOs();
        metricsCache = new android.util.SparseArray<>();
        offscreenCanvas = new Canvas();
        bitmapCache = new android.util.LruCache<String, Bitmap>(196000) {
            @Override
            public void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                if (oldValue != null) {
                    oldValue.recycle();
                }
            }

            @Override
            public int sizeOf(String key, Bitmap bitmap) {
                // Recycled or null entries count as zero bytes, so they take no space from the
                // limit.
                return (bitmap == null || bitmap.isRecycled()) ? 0 : bitmap.getByteCount();
            }
        };
    }

    /**
     * One bitmap per width, height and config. A 120x40 request gives the key "120_40_" followed
     * by the config ordinal. Every caller with the same size gets the same instance, so its pixels
     * are overwritten by the next render. A bitmap larger than the whole cache is not cached, so
     * each such request gets a new one.
     */
    public final Bitmap obtainBitmap(int w, int h, Bitmap.Config config) {
        String key = String.format(Locale.getDefault(), "%d_%d_%d", w, h, config.ordinal());
        Bitmap bitmap = bitmapCache.get(key);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(w, h, config);
            if (bitmap.getByteCount() <= bitmapCache.maxSize()) {
                bitmapCache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Reads font file, size, style, text and one unused int, and optionally a start index and a
     * length. Returns null unless the text is non-null and style bit 1 is set. The result is a
     * float[][] with one array per contour, holding x,y pairs spaced one unit apart along the
     * path.
     */
    public final Object buildTextContours(ParcelEx data) {
        int startIndex = 0;
        String fileName = data.readString();
        float fontSize = data.readFloat();
        int style = data.readInt();
        String text = data.readString();
        data.readInt();
        if (text == null || (style & 1) != 1) {
            return null;
        }

        int substr = text.length();
        if (data.dataAvail() > 0) {
            startIndex = data.readInt();
            substr = data.readInt();
        }
        // When a substring is requested, getTextPath is never called, so path stays empty and the
        // zigzag below fills the substring's width instead.
        boolean isText = substr != text.length();

        resetPaths();
        paint.setTypeface(CoreHelper.getTTFace(fileName));
        paint.setTextSize(fontSize);
        textBounds.setEmpty();
        if (isText) {
            ensureCharWidths(text.length());
            paint.getTextWidths(text, charWidths);
            paint.getTextBounds(text, 0, text.length(), textBounds);
            // The width becomes the sum of the substring's advances, and the height stays that of
            // the whole text. With widths [5,6,7], start 1 and length 2, right = 13.
            textBounds.right = textBounds.left = 0;
            for (int i = startIndex; i < startIndex + substr; i++) {
                textBounds.right += charWidths[i];
            }
        } else {
            paint.getTextBounds(text, 0, text.length(), textBounds);
            // Offsets the outline so the ink starts at x = 0 and its top at y = 0.
            paint.getTextPath(text, 0, text.length(), -textBounds.left, Math.abs(textBounds.top), path);
        }
        if (!path.isEmpty()) {
            // The glyph path is unioned into the empty unionPath, which merges overlapping glyph
            // contours before measuring.
            if (isPathOpSupported) {
                unionPath.op(path, Path.Op.UNION);
                pathMeasure.setPath(unionPath, true);
            } else {
                pathMeasure.setPath(path, true);
            }
        } else {
            // No outline available: cover the text bounds with a zigzag path instead
            path.lineTo(0, 0);
            // With 25x15 bounds the first loop runs once, to (0,10) then (10,0). The second runs
            // once, to (10,15) then (25,10). The path ends at (25,15) and is measured as open.
            float x = 10f;
            float y = 10f;
            while (x < textBounds.width() && y < textBounds.height()) {
                path.lineTo(0, y);
                path.lineTo(x, 0);
                x += 10f;
                y += 10f;
            }
            x = 10f;
            y = 10f;
            while (x < textBounds.width() && y < textBounds.height()) {
                path.lineTo(x, textBounds.height());
                path.lineTo(textBounds.width(), y);
                x += 10f;
                y += 10f;
            }
            path.lineTo(textBounds.width(), textBounds.height());
            pathMeasure.setPath(path, false);
        }

        List<List<PointF>> contours = new ArrayList<>();
        float[] pos = new float[2];
        float[] tan = new float[2];
        // do-while, because nextContour moves past the contour already set. Distances go 0, 1, …
        // up to floor(length), so a contour of length 3.5 yields four points.
        do {
            List<PointF> contour = new ArrayList<>();
            float length = pathMeasure.getLength();
            int step = 1;
            int count = (int) (2f + length);
            for (int i = 0; i < count; i++) {
                float distance = i * step;
                if (distance > length) {
                    break;
                }
                pathMeasure.getPosTan(distance, pos, tan);
                // When the pool has no point to give, a new PointF is made.
                PointF point = pointPool.acquire();
                if (null == point) {
                    point = new PointF(pos[0], pos[1]);
                } else {
                    point.set(pos[0], pos[1]);
                }
                contour.add(point);
            }
            if (count > 0) {
                contours.add(contour);
            }
        } while (pathMeasure.nextContour());
        float[][] results = new float[contours.size()][];
        for (int i = 0; i < contours.size(); i++) {
            List<PointF> contour = contours.get(i);
            float[] array = new float[contour.size() * 2];
            results[i] = array;
            for (int j = 0; j < contour.size(); j++) {
                PointF point = contour.get(j);
                array[j * 2] = point.x;
                array[j * 2 + 1] = point.y;
                // Every point goes back to the pool after its coordinates are copied, so the
                // returned arrays hold no PointF.
                pointPool.release(point);
            }
        }
        return results;
    }

    /**
     * Cached by the hash of the font name, with one size per font, so a request for a different
     * size replaces the entry. An empty name uses a fixed key. For a custom typeface, each value
     * is the larger of the default typeface's and the custom one's. Line height is
     * min(|ascent|+|descent|, fontSpacing): ascent -30, descent 8 and spacing 40 give 38.
     */
    public final TextMetrics getTextMetrics(String fontName, float fontSize) {
        int fontHash;
        if (TextUtils.isEmpty(fontName)) {
            fontHash = 1544803905;
        } else {
            fontHash = fontName.hashCode();
        }
        TextMetrics metrics = metricsCache.get(fontHash);
        if (metrics == null || metrics.fontSize != fontSize) {
            metrics = new TextMetrics();
            metrics.fontSize = fontSize;
            Typeface typeface = CoreHelper.getTTFace(fontName);
            paint.setTextSize(fontSize);
            if (typeface != null && typeface != Typeface.DEFAULT) {
                paint.setTypeface(null);
                metrics.lineHeight = Math.min(Math.abs(paint.ascent()) + Math.abs(paint.descent()), paint.getFontSpacing());
                metrics.ascent = Math.abs(paint.ascent());
            }
            paint.setTypeface(typeface);
            // The fields start at 0, so when the default branch is skipped the max simply takes
            // the typeface's own values.
            metrics.lineHeight = Math.max(metrics.lineHeight, Math.min(Math.abs(paint.ascent()) + Math.abs(paint.descent()), paint.getFontSpacing()));
            metrics.ascent = Math.max(metrics.ascent, Math.abs(paint.ascent()));
            metricsCache.put(fontHash, metrics);
        }
        return metrics;
    }

    public final void ensurePaint() {
        if (paint == null) {
            // Made once per handler, anti-aliased and white. Later calls change only its typeface
            // and size.
            paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
            paint.setColor(Color.WHITE);
        }
    }

    /**
     * The array only grows. It is zero-filled on every call so that entries past the current text
     * add nothing in the trailing loop of renderTextBitmap.
     */
    public final void ensureCharWidths(int length) {
        if (charWidths == null || charWidths.length < length) {
            charWidths = new float[length];
        }
        java.util.Arrays.fill(charWidths, 0f);
    }

    /**
     * Input is font, size, style, text, max width, and optionally a substring start and length.
     * Style bit 1 selects an ALPHA_8 bitmap and bit 4 changes the substring offset. The reply
     * reuses the parcel and returns the bitmap with the layout numbers. Returns null for null text
     * or empty bounds.
     */
    public final Object renderTextBitmap(ParcelEx data) {
        String fontName = data.readString();
        float fontSize = data.readFloat();
        int style = data.readInt();
        String text = data.readString();
        if (text == null) {
            return null;
        }
        int maxWidth = data.readInt();
        int substrLength = text.length();
        int substrStart = 0;
        if (data.dataAvail() > 0) {
            substrStart = data.readInt();
            substrLength = data.readInt();
        }
        boolean italic = (style & 1) == 1;
        boolean selected = (style & 4) == 4;
        boolean partial = substrLength != text.length();

        TextMetrics metrics = getTextMetrics(fontName, fontSize);
        int bitmapWidth = 0;
        int bitmapHeight = Math.round(metrics.lineHeight);
        paint.setTypeface(CoreHelper.getTTFace(fontName));
        paint.setTextSize(fontSize);
        textBounds.setEmpty();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        float textWidth = 0f;
        int exactWidth;
        int originLeft;
        if (partial) {
            ensureCharWidths(text.length());
            paint.getTextWidths(text, charWidths);
            for (int i = substrStart; i < substrStart + substrLength; i++) {
                textWidth += charWidths[i];
            }
            // A substring is measured by the sum of its advances, and its origin is reported as 0.
            exactWidth = Math.round(textWidth);
            originLeft = 0;
        } else {
            exactWidth = textBounds.width();
            textWidth = paint.measureText(text, 0, text.length());
            originLeft = textBounds.left;
        }
        // Leading blank: use the advance width and line height as bounds
        if (text.charAt(0) == '　' || text.charAt(0) == ' ') {
            textBounds.set(0, 0, (int) textWidth, (int) metrics.lineHeight);
            exactWidth = textBounds.width();
        }

        if (exactWidth <= 0 || textBounds.height() <= 0) {
            return null;
        }

        // Whole text is shifted by -left so the ink starts at x = 0. A substring offset starts at
        // 0 and moves left by the widths before it, or, when selected, by the widths after it.
        // With widths [5,6,7], start 1 and length 1, not selected, the offset is -5, so character
        // 1 starts at x = 0 inside a 6-wide bitmap.
        float offset = -textBounds.left;
        if (partial) {
            offset += textBounds.left;
            bitmapWidth = Math.min(maxWidth, exactWidth);
            if (selected) {
                for (int i = substrStart + substrLength; i < charWidths.length; i++) {
                    offset -= charWidths[i];
                }
            } else {
                for (int i = 0; i < substrStart; i++) {
                    if (i >= charWidths.length) {
                        break;
                    }
                    offset -= charWidths[i];
                }
            }
        } else {
            // Whole text takes the larger of its rounded advance and ink width, capped at
            // maxWidth.
            bitmapWidth = Math.min(maxWidth, Math.max(Math.round(textWidth), textBounds.width()));
        }

        Bitmap.Config config = italic ? Bitmap.Config.ALPHA_8 : Bitmap.Config.ARGB_8888;
        Bitmap result = obtainBitmap(bitmapWidth, bitmapHeight, config);
        offscreenCanvas.setBitmap(result);
        // The pooled bitmap may still hold an earlier render, so it is cleared first. The baseline
        // at |top| puts the ink top at y = 0.
        offscreenCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        offscreenCanvas.drawText(text, offset, Math.abs(textBounds.top), paint);

        // The reply holds seven values in order: bitmap width and height, origin left, bounds top,
        // exact width, bounds height, then advance width as a float.
        data.recycleAndObtain();
        data.writeInt(bitmapWidth);
        data.writeInt(bitmapHeight);
        data.writeInt(originLeft);
        data.writeInt(textBounds.top);
        data.writeInt(exactWidth);
        data.writeInt(textBounds.height());
        data.writeFloat(textWidth);
        return new Object[]{result, data.marshall()};
    }

    /**
     * Lazily creates the paint, path and measure, then clears the paths. unionPath exists only
     * when isPathOpSupported is set.
     */
    public final void resetPaths() {
        ensurePaint();
        if (path == null) {
            path = new Path();
        }
        path.reset();
        if (pathMeasure == null) {
            pathMeasure = new PathMeasure();
        }
        if (isPathOpSupported) {
            if (unionPath == null) {
                unionPath = new Path();
            }
            unionPath.reset();
        }
    }

    /**
     * evictAll sends every cached bitmap through entryRemoved, so all of them are recycled.
     */
    public synchronized void clearCache() {
        metricsCache.clear();
        bitmapCache.evictAll();
    }

    @Override
    public synchronized Object onHandleMessage(int msg, int timeout, Object obj) {
        ParcelEx data = ParcelEx.obtain();
        try {
            if (obj instanceof byte[]) {
                byte[] array = (byte[]) obj;
                ensurePaint();
                data.unmarshallAndReset(array, 0, array.length);
                if (msg == 1) {
                    String name = data.readString();
                    float fontSize = data.readFloat();
                    TextMetrics metrics = getTextMetrics(name, fontSize);
                    data.recycleAndObtain();
                    // Message 1 replies with two floats, line height then ascent.
                    data.writeFloat(metrics.lineHeight);
                    data.writeFloat(metrics.ascent);
                    return data.marshall();
                } else if (msg == 2) {
                    return renderTextBitmap(data);
                } else if (msg == 3) {
                    return buildTextContours(data);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            data.recycle();
        }
    }

    @Override
    public int getWhat() {
        return 2;
    }

    /**
     * Fields start at 0. fontSize is kept so getTextMetrics can tell when a cached entry is for
     * another size.
     */
    public static class TextMetrics {
        public float fontSize;
        public float lineHeight;
        public float ascent;

        public TextMetrics() {}
    }
}
