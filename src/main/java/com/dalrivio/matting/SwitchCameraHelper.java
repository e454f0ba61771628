package com.dalrivio.matting;

import android.opengl.Matrix;

import com.alvaza.gles.BasicTexture;
import com.alvaza.gles.ExtTexture;
import com.alvaza.gles.GLES20Canvas;
import com.alvaza.gles.RawTexture;
import com.alvaza.recorder.api.RecorderCore;

public class SwitchCameraHelper {
    public boolean switching;
    public int frameCountdown;
    public boolean frontFacing;
    public RawTexture cameraTexture;
    public RawTexture outputTexture;
    public int width, height;
    public GLES20Canvas canvas;

    public SwitchCameraHelper(int w, int h, GLES20Canvas canvas) {
        width = w;
        height = h;
        this.canvas = canvas;
    }

    public void onFacingChanged(boolean faceFront) {
        // Only a report of the other facing ends the switch. Repeats of the old facing are
        // ignored.
        if (switching && faceFront != frontFacing) {
            frontFacing = faceFront;
            switching = false;
            // keep substituting frames for a few more renders after the facing changed
            frameCountdown = 3;
        }
    }

    public int renderFlippedFrame(final float[] mSTMatrix) {
        if (switching || frameCountdown > 0) {
            // After the switch ends the count starts at 3. Three more calls substitute frames,
            // taking it to 2, 1 and 0, and the next call returns 0.
            frameCountdown--;
            if (outputTexture == null) {
                outputTexture = new RawTexture(width, height, false);
            }
            canvas.beginRenderTarget(outputTexture);
            // Reads cameraTexture, so captureTexture must have run before this or that texture is
            // null.
            GLES20Canvas.rotateTextureMatrix(mSTMatrix, 180);
            cameraTexture.setFlippedVertically(true);
            canvas.drawTexture(cameraTexture, mSTMatrix, 0, 0, width, height);
            canvas.endRenderTarget();
            canvas.deleteRecycledResources();

            return outputTexture.getId();
        }
        return 0;
    }

    public int renderBlankFrame() {
        if (switching || frameCountdown > 0) {
            frameCountdown--;
            if (outputTexture == null) {
                outputTexture = new RawTexture(width, height, false);
            }
            canvas.beginRenderTarget(outputTexture);
            // Clears to all-zero RGBA, so the switch shows an empty transparent frame.
            canvas.clearBuffer(new float[]{0, 0, 0, 0});
            canvas.endRenderTarget();
            canvas.deleteRecycledResources();
            return outputTexture.getId();

        }
        return 0;

    }

    public void releaseOutputTexture() {
        BasicTexture outputTexture = this.outputTexture;
        if (outputTexture != null) {
            outputTexture.recycle();
            this.outputTexture = null;
        }
    }

    public void captureTexture(float[] mSTMatrix, ExtTexture cameraTexture) {
        if (this.cameraTexture == null) {
            this.cameraTexture = new RawTexture(width, height, false);
        }
        canvas.beginRenderTarget(this.cameraTexture);
        // Resets the caller's matrix to identity, so the copy skips the camera transform and the
        // caller's array is overwritten.
        Matrix.setIdentityM(mSTMatrix, 0);
        canvas.drawTexture(cameraTexture, mSTMatrix, 0, 0, width, height);
        canvas.endRenderTarget();
        canvas.deleteRecycledResources();
    }

    public void startSwitch() {
        switching = true;
        frontFacing = RecorderCore.isFaceFront();
    }
}
