/*
 * Written from its callers for the face-inference layer, whose native part is not in the tree.
 */
package com.alvaza.infer.internal.base;

import com.alvaza.infer.entry.FaceInferenceResult;

public class Point3DF implements FaceInferenceResult.FaceLandmarkPoint3D {
    public float x;
    public float y;
    public float z;

    public Point3DF(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Reads x, y and z from a marshalled parcel.
     */
    public Point3DF(byte[] data) {
        ParcelEx p = ParcelEx.obtain();
        try {
            p.unmarshallAndReset(data, 0, data.length);
            x = p.readFloat();
            y = p.readFloat();
            z = p.readFloat();
        } finally {
            p.recycle();
        }
    }

    public void set(Point3DF other) {
        x = other.x;
        y = other.y;
        z = other.z;
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    @Override
    public float getZ() {
        return z;
    }

    @Override
    public String toString() {
        return "Point3DF(" + x + ", " + y + ", " + z + ")";
    }
}
