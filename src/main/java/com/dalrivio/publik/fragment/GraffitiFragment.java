/*
 * Drives the hand-drawing (graffiti) step of a video editor: the user scrubs a thumbnail timeline,
 * draws on a PaintView overlay, and confirms to turn the drawing into a timed item. Committed
 * items live in graffitiList and are mirrored into the thumbnail timeline, a horizontal
 * RecyclerView adapter, the undo handler and, through IGraffitiListener, the host preview.
 * Playback moves arrive from the preview position listener, the timeline scroll listener and the
 * list's ScrollHandler. All of them pass through refreshAt, refreshSelection and
 * setPlaybackPosition, which keep the selection, buttons and time labels in step. onAttach
 * snapshots the entry list into originalList for cancel, and setPaintView must be called before
 * onViewCreated because setupViews reads paintView without a null check.
 */
package com.dalrivio.publik.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.caption.CaptionLiteObject;
import com.dalrivio.publik.IVideoEditorHandler;
import com.dalrivio.publik.R;
import com.dalrivio.publik.TempVideoParams;
import com.dalrivio.publik.adapter.GraffitiAdapter;
import com.dalrivio.publik.listener.ExitListener;
import com.dalrivio.publik.listener.VideoHandleListener;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.ui.ColorDragScrollView;
import com.dalrivio.publik.ui.IThumbLineListener;
import com.sr.uisdk.ui.PaintView;
import com.dalrivio.publik.ui.SubInfo;
import com.dalrivio.publik.ui.edit.ThumbNailLines;
import com.dalrivio.publik.undo.handler.EditUndoHandler;
import com.dalrivio.publik.undo.listener.IUndoProcessChangeListener;
import com.dalrivio.publik.undo.listener.IUndoReductionListener;
import com.pelvovik.utils.DateTimeUtils;
import com.dalrivio.publik.utils.IParamData;
import com.dalrivio.publik.utils.IParamHandler;
import com.dalrivio.publik.utils.PathUtils;
import com.dalrivio.publik.utils.ScrollHandler;
import com.pelvovik.utils.SysAlertDialog;
import com.dalrivio.publik.utils.Utils;
import com.dalrivio.publik.widgets.IViewTouchListener;
import com.pelvovik.listener.ScrollViewListener;
import com.dalrivio.publik.widgets.TimelineHorizontalScrollView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 手写页面
 */
public class GraffitiFragment extends BaseFragment implements IWindowFocusChangedCallback, IUndoReductionListener {
    /**
     * Milliseconds kept inside an item's bounds when selectGraffiti moves the playhead to it, so
     * the seek lands within the item rather than on its edge.
     */
    private int edgeMargin = 30;

    private GraffitiAdapter adapter;
    private View subtitleColorLayout, wordHintView;
    private PaintView paintView;
    private RecyclerView recyclerView;
    private SeekBar alphaSeekBar;
    private TextView addProgressView;
    private ImageView playStateIcon, fastStartButton, fastEndButton;
    private Button addButton;
    private TextView titleView, totalDurationView;
    private View stickerAddLayout, deleteButton;
    private LinearLayout tmpBar, timeLayout;
    private ColorDragScrollView colorPicker;
    private TextView alphaPercentText;
    private ImageView defaultColorView;
    private SeekBar strokeSeekBar;
    private ThumbNailLines thumbNailLines;
    /**
     * Id of the highlighted item, or -1 for none; selectInfoAt compares it with the found item's
     * id so the same item is not highlighted twice.
     */
    private int selectedId;
    /**
     * Working list of committed items. onAttach replaces it with the undo handler's list,
     * onTouchUp sorts it after a drag, and onSure pushes it to paramData and the undo handler.
     */
    private ArrayList<GraffitiInfo> graffitiList = new ArrayList<>();
    /**
     * Copies made with copy() of the items present on entry, or null when there were none; every
     * cancel path hands this back to paramData.
     */
    private ArrayList<GraffitiInfo> originalList = null;
    private TimelineHorizontalScrollView timelineScrollView;
    private IVideoEditorHandler editorHandler;
    private VideoHandleListener videoHandleListener;
    /**
     * Adapter index last reported for the playback position; setPlaybackPosition re-centres the
     * list only when this value changes.
     */
    private int currentIndex;
    /**
     * Item being created or dragged. It is cleared by finishEdit, cancelEdit, resetEditing and
     * resetEditState, so any code that reads it must run before those.
     */
    private GraffitiInfo currentInfo;
    private ScrollHandler scrollHandler;
    private IParamData paramData;
    private IGraffitiListener graffitiListener;
    private IUndoProcessChangeListener undoListener;
    /**
     * Set true after selecting or finishing an item; while true, starting a new drawing or
     * confirming calls discardEdit first.
     */
    private boolean hasUnsavedChange;
    private ExitListener exitListener;
    private int duration;
    /**
     * 进入时的播放位置
     */
    private int initialPosition;
    /**
     * Cleared in onViewCreated; while true, onCancel4 can restore the originals and leave without
     * asking.
     */
    private boolean pendingRestore;

    /**
     * Host callbacks that take an item's caption object in or out of the preview; onGraffitiAdded
     * is also reused to push new timing after a drag or a finish.
     */
    public interface IGraffitiListener {
        public void onGraffitiRemoved(CaptionLiteObject info);

        public void onGraffitiAdded(CaptionLiteObject info);
    }

    /**
     * Toggles playback from the play icon. Pausing while an item is open for editing commits it,
     * with its end set to the current playhead.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            if (editorHandler.isPlaying()) {
                pausePlayback();
                //结束手绘
                if (currentInfo != null && isEditing) {
                    finishEdit(editorHandler.getCurrentPosition());
                    tmpBar.setVisibility(View.VISIBLE);

                }
            } else {
                // Within 300 ms of the end, playback first rewinds so it does not stop at once;
                // e.g. at 9850 of 10000 ms the gap is 150 and seekTo(0) runs.
                if (Math.abs(editorHandler.getCurrentPosition() - editorHandler.getDuration()) < 300) {
                    //已播放到结尾，从头开始
                    editorHandler.seekTo(0);
                }
                startPlayback();
            }
        }
    };

    /**
     * Stores the two flags in the arguments bundle under the keys "Small_function" and
     * "param_gone_bottom_menu".
     */
    public static GraffitiFragment newInstance(boolean hideBottom, boolean smallFunc) {
        Bundle args = new Bundle();
        args.putBoolean("Small_function", smallFunc);
        args.putBoolean("param_gone_bottom_menu", hideBottom);
        GraffitiFragment frag = new GraffitiFragment();
        frag.setArguments(args);
        return frag;
    }

    private SeekBar.OnSeekBarChangeListener strokeChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar arg0) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar arg0) {
        }

        @Override
        public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
            // 进度改变监听
            if (paintView == null)
                return;
            // Only user drags change the width. The setProgress(50) in the cancel handler
            // therefore leaves the width alone, and that handler sets 13 itself. Progress 0..100
            // maps to width 0..26; e.g. 50 gives (int) 13.0 = 13.
            if (fromUser) {
                // progress为当前进度值
                paintView.setStrokeWidth((int) (progress * 26.0f / 100.0f));
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener alphaChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar arg0) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar arg0) {
        }

        // Reacts to every change, user or programmatic, so setting the progress in code also
        // updates the label and the paint alpha.
        @Override
        public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
            // 进度改变监听
            updateAlphaLabel(progress);
        }
    };

    public GraffitiFragment() {
    }

    /**
     * Pauses, then moves the playhead into the item's span shrunk by edgeMargin on each side. For
     * an item 1000..4000, a playhead at 500 seeks to 1030 and one at 5000 seeks to 3970; a
     * playhead already inside stays. It then refreshes and marks the item current and dirty.
     */
    public void selectGraffiti(GraffitiInfo info) {
        if (editorHandler.isPlaying()) {
            pausePlayback();
        }
        selectedId = info.getId();
        int currentPosition = editorHandler.getCurrentPosition();
        int pos = currentPosition;
        // The start bound is tested first. For an item shorter than 60 ms both bounds apply, and
        // the start bound wins.
        if (info.getStart() + edgeMargin > pos) {
            pos = info.getStart() + edgeMargin;
        } else if (info.getEnd() - edgeMargin < pos) {
            pos = info.getEnd() - edgeMargin;
        }
        if (pos != currentPosition)
            editorHandler.seekTo((int) pos);

        refreshAt(pos);
        currentInfo = info;
        hasUnsavedChange = true;

        thumbNailLines.v(info.getId());
        deleteButton.setEnabled(true);
    }

    public void resetPlayIcon() {
        if (playStateIcon != null)
            playStateIcon.setImageResource(R.drawable.vepub_edit_music_play);
    }

    /**
     * On regaining focus, calls start or pause again according to the editor's current state, so
     * the icon matches the real playback state.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            if (editorHandler.isPlaying())
                startPlayback();
            else
                pausePlayback();
        }
    }

    /**
     * 暂停播放
     */
    public void pausePlayback() {
        editorHandler.pause();
        resetPlayIcon();
    }

    /**
     * Milliseconds that must remain after an insertion point; it is subtracted when canAddAt
     * computes maxStart.
     */
    private int minDuration = 10;
    /**
     * True from the first thumb-drag callback until touch-up; while set, selectInfoAt skips
     * auto-selection so the dragged item keeps focus.
     */
    private boolean isDragging;

    /**
     * Wires the panel controls and the timeline callbacks. It runs from onViewCreated after the
     * timeline offset is set and needs paintView already assigned.
     */
    private void setupViews() {
        alphaSeekBar = getChildView(R.id.sbSubtitleColorAlpha);
        alphaSeekBar.setOnSeekBarChangeListener(alphaChangeListener);
        strokeSeekBar = getChildView(R.id.sbStrokeWdith);
        // Inverse of the stroke mapping, so the bar matches the current width; e.g. width 13 gives
        // 13 * 100 / 26 = 50.
        strokeSeekBar.setProgress((int) (paintView.getStrokeWidth() * 100 / 26.0f));
        strokeSeekBar.setOnSeekBarChangeListener(strokeChangeListener);
        alphaPercentText = getChildView(R.id.tvColorAlphaPercent);
        // Default transparency of 10 percent: the label reads "10%" and updateAlphaLabel sets the
        // paint alpha to 1 - 0.1 = 0.9.
        final int alphaPercent = 10;
        alphaSeekBar.setProgress(alphaPercent);
        updateAlphaLabel(alphaPercent);
        defaultColorView = getChildView(R.id.ivColorDefault);
        defaultColorView.setSelected(false);
        defaultColorView.setOnClickListener(view -> {
            boolean enabled = paintView.f();
            defaultColorView.setSelected(enabled);
        });
        colorPicker.setColorChangedListener((color, offset) -> paintView.setPaintColor(color));
        playStateIcon.setOnClickListener(playClickListener);
        // One button serves as both "add" and "complete". The branch is chosen by comparing its
        // label with the string resources, so the label itself holds the mode.
        addButton.setOnClickListener(view -> {
            pausePlayback();
            String text = addButton.getText().toString();

            if (text.equals(getString(R.string.add_graffiti))) {
                // Drops the current selection and any dirty selection before drawing mode opens,
                // so the new item starts with nothing highlighted.
                selectedId = -1;
                if (hasUnsavedChange) {
                    // 取消当前选中的
                    discardEdit();
                }

                if (mainBarCallBack != null) {
                    mainBarCallBack.onMainBarVisibilityChanged(false);
                }
                startEdit();
                // Both are disabled while drawing; confirmEdit or selectInfoAt re-enable the add
                // button afterwards.
                addButton.setEnabled(false);
                deleteButton.setEnabled(false);
                if (undoListener != null)
                    undoListener.a(8);
            } else if (text.equals(getString(R.string.complete))) {
                finishEdit(editorHandler.getCurrentPosition());
                tmpBar.setVisibility(View.VISIBLE);
            }
        });
        // Two paths. A non-negative adapter.y() removes that entry and informs the host and the
        // undo handler. Otherwise an open edit is cancelled, or the item Utils.z returns for the
        // playhead is removed and the host is told.
        deleteButton.setOnClickListener(view -> {
            int id = adapter.y();
            addButton.setText(R.string.add_graffiti);
            if (id >= 0) {
                // The adapter's value is used directly as a graffitiList index. The adapter is
                // refilled from graffitiList by adapter.x after each change so the two orders
                // match.
                GraffitiInfo info = graffitiList.remove(id);

                if (info != null) {
                    thumbNailLines.Y(info.getId());
                    refreshUi();

                    deleteButton.setEnabled(false);

                    if (graffitiListener != null) {
                        graffitiListener.onGraffitiRemoved(info.getLiteObject());
                    }
                    refreshAt(editorHandler.getCurrentPosition());
                    EditUndoHandler.getInstance(getContext()).removeGraffiti(info);
                }
            } else {
                if (isEditing)
                    cancelEdit();
                else {
                    int cur = editorHandler.getCurrentPosition();
                    GraffitiInfo info = (GraffitiInfo) Utils.z(graffitiList, cur, -1);
                    if (info != null) {
                        graffitiList.remove(info);
                        thumbNailLines.Y(info.getId());
                        refreshUi();

                        deleteButton.setEnabled(false);

                        if (graffitiListener != null) {
                            graffitiListener.onGraffitiRemoved(info.getLiteObject());
                        }

                        refreshAt((int) cur);
                    }
                }

            }
        });

        getChildView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel4();
            }
        });
        getChildView(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmEdit();
            }
        });

        // Receives drag callbacks from the thumbnail line: a() reports an item's new bounds during
        // the drag, and onTouchUp writes those bounds into the item and reselects.
        thumbNailLines.setSubtitleThumbNailListener(new IThumbLineListener() {
            // The latest bounds and item id from a(), held until onTouchUp applies them.
            int startTime;
            int endTime;
            int thumbId;
            /**
             * 用于区分滑动方向
             */
            private int lastStartTime;
            private boolean seeking;

            @Override
            public void a(int subId, int startTime, int endTime) {
                timeLayout.setVisibility(View.GONE);
                lastStartTime = this.startTime;
                this.thumbId = subId;
                this.startTime = startTime;
                this.endTime = endTime;
                seeking = false;
                // Converted through the editor so the direction test uses the same time base as
                // the timeline.
                int correctStartTime = editorHandler.getEditor().getCorrectTimeStamp(startTime);
                if (editorHandler != null) {
                    int progress = timelineScrollView.getProgress();
                    int thumb = thumbNailLines.getPressedThumb();
                    // Pressed thumb 1 or 2 seeks the editor to the scroll progress with seeking
                    // off. Thumb 0 seeks and also sets seeking. Any other value only sets seeking,
                    // so the seek is left to onTouchUp.
                    if (thumb == 1 || thumb == 2) {
                        isDragging = true;
                        editorHandler.seekTo(progress);
                        updateTimeText(progress);
                    } else {
                        isDragging = true;
                        if (thumb == 0) {
                            editorHandler.seekTo(progress);
                            updateTimeText(progress);
                        }
                        seeking = true;
                    }
                }
                int position = indexAt(subId);
                if (position >= 0) {
                    GraffitiInfo info = graffitiList.get(position);
                    currentInfo = info;
                }
                if (seeking) {
                    // Shows one arrow for the direction of movement; e.g. a start moving from 2000
                    // to 2100 shows the right arrow, and an unchanged start leaves both arrows as
                    // they are.
                    if (correctStartTime > lastStartTime) {
                        getChildView(R.id.arrow_left).setVisibility(View.GONE);
                        getChildView(R.id.arrow_right).setVisibility(View.VISIBLE);
                    } else if (correctStartTime < lastStartTime) {
                        getChildView(R.id.arrow_left).setVisibility(View.VISIBLE);
                        getChildView(R.id.arrow_right).setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onDown() {
                pausePlayback();
            }

            @Override
            public void onTouchUp() {
                // Hides the arrows, applies the dragged bounds to the matching item, re-sorts, and
                // keeps the item selected only if the playhead still falls inside it.
                timeLayout.setVisibility(View.VISIBLE);
                if (seeking) {
                    editorHandler.seekTo(timelineScrollView.getProgress());
                    getChildView(R.id.arrow_left).setVisibility(View.GONE);
                    getChildView(R.id.arrow_right).setVisibility(View.GONE);
                }
                isDragging = false;
                int pos = (int) editorHandler.getCurrentPosition();
                int position = indexAt(thumbId);
                if (position >= 0) {
                    GraffitiInfo info = graffitiList.get(position);
                    if (info != null && thumbId == info.getId()) {
                        editorHandler.pause();
                        refreshAt(pos);
                        currentInfo = info;
                        // The new timing is written into the item, then sent to the host through
                        // onGraffitiAdded so the preview object moves too.
                        info.updateTimeline(startTime, endTime);
                        graffitiListener.onGraffitiAdded(currentInfo.getLiteObject());
                        graffitiList.set(position, info);
                    }
                }
                // Sorting by GraffitiInfo's natural order can move the dragged item, so its index
                // is looked up again afterwards.
                Collections.sort(graffitiList);
                position = indexAt(thumbId);
                if (position >= 0) {
                    GraffitiInfo info = graffitiList.get(position);
                    // E.g. an item dragged to 5000..8000 with the playhead at 3000 gets position
                    // -1, and the selection is reset.
                    if (info.getStart() > pos || pos > info.getEnd()) {
                        position = -1;
                    }
                }
                adapter.x(graffitiList, position);
                // Cleared so that a later touch-up with no a() call in between finds no item.
                thumbId = 0;
                if (position >= 0) {
                    selectInfoAt((int) pos, position);
                } else {
                    resetSelection();
                }
            }
        });

        // Registers the shared scroll listener; onDestroyView removes the same instance.
        timelineScrollView.g(scrollListener);

        timelineScrollView.setViewTouchListener(new IViewTouchListener() {
            // Runs only while tmpBar is invisible, and then commits the open item at the clamped
            // playhead.
            @Override
            public void a() {
                if (tmpBar.getVisibility() == View.INVISIBLE) {
                    int pos = (int) editorHandler.getCurrentPosition();
                    // Clamped to 0..duration; e.g. with a 10000 ms clip, 10200 becomes 10000 and
                    // -5 becomes 0.
                    pos = (int) Math.max(0, Math.min(editorHandler.getDuration(), pos));
                    finishEdit(pos);
                    tmpBar.setVisibility(View.VISIBLE);
                    refreshSelection(pos);
                }
            }

            @Override
            public void b() {
                // Follows the timeline's scroll progress during a touch, clamped the same way,
                // without seeking the editor.
                int pos = (int) timelineScrollView.getProgress();
                pos = (int) Math.max(0, Math.min(editorHandler.getDuration(), pos));
                setPlaybackPosition((int) pos);
                refreshSelection(pos);
            }

            @Override
            public void onActionUp() {
                // Calls n() on the timeline first, then reads its progress and applies the same
                // clamped update as b().
                timelineScrollView.n();
                int pos = (int) timelineScrollView.getProgress();
                pos = (int) Math.max(0, Math.min(editorHandler.getDuration(), pos));
                setPlaybackPosition((int) pos);
                refreshSelection(pos);
            }
        });
    }

    /**
     * Updates the selection first, so the add button and highlight match pos, then scrolls the
     * timeline and the list to it.
     */
    private void refreshAt(int pos) {
        refreshSelection(pos);
        moveToPosition(pos, false);
    }

    /**
     * Timeline scroll callbacks. a and c return early when their flag is set, unless
     * thumbNailLines.P() is true and the editor is paused. In every other case they seek to the
     * chosen position and refresh.
     */
    private ScrollViewListener scrollListener = new ScrollViewListener() {
        //滑动中取时间轴进度，否则取播放位置
        private int getCurrentPosition() {
            // isPending is reset in onCreateView and set by the first b() call; after that the
            // timeline progress is used instead of the player's position.
            return isPending ? timelineScrollView.getProgress() : editorHandler.getCurrentPosition();
        }

        @Override
        public void a(View pressedView, int progress, int scrollX, boolean b) {
            if (b && !(thumbNailLines.P() && !editorHandler.isPlaying()))
                return;
            int pos = getCurrentPosition();
            pos = (int) Math.max(0, Math.min(editorHandler.getDuration(), pos));
            editorHandler.seekTo((int) pos);

            refreshSelection(pos);
            setPlaybackPosition(pos);
        }

        @Override
        public void b(View pressedView, int progress, int scrollX, boolean b) {
            int pos = getCurrentPosition();
            pos = (int) Math.max(0, Math.min(editorHandler.getDuration(), pos));
            // The same guard with the test turned around: it seeks when the flag is false or when
            // P() holds while paused. The time label and list are updated on every call.
            if (!b || (thumbNailLines.P() && !editorHandler.isPlaying())) {
                editorHandler.seekTo((int) pos);
                refreshSelection(pos);
            }
            setPlaybackPosition(pos);
            if (!isPending)
                isPending = true;
        }

        @Override
        public void c(View pressedView, int progress, int scrollX, boolean b) {
            if (b && !(thumbNailLines.P() && !editorHandler.isPlaying()))
                return;
            // Pauses first so that playback does not move the playhead away from the seek target.
            pausePlayback();
            int pos = getCurrentPosition();
            editorHandler.seekTo(pos);
            setPlaybackPosition(pos, false);
            refreshSelection(pos);
        }
    };

    private void setPlaybackPosition(int pos) {
        setPlaybackPosition(pos, false);
    }

    private void startPlayback() {
        editorHandler.start();
        playStateIcon.setImageResource(R.drawable.vepub_edit_music_pause);
    }

    /**
     * Negative positions are treated as 0. The method updates the time label, passes the position
     * to thumbNailLines.setDuration, and re-centres the list when adapter.v gives a new index.
     */
    private void setPlaybackPosition(int position, boolean startPlayback) {
        if (position < 0) position = 0;
        updateTimeText(position);

        thumbNailLines.setDuration(position);

        int currentIndex = adapter.v(position);
        if (currentIndex != this.currentIndex) {
            // Re-centring is skipped when true; the ScrollHandler callback passes true through
            // moveToPosition because the list itself started that move.
            if (!startPlayback) {
                //列表滚动到可视区域
                BaseFragment.scrollToCenter(currentIndex, recyclerView);
            }
            this.currentIndex = currentIndex;
        }
    }


    private void showPlayIcon() {
        playStateIcon.setImageResource(R.drawable.vepub_edit_music_play);
    }

    /**
     * Returns to list mode: it hides the colour panel, stops and hides the paint overlay, and so
     * makes isPanelVisible false. The confirm button shows only when the bottom menu is not
     * hidden.
     */
    private void showStickerPanel() {
        stickerAddLayout.setVisibility(View.VISIBLE);
        subtitleColorLayout.setVisibility(View.GONE);

        paintView.setCanDraw(false);
        paintView.setVisibility(View.GONE);

        if (hideBottomMenu) {
            getChildView(R.id.btnRight).setVisibility(View.GONE);
        } else {
            getChildView(R.id.btnRight).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Converts milliseconds to timeline pixels using the thumb width over duration; duration must
     * be set, which onViewCreated does before the first call.
     */
    private int toPixelX(long m) {
        return (int) (m * (thumbNailLines.getThumbWidth() / duration));
    }

    /**
     * Rebuilds the timeline segments from graffitiList in list order and refills the adapter with
     * nothing selected. onViewCreated posts it so that it runs after layout.
     */
    private void syncThumbLines() {
        ArrayList<SubInfo> infos = new ArrayList<>();
        for (int i = 0, l = graffitiList.size(); i < l; i++) {
            GraffitiInfo info = graffitiList.get(i);
            infos.add(new SubInfo(info.getTimelineFrom(),
                    info.getTimelineTo(), info.getId()));
        }
        thumbNailLines.V(infos);
        adapter.x(graffitiList, -1);
    }

    private void setupTimelineOffset() {
        // Half the screen width in pixels is passed as the side value when laying out the
        // thumbnail line.
        int side = CoreUtils.getMetrics().widthPixels / 2;
        setupThumbNailLines(side, thumbNailLines, duration, timelineScrollView);
    }

    /**
     * The activity must implement IVideoEditorHandler, VideoHandleListener and IParamHandler, or
     * the casts throw ClassCastException. It then loads the undo handler's list and makes copies
     * of its items.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        editorHandler = (IVideoEditorHandler) activity;
        videoHandleListener = (VideoHandleListener) getActivity();
        paramData = ((IParamHandler) activity).q0();
        graffitiList = EditUndoHandler.getInstance(getContext()).getGraffitiAtTime();
        if (graffitiList == null)
            graffitiList = new ArrayList<>();
        // With an empty list, originalList stays null, and cancelling later hands null to
        // paramData.
        if (graffitiList.size() > 0) {
            originalList = new ArrayList<>();
            for (GraffitiInfo info : graffitiList) {
                originalList.add(info.copy());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cleared so the scroll listener reads the player's position until a scroll begins.
        isPending = false;
        rootView = inflater.inflate(R.layout.vepub_fragment_graffiti, container,
                false);
        timeLayout = getChildView(R.id.llTime);
        addProgressView = getChildView(R.id.tvAddProgress);
        fastStartButton = getChildView(R.id.btn_fast_start);
        fastEndButton = getChildView(R.id.btn_fast_end);
        totalDurationView = getChildView(R.id.tv_total_duration);
        playStateIcon = (ImageView) getChildView(R.id.ivPlayerState);
        timelineScrollView = getChildView(
                R.id.priview_subtitle_line);
        thumbNailLines = getChildView(R.id.subline_view);
        thumbNailLines.setEnableAnim(false);
        thumbNailLines.setCantouch(true);
        thumbNailLines.setEnableRepeat(true);
        thumbNailLines.setMoveItem(true);
        thumbNailLines.setNeedOverall(true);
        thumbNailLines.setSceneList(videoHandleListener.getSceneList());
        if (smallFunction) {
            thumbNailLines.i0();
            playStateIcon.setVisibility(View.VISIBLE);
        }
        selectedId = -1;
        wordHintView = getChildView(R.id.word_hint_view);
        titleView = getChildView(R.id.tvTitle);
        tmpBar = getChildView(R.id.tmpBar);
        titleView.setText("");

        // paintView may not be assigned yet at this point, so it is reset here only when present;
        // setupViews later relies on it.
        if (paintView != null) {
            paintView.setStrokeWidth(13);
            paintView.setVisibility(View.VISIBLE);
            paintView.setCanDraw(true);
        }

        stickerAddLayout = getChildView(R.id.sticker_add_layout);
        subtitleColorLayout = getChildView(R.id.subtitle_color_layout);
        // Registers the preview position listener; onDestroyView removes it with b2.
        editorHandler.u2(previewListener);
        addButton = getChildView(R.id.btn_add_item);
        getChildView(R.id.btn_edit_item).setVisibility(View.GONE);
        getChildView(R.id.btn_copy_item).setEnabled(false);
        deleteButton = getChildView(R.id.btn_del_item);
        colorPicker = getChildView(R.id.scrollColorPicker);
        addButton.setText(R.string.add_graffiti);
        Drawable topDrawable = ContextCompat.getDrawable(context, R.drawable.vepub_ic_graffiti);
        topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
        addButton.setCompoundDrawables(null, topDrawable, null, null);

        showStickerPanel();
        isEditing = false;
        recyclerView = getChildView(R.id.recyclerView);
        final LinearLayoutManager manager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);

        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new GraffitiAdapter(getContext(), Glide.x(this));
        adapter.setOnItemClickListener((holder, item) -> {
            selectGraffiti(item);
        });
        recyclerView.setAdapter(adapter);
        // Moves driven by the list seek the editor and pass true, so setPlaybackPosition does not
        // re-centre the list under the user's finger.
        scrollHandler = new ScrollHandler(recyclerView, manager, adapter, pos -> {
            if (editorHandler != null)
                editorHandler.seekTo(pos);
            moveToPosition(pos, true);
        });
        scrollHandler.d();
        refreshUi();
        thumbNailLines.setScrollView(timelineScrollView);
        totalDurationView.setText(DateTimeUtils.b(editorHandler.getDuration(), true, true));
        fastStartButton.setOnClickListener(view -> {
            if (editorHandler.isPlaying())
                pausePlayback();
            // Jumps to 50 ms from the start; the end button below jumps to duration - 50, e.g.
            // 9950 for a 10000 ms clip.
            int len = toPixelX(50);
            scrollTimelineTo(len);
            setPlaybackPosition(50);
        });
        fastEndButton.setOnClickListener(view -> {
            if (editorHandler.isPlaying())
                pausePlayback();
            int len = toPixelX(duration - 50);
            scrollTimelineTo(len);
            setPlaybackPosition(duration - 50);
        });
        // Resets the paint settings to their defaults (10 percent transparency, stroke progress
        // 50, width 13) before running the same cancel as the left button.
        getChildView(R.id.btnCancel).setOnClickListener(view -> {
            final int alphaPercent = 10;
            alphaSeekBar.setProgress(alphaPercent);
            updateAlphaLabel(alphaPercent);

            final int strokeValue = 50;
            strokeSeekBar.setProgress(strokeValue);
            paintView.setStrokeWidth(13);
            onCancel4();
        });
        getChildView(R.id.btnSure).setOnClickListener(view -> confirmEdit());
        return rootView;
    }

    /**
     * The progress measures transparency: 10 gives alpha 0.9, and 100 gives 0.
     */
    private void updateAlphaLabel(int progress) {
        alphaPercentText.setText(progress + "%");
        paintView.setAlpha(1 - progress / 100f);
    }

    private void updateTimeText(int position) {
        addProgressView.setText(DateTimeUtils.b(position, true, true));
        // The list is shown only when adapter.t returns more than 1 for this position.
        int len = adapter.t(position);
        if (len > 1) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * While an item is open, thumbNailLines.m0 gets its id, start and the new position first. Then
     * the timeline scrolls to the matching pixel and the labels and list follow.
     */
    private void moveToPosition(int position, boolean clearSelected) {
        if (isEditing && currentInfo != null)
            thumbNailLines.m0(currentInfo.getId(),
                    currentInfo.getTimelineFrom(),
                    position);

        int startX = toPixelX(position);
        scrollTimelineTo(startX);
        setPlaybackPosition(position, clearSelected);
    }

    private void scrollTimelineTo(int px) {
        timelineScrollView.i(px, false);
    }

    /**
     * Acts only in add mode and returns the negation of the two-argument check, so true means
     * adding is blocked here. In complete mode it returns false, and selectInfoAt then keeps the
     * button enabled.
     */
    private boolean canAddAt(int position) {
        if (getString(R.string.add_graffiti).equals(addButton.getText().toString().trim())) {
            return !canAddAt(position, false);
        }
        return false;
    }

    private void refreshSelection(int pos) {
        selectInfoAt(pos, indexAt(selectedId));
    }

    /**
     * Does nothing once the fragment is detached. The add button becomes enabled only where
     * canAddAt(pos, false) passes or while in complete mode.
     */
    private void selectInfoAt(int pos, int position) {
        if (isAdded()) {
            addButton.setEnabled(!canAddAt(pos));
            // Skipped during a thumb drag or in complete mode, so that the item being worked on is
            // not swapped for whatever lies under the playhead.
            if (!isDragging && !addButton.getText().toString().equals(getString(R.string.complete))) {
                GraffitiInfo info = (GraffitiInfo) Utils.z(graffitiList, pos, position);
                if (info != null) {
                    // Highlights the item only when its id differs from selectedId; the delete
                    // button is enabled either way.
                    if (info.getId() != selectedId) {
                        adapter.B(info);
                        thumbNailLines.g0(info.getId());
                        thumbNailLines.v(info.getId());
                        selectedId = info.getId();
                    }
                    deleteButton.setEnabled(true);
                } else {
                    resetSelection();
                }
            }

        }
    }

    private void resetSelection() {
        selectedId = -1;
        thumbNailLines.d0();
        adapter.p(-1);

        deleteButton.setEnabled(false);
    }

    /**
     * Index of the item with this id; callers treat a negative result as not found.
     */
    private int indexAt(int key) {
        return Utils.u(graffitiList, key);
    }

    /**
     * Commits the working list to paramData and the undo handler before telling the editor to
     * confirm.
     */
    private void onSure() {
        hasUnsavedChange = false;
        paramData.setGraffitiList(graffitiList);
        EditUndoHandler.getInstance(getContext()).setGraffitiInfos(graffitiList);
        editorHandler.onSure();
    }

    /**
     * Four outcomes. With pendingRestore set and Utils.I true, the originals are restored and the
     * fragment exits. With the drawing panel open, the drawing is abandoned and -1 is returned.
     * When Utils.I is false, the confirm dialog is shown and -1 is returned. Otherwise the
     * originals are restored and the fragment exits.
     */
    @Override
    public int onCancel4() {
        if (pendingRestore && Utils.I(originalList, graffitiList)) {
            resetEditing();
            paramData.setGraffitiList(originalList);
            editorHandler.d();
            return super.onCancel4();
        }

        // Cancelling while drawing only leaves drawing mode and refreshes the selection at the
        // playhead; the fragment stays open.
        if (isPanelVisible()) {
            resetEditing();
            refreshUi();

            selectedId = -1;
            refreshAt((int) editorHandler.getCurrentPosition());
            if (undoListener != null) {
                undoListener.a(0);
            }
            return -1;
        } else {
            if (!Utils.I(originalList, graffitiList)) {
                showCancelDialog();
                return -1;
            }

        }

        //重新赋值
        paramData.setGraffitiList(originalList);
        editorHandler.d();

        if (undoListener != null)
            undoListener.onChange();

        return super.onCancel4();
    }

    /**
     * Clears the dirty flag and the current item and makes the timeline touchable again.
     */
    private void resetEditState() {
        hasUnsavedChange = false;
        setCanTouch();
        thumbNailLines.d0();
        currentInfo = null;
    }

    public void setExitListener(ExitListener exitListener) {
        this.exitListener = exitListener;
    }

    /**
     * Does nothing before the view exists, because thumbNailLines is still null then.
     */
    public void refreshThumbs() {
        if (thumbNailLines != null) {
            thumbNailLines.c0();
            adapter.x(graffitiList, -1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (thumbNailLines != null) {
            thumbNailLines.X(true);
        }
    }

    /**
     * Unregisters every callback that onCreateView and setupViews installed, so editor and scroll
     * events stop reaching the destroyed views.
     */
    @Override
    public void onDestroyView() {
        scrollHandler.e();
        timelineScrollView.m(scrollListener);
        timelineScrollView.setViewTouchListener(null);
        editorHandler.b2(previewListener);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        resetPlayIcon();
    }

    /**
     * Order matters: duration must be read before toPixelX divides by it, and the timeline offset
     * before the pre-scroll. syncThumbLines is posted to run after layout, and setupViews comes
     * last because it needs the views configured.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        duration = editorHandler.getDuration();
        initialPosition = editorHandler.getCurrentPosition();
        setupTimelineOffset();
        timelineScrollView.setPreScrollX(toPixelX(initialPosition));
        setPlaybackPosition(initialPosition, false);
        timelineScrollView.post(() -> {
            wordHintView.setVisibility(View.GONE);
            syncThumbLines();
            selectedId = -1;
        });
        setupViews();
        pendingRestore = false;
    }

    public void setGraffitiListener(IGraffitiListener graffitiListener) {
        this.graffitiListener = graffitiListener;
    }

    /**
     * Keeps the view and installs a path callback that marks the default-colour view selected when
     * the reported value is positive.
     */
    public void setPaintView(PaintView paintView) {
        this.paintView = paintView;
        paintView.setOnMovePath(new PaintView.OnMovePath() {
            @Override
            public void a(int path) {
                defaultColorView.setSelected(path > 0);
            }
        });
    }

    /**
     * Editor callbacks. n0 refreshes at each reported position, and e0 commits any open item with
     * its end at duration and restores the play icon. i0 re-reads the duration after the clip
     * changes.
     */
    private IVideoEditorHandler.EditorPreviewPositionListener previewListener = new IVideoEditorHandler.EditorPreviewPositionListener() {
        @Override
        public void n0(int position, int total) {
            refreshAt(position);
        }

        @Override
        public void e0() {
            if (isEditing) {
                int pro = duration;
                finishEdit(pro);
                tmpBar.setVisibility(View.VISIBLE);
            }
            showPlayIcon();
        }

        @Override
        public void i0() {
            duration = (editorHandler.getDuration());
        }
    };

    /**
     * Confirming removes each current item's object from the editor video and re-adds each
     * original one. It then restores paramData, reports exit code 1, and calls editorHandler.d().
     */
    private void showCancelDialog() {
        SysAlertDialog.createAlertDialog(getActivity(),
                context.getString(R.string.dialog_tips),
                context.getString(R.string.cancel_all_changed),
                context.getString(R.string.cancel),
                (dialogInterface, i) -> {
                }, context.getString(R.string.sure), (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    for (GraffitiInfo info : graffitiList) {
                        editorHandler.getEditorVideo().deleteSubtitleObject(info.getLiteObject());
                    }
                    if (originalList != null) {
                        for (GraffitiInfo info : originalList) {
                            editorHandler.getEditorVideo().updateSubtitleObject(info.getLiteObject());
                        }
                    }

                    paramData.setGraffitiList(originalList);

                    if (exitListener != null) {
                        exitListener.onExit(1);
                    }

                    editorHandler.d();

                    if (undoListener != null)
                        undoListener.onChange();
                }, false, null).show();

    }

    /**
     * Negative starts count as 0. Starts inside the head length, past maxStart, or too near the
     * end are rejected, with a hint toast when showHint is set. E.g. with no head or tail and a
     * 10000 ms clip, maxStart = 9990 and the last bound is 9990 - min(499, 500) = 9491, so 9600
     * fails.
     */
    private boolean canAddAt(int start, boolean showHint) {
        start = Math.max(start, 0);

        int headLength = TempVideoParams.f().n();
        if (start < headLength) {
            if (showHint)
                showToastRes(R.string.addgraffiti_video_head_failed);
            return false;
        }

        int tailLength = TempVideoParams.f().o();
        int maxStart = editorHandler.getDuration() - minDuration - tailLength - headLength;
        if (start > maxStart) {
            if (showHint)
                showToastRes(R.string.addgraffiti_video_end_failed);
            return false;
        }
        if (start > headLength + maxStart - Math.min(maxStart / 20, 500)) {
            if (showHint)
                showToastRes(R.string.addgraffiti_video_between_failed);
            return false;
        }

        return true;
    }

    /**
     * The colour panel being visible is what marks drawing mode for confirm and cancel.
     */
    private boolean isPanelVisible() {
        return subtitleColorLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Opens drawing mode with a cleared red canvas only if the playhead passes canAddAt, with
     * hints shown; otherwise it falls back to the list panel.
     */
    private void startEdit() {
        getChildView(R.id.btnRight).setVisibility(View.VISIBLE);
        getChildView(R.id.tmpBar).setVisibility(View.VISIBLE);

        if (canAddAt((int) editorHandler.getCurrentPosition(), true)) {
            hasUnsavedChange = false;

            adapter.p(-1);
            titleView.setVisibility(View.VISIBLE);
            thumbNailLines.d0();
            subtitleColorLayout.setVisibility(View.VISIBLE);
            stickerAddLayout.setVisibility(View.GONE);
            colorPicker.setChecked(Color.RED);
            paintView.a();
            paintView.setVisibility(View.VISIBLE);
            paintView.setCanDraw(true);
            paintView.setPaintColor(Color.RED);
        } else {
            showStickerPanel();
        }

    }

    /**
     * Three cases. An open panel where paintView.e() is true goes back to the list without adding.
     * An open panel otherwise creates an item from the playhead lasting up to 3000 ms. A closed
     * panel commits everything through onSure.
     */
    public void confirmEdit() {
        pausePlayback();
        if (isPanelVisible()) {
            if (paintView.e()) {
                //没有涂鸦
                if (hasUnsavedChange) {
                    discardEdit();
                }
                showStickerPanel();
                addButton.setEnabled(true);
                if (mainBarCallBack != null) {
                    mainBarCallBack.onMainBarVisibilityChanged(true);
                }
                selectInfoAt((int) editorHandler.getCurrentPosition(), -1);
                if (undoListener != null) {
                    undoListener.a(0);
                }
            } else {
                final int currentPosition = editorHandler.getCurrentPosition();
                // The end is later capped at the clip length; e.g. at 2000 the item spans
                // 2000..5000, and at 8500 in a 10000 ms clip it spans 8500..10000.
                int end = (int) (currentPosition + 3000);
                // On failure the toast explains why and drawing mode stays open, so the user can
                // move and try again.
                if (canAddAt(currentPosition, true)) {
                    showStickerPanel();

                    end = Math.min(end, editorHandler.getDuration());
                    currentInfo = new GraffitiInfo(currentPosition, end);

                    saveTempGraffiti(end);

                    EditUndoHandler.getInstance(getContext()).addGraffiti(currentInfo);

                    finishEdit(end);
                    tmpBar.setVisibility(View.VISIBLE);
                    // Refreshing 10 ms past the start places the lookup strictly inside the new
                    // item rather than on its start boundary.
                    refreshSelection(currentPosition + 10);
                    if (undoListener != null) {
                        undoListener.a(0);
                    }
                }

            }
        } else {
            if (hasUnsavedChange) {
                discardEdit();
            }
            onSure();
            if (undoListener != null) {
                undoListener.onChange();
            }
        }
    }

    /**
     * Builds a temporary png path, hands it to paintView.g, then stops, hides and resets the
     * canvas. The item gets the path and its object before the host and the timeline are told
     * about it.
     */
    private void saveTempGraffiti(int end) {
        String tempPath = PathUtils.getTempFileNameForSdcard("temp_graffiti_", "png");
        paintView.g(tempPath);

        paintView.setCanDraw(false);
        paintView.setVisibility(View.GONE);
        paintView.a();

        currentInfo.setTimelineTo(end);
        currentInfo.setPath(tempPath);
        currentInfo.createObject();

        graffitiListener.onGraffitiAdded(currentInfo.getLiteObject());

        thumbNailLines.m(currentInfo.getTimelineFrom(), currentInfo.getTimelineTo(), "",
                currentInfo.getId());
        thumbNailLines.g0(currentInfo.getId());

        // Marks the item as open; confirmEdit calls finishEdit right after this to close it.
        isEditing = true;
        deleteButton.setEnabled(true);
    }

    /**
     * True while currentInfo is a created item that is not yet in graffitiList.
     */
    private boolean isEditing;

    /**
     * Needs a non-null currentInfo. It appends the item unsorted, leaves add mode, informs the
     * host, and marks the fragment dirty so that cancel can offer to revert.
     */
    private void finishEdit(int end) {
        currentInfo.setTimelineTo(end);
        graffitiList.add(currentInfo);
        isEditing = false;
        resetAddButton();
        refreshUi();
        if (graffitiListener != null)
            graffitiListener.onGraffitiAdded(currentInfo.getLiteObject());
        currentInfo = null;

        if (mainBarCallBack != null)
            mainBarCallBack.onMainBarVisibilityChanged(true);

        hasUnsavedChange = true;
    }

    /**
     * Drops the open item and canvas without telling the host, returns to the list panel, and
     * shows the main bar again.
     */
    private void resetEditing() {
        currentInfo = null;
        isEditing = false;
        paintView.a();
        showStickerPanel();

        if (mainBarCallBack != null)
            mainBarCallBack.onMainBarVisibilityChanged(true);
    }

    /**
     * The title hint shows only when the list is empty and the bottom menu is visible; the adapter
     * is refilled with nothing selected.
     */
    private void refreshUi() {
        if (graffitiList.size() > 0) {
            titleView.setVisibility(View.GONE);
        } else {
            deleteButton.setEnabled(false);
            if (hideBottomMenu) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
            }
        }
        adapter.x(graffitiList, -1);

        if (hideBottomMenu) {
            getChildView(R.id.btnRight).setVisibility(View.GONE);
        } else {
            getChildView(R.id.llPlay).setVisibility(View.GONE);
            getChildView(R.id.btnRight).setVisibility(View.VISIBLE);
        }

    }

    /**
     * The open item is not yet in graffitiList, so only its timeline segment and host object are
     * removed.
     */
    private void cancelEdit() {
        pausePlayback();
        thumbNailLines.p();
        thumbNailLines.Y(currentInfo.getId());
        isEditing = false;
        graffitiListener.onGraffitiRemoved(currentInfo.getLiteObject());
        currentInfo = null;
        resetAddButton();
        refreshUi();

        if (mainBarCallBack != null)
            mainBarCallBack.onMainBarVisibilityChanged(true);
    }

    private void resetAddButton() {
        addButton.setText(R.string.add_graffiti);
        deleteButton.setEnabled(false);
    }

    /**
     * Keeps the adapter's current index from adapter.o() while refilling it, so the list highlight
     * survives the reset.
     */
    private void discardEdit() {
        resetEditState();
        deleteButton.setEnabled(false);
        addButton.setText(R.string.add_graffiti);
        adapter.x(graffitiList, adapter.o());
    }

    private void setCanTouch() {
        thumbNailLines.setCantouch(true);
    }
}
