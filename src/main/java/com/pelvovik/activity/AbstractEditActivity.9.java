package com.pelvovik.activity;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.edit.magnifier.IShotFrame;
import com.pelvovik.fragment.helper.FilterKFCallback;
import com.pelvovik.fragment.subtitle.IGlobalCallback;
import com.pelvovik.fragment.theme.IThemeListener;
import com.pelvovik.handler.EditActivityHelper;
import com.pelvovik.handler.EditMenuHandler;
import com.pelvovik.handler.WordMeasureImmediatelyHandler;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.listener.IEditListener;
import com.pelvovik.listener.ILevelListener;
import com.pelvovik.listener.ILoading;
import com.pelvovik.listener.ISelect;
import com.pelvovik.listener.ITrackerListener;
import com.pelvovik.listener.IVideoSpeed;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.listener.ScrollViewListener;
import com.pelvovik.listener.VideoExportListener;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ExportSelect;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.MagnifierEffectInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.timedata.TimeDataEffectMagnifier;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.edit.AudioLineView;
import com.pelvovik.ui.edit.AudioView;
import com.pelvovik.ui.edit.CenterlineView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.EditZoomRelativeLayout;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.ui.edit.TimelineView;
import com.pelvovik.ui.magnifier.FloatSegmentView;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.face.FaceView;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;

import j$.util.Objects;
import java.util.List;

/**
 * This is the base edit screen. It implements the editor callbacks and owns the timeline views
 * that initTimelineViews looks up and connects.
 */
public abstract class AbstractEditActivity extends BaseActivity implements View.OnClickListener, IEditListener, IThemeListener, ILoading, ITrackerListener, VideoExportListener, IVideoSpeed, ILevelListener, IShotFrame, FilterKFCallback, ISelect, IGlobalCallback {
    public EditActivityHelper editActivityHelper;
    public TextView textView;
    public CenterlineView centerlineView;
    public ThumbHorizontalScrollView thumbScrollView;
    public LinearLayout bottomLayout;
    public TimelineView timeline;
    public ThumbNailLineGroup thumbNailGroup;
    public AudioView audioView;
    public AudioLineView audioLineView;
    public DataTimeLineView dataTimeLineView;
    public DataGroupView dataGroupView;
    public LinearLayout bottomLayout2;
    public LinearLayout menuLayout;
    public EditMenuHandler editMenuHandler;
    public EditMenuFragment editMenuFragment;
    public EditDataHandler editDataHandler;
    public WordMeasureImmediatelyHandler wordMeasureHandler;
    public ImageView indicatorView;
    public ImageView collageIcon;
    public FloatSegmentView floatSegmentView;
    public RelativeLayout contentLayout;
    public PreviewFrameLayout previewFrameLayout;
    public FaceView faceView;
    public final int fixedValue;
    public boolean compactMode;
    public UIConfiguration uiConfig;
    public int totalDuration;
    public int lastIndex;
    public List sceneList;
    public ExportSelect exportSelect;
    public boolean booksMode;
    public int savedIndex;
    public boolean stateFlag;
    public int savedValue;
    public boolean pendingFlag;
    public int paymentRequestCode;

    /**
     * This method wires the timeline views and their listeners. audioView, audioLineView,
     * indicatorView and editDataHandler are used here without being looked up, so they must be set
     * before the call. bottomLayout2 must also be set when compactMode is true. sceneList is
     * handed to the thumbnail group as is.
     */
    public final void initTimelineViews() {
        thumbScrollView = (ThumbHorizontalScrollView) findView(R.id.hsv_timeline);
        bottomLayout = (LinearLayout) findView(R.id.rl_timeline);
        timeline = (TimelineView) findView(R.id.timeline);
        centerlineView = (CenterlineView) findView(R.id.center_line);
        thumbNailGroup = (ThumbNailLineGroup) findView(R.id.thumbnail);
        collageIcon = (ImageView) findView(R.id.watermarkDelete);
        dataTimeLineView = (DataTimeLineView) findView(R.id.dataline);
        dataGroupView = (DataGroupView) findView(R.id.data_group);
        dataGroupView.setBtnKeyframe(indicatorView);
        dataGroupView.setKeyFrame(R.drawable.ic_keyframe_add, R.drawable.ic_keyframe_delete);

        // Compact mode hides the second bottom bar.
        if (compactMode) {
            bottomLayout2.setVisibility(View.GONE);
        }
        audioView.setParamHandler(editDataHandler);
        audioLineView.setParamHandler(editDataHandler);
        dataTimeLineView.setParamHandler(editDataHandler);

        // The index is reset before the timeline is redrawn for totalDuration.
        lastIndex = 0;
        refreshTimeline(totalDuration);

        dataTimeLineView.setListener(new DataTimeLineView.OnDataTimeLineListener() {
            @Override
            public int getCurrentPosition() {
                return AbstractEditActivity.this.getCurrentPosition();
            }

            @Override
            public ThumbHorizontalScrollView getScroll() {
                return getThumbScrollView(AbstractEditActivity.this);
            }

            @Override
            public void onClick() {
                onTimelineTap(AbstractEditActivity.this);
            }

            @Override
            public void onClickPIP(TimeDataInfo data) {
                String tag = AbstractEditActivity.this.TAG;
                Objects.toString(data);
                // Seek is unlocked before any menu opens, so scrolling can seek again.
                lockSeekState(AbstractEditActivity.this, false);
                // In compact mode the PIP menu opens by clicking the rb_pip button.
                // dataGroupView.start is not called on this path; only setSelectId at the end
                // runs.
                if (compactMode) {
                    findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);
                    onVideoPause();
                    onClickMenu(findView(R.id.rb_pip));
                    updateTimeData(AbstractEditActivity.this, data);
                } else {
                    // A menu fragment that is already open has its status refreshed before the
                    // next one replaces it.
                    if (findView(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                        refreshStatus(AbstractEditActivity.this);
                    }

                    // The fragment is fetched from the menu handler on first use. The branches
                    // below for ids 20 and 16 call it without a null check.
                    if (getEditMenuFragment(AbstractEditActivity.this) == null) {
                        setEditMenuFragment(AbstractEditActivity.this, getEditMenuHandler(AbstractEditActivity.this).getMenuFragment());
                    }
                    // The item type is read once, and the whole menu dispatch below uses this
                    // value.
                    int id = data.getType();
                    updateTimeData(AbstractEditActivity.this, data);
                    findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);
                    onVideoPause();
                    getEditMenuHandler(AbstractEditActivity.this).showMenuFragment(true);
                    getEditDragHandler(AbstractEditActivity.this).resetDrag();
                    setTimestamp(AbstractEditActivity.this, 0L);
                    if (!compactMode)
                        setCompactLayout(AbstractEditActivity.this, false);
                    else {
                        getLinearLayout(AbstractEditActivity.this).setVisibility(View.VISIBLE);
                    }

                    getDragMediaView(AbstractEditActivity.this).setVisibility(View.GONE);
                    findView(R.id.drag_pip).setVisibility(View.GONE);
                    if (id == 3 || id == 31 || id == 3002 || id == 3001 || id == 30) {
                        // media stickers open the track view, all other overlays the scene view
                        if (id == 31 && ((StickerInfo) data.getData()).getStickerType() == 1) {
                            refreshTrackView(AbstractEditActivity.this);
                        } else {
                            refreshSceneView(AbstractEditActivity.this);
                        }
                    } else if (id == 7) {
                        openPipMenu(AbstractEditActivity.this);
                    } else if (id == 35) {
                        openPipMenu(AbstractEditActivity.this);
                    } else if (id == 6) {
                        refreshTrackView(AbstractEditActivity.this);
                    } else if (id == 20) {
                        // The display mode is set before the menu opens, so the menu starts in
                        // mode 20. The id-16 branch does the same with mode 16.
                        getEditDataHandler(AbstractEditActivity.this).setDisplayMode(20);
                        getEditMenuFragment(AbstractEditActivity.this).openMenu(13);
                        showEffectMenu(AbstractEditActivity.this);
                    } else if (id == 4 || id == 32 || id == 33 || id == 34 || id == 300) {
                        openStickerMenu(AbstractEditActivity.this);
                    } else if (id == 5) {
                        openTextMenu(AbstractEditActivity.this);
                    } else if (id == 9 || id == 999 || id == 9999) {
                        openMusicMenu(AbstractEditActivity.this);
                    } else if (id == 12 || id == 122) {
                        openFxMenu(AbstractEditActivity.this);
                    } else if (id == 16) {
                        getEditDataHandler(AbstractEditActivity.this).setDisplayMode(16);
                        getEditMenuFragment(AbstractEditActivity.this).openMenu(12);
                        showEffectMenu(AbstractEditActivity.this);
                    }

                    // The group view is started only after the matching menu is open.
                    getDataGroupView(AbstractEditActivity.this).start(getEditDataHandler(AbstractEditActivity.this), data);
                }

                // Selection is set on both the compact and the full path.
                getDataGroupView(AbstractEditActivity.this).setSelectId(data.getId());
            }
        });
        thumbNailGroup.setBtnKeyframe(indicatorView);
        thumbNailGroup.setKeyFrame(R.drawable.ic_keyframe_add, R.drawable.ic_keyframe_delete);
        thumbNailGroup.setSceneList(sceneList);
        // A click opens the audio menu through the rb_audio button, and a press pauses playback.
        // Position listener registration is forwarded to the activity.
        audioView.setListener(new AudioView.OnAudioListener() {

            @Override
            public ThumbHorizontalScrollView getScroll() {
                return getThumbScrollView(AbstractEditActivity.this);
            }

            @Override
            public void onClick() {
                onClickMenu(findView(R.id.rb_audio));
            }

            @Override
            public void onDown() {
                onVideoPause();
            }

            @Override
            public void registerPositionListener(PreviewPositionListener listener) {
                AbstractEditActivity.this.registerPositionListener(listener);
            }

            @Override
            public void unregisterPositionListener(PreviewPositionListener listener) {
                AbstractEditActivity.this.unregisterPositionListener(listener);
            }
        });
        // Taps on the center line are ignored while a menu fragment is visible.
        centerlineView.setListener(() -> {
            if (findView(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE)
                return;
            onVideoPause();

            if (booksMode) {
                editMenuHandler.showBooksStyle();
            } else {
                // The last argument is 99 minus the current scene count. For example, 10 scenes
                // pass 89. It turns negative once the list holds more than 99 scenes.
                editActivityHelper.selectMedia(AbstractEditActivity.this, uiConfig, getSceneNum(), 99 - sceneList.size());
            }
        });
        thumbScrollView.setScrollViewListener(new ScrollViewListener() {
            private int lastPosition = 0;
            Rect visibleRect = new Rect();

            @Override
            public void onScrollChanged(int progress, boolean fromUser, boolean delay) {
                // A repeat of the same progress is dropped unless it is a delayed event, so
                // delayed settle events always get through. lastPosition is stored before the
                // readiness check below, so a position that arrives before the timeline is ready
                // still counts as seen.
                if (lastPosition == progress && !delay)
                    return;
                lastPosition = progress;
                if (!isTimelineReady(AbstractEditActivity.this)) {
                    return;
                }
                // A user drag pauses playback. A programmatic scroll is reported to the analyzer
                // together with its delay flag.
                if (fromUser) {
                    setScrolling(AbstractEditActivity.this, false);
                    onVideoPause();
                } else {
                    AnalyzerManager.getInstance().seekScroll(delay);
                }
                // The callback's progress argument is replaced by the scroll view's own progress,
                // and every step below uses this value.
                progress = getThumbScrollView(AbstractEditActivity.this).getProgress();
                // Seeking from scroll happens only while paused and with seek not locked.
                // Otherwise the views are only asked to refresh at the current progress.
                if (!isPlaying() && !isSeekLocked(AbstractEditActivity.this)) {
                    if (getHandler(AbstractEditActivity.this) != null) {
                        // Any pending scroll runnable is removed first, so the 50 ms repost below
                        // leaves at most one runnable queued.
                        getHandler(AbstractEditActivity.this).removeCallbacks(getScrollRunnable(AbstractEditActivity.this));
                    }
                    if (fromUser || delay) {
                        if (getMenuView().getVisibility() != View.VISIBLE) {
                            // A delayed event seeks right away and also queues the scroll runnable
                            // 50 ms later. A plain user drag only seeks.
                            if (delay) {
                                getHandler(AbstractEditActivity.this)
                                        .postDelayed(getScrollRunnable(AbstractEditActivity.this), 50);
                            }
                            seekInternal(AbstractEditActivity.this, progress);
                        } else {
                            getThumbLineGroup(AbstractEditActivity.this).getGlobalVisibleRect(visibleRect);
                            getMenuView().getY();
                            if (delay) {
                                getHandler(AbstractEditActivity.this).postDelayed(getScrollRunnable(AbstractEditActivity.this), 50);
                            }
                            seekInternal(AbstractEditActivity.this, progress);
                        }
                    }
                    // While a delayed event is in flight the two track views are only invalidated.
                    // When it settles they check for a refresh at the final progress.
                    if (delay) {
                        getDataGroupView(AbstractEditActivity.this).postInvalidate();
                        getDataTimeLineView(AbstractEditActivity.this).postInvalidate();

                    } else {
                        onScrollSettled(AbstractEditActivity.this);
                        getDataGroupView(AbstractEditActivity.this).checkRefresh(progress);
                        getDataTimeLineView(AbstractEditActivity.this).checkRefresh(progress);

                    }
                    // The dirty flag follows delay, so it stays set until a non-delayed event
                    // arrives.
                    setScrollDirty(AbstractEditActivity.this, delay);
                } else {
                    setScrollHandled(AbstractEditActivity.this, false);
                    getDataGroupView(AbstractEditActivity.this).checkRefresh(progress);
                    getDataTimeLineView(AbstractEditActivity.this).checkRefresh(progress);
                }
                // The progress display follows the scroll only while paused.
                if (!isPlaying()) {
                    updatePlayProgress(AbstractEditActivity.this, progress);
                }

                // In display mode 1 the scroll moves to the next scene instead of updating the
                // selected item. It stops when ending media exists and the scene index is already
                // at or past the last scene.
                if (getEditDataHandler(AbstractEditActivity.this).getDisplayMode() != 1) {
                    TimeDataInfo data = getDataGroupView(AbstractEditActivity.this).getCurrentData();
                    updateTimeData(AbstractEditActivity.this, data);
                } else {
                    if (getEditDataHandler(AbstractEditActivity.this).getEndingMedia() != null &&
                            getSceneIndex(AbstractEditActivity.this) >= AbstractEditActivity.getSceneList(AbstractEditActivity.this).size() - 1) {
                        return;
                    }
                    moveToNextScene(AbstractEditActivity.this);
                }
            }

        });

        // Returning false leaves the tap unconsumed by the detector.
        thumbScrollView.setGestureDetector(new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onVideoPause();

                onTimelineTap(AbstractEditActivity.this);

                return false;
            }
        });
        ((EditZoomRelativeLayout) findView(R.id.rl_thumbnail)).setListener(new EditZoomRelativeLayout.OnZoomListener() {
            private int startPosition = 0;
            private float baseZoom = 1.0F;
            private TimeDataInfo<Object> lastSelected;

            @Override
            public void onZoom(double value) {
                // Zoom is relative to the scale at the start of the pinch and is clamped to
                // 0.1..15. For example, base 2.0 with value 10 gives 20, which is clamped to 15.
                float zoom = (float) (baseZoom * value);

                zoom = Math.max(0.1F, Math.min(15.0F, zoom));
                EditValueUtils.setScale(zoom);

                getThumbLineGroup(AbstractEditActivity.this).zoomChange();
                // After the scale changes the total duration is applied again. The view then
                // scrolls back to the position saved in onDown, so the same time stays under the
                // center line.
                setTotalDuration(AbstractEditActivity.this, getTotalDuration(AbstractEditActivity.this));
                scrollToPosition(AbstractEditActivity.this, startPosition);
                setSeekEnabled(AbstractEditActivity.this, false);
                // The item that was selected before the pinch is reselected, but only outside
                // compact mode.
                if (!compactMode && lastSelected != null) {
                    getDataGroupView(AbstractEditActivity.this).setSelectId(lastSelected.getId());

                }
            }

            @Override
            public void onDown() {
                onVideoPause();
                // The base is read from the current scale on every press, so each pinch compounds
                // on the result of the last one.
                baseZoom = EditValueUtils.scale;

                startPosition = AbstractEditActivity.this.getCurrentPosition();
                // In compact mode the selected range is cleared with (-1, 0, -1) when the pinch
                // starts. onSingleDown clears it in every mode.
                if (compactMode)
                    updateRange(AbstractEditActivity.this, -1, 0, -1);
                lastSelected = getDataGroupView(AbstractEditActivity.this).getCurrentData();
            }

            @Override
            public void onUp() {
                getThumbLineGroup(AbstractEditActivity.this).sortEnd();
                int mode = getEditDataHandler(AbstractEditActivity.this).getDisplayMode();
                // Trim handles are shown again after the gesture, except in display mode 8.
                if (mode != 8) {
                    getThumbLineGroup(AbstractEditActivity.this).setHideHandle(false);
                }
            }

            @Override
            public void onSingleDown() {
                updateRange(AbstractEditActivity.this, -1, 0, -1);
            }
        });

        thumbNailGroup.setListener(new ThumbNailLineGroup.OnThumbNailListener() {
            @Override
            public ThumbHorizontalScrollView getScroll() {
                return AbstractEditActivity.getThumbScrollView(AbstractEditActivity.this);
            }

            // The thumbnail group always reports that no filter is selected.
            @Override
            public boolean getFilterSelect() {
                return false;
            }

            @Override
            public int getCurrentPosition() {
                return AbstractEditActivity.this.getCurrentPosition();
            }

            // Both seek paths mark the scroll as dirty. The dataGroupView listener does the same.
            @Override
            public void seekTo(int position, boolean move) {
                if (move) {
                    scrollToPosition(AbstractEditActivity.this, position);
                } else {
                    AbstractEditActivity.seekInternal(AbstractEditActivity.this, position);
                }
                setScrollDirty(AbstractEditActivity.this, true);
            }

            @Override
            public void onChangeLevel() {
                // In mode 5, a level change refreshes the data at the current position before the
                // thumbnails refresh.
                if (getEditDataHandler(AbstractEditActivity.this).getDisplayMode() == 5) {
                    getEditDataHandler(AbstractEditActivity.this).refreshCurrentMode(getCurrentPosition());
                }
                getThumbRefresher(AbstractEditActivity.this).refresh();

            }

            @Override
            public void onChangeTrim(boolean isLeft) {
                getDataTimeLineView(AbstractEditActivity.this).invalidate();
            }


            @Override
            public void onIndex(int start, int end, int index) {
                lockSeekState(AbstractEditActivity.this, false);
                AbstractEditActivity.updateRange(AbstractEditActivity.this, start, end, index);
                if (getEditMenuFragment(AbstractEditActivity.this) != null) {
                    getEditMenuFragment(AbstractEditActivity.this).onGetPosition(getCurrentPosition());
                }
            }

            @Override
            public void maxLevel(boolean max) {
                getLevelView(AbstractEditActivity.this).setLevel(max);
            }


            @Override
            public void onUp(int index) {
                int mode = getEditDataHandler(AbstractEditActivity.this).getDisplayMode();
                int position = getCurrentPosition();
                updatePlayProgress(AbstractEditActivity.this, position);

                // For a valid index, modes 3, 4, 5, 6, 7, 12, 16, 20 and 122 only refresh the
                // selection and return. Any other mode refreshes its data at the index and then
                // falls through. A negative index skips straight to the scene and selection step.
                if (index >= 0) {
                    if (mode == 3) {
                        TimeDataInfo<Object> data = getDataGroupView(AbstractEditActivity.this).getCurrentData();
                        // A type 30 item in mode 3 also passes the position to the drag handler.
                        if (data != null && data.getType() == 30) {
                            getEditDragHandler(AbstractEditActivity.this).onGetPosition(position);
                        }
                        updateTimeData(AbstractEditActivity.this, data);
                        return;
                    } else if (mode == 4) {
                        // Mode 4 updates the display state before the current data is read.
                        updateDisplayState(AbstractEditActivity.this, false, index);
                        TimeDataInfo<Object> data = getDataGroupView(AbstractEditActivity.this).getCurrentData();
                        updateTimeData(AbstractEditActivity.this, data);
                        return;
                    } else if (mode == 12 || mode == 122) {
                        TimeDataInfo<Object> data = getDataGroupView(AbstractEditActivity.this).getCurrentData();
                        updateTimeData(AbstractEditActivity.this, data);
                        return;
                    } else if (mode == 5) {
                        TimeDataInfo<Object> data = getDataGroupView(AbstractEditActivity.this).getCurrentData();
                        updateTimeData(AbstractEditActivity.this, data);
                        return;
                    } else if (mode == 16) {
                        TimeDataInfo<Object> data = getDataGroupView(AbstractEditActivity.this).getCurrentData();
                        updateTimeData(AbstractEditActivity.this, data);
                        return;
                    } else if (mode == 6 ||
                            mode == 7 ||
                            mode == 20) {
                        // A FilterInfo passes its inner pip object to updatePip. ExtEffectInfo and
                        // MagnifierEffectInfo pass themselves. Any other type, or null, updates
                        // nothing.
                        IPip ext = getPip();
                        if (ext instanceof FilterInfo) {
                            getVirtualVideo(AbstractEditActivity.this).updatePip(ext.getPip(), true);
                        } else if (ext instanceof ExtEffectInfo) {
                            getVirtualVideo(AbstractEditActivity.this).updatePip(((ExtEffectInfo) ext), true);
                        } else if (ext instanceof MagnifierEffectInfo) {
                            getVirtualVideo(AbstractEditActivity.this).updatePip((MagnifierEffectInfo) ext, true);
                        }

                        TimeDataInfo<Object> data = getDataGroupView(AbstractEditActivity.this).getCurrentData();
                        updateTimeData(AbstractEditActivity.this, data);
                        return;
                    } else {
                        getEditDataHandler(AbstractEditActivity.this).refreshCurrentMode(index);
                    }

                }

                // Mode 1 advances the scene instead of refreshing the selected item.
                if (getEditDataHandler(AbstractEditActivity.this).getDisplayMode() == 1) {
                    moveToNextScene(AbstractEditActivity.this);
                } else {
                    TimeDataInfo data = getDataGroupView(AbstractEditActivity.this).getCurrentData();
                    updateTimeData(AbstractEditActivity.this, data);
                }
            }

            @Override
            public void onMaxTime(int time) {
                // The max time and the total duration are always updated together.
                updateMaxTime(AbstractEditActivity.this, time);
                setTotalDuration(AbstractEditActivity.this, time);
            }

            @Override
            public void saveDraft(int time) {
                AbstractEditActivity.saveDraft(AbstractEditActivity.this, time);
            }

            @Override
            public void saveStep(int mode) {
                getEditDataHandler(AbstractEditActivity.this).recordAdjustUndo(mode);
            }

            @Override
            public void setIndex(int oldIndex) {
                // -1 means nothing was selected before, so the drag state is reset.
                if (oldIndex == -1)
                    getEditDragHandler(AbstractEditActivity.this).resetDrag();
            }

            @Override
            public void onEdit(TimeDataInfo data) {
                // A null item is ignored. Types 30 and 3002 both open the caption menu. Type 20
                // opens the magnifier editor only for TimeDataEffectMagnifier items.
                if (data != null) {
                    int id = data.getType();

                    if (id == 30) {
                        getEditMenuHandler(AbstractEditActivity.this).showCaptionMenu(true);
                    } else if (id == 31) {
                        getEditMenuHandler(AbstractEditActivity.this).showSticker();
                    } else if (id == 3002) {
                        getEditMenuHandler(AbstractEditActivity.this).showCaptionMenu(true);
                    } else if (id == 3001) {
                        getEditMenuHandler(AbstractEditActivity.this).showWordTemplate(false);
                    } else if (id == 20) {
                        if (data instanceof TimeDataEffectMagnifier) {
                            getEditMenuHandler(AbstractEditActivity.this).showMagnifierEditor();
                        }
                    }
                }

            }


            @Override
            public void onSeekTo(int position, boolean move) {
                if (move) {
                    scrollToPosition(AbstractEditActivity.this, position);
                } else {
                    AbstractEditActivity.seekInternal(AbstractEditActivity.this, position);
                }
                setScrollDirty(AbstractEditActivity.this, true);
            }

            @Override
            public int getXiaoBtnH() {

                // The height is 10% of the container. For example, a 1200 px container gives 120.
                return (int) (getContainerView(AbstractEditActivity.this).getHeight() * 0.1f);
            }

            @Override
            public int getDuration() {
                return getTotalDuration(AbstractEditActivity.this);
            }

            @Override
            public List getSceneList() {
                return AbstractEditActivity.getSceneList(AbstractEditActivity.this);
            }

            @Override
            public VirtualVideo getEditorVideo() {
                return getVirtualVideo(AbstractEditActivity.this);
            }

            @Override
            public void onHandle(boolean isLeft) {
            }


            @Override
            public void onFastMove() {
                // Elapsed time is scrollX / iconWidth * scale. For example, 300 px with iconWidth
                // 100 and scale 2 gives 6.0, which is then converted by floatToMillis.
                int time = Utils.floatToMillis(1f * getThumbScrollView(AbstractEditActivity.this).getScrollX() / EditValueUtils.iconWidth * EditValueUtils.scale);
                String text = formatTime(time) + "/" + formatTime(getTotalDuration(AbstractEditActivity.this));
                getProgressText(AbstractEditActivity.this).setText(text);
            }
        });

        dataGroupView.setListener(new DataGroupView.OnThumbNailListener() {
            @Override
            public ThumbHorizontalScrollView getScroll() {
                return AbstractEditActivity.getThumbScrollView(AbstractEditActivity.this);
            }

            @Override
            public VirtualVideo getEditorVideo() {
                return getVirtualVideo(AbstractEditActivity.this);
            }

            @Override
            public void onSeekTo(int progress, boolean move) {
                if (move) {
                    AbstractEditActivity.scrollToPosition(AbstractEditActivity.this, progress);

                } else {
                    AbstractEditActivity.seekInternal(AbstractEditActivity.this, progress);
                }
                setScrollDirty(AbstractEditActivity.this, true);
            }

            @Override
            public int getCurrentPosition() {
                return AbstractEditActivity.this.getCurrentPosition();
            }

            @Override
            public List getSceneList() {
                return AbstractEditActivity.getSceneList(AbstractEditActivity.this);
            }

            @Override
            public int getDuration() {
                return getTotalDuration(AbstractEditActivity.this);
            }


            @Override
            public void onChangeTrim(boolean isLeft) {
                getDataTimeLineView(AbstractEditActivity.this).invalidate();
            }

            @Override
            public void onChangeLevel() {
                if (getEditDataHandler(AbstractEditActivity.this).getDisplayMode() == 5) {
                    getEditDataHandler(AbstractEditActivity.this).refreshCurrentMode(getCurrentPosition());
                }
                getThumbRefresher(AbstractEditActivity.this).refresh();

            }

            @Override
            public void onIndex(int start, int end, int index) {
                lockSeekState(AbstractEditActivity.this, false);
                String tag = AbstractEditActivity.this.TAG;
                AbstractEditActivity.updateRange(AbstractEditActivity.this, start, end, index);
                if (getEditMenuFragment(AbstractEditActivity.this) != null) {
                    getEditMenuFragment(AbstractEditActivity.this).onGetPosition(getCurrentPosition());
                }
            }

            @Override
            public void maxLevel(boolean max) {
                getLevelView(AbstractEditActivity.this).setLevel(max);
            }


            // This mirrors the thumbnail group's onUp, with the same mode dispatch and the same
            // fall-through to the scene and selection step.
            @Override
            public void onUp(int index) {
                int mode = getEditDataHandler(AbstractEditActivity.this).getDisplayMode();
                int position = getCurrentPosition();
                updatePlayProgress(AbstractEditActivity.this, position);


                if (index >= 0) {

                    if (mode == 3) {
                        TimeDataInfo<Object> data = getDataGroupView(AbstractEditActivity.this).getCurrentData();
                        if (data != null && data.getType() == 30) {
                            getEditDragHandler(AbstractEditActivity.this).onGetPosition(position);
                        }
                        updateTimeData(AbstractEditActivity.this, data);
                        return;
                    } else if (mode == 4) {
                        updateDisplayState(AbstractEditActivity.this, false, index);
                        TimeDataInfo<Object> data = getDataGroupView(AbstractEditActivity.this).getCurrentData();
                        updateTimeData(AbstractEditActivity.this, data);
                        return;
                    } else if (mode == 12 || mode == 122) {
                        TimeDataInfo<Object> data = getDataGroupView(AbstractEditActivity.this).getCurrentData();
                        updateTimeData(AbstractEditActivity.this, data);
                        return;
                    } else if (mode == 5) {
                        TimeDataInfo<Object> data = getDataGroupView(AbstractEditActivity.this).getCurrentData();
                        updateTimeData(AbstractEditActivity.this, data);
                        return;
                    } else if (mode == 16) {
                        TimeDataInfo<Object> data = getDataGroupView(AbstractEditActivity.this).getCurrentData();
                        updateTimeData(AbstractEditActivity.this, data);
                        return;
                    } else if (mode == 6 ||
                            mode == 7 ||
                            mode == 20) {
                        IPip ext = getPip();
                        if (ext instanceof FilterInfo) {
                            getVirtualVideo(AbstractEditActivity.this).updatePip(ext.getPip(), true);
                        } else if (ext instanceof ExtEffectInfo) {
                            getVirtualVideo(AbstractEditActivity.this).updatePip(((ExtEffectInfo) ext), true);
                        } else if (ext instanceof MagnifierEffectInfo) {
                            getVirtualVideo(AbstractEditActivity.this).updatePip((MagnifierEffectInfo) ext, true);
                        }


                        TimeDataInfo<Object> data = getDataGroupView(AbstractEditActivity.this).getCurrentData();
                        updateTimeData(AbstractEditActivity.this, data);
                        return;
                    } else {
                        getEditDataHandler(AbstractEditActivity.this).refreshCurrentMode(index);
                    }

                }

                if (getEditDataHandler(AbstractEditActivity.this).getDisplayMode() == 1) {
                    moveToNextScene(AbstractEditActivity.this);
                    return;
                }
                TimeDataInfo data = getDataGroupView(AbstractEditActivity.this).getCurrentData();
                updateTimeData(AbstractEditActivity.this, data);
            }

            @Override
            public void saveDraft(int time) {
                AbstractEditActivity.saveDraft(AbstractEditActivity.this, time);
            }

            @Override
            public void saveStep(int mode) {
                getEditDataHandler(AbstractEditActivity.this).recordAdjustUndo(mode);
            }

            @Override
            public void setIndex(int oldIndex) {
                if (oldIndex == -1)
                    getEditDragHandler(AbstractEditActivity.this).resetDrag();
            }

            @Override
            public void onEdit(TimeDataInfo data) {
                if (data != null) {
                    int id = data.getType();
                    if (id == 30) {
                        getEditMenuHandler(AbstractEditActivity.this).showCaptionMenu(true);
                    } else if (id == 31) {
                        getEditMenuHandler(AbstractEditActivity.this).showSticker();
                    } else if (id == 3002) {
                        getEditMenuHandler(AbstractEditActivity.this).showCaptionMenu(true);
                    } else if (id == 3001) {
                        getEditMenuHandler(AbstractEditActivity.this).showWordTemplate(false);
                    } else if (id == 20) {
                        if (data instanceof TimeDataEffectMagnifier) {
                            getEditMenuHandler(AbstractEditActivity.this).showMagnifierEditor();
                        }
                    }
                }
            }


            @Override
            public int getXiaoBtnH() {

                return (int) (AbstractEditActivity.getContainerView(AbstractEditActivity.this).getHeight() * 0.1f);
            }

            @Override
            public void onFastMove() {
                int time = Utils.floatToMillis(1f * AbstractEditActivity.getThumbScrollView(AbstractEditActivity.this).getScrollX() / EditValueUtils.iconWidth * EditValueUtils.scale);
                String text = AbstractEditActivity.this.formatTime(time) + "/" + AbstractEditActivity.this.formatTime(AbstractEditActivity.getTotalDuration(AbstractEditActivity.this));
                AbstractEditActivity.getProgressText(AbstractEditActivity.this).setText(text);
            }

            @Override
            public void changeWidth(int w) {
                // This is the inverse of the onFastMove mapping. It divides by scale and
                // multiplies by iconWidth, and ceil rounds a fractional pixel up. For example, 6 s
                // at scale 2 with iconWidth 100 gives 300 px.
                int margin = (int) Math.ceil(Utils.intMillisToSeconds(w) / EditValueUtils.scale * EditValueUtils.iconWidth);
                // One full screen width is added to the content width.
                margin = margin + CoreUtils.getMetrics(AbstractEditActivity.this).widthPixels;
                ViewGroup.LayoutParams layoutParams = AbstractEditActivity.getLinearLayout(AbstractEditActivity.this).getLayoutParams();
                layoutParams.width = margin;
                AbstractEditActivity.getLinearLayout(AbstractEditActivity.this).setLayoutParams(layoutParams);
            }

            @Override
            public void onHandle(boolean isLeft) {
            }


            @Override
            public void onMaxTime(int end) {
                updateMaxTime(AbstractEditActivity.this, end);
                setTotalDuration(AbstractEditActivity.this, end);
            }
        });

        collageIcon.setOnClickListener(view -> {
            // Members remove the watermark directly. Everyone else gets the VIP dialog, and the
            // request code is set before it is shown.
            if (SdkEntry.getSdkService().getUIConfig().isMember()) {
                removeWatermark();
            } else {
                paymentRequestCode = 62311;
                showVipDialog();
            }
        });
    }
}
