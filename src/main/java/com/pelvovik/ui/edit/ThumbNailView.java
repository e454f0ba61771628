/*
 * Fills the view with square, centre-cropped copies of one picture laid left to right, each as
 * tall as the view, and prints the media's duration with one decimal in a dark box at the
 * bottom-right. The bitmap is decoded lazily from onDraw through thumb() and reused until the
 * media path changes; setMediaObject and fresh only trigger a redraw.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.alvaza.models.MediaObject;

import java.util.Locale;

/**
 * The strip of a picture's thumbnails in the picture-duration panel, with the current duration at
 * its end. fresh() redraws it after the duration changes.
 */
public class ThumbNailView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect src = new Rect();
    private final Rect dst = new Rect();
    private MediaObject mediaObject;
    /**
     * Cached decode for thumbPath; it is replaced when a different path is drawn.
     */
    private Bitmap thumb;
    private String thumbPath;

    public ThumbNailView(Context context) {
        this(context, null);
    }

    public ThumbNailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(11 * density);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textBgPaint.setColor(0x99000000);
    }

    /**
     * @param collage whether the media is a picture-in-picture item (shown the same way)
     */
    public void setMediaObject(boolean collage, MediaObject mediaObject) {
        this.mediaObject = mediaObject;
        fresh();
    }

    public void fresh() {
        invalidate();
    }

    private Bitmap thumb() {
        String path = mediaObject != null ? mediaObject.getMediaPath() : null;
        if (path == null) {
            return null;
        }
        if (!path.equals(thumbPath) || thumb == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // Before layout the height is 0, so the floor of 1 keeps the division valid.
            int size = Math.max(1, getHeight());
            // Downsamples by the smaller side over the view height: a 4000 by 3000 picture in a
            // 120 px tall view gives 3000 / 120 = 25; the floor of 1 covers small images and a
            // failed bounds read.
            options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / size);
            options.inJustDecodeBounds = false;
            thumb = BitmapFactory.decodeFile(path, options);
            thumbPath = path;
        }
        return thumb;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getHeight();
        Bitmap bitmap = thumb();
        if (bitmap != null && h > 0) {
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            // Centre square crop: a 400 by 300 bitmap gives a source of 50,0 to 350,300.
            src.set((bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2,
                    (bitmap.getWidth() + side) / 2, (bitmap.getHeight() + side) / 2);
            // One tile per view height; the last tile may run past the right edge and is clipped.
            for (int x = 0; x < getWidth(); x += h) {
                dst.set(x, 0, x + h, h);
                canvas.drawBitmap(bitmap, src, dst, paint);
            }
        }
        if (mediaObject != null) {
            // A duration of 2.5 prints as 2.5s; Locale.US keeps the dot as the decimal mark.
            String text = String.format(Locale.US, "%.1fs", mediaObject.getDuration());
            float textWidth = textPaint.measureText(text);
            float pad = textPaint.getTextSize() / 3;
            // The box hugs the text with a third of the text size as padding, anchored to the
            // bottom-right corner.
            canvas.drawRect(getWidth() - textWidth - 2 * pad, h - textPaint.getTextSize() - 2 * pad, getWidth(), h, textBgPaint);
            canvas.drawText(text, getWidth() - pad, h - pad * 1.5f, textPaint);
        }
    }
}
