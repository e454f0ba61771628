package com.pelvovik.listener;

import android.view.View;
import android.widget.ImageView;

import com.alvaza.models.Scene;
import com.pelvovik.model.CollageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the preview contract with scene selection, trimming, ratio changes and editing state.
 * Lists are raw types, so callers cast the elements.
 */
public interface VideoHandlerListener extends BaseVideoHandlerListener {

    void updateSceneList(ArrayList list);

    Scene getCurrentScene();

    void onSceneChanged();

    boolean isPreviewPlaying();

    void onRatioChanged(float f);

    ImageView getPreviewImageView();

    void setInputText(String input);

    void selectScene(int index);

    int getSceneNum();

    void updateTimeline();

    void updateSceneText(int position, String text);

    boolean changeProportion(float numT, float denT);

    List getSelectedList();

    /**
     * Pass the same indexes that getSelectedIndexes reports, together with the sync flag.
     */
    void setSelectedIndexes(boolean sync, int[] selectedIndexes);

    int[] getSelectedIndexes();

    void onSceneClick(int index);

    boolean isEditing();

    void setStepMode(boolean isStep);

    void onTrim(int in, int out, int type);

    int getCurrentIndex();

    boolean checkPosition(int pos);

    void setEditEnabled(boolean b);

    /**
     * Length of the whole edit, in milliseconds.
     */
    int getDuration();

    /**
     * Plays start..end (milliseconds); index -1 keeps the current scene.
     */
    void playRange(int index, int start, int end);

    /**
     * [start, end] of the selected scene on the timeline, in milliseconds.
     */
    int[] getCurrentSceneRange();

    /**
     * After an item's data changed: refreshTimeline redraws the timeline; range, when not null,
     * is the [start, end] to trim to, otherwise the duration is recounted.
     */
    void refreshPlayer(boolean refreshTimeline, int[] range);

    /**
     * Selects the timeline item with this id; -1 clears the selection.
     */
    void selectDataById(int id);

    List<CollageInfo> getCollageList();

    int getTransitionIndex();

    void onVideoStart();

    boolean canAddAt(int position);

    void updateIcon(int id, String icon);

    void setColorPicking(boolean picking);

    void reload(boolean rebuild);

    void refreshSound();

    void refreshSound(boolean seek);

    void onTrackChanged();

    void onImageSelected(String path);

    void onDataChanged();

    void applyTransitions(ArrayList transitionList);

    void setLoopPlay(boolean loop);

    void refreshTimeline(boolean isInit);

    void refreshScene();

    void onFilterRenamed(int id, String name);

    boolean isBindScene();

    boolean canEdit();

    View getTipView();

    void saveEffect();

    void applyAdjust(boolean cancel);
}
