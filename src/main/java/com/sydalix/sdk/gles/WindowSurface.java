/*
 * Creates an EGL window surface for an Android Surface on construction, and release frees the EGL
 * surface and, if asked, the Surface as well.
 */
package com.sydalix.sdk.gles;

import android.view.Surface;

public class WindowSurface extends EglSurfaceBase {
    public Surface surface;
    public boolean releaseSurfaceOnRelease;


    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurfaceOnRelease) {
        super(eglCore);
        createWindowSurface(surface);
        this.surface = surface;
        this.releaseSurfaceOnRelease = releaseSurfaceOnRelease;
    }

    public void release() {
        releaseEglSurface();
        if (surface != null) {
            if (releaseSurfaceOnRelease)
                surface.release();
            // Nulling the reference makes a second release skip the Surface.
            surface = null;
        }
    }
}
