/*
 * Turns a clip's reverse segmentation on or off. segmentReverse switches it off at once when it is
 * on. Otherwise it grabs a still from the media on a pool thread (readFrame), asks AnalyzerManager
 * for a person mask, cuts that mask out of a copy of the still and saves the copy as a PNG. The
 * path, segment state and blending are then set on the main thread, where finish closes the
 * dialog, redraws the preview and reports to the callback.
 */
package com.pelvovik.utils.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.alvaza.BaseVirtual;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.pelvovik.R;
import com.pelvovik.listener.ILoading;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.model.VideoOb;
import com.pelvovik.utils.BitmapUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;

/**
 * "Reverse" person segmentation: the media's picture with the person cut out, which the preview
 * draws in place of the media (segment 2). A second call turns it off again.
 */
public class SegmentReverseHelper {
    /**
     * Longest side the picture is segmented at.
     */
    private static final int MAX_SIZE = 1280;

    public interface Callback {
        /**
         * On the UI thread; false when no person could be cut out.
         */
        void onResult(boolean result);
    }

    /**
     * Null media or listener report false straight away on the caller's thread; switching off also
     * reports synchronously, with true.
     */
    public static void segmentReverse(MediaObject media, VideoHandlerListener listener, ILoading loading, Callback callback) {
        if (media == null || listener == null) {
            if (callback != null) callback.onResult(false);
            return;
        }
        Context context = listener.getContainer().getContext();
        VideoOb videoOb = VideoObHelper.getVideoOb(media);
        if (videoOb.getSegment() == 2) {
            videoOb.setSegment(0);
            Utils.showAlertResId(context, R.string.edit_segment_revoke);
            listener.onSeekTo(listener.getCurrentPosition(), false);
            if (callback != null) callback.onResult(true);
            return;
        }
        if (loading != null) {
            loading.showDialog(context.getString(R.string.edit_segment_revserse_loading));
        }
        // Bound to the main looper, so every state change and callback after the background work
        // runs on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        ThreadPoolUtils.execute(() -> {
            Bitmap frame = readFrame(media);
            if (frame == null) {
                handler.post(() -> finish(listener, loading, callback, false));
                return;
            }
            AnalyzerManager.getInstance().extraBitmap(frame, mask -> {
                String path = null;
                if (mask != null) {
                    // A mutable ARGB_8888 copy, so a Canvas can draw on it and it can hold
                    // transparency; the frame itself stays as read.
                    Bitmap result = frame.copy(Bitmap.Config.ARGB_8888, true);
                    Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                    // DST_OUT keeps the copy only where the mask is transparent, so the masked
                    // area is cut away; the destination rect stretches the mask to the copy's
                    // size, whatever size the mask comes back at.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                    new Canvas(result).drawBitmap(mask, null, new Rect(0, 0, result.getWidth(), result.getHeight()), paint);
                    // Not a temp-file prefix: the draft keeps using the picture.
                    path = PathUtils.createTempPath("Segment_reverse", "png");
                    // A failed save counts as no result: nothing on the clip changes and the
                    // callback gets false.
                    if (!BitmapUtils.saveBitmap(result, path, true)) {
                        path = null;
                    }
                    result.recycle();
                }
                final String reversePath = path;
                handler.post(() -> {
                    if (reversePath != null) {
                        videoOb.setSegmentReversePath(reversePath);
                        videoOb.setSegment(2);
                        media.setBlendEnabled(true);
                    }
                    finish(listener, loading, callback, reversePath != null);
                });
            });
        });
    }

    /**
     * Closes the loading dialog, seeks to the current position again only on success so the
     * preview shows the new state, then reports the result.
     */
    private static void finish(VideoHandlerListener listener, ILoading loading, Callback callback, boolean result) {
        if (loading != null) {
            loading.dismiss2();
        }
        if (result) {
            listener.onSeekTo(listener.getCurrentPosition(), false);
        }
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * A still picture as it is (scaled down), a video's frame at its trim start.
     */
    private static Bitmap readFrame(MediaObject media) {
        String path = media.getMediaPath();
        if (media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE && !media.isMotionImage()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            // Doubles the sample until the longer side fits MAX_SIZE: a 4000 x 3000 picture tries
            // 1 and 2, then decodes at sample 4 to about 1000 x 750.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeFile(path, options);
        }
        int width = media.getWidth(), height = media.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        // Scales down but never up: 1920 x 1080 gives a scale of 1280 / 1920 and a 1280 x 720
        // bitmap, while 640 x 480 stays as it is; each side is kept at least one pixel.
        float scale = Math.min(1f, MAX_SIZE * 1f / Math.max(width, height));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), Bitmap.Config.ARGB_8888);
        // The snapshot fills the bitmap at the trim start; when it fails, the bitmap is recycled
        // and no frame is returned.
        if (BaseVirtual.getSnapShot(path, media.getTrimStart(), bitmap)) {
            return bitmap;
        }
        bitmap.recycle();
        return null;
    }
}
