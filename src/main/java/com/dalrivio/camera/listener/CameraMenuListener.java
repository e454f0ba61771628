/*
 * Contract between the camera menu UI and whatever drives recording. On top of the music callbacks
 * it inherits, it adds recording control (start, pause, stop, undo, delete, reset), camera
 * switching and flash, speed, countdown, music, beauty level and AI-effect changes. It also offers
 * duration and progress queries, and exposes the GL touch view and touch handling.
 */
package com.dalrivio.camera.listener;

import android.view.MotionEvent;

import com.dalrivio.camera.fragment.MusicCallback;
import com.dalrivio.camera.ui.GlTouchView;

public interface CameraMenuListener extends MusicCallback {
    void onComplete();

    void onStartRecord();

    /**
     * 是否正在录制视频
     */
    boolean isRecording();

    /**
     * 停止录制
     */
    void onPauseRecord();

    int getDuration();

    int getProgress();

    void switchCamera();

    /**
     * 相机闪关灯
     */
    void onFlashToggle();

    /**
     * 返回
     */
    void onCancel();

    void setSpeed(double speed);

    void onUndo();

    GlTouchView getTouchView();

    boolean onTouchEvent(MotionEvent event);

    /**
     * 退出录制界面
     */
    void hideMenu();

    /**
     * 重置录制进度
     */
    void resetRecording();

    void setCountdown(int countdown);

    void onDelete();

    void onRecordStop();

    void onAIEffectChanged();

    void setMusicEnabled(boolean enabled);

    void setBeautyLevel(int level);

    int getMaxDuration();
}
