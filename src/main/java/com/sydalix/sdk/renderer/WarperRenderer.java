/*
 * Thin wrapper over a native warper handle from kd_mobile. The constructor creates the handle,
 * configure passes a config string, render draws a texture with a projection mode and a matrix,
 * and release frees the handle.
 */
package com.sydalix.sdk.renderer;

public class WarperRenderer {

    private static native long nativeInit();
    private static native int nativeConfigure(long handle, String jWarpConfig);
    private static native int nativeDestroy(long handle);
    private static native int nativeRender(long handle, int textureId, int projectMode, float[] mvpMatrix);

    static {
        System.loadLibrary("kd_mobile");
    }

    public long nativeHandle = 0L;

    public WarperRenderer() {
        nativeHandle = nativeInit();
    }

    public void configure(String warpConfig) {
        // Each method does nothing once release has zeroed the handle, and the native return codes
        // are discarded.
        if (nativeHandle == 0L)
            return;
        nativeConfigure(nativeHandle, warpConfig);
    }

    public void release() {
        if (nativeHandle == 0L)
            return;
        nativeDestroy(nativeHandle);
        nativeHandle = 0L;
    }

    public void render(int textureId, int projectMode, float[] mvpMatrix) {
        if (nativeHandle == 0L)
            return;
        nativeRender(nativeHandle, textureId, projectMode, mvpMatrix);
    }
}
