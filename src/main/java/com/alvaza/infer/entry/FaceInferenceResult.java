/*
 * Written from its callers for the face-inference layer, whose native part is not in the tree.
 */
package com.alvaza.infer.entry;

import android.graphics.RectF;

/**
 * The faces found in one frame: their landmarks, orientation and bounds.
 */
public interface FaceInferenceResult {

    int getNumFace();

    int getNumLandmark(int faceIndex);

    FaceLandmarkPoint3D getLandmarkPoint(int faceIndex, int pointIndex);

    EulerAngle getEulerAngles(int faceIndex);

    RectF getFaceRect(int faceIndex);

    /**
     * One face landmark, in the frame's coordinates (z is depth).
     */
    interface FaceLandmarkPoint3D {

        float getX();

        float getY();

        float getZ();
    }

    /**
     * A face's orientation, in degrees.
     */
    interface EulerAngle {

        float getPitch();

        float getYaw();

        float getRoll();
    }
}
