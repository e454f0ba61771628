/*
 * Declares the callbacks an edit menu sends to its host, one method per menu action such as copy,
 * split, undo or timeline locking.
 */
package com.pelvovik.activity.lite.listener;

public interface OnLiteEditMenuListener {

    void onCancel();

    void onDelete();

    void onCopy();

    void onMusic();

    /**
     * The only callback with an argument, passing a float value from the menu.
     */
    void onMenuValueChanged(float value);
    void onSoundEffect();


    void onRedo();

    void onVolume();
    
     void onPlantedPoint();

    void onMirrorHorizontal();
    void onExtractMusic();

    void onVoiceChange();

    void onAudio();

    void onDilute();



     void onSplit();
     void onEqualizer();



     void onCrop();

     void onNoise();

    void onRotate();


    void onSpeed();

    void onMirrorVertical();

    void onBackToSubMenu();

    void onCurveSpeed();

    void onMute();

    void onPausePlayback();

    void onUndo();

    void onUnlockTimeline();

    void onLockTimeline();

    void onReleaseTimelineLock();

}
