package com.pelvovik.handler;

import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.edit.DataGroupView;
import com.alvaza.models.Scene;

/**
 * Callbacks through which menu handlers drive the editor: playback, navigation, undo/redo, edit
 * actions, previews, and access to shared editor state.
 */
public interface OnMenuHandleListener {
    void stopPlay();

    void onExit();

    void onRefresh();

    void onSave();

    void onConfirm();

    void onFinish();

    void onPrevious();

    void onNext();

    void onUndo();

    void onRedo();

    void onReset();

    void onSplit();

    void onClear();

    void onBackClick();

    void startPlayback();

    void onCopy();

    void onDelete();

    void onUpdate();

    void setAlphaPreview(float alpha);

    void setMenuVisible(boolean isVisible);

    void hideMenu();

    void resumePlayback();

    float getCurrentScale();

    DataGroupView getTimelineView();

    void setPlaybackEnabled(boolean enabled);

    void refreshView();

    /**
     * Applies a scene edit; preview and currMediaIndex are passed through to the implementation.
     */
    void applySceneChange(Scene scene, boolean preview, int currMediaIndex);

    void setEditable(boolean value);

    Object getCurrent();

    Object getTagForState(boolean isHaveChange);

    /**
     * Whether a new item (sticker, subtitle) may be added at the playhead now.
     */
    boolean canAdd();

    void onItemSelected(int index);

    EditDragHandler getDragHandler();

    void setVolumePreview(float value);

    TimeDataInfo getTimeDataInfo();

    CollageInfo getCollageInfo();

    /**
     * Called before an edit panel for the current or a new item opens.
     */
    void onEditStart();

    /**
     * Called when a panel edits the main video rather than a selected item.
     */
    void onMainEdit();

    /**
     * Called after a menu panel has been shown.
     */
    void onMenuShow();

    /**
     * Drops the current selection.
     */
    void clearCurrent();

    /**
     * Separates the audio of the selected clip onto its own track, or puts it back when it was
     * separated.
     */
    void clipAction();

    /**
     * Reverses the selected clip (plays it backwards).
     */
    void flip();
}
