/*
 * Produces a segmentation mask for a bitmap in one of two modes chosen by setGreenMatting.
 * Green-screen keying runs on the calling thread, through GreenMattingExecutor or the built-in
 * chromaKey fallback. Person segmentation uses an ML Kit selfie segmenter, whose result arrives
 * later through Task listeners. setGreenMatting must run before segment, because it creates the
 * segmenter or executor that segment uses. The init flag records whether the executor has been
 * initialized, so initialization happens on the first green-screen call and release frees only an
 * initialized executor.
 */
package com.dalrivio.lite.demo.matting.analyzer.engine.segmentation;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.Segmentation;
import com.google.mlkit.vision.segmentation.SegmentationMask;
import com.google.mlkit.vision.segmentation.Segmenter;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;
import com.alvaza.utils.GreenMattingExecutor;
import com.dalrivio.lite.demo.matting.analyzer.engine.SegmentationEngine;
import com.dalrivio.lite.demo.matting.analyzer.listener.OnEngineSegmentationListener;

import java.nio.ByteBuffer;

public class MLKitSegmentationEngine extends SegmentationEngine {
    public Segmenter segmenter;
    public GreenMattingExecutor greenMattingExecutor;

    /**
     * 是否是绿幕抠图
     */
    public boolean greenMatting = false;

    /**
     * True once greenMattingExecutor.initialize has run with the first frame's size;
     * setGreenMatting and release clear it.
     */
    public boolean init = false;

    /**
     * Builds a new mask bitmap. A pixel becomes fully transparent when its red, green and blue
     * each lie within tolerance of the key colour; otherwise it becomes white and keeps its
     * original alpha. For example, a pixel whose green differs from the key by 60 stays visible as
     * white.
     */
    public static Bitmap chromaKey(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        final int greenScreenColor = 0xFF14AE1C;
        final int tolerance = 50; // 调整此值以获取更好的效果

        int gR = Color.red(greenScreenColor);
        int gG = Color.green(greenScreenColor);
        int gB = Color.blue(greenScreenColor);

        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            int R = Color.red(color);
            int G = Color.green(color);
            int B = Color.blue(color);

            int diffR = Math.abs(R - gR);
            int diffG = Math.abs(G - gG);
            int diffB = Math.abs(B - gB);

            if (diffR <= tolerance && diffG <= tolerance && diffB <= tolerance) {
                pixels[i] = 0x00000000;
            } else {
                pixels[i] = Color.argb(Color.alpha(color), 255, 255, 255);
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void segment(Bitmap bitmap, OnEngineSegmentationListener listener, int type) {
        // Green-screen results are produced synchronously and are always delivered as a bitmap,
        // whatever type is.
        if (greenMatting) {
            Bitmap segmentationMaskBitmap;
            if (greenMattingExecutor != null) {
                // The executor is initialized only once, sized by the first bitmap it receives
                // after setGreenMatting.
                if (!init) {
                    init = true;
                    greenMattingExecutor.initialize(bitmap.getWidth(), bitmap.getHeight());
                }
                segmentationMaskBitmap = greenMattingExecutor.processBitmap(bitmap);
            } else {
                segmentationMaskBitmap = chromaKey(bitmap);
            }
            listener.onSuccess(segmentationMaskBitmap);
            return;
        }
        // Rotation 0 means the bitmap is taken as already upright.
        InputImage image = InputImage.fromBitmap(bitmap, 0);
        Task<SegmentationMask> result =
                segmenter.process(image);
        // Task listeners run after segmentation finishes, so segment returns before the listener
        // is called.
        result.addOnSuccessListener(
                        segmentationMask -> {
                            // With type 1 the mask's float buffer and size are handed over
                            // directly; any other value converts the mask with maskToBitmap.
                            if (type == 1) {
                                listener.onSuccess(segmentationMask.getBuffer(), segmentationMask.getWidth(), segmentationMask.getHeight());
                            } else {
                                Bitmap segmentationMaskBitmap = maskToBitmap(segmentationMask);
                                listener.onSuccess(segmentationMaskBitmap);
                            }
                        })
                .addOnFailureListener(
                        e -> {
                            listener.onFail("");
                        });
    }

    @Override
    public void setGreenMatting(boolean greenMatting) {
        this.greenMatting = greenMatting;
        // Clearing init makes the next green-screen call initialize the new executor.
        init = false;
        if (greenMatting) {
            greenMattingExecutor = new GreenMattingExecutor();
        } else {
            // STREAM_MODE is meant for consecutive video frames. enableRawSizeMask returns the
            // mask at the model's output size, so its width and height can differ from the
            // bitmap's.
            SelfieSegmenterOptions options =
                    new SelfieSegmenterOptions.Builder()
                            .setDetectorMode(SelfieSegmenterOptions.STREAM_MODE)
                            .enableRawSizeMask()
                            .build();

            segmenter = Segmentation.getClient(options);
        }
    }

    @Override
    public void release() {
        if (segmenter != null) {
            segmenter.close();
            segmenter = null;
        }
        if (greenMattingExecutor != null) {
            if (init) {
                init = false;
                greenMattingExecutor.release();
            }
            greenMattingExecutor = null;
        }
    }

    /**
     * Reads one float confidence per pixel with relative getFloat calls, which advance the buffer
     * position. Each value becomes a white pixel with alpha equal to the confidence times 255; for
     * example, 0.5 gives alpha 127 because the cast truncates. The buffer must hold width times
     * height floats from its current position.
     */
    public final Bitmap maskToBitmap(SegmentationMask segmentationMask) {
        ByteBuffer buffer = segmentationMask.getBuffer();
        int width = segmentationMask.getWidth();
        int height = segmentationMask.getHeight();
        int[] pixels = new int[width * height];

        for (int i = 0; i < width * height; i++) {
            float alpha = buffer.getFloat();
            pixels[i] = Color.argb((int) (alpha * 255), 255, 255, 255);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

}
