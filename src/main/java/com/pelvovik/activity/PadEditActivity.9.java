package com.pelvovik.activity;
import android.content.BroadcastReceiver;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.adapter.MediaListAdapter;
import com.pelvovik.api.TemplateEntry;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.PadAlbumFragment;
import com.pelvovik.fragment.subtitle.IGlobalCallback;
import com.pelvovik.handler.EditActivityHelper;
import com.pelvovik.handler.EditMenuHandler;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.listener.IEditListener;
import com.pelvovik.listener.ILevelListener;
import com.pelvovik.listener.ILoading;
import com.pelvovik.listener.IMediaSelector;
import com.pelvovik.listener.ISelect;
import com.pelvovik.listener.IStateCallBack;
import com.pelvovik.listener.ITrackerListener;
import com.pelvovik.listener.IVideoSpeed;
import com.pelvovik.listener.OnCollageListener;
import com.pelvovik.listener.VideoExportListener;
import com.pelvovik.listener.pad.Callback;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.RunnablePriority;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.ui.DragLibraryView;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.HorizontalEditMenuView;
import com.pelvovik.ui.edit.AudioView;
import com.pelvovik.ui.edit.CenterlineView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.ui.edit.TimelineView;
import com.pelvovik.utils.AppConfiguration;
import com.pelvovik.utils.ThumbNailPIPDownUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.EditHelper;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import java.util.ArrayList;
import java.util.List;

/**
 * This editing screen implements the listener interfaces itself, so the fragments and helpers call
 * back into this one instance.
 */
public class PadEditActivity extends BaseActivity implements View.OnClickListener, IEditListener,
        IMediaSelector, IStateCallBack, MediaListAdapter.IAdapterListener,
        ILoading, Callback, ITrackerListener, VideoExportListener, IVideoSpeed, ILevelListener, ISelect, IGlobalCallback {
    public VirtualVideo virtualVideo;
    public VirtualVideoView videoView;
    public PreviewFrameLayout previewFrame;
    public RelativeLayout coverContainer;
    public TextView saveText, cancelText, exportButton, coverText;
    public ImageView playImage, playButton;
    public ImageView redoButton, lockButton, ivNoviceDummy;
    public ImageView forwardButton, backwardButton, backButton, backButton2, fastEndButton, fastStartButton, fullPlayButton;
    public ImageView iconView;
    public RelativeLayout fullScreenLayout;
    public LinearLayout menuLayout, bottomBarLayout2, menuFragmentContainer, previewLayout, gifTab, keyframeLayout, bottomPanel, startLayout;
    public RelativeLayout bottomBarLayout, exportPanel, noviceLayout;
    public DragLibraryView dragLibraryView;
    public EditDragMediaView dragMediaView;
    public FrameLayout previewContainer;
    public TextView leftTimeText, rightTimeText;
    public ThumbHorizontalScrollView thumbScrollView;
    public ThumbNailLineGroup thumbNailGroup;
    public DataTimeLineView dataTimeLineView;
    public TimelineView timelineView;
    public CenterlineView centerLineView;
    public DataGroupView dataGroupView;
    public HorizontalEditMenuView bottomMenuView, cutMenuView, copyMenuView, adjustMenuView, copyMenu, bottomMenuView2;
    public ExtSeekBar2 progressSeekBar;
    public ViewStub cropStub;
    public PadAlbumFragment albumFragment;

    public UIConfiguration uiConfiguration;
    public AudioView audioView;
    public int selectIndex;
    public final int baseWidth;

    public TextView timeText;

    public final int maxClipCount;
    public final int maxCount2;

    public final int maxSceneCount;

    public int exportState;
    public final ArrayList animList;

    public boolean isLoaded;
    public boolean effectPending;
    public String exportPath;

    /**
     * 是否是编辑模式
     */
    public boolean isEditing;//是否是编辑模式

    /**
     * data数据管理
     */
    public EditDataHandler dataHandler;

    /**
     * 是否允许导出模板  可配置
     */
    public boolean exportTemplateEnabled;

    public Handler uiHandler;

    public final BroadcastReceiver exportReceiver;

    public EditMenuFragment editMenuFragment;
    public EditMenuHandler editMenuHandler;
    public EditActivityHelper activityHelper;
    public SparseArray itemCache;

    public List sceneList;

    public OnCollageListener collageListener;

    public boolean isSubtitleMode;

    /**
     * 加入第一个媒体后初始化编辑界面
     *
     * @param object 媒体
     */
    public final void applyFirstMedia(MediaObject object) {
        // This flag makes the switch from the dimmed start-up styling set in initViews happen
        // once. Later calls skip the restyle but still load the media.
        if (!isSubtitleMode) {
            isSubtitleMode = true;
            exportButton.setBackground(getResources().getDrawable(R.drawable.bg_edit_export));
            exportButton.setTextColor(getResources().getColor(R.color.black));
            saveText.setBackground(getResources().getDrawable(R.drawable.bg_edit_export));
            saveText.setTextColor(getResources().getColor(R.color.black));


            cancelText.setBackground(getResources().getDrawable(R.drawable.bg_arc_size));
            cancelText.setTextColor(getResources().getColor(R.color.white));
            Drawable drawable1 = ContextCompat.getDrawable(
                    this, R.drawable.ic_arrow_down);
            cancelText.setCompoundDrawables(null, null, drawable1, null);


            // Alpha 255 undoes the 50 set in initViews.
            playButton.getBackground().setAlpha(255);
            coverText.setTextColor(getResources().getColor(R.color.pad_paly_color));
            playImage.getBackground().setAlpha(255);
            fastEndButton.setVisibility(View.VISIBLE);
            fastStartButton.setVisibility(View.VISIBLE);
            timelineView.setVisibility(View.VISIBLE);
        }
        Q2(R.id.tv_promptss).setVisibility(View.GONE);
        //切换到子线程去处理其他逻辑
        PadEditActivity activity = this;
        // This work runs on DraftManager's executor, so every view change below has to go through
        // runOnUiThread.
        DraftManager.getInstance().execute(new RunnablePriority(1, () -> {
            ShortVideoInfoImp shortVideoInfo = activity.loadShortVideoInfo(object);
            // With no draft info, the duration falls back to the current total duration.
            int duration = shortVideoInfo != null ? Utils.floatToMillis(shortVideoInfo.getDuration()) : activity.getTotalDuration();
            activity.dataHandler.setDuration(duration);

            // isLoaded is true when there is no draft info or the draft stores no aspect ratio
            // (0).
            activity.isLoaded = shortVideoInfo == null || shortVideoInfo.getProportionAsp() == 0;
            // 尚未设置比例时使用配置的比例
            switch (activity.uiConfiguration.videoProportion) {
                case 0:
                    break;
                case 1:
                    if (activity.dataHandler.getProportion() == 0f)
                        activity.dataHandler.setProportion(1f);//默认保存1:1
                    break;
                case 2:
                    if (activity.dataHandler.getProportion() == 0f)
                        activity.dataHandler.setProportion(16f / 9f);
                    break;
            }


            DraftManager.getInstance().setShortInfo(shortVideoInfo);
            // The export handler, listeners, timeline views, output size and aspect ratio are all
            // set up before any scene media is inserted, and listeners are attached after the
            // insert loop.
            activity.runOnUiThread(() -> {
                activity.initExportHandler();
                activity.initViewListeners();
                activity.initTimelineViews();
                activity.computeOutputSize();
                activity.applyAspectRatio();

                // sceneList is raw, so this cast is unchecked. get(0) throws if a scene holds no
                // media.
                for (Scene scene : (List<Scene>) activity.sceneList) {
                    MediaObject media = (MediaObject) scene.getAllMedia().get(0);
                    activity.insertMediaObject(media, 0, null);
                }
                activity.initListeners();

                // Posting defers the call until dragMediaView processes its message queue.
                activity.dragMediaView.post(() -> activity.setPreviewVisible(false));
                if (shortVideoInfo != null) {
                    // The ending clip is appended only when the draft is flagged and the file at
                    // exportPath exists. It is added after the loop, so it is always the last
                    // scene and is never passed to insertMediaObject. If the MediaObject can't be
                    // built, the error is only logged.
                    if (shortVideoInfo.isEnding() && FileUtils.isExist(activity.exportPath)) {
                        try {
                            MediaObject endingObj = new MediaObject(activity, activity.exportPath);
                            activity.dataHandler.setEndingMedia(endingObj);
                            //添加Ending
                            Scene scene = VirtualVideo.createScene();
                            scene.addMedia(endingObj);
                            activity.sceneList.add(scene);
                            activity.thumbNailGroup.addEnding(scene);
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                    if (shortVideoInfo.isTemplate()) {
                        MediaCoverInfo coverInfo = shortVideoInfo.getCoverInfo();
                        if (coverInfo != null && coverInfo.isCoverVideo() && !coverInfo.isChange()) {
                            // Message 31 is sent with a 100 ms delay, and only for a template
                            // whose cover is an unchanged video.
                            activity.uiHandler.sendEmptyMessageDelayed(31, 100);
                        }
                        activity.exportTemplateEnabled = false;
                    }
                }
                activity.exportTemplateEnabled = true;

                //是否开启模板导出
                activity.exportTemplateEnabled = !activity.uiConfiguration.hideExportTemplate;
                //初始化评分器
                AnalyzerManager.getInstance().init(activity);
                activity.rebuildPreview(false, false);

                activity.setMenuEnabled(true);
                ((TextView) activity.Q2(R.id.tv_save_and_exit)).setText(activity.getString(R.string.vemultitrack_save_and_exit));
            });
        }));
    }

    /**
     * 替换媒体的媒体资源
     *
     * @param newObj 新媒体
     */
    public final void replaceCollageMedia(MediaObject newObj) {
        // This assumes the current data-group item is a collage, and its index is used without a
        // null check.
        CollageInfo collageInfo = dataHandler.getCollageAt(dataGroupView.getCurrentData().getIndex());
        MediaObject oldObj = collageInfo.getMediaObject();

        // The track is replaced using the old object before the collage is removed from
        // virtualVideo.
        replaceMediaTrack(newObj, oldObj);
        DataManager.removeCollage(virtualVideo, collageInfo);
        // The new clip is trimmed to the shorter of the old clip's duration and the new media's
        // own length, so it never runs past the slot it replaces. For example, old 5 and new 8
        // gives range 0–5, and old 5 and new 3 gives 0–3.
        float realTime = Math.min(oldObj.getDuration(), newObj.getIntrinsicDuration());
        newObj.setTimeRange(0, realTime);
        //图片清除默认动画
        if (newObj.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            newObj.setClearImageDefaultAnimation(true);
        }
        // Start and end are read in milliseconds before setMedia and then converted to seconds for
        // updateLineTime (2500 becomes 2.5), so the collage keeps its place on the timeline.
        long start = collageInfo.getStart();
        long end = collageInfo.getEnd();
        collageInfo.setMedia(newObj, null);
        collageInfo.updateLineTime(Utils.longMillisToSeconds(start), Utils.longMillisToSeconds(end));
        collageInfo.getMediaObject().refresh();
        EditHelper.upsertCollage(dataHandler, collageInfo, virtualVideo);
        PadEditActivity activity = this;
        //更新thumb
        ThumbNailPIPDownUtils.getInstance().loadThumbs(this, dataHandler.getCollages(), dataGroupView.getCurrentData().getIndex(), () -> {
            if (activity.dataGroupView != null) {
                if (activity.dataHandler.getDisplayMode() == 5) {
                    activity.runOnUiThread(() -> {
                        activity.dataGroupView.invalidate();
                    });
                }
            }
        });
        EditHelper.replacePipMediaForCollage(dataHandler.getExtEffects(), newObj, collageInfo, virtualVideo);
        // The selection index is saved before start() reloads the group and restored afterwards.
        // The same index is then used as the PiP layer.
        int index = dataGroupView.getIndex();
        dataGroupView.start(dataHandler, null);
        dataGroupView.setIndex(index);
        editMenuHandler.setPipLayer(index);
    }

    /**
     * 当前时间是否有涂鸦标签 有则选中
     *
     * @param isSelectMeun 是否选中底部菜单 选中则表示要打开涂鸦编辑位置
     */
    public final boolean selectGraffitiAtPosition(boolean isSelectMeun) {
        ArrayList<GraffitiInfo> infos = dataHandler.getVisibleGraffiti();
        int size = infos.size();
        // The scan runs from the end, so later entries win when ranges overlap. Both bounds are
        // inclusive. An empty list returns false.
        for (int i = size - 1; i >= 0; i--) {
            GraffitiInfo info = infos.get(i);
            if (info.getStart() <= getCurrentPosition() && info.getEnd() >= getCurrentPosition()) {
                if (isSelectMeun) {
                    // The doodle menu opens before pausing and selecting, and only when asked.
                    onClickMenu(Q2(R.id.rb_doodle));
                }
                onVideoPause();
                dataGroupView.start(dataHandler, null);
                dataGroupView.setSelectId(info.getId());
                return true;
            }
        }
        return false;
    }


    public final void initViews() {
        Q2(R.id.rb_close).setOnClickListener(this);
        Q2(R.id.tv_save_and_exit).setOnClickListener(this);
        Q2(R.id.ll_lock).setVisibility(View.GONE);

        playButton = (ImageView) Q2(R.id.btn_play);
        fastStartButton = (ImageView) Q2(R.id.btn_fast_start);
        fastEndButton = (ImageView) Q2(R.id.btn_fast_end);
        playImage = (ImageView) Q2(R.id.btnFullScreen);
        bottomBarLayout2 = (LinearLayout) Q2(R.id.ll_video);

        // These views start dimmed and hidden until applyFirstMedia restores them.
        fastEndButton.setVisibility(View.GONE);
        fastStartButton.setVisibility(View.GONE);
        playImage.getBackground().setAlpha(50);
        playButton.getBackground().setAlpha(50);
        playButton.setOnClickListener(this);

        lockButton = (ImageView) Q2(R.id.btn_lock);
        redoButton = (ImageView) Q2(R.id.btn_reset);
        iconView = (ImageView) Q2(R.id.cvToast);
        exportButton = (TextView) Q2(R.id.btnExport);
        saveText = (TextView) Q2(R.id.btnTemplate);
        cancelText = (TextView) Q2(R.id.btn_size);
        // Pad styling is used until the first media switches it to the active drawables.
        exportButton.setBackground(getResources().getDrawable(R.drawable.pad_bg_edit_export));
        exportButton.setTextColor(getResources().getColor(R.color.pad_bg_color));

        saveText.setBackground(getResources().getDrawable(R.drawable.pad_bg_edit_export));
        saveText.setTextColor(getResources().getColor(R.color.pad_bg_color));

        if (!TemplateEntry.enableTemplate) {
            saveText.setVisibility(View.GONE);
        }


        cancelText.setBackground(getResources().getDrawable(R.drawable.pad_bg_edit_export));
        cancelText.setTextColor(getResources().getColor(R.color.pad_bg_color));
        Drawable drawable = ContextCompat.getDrawable(
                this, R.drawable.ic_arrow_down_e);
        cancelText.setCompoundDrawables(null, null, drawable, null);

        cutMenuView = (HorizontalEditMenuView) Q2(R.id.rb_proportion);//比例
        fullScreenLayout = (RelativeLayout) Q2(R.id.rl_fu_screen);
        timeText = (TextView) Q2(R.id.tv_prompt);
        /*缩略图区域*/
        thumbScrollView = (ThumbHorizontalScrollView) Q2(R.id.hsv_timeline);
        menuLayout = (LinearLayout) Q2(R.id.rl_timeline);
        timelineView = (TimelineView) Q2(R.id.timeline);
        timelineView.setVisibility(View.GONE);

        centerLineView = (CenterlineView) Q2(R.id.center_line);
        thumbNailGroup = (ThumbNailLineGroup) Q2(R.id.thumbnail);

        dataTimeLineView = (DataTimeLineView) Q2(R.id.dataline);
        dataGroupView = (DataGroupView) Q2(R.id.data_group);

        previewContainer = (FrameLayout) Q2(R.id.linear_container);

        keyframeLayout = (LinearLayout) Q2(R.id.ll_data_group);
        bottomMenuView = (HorizontalEditMenuView) Q2(R.id.btn_keyframe);

        dataGroupView.setBtnKeyframe(bottomMenuView);
        audioView = (AudioView) Q2(R.id.audio);
        copyMenu = (HorizontalEditMenuView) Q2(R.id.btn_copy);
        adjustMenuView = (HorizontalEditMenuView) Q2(R.id.btn_split);
        copyMenuView = (HorizontalEditMenuView) Q2(R.id.btn_delete);
        bottomMenuView2 = (HorizontalEditMenuView) Q2(R.id.btn_morph);
        backButton = (ImageView) Q2(R.id.iv_start);
        backButton2 = (ImageView) Q2(R.id.iv_end);
        forwardButton = (ImageView) Q2(R.id.iv_split);
        backwardButton = (ImageView) Q2(R.id.iv_split1);
        startLayout = (LinearLayout) Q2(R.id.ll_start);
        bottomPanel = (LinearLayout) Q2(R.id.ll_end);
        backButton.setOnClickListener(this);
        backButton2.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        backwardButton.setOnClickListener(this);
        bottomMenuView2.setEnabled(false);

        fullPlayButton = (ImageView) Q2(R.id.btn_full_play);
        leftTimeText = (TextView) Q2(R.id.tv_current_time);
        rightTimeText = (TextView) Q2(R.id.tv_total_time);
        progressSeekBar = (ExtSeekBar2) Q2(R.id.sb_time);
        cropStub = (ViewStub) Q2(R.id.vsCrop);


        coverContainer = (RelativeLayout) Q2(R.id.rl_cover);
        coverContainer.setOnClickListener(v -> {
            //拦截
        });

        coverText = (TextView) Q2(R.id.tv_progress);
        previewFrame = (PreviewFrameLayout) Q2(R.id.pfl_video);
        videoView = (VirtualVideoView) Q2(R.id.vvp_video);

        PadEditActivity activity = this;
        dragLibraryView = (DragLibraryView) Q2(R.id.dragLv);
        // A null item means the library was dismissed without a choice, and the tips show only
        // while there are no scenes.
        dragLibraryView.setItemOnClickListener((imageItem, isPip) -> {
            // The menu fragment is fetched lazily on first use.
            if (activity.editMenuFragment == null) {
                activity.editMenuFragment = activity.editMenuHandler.getMenuFragment();
            }
            activity.dragLibraryView.setVisibility(View.GONE);
            if (imageItem == null) {
                if (activity.sceneList.size() < 1) {
                    activity.thumbNailGroup.setTips(true);
                }
                return;
            }
            activity.bottomBarLayout.setVisibility(View.GONE);
            MediaObject mediaObject = activity.createImageMedia(imageItem);
            activity.thumbNailGroup.setTips(false);

            // PiP items switch to display mode 5 and open menu 4, then are added at the current
            // scroll progress.
            if (isPip) {
                activity.previewContainer.setVisibility(View.VISIBLE);
                activity.dataHandler.setDisplayMode(5);
                if (activity.editMenuFragment == null) {
                    activity.editMenuFragment = activity.editMenuHandler.getMenuFragment();
                }
                activity.editMenuFragment.openMenu(4);
                activity.showDataTimeline();
                activity.updateTopButtons(activity.getString(R.string.edit_menu_pip));
                activity.addPipMedia(mediaObject, activity.thumbScrollView.getProgress());

                activity.editMenuHandler.showMenuFragment(true);
            } else {
                // The first main-track item goes through applyFirstMedia behind the loading
                // indicator. Later items are appended, and editMenuFragment is non-null here
                // because it was fetched above.
                if (activity.sceneList.size() < 1) {
                    activity.showLoading();
                    activity.applyFirstMedia(mediaObject);
                } else {
                    ArrayList<MediaObject> list = new ArrayList<>();
                    list.add(mediaObject);
                    activity.addMediaToTimeline(list, null);
                    activity.editMenuFragment.refreshMenu();
                }
            }
        });

        updateMenuViews(false);

        // The first-run guide is inflated only until OK is tapped, and that choice is persisted.
        // The tips row shows only after the guide has been seen.
        if (!AppConfiguration.isFirstGuideShown()) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.vStubFirstLayout);
            viewStub.inflate();
            // The empty listener consumes taps so they don't reach the views under the dialog.
            Q2(R.id.ll_dialog).setOnClickListener(view -> {
                //拦截点击事件
            });
            Q2(R.id.tv_dialog_ok).setOnClickListener(view -> {
                AppConfiguration.setFirstGuideShown(true);
                viewStub.setVisibility(View.GONE);
            });
            Q2(R.id.llTisps).setVisibility(View.GONE);

        } else {
            Q2(R.id.llTisps).setVisibility(View.VISIBLE);
        }

        noviceLayout = (RelativeLayout) Q2(R.id.rlNovice);
        ivNoviceDummy = (ImageView) Q2(R.id.ivNovice);
        ivNoviceDummy.setOnClickListener(this);

        exportPanel = (RelativeLayout) Q2(R.id.llExport);
        previewLayout = (LinearLayout) Q2(R.id.tv_video);
        gifTab = (LinearLayout) Q2(R.id.tv_gif);
        // Tapping the export panel's own area hides it.
        exportPanel.setOnClickListener(view -> activity.exportPanel.setVisibility(View.GONE));
        previewLayout.setOnClickListener(this);
        gifTab.setOnClickListener(this);
    }

    @Override
    public RectF getPreviewClipRect() {
        return null;
    }

    @Override
    public void setMultiSelect(boolean isSelectable) {

    }

    @Override
    public void refreshAtPosition(boolean seekAudio) {
        // This re-seeks to the current position, which also pauses playback.
        this.pauseAndSeek(seekAudio, getCurrentPosition());
    }

    @Override
    public ViewGroup getMenuContainer() {
        // The container is looked up once and then cached.
        if (menuFragmentContainer == null) {
            menuFragmentContainer = (LinearLayout) findViewById(R.id.ll_menu_fragment);
        }
        return menuFragmentContainer;
    }

    public void rebuildPreview(boolean isSameBuild, boolean changged) {
        isEditing = false;
        // The VirtualVideo is created lazily, so both paths always have one.
        if (virtualVideo == null) {
            virtualVideo = new VirtualVideo();
        }
        // With isSameBuild, the existing VirtualVideo is reloaded in place without a reset and the
        // method returns early.
        if (isSameBuild) {
            onVideoPause();
            DataManager.loadPreview(virtualVideo, dataHandler, 2, false);
            virtualVideo.updateMusic(videoView);
            dismissLoading();
            return;
        }
        // With no video view, only the loading indicator is cleared.
        if (videoView == null) {
            dismissLoading();
            return;
        }
        videoView.reset();
        virtualVideo.reset();
        videoView.setBackgroundColor(getResources().getColor(R.color.pad_bg_color));
        updatePreviewAspectRatio();
        // When changged is true, the reset video gets no scenes and no build here.
        if (!changged) {
            addScenesToVideo(virtualVideo, false);
            try {
                // A build failure is only logged, so the preview stays empty.
                virtualVideo.build(videoView);
            } catch (InvalidStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    /**
     * 重新刷新预览
     *
     * @param refreshed 是否重绑
     * @param timeLine  时间区间，可为空
     */
    @Override
    public void onRefresh(boolean refreshed, int[] timeLine) {
        // Playback always pauses first, whichever refresh path is taken.
        onVideoPause();
        if (refreshed) {
            int index = dataGroupView.getIndex();
            dataGroupView.update(index);
            notifyPreviewPosition(getCurrentPosition());
        } else {
            refreshKeyframes(false);
            thumbNailGroup.refresh();
        }
        // The range plays only when start < end, and that path returns without updating the time
        // text. A null, empty or reversed range falls through to updateTimeText.
        if (timeLine != null) {
            int start = timeLine[0];
            int end = timeLine[1];
            if (start < end) {
                playRange(-1, start, end);
                return;
            }
        }
        updateTimeText();
    }

}
