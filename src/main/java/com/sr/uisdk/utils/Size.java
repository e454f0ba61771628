package com.sr.uisdk.utils;

import androidx.annotation.NonNull;

/**
 * A width (a) and height (b) that Utils.fixOutputSize fits to the encoder in place.
 */
public class Size {
    public int a;
    public int b;

    public Size(int width, int height) {
        this.a = width;
        this.b = height;
    }

    public int a() {
        return a;
    }

    public int b() {
        return b;
    }

    public void c(int width, int height) {
        this.a = width;
        this.b = height;
    }

    public int getWidth() {
        return a;
    }

    public int getHeight() {
        return b;
    }

    @NonNull
    @Override
    public String toString() {
        return a + "x" + b;
    }
}
