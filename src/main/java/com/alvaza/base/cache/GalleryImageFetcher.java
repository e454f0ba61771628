/*
 * loadImage first tries the cache's memory layer on the calling thread. On a miss it shows the
 * loading resource and hands a task to ThreadPoolUtils. The task waits while work is paused, then
 * decodes the thumbnail, stores it in the cache and posts it to the main thread. The requested map
 * ties each view to the key it last asked for, so a late result is dropped. setPauseWork and
 * setExitTasksEarly share pauseLock with the waiting tasks.
 */
package com.alvaza.base.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.alvaza.base.gallery.IImage;
import com.alvaza.base.gallery.IVideo;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads gallery thumbnails (pictures and video frames) of about width x height into ImageViews in
 * the background, through an ImageCache. While a thumbnail loads the view shows the loading image;
 * a view reused for another item meanwhile is left alone.
 */
public class GalleryImageFetcher {

    private final Context context;
    private final int width;
    private final int height;
    /**
     * Finished bitmaps are posted here because ImageViews may only be changed on the main thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Object pauseLock = new Object();
    private ImageCache cache;
    private int loadingImage;
    private boolean pauseWork;
    /**
     * volatile because it is read outside pauseLock, by background tasks and by the posted result
     * on the main thread.
     */
    private volatile boolean exitTasksEarly;
    /** The item each view was last asked to show (views are reused by lists). */
    private final Map<ImageView, String> requested = new WeakHashMap<>();

    public GalleryImageFetcher(Context context, int width, int height) {
        this.context = context.getApplicationContext();
        this.width = width;
        this.height = height;
    }

    public void addImageCache(Context context, ImageCache.ImageCacheParams params) {
        cache = new ImageCache(params);
    }

    public void setLoadingImage(int resId) {
        loadingImage = resId;
    }

    /** Pauses (true) or resumes the background decoding, e.g. while a list flings. */
    public void setPauseWork(boolean pause) {
        synchronized (pauseLock) {
            pauseWork = pause;
            if (!pause) {
                pauseLock.notifyAll();
            }
        }
    }

    /** Makes pending loads give up without decoding (when the screen goes away). */
    public void setExitTasksEarly(boolean exit) {
        exitTasksEarly = exit;
        // Resuming wakes the tasks blocked in the pause wait, so they see the flag and return at
        // once instead of staying parked.
        setPauseWork(false);
    }

    public void loadImage(Object data, ImageView view) {
        loadImage(data, view, null);
    }

    /** onLoaded runs on the main thread once the thumbnail is shown. */
    public void loadImage(final Object data, final ImageView view, final Runnable onLoaded) {
        if (data == null || view == null) {
            return;
        }
        final String key = keyOf(data);
        Bitmap cached = cache != null && key != null ? cache.getFromMemory(key) : null;
        // Recorded before the early return, so a memory hit also stops an older pending load for
        // the same view from replacing the picture.
        requested.put(view, key);
        if (cached != null) {
            view.setImageBitmap(cached);
            if (onLoaded != null) {
                onLoaded.run();
            }
            return;
        }
        if (loadingImage != 0) {
            view.setImageResource(loadingImage);
        }
        ThreadPoolUtils.execute(() -> {
            synchronized (pauseLock) {
                // Loops because wait can wake spuriously; exitTasksEarly also ends the wait, so no
                // task stays blocked once the screen is gone. An interrupt ends the task without
                // decoding.
                while (pauseWork && !exitTasksEarly) {
                    try {
                        pauseLock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
            // A null key, e.g. an item without a path, was never looked up in memory and is not
            // decoded either.
            if (exitTasksEarly || key == null) {
                return;
            }
            final Bitmap bitmap = decode(data, key);
            if (bitmap == null) {
                return;
            }
            if (cache != null) {
                cache.put(key, bitmap);
            }
            main.post(() -> {
                // Compares with the key the view asked for last. If a list row was reused for item
                // B while A's decode was still running, A's bitmap is dropped here but stays
                // cached for later.
                if (!exitTasksEarly && key.equals(requested.get(view))) {
                    view.setImageBitmap(bitmap);
                    if (onLoaded != null) {
                        onLoaded.run();
                    }
                }
            });
        });
    }

    /**
     * Gallery items, videos included since IVideo extends IImage, are keyed by file path. The same
     * key names the memory entry and, hashed, the disk file.
     */
    private static String keyOf(Object data) {
        if (data instanceof IImage) {
            return ((IImage) data).getDataPath();
        }
        return data.toString();
    }

    private Bitmap decode(Object data, String path) {
        if (cache != null) {
            File file = cache.getDiskFile(path);
            // A thumbnail written earlier by ImageCache.put is reused as is; if it cannot be
            // decoded, the source is read again.
            if (file.exists()) {
                Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (b != null) {
                    return b;
                }
            }
        }
        if (data instanceof IVideo) {
            MediaMetadataRetriever r = new MediaMetadataRetriever();
            try {
                r.setDataSource(path);
                // Takes the frame at time 0; the retriever is released in finally whether this
                // worked or threw.
                Bitmap frame = r.getFrameAtTime(0);
                return frame == null ? null : scale(frame);
            } catch (RuntimeException e) {
                return null;
            } finally {
                try {
                    r.release();
                } catch (Exception ignored) {
                }
            }
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        int sample = 1;
        // Doubles the sample size while halving once more still leaves both sides at least width x
        // height. For example, a 4000x3000 photo for 300x300 stops at 8 (500x375), since 16 would
        // give 250x187. A non-positive size decodes at full size.
        while (width > 0 && height > 0
                && o.outWidth / (sample * 2) >= width && o.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        o.inJustDecodeBounds = false;
        o.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, o);
    }

    private Bitmap scale(Bitmap src) {
        if (width <= 0 || height <= 0 || (src.getWidth() <= width && src.getHeight() <= height)) {
            return src;
        }
        // The larger ratio makes the result cover width x height on both sides; e.g. a 1920x1080
        // frame for 300x300 gives s=0.278 and 533x300.
        float s = Math.max(width / (float) src.getWidth(), height / (float) src.getHeight());
        Bitmap out = Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * s)),
                Math.max(1, Math.round(src.getHeight() * s)), true);
        // createScaledBitmap may return the source itself, so the source is recycled only when a
        // new bitmap replaced it.
        if (out != src) {
            src.recycle();
        }
        return out;
    }

    /** The cache file of path's thumbnail (null without a cache). */
    public String getImageCacheFilePath(String path) {
        return cache == null || path == null ? null : cache.getDiskFile(path).getAbsolutePath();
    }

    /** Thumbnails are written as they are made; nothing is pending. */
    public void flushCache() {
    }

    public void cleanUpCache() {
        if (cache != null) {
            cache.clearMemory();
        }
    }
}
