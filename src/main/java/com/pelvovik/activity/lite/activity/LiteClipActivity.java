/*
 * Hosts the lite single-clip editor. It loads a stored draft by id, builds a VirtualVideo preview
 * from an ordered list of scenes, and keeps a scrollable timeline (thumbnail strip, audio track,
 * data group and data line) in step with the player position. Timeline positions are integer
 * milliseconds found by summing scene durations in list order. The edit operations (split, delete,
 * reverse, rotate, flip, mute toggle, crop and media insert) share sceneList, duration,
 * selectedIndex, transitionIndex and startPosition; each records an undo entry and saves a draft
 * step through applyEditStep. Start-up runs onCreate, then the permission flow into init, which
 * loads the draft on DraftManager's thread and then wires the views, player and listeners on the
 * main thread before the first build. Timed UI work goes through one main-looper Handler keyed by
 * message codes, and package-level static accessors expose private state to the screen's separate
 * listener classes.
 */
package com.pelvovik.activity.lite.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.lifecycle.ViewModelProvider;

import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.activity.CropRotateMirrorActivity;
import com.pelvovik.activity.lite.fragment.LiteEditMenuFragment;
import com.pelvovik.activity.lite.handler.LiteEditMenuHandler;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.databinding.VemultitrackLiteEditLayoutBinding;
import com.pelvovik.handler.EditActivityHelper;
import com.pelvovik.handler.MediaAnimHandler;
import com.pelvovik.handler.ReverseHandler;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.fragment.theme.IThemeListener;
import com.pelvovik.handler.edit.EditKeyframeHandler;
import com.pelvovik.listener.ILoading;
import com.pelvovik.listener.IVideoSpeed;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.listener.ScrollViewListener;
import com.pelvovik.listener.VideoExportListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ExtPicInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.RunnablePriority;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.VideoObjectPack;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.caption.BaseTextTemplateInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.ui.edit.AudioLineView;
import com.pelvovik.ui.edit.AudioView;
import com.pelvovik.ui.edit.CenterlineView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.EditZoomRelativeLayout;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.ui.edit.TimelineView;
import com.pelvovik.utils.EditThreadPoolUtils;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.GlideCacheUtil;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.ThumbNailDownUtils;
import com.pelvovik.utils.ThumbNailPIPDownUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.cache.ThumbNailCache;
import com.pelvovik.vm.EditActivityViewModel;
import com.pelvovik.vm.PlayerViewModel;
import com.alvaza.BaseVirtual;
import com.alvaza.BaseVirtualView;
import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the playback, loading-dialog, export, speed and theme callback target for the editor
 * components it creates, so many public methods here are called from those components rather than
 * from this class.
 */
public class LiteClipActivity extends BaseActivity implements View.OnClickListener, VideoHandlerListener, ILoading, VideoExportListener, IVideoSpeed, IThemeListener {

    // 打开单片段剪辑页面
    public static Intent createLaunchIntent(Context context, int shortId) {
        // The extra key must match the one read in loadDraftFromIntent. A missing extra reads back
        // as -1, and then no draft is loaded.
        Intent intent = new Intent(context, LiteClipActivity.class);
        intent.putExtra("intent_extra_short_id", shortId);
        return intent;
    }

    //===============ViewModel==================
    private EditActivityViewModel editViewModel;
    /**
     * Assigned in onCreate. updatePlayerPosition and the position-listener methods check it for
     * null, but onVideoStart and onVideoPause call it directly.
     */
    private PlayerViewModel playerViewModel;

    //===============视图绑定==================
    private VemultitrackLiteEditLayoutBinding binding;
    /**
     * The activity's android.R.id.content view; full-screen mode sets and clears system UI
     * visibility flags on it.
     */
    private View contentView;
    /**
     * Lower bound, in ms, for the timeline width. dataGroupView raises it through onMaxTime when
     * an item reaches past the video, and showEditMenu and initTimelineViews reset it to 0.
     */
    private int minDuration;
    /**
     * Aspect ratio computed from the scenes by computePreviewSize; applyPreviewAspectRatio falls
     * back to it when the project proportion is 0.
     */
    private float previewAspectRatio;

    //===============菜单和弹窗=================
    private LiteEditMenuHandler editMenuHandler;
    /**
     * Created lazily by showDialogWithListener and set back to null by dismiss2, so the next
     * showDialog builds a fresh dialog with that call's listener.
     */
    private LoadingDialog loadingDialog;

    //===============业务数据=================
    private List sceneList = new ArrayList<>();
    private VirtualVideo virtualVideo;
    /**
     * Index into sceneList of the clip that menu actions apply to. It can fall out of range after
     * a delete, so most users check it against sceneList.size() first.
     */
    private int selectedIndex;
    /**
     * Scene whose outgoing transition is being edited, or -1. setTransitionList falls back to the
     * current scene when it is out of range.
     */
    private int transitionIndex = -1;
    /**
     * Total length in ms. refreshDuration copies it from the player, so it stays 0 until the first
     * build reports a duration.
     */
    private int duration;
    /**
     * Last seek target after seekTo clamped it; the seek bar shows this value while the user
     * drags.
     */
    private int seekPosition = -1;

    /**
     * Container of dataGroupView. Its visibility marks whether the data-group (audio) editing
     * layout is active, which several methods test before refreshing.
     */
    private LinearLayout dataGroupLayout;


    //======================工具具====================
    private EditActivityHelper activityHelper;
    /**
     * Owns undo/redo, display mode, sounds, captions, stickers and draft saving. Almost every edit
     * path goes through it.
     */
    private EditDataHandler editDataHandler;
    /**
     * Taken from editMenuHandler once in init; menu state codes are pushed to it by onClickMenu
     * and showAudioEditMenu.
     */
    private LiteEditMenuFragment editMenuFragment;
    /**
     * Manages the sticker drag frame. clearSelection is called whenever the timeline returns to
     * the main menu or a clip is deleted.
     */
    private EditDragHandler editDragHandler;


    //===============时间轴相关================
    private CenterlineView centerLineView;
    private ThumbHorizontalScrollView thumbScrollView;
    private TimelineView timelineView;
    private ThumbNailLineGroup thumbNailLineGroup;
    private AudioView audioView;
    private AudioLineView audioLineView;
    private DataGroupView dataGroupView;
    private DataTimeLineView dataTimeLineView;
    /**
     * Its width is set to the preview's maximum and its height to 0 before the Size object is
     * passed to BaseVirtual.getMediaObjectOutSize. updatePreviewAspect reads its width/height when
     * the project proportion is 0.
     */
    private BaseVirtual.Size previewSize;
    private LinearLayout timelineLayout;
    /**
     * Timestamp of the last recomputation in getCurrentSceneIndex. Setting it to 0 forces the next
     * call to look the scene up again.
     */
    private long lastPositionTime;

    //===============状态标志位==================
    private boolean fullScreen = false;
    /**
     * Set by saveDraft2 and exposed through isSaving.
     */
    private boolean draftSaving = false;
    /**
     * True while the menu slide-out animation runs, so hideEditMenuAnimated does not start a
     * second animation on top of it.
     */
    private boolean menuAnimating = false;
    /**
     * Checked and cleared in onResume; when true, the preview is reloaded there.
     */
    private boolean in = false;
    /**
     * When true, the next timeline scroll callback skips its own seek and clears the flag. seekTo
     * also clears it.
     */
    private boolean seekPending = false;
    /**
     * Set by playRange and setTransitionList while a range preview plays. canEdit returns its
     * negation, and updateTimeLabel leaves transitionIndex alone while it is set.
     */
    private boolean inEditMode = false;
    /**
     * Read by updateTimeLabel: while true, leaving the selected scene's range does not fall back
     * to the main menu.
     */
    private boolean saving = false;

    //===============播放控制==================
    private boolean transitioning = false;
    /**
     * True while the seek hint is visible; hideHintLabel only acts when it is set.
     */
    private boolean showing = false;
    /**
     * Gates every buildPreview call. After the first full build it is false, and buildPreview (and
     * so reload) does nothing until setNeedsBuild sets it back to true.
     */
    private boolean needBuild = true;
    /**
     * When false, timeline scroll callbacks only record the scroll offset and do not seek.
     * setEditEnabled copies its argument here, setScrollLocked stores the inverse, and onSure
     * resets it to true.
     */
    private boolean canSave = true;


    //=================常量======================
    private final int msgResetLoading = 24;
    private final int msgHidePrompt = 25;
    private final int msgRefreshData = 26;
    private final int msgTrimAudio = 27;


    /**
     * Both configurations come from the loaded draft; uiConfiguration is passed to the media
     * picker opened from the center line.
     */
    private UIConfiguration uiConfiguration = null;
    private ExportConfiguration exportConfiguration = null;

    /**
     * Position in ms to return to or start from: the first inserted clip after adding media, or
     * the start of a transition preview window.
     */
    private int startPosition = 0;
    private boolean autoPlay = true;

    /**
     * Runs on the main looper, so posted work may touch views. Returning false lets Handler's own
     * handleMessage run afterwards, which the base Handler leaves empty.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        handleMessage(msg);
        return false;
    });

    /**
     * The runnables are kept in fields so removeCallbacks can cancel the very instance that was
     * posted.
     */
    private final Runnable hideHintTask = this::hideHintLabel;
    private final Runnable showHintTask = this::showHint;

    /**
     * Records an undo entry tagged with a type code, unlike the plain recordUndo calls elsewhere.
     */
    private void recordEditStep(String desc, int type) {
        editDataHandler.recordUndoWithMode(desc, type);
    }

    /**
     * Removing the pending hide task keeps a late delayed call from firing after the hint has
     * already been hidden here.
     */
    private void hideHintLabel() {
        if (showing) {
            showing = false;
            handler.removeCallbacks(hideHintTask);
            binding.seekLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Starting playback also leaves edit mode, which un-hides the drag handler.
     */
    private void togglePlayback() {
        if (isPlaying()) {
            onVideoPause();
        } else {
            onVideoStart();
            setEditMode(false);
        }
    }

    /**
     * 初始化音频视图引用
     */
    private void initAudioViews() {
        // Must run before initTimelineViews, which hands editDataHandler to audioView and
        // audioLineView. Those two fields are only assigned here.
        audioView = findViewCast(R.id.audio);
        audioLineView = findViewCast(R.id.audioLine);
        audioView.setVisibility(View.VISIBLE);

        binding.btnFullScreen.setOnClickListener(this);
        binding.tvCancel.setOnClickListener(this);
        binding.tvSave.setOnClickListener(this);
        findViewCast(R.id.btn_fast_start).setOnClickListener(this);
        findViewCast(R.id.btn_fast_end).setOnClickListener(this);
        binding.btnPlay.setOnClickListener(this);

        // Runs last, after the toolbar buttons are looked up, because it measures the split
        // button.
        adjustToolbarMargins();
    }

    /**
     * 刷新时间轴和数据轴组件
     */
    @Override
    public void refreshTimeline(boolean force) {
        // The cheap invalidates always run. The data group is only restarted from editDataHandler
        // when the caller forces it or its layout is shown, and it is restarted with no
        // preselected item.
        dataTimeLineView.invalidate();
        thumbNailLineGroup.invalidate();
        audioView.invalidate();

        if (force || dataGroupLayout.getVisibility() == View.VISIBLE) {
            dataGroupView.start(editDataHandler, null);
        }
    }

    /**
     * 隐藏编辑菜单
     */
    private void hideEditMenu() {
        // Hides the fragment menu if it is showing, then always restores the main-menu state.
        // Callers use it as "return to the main menu", not just "hide".
        if (findViewCast(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
            hideEditMenuAnimated();
        }
        showEditMenu();
    }

    /**
     * 显示主编辑菜单
     */
    private void showEditMenu() {

        // Resets to display mode 0 and the plain timeline: the drag preview is hidden, the preview
        // container is emptied, the audio track is shown and the data-group layout is hidden.
        setViewVisible(R.id.hsv_menu, true);
        editDataHandler.setDisplayMode(0);
        setPreviewVisible(false);
        binding.linearContainer.removeAllViews();
        binding.linearContainer.setVisibility(View.VISIBLE);
        audioView.setVisibility(View.VISIBLE);
        audioView.invalidate();
        // The thumbnail strip highlights the scene under the playhead, not the previously selected
        // one.
        thumbNailLineGroup.setIndex(findSceneIndexAt(getCurrentPosition()));
        thumbNailLineGroup.setHideHandle(false);
        dataGroupView.setIndex(-1);
        dataGroupLayout.setVisibility(View.GONE);
        audioLineView.setVisibility(View.VISIBLE);
        // Clearing minDuration first makes updateTimelineWidths size the tracks to the real
        // duration again.
        minDuration = 0;
        updateTimelineWidths(duration);
        findViewCast(R.id.ll_menu).setVisibility(View.GONE);
        setMenuHeight(EditValueUtils.menuLineHeight, 0);
        refreshTimeline(false);
        editDragHandler.clearSelection();
        dataTimeLineView.setIndex(-1);
        binding.llControl.setVisibility(View.VISIBLE);
    }

    /**
     * 反转场景并替换当前片段
     */
    private void handleReverseResult(Scene scene) {
        // Checks the selection before starting the reverse, because the callback writes back at
        // selectedIndex.
        if (selectedIndex < 0 || selectedIndex >= sceneList.size()) {
            return;
        }

        // ReverseHandler delivers the reversed scene through the callback. A null result leaves
        // the project unchanged and records no undo.
        new ReverseHandler(this).reverseScene(scene, (reversedScene) -> {
            if (null == reversedScene) {
                return;
            }

            // Undo is recorded inside the callback, so a reverse that produces nothing leaves no
            // empty undo entry.
            editDataHandler.recordUndo(getString(R.string.edit_menu_upside_down));

            Scene previousScene = (Scene) sceneList.get(selectedIndex);
            Object previousTag = previousScene.getTag();

            // A fresh ExtSceneParam copies angle, background path, blur and color, so the reversed
            // scene keeps the same backdrop without sharing the old tag object.
            if (previousTag instanceof ExtSceneParam) {
                ExtSceneParam previousParam = (ExtSceneParam) previousTag;
                ExtSceneParam param = new ExtSceneParam();
                param.setAngle(previousParam.getAngle());

                String bgPath = previousParam.getBgPath();
                int color = previousParam.getColor();
                float bgBlur = previousParam.getBgBlur();

                param.setBgPath(bgPath);
                param.setBgBlur(bgBlur);
                param.setColor(color);
                reversedScene.setTag(param);

                MediaObject background = previousScene.getBackground();
                // Background precedence: blur (bgBlur not -1 and a background exists), then solid
                // color (not -1), then an image path. Only the first matching kind is applied.
                if (-1 != bgBlur && null != background) {
                    try {
                        MediaObject mediaObject = reversedScene.getAllMedia().get(0);
                        String mediaPath = mediaObject.getMediaPath();
                        // The blurred backdrop is rebuilt from the reversed clip's own path, so it
                        // shows the same reversed frames as the clip.
                        MediaObject blurMediaObject = new MediaObject(mediaPath);
                        Utils.applyBlurBackground(mediaObject, blurMediaObject, bgBlur, binding.linearContainer.getWidth(), binding.linearContainer.getHeight());
                        reversedScene.setBackground(blurMediaObject);
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                } else if (color != -1) {
                    reversedScene.setBackground(color);
                } else if (!TextUtils.isEmpty(bgPath)) {
                    try {
                        MediaObject bgMediaObject = new MediaObject(this, bgPath);
                        bgMediaObject.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                        bgMediaObject.setAudioMute(true);
                        reversedScene.setBackground(bgMediaObject);
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Mask and filter list are carried over from the replaced clip's first media.
            reversedScene.getAllMedia().get(0).setMaskObject(previousScene.getAllMedia().get(0).getMaskObject());
            try {
                reversedScene.getAllMedia().get(0).changeFilterList(previousScene.getAllMedia().get(0).getFilterList());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }

            MediaObject previousMediaObject = previousScene.getAllMedia().get(0);
            // The clip's placement is stored either as four corner points or as a normalized rect;
            // the same representation is copied across.
            if (!previousMediaObject.isShowByRectF()) {
                reversedScene.getAllMedia().get(0).setShowPointFs(
                        previousMediaObject.getLt(),
                        previousMediaObject.getRt(),
                        previousMediaObject.getLb(),
                        previousMediaObject.getRb()
                );
            } else {
                reversedScene.getAllMedia().get(0).setShowRectF(previousMediaObject.getShowRectF());
            }

            // The reversed scene replaces the old one at the same index, then the preview,
            // thumbnail strip and draft are updated in that order.
            sceneList.set(selectedIndex, reversedScene);
            reload(true);
            thumbNailLineGroup.setSceneList(sceneList);
            applyEditStep(1);
        });
    }

    /**
     * 跳转到指定时间并滚动到该位置
     */
    private void seekAndScroll(int position) {
        // Seeks first, then scrolls; scrollToPosition also refreshes the time label and the
        // full-screen seek bar.
        seekTo(position);
        scrollToPosition(position);
    }

    /**
     * 设置菜单高度和模式
     */
    private void setMenuHeight(int height, int mode) {
        centerLineView.setMode(dataGroupLayout.getVisibility() == View.VISIBLE);
        centerLineView.setMode(mode);

        // The layout is only reassigned when the height changes, which avoids a redundant layout
        // pass.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dataTimeLineView.getLayoutParams();
        if (layoutParams.height != height) {
            layoutParams.height = height;
            dataTimeLineView.setLayoutParams(layoutParams);
        }
    }

    /**
     * 设置选中索引
     */
    private void setSelectedIndex(int index) {
        // Stores the index without any range check.
        selectedIndex = index;
    }

    /**
     * 设置编辑模式状态
     */
    private void setEditMode(boolean editing) {
        // Only leaving edit mode has a side effect: the drag handler is shown again.
        inEditMode = editing;
        if (!editing) {
            editDragHandler.setHidden(false);
        }
    }

    private void updateTimelineWidths(int duration) {
        // A minDuration larger than the real duration stretches the tracks so data that extends
        // past the video end stays reachable.
        if (duration < minDuration && minDuration > 0) {
            duration = minDuration;
        }
        // Worked example: if floatToMillis(scale) gives 1000 and iconWidth is 100 px, a 10000 ms
        // project yields lineWidth 1000 px; on a 1080 px screen each track becomes 2080 px wide.
        int screenWidth = CoreUtils.getMetrics(this).widthPixels;
        int lineWidth = (int) Math.ceil(duration * 1.0f / Utils.floatToMillis(EditValueUtils.scale) * EditValueUtils.iconWidth);
        // One screen width is added to every track, and half of it is handed to the views through
        // setHalf.
        int timelineWidth = lineWidth + screenWidth;

        thumbScrollView.setDuration(duration);
        thumbScrollView.setLineWidth(lineWidth);

        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) timelineLayout.getLayoutParams();
        frameLayoutParams.width = timelineWidth;
        timelineLayout.setLayoutParams(frameLayoutParams);

        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) timelineView.getLayoutParams();
        linearLayoutParams.width = timelineWidth;
        timelineView.setHalf(screenWidth / 2);
        timelineView.setLayoutParams(linearLayoutParams);

        linearLayoutParams = (LinearLayout.LayoutParams) thumbNailLineGroup.getLayoutParams();
        linearLayoutParams.width = timelineWidth;
        thumbNailLineGroup.setScreenWidth(screenWidth);
        thumbNailLineGroup.setLayoutParams(linearLayoutParams);

        linearLayoutParams = (LinearLayout.LayoutParams) audioView.getLayoutParams();
        linearLayoutParams.width = timelineWidth;
        audioView.setHalf(screenWidth / 2);
        audioView.setLayoutParams(linearLayoutParams);

        linearLayoutParams = (LinearLayout.LayoutParams) audioLineView.getLayoutParams();
        linearLayoutParams.width = timelineWidth;
        audioLineView.setHalf(screenWidth);
        audioLineView.setLayoutParams(linearLayoutParams);

        linearLayoutParams = (LinearLayout.LayoutParams) dataGroupLayout.getLayoutParams();
        linearLayoutParams.width = timelineWidth;
        dataGroupLayout.setLayoutParams(linearLayoutParams);

        linearLayoutParams = (LinearLayout.LayoutParams) dataGroupView.getLayoutParams();
        linearLayoutParams.width = timelineWidth;
        dataGroupView.setScreenWidth(screenWidth);
        dataGroupView.setLayoutParams(linearLayoutParams);

        // The data line is sized from the real duration field, not the possibly stretched
        // argument, so minDuration never widens it.
        timelineWidth = (int) Math.ceil(Utils.intMillisToSeconds(this.duration) / EditValueUtils.scale * EditValueUtils.iconWidth);
        timelineWidth += screenWidth;

        dataTimeLineView.updateStartX(screenWidth / 2);
        dataTimeLineView.setWidth(timelineWidth);
    }

    /**
     * 加载场景到视频对象
     *
     * @param virtualVideo 视频对象
     * @param rebuild      是否重建
     */
    private void loadScenesToVideo(VirtualVideo virtualVideo, boolean rebuild) {
        // Scenes are added in list order, which fixes their playback order. The caller must have
        // reset virtualVideo first, or scenes would be appended twice.
        for (Scene scene : (List<Scene>) sceneList) {
            virtualVideo.addScene(scene);
            scene.getDuration();
        }

        // Load mode 0 with the rebuild flag forwarded; buildPreview always passes false here.
        DataManager.loadPreview(virtualVideo, editDataHandler, 0, rebuild);
    }


    /**
     * 更新时间显示
     */
    private void updateTimeLabel(int position) {
        // refreshDuration runs first, so the clamp and the label use the player's current length.
        refreshDuration();

        // The position is clamped to 0..duration, so a stale or overshooting player position never
        // shows beyond the total.
        int current = Math.max(0, Math.min(position, this.duration));
        String timeStr = formatTime(current) + "/" + formatTime(this.duration);
        binding.tvProgress.setText(timeStr);

        if (fullScreen) {
            binding.tvCurrentTime.setText(formatTime(current));
        }

        // Only display modes 0 and 1 track the clip under the playhead. In other modes the
        // selection is left alone.
        int mode = editDataHandler.getDisplayMode();
        if (mode == 0 || mode == 1) {
            thumbNailLineGroup.setIndex(findSceneIndexAt(position));
            int[] currentRange = getSceneTimeRange(selectedIndex);
            // Worked example: with scenes of 3000 and 2000 ms and scene 0 selected, its range is
            // [0, 3000]. A position of 3500 lies outside it, so either the selection follows to
            // scene 1 (fragment menu shown) or the main menu is restored.
            if (current < currentRange[0] || current > currentRange[1]) {
                if (findViewCast(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                    setSelectedIndex(getCurrentSceneIndex());
                    thumbNailLineGroup.setIndex(selectedIndex);
                    if (binding.dragMedia.getVisibility() == View.VISIBLE) {
                        setPreviewVisible(true);
                    }
                    if (!inEditMode) {
                        // Outside edit mode the transition target follows the newly selected clip;
                        // during a range preview it stays put.
                        transitionIndex = selectedIndex;
                    }
                } else if (!saving) {
                    hideEditMenu();
                }
            }
        }

        // Every label update also broadcasts the position to PlayerViewModel listeners.
        updatePlayerPosition(position);
    }

    /**
     * 确保媒体对象有正确的标签
     */
    private void ensureVideoTag(MediaObject mediaObject, int isExtPic, ExtPicInfo extPicInfo) {
        // Only untagged media get a VideoOb, so existing trim and pack data are never overwritten.
        // All three start/end pairs start at the media's current trim range.
        Object tag = mediaObject.getTag();
        if (tag == null) {
            tag = new VideoOb(mediaObject.getTrimStart(), mediaObject.getTrimEnd(), mediaObject.getTrimStart(), mediaObject.getTrimEnd(), mediaObject.getTrimStart(), mediaObject.getTrimEnd(), isExtPic, extPicInfo,
                    1);
            mediaObject.setTag(tag);
        }
    }

    /**
     * 显示提示标签
     */
    private void showHint() {
        // The hint hides itself 2000 ms later unless a seek completes first, since the
        // seek-complete listener hides it too.
        showing = true;
        binding.seekLoading.setVisibility(View.VISIBLE);
        handler.postDelayed(hideHintTask, 2000);
    }

    /**
     * 裁剪音乐到结束
     */
    private void trimSoundsToEnd() {
        // Sounds ending after the last scene's end are cut back to that end, keeping their start.
        // The tracks are resized only when at least one sound changed.
        boolean changed = false;
        ArrayList<SoundInfo> soundInfos = editDataHandler.getAllSounds();
        int size = soundInfos.size();
        int sceneSize = sceneList.size();
        // The last scene's end equals the sum of all scene durations, i.e. the project length as
        // computed from sceneList.
        int[] range = getSceneTimeRange(sceneSize - 1);
        for (int i = 0; i < size; i++) {
            SoundInfo info = soundInfos.get(i);
            if (info.getEnd() > range[1]) {
                changed = true;
                info.setTrimTime(info.getStart(), range[1]);
                info.setLineTime(info.getStart(), range[1]);
            }
        }
        if (changed) {
            updateTimelineWidths(range[1]);
        }
    }

    /**
     * 反转当前片段
     */
    private void reverseCurrentClip() {

        // Only video clips can be reversed; images get a toast and nothing changes.
        Scene currentScene = getCurrentScene();
        MediaObject mediaObject = currentScene.getAllMedia().get(0);
        if (mediaObject.getMediaType() != MediaType.MEDIA_VIDEO_TYPE) {
            showToast(R.string.fix_video);
            return;
        }

        // Playback is paused before the scene is swapped, so the player is not running while the
        // preview reloads.
        onVideoPause();

        float speed;
        VideoOb currentVideoOb = (VideoOb) mediaObject.getTag();
        VideoObjectPack pack = currentVideoOb.getVideoObjectPack();

        // A clip without a VideoObjectPack has no stored reversed counterpart, so a full reverse
        // through ReverseHandler is needed.
        if (pack == null) {
            handleReverseResult(currentScene);
            return;
        }

        MediaObject origin = pack.mediaObject;
        VideoOb originVideoOb = ((VideoOb) origin.getTag());
        // When the current clip is not itself the reversed one and its range extends outside the
        // stored reverse window, the stored copy cannot cover it, so a fresh reverse is made
        // instead.
        if (!pack.isReverse) {
            if (currentVideoOb.rStart < pack.originReverseStartTime) {
                handleReverseResult(currentScene);
                return;
            } else if (currentVideoOb.rEnd > pack.originReverseEndTime) {
                handleReverseResult(currentScene);
                return;
            }
            // The range is mirrored inside the original. With originReverseEndTime 10000, rStart
            // 2000 and rEnd 5000, the reused media gets rStart 5000 and rEnd 8000.
            originVideoOb.rStart = pack.originReverseEndTime - currentVideoOb.rEnd;
            originVideoOb.rEnd = pack.originReverseEndTime - currentVideoOb.rStart;
        } else {
            originVideoOb.rStart = pack.originReverseEndTime - currentVideoOb.rEnd;
            originVideoOb.rEnd = pack.originReverseEndTime - currentVideoOb.rStart;

        }

        // A copy of the current media is taken and its own pack detached before it is handed on.
        MediaObject preMediaObject = mediaObject.copy();
        ((VideoOb) preMediaObject.getTag()).setVideoObjectPack(null);

        // The reused media takes the current clip's speed, and its n-times are the r-times divided
        // by that speed. At speed 2, rStart 5000 gives nStart 2500.
        origin.setSpeed(mediaObject.getSpeed());

        speed = origin.getSpeed();
        originVideoOb.nStart = (int) (originVideoOb.rStart / speed);
        originVideoOb.nEnd = (int) (originVideoOb.rEnd / speed);

        originVideoOb.setCropMode(currentVideoOb.getCropMode());
        originVideoOb.setVideoObjectPack(new VideoObjectPack(preMediaObject, !pack.isReverse, pack.originReverseStartTime,
                pack.originReverseEndTime));


        // The media time range is offset by TStart on both ends.
        origin.setTimeRange(originVideoOb.rStart + originVideoOb.TStart, originVideoOb.rEnd + originVideoOb.TStart);

        // The reused original and the copy of the current clip are passed to
        // ReverseHandler.copyMediaAttributes.
        ReverseHandler.copyMediaAttributes(origin, preMediaObject);

        Scene newScene = new Scene();
        newScene.addMedia(origin);
        // The new scene keeps the replaced scene's transition.
        newScene.setTransition(currentScene.getTransition());//设置渐变
        Object newSceneTag = origin.getTag();
        if (newSceneTag instanceof VideoOb) {
            ((VideoOb) newSceneTag).setVideoObjectPack(null);
        }


        Object previousTag = currentScene.getTag();
        // The backdrop is rebuilt with the same precedence as in handleReverseResult: blur, then
        // color, then image path.
        if (previousTag instanceof ExtSceneParam) {
            ExtSceneParam previousParam = (ExtSceneParam) previousTag;
            ExtSceneParam param = new ExtSceneParam();
            param.setAngle(previousParam.getAngle());

            String bgPath = previousParam.getBgPath();
            int color = previousParam.getColor();
            float bgBlur = previousParam.getBgBlur();

            param.setBgPath(bgPath);
            param.setBgBlur(bgBlur);
            param.setColor(color);
            newScene.setTag(param);

            MediaObject background = currentScene.getBackground();
            if (-1 != bgBlur && null != background) {
                try {
                    MediaObject newMedia = newScene.getAllMedia().get(0);
                    String mediaPath = newMedia.getMediaPath();
                    MediaObject blurMediaObject = new MediaObject(mediaPath);
                    Utils.applyBlurBackground(newMedia, blurMediaObject, bgBlur, binding.linearContainer.getWidth(), binding.linearContainer.getHeight());
                    newScene.setBackground(blurMediaObject);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            } else if (color != -1) {
                newScene.setBackground(color);
            } else if (!TextUtils.isEmpty(bgPath)) {
                try {
                    MediaObject bgMediaObject = new MediaObject(this, bgPath);
                    bgMediaObject.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                    bgMediaObject.setAudioMute(true);
                    newScene.setBackground(bgMediaObject);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }

        // The placement (corner points or normalized rect) is taken from the clip being replaced.
        if (!mediaObject.isShowByRectF()) {
            newScene.getAllMedia().get(0).setShowPointFs(mediaObject.getLt(), mediaObject.getRt(), mediaObject.getLb(), mediaObject.getRb());
        } else {
            newScene.getAllMedia().get(0).setShowRectF(mediaObject.getShowRectF());
        }
        // Undo is recorded just before the scene is swapped into sceneList, then the thumbnails,
        // preview and draft follow.
        editDataHandler.recordUndo(getString(R.string.edit_menu_upside_down));
        sceneList.set(selectedIndex, newScene);
        thumbNailLineGroup.refresh();
        reload(true);
        applyEditStep(1);

    }


    /**
     * 启动图片加载
     */
    private void startPictureLoad(boolean dragging) {
        // A drag-driven scroll uses the seek variant of the thumbnail loader; otherwise the strip
        // loads with argument 2.
        if (dragging) {
            thumbNailLineGroup.startLoadPictureSeek();
        } else {
            thumbNailLineGroup.startLoadPicture(2);
        }
    }

    /**
     * 删除当前选中的场景
     */
    private void deleteCurrentScene() {
        // The selection is taken from the thumbnail strip, not the playhead.
        setSelectedIndex(thumbNailLineGroup.getIndex());
        if (isSelectionInvalid()) {
            return;
        }
        // The last remaining clip cannot be deleted; a message is shown instead.
        if (sceneList.size() > 1) {
            recordEditStep(getString(R.string.edit_menu_delete), 36);
            int[] range = getSceneTimeRange(selectedIndex);
            // The timeline items are shifted by the negative clip length. Deleting [3000, 5000] in
            // an 8000 ms project passes 3000, 5000, 5000, 8000 and -2000.
            editDataHandler.shiftTimeline(range[0], range[1], range[1], this.duration, range[0] - range[1]);

            Scene deletedScene = (Scene) sceneList.remove(selectedIndex);
            thumbNailLineGroup.delete(selectedIndex);

            // When the removed clip was the last one, the selection moves to the new last clip and
            // the playhead goes to its end; otherwise it goes to the start of the clip that moved
            // into the freed index.
            boolean moveForward = true;
            if (selectedIndex > sceneList.size() - 1) {
                moveForward = false;
                selectedIndex = sceneList.size() - 1;
            }

            thumbNailLineGroup.setIndex(selectedIndex);
            setPreviewVisible(true);

            findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);

            // The 50 ms inset keeps the playhead inside the chosen clip instead of on a boundary,
            // where findSceneIndexAt would pick the earlier clip.
            int position = moveForward ? getSceneTimeRange(selectedIndex)[0] + 50 : getSceneTimeRange(selectedIndex)[1] - 50;
            seekAndScroll(position);
            applyEditStep(1);
            // Any queued refresh is dropped first, so only one data-group refresh runs.
            handler.removeMessages(msgRefreshData);
            handler.sendEmptyMessage(msgRefreshData);
            // Items that now extend past the shorter project are trimmed before the preview
            // reloads.
            trimAllItemsToEnd();

            reload(true);
        } else {
            showMessage(getString(R.string.error_delete_only));
        }
    }

    /**
     * 设置预览视图可见性并缩放显示
     */
    private void setPreviewVisible(boolean visible) {
        // Showing centers the drag view over the preview container. With dragMedia 1080 px wide
        // and the container 900 px, dx is 90.
        if (visible) {
            binding.dragMedia.setVisibility(View.VISIBLE);
            float dx = (binding.dragMedia.getWidth() - binding.linearContainer.getWidth()) / 2.0f;
            float dy = (binding.dragMedia.getHeight() - binding.linearContainer.getHeight()) / 2.0f;
            Scene scene = getCurrentScene();
            // The drag frame is filled from the current scene's first media.
            MediaObject mediaObject = scene.getAllMedia().get(0);
            binding.dragMedia.setTranX(dx, dy);
            applyShowRect(mediaObject);
        } else {
            binding.dragMedia.setVisibility(View.GONE);
            // Hiding also resets the drag view, so the next show starts from the media's stored
            // rect.
            binding.dragMedia.reset();
        }
    }

    /**
     * 处理从相册选择音乐的结果
     */
    private void handleSelectResult(int resultCode, Intent data) {
        // A cancelled or empty result is ignored.
        if (resultCode != RESULT_OK || null == data) {
            return;
        }
        // The music is extracted at the current playhead within the project duration; a null
        // SoundInfo adds nothing.
        activityHelper.extractMusicFromAlbum(this, data, getCurrentPosition(), duration, soundInfo -> {
            if (null != soundInfo) {
                editDataHandler.addMusicWithUndo(soundInfo, true);
                reload(false);
            }
        });
    }

    /**
     * 更新预览区域的宽高比
     */
    private void updatePreviewAspect() {
        float proportion = editDataHandler.getProportion();
        // A proportion of 0 means the preview follows the computed preview size instead of a fixed
        // ratio.
        if (proportion == 0) {
            binding.pflVideo.setAspectRatio((float) previewSize.getWidth() / previewSize.getHeight());
        } else {
            binding.pflVideo.setAspectRatio(proportion);
        }
    }

    /**
     * 应用预览区域的宽高比到编辑器
     */
    private void applyPreviewAspectRatio() {
        float proportion = editDataHandler.getProportion();
        if (proportion != 0) {
            // The same fallback applies here, with 1920 passed as the first argument in both
            // cases.
            binding.vvpVideo.setPreviewAspectRatio(1920, proportion);
        } else {
            binding.vvpVideo.setPreviewAspectRatio(1920, previewAspectRatio);
        }
    }

    /**
     * 计算预览尺寸和宽高比
     */
    private void computePreviewSize() {
        // Must run after the player view exists and sceneList is loaded, since both are read.
        previewSize.set(binding.vvpVideo.getPreviewMaxWH(), 0);
        previewAspectRatio = BaseVirtual.getMediaObjectOutSize(sceneList, editDataHandler.getProportion(), previewSize);
    }

    /**
     * 配置场景媒体属性
     */
    private void configureSceneMedia(Scene scene) {
        // Applied to every media of a newly inserted scene: no default image animation, no
        // background, and aspect ratio kept.
        List<MediaObject> mediaObjects = scene.getAllMedia();
        for (MediaObject mediaObject : mediaObjects) {
            mediaObject.setClearImageDefaultAnimation(true);
            mediaObject.setBackgroundVisible(false);
            mediaObject.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
        }
    }

    /**
     * 根据位置查找场景索引
     */
    private int findSceneIndexAt(int position) {
        // With an empty list this returns -1.
        int sceneCount = sceneList.size();
        // Position 0 is treated as "unknown" when the timeline has scrolled, and the scroll
        // progress is used instead.
        if (0 == position && 0 != thumbScrollView.getProgress()) {
            position = thumbScrollView.getProgress();
        }
        int index = 0;
        int endPosition = 0;
        for (; index < sceneCount; index++) {
            Scene scene = (Scene) sceneList.get(index);
            endPosition += Utils.floatToMillis(scene.getDuration());

            // A position exactly on a boundary belongs to the earlier clip. With clips of 3000 and
            // 2000 ms, 3000 gives index 0 and 3001 gives index 1.
            if (position <= endPosition) {
                break;
            }
        }
        // Past the end, the loop runs out at sceneCount and the result is clamped. With two clips,
        // 9000 returns 1.
        return Math.min(index, sceneCount - 1);
    }

    /**
     * 获取场景的时间范围
     */
    private int[] getSceneTimeRange(int sceneIndex) {
        // The index is clamped into range, so -1 and too-large indices map to the first or last
        // clip. The list must not be empty.
        sceneIndex = Math.max(0, Math.min(sceneIndex, sceneList.size() - 1));
        int startTime = 0;
        for (int i = 0; i < sceneIndex; i++) {
            Scene scene = (Scene) sceneList.get(i);
            startTime += Utils.floatToMillis(scene.getDuration());
        }
        // Worked example: clips of 3000, 2000 and 4000 ms give [5000, 9000] for index 2, and index
        // 7 is clamped to the same range.
        int endTime = Utils.floatToMillis(((Scene) sceneList.get(sceneIndex)).getDuration()) + startTime;
        return new int[]{startTime, endTime};
    }

    /**
     * 动画隐藏编辑菜单
     */
    private void hideEditMenuAnimated() {
        // Does nothing when the fragment is already gone or a slide-out is already running.
        if (findViewCast(R.id.ll_menu_fragment).getVisibility() == View.GONE || menuAnimating) {
            return;
        }

        // Edit mode is left first, so the drag handler shows again.
        setEditMode(false);
        menuAnimating = true;
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
        findViewCast(R.id.ll_menu_fragment).startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The fragment is only hidden once the slide-out ends, and then the guard is
                // released.
                editMenuHandler.hideCurrentFragment();
                menuAnimating = false;
            }
        });
    }


    /**
     * 从Intent中加载草稿数据
     */
    private ShortVideoInfoImp loadDraftFromIntent() {
        ShortVideoInfoImp shortVideoInfo = null;
        // Without a valid id, shortVideoInfo stays null and sceneList is left as it was.
        int shortId = getIntent().getIntExtra("intent_extra_short_id", -1);
        if (shortId != -1) {
            shortVideoInfo = DraftManager.getInstance().queryOne(shortId);
            if (null == shortVideoInfo) {
                // An id with no stored draft closes the screen (on the main thread: this runs on
                // DraftManager's thread, where a toast cannot be shown).
                runOnUiThread(() -> {
                    showToast(R.string.no_media);
                    finish();
                });
                return null;
            }
            // restoreData runs before the scene list is read out of the draft.
            shortVideoInfo.restoreData(this);
        }
        if (null != shortVideoInfo) {
            // The list is cleared and refilled in place, keeping the same instance that other
            // views already hold.
            sceneList.clear();
            sceneList.addAll(shortVideoInfo.getSceneList());
            editDataHandler.loadFromShortVideoInfo(shortVideoInfo);
            // Both configurations are replaced only when a draft was found.
            exportConfiguration = shortVideoInfo.getExportConfiguration();
            uiConfiguration = shortVideoInfo.getUIConfiguration();
        }
        return shortVideoInfo;
    }

    private void initEditDragListeners() {
        // Attaches the sticker frame and the guide-line view to the drag handler.
        editDragHandler.initView(binding.dragSticker, binding.dblView, null);
        editDragHandler.setFrameListener(new EditDragHandler.OnEditFrameListener() {
            @Override
            public void setViewVisible(boolean visible) {

            }

            @Override
            public void onPositionMove(float x, float y) {
                // onClickOutside in this class always returns false, so any frame move clears the
                // data-group selection.
                if (!onClickOutside(x, y)) {
                    selectDataById(-1);
                }
            }

            @Override
            public void onFrameChanged() {
                dataGroupView.invalidate();

            }


            @Override
            public void onEditRequested(boolean start) {

            }

            @Override
            public void onDelete() {
                // Deleting from the sticker frame removes the selected clip through
                // deleteSelected.
                deleteSelected();
            }


        });

        binding.dragMedia.setListener(new EditDragMediaView.OnDragListener() {
            // 吸附效果相关配置
            private final int snapThreshold = CoreUtils.dpToPixel(6);
            // Snap hold time in ms: how long a centered rect stays pinned before movement breaks
            // free.
            private final int snapHoldMillis = 1000;

            // 当前子媒体对象的归一化矩形（相对于预览容器的比例）
            private final RectF normalizedRect = new RectF();

            // 当前是否已处于吸附状态
            private boolean horSnapped = false;
            private boolean verSnapped = false;

            // 上次未吸附的时间，用于判断吸附保持时间
            private long lastHorSnapTime = 0;
            private long lastVerSnapTime = 0;

            // The drag view reports the angle with the opposite sign, so it is negated before
            // being stored. The rect and angle go both to the media and to the scene's
            // ExtSceneParam.
            private void applyAngle(float angle) {
                if (selectedIndex >= 0 && selectedIndex < sceneList.size()) {
                    Scene scene = (Scene) sceneList.get(selectedIndex);
                    MediaObject mediaObject = scene.getAllMedia().get(0);
                    int realAngle = (int) -angle;
                    mediaObject.setShowAngle(realAngle);
                    mediaObject.setShowRectF(normalizedRect);

                    ExtSceneParam param;
                    Object tag = scene.getTag();
                    // A blurred backdrop is re-fitted to the clip's new placement; a scene without
                    // a param gets a new empty one.
                    if (tag instanceof ExtSceneParam) {
                        param = (ExtSceneParam) tag;
                        Utils.applyBlurBackground(mediaObject, scene.getBackground(), param.getBgBlur(), (int) getWidth(), (int) getHeight());
                    } else {
                        param = new ExtSceneParam();
                        scene.setTag(param);
                    }

                    param.setAngle(realAngle);

                    param.setMediaShowRectF(normalizedRect);

                    // refresh pushes the changed placement to the preview.
                    mediaObject.refresh();
                }
            }

            @Override
            public float getWidth() {
                return binding.linearContainer.getWidth();
            }

            @Override
            public float getHeight() {
                return binding.linearContainer.getHeight();
            }

            @Override
            public void onDown() {
                // One undo entry is recorded per drag gesture, at the touch-down.
                editDataHandler.recordUndo(getString(R.string.prompt_adjust_show));
                // The snap states are cleared, so the first snap of a gesture always vibrates.
                horSnapped = false;
                verSnapped = false;
                onVideoPause();
            }

            // Worked example: in a 1000×500 container, a rect whose left edge is at 250 px gets a
            // normalized left of 0.25.
            @Override
            public boolean onRectChange(RectF rect, float angle) {
                boolean canMove = true;

                // 将显示区域归一化，便于后续逻辑判断
                normalizedRect.set(rect.left / binding.linearContainer.getWidth(),
                        rect.top / binding.linearContainer.getHeight(),
                        rect.right / binding.linearContainer.getWidth(),
                        rect.bottom / binding.linearContainer.getHeight());

                // 当前中心点
                PointF center = binding.dragMedia.getCenter();

                // 容器中心点
                int centerX = binding.dragMedia.getWidth() / 2;
                int centerY = binding.dragMedia.getHeight() / 2;

                // 判断是否接近横向中线
                boolean snapHor = Math.abs(center.x - centerX) < snapThreshold;

                if (snapHor && System.currentTimeMillis() - lastHorSnapTime < snapHoldMillis) {
                    // 吸附时，强制将矩形水平居中
                    float width = normalizedRect.width();
                    // Centering keeps the width. A width of 0.5 gives left 0.25 and right 0.75.
                    normalizedRect.set((1 - width) / 2, normalizedRect.top, (width + 1) / 2, normalizedRect.bottom);
                    canMove = false;
                    // The pinned rect is converted back to pixels and pushed to the drag view.
                    binding.dragMedia.setMoveShowRect(
                            normalizedRect.left * binding.linearContainer.getWidth(),
                            normalizedRect.top * binding.linearContainer.getHeight(),
                            normalizedRect.right * binding.linearContainer.getWidth(),
                            normalizedRect.bottom * binding.linearContainer.getHeight());
                } else {
                    // 未处于吸附保持中，记录时间
                    lastHorSnapTime = System.currentTimeMillis();
                }

                // 绘制/隐藏水平参考线
                binding.dblView.drawHorLine(snapHor);

                // 判断是否接近纵向中线
                boolean snapVer = Math.abs(center.y - centerY) < snapThreshold;

                // The vertical axis uses the same hold logic with its own timer.
                if (snapVer && System.currentTimeMillis() - lastVerSnapTime < snapHoldMillis) {
                    // 吸附时，强制将矩形垂直居中
                    float height = normalizedRect.height();
                    normalizedRect.set(normalizedRect.left, (1 - height) / 2, normalizedRect.right, (height + 1) / 2);
                    canMove = false;
                    binding.dragMedia.setMoveShowRect(
                            normalizedRect.left * binding.linearContainer.getWidth(),
                            normalizedRect.top * binding.linearContainer.getHeight(),
                            normalizedRect.right * binding.linearContainer.getWidth(),
                            normalizedRect.bottom * binding.linearContainer.getHeight());
                } else {
                    // 未处于吸附保持中，记录时间
                    lastVerSnapTime = System.currentTimeMillis();
                }

                // 绘制/隐藏垂直参考线
                binding.dblView.drawVerLine(snapVer);

                // 新进入吸附状态时，给予震动反馈
                if ((snapHor && !horSnapped) || (snapVer && !verSnapped)) {
                    Utils.vibrate(LiteClipActivity.this);
                }

                // 更新吸附状态
                horSnapped = snapHor;
                verSnapped = snapVer;

                // 应用旋转角度
                applyAngle(angle);

                // false is returned whenever either axis rewrote the rect.
                return canMove;
            }

            @Override
            public void onTouchUp() {
                // 松手时关闭参考线显示
                binding.dblView.drawHorLine(false);
                binding.dblView.drawVerLine(false);

                // The draft step is saved once, at release.
                applyEditStep(1);
            }

            @Override
            public void onDelete() {
            }

            @Override
            public void onClick(float x, float y) {
            }

            @Override
            public boolean onPointFChange(ArrayList pointFList, float angle) {
                return false;
            }
        });

    }

    /**
     * 应用场景的形状和角度
     */
    private void applyShowRect(MediaObject mediaObject) {
        // Only rect-placed media set the drag frame here; corner-point media only get the morph
        // flag.
        int containerWidth = binding.linearContainer.getWidth();
        int containerHeight = binding.linearContainer.getHeight();


        if (mediaObject.isShowByRectF()) {
            RectF normalizedRect = MediaAnimHandler.computeShowRect(mediaObject, containerWidth, containerHeight);

            // An empty computed rect falls back to the full frame (0,0)-(1,1), which is also
            // written back to the media.
            if (normalizedRect.isEmpty()) {
                normalizedRect = new RectF(0, 0, 1, 1);
                mediaObject.setShowRectF(normalizedRect);
                mediaObject.refresh();
            } else {
                RectF mediaRect = mediaObject.getShowRectF();
                // A stored non-empty rect on the media takes precedence over the computed one.
                if (mediaRect != null && !mediaRect.isEmpty()) {
                    normalizedRect = mediaRect;
                }
            }

            RectF drawRect = new RectF(
                    normalizedRect.left * containerWidth,
                    normalizedRect.top * containerHeight,
                    normalizedRect.right * containerWidth,
                    normalizedRect.bottom * containerHeight
            );

            // The angle is negated for the drag view, mirroring the negation in applyAngle.
            binding.dragMedia.setData(drawRect, -mediaObject.getShowAngle());
        }
        if (mediaObject.getTag() != null) {
            // The tag is cast to VideoOb, so any non-null tag must be one.
            binding.dragMedia.setImportMorph(((VideoOb) mediaObject.getTag()).isImportMorph());
        }

    }

    /**
     * 设置点击事件监听器
     */
    private void initClickListeners() {
        // Once playback starts from the full-screen button, the overlay hides itself after 5000
        // ms.
        binding.btnFullPlay.setOnClickListener(v -> {
            togglePlayback();
            if (isPlaying()) {
                handler.removeMessages(msgHidePrompt);
                handler.sendEmptyMessageDelayed(msgHidePrompt, 5000);
            }
        });

        binding.btnFull.setOnClickListener(v -> {
            toggleFullScreen();
            // Leaving or entering full screen cancels any pending overlay hide.
            handler.removeMessages(msgHidePrompt);
        });

        binding.sbTime.setHidePrompt();
        binding.sbTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private boolean wasPlaying;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The progress is mapped linearly onto the duration. With max 1000, progress
                    // 250 and duration 8000, the seek goes to 2000 ms.
                    int position = (int) (progress * 1.0f / binding.sbTime.getMax() *
                            LiteClipActivity.this.duration);
                    seekTo(position);
                    // The label shows seekPosition, i.e. the value after seekTo's clamp.
                    binding.tvCurrentTime.setText(formatTime(seekPosition));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback state is remembered at touch-down, so releasing resumes only what was
                // playing before.
                wasPlaying = isPlaying();
                onVideoPause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (wasPlaying) {
                    onVideoStart();
                }
                // The auto-hide is re-armed only if playback actually resumed.
                if (isPlaying()) {
                    handler.removeMessages(msgHidePrompt);
                    handler.sendEmptyMessageDelayed(msgHidePrompt, 5000);
                }
            }
        });

        binding.llFullScreen.setOnClickListener(v -> {
            // While playing, a tap hides the overlay; while paused, it stays shown. A hidden
            // overlay is always shown again.
            if (binding.rlFuScreen.getVisibility() == View.VISIBLE) {
                if (isPlaying()) {
                    binding.rlFuScreen.setVisibility(View.GONE);
                }
            } else {
                binding.rlFuScreen.setVisibility(View.VISIBLE);
                if (isPlaying()) {
                    handler.removeMessages(msgHidePrompt);
                    handler.sendEmptyMessageDelayed(msgHidePrompt, 5000);
                }
            }
        });
    }


    /**
     * 初始化各种Handler和管理器
     */
    private void initDataHandlers() {
        // Must run before the timeline views are wired: the layout and both handlers are used
        // there.
        dataGroupLayout = findViewCast(R.id.ll_data_group);

        // The undo and redo buttons are handed to the data handler.
        editDataHandler = new EditDataHandler(this, findViewCast(R.id.btn_undo), findViewCast(R.id.btn_reduction));
        editDataHandler.setListener(new LiteClipChangeListener(this));

        editDragHandler = new EditDragHandler(this, this, findViewCast(R.id.ll_input), false);
    }

    /**
     * 初始化时间轴相关视图
     */
    private void initTimelineViews() {
        thumbScrollView = findViewCast(R.id.hsv_timeline);
        timelineLayout = findViewCast(R.id.rl_timeline);
        timelineView = findViewCast(R.id.timeline);
        centerLineView = findViewCast(R.id.center_line);
        thumbNailLineGroup = findViewCast(R.id.thumbnail_line);
        dataTimeLineView = findViewCast(R.id.dataline);
        dataGroupView = findViewCast(R.id.data_group);

        // The data-group layout starts hidden, which is the main-menu state.
        dataGroupLayout.setVisibility(View.GONE);

        audioView.setParamHandler(editDataHandler);
        audioLineView.setParamHandler(editDataHandler);

        dataTimeLineView.setParamHandler(editDataHandler);
        minDuration = 0;
        // On first call duration is still 0, so every track is exactly one screen wide until
        // refreshDuration reports the real length.
        updateTimelineWidths(this.duration);

        dataTimeLineView.setListener(new DataTimeLineView.OnDataTimeLineListener() {
            @Override
            public void onClick() {
                hideEditMenu();
            }

            @Override
            public void onClickPIP(TimeDataInfo timeData) {

            }

            @Override
            public ThumbHorizontalScrollView getScroll() {
                return thumbScrollView;
            }

            @Override
            public int getCurrentPosition() {
                return LiteClipActivity.this.getCurrentPosition();
            }
        });

        // The strip receives the shared sceneList instance and lite mode.
        thumbNailLineGroup.setSceneList(sceneList);

        thumbNailLineGroup.setLite(true);

        audioView.setListener(new AudioView.OnAudioListener() {
            @Override
            public void onClick() {
                showAudioEditMenu();
            }

            @Override
            public void onDown() {
                onVideoPause();
            }

            @Override
            public ThumbHorizontalScrollView getScroll() {
                return thumbScrollView;
            }

            @Override
            public void registerPositionListener(PreviewPositionListener listener) {
                LiteClipActivity.this.registerPositionListener(listener);
            }

            @Override
            public void unregisterPositionListener(PreviewPositionListener listener) {
                LiteClipActivity.this.unregisterPositionListener(listener);
            }
        });

        // Tapping the center line opens the media picker unless a fragment menu is showing. The
        // last argument is 99 minus the clip count, e.g. 94 with five clips.
        centerLineView.setListener(() -> {
            if (findViewCast(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                return;
            }
            onVideoPause();
            activityHelper.selectMedia(this, uiConfiguration, getSceneNum(), 99 - sceneList.size());
        });

        thumbScrollView.setScrollViewListener(new ScrollViewListener() {
            private int lastScrollX = 0;

            @Override
            public void onScrollChanged(int scrollX, boolean isInner, boolean sideScroll) {
                // Repeated reports of the same offset are dropped unless they come from a side
                // scroll.
                if (lastScrollX == scrollX && !sideScroll) {
                    return;
                }
                lastScrollX = scrollX;
                // The offset is still recorded while canSave is false, so the first callback after
                // re-enabling is not mistaken for a duplicate.
                if (!canSave) {
                    return;
                }
                // An inner scroll (user drag) pauses playback and leaves edit mode; other scrolls
                // are reported to AnalyzerManager.
                if (isInner) {
                    setEditMode(false);
                    onVideoPause();
                } else {
                    AnalyzerManager.getInstance().seekScroll(sideScroll);
                }
                int time = thumbScrollView.getProgress();
                // Seeks follow the scroll only when paused and no seek is pending. During
                // playback, or when a pending seek is consumed, the flag is just cleared.
                if (!isPlaying() && !seekPending) {
                    if (null != handler) {
                        handler.removeCallbacks(showHintTask);
                    }
                    // For side scrolls the hint is shown after 50 ms unless a new scroll cancels
                    // it first. Plain scrolls hide it immediately.
                    if (sideScroll) {
                        if (null != handler) {
                            handler.postDelayed(showHintTask, 50);
                        }
                        seekTo(time);
                    } else {
                        seekTo(time);
                        hideHintLabel();
                    }
                    startPictureLoad(sideScroll);
                } else {
                    seekPending = false;
                }
                // While paused, the label follows the scroll offset.
                if (!isPlaying()) {
                    updateTimeLabel(time);
                }
            }
        });

        thumbScrollView.setGestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A single tap on the timeline pauses and returns to the main menu.
                onVideoPause();
                hideEditMenu();
                return false;
            }
        });

        EditZoomRelativeLayout editThumb = findViewCast(R.id.rl_thumbnail);
        editThumb.setListener(new EditZoomRelativeLayout.OnZoomListener() {
            private float downScale = 1;
            private int downPosition = 0;
            private TimeDataInfo downData;

            @Override
            public void onSingleDown() {

            }

            @Override
            public void onDown() {
                onVideoPause();

                // The scale, playhead and selected data at touch-down are the base for the whole
                // pinch.
                downScale = EditValueUtils.scale;
                downPosition = getCurrentPosition();
                downData = dataGroupView.getCurrentData();
            }


            @Override
            public void onUp() {
                // Ends any reordering drag and shows the strip handles again.
                thumbNailLineGroup.sortEnd();
                thumbNailLineGroup.setHideHandle(false);
            }

            @Override
            public void onZoom(double zoom) {
                // The new scale is downScale times the pinch factor, clamped to 0.1..15. With
                // downScale 2, a factor of 3 gives 6 and a factor of 10 gives 15.
                EditValueUtils.setScale(Math.max(0.1f, Math.min(15.0f, (float) (downScale * zoom))));
                thumbNailLineGroup.zoomChange();
                updateTimelineWidths(duration);
                // The playhead from touch-down is scrolled back under the center line after each
                // zoom step.
                seekAndScroll(downPosition);
                refreshTimeline(false);
            }
        });


        thumbNailLineGroup.setListener(new LiteClipThumbListener(this));

        dataGroupView.setListener(new DataGroupView.OnThumbNailListener() {
            @Override
            public int getCurrentPosition() {
                return LiteClipActivity.this.getCurrentPosition();
            }

            @Override
            public ThumbHorizontalScrollView getScroll() {
                return thumbScrollView;
            }

            @Override
            public void changeWidth(int duration) {
                // The same width formula as updateTimelineWidths, applied to the layout only:
                // seconds divided by scale times iconWidth, plus one screen width.
                int width = (int) Math.ceil(Utils.intMillisToSeconds(duration) / EditValueUtils.scale * EditValueUtils.iconWidth);
                width += CoreUtils.getMetrics(LiteClipActivity.this).widthPixels;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dataGroupLayout.getLayoutParams();
                params.width = width;
                dataGroupLayout.setLayoutParams(params);
            }

            @Override
            public void onSeekTo(int position, boolean scroll) {
                if (scroll) {
                    seekAndScroll(position);
                } else {
                    seekTo(position);
                }

                startPictureLoad(true);
            }

            @Override
            public void onMaxTime(int duration) {
                // Remembered so later width updates keep the stretched length until showEditMenu
                // resets it.
                minDuration = duration;
                updateTimelineWidths(duration);
            }

            @Override
            public void maxLevel(boolean level) {
                centerLineView.setLevel(level);
            }

            @Override
            public void onIndex(int timelineType, int data, int subData) {
                int displayMode = LiteClipActivity.this.editDataHandler.getDisplayMode();
                // With an item selected, the fragment gets the display mode and the item code. In
                // display mode 4 the audio menu layout is switched first for codes 32 and 34.
                if (timelineType != -1) {// 选中数据
                    TimeDataInfo timeData = dataGroupView.getCurrentData();
                    if (timeData == null) {
                        return;
                    }
                    if (displayMode == 4) {
                        editMenuFragment.layoutAudioMenu(data == 32 || data == 34);
                    }
                    editMenuFragment.onMenuResult(displayMode, data);
                } else {// 未选中数据
                    // With nothing selected, the data line is deselected and the fragment is sent
                    // the plain mode code.
                    dataTimeLineView.setIndex(-1);
                    editMenuFragment.dispatchMenuCode(displayMode);
                }
            }

            @Override
            public void onFastMove() {
                // The time is derived from the scroll offset instead of the player, so the label
                // moves during a fling before any seek lands.
                int scrollX = Utils.floatToMillis(thumbScrollView.getScrollX() * 1.0f / EditValueUtils.iconWidth * EditValueUtils.scale);
                String time = LiteClipActivity.this.formatTime(scrollX);
                time = time + "/" + LiteClipActivity.this.formatTime(LiteClipActivity.this.duration);
                binding.tvProgress.setText(time);
            }

            @Override
            public void onUp(int timelineType) {
                int mode = LiteClipActivity.this.editDataHandler.getDisplayMode();
                int position = getCurrentPosition();
                // After a drag on an item, display mode 4 rebuilds the preview through
                // rebuildPreview(false, ...), which takes the light resume path. Other modes
                // refresh the mode through editDataHandler.
                updateTimeLabel(position);
                if (timelineType >= 0) {
                    if (mode == 4) {
                        rebuildPreview(false, timelineType);
                    } else {
                        LiteClipActivity.this.editDataHandler.refreshCurrentMode(timelineType);
                    }
                }
            }

            @Override
            public void onEdit(final TimeDataInfo timeData) {
            }

            @Override
            public void saveDraft(int timelineType) {
                // The timeline type passed in is used as the draft-save mode.
                applyEditStep(timelineType);
            }

            @Override
            public void saveStep(int timelineType) {
                LiteClipActivity.this.editDataHandler.recordAdjustUndo(timelineType);
            }

            @Override
            public void onHandle(boolean handle) {
            }

            @Override
            public void setIndex(int index) {
                // Deselecting in the data group also clears the sticker frame selection.
                if (index == -1) {
                    editDragHandler.clearSelection();
                }
            }

            @Override
            public int getDuration() {
                return LiteClipActivity.this.duration;
            }

            @Override
            public List getSceneList() {
                return sceneList;
            }

            @Override
            public void onChangeTrim(boolean trim) {
                dataTimeLineView.invalidate();
            }

            @Override
            public int getXiaoBtnH() {
                return 0;
            }

            @Override
            public VirtualVideo getEditorVideo() {
                return virtualVideo;
            }

            @Override
            public void onChangeLevel() {

                    // Redraws the preview when the layer order of items changes.
                    binding.vvpVideo.refresh();

            }
        });
    }

    /**
     * 初始化播放器
     */
    private void initPlayer() {
        // Created here with PIP mode enabled; buildPreview only creates one itself if this is
        // missing.
        virtualVideo = new VirtualVideo();
        virtualVideo.enablePIPMode(true);

        binding.vvpVideo.setOnPlaybackListener(new LiteClipPlayerListener(this));

        // A completed seek cancels the pending hint and hides any visible one.
        binding.vvpVideo.setOnSeekCompleteListener(position -> {
            handler.removeCallbacks(showHintTask);
            hideHintLabel();
        });
    }

    /**
     * 核心初始化方法
     */
    private void init() {
        // The loading dialog stays up until a later dismiss2, e.g. from the resume path of
        // buildPreview or the reset-loading message.
        showLoading();
        initDataHandlers();
        editMenuHandler = new LiteEditMenuHandler(this, findViewCast(R.id.ll_root), editDataHandler, getSupportFragmentManager(), new LiteEditMenuHandler.OnMenuHandleListener() {
            @Override
            public TimeDataInfo getTimeData() {
                return dataGroupView.getCurrentData();
            }

            @Override
            public boolean hasSelection() {
                // Adding is refused near the end. The margin is min(duration/20, 500) ms: for 6000
                // ms it is 300, so a playhead past 5700 is rejected; for 20000 ms it is 500.
                if (Math.max(getCurrentPosition(), 0) > duration - Math.min(duration / 20, 500)) {
                    showToast(R.string.add_failed);
                    return false;
                }
                return true;
            }

            @Override
            public void finishEditing() {
                hideEditMenu();
            }

            @Override
            public void pausePlayback() {
                // Rotates the selected clip by 90 degrees, records undo and mirrors the angle in
                // the drag view with the opposite sign.
                if (selectedIndex >= 0 && selectedIndex < sceneList.size()) {
                    editDataHandler.recordUndo(getString(R.string.edit_menu_rotate));
                    Scene scene = (Scene) sceneList.get(selectedIndex);
                    MediaObject mediaObject = scene.getAllMedia().get(0);
                    mediaObject.setShowAngle(mediaObject.getShowAngle() + 90);
                    mediaObject.refresh();
                    binding.dragMedia.setAngle(-mediaObject.getShowAngle());

                    ExtSceneParam param;
                    Object tag = scene.getTag();
                    if (tag instanceof ExtSceneParam) {
                        param = (ExtSceneParam) tag;
                        MediaObject background = scene.getBackground();
                        if (-1 != param.getBgBlur() && null != background) {
                            // A blurred background takes the clip's angle, and the scene is
                            // pushed to the video again.
                            background.setShowAngle(mediaObject.getShowAngle());
                            virtualVideo.updateScene(scene);
                        }
                    } else {
                        param = new ExtSceneParam();
                        scene.setTag(param);
                    }
                    // The cumulative angle is stored on the scene param, so it survives a draft
                    // save.
                    param.setAngle(mediaObject.getShowAngle());

                    applyEditStep(1);

                    setPreviewVisible(true);
                }
            }

            @Override
            public void redo() {
                // Delegates to splitCurrentClip.
                splitCurrentClip();
            }

            @Override
            public void undo() {
                // Blocked while the drag view has its size locked.
                if (binding.dragMedia.isLockSize()) {
                    showMessage(getString(R.string.locking_size_prompt));
                    return;
                }

                Scene currentScene = getCurrentScene();

                // Opens the crop/rotate/mirror screen with request code 606, handled by
                // handleCropResult. The offset passed is the playhead position within the current
                // clip, in seconds.
                CropRotateMirrorActivity.launchWithProgress(LiteClipActivity.this, currentScene,
                        Utils.intMillisToSeconds(getCurrentPosition() - getSceneTimeRange(selectedIndex)[0]),
                        binding.dragMedia.isLockAngle(), 606);
            }

            @Override
            public void unlockTimeline() {
                // The morph flag is taken again from the clip's VideoOb.
                binding.dragMedia.setMorphEnabled(false);
                if (getCurrentScene().getAllMedia().get(0).getTag() != null) {
                    binding.dragMedia.setImportMorph(((VideoOb) getCurrentScene().getAllMedia().get(0).getTag()).isImportMorph());
                }

                // A pending fragment state wins: the preview is hidden, the stored display mode is
                // restored and all track selections are cleared.
                if (editMenuFragment.hasPendingState()) {
                    setPreviewVisible(false);
                    editDataHandler.setDisplayMode(editMenuFragment.restorePendingState());
                    dataGroupView.setIndex(-1);
                    thumbNailLineGroup.setIndex(-1);
                    dataTimeLineView.setIndex(-1);
                    return;
                }

                // In display mode 1 the selections are kept, since that mode edits the selected
                // clip.
                if (editDataHandler.getDisplayMode() != 1) {
                    dataGroupView.setIndex(-1);
                    thumbNailLineGroup.setIndex(-1);
                    dataTimeLineView.setIndex(-1);
                }
            }

            @Override
            public void setTimelineLocked(boolean flipHorizontal) {
                if (selectedIndex >= 0 && selectedIndex < sceneList.size()) {
                    editDataHandler.recordUndo(getString(flipHorizontal ? R.string.mirror_hor :
                            R.string.mirror_ver));
                    Scene scene = (Scene) sceneList.get(selectedIndex);
                    MediaObject mediaObject = scene.getAllMedia().get(0);
                    // A clip turned roughly 90 or 270 degrees has its axes swapped on screen, so
                    // the requested direction is inverted.
                    flipHorizontal = isRotatedSideways(mediaObject) ? !flipHorizontal : flipHorizontal;
                    // Each branch toggles one axis in the combined flip state. A horizontal toggle
                    // maps NONE to HORIZONTAL, HORIZONTAL to NONE, VERTICAL to VERTICAL_HORIZONTAL
                    // and VERTICAL_HORIZONTAL to VERTICAL.
                    if (flipHorizontal) {
                        if (FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL == mediaObject.getFlipType()) {
                            mediaObject.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
                        } else if (FlipType.FLIP_TYPE_HORIZONTAL == mediaObject.getFlipType()) {
                            mediaObject.setFlipType(FlipType.FLIP_TYPE_NONE);
                        } else if (FlipType.FLIP_TYPE_VERTICAL == mediaObject.getFlipType()) {
                            mediaObject.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
                        } else {
                            mediaObject.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
                        }
                    } else {
                        if (FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL == mediaObject.getFlipType()) {
                            mediaObject.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
                        } else if (FlipType.FLIP_TYPE_VERTICAL == mediaObject.getFlipType()) {
                            mediaObject.setFlipType(FlipType.FLIP_TYPE_NONE);
                        } else if (FlipType.FLIP_TYPE_HORIZONTAL == mediaObject.getFlipType()) {
                            mediaObject.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
                        } else {
                            mediaObject.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
                        }
                    }
                    Object tag = scene.getTag();
                    if (tag instanceof ExtSceneParam) {
                        ExtSceneParam previousParam = (ExtSceneParam) tag;
                        MediaObject background = scene.getBackground();
                        // A blurred backdrop gets the same flip, and the scene is pushed to the
                        // video again.
                        if (-1 != previousParam.getBgBlur() && null != background) {
                            background.setFlipType(mediaObject.getFlipType());
                            virtualVideo.updateScene(scene);
                        }
                    }
                    mediaObject.refresh();
                    applyEditStep(1);
                }
            }

            @Override
            public void splitClip() {
                // Toggles the clip's sound: a positive mix factor is muted to 0, otherwise the
                // level stored in VideoOb is restored (100 if it was 0) and the project mute is
                // cleared.
                if (selectedIndex >= 0 && selectedIndex < sceneList.size()) {
                    recordEditStep(getString(R.string.prompt_adjust_volume), 1);
                    MediaObject mediaObject = ((Scene) sceneList.get(selectedIndex)).getAllMedia().get(0);
                    VideoOb videoOb = (VideoOb) mediaObject.getTag();
                    // Untagged media get a VideoOb first, so the stored level has somewhere to
                    // live.
                    if (videoOb == null) {
                        videoOb = VideoOb.createVideoOb(mediaObject.getMediaPath());
                        mediaObject.setTag(videoOb);
                    }
                    if (mediaObject.getMixFactor() > 0) {
                        mediaObject.setMixFactor(0);
                        editDataHandler.setVolume(0);
                    } else {
                        if (videoOb.getMixFactor() == 0) {
                            videoOb.setMixFactor(100);
                        }
                        mediaObject.setMixFactor(videoOb.getMixFactor());
                        editDataHandler.setVolume(100);
                        editDataHandler.setMediaMute(false);
                    }
                    refreshSound();
                    applyEditStep(1);
                    if (editMenuFragment != null) {
                        editMenuFragment.updateVolumeDisplay();
                    }
                }
            }

            @Override
            public Object getCurrent() {
                TimeDataInfo<Object> timeData = dataGroupView.getCurrentData();
                return timeData == null ? null : timeData.getData();
            }

            private boolean isRotatedSideways(MediaObject mediaObject) {
                int angle = mediaObject.getShowAngle();
                angle %= 360;
                // The test is inclusive at 45 degrees either side. An angle of 450 reduces to 90
                // (true), 135 is exactly 45 away (true), and 180 gives false.
                if (Math.abs(angle - 90) <= 45 || Math.abs(angle - 270) <= 45) {
                    return true;
                }
                return false;
            }

            @Override
            public void refreshTimeline() {
            }

            @Override
            public void onCopy() {
                TimeDataInfo<Object> timeData = dataGroupView.getCurrentData();
                if (timeData == null) {
                    showToast(R.string.unknown_mistake);
                    return;
                }
                // The item copies itself within the duration; a false result shows an error and
                // leaves the mode untouched.
                if (!timeData.onCopy(duration)) {
                    showToast(R.string.error_copy_no);
                    return;
                }
                editDataHandler.refreshCurrentMode(getCurrentPosition());
            }

            @Override
            public void onDelete() {
                // A positive result from the data group is passed to the fragment as the new menu
                // state.
                int delete = dataGroupView.delete();
                if (delete > 0) {
                    editMenuFragment.setMenuState(delete);
                }
            }
        });
        // The fragment is only available after the menu handler has been created above.
        editMenuFragment = editMenuHandler.getMenuFragment();
        editActivityHelperInit();

    }

    private void editActivityHelperInit() {

        // Runs after init has built the data handlers.
        activityHelper = new EditActivityHelper(this);
        contentView = findViewCast(android.R.id.content);

        previewSize = new BaseVirtual.Size(0, 0);

        // Shared caches and pools are initialized here and released in onDestroy.
        ThumbNailCache.getInstance().init(PathUtils.getThumbnailDir());
        ThumbNailPIPDownUtils.getInstance().init(this);
        EditThreadPoolUtils.getInstance().init();
        DraftManager.getInstance().setListener(new LiteClipDraftListener(this));

        // Draft loading runs on DraftManager's executor at priority 1. Only the view work is
        // posted back to the main thread.
        DraftManager.getInstance().execute(new RunnablePriority(1, () -> {
            ShortVideoInfoImp shortVideoInfo = loadDraftFromIntent();
            if (null != shortVideoInfo) {
                shortVideoInfo.setExtDraftType(2);
            }

            // Step mode 1 is what exitEditor checks to restore the snapshot instead of saving.
            editViewModel.setStepMode(1);
            // The draft (possibly null when no id was given) becomes DraftManager's current
            // project.
            DraftManager.getInstance().setShortInfo(shortVideoInfo);

            runOnUiThread(() -> {
                // The order matters: audio views before the timeline views that use them, the
                // player before the first build, and the VideoOb tags before the build.
                initAudioViews();
                initPlayer();
                initTimelineViews();
                initEditDragListeners();

                computePreviewSize();
                updatePreviewAspect();
                for (Scene scene : (List<Scene>) sceneList) {
                    ensureVideoTag(scene.getAllMedia().get(0), 0, null);
                }
                initClickListeners();
                // Posted so hiding (and its reset) runs after the drag view has been laid out.
                binding.dragMedia.post(() -> setPreviewVisible(false));
                // The first build starts at time 0 and clears needBuild.
                buildPreview(false, 0);
                refreshSound();

            });
        }));
    }

    /**
     * 检查当前选择是否有效
     */
    private boolean isSelectionInvalid() {
        // Syncs selectedIndex from the thumbnail strip before checking the range, so it changes
        // the selection as a side effect.
        setSelectedIndex(thumbNailLineGroup.getIndex());
        return selectedIndex < 0 || selectedIndex >= sceneList.size();
    }

    /**
     * 构建预览
     */
    private void buildPreview(boolean resume, float timeMs) {
        // Every call returns here once needBuild is false, including the resume path.
        if (!needBuild) {
            return;
        }
        if (null == virtualVideo) {
            virtualVideo = new VirtualVideo();
        }
        if (resume) {
            onVideoPause();
            // The resume path keeps the built scenes and only reloads preview data (mode 2) and
            // music, then closes the loading dialog.
            DataManager.loadPreview(virtualVideo, editDataHandler, 2, false);
            virtualVideo.updateMusic(binding.vvpVideo);
            dismiss2();
        } else {
            BaseVirtualView player = binding.vvpVideo;
            if (player == null) {
                dismiss2();
                return;
            }

            // A full build resets both the player and the video, re-adds all scenes and builds at
            // timeMs seconds.
            player.setBackgroundColor(Color.BLACK);
            applyPreviewAspectRatio();
            binding.vvpVideo.reset();
            virtualVideo.reset();
            loadScenesToVideo(virtualVideo, false);

            // Cleared before building, so a rebuild requested during the build is ignored.
            needBuild = false;
            try {
                virtualVideo.build(binding.vvpVideo, timeMs);
            } catch (InvalidStateException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 调整工具栏按钮边距以适应多种分辨率
     */
    private void adjustToolbarMargins() {
        // Measuring with unspecified specs yields the button's natural width before layout.
        findViewCast(R.id.btn_split).measure(0, 0);
        int buttonWidth = findViewCast(R.id.btn_split).getMeasuredWidth();
        int screenWidth = CoreUtils.getMetrics(this).widthPixels;

        // 总共 7 个按钮
        final int buttonCount = 7;

        // 首尾固定边距 24px
        final int startEndMargin = 24;
        // Worked example: screen 1080 px and buttons 120 px wide leave 1080 − 48 − 840 = 192 px,
        // which divided by 7 gives a 27 px gap.
        final int totalHorizontalMargin = 2 * startEndMargin;

        // 剩余空间按按钮数量均分作为间隔
        int totalMargin = screenWidth - totalHorizontalMargin - buttonCount * buttonWidth;
        // The gap is computed from the fixed count of seven, not from the parent's child count.
        int gapBetweenButtons = totalMargin / buttonCount;

        ViewGroup parent = (ViewGroup) findViewCast(R.id.btn_split).getParent();
        if (parent == null || parent.getChildCount() == 0) return;

        // 设置首个按钮左边距为 24px
        View firstView = parent.getChildAt(0);
        LinearLayout.LayoutParams firstParams = (LinearLayout.LayoutParams) firstView.getLayoutParams();
        firstParams.setMargins(24, 0, 0, 0);
        firstView.setLayoutParams(firstParams);

        // 设置中间按钮左边距为 gapBetweenButtons
        for (int i = 1; i < parent.getChildCount() - 1; i++) {
            View view = parent.getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.setMargins(gapBetweenButtons, 0, 0, 0);
            view.setLayoutParams(params);
        }

        // 设置最后一个按钮右边距为 24px，避免紧贴屏幕边缘
        View lastView = parent.getChildAt(parent.getChildCount() - 1);
        LinearLayout.LayoutParams lastParams = (LinearLayout.LayoutParams) lastView.getLayoutParams();
        // The last button gets the gap on the left and 24 px on the right.
        lastParams.setMargins(gapBetweenButtons, 0, 24, 0);
        lastView.setLayoutParams(lastParams);
    }

    /**
     * 处理各种消息
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            // Closes the loading dialog, then fully reloads the preview.
            case msgResetLoading:
                dismiss2();
                reload(true);
                break;
            case msgHidePrompt:
                binding.rlFuScreen.setVisibility(View.GONE);
                break;
            case msgRefreshData:
                if (dataGroupLayout.getVisibility() == View.VISIBLE) {
                    TimeDataInfo data = dataGroupView.getCurrentData();
                    // The selected item's id is saved before the restart and restored afterwards;
                    // 0 is used when nothing was selected.
                    int id = data != null ? data.getId() : 0;

                    dataGroupView.start(editDataHandler, null);

                    dataGroupView.setSelectId(id);
                }

                break;
            case msgTrimAudio:
                trimSoundsToEnd();
                break;
        }
    }


    private void updatePlayerPosition(int position) {
        // Skipped before onCreate has created the view model.
        if (playerViewModel != null) {
            playerViewModel.notifyPosition(position);
        }
    }

    /**
     * 处理多媒体添加结果
     */
    private void handleMediaAddResult(int resultCode, Intent data) {
        // Either result code counts as success, provided the data is present.
        if ((resultCode == 512 || resultCode == RESULT_OK) && data != null) {

            editDataHandler.setEditMode(0);

            recordEditStep(getString(R.string.edit_menu_add_media), 36);

            ArrayList<MediaObject> mediaObjects = data.getParcelableArrayListExtra("extra_media_list");
            if (null != mediaObjects) {
                int extraDuration = 0;
                int mediaCount = mediaObjects.size();
                // New clips go right after the clip under the playhead, or at the end. With three
                // clips and the playhead in clip 1, the new clips take indices 2, 3 and so on.
                int currentIndex = getCurrentSceneIndex();
                int[] timeRange = getSceneTimeRange(currentIndex);
                int endTime = timeRange[1];
                int originDuration = this.duration;

                int insertIndex = currentIndex;
                if (currentIndex < 0 || currentIndex >= sceneList.size()) {
                    insertIndex = sceneList.size();
                }
                int originSize = sceneList.size();

                if (insertIndex == originSize) {
                    insertIndex -= 1;
                }
                ArrayList<Scene> sceneArrayList = new ArrayList<>();
                insertIndex = insertIndex + 1;
                for (int i = 0; i < mediaCount; i++) {
                    MediaObject mediaObject = mediaObjects.get(i);

                    // With the project muted, inserted media are muted too.
                    if (editDataHandler.isMediaMute()) {
                        mediaObject.setMixFactor(0);
                    }

                    Scene newScene = VirtualVideo.createScene();
                    newScene.addMedia(mediaObject);
                    configureSceneMedia(newScene);

                    sceneArrayList.add(newScene);
                    // The total inserted length is summed for applyEffects below.
                    extraDuration += Utils.floatToMillis(newScene.getDuration());

                    sceneList.add(insertIndex + i, newScene);
                    // The same flag and ExtPicInfo extra apply to every inserted media.
                    int isExtPic = data.getIntExtra("extra_media_objects_ext_isextpic", 0);
                    if (isExtPic == 1) {
                        ensureVideoTag(newScene.getAllMedia().get(0), isExtPic, (ExtPicInfo) data.getParcelableExtra("extra_ext_pic_info"));
                    } else {
                        ensureVideoTag(newScene.getAllMedia().get(0), isExtPic, null);
                    }
                }

                thumbNailLineGroup.addSceneList(sceneArrayList, insertIndex);
                // The start of the first inserted clip becomes the seek target.
                this.startPosition = getSceneTimeRange(insertIndex)[0];
                thumbNailLineGroup.startLoadPicture(1);

                // Effects are shifted using the end of the clip the new ones follow, the old
                // duration and the added length.
                editDataHandler.applyEffects(endTime, originDuration, extraDuration);
                handler.removeMessages(msgRefreshData);
                handler.sendEmptyMessage(msgRefreshData);
                hideEditMenu();

                applyEditStep(1);
                reload(true);

                // The seek is posted so it runs after the thumbnail strip has grown.
                thumbScrollView.post(() -> seekAndScroll(startPosition));
            }
        }

    }

    /**
     * 启动转场效果编辑
     */
    private void onTransition(int sceneIndex) {
        onVideoPause();
        // The last clip has no following clip, so there is nothing to transition into.
        if (sceneIndex + 1 >= sceneList.size()) {
            return;
        }
        this.transitionIndex = sceneIndex;
        Scene leftScene = (Scene) sceneList.get(sceneIndex);
        float rightSceneDuration = ((Scene) sceneList.get(sceneIndex+1)).getDuration();
        // Both clips must be at least 0.2 s long; a following clip with duration 0 skips that
        // check.
        if (leftScene.getDuration() < 0.2f || (0 != rightSceneDuration && rightSceneDuration < 0.2f)) {
            showMessage(getString(R.string.video_duration_too_short_to_transition, 0.2f));
        } else {
            editDataHandler.setDisplayMode(11);

            // The preview starts 500 ms before the cut.
            int startPosition = getSceneTimeRange(sceneIndex)[1] - 500;
            this.startPosition = startPosition;

            // Default length: half of min(left/2, right), capped at 5 s. With 4 s and 3 s clips,
            // min(2, 3) = 2, so the transition is 1 s.
            float transitionDuration = Math.min(5.0f, Math.min(leftScene.getDuration() / 2, rightSceneDuration) / 2);
            editMenuHandler.applyTransition(transitionDuration, leftScene.getTransition());
        }
    }

    /**
     * 显示音频编辑菜单
     */
    private void showAudioEditMenu() {
        // Enters display mode 4: the data group replaces the audio track and the menu row shrinks
        // to 30 percent of its height.
        editMenuFragment.setMenuState(2);
        editDataHandler.setDisplayMode(4);
        editMenuHandler.setMenuVisible(true);

        dataGroupView.setStartY();
        audioView.setVisibility(View.GONE);
        dataGroupLayout.setVisibility(View.VISIBLE);
        audioLineView.setVisibility(View.GONE);
        binding.llControl.setVisibility(View.GONE);

        dataGroupView.start(editDataHandler, null);
        setMenuHeight((int) (EditValueUtils.menuLineHeight * 0.3f), 1);

        thumbNailLineGroup.setIndex(-1);
    }


    /**
     * 是否可拖拽
     */
    @Override
    public boolean onClickOutside(float wx, float wy) {
        // Always false, so the frame listener treats every move as outside and clears the data
        // selection.
        return false;
    }

    /**
     * 可否切换到另一个视图
     */
    @Override
    public boolean canAddAt(int viewIndex) {
        return true;
    }

    /**
     * 设置编辑禁用状态
     */
    @Override
    public void setPreviewEnabled(boolean blocked) {
        // A true argument hides the drag preview; false shows it.
        binding.dragMedia.setVisibility(blocked ? View.GONE : View.VISIBLE);
    }

    /**
     * 获取转场索引
     */
    @Override
    public int getTransitionIndex() {
        return transitionIndex;
    }

    @Override
    public List getCollageList() {
        return editDataHandler.getCollages();
    }

    /**
     * 删除选中
     */
    private void deleteSelected() {
        // The sticker selection is cleared before the clip is deleted, then the duration is
        // re-read from the player.
        editDragHandler.clearSelection();
        deleteCurrentScene();
        refreshDuration();
    }

    /**
     * 切换全屏
     */
    private void toggleFullScreen() {
        // Playback is paused before the layout switches.
        onVideoPause();
        if (!fullScreen) {
            fullScreen = true;
            if (CoreUtils.hasIceCreamSandwich()) {
                contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
            binding.rlMenu.setVisibility(View.GONE);
            binding.titlebarLayout.setVisibility(View.GONE);
            binding.rlPlay.setVisibility(View.GONE);
            binding.llFullScreen.setVisibility(View.VISIBLE);
            // Landscape video requests sensor landscape (only if not already set); otherwise
            // portrait is requested.
            if (binding.vvpVideo.getVideoWidth() > binding.vvpVideo.getVideoHeight()) {
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            binding.tvTotalTime.setText(formatTime(duration));
            // The seek bar starts at the playhead. At 2000 of 8000 ms with max 1000, progress is
            // 250.
            binding.sbTime.setProgress((int) (getCurrentPosition() * 1.0f / this.duration * binding.sbTime.getMax()));
        } else {
            fullScreen = false;
            if (CoreUtils.hasIceCreamSandwich()) {
                contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            // Leaving full screen returns a landscape request to portrait.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            binding.rlMenu.setVisibility(View.VISIBLE);
            binding.titlebarLayout.setVisibility(View.VISIBLE);
            binding.rlPlay.setVisibility(View.VISIBLE);
            binding.llFullScreen.setVisibility(View.GONE);
        }
        // The preview is redrawn after the resize.
        binding.vvpVideo.refresh();
    }

    /**
     * 分割片段
     */
    private void splitCurrentClip() {
        int displayMode = editDataHandler.getDisplayMode();
        // In display mode 4 the selected data item is split instead of a clip. The playhead must
        // be at least 100 ms from both of its ends.
        if (displayMode == 4) {
            TimeDataInfo<Object> timeData = dataGroupView.getCurrentData();
            if (timeData != null) {
                if (timeData.getTimelineEnd() - getCurrentPosition() >= 100 && getCurrentPosition() - timeData.getTimelineStart() >= 100) {
                    editDragHandler.clearSelection();
                    recordEditStep(getString(R.string.edit_menu_split), timeData.getType());
                    if (!timeData.split()) {
                        // When the item refuses to split, the undo entry already recorded is
                        // checkpointed.
                        editDataHandler.checkpointUndo();
                    }
                } else {
                    showMessage(getString(R.string.error_split_no));
                }
            }
        } else {
            // The clip under the playhead becomes the selection.
            selectedIndex = findSceneIndexAt(getCurrentPosition());
            Scene scene = (Scene) sceneList.get(selectedIndex);
            int[] timeRange = getSceneTimeRange(selectedIndex);

            // Clip splitting needs a clip over 1 s and a playhead more than 100 ms from both of
            // its ends.
            if (scene.getDuration() > 1.0f && (getCurrentPosition() - timeRange[0]) > 100 && (timeRange[1] - getCurrentPosition()) > 100) {
                editDataHandler.recordUndo(getString(R.string.edit_menu_split));
                int duration = timeRange[1] - timeRange[0];
                // The split point is converted to source time. With the clip starting at 4000 ms,
                // the playhead at 5500 and speed 2, splitTime is 1.5 × 2 = 3.0 s.
                float splitTime = Utils.intMillisToSeconds(getCurrentPosition() - timeRange[0]) * (scene.getAllMedia().get(0).getSpeed());

                thumbNailLineGroup.setIndex(selectedIndex);

                Scene newScene = scene.copy();
                // The copy gets a new random identifier, so the two halves are distinct scenes.
                newScene.identifier = Utils.randomToken();
                MediaObject leftMediaObject = scene.getAllMedia().get(0);
                // The left half loses its outgoing transition; the copy on the right keeps it.
                scene.setTransition(null);
                MediaObject newLeftMediaObject = newScene.getAllMedia().get(0);
                // Images are split by intrinsic duration: a 3000 ms image split at 1.2 s becomes
                // 1.2 s and 1.8 s. Videos are split by trim range instead.
                if (leftMediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    leftMediaObject.setIntrinsicDuration(splitTime);
                    newLeftMediaObject.setIntrinsicDuration(Utils.intMillisToSeconds(duration) - splitTime);

                } else {
                    leftMediaObject.setTimeRange(leftMediaObject.getTrimStart(), splitTime + leftMediaObject.getTrimStart());
                    newLeftMediaObject.setTimeRange(newLeftMediaObject.getTrimStart() + splitTime, newLeftMediaObject.getTrimEnd());
                }

                Object tag = scene.getTag();
                if (tag instanceof ExtSceneParam) {

                    ExtSceneParam param = (ExtSceneParam) tag;
                    MediaObject background = scene.getBackground();
                    float blur = param.getBgBlur();
                    // A blurred backdrop is trimmed to the left half, and a muted copy trimmed to
                    // the right half is given to the new scene.
                    if (-1 != blur && null != background) {

                        background.setTimeRange(leftMediaObject.getTrimStart(), leftMediaObject.getTrimEnd());
                        ExtSceneParam newParam = (ExtSceneParam) newScene.getTag();
                        if (newParam == null) {
                            newParam = new ExtSceneParam();
                            newScene.setTag(newParam);
                        }
                        newParam.setBgBlur(blur);

                        MediaObject copy = background.copy();
                        copy.setTimeRange(newLeftMediaObject.getTrimStart(), newLeftMediaObject.getTrimEnd());
                        copy.setAudioMute(true);
                        newScene.setBackground(copy);
                    }
                }

                Transition preTransition = newScene.getTransition();
                if (preTransition != null) {
                    // The kept transition may be at most half of the new right half.
                    preTransition.setDuration(Math.min(preTransition.getDuration(), newScene.getDuration() / 2));
                    newScene.setTransition(preTransition);
                }

                // The previous clip's transition into the shortened left half is clamped to half
                // of that half.
                if (selectedIndex > 0) {
                    Scene lastScene = (Scene) sceneList.get(selectedIndex - 1);
                    Transition lastTr = lastScene.getTransition();
                    if (lastTr != null) {
                        lastTr.setDuration(Math.min(lastTr.getDuration(), scene.getDuration() / 2));
                        lastScene.setTransition(lastTr);
                    }
                }

                sceneList.set(selectedIndex, scene);
                sceneList.add(selectedIndex + 1, newScene);
                thumbNailLineGroup.split(scene, newScene, false);

                reload(true);
                applyEditStep(1);

                // The selection ends on the right half.
                setSelectedIndex(selectedIndex + 1);
                thumbNailLineGroup.setIndex(selectedIndex);
            } else {
                showMessage(getString(R.string.error_split_no));
            }

        }
    }

    /**
     * 播放时间定位到指定时间
     */
    private void seekTo(int milliSecond) {
        // The target is clamped to 0..duration−10. With 8000 ms, a seek to 9000 lands on 7990. A
        // duration of 0 always seeks to 0.
        milliSecond = Math.max(0, Math.min(milliSecond, this.duration - 10));
        this.seekPosition = milliSecond;
        if (binding.vvpVideo != null) {
            // The player takes seconds.
            binding.vvpVideo.seekTo(Utils.intMillisToSeconds(milliSecond));
        }
        this.seekPending = false;
    }

    /**
     * 处理裁剪旋转结果
     */
    private void handleCropResult(int resultCode, Intent data) {
        // Result of request 606 from the crop screen.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Scene newScene = (Scene) data.getParcelableExtra("intent_extra_scene");
        if (newScene != null) {
            MediaObject mediaObject = newScene.getAllMedia().get(0);

            float previewRatio = binding.vvpVideo.getPreviewAspectRatio();
            // The placement is carried over from the current scene onto the returned media before
            // it replaces the scene at selectedIndex.
            activityHelper.applySceneRect(getCurrentScene(), previewRatio, mediaObject);

            editDataHandler.recordUndo(getString(R.string.edit_menu_crop));
            sceneList.set(selectedIndex, newScene);
            thumbNailLineGroup.onChange(newScene, selectedIndex);
            hideEditMenu();
            reload(true);
            applyEditStep(1);
        }
    }

    /**
     * 保存草稿
     */
    private void saveDraft2() {
        // Shows the saving dialog and saves the whole draft. DraftManager reports the outcome to
        // the listener registered in editActivityHelperInit.
        draftSaving = true;
        showDialog(getString(R.string.isDrafting));
        DraftManager.getInstance().onSaveDraftAll();
    }

    /**
     * 放弃编辑：恢复快照或还原草稿后退出，失败时改为保存草稿
     */
    private void exitEditor() {
        // The exit flag carries the background result to onEnd.
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            private boolean exit;

            @Override
            public void onBackground() {
                ShortVideoInfoImp shortVideoInfo = DraftManager.getInstance().getShortVideoInfoImp();
                // In step mode 1 the project is reset to its snapshot. Exit happens only if that
                // succeeds; otherwise onEnd falls back to saving.
                if (editViewModel.getStepMode() == 1) {
                    exit = shortVideoInfo.reset2Snapshot();
                    if (exit) {
                        DraftManager.getInstance().onExit();
                    }
                    return;
                }
                ShortVideoInfoImp currentInfo = DraftManager.getInstance().getShortVideoInfoImp();
                // In other step modes the current project is saved and the screen always exits.
                editViewModel.saveToDraft(currentInfo);
                DraftManager.getInstance().onExit();
                exit = true;
            }

            @Override
            public void onEnd() {
                super.onEnd();
                if (exit) {
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }
                saveDraft2();
            }
        });
    }


    /**
     * 滚动到指定位置
     */
    private void scrollToPosition(int position) {
        // The label uses the clamped position, and the timeline scrolls to the matching x offset.
        int current = Math.max(0, Math.min(position, this.duration));
        updateTimeLabel(current);
        int scrollX = thumbScrollView.getScrollX(current);
        thumbScrollView.appScrollTo(scrollX, false);
        if (fullScreen) {
            // The full-screen seek bar uses the unclamped position.
            binding.sbTime.setProgress((int) (position * 1.0f / this.duration * binding.sbTime.getMax()));
        }
    }

    /**
     * 重建预览
     */
    private void rebuildPreview(boolean backup, int rectChange) {
        // backup=true makes buildPreview do a full rebuild; false takes the resume path. The
        // position is converted to seconds as the build start time.
        onVideoPause();
        buildPreview(!backup, Utils.intMillisToSeconds(rectChange));
    }

    private void applyEditStep(int mode) {
        // The mode is forwarded to editDataHandler.saveDraft.
        editDataHandler.saveDraft(mode);
    }

    /**
     * 将超出总时长的音乐、字幕、字幕模板、贴纸裁剪到结尾
     */
    public final void trimAllItemsToEnd() {
        // The end of the last clip is the cut-off. Sounds get both trim and line time cut;
        // captions and templates get their timeline cut; stickers get their end cut. Starts are
        // kept.
        int end = getSceneTimeRange(sceneList.size() - 1)[1];
        ArrayList soundList = editDataHandler.getAllSounds();
        int soundSize = soundList.size();
        for (int i = 0; i < soundSize; i++) {
            SoundInfo info = (SoundInfo) soundList.get(i);
            if (info.getEnd() > end) {
                info.setTrimTime(info.getStart(), end);
                info.setLineTime(info.getStart(), end);
            }
        }
        ArrayList wordList = editDataHandler.getWordList();
        int wordSize = wordList.size();
        for (int i = 0; i < wordSize; i++) {
            BaseTextTemplateInfo info = (WordInfoExt) wordList.get(i);
            if (info.getEnd() > end) {
                info.setTimeline(info.getStart(), end);
            }
        }
        ArrayList templateList = editDataHandler.getTemplates();
        int templateSize = templateList.size();
        for (int i = 0; i < templateSize; i++) {
            BaseTextTemplateInfo info = (WordTemplateInfo) templateList.get(i);
            if (info.getEnd() > end) {
                info.setTimeline(info.getStart(), end);
            }
        }
        ArrayList stickerList = editDataHandler.getStickers();
        int stickerSize = stickerList.size();
        for (int i = 0; i < stickerSize; i++) {
            StickerInfo info = (StickerInfo) stickerList.get(i);
            if (info.getEnd() > end) {
                info.setStart(info.getStart());
                info.setEnd(end);
            }
        }
    }


    /**
     * 获取场景列表
     */
    @Override
    public List getSceneList() {
        // Returns the live list, not a copy.
        return sceneList;
    }

    @Override
    public void selectScene(int currentIndex) {

    }

    /**
     * 播放
     */
    @Override
    public void onVideoStart() {
        // Within 100 ms of the end, play restarts from 0. With 8000 ms, a playhead at 7950 jumps
        // to 0 first.
        if (Math.abs(getCurrentPosition() - this.duration) < 100) {
            seekAndScroll(0);
        }
        binding.vvpVideo.start();
        binding.btnPlay.setImageResource(R.drawable.btn_edit_pause);
        if (fullScreen) {
            binding.btnFullPlay.setImageResource(R.drawable.btn_edit_pause);
        }
        // The play state is broadcast through the view model after starting.
        playerViewModel.notifyMuteChanged(isPlaying());
    }


    @Override
    public void setSpeedEnabled(boolean enabled) {
        setPreviewVisible(true);
    }

    /**
     * 获取当前场景
     */
    @Override
    public Scene getCurrentScene() {
        // Uses the cached index from getCurrentSceneIndex, so it can lag the playhead by up to 200
        // ms.
        int currentIndex = getCurrentSceneIndex();
        return (Scene) sceneList.get(currentIndex);
    }


    /**
     * 刷新预览
     */
    @Override
    public void reload(boolean pause) {
        // reload(true) leads to a full rebuild in buildPreview. reload(false)
        // leads to the lighter reload, which does not rebuild.
        rebuildPreview(pause, getCurrentPosition());
    }

    /**
     * 刷新数据轴或缩略图，区间有效时播放该区间，否则刷新时长
     */
    @Override
    public void refreshPlayer(boolean stream, int[] timeRangeArray) {
        onVideoPause();

        // A stream refresh updates the selected data item and broadcasts the position; otherwise
        // the thumbnail strip is refreshed.
        if (stream) {
            int index = dataGroupView.getIndex();
            dataGroupView.update(index);
            updatePlayerPosition(getCurrentPosition());
        } else {
            thumbNailLineGroup.refresh();
        }
        // A non-empty range is played as a plain range preview (start -1 leaves transitioning
        // false); otherwise only the duration is refreshed.
        if (timeRangeArray != null && timeRangeArray[0] < timeRangeArray[1]) {
            playRange(-1, timeRangeArray[0], timeRangeArray[1]);
        } else {
            refreshDuration();
        }
    }

    // === 公开Activity接口实现 ===

    @Override
    public void setPreviewAspectRatio(float speed) {

    }

    @Override
    public void onSpeedChanged() {
        // The strip is re-fed the list after a speed change and one data refresh is queued.
        thumbNailLineGroup.setSceneList(sceneList);
        handler.removeMessages(msgRefreshData);
        handler.sendEmptyMessage(msgRefreshData);
    }

    /**
     * 获取画面比例
     */
    @Override
    public float getEditDuration() {
        // Returns the project proportion; 0 means the preview follows the clips.
        return editDataHandler.getProportion();
    }

    /**
     * 获取当前范围
     */
    @Override
    public int[] getCurrentSceneRange() {
        // Recomputes the selection directly from the playhead, bypassing the 200 ms cache.
        selectedIndex = findSceneIndexAt(getCurrentPosition());
        return getSceneTimeRange(selectedIndex);
    }

    /**
     * 获取兼容列表
     */
    @Override
    public ArrayList getPermissionList() {
        // When both the device and the app target are at Upside Down Cake or later, no permissions
        // are requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && CoreUtils.getAppTargetApi() >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return new ArrayList();
        }
        return super.getPermissionList();
    }

    /**
     * 获取当前场景索引，带缓存机制
     */
    public int getCurrentSceneIndex() {
        // The lookup is cached for 200 ms unless the index is out of range. Two calls 100 ms apart
        // return the same index even if the playhead crossed a boundary.
        if (selectedIndex < 0 || selectedIndex >= sceneList.size() || System.currentTimeMillis() - lastPositionTime > 200) {
            int index = findSceneIndexAt(getCurrentPosition());
            lastPositionTime = System.currentTimeMillis();
            setSelectedIndex(index);
        }
        return selectedIndex;
    }

    /**
     * 开始初始化
     */
    @Override
    public void onPermissionGranted() {
        // Reached via requestAllPermissions in onCreate; all editor setup starts here.
        init();
    }

    @Override
    public LoadingDialog showDialog(String strMsg) {
        return showDialogWithListener(strMsg, null);
    }

    @Override
    public LoadingDialog showDialogWithListener(String strMsg, LoadingDialog.OnLoadingListener listener) {
        // The listener only takes effect when a new dialog is built; later calls reuse the open
        // dialog and only change its message.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(this)
                    .setCancelable(false).setListener(listener)
                    .setCanceledOnTouchOutside(false)
                    .create();
        }
        if (!loadingDialog.isShowing()) {
            // An exception from show is caught and printed, and the message is still set.
            try {
                loadingDialog.show();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        loadingDialog.setProgress(strMsg);
        return loadingDialog;
    }

    @Override
    public FrameLayout getContainer() {
        return binding.linearContainer;
    }

    /**
     * 获取当前播放位置
     */
    @Override
    public int getCurrentPosition() {
        // Converts the player's position to integer ms; 0 without a player view.
        return binding.vvpVideo != null ? Utils.floatToMillis(binding.vvpVideo.getCurrentPosition()) : 0;
    }

    /**
     * 获取时间轴总时长
     */
    @Override
    public int getDuration() {
        return duration;
    }

    /**
     * 获取编辑器引用
     */
    @Override
    public VirtualVideoView getEditor() {
        return binding.vvpVideo;
    }

    /**
     * 获取虚拟视频
     */
    @Override
    public VirtualVideo getEditorVideo() {
        return virtualVideo;
    }

    /**
     * 获取编辑数据处理器
     */
    @Override
    public EditDataHandler getParamHandler() {
        return editDataHandler;
    }


    /**
     * 获取场景数量
     */
    @Override
    public int getSceneNum() {
        return sceneList.size();
    }

    /**
     * 从指定位置开始播放
     */
    @Override
    public void playRange(int startPosition, int fromPosition, int toPosition) {
        onVideoPause();
        setEditMode(true);
        // A negative start marks a plain range; otherwise the start position is stored for the
        // transition preview.
        if (startPosition < 0) {
            this.transitioning = false;
        } else {
            transitioning = true;
            this.startPosition = startPosition;
        }
        // The range end is stored in transitionEndTime, where listener classes read it through
        // getTransitionEndTime.
        transitionEndTime = toPosition;
        seekTo(fromPosition);
        seekAndScroll(fromPosition);
        onVideoStart();
    }

    /**
     * 是否正在播放
     */
    @Override
    public boolean isPlaying() {
        return binding.vvpVideo.isPlaying();
    }

    /**
     * 文件变更回调
     */
    @Override
    public void onEffectApplied(int type, String path) {

    }

    /**
     * 更新静音状态
     */
    @Override
    public void refreshSound() {
        // The strip mirrors the project-wide mute flag.
        thumbNailLineGroup.setMute(editDataHandler.isMediaMute());
    }

    /**
     * 是否查看模式
     */
    @Override
    public boolean canEdit() {
        return !inEditMode;
    }

    /**
     * 编辑是否锁定
     */
    @Override
    public boolean isBindScene() {
        return false;
    }

    /**
     * ActivityResult处理（视频和图片多种操作结果处理）
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 601) {
            // Result code 113 relaunches the recorder with the same request code, so its result
            // comes back here.
            if (resultCode == 113) {// 录制
                SdkEntry.record(this, 601);
            } else {
                handleMediaAddResult(resultCode, data);
            }
        } else if (requestCode == 606) {
            handleCropResult(resultCode, data);
        } else if (requestCode == 616) {
            handleSelectResult(resultCode, data);
        }

    }

    @Override
    public void onClick(View v) {
        // The fast buttons jump 50 ms inside the start or end of the strip's selected clip. An
        // index of -1 is clamped to clip 0.
        int id = v.getId();
        if (id == R.id.btnFullScreen) {
            toggleFullScreen();

        } else if (id == R.id.btn_play) {
            togglePlayback();

        } else if (id == R.id.btn_fast_start) {
            onVideoPause();
            seekAndScroll(getSceneTimeRange(thumbNailLineGroup.getIndex())[0] + 50);
        } else if (id == R.id.btn_fast_end) {
            onVideoPause();
            seekAndScroll(getSceneTimeRange(thumbNailLineGroup.getIndex())[1] - 50);
        } else if (id == R.id.tvCancel) {
            exitEditor();
        } else if (id == R.id.tvSave) {
            saveDraft2();
        }
    }

    @Override
    public void onBackPressed() {
        // Back only unwinds the fragment menu (state 0 only), then the secondary menu, then full
        // screen. It never calls through to super here.
        if (findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
            if (editMenuHandler.getCurrentFragmentState() == 0) {
                onSure(false);
            }
        } else {
            if (findViewById(R.id.ll_menu).getVisibility() == View.VISIBLE) {
                editMenuHandler.resetMenuFragment();
            } else {
                if (fullScreen) {
                    toggleFullScreen();
                }
            }
        }
    }

    /**
     * Pauses and forces a fresh scene lookup before any menu action.
     */
    public void onClickMenu(View v) {
        int id = v.getId();
        onVideoPause();
        lastPositionTime = 0;
        if (id == R.id.btn_split) {
            splitCurrentClip();
        } else if (id == R.id.btn_speed) {
            // Speed, volume and edit share display mode 1 and differ only in the fragment menu
            // state.
            editDataHandler.setDisplayMode(1);
            editMenuHandler.setMenuVisible(true);
            editMenuFragment.setMenuState(51);

            binding.llControl.setVisibility(View.GONE);
        } else if (id == R.id.btn_volume) {
            editDataHandler.setDisplayMode(1);
            editMenuHandler.setMenuVisible(true);
            editMenuFragment.setMenuState(62);

            binding.llControl.setVisibility(View.GONE);
        } else if (id == R.id.btn_delete) {
            deleteSelected();
        } else if (id == R.id.btn_edit) {
            editDataHandler.setDisplayMode(1);
            findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);
            editMenuHandler.setMenuVisible(true);
            editMenuFragment.setMenuState(53);

            binding.llControl.setVisibility(View.GONE);
        } else if (id == R.id.btn_upside_down) {
            reverseCurrentClip();
        }
    }

    public void onLevelMenu(View v) {
        onVideoPause();
        int id = v.getId();
        // The tapped view's id is forwarded as the menu progress value.
        editMenuHandler.setMenuProgress(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TAG is set before the init check, so the early finish can still log with it.
        TAG = getClass().getSimpleName();
        // Without an initialised AlvaZa, the screen closes before any view is inflated.
        if (!AlvaZa.isInitialized()) {
            finish();
            return;
        }

        // Both view models are scoped to this activity.
        editViewModel = new ViewModelProvider(this).get(EditActivityViewModel.class);
        playerViewModel = new ViewModelProvider(this).get(PlayerViewModel.class);

        binding = VemultitrackLiteEditLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Setup continues asynchronously in onPermissionGranted.
        requestAllPermissions();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pending messages and runnables are removed before the handler is dropped, so nothing
        // posted earlier runs on a destroyed screen.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        if (binding != null) {
            binding.vvpVideo.cleanUp();
        }
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
        if (editMenuHandler != null) {
            editMenuHandler.release();
        }
        if (editDataHandler != null) {
            editDataHandler.clearAll();
        }
        if (editDragHandler != null) {
            editDragHandler.release();
        }
        // The shared zoom scale is reset so the next editor starts at 1.
        EditValueUtils.setScale(1f);

        if (binding != null && binding.dragMedia != null) {
            binding.dragMedia.recycler();
        }

        EditThreadPoolUtils.getInstance().release();

        ThumbNailCache.getInstance().release();
        ThumbNailDownUtils.getInstance().release();
        ThumbNailPIPDownUtils.getInstance().release();
        // DraftManager is told the editor is gone, after the caches and pools have been released.
        DraftManager.getInstance().onExit();
        if (thumbNailLineGroup != null) {

            thumbNailLineGroup.recycle();
        }

        if (dataGroupView != null) {

            dataGroupView.recycle();
        }

        if (audioView != null) {

            audioView.release();
        }

    }

    @Override
    public void onPause() {
        // Leaving the screen pauses playback, cancels the overlay auto-hide and frees the
        // thumbnail memory cache.
        super.onPause();
        onVideoPause();
        handler.removeMessages(msgHidePrompt);
        ThumbNailCache.getInstance().clearMemory();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Full screen re-applies the immersive flags and shows the overlay.
        if (fullScreen) {
            binding.rlFuScreen.setVisibility(View.VISIBLE);
            contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        if (in) {
            in = false;
            reload(true);
        }
        BaseVirtualView player = binding.vvpVideo;
        if (player != null) {
            player.refresh();
        }
    }

    @Override
    public void onSeekTo(int position, boolean scroll) {
        // A scrolling seek also resets the play icon when paused; a plain seek moves only the
        // player.
        if (scroll) {
            if (!isPlaying()) {
                binding.btnPlay.setImageResource(R.drawable.btn_edit_play);
            }
            seekAndScroll(position);
        } else {
            seekTo(position);
        }
        startPictureLoad(true);
    }


    @Override
    public void onSure(boolean crop) {
        // Confirming a menu re-enables scrolling and clears the listener-dirty flag.
        canSave = true;


        editDataHandler.setListenerDirty(false);

        GlideCacheUtil.getInstance().clearCache(this);
        hideEditMenuAnimated();
        int mode = editDataHandler.getDisplayMode();
        // Display mode 4 takes the light reload; mode 1 shows the drag preview and trims sounds
        // 100 ms later.
        if (mode == 4) {
            reload(false);
        } else if (mode == 1) {
            setPreviewVisible(true);
            handler.removeMessages(msgTrimAudio);
            handler.sendEmptyMessageDelayed(msgTrimAudio, 100);
            updatePlayerPosition(getCurrentPosition());
        }
        thumbNailLineGroup.setHideHandle(false);
        if (mode == 1) {
            if (editMenuFragment != null) {
                editMenuFragment.updateVolumeDisplay();
            }
            setMenuHeight(EditValueUtils.menuLineHeight, 0);
        }
        binding.vvpVideo.refresh();
        // The draft step is saved with the display mode active at confirmation.
        applyEditStep(mode);
    }

    @Override
    public void setEditEnabled(boolean ready) {
        canSave = ready;
    }

    @Override
    public void onVideoPause() {
        // Pausing also cancels the full-screen overlay auto-hide.
        binding.vvpVideo.pause();
        binding.btnPlay.setImageResource(R.drawable.btn_edit_play);
        if (fullScreen) {
            handler.removeMessages(msgHidePrompt);
            binding.btnFullPlay.setImageResource(R.drawable.btn_edit_play);
        }
        playerViewModel.notifyMuteChanged(isPlaying());
    }

    /**
     * End in ms of the range or transition preview that is playing.
     */
    int transitionEndTime = 0;

    /**
     * 应用转场效果
     */
    @Override
    public void setTransitionList(ArrayList transitionList) {
        // The list must not be empty. With several transitions, each clip's transition is clamped
        // against its own and the next clip's length, and the video is updated scene by scene.
        onVideoPause();
        transitionEndTime = 0;
        float lastDuration = 0;
        if (transitionList.size() > 1) {
            for (int i = 0; i < transitionList.size(); i++) {
                if (i >= sceneList.size()) {
                    break;
                }

                Transition transition = (Transition) transitionList.get(i);
                Scene currentScene = (Scene) sceneList.get(i);
                // Worked example: a 4 s clip whose transition asks for 2 s gets min(4/2, 2) = 2,
                // then the 3 s next clip caps it at 1.5.
                float maxDuration = lastDuration == 0 ? currentScene.getDuration() / 2 : currentScene.getDuration() - lastDuration;
                lastDuration = Math.min(maxDuration, transition.getDuration());
                if (i + 1 < sceneList.size()) {
                    Scene nextScene = (Scene) sceneList.get(i + 1);
                    maxDuration = nextScene.getDuration() / 2;
                    lastDuration = Math.min(lastDuration, maxDuration);
                }

                transition.setDuration(lastDuration);
                currentScene.setTransition((Transition) transitionList.get(i));
                virtualVideo.updateScene(currentScene);
                if (i == transitionIndex) {
                    transitionEndTime = Utils.floatToMillis(transition.getDuration());
                }
            }
        } else {
            Transition transition = (Transition) transitionList.get(0);
            // A single transition applies to transitionIndex, falling back to the clip under the
            // playhead after a forced lookup.
            if (transitionIndex < 0 || transitionIndex >= sceneList.size()) {
                lastPositionTime = 0;
                this.transitionIndex = getCurrentSceneIndex();
            }

            Scene scene = (Scene) sceneList.get(transitionIndex);
            transition.setDuration(Math.min(transition.getDuration(), scene.getDuration() / 2));
            scene.setTransition((Transition) transitionList.get(0));
            virtualVideo.updateScene(scene);
            transitionEndTime = Utils.floatToMillis(transition.getDuration());
        }
        // The preview window is twice the transition, at least 1500 ms, centered on the cut. A
        // 1000 ms transition at a cut at 5000 gives a 2000 ms window, start 4000, end 6050, and
        // startPosition 3950.
        transitionEndTime = Math.max(1500, transitionEndTime * 2);
        int startPosition = getSceneTimeRange(this.transitionIndex)[1] - transitionEndTime / 2;
        transitionEndTime += startPosition + 50;
        this.startPosition = startPosition - 50;
        // The window then plays in edit mode, starting from startPosition.
        transitioning = true;
        setEditMode(true);
        seekAndScroll(this.startPosition);
        onVideoStart();
    }

    /**
     * 显示加载
     */
    @Override
    public void showLoading() {
        // The message string comes from another module's resources.
        showDialog(getString(com.dalrivio.common.R.string.isloading));
    }

    /**
     * 隐藏加载
     */
    @Override
    public void dismiss2() {
        // The dialog is always dropped, so the next showDialog builds a new one. The shared
        // SysAlertDialog loading dialog is also cancelled.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
        SysAlertDialog.cancelLoadingDialog();
    }

    // === 接口实现 ===

    /**
     * 注册预览位置监听器
     */
    @Override
    public void registerPositionListener(PreviewPositionListener listener) {
        // Both methods do nothing before onCreate has created the view model.
        if (playerViewModel != null) {
            playerViewModel.addListener(listener);
        }
    }

    /**
     * 注销预览位置监听器
     */
    @Override
    public void unregisterPositionListener(PreviewPositionListener listener) {
        if (playerViewModel != null) {
            playerViewModel.removeListener(listener);
        }
    }

    /**
     * 选择时间轴项目
     */
    @Override
    public void selectDataById(int itemId) {
        // An id of -1 clears the data-group selection.
        dataGroupView.setSelectId(itemId);
    }

    /**
     * 刷新总时长
     */
    public void refreshDuration() {
        int playerDuration = Utils.floatToMillis(binding.vvpVideo.getDuration());
        // A zero player duration (nothing built yet) and an unchanged one are both ignored.
        // Otherwise the handler, track widths and label follow the new length.
        if (playerDuration != 0 && playerDuration != duration) {
            duration = playerDuration;
            editDataHandler.setDuration(playerDuration);
            updateTimelineWidths(duration);
            String timeText = formatTime(Math.max(0, Math.min(getCurrentPosition(), duration))) + "/" + formatTime(duration);

            binding.tvProgress.setText(timeText);
        }
    }

    @Override
    public void onDataChanged() {
        final int mode = editDataHandler.getDisplayMode();
        // With the data group shown, a selected sound has its mix points clipped, then the group
        // restarts keeping that item selected.
        if (dataGroupView != null && dataGroupLayout.getVisibility() == View.VISIBLE) {
            TimeDataInfo<Object> data = dataGroupView.getCurrentData();
            if (data != null) {
                Object mData = data.getData();
                if (mData instanceof SoundInfo) {
                    SoundInfo info = (SoundInfo) mData;
                    EditKeyframeHandler.clipSoundMixPoints(info);
                }
            }
            dataGroupView.start(editDataHandler, data);
            if (data != null) {
                dataGroupView.setSelectId(data.getId(), false);
            }
        } else if (mode == 1) {
            // In display mode 1 only the thumbnail strip rescales.
            thumbNailLineGroup.zoomChange();
        }

    }

    @Override
    public void onImageSelected(String prompt) {

    }

    @Override
    public ImageView getTipView() {
        return findViewCast(R.id.iv_graffiti);
    }

    @Override
    public void onSceneMediaChanged() {
        // Re-feeds and redraws the strip after a clip's media changed.
        thumbNailLineGroup.setSceneList(sceneList);
        thumbNailLineGroup.refresh();
    }

    /** The speed panel re-applies the project's theme over the new timing; the timeline follows it. */
    @Override
    public void onThemeEnd() {
        thumbNailLineGroup.setSceneList(sceneList);
        // reload(true) only rebuilds if needBuild has been set again.
        reload(true);
    }

    @Override
    public void onInterpolationApplied(boolean applied) {
        // The loading dialog is closed first. Success redraws the data group; otherwise the strip
        // is refreshed.
        dismiss2();
        if (applied) {
            dataGroupView.postInvalidate();
        } else {
            thumbNailLineGroup.refresh();
        }
    }

    @Override
    public void refreshPreview() {
        binding.vvpVideo.refresh();
    }

    @Override
    public int[] getTimeRange() {
        // The whole project, 0..duration ms.
        return new int[]{0, duration};
    }

    @Override
    public void setColorPicking(boolean picking) {
    }

    @Override
    public void refreshSound(boolean seek) {
    }

    @Override
    public void setLoopPlay(boolean loop) {
    }

    @Override
    public void updateIcon(int position, String text) {
    }

    @Override
    public void onTrackChanged() {
    }

    @Override
    public void onFilterRenamed(int id, String name) {
    }

    @Override
    public void refreshScene() {
    }

    @Override
    public void saveEffect() {
    }

    @Override
    public void applyAdjust(boolean cancel) {
    }

    // Accessors for the listener classes of this screen (LiteClipThumbListener, LiteClipPlayerListener,
    // LiteClipDraftListener, LiteClipChangeListener, LiteClipPriorityTask).
    static EditDataHandler getEditDataHandler(LiteClipActivity activity) {
        // These accessors return live references and write fields directly; no copying or
        // validation takes place.
        return activity.editDataHandler;
    }

    static VemultitrackLiteEditLayoutBinding getBinding(LiteClipActivity activity) {
        return activity.binding;
    }

    static List<Scene> getSceneListStatic(LiteClipActivity activity) {
        return activity.sceneList;
    }

    static DataGroupView getDataGroupView(LiteClipActivity activity) {
        return activity.dataGroupView;
    }

    static ThumbNailLineGroup getThumbNailLineGroup(LiteClipActivity activity) {
        return activity.thumbNailLineGroup;
    }

    static int getStartPosition(LiteClipActivity activity) {
        return activity.startPosition;
    }

    static void setStartPosition(LiteClipActivity activity, int position) {
        activity.startPosition = position;
    }

    static Handler getMessageHandler(LiteClipActivity activity) {
        return activity.handler;
    }

    static int getDurationStatic(LiteClipActivity activity) {
        return activity.duration;
    }

    static void setDurationStatic(LiteClipActivity activity, int duration) {
        activity.duration = duration;
    }

    static DataTimeLineView getDataTimeLineView(LiteClipActivity activity) {
        return activity.dataTimeLineView;
    }

    static void updatePreviewVisibility(LiteClipActivity activity, boolean visible) {
        activity.setPreviewVisible(visible);
    }

    static void setScrollLocked(LiteClipActivity activity, boolean locked) {
        // Stores the inverse: locking the scroll disables the scroll-driven seek.
        activity.canSave = !locked;
    }

    static void seekAndScrollStatic(LiteClipActivity activity, int position) {
        activity.seekAndScroll(position);
    }

    static int[] getSceneTimeRangeStatic(LiteClipActivity activity, int index) {
        return activity.getSceneTimeRange(index);
    }

    static VirtualVideo getEditorVideo2(LiteClipActivity activity) {
        return activity.virtualVideo;
    }

    static LiteEditMenuFragment getEditMenuFragment(LiteClipActivity activity) {
        return activity.editMenuFragment;
    }

    static LinearLayout getDataGroupLayout(LiteClipActivity activity) {
        return activity.dataGroupLayout;
    }

    static void setSelectedIndexStatic(LiteClipActivity activity, int index) {
        activity.setSelectedIndex(index);
    }

    static int getSelectedIndex(LiteClipActivity activity) {
        return activity.selectedIndex;
    }

    static void setTransitioning(LiteClipActivity activity, boolean transitioning) {
        activity.transitioning = transitioning;
    }

    static boolean isTransitioning(LiteClipActivity activity) {
        return activity.transitioning;
    }

    static boolean isEditMode(LiteClipActivity activity) {
        return activity.inEditMode;
    }

    static void hideEditMenuStatic(LiteClipActivity activity) {
        activity.hideEditMenu();
    }

    static void showEditMenuStatic(LiteClipActivity activity) {
        activity.showEditMenu();
    }

    static int getSeekPosition(LiteClipActivity activity) {
        return activity.seekPosition;
    }

    static void setSeekPosition(LiteClipActivity activity, int position) {
        activity.seekPosition = position;
    }

    static PlayerViewModel getPlayerViewModel(LiteClipActivity activity) {
        return activity.playerViewModel;
    }

    static AudioView getAudioView(LiteClipActivity activity) {
        return activity.audioView;
    }

    static void buildPreviewStatic(LiteClipActivity activity, boolean resume, float timeMs) {
        activity.buildPreview(resume, timeMs);
    }

    static void addEditMenuRecord(LiteClipActivity activity, String desc, int type) {
        activity.recordEditStep(desc, type);
    }

    static void updateTimelineWidthsStatic(LiteClipActivity activity, int duration) {
        activity.updateTimelineWidths(duration);
    }

    static void updatePlayerPositionStatic(LiteClipActivity activity, int position) {
        activity.updatePlayerPosition(position);
    }

    static void setSeekPending(LiteClipActivity activity, boolean pending) {
        activity.seekPending = pending;
    }

    static void setNeedsBuild(LiteClipActivity activity, boolean needBuild) {
        activity.needBuild = needBuild;
    }

    static void setLastPositionTime(LiteClipActivity activity, long time) {
        activity.lastPositionTime = time;
    }

    static void setAutoPlay(LiteClipActivity activity, boolean autoPlay) {
        activity.autoPlay = autoPlay;
    }

    static boolean isAutoPlay(LiteClipActivity activity) {
        return activity.autoPlay;
    }

    static void seekToStatic(LiteClipActivity activity, int position) {
        activity.seekTo(position);
    }

    static void scrollToPositionStatic(LiteClipActivity activity, int position) {
        activity.scrollToPosition(position);
    }

    static void saveDraftWithStepStatic(LiteClipActivity activity, int mode) {
        activity.applyEditStep(mode);
    }

    static void refreshTimelines(LiteClipActivity activity, boolean force) {
        activity.refreshTimeline(force);
    }

    static void onTransitionStatic(LiteClipActivity activity, int index) {
        activity.onTransition(index);
    }

    static boolean isSaving(LiteClipActivity activity) {
        // Reports the draftSaving flag set by saveDraft2.
        return activity.draftSaving;
    }

    static boolean isFullScreen(LiteClipActivity activity) {
        return activity.fullScreen;
    }

    static int getTransitionEndTime(LiteClipActivity activity) {
        return activity.transitionEndTime;
    }

    static ThumbHorizontalScrollView getThumbScrollView(LiteClipActivity activity) {
        return activity.thumbScrollView;
    }

    static ExportConfiguration getExportConfiguration(LiteClipActivity activity) {
        return activity.exportConfiguration;
    }

    static EditActivityHelper getActivityHelper(LiteClipActivity activity) {
        return activity.activityHelper;
    }

    /**
     * All three view lookups behave the same, each delegating to findViewCast.
     */
    static View findViewByResIdOf(LiteClipActivity activity, int id) {
        return activity.findViewCast(id);
    }

    static View findViewByResIdForActivity(LiteClipActivity activity, int id) {
        return activity.findViewCast(id);
    }

    static View findViewByResId(LiteClipActivity activity, int id) {
        return activity.findViewCast(id);
    }

    static void applyEditMode(LiteClipActivity activity, boolean editing) {
        activity.setEditMode(editing);
    }
}
