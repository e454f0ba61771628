/*
 * Turns the image upright, copies it into an even-width RGB_565 bitmap for the platform detector
 * and filters the boxes by size; its task is finished on return, while ML Kit's completes later.
 */
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (ML Kit face detector, not served by Maven Central): finds faces with Android's own
 * android.media.FaceDetector (up to 10, upright faces) at once, and boxes each as a square of twice
 * the eye distance around the point between the eyes. No landmarks, contours or classification.
 */
public class FaceDetector {
    private static final int MAX_FACES = 10;
    private final FaceDetectorOptions options;
    private boolean closed;

    FaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    public Task<List<Face>> process(InputImage image) {
        if (closed) {
            return Task.forException(new IllegalStateException("FaceDetector is closed"));
        }
        Bitmap source = image == null ? null : image.getBitmapInternal();
        if (source == null || source.isRecycled()) {
            return Task.forException(new IllegalArgumentException("No image"));
        }
        try {
            return Task.forResult(detect(source, image.getRotationDegrees()));
        } catch (RuntimeException e) {
            return Task.forException(e);
        }
    }

    private List<Face> detect(Bitmap source, int rotation) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap upright = rotation == 0 ? source
                : Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        // android.media.FaceDetector needs an RGB_565 bitmap of even width.
        int width = upright.getWidth() & ~1;
        int height = upright.getHeight();
        Bitmap rgb = Bitmap.createBitmap(Math.max(2, width), Math.max(1, height), Bitmap.Config.RGB_565);
        new Canvas(rgb).drawBitmap(upright, 0, 0, null);
        android.media.FaceDetector.Face[] found = new android.media.FaceDetector.Face[MAX_FACES];
        int count = new android.media.FaceDetector(rgb.getWidth(), rgb.getHeight(), MAX_FACES).findFaces(rgb, found);
        rgb.recycle();
        if (upright != source) {
            upright.recycle();
        }
        List<Face> faces = new ArrayList<>();
        // Example: width 640 and 0.1 give 64, so eye distance 30 (box 60) is dropped.
        float minSize = options != null ? options.getMinFaceSize() * width : 0;
        PointF mid = new PointF();
        for (int i = 0; i < count; i++) {
            android.media.FaceDetector.Face face = found[i];
            if (face == null) {
                continue;
            }
            face.getMidPoint(mid);
            float half = face.eyesDistance();
            if (half * 2 < minSize) {
                continue;
            }
            faces.add(new Face(new Rect(Math.round(mid.x - half), Math.round(mid.y - half),
                    Math.round(mid.x + half), Math.round(mid.y + half))));
        }
        return faces;
    }

    public void close() {
        closed = true;
    }
}
