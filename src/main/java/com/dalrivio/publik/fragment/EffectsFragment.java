/*
 * Runs the special-effects editing screen of a video editor: a thumbnail timeline showing effect
 * ranges, a list of the effects under the playhead, a row of effect sorts and a grid of
 * downloadable effects. Scroll, touch and thumb callbacks on the timeline seek the player and
 * refresh the time label and the selected effect, so playhead, timeline and list stay in step.
 * Edits work on two parallel lists: filterItems feeds the timeline and effectInfos feeds the
 * player. After an edit, effectInfos is rebuilt from filterItems plus timeEffectItem and pushed to
 * effectHandler. Network results and delayed actions pass through messageHandler by message code.
 * onCreateView must call initViews before setupEditor, because setupEditor wires adapters into the
 * views that initViews binds.
 */
package com.dalrivio.publik.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.ExtButton;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectType;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.api.manager.ChangeLanguageHelper;
import com.dalrivio.camera.model.IApiInfo;
import com.dalrivio.publik.IVideoEditorHandler;
import com.dalrivio.publik.R;
import com.dalrivio.publik.TempVideoParams;
import com.dalrivio.publik.adapter.EffectsAdapter;
import com.dalrivio.publik.adapter.EffectsDataAdapter;
import com.dalrivio.publik.adapter.SortAdapter;
import com.pelvovik.database.EffectData;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.dalrivio.publik.listener.IEffectHandler;
import com.dalrivio.publik.listener.IMainBarCallBack;
import com.dalrivio.publik.listener.VideoHandleListener;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.model.EffectsTag;
import com.dalrivio.publik.model.FilterEffectItem;
import com.pelvovik.model.ISortApi;
import com.dalrivio.publik.model.TimeEffectItem;
import com.dalrivio.publik.mvp.model.EffectFragmentModel;
import com.pelvovik.mvp.model.SortModel;
import com.dalrivio.publik.ui.IThumbLineListener;
import com.dalrivio.camera.ui.ParallaxRecyclerView;
import com.dalrivio.publik.ui.SubInfo;
import com.dalrivio.publik.ui.edit.ThumbNailLines;
import com.dalrivio.publik.undo.handler.EditUndoHandler;
import com.dalrivio.publik.undo.listener.IUndoProcessChangeListener;
import com.dalrivio.publik.undo.listener.IUndoReductionListener;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.manager.EffectManager;
import com.dalrivio.publik.utils.ScrollHandler;
import com.pelvovik.utils.SysAlertDialog;
import com.dalrivio.publik.utils.Utils;
import com.dalrivio.publik.widgets.IViewTouchListener;
import com.pelvovik.listener.ScrollViewListener;
import com.dalrivio.publik.widgets.TimelineHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets its effect handler, video listener and editor handler from the host in onAttach, so it
 * works only inside an activity that provides those interfaces.
 */
public class EffectsFragment
        extends BaseFragment
        implements IWindowFocusChangedCallback, IUndoReductionListener {

    /**
     * Packs the four options into the fragment arguments. onAttach reads the two URLs back by the
     * same keys, trimming the type URL and turning an empty one into null.
     */
    public static EffectsFragment newInstance(String typeUrl, String paramUrl, boolean hideBottomMenu, boolean smallFunction) {
        Bundle args = new Bundle();
        args.putString("param_type_url", typeUrl);
        args.putString("param_url", paramUrl);
        args.putBoolean("param_gone_bottom_menu", hideBottomMenu);
        args.putBoolean("Small_function", smallFunction);
        EffectsFragment fragment = new EffectsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public String typeUrl;
    public String paramUrl;
    public int videoDuration;
    public IEffectHandler effectHandler;
    public IVideoEditorHandler editorHandler;
    public VideoHandleListener videoHandleListener;
    /**
     * Timeline-side model of the filter effects. Each item's id matches the nId of an EffectsTag
     * in effectInfos, which is how deletions, replacements and thumb drags find their entry.
     */
    public ArrayList<FilterEffectItem> filterItems = new ArrayList<>();
    public ArrayList<FilterEffectItem> removedFilterItems = new ArrayList<>();
    /**
     * Effect list handed to effectHandler. loadEffectInfos fills it from the undo history, and
     * rebuildEffectInfos later replaces the reference with the model's build.
     */
    public ArrayList<EffectInfo> effectInfos;
    /**
     * Copy taken when edit or add is pressed; the cancel dialog restores effectInfos from it.
     */
    public ArrayList<EffectInfo> backupEffectInfos = new ArrayList<>();
    public ArrayList<EffectInfo> originalEffectInfos = new ArrayList<>();
    public int editPosition;
    public boolean previewFinished = false;
    /**
     * Index of the effect selected in effectsAdapter, -1 when none; the edit button copies it to
     * editingIndex.
     */
    public int selectedIndex = -1;
    /**
     * Effect picked in the grid and previewed but not yet committed; the confirm button refuses to
     * commit while it is null.
     */
    public EffectFilterInfo pendingInfo = null;
    public ArrayList<EffectFilterInfo> pendingFilterInfos = null;
    public FilterEffectItem selectedFilterItem;
    public ScrollHandler scrollHandler;
    public IUndoProcessChangeListener undoChangeListener;
    public TimeEffectItem timeEffectItem;
    public boolean isUpdatingEffect = false;
    public boolean rangeEditing = false;
    public boolean canAddTimeEffects = true;
    public ArrayList<ISortApi> sortedItems = new ArrayList<>();
    public boolean needsTimelineRefresh = false;
    public String effectTypeName = null;
    public boolean hasUnsavedChanges = false;
    public EffectFragmentModel fragmentModel = new EffectFragmentModel();
    public boolean isNewEffect = false;
    /**
     * One-shot seek target in ms. The next untouched scroll end uses it in place of the scroll
     * progress, then resets it to 0.
     */
    public int pressSeekOffset = 0;
    /**
     * Split time in seconds that msgResetHighlight uses to pull later effects back; -1 turns the
     * shift off, and deleting or replacing a filter effect resets it to -1.
     */
    public float pendingSplitTime = -1.0F;
    /**
     * Hash of the EffectInfo last selected at the playhead, so syncSelection does not reselect the
     * same effect on every position update; -1 means nothing is selected.
     */
    public int selectedInfoHash = -1;
    public int editingIndex = -1;
    /**
     * True while a timeline thumb is pressed. syncSelection returns early during that time, so a
     * drag is not disturbed by selection changes.
     */
    public boolean isThumbTouching = false;
    public SortModel sortModel;
    public LinearLayout timeLayout;
    public TextView addProgressText;
    public TextView totalDurationText;
    public ImageView fastEndButton;
    public ImageView fastStartButton;
    public ImageView playerStateView;
    public ThumbNailLines thumbLines;
    public RecyclerView sortRecyclerView;
    public ExtButton deleteButton;
    public ParallaxRecyclerView dataRecyclerView;
    public SortAdapter sortAdapter;
    public EffectsDataAdapter dataAdapter;
    public RecyclerView effectsRecyclerView;
    public EffectsAdapter effectsAdapter;
    public TimelineHorizontalScrollView subtitleScrollView;
    public ExtButton editButton;
    public ExtButton addButton;
    public ExtButton copyButton;
    public LinearLayout menuLayout;
    public LinearLayout addLayout;
    /**
     * Message codes dispatched by messageHandlerCallback.
     */
    public final int msgFilterInfosLoaded = 1565;
    public final int msgEffectListUpdated = 1566;
    public final int msgPausePreview = 1567;
    public final int msgResetHighlight = 1568;
    public final int msgRefreshTimeline = 1569;
    public final int msgApplySelection = 1560;

    /**
     * Last list index scrolled to by updateTimeDisplay, so the effect list scrolls only when the
     * index changes.
     */
    public int lastScrollIndex;
    /**
     * Filter id of the effect being edited, checked in the grid after a delay by
     * msgApplySelection; -1 when none.
     */
    public int pendingFilterId = -1;
    /**
     * When false, position reports from the effect-list ScrollHandler do not seek the player.
     * Presses and playback clear it; pausing sets it again.
     */
    public boolean autoSeekEnabled = true;

    /**
     * messageHandler is built from this callback when the fragment is constructed, so messages run
     * on the constructing thread's Looper. Returning false lets the plain Handler's empty
     * handleMessage run afterwards.
     */
    public Handler.Callback messageHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Results arrive here from onDataLoaded. They are ignored until dataAdapter
                // exists, and an empty list is not processed.
                case msgFilterInfosLoaded:
                    if (dataAdapter != null) {
                        Object obj = msg.obj;
                        if (obj instanceof List) {
                            pendingFilterInfos = (ArrayList<EffectFilterInfo>) obj;
                            if (pendingFilterInfos.size() > 0) {
                                refreshFilterInfoState();
                            }
                        }
                    }
                    break;
                case msgEffectListUpdated:
                    // Shows the prepared list. If the grid still shows the sort holding a checked
                    // item, it scrolls to that item, otherwise to the start, and then clears the
                    // selected effect index.
                    dataAdapter.setEffects(pendingFilterInfos);
                    if (dataAdapter.getCurrentType() == sortAdapter.getSelectedPosition()
                            && dataAdapter.getCheckedIndex() != -1) {
                        dataRecyclerView.scrollToPosition(dataAdapter.getCheckedIndex());
                    } else {
                        dataRecyclerView.scrollToPosition(0);
                    }
                    selectedIndex = -1;
                    break;

                case msgPausePreview:
                    pauseEditorPlayback();
                    break;

                case msgResetHighlight:
                    // Shift the effects behind the split point back by the 3 seconds added before
                    if (pendingSplitTime > -1.0F) {
                        // For example, with a split at 4.0 s, an item spanning 6.0–8.0 s moves to
                        // 3.0–5.0 s. One starting exactly at 4.0 s stays, since the test is
                        // strictly greater.
                        for (int i = 0; i < filterItems.size(); i++) {
                            if (pendingSplitTime < filterItems.get(i).getStartTime()) {
                                FilterEffectItem item = filterItems.get(i);
                                float newStart = item.getStartTime() - 3.0F;
                                float newEnd = item.getEndTime() - 3.0F;
                                item.setStartTime(newStart);
                                item.setEndTime(newEnd);
                                rebuildEffectInfos();
                                effectHandler.setEffects(effectInfos);
                            }
                        }
                    }
                    // Whether or not a shift happened, the selection is dropped and the list,
                    // timeline and buttons are refreshed.
                    selectedFilterItem = null;
                    refreshAfterChange();
                    break;

                // Delayed rebuild of the timeline thumbnails from the current scene list. It is
                // posted one second after a filter effect is committed and removed in onDestroy
                // and onDestroyView.
                case msgRefreshTimeline:
                    thumbLines.setSceneList(videoHandleListener.getSceneList());
                    if (smallFunction) {
                        thumbLines.refreshThumbnails();
                    }
                    thumbLines.postInvalidate();
                    break;

                // Sent 500 ms after the edit button, so the grid has had time to load the chosen
                // sort before the effect with pendingFilterId is checked and scrolled into view.
                case msgApplySelection:
                    dataAdapter.setCheckedByFilterId(pendingFilterId);
                    dataRecyclerView.scrollToPosition(dataAdapter.getCheckedIndex());
                    break;

                default:
                    break;
            }

            return false;
        }
    };

    public Handler messageHandler = new Handler(messageHandlerCallback);

    public IVideoEditorHandler.EditorPreviewPositionListener previewListener = new IVideoEditorHandler.EditorPreviewPositionListener() {
        @Override
        public void onPreviewComplete() {
            // When playback reaches the end, the timeline is parked at its end. If the add button
            // then reads as complete, the player also returns to 0 and any pending selection is
            // committed.
            previewFinished = true;
            resetPreviewState();
            if (addButton.getText().toString().equals(context.getString(R.string.complete))) {
                editorHandler.seekTo(0);
                syncPreviewPosition(0);
                commitSelectedFilter();
            }
        }

        @Override
        public void onPreviewPrepared() {
            // needsTimelineRefresh postpones timeline setup until the player is prepared, then
            // runs it once.
            previewFinished = false;
            if (needsTimelineRefresh) {
                setupTimelineRange();
                needsTimelineRefresh = false;
            }
        }

        @Override
        public void onPreviewPosition(int position, int duration) {
            previewFinished = false;
            // Each position report moves the timeline, time label and selection to the playhead.
            syncPreviewPosition(position);
            if (!rangeEditing && selectedFilterItem != null) {
                editorHandler.isPlaying();
            }
        }
    };

    public ScrollViewListener scrollListener = new ScrollViewListener() {
        // While isPending is false (it is reset in onCreateView and set at the first scroll end),
        // the player position is used; after that, the scroll view's own progress drives seeking.
        private int getProgress() {
            if (isPending) {
                return subtitleScrollView.getProgress();
            }
            return editorHandler.getCurrentPosition();
        }

        @Override
        public void onScrollProgress(View view, int scrollX, int scrollY, boolean touched) {
            // Touch-driven scrolls are ignored until thumbnails are ready and while playing, so
            // playback moves the timeline rather than the reverse.
            if (touched && (!thumbLines.isThumbReady() || editorHandler.isPlaying())) {
                return;
            }
            int progress = getProgress();
            // Clamps into 0..duration: a progress of -20 becomes 0, and a progress past a 10000 ms
            // video becomes 10000.
            progress = Math.max(0, Math.min(editorHandler.getDuration(), progress));
            editorHandler.seekTo(progress);
            updateTimelineAt(progress);
            syncToPosition(progress);
        }

        @Override
        public void onScrollEnd(View view, int scrollX, int scrollY, boolean touched) {
            if (!touched) {
                int progress = getProgress();
                progress = Math.max(0, Math.min(editorHandler.getDuration(), progress));
                // pressSeekOffset overrides the clamped progress once and is then cleared.
                if (pressSeekOffset > 0) {
                    progress = pressSeekOffset;
                    pressSeekOffset = 0;
                }
                editorHandler.seekTo(progress);
                updateTimelineAt(progress);
                syncToPosition(progress);
            }
            if (!isPending) {
                isPending = true;
            }
        }

        @Override
        public void onScrollBegin(View view, int scrollX, int scrollY, boolean touched) {
            if (touched && (!thumbLines.isThumbReady() || editorHandler.isPlaying())) {
                return;
            }
            int progress = getProgress();
            // Pauses before seeking, so a scroll the user starts also stops playback.
            pauseEditorPlayback();
            updateTimelineAt(progress);
            editorHandler.seekTo(progress);
            syncToPosition(progress);
        }
    };

    public IViewTouchListener touchListener = new IViewTouchListener() {
        @Override
        public void onActionDown() {
            pauseEditorPlayback();
            // A press during range editing finishes that edit; otherwise the player jumps to the
            // pressed spot.
            if (selectedFilterItem != null && rangeEditing) {
                commitSelectedFilter();
            } else {
                int pos = subtitleScrollView.getProgress();
                editorHandler.seekTo(pos);
                updateTimelineAt(pos);
                syncToPosition(pos);
            }
            // Blocks ScrollHandler seeks while the finger is down.
            autoSeekEnabled = false;
        }

        @Override
        public void onActionMove() {
            int pos = subtitleScrollView.getProgress();
            pos = Math.max(0, Math.min(editorHandler.getDuration(), pos));
            editorHandler.seekTo(pos);
            updateTimelineAt(pos);
            syncToPosition(pos);
        }

        @Override
        public void onActionUp() {
            subtitleScrollView.resetScroll();
            int pos = subtitleScrollView.getProgress();
            pos = Math.max(0, Math.min(editorHandler.getDuration(), pos));
            updateTimelineAt(pos);
            syncToPosition(pos);
            // ScrollHandler position reports stay ignored until this runs, 100 ms after release,
            // so the settling scroll does not seek the player.
            subtitleScrollView.postDelayed(() -> autoSeekEnabled = true, 100L);
        }
    };

    /**
     * Applies one of four button layouts. 0 is the idle menu with edit and delete disabled and the
     * add label reset. 1 means an effect is selected, with edit and delete enabled. 2 opens the
     * add panel only when editPosition passes isPositionValid, which shows the reason otherwise. 3
     * keeps the menu with edit on and delete off. States 0, 2 and 3 also tell mainBarCallBack
     * whether the main bar shows; any other value does nothing.
     */
    private void setButtonsForState(int state) {
        switch (state) {
            case 0:
                IMainBarCallBack mainMenuCallback = mainBarCallBack;
                if (mainMenuCallback != null) {
                    mainMenuCallback.onMainBarVisibilityChanged(true);
                }
                editButton.setEnabled(false);
                addButton.setVisibility(View.VISIBLE);
                deleteButton.setEnabled(false);
                menuLayout.setVisibility(View.VISIBLE);
                addLayout.setVisibility(View.GONE);
                addButton.setText(getText(R.string.add_effect));
                break;

            case 1:
                editButton.setEnabled(true);
                addButton.setVisibility(View.VISIBLE);
                deleteButton.setEnabled(true);
                menuLayout.setVisibility(View.VISIBLE);
                addLayout.setVisibility(View.GONE);
                break;

            case 2:
                IMainBarCallBack mainMenuCallback2 = mainBarCallBack;
                if (mainMenuCallback2 != null) {
                    mainMenuCallback2.onMainBarVisibilityChanged(false);
                }

                if (isPositionValid(editPosition, true)) {
                    editButton.setEnabled(true);
                    addButton.setVisibility(View.VISIBLE);
                    deleteButton.setEnabled(false);
                    menuLayout.setVisibility(View.GONE);
                    addLayout.setVisibility(View.VISIBLE);
                }
                break;

            case 3:
                IMainBarCallBack mainMenuCallback3 = mainBarCallBack;
                if (mainMenuCallback3 != null) {
                    mainMenuCallback3.onMainBarVisibilityChanged(false);
                }
                editButton.setEnabled(true);
                addButton.setVisibility(View.VISIBLE);
                deleteButton.setEnabled(false);
                menuLayout.setVisibility(View.VISIBLE);
                addLayout.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /**
     * Binds views from rootView, so the layout must be inflated first. It also reads
     * editorHandler.getDuration, so an editor handler must already be set.
     */
    private void initViews() {
        menuLayout = (LinearLayout) getChildView(R.id.ll_menu);
        addLayout = (LinearLayout) getChildView(R.id.ll_add);
        effectsRecyclerView = (RecyclerView) getChildView(R.id.recyclerView);
        timeLayout = (LinearLayout) getChildView(R.id.llTime);
        addProgressText = (TextView) getChildView(R.id.tvAddProgress);
        totalDurationText = (TextView) getChildView(R.id.tv_total_duration);
        fastStartButton = (ImageView) getChildView(R.id.btn_fast_start);
        fastEndButton = (ImageView) getChildView(R.id.btn_fast_end);
        subtitleScrollView = (TimelineHorizontalScrollView) getChildView(R.id.priview_subtitle_line);
        thumbLines = (ThumbNailLines) getChildView(R.id.subline_view);
        playerStateView = (ImageView) getChildView(R.id.ivPlayerState);
        editButton = (ExtButton) getChildView(R.id.btn_edit_item);
        addButton = (ExtButton) getChildView(R.id.btn_add_item);
        // Bounds are set from the drawable's minimum size because setCompoundDrawables, unlike the
        // WithIntrinsicBounds variant, draws nothing without bounds.
        Drawable drawable2 = ContextCompat.getDrawable(context, R.drawable.vepub_ic_effect);
        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
        addButton.setCompoundDrawables(null, drawable2, null, null);
        deleteButton = (ExtButton) getChildView(R.id.btn_del_item);
        copyButton = (ExtButton) getChildView(R.id.btn_copy_item);
        copyButton.setEnabled(false);
        sortRecyclerView = (RecyclerView) getChildView(R.id.rv_sort);
        dataRecyclerView = (ParallaxRecyclerView) getChildView(R.id.rv_data);

        subtitleScrollView.addScrollListener(scrollListener);
        subtitleScrollView.setViewTouchListener(touchListener);
        thumbLines.setScrollView(subtitleScrollView);
        thumbLines.setCantouch(true);
        thumbLines.setMoveItem(true);
        thumbLines.setEnableRepeat(true);
        thumbLines.setNeedOverall(true);
        thumbLines.setSubtitleThumbNailListener(new IThumbLineListener() {
            // leftPos and rightPos hold the dragged item's last reported range in ms; prevLeftPos
            // lets the arrows show which way it moved.
            public int leftPos;
            public int rightPos;
            public int prevLeftPos;
            public int touchIndex;
            public boolean hasMoved;
            public boolean dragActive = false;

            @Override
            public void onThumbMoved(int id, int left, int right) {
                timeLayout.setVisibility(View.GONE);
                prevLeftPos = leftPos;
                leftPos = left;
                rightPos = right;
                hasMoved = false;
                touchIndex = id;
                if (editorHandler != null) {
                    // Set before seeking, so syncSelection ignores the position change during the
                    // drag.
                    isThumbTouching = true;
                    // Neither edge thumb is pressed, so the whole item is being moved
                    if (thumbLines.getPressedThumb() != 2 && thumbLines.getPressedThumb() != 1) {
                        hasMoved = true;
                    }
                    int pos = subtitleScrollView.getProgress();
                    editorHandler.seekTo(pos);
                    updateTimelineAt(pos);
                }
                // For example, left moving from 1200 to 1500 shows the right arrow, 1500 back to
                // 1200 shows the left arrow, and an unchanged left leaves the arrows as they are.
                if (hasMoved) {
                    int previous = prevLeftPos;
                    if (left > previous) {
                        getChildView(R.id.arrow_left).setVisibility(View.GONE);
                        getChildView(R.id.arrow_right).setVisibility(View.VISIBLE);
                        return;
                    }
                    if (left < previous) {
                        getChildView(R.id.arrow_left).setVisibility(View.VISIBLE);
                        getChildView(R.id.arrow_right).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onDown() {
                pauseEditorPlayback();
            }

            @Override
            public void onTouchUp() {
                timeLayout.setVisibility(View.VISIBLE);
                isThumbTouching = false;
                if (hasMoved) {
                    editorHandler.seekTo(subtitleScrollView.getProgress());
                    getChildView(R.id.arrow_left).setVisibility(View.GONE);
                    getChildView(R.id.arrow_right).setVisibility(View.GONE);
                }
                isThumbTouching = false;
                // Writes the dragged range back to the item found by its id, converting ms to
                // seconds, then rebuilds the player list from filterItems.
                int itemIdx = fragmentModel.findIndexById(filterItems, touchIndex);
                int curPos = editorHandler.getCurrentPosition();
                if (itemIdx >= 0 && filterItems.size() > itemIdx) {
                    FilterEffectItem item = filterItems.get(itemIdx);
                    if (item != null) {
                        item.setStartTime(Utils.ms2s(leftPos));
                        item.setEndTime(Utils.ms2s(rightPos));
                        filterItems.set(itemIdx, item);
                        rebuildEffectInfos();
                        effectHandler.setEffects(effectInfos);
                        float f1 = MiscUtils.ms2s(curPos);
                        // If the playhead is no longer inside the moved item, the index becomes
                        // -1, so the selection is cleared below instead of kept.
                        if (item.getStartTime() > f1 || f1 > item.getEndTime()) {
                            itemIdx = -1;
                        }
                    }
                }
                refreshEffectListAt(itemIdx);
                touchIndex = 0;
                dragActive = false;
                if (itemIdx >= 0) {
                    syncSelection(curPos, itemIdx);
                    return;
                }
                clearThumbSelection();
            }
        });

        playerStateView.setOnClickListener(view -> togglePlayback());
        // Editing saves a backup and remembers which effect is being replaced. It then opens the
        // add panel at the playhead and preselects the effect's sort; the grid item is checked
        // later by msgApplySelection.
        editButton.setOnClickListener(view -> {
            isNewEffect = true;
            backupEffects();
            editingIndex = selectedIndex;
            isUpdatingEffect = true;
            selectedInfoHash = -1;
            pauseEditorPlayback();
            editPosition = editorHandler.getCurrentPosition();
            setButtonsForState(2);
            EffectInfo effect = Utils.getEffectAt(effectsAdapter.getEffects(), editPosition, selectedIndex);
            if (effect != null) {
                EffectsTag tag = (EffectsTag) effect.getTag();
                sortAdapter.selectByName(tag.getEffectType());
                pendingFilterId = effect.getFilterId();
                messageHandler.removeMessages(msgApplySelection);
                messageHandler.sendEmptyMessageDelayed(msgApplySelection, 500L);
            }
            // handleAddButton sends the same mode 8 when the panel opens, and 0 is sent when the
            // panel is closed or a filter effect is committed.
            if (undoChangeListener != null)
                undoChangeListener.onUndoModeChanged(8);
        });
        // isNewEffect false makes addFilterEffect record a plain add in the undo history rather
        // than a replacement.
        addButton.setOnClickListener(view -> {
            isNewEffect = false;
            backupEffects();
            handleAddButton();
        });
        deleteButton.setOnClickListener(view -> handleDeleteAction());

        // With the bottom menu hidden, the back and confirm buttons go away; otherwise the play
        // row is hidden.
        if (hideBottomMenu) {
            getChildView(R.id.btnLeft).setVisibility(View.GONE);
            getChildView(R.id.btnRight).setVisibility(View.GONE);
        } else {
            getChildView(R.id.llPlay).setVisibility(View.GONE);
        }

        getChildView(R.id.btnLeft).setOnClickListener(view -> {
            getActivity().onBackPressed();
        });
        getChildView(R.id.ivEffectCancel).setOnClickListener(view -> {
            pauseEditorPlayback();
            // An uncommitted choice in the grid asks before discarding, and the dialog restores
            // the backup.
            if (hasUnsavedChanges) {
                showCancelConfirm();
                return;
            }

            addLayout.setVisibility(View.GONE);
            menuLayout.setVisibility(View.VISIBLE);
            if (mainBarCallBack != null)
                mainBarCallBack.onMainBarVisibilityChanged(true);

            if (undoChangeListener != null) {
                undoChangeListener.onUndoModeChanged(0);
            }
        });

        getChildView(R.id.ivEffectSure).setOnClickListener(view -> {
            // Edit mode without a new choice just returns to the selected-item buttons.
            if (pendingFilterId != -1 && pendingInfo == null) {
                pendingFilterId = -1;
                setButtonsForState(1);
                return;
            }

            // A checked grid item with no pendingInfo is treated as still downloading.
            if (dataAdapter.getCheckedIndex() >= 0 && pendingInfo == null) {
                showToast(getString(R.string.dialog_download_ing));
                return;
            }

            if (pendingInfo == null) {
                showToast(getString(R.string.toast_effects));
                return;
            }

            pauseEditorPlayback();
            editorHandler.seekTo(editPosition);
            // Uses the same bounds as isPositionValid. With no head or tail margin and a 10000 ms
            // video, maxEffectEnd is 9990 and maxStartTime is 9990 - min(499, 500) = 9491, so an
            // editPosition above 9491 ms is refused.
            int headMargin = TempVideoParams.getInstance().getHeadDuration();
            if (editPosition < headMargin) {
                showToastRes(R.string.addeffects_video_head_failed);
                return;
            }
            int tailMargin = TempVideoParams.getInstance().getTailDuration();
            int maxEffectEnd = editorHandler.getDuration() - 10 - tailMargin - headMargin;
            if (editPosition > maxEffectEnd) {
                showToastRes(R.string.addeffects_video_end_failed);
                return;
            }

            int maxStartTime = headMargin + maxEffectEnd - Math.min(maxEffectEnd / 20, 500);
            if (editPosition > maxStartTime) {
                showToastRes(R.string.addeffects_video_between_failed);
                return;
            }

            if (messageHandler != null) {
                // Drops every queued message, including a pending preview pause, before
                // committing.
                messageHandler.removeCallbacksAndMessages(null);
            }

            // Time effects go through commitTimeEffect. Filter effects need a registered filter
            // id, and 0 means the file is not registered yet.
            if (effectTypeName.equals(pendingInfo.getType())) {
                commitTimeEffect(pendingInfo);
            } else if (EffectManager.getInstance().getFilterId(pendingInfo.getFile()) != 0) {
                EffectInfo effectToRemove = null;
                // When editing, the old effect is taken out of filterItems and the timeline first,
                // and its range is passed on so the replacement keeps it.
                if (isUpdatingEffect) {
                    effectToRemove = effectsAdapter.getEffect(editingIndex);
                    if (effectToRemove != null) {
                        int idx = ((EffectsTag) effectToRemove.getTag()).getNId();
                        FilterEffectItem removedItem = null;
                        for (int i = 0; i < filterItems.size(); ++i) {
                            if (idx != filterItems.get(i).getId())
                                continue;
                            removedItem = filterItems.remove(i);
                            pendingSplitTime = -1.0F;
                            rebuildEffectInfos();
                            if (removedItem != null)
                                thumbLines.removeById(removedItem.getId());
                            if (removedItem != null) {
                                refreshAfterChange();
                            }
                            break;
                        }
                    }
                    pendingSplitTime = -1.0F;
                }

                addFilterEffect(pendingInfo, effectToRemove);
                editingIndex = -1;
                isUpdatingEffect = false;
                pendingInfo = null;

                // Timeline thumbnails are rebuilt one second later through msgRefreshTimeline.
                messageHandler.removeMessages(msgRefreshTimeline);
                messageHandler.sendEmptyMessageDelayed(msgRefreshTimeline, 1000L);

                if (undoChangeListener != null)
                    undoChangeListener.onUndoModeChanged(0);
            } else {
                showToast(getString(R.string.dialog_download_ing));
            }
            // Every path past validation, including the still-downloading one, ends back at
            // editPosition with the edit flags cleared.
            editorHandler.seekTo(editPosition);
            isUpdatingEffect = false;
            hasUnsavedChanges = false;
        });
        // Finishes a pending selection, or otherwise pushes effectInfos to the handler and reseeks
        // to the current position. Either way, the undo listener is told of a change.
        getChildView(R.id.btnRight).setOnClickListener(view -> {
            if (selectedFilterItem != null) {
                commitSelectedFilter();
            } else {
                effectHandler.updateEffects(effectInfos);
                editorHandler.seekTo(editorHandler.getCurrentPosition());
            }
            if (undoChangeListener != null)
                undoChangeListener.onChange();
        });

        totalDurationText.setText(DateTimeUtils.formatMillis(editorHandler.getDuration(), true, true));
        // Jumps to 50 ms rather than 0. The end button seeks to duration minus 50 ms but scrolls
        // the timeline to its full width.
        fastStartButton.setOnClickListener(v -> {
            if (editorHandler.isPlaying()) {
                editorHandler.pause();
                playerStateView.setImageResource(R.drawable.vepub_btn_edit_play);
            }
            editorHandler.seekTo(50);
            scrollSubtitleTo(timeToPixels(50));
            updateTimeDisplay(50, false);
        });

        fastEndButton.setOnClickListener(v -> {
            if (editorHandler.isPlaying()) {
                editorHandler.pause();
                playerStateView.setImageResource(R.drawable.vepub_btn_edit_play);
            }
            int endTime = videoDuration - 50;
            editorHandler.seekTo(endTime);
            scrollSubtitleTo(timeToPixels(videoDuration));
            updateTimeDisplay(endTime, false);
        });
    }

    /**
     * Acts on the add button's current label. The right label commits the selected item, and the
     * add-effect label opens the add panel at the playhead with no grid item checked. Any other
     * label does nothing.
     */
    private void handleAddButton() {
        String s = addButton.getText().toString();
        if (s.equals(getString(R.string.right))) {
            commitSelectedFilter();
            return;
        }
        if (s.equals(getString(R.string.add_effect))) {
            selectedInfoHash = -1;
            pauseEditorPlayback();
            editPosition = editorHandler.getCurrentPosition();
            setButtonsForState(2);
            dataAdapter.clearChecked();
            if (undoChangeListener != null) {
                undoChangeListener.onUndoModeChanged(8);
            }
        }
    }

    /**
     * A set time effect is deleted first and on its own; only when none is set does the selected
     * filter effect go. Its index comes from selectedIndex when that lies within filterItems, else
     * from the adapter's selection.
     */
    private void handleDeleteAction() {
        if (timeEffectItem.getType() != EffectType.NONE) {
            timeEffectItem.setType(EffectType.NONE);
            rebuildEffectInfos();
            effectHandler.insertEffects(effectInfos, editorHandler.getCurrentPosition());
            refreshAfterChange();
            return;
        }

        int idx = (selectedIndex >= 0 && selectedIndex < filterItems.size()) ? selectedIndex : effectsAdapter.getSelectedPosition();
        if (idx >= 0 && idx < filterItems.size()) {
            EffectInfo effect = effectsAdapter.getEffect(idx);
            // Records the removal in the undo history before the lists change. The removed item is
            // added to removedFilterItems only once.
            EditUndoHandler.getInstance(getContext()).removeEffect(effect);
            int filterId = ((EffectsTag) effect.getTag()).getNId();
            for (int i = 0; i < filterItems.size(); i++) {
                if (filterId == filterItems.get(i).getId()) {
                    FilterEffectItem removedItem = filterItems.remove(i);
                    if (!removedFilterItems.contains(removedItem)) {
                        removedFilterItems.add(removedItem);
                    }
                    pendingSplitTime = -1.0F;
                    rebuildEffectInfos();
                    effectHandler.setEffects(effectInfos);
                    if (removedItem != null) {
                        thumbLines.removeById(removedItem.getId());
                        selectedFilterItem = null;
                        refreshAfterChange();
                    }
                    return;
                }
            }
            // Reached only when no filterItem has the effect's nId; the reset then runs 100 ms
            // later through msgResetHighlight.
            pendingSplitTime = -1.0F;
            messageHandler.removeMessages(msgResetHighlight);
            messageHandler.sendEmptyMessageDelayed(msgResetHighlight, 100L);
        }
    }

    private void clearThumbSelection() {
        thumbLines.clearCurrent();
        effectsAdapter.setSelectedPosition(-1);
        deleteButton.setEnabled(false);
        editButton.setEnabled(false);
    }

    /**
     * Parks the timeline at the end of the thumbnail strip and the time label at videoDuration,
     * and shows the play icon.
     */
    private void resetPreviewState() {
        scrollSubtitleTo((int) thumbLines.getThumbWidth());
        updateTimelineAt(videoDuration);
        playerStateView.setImageResource(R.drawable.vepub_edit_music_play);
    }

    private void syncToPosition(int position) {
        syncSelection(position, -1);
    }

    /**
     * Selects the effect at position in the list and on the timeline and enables edit and delete;
     * if none is found, it clears the selection. selectedSlot picks among overlapping effects, and
     * -1 leaves the choice to Utils. The add button is disabled where a new effect could not
     * start.
     */
    private void syncSelection(int position, int selectedSlot) {
        if (isThumbTouching)
            return;
        addButton.setEnabled(!isAddBlocked(position));
        EffectInfo info = Utils.getEffectAt(effectsAdapter.getEffects(), position, selectedSlot);
        if (info != null) {
            // The hash check avoids reselecting and rescrolling while the same effect stays under
            // the playhead.
            if (info.hashCode() != selectedInfoHash) {
                effectsAdapter.selectEffect(info);
                EffectsTag tag = (EffectsTag) info.getTag();
                selectedIndex = tag.getIndex();
                thumbLines.setCurrent(tag.getNId());
                updateMoveMode(info, tag);
            }
            selectedInfoHash = info.hashCode();
            editButton.setEnabled(true);
            deleteButton.setEnabled(true);
            return;
        }
        selectedInfoHash = -1;
        selectedIndex = -1;
        clearThumbSelection();
    }

    /**
     * Blocks only while the button is in add mode, and never shows a toast.
     */
    private boolean isAddBlocked(int editPosition) {
        return getString(R.string.add_effect).equals(addButton.getText().toString().trim()) && !isPositionValid(editPosition, false);
    }

    /**
     * Converts ms to a scroll offset in pixels using the strip width per ms of video; returns 0
     * before the thumbnail view exists.
     */
    private int timeToPixels(long ms) {
        return thumbLines != null ? (int) (ms * (thumbLines.getThumbWidth() / videoDuration)) : 0;
    }

    private void scrollSubtitleTo(int x) {
        subtitleScrollView.appScrollTo(x, false);
    }

    /**
     * Enforces three bounds: not before the head margin, not after duration minus 10 ms minus both
     * margins, and not after headMargin plus that end minus min(end/20, 500). With a 10000 ms
     * video and no margins, the end is 9990 and the last check refuses anything past 9491 ms.
     * Negative positions count as 0.
     */
    private boolean isPositionValid(int position, boolean showToast) {
        int adjustedPos = Math.max(0, position);
        int headMargin = TempVideoParams.getInstance().getHeadDuration();
        if (adjustedPos < headMargin) {
            if (showToast)
                showToastRes(R.string.addeffects_video_head_failed);
            return false;
        }
        int tailEnd = editorHandler.getDuration() - 10 - TempVideoParams.getInstance().getTailDuration() - headMargin;
        if (adjustedPos > tailEnd) {
            if (showToast)
                showToastRes(R.string.addeffects_video_end_failed);
            return false;
        }
        int gapStart = headMargin + tailEnd - Math.min(tailEnd / 20, 500);
        if (adjustedPos > gapStart) {
            if (showToast)
                showToastRes(R.string.addeffects_video_between_failed);
            return false;
        }
        return true;
    }

    /**
     * Without an editor handler, only effectHandler.reset runs. With one, order matters: the
     * duration and timeline come first, effectInfos is loaded before filterItems are rebuilt from
     * it, and sortModel.getSort runs only after sortAdapter and dataAdapter exist, because its
     * callbacks use them.
     */
    private void setupEditor() {
        if (editorHandler != null) {
            editorHandler.registerPositionListener(previewListener);
            videoDuration = editorHandler.getDuration();
            setupTimelineRange();
            loadEffectInfos();
            rebuildFilterItems();
            thumbLines.setEnableAnim(false);
            IEffectHandler effectHandler = this.effectHandler;
            if (effectHandler != null)
                effectHandler.getMediaObject();

            // While this stays false, onSortLoaded adds no time-effect sort, and the last-sort
            // branch of the sort click listener is not taken.
            canAddTimeEffects = false;

            sortModel = new SortModel(new SortModel.SortAndDataCallBack() {
                @Override
                public void onLoaded(List list) {
                }

                @Override
                public void onSortLoaded(ArrayList sortList) {
                    // Freeze types are left out of the sort row.
                    sortedItems.clear();

                    if (sortList != null && sortList.size() > 0) {
                        for (int i = 0; i < sortList.size(); i++) {
                            ISortApi item = (ISortApi) sortList.get(i);
                            if (!EffectsDataAdapter.isFreezeType(item.getName())) {
                                sortedItems.add(item);
                            }
                        }
                    }

                    if (canAddTimeEffects) {
                        ISortApi timeSort = createSortApi();
                        sortedItems.add(timeSort);
                    }

                    // Selects the first sort and loads its data; the remaining sorts are only
                    // preloaded.
                    sortAdapter.setItems(sortedItems, 0);
                    if (sortedItems.size() > 0) {
                        ISortApi item = sortedItems.get(0);
                        sortModel.getData(item.getId(), item.getName());
                        int size = sortedItems.size();
                        // Preload the data of the remaining sorts
                        for (int i = 1; i < size; i++) {
                            ISortApi sortItem = sortedItems.get(i);
                            sortModel.preloadData(sortItem.getId(), "specialeffects");
                        }
                    }
                }

                @Override
                public void onDataLoaded(List list, String sortId) {
                    // Hands the list to the handler after dropping any earlier result not yet
                    // handled, so only the newest one is processed.
                    SysAlertDialog.dismissProgress();
                    dataAdapter.setCurrentSort(sortAdapter.getSelectedPosition());
                    if (messageHandler != null) {
                        messageHandler.removeMessages(msgFilterInfosLoaded);
                        messageHandler.obtainMessage(msgFilterInfosLoaded, list).sendToTarget();
                    }
                }

                @Override
                public void onFailed() {
                    SysAlertDialog.dismissProgress();
                }
            }, typeUrl, paramUrl, "specialeffects");

            sortAdapter = new SortAdapter(getContext(), Glide.with(this));
            sortRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), 0, false));
            sortRecyclerView.setAdapter(sortAdapter);
            sortAdapter.setOnItemClickListener((position, item) -> {
                EffectsDataAdapter adapter = dataAdapter;
                if (adapter != null) {
                    adapter.setCurrentSort(position);
                }

                // When time effects are allowed, the last sort lists two built-in entries that
                // need no download; their icon field holds a drawable resource id as text.
                if (canAddTimeEffects && position == sortAdapter.getItemCount() - 1) {
                    pendingFilterInfos = new ArrayList<>();
                    EffectFilterInfo slowInfo = new EffectFilterInfo(getString(R.string.effect_time_slow), null, String.valueOf(R.drawable.vepub_effect_time_slow), 0L, effectTypeName);
                    EffectFilterInfo repeatInfo = new EffectFilterInfo(getString(R.string.effect_time_repeat), null, String.valueOf(R.drawable.vepub_effect_time_repeat), 0L, effectTypeName);
                    pendingFilterInfos.add(slowInfo);
                    pendingFilterInfos.add(repeatInfo);
                    dataAdapter.setDownloadable(false);
                    messageHandler.removeMessages(msgEffectListUpdated);
                    messageHandler.sendEmptyMessage(msgEffectListUpdated);
                    return;
                }
                // In English, the two localized sort names are replaced with the fixed names
                // passed to getData.
                String name = sortAdapter.getItem(position).getName().trim();
                if (ChangeLanguageHelper.isEn(getContext())) {
                    if ("Freeze-Frame".equals(name)) {
                        name = "定格";
                    } else if ("Transition".equals(name)) {
                        name = "转场";
                    }
                }
                sortModel.getData((String) item, name);
            });
            // Change animations are turned off right after, so item updates in the grid redraw
            // without the change cross-fade.
            dataAdapter = new EffectsDataAdapter(getContext(), Glide.with(this));
            dataRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), 0, false));
            ((SimpleItemAnimator) dataRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            dataRecyclerView.setAdapter(dataAdapter);
            // Swiping past either end of the grid moves to the next or previous sort.
            dataRecyclerView.setListener(new ParallaxRecyclerView.OnLoadListener() {
                @Override
                public void loadNext() {
                    sortAdapter.selectNext();
                }

                @Override
                public void onScrolled(int state) {
                }

                @Override
                public void loadPrevious() {
                    sortAdapter.selectPrevious();
                }
            });
            dataAdapter.setDownloadable(true);
            dataAdapter.setCallBack(new EffectsDataAdapter.ICallBack() {
                @Override
                public void onFilterSelected(EffectFilterInfo info) {
                    // Choices count only while the add panel is open; a click at any other time
                    // does nothing.
                    if (addLayout != null && addLayout.getVisibility() == View.VISIBLE) {
                        // Clicking the previewed effect again cancels the preview
                        if (pendingInfo != null && TextUtils.equals(info.getUrl(), pendingInfo.getUrl())) {
                            pendingInfo = null;
                            dataAdapter.clearChecked();
                            effectHandler.setEffects(new ArrayList<>());
                            editorHandler.start();
                            return;
                        }

                        // A new choice marks unsaved changes and starts its preview.
                        hasUnsavedChanges = true;
                        pendingInfo = info;
                        applyPendingFilter(info);
                        return;
                    }
                    String tag = EffectsFragment.this.identityString;
                }

                @Override
                public VirtualVideoView getPlayer() {
                    return effectHandler.getPlayer();
                }
            });
            // If either URL is missing, no sorts load and an error toast shows.
            if (!TextUtils.isEmpty(typeUrl) && !TextUtils.isEmpty(paramUrl)) {
                sortModel.getSort();
            } else {
                SysAlertDialog.dismissProgress();
                showToastRes(R.string.net_url_error);
            }

            effectsAdapter = new EffectsAdapter();
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), 0, false);
            effectsRecyclerView.setLayoutManager(layoutManager);
            effectsRecyclerView.setAdapter(effectsAdapter);
            // Scrolling the effect list reports a time position, which seeks the player only while
            // autoSeekEnabled.
            scrollHandler = new ScrollHandler(effectsRecyclerView, layoutManager, effectsAdapter, position -> {
                if (autoSeekEnabled) {
                    if (editorHandler != null) {
                        editorHandler.seekTo(position);
                    }
                    updateTimelineRange(position, true);
                }
            });
            scrollHandler.start();
            // Selecting an effect pauses playback and, if the playhead is outside the effect,
            // seeks 10 ms inside it. For an effect at 3.0–5.0 s, a playhead at 1000 ms seeks to
            // 3010 ms and one at 7000 ms seeks to 4990 ms.
            effectsAdapter.setOnItemClickListener((position, info) -> {
                selectedIndex = position;
                rangeEditing = false;
                setButtonsForState(1);
                pauseEditorPlayback();
                selectedInfoHash = info.hashCode();
                int currentPos = editorHandler.getCurrentPosition();
                if (Utils.s2ms(info.getStartTime()) > currentPos) {
                    int seekPos = Utils.s2ms(info.getStartTime()) + 10;
                    editorHandler.seekTo(seekPos);
                    syncPreviewPosition(seekPos);
                } else if (Utils.s2ms(info.getEndTime()) < currentPos) {
                    int seekPos = Utils.s2ms(info.getEndTime()) - 10;
                    editorHandler.seekTo(seekPos);
                    syncPreviewPosition(seekPos);
                }

                EffectsTag tag = (EffectsTag) info.getTag();
                int nId = tag.getNId();
                // The selection is copied into a new FilterEffectItem carrying the tag's nId,
                // which later range edits use.
                selectedFilterItem = new FilterEffectItem(info.getFilterId(), tag.getUrl(), info.getStartTime(), info.getEndTime(), 0, nId);
                updateMoveMode(info, tag);
                if ("转场".equals(tag.getEffectType())) {
                    thumbLines.setNeedOverall(true);
                }

                thumbLines.startEditItem(nId);
                thumbLines.setCurrent(tag.getNId());
                updateMoveMode(info, tag);
            });
            return;
        }
        effectHandler.reset();
    }

    private void setupTimelineRange() {
        // A zero duration from the editor keeps the previous videoDuration. The range is then set
        // with half the screen width, and the scene thumbnails are loaded.
        videoDuration = editorHandler.getDuration() == 0 ? videoDuration : editorHandler.getDuration();
        refreshSubtitleRange(CoreUtils.getMetrics().widthPixels / 2, thumbLines, videoDuration, subtitleScrollView);
        thumbLines.setSceneList(videoHandleListener.getSceneList());
        if (smallFunction) {
            thumbLines.refreshThumbnails();
            playerStateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancel does nothing. Sure restores effectInfos from backupEffectInfos, sends it to the
     * player, closes the add panel and clears the edit flags.
     */
    private void showCancelConfirm() {
        SysAlertDialog.showAlertDialog(getActivity(), context.getString(R.string.dialog_tips), context.getString(R.string.cancel_all_changed),
                context.getString(R.string.cancel), (dialog, which) -> {
                }, context.getString(R.string.sure), (dialog, which) -> {
                    IMainBarCallBack mainMenuCallback = mainBarCallBack;
                    if (mainMenuCallback != null) {
                        mainMenuCallback.onMainBarVisibilityChanged(true);
                    }
                    dialog.dismiss();
                    // Restore the effects saved before editing started
                    effectInfos.clear();
                    effectInfos.addAll(backupEffectInfos);
                    effectHandler.setEffects(effectInfos);
                    addLayout.setVisibility(View.GONE);
                    menuLayout.setVisibility(View.VISIBLE);
                    isUpdatingEffect = false;
                    hasUnsavedChanges = false;
                }, false, null).show();
    }

    /**
     * Pausing also re-enables ScrollHandler seeks, so while paused, scrolling the effect list
     * moves the player.
     */
    private void pauseEditorPlayback() {
        autoSeekEnabled = true;
        editorHandler.pause();
        showPlayButton();
    }

    private void togglePlayback() {
        if (editorHandler.isPlaying()) {
            pauseEditorPlayback();
            return;
        }
        startPlayback();
    }

    /**
     * Finishes a selected item that is not being range-edited before playing, and blocks
     * ScrollHandler seeks while playing.
     */
    private void startPlayback() {
        if (selectedFilterItem != null && !rangeEditing) {
            commitSelectedFilter();
        }
        autoSeekEnabled = false;
        editorHandler.start();
        playerStateView.setImageResource(R.drawable.vepub_btn_edit_pause);
    }

    /**
     * Order matters: timeline data from effectInfos, then the list, then idle buttons, then the
     * selection at the scroll position, which reads the list just updated.
     */
    private void refreshAfterChange() {
        updateSubInfos();
        refreshEffectList();
        setButtonsForState(0);
        syncSelectionFromProgress();
    }

    /**
     * Outside range editing, this only drops the selection. In range editing, the end is the
     * playhead, or the full duration if the preview ended or the playhead is before the start:
     * start 4.0 s and playhead 2500 ms give an end of 10.0 s on a 10000 ms video. The range goes
     * to the last entries of effectInfos and filterItems, so the edited item must be last in both.
     */
    private void commitSelectedFilter() {
        if (selectedFilterItem == null) {
            return;
        }
        if (rangeEditing) {
            pauseEditorPlayback();
            float end;
            if (previewFinished) {
                end = Utils.ms2s(editorHandler.getDuration());
            } else {
                end = Utils.ms2s(editorHandler.getCurrentPosition());
            }
            int last = filterItems.size() - 1;
            if (last >= 0) {
                if (selectedFilterItem.getStartTime() > end) {
                    end = Utils.ms2s(editorHandler.getDuration());
                }
                effectInfos.get(last).setTimelineRange(selectedFilterItem.getStartTime(), end);
                effectHandler.setEffects(effectInfos);
            }
            if (last >= 0) {
                FilterEffectItem item = filterItems.get(last);
                item.setStartTime(selectedFilterItem.getStartTime());
                item.setEndTime(end);
                thumbLines.updateItem(item.getId(), MiscUtils.s2ms(item.getStartTime()), MiscUtils.s2ms(item.getEndTime()));
            }
            thumbLines.clearCurrent();
            selectedInfoHash = -1;
        }
        selectedFilterItem = null;
        setButtonsForState(0);
        syncSelectionFromProgress();
    }

    /**
     * Each online entry with a local copy at least as new gets its local path and filter id. A
     * registered id is reused, with its color and duration copied; otherwise the effect is loaded
     * and the id it gets is registered. Entries without such a copy stay unchanged, and the list
     * is then shown through msgEffectListUpdated.
     */
    private void refreshFilterInfoState() {
        List localInfos = EffectData.getInstance().getAll();
        for (int i = 0; i < pendingFilterInfos.size(); i++) {
            EffectFilterInfo info = pendingFilterInfos.get(i);
            IApiInfo localInfo = findInfoByFile(localInfos, info.getFile());
            // Only use the downloaded file when it is not older than the online one
            if (localInfo != null && info.getUpdatetime() <= localInfo.getUpdatetime()) {
                info.setLocalPath(localInfo.getLocalPath());
                int filterId = EffectManager.getInstance().getFilterId(info.getFile());
                if (filterId != 0) {
                    info.setCoreFilterId(filterId);
                    EffectFilterInfo registered = EffectManager.getInstance().getFilterInfo(filterId);
                    if (registered != null) {
                        info.setColor(registered.getColor());
                        info.setDuration(registered.getDuration());
                    }
                } else if (EffectManager.getInstance().loadEffect(getContext(), info)) {
                    EffectManager.getInstance().putFilterId(info.getFile(), info.getCoreFilterId());
                }
            }
        }
        messageHandler.removeMessages(msgEffectListUpdated);
        messageHandler.sendEmptyMessage(msgEffectListUpdated);
    }

    private void updateTimelineAt(int time) {
        updateTimeDisplay(time, false);
    }

    /**
     * Clamps negative times to 0 and updates the label and timeline playhead. It scrolls the
     * effect list only when the index changed and the call did not come from list scrolling. The
     * list is visible only when more than one effect covers time.
     */
    private void updateTimeDisplay(int time, boolean fromScroll) {
        if (time < 0) {
            time = 0;
        }
        addProgressText.setText(DateTimeUtils.formatMillis(time, true, true));
        thumbLines.setDuration(time);
        int index = effectsAdapter.findIndexByTime(time);
        if (index != lastScrollIndex) {
            if (!fromScroll) {
                BaseFragment.scrollRecyclerToPosition(index, effectsRecyclerView);
            }
            lastScrollIndex = index;
        }
        if (effectsAdapter.countAt(time) > 1) {
            effectsRecyclerView.setVisibility(View.VISIBLE);
            return;
        }
        effectsRecyclerView.setVisibility(View.GONE);
    }

    /**
     * The start is the old effect's start when replacing, else the playhead; a start at or past
     * the end becomes 0. A zero duration becomes 3 s. The end is start plus duration, or the old
     * end when replacing, capped at the video length: playhead 4000 ms, duration 0 and a 6000 ms
     * video give 4.0–6.0 s.
     */
    public final void addFilterEffect(EffectFilterInfo info, EffectInfo oldEffectInfo) {
        float timelineStart;
        if (isUpdatingEffect && oldEffectInfo != null) {
            timelineStart = oldEffectInfo.getStartTime();
        } else {
            timelineStart = Utils.ms2s(editorHandler.getCurrentPosition());
        }
        float timelineEnd = Utils.ms2s(editorHandler.getDuration());
        if (timelineStart >= timelineEnd) {
            timelineStart = 0.0F;
        }
        if (info.getDuration() == 0.0F) {
            info.setDuration(3.0F);
        }
        float end = info.getDuration() + timelineStart;
        if (isUpdatingEffect && oldEffectInfo != null) {
            end = oldEffectInfo.getEndTime();
        }
        if (!(end > timelineEnd)) {
            timelineEnd = end;
        }
        // One new id is shared by the timeline item, the FilterEffectItem and the EffectsTag's
        // nId.
        int id = Utils.newId();
        FilterEffectItem item = new FilterEffectItem(info.getCoreFilterId(), info.getUrl(), timelineStart, timelineEnd,
                info.getColor(), id);
        item.setName(info.getName());
        item.setEffectType(info.getType());
        filterItems.add(item);
        thumbLines.addItem(Utils.s2ms(timelineStart), Utils.s2ms(timelineEnd), "", id);
        EffectInfo addedInfo = new EffectInfo(info.getCoreFilterId());
        addedInfo.setTimelineRange(timelineStart, timelineEnd);
        addedInfo.setTag(new EffectsTag(info.getFile(), info.getName(), info.getType(), id));
        // Keep a time effect at the end of the list
        if (timeEffectItem.getType() != EffectType.NONE) {
            // For example, with three entries the new one goes in at index 2, before the last.
            effectInfos.add(Math.max(0, effectInfos.size() - 1), addedInfo);
        } else {
            effectInfos.add(addedInfo);
        }
        // isNewEffect is true when the edit button started this, so the undo history records a
        // replacement of the old nId; with no old effect, nothing is recorded.
        if (!isNewEffect) {
            EditUndoHandler.getInstance(getContext()).addEffect(addedInfo);
        } else if (oldEffectInfo != null) {
            EditUndoHandler.getInstance(getContext()).replaceEffect(addedInfo, ((EffectsTag) oldEffectInfo.getTag()).getNId());
        }
        effectHandler.setEffects(effectInfos);
        refreshEffectList();
        setButtonsForState(0);
        int currentPosition = videoHandleListener.getCurrentPosition();
        syncSelection(currentPosition, -1);
        syncPreviewPosition(currentPosition);
    }

    /**
     * Applies a time effect at editPosition without playing, then refreshes the timeline, list and
     * buttons.
     */
    public final void commitTimeEffect(EffectFilterInfo info) {
        addTimeEffect(info, editPosition, false);
        updateSubInfos();
        refreshEffectList();
        setButtonsForState(0);
    }

    /**
     * Linear search by file name; returns the first match, or null for a null list or no match.
     */
    public final EffectFilterInfo findInfoByFile(List list, String file) {
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                EffectFilterInfo info = (EffectFilterInfo) list.get(i);
                if (info.getFile().equals(file)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Sort entry for the time effects, with fixed id "555" and the time-effect type name as its
     * label.
     */
    public final ISortApi createSortApi() {
        ISortApi api = new ISortApi();
        api.setId("555");
        api.setName(effectTypeName);
        return api;
    }

    /**
     * Refills the list returned by effectHandler.getEffects in place from the undo history and
     * keeps a copy in originalEffectInfos. timeEffectItem takes the type and range of a slow,
     * repeat or reverse entry; with several, the last wins, and with none it keeps its fresh
     * state.
     */
    public final void loadEffectInfos() {
        filterItems.clear();
        effectInfos = effectHandler.getEffects();
        effectInfos.clear();
        effectInfos.addAll(EditUndoHandler.getInstance(getContext()).getEffects());
        originalEffectInfos.clear();
        originalEffectInfos.addAll(effectInfos);
        timeEffectItem = new TimeEffectItem(getContext());
        for (EffectInfo info : effectInfos) {
            float startTime = info.getStartTime();
            float endTime = info.getEndTime();
            EffectType effectType = info.getEffectType();
            if (effectType != EffectType.REPEAT && effectType != EffectType.REVERSE && effectType != EffectType.SLOW) {
                continue;
            }
            timeEffectItem.setType(effectType);
            timeEffectItem.setStartTime(startTime);
            timeEffectItem.setEndTime(endTime);
        }
    }

    /**
     * Adds one item to filterItems for each entry that has an EffectsTag and a filter id other
     * than -1; loadEffectInfos has already cleared filterItems. Color comes from the registered
     * filter, or a fixed fallback.
     */
    public final void rebuildFilterItems() {
        for (EffectInfo info : effectInfos) {
            float startTime = info.getStartTime();
            float endTime = info.getEndTime();
            if (info.getFilterId() != -1) {
                EffectFilterInfo registered = EffectManager.getInstance().getFilterInfo(info.getFilterId());
                int color;
                if (registered != null) {
                    color = registered.getColor();
                } else {
                    color = -65536;
                }
                Object tag = info.getTag();
                if (tag instanceof EffectsTag) {
                    EffectsTag effectsTag = (EffectsTag) tag;
                    FilterEffectItem item;
                    // A zero range covers the whole video
                    if (startTime == endTime && startTime == 0.0F) {
                        item = new FilterEffectItem(info.getFilterId(), effectsTag.getUrl(), startTime, Utils.ms2s(videoDuration), color,
                                effectsTag.getNId());
                    } else {
                        item = new FilterEffectItem(info.getFilterId(), effectsTag.getUrl(), startTime, endTime, color,
                                effectsTag.getNId());
                    }
                    item.setName(effectsTag.getName());
                    item.setEffectType(effectsTag.getEffectType());
                    item.setType(info.getEffectType());
                    filterItems.add(item);
                }
            }
        }
    }

    public boolean isMenuVisible() {
        return menuLayout.getVisibility() == View.VISIBLE;
    }

    public final void refreshEffectList() {
        refreshEffectListAt(-1);
    }

    /**
     * Pushes effectInfos to the list, highlighting index, or nothing when index is -1.
     */
    public final void refreshEffectListAt(int index) {
        effectsAdapter.updateEffects(effectInfos, index);
    }

    /**
     * Snapshots the handler's current effects so the cancel dialog can restore them.
     */
    public final void backupEffects() {
        ArrayList list = effectHandler.getEffects();
        backupEffectInfos.clear();
        backupEffectInfos.addAll(list);
    }

    /**
     * Uses the scroll view's progress, not the player position, as the time. The effect found
     * there sets both the list highlight and the selection.
     */
    public final void syncSelectionFromProgress() {
        int progress = subtitleScrollView.getProgress();
        List list = effectsAdapter.getEffects();
        int index = -1;
        EffectInfo info = Utils.getEffectAt(list, progress, -1);
        if (info != null) {
            index = ((EffectsTag) info.getTag()).getIndex();
        }
        refreshEffectListAt(index);
        syncSelection(progress, index);
    }

    public void showPlayButton() {
        ImageView playerStateView = this.playerStateView;
        if (playerStateView != null) {
            playerStateView.setImageResource(R.drawable.vepub_btn_edit_play);
        }
    }

    /**
     * Moves the timeline and time label to time without scrolling the effect list, then updates
     * the selection.
     */
    public final void syncPreviewPosition(int time) {
        updateTimelineRange(time, false);
        syncToPosition(time);
    }

    /**
     * During range editing, the selected item's end follows pos, except when pos is 0. Then the
     * timeline scrolls and the labels update.
     */
    public final void updateTimelineRange(int pos, boolean fromScroll) {
        FilterEffectItem item = selectedFilterItem;
        if (item != null && rangeEditing && pos != 0) {
            thumbLines.updateItem(item.getFilterId(), Utils.s2ms(selectedFilterItem.getStartTime()), pos);
        }
        scrollSubtitleTo(timeToPixels(pos));
        updateTimeDisplay(pos, fromScroll);
    }

    /**
     * Only true has an effect: it calls startPlayback when the editor is already playing and
     * pauses otherwise; false is ignored.
     */
    public void setPlayingState(boolean playing) {
        if (playing) {
            if (editorHandler.isPlaying()) {
                startPlayback();
                return;
            }
            pauseEditorPlayback();
        }
    }

    /**
     * The context must implement IEffectHandler and the activity VideoHandleListener, or the casts
     * throw. editorHandler is set only when the activity implements it. effectTypeName is read
     * from fragmentModel once the model has the resources.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = getContext();
        this.effectHandler = (IEffectHandler) context;
        this.videoHandleListener = (VideoHandleListener) getActivity();
        if (getActivity() instanceof IVideoEditorHandler) {
            this.editorHandler = (IVideoEditorHandler) getActivity();
        }

        Bundle arguments = getArguments();
        String typeUrl = arguments.getString("param_type_url");
        this.typeUrl = TextUtils.isEmpty(typeUrl) ? null : typeUrl.trim();
        this.paramUrl = arguments.getString("param_url");
        this.fragmentModel.init(getResources());
        this.effectTypeName = this.fragmentModel.getTimeEffectType();
    }

    /**
     * Resets isPending so scrolling first follows the player. It then inflates, binds, sets up the
     * editor, pauses and places the timeline at the current position.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.isPending = false;
        this.selectedInfoHash = 0;
        this.rootView = inflater.inflate(R.layout.vepub_fragment_effects, container, false);
        this.identityString = "EffectsFragment";
        initViews();
        setupEditor();
        pauseEditorPlayback();
        this.editPosition = this.editorHandler.getCurrentPosition();
        this.subtitleScrollView.setPreScrollX(timeToPixels(this.editPosition));
        updateTimeDisplay(this.editPosition, false);
        return this.rootView;
    }

    /**
     * Recycles the thumbnail view and nulls it; timeToPixels and updateSubInfos check for null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.messageHandler.removeMessages(msgRefreshTimeline);
        if (this.thumbLines != null) {
            this.thumbLines.recycle(true);
            this.thumbLines = null;
        }
    }

    /**
     * Detaches from the editor and scroll view and drops every queued message, so no delayed
     * action reaches views after they are gone.
     */
    @Override
    public void onDestroyView() {
        this.messageHandler.removeMessages(msgRefreshTimeline);
        this.editorHandler.unregisterPositionListener(this.previewListener);
        if (this.scrollHandler != null) {
            this.scrollHandler.release();
        }
        super.onDestroyView();
        this.subtitleScrollView.removeScrollListener(this.scrollListener);
        this.subtitleScrollView.setViewTouchListener(null);
        this.messageHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resets the icon to play when the screen pauses.
        showPlayButton();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshEffectList();
        // Fills the list at once, then posts timeline data and idle buttons to run after the
        // current message.
        this.messageHandler.post(() -> {
            updateSubInfos();
            selectedInfoHash = -1;
            setButtonsForState(0);
        });
    }

    /**
     * Builds timeline ranges in ms keyed by nId. Entries without an EffectsTag are removed from
     * effectInfos, and i-- keeps the following entry from being skipped.
     */
    public final void updateSubInfos() {
        ArrayList<SubInfo> subInfos = new ArrayList<>();
        for (int i = 0; i < effectInfos.size(); i++) {
            EffectInfo info = effectInfos.get(i);
            if (info.getTag() instanceof EffectsTag) {
                EffectsTag tag = (EffectsTag) info.getTag();
                subInfos.add(new SubInfo(Utils.s2ms(info.getStartTime()), Utils.s2ms(info.getEndTime()), tag.getNId()));
            } else {
                effectInfos.remove(info);
                i--;
            }
        }

        ThumbNailLines thumbLines = this.thumbLines;
        if (thumbLines != null) {
            thumbLines.prepareData(subInfos);
        }
    }

    /**
     * Previews a choice without committing it. An editPosition of 0 takes the playhead; otherwise
     * the player seeks back to editPosition. Time effects preview through addTimeEffect and pause
     * after the effect's length. Filter effects play alone from editPosition: a 定格 entry with
     * duration 0 becomes 3 s, so from 2000 ms it spans 2.0–5.0 s and pauses after 3000 ms. Other
     * entries pause one second after their duration ends.
     */
    public final void applyPendingFilter(EffectFilterInfo info) {
        int position = editPosition;
        if (position == 0) {
            editPosition = editorHandler.getCurrentPosition();
        } else {
            editorHandler.seekTo(position);
        }

        int filterId = EffectManager.getInstance().getFilterId(info.getFile());
        if (effectTypeName.equals(info.getType())) {
            addTimeEffect(info, editPosition, true);
            messageHandler.removeMessages(msgPausePreview);
            messageHandler.sendEmptyMessageDelayed(msgPausePreview, Utils.s2ms(timeEffectItem.getDuration()));
        } else if (filterId != 0) {
            float timelineStart = Utils.ms2s(editPosition);
            float t2 = Utils.ms2s(editorHandler.getDuration());
            if (timelineStart >= t2) {
                timelineStart = 0.0F;
            }
            if ("定格".equals(info.getType()) && info.getDuration() == 0.0F) {
                info.setDuration(3.0F);
            }

            float timelineEnd = timelineStart + info.getDuration();
            // A non-positive duration still previews 3 s of range, but the pause comes after 1000
            // ms. A file with filter id 0 is not previewed at all.
            if (info.getDuration() <= 0.0F) {
                timelineEnd += 3.0F;
            }
            if (timelineEnd > t2) {
                timelineEnd = t2;
            }

            ArrayList<EffectInfo> target = new ArrayList<>();
            autoSeekEnabled = false;
            if (info.getDuration() > 0.0F) {
                EffectInfo addedInfo = new EffectInfo(filterId);
                addedInfo.setTimelineRange(timelineStart, timelineEnd);
                target.add(addedInfo);
                effectHandler.setEffects(target);
                editorHandler.start();
                messageHandler.removeMessages(msgPausePreview);
                if ("定格".equals(info.getType())) {
                    messageHandler.sendEmptyMessageDelayed(msgPausePreview, Utils.s2ms(info.getDuration()));
                } else {
                    messageHandler.sendEmptyMessageDelayed(msgPausePreview, Utils.s2ms(info.getDuration() + 1.0F));
                }
            } else {
                EffectInfo addedInfo = new EffectInfo(filterId);
                addedInfo.setTimelineRange(timelineStart, timelineEnd);
                target.add(addedInfo);
                effectHandler.setEffects(target);
                editorHandler.start();
                messageHandler.removeMessages(msgPausePreview);
                messageHandler.sendEmptyMessageDelayed(msgPausePreview, 1000L);
            }
        }
    }

    /**
     * Sets the type from the entry's name, and an unknown name gives NONE. The range is 3 s from
     * startPos, capped at the video end: startPos 8000 ms on a 10000 ms video gives 8.0–10.0 s.
     * Playback starts only when autoPlay is true.
     */
    public final void addTimeEffect(EffectFilterInfo info, int startPos, boolean autoPlay) {
        EffectType type = EffectType.NONE;
        if (info.getName().equals(getString(R.string.effect_time_slow))) {
            type = EffectType.SLOW;
        } else if (info.getName().equals(getString(R.string.effect_time_repeat))) {
            type = EffectType.REPEAT;
        }

        timeEffectItem.setType(type);
        timeEffectItem.setStartTime(Utils.ms2s(startPos));
        float f1 = Utils.ms2s(editorHandler.getDuration());
        timeEffectItem.setEndTime(Math.min(timeEffectItem.getStartTime() + 3.0F, f1));
        rebuildEffectInfos();
        effectHandler.insertEffects(effectInfos, Utils.s2ms(timeEffectItem.getStartTime()));
        if (autoPlay)
            startPlayback();
    }

    /**
     * Replaces effectInfos with the model's build from filterItems and timeEffectItem; callers
     * then push it to effectHandler.
     */
    public final void rebuildEffectInfos() {
        effectInfos = fragmentModel.buildEffectInfos(filterItems, timeEffectItem);
    }

    /**
     * Time effects and the 定格 and 转场 tag types can only be resized, not moved; other effects can
     * move. Both branches keep needOverall on.
     */
    public final void updateMoveMode(EffectInfo effectInfo, EffectsTag tag) {
        if (effectInfo.getEffectType() == EffectType.SLOW || effectInfo.getEffectType() == EffectType.REPEAT || effectInfo.getEffectType() == EffectType.REVERSE || "定格".equals(tag.getEffectType()) || "转场".equals(tag.getEffectType())) {
            this.thumbLines.setMoveItem(false);
            this.thumbLines.setNeedOverall(true);
        } else {
            this.thumbLines.setMoveItem(true);
            this.thumbLines.setNeedOverall(true);
        }
    }
}
