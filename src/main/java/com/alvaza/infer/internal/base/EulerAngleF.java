/*
 * Written from its callers for the face-inference layer, whose native part is not in the tree.
 */
package com.alvaza.infer.internal.base;

import com.alvaza.infer.entry.FaceInferenceResult;

public class EulerAngleF implements FaceInferenceResult.EulerAngle {
    private final float pitch;
    private final float yaw;
    private final float roll;

    /**
     * Reads pitch, yaw and roll from a marshalled parcel.
     */
    public EulerAngleF(byte[] data) {
        ParcelEx p = ParcelEx.obtain();
        try {
            p.unmarshallAndReset(data, 0, data.length);
            pitch = p.readFloat();
            yaw = p.readFloat();
            roll = p.readFloat();
        } finally {
            p.recycle();
        }
    }

    @Override
    public float getPitch() {
        return pitch;
    }

    @Override
    public float getYaw() {
        return yaw;
    }

    @Override
    public float getRoll() {
        return roll;
    }
}
