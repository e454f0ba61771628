/*
 * Receives playback callbacks from a PlayerControl and applies them to a MusicAlbumActivity
 * through its static accessors. On prepare it reads the preview's duration and video size, then
 * sets the aspect ratio, the seek bar maximum and the total-time text, notifies the position
 * listeners and starts playback. Each position update resolves any pending start, updates the seek
 * progress and may check the album item whose layer starts near that position. Completion rewinds
 * to zero and scrolls the album list back to its first item, and an error hides loading and shows
 * a message.
 */
package com.dalrivio.lite.demo;

import com.alvaza.PlayerControl;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.lite.R;
import com.dalrivio.lite.model.LayerInfo;
import com.dalrivio.publik.TempVideoParams;
import com.dalrivio.publik.utils.CommonStyleUtils;
import com.dalrivio.publik.utils.RecyclerUtil;
import com.dalrivio.publik.utils.Utils;

class MusicAlbumPlayerListener extends PlayerControl.PlayerListener {
    /**
     * Every callback reads and changes this activity's state; it is set once in the constructor.
     */
    private final MusicAlbumActivity activity;

    MusicAlbumPlayerListener(MusicAlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetCurrentPosition(float pos) {
        // The player reports seconds, while the start offset, the layer start times and the seek
        // bar all use milliseconds.
        int position = Utils.secondsToMs(pos);
        MusicAlbumActivity act = activity;
        // Once playback reaches the start offset while a start is pending, the pending state is
        // resolved and playback pauses. If an edit layer is flagged, it first seeks to that
        // layer's start and clears the flag.
        if (MusicAlbumActivity.isPendingStart(act) && position >= MusicAlbumActivity.getStartTimeOffset(act)) {
            MusicAlbumActivity.applyPendingStart(act, false);
            if (MusicAlbumActivity.hasEditLayer(act)) {
                act.seekTo(Utils.secondsToMs(MusicAlbumActivity.getLayerInfos(act)
                        .get(MusicAlbumActivity.getEditLayerIndex(act)).getStartTime()));
                MusicAlbumActivity.setHasEditLayer(act, false);
            }
            act.pause();
        }
        MusicAlbumActivity.setSeekProgress(act, position);
        MusicAlbumActivity.notifyPositionChanged(act, position);
        // Positions under 50 ms count as the start of playback, so the album view is refreshed
        // there.
        if (position < 50) {
            MusicAlbumActivity.refreshAlbum(act);
        }
        // Select the layer whose start time lies within 15 ms of the current position
        for (int i = 0; i < MusicAlbumActivity.getLayerInfos(act).size(); i++) {
            LayerInfo info = MusicAlbumActivity.getLayerInfos(act).get(i);
            float startTime = Utils.secondsToMs(info.getStartTime());
            // The window is strictly open: at position 1000 a layer starting at 990 matches, but
            // one at 985 does not. Only the first matching layer is checked, because the return
            // ends the loop.
            if (startTime < position + 15
                    && startTime > position - 15) {
                if (MusicAlbumActivity.getCurrentAeInfo(act) != null) {
                    MusicAlbumActivity.setPreviewWidth(act, MusicAlbumActivity.getCurrentAeInfo(act).getWidth());
                    MusicAlbumActivity.setPreviewHeight(act, MusicAlbumActivity.getCurrentAeInfo(act).getHeight());
                }
                // The refresh flag passed to the adapter is true only when both preview dimensions
                // are positive.
                if (MusicAlbumActivity.getPreviewWidth(act) > 0 && MusicAlbumActivity.getPreviewHeight(act) > 0) {
                    MusicAlbumActivity.setRefreshPending(act, true);
                } else {
                    MusicAlbumActivity.setRefreshPending(act, false);
                }
                MusicAlbumActivity.getAlbumAdapter(act).setCheckedItem(i, true, MusicAlbumActivity.isRefreshPending(act));
                MusicAlbumActivity.getAlbumAdapter(act).notifyRefresh(MusicAlbumActivity.isRefreshPending(act));
                return;
            }
        }
    }

    @Override
    public void onPlayerCompletion() {
        MusicAlbumActivity act = activity;
        act.pause();
        // Pausing before seeking leaves the player stopped at the beginning.
        act.seekTo(0);
        MusicAlbumActivity.refreshAlbum(act);
        RecyclerUtil.scrollToPosition(0, MusicAlbumActivity.getLayoutManager(act), act);
        // Each registered listener is told that the preview finished.
        for (int i = 0; i < MusicAlbumActivity.getPositionListeners(act).size(); i++) {
            MusicAlbumActivity.getPositionListeners(act).valueAt(i).onEditorPreviewComplete();
        }
    }

    @Override
    public boolean onPlayerError(int arg1, int arg2) {
        MusicAlbumActivity act = activity;
        MusicAlbumActivity.getTagValue(act);
        act.hideLoading();
        MusicAlbumActivity.showMessage(act, R.string.veliteuisdk_preview_error);
        return false;
    }

    @Override
    public void onPlayerPrepared() {
        MusicAlbumActivity act = activity;

        float duration = MusicAlbumActivity.getPreviewView(act).getDuration();
        BaseSdkEntry.setEditDuration(duration);

        // Multiplying by 1.0f makes this a float division, so 1280x720 gives about 1.78 rather
        // than 1.
        MusicAlbumActivity.setPreviewAspect(act, MusicAlbumActivity.getPreviewView(act).getVideoWidth() * 1.0f / MusicAlbumActivity.getPreviewView(act).getVideoHeight());

        // Results unused
        MusicAlbumActivity.getLogTag(act);
        MusicAlbumActivity.getPreviewAspect(act);
        MusicAlbumActivity.getPreviewView(act).getVideoWidth();
        MusicAlbumActivity.getPreviewView(act).getVideoHeight();
        MusicAlbumActivity.getPreviewFrame(act).setAspectRatio(MusicAlbumActivity.getPreviewAspect(act));

        // The same millisecond duration feeds the shared video params, the total-time text and the
        // seek bar maximum, so later seek progress values fall within that range.
        MusicAlbumActivity.setMaxDuration(act, Utils.secondsToMs(duration));
        TempVideoParams mVideoParams = TempVideoParams.getInstance();
        mVideoParams.setDuration(MusicAlbumActivity.getMaxDuration(act));
        MusicAlbumActivity.getTotalTimeText(act).setText(MusicAlbumActivity.formatPosition(act, MusicAlbumActivity.getMaxDuration(act)));
        MusicAlbumActivity.getSeekBar(act).setMax(MusicAlbumActivity.getMaxDuration(act));

        int size = MusicAlbumActivity.getPositionListeners(act).size();
        for (int i = 0; i < size; i++) {
            MusicAlbumActivity.getPositionListeners(act).valueAt(i).onEditorPrepared();
        }
        act.updateWatermark(0);
        // The words container's size is read 200 ms later on the preview frame's queue, not at
        // once.
        MusicAlbumActivity.getPreviewFrame(act).postDelayed(() -> CommonStyleUtils.setPreviewSize(MusicAlbumActivity.getWordsContainer(act).getWidth(), MusicAlbumActivity.getWordsContainer(act).getHeight()), 200);

        MusicAlbumActivity.notifyPositionChanged(act, Utils.secondsToMs(MusicAlbumActivity.getPreviewView(act).getCurrentPosition()));
        // The lottie and filter tabs both rewind to zero before playback starts.
        if (MusicAlbumActivity.getSelectedTabId(act) == R.id.rb_lottie) {
            act.seekTo(0);
        } else if (MusicAlbumActivity.getSelectedTabId(act) == R.id.rb_filter) {
            act.seekTo(0);
        }
        act.hideLoading();
        act.start();
    }
}
