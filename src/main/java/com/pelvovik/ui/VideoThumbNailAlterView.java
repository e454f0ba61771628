package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.alvaza.VirtualVideo;

/**
 * A strip of thumbnails across the view's width, taken from a VirtualVideo at even steps over
 * its duration. Each thumbnail is as high as the view and as wide as the video's aspect ratio
 * makes it; the last one is cut at the right edge.
 */
public class VideoThumbNailAlterView extends View {
    private final Object lock = new Object();
    private final Rect dst = new Rect();
    private Bitmap[] thumbs = new Bitmap[0];
    private VirtualVideo virtualVideo;
    private float aspectRatio = 1f;
    private int generation;

    public VideoThumbNailAlterView(Context context) {
        super(context);
    }

    public VideoThumbNailAlterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The video to take thumbnails from and its width / height; setStartThumb takes them.
     */
    public void setVirtualVideo(float aspectRatio, VirtualVideo virtualVideo) {
        this.aspectRatio = aspectRatio > 0 ? aspectRatio : 1f;
        this.virtualVideo = virtualVideo;
    }

    /**
     * Takes the thumbnails on a thread of its own and redraws as each one arrives. Waits for
     * the first layout when the view has no size yet.
     */
    public void setStartThumb() {
        if (getWidth() == 0 || getHeight() == 0) {
            post(this::setStartThumb);
            return;
        }
        final VirtualVideo video = virtualVideo;
        if (video == null) {
            return;
        }
        final int height = getHeight();
        final int width = Math.max(1, Math.round(height * aspectRatio));
        final int count = (int) Math.ceil(getWidth() * 1.0 / width);
        final int current;
        synchronized (lock) {
            current = ++generation;
            thumbs = new Bitmap[count];
        }
        new Thread(() -> {
            float duration = video.getDuration();
            for (int i = 0; i < count; i++) {
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                float time = count > 1 ? duration * i / count : 0;
                boolean ok = video.getSnapshot(getContext(), time, bitmap, true);
                synchronized (lock) {
                    if (current != generation || !ok) {
                        bitmap.recycle();
                        if (current != generation) {
                            return;
                        }
                        continue;
                    }
                    thumbs[i] = bitmap;
                }
                postInvalidate();
            }
        }, "VideoThumbNail").start();
    }

    /**
     * Drops the thumbnails (and any still being taken).
     */
    public void recycle() {
        synchronized (lock) {
            generation++;
            for (Bitmap bitmap : thumbs) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            thumbs = new Bitmap[0];
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            int height = getHeight();
            int width = Math.max(1, Math.round(height * aspectRatio));
            for (int i = 0; i < thumbs.length; i++) {
                Bitmap bitmap = thumbs[i];
                if (bitmap != null && !bitmap.isRecycled()) {
                    dst.set(i * width, 0, (i + 1) * width, height);
                    canvas.drawBitmap(bitmap, null, dst, null);
                }
            }
        }
    }
}
