/*
 * Forwards EditDataHandler change events to the edit activity, turning each callback into reads or
 * updates of the activity's preview, scene list, timeline views and message handler. Most methods
 * only delegate; setSceneList and setEditState hold the ordering logic. Several methods wrap view
 * work in runOnUiThread, so that work runs on the UI thread whichever thread calls them. Handler
 * messages are always removed before being re-sent, which merges repeated requests into one.
 */
package com.pelvovik.activity;

import android.view.View;

import com.pelvovik.R;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

class EditChangeListener implements EditDataHandler.OnChangeDataListener {

    public final AbstractEditActivity editActivity;

    public EditChangeListener(AbstractEditActivity editActivity) {
        this.editActivity = editActivity;
    }

    @Override
    public int[] getPreviewSize() {
        // The size is read from the preview container at call time, so before layout both values
        // can be 0.
        return new int[]{AbstractEditActivity.getPreviewContainer(editActivity).getWidth(), AbstractEditActivity.getPreviewContainer(editActivity).getHeight()};
    }

    @Override
    public int getCurrentPosition() {
        return editActivity.getCurrentPosition();
    }

    @Override
    public VirtualVideoView getEditor() {
        return AbstractEditActivity.getVideoView(editActivity);
    }

    @Override
    public VirtualVideo getEditorVideo() {
        return AbstractEditActivity.getVirtualVideo(editActivity);
    }


    @Override
    public List getSceneList() {
        return AbstractEditActivity.getSceneList(editActivity);
    }

    @Override
    public void onSeekTo(int time, boolean show) {
        editActivity.onSeekTo(time, show);
    }

    @Override
    public void selectById(int time) {
        editActivity.selectDataById(time);
    }

    @Override
    public void setPlaybackEnabled(boolean value) {
        editActivity.setEditEnabled(value);
    }

    @Override
    public void setProportion(float value) {
        // Playback is paused before the progress factor changes. The ratio menu is synced only if
        // its fragment exists, and it uses the handler's proportion rather than the value passed
        // in.
        editActivity.onVideoPause();
        AbstractEditActivity.setProgressFactor(editActivity, value);
        if (AbstractEditActivity.getEditMenuFragment(editActivity) != null) {
            AbstractEditActivity.getEditMenuFragment(editActivity).selectRatio(AbstractEditActivity.getEditDataHandler(editActivity).getProportion());
        }
    }

    @Override
    public void setSceneList(ArrayList list) {
        // Both lock flags are read from the drag view before the scene list is replaced.
        boolean lockSceneSize = AbstractEditActivity.getDragMediaView(editActivity).isLockSize();
        boolean lockSceneAngle = AbstractEditActivity.getDragMediaView(editActivity).isLockAngle();
        // syncScenes runs only when the old and new lists have the same size and at least one lock
        // is on. For example, replacing 3 scenes with 4 skips it. It must run before the clear
        // below, because it still needs the old list's contents.
        if (AbstractEditActivity.getSceneList(editActivity).size() == list.size() && (lockSceneSize || lockSceneAngle)) {
            AbstractEditActivity.getActivityHelper(editActivity).syncScenes(list, AbstractEditActivity.getSceneList(editActivity), lockSceneSize, lockSceneAngle, AbstractEditActivity.getDragSceneHandler(editActivity));
        }
        // The contents are replaced in place, so every holder of the activity's list object,
        // including the other listeners' getters, sees the new scenes.
        AbstractEditActivity.getSceneList(editActivity).clear();
        AbstractEditActivity.getSceneList(editActivity).addAll(list);
        // Display mode 1 decides both the flag passed to updateSceneMode and whether the scene
        // view is refreshed.
        boolean changeMode = AbstractEditActivity.getEditDataHandler(editActivity).getDisplayMode() == 1;
        AbstractEditActivity.updateSceneMode(editActivity, changeMode);
        if (AbstractEditActivity.getEditDataHandler(editActivity).getDisplayMode() == 1) {
            AbstractEditActivity.refreshSceneView(editActivity);
        }
        AbstractEditActivity.getThumbLineGroup(editActivity).undoReduction(list);
        AbstractEditActivity.getThumbLineGroup(editActivity).refreshView();
        // Seeking to the current position applies the changed scenes at the time already being
        // shown.
        AbstractEditActivity.seekToPosition(editActivity, editActivity.getCurrentPosition());
        // Removing any pending message 34 before sending a new one 100 ms later merges rapid calls
        // into one. For example, three calls 50 ms apart yield a single message 100 ms after the
        // last call.
        AbstractEditActivity.getHandler(editActivity).removeMessages(34);
        AbstractEditActivity.getHandler(editActivity).sendEmptyMessageDelayed(34, 100);
    }

    @Override
    public boolean isEditable() {
        // Editing is allowed only while the menu fragment container is GONE; both VISIBLE and
        // INVISIBLE count as not editable.
        return editActivity.findViewCast(R.id.ll_menu_fragment).getVisibility() == View.GONE;
    }

    @Override
    public void setEditState(int mode, boolean first) {
        // On the first call the selection is cleared: both views get index -1 and the range is set
        // to -1, 0, -1, then playback pauses.
        if (first) {
            AbstractEditActivity.getDataGroupView(editActivity).setIndex(-1);
            AbstractEditActivity.getDataTimeLineView(editActivity).setIndex(-1);
            AbstractEditActivity.updateRange(editActivity, -1, 0, -1);
            editActivity.onVideoPause();
        } else {
            // Later calls refresh the duration and turn seeking off. The data group view is
            // restarted only while the linear layout is visible.
            AbstractEditActivity.refreshDuration(editActivity);
            AbstractEditActivity.setSeekEnabled(editActivity, false);
            if (AbstractEditActivity.getLinearLayout(editActivity).getVisibility() == View.VISIBLE) {
                AbstractEditActivity.getDataGroupView(editActivity).start(AbstractEditActivity.getEditDataHandler(editActivity), null);
            }
            // Mode 1 sets the speed from the handler's proportion and then enables playback, and
            // mode 2 disables playback. Any other mode only refreshes the video view and leaves
            // playback as it is.
            if (mode == 1) {
                AbstractEditActivity.setSpeed(editActivity, AbstractEditActivity.getEditDataHandler(editActivity).getProportion());
                // This calls the listener's own setPlaybackEnabled, which forwards to the activity.
                setPlaybackEnabled(true);
            } else if (mode == 2) {
                setPlaybackEnabled(false);
            } else {
                AbstractEditActivity.getVideoView(editActivity).refresh();
            }
            // In display mode 6 the same merged message 34 is scheduled as in setSceneList.
            if (AbstractEditActivity.getEditDataHandler(editActivity).getDisplayMode() == 6) {
                AbstractEditActivity.getHandler(editActivity).removeMessages(34);
                AbstractEditActivity.getHandler(editActivity).sendEmptyMessageDelayed(34, 100);
            }
        }
    }

    @Override
    public void updateTimeData(TimeDataInfo value, int index) {
        if (AbstractEditActivity.getLinearLayout(editActivity).getVisibility() == View.VISIBLE) {
            // A non-null item with an index of 0 or more updates that single entry; a null item or
            // a negative index redraws the whole view instead. When the layout is hidden, nothing
            // happens.
            if (value != null && index >= 0) {
                AbstractEditActivity.getDataGroupView(editActivity).setDataItem(value, index);
            } else {
                AbstractEditActivity.getDataGroupView(editActivity).invalidate();
            }
        }
    }

    @Override
    public void onCollageThumbsReady() {
        // This acts only when the data group view exists and the display mode is 5. The invalidate
        // is posted with runOnUiThread, so this callback may be called from any thread.
        if (AbstractEditActivity.getDataGroupView(editActivity) != null && AbstractEditActivity.getEditDataHandler(editActivity).getDisplayMode() == 5) {
            editActivity.runOnUiThread(() -> {
                AbstractEditActivity.getDataGroupView(editActivity).invalidate();
            });
        }
    }

    @Override
    public void refreshCover() {
        // The cover refresh is sent as message 29, replacing any pending one. Nothing is sent
        // until both the thumb line group and the handler exist.
        if (AbstractEditActivity.getThumbLineGroup(editActivity) != null && AbstractEditActivity.getHandler(editActivity) != null) {
            AbstractEditActivity.getHandler(editActivity).removeMessages(29);
            AbstractEditActivity.getHandler(editActivity).sendEmptyMessage(29);
        }
    }

    @Override
    public void notifyChanged(boolean start) {
        // The null check keeps early notifications, sent before the views exist, from failing;
        // notifications are also ignored while the layout is hidden.
        if (AbstractEditActivity.getLinearLayout(editActivity) != null && AbstractEditActivity.getLinearLayout(editActivity).getVisibility() == View.VISIBLE) {
            if (start) {
                editActivity.runOnUiThread(() -> {
                    // The total duration is re-read from the video view and converted with
                    // MiscUtils.s2ms before the data view restarts.
                    AbstractEditActivity.setTotalDuration(editActivity, MiscUtils.s2ms(AbstractEditActivity.getVideoView(editActivity).getDuration()));
                    if (AbstractEditActivity.getDataGroupView(editActivity) != null) {
                        // The selected item's id is saved before start and set again afterwards,
                        // so the view reselects the same item. If nothing is selected, id 0 is
                        // set.
                        TimeDataInfo tdi = AbstractEditActivity.getDataGroupView(editActivity).getCurrentData();
                        int id = tdi != null ? tdi.getId() : 0;
                        AbstractEditActivity.getDataGroupView(editActivity).start(AbstractEditActivity.getEditDataHandler(editActivity), null);
                        AbstractEditActivity.getDataGroupView(editActivity).setSelectId(id);
                    }
                });
            } else {
                // A non-start notification becomes message 28, with any pending one removed first.
                AbstractEditActivity.getHandler(editActivity).removeMessages(28);
                AbstractEditActivity.getHandler(editActivity).sendEmptyMessage(28);
            }
        }
    }
}
