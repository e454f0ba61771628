package com.sydalix.supersteady;

import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

/**
 * Stand-in for the stabiliser SDK's renderer (native, GL; not in the tree). It stabilises
 * nothing: it hands out a surface for the decoded frames and passes each frame on to the output
 * surface as it is (posted through a canvas, there being no GL), then reports its time as rendered.
 * Like the SDK's GL texture, its reader takes frames in the format they come in: a canvas posts RGBA.
 */
public class Stab {

    public interface Callback {
        /** The surface the decoder is to draw into. */
        void onSurfaceReady(Surface surface);

        /** A frame was taken (presentation time in microseconds). */
        void onFrameRendered(long timestampUs);

        void onError(int errorCode, String errorMessage);
    }

    private final HandlerThread thread = new HandlerThread("stab");
    private ImageReader reader;

    public Stab(String workDir, String inputPath, String metaTag, float cropRatio, Surface outputSurface, Callback callback) {
        int width = 1920;
        int height = 1080;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(inputPath);
            String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (w != null && h != null) {
                width = Integer.parseInt(w);
                height = Integer.parseInt(h);
            }
        } catch (RuntimeException e) {
            callback.onError(-1, "cannot read " + inputPath);
            return;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        reader.setOnImageAvailableListener(r -> {
            Image image = r.acquireNextImage();
            if (image != null) {
                long timestampUs = image.getTimestamp() / 1000;
                image.close();
                if (outputSurface != null) {
                    outputSurface.unlockCanvasAndPost(outputSurface.lockCanvas(null));
                }
                callback.onFrameRendered(timestampUs);
            }
        }, handler);
        callback.onSurfaceReady(reader.getSurface());
    }

    public void release() {
        if (reader != null) {
            reader.close();
            reader = null;
        }
        thread.quitSafely();
    }
}
