package com.evsalor.pancam.customer.type;

/**
 * Stand-in for the action-camera SDK's ICatchGLColor (the vendor SDK is not served): a background colour for rendering.
 */
public class ICatchGLColor {
    public static final ICatchGLColor BLACK = new ICatchGLColor(0f, 0f, 0f, 1f);

    public final float r;
    public final float g;
    public final float b;
    public final float a;

    public ICatchGLColor(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }
}
