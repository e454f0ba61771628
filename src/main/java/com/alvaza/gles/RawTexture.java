/*
 * A texture with no pixel source of its own. uploadContent generates an id and allocates RGBA
 * unsigned-byte storage at the set size. It then applies the parameters and marks the state as 1.
 * onBind never loads anything, so binding only succeeds once uploadContent has run.
 */
package com.alvaza.gles;

import android.opengl.GLES20;

/**
 * A texture backed by a raw OpenGL ES texture that is allocated by
 * {@link #uploadContent(GLCanvas)}.
 */
public class RawTexture extends BasicTexture {
    private final boolean opaque  ;

    public RawTexture(int width, int height, boolean opaque) {
        this.opaque = opaque;
        setSize(width, height);
        mFlipVertically =  false;
    }

    /**
     * Returns whether the texture is loaded, so it stays false until uploadContent has been
     * called.
     */
    @Override
    public boolean onBind(GLCanvas canvas) {
        if(isLoaded()) {
            return true;
        }
        return false;
    }

    public void uploadContent(GLCanvas canvas) {
        this.mId = canvas.getGLId().generateTexture();
        canvas.initializeTextureSize(this, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE);
        canvas.setTextureParameters(this);

        // The state is set before onGLCanvas runs.
        mState = 1;
        onGLCanvas(canvas);
    }

    @Override
    public int getTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    @Override
    public boolean isOpaque() {
        return opaque;
    }

    @Override
    public void yield() {
    }

    public void setFlippedVertically(boolean flip) {
        mFlipVertically = flip;
    }
}
