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
     * Selects the timeline item with this id (a word, MO, collage or doodle just added or picked).
     */
    void selectData(int id);

    /**
     * Start and end, in ms, of the item being edited.
     */
    int[] getTimeRange();

    /**
     * A click on the preview (container pixels) that hit no overlay.
     */
    void onClickOutside(float x, float y);
}
