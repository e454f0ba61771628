/*
 * Plain stand-in for the engine's GL canvas layer (textures drawn through OpenGL ES), which is not
 * in the tree. Written from its callers: it keeps the ids, sizes and states they read; nothing is
 * uploaded or drawn (there is no GL context on the host).
 */
package com.alvaza.gles;

import android.opengl.Matrix;

import java.util.ArrayDeque;
import java.util.Deque;

public class GLES20Canvas implements GLCanvas {
    private final GLId glId = new GLId();
    private final Deque<RawTexture> targets = new ArrayDeque<>();
    private int width;
    private int height;

    /**
     * Rotates a 4x4 texture matrix about the texture's centre by degrees.
     */
    public static void rotateTextureMatrix(float[] matrix, int degrees) {
        if (degrees % 360 == 0) {
            return;
        }
        Matrix.translateM(matrix, 0, 0.5f, 0.5f, 0f);
        Matrix.rotateM(matrix, 0, degrees, 0f, 0f, 1f);
        Matrix.translateM(matrix, 0, -0.5f, -0.5f, 0f);
    }

    @Override
    public GLId getGLId() {
        return glId;
    }

    @Override
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public void setTextureParameters(BasicTexture texture) {
    }

    @Override
    public void initializeTextureSize(BasicTexture texture, int format, int type) {
    }

    @Override
    public void beginRenderTarget(RawTexture texture) {
        if (texture != null && !texture.isLoaded()) {
            texture.uploadContent(this);
        }
        targets.push(texture);
    }

    @Override
    public void endRenderTarget() {
        if (!targets.isEmpty()) {
            targets.pop();
        }
    }

    @Override
    public void clearBuffer(float[] argb) {
    }

    @Override
    public void drawTexture(BasicTexture texture, float[] matrix, int x, int y, int width, int height) {
        if (texture != null) {
            texture.onBind(this);
        }
    }

    @Override
    public void deleteRecycledResources() {
    }
}
