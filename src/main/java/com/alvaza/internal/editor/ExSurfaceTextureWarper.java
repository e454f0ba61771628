package com.alvaza.internal.editor;

import android.graphics.SurfaceTexture;

/** A SurfaceTexture the renderer latches frames from. */
public interface ExSurfaceTextureWarper {

    SurfaceTexture getSurfaceTexture();

    void setDefaultTransformMatrix(boolean useDefault);

    void setOnFrameAvailableListener(SurfaceTexture.OnFrameAvailableListener listener);
}
