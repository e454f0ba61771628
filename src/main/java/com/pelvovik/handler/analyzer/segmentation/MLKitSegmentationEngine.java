/*
 * Wraps ML Kit selfie segmentation behind the SegmentationEngine contract. init builds a
 * stream-mode segmenter, and segment runs it asynchronously on a bitmap. segment reports either
 * the raw float mask buffer or a white bitmap whose alpha follows each pixel's confidence. release
 * closes the client, so segment only works between init and release and otherwise fails at once
 * with "no_init".
 */
package com.pelvovik.handler.analyzer.segmentation;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.Segmentation;
import com.google.mlkit.vision.segmentation.SegmentationMask;
import com.google.mlkit.vision.segmentation.Segmenter;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;
import com.pelvovik.handler.analyzer.SegmentationEngine;
import com.pelvovik.listener.OnEngineSegmentationListener;

import java.nio.ByteBuffer;

public class MLKitSegmentationEngine extends SegmentationEngine {
    public Segmenter segmenter;

    @Override
    public void init() {
        // Because the raw-size mask is enabled, the mask's width and height can differ from the
        // bitmap's, so callers should use the dimensions passed to onSuccess.
        SelfieSegmenterOptions options = new SelfieSegmenterOptions.Builder()
                .setDetectorMode(SelfieSegmenterOptions.STREAM_MODE)
                .enableRawSizeMask()  // Enable raw size mask
                .build();
        segmenter = Segmentation.getClient(options);
    }

    @Override
    public void segment(Bitmap resizedBitmap, OnEngineSegmentationListener segmentationListener, int returnType) {
        if (segmenter == null) {
            segmentationListener.onFail("no_init");
            return;
        }
        // Rotation 0 means the bitmap is taken as already upright.
        InputImage inputImage = InputImage.fromBitmap(resizedBitmap, 0);
        Task<SegmentationMask> task = segmenter.process(inputImage);
        task.addOnSuccessListener(mask -> {
            // returnType 1 hands back the mask's float buffer with its size; any other value
            // converts the mask to a bitmap first.
            if (returnType == 1) {
                segmentationListener.onSuccess(mask.getBuffer(), mask.getWidth(), mask.getHeight());
            } else {
                Bitmap bitmap = maskToBitmap(mask);
                segmentationListener.onSuccess(bitmap);
            }
        });
        task.addOnFailureListener(e -> segmentationListener.onFail(""));
    }

    @Override
    public void release() {
        if (segmenter != null) {
            segmenter.close();
            // Clearing the field makes a later segment call take the "no_init" branch instead of
            // using a closed client.
            segmenter = null;
        }
    }

    /**
     * Reads width*height floats in order from the buffer's current position, one per pixel, and
     * turns confidence into alpha on white; for example, confidence 0.5 gives alpha 127 because
     * the cast truncates 127.5.
     */
    public final Bitmap maskToBitmap(SegmentationMask mask) {
        ByteBuffer buffer = mask.getBuffer();
        int width = mask.getWidth();
        int height = mask.getHeight();
        int[] colors = new int[width * height];
        for (int i = 0; i < colors.length; i++) {
            float confidence = buffer.getFloat();
            int alpha = (int) (255 * confidence);
            colors[i] = Color.argb(alpha, 255, 255, 255);
        }
        return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
    }
}
