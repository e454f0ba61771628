/*
 * Plain stand-in for the engine's GL canvas layer (textures drawn through OpenGL ES), which is not
 * in the tree. Written from its callers: it keeps the ids, sizes and states they read; nothing is
 * uploaded or drawn (there is no GL context on the host).
 */
package com.alvaza.gles;

import android.graphics.Bitmap;
import android.opengl.GLES20;

/**
 * A texture whose content is a bitmap the subclass makes on demand.
 */
public abstract class UploadedTexture extends BasicTexture {
    private final boolean hasBorder;
    private boolean opaque = true;

    protected UploadedTexture() {
        this(false);
    }

    protected UploadedTexture(boolean hasBorder) {
        this.hasBorder = hasBorder;
    }

    public boolean hasBorder() {
        return hasBorder;
    }

    public void setOpaque(boolean opaque) {
        this.opaque = opaque;
    }

    @Override
    public boolean isOpaque() {
        return opaque;
    }

    @Override
    public int getTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    @Override
    public boolean onBind(GLCanvas canvas) {
        if (!isLoaded()) {
            Bitmap bitmap = onGetBitmap();
            if (bitmap == null) {
                return false;
            }
            if (mWidth == 0 || mHeight == 0) {
                setSize(bitmap.getWidth(), bitmap.getHeight());
            }
            mId = canvas.getGLId().generateTexture();
            canvas.setTextureParameters(this);
            mState = STATE_LOADED;
            onGLCanvas(canvas);
            onFreeBitmap(bitmap);
        }
        return true;
    }

    @Override
    public void yield() {
    }

    public abstract Bitmap onGetBitmap();

    public abstract void onFreeBitmap(Bitmap bitmap);
}
