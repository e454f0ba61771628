/*
 * Plain stand-in for the engine's GL canvas layer (textures drawn through OpenGL ES), which is not
 * in the tree. Written from its callers: it keeps the ids, sizes and states they read; nothing is
 * uploaded or drawn (there is no GL context on the host).
 */
package com.alvaza.gles;

public interface GLCanvas {

    GLId getGLId();

    void setSize(int width, int height);

    void setTextureParameters(BasicTexture texture);

    void initializeTextureSize(BasicTexture texture, int format, int type);

    void beginRenderTarget(RawTexture texture);

    void endRenderTarget();

    void clearBuffer(float[] argb);

    void drawTexture(BasicTexture texture, float[] matrix, int x, int y, int width, int height);

    void deleteRecycledResources();
}
