package com.pelvovik.listener;

import android.widget.ImageView;

import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the preview contract with scene selection, trimming, ratio changes and editing state.
 * Lists are raw types, so callers cast the elements.
 */
public interface VideoHandlerListener extends BaseVideoHandlerListener {

    void setTransitionList(ArrayList list);

    Scene getCurrentScene();

    void onTrackChanged();

    void setPreviewAspectRatio(float f);

    ImageView getTipView();

    void onImageSelected(String input);

    void selectScene(int index);

    int getSceneNum();

    void onDataChanged();

    void updateIcon(int position, String text);

    /**
     * Hit-tests a tap at x, y on the preview and selects what lies there; true when something
     * took the tap.
     */
    boolean onClickOutside(float x, float y);

    List getCollageList();

    /**
     * Pass the same range that getCurrentSceneRange reports, together with the sync flag.
     */
    void refreshPlayer(boolean sync, int[] selectedIndexes);

    int[] getCurrentSceneRange();

    boolean canEdit();

    void playRange(int in, int out, int type);

    int getTransitionIndex();

    boolean canAddAt(int pos);

    void setEditEnabled(boolean b);

    /**
     * Starts playback from the current position.
     */
    void onVideoStart();

    /**
     * Length of the whole edit, in milliseconds.
     */
    int getDuration();

    /**
     * Selects the timeline item with this id; -1 clears the selection.
     */
    void selectDataById(int id);

    void setColorPicking(boolean picking);

    void reload(boolean rebuild);

    void refreshSound();

    void refreshSound(boolean seek);


    void setLoopPlay(boolean loop);

    void refreshTimeline(boolean isInit);

    void refreshScene();

    void onFilterRenamed(int id, String name);

    boolean isBindScene();

    void saveEffect();

    void applyAdjust(boolean cancel);

    /**
     * Start and end, in ms, of the item being edited.
     */
    int[] getTimeRange();


    /**
     * An effect with this filter id was applied under the given name.
     */
    void onEffectApplied(int filterId, String name);
}
