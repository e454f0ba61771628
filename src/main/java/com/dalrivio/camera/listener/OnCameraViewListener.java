package com.dalrivio.camera.listener;

/**
 * Receives the new size whenever the display area of the camera view changes.
 */
public interface OnCameraViewListener {

    /**
     * 在显示区域尺寸大小变化时回调
     *
     * @param width  宽度
     * @param height 高度
     */
    void onSizeChanged(int width, int height);
}
