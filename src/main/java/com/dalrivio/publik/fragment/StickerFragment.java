/*
 * Runs the timeline sticker editor: it shows the video's stickers on a thumbnail timeline and as
 * draggable overlays on the preview, and lets the user add, move, restyle, copy and delete them.
 * Categories come from sortApiViewModel and the styles of a category from appDataViewModel; both
 * results are passed to the UI through handler messages. The sticker being edited is held in
 * editingItem and drawn by rotateView. The working list is items, and backupItems keeps copies so
 * cancel can restore them. Lifecycle order matters: onCreate reads the URLs, onCreateView creates
 * the view models and handler, and onViewCreated builds the views and posts onAddStickerStart,
 * which sets isTimelineShown. On confirm, the list is written back to TempVideoParams and the undo
 * handler.
 */
package com.dalrivio.publik.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.utils.Log;
import com.dalrivio.publik.IPlayer;
import com.dalrivio.publik.IVideoEditorHandler;
import com.dalrivio.publik.R;
import com.dalrivio.publik.TempVideoParams;
import com.dalrivio.publik.adapter.SortAdapter;
import com.dalrivio.publik.adapter.StickerAdapter;
import com.pelvovik.adapter.StickerDataAdapter;
import com.dalrivio.publik.contracts.ReplaceMediaContract;
import com.dalrivio.publik.database.StickerLocalData;
import com.dalrivio.publik.export.StickerExportHandler;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.dalrivio.publik.listener.ExitListener;
import com.dalrivio.publik.listener.IMainBarCallBack;
import com.pelvovik.model.FrameInfo;
import com.dalrivio.publik.model.ICommon;
import com.pelvovik.listener.ITimeLine;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.StyleInfo;
import com.dalrivio.publik.mvp.model.StickerFragmentModel;
import com.dalrivio.publik.net.StickerUtils;
import com.dalrivio.camera.ui.CircleProgressBarView;
import com.dalrivio.publik.ui.IThumbLineListener;
import com.dalrivio.camera.ui.ParallaxRecyclerView;
import com.dalrivio.publik.ui.PopViewUtil;
import com.dalrivio.publik.ui.SinglePointRotate;
import com.dalrivio.publik.ui.SubInfo;
import com.dalrivio.publik.ui.edit.ThumbNailLines;
import com.pelvovik.ui.extrangseekbar.RangSeekBarBase;
import com.dalrivio.publik.undo.handler.EditUndoHandler;
import com.dalrivio.publik.undo.listener.IUndoProcessChangeListener;
import com.dalrivio.publik.undo.listener.IUndoReductionListener;
import com.pelvovik.utils.AppConfiguration;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.DateTimeUtils;
import com.dalrivio.publik.utils.PathUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.dalrivio.publik.utils.Utils;
import com.dalrivio.publik.vm.AppDataViewModel;
import com.dalrivio.publik.vm.ISortApiViewModel;
import com.dalrivio.publik.widgets.IViewTouchListener;
import com.pelvovik.listener.ScrollViewListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 时间轴贴纸添加fragment
 */
public class StickerFragment extends SSBaseFragment<StickerInfo, StickerAdapter, StickerFragmentModel>
        implements IWindowFocusChangedCallback, IUndoReductionListener {
    public ExitListener exitListener;
    public ISortApiViewModel sortApiViewModel;
    public AppDataViewModel appDataViewModel;
    public ActivityResultLauncher replaceMediaLauncher;
    /**
     * Category of the first style in the most recent style list. The msgSortData handler compares
     * it with pendingCategory to choose between replacing the style list and merging into it.
     */
    public String currentCategory;
    /**
     * Category of the style last applied to a sticker, cleared in releaseEditor. When it is
     * non-empty and differs from currentCategory, the next style list replaces the old one and
     * scrolls back to its start.
     */
    public String pendingCategory;
    public FrameLayout previewLayout;
    //底部菜单栏容器
    public RelativeLayout bottomBarView;
    public IUndoProcessChangeListener undoChangeListener;
    /**
     * Trimmed in onCreate and stored as null when empty. A null or empty value skips the category
     * request and shows a network-URL error toast. Whether it is empty is also passed to
     * StickerDataAdapter.
     */
    public String typeUrl;
    public String dataUrl;
    public RecyclerView sortRecyclerView;
    public SortAdapter sortAdapter;
    /**
     * Created in onCreateView and set to null in onDestroy, so onAppDataLoaded checks it for null
     * before posting messages.
     */
    public Handler handler;
    public ParallaxRecyclerView dataRecyclerView;
    public StickerDataAdapter stickerDataAdapter;
    /**
     * Category of the last loaded style list. onEditClicked skips reloading data when the
     * sticker's category already matches it.
     */
    public String lastCategory;
    public LinearLayout tempBar;
    public View copyButton;
    /**
     * Video duration in milliseconds, cached in initPreviewAndAdapters. timeToPixel divides by it,
     * so pixel conversions depend on that call having run first.
     */
    public int duration;
    /**
     * On-preview overlay for editingItem. Paths that end an edit recycle it and set it to null,
     * and bindRotateView finds or recreates it.
     */
    public SinglePointRotate rotateView;
    /**
     * Message codes handled by the callback built in createHandler.
     */
    public final int msgRefreshData = 568;
    public final int msgNotifyAdapter = 569;
    public final int msgSortData = 1565;
    public final int msgAutoAdd = 1566;
    /**
     * Index of the last style picked in the style list. It is set to -1 after a new sticker is
     * started or a local style is created, so no row stays checked.
     */
    public int stylePosition = 0;
    /**
     * Set true once a timeline thumb is dragged and reset in releaseEditor. onCloseClicked and
     * hideSpecialMenu exit without asking only while it is false.
     */
    public boolean isSaving = false;
    /**
     * Updated by the download broadcast. While it is true, the confirm button shows a loading
     * notice instead of saving.
     */
    public boolean isLoading = false;
    /**
     * False while a style request is outstanding and true once onAppDataLoaded runs. onAddClicked
     * only creates a sticker when it is true.
     */
    public boolean isDataPrepared = false;
    /**
     * True from the moment onAddClicked creates a new StickerInfo until it is committed or
     * cancelled. finishEditAndSave uses it to choose addSticker or replaceSticker in the undo
     * history, and hideSpecialMenu uses it to choose removal or restore from backup.
     */
    public boolean isAddingNew = false;
    //贴纸列表已经初始化的标志。
    public boolean isTimelineShown = false;
    /**
     * Set by onEditClicked when the sticker's category has to be loaded first. The msgSortData
     * handler consumes it to select the sticker's style and open edit mode.
     */
    public boolean pendingScrollSelect = false;
    /**
     * An add request made before the timeline was shown. onAddStickerStart replays it.
     */
    public boolean pendingAdd = false;
    /**
     * Page of the item list last scrolled to. seekPreview scrolls only when the page for the new
     * time differs from this one.
     */
    public int lastPageIndex = 0;
    /**
     * Set when the editor opens from a sticker but no sticker lies at the start position. The next
     * successful onAddClicked shows the style menu and hides the timeline bar.
     */
    public boolean pendingShowMenu = false;
    /**
     * Placeholders replaced by the preview layout size in initPreviewAndAdapters. They convert
     * between normalized sticker coordinates and overlay pixels.
     */
    public int previewWidth = 1024;
    public int previewHeight = 1024;
    /**
     * Id of the sticker marked as selected; clearing sets it to 0 or -1. selectStickerAt
     * re-highlights and re-scrolls only when the sticker under the playhead has a different id.
     */
    public int selectedStickerId = -1;
    /**
     * Set when add was pressed before any style was loaded. The msgSortData handler then repeats
     * onAddClicked and hides the bottom bar.
     */
    public boolean pendingHideBar = false;
    /**
     * True while a new sticker is being placed. While it is set, enterEditMode and bindRotateView
     * leave the style list's checked row alone.
     */
    public boolean suppressTimeline = false;
    /**
     * Set only after registerReceiver succeeds, so the receiver is unregistered once even though
     * both onDestroyView and onDestroy try.
     */
    public boolean receiverRegistered = false;

    /**
     * Receives the two local actions from createReceiverFilter. Broadcasts are ignored while the
     * fragment is not active.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (isActive) {
                if (TextUtils.equals(action, "at least 1 downloading")) {
                    // The flag defaults to true when the extra is missing, so a bare broadcast
                    // counts as still downloading.
                    setLoading(intent.getBooleanExtra("item_is_downloading", true));
                    return;
                }
                if (TextUtils.equals("Sticker_download_success", action)) {
                    StyleInfo styleInfo = (StyleInfo) intent.getSerializableExtra("_group_item");
                    // The position defaults to -1, which onDownloadResult ignores.
                    onDownloadResult(intent.getIntExtra("downloaded_item_position", -1), styleInfo);
                }
            }
        }
    };

    /**
     * stopPlaybackAndClear removes any pending post of this runnable before pausing.
     */
    public Runnable addStickerRunnable = () -> onAddClicked();
    /**
     * True while a timeline thumb is held. selectStickerAt returns early during that time so the
     * selection does not jump while dragging.
     */
    public boolean isThumbDragging = false;

    /**
     * Handles touches on the timeline scroll view. Each event seeks the player and preview to the
     * clamped scroll progress and re-runs selection at that time.
     */
    public IViewTouchListener viewTouchListener = new IViewTouchListener() {
        @Override
        public void onActionDown() {
            if (isAddingNew) {
                btnAdd.setText(R.string.add_sticker);
                commitCurrentSticker();
                resetEditState();
                return;
            }
            editorHandler.pause();
            setPlayIcon(R.drawable.vepub_edit_music_play);
            int thumbPosition = scrollView.getProgress();
            // Clamps to the range 0 to duration. With a 10000 ms video, a progress of -20 becomes
            // 0 and 12000 becomes 10000.
            thumbPosition = Math.max(0, Math.min(editorHandler.getDuration(), thumbPosition));
            editorHandler.seekTo(thumbPosition);
            updatePreviewPosition(thumbPosition);
            refreshSelection(thumbPosition);
        }

        @Override
        public void onActionMove() {
            int thumbPosition = scrollView.getProgress();
            thumbPosition = Math.max(0, Math.min(editorHandler.getDuration(), thumbPosition));
            editorHandler.seekTo(thumbPosition);
            updatePreviewPosition(thumbPosition);
            refreshSelection(thumbPosition);
        }

        @Override
        public void onActionUp() {
            scrollView.resetForce();
            int thumbPosition = Math.max(0, Math.min(editorHandler.getDuration(), scrollView.getProgress()));
            updatePreviewPosition(thumbPosition);
            refreshSelection(thumbPosition);
        }
    };

    /**
     * True from the first updateThumb of a drag until onTouchUp. Scroll callbacks skip seeking
     * meanwhile so the thumb drag owns the playhead.
     */
    public boolean isScrollingThumb = false;

    public ScrollViewListener scrollListener = new ScrollViewListener() {
        // Before the first scroll begins this reads the player position; once isPending is set it
        // reads the scroll progress, so the timeline drives the time.
        private int currentTime() {
            if (isPending) {
                return scrollView.getProgress();
            }
            return editorHandler.getCurrentPosition();
        }

        @Override
        public void onScrollProgress(View view, int scrollX, int visibleWidth, boolean user) {
            if (isTimelineShown) {
                int time = currentTime();
                int progress = Math.max(0, Math.min(editorHandler.getDuration(), time));
                // Seeks when the scroll came from code, or when the user scrolled with no finger
                // on the thumbnail line and playback stopped. Thumb drags never seek here.
                if ((!user || thumbNailLines.isNoneTouch() && !editorHandler.isPlaying()) && !isScrollingThumb) {
                    editorHandler.seekTo(progress);
                    updatePreviewPosition(progress);
                    refreshSelection(progress);
                }
            }
        }

        @Override
        public void onScrollBegin(View view, int scrollX, int visibleWidth, boolean user) {
            int time = currentTime();
            int progress = Math.max(0, Math.min(editorHandler.getDuration(), time));
            if (isTimelineShown && !isScrollingThumb) {
                if (!user || thumbNailLines.getPressedThumb() == 0 && !editorHandler.isPlaying()) {
                    editorHandler.seekTo(progress);
                    refreshSelection(progress);
                }
                updatePreviewPosition(progress);
            }
            // After the first scroll, currentTime follows the scroll view instead of the player.
            if (!isPending) {
                isPending = true;
            }
        }

        @Override
        public void onScrollEnd(View view, int scrollX, int visibleWidth, boolean user) {
            int time = currentTime();
            int progress = Math.max(0, Math.min(editorHandler.getDuration(), time));
            if (isTimelineShown) {
                if (!isScrollingThumb && (!user
                        || thumbNailLines.getPressedThumb() == 0 && !editorHandler.isPlaying())) {
                    // A user scroll that ends also cancels any pending auto-add and pauses
                    // playback before seeking.
                    stopPlaybackAndClear();
                    editorHandler.seekTo(progress);
                    refreshSelection(progress);
                }
                updatePreviewPosition(progress);
            }
        }
    };

    /**
     * Player position captured when the editor opens. It sets the initial scroll offset and the
     * time used by onAddStickerStart and autoAddSticker.
     */
    public int currentPosition = 0;
    /**
     * When true, the style menu is deferred until add, the first-use hint is skipped, and
     * hideSpecialMenu may leave the editor directly if nothing changed.
     */
    public boolean startFromSticker = false;

    /**
     * Registered in initPreviewAndAdapters and unregistered in releaseEditor.
     */
    public IVideoEditorHandler.EditorPreviewPositionListener previewPositionListener =
            new IVideoEditorHandler.EditorPreviewPositionListener() {
                @Override
                public void onEditorPreviewComplete() {
                    restorePreview();
                    if (isAddingNew) {
                        btnAdd.setText(R.string.add_sticker);
                        commitCurrentSticker();
                        resetEditState();
                    }
                }

                @Override
                public void onEditorPrepared() {
                    if (editorHandler != null) {
                        editorHandler.notifyPrepared();
                    }
                    // The first prepare before the timeline is shown starts the automatic
                    // selection at the opening position.
                    if (!isTimelineShown) {
                        autoAddSticker();
                    }
                }

                @Override
                public void onEditorGetPosition(int position, int total) {
                    seekToPosition(position);
                }
            };

    /**
     * A one-shot flag: the next updateTimeDisplay skips selectStickerInfo and then clears it.
     */
    public boolean suppressSeek = false;
    /**
     * The sticker whose overlay selectStickerInfo made active during scrubbing. It is cleared by
     * clearActiveSticker when the playhead leaves its range or playback starts.
     */
    public StickerInfo playingSticker = null;
    /**
     * Set by the confirm and cancel buttons. The next selectStickerInfo without an explicit
     * sticker then uses the adapter's checked item rather than the one under the playhead.
     */
    public boolean addPending = false;
    public int playingStickerId = -1;
    public boolean hasActiveSticker = false;
    /**
     * Candidate chosen by selectStickerInfo. It is only replaced after clearActiveSticker or
     * removeStickerById clears it, so repeated calls keep the same sticker.
     */
    public StickerInfo pendingSticker = null;

    /**
     * 新建{@link StickerFragment}实例.
     *
     * @param typeUrl   .
     * @param dataUrl   .
     * @param isGone    是否隐藏bottom。
     * @param smallFunc .
     * @return .
     */
    public static StickerFragment newInstance(String typeUrl, String dataUrl, boolean isGone, boolean smallFunc) {
        StickerFragment fragment = new StickerFragment();
        // onCreate reads back the two URL keys stored here.
        Bundle args = new Bundle();
        args.putString("param_type_url", typeUrl);
        args.putString("param_data_url", dataUrl);
        args.putBoolean("param_gone_bottom_menu", isGone);
        args.putBoolean("Small_function", smallFunc);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Clears every selection marker: the id, the timeline highlight, the adapter check and the
     * edit and delete buttons.
     */
    private void resetSelection() {
        selectedStickerId = 0;
        thumbNailLines.clearCurrent();
        stickerAdapter.setChecked(-1);
        btnEdit.setEnabled(false);
        btnDelete.setEnabled(false);
    }

    /**
     * Looks up the sticker panel views and wires the confirm, cancel, jump-to-start and
     * jump-to-end buttons and the sticker list click. It depends on base-class views such as
     * thumbNailLines and editorHandler being ready.
     */
    private void initViews() {
        sortRecyclerView = (RecyclerView) getChildView(R.id.sticker_sort);
        dataRecyclerView = (ParallaxRecyclerView) getChildView(R.id.sticker_data);
        tempBar = (LinearLayout) getChildView(R.id.tmpBar);
        specialMenuLayout = getChildView(R.id.special_menu_layout);

        // Shows either the left and right buttons or the play layout, never both.
        if (showPlayLayout) {
            getChildView(R.id.btnLeft).setVisibility(View.GONE);
            getChildView(R.id.btnRight).setVisibility(View.GONE);
        } else {
            getChildView(R.id.llPlay).setVisibility(View.GONE);
        }
        getChildView(R.id.ivAddStickerSure).setOnClickListener(view -> {
            // Marks that the next selectStickerInfo should use the adapter's checked sticker and
            // suppresses the next automatic selection.
            addPending = true;
            suppressSeek = true;
            if (isLoading) {
                SysAlertDialog.showAutoHideDialog(getContext(), R.string.isloading);
                return;
            }
            if (editingItem != null) {
                int styleId = ((StickerInfo) editingItem).getStyleId();
                selectedStickerId = ((StickerInfo) editingItem).getId();
                StyleInfo styleInfo = StickerUtils.getInstance().findStyle(styleId);
                // Saving goes ahead only when the sticker's style is found and already downloaded;
                // otherwise a "no stickers" toast is shown and the edit stays open.
                if (styleInfo != null && styleInfo.isDownloaded) {
                    SysAlertDialog.cancelLoadingDialog();
                    finishEditAndSave();
                    if (editorHandler.isPlaying()) {
                        thumbNailLines.resetEdit();
                    }
                    if (bottomBarView != null) {
                        bottomBarView.setVisibility(View.VISIBLE);
                    }
                    suppressTimeline = false;
                } else {
                    Toast.makeText(requireActivity(), getString(R.string.null_stickers), Toast.LENGTH_SHORT).show();
                    Log.e(identityString, "onSaveListener : error " + styleInfo);
                }
            } else {
                Log.e(identityString, "onSaveListener is null ");
            }
            // Copying is enabled after the first confirm, whether or not it succeeded.
            copyButton.setEnabled(true);
        });

        getChildView(R.id.ivAddStickerCancel).setOnClickListener(view -> {
            addPending = true;
            hideSpecialMenu();
            if (bottomBarView != null) {
                bottomBarView.setVisibility(View.VISIBLE);
            }
            suppressTimeline = false;
        });

        btnEdit.setText(R.string.edit);
        setPlayIcon(R.drawable.vepub_edit_music_play);
        stickerAdapter = new StickerAdapter(getContext(), Glide.with(this));
        // Tapping a listed sticker pauses playback, drops any scrub overlay, then highlights and
        // activates that sticker at the current time.
        stickerAdapter.setOnItemClickListener((index, info) -> {
            if (editorHandler.isPlaying()) {
                pausePlayback();
            }
            if (hasActiveSticker) {
                clearActiveSticker();
            }
            // Resetting to -1 makes selectStickerAt treat the pick as new, so it scrolls the list
            // and timeline to it.
            selectedStickerId = -1;
            int position = editorHandler.getCurrentPosition();
            selectStickerAt(position, findStickerIndex(info.getId()));
            selectStickerInfo(position, info);
        });
        itemRecyclerView.setAdapter(stickerAdapter);
        thumbNailLines.setSceneList(videoEditor.getSceneList());
        if (smallFunction) {
            thumbNailLines.hideHandles();
        }
        tvTotalTime.setText(DateTimeUtils.stringForMillisecondTime(editorHandler.getDuration(), true, true));
        btnToStart.setOnClickListener(v -> {
            pausePlayback();
            // Moves to 50 ms rather than 0. The end button likewise stops 50 ms before the
            // duration, for example at 9950 ms of a 10000 ms video.
            setThumbPosition(timeToPixel(50L));
            updatePreviewPosition(50);
        });
        btnToEnd.setOnClickListener(v -> {
            pausePlayback();
            setThumbPosition(timeToPixel(duration - 50));
            updatePreviewPosition(duration - 50);
        });
    }

    /**
     * Writes the overlay state into the edited sticker when an overlay exists. The flag also
     * restarts playback and redraws the timeline.
     */
    private void commitRotateEdit(boolean isCommitText) {
        if (rotateView != null) {
            saveStickerToTimeline(isCommitText);
        }
        if (isCommitText) {
            thumbNailLines.refreshView();
        }
    }

    /**
     * Parks the playhead at the end, with the scroll at the full thumb width, and shows the play
     * icon.
     */
    private void restorePreview() {
        updatePreviewPosition(duration);
        setThumbPosition((int) thumbNailLines.getThumbWidth());
        btnPlay.setImageResource(R.drawable.vepub_edit_music_play);
    }

    private void refreshSelection(int time) {
        selectStickerAt(time, findStickerIndex(selectedStickerId));
    }

    /**
     * True only when the add button shows the plain add label and the time is too close to the end
     * for canInsertAt. selectStickerAt disables the add button in that case.
     */
    private boolean canAddSticker(int time) {
        return getString(R.string.add).equals(btnAdd.getText().toString().trim()) && !canInsertAt(time, false);
    }

    /**
     * Finds the sticker covering playTime, searching from start, and marks it selected; with none
     * found, all selection is cleared. Re-scrolling happens only for a sticker id not already
     * selected.
     */
    private void selectStickerAt(int playTime, int start) {
        if (isThumbDragging) {
            return;
        }
        btnAdd.setEnabled(!canAddSticker(playTime));
        StickerInfo selection = (StickerInfo) Utils.findItemAt(items, playTime, start);
        if (selection != null) {
            if (selection.getId() != selectedStickerId) {
                ((StickerAdapter) stickerAdapter).selectTextStyle(selection);
                thumbNailLines.scrollToItem(selection.getId());
            }
            selectedStickerId = selection.getId();
            btnEdit.setEnabled(true);
            btnDelete.setEnabled(true);
            return;
        }
        resetSelection();
    }

    private void setThumbPosition(int progress) {
        scrollView.appScrollTo(progress, false);
    }

    /**
     * On confirm, removes every current sticker from the video, re-exports the backup copies,
     * stores them back in TempVideoParams and reloads items from them. Only then does it notify
     * the exit listener and leave.
     */
    private void confirmCancelDialog() {
        SysAlertDialog.showAlertDialog(getActivity(), mContext.getString(R.string.dialog_tips),
                mContext.getString(R.string.cancel_all_changed),
                mContext.getString(R.string.cancel), (dialog, which) -> {
                }, mContext.getString(R.string.sure), (dialog, which) -> {
                    for (int i = 0; i < items.size(); i++) {
                        StickerInfo info = (StickerInfo) items.get(i);
                        info.removeListLiteObject(editorHandler.getEditorVideo());
                        info.recycle();
                    }
                    for (int i = 0; i < backupItems.size(); i++) {
                        exportStickerPreview((StickerInfo) backupItems.get(i));
                    }
                    TempVideoParams.getInstance().setStickerList(backupItems);
                    loadStickersFromParams(false);
                    if (exitListener != null) {
                        exitListener.onExit(1);
                    }
                    releaseEditor(false);
                    dialog.dismiss();
                    editorHandler.onBack();
                }, false, null).show();
    }

    private void onSortDataLoaded(ArrayList list) {
        sortAdapter.setSortData(list, 0);
        if (list != null && list.size() > 0) {
            requestStyleData();
        }
    }

    /**
     * Cancels a pending auto-add before pausing, so it cannot fire after the user stops.
     */
    private void stopPlaybackAndClear() {
        handler.removeCallbacks(addStickerRunnable);
        pausePlayback();
    }

    /**
     * Starting playback ends a plain edit and resets the add label, then refreshes the list while
     * keeping its checked row.
     */
    private void startPlayback() {
        if (!isAddingNew && editingItem != null) {
            btnAdd.setText(R.string.add_sticker);
            resetEditState();
        }
        resumePlayback();
        ((StickerAdapter) stickerAdapter).setStickers(items, stickerAdapter.getChecked());
    }

    /**
     * Synchronized on the fragment; returns the list index of the id, or -1 when it is absent.
     */
    private synchronized int findStickerIndex(int id) {
        return Utils.indexOfId(items, id);
    }

    /**
     * Copies the overlay into the edited sticker, updates its timeline range, then replaces the
     * matching list entry or appends it at the end. The list is refreshed with it checked, and
     * with restart set, playback is paused and started again.
     */
    private void saveStickerToTimeline(boolean restart) {
        if (rotateView != null) {
            saveRotateToSticker();
        }
        thumbNailLines.updateTime(((StickerInfo) editingItem).getId(), ((StickerInfo) editingItem).getStart(),
                ((StickerInfo) editingItem).getEnd());
        int index = findStickerIndex(((StickerInfo) editingItem).getId());
        if (index > -1) {
            items.set(index, (StickerInfo) editingItem);
        } else {
            items.add((StickerInfo) editingItem);
            index = items.size() - 1;
        }
        ((StickerAdapter) stickerAdapter).setStickers(items, index);
        updateButtonsFor((StickerInfo) editingItem);
        if (restart) {
            IPlayer player = editorHandler;
            if (player != null) {
                player.pause();
                editorHandler.start();
                thumbNailLines.resetEdit();
            }
        }
    }

    /**
     * Maps milliseconds to timeline pixels by the ratio of thumb width to duration. With a 2000 px
     * thumb width and a 10000 ms duration, 2500 ms becomes 500 px.
     */
    private int timeToPixel(long time) {
        return (int) (time * (thumbNailLines.getThumbWidth() / duration));
    }

    private void setPlayIcon(int res) {
        ImageView view = btnPlay;
        if (view != null) {
            view.setImageResource(res);
        }
    }

    /**
     * Caches the duration and preview size, and loads items and backups from TempVideoParams. It
     * then lays out the timeline, registers the position listener, wires play and the two style
     * lists, and starts the category request.
     */
    private void initPreviewAndAdapters() {
        isAddingNew = false;
        duration = editorHandler.getDuration();
        previewWidth = previewLayout.getWidth();
        previewHeight = previewLayout.getHeight();
        loadStickersFromParams(true);
        currentPosition = editorHandler.getCurrentPosition();
        thumbNailLines.setCantouch(true);
        thumbNailLines.setMoveItem(true);
        thumbNailLines.setEnableAnim(false);
        layoutThumbLine();
        editorHandler.registerPositionListener(previewPositionListener);
        editorHandler.seekTo(currentPosition);
        btnPlay.setOnClickListener(v -> {
            // While adding, play acts as "commit" and does not start playback.
            if (isAddingNew) {
                btnAdd.setText(R.string.add_sticker);
                commitCurrentSticker();
                thumbNailLines.refreshView();
                return;
            }
            if (editorHandler.isPlaying()) {
                stopPlaybackAndClear();
                return;
            }
            //离最后一帧300毫秒内时从头播放
            if (Math.abs(editorHandler.getCurrentPosition() - editorHandler.getDuration()) < 300) {
                editorHandler.seekTo(0);
            }
            // Clears the selected id so that, once playback stops, selection starts fresh.
            selectedStickerId = 0;
            startPlayback();
        });
        sortAdapter = new SortAdapter(getContext(), Glide.with(this));
        sortRecyclerView.setAdapter(sortAdapter);
        sortAdapter.enablePoints();
        // Picking a category marks the data as unprepared and requests that category's styles.
        sortAdapter.setOnItemClickListener((position, obj) -> {
            isDataPrepared = false;
            appDataViewModel.load((String) obj);
        });
        //布局管理
        dataRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        stickerDataAdapter = new StickerDataAdapter(mContext, Glide.with(this), !TextUtils.isEmpty(typeUrl));
        //布局适配
        dataRecyclerView.setAdapter(stickerDataAdapter);
        //滑动监听
        dataRecyclerView.setListener(new ParallaxRecyclerView.OnLoadListener() {
            @Override
            public void onLoadMore() {
                sortAdapter.selectNext();
            }

            @Override
            public void onScroll(int dy) {
            }

            @Override
            public void onRefresh() {
                sortAdapter.selectPrevious();
            }
        });
        //点击监听
        stickerDataAdapter.setOnItemClickListener((position, obj) -> selectStyleItem(position));
        // The style menu is deferred only when opened from a sticker with no sticker at the start
        // time; otherwise it is hidden at once.
        boolean needShow = hasItems(items, currentPosition);
        if (startFromSticker && !needShow) {
            pendingShowMenu = true;
        } else {
            specialMenuLayout.setVisibility(View.GONE);
            startFromSticker = false;
        }
        isDataPrepared = false;
        //数据同步
        if (!TextUtils.isEmpty(typeUrl) && !TextUtils.isEmpty(dataUrl)) {
            sortApiViewModel.load(typeUrl, "stickers");
        } else {
            // Without both URLs, nothing is requested and an error toast is shown, but the style
            // view model is still initialized.
            dismissLoading();
            showToast(R.string.net_url_error);
        }
        appDataViewModel.init(dataUrl, "stickers");
        ((StickerAdapter) stickerAdapter).setStickers(items, -1);
        if (smallFunction) {
            btnPlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The handler callback runs each UI update posted by onAppDataLoaded and other callers. It
     * returns false, so a message is never marked as handled.
     */
    private void createHandler() {
        handler = new Handler(message -> {
            int what = message.what;
            if (what == msgRefreshData) {
                if (isActive && stickerDataAdapter != null) {
                    stickerDataAdapter.refresh();
                }
            } else if (what == msgNotifyAdapter) {
                if (isActive) {
                    RecyclerView.Adapter adapter = stickerAdapter;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (what == msgSortData) {
                if (stickerDataAdapter != null) {
                    ArrayList data = (ArrayList) message.obj;
                    if (data != null && data.size() > 0) {
                        // A style list for a category other than the current one replaces the
                        // adapter data and scrolls to the top. A list for the same category is set
                        // at stylePosition, and the view scrolls there.
                        if (!TextUtils.isEmpty(pendingCategory) && !pendingCategory.equals(currentCategory)) {
                            stickerDataAdapter.resetData(data);
                            dataRecyclerView.scrollToPosition(0);
                        } else {
                            stickerDataAdapter.setData(data, stylePosition);
                            dataRecyclerView.scrollToPosition(stylePosition);
                        }
                        // Finishes an edit that waited for its category: it selects the sticker's
                        // style and opens edit mode, then re-selects the checked style and scrolls
                        // to it 100 ms later once layout has settled.
                        if (pendingScrollSelect) {
                            selectStyleItem(stickerDataAdapter.findPositionById(((StickerInfo) editingItem).getStyleId()));
                            enterEditMode(true);
                            thumbNailLines.postDelayed(() -> {
                                selectStyleItem(stickerDataAdapter.getCheckedIndex());
                                dataRecyclerView.smoothScrollToPosition(stickerDataAdapter.getCheckedIndex());
                            }, 100L);
                            pendingScrollSelect = false;
                        }
                    }
                    // A deferred add runs once the list has loaded, and the bottom bar is hidden.
                    if (pendingHideBar) {
                        onAddClicked();
                        if (bottomBarView != null) {
                            bottomBarView.setVisibility(View.INVISIBLE);
                        }
                        pendingHideBar = false;
                    }
                }
            } else if (what == msgAutoAdd) {
                selectStickerInfo(editorHandler.getCurrentPosition(), null);
            }
            return false;
        });
    }

    /**
     * Shows the item list only when stickers exist at that time, and runs the automatic selection
     * unless suppressSeek asked to skip it once.
     */
    private void updateTimeDisplay(int time) {
        if (stickerAdapter.getCountAt(time) > 0) {
            itemRecyclerView.setVisibility(View.VISIBLE);
        } else {
            itemRecyclerView.setVisibility(View.GONE);
        }
        if (!suppressSeek) {
            selectStickerInfo(time, null);
        }
        suppressSeek = false;
        tvCurrentTime.setText(DateTimeUtils.stringForMillisecondTime(time, true, true));
    }

    private void layoutThumbLine() {
        setupThumbNailLines(CoreUtils.getMetrics().widthPixels / 2, thumbNailLines, duration, scrollView);
    }

    /**
     * Refuses times in the last stretch before duration minus 10 ms; that stretch is a twentieth
     * of that length, capped at 500 ms. For a 10010 ms video the limit is 9500 ms. For a 4010 ms
     * video it is 4000 - 200 = 3800 ms.
     */
    private boolean canInsertAt(int time, boolean showToast) {
        int tmpTime = Math.max(time, 0);
        int maxTime = editorHandler.getDuration() - 10;
        if (tmpTime > maxTime - Math.min(maxTime / 20, 500)) {
            if (showToast) {
                showToast(R.string.addsticker_video_between_failed);
            }
            return false;
        }
        return true;
    }

    /**
     * Writes items to TempVideoParams unless the stored list has the same size and contains every
     * item by equals, with at least one item. An empty list is therefore always written. The undo
     * handler's list is updated in every case.
     */
    private void onSure() {
        boolean changed = true;
        releaseEditor(true);
        ArrayList data = TempVideoParams.getInstance().getStickerList();
        if (data != null) {
            int dataSize = data.size();
            int stickerSize = items.size();
            if (stickerSize == dataSize) {
                boolean allContained = true;
                for (int i = 0; i < stickerSize; i++) {
                    if (!containsSticker((StickerInfo) items.get(i), data)) {
                        allContained = false;
                        break;
                    }
                }
                if (allContained && stickerSize > 0) {
                    changed = false;
                }
            }
        }
        if (changed) {
            TempVideoParams.getInstance().setStickerList(items);
        }
        EditUndoHandler.getInstance(getContext()).setStickerList((ArrayList) items);
    }

    /**
     * Does nothing while an exit listener is set. Otherwise it commits or drops the open edit,
     * clears the preview overlays, unregisters the position listener and resets the timeline and
     * style state before notifying the undo listener.
     */
    private void releaseEditor(boolean commit) {
        if (exitListener == null) {
            isSaving = false;
            if (isAddingNew) {
                if (commit) {
                    commitCurrentSticker();
                }
            } else {
                if (rotateView != null) {
                    rotateView.recycle();
                    rotateView = null;
                }
            }
            if (rotateView != null && findStickerById(rotateView.getId()) == null) {
                thumbNailLines.removeById(rotateView.getId());
            }
            thumbNailLines.refreshView();
            previewLayout.removeAllViews();
            if (stickerDataAdapter != null) {
                stickerDataAdapter.recycle();
            }
            editorHandler.unregisterPositionListener(previewPositionListener);
            isTimelineShown = false;
            pendingCategory = null;
            stylePosition = 0;
            if (undoChangeListener != null) {
                undoChangeListener.onChange();
            }
        }
    }

    /**
     * Marks the data prepared and records the first style's category. It then queues the list, an
     * adapter refresh and a style-list refresh on the handler, in that order.
     */
    private void onAppDataLoaded(Object obj) {
        List list = (List) obj;
        isDataPrepared = true;
        if (list != null && list.size() > 0) {
            lastCategory = currentCategory = ((StyleInfo) list.get(0)).category;
        }
        if (handler != null && isActive) {
            // Drops any list not yet handled, so only the latest result is applied.
            handler.removeMessages(msgSortData);
            handler.obtainMessage(msgSortData, list).sendToTarget();
            handler.sendEmptyMessage(msgNotifyAdapter);
            handler.obtainMessage(msgRefreshData).sendToTarget();
        }
        SysAlertDialog.cancelLoadingDialog();
    }

    /**
     * Rebuilds items from TempVideoParams, resetting each sticker's changed flag. With backup set,
     * a copy of each sticker is also kept in backupItems for cancelling.
     */
    private void loadStickersFromParams(boolean backup) {
        items.clear();
        if (backup) {
            backupItems.clear();
        }
        for (StickerInfo info : (ArrayList<StickerInfo>) TempVideoParams.getInstance().getStickerList()) {
            info.resetChanged();
            items.add(info);
            if (backup) {
                backupItems.add(info.copy());
            }
        }
    }

    /**
     * Hides the style menu and brings back the timeline bar only if the menu was showing. The main
     * bar is shown in either case.
     */
    private void closeSpecialMenu() {
        if (specialMenuLayout.getVisibility() == View.VISIBLE) {
            specialMenuLayout.setVisibility(View.GONE);
            showTimelineBar();
        }
        if (mainBarCallBack != null) {
            mainBarCallBack.onMainBarVisibilityChanged(true);
        }
    }

    /**
     * Moves the timeline scroll to the pixel for time, then updates the time display and the item
     * list page.
     */
    @Override
    public void updateTimePosition(int time, boolean isUser) {
        setThumbPosition(timeToPixel(time));
        seekPreview(time, isUser);
    }

    public final void dismissLoading() {
        if (isActive) {
            isDataPrepared = false;
            SysAlertDialog.cancelLoadingDialog();
        }
    }

    public void resetPlayIcon() {
        setPlayIcon(R.drawable.vepub_edit_music_play);
    }

    public final void showTimelineBar() {
        if (timelineBar.getVisibility() != View.VISIBLE) {
            timelineBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts a sticker back as the edited one: it restores its timeline label and video export and
     * overwrites the matching list entry. hideSpecialMenu uses it to restore the backup.
     */
    public void restoreStickerEdit(StickerInfo sticker) {
        thumbNailLines.updateText(sticker.getId(),
                TextUtils.isEmpty(sticker.getInputText()) ? sticker.getText() : sticker.getInputText());
        exportStickerPreview(sticker);
        thumbNailLines.selectItem(sticker.getId());
        editingItem = sticker;
        int index = findStickerIndex(sticker.getId());
        if (index >= 0) {
            items.set(index, sticker);
            ((StickerAdapter) stickerAdapter).setStickers(items, index);
            updateButtonsFor(sticker);
        }
    }

    /**
     * 应用新贴纸（确认当前贴纸设置）,添加undohandler监听
     */
    public final void finishEditAndSave() {
        // Only runs with both an overlay and an edited sticker; otherwise it behaves like cancel.
        // It saves the overlay, closes the menu and removes the overlay from the preview, then
        // records the change for undo.
        if (rotateView != null && editingItem != null) {
            stopPlaybackAndClear();
            saveRotateToSticker();
            commitRotateEdit(false);
            closeSpecialMenu();
            if (rotateView != null) {
                previewLayout.removeView(rotateView);
                rotateView.recycle();
                rotateView = null;
            }
            if (rotateView != null) {
                rotateView.setControl(false);
            }
            // New stickers are recorded as additions. Edits record the replaced state from
            // editingBackup.
            if (isAddingNew) {
                EditUndoHandler.getInstance(getContext()).addSticker((StickerInfo) editingItem);
            } else {
                EditUndoHandler.getInstance(getContext()).replaceSticker((StickerInfo) editingItem,
                        (StickerInfo) editingBackup);
            }
            isAddingNew = false;
            thumbNailLines.updateTime(((StickerInfo) editingItem).getId(), ((StickerInfo) editingItem).getStart(),
                    ((StickerInfo) editingItem).getEnd());
            if (rotateView != null) {
                if (findStickerById(rotateView.getId()) != null) {
                    thumbNailLines.updateText(((StickerInfo) editingItem).getId(), ((StickerInfo) editingItem).getText());
                } else {
                    thumbNailLines.removeById(rotateView.getId());
                    thumbNailLines.refreshView();
                }
                rotateView.recycle();
                rotateView = null;
            }
            // Lands the playhead 50 ms into the sticker, for example at 2050 ms for a sticker
            // starting at 2000 ms, and scrolls the timeline there.
            int seekTime = ((StickerInfo) editingItem).getStart() + 50;
            editorHandler.seekTo(seekTime);
            scrollView.appScrollTo(timeToPixel(seekTime), true);
            seekPreview(seekTime, false);
            return;
        }
        hideSpecialMenu();
    }

    /**
     * Updates the selection first, then the scroll position and preview for time.
     */
    public void seekToPosition(int time) {
        refreshSelection(time);
        updateTimePosition(time, false);
    }

    /**
     * Unless a scrub overlay is already active, it pauses playback, shows the style menu in place
     * of the timeline bar and hides the main bar. With bind set, it also attaches and resumes the
     * overlay. Last, it checks the edited sticker's style row, or clears the check when nothing is
     * being edited.
     */
    public final void enterEditMode(boolean bind) {
        IPlayer player = editorHandler;
        if (player != null && !hasActiveSticker) {
            player.pause();
        }
        if (!hasActiveSticker) {
            specialMenuLayout.setVisibility(View.VISIBLE);
            timelineBar.setVisibility(View.GONE);
            if (mainBarCallBack != null) {
                mainBarCallBack.onMainBarVisibilityChanged(false);
            }
        }
        if (bind) {
            bindRotateView();
            resumeRotateView();
        }
        if (editingItem != null) {
            int index = stickerDataAdapter.findPositionById(((StickerInfo) editingItem).getStyleId());
            if (!suppressTimeline) {
                stickerDataAdapter.setCheckItem(index);
            }
            return;
        }
        stickerDataAdapter.setCheckItem(-1);
    }

    /**
     * Applies a downloaded style to the edited sticker; a style not yet downloaded starts a
     * download that reports progress on the visible row.
     */
    public final void selectStyleItem(int position) {
        pausePlayback();
        if (rotateView != null) {
            rotateView.setVisibility(View.VISIBLE);
        }
        dataRecyclerView.scrollToPosition(position);
        StyleInfo info = stickerDataAdapter.getStyleInfo(position);
        stylePosition = position;
        if (info != null && editingItem != null) {
            if (info.isDownloaded) {
                stickerDataAdapter.setCheckItem(position);
                applyStyle(info);
                return;
            }
            // The modulo keeps the index inside the adapter count, so a position of 12 with 10
            // items looks up row 2.
            int itemPosition = position % stickerDataAdapter.getItemCount();
            View view = dataRecyclerView.getLayoutManager().findViewByPosition(itemPosition);
            if (view != null) {
                stickerDataAdapter.download(position, (CircleProgressBarView) Utils.findView(view, R.id.ttf_pbar));
            }
            return;
        }
        Log.e(identityString, "onStyleItem->info==null");
    }

    /**
     * Handles a finished download while the style menu is open. It stores the new style on the
     * edited sticker and rebinds the overlay, then applies the style, through selectStyleItem when
     * the row at that position has the same code.
     */
    public void onDownloadResult(int position, StyleInfo info) {
        if (-1 != position && specialMenuLayout.getVisibility() == View.VISIBLE) {
            if (editingItem != null) {
                if (info != null) {
                    ((StickerInfo) editingItem).setStyleId(info.pid);
                    ((StickerInfo) editingItem).setCategory(info.category, info.icon);
                }
                bindRotateView();
                StyleInfo style = stickerDataAdapter.getStyleInfo(position);
                if (style != null && TextUtils.equals(style.code, info.code)) {
                    selectStyleItem(position);
                } else {
                    applyStyleToSticker(info);
                }
            }
            if (stickerDataAdapter != null) {
                stickerDataAdapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * On regaining focus, playback that is already running goes through startPlayback; otherwise
     * playback is stopped and any pending add cancelled.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            if (editorHandler.isPlaying()) {
                startPlayback();
                return;
            }
            stopPlaybackAndClear();
        }
    }

    /**
     * Pushes the overlay's current geometry into the sticker, re-exports it and refreshes the
     * editor preview.
     */
    public final void syncRotateEdit() {
        if (rotateView != null) {
            saveRotateToSticker();
            exportStickerPreview((StickerInfo) editingItem);
            videoEditor.getEditor().refresh();
        }
    }

    /**
     * Ends the current add or edit by writing the overlay into the list and timeline. It recycles
     * the overlay and moves the playhead to the sticker's end.
     */
    public final void commitCurrentSticker() {
        if (editingItem == null) {
            return;
        }
        isAddingNew = false;
        stopPlaybackAndClear();
        commitRotateEdit(false);
        int end = ((StickerInfo) editingItem).getEnd();
        thumbNailLines.updateTime(((StickerInfo) editingItem).getId(), ((StickerInfo) editingItem).getStart(), end);
        if (rotateView != null) {
            if (findStickerById(rotateView.getId()) != null) {
                thumbNailLines.updateText(((StickerInfo) editingItem).getId(), ((StickerInfo) editingItem).getText());
            } else {
                thumbNailLines.removeById(rotateView.getId());
                thumbNailLines.refreshView();
            }
            rotateView.recycle();
            rotateView = null;
        }
        seekToPosition(end);
    }

    /**
     * Restores the bottom bar before the base class handles back.
     */
    @Override
    public int onBackPressed() {
        suppressTimeline = false;
        if (bottomBarView != null) {
            bottomBarView.setVisibility(View.VISIBLE);
        }
        return super.onBackPressed();
    }

    /**
     * Assigns the style to the edited sticker and records its category as pending. A sticker still
     * at scale 1.0 gets the style's default scale, or scaleFromSlider(20), about 0.747.
     */
    public final void applyStyleToSticker(StyleInfo style) {
        pausePlayback();
        pendingCategory = style.category;
        ((StickerInfo) editingItem).setStyleId(style.pid);
        ((StickerInfo) editingItem).setCategory(style.category, style.icon);
        if (((StickerInfo) editingItem).getDisf() == 1.0F) {
            if (style.hasDefaultScale()) {
                ((StickerInfo) editingItem).setDisf(style.defaultScale);
            } else {
                ((StickerInfo) editingItem).setDisf(scaleFromSlider(20));
            }
        }
        if (rotateView != null) {
            // Stickers already in the list keep their own angle; new ones take the style's angle.
            if (findStickerIndex(((StickerInfo) editingItem).getId()) >= 0) {
                rotateView.setRotate(((StickerInfo) editingItem).getRotateAngle());
            } else {
                rotateView.setRotate(style.rotateAngle);
            }
            if (style.frameArray.size() > 0) {
                rotateView.setStyleInfo(true, style,
                        ((StickerInfo) editingItem).getEnd() - ((StickerInfo) editingItem).getStart(), true,
                        ((StickerInfo) editingItem).getDisf());
            }
            // Style type 0 carries text and an image style; other types clear the overlay text.
            if (style.type == 0) {
                rotateView.setInputText(style.getText());
                rotateView.setImageStyle(style);
            } else {
                rotateView.setInputText("");
            }
        }
        // The sync waits 150 ms so the overlay can apply the new style before its geometry is
        // read.
        previewLayout.postDelayed(() -> syncRotateEdit(), 150L);
    }

    /**
     * Gives the sticker the current preview size and aspect ratio, for example 1080/1920 = 0.5625.
     * It then removes the sticker's objects from the video and runs a new export handler on it.
     */
    public final void exportStickerPreview(StickerInfo sticker) {
        if (sticker == null) {
            return;
        }
        int width = previewLayout.getWidth();
        int height = previewLayout.getHeight();
        float w = width;
        float h = height;
        sticker.setPreviewAsp(w / (0.0F + h));
        sticker.setParent(w, h);
        VirtualVideo video = editorHandler.getEditorVideo();
        sticker.removeListLiteObject(video);
        new StickerExportHandler(mContext, sticker, width, height).applyToVideo(video);
    }

    public final void pausePlayback() {
        editorHandler.pause();
        resetPlayIcon();
    }

    /**
     * With a sticker, enables edit and delete and highlights it on the timeline; with null,
     * disables them and clears the highlight.
     */
    public final void updateButtonsFor(StickerInfo info) {
        if (info != null) {
            btnEdit.setEnabled(true);
            btnDelete.setEnabled(true);
            thumbNailLines.selectItem(info.getId());
            return;
        }
        btnEdit.setEnabled(false);
        btnDelete.setEnabled(false);
        thumbNailLines.clearCurrent();
    }

    /**
     * Only acts when a scrub overlay is active. It saves the overlay into the sticker, removes it
     * from the preview, and resets all scrub and edit state, including editingItem and the
     * selected id.
     */
    public final void clearActiveSticker() {
        if (playingStickerId != -1) {
            if (rotateView != null) {
                StickerInfo info = playingSticker;
                if (info != null && editingItem == null) {
                    editingItem = info;
                }
                if (editingItem != null) {
                    commitRotateEdit(false);
                }
                closeSpecialMenu();
                if (rotateView != null) {
                    previewLayout.removeView(rotateView);
                    rotateView.setControl(false);
                    rotateView.recycle();
                    rotateView = null;
                }
            }
            playingStickerId = -1;
            pendingSticker = null;
            playingSticker = null;
            editingItem = null;
            hasActiveSticker = false;
            selectedStickerId = -1;
        }
    }

    public final void resumePlayback() {
        editorHandler.start();
        setPlayIcon(R.drawable.vepub_edit_music_pause);
    }

    /**
     * Compares with equals, so it depends on StickerInfo's definition of equality.
     */
    public final boolean containsSticker(StickerInfo stickerInfo, ArrayList list) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (((StickerInfo) list.get(i)).equals(stickerInfo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the index the id had, or -1 when it was not in the list and nothing was removed.
     */
    public final int removeStickerFromList(int id) {
        int index = findStickerIndex(id);
        if (index > -1 && index <= items.size() - 1) {
            items.remove(index);
        }
        return index;
    }

    public IntentFilter createReceiverFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("Sticker_download_success");
        filter.addAction("at least 1 downloading");
        return filter;
    }

    /**
     * Ends editing: it clears the edited sticker, the selection and the buttons, restores the add
     * label and the temporary bar, and redraws the list with no row checked.
     */
    public void resetEditState() {
        thumbNailLines.clearCurrent();
        editingItem = null;
        selectedStickerId = 0;
        btnEdit.setEnabled(false);
        btnDelete.setEnabled(false);
        btnAdd.setText(R.string.add_sticker);
        if (mainBarCallBack != null) {
            mainBarCallBack.onMainBarVisibilityChanged(true);
        }
        tempBar.setVisibility(View.VISIBLE);
        if (mainBarCallBack != null) {
            mainBarCallBack.onMainBarVisibilityChanged(true);
        }
        ((StickerAdapter) stickerAdapter).setStickers(items, -1);
    }

    /**
     * Returns the sticker at the adapter's selected index, or null when the list is empty or
     * nothing is selected.
     */
    public final StickerInfo getSelectedSticker() {
        if (!items.isEmpty() && ((StickerAdapter) stickerAdapter).getSelectedIndex() != -1) {
            return (StickerInfo) items.get(((StickerAdapter) stickerAdapter).getSelectedIndex());
        }
        return null;
    }

    /**
     * Loads items into the timeline and shows the first-use hint unless the editor opened from a
     * sticker, where the hint is simply marked as shown. It then marks the timeline ready and
     * replays any add that came too early.
     */
    public final void onAddStickerStart() {
        setSubInfoList(items);
        if (editingItem != null) {
            thumbNailLines.selectItem(((StickerInfo) editingItem).getId());
        }
        if (AppConfiguration.isFirstShowInsertSticker() && !startFromSticker) {
            RangSeekBarBase base = thumbNailLines;
            PopViewUtil.showPopupWindow(base, true, true, 120, true, base.getpadding(),
                    () -> AppConfiguration.setShownInsertSticker(),
                    R.string.drag_thumb_for_insert_sticker, 0.5);
        } else if (startFromSticker) {
            AppConfiguration.setShownInsertSticker();
        }
        isTimelineShown = true;
        refreshSelection(currentPosition);
        if (pendingAdd) {
            onAddClicked();
        }
    }

    /**
     * Clamps the slider to 16..35 and maps it linearly to a scale of 0.2..2.8. For example, 16
     * gives 0.2, 35 gives 2.8, and 20 gives 0.2 + 2.6*4/19, about 0.747.
     */
    public final float scaleFromSlider(int progress) {
        int max = 35;
        int min = 16;
        progress = Math.max(min, progress);
        progress = Math.min(max, progress);
        return 0.2f + 2.6f * (progress - min) / (max - min);
    }

    /**
     * Wraps each list element as a SubInfo for the timeline. Every element must implement ICommon
     * or the cast fails.
     */
    public final void setSubInfoList(List list) {
        ArrayList<SubInfo> subInfos = new ArrayList<>();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            subInfos.add(new SubInfo((ICommon) list.get(i)));
        }
        thumbNailLines.prepareData(subInfos);
    }

    public final StickerInfo getStickerById(int id) {
        int index = findStickerIndex(id);
        if (index != -1) {
            return (StickerInfo) items.get(index);
        }
        return null;
    }

    /**
     * Stores the overlay state in the edited sticker as fractions of the preview size. For
     * example, a left edge of 270 px in a 1080 px wide preview becomes 0.25.
     */
    public final void saveRotateToSticker() {
        if (rotateView != null) {
            Rect originalRect = rotateView.getOriginalRect();
            ((StickerInfo) editingItem).setRectOriginal(originalRect);
            double width = previewWidth + 0.0;
            double height = previewHeight + 0.0;
            Double left = rotateView.getLeft() / width;
            Double top = rotateView.getTop() / height;
            float[] point = {(float) (rotateView.getCenter().x / width), (float) (rotateView.getCenter().y / height)};
            ((StickerInfo) editingItem).setLeft(left);
            ((StickerInfo) editingItem).setTop(top);
            ((StickerInfo) editingItem).setRotateAngle(rotateView.getRotateAngle());
            ((StickerInfo) editingItem).setCenterxy(point);
            ((StickerInfo) editingItem).setDisf(rotateView.getDisf());
        }
    }

    /**
     * The last usable time is 10 ms before the end. onAddClicked uses it to bound a new sticker.
     */
    public final int getMaxDuration() {
        return editorHandler.getDuration() - 10;
    }

    public void setExitListener(ExitListener listener) {
        exitListener = listener;
    }

    public final StickerInfo findStickerById(int id) {
        for (StickerInfo info : (List<StickerInfo>) items) {
            if (info.getId() == id) {
                return info;
            }
        }
        return null;
    }

    /**
     * A single-finger drag moves the overlay's center by the distance moved since the last event.
     * A drag from (100,100) to (130,90) shifts it by +30 and -10. Two-finger events go to the
     * overlay for pinch and rotate, and every touch is consumed.
     */
    public void setPreviewLayout(FrameLayout layout) {
        previewLayout = layout;
        layout.setOnTouchListener(new View.OnTouchListener() {
            public PointF downPoint = new PointF();
            public Point centerPoint = new Point(0, 0);
            public PointF movePoint = new PointF();

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getPointerCount() == 2) {
                    if (rotateView != null) {
                        rotateView.onTouchEvent(event);
                    }
                } else if (rotateView != null) {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        downPoint.set(event.getX(), event.getY());
                        centerPoint = rotateView.getImageCenterPoint();
                    } else if (action == MotionEvent.ACTION_UP) {
                        rotateView.refreshCenter();
                    } else if (action == MotionEvent.ACTION_MOVE) {
                        movePoint.set(event.getX(), event.getY());
                        centerPoint.x = (int) (centerPoint.x + (movePoint.x - downPoint.x));
                        centerPoint.y = (int) (centerPoint.y + (movePoint.y - downPoint.y));
                        rotateView.setCenterPoint(centerPoint);
                        rotateView.refreshCenter();
                        downPoint.x = movePoint.x;
                        downPoint.y = movePoint.y;
                    }
                }
                return true;
            }
        });
    }

    public void refreshStickerList() {
        ThumbNailLines lines = thumbNailLines;
        if (lines != null) {
            lines.resetEdit();
            ((StickerAdapter) stickerAdapter).setStickers(items, -1);
        }
    }

    /**
     * Requests the styles of the currently selected category.
     */
    public final void requestStyleData() {
        isDataPrepared = false;
        appDataViewModel.load(sortAdapter.getCurrentSortId());
    }

    public void updatePreviewPosition(int time) {
        seekPreview(time, false);
    }

    @Override
    public StickerAdapter createAdapter() {
        return new StickerAdapter(getContext(), Glide.with(this));
    }

    /**
     * Clamps negative times to 0 and updates the clock, selection and timeline. The item list is
     * scrolled to the new page only for changes that do not come from the user.
     */
    public void seekPreview(int time, boolean fromUser) {
        if (time < 0) {
            time = 0;
        }
        updateTimeDisplay(time);
        thumbNailLines.setDuration(time);
        int pageIndex = stickerAdapter.getPageIndex(time);
        if (pageIndex != lastPageIndex) {
            if (!fromUser) {
                BaseFragment.scrollToCenter(pageIndex, itemRecyclerView);
            }
            lastPageIndex = pageIndex;
        }
    }

    @Override
    public boolean isAiEnabled() {
        return false;
    }

    /**
     * Builds an overlay for the sticker using its own text and color, falling back to the style's.
     * The center is scaled from normalized coordinates, for example 0.5 of a 1080 px width gives
     * 540. Returns null when the style is not found.
     */
    public final SinglePointRotate createRotateView(StickerInfo info) {
        StyleInfo style = StickerUtils.getInstance().findStyle(info.getStyleId());
        String framePath = null;
        if (style == null) {
            Log.e(identityString, "initItemWord: styleInfo is null");
            return null;
        }
        String text = TextUtils.isEmpty(info.getText()) ? style.getText() : info.getText();
        int textColor = info.getTextColor() == -1 ? style.getTextColor() : info.getTextColor();
        if (style.frameArray.size() > 0) {
            framePath = ((FrameInfo) style.frameArray.valueAt(0)).framePath;
        }
        int centerX = (int) (info.getCenterxy()[0] * previewWidth);
        int centerY = (int) (info.getCenterxy()[1] * previewHeight);
        SinglePointRotate rotate = new SinglePointRotate(previewLayout.getContext(), info.getRotateAngle(), text,
                textColor, info.getTtfLocalPath(), info.getDisf(), new Point(previewWidth, previewHeight),
                new Point(centerX, centerY), info.getTextSize(), info.getShadowColor(), style, framePath);
        Paint paint = new Paint();
        paint.setColor(-16777216);
        paint.setAntiAlias(true);
        rotate.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        // Tapping the overlay pauses playback, puts that sticker in edit mode on the timeline and
        // opens the style menu.
        rotate.setOnClickListener((SinglePointRotate.onClickListener) view -> {
            IPlayer player = editorHandler;
            if (player != null) {
                player.pause();
            }
            int id = view.getId();
            StickerInfo sticker = getStickerById(id);
            if (sticker != null) {
                thumbNailLines.editItem(id, true);
                editingItem = sticker;
                enterEditMode(true);
            }
        });
        Double left = previewWidth * info.getLeft();
        Double top = previewHeight * info.getTop();
        left.intValue();
        top.intValue();
        rotate.setId(info.getId());
        // The overlay is laid out over the whole preview and positions the sticker itself.
        rotate.layout(0, 0, previewWidth, previewHeight);
        return rotate;
    }

    /**
     * Stores the style on the edited sticker and rebinds the overlay before applying the style's
     * scale, rotation and text.
     */
    public final void applyStyle(StyleInfo info) {
        ((StickerInfo) editingItem).setStyleId(info.pid);
        ((StickerInfo) editingItem).setCategory(info.category, info.icon);
        bindRotateView();
        applyStyleToSticker(info);
    }

    public final void unregisterDownloadReceiver() {
        if (receiverRegistered) {
            receiverRegistered = false;
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Clears the selected id, moves to the opening position and then shows the timeline.
     */
    public final void autoAddSticker() {
        selectedStickerId = -1;
        updateTimePosition(currentPosition, false);
        onAddStickerStart();
    }

    /**
     * 应用最新的贴纸编辑数据至创建的旋转视图{@link SinglePointRotate}上
     */
    public final void bindRotateView() {
        // Reuses the preview child whose view id equals the sticker id; otherwise it creates a new
        // overlay and adds it 100 ms later, detached from any previous parent first. Both paths
        // then attach a listener and enable the controls.
        if (editingItem != null) {
            SinglePointRotate rotate = (SinglePointRotate) Utils.findView(previewLayout,
                    ((StickerInfo) editingItem).getId());
            rotateView = rotate;
            if (rotate == null) {
                rotateView = createRotateView((StickerInfo) editingItem);
                previewLayout.postDelayed(() -> {
                    if (rotateView != null) {
                        ViewParent parent = rotateView.getParent();
                        if (parent instanceof ViewGroup) {
                            ((ViewGroup) parent).removeView(rotateView);
                        }
                        previewLayout.addView(rotateView);
                    }
                }, 100L);
            } else {
                rotate.setVisibility(View.VISIBLE);
                rotateView.resetStatus();
            }
            if (!suppressTimeline) {
                syncStyleCategory((StickerInfo) editingItem);
            }
            if (rotateView != null) {
                rotateView.setViewListener(new SinglePointRotate.ViewListener() {
                    @Override
                    public void onChanged(SinglePointRotate view) {
                        if (editingItem != null) {
                            saveRotateToSticker();
                            StickerInfo sticker = (StickerInfo) editingItem;
                            int width = previewWidth;
                            int height = previewHeight;
                            Rect originalRect = sticker.getRectOriginal();
                            float w = width;
                            float h = height;
                            RectF showRect = new RectF(originalRect.left * 1.0F / w, originalRect.top * 1.0F / h,
                                    originalRect.right * 1.0F / w, originalRect.bottom * 1.0F / h);
                            for (CaptionLiteObject object : sticker.getList()) {
                                object.setShowRectF(new RectF(showRect));
                                object.setAngle(-(int) sticker.getRotateAngle());
                                videoEditor.getEditorVideo().fastCaptionLite(object);
                            }
                            videoEditor.getEditor().refresh();
                        }
                    }

                    // Deleting from the overlay removes the sticker from the video, the list, the
                    // timeline and the preview, and ends editing.
                    @Override
                    public void onDelete(SinglePointRotate view) {
                        ((StickerInfo) editingItem).removeListLiteObject(editorHandler.getEditorVideo());
                        removeStickerById(view.getId());
                        previewLayout.removeView(view);
                        showTimelineBar();
                        if (mainBarCallBack != null) {
                            mainBarCallBack.onMainBarVisibilityChanged(true);
                        }
                        isAddingNew = false;
                        resetEditState();
                    }
                });
                rotateView.setControl(true);
            }
        }
    }

    /**
     * Connects the scroll and touch listeners and handles timeline thumb drags, which change a
     * sticker's time range.
     */
    @Override
    public void initTimeline() {
        scrollView.addScrollListener(scrollListener);
        scrollView.setViewTouchListener(viewTouchListener);
        thumbNailLines.setSubtitleThumbNailListener(new IThumbLineListener() {
            public StickerInfo currentInfo;
            public int currentId;
            public int startTime;
            public int endTime;
            public int previousTime;
            public boolean moved;
            public boolean rangeApplied = false;

            // Runs on each drag step. Pressed thumb 1 or 2 seeks to the scroll progress; thumb 0
            // seeks too, while any other value only marks the drag as a move. The first step of a
            // drag reloads the sticker's category and sets its range to the whole video.
            @Override
            public void updateThumb(int id, int start, int end) {
                isScrollingThumb = true;
                playheadView.setVisibility(View.GONE);
                previousTime = startTime;
                startTime = start;
                endTime = end;
                moved = false;
                isSaving = true;
                int time = editorHandler.getEditor().getCorrectTimeStamp(start);
                if (editorHandler != null) {
                    int progress = scrollView.getProgress();
                    int pressedThumb = thumbNailLines.getPressedThumb();
                    if (pressedThumb != 1 && pressedThumb != 2) {
                        isThumbDragging = true;
                        if (pressedThumb == 0) {
                            editorHandler.seekTo(progress);
                            tvCurrentTime.setText(DateTimeUtils.stringForMillisecondTime(progress, true, true));
                        }
                        moved = true;
                    } else {
                        isThumbDragging = true;
                        editorHandler.seekTo(progress);
                        tvCurrentTime.setText(DateTimeUtils.stringForMillisecondTime(progress, true, true));
                    }
                }
                currentId = id;
                int index = findStickerIndex(id);
                currentInfo = null;
                if (index >= 0) {
                    StickerInfo info = (StickerInfo) items.get(index);
                    currentInfo = info;
                    // rangeApplied limits this to once per drag; onTouchUp resets it.
                    if (info != null && id == info.getId() && !rangeApplied) {
                        appDataViewModel.load(currentInfo.getCategory());
                        currentInfo.setTimelineRange(0, editorHandler.getDuration());
                        currentInfo.applyLine(editorHandler.getEditorVideo());
                        videoEditor.getEditor().refresh();
                        items.set(index, currentInfo);
                        rangeApplied = true;
                    }
                }
                // During a move, one arrow shows the direction: right when the corrected time is
                // after the previous start, left when it is before it.
                if (moved) {
                    if (time > previousTime) {
                        getChildView(R.id.arrow_left).setVisibility(View.GONE);
                        getChildView(R.id.arrow_right).setVisibility(View.VISIBLE);
                        return;
                    }
                    if (time < previousTime) {
                        getChildView(R.id.arrow_left).setVisibility(View.VISIBLE);
                        getChildView(R.id.arrow_right).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onDown() {
                stopPlaybackAndClear();
            }

            // Applies the dragged range to the sticker and sorts the list. The sticker stays
            // selected only when the playhead lies inside its new range, for example 3000 ms
            // inside 2000..5000.
            @Override
            public void onTouchUp() {
                playheadView.setVisibility(View.VISIBLE);
                if (moved) {
                    editorHandler.seekTo(scrollView.getProgress());
                    getChildView(R.id.arrow_left).setVisibility(View.GONE);
                    getChildView(R.id.arrow_right).setVisibility(View.GONE);
                }
                isThumbDragging = false;
                int time = editorHandler.getCurrentPosition();
                if (currentInfo != null) {
                    currentInfo.setTimelineRange(startTime, endTime);
                    currentInfo.applyLine(editorHandler.getEditorVideo());
                    videoEditor.getEditor().refresh();
                }
                viewTouchListener.onActionUp();
                seekToPosition(editorHandler.getCurrentPosition());
                Collections.sort(items);
                int index = findStickerIndex(currentId);
                if (index >= 0) {
                    //检查是否在当前时间内
                    StickerInfo info = (StickerInfo) items.get(index);
                    if (info.getStart() > time || time > info.getEnd()) {
                        index = -1;
                    }
                }
                ((StickerAdapter) stickerAdapter).setStickers(items, index);
                currentId = 0;
                rangeApplied = false;
                if (index >= 0) {
                    selectStickerAt(time, index);
                } else {
                    resetSelection();
                }
                isScrollingThumb = false;
            }
        });
    }

    /**
     * Reads only the two URLs; a missing arguments bundle would throw here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        identityString = "StickerFragment";
        BaseBundle arguments = getArguments();
        String type = arguments.getString("param_type_url");
        typeUrl = TextUtils.isEmpty(type) ? null : type.trim();
        dataUrl = arguments.getString("param_data_url");
    }

    /**
     * Inflates the layout, clears the scroll and selection state, and creates the two view models
     * with observers that feed the category and style loading chain. It also registers the
     * local-media picker.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_sticker_layout, container, false);
        isPending = false;
        selectedStickerId = 0;
        sortApiViewModel = new ViewModelProvider(getViewModelStore(),
                new ViewModelProvider.AndroidViewModelFactory(getActivity().getApplication()))
                .get(ISortApiViewModel.class);
        sortApiViewModel.getData().observe(getViewLifecycleOwner(), list -> onSortDataLoaded(list));
        appDataViewModel = new ViewModelProvider(getViewModelStore(),
                new ViewModelProvider.AndroidViewModelFactory(getActivity().getApplication()))
                .get(AppDataViewModel.class);
        appDataViewModel.getData().observe(getViewLifecycleOwner(), obj -> onAppDataLoaded(obj));
        editingItem = null;
        createHandler();
        // A picked file becomes a local style on a background thread and is saved to the local
        // store. The style is then applied to the edited sticker on the main thread 100 ms after
        // the work ends.
        replaceMediaLauncher = registerForActivityResult(new ReplaceMediaContract(), list -> {
            if (list != null && list.size() > 0) {
                try {
                    MediaObject media = new MediaObject(list.get(0));
                    ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                        private StyleInfo styleInfo = null;

                        @Override
                        public void onBackground() {
                            styleInfo = StickerUtils.getInstance().createLocalStyle(getContext(), media,
                                    new File(PathUtils.getRdSpecialPath()));
                            styleInfo.icon = media.getMediaPath();
                            StickerLocalData.getInstance().replace(styleInfo);
                            StickerUtils.getInstance().addStyle(styleInfo);
                        }

                        @Override
                        public void onEnd() {
                            super.onEnd();
                            stylePosition = -1;
                            stickerDataAdapter.setChecked(-1);
                            rootView.postDelayed(() -> applyStyle(styleInfo), 100L);
                        }
                    });
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        });
        getChildView(R.id.local_sticker).setOnClickListener(
                view -> replaceMediaLauncher.launch(new ReplaceMediaContract.IParam(2, false)));
        return rootView;
    }

    /**
     * Unregisters the receiver and releases the style list and timeline. Clearing the handler
     * stops later loads from posting.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterDownloadReceiver();
        isTimelineShown = false;
        if (stickerDataAdapter != null) {
            stickerDataAdapter.recycle();
            stickerDataAdapter = null;
        }
        ThumbNailLines lines = thumbNailLines;
        if (lines != null) {
            lines.clearAll();
            thumbNailLines.recycle(true);
            thumbNailLines.setSubtitleThumbNailListener(null);
        }
        handler = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterDownloadReceiver();
        scrollView.removeScrollListener(scrollListener);
        scrollView.setViewTouchListener(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (rotateView != null) {
            rotateView.pause();
        }
        resetPlayIcon();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeRotateView();
    }

    /**
     * Registers the download receiver, wires the copy button, builds the views and adapters,
     * resets the panel to timeline mode, and sets the initial scroll. The posted step runs after
     * layout, with the first automatic selection suppressed.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IntentFilter filter = createReceiverFilter();
        receiverRegistered = false;
        if (filter != null) {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, filter);
            receiverRegistered = true;
        }
        copyButton = getChildView(R.id.btn_copy_item);
        copyButton.setEnabled(false);
        // Copy saves the edit like confirm but leaves the bottom bar and the add state unchanged.
        copyButton.setOnClickListener(v -> {
            if (editingItem != null) {
                int styleId = ((StickerInfo) editingItem).getStyleId();
                StyleInfo styleInfo = StickerUtils.getInstance().findStyle(styleId);
                if (styleInfo != null && styleInfo.isDownloaded) {
                    SysAlertDialog.cancelLoadingDialog();
                    finishEditAndSave();
                    if (editorHandler.isPlaying()) {
                        thumbNailLines.resetEdit();
                    }
                    return;
                }
                Log.e(identityString, "onSaveListener : error " + styleInfo);
                return;
            }
            Log.e(identityString, "onSaveListener is null ");
        });
        initViews();
        initPreviewAndAdapters();
        specialMenuLayout.setVisibility(View.GONE);
        timelineBar.setVisibility(View.VISIBLE);
        btnAdd.setText(R.string.add_sticker);
        Drawable drawableTop = ContextCompat.getDrawable(mContext, R.drawable.vepub_ic_sticker);
        drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
        btnAdd.setCompoundDrawables(null, drawableTop, null, null);
        scrollView.setPreScrollX(timeToPixel(currentPosition));
        scrollView.post(() -> {
            placeholderView.setVisibility(View.GONE);
            suppressSeek = true;
            onAddStickerStart();
        });
    }

    /**
     * Picks a sticker at time and activates its overlay. The first pick of a sticker only shows
     * its overlay; picking the same sticker again opens edit mode. When the playhead leaves the
     * active sticker's range, the overlay is cleared; during playback any overlay is cleared and
     * nothing is picked.
     */
    public final void selectStickerInfo(int time, StickerInfo newlySelectedInfo) {
        if (editorHandler.isPlaying()) {
            if (playingSticker != null) {
                clearActiveSticker();
            }
            return;
        }
        if (newlySelectedInfo != null) {
            if (pendingSticker == null) {
                pendingSticker = newlySelectedInfo;
            }
        } else if (pendingSticker == null) {
            if (addPending) {
                // With addPending set and no checked sticker, it waits and keeps the flag for a
                // later call.
                if (items.size() < 1 || stickerAdapter.getChecked() < 0) {
                    return;
                }
                pendingSticker = (StickerInfo) items.get(stickerAdapter.getChecked());
                addPending = false;
            } else {
                pendingSticker = (StickerInfo) Utils.findItemAt(items, time, -1);
            }
        }
        if (pendingSticker != null) {
            if (playingSticker != null && (time < playingSticker.getStart() || time > playingSticker.getEnd())) {
                clearActiveSticker();
                return;
            }
            if (pendingSticker.getId() != playingStickerId) {
                editingItem = pendingSticker;
                playingSticker = pendingSticker;
                bindRotateView();
                resumeRotateView();
                hasActiveSticker = true;
                playingStickerId = pendingSticker.getId();
                return;
            }
            editingItem = pendingSticker;
            enterEditMode(true);
            return;
        }
        if (playingSticker != null && (time < playingSticker.getStart() || time > playingSticker.getEnd())) {
            clearActiveSticker();
        }
    }

    /**
     * Creates a new sticker at the playhead and opens the style menu. If styles are missing, it
     * requests them and retries after loading; if the timeline is not shown yet, it defers the
     * add.
     */
    @Override
    public void onAddClicked() {
        if (hasActiveSticker) {
            clearActiveSticker();
        }
        if (!isTimelineShown) {
            //等待贴纸数据返回加载后直接执行增加操作
            Log.e(identityString, "onBtnAddClick: recovering sticker data ...");
            pendingAdd = true;
            return;
        }
        pendingAdd = false;
        suppressTimeline = true;
        IPlayer player = editorHandler;
        if (player != null && player.isPlaying()) {
            stopPlaybackAndClear();
        }
        if (rotateView != null) {
            thumbNailLines.refreshView();
            rotateView.recycle();
            rotateView = null;
        }
        PopViewUtil.cancelPopWind();
        if (stickerDataAdapter.getItemCount() == 0) {
            pendingHideBar = true;
            Context context = getContext();
            if (CoreUtils.checkNetworkInfo(context) == 0) {
                Utils.autoToast(context, R.string.please_check_network);
            } else {
                SysAlertDialog.showLoadingDialog(mContext, mContext.getString(R.string.isloading));
            }
            requestStyleData();
            return;
        }
        if (isDataPrepared) {
            if (mainBarCallBack != null) {
                mainBarCallBack.onMainBarVisibilityChanged(false);
            }
            int position = editorHandler.getCurrentPosition();
            //判断越界
            if (!canInsertAt(position, true)) {
                closeSpecialMenu();
                return;
            }
            if (pendingShowMenu) {
                pendingShowMenu = false;
                specialMenuLayout.setVisibility(View.VISIBLE);
                timelineBar.setVisibility(View.GONE);
            }
            int headDuration = TempVideoParams.getInstance().getHeadDuration();
            int tailDuration = TempVideoParams.getInstance().getTailDuration();
            int remain = getMaxDuration() - tailDuration - headDuration;
            isAddingNew = true;
            // A new sticker lasts up to 3010 ms, limited by the tail and head durations. For
            // example, at 1000 ms with no head or tail and a maximum of 10000 ms, it ends at
            // min(4010, 10000) = 4010.
            int end = Math.min(position + 3010, headDuration + remain);
            StickerInfo info = new StickerInfo();
            editingItem = info;
            info.setTimelineRange(position, end);
            ((StickerInfo) editingItem).setId(Utils.getRandomId());
            thumbNailLines.addRect(position, end, "", ((StickerInfo) editingItem).getId());
            stickerDataAdapter.resetCheck();
            stylePosition = -1;
            enterEditMode(false);
            // After 100 ms the new sticker is synced and its overlay hidden until a style is
            // picked.
            thumbNailLines.postDelayed(() -> {
                syncRotateEdit();
                if (stickerDataAdapter != null && isActive) {
                    if (rotateView != null) {
                        rotateView.setVisibility(View.INVISIBLE);
                    }
                }
            }, 100L);
        } else {
            Log.e(identityString, "onBtnAddClick: bDataPrepared is " + isDataPrepared);
        }
        if (bottomBarView != null) {
            bottomBarView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Moves the playhead to the position getLinePosition returns when it differs from the current
     * one, then makes the sticker the edited one.
     */
    @Override
    public void onItemSelected(int index, StickerInfo info) {
        selectedStickerId = info.getId();
        int position = editorHandler.getCurrentPosition();
        int linePosition = getLinePosition(position, info);
        if (linePosition != position) {
            editorHandler.seekTo(linePosition);
            seekToPosition(linePosition);
        }
        editingItem = info;
        updateButtonsFor(info);
    }

    /**
     * Leaves directly when the list matches the original and no thumb was dragged; otherwise it
     * asks before discarding the changes.
     */
    @Override
    public void onCloseClicked() {
        playingStickerId = -1;
        stopPlaybackAndClear();
        if (CommonStyleUtils.isEquals(items, TempVideoParams.getInstance().getOriginalStickerList()) && !isSaving) {
            releaseEditor(false);
            editorHandler.onBack();
            return;
        }
        confirmCancelDialog();
    }

    /**
     * When the add button shows the "right" label, confirm acts as add. Otherwise it commits any
     * open add, saves the list and hands off to the editor's own confirm.
     */
    @Override
    public void onConfirmClicked() {
        if (mContext.getString(R.string.right).equals(btnAdd.getText().toString())) {
            onAddClicked();
            return;
        }
        stopPlaybackAndClear();
        clearActiveSticker();
        if (stickerAdapter.getChecked() >= 0) {
            if (isAddingNew) {
                commitCurrentSticker();
            }
            resetEditState();
        }
        onSure();
        resetEditState();
        editorHandler.onSure();
    }

    /**
     * Checks the sticker's style row except for stickers in the custom_ category or when the list
     * is empty.
     */
    public final void syncStyleCategory(StickerInfo info) {
        if (stickerDataAdapter.getItemCount() > 0 && !TextUtils.equals(info.getCategory(), "custom_")) {
            stickerDataAdapter.setCheckItem(stickerDataAdapter.findPositionById(info.getStyleId()));
        }
    }

    /**
     * Records the deletion for undo before removing the selected sticker from the video, the
     * preview and the list. It then re-evaluates the selection and the item list visibility at the
     * current time.
     */
    @Override
    public void onDeleteClicked() {
        stopPlaybackAndClear();
        if ((editingItem = getSelectedSticker()) != null) {
            EditUndoHandler.getInstance(getContext()).deleteSticker((StickerInfo) editingItem);
            ((StickerInfo) editingItem).removeListLiteObject(editorHandler.getEditorVideo());
            ((StickerInfo) editingItem).recycle();
            View view = previewLayout.findViewById(((StickerInfo) editingItem).getId());
            if (view != null) {
                previewLayout.removeView(view);
                ((SinglePointRotate) view).recycle();
            }
            editorHandler.getEditor().refresh();
            removeStickerById(((StickerInfo) editingItem).getId());
        }
        resetEditState();
        if (mainBarCallBack != null) {
            mainBarCallBack.onMainBarVisibilityChanged(true);
        }
        selectedStickerId = -1;
        refreshSelection(editorHandler.getCurrentPosition());
        if (stickerAdapter.getCountAt(editorHandler.getCurrentPosition()) > 0) {
            itemRecyclerView.setVisibility(View.VISIBLE);
            return;
        }
        itemRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Removes the sticker from the timeline, list and editor, closes the style menu and clears all
     * edit references.
     */
    public final void removeStickerById(int id) {
        thumbNailLines.removeById(id);
        thumbNailLines.refreshView();
        editorHandler.getEditor().refresh();
        removeStickerFromList(id);
        if (specialMenuLayout.getVisibility() == View.VISIBLE) {
            specialMenuLayout.setVisibility(View.GONE);
        }
        if (mainBarCallBack != null) {
            mainBarCallBack.onMainBarVisibilityChanged(true);
        }
        editingItem = null;
        rotateView = null;
        pendingSticker = null;
        ((StickerAdapter) stickerAdapter).setStickers(items, -1);
    }

    /**
     * Opens the selected sticker for editing with a backup copy for cancel. A sticker from another
     * category first loads that category and finishes in the msgSortData handler; otherwise edit
     * mode opens at once.
     */
    @Override
    public void onEditClicked() {
        if (hasActiveSticker) {
            clearActiveSticker();
        }
        hasActiveSticker = false;
        isAddingNew = false;
        StickerInfo info = getSelectedSticker();
        if (info != null) {
            editingItem = info;
            editingBackup = info.copy();
        }
        ITimeLine line = editingItem;
        if (line != null) {
            String category = ((StickerInfo) line).getCategory();
            if (!TextUtils.isEmpty(category)) {
                if (!category.equals(lastCategory) && !category.equals("custom_")) {
                    SysAlertDialog.showLoadingDialog(getContext(), getString(R.string.loading));
                    pendingScrollSelect = true;
                    sortAdapter.selectCategory(category);
                    appDataViewModel.load(category);
                } else {
                    enterEditMode(true);
                    if (stickerDataAdapter.getCheckedIndex() >= 0) {
                        dataRecyclerView.smoothScrollToPosition(stickerDataAdapter.getCheckedIndex());
                    }
                }
            }
        }
        if (bottomBarView != null) {
            bottomBarView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Turning loading off also closes any loading dialog.
     */
    public void setLoading(boolean bLoading) {
        isLoading = bLoading;
        if (!bLoading) {
            SysAlertDialog.cancelLoadingDialog();
        }
    }

    public final void resumeRotateView() {
        if (rotateView != null) {
            rotateView.resume();
        }
    }

    @Override
    public void hideSpecialMenu() {
        //当从外部进入时，未做修改直接退出该页
        if (startFromSticker && !isSaving
                && CommonStyleUtils.isEquals(items, TempVideoParams.getInstance().getOriginalStickerList())) {
            releaseEditor(false);
            editorHandler.onBack();
            return;
        }
        // Removes the edited sticker's video objects, and drops an overlay whose sticker is not in
        // the list from the timeline before clearing the preview.
        if (editingItem != null) {
            ((StickerInfo) editingItem).removeListLiteObject(videoEditor.getEditorVideo());
        }
        if (rotateView != null) {
            if (findStickerById(rotateView.getId()) == null) {
                thumbNailLines.removeById(rotateView.getId());
            }
            rotateView.recycle();
            rotateView = null;
            previewLayout.removeAllViews();
        }
        closeSpecialMenu();
        // A cancelled add also removes its timeline rectangle; a cancelled edit restores the
        // backup taken in onEditClicked.
        if (isAddingNew) {
            thumbNailLines.clearCurrent();
            if (editingItem != null) {
                thumbNailLines.removeById(((StickerInfo) editingItem).getId());
            }
            selectedStickerId = -1;
            refreshSelection(editorHandler.getCurrentPosition());
        } else {
            if (editingBackup != null) {
                restoreStickerEdit((StickerInfo) editingBackup);
            }
        }
        videoEditor.getEditor().refresh();
        if (stickerDataAdapter != null) {
            stickerDataAdapter.clearSelection();
        }
        isAddingNew = false;
    }
}
