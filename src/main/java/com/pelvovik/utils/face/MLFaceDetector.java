/*
 * Wraps the ML Kit face detector in a blocking call. init builds a client in accurate mode with
 * all contours, no landmarks or classification, and a minimum face size of 0.01. detectFaces
 * submits a bitmap, waits on lock until the success or failure listener sets answered, then
 * returns result. result, answered and lock are shared instance fields, so each instance runs one
 * detection at a time, and after release init must run again.
 */
package com.pelvovik.utils.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

public class MLFaceDetector {

    public FaceDetector detector;

    public void init(Context context) {

        FaceDetectorOptions options =
                new FaceDetectorOptions.Builder()
                        .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                        .setContourMode(FaceDetectorOptions.CONTOUR_MODE_ALL)
                        .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_NONE)
                        .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_NONE)
                        .setMinFaceSize(0.01f)
                        .build();

        detector = FaceDetection.getClient(options);
    }


    // 结果：[0] 为人脸数，其后每 4 个依次为 left、top、right、bottom
    public int[] result = null;

    public int[] detectFaces(Bitmap bitmap) {
        // Rotation 0: the bitmap is taken as upright.
        InputImage image = InputImage.fromBitmap(bitmap, 0);
        // Cleared before submitting so a true left by the previous call cannot skip the wait.
        answered = false;
        detector.process(image)
                .addOnSuccessListener(faces -> {
                    int length = faces.size();
                    // Example: two faces give an array of 9 ints.
                    result = new int[length * 4 + 1];
                    result[0] = length;
                    for (int x = 0; x < length; x++) {
                        Face face = faces.get(x);
                        Rect rect = face.getBoundingBox();
                        result[x * 4 + 1] = rect.left;
                        result[x * 4 + 2] = rect.top;
                        result[x * 4 + 3] = rect.right;
                        result[x * 4 + 4] = rect.bottom;
                    }

                    // answered is set under the lock before notifyAll, so the waiting loop sees it
                    // when it wakes.
                    synchronized (lock) {
                        answered = true;
                        lock.notifyAll();
                    }
                })
                .addOnFailureListener(
                        e -> {
                            // On failure, result is null.
                            result = null;
                            e.toString();
                            synchronized (lock) {
                                answered = true;
                                lock.notifyAll();
                            }
                        });
        // 阻塞等待检测回调
        // A listener that already ran (the detector may answer at once) is not waited for.
        synchronized (lock) {
            // An interrupt ends the wait early and result is returned as it stands.
            try {
                while (!answered) lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public Object lock = new Object();
    public boolean answered;

    /**
     * A second call does nothing because detector is already null.
     */
    public void release() {
        if (detector != null) {
            detector.close();
            detector = null;
        }
    }
}
