package com.evsalor.pancam.customer;

import com.evsalor.pancam.customer.gl.ICatchIPancamGL;

/**
 * Stand-in for the action-camera SDK's ICatchIPancamImage (the vendor SDK is not served): gives the renderer handle.
 */
public class ICatchIPancamImage {
    private ICatchIPancamGL gl;

    public ICatchIPancamGL enableGLRender(int mode) {
        if (gl == null) {
            gl = new ICatchIPancamGL();
        }
        return gl;
    }
}
