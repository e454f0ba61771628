package com.pelvovik.activity;
import android.content.BroadcastReceiver;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.SdkEntryHandler;
import com.pelvovik.contracts.CorrectionMediaContract;
import com.pelvovik.contracts.SAFContract;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.edit.WatermarkFragment;
import com.pelvovik.fragment.edit.magnifier.IShotFrame;
import com.pelvovik.fragment.helper.FilterKFCallback;
import com.pelvovik.fragment.subtitle.IGlobalCallback;
import com.pelvovik.fragment.theme.IThemeListener;
import com.pelvovik.handler.ClickJudgeHelper;
import com.pelvovik.handler.EditActivityHelper;
import com.pelvovik.handler.EditMenuHandler;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.handler.edit.EditDragSceneHandler;
import com.pelvovik.handler.edit.EditExportHandler;
import com.pelvovik.listener.IEditListener;
import com.pelvovik.listener.ILevelListener;
import com.pelvovik.listener.ILoading;
import com.pelvovik.listener.ISelect;
import com.pelvovik.listener.ITrackerListener;
import com.pelvovik.listener.IVideoSpeed;
import com.pelvovik.listener.VideoExportListener;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.MorphInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.ShotFrameShapeView;
import com.pelvovik.ui.dialog.ScreenRecordingDialog;
import com.pelvovik.ui.edit.AudioLineView;
import com.pelvovik.ui.edit.AudioView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.ui.magnifier.FloatSegmentView;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.GlideCacheUtil;
import com.pelvovik.utils.ResultHelper;
import com.pelvovik.utils.cache.ThumbNailCache;
import com.pelvovik.utils.face.FaceHandler;
import com.pelvovik.vm.EditActivityViewModel;
import com.pelvovik.vm.PlayerViewModel;
import com.pelvovik.vm.RectAdjustFragmentViewModel;
import com.alvaza.BaseVirtual;
import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.MediaObject;

/**
 * 视频编辑页面
 */
public abstract class AbstractEditActivity extends BaseActivity implements View.OnClickListener, IEditListener, IThemeListener, ILoading, ITrackerListener, VideoExportListener, IVideoSpeed, ILevelListener, IShotFrame, FilterKFCallback, ISelect, IGlobalCallback {

    public View contentView;
    public EditActivityHelper editActivityHelper;
    public BaseVirtual.Size videoSize;
    public ImageView playButton;
    public TextView timeText2;
    public String draftName;
    public EditActivityViewModel editViewModel;
    public ThumbHorizontalScrollView thumbScrollView;
    public PlayerViewModel playerViewModel;
    public ImageView splitHintView;
    public ThumbNailLineGroup thumbNailGroup;
    public AudioView audioView;
    public AudioLineView audioLineView;
    public ViewGroup expandContainer;
    public DataTimeLineView dataTimeLineView;
    public ImageView collapseIcon;
    public RectAdjustFragmentViewModel rectAdjustViewModel;
    public DataGroupView dataGroupView;
    public ActivityResultLauncher activityResultLauncher;
    public EditMenuHandler editMenuHandler;
    public View bottomBarView;
    public EditMenuFragment editMenuFragment;
    public EditDataHandler editDataHandler;
    public ScreenRecordingDialog exportDialog;
    public EditDragHandler dragHandler;
    public EditDragSceneHandler dragSceneHandler;
    public ActivityResultLauncher activityLauncher;
    public EditExportHandler exportHandler;
    public ClickJudgeHelper clickJudgeHelper;
    public FrameLayout previewContainer;
    public EditDragMediaView dragMediaView;
    public ImageView indicatorView;
    public ImageView collageIcon;
    public ImageView fullPlayButton;
    public long lastSelectTime;
    public int selectedIndex;
    public View hintView;
    public FloatSegmentView floatSegmentView;
    public RelativeLayout fullScreenLayout;
    public PreviewFrameLayout previewLayout;
    public VirtualVideoView videoView;
    public ActivityResultLauncher importLauncher;
    public VirtualVideo virtualVideo;
    public final int baseSize;
    public final int baseOffset;
    public boolean isDeluxe;
    public int dataGroupHeight;
    public int totalDuration;
    public boolean fullScreenMode;
    public boolean wasPlaying;
    public int savedDisplayMode;
    public int editType;
    public boolean isBooks;
    public int trackIndex;
    public int savedPosition;
    public final BroadcastReceiver broadcastReceiver;
    public boolean surePending;
    public int pendingMode;
    public Handler uiHandler;
    public int miniMenuVisibility;
    public boolean miniMenuCollapsed;
    public boolean isButtonEnabled;
    public boolean pendingMemberAction;
    public int paymentRequestCode;

    @Override
    public void onClickMenu(View view) {
        int id = view.getId();
        // The collage icon is hidden on every menu click, including frame export. onSure may show
        // it again.
        collageIcon.setVisibility(View.GONE);
        // Frame export returns before the menu bar is hidden and before any menu fragment is
        // touched. It lays a full-size (MATCH_PARENT) shape view over the preview.
        if (id == R.id.btn_export_frame) {
            ShotFrameShapeView frameShapeView = new ShotFrameShapeView(this, null);
            previewLayout.addView(frameShapeView, new RelativeLayout.LayoutParams(-1, -1));
            getEditor().shotFrame();
            frameShapeView.autoDraw();
            return;
        }

        // 设置菜单列表框隐藏
        findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);

        //弹出菜单非（封面编辑、标尺、水印、风格）
        if (id != R.id.rb_cover && id != R.id.rb_ruler && id != R.id.rb_watermark && id != R.id.rb_theme) {
            // 打开菜单栏
            editMenuHandler.showMenuFragment(true);
        }

        // The menu fragment is fetched after the optional showMenuFragment call. Every branch
        // below, including cover, ruler, watermark and theme, runs only when it is non-null.
        editMenuFragment = editMenuHandler.getMenuFragment();

        if(editMenuFragment!=null){
            lastSelectTime = 0;
            dragMediaView.setVisibility(View.GONE);

            findView(R.id.drag_pip).setVisibility(View.GONE);

            // Playback is paused before any menu opens. onVideoPause also records whether the
            // video was playing.
            onVideoPause();
            if (id == R.id.rb_edit) {
                selectEditMenu(true);
                return;
            }
            if (id == R.id.rb_audio) { // 音频
                enterAudioMode();
                return;
            }
            if (id == R.id.rb_text) { // 字幕
                enterTextStickerMode();
                return;
            }

            if (id == R.id.rb_caption) {
                showCaptionMenu();
                return;
            }

            if (id == R.id.rb_sticker) { // 贴纸
                enterTextStickerMode();
                // The sticker menu opens automatically only when no stickers exist yet.
                if(editDataHandler.getStickers().isEmpty()) editMenuHandler.showStickerMenu();
                return;
            }


            if (id == R.id.rb_pip) { // 画中画
                enterPipMode();
                return;
            }


            if (id == R.id.rb_mosaic) { // 马赛克
                enterMosaicMode();
                return;
            }

            if (id == R.id.rb_effect) { // 特效
                selectEffectMenu();
                return;
            }

            if (id == R.id.rb_magnifier) { // 放大镜
                enterMagnifierMode();
                return;
            }

            if (id == R.id.rb_filter) { // 滤镜
                showFilterMenu();
                return;
            }

            if (id == R.id.rb_proportion) { // 比例
                editDataHandler.setDisplayMode(2);

                editMenuFragment.openMenu(8);
                editMenuFragment.selectRatio(editDataHandler.getProportion());
                setMenuTitle(getString(R.string.edit_menu_proportion));

                return;
            }


            if (id == R.id.rb_background) { // 背景
                // Order matters: select the media, push the index to the thumbnail group, then
                // hide its handles. onSure shows the handles again once the mode is no longer 8.
                selectMediaIndex(getSelectedIndex());
                thumbNailGroup.setIndex(selectedIndex);
                thumbNailGroup.setHideHandle(true);
                editMenuFragment.openMenu(7);
                editDataHandler.setDisplayMode(8);
                showDragMedia(true);
                setMenuTitle(getString(R.string.edit_menu_background));
                updateToolbarVisibility(false);

                showHint();

                return;
            }

            if (id == R.id.rb_adjust) { // 调整
                showFilterMenu();
                return;
            }

            if (id == R.id.rb_doodle) { // 涂鸦
                selectDoodleMenu();
                return;
            }

            if (id == R.id.rb_cover) { // 封面
                enterCoverEdit();
                return;
            }

            if (id == R.id.rb_ruler) { // 标尺
                editDataHandler.setDisplayMode(17);
                editMenuHandler.showRuler();
                setMenuTitle(getString(R.string.vemultitrack_ruler));
                return;
            }

            if (id == R.id.rb_watermark) { // 水印
                showWatermarkMenu();
                return;
            }
            if (id == R.id.rb_theme) { // 主题风格
                editDataHandler.setDisplayMode(18);

                editMenuHandler.showTheme();

                setMenuTitle(getString(R.string.edit_menu_theme));
            }

        }
    }

    public void onClickMinMenu(View view) {
        int id = view.getId();
        if (id == R.id.ivMainSplit) {
            splitMainTrack();
            return;
        }
        if (id == R.id.iv_xiao_gone) {
            // Toggles the mini menu and records its state in miniMenuVisibility. Collapsing goes
            // through collapseMiniMenu; expanding shows the container directly.
            if (expandContainer.getVisibility() == View.VISIBLE) {
                miniMenuVisibility = View.GONE;
                miniMenuCollapsed = true;
                collapseMiniMenu();
                return;
            }
            expandContainer.setVisibility(View.VISIBLE);
            miniMenuVisibility = View.VISIBLE;
            if (collapseIcon != null) {
                collapseIcon.setImageResource(R.drawable.vemultitrack_collaps);
            }
            return;
        }
        if (id == R.id.preview_copy) { // 复制
            copyCurrent();
            return;
        }
        if (id == R.id.preview_lift_elongate) { // 左延长
            elongate(true);
            return;
        }
        if (id == R.id.preview_lift_move) { // 左移动
            // The button stays disabled for 500 ms after a move, so quick repeated taps cannot
            // queue several moves.
            view.setEnabled(false);
            moveCurrent(true);
            uiHandler.postDelayed(() -> view.setEnabled(true), 500L);
            return;
        }
        if (id == R.id.preview_spilt_left) { // 分割左
            // Display mode 1 splits the scene; every other mode splits the timeline data.
            if (editDataHandler.getDisplayMode() == 1) {
                splitScene(true);
                return;
            }
            splitData(true);
            return;
        }
        if (id == R.id.preview_spilt) { // 分割
            splitCurrent();
            return;
        }
        if (id == R.id.preview_spilt_right) { // 分割右
            if (editDataHandler.getDisplayMode() == 1) {
                splitScene(false);
                return;
            }
            splitData(false);
            return;
        }
        if (id == R.id.preview_right_move) { // 右移动
            view.setEnabled(false);
            moveCurrent(false);
            uiHandler.postDelayed(() -> view.setEnabled(true), 500L);
            return;
        }
        if (id == R.id.preview_right_elongate) { // 右延长
            elongate(false);
            return;
        }
        if (id == R.id.preview_delete) { // 删除
            deleteCurrent();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dataGroupHeight = getResources().getDimensionPixelSize(R.dimen.data_group_height_40);
        tag = getClass().getSimpleName();

        // If the engine is not initialized, the activity finishes before any view, handler or
        // launcher is created. The null checks in onDestroy cover this case.
        if (!AlvaZa.isInitialized()) {
            finish();
            return;
        }

        clickJudgeHelper = new ClickJudgeHelper(this);

        rectAdjustViewModel = new ViewModelProvider(this).get(RectAdjustFragmentViewModel.class);
        editViewModel = new ViewModelProvider(this).get(EditActivityViewModel.class);
        playerViewModel = new ViewModelProvider(this).get(PlayerViewModel.class);

        isDeluxe = SdkEntry.getSdkService().getUIConfig().isDeluxe();
        isButtonEnabled = SdkEntry.getSdkService().getUIConfig().isMenuTopMode();
        editType = SdkEntry.getSdkService().getUIConfig().getEditMode();
        this.draftName = getIntent().getStringExtra("_textTitle");
        // The layout must be set before any findView call. Only one menu stub is inflated, picked
        // by the menu-top setting. A ViewStub can be inflated only once.
        setContentView(getLayoutId());
        ViewStub viewStub = (ViewStub) findView(isButtonEnabled ? R.id.vStubMenuTop : R.id.vStubMenuBottom);
        bottomBarView = viewStub.inflate();
        floatSegmentView = (FloatSegmentView) findView(R.id.floatSegmentView);

        expandContainer = (ViewGroup) findView(R.id.xiaoMenuLayout);
        collapseIcon = (ImageView) findView(R.id.iv_xiao_gone);

        hintView = findViewById(R.id.seekLoading);

        videoView = (VirtualVideoView) findView(R.id.vvp_video);

        initViews();

        isBooks = SdkEntry.getSdkService().getUIConfig().isBooks();

        editMenuHandler = new EditMenuHandler(this, findView(R.id.ll_root),getSupportFragmentManager(),this);

        // 导入morph动效
        importLauncher = registerForActivityResult(new SAFContract(), isVideo -> {
            if (isVideo != null) {
                MorphInfo morphInfo = ResultHelper.parseMorphInfo(this, isVideo);
                if (morphInfo != null) {
                    // 设置预览帧率
                    videoView.setPreviewFrameRate(morphInfo.getFps());
                    // 同步更新所有相关的帧率设置
                    SdkEntry.getSdkService().getExportConfig().setExportVideoFrameRate(morphInfo.getFps());
                    exportHandler.getExportInfo().setFps(morphInfo.getFps());
                    // Only display modes 1 and 5 attach the morph to media. Any other mode just
                    // takes the new frame rate and refreshes the current time.
                    if (editDataHandler.getDisplayMode() == 1) {
                        // 记录撤销状态（包含显示模式）
                        editDataHandler.recordUndoWithMode(getString(R.string.edit_menu_morph_add), 1);
                        // 应用动效数据
                        MediaObject obj = (MediaObject) getCurrentScene().getAllMedia().get(0);

                        // Resets the show points to span (0,0) to (1,1). The keyframe list is then
                        // built for this media's duration.
                        obj.setShowPointFs(new PointF(0, 0), new PointF(0, 0), new PointF(1, 1), new PointF(1, 1));
                        obj.setAnimationList(morphInfo.getKeyframeList(obj.getDuration(), true));
                        obj.refresh();

                        // Creates a tag whose three trim pairs all equal the media's own trim
                        // range, so the import flag below has an object to live on.
                        VideoOb videoOb = (VideoOb) obj.getTag();
                        if (videoOb == null) {
                            videoOb = new VideoOb(obj.getTrimStart(), obj.getTrimEnd(),
                                    obj.getTrimStart(), obj.getTrimEnd(), obj.getTrimStart(), obj.getTrimEnd(), 0, null, 1);
                            obj.setTag(videoOb);
                        }

                        videoOb.setImportMorph(true);
                        dragMediaView.setMorphEnabled(false);
                        dragMediaView.setImportMorph(true);

                        thumbNailGroup.refresh();
                        editMenuFragment.updateMorphState(true);
                        editDataHandler.saveDraft(1);
                    } else if (editDataHandler.getDisplayMode() == 5) {
                        TimeDataInfo<Object> dataInfo = dataGroupView.getCurrentData();
                        // If nothing is selected, it returns before recording undo. The frame-rate
                        // settings above are already applied by then.
                        if (dataInfo == null) {
                            return;
                        }
                        // 记录撤销状态（包含显示模式）
                        editDataHandler.recordUndoWithMode(getString(R.string.edit_menu_morph_add), 5);
                        CollageInfo collageInfo = (CollageInfo) dataInfo.getData();
                        MediaObject obj = collageInfo.getMediaObject();
                        obj.setShowPointFs(new PointF(0, 0), new PointF(0, 0), new PointF(1, 1), new PointF(1, 1));
                        obj.setAnimationList(morphInfo.getKeyframeList(obj.getDuration(), true));
                        obj.refresh();

                        collageInfo.setImportMorph(true);
                        editMenuHandler.setPipMorphEnabled(false);
                        editMenuFragment.updateMorphState(true);
                        editDataHandler.saveDraft(5);
                    }

                    // Refreshes at the current position so the preview shows the imported
                    // animation.
                    onTimeChanged(getCurrentPosition());

                } else {
                    // Shown when the picked file cannot be parsed into morph info.
                    showToast(R.string.vemultitrack_morph_file_error);
                }
            }

        });

        activityResultLauncher = registerForActivityResult(new CorrectionMediaContract(), scene -> {
            if (scene != null) {
                applyEditedScene(scene, R.string.edit_menu_correction);
            }

        });

        // The payment launcher exists only when a payment contract is supplied. Otherwise
        // activityLauncher stays null.
        ActivityResultContract launchContract = SdkEntryHandler.getInstance().getPaymentContract();
        if (launchContract != null) {
            activityLauncher = registerForActivityResult(launchContract, o -> {
                // paymentRequestCode must be set before launching; it picks which branch runs on
                // return. Both branches act only if the user is now a member.
                if (paymentRequestCode == 62311) {
                    if (SdkEntry.getSdkService().getUIConfig().isMember()) {
                        // 返回时判断是水印还是封面
                        if (editMenuHandler.getCurrentFragment() != null &&
                                editMenuHandler.getCurrentFragment() instanceof WatermarkFragment) {
                            editMenuHandler.refreshWatermark();
                        } else {
                            removeWatermark();
                        }
                    }
                } else if (paymentRequestCode == 6233) {

                    // 用户返回开通接口判断是否是会员
                    if (SdkEntry.getSdkService().getUIConfig().isMember()) {
                        // Clears the pending flag and closes the dialog before export starts.
                        pendingMemberAction = false;
                        exportDialog.dismiss();    // 关闭弹窗
                        prepareExport();
                    }
                }
            });
        }

        // The helper is created before the edit handlers are initialized and before afterInit
        // runs.
        editActivityHelper = new EditActivityHelper(this);
        initEditHandlers();
        afterInit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (thumbScrollView != null) {
            thumbScrollView.setScrollViewListener(null);
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        // Fields are nulled after release, so onVideoPause later returns early instead of touching
        // a released view.
        if (videoView != null) {
            videoView.cleanUp();
            videoView = null;
        }

        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }

        DraftManager.getInstance().onExit();

        // releaseResources runs on a pool thread. The lambda keeps this activity reachable until
        // that task finishes.
        AbstractEditActivity activity = this;
        ThreadPoolUtils.executeEx(() ->  activity.releaseResources());

        GlideCacheUtil.getInstance().clearDiskCache(getApplicationContext());
    }

    public void onLevelMenu(View v) {
        setOverlayVisibility(View.GONE);
        onVideoPause();
        if (v.getId() == R.id.btn_shelter_from) {
            findView(R.id.rl_play).setVisibility(View.INVISIBLE);
        }

        editMenuHandler.setMenuTab(v.getId());
    }

    @Override
    public void onPause() {
        super.onPause();
        onVideoPause();
        // Pending message 26 is dropped on pause. onVideoPause drops it too, but only in
        // full-screen mode.
        uiHandler.removeMessages(26);
        ThumbNailCache.getInstance().clearMemory();
    }

    @Override
    public void onRectChange(RectF showRect, float degree) {
        // Empty rectangles are ignored. Drag modes other than 1, 2 and 3 are ignored as well.
        if (showRect.isEmpty()) {
            return;
        }

        int i = getDragMode();
        if (i == 1) {
            dragSceneHandler.updateShowRect(showRect, degree);
        } else if (i == 2) {
            editMenuHandler.getPipHandler().updateShowRect(showRect, degree);
        } else if (i == 3) {
            dragHandler.updateRect(showRect, degree);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The immersive flags are applied again on every resume while in full-screen mode.
        if (fullScreenMode) {
            fullScreenLayout.setVisibility(View.VISIBLE);
            contentView.setSystemUiVisibility(
                    // Hide nav bar
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            // Hide status bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            // Sticky immersive mode
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );

        }

    }

    @Override
    public void onSeekTo(int progress, boolean needSeek) {

        if (needSeek) {    // seek播放
            // The play icon is shown whenever playback is not running.
            if (!isPlaying()) {
                playButton.setImageResource(R.drawable.btn_edit_play);
            }

            seekAndRefresh(progress);
        } else {
            seekTo(progress);

            String durationTimeStr = formatTime(totalDuration);
            // Clamps the shown time to 0..totalDuration. For example, progress 12000 with a total
            // of 10000 shows 10000.
            String currentTimeStr = formatTime(Math.max(0, Math.min(progress, totalDuration)));

            String message = currentTimeStr + "/" + durationTimeStr;
            timeText2.setText(message);
        }

        updateSeekState(true);
    }

    /**
     * Reads the display mode before the menu is hidden, then branches on it. The mode is read
     * again after the branches because several of them change it: 11 restores savedDisplayMode, 10
     * becomes 9, and 13 becomes 0.
     */
    @Override
    public void onSure(boolean trigger) {
        surePending = true;
        editDataHandler.setListenerDirty(false);
        int tempMode = editDataHandler.getDisplayMode();
        hideMenuFragment();
        if (tempMode == 11) {
            // 恢复之前的显示模式
            editDataHandler.setDisplayMode(savedDisplayMode);
            // Cleared so a later confirm cannot restore a stale mode.
            savedDisplayMode = 0;
            onVideoPause();
            seekAndRefresh(savedPosition);
            // -1 clears the media selection, and the result is pushed to the thumbnail group.
            selectMediaIndex(-1);
            thumbNailGroup.setIndex(selectedIndex);
        } else if (tempMode == 10) {
            editDataHandler.setDisplayMode(9);
        } else if (tempMode == 6) {
            if (trigger) {
                refreshFace(true);    // 刷新人脸
            }
            TimeDataInfo<Object> timeData = dataGroupView.getCurrentData();
            // Falls back to id 0 when nothing is selected.
            int id = timeData != null ? timeData.getId() : 0;
            refreshTimeline(true);
            FaceHandler.getInstance().updateSize(previewContainer.getWidth(), previewContainer.getHeight(),
                    videoView.getVideoWidth(), videoView.getVideoHeight());
            dataGroupView.setSelectId(id);
            findView(R.id.rl_play).setVisibility(View.VISIBLE);
        } else if (tempMode == 20) {
            if (trigger) {
                refreshFace(true);
            }
            TimeDataInfo<Object> timeData = dataGroupView.getCurrentData();
            int id = timeData != null ? timeData.getId() : 0;
            dataGroupView.setSelectId(id);
            findView(R.id.rl_play).setVisibility(View.VISIBLE);
        } else if (tempMode == 5) {
            // The layer is read before the refresh and written back after it, so the same layer
            // stays selected.
            int layer = dataGroupView.getIndex();
            onTimeChanged(getCurrentPosition());
            editMenuHandler.setPipLayer(layer);
            dataTimeLineView.invalidate();
            thumbNailGroup.invalidate();
            audioView.invalidate();

            refreshTimeline(true);
            dataGroupView.setIndex(layer);
            if (editMenuFragment != null) {
                editMenuFragment.updateVolumeDisplay();
            }
        } else if (tempMode == 3) {    // 音轨轨道
            if (trigger) {
                splitHintView.setVisibility(View.VISIBLE);
                // The old message is removed before the 1500 ms one is posted, so repeated
                // confirms keep only one pending message 32.
                uiHandler.removeMessages(32);
                uiHandler.sendEmptyMessageDelayed(32, 1500);
            }

            // A negative index means no track is selected, so the timeline panel is hidden.
            if (dataGroupView.getIndex() < 0) {
                hideTimelinePanel();
            }
        } else if (tempMode == 13) {
            applyMenuResult();

            thumbNailGroup.invalidate();
            editDataHandler.setDisplayMode(0);
        } else if (tempMode != 9) {
            if (tempMode == 4) {
                refreshFace(false);
            } else if (tempMode == 1) {    // 主轨道
                showDragMedia(true);
                if (!isDeluxe) {
                    indicatorView.setVisibility(View.VISIBLE);
                }

                // Message 35 is posted again 100 ms out, replacing any one still pending.
                uiHandler.removeMessages(35);
                uiHandler.sendEmptyMessageDelayed(35, 100);

                seekPlayer(getCurrentPosition());
            } else if (tempMode == 300) {
                refreshTimeline(true);
                editMenuFragment.refreshMenu();
            } else if (tempMode == 17 || tempMode == 18) {    // 标尺、主题
                resetEditState();
            }
        }

        tempMode = editDataHandler.getDisplayMode();
        // Handles hidden by the background menu come back unless mode 8 is still active.
        if (tempMode != 8) {
            thumbNailGroup.setHideHandle(false);
        }

        // 非主轨道、背景、画中画时隐藏小工具栏
        if (tempMode != 1 && tempMode != 8 && tempMode != 5) {
            updateToolbarVisibility(false);
        }

        if (tempMode == 1) {
            if (editMenuFragment != null) {
                editMenuFragment.updateVolumeDisplay();
            }
            updateTimeLineMode(EditValueUtils.menuLineHeight, 0);
        }

        if (tempMode != 9) {
            videoView.refresh();
        }

        // Modes 21 and 3 keep their current select mode.
        if (tempMode != 21 && tempMode != 3) {
            setSelectMode(tempMode);
        }

        // 显示预览区域
        setControlVisible(true);

        // The collage icon appears only in the standalone app, on a level-1 menu, for non-members.
        if (SdkEntry.getSdkService().getUIConfig().isAloneApp() && editMenuHandler.getMenuFragment().getLevel() == 1
                && !SdkEntry.getSdkService().getUIConfig().isMember()) {
            collageIcon.setVisibility(View.VISIBLE);
        }
        setEffectActive(false);
    }

    @Override
    public void onVideoPause() {
        // Returns early once onDestroy has cleared the view.
        if (videoView == null) {
            return;
        }

        // The playing state is captured before pausing, so it shows what was happening before this
        // call.
        wasPlaying = isPlaying();

        editMenuHandler.refreshAudio();
        videoView.pause();
        playButton.setImageResource(R.drawable.btn_edit_play);
        if (fullScreenMode) {
            uiHandler.removeMessages(26);
            fullPlayButton.setImageResource(R.drawable.btn_edit_play);
        }

        // Called after pause, so it reports the paused state.
        playerViewModel.notifyMuteChanged(isPlaying());
    }

}
