package com.alvaza.graphics;

/** A transform of the engine's canvas, as android.graphics.Matrix. */
public class Matrix extends android.graphics.Matrix {

    public Matrix() {
        super();
    }

    public Matrix(Matrix src) {
        super(src);
    }
}
