package com.pelvovik.activity.lite.listener;

/**
 * One callback per edit-menu action. Implementers must provide every method, even those a given
 * menu never triggers.
 */
public interface OnLiteEditMenuListener {

    void onCancel();

    void onDelete();

    void onCopy();

    void onConfirm();

    void onMenuValueChanged(float value);
    void onSettings();


    void onRedo();

    void onBatchEdit();
    
     void onDivider();

    void onFlip();
    void onEdit();

    void onReplace();

    void onFlash();

    void onFade();



     void onAdjust();
     void onComic();



     void onCrop();

     void onAdd();

    void onRatio();


    void onSpeed();

    void onFollow();

    void onOrientation();

    void onMore();

}
