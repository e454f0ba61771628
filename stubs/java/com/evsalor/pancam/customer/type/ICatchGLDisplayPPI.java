package com.evsalor.pancam.customer.type;

/**
 * Stand-in for the action-camera SDK's ICatchGLDisplayPPI (the vendor SDK is not served): the screen's pixel density.
 */
public class ICatchGLDisplayPPI {
    public final float xdpi;
    public final float ydpi;

    public ICatchGLDisplayPPI(float xdpi, float ydpi) {
        this.xdpi = xdpi;
        this.ydpi = ydpi;
    }
}
