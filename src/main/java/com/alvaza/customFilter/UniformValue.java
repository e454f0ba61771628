/*
 * Holds a shader uniform value that may be bound to a time range and an interpolation mode. The
 * value is kept as a plain Object, an Integer or a float array, and the typed getters check its
 * runtime type and return a fallback instead of throwing on a mismatch. Setters return this so
 * calls can be chained after construction.
 */
package com.alvaza.customFilter;

import android.renderscript.Matrix4f;

import com.alvaza.internal.editor.modal.VisualM.AnimationInterpolation;

public final class UniformValue {
    private AnimationInterpolation interpolation;
    /**
     * An Integer, a float array, or null when built with only timeline bounds.
     */
    private Object value;
    private int timelineFrom;
    private int timelineTo;


    public UniformValue(float[] value) {
        this.interpolation = AnimationInterpolation.LINER;
        this.value = value;
    }

    public float[] getFloatArrayValue() {
        // Returns null for an Integer or unset value, so callers must check before use.
        return this.value instanceof float[] ? (float[]) this.value : null;
    }

    /**
     * Also 0 for a float array or unset value, so 0 alone does not show which case applies.
     */
    public int getIntegerValue() {
        return this.value instanceof Integer ? (Integer) this.value : 0;
    }

    public AnimationInterpolation getInterpolation() {
        // A null set through setInterpolation or a constructor is reported as LINER.
        return this.interpolation == null ? AnimationInterpolation.LINER : this.interpolation;
    }

    public Matrix4f getMat4Value() {
        if (this.value instanceof float[]) {
            float[] array = (float[]) this.value;
            // Only a 16-element array, a 4x4 matrix, converts; any other length yields null.
            return array.length != 16 ? null : new Matrix4f(array);
        } else {
            return null;
        }
    }

    /**
     * The timeline bounds stay 0 unless set by setTimeline or by a constructor that takes from and
     * to.
     */
    public int getTimelineFrom() {
        return this.timelineFrom;
    }


    public int getTimelineTo() {
        return this.timelineTo;
    }


    public Object getValue() {
        return this.value;
    }


    public UniformValue setInterpolation(AnimationInterpolation interpolation) {
        this.interpolation = interpolation;
        return this;

    }

    public UniformValue setTimeline(int timelineFrom, int timelineTo) {
        this.timelineFrom = timelineFrom;
        this.timelineTo = timelineTo;
        return this;
    }

    public UniformValue setValue(int value) {
        this.value = value;
        return this;
    }

    public UniformValue setValue(float[] value) {
        this.value = value;
        return this;
    }

    public UniformValue setValue(Matrix4f value) {
        // Stored as a float array, so getIntegerValue then returns 0 and getMat4Value builds a
        // matrix from it.
        float[] array = value.getArray();
        this.value = array;
        return this;
    }


    public UniformValue(int value) {
        this.interpolation = AnimationInterpolation.LINER;
        this.value = value;

    }

    /**
     * Leaves value null, so every typed getter returns its fallback until setValue is called.
     */
    public UniformValue(int timelineFrom, int timelineTo) {
        this.interpolation = AnimationInterpolation.LINER;
        this.timelineFrom = timelineFrom;
        this.timelineTo = timelineTo;
    }

    public UniformValue(int from, int to, int value) {
        this(from, to, AnimationInterpolation.LINER, value);
    }

    public UniformValue(int from, int to, AnimationInterpolation interpolation, int value) {
        // The default is assigned before the argument, so a null interpolation is kept and
        // replaced by LINER only in getInterpolation.
        this.interpolation = AnimationInterpolation.LINER;
        this.timelineFrom = from;
        this.timelineTo = to;
        this.interpolation = interpolation;
        this.value = value;
    }

    public UniformValue(int from, int to, float[] value) {
        this(from, to, AnimationInterpolation.LINER, value);
    }

    public UniformValue(int from, int to, AnimationInterpolation interpolation, float[] value) {
        this.interpolation = AnimationInterpolation.LINER;
        this.timelineFrom = from;
        this.timelineTo = to;
        this.interpolation = interpolation;
        this.value = value;
    }
}
