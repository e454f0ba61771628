/*
 * Plain stand-in for the engine's GL canvas layer (textures drawn through OpenGL ES), which is not
 * in the tree. Written from its callers: it keeps the ids, sizes and states they read; nothing is
 * uploaded or drawn (there is no GL context on the host).
 */
package com.alvaza.gles;

/**
 * Hands out texture ids.
 */
public class GLId {
    private int next = 1;

    public synchronized int generateTexture() {
        return next++;
    }
}
