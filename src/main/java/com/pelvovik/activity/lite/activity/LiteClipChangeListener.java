/*
 * Adapts edit-data change callbacks onto the LiteClip activity, reaching its views, scene list and
 * handlers through static accessors on LiteClipActivity. The main path is setSceneList. It copies
 * each new media's angle and show rect into the scene's ExtSceneParam tag while clip paths still
 * match. It then replaces the held scene list in place, resets the thumbnail strip and refreshes
 * preview and player position. The other callbacks forward playback reloads, seeks and selection
 * to the activity, restart or redraw the data-group view, and report the preview size from
 * linearContainer.
 */
package com.pelvovik.activity.lite.activity;

import android.view.View;

import com.pelvovik.R;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.List;

class LiteClipChangeListener implements EditDataHandler.OnChangeDataListener {

    /**
     * The activity whose views, lists and handlers every callback reads and changes.
     */
    private final LiteClipActivity liteActivity;

    public LiteClipChangeListener(LiteClipActivity liteActivity) {
        this.liteActivity = liteActivity;
    }


    @Override
    public void setPlaybackEnabled(boolean draft) {
        // The flag goes straight to reload; setEditState calls this with true for type 1 and false
        // for type 2.
        liteActivity.reload(draft);
    }

    @Override
    public void setSceneList(ArrayList scenes) {
        // Tags are refreshed only when both lists are the same length, so scene i of the new list
        // pairs with scene i of the old one; a different size skips straight to replacing the
        // list.
        if (LiteClipActivity.getSceneListStatic(liteActivity).size() == scenes.size()) {
            for (int i = 0; i < scenes.size(); i++) {
                Scene sceneObject = (Scene) scenes.get(i);
                // Only the first media of each scene is compared, so every scene must hold at
                // least one media or get(0) throws.
                MediaObject newObject = sceneObject.getAllMedia().get(0);
                Scene oldScene = LiteClipActivity.getSceneListStatic(liteActivity).get(i);
                MediaObject oldObject = oldScene.getAllMedia().get(0);
                // A pair with a null media is skipped without ending the loop.
                if (newObject != null && oldObject != null) {
                    //判断路径
                    boolean pathEqual = newObject.getMediaPath().equals(oldObject.getMediaPath());
                    // The first path mismatch ends the loop, so later scenes keep their existing
                    // tags; for old [a,b,c] and new [a,x,c], only index 0 is updated.
                    if (pathEqual) {
                        Object tag = sceneObject.getTag();
                        ExtSceneParam param;
                        // A tag of any other type is replaced by a fresh ExtSceneParam and is
                        // lost.
                        if (tag instanceof ExtSceneParam) {
                            param = (ExtSceneParam) tag;
                        } else {
                            //新创建
                            param = new ExtSceneParam();
                            sceneObject.setTag(param);
                        }
                        //重新设置值
                        param.setAngle(newObject.getShowAngle());
                        param.setMediaShowRectF(newObject.getShowRectF());
                    } else {
                        break;
                    }
                }
            }
        }
        // 重置 thumbnailLineGroup 的索引
        LiteClipActivity.getThumbNailLineGroup(liteActivity).setIndex(-1);
        // clear plus addAll mutates the held list rather than swapping it, so every holder of that
        // list sees the new scenes.
        LiteClipActivity.getSceneListStatic(liteActivity).clear();
        LiteClipActivity.getSceneListStatic(liteActivity).addAll(scenes);
        // Preview visibility follows whether the edit mode is 1, and in that mode the edit menu is
        // also closed.
        LiteClipActivity.updatePreviewVisibility(liteActivity, LiteClipActivity.getEditDataHandler(liteActivity).getEditMode() == 1);
        if (LiteClipActivity.getEditDataHandler(liteActivity).getEditMode() == 1) {
            LiteClipActivity.hideEditMenuStatic(liteActivity);
        }
        LiteClipActivity liteClipActivity = liteActivity;
        // The strip is rebuilt from the new scenes only after the list swap, then redrawn, and the
        // player is re-placed at the current position last.
        LiteClipActivity.getThumbNailLineGroup(liteActivity).undoReduction(scenes);
        LiteClipActivity.getThumbNailLineGroup(liteActivity).refreshView();
        LiteClipActivity.updatePlayerPositionStatic(liteClipActivity, liteClipActivity.getCurrentPosition());
    }

    /**
     * Proportion changes are ignored here.
     */
    @Override
    public void setProportion(float speed) {
    }

    @Override
    public void onCollageThumbsReady() {

    }

    @Override
    public boolean isEditable() {
        // Editing is allowed only while the menu container is GONE; both VISIBLE and INVISIBLE
        // count as not editable.
        View menuFragmentView = LiteClipActivity.findViewByResId(liteActivity, R.id.ll_menu_fragment);
        return menuFragmentView.getVisibility() == View.GONE;
    }

    @Override
    public void setEditState(int type, boolean genThumbs) {
        // With genThumbs, both data views drop their selection and playback pauses, with no
        // redraw. Otherwise duration and timelines are recomputed, the data group restarts if
        // shown, and type picks the reload: 1 reloads with true, 2 with false, any other value
        // only refreshes the video view.
        if (genThumbs) {
            LiteClipActivity.getDataGroupView(liteActivity).setIndex(-1);
            LiteClipActivity.getDataTimeLineView(liteActivity).setIndex(-1);
            liteActivity.onVideoPause();
        } else {
            liteActivity.refreshDuration();
            LiteClipActivity.refreshTimelines(liteActivity, false);
            if (LiteClipActivity.getDataGroupLayout(liteActivity).getVisibility() == View.VISIBLE) {
                LiteClipActivity.getDataGroupView(liteActivity).start(LiteClipActivity.getEditDataHandler(liteActivity), null);
            }
            if (type == 1) {
                setPlaybackEnabled(true);
            } else if (type == 2) {
                setPlaybackEnabled(false);
            } else {
                LiteClipActivity.getBinding(liteActivity).vvpVideo.refresh();
            }
        }
    }

    @Override
    public void refreshCover() {

    }

    @Override
    public void updateTimeData(TimeDataInfo info, int index) {
        // Nothing happens while the data group is hidden; a null info or negative index falls back
        // to a plain redraw instead of setting one item.
        if (LiteClipActivity.getDataGroupLayout(liteActivity).getVisibility() == View.VISIBLE) {
            if (info == null || index < 0) {
                LiteClipActivity.getDataGroupView(liteActivity).invalidate();
            } else {
                LiteClipActivity.getDataGroupView(liteActivity).setDataItem(info, index);
            }
        }
    }

    @Override
    public void notifyChanged(boolean force) {
        // The layout is null-checked before its visibility is read.
        if (LiteClipActivity.getDataGroupLayout(liteActivity) != null && LiteClipActivity.getDataGroupLayout(liteActivity).getVisibility() == View.VISIBLE) {
            if (force) {
                // A forced change restarts the data group on the UI thread and reselects the item
                // that was current, using id 0 when none was.
                liteActivity.runOnUiThread(() -> {
                    if (LiteClipActivity.getDataGroupView(liteActivity) != null) {
                        TimeDataInfo<Object> currentData = LiteClipActivity.getDataGroupView(liteActivity).getCurrentData();
                        int id = currentData != null ? currentData.getId() : 0;
                        LiteClipActivity.getDataGroupView(liteActivity).start(LiteClipActivity.getEditDataHandler(liteActivity), null);
                        LiteClipActivity.getDataGroupView(liteActivity).setSelectId(id);
                    }
                });
            } else {
                // Removing pending message 26 before sending it merges several calls made before
                // the handler runs into one update.
                LiteClipActivity.getMessageHandler(liteActivity).removeMessages(26);
                LiteClipActivity.getMessageHandler(liteActivity).sendEmptyMessage(26);
            }
        }
    }

    @Override
    public int[] getPreviewSize() {
        // Returns {width, height} of linearContainer; both are 0 before the view has been laid
        // out.
        return new int[]{LiteClipActivity.getBinding(liteActivity).linearContainer.getWidth(), LiteClipActivity.getBinding(liteActivity).linearContainer.getHeight()};
    }

    @Override
    public int getCurrentPosition() {
        return liteActivity.getCurrentPosition();
    }

    @Override
    public VirtualVideo getEditorVideo() {
        return LiteClipActivity.getEditorVideo2(liteActivity);
    }

    @Override
    public VirtualVideoView getEditor() {
        return LiteClipActivity.getBinding(liteActivity).vvpVideo;
    }

    @Override
    public void onSeekTo(int time, boolean playerStatus) {
        liteActivity.onSeekTo(time, playerStatus);
    }

    @Override
    public List getSceneList() {
        return LiteClipActivity.getSceneListStatic(liteActivity);
    }

    @Override
    public void selectById(int selectId) {
        liteActivity.selectDataById(selectId);
    }

}
