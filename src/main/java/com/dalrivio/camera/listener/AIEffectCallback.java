/*
 * Lets a listener hear when the first preview frame has been rendered.
 */
package com.dalrivio.camera.listener;

public interface AIEffectCallback {

    /**
     * 第一帧渲染完成回调
     */
    void onFirstFrame();
}
