package com.pelvovik.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.alvaza.VirtualVideo;
import com.pelvovik.listener.CoverCallback;

/**
 * Covers drawn from a VirtualVideo of their own: the callback fills it (scenes, preview data),
 * one frame is taken and the VirtualVideo is released. Run these off the UI thread.
 */
public class CoverUtils {
    /**
     * Long side of a cover given only by its aspect ratio.
     */
    private static final int COVER_SIZE = 720;

    /**
     * The frame at timeSec, width x height; null when no frame could be taken.
     */
    public static Bitmap createCoverBitmap(Context context, int width, int height, float timeSec, CoverCallback callback) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        VirtualVideo video = new VirtualVideo();
        try {
            video.setPreviewAspectRatio(width * 1.0f / height);
            if (callback != null) {
                callback.onCoverReady(video);
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (video.getSnapshot(context, Math.max(0, timeSec), bitmap, true)) {
                return bitmap;
            }
            bitmap.recycle();
            return null;
        } finally {
            video.release();
        }
    }

    /**
     * The first frame, width x height.
     */
    public static Bitmap createCover(Context context, int width, int height, CoverCallback callback) {
        return createCoverBitmap(context, width, height, 0, callback);
    }

    /**
     * The frame at position (ms), width x height.
     */
    public static Bitmap getCover(Context context, int width, int height, int position, CoverCallback callback) {
        return createCoverBitmap(context, width, height, Utils.intMillisToSeconds(position), callback);
    }

    /**
     * The frame at timeSec for the aspect ratio (width / height), saved as JPEG at path; the path,
     * or null when nothing was written.
     */
    public static String createCover(Context context, float aspectRatio, float timeSec, String path, CoverCallback callback) {
        if (aspectRatio <= 0 || path == null) {
            return null;
        }
        int width = aspectRatio >= 1 ? COVER_SIZE : Math.round(COVER_SIZE * aspectRatio);
        int height = aspectRatio >= 1 ? Math.round(COVER_SIZE / aspectRatio) : COVER_SIZE;
        Bitmap bitmap = createCoverBitmap(context, Math.max(1, width), Math.max(1, height), timeSec, callback);
        if (bitmap == null) {
            return null;
        }
        boolean saved = BitmapUtils.saveBitmap(bitmap, path, false);
        bitmap.recycle();
        return saved ? path : null;
    }

    /**
     * As above, saved to a new temp file.
     */
    public static String createCover(Context context, float aspectRatio, float timeSec, CoverCallback callback) {
        return createCover(context, aspectRatio, timeSec, PathUtils.createTempPath("cover", "jpg"), callback);
    }

    /**
     * As above, saved where covers are kept (not cleared with the temp files).
     */
    public static String exportCover(Context context, float aspectRatio, float timeSec, CoverCallback callback) {
        return createCover(context, aspectRatio, timeSec, PathUtils.createVirtualCoverPath(), callback);
    }
}
