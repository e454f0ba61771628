package com.sr.uisdk.utils;

import androidx.annotation.NonNull;

/**
 * A width and height that Utils.fixOutputSize fits to the encoder in place.
 */
public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void set(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @NonNull
    @Override
    public String toString() {
        return width + "x" + height;
    }
}
