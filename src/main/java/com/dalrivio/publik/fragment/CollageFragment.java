/*
 * Manages overlay media ("collages") laid over the edited video: a picked file becomes a
 * MediaObject placed in the preview, gets a timeline segment, and can be trimmed, replaced,
 * deleted, committed or discarded. Picks arrive through the gallery callbacks or onActivityResult
 * and go to importMedia, then placeNewMedia, which builds or reuses currentInfo and posts
 * MSG_FINISH_IMPORT so applyPendingChanges runs later on the handler's looper. A right click while
 * locked commits the placed media through addDefaultSubInfo; the left click removes the
 * in-progress collage, finishes it, or asks before discarding. Shared state is currentInfo,
 * mediaObject and the locked, adding, collagePlaying, subtitleMode and importing flags, and most
 * mutating methods pass currentInfo to both CollageManager and the EditUndoHandler collage cache.
 */
package com.dalrivio.publik.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.VisualFilterConfig;
import com.dalrivio.publik.R;
import com.dalrivio.publik.SelectMediaActivity2;
import com.dalrivio.publik.TempVideoParams;
import com.dalrivio.publik.listener.ExitListener;
import com.pelvovik.model.CollageInfo;
import com.dalrivio.publik.mvp.model.ImportModel;
import com.dalrivio.publik.ui.DragMediaView;
import com.dalrivio.publik.ui.SubInfo;
import com.dalrivio.publik.undo.handler.EditUndoHandler;
import com.dalrivio.publik.undo.listener.IUndoReductionListener;
import com.dalrivio.publik.utils.CollageManager;
import com.pelvovik.utils.SysAlertDialog;
import com.dalrivio.publik.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The editing state used here without a declaration (currentInfo, mediaObject, model, adapter,
 * timelineLines, editorHandler, previewLayout and the mode flags) is inherited from
 * CollageBaseFragment; this class coordinates it.
 */
public class CollageFragment extends CollageBaseFragment implements IWindowFocusChangedCallback, IUndoReductionListener {
    /**
     * Message codes handled by messageHandler: MSG_FINISH_IMPORT ends an import, and
     * MSG_REFRESH_TIMELINE re-syncs the timeline and the list adapter.
     */
    public final int MSG_FINISH_IMPORT = 120;
    public final int MSG_REFRESH_TIMELINE = 121;

    /**
     * Set by importMedia so a second import request is ignored until MSG_FINISH_IMPORT is handled
     * or placeNewMedia returns early.
     */
    public boolean importing = false;

    /**
     * onListUpdated receives the model list when the user confirms in onRightClick; onDiscard is
     * called when leaving without saving.
     */
    public interface CallBack {
        void onListUpdated(List data);

        void onDiscard();

        void onFinish();
    }

    public DataCallback dataCallback;

    /**
     * Receives a new ArrayList copied from the model after a collage is committed, so changes to
     * that list do not alter the model's list.
     */
    public interface DataCallback {
        void onDataChanged(ArrayList dataList);

    }

    public ExitListener exitListener;

    /**
     * Returned as the video callback. A null path opens the media selector with request code 300,
     * whose result comes back through onActivityResult. Otherwise the path is resolved with
     * Utils.resolvePath and imported only when it differs from the current collage's media path,
     * so picking the same file again does nothing.
     */
    public GalleryFragment.ICallBack pickCallBack = path -> {
        if (path == null) {
            SelectMediaActivity2.start(getContext(), false, 300);
            return;
        }

        MediaObject obj;
        try {
            obj = new MediaObject(Utils.resolvePath(getContext(), path.image.getDataPath()));
            scrollLayout.setEnableFullParent(false);
            if (currentInfo == null || !obj.getMediaPath().
                    equals(currentInfo.getMediaObject().getMediaPath())) {
                importMedia(obj.getMediaPath());
            }

        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }

    };


    /**
     * The Handler is bound to the looper of the thread that constructs the fragment, so posted
     * work runs after the current call returns. Returning false also lets Handler's own
     * handleMessage run.
     */
    public Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case MSG_FINISH_IMPORT:
                    // importing is cleared only after the pending changes are applied, so no new
                    // import can start in between.
                    applyPendingChanges();
                    importing = false;
                    break;
                case MSG_REFRESH_TIMELINE:
                    refreshTimeline();
                    adapter.notifyDataSetChanged();
                    break;
            }
            return false;
        }
    });


    /**
     * Returned as the photo callback. Unlike pickCallBack it passes the raw data path to
     * ImportModel.startImport and imports the first result on success; a failed import leaves the
     * state unchanged.
     */
    public GalleryFragment.ICallBack importCallBack = path -> {
        if (path == null) {
            SelectMediaActivity2.start(getContext(), true, 300);
            return;
        }
        scrollLayout.setEnableFullParent(false);

        if (currentInfo == null || !path.image.getDataPath().equals(currentInfo.
                getMediaObject().getMediaPath())) {

            MediaObject mVirtualMp = null;
            try {
                mVirtualMp = new MediaObject(path.image.getDataPath());
                List<MediaObject> list = new ArrayList<>();
                list.add(mVirtualMp);
                new ImportModel(getContext()).startImport(list, new ImportModel.CallBack() {
                    @Override
                    public void onSuccess(List path) {
                        // Only element 0 is read because the list submitted above holds a single
                        // MediaObject.
                        importMedia(((MediaObject) path.get(0)).getMediaPath());
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    public GalleryFragment.ICallBack getVideoCallBack() {
        return pickCallBack;
    }

    @Override
    public GalleryFragment.ICallBack getPhotoCallBack() {
        return importCallBack;
    }


    /**
     * Both flags go into the arguments bundle under the keys "param_gone_bottom_menu" and
     * "Small_function".
     */
    public static CollageFragment newInstance(boolean gone, boolean Small_function) {

        CollageFragment collageFragment = new CollageFragment();
        Bundle bundle = new Bundle();

        bundle.putBoolean("param_gone_bottom_menu", gone);
        bundle.putBoolean("Small_function", Small_function);
        collageFragment.setArguments(bundle);
        return collageFragment;
    }


    /**
     * Cancel handling. It first takes currentInfo out of CollageManager and the undo cache, then
     * acts on the first matching case: the gallery is showing (delete the in-progress collage and
     * reset), a collage is being edited (finish it), the model differs from originalCollages
     * (ask), or otherwise discard directly.
     */
    @Override
    public void onLeftClick() {
        if (previewing) {
            previewing = false;
        }
        CollageManager.remove(currentInfo);
        EditUndoHandler.getInstance(getContext()).removeCollageCache(currentInfo);
        if (isGalleryShowing()) {
            deleteCollage(true);
            removeDragMedia(dragMediaView);
            addingNew = false;
            locked = false;
            collagePlaying = false;
            // The preview is reseeked at the playhead after the drag view is gone, so the removed
            // collage no longer shows.
            seekPreview(editorHandler.getCurrentPosition());
            if (undoListener != null) {
                undoListener.onProcessChanged(0);
            }
            return;
        }
        if (collagePlaying) {
            // With seek true, startCollagePlayback calls CollageManager.update for currentInfo,
            // the same object removed from the manager a few lines above.
            startCollagePlayback(true, 0);
            return;
        }

        if (!model.isUnchanged(originalCollages)) {
            showCancelDialog();
            return;
        }
        callBack.onDiscard();
        if (undoListener != null) {
            undoListener.onProcessChanged(0);
        }
    }

    /**
     * The cancel button does nothing in its handler. The confirm button removes every collage in
     * the model from CollageManager and the undo cache, restores originalCollages in
     * TempVideoParams, clears the undo handler's collage list, and reports the exit with code 1
     * before onDiscard.
     */
    private void showCancelDialog() {
        SysAlertDialog.createAlertDialog(getActivity(),
                mContext.getString(R.string.dialog_tips), mContext.getString(R.string.cancel_all_changed),
                mContext.getString(R.string.cancel), (dialog, which) -> {

                }
                , mContext.getString(R.string.sure), (dialog, which) -> {
                    dialog.dismiss();
                    for (CollageInfo collageInfo : (List<CollageInfo>) model.getList()) {
                        CollageManager.remove(collageInfo);
                        EditUndoHandler.getInstance(getContext()).removeCollageCache(collageInfo);
                    }
                    TempVideoParams.getInstance().setCollageInfos(originalCollages);
                    EditUndoHandler.getInstance(getContext()).getCollageInfos().clear();
                    currentInfo = null;
                    if (exitListener != null)
                        exitListener.onExit(1);
                    callBack.onDiscard();
                    if (undoListener != null) {
                        undoListener.onProcessChanged(0);
                    }
                }


                , false, null
        ).show();
    }


    /**
     * Keeps the timeline start and clamps the end, in seconds, to the project length. Example:
     * start 8 s, media duration 5 s, project 10000 ms gives end min(13, 10) = 10 s. The timeline
     * segment is then updated in milliseconds and the result stored on currentInfo.
     */
    public void syncTimelineRange() {
        if (currentInfo != null) {
            float start = mediaObject.getTimelineFrom();
            float end = Math.min(mediaObject.getDuration() + start, Utils.ms2s(editorHandler.getDuration()));
            mediaObject.setTimelineRange(start, end);

            currentInfo.setSubInfo((timelineLines.updateSub(currentInfo.getSubInfo().getId(),
                    Utils.s2ms(start), Utils.s2ms(end))).copy());
            refreshTimeline();
        }
    }

    public void notifyDataCallback() {
        if (model == null)
            return;
        if (dataCallback != null)
            dataCallback.onDataChanged(new ArrayList<CollageInfo>(model.getList()));
    }

    /**
     * startTime and endTime are source times in seconds; the timeline length is their difference
     * divided by the speed. Example: trim 2 to 8 s at speed 2 gives 3 s, so a segment starting at
     * 5000 ms ends at 8000 ms unless the project is shorter. With byUser, the undo snapshot (code
     * 64) is taken before anything changes, so undo restores the old range.
     */
    public void trimMedia(float startTime, float endTime, boolean byUser) {
        if (currentInfo == null)
            return;

        if (byUser) {
            EditUndoHandler.getInstance(getContext()).replaceCollage
                    (currentInfo, mContext.getResources().getString(R.string.preview_trim), 64);
        }

        // The timeline start stays fixed; only the end moves with the trimmed length.
        int start = currentInfo.getSubInfo().getTimelinefrom();
        int end = Math.min(Utils.s2ms((endTime - startTime) / mediaObject.getSpeed()) + start, editorHandler.getDuration());

        currentInfo.setSubInfo((timelineLines.updateSub(currentInfo.getSubInfo().getId(), start, end)).copy());
        mediaObject.setTimelineRange(Utils.ms2s(start), Utils.ms2s(end));
        mediaObject.setTimeRange(startTime, endTime);
        refreshTimeline();
    }

    /**
     * Requires currentInfo and mediaObject to be non-null. After pushing currentInfo to
     * CollageManager and the undo cache, it seeks 10 ms past the collage's timeline start, so the
     * preview lands just inside the segment.
     */
    public final void refreshTimeline() {
        mediaObject.refresh();
        CollageManager.update(currentInfo);
        EditUndoHandler.getInstance(getContext()).updateCollageCache(currentInfo);
        int seekTime = Utils.s2ms(currentInfo.getMediaObject().getTimelineFrom()) + 10;
        editorHandler.seekTo(seekTime);
        seekPreview(seekTime);
    }

    /**
     * Before the view is removed and recycled, the drag view's rectangle, rotation (stored
     * negated), flip type and disf are written back into collageInfo's media. Returns whether a
     * drag view existed; adding is cleared either way.
     */
    public final boolean releaseDragView(CollageInfo collageInfo) {
        if (dragMediaView != null) {
            int angle = dragMediaView.getRotateAngle();

            if (collageInfo != null) {
                collageInfo.getMediaObject().setShowRectF(dragMediaView.getSrcRectF());
                collageInfo.getMediaObject().setShowAngle(-angle);
                collageInfo.getMediaObject().setFlipType(dragMediaView.getFlipType());
                collageInfo.setDisf(dragMediaView.getDisf());
            }
            previewLayout.removeView(dragMediaView);
            dragMediaView.recycle();
            dragMediaView = null;
            adding = false;
            return true;
        } else {
            adding = false;
            return false;
        }
    }

    /**
     * Keeps the end after the start: a position at or before the start in ms becomes start + 5.
     * Example: start 4.0 s (4000 ms) and position 3000 give an end of 4005 ms. If updateSub
     * returns null, the previous SubInfo is kept.
     */
    public final void fixMediaEnd(CollageInfo info, int position) {
        if (info != null) {
            float start = info.getMediaObject().getTimelineFrom();
            int from = Utils.s2ms(start);
            position = position > from ? position : from + 5;

            info.fixMediaLine(start, Utils.ms2s(position));
            SubInfo subInfo = timelineLines.updateSub(info.getSubInfo().getId(),
                    from, position);

            if (subInfo != null) {
                info.setSubInfo(subInfo.copy());
            }
            info.fixMediaLine(start, Utils.ms2s(position));
        }
    }

    /**
     * Ends editing of the current collage. It returns at once unless collagePlaying is set. In
     * subtitleMode the end is fixed at position, or at the current timelineTo when position is 0.
     * The drag view state is written back, the model is updated, and with seek the list selection
     * and playhead are restored. currentInfo and every mode flag are cleared at the end, whatever
     * the branch.
     */
    @Override
    public void startCollagePlayback(boolean seek, int position) {
        if (!collagePlaying) {
            return;
        }
        if (currentInfo != null) {

            if (subtitleMode) {
                if (position == 0) {
                    position = Utils.s2ms(currentInfo.getMediaObject().getTimelineTo()) + 0;
                }
                fixMediaEnd(currentInfo, position);
            }

            releaseDragView(currentInfo);

            locked = false;
            model.update(currentInfo);
            if (seek) {
                int currentId = currentInfo.getId();
                int position_index = model.indexOf(currentId);
                adapter.setData(model.getList(), position_index);
                // When the collage end reached the project duration, the playhead restarts at 0
                // instead of staying at the end.
                if (position == duration) {
                    defaultPosition = 0;
                } else {
                    defaultPosition = editorHandler.getCurrentPosition();
                }

                CollageManager.update(currentInfo);
                EditUndoHandler.getInstance(getContext()).updateCollageCache(currentInfo);
                editorHandler.seekTo(defaultPosition);
            }
        } else {
            locked = false;
        }

        subtitleMode = false;
        currentInfo = null;
        collagePlaying = false;
    }

    /**
     * Confirm handling. locked is set by placeNewMedia while placed media has no segment yet, so
     * addDefaultSubInfo commits it. Otherwise subtitleMode pauses playback and finishes at the
     * playhead, an edited collage is finished, an open gallery deletes its collage without the
     * undo entry, and in the last case the list is saved to the undo handler and reported.
     */
    @Override
    public void onRightClick() {
        if (previewing) {
            previewing = false;
        }
        if (locked) {
            addDefaultSubInfo();
            notifyDataCallback();
            if (undoListener != null) {
                undoListener.onProcessChanged(0);
            }
        } else {
            addingNew = false;
            int pos = 0;
            if (subtitleMode) {
                pausePlayback();
                collagePlaying = true;
                pos = editorHandler.getCurrentPosition();
            }
            if (collagePlaying) {
                updateEmptyState();
                startCollagePlayback(true, pos);
                return;
            }
            if (isGalleryShowing()) {
                if (undoListener != null) {
                    undoListener.onProcessChanged(0);
                }
                deleteCollage(false);
                return;
            }
            EditUndoHandler.getInstance(getContext()).saveCollageList((ArrayList<CollageInfo>) model.getList());
            callBack.onListUpdated(model.getList());
            if (undoListener != null) {
                undoListener.onProcessChanged(0);
            }
        }
    }

    @Override
    public boolean removeDragMedia(DragMediaView view) {
        // Passes true so the deletion is also recorded as an undo action.
        return deleteMedia(view, true);
    }


    /**
     * Any collage still being edited is finished first without seeking. That call clears
     * currentInfo and collagePlaying, so both are set after it for the newly selected item.
     */
    @Override
    public void onCollageSelected(int position) {
        scrolling = true;
        pausePlayback();
        startCollagePlayback(false, 0);

        CollageInfo info = model.get(position);
        if (info != null) {
            currentInfo = info;
            collagePlaying = true;
            onCollageDeselected(info);
            // defaultPosition becomes the selected collage's timeline start in ms.
            defaultPosition = info.getSubInfo().getTimelinefrom();
            selectClip(info);
            seekPreviewTo(editorHandler.getCurrentPosition(), false);
            selectedId = info.getId();
            timelineLines.selectSub(info.getId());
        }

    }

    public void hideDragView() {
        if (dragMediaView != null) {
            dragMediaView.setVisibility(View.GONE);
        }
    }

    public void showDragView() {
        if (dragMediaView != null) {
            dragMediaView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the UI to the add panel with no list selection. If currentInfo is set, it is
     * reselected in the adapter and the timeline, the playhead moves to position and the drag view
     * is rebound; currentInfo itself is not cleared.
     */
    public final void resetToPosition(int position) {

        showAddPanel();
        adapter.setData(model.getList(), -1);

        locked = false;
        subtitleMode = false;
        collagePlaying = false;
        if (currentInfo == null) {
            return;
        }

        selectedInfo = currentInfo;
        selectedId = currentInfo.getId();

        editorHandler.seekTo(position);
        seekPreview(position);
        updateEmptyState();
        onCollageDeselected(currentInfo);
        updateViewVisibility();
        adapter.setChecked(currentInfo);
        timelineLines.selectSub(currentInfo.getId());
        mediaObject = currentInfo.getMediaObject();
        bindDragView(currentInfo);
    }

    public void refreshCurrentMedia() {
        refreshMediaInfo(currentInfo);
    }

    /**
     * The parameter shadows the field: bindDragView uses the argument, while CollageManager and
     * the undo cache get this.currentInfo. The callers in this class pass the object already held
     * in currentInfo. Nothing is done while mediaObject is null.
     */
    public final void refreshMediaInfo(CollageInfo currentInfo) {
        if (mediaObject == null) {
            return;
        }

        bindDragView(currentInfo);
        CollageManager.update(this.currentInfo);
        EditUndoHandler.getInstance(getContext()).updateCollageCache(this.currentInfo);
    }

    /**
     * Commits the placed media at the playhead. Images get 3000 ms and videos their own duration,
     * both clamped to the project duration. Example: playhead 9000 ms, project 10000 ms, image
     * gives a 9000 to 10000 ms segment. It is then added to the model, CollageManager, the undo
     * cache, the timeline and the undo history. With no currentInfo, only the reset at the
     * playhead happens.
     */
    public void addDefaultSubInfo() {
        pausePlayback();
        int position = editorHandler.getCurrentPosition();

        releaseDragView(currentInfo);
        if (currentInfo != null) {
            position = editorHandler.getCurrentPosition();

            int endTime = Math.min(position + 3000, duration);
            if (currentInfo.getMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                endTime = Math.min(Utils.s2ms(currentInfo.getMediaObject().getDuration()) + position, duration);
            }

            currentInfo.fixMediaLine(Utils.ms2s(position), Utils.ms2s(endTime));
            SubInfo mSubInfo = new SubInfo(position, endTime, currentInfo.getId());
            currentInfo.setSubInfo(mSubInfo);
            this.model.add(currentInfo);
            defaultPosition = currentInfo.getSubInfo().getTimelinefrom();
            CollageManager.update(currentInfo);
            EditUndoHandler.getInstance(getContext()).updateCollageCache(currentInfo);
            timelineLines.addSub(position, endTime, "", mSubInfo.getId());
            enterCompleteMode(currentInfo, mSubInfo.getId());

            // The reset seek goes 10 ms past the new segment's start so it lands inside the new
            // collage.
            position += 10;
            EditUndoHandler.getInstance(getContext()).addCollage(currentInfo);
        }

        resetToPosition(position);
    }

    /**
     * Removes the view, then the model entry with the same id; currentInfo takes the removed
     * object. The collage also leaves the timeline, CollageManager and the undo cache, and becomes
     * an undo action when needAddReAction is true. The UI then returns to add mode at the playhead
     * in every case. Returns true only when there was a currentInfo.
     */
    public final boolean deleteMedia(DragMediaView view, boolean needAddReAction) {
        pausePlayback();
        boolean remove = false;
        if (view != null) {
            previewLayout.removeView(view);
            view.recycle();
        }

        if (currentInfo != null) {
            for (int index = 0; index < model.getList().size(); index++) {
                if (((CollageInfo) model.getList().get(index)).getId() == currentInfo.getId()) {
                    currentInfo = (CollageInfo) model.getList().remove(index);
                    break;
                }
            }


            timelineLines.removeSub(currentInfo.getSubInfo().getId());

            CollageManager.remove(currentInfo);
            EditUndoHandler.getInstance(getContext()).removeCollageCache(currentInfo);
            remove = true;
            if (needAddReAction)
                EditUndoHandler.getInstance(getContext()).removeCollage(currentInfo);

            editorHandler.getEditor().refresh();

            currentInfo = null;
        }
        defaultPosition = editorHandler.getCurrentPosition();
        adapter.setData(model.getList(), -1);
        timelineLines.clearSelection();
        setAdding(false);
        dragMediaView = null;
        collagePlaying = false;
        locked = false;

        resetToAddMode();
        tmpBarView.setVisibility(View.VISIBLE);
        selectedId = -1;

        refreshCollageAt(editorHandler.getCurrentPosition());
        return remove;
    }

    @Override
    public void onPlayPauseClicked() {
        if (editorHandler.isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    /**
     * Run from MSG_FINISH_IMPORT. The editor seek here takes seconds, so 0.01 s past the media's
     * timeline start puts the frame just inside the new collage.
     */
    public final void applyPendingChanges() {
        subtitleMode = false;

        if (currentInfo != null) {
            setAdding(true);
            refreshMediaInfo(currentInfo);
            editorHandler.getEditor().seekTo(mediaObject.getTimelineFrom() + 0.01f);
        }
    }

    /**
     * Request code 300 is the one passed to SelectMediaActivity2.start; the extra holds a single
     * path. isActive is set so placeNewMedia does not drop the import.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path;
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 300) {
                path = data.getStringExtra("extra_media_list");
                if (!TextUtils.isEmpty(path)) {
                    if (currentInfo == null || !path.equals(currentInfo.getMediaObject().
                            getMediaPath())) {
                        isActive = true;
                        importMedia(path);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        identityString = "CollageFragment";
    }


    /**
     * The timeline and model are recycled and nulled; notifyDataCallback checks model for null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timelineLines != null) {
            timelineLines.recycle(true);
            timelineLines = null;
        }
        if (model != null) {
            model.recycle();
            model = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        locked = false;
        adding = false;
        subtitleMode = false;

    }


    /**
     * Clamps the playhead into the clip. A playhead before the start goes to start + 50 ms and one
     * after the end goes to end − 50 ms. Example: clip 2 to 6 s with playhead 7000 gives 5950.
     */
    public final void selectClip(CollageInfo info) {
        if (info != null) {
            pausePlayback();
            locked = false;
            adding = true;
            mediaObject = info.getMediaObject();

            refreshMediaInfo(info);
            int position = editorHandler.getCurrentPosition();
            if (Utils.s2ms(mediaObject.getTimelineFrom()) > position) {
                position = Utils.s2ms(mediaObject.getTimelineFrom()) + 50;
                editorHandler.seekTo(position);
            } else if (position > Utils.s2ms(mediaObject.getTimelineTo())) {
                position = Utils.s2ms(mediaObject.getTimelineTo()) - 50;
                editorHandler.seekTo(position);
            }
        }
    }


    /**
     * The MediaObject is built before importing is set, so a path rejected with
     * InvalidArgumentException leaves the flag clear. The previous media of currentInfo is removed
     * from CollageManager and the cache because placeNewMedia reuses currentInfo for the new
     * media.
     */
    public final void importMedia(String path) {
        try {
            if (!importing) {
                MediaObject obj = new MediaObject(path);
                importing = true;
                if (currentInfo != null) {
                    CollageManager.remove(currentInfo);
                    EditUndoHandler.getInstance(getContext()).removeCollageCache(this.currentInfo);
                }
                placeNewMedia(obj);
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    public final void placeNewMedia(MediaObject obj) {
        addingNew = false;
        locked = true;

        if (!isActive) {
            importing = false;
            currentInfo = null;
            return;
        }

        // The default rectangle is 30% of the preview width. Its height keeps the media's aspect
        // ratio in normalized preview units; the + 0f forces float division. Example: preview
        // 1080x1920, media 1920x1080: 0.3 × 1080 / 1.778 / 1920 ≈ 0.095.
        RectF defSrc = new RectF(0, 0, 0.30f, 0.30f);
        defSrc.bottom = (defSrc.width() * previewLayout.getWidth()) / (obj.getWidth() / (obj.getHeight() + 0f)) / previewLayout.getHeight();
        RectF oldRect = (null != currentInfo && null != currentInfo.getMediaObject() ? currentInfo.getMediaObject().getShowRectF() : null);
        // Center the new rectangle on the old one when it exists. Otherwise a random offset in [0,
        // 1 − size) keeps it inside the preview horizontally, and vertically while its height is
        // below 1.
        if (null != oldRect && !oldRect.isEmpty()) {
            float oX, oY;
            oX = oldRect.centerX() - defSrc.centerX();
            oY = oldRect.centerY() - defSrc.centerY();
            defSrc.offset(oX, oY);
        } else {
            float offsetX = (float) (Math.random() * (1.0f - defSrc.right));
            float offsetY = (float) (Math.random() * (1.0f - defSrc.bottom));
            defSrc.offset(offsetX, offsetY);
        }
        obj.setShowRectF(defSrc);
        obj.setBlendEnabled(true);

        float duration = Utils.ms2s(editorHandler.getDuration());
        // The source range is clipped to the project length. The timeline runs from the playhead
        // to the project end until addDefaultSubInfo gives it a real segment.
        obj.setTimeRange(0.0f, Math.min(obj.getIntrinsicDuration(), duration));
        if (obj.getMediaType() == MediaType.MEDIA_IMAGE_TYPE)
            obj.setClearImageDefaultAnimation(true);
        obj.setTimelineRange(Utils.ms2s(editorHandler.getCurrentPosition()), duration);

        // A new CollageInfo gets a SubInfo whose id is the MediaObject's hashCode; otherwise the
        // existing collage gets the new media.
        if (currentInfo == null)
            currentInfo = new CollageInfo(obj, null, new SubInfo(Utils.s2ms(obj.getTimelineFrom()),
                    Utils.s2ms(obj.getTimelineTo()), obj.hashCode()));
        else
            currentInfo.setMedia(obj, null);

        if (isActive) {
            mediaObject = obj;
            messageHandler.sendEmptyMessage(MSG_FINISH_IMPORT);
            return;
        } else {
            importing = false;
            currentInfo = null;
        }


    }


    /**
     * Fixes the current collage's end at the playhead, clamped to the duration, and rebuilds its
     * SubInfo from the media's timeline range. The model, CollageManager, undo cache, adapter and
     * timeline all get the new SubInfo. The UI then resets, currentInfo is cleared and the main
     * bar is shown again.
     */
    @Override
    public void exitEditing() {
        int position = editorHandler.getCurrentPosition();
        if (currentInfo != null) {
            MediaObject mediaObject = currentInfo.getMediaObject();
            currentInfo.fixMediaLine(mediaObject.getTimelineFrom(), Utils.ms2s(Math.min(position, duration)));

            SubInfo subInfo = new SubInfo(Utils.s2ms(mediaObject.getTimelineFrom()), Utils.s2ms(mediaObject.getTimelineTo()),
                    currentInfo.getId());
            currentInfo.setSubInfo(subInfo);
            model.update(currentInfo);
            defaultPosition = subInfo.getTimelineTo();
            CollageManager.update(currentInfo);
            EditUndoHandler.getInstance(getContext()).updateCollageCache(currentInfo);

            adapter.setData(model.getList(), -1);
            timelineLines.updateSub(subInfo.getId(), subInfo.getTimelinefrom(), subInfo.getTimelineTo());
        }
        timelineLines.clearSelection();
        subtitleMode = false;
        editorHandler.seekTo(position);
        refreshCollageAt(position);
        resetAddButton();
        tmpBarView.setVisibility(View.VISIBLE);
        currentInfo = null;
        updateEmptyState();

        if (null != mainBarCallBack)
            mainBarCallBack.onMainBarVisibilityChanged(true);
        updateViewVisibility();
    }


    public void setPlaybackPaused(boolean paused) {
        if (paused) {
            if (editorHandler.isPlaying()) {
                startPlayback();
            } else {
                pausePlayback();
            }
        }
    }

    public void removeCutout() {
        if (null != currentInfo) currentInfo.removeCutout();

    }

    /**
     * Swaps in new media for the current collage. The new media keeps the old rectangle's center
     * and the previous media's angle, speed, alpha, filters and effects. Its timeline starts at
     * the old start and spans the new media's duration, clamped to the project. With byUser, the
     * undo snapshot (code 63) is taken before any change.
     */
    public void replaceMedia(MediaObject obj, boolean byUser) {
        if (currentInfo != null) {
            if (byUser) {
                EditUndoHandler.getInstance(getContext()).replaceCollage
                        (currentInfo, mContext.getResources().getString(R.string.replace), 63);
            }

            RectF defSrc = new RectF(0, 0, 0.30f, 0.30f);
            defSrc.bottom = (defSrc.width() * previewLayout.getWidth()) / (obj.getWidth() / (obj.getHeight() + 0f)) / previewLayout.getHeight();
            RectF oldRect = (null != currentInfo && null != currentInfo.getMediaObject() ? currentInfo.getMediaObject().getShowRectF() : null);
            if (null != oldRect && !oldRect.isEmpty()) {
                float oX, oY;
                oX = oldRect.centerX() - defSrc.centerX();
                oY = oldRect.centerY() - defSrc.centerY();
                defSrc.offset(oX, oY);
            } else {
                float offsetX = (float) (Math.random() * (1.0f - defSrc.right));
                float offsetY = (float) (Math.random() * (1.0f - defSrc.bottom));
                defSrc.offset(offsetX, offsetY);
            }
            obj.setShowRectF(defSrc);
            obj.setShowAngle(mediaObject.getShowAngle());
            obj.setSpeed(mediaObject.getSpeed());
            obj.setAlpha(mediaObject.getAlpha());  //透明度与原来的一致
            try {
                obj.changeFilterList(mediaObject.getFilterList());

                obj.setEffectInfos(mediaObject.getEffectInfos());//特效
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            obj.setTimeRange(0.0f, obj.getIntrinsicDuration());
            if (obj.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                obj.setClearImageDefaultAnimation(true);
            }

            float duration = Utils.ms2s(editorHandler.getDuration());
            float mediaEnd = obj.getDuration() + mediaObject.getTimelineFrom();
            obj.setTimelineRange(mediaObject.getTimelineFrom(), Math.min(mediaEnd, duration));

            CollageManager.remove(currentInfo);
            EditUndoHandler.getInstance(getContext()).removeCollageCache(currentInfo);
            currentInfo.setMedia(obj, null);
            mediaObject = obj;

            // Pending messages are removed first so repeated calls queue one refresh and one
            // finish. Both go to the same handler, so the timeline refresh runs before
            // applyPendingChanges.
            messageHandler.removeMessages(MSG_REFRESH_TIMELINE);
            messageHandler.removeMessages(MSG_FINISH_IMPORT);
            messageHandler.sendEmptyMessage(MSG_REFRESH_TIMELINE);
            messageHandler.sendEmptyMessage(MSG_FINISH_IMPORT);
            timelineLines.updateSub(currentInfo.getId(), currentInfo.getStart(), currentInfo.getEnd());
        }
    }


    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }


    public void setExitListener(ExitListener exitListener) {
        this.exitListener = exitListener;
    }


    public void changeFilter(VisualFilterConfig filterList) {
        if (null != currentInfo)
            currentInfo.changeFilter(filterList);
    }

    /**
     * placeNewMedia and replaceMedia read this layout's size, so it must be set before any import
     * or replacement.
     */
    public void setContainerLayout(FrameLayout previewLayout) {
        this.previewLayout = previewLayout;
    }
}
