/*
 * Wraps a GL texture id that the caller names or has generated, bound with a caller-chosen target.
 * One constructor takes a new id from the canvas's generator, while the other adopts a given id
 * and marks it static. On the first bind, parameters are set and the state becomes 1. Static
 * textures are then set to state 2 on every bind.
 */
package com.alvaza.gles;

//适用于一些直接传进来id的需求
public class ExtTexture extends BasicTexture {
    private  int target  ;
    private boolean opaque = true;
    private boolean mIsStatic;
    public ExtTexture(GLCanvas canvas , int target) {
        this.mId = canvas.getGLId().generateTexture();
        this.target = target;
    }

    public ExtTexture(GLCanvas canvas ,int target , int id) {
        this.mId = id;
        this.target = target;
        mIsStatic = true;
    }

    private void loadTexture(GLCanvas canvas) {
        canvas.setTextureParameters(this);
        onGLCanvas(canvas);
        mState = 1;
    }


    @Override
    public boolean onBind(GLCanvas canvas) {
        // When not yet loaded, texture parameters are set and the state set to 1 before the bind
        // succeeds.
        if(!isLoaded()) {
            loadTexture(canvas);
        }
        // For an adopted id this overrides the 1 set just above, on every bind.
        if(mIsStatic) {
            mState = 2;
        }
        return  true;
    }

    @Override
    public int getTarget() {
        return target;
    }

    @Override
    public boolean isOpaque() {
        return opaque;
    }

    @Override
    public void yield() {

    }

    public void setFlipperVertically(boolean value) {
        this.mFlipVertically = value;
    }

    public void setOpaque(boolean opaque) {
        this.opaque = opaque;
    }
}
