/*
 * Plain stand-in for the engine's GL canvas layer (textures drawn through OpenGL ES), which is not
 * in the tree. Written from its callers: it keeps the ids, sizes and states they read; nothing is
 * uploaded or drawn (there is no GL context on the host).
 */
package com.alvaza.gles;

public abstract class BasicTexture {
    protected static final int STATE_UNLOADED = 0;
    protected static final int STATE_LOADED = 1;

    protected int mId = -1;
    protected int mState = STATE_UNLOADED;
    protected int mWidth;
    protected int mHeight;
    protected boolean mFlipVertically;
    protected boolean mFlipHorizontally;
    private boolean inFinalizer;

    public int getId() {
        return mId;
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public boolean isLoaded() {
        return mState == STATE_LOADED;
    }

    public boolean isFlippedVertically() {
        return mFlipVertically;
    }

    public void setFlipperHorizontally(boolean value) {
        mFlipHorizontally = value;
    }

    public boolean isFlippedHorizontally() {
        return mFlipHorizontally;
    }

    /**
     * Called once the canvas has set the texture up.
     */
    protected void onGLCanvas(GLCanvas canvas) {
    }

    protected boolean inFinalizer() {
        return inFinalizer;
    }

    public void recycle() {
        mState = STATE_UNLOADED;
        mId = -1;
    }

    public abstract boolean onBind(GLCanvas canvas);

    public abstract int getTarget();

    public abstract boolean isOpaque();

    public abstract void yield();

    @Override
    protected void finalize() throws Throwable {
        inFinalizer = true;
        super.finalize();
    }
}
