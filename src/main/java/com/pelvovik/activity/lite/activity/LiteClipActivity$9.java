/*
 * Turns callbacks from the thumbnail strip into actions on the owning activity. It answers queries
 * for scenes, times, ranges, cover and ending, and handles taps, load results and mute toggles. A
 * long-press drag starts in onLongBegin, which either swaps a scene back to its original media and
 * stops, or locks the menu and records the drag state in fields. The drag ends in onLongUp or
 * onLongSort, which pause playback and queue work on DraftManager that reads those fields. The
 * queued work returns to the UI thread to seek and undo the locks.
 */
package com.pelvovik.activity.lite.activity;

import android.view.View;

import com.pelvovik.R;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.RunnablePriority;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.FastFrameInterpolationHelper;
import com.pelvovik.utils.helper.VideoObHelper;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionLiteObject;

import java.util.ArrayList;
import java.util.List;

// === 顶部缩略图拖拽回调 ===
    class LiteClipActivity$9 implements ThumbNailLineGroup.OnThumbNailListener {
        /**
         * Start and end of the scene being dragged, filled in by onLongBegin.
         */
        public int[] currentRange;
        public final LiteClipActivity this$0;
        /**
         * Start time of the dragged scene when the press began; the sort task reads it.
         */
        public int dragStartTime = 0;
        /**
         * Playhead position minus dragStartTime, e.g. a scene starting at 4000 with the playhead
         * at 5200 gives 1200.
         */
        public int dragOffset = 0;

        public LiteClipActivity$9(LiteClipActivity activity) {
            this$0 = activity;
        }

        private void afterMediaRestored() {
            this$0.onMediaReplaced();
        }

        /**
         * Seeks to the target chosen in applyLongUp, then releases the media-drag and menu locks
         * set in onLongBegin.
         */
        private void afterLongUp() {
            LiteClipActivity.seekAndScroll(this$0, LiteClipActivity.getSeekTarget(this$0));
            LiteClipActivity.toggleDragMedia(this$0, true);
            LiteClipActivity.setMenuLocked(this$0, false);
        }

        /**
         * Worker part of onLongUp. It places the seek target just inside the chosen edge, e.g. a
         * range of 3000–8000 gives 3050 when isLeft and 7950 otherwise, prepares the preview there
         * and finishes on the UI thread.
         */
        private void applyLongUp(boolean isLeft) {
            int[] range = LiteClipActivity.getSceneRangeOf(this$0, LiteClipActivity.getCurrentIndex(this$0));
            if (isLeft) LiteClipActivity.setSeekTarget(this$0, 50 + range[0]);
            else LiteClipActivity.setSeekTarget(this$0, range[1] - 50);
            LiteClipActivity.preparePreview(this$0, false, Utils.intMillisToSeconds(LiteClipActivity.getSeekTarget(this$0)));
            this$0.runOnUiThread(() -> afterLongUp());
        }

        @Override
        public boolean isShowMenu() { return LiteClipActivity.findViewOf(this$0, R.id.ll_menu_fragment).getVisibility() == View.VISIBLE; }

        @Override
        public List<Scene> getSceneList() { return LiteClipActivity.getSceneListOf(this$0); }

        @Override
        public ArrayList<Float> getTimeList() { return LiteClipActivity.getActivityHelper(this$0).getTimeList(LiteClipActivity.getDataHandler(this$0)); }

        @Override
        public int getIndexStartTime(int index) {
            int[] range = LiteClipActivity.getSceneRangeOf(this$0, index);
            return range[0];
        }

        @Override
        public ThumbHorizontalScrollView getScroll() { return LiteClipActivity.getThumbScroll(this$0); }

        @Override
        public boolean onLongBegin(int index) {
            Scene scene = this$0.getCurrentScene();
            if (scene != null) {
                MediaObject mediaObject = scene.getAllMedia().get(0);
                VideoOb videoOb = VideoObHelper.getVideoOb(mediaObject);
                if (videoOb.getSrcMedia() != null) {
                    // Only the scene's first media is checked; a null result falls through to a
                    // normal drag.
                    MediaObject restoredMedia = FastFrameInterpolationHelper.restoreOriginalMedia(this$0, mediaObject);
                    if (restoredMedia != null) {
                        scene.getAllMedia().remove(mediaObject);
                        scene.getAllMedia().add(0, restoredMedia);
                        LiteClipActivity.getVirtualVideoOf(this$0).updateScene(scene);
                        // Trim positions are narrowed by 50 on each side before reapplying, e.g.
                        // 1000–6000 becomes 1050–5950.
                        int[] trimRange = this$0.getPositions();
                        trimRange[0] += 50;
                        trimRange[1] -= 50;
                        this$0.applyPositions(true, trimRange);
                        this$0.showToast(R.string.vemultitrack_cancel_fast_frame_interpolation_toast);
                        // onMediaReplaced runs 50 ms later through the UI handler, not right away.
                        LiteClipActivity.getUiHandler(this$0).postDelayed(() -> {
                            afterMediaRestored();
                        }, 50);
                        return true;
                    }
                }
            }
            LiteClipActivity.toggleDragMedia(this$0, false);
            LiteClipActivity.setMenuLocked(this$0, true);
            // These fields must be set before any sort task runs, because LiteClipActivity$9$1
            // reads them.
            currentRange = LiteClipActivity.getSceneRangeOf(this$0, index);
            dragStartTime = currentRange[0];
            dragOffset = this$0.getCurrentPosition() - dragStartTime;
            LiteClipActivity.getDataTimeLine(this$0).setHide(true);
            return false;
        }

        @Override
        public void onLongUp(boolean isLeft, int index) {
            LiteClipActivity.getAudioView(this$0).setOffsetLeft(0);
            this$0.onVideoPause();
            // The released scene becomes current before the queued task reads its range.
            LiteClipActivity.setCurrentIndex(this$0, index);
            DraftManager.getInstance().execute(new RunnablePriority(5, () -> applyLongUp(isLeft)));
            LiteClipActivity.getDataTimeLine(this$0).setHide(false);
        }

        @Override
        public void onLongSort(int from, int to) {
            this$0.onVideoPause();
            LiteClipActivity.setCurrentIndex(this$0, from);
            // Dropping on the same slot queues nothing and releases the locks directly.
            if (from == to) {
                LiteClipActivity.toggleDragMedia(this$0, true);
                LiteClipActivity.setMenuLocked(this$0, false);
                LiteClipActivity.getDataTimeLine(this$0).setHide(false);
                return;
            }
            this$0.showLoading();
            // The task captures from and to. The locks below are released at once, without waiting
            // for the task.
            DraftManager.getInstance().execute(new RunnablePriority(5, new LiteClipActivity$9$1(this, from, to)));
            LiteClipActivity.getDataTimeLine(this$0).setHide(false);
            LiteClipActivity.toggleDragMedia(this$0, true);
            LiteClipActivity.setMenuLocked(this$0, false);
        }

        @Override
        public void onSaveMediaStep(String outPath, int time) {
            LiteClipActivity.showEditStep(this$0, outPath, time);
        }

        @Override
        public void onSaveDraft(int save) {
            LiteClipActivity.markEdited(this$0, save);
        }

        @Override
        public void onSeekTo(int index) {
            LiteClipActivity.seekToStatic(this$0, index);
        }

        @Override
        public void onTransition(int index) {
            LiteClipActivity.onTransitionStatic(this$0, index);
        }

        @Override
        public void registerPositionListener(PreviewPositionListener listener) {
            this$0.registerPositionListener(listener);
        }

        @Override
        public void unregisterPositionListener(PreviewPositionListener listener) {
            this$0.unregisterPositionListener(listener);
        }

        @Override
        public void onLoad(int index, boolean success) {
            // Out-of-range indexes are ignored.
            if (index < 0 || index >= LiteClipActivity.getSceneListOf(this$0).size()) return;
            Scene scene = LiteClipActivity.getSceneListOf(this$0).get(index);
            MediaObject mediaObject = scene.getAllMedia().get(0);
            // Images get a time range of 0 to 30 * 1000; other media are reset to their full
            // intrinsic duration.
            if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                mediaObject.setTimeRange(0, 30 * 1000);
            } else {
                mediaObject.setTimeRange(0, mediaObject.getIntrinsicDuration());
            }
            // Once the scene timeline is updated, the total duration is recomputed from the
            // virtual video. The audio view is then shifted by the strip's trimmed-left length.
            LiteClipActivity.getVirtualVideoOf(this$0).updateSceneTimeline(scene, true);
            LiteClipActivity.setDuration(this$0, Utils.floatToMillis(LiteClipActivity.getVirtualVideoOf(this$0).getDuration()));
            LiteClipActivity.getAudioView(this$0).setOffsetLeft(LiteClipActivity.getThumbnailGroup(this$0).getTrimLeftLength());
        }

        @Override
        public void onScene(int index) {
            // Taps are ignored while the menu panel is visible.
            if (LiteClipActivity.lookupViewOf(this$0, R.id.ll_menu_fragment).getVisibility() == View.VISIBLE)
                return;
            this$0.onVideoPause();
            LiteClipActivity.setCurrentIndex(this$0, index);
            // A real index selects that scene and clears the data selections. For -1, edit mode 1
            // goes to onTimelineTap; otherwise the data group view is restarted and its previous
            // selection id is restored, or 0 when nothing was selected.
            if (index != -1) {
                LiteClipActivity.getDataGroupView(this$0).setIndex(-1);
                LiteClipActivity.getDataTimeLine(this$0).setIndex(-1);
                LiteClipActivity.setLastQueryTime(this$0, System.currentTimeMillis());
                LiteClipActivity.toggleDragMedia(this$0, true);
                LiteClipActivity.getThumbnailGroup(this$0).setIndex(LiteClipActivity.getCurrentIndex(this$0));
                LiteClipActivity.resetMenu(this$0);
            } else {
                if (LiteClipActivity.getDataHandler(this$0).getEditMode() == 1) {
                    LiteClipActivity.onTimelineTap(this$0);
                    return;
                }
                TimeDataInfo<Object> currentData = LiteClipActivity.getDataGroupView(this$0).getCurrentData();
                int lastSelectId = currentData != null ? currentData.getId() : 0;
                LiteClipActivity.getDataGroupView(this$0).start(LiteClipActivity.getDataHandler(this$0), null);
                LiteClipActivity.getDataGroupView(this$0).setSelectId(lastSelectId);
            }
        }

        @Override
        public boolean isCanvasCover() { return false; }

        @Override
        public MediaObject getEnding() { return LiteClipActivity.getDataHandler(this$0).getEnding(); }

        @Override
        public void onEnding() { }

        @Override
        public CaptionLiteObject getCover() { return LiteClipActivity.getDataHandler(this$0).getCover(); }

        @Override
        public void onClickCover() {  }

        @Override
        public void onMute(boolean mute) {
            // Records an edit step and stores the flag, then sets each scene's first-media mix
            // factor. Muting sets it to 0, and unmuting restores the factor saved in its VideoOb.
            LiteClipActivity.showEditStep(this$0, this$0.getString(R.string.prompt_adjust_volume), 1);
            LiteClipActivity.getDataHandler(this$0).setMute(mute);
            if (mute) {
                for (Scene scene : LiteClipActivity.getSceneListOf(this$0)) {
                    MediaObject mediaObject = scene.getAllMedia().get(0);
                    mediaObject.setMixFactor(0);
                }
            } else {
                for (Scene scene : LiteClipActivity.getSceneListOf(this$0)) {
                    MediaObject mediaObject = scene.getAllMedia().get(0);
                    VideoOb videoOb = (VideoOb) mediaObject.getTag();
                    // A media with no VideoOb tag gets one built from its path and attached, so
                    // later reads find it.
                    if (videoOb == null) {
                        videoOb = VideoOb.createVideoOb(mediaObject.getMediaPath());
                        mediaObject.setTag(videoOb);
                    }
                    mediaObject.setMixFactor(videoOb.getMixFactor());
                }
            }
            if (LiteClipActivity.getEditMenuFragment(this$0) != null)
                LiteClipActivity.getEditMenuFragment(this$0).refreshMute();
            // Scenes are cleared and the draft marked edited after every toggle, muted or not.
            this$0.clearScenes();
            onSaveDraft(1);
        }
    }
