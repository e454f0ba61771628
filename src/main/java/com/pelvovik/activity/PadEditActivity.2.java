package com.pelvovik.activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.adapter.MediaListAdapter;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.subtitle.IGlobalCallback;
import com.pelvovik.handler.EditActivityHelper;
import com.pelvovik.handler.EditMenuHandler;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.listener.IEditListener;
import com.pelvovik.listener.ILevelListener;
import com.pelvovik.listener.ILoading;
import com.pelvovik.listener.IMediaSelector;
import com.pelvovik.listener.ISelect;
import com.pelvovik.listener.IStateCallBack;
import com.pelvovik.listener.ITrackerListener;
import com.pelvovik.listener.IVideoSpeed;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.listener.VideoExportListener;
import com.pelvovik.listener.pad.Callback;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.RunnablePriority;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.DragLibraryView;
import com.pelvovik.ui.HorizontalEditMenuView;
import com.pelvovik.ui.edit.AudioView;
import com.pelvovik.ui.edit.CenterlineView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.ui.edit.EditZoomRelativeLayout;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import java.util.ArrayList;
import java.util.List;

public class PadEditActivity extends BaseActivity implements View.OnClickListener, IEditListener,
        IMediaSelector, IStateCallBack,
        MediaListAdapter.IAdapterListener, ILoading, Callback, ITrackerListener,
        VideoExportListener, IVideoSpeed, ILevelListener, ISelect, IGlobalCallback {

    public RelativeLayout bottomBarLayout;
    public PreviewFrameLayout previewFrame;
    public VirtualVideoView videoView;
    public VirtualVideo virtualVideo;
    public int selectedSceneIndex;
    public ImageView stateImageView;
    public TextView timeText;
    public TextView timeText2;
    public CenterlineView centerLineView;
    public ThumbHorizontalScrollView thumbScrollView;
    public LinearLayout trackLayout;
    public EditActivityHelper activityHelper;
    public ThumbNailLineGroup thumbNailGroup;
    public AudioView audioView;
    public DataTimeLineView dataTimeLineView;
    public DataGroupView dataGroupView;
    public LinearLayout keyframeLayout;
    public EditMenuHandler editMenuHandler;
    public EditMenuFragment editMenuFragment;
    public EditDataHandler dataHandler;
    public EditDragHandler dragHandler;
    public FrameLayout previewContainer;
    public HorizontalEditMenuView cutMenuView;
    public HorizontalEditMenuView copyMenu;
    public HorizontalEditMenuView thirdMenuView;
    public DragLibraryView dragLibraryView;
    public HorizontalEditMenuView copyMenuView;
    public EditDragView dragView;
    public ImageView iconView;
    public LinearLayout menuLayout;
    public final int baseWidth;
    public final int baseHeight;
    public UIConfiguration uiConfiguration;
    public int totalDuration;
    public int editMode;
    public float aspectRatio;
    public List sceneList;
    public boolean isDragging2;
    public boolean effectPending;
    public int editState;
    public boolean isCoverEdit;
    public Handler uiHandler;
    public boolean fullScreenEnabled;

    private void initViewListeners() {
        audioView.setParamHandler(dataHandler);
        dataTimeLineView.setParamHandler(dataHandler);
        editMode = 0;
        dataTimeLineView.setListener(new DataTimeLineView.OnDataTimeLineListener() {
            @Override
            public int getCurrentPosition() {
                return PadEditActivity.this.getCurrentPosition();
            }

            @Override
            public ThumbHorizontalScrollView getScroll() {
                return PadEditActivity.getScrollView(PadEditActivity.this);
            }

            @Override
            public void onClick() {
                // In display mode 1, freeze backgrounds are cleared before the timeline refresh.
                if (PadEditActivity.getDataHandler(PadEditActivity.this).getDisplayMode() == 1) {
                    editMenuFragment.clearFreezeBackgrounds();
                }
                PadEditActivity.callUpdateTimeline(PadEditActivity.this);
            }

            @Override
            public void onClickPIP(TimeDataInfo data) {
                // The menu fragment is fetched from the handler on first use, because it can still
                // be null here.
                if (editMenuFragment == null) {
                    PadEditActivity.setMenuFragment(PadEditActivity.this,
                            PadEditActivity.getEditMenuHandler(PadEditActivity.this).getMenuFragment());
                }
                findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);
                PadEditActivity.this.onVideoPause();
                PadEditActivity.getEditMenuHandler(PadEditActivity.this).showMenuFragment(true);
                PadEditActivity.this.onClickMenu(findView(R.id.rb_pip));
                dataGroupView.setSelectId(data.getId());
            }
        });
        thumbNailGroup.setBtnKeyframe(cutMenuView);
        thumbNailGroup.setKeyFrame(R.drawable.pad_ic_keyframe_add, R.drawable.pad_ic_keyframe_delete);
        updateTimelineWidth(totalDuration);
        thumbNailGroup.setSceneList(sceneList);
        audioView.setListener(new AudioView.OnAudioListener() {
            @Override
            public ThumbHorizontalScrollView getScroll() {
                return PadEditActivity.getScrollView(PadEditActivity.this);
            }

            @Override
            public void onClick() {
                PadEditActivity.this.onClickMenu(findView(R.id.rb_audio));
            }

            @Override
            public void onDown() {
                PadEditActivity.this.onVideoPause();
            }

            @Override
            public void registerPositionListener(PreviewPositionListener listener) {
                PadEditActivity.this.registerPositionListener(listener);
            }

            @Override
            public void unregisterPositionListener(PreviewPositionListener listener) {
                PadEditActivity.this.unregisterPositionListener(listener);
            }
        });
        centerLineView.setListener(() -> {
            // Adding media from the centre line is ignored while the menu fragment panel is open.
            if (findView(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE)
                return;
            onVideoPause();
            // The selection limit is 99 minus the current scene count, so the total never goes
            // past 99 through this picker. With 99 scenes the limit is 0.
            activityHelper.selectMedia(PadEditActivity.this, uiConfiguration, getSceneNum(), (99 - sceneList.size()));
        });
        thumbScrollView.setScrollViewListener((progress, fromUser, ended) -> {
            if (fromUser) {
                setDragMode(false);
                onVideoPause();
                restoreViewsVisibility();
                if (null != editMenuFragment) {
                    // The progress is divided by 1000 before it is passed on. For example,
                    // progress 2500 gives 2.5.
                    editMenuFragment.notifyMixValue(thumbScrollView.getProgress() / 1000f);
                }
            }
            // Only scrolls not caused by the user are reported to the analyzer.
            if (!fromUser) {
                AnalyzerManager.getInstance().seekScroll(ended);
            }
            int position = thumbScrollView.getProgress();
            // While playing, or right after a drag set isDragging2, the scroll does not seek. The
            // flag is cleared here, so it suppresses exactly one scroll callback.
            if (!isPlaying() && !isDragging2) {
                // When the scroll has ended, no seek is issued, but pictures are still loaded with
                // ended=true.
                if (!ended) {
                    seekTo(position);
                }
                loadPictures(ended);
            } else {
                isDragging2 = false;
            }
            // The displayed position follows the scroll only while paused. During playback,
            // onGetCurrentPosition drives it instead.
            if (!isPlaying()) {
                setPlayPosition(position);
            }
        });
        thumbScrollView.setGestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // In display mode 1, a single tap pauses, refreshes the timeline and disables the
                // bottom menu view.
                if (PadEditActivity.getDataHandler(PadEditActivity.this).getDisplayMode() == 1) {
                    PadEditActivity.this.onVideoPause();
                    PadEditActivity.callUpdateTimeline(PadEditActivity.this);
                    PadEditActivity.getBottomMenuView(PadEditActivity.this).setEnabled(false);
                }
                // Returning false leaves the tap unconsumed, so the scroll view still handles it.
                return false;
            }
        });
        ((EditZoomRelativeLayout) findView(R.id.rl_thumbnail)).setListener(
                new EditZoomRelativeLayout.OnZoomListener() {
                    TimeDataInfo dragData;
                    int startPosition = 0;
                    float startScale = 1.0f;

                    @Override
                    public void onDown() {
                        PadEditActivity.resetTouchState(PadEditActivity.this);
                        PadEditActivity.this.onVideoPause();
                        // Scale and position are captured once per gesture, and onZoom relies on
                        // them as its baseline.
                        startScale = EditValueUtils.scale;
                        startPosition = PadEditActivity.this.getCurrentPosition();
                        PadEditActivity.updateSelection(PadEditActivity.this, -1, 0);
                        dragData = dataGroupView.getCurrentData();
                    }

                    @Override
                    public void onSingleDown() {
                        PadEditActivity.updateSelection(PadEditActivity.this, -1, 0);
                    }

                    @Override
                    public void onUp() {
                        PadEditActivity.getThumbNailGroup(PadEditActivity.this).sortEnd();
                        // Handles that were hidden during the gesture are shown again, except in
                        // display mode 8.
                        if (PadEditActivity.getDataHandler(PadEditActivity.this).getDisplayMode() != 8)
                            PadEditActivity.getThumbNailGroup(PadEditActivity.this).setHideHandle(false);
                    }

                    @Override
                    public void onZoom(double scale) {
                        // The scale is taken relative to the value captured in onDown, not
                        // compounded per event, and it is clamped to 0.1..15. For example,
                        // startScale 2 with pinch 10 gives 20, which is clamped to 15.
                        EditValueUtils.setScale(Math.max(0.1f, Math.min(15.0f, (float) (startScale * scale))));
                        PadEditActivity.getThumbNailGroup(PadEditActivity.this).zoomChange();
                        PadEditActivity.refreshTimeline(PadEditActivity.this,
                                PadEditActivity.getTotalDuration(PadEditActivity.this));
                        // After the timeline is resized, it scrolls back to the position captured
                        // in onDown, so the same time stays under the centre line while zooming.
                        PadEditActivity.scrollToPosition(PadEditActivity.this, startPosition);
                        PadEditActivity.updateZoomState(PadEditActivity.this, false);
                    }
                });
        thumbNailGroup.setListener(new ThumbNailLineGroup.OnThumbNailGroupListener() {
            @Override
            public int getCurrentPosition() {
                return PadEditActivity.this.getCurrentPosition();
            }

            @Override
            public ThumbHorizontalScrollView getScroll() {
                return PadEditActivity.getScrollView(PadEditActivity.this);
            }

            @Override
            public void onIndex(int index, int type, int level) {
                PadEditActivity.resetTouchState(PadEditActivity.this);
                PadEditActivity.updateSelection(PadEditActivity.this, index, type);
            }

            @Override
            public void setIndex(int index) {
                setSelectedIndex(index);
            }

            @Override
            public void onHandle(boolean has) {
                PadEditActivity.setHandleVisible(PadEditActivity.this, has);
            }
        });
        dataGroupView.setListener(new DataGroupView.OnThumbNailListener() {
            @Override
            public void changeWidth(int x) {
                // The width is the converted time divided by the scale and multiplied by the icon
                // width, rounded up, plus one screen width of padding. For example, a converted
                // time of 10, scale 2 and iconWidth 60 give 300 plus widthPixels.
                int width = (int) Math.ceil(Utils.intMillisToSeconds(x) / EditValueUtils.scale * EditValueUtils.iconWidth) + CoreUtils.getMetrics(PadEditActivity.this).widthPixels;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) PadEditActivity.getKeyframeLayout(PadEditActivity.this).getLayoutParams();
                params.width = width;
                PadEditActivity.getKeyframeLayout(PadEditActivity.this).setLayoutParams(params);
            }

            @Override
            public int getCurrentPosition() {
                return PadEditActivity.this.getCurrentPosition();
            }

            @Override
            public int getDuration() {
                return PadEditActivity.getTotalDuration(PadEditActivity.this);
            }

            @Override
            public VirtualVideo getEditorVideo() {
                return PadEditActivity.getVirtualVideo(PadEditActivity.this);
            }

            @Override
            public List getSceneList() {
                return PadEditActivity.getMediaObjects(PadEditActivity.this);
            }

            @Override
            public ThumbHorizontalScrollView getScroll() {
                return PadEditActivity.getScrollView(PadEditActivity.this);
            }

            @Override
            public void maxLevel(boolean max) {
                PadEditActivity.getCenterLineView(PadEditActivity.this).setLevel(max);
            }

            @Override
            public void onChangeLevel() {
                // In display mode 5 the current mode is refreshed before the player view redraws.
                if (PadEditActivity.getDataHandler(PadEditActivity.this).getDisplayMode() == 5) {
                    PadEditActivity.getDataHandler(PadEditActivity.this).refreshCurrentMode(getCurrentPosition());
                }
                PadEditActivity.getVideoView(PadEditActivity.this).refresh();
            }

            @Override
            public void onChangeTrim(boolean change) {
                // The data timeline is hidden while a trim is in progress and shown again when it
                // ends.
                if (change) {
                    PadEditActivity.getDataTimeLineView(PadEditActivity.this).setVisibility(View.INVISIBLE);
                } else {
                    PadEditActivity.getDataTimeLineView(PadEditActivity.this).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onEdit(TimeDataInfo timeDataInfo) {
                if (null != timeDataInfo) {
                    int type = timeDataInfo.getType();
                    // Types 30 and 3002 both open the caption menu. Type 31 opens the sticker menu
                    // and 3001 the word template. Any other type, or null, does nothing.
                    if (type == 30) {
                        PadEditActivity.getEditMenuHandler(PadEditActivity.this).showCaptionMenu(true);
                    } else if (type == 31) {
                        PadEditActivity.getEditMenuHandler(PadEditActivity.this).showSticker();
                    } else if (type == 3002) {
                        PadEditActivity.getEditMenuHandler(PadEditActivity.this).showCaptionMenu(true);
                    } else if (type == 3001) {
                        PadEditActivity.getEditMenuHandler(PadEditActivity.this).showWordTemplate(false);
                    }
                }
            }

            @Override
            public void onFastMove() {
                // This is the inverse of the width mapping in changeWidth: scrollX / iconWidth *
                // scale. For example, scrollX 300, iconWidth 60 and scale 2 give 10 before
                // conversion to milliseconds.
                int centerPosition = Utils.floatToMillis(PadEditActivity.getScrollView(PadEditActivity.this).getScrollX() * 1.0f / EditValueUtils.iconWidth * EditValueUtils.scale);
                String timeText = PadEditActivity.this.formatTime(centerPosition) + "/"
                        + PadEditActivity.this.formatTime(PadEditActivity.getTotalDuration(PadEditActivity.this));
                PadEditActivity.getCurrentTimeText(PadEditActivity.this).setText(timeText);
            }

            @Override
            public void onHandle(boolean has) {
                // Modes 4 and 5 do not change handle visibility from the data group.
                if (PadEditActivity.getDataHandler(PadEditActivity.this).getDisplayMode() != 4 &&
                        PadEditActivity.getDataHandler(PadEditActivity.this).getDisplayMode() != 5)
                    PadEditActivity.setHandleVisible(PadEditActivity.this, has);
            }

            @Override
            public void onIndex(int index, int type, int level) {
                PadEditActivity.resetTouchState(PadEditActivity.this);
                PadEditActivity.updateSelection(PadEditActivity.this, index, type);
                if (editMenuFragment != null) {
                    editMenuFragment.onGetPosition(getCurrentPosition());
                }
            }

            @Override
            public void onMaxTime(int time) {
                PadEditActivity.setPendingPosition(PadEditActivity.this, time);
                PadEditActivity.refreshTimeline(PadEditActivity.this, time);
            }

            @Override
            public void onSeekTo(int position, boolean isTouch) {
                // A touch seek scrolls the timeline instead of seeking directly. In both cases
                // pictures are reloaded afterwards. The play icon is reset only while paused.
                if (isTouch) {
                    if (!PadEditActivity.this.isPlaying()) {
                        PadEditActivity.getPlayButton(PadEditActivity.this).setImageResource(R.drawable.btn_edit_play);
                    }
                    PadEditActivity.scrollToPosition(PadEditActivity.this, position);
                } else {
                    PadEditActivity.callSeekTo(PadEditActivity.this, position);
                }
                PadEditActivity.reloadPictures(PadEditActivity.this, true);
            }

            @Override
            public void onUp(int index) {
                int mode = PadEditActivity.getDataHandler(PadEditActivity.this).getDisplayMode();
                // The cover is marked edited and the timeline position recorded on every release,
                // even when index is negative.
                PadEditActivity.setCoverEdited(PadEditActivity.this, true);
                PadEditActivity.setTimelinePosition(PadEditActivity.this, getCurrentPosition());
                // A negative index means nothing is selected, so no mode-specific refresh is done.
                if (index >= 0) {
                    switch (mode) {
                        // In mode 3, only data of type 30 forwards the position to the drag
                        // handler.
                        case 3: {
                            TimeDataInfo<Object> data = dataGroupView.getCurrentData();
                            if (data != null && data.getType() == 30) {
                                PadEditActivity.getDragHandler(PadEditActivity.this).onGetPosition(getCurrentPosition());
                            }
                            break;
                        }
                        case 4:
                            PadEditActivity.updateBottomBar(PadEditActivity.this, false, index);
                            break;
                        // Modes 5 and 12 need nothing here.
                        case 5:
                        case 12:
                            break;
                        case 6:
                        // In modes 6 and 7, the player's picture-in-picture is updated according
                        // to the concrete type: FilterInfo passes its inner pip, ExtEffectInfo
                        // passes itself. Any other type is left alone.
                        case 7: {
                            IPip pip = PadEditActivity.this.getPip();
                            if (pip instanceof FilterInfo) {
                                PadEditActivity.getVirtualVideo(PadEditActivity.this).updatePip(pip.getPip(), true);
                            } else if (pip instanceof ExtEffectInfo) {
                                PadEditActivity.getVirtualVideo(PadEditActivity.this).updatePip((ExtEffectInfo) pip, true);
                            }
                            break;
                        }
                        default:
                            PadEditActivity.getDataHandler(PadEditActivity.this).refreshCurrentMode(index);
                            break;
                    }
                }
            }

            @Override
            public void saveDraft(int state) {
                PadEditActivity.switchToMode(PadEditActivity.this, state);
            }

            @Override
            public void saveStep(int step) {
                PadEditActivity.getDataHandler(PadEditActivity.this).recordAdjustUndo(step);
            }

            @Override
            public void setIndex(int index) {
                if (index == -1)
                    PadEditActivity.getDragHandler(PadEditActivity.this).clearCurrent();
            }

            @Override
            public int getXiaoBtnH() {
                return 0;
            }
        });
    }

    private void refreshTracks(boolean isForceLoad) {
        dataTimeLineView.invalidate();
        thumbNailGroup.invalidate();
        audioView.invalidate();
        // Restarting the data group is costly, so it happens only when forced or while the
        // keyframe layout is visible.
        if (isForceLoad || keyframeLayout.getVisibility() == View.VISIBLE) {
            dataGroupView.start(dataHandler, null);
        }
    }

    //获取时间轴数据操作
    public static DataGroupView getDataGroupView(PadEditActivity that) {
        return that.dataGroupView;
    }

    public static void selectSceneIndex(PadEditActivity that, int id) {
        that.setSelectedIndex(id);
    }

    //获取底部操作面板
    public static EditMenuFragment getMenuFragment(PadEditActivity that) {
        return that.editMenuFragment;
    }

    public static boolean checkSceneIndexInvalid(PadEditActivity that) {
        return that.isSceneIndexInvalid();
    }

    private void initPlayer() {
        timeText2.setTextColor(getResources().getColor(R.color.pad_paly_color_21));
        previewFrame.setOnTouchListener((view, event) -> {
            // Only single-pointer touches hit-test the preview. Returning false lets multi-touch
            // and other handlers still receive the events.
            if (event.getPointerCount() == 1) {
                handlePreviewClick(event.getX(), event.getY());
            }
            return false;
        });
        virtualVideo = new VirtualVideo();
        videoView.setOnPlaybackListener(new VirtualVideoView.VideoViewListener() {
            @Override
            public void onPlayerPrepared() {
                setPlayPosition(getCurrentPosition());
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                return false;
            }

            @Override
            public void onPlayerCompletion() {
                // Pausing on completion resets the play state once the end is reached.
                onVideoPause();
            }

            @Override
            public void onGetCurrentPosition(float position) {
                // The player reports position as a float, which is converted to milliseconds
                // before the display is updated.
                setPlayPosition(Utils.floatToMillis(position));
            }
        });
        videoView.setOnInfoListener((what, extra, obj) -> false);
    }

    private void handleAlbumResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            // Only the first selected path is used. A missing extra or a non-OK result leaves the
            // collage unchanged.
            ArrayList<String> selected = data.getStringArrayListExtra("album_result");
            if (selected == null) {
                return;
            }
            MediaObject media = null;
            try {
                media = new MediaObject(selected.get(0));
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            if (media != null) {
                replaceCollageMedia(media);
            }
        }
    }

    public static EditMenuFragment setMenuFragment(PadEditActivity that, EditMenuFragment fragment) {
        that.editMenuFragment = fragment;
        return fragment;
    }

    public static HorizontalEditMenuView getMenuViewFourth(PadEditActivity that) {
        return that.copyMenuView;
    }

    private void captureDraftCover() {
        MediaCoverInfo coverInfo = dataHandler.getCoverInfo();
        // A cover is captured only when cover info exists and has not been changed. The capture
        // runs through the draft manager's queue at priority 5, not inline.
        if (coverInfo != null && !coverInfo.isChange()) {
            RunnablePriority priority = new RunnablePriority(5, new Runnable() {
                @Override
                public void run() {
                    DraftManager.getInstance().captureCover();
                }
            });
            DraftManager.getInstance().execute(priority);
        }
    }

    public static void hideMenuFragment(PadEditActivity that) {
        that.hideMenuFragment();
    }

    public static HorizontalEditMenuView getMenuViewSecond(PadEditActivity that) {
        return that.copyMenu;
    }

    private void onBackToTimeline() {
        restoreViewsVisibility();
        if (findView(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
            hideMenuFragment();
        }
        // The fragment is refetched from the handler before popping, so the pop acts on the
        // current menu fragment.
        editMenuFragment = editMenuHandler.getMenuFragment();
        int prevMode = editMenuFragment.popMenuLevel();
        // A positive popped level returns to that previous display mode and keeps the edit layout.
        // Zero or less falls back to a full reset to the timeline.
        if (prevMode > 0) {
            dataHandler.setDisplayMode(prevMode);
            thumbNailGroup.setIndex(-1);
            setPreviewVisible(false);
        } else {
            resetToTimeline();
        }
    }

    /**
     * This returns aspectRatio.
     */
    public static float getZoomScale(PadEditActivity that) {
        return that.aspectRatio;
    }

    public static void setTimelineEnabled(PadEditActivity that, boolean isEnable) {
        that.enableTimeline(isEnable);
    }

    private boolean hitTestMosaic(float px, float py, boolean isTouch) {
        final ArrayList<MOInfo> mosaicList = dataHandler.getMosaics();
        // The list is walked from the last entry back, so the latest overlapping mosaic wins.
        // Unlike hitTestPip there is no rotation, so the touch is tested directly against the show
        // rectangle in 0..1 preview units.
        for (int i = mosaicList.size() - 1; i >= 0; i--) {
            MOInfo mosaicInfo = mosaicList.get(i);
            if (mosaicInfo.getStart() <= getCurrentPosition() && mosaicInfo.getEnd() >= getCurrentPosition()) {
                RectF rect = mosaicInfo.getShowRectF();
                float[] pts = new float[2];
                // This is the same normalisation as in hitTestPip. A touch at y=300 on a 600-high
                // preview becomes 0.5.
                pts[0] = px / previewFrame.getWidth();
                pts[1] = py / previewFrame.getHeight();

                if (rect.contains(pts[0], pts[1])) {
                    if (isTouch) {
                        onClickMenu(findView(R.id.rb_mosaic));
                    }
                    dataGroupView.start(dataHandler, null);
                    dataGroupView.setSelectId(mosaicInfo.getId());
                    onVideoPause();
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isSceneIndexInvalid() {
        // This has a side effect: the selected scene index is first synced from the thumbnail
        // group. It is invalid when below 0 or at least sceneList.size(), so it is always invalid
        // for an empty list.
        int index = thumbNailGroup.getIndex();
        setSelectedIndex(index);
        return selectedSceneIndex < 0 || selectedSceneIndex >= sceneList.size();
    }

    private void resetToTimeline() {
        setViewVisible(R.id.hsv_menu, true);
        // The reset puts state, display mode, pip layer and thumbnail and data indexes back to
        // their no-selection values (0 or -1), then rebuilds width and tracks for totalDuration.
        editState = 0;
        dataHandler.setDisplayMode(0);
        setPreviewVisible(false);
        editMenuHandler.setPipLayer(-1);
        previewContainer.removeAllViews();
        previewContainer.setVisibility(View.VISIBLE);
        audioView.setVisibility(View.VISIBLE);
        audioView.invalidate();
        clearProportionBackground();
        thumbNailGroup.setIndex(-1);
        thumbNailGroup.setHideHandle(false);
        findView(R.id.paint_view).setVisibility(View.GONE);
        keyframeLayout.setVisibility(View.GONE);
        editMode = 0;
        updateTimelineWidth(totalDuration);
        enableTimeline(true);
        if (findView(R.id.ll_menu).getVisibility() == View.VISIBLE)
            editMenuHandler.hideMenuAnimated();
        updateEditMode(EditValueUtils.menuLineHeight, 0);
        // Tracks are refreshed without forcing, and keyframeLayout is hidden just above, so the
        // data group is not restarted.
        refreshTracks(false);
        dragHandler.clearCurrent();
        updateTopButtons(null);
        // Pending message 27 is dropped so it cannot act on the state after the reset.
        uiHandler.removeMessages(27);
        timeText.setVisibility(View.GONE);
        dataTimeLineView.setIndex(-1);
    }

    public static DataTimeLineView getDataTimeLineView(PadEditActivity that) {
        return that.dataTimeLineView;
    }

    public static int convertIndex(PadEditActivity that, int index) {
        return that.findSceneIndexAt(index);
    }

    private boolean hitTestPip(float px, float py, boolean isTouch) {
        final ArrayList<CollageInfo> collageList = dataHandler.getCollages();
        // The list is walked from the last entry back, so where several collages overlap the
        // touch, the one latest in the list is selected. Both start and end are inclusive at the
        // current position.
        for (int i = collageList.size() - 1; i >= 0; i--) {
            CollageInfo collageItem = collageList.get(i);
            if (collageItem.getStart() <= getCurrentPosition() && collageItem.getEnd() >= getCurrentPosition()) {
                MediaObject media = collageItem.getMediaObject();
                RectF rect = media.getShowRectF();
                // 将触摸点反向旋转到画中画未旋转时的坐标系
                Matrix matrix = new Matrix();
                // The touch point is turned by the negative of the media angle around the
                // rectangle's centre, so it can be tested against the unrotated show rectangle.
                // Without this, a rotated picture-in-picture would only react inside its
                // axis-aligned bounds.
                matrix.setRotate(-collageItem.getMediaObject().getAngle(), rect.centerX(), rect.centerY());
                float[] pts = new float[2];
                // Touch coordinates are divided by the preview size because the show rectangle is
                // held in 0..1 units of the preview. For example, a touch at x=540 on a 1080-wide
                // preview tests as 0.5.
                pts[0] = px / previewFrame.getWidth();
                pts[1] = py / previewFrame.getHeight();
                matrix.mapPoints(pts);

                if (rect.contains(pts[0], pts[1])) {
                    if (isTouch) {
                        onClickMenu(findView(R.id.rb_pip));
                    }
                    onVideoPause();
                    dataGroupView.start(dataHandler, null);
                    dataGroupView.setSelectId(collageItem.getId());
                    return true;
                }
            }
        }
        return false;
    }

}
