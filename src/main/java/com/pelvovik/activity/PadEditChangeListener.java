/*
 * Connects the edit data handler to the activity. Handler calls about edit state, seeking,
 * proportion, time data, scene replacement and cover refresh become view updates and player
 * actions on the owner. The getters expose the editor view, virtual video, scene list and preview
 * size. setSceneList carries locked size and angle over from the old scenes before replacing the
 * list.
 */
package com.pelvovik.activity;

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

class PadEditChangeListener implements EditDataHandler.OnChangeDataListener {
    public final PadEditActivity owner;

    public PadEditChangeListener(final PadEditActivity activity) {
        owner = activity;
    }

    /**
     * Always returns true. When the menu container is visible, it first closes the submenu, hides
     * the fragment, clears the timeline selection and remaps the menu to the current display mode,
     * so editing starts from a closed menu.
     */
    @Override
    public boolean isEditable() {
        if (owner.findViewCast(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
            owner.menuFragment.closeSubMenu();
            PadEditActivity.hideMenuFragment(owner);
            owner.dataTimeLineView.setIndex(-1);
            owner.subMenuView.setSelected(false);
            owner.menuFragment.mapMenuType(owner.dataHandler.getDisplayMode());
        }
        return true;
    }

    @Override
    public void setEditState(int state, boolean seeking) {
        // While seeking, both selections are cleared and playback pauses. Otherwise state 1
        // reloads with true, state 2 reloads with false, and any other value only refreshes the
        // video view.
        if (seeking) {
            owner.dataGroupView.setIndex(-1);
            owner.dataTimeLineView.setIndex(-1);
            PadEditActivity.setSelectedIndices(owner, -1, -1);
            owner.onVideoPause();
        } else {
            owner.updateTimeText();
            PadEditActivity.setTimelineEnabled(owner, false);
            if (owner.keyframeLayout.getVisibility() == View.VISIBLE) {
                owner.dataGroupView.start(owner.dataHandler, null);
            }
            if (state == 1) {
                setPlaybackEnabled(true);
            } else if (state == 2) {
                setPlaybackEnabled(false);
            } else {
                owner.videoView.refresh();
            }
        }
    }

    @Override
    public void setPlaybackEnabled(boolean seekFinished) {
        owner.reload(seekFinished);
    }

    @Override
    public void selectById(int id) {
        owner.selectDataById(id);
    }

    @Override
    public void onSeekTo(int position, boolean seekEnded) {
        owner.onSeekTo(position, seekEnded);
    }

    @Override
    public void onCollageThumbsReady() {
        // Redraws only in display mode 5. The call goes through runOnUiThread, so this may be
        // called from any thread.
        if (owner.dataGroupView != null && owner.dataHandler.getDisplayMode() == 5) {
            owner.runOnUiThread(new Runnable() {
                public void run() {
                    owner.dataGroupView.invalidate();
                }
            });
        }
    }

    @Override
    public int getCurrentPosition() {
        return owner.getCurrentPosition();
    }

    @Override
    public void setProportion(float spd) {
        // Playback pauses before the ratio is applied. The menu then shows the proportion read
        // back from the data handler, not spd itself.
        owner.onVideoPause();
        PadEditActivity.applyProportion(owner, spd);
        if (owner.menuFragment != null) {
            owner.menuFragment.selectRatio(owner.dataHandler.getProportion());
        }
    }

    @Override
    public void updateTimeData(TimeDataInfo info, int index) {
        if (owner.keyframeLayout.getVisibility() == View.VISIBLE) {
            // A non-null info with a non-negative index updates one item; anything else redraws
            // the whole view.
            if (info != null && index >= 0) {
                owner.dataGroupView.setDataItem(info, index);
            } else {
                owner.dataGroupView.invalidate();
            }
        }
    }

    @Override
    public VirtualVideoView getEditor() {
        return owner.videoView;
    }

    @Override
    public VirtualVideo getEditorVideo() {
        return owner.virtualVideo;
    }

    @Override
    public List getSceneList() {
        return PadEditActivity.getSceneList(owner);
    }

    @Override
    public void setSceneList(ArrayList medias) {
        boolean lockSize = PadEditActivity.getDragMediaView(owner).isLockSize();
        boolean lockAngle = PadEditActivity.getDragMediaView(owner).isLockAngle();

        // The carry-over runs only when the scene count is unchanged and size or angle is locked.
        // Scenes are paired by index and compared through the first media object of each.
        if (PadEditActivity.getSceneList(owner).size() == medias.size() && (lockSize || lockAngle)) {
            for (int i = 0; i < medias.size(); i++) {
                Scene scene = (Scene) medias.get(i);
                MediaObject newMedia = scene.getAllMedia().get(0);

                Scene oldScene = (Scene) PadEditActivity.getSceneList(owner).get(i);
                MediaObject oldMedia = oldScene.getAllMedia().get(0);

                // If either media object is null, that pair is skipped and the loop goes on to the
                // next index.
                if (null != newMedia && null != oldMedia) {
                    // stop at the first scene whose media no longer matches
                    if (!newMedia.getMediaPath().equals(oldMedia.getMediaPath())) {
                        break;
                    }

                    ExtSceneParam extSceneParam;
                    // An existing ExtSceneParam tag is reused; otherwise a new one is attached. It
                    // first records the new media's own angle and rect, and the lock branches
                    // below then overwrite these values.
                    if (scene.getTag() instanceof ExtSceneParam) {
                        extSceneParam = (ExtSceneParam) scene.getTag();
                    } else {
                        extSceneParam = new ExtSceneParam();
                        scene.setTag(extSceneParam);
                    }
                    extSceneParam.setAngle(newMedia.getShowAngle());
                    extSceneParam.setMediaShowRectF(newMedia.getShowRectF());

                    if (lockSize) {
                        newMedia.setShowRectF(oldMedia.getShowRectF());
                        if (newMedia.getAnimGroupList() != null && newMedia.getAnimGroupList().size() > 0) {
                            // With animation groups present, the drag rect is updated from the new
                            // media's angle and the old rect; either way the old rect ends up on
                            // the new media before refresh.
                            PadEditActivity.callUpdateDragRect(owner, newMedia.getAngle(), oldMedia.getShowRectF());
                        } else {
                            newMedia.setShowRectF(oldMedia.getShowRectF());
                        }
                        newMedia.refresh();
                        extSceneParam.setMediaShowRectF(oldMedia.getShowRectF());
                    }
                    if (lockAngle) {
                        newMedia.setShowAngle(oldMedia.getShowAngle());
                        extSceneParam.setAngle(oldMedia.getShowAngle());

                        MediaObject bg = scene.getBackground();
                        // The background turns with the media only when it exists and bgBlur is
                        // not -1.
                        if (extSceneParam.getBgBlur() != -1.f && bg != null) {
                            bg.setShowAngle(oldMedia.getShowAngle());
                        }
                    }
                }
            }
        }

        // The list is cleared and refilled in place, so holders of the same list object see the
        // new scenes. This runs whether or not any lock applied.
        PadEditActivity.getSceneList(owner).clear();
        PadEditActivity.getSceneList(owner).addAll(medias);

        // Preview mode is on exactly when the display mode is 1, and only that mode updates the
        // timeline.
        PadEditActivity.callSetPreviewMode(owner, owner.dataHandler.getDisplayMode() == 1);

        if (owner.dataHandler.getDisplayMode() == 1) {
            PadEditActivity.callUpdateTimeline(owner);
        }
        owner.thumbNailGroup.undoReduction(medias);
    }


    @Override
    public void notifyChanged(boolean seekFinished) {
        if (owner.keyframeLayout != null && owner.keyframeLayout.getVisibility() == View.VISIBLE) {
            owner.dataGroupView.start(owner.dataHandler, null);
        }
    }

    @Override
    public int[] getPreviewSize() {
        return new int[]{PadEditActivity.getDragContainer(owner).getWidth(), PadEditActivity.getDragContainer(owner).getHeight()};
    }

    @Override
    public void refreshCover() {
        if (owner.thumbNailGroup != null) {
            // Removing message 29 before sending it collapses repeated requests into one pending
            // refresh.
            PadEditActivity.getMainHandler(owner).removeMessages(29);
            PadEditActivity.getMainHandler(owner).sendEmptyMessage(29);
        }
    }

}
