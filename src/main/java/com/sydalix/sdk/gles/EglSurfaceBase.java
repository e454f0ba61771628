/*
 * Wraps one EGL surface owned by an EglCore and forwards make-current, presentation-time and
 * buffer-swap calls to it. A surface can be created only once until releaseEglSurface clears the
 * handle, after which it can be created again.
 */
package com.sydalix.sdk.gles;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

public class EglSurfaceBase {
    public EglCore eglCore;
    public EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    /**
     * -1 marks the size as unknown, and releaseEglSurface puts both values back to -1.
     */
    public int width = -1;
    public int height = -1;

    public EglSurfaceBase(EglCore eglCore) {
        this.eglCore = eglCore;
    }

    public void createWindowSurface(Object surface) {
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        eglSurface = eglCore.createWindowSurface(surface);
    }

    public void makeCurrent() {
        eglCore.makeCurrent(eglSurface);
    }

    public void releaseEglSurface() {
        eglCore.releaseSurface(eglSurface);
        eglSurface = EGL14.EGL_NO_SURFACE;
        height = -1;
        width = -1;
    }

    public void setPresentationTime(long nsecs) {
        eglCore.setPresentationTime(eglSurface, nsecs);
    }

    public boolean swapBuffers() {
        return eglCore.swapBuffers(eglSurface);
    }
}
