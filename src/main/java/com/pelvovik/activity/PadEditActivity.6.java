package com.pelvovik.activity;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.adapter.MediaListAdapter;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.PadCollageFragment;
import com.pelvovik.fragment.subtitle.IGlobalCallback;
import com.pelvovik.handler.EditMenuHandler;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.handler.edit.EditKeyframeHandler;
import com.pelvovik.listener.IEditListener;
import com.pelvovik.listener.ILevelListener;
import com.pelvovik.listener.ILoading;
import com.pelvovik.listener.IMediaSelector;
import com.pelvovik.listener.ISelect;
import com.pelvovik.listener.IStateCallBack;
import com.pelvovik.listener.ITrackerListener;
import com.pelvovik.listener.IVideoSpeed;
import com.pelvovik.listener.VideoExportListener;
import com.pelvovik.listener.pad.Callback;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.TemplateManager;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.HorizontalEditMenuView;
import com.pelvovik.ui.edit.CenterlineView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.AppConfiguration;
import com.pelvovik.utils.EditThreadPoolUtils;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.ThumbNailPIPDownUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.cache.ThumbNailCache;
import com.pelvovik.utils.face.FaceHandler;
import com.pelvovik.utils.helper.EndingHelper;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频编辑界面
 */
public class PadEditActivity extends BaseActivity implements
        View.OnClickListener, IEditListener,
        IMediaSelector, IStateCallBack, MediaListAdapter.IAdapterListener,
        ILoading, Callback, ITrackerListener, VideoExportListener, IVideoSpeed,
        ILevelListener, ISelect, IGlobalCallback {

    // ==================== 核心组件 ====================
    public VirtualVideo virtualVideo;
    public VirtualVideoView videoView;
    public EditMenuHandler editMenuHandler;
    public HorizontalEditMenuView bottomMenuView;
    public EditKeyframeHandler keyframeHandler;
    public EditMenuFragment editMenuFragment;
    public EditDataHandler dataHandler;
    public EditDragHandler dragHandler;
    public ThumbHorizontalScrollView thumbScrollView;
    public ThumbNailLineGroup thumbNailGroup;
    public DataGroupView dataGroupView;
    public CenterlineView centerLineView;
    public EditDragMediaView dragMediaView;
    public ExtSeekBar2 progressSeekBar;
    public Handler uiHandler;

    // ==================== 视图组件 ====================
    public PreviewFrameLayout previewFrame;
    public View rootView;
    public LinearLayout bottomBarLayout2;
    public RelativeLayout bottomBarLayout;
    public TextView timeText2;
    public TextView rightTimeText;
    public ImageView iconView;
    public ImageView playButton;
    public ImageView playImage;
    public PadCollageFragment collageFragment;
    public BaseVirtual.Size videoSize;
    public FrameLayout rootView2;

    // ==================== 状态变量 ====================
    public enum ExportSelect {
        DEFAULT_EXPORT, TEMPLATE_EXPORT, EXAMPLE_EXPORT, EDIT_COVER, EXPORT_GIF
    }

    public TemplateInfo templateInfo;
    public ExportSelect exportSelect;

    // 时间相关
    public int totalDuration;

    // 计数与索引
    public int downloadedCount;
    public int exportProgress;
    public int currentSceneIndex;
    public int levelIndex;

    // 状态标志
    public boolean isLoaded;
    public boolean isCanvasBusy;
    public boolean isDragging;
    public boolean isFullScreen;
    public boolean isSeekPending;
    public boolean isEffectPending;
    public boolean isCoverEdit;
    public boolean isAutoScroll;
    public boolean isTemplateReady;
    public boolean isLevelChanged;
    public boolean isNormalEdit;
    public boolean isDraft;
    public boolean isExampleImport;

    // ==================== 配置变量 ====================
    public List sceneList;
    public float aspectRatio;
    public String exportPath;
    public final boolean exportTemplateEnabled;
    public final ArrayList mediaList;
    public final int presetValue;

    // ==================== 初始化方法 ====================
    private void init() {
        initViews();
        setMenuEnabled(false);
        AppConfiguration.setEditMode(true);
        initHandlers();

        rootView = findView(android.R.id.content);
        videoSize = new BaseVirtual.Size(0, 0);

        exportPath = new EndingHelper(this).getEndingPath();
        ThumbNailCache.getInstance().init(PathUtils.getThumbnailDir());
        ThumbNailPIPDownUtils.getInstance().init(this);
        EditThreadPoolUtils.getInstance().init();

        DraftManager.getInstance().setListener(new DraftManager.DraftManagerListener() {
            @Override
            public void onGetListener() {
            }
        });

        Intent intent = getIntent();
        isDraft = intent.getBooleanExtra("example_export", false);
        isExampleImport = intent.getBooleanExtra("example_import", false);
        // Normal editing only when neither intent flag is set.
        isNormalEdit = !isDraft && !isExampleImport;

        if (isExampleImport) {
            templateInfo = TemplateManager.getInstance().getTemplateInfo();
            // An example import without a template closes the screen before the player is set up.
            if (templateInfo == null) {
                finish();
                return;
            }
        }

        initPlayer();
        // Runs after initPlayer, because it reads the video view's size and the virtual video.
        FaceHandler.getInstance().init(this,
                rootView2.getWidth(), rootView2.getHeight(),
                dataHandler, virtualVideo,
                videoView.getVideoWidth(), videoView.getVideoHeight());

        showAlbumFragment();
        initMenus();
        initThumbnailFetcher();

        // 处理外部请求
        int shortId = intent.getIntExtra("intent_extra_short_id", -1);
        ArrayList<Scene> scenes = intent.getParcelableArrayListExtra("intent_extra_scene");
        // -1 is the default when no short id is passed. Either extra triggers loading the first
        // media.
        if (shortId != -1 || scenes != null) {
            applyFirstMedia(null);
        }
    }

    // ==================== 预览区域更新 ====================
    private void updatePreviewAspectRatio() {
        float ratio = dataHandler.getAspectRatio();
        // A ratio of 0 from the data handler means none is set, so the ratio computed from the
        // media is used instead.
        if (ratio != 0.0F) {
            videoView.setPreviewAspectRatio(ratio);
            return;
        }
        videoView.setPreviewAspectRatio(aspectRatio);
    }

    private void calculateAspectRatio() {
        // Only the preview's maximum side is given as the bound; the height is passed as 0.
        videoSize.set(videoView.getPreviewMaxWH(), 0);
        aspectRatio = BaseVirtual.getMediaObjectOutSize(sceneList, dataHandler.getAspectRatio(), videoSize);
    }

    // ==================== 菜单逻辑 ====================
    private void showFilterMenu() {
        dataHandler.setDisplayMode(7);
        editMenuFragment.openMenu(6);
        showDataTimeline();
        updateTopButtons(getString(R.string.edit_menu_filter));
    }

    private void showPipMenu() {
        dataHandler.setDisplayMode(5);
        editMenuFragment.openMenu(4);
        showDataTimeline();
        updateTopButtons(getString(R.string.edit_menu_pip));
        rootView2.setVisibility(View.VISIBLE);

        // 还没有画中画时显示添加入口
        if (dataHandler.getCollages().size() <= 0) {
            editMenuFragment.setNewPipBackground(true);
            bottomBarLayout.setVisibility(View.VISIBLE);
            collageFragment.showAllTabs();
        }
    }

    private void showMosaicMenu() {
        dataHandler.setDisplayMode(9);
        rootView2.setVisibility(View.VISIBLE);
        editMenuFragment.openMenu(9);
        showDataTimeline();
        updateTopButtons(getString(R.string.edit_menu_mosaic));
    }

    private void showTextStickerMenu() {
        View container = rootView2;
        // Stops here if the views or handlers are not ready yet.
        if (container == null || dataHandler == null || editMenuHandler == null) return;

        container.setVisibility(View.VISIBLE);
        dataHandler.setDisplayMode(3);
        // The fragment is fetched again from the handler before it is opened.
        editMenuFragment = editMenuHandler.getMenuFragment();

        editMenuFragment.openMenu(3);
        showDataTimeline();
        updateTopButtons(getString(R.string.text_sticker));
    }

    private void updateMenuFragment(int menuIndex, int itemIndex) {
        editMenuFragment.updateMenu(menuIndex, itemIndex);
    }

    private void hideMenuFragment() {
        // Returns when the fragment is already hidden so the slide animation is not replayed.
        if (findView(R.id.ll_menu_fragment).getVisibility() == View.GONE) {
            return;
        }
        setMenuShown(false);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_left_to_right);
        findView(R.id.ll_menu_fragment).startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The fragment is closed only after the slide ends, so it stays visible while
                // animating.
                editMenuHandler.closeMenuFragment();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationStart(Animation animation) {}
        });
    }

    // ==================== 全屏处理 ====================
    private void toggleFullScreen() {
        ViewGroup.MarginLayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (!isFullScreen) {
            // The play state is captured before the pause below so playback can resume after the
            // layout change.
            boolean wasPlaying = isPlaying();
            isFullScreen = true;

            onVideoPause();

            // 处理编辑状态
            if (dataHandler.getDisplayMode() != 0) {
                if (findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                    if (editMenuHandler.getCurrentMode() == 0) {
                        onSure(false);
                    }
                } else if (findViewById(R.id.ll_menu).getVisibility() == View.VISIBLE) {
                    editMenuHandler.refreshMenu();
                }
                onBackToTimeline();
            }

            if (CoreUtils.hasIceCreamSandwich()) {
                int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                rootView.setSystemUiVisibility(uiOptions);
            }

            params.setMargins(0, 0, 0, 0);
            bottomBarLayout2.setLayoutParams(params);

            findView(R.id.titlebar_layout).setVisibility(View.GONE);
            findView(R.id.rl_play).setVisibility(View.GONE);
            findView(R.id.rl_menu).setVisibility(View.GONE);
            findView(R.id.rl_menu2).setVisibility(View.GONE);
            findView(R.id.fragment).setVisibility(View.GONE);
            findView(R.id.hsv_menu).setVisibility(View.GONE);
            findView(R.id.ll_full_screen).setVisibility(View.VISIBLE);

            timeText2.setText(formatTime(totalDuration));
            // The float division comes first; integer division would truncate to 0. Example: 3000
            // of 12000 ms on a max of 100 gives 25.
            progressSeekBar.setProgress(
                    (int) ((float) getCurrentPosition()
                            / totalDuration * progressSeekBar.getMax()));

            if (wasPlaying) {
                onPlayResume();
            }
        } else {
            isFullScreen = false;
            // Restores the left margin taken by the side panel, which full screen removes.
            params.setMargins(EditValueUtils.panelHeight, 0, 0, 0);
            bottomBarLayout2.setLayoutParams(params);

            findView(R.id.btnExport).setVisibility(View.VISIBLE);
            findView(R.id.btnTemplate).setVisibility(View.VISIBLE);

            if (CoreUtils.hasIceCreamSandwich()) {
                rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }

            findView(R.id.titlebar_layout).setVisibility(View.VISIBLE);
            findView(R.id.rl_play).setVisibility(View.VISIBLE);
            findView(R.id.rl_menu).setVisibility(View.VISIBLE);
            findView(R.id.rl_menu2).setVisibility(View.VISIBLE);
            findView(R.id.fragment).setVisibility(View.VISIBLE);
            findView(R.id.hsv_menu).setVisibility(View.VISIBLE);
            findView(R.id.ll_full_screen).setVisibility(View.GONE);

            onVideoPause();
        }
        videoView.refresh();
    }

    // ==================== 缩略图加载 ====================
    private void loadPictures(boolean seek) {
        if (seek) {
            thumbNailGroup.startLoadPictureSeek();
        } else {
            thumbNailGroup.startLoadPicture(2);
        }
    }

    // ==================== 播放控制 ====================
    private void stopPlayback() {
        VirtualVideoView view = videoView;
        // With no view, nothing happens and the play icon is left as it is.
        if (view == null) {
            return;
        }
        view.stop();
        playButton.setBackgroundResource(R.drawable.pad_btn_edit_play);
    }

    private void seekTo(int position) {
        // Clamps to [0, totalDuration] in milliseconds. The player takes seconds.
        int max = Math.max(0, Math.min(position, totalDuration));
        VirtualVideoView view = videoView;
        if (view != null) {
            view.seekTo(Utils.msToSeconds(max));
        }
        // The pending flag is cleared even when there is no view to seek.
        isSeekPending = false;
    }

    // ==================== 场景处理 ====================
    private void initSceneMedia(Scene scene) {
        // Applies to every media in the scene: default image animation cleared, background hidden,
        // aspect ratio kept.
        for (MediaObject object : scene.getAllMedia()) {
            object.setClearImageDefaultAnimation(true);
            object.setBackgroundVisible(false);
            object.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
        }
    }

    private void refreshSceneKeyframes(boolean all) {
        if (all) {
            for (Scene scene : (List<Scene>) sceneList) {
                // Keyframes are refreshed on the first media of each scene only.
                EditKeyframeHandler.refreshMediaKeyframe((MediaObject) scene.getAllMedia().get(0));
            }
        } else {
            int index = currentSceneIndex;
            // Skipped when the current index is out of range or there is no keyframe handler.
            if (index >= 0 && index < sceneList.size() && keyframeHandler != null) {
                EditKeyframeHandler.refreshMediaKeyframe(
                        (MediaObject) ((Scene) sceneList.get(currentSceneIndex)).getAllMedia().get(0));
                // Removing first collapses repeated refreshes into a single pending message 33.
                uiHandler.removeMessages(33);
                uiHandler.sendEmptyMessage(33);
            }
        }
    }

    /**
     * 根据时间位置（毫秒）查找所在场景的下标
     */
    private int getSceneIndex(int position) {
        // Maps a timeline position in milliseconds to a scene index by adding up scene durations.
        // A position exactly on a boundary belongs to the earlier scene. Example with scenes of 2
        // s and 3 s: 2000 gives 0, 2001 gives 1, and 6000 runs past the end and is clamped to 1.
        // An empty list gives -1.
        int size = sceneList.size();
        int index = 0;
        // A position of 0 is treated as "not given" and replaced by the thumbnail scroll progress,
        // when that is non-zero.
        if (position == 0 && thumbScrollView.getProgress() != 0) {
            position = thumbScrollView.getProgress();
        }
        int duration = 0;
        for (; index < size; index++) {
            duration += Utils.secondsToMs(((Scene) sceneList.get(index)).getDuration());
            if (position <= duration) {
                break;
            }
        }
        // Clamps to the last scene, so positions beyond the total duration still return a valid
        // index.
        size--;
        return Math.min(index, size);
    }

    private int getTotalDuration() {
        // The sum of all scene durations in milliseconds; an empty list gives 0.
        int size = sceneList.size();
        int duration = 0;
        for (int index = 0; index < size; index++) {
            duration += Utils.secondsToMs(((Scene) sceneList.get(index)).getDuration());
        }
        return duration;
    }

    /**
     * 场景的起止时间（毫秒）
     */
    private int[] getSceneRange(int index) {
        // Out-of-range indexes are clamped to the first or last scene. The list must not be empty,
        // because index 0 is read below.
        int sceneIndex = Math.max(0, Math.min(index, sceneList.size() - 1));
        int start = 0;
        for (int i = 0; i < sceneIndex; i++) {
            start += Utils.secondsToMs(((Scene) sceneList.get(i)).getDuration());
        }
        int[] range = new int[2];
        // The end is exclusive of nothing else: with scenes of 2 s and 3 s, index 1 gives [2000,
        // 5000].
        int end = Utils.secondsToMs(((Scene) sceneList.get(sceneIndex)).getDuration()) + start;
        range[0] = start;
        range[1] = end;
        return range;
    }

    private Object getCurrentData(boolean commit) {
        TimeDataInfo<Object> currentData = dataGroupView.getCurrentData();
        if (currentData == null) {
            return null;
        }
        // For types 9, 999 and 9999 a pending drag is committed when asked. The data is then read
        // again after that commit. Returns null when nothing is selected.
        if ((currentData.getType() == 9 || currentData.getType() == 999 || currentData.getType() == 9999)
                && commit) {
            dragHandler.commitEdit();
        }
        return dataGroupView.getCurrentData().getData();
    }

    // ==================== 关键帧 ====================
    private void handleKeyframe() {
        int mode = dataHandler.getDisplayMode();
        TimeDataInfo<Object> currentData = dataGroupView.getCurrentData();
        // In mode 3 with the menu fragment open, only a redraw happens after hiding the drag
        // overlay.
        if (mode == 3) {
            if (currentData != null) {
                dragHandler.setShowDrag(false);
                if (currentData.getType() != 30) {
                    updateEditMenu(31);
                }
            }
            if (findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                dataGroupView.invalidate();
                return;
            }
        } else if (mode == 5) {
            // Acts only when a collage exists at the selected item's index.
            if (currentData != null && dataHandler.getCollage(currentData.getIndex()) != null) {
                editMenuHandler.onPipKeyframe();
                return;
            }
        } else {
            if (mode == 1) {
                dataHandler.saveUndo(getString(R.string.edit_menu_keyframe), 1);
                updateKeyframeView(false);
                return;
            }
            if (mode == 4 && currentData != null) {
                // The undo step is tagged with the item's type and taken before the sound keyframe
                // is applied.
                dataHandler.saveUndo(getString(R.string.edit_menu_keyframe), currentData.getType());
                SoundInfo data = (SoundInfo) currentData.getData();
                keyframeHandler.applySoundKeyframe(data, false);
                onKeyframeChanged(false);
                dataGroupView.invalidate();
            }
        }
    }

    // ==================== 重置 ====================
    private void resetMedia() {
        // Only scene modes 1 and 8 reset the scene media itself. Every other mode resets the
        // current menu item and the drag overlay.
        int mode = dataHandler.getDisplayMode();
        if (mode != 1 && mode != 8) {
            editMenuHandler.resetCurrent();
            dragHandler.resetDrag();
            return;
        }
        int index = currentSceneIndex;
        if (index >= 0 && index < sceneList.size()) {
            // The undo step is saved before any field is changed, so undo restores the pre-reset
            // state.
            saveUndoStep(getString(R.string.reset), 36);
            MediaObject object = (MediaObject) ((Scene) sceneList.get(currentSceneIndex)).getAllMedia().get(0);
            int width = rootView2.getWidth();
            int height = rootView2.getHeight();
            if (object.isShowByRectF()) {
                // 按媒体比例居中显示
                RectF showRect = new RectF();
                RectF clipRectF = object.getClipRectF();
                float mediaRatio;
                // The clip rect, when set, decides the ratio instead of the raw media size.
                if (clipRectF != null && !clipRectF.isEmpty()) {
                    mediaRatio = clipRectF.width() / clipRectF.height();
                } else {
                    mediaRatio = object.getWidth() * 1.0F / object.getHeight();
                }
                float previewRatio = dataHandler.getAspectRatio();
                if (mediaRatio > previewRatio) {
                    float scale = previewRatio / mediaRatio;
                    showRect.set(0.0F, (1.0F - scale) / 2.0F, 1.0F, (scale + 1.0F) / 2.0F);
                } else {
                    float scale = mediaRatio / previewRatio;
                    showRect.set((1.0F - scale) / 2.0F, 0.0F, (scale + 1.0F) / 2.0F, 1.0F);
                }
                object.setShowAngle(0);
                object.setShowRectF(showRect);
                object.refresh();
                Object tag = ((Scene) sceneList.get(currentSceneIndex)).getTag();
                ExtSceneParam param;
                // The reset is also stored in the scene tag; a tag is created and attached when
                // the scene has none.
                if (tag instanceof ExtSceneParam) {
                    param = (ExtSceneParam) tag;
                } else {
                    param = new ExtSceneParam();
                    ((Scene) sceneList.get(currentSceneIndex)).setTag(param);
                }
                param.setAngle(0);
                param.setMediaShowRectF(showRect);
                float viewWidth = width;
                float viewHeight = height;
                // Converts the normalized rect to overlay pixels using the size of rootView2.
                RectF viewRect = new RectF(showRect.left * viewWidth, showRect.top * viewHeight,
                        showRect.right * viewWidth, showRect.bottom * viewHeight);
                dragMediaView.setData(viewRect, 0.0F);
            } else {
                object.setShowAngle(0);
                // Resets the four corners to the full unit square, with no rotation.
                object.setShowPointFs(new PointF(0.0F, 0.0F), new PointF(1.0F, 0.0F), new PointF(0.0F, 1.0F),
                        new PointF(1.0F, 1.0F));
                ArrayList<PointF> list = new ArrayList<>();
                float viewWidth = width;
                float viewHeight = height;
                // The overlay list goes clockwise (lt, rt, rb, lb), which differs from the
                // argument order above.
                list.add(new PointF(object.getLt().x * viewWidth, object.getLt().y * viewHeight));
                list.add(new PointF(object.getRt().x * viewWidth, object.getRt().y * viewHeight));
                list.add(new PointF(object.getRb().x * viewWidth, object.getRb().y * viewHeight));
                list.add(new PointF(object.getLb().x * viewWidth, object.getLb().y * viewHeight));
                dragMediaView.setData(list, 0.0F);
            }
            updateKeyframeView(true);
            updateEditMenu(1);
        }
    }

    // ==================== 分割 ====================
    private void split() {
        int mode = dataHandler.getDisplayMode();
        if (mode == 5) {
            editMenuHandler.splitPip();
            return;
        }
        if (mode == 1) {
            // The scene under the thumbnail cursor is selected before the split check runs against
            // it.
            selectScene(thumbNailGroup.getIndex());
            if (!isSplitDisabled()) {
                splitScene(getString(R.string.edit_menu_split));
            }
        } else {
            TimeDataInfo<Object> currentData = dataGroupView.getCurrentData();
            if (currentData != null) {
                // 分割点距两端都至少 100 毫秒
                if (currentData.getTimelineEnd() - getCurrentPosition() >= 100
                        && getCurrentPosition() - currentData.getTimelineStart() >= 100) {
                    // The pending drag edit is committed first so that the undo snapshot and the
                    // split see it.
                    dragHandler.commitEdit();
                    saveUndoStep(getString(R.string.edit_menu_split), currentData.getType());
                    boolean split = currentData.split();
                    // These item types also appear in the effects list, which must be rebuilt
                    // after a split.
                    if (currentData.getType() == 32 || currentData.getType() == 33 || currentData.getType() == 34
                            || currentData.getType() == 300) {
                        editMenuHandler.refreshEffects();
                    }
                    if (!split) {
                        onSplitFailed();
                    }
                } else {
                    showToast(getString(R.string.error_split_no));
                }
            }
        }
    }
}
