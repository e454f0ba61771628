/*
 * Shows a saved draft, looked up by the id in the launching intent, as a preview the user can play
 * but not edit. The draft's data is restored, its scenes (or a list passed in the intent) are
 * built into a VirtualVideo shown in a VirtualVideoView, and play, pause and seek controls drive
 * that player while a delayed handler message hides the control bar during playback. The first
 * time the player is prepared, applyEditState fits captions and stickers to the container size, or
 * restores a backed-up project off the main thread. It then downloads any missing in and out
 * animations and applies them once every one has been counted in readyAnimCount. animList,
 * readyAnimCount and isRestore are the state these steps share.
 */
package com.pelvovik.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.handler.StickerExportHandler;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.caption.BaseTextTemplateInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.mvp.model.AnimationModel;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.RestoreShortVideoHelper;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.alvaza.BaseVirtual;
import com.alvaza.PlayerControl;
import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 预览编辑后效果。
 */
public class PreviewActivity extends BaseActivity {
    public FrameLayout container;
    public PreviewFrameLayout previewFrame;
    public VirtualVideoView videoView;
    public VirtualVideo virtualVideo;
    /**
     * Holds the draft's words, stickers, templates and picture-in-picture items, and reaches back
     * to this screen through the listener set in initPlayerListeners.
     */
    public EditDataHandler editDataHandler;
    public ShortVideoInfoImp shortVideoInfo;
    public ImageView playButton;
    public TextView currentTimeText, totalTimeText;
    public ExtSeekBar2 seekBar;
    public LinearLayout controlLayout;
    /**
     * Length of the built preview in milliseconds, set in onPlayerPrepared and used to map seek
     * bar progress to a time.
     */
    public int totalDuration = 0;
    /**
     * Width over height worked out from the scenes by computeAspectRatio; used only when the
     * draft's own proportion is 0.
     */
    public float aspectRatio = 0;
    public BaseVirtual.Size previewSize;
    /**
     * Scenes played in order; once init has run it holds at least one scene, plus an ending scene
     * appended last when the draft asks for one.
     */
    public List sceneList = new ArrayList();
    /**
     * The draft's stored width-to-height ratio; 0 means none was stored, so aspectRatio is used
     * instead.
     */
    public float proportion = 0;
    public LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        // Nothing here works before AlvaZa is set up, so the screen closes at once.
        if (!AlvaZa.isInitialized()) {
            finish();
            return;
        }
        AnalyzerManager.getInstance().init(this);
        init();
    }

    /**
     * Loads the draft, picks the scene list and duration, then builds the preview; every early
     * return closes the screen before any view is bound.
     */
    private void init() {
        previewSize = new BaseVirtual.Size(0, 0);
        // -1 means no id was passed, so no draft is loaded and the null check below closes the
        // screen.
        int shortId = getIntent().getIntExtra("intent_extra_short_id", -1);
        editDataHandler = new EditDataHandler(this, null, null);
        if (shortId != -1) {
            shortVideoInfo = DraftManager.getInstance().queryOne(shortId);
            if (shortVideoInfo == null) {
                finish();
                return;
            }
            shortVideoInfo.restoreData(this);
            // The caller may pass the last known duration in milliseconds, stored on the draft in
            // seconds; a missing or non-positive value leaves the draft's own duration unchanged.
            int duration = getIntent().getIntExtra("extra_last_duration", -1);
            if (duration > 0)
                shortVideoInfo.setDuration(Utils.intMillisToSeconds(duration));
        }
        if (shortVideoInfo != null)
            editDataHandler.loadFromShortVideoInfo(shortVideoInfo);
        else {
            finish();
            return;
        }
        // A scene list passed in the intent is used as is, and the ending scene below is appended
        // to it; otherwise the draft's scenes are copied into this screen's own list.
        ArrayList sceneList = getIntent().getParcelableArrayListExtra("intent_extra_scene");
        if (sceneList != null)
            this.sceneList = sceneList;
        else {
            this.sceneList.clear();
            this.sceneList.addAll(shortVideoInfo.getSceneList());
        }
        proportion = shortVideoInfo.getCurProportion();

        shortVideoInfo.restoreData(this);

        if (this.sceneList == null || this.sceneList.size() == 0) {
            showToast(R.string.no_media);
            finish();
            return;
        }
        // The duration is taken from the draft and converted to milliseconds before the edit
        // handler gets it.
        int duration;
        if (shortVideoInfo != null)
            duration = Utils.floatToMillis(shortVideoInfo.getDuration());
        else
            duration = totalSceneDuration();

        editDataHandler.setDuration(duration);
        // Order matters: views must be bound before listeners use them, initPlayerListeners
        // creates virtualVideo, which buildPreview needs, and the aspect ratio is computed before
        // the ending scene is added, so the ending image does not affect it.
        initViews();
        initPlayerListeners();
        computeAspectRatio();
        // The ending image becomes its own scene and is also passed to the edit handler; if the
        // asset cannot be opened, the stack trace is printed and the preview is built without an
        // ending.
        if (shortVideoInfo.isEnding()) {//添加结束片头
            try {
                Scene scene = VirtualVideo.createScene();
                MediaObject mediaObject = new MediaObject(this, "asset:///ending.jpg");
                editDataHandler.setEndingMedia(mediaObject);
                scene.addMedia(mediaObject);
                this.sceneList.add(scene);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        buildPreview();
        AnalyzerManager.getInstance().init(this);
    }

    /**
     * Binds the views and wires the controls; the export button is hidden because this screen only
     * previews.
     */
    private void initViews() {
        previewFrame = (PreviewFrameLayout) findViewCast(R.id.pfl);
        videoView = (VirtualVideoView) findViewCast(R.id.vvp_video);
        container = (FrameLayout) findViewCast(R.id.linear_container);
        playButton = (ImageView) findViewCast(R.id.btn_full_play);
        currentTimeText = (TextView) findViewCast(R.id.tv_current_time);
        totalTimeText = (TextView) findViewCast(R.id.tv_total_time);
        seekBar = (ExtSeekBar2) findViewCast(R.id.sb_time);
        controlLayout = (LinearLayout) findViewCast(R.id.rl_control);
        findViewCast(R.id.btnExport).setVisibility(View.GONE);
        findViewCast(R.id.btnClose).setOnClickListener(v -> onBackPressed());
        // After a toggle that leaves the player running, any pending hide is cancelled and a new
        // one is queued, so the bar hides 5 seconds after the latest touch.
        playButton.setOnClickListener(v -> {
            togglePlayback();
            if (isPlayingNow()) {
                mHandler.removeMessages(HIDE_CONTROL);
                mHandler.sendEmptyMessageDelayed(HIDE_CONTROL, 5000);
            }
        });
        seekBar.setHidePrompt();
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Remembers whether the player was running when the drag began, so that letting go
            // resumes only a preview that was already playing.
            private boolean isPlaying = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek, and the fraction of the bar becomes milliseconds: with a
                // max of 100, progress 25 and a total of 8000 ms, the seek is to 2000 ms;
                // multiplying by 1.0f keeps the division from truncating to 0.
                if (fromUser) {
                    seekPlayer((int) (progress * 1.0f / PreviewActivity.this.seekBar.getMax()
                            * totalDuration));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isPlaying = isPlayingNow();
                pausePlayer();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isPlaying) {
                    startPlayback();
                }
                if (isPlayingNow()) {
                    mHandler.removeMessages(HIDE_CONTROL);
                    mHandler.sendEmptyMessageDelayed(HIDE_CONTROL, 5000);
                }
            }
        });

        // A tap shows a hidden bar; a tap on a visible bar hides it at once only while playing,
        // and does nothing while paused.
        videoView.setOnClickListener(v -> {
            if (controlLayout.getVisibility() == View.GONE)
                controlLayout.setVisibility(View.VISIBLE);
            else if (isPlayingNow()) {
                mHandler.removeMessages(HIDE_CONTROL);
                mHandler.sendEmptyMessage(HIDE_CONTROL);
            }
        });
    }

    /**
     * Animations of restored words whose files were not yet marked as downloaded.
     */
    public final ArrayList animList = new ArrayList();

    /**
     * How many entries of animList have been found on disk or have finished downloading, been
     * cancelled or failed; restoreAnimations waits until this reaches the list size.
     */
    public int readyAnimCount = 0;
    /**
     * Set when a backup restore finishes and cleared in the next onPlayerPrepared, which
     * re-registers captions after the rebuild.
     */
    public boolean isRestore;

    /**
     * Built during activity construction, so it runs on that thread's looper; its only job is
     * hiding the control bar when HIDE_CONTROL arrives.
     */
    public Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (HIDE_CONTROL == msg.what) {
                controlLayout.setVisibility(View.GONE);
            }
            return false;
        }
    });

    private static final int HIDE_CONTROL = 26;

    /**
     * Runs once, on the first onPlayerPrepared. The fresh-apply part and the backup-or-local part
     * are separate checks, so both can run for the same draft.
     */
    private void applyEditState() {
        if (shortVideoInfo.isAfreshApply()) {
            // Posted to the container so that its width and height are read after layout rather
            // than as 0.
            container.post(() -> {
                final int width = container.getWidth();
                final int height = container.getHeight();
                List<WordInfo> reservedList = editDataHandler.getReservedList();
                for (WordInfo wordInfo : reservedList) {
                    try {//气泡等，氛围预览导出大小，校正比例
                        Point parentSize = wordInfo.getCaptionObject().getParentSize();
                        if (null != parentSize && parentSize.x > 10
                                && parentSize.y > 10
                                && width > 10
                                && height > 10) {//大小判断下
                            // Captions are scaled by the smaller of the two ratios so they keep
                            // their shape: a 540x960 parent shown in a 1080x1920 container gives
                            // min(2, 2) = 2. The checks above skip sizes of 10 pixels or less.
                            float mainSize = Math.min(width * 1.0f / parentSize.x,
                                    height * 1.0f / parentSize.y);
                            wordInfo.getCaptionObject().offSetScale(mainSize);
                        }
                        wordInfo.getCaptionObject().setVirtualVideo(virtualVideo, videoView);
                        wordInfo.getCaptionObject().apply();
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }

                }
                ArrayList<StickerInfo> stickers = editDataHandler.getStickers();
                if (null != stickers && stickers.size() > 0) {
                    for (StickerInfo sticker : stickers) {
                        sticker.removeListLiteObject(virtualVideo);//预防万一
                        //导出坐标转原始坐标比例
                        final RectF rect = new RectF(sticker.getRectOriginal());
                        // Each sticker rectangle is mapped from its stored parent size to the
                        // container: a left edge of 100 in a parent 500 wide becomes 200 in a
                        // container 1000 wide.
                        sticker.setRectOriginal(
                                new RectF(rect.left / sticker.getParentWidth() * width,
                                        rect.top / sticker.getParentHeight() * height,
                                        rect.right / sticker.getParentWidth() * width,
                                        rect.bottom / sticker.getParentHeight() * height));
                        // The new parent size is recorded so later conversions of this sticker
                        // start from the container size.
                        sticker.setParent(width, height);//导出坐标转原始坐标比例
                    }
                    new StickerExportHandler(this, stickers, width,
                            height).applyToVideo(virtualVideo);
                }
            });
        }
        if (shortVideoInfo.isBackupRecover()) {//接口数据恢复
            // The project restore runs on a pool thread, and onEnd continues once it is done;
            // animations still to fetch are collected there as well.
            ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {//放到线程中
                @Override
                public void onBackground() {
                    int width = container.getWidth();
                    int height = container.getHeight();
                    CommonStyleUtils.setPreviewSize(width, height);
                    RestoreShortVideoHelper helper = new RestoreShortVideoHelper();
                    helper.restoreProject(PreviewActivity.this, virtualVideo,
                            videoView,
                            editDataHandler.getPipList(), sceneList, videoView.getPreviewWidth(),
                            videoView.getPreviewHeight(), width, height,
                            false);
                    ArrayList wordInfos = editDataHandler.getWords();
                    if (wordInfos != null && wordInfos.size() > 0) {
                        for (Object wordInfo : wordInfos) {
                            WordInfoExt wordInfoExt = (WordInfoExt) wordInfo;
                            AnimInfo animInfoin = wordInfoExt.getRecoverInAnim();
                            if (animInfoin != null && !animInfoin.isDownloaded()) {
                                animList.add(animInfoin);
                            }
                            AnimInfo animInfoOut = wordInfoExt.getRecoverOutAnim();
                            if (animInfoOut != null && !animInfoOut.isDownloaded()) {
                                animList.add(animInfoOut);
                            }
                        }
                    }
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    isRestore = true;
                    if (animList.size() > 0 && CoreUtils.checkNetworkInfo(
                            PreviewActivity.this) != 0) {//有网络
                        showLoading();
                        downloadAnimations();//下载动画
                    } else {//无网络
                        // Without a network nothing is downloaded, so every queued animation counts as reported.
                        readyAnimCount = animList.size();
                        restoreAnimations();//设置动画
                    }
                }
            });
        } else {
            // Without a backup, each word is attached to this player, and font-size words have
            // their bubble and caption rebuilt before their animations are gathered.
            ArrayList wordInfos = editDataHandler.getWords();
            if (wordInfos != null && wordInfos.size() > 0) {
                for (Object wordInfo : wordInfos) {
                    WordInfoExt wordInfoExt = (WordInfoExt) wordInfo;
                    wordInfoExt.setVirtualVideo(virtualVideo, videoView);
                    if (wordInfoExt.isFontSize()) {
                        wordInfoExt.recoverBubble();
                        wordInfoExt.registeredCaption();
                        wordInfoExt.getCaption().refresh(false, true);
                    }
                    AnimInfo animInfoin = wordInfoExt.getRecoverInAnim();
                    if (animInfoin != null && !animInfoin.isDownloaded()) {
                        animList.add(animInfoin);
                    }
                    AnimInfo animInfoOut = wordInfoExt.getRecoverOutAnim();
                    if (animInfoOut != null && !animInfoOut.isDownloaded()) {
                        animList.add(animInfoOut);
                    }
                }
            }
            // Only the loading dialog is closed on this path; animations are applied only after
            // downloads finish.
            if (!animList.isEmpty() && CoreUtils.checkNetworkInfo(
                    PreviewActivity.this) != 0) {//有网络
                showLoading();
                downloadAnimations();//下载动画
            } else {//无网络
                dismissLoadingDialog();
            }
        }
    }

    /**
     * Counts animations already on disk, starts a download for each of the others using its list
     * index as the download id, then checks once whether everything is ready. With 3 animations
     * and 2 on disk, the count is 2 after the loop, so the check waits until the third download
     * reports back.
     */
    private void downloadAnimations() {
        readyAnimCount = 0;
        for (int i = 0; i < animList.size(); i++) {
            AnimInfo animInfo = (AnimInfo) animList.get(i);
            if (FileUtils.isExist(animInfo.getLocalFilePath())) {
                readyAnimCount++;
            } else {
                // The archive goes to the animation's path plus ".zip" and is unpacked into its
                // local file path when done.
                String name = PathUtils.getAnimPath(animInfo.getInternetFile()) + ".zip";
                DownLoadUtils TD = new DownLoadUtils(PreviewActivity.this, i,
                        animInfo.getInternetFile(), name);
                TD.DownFile(new IDownListener() {
                    @Override
                    public void Finished(long ID, final String zipName) {
                        // The download id is the list index, so it finds the animation this
                        // archive belongs to.
                        final AnimInfo item = (AnimInfo) animList.get((int) ID);
                        try {
                            FileUtils.unzip(zipName, item.getLocalFilePath());
                            item.setDownloaded(true);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The archive is deleted and the animation counted whether unpacking
                        // worked or not, so one bad archive does not block the rest.
                        FileUtils.deleteAll(zipName);//删除ZIP包
                        readyAnimCount++;
                        restoreAnimations();
                    }

                    @Override
                    public void Canceled(long ID) {
                        readyAnimCount++;
                        restoreAnimations();
                    }

                    @Override
                    public void onFailed(long ID, int message) {
                        readyAnimCount++;
                        restoreAnimations();
                    }

                    @Override
                    public void onProgress(long ID, int progress) {

                    }
                });
            }
        }
        // Covers the case where every animation was already on disk and no download callback will
        // follow.
        restoreAnimations();
    }

    /**
     * 设置动画
     */
    private void restoreAnimations() {
        // Waits until every queued animation is counted; a null videoView, as after onDestroy,
        // stops it from touching a released player.
        if (readyAnimCount >= animList.size() && videoView != null) {
            ArrayList<WordInfoExt> wordInfos = editDataHandler.getWords();
            for (WordInfoExt wordInfoExt : wordInfos) {
                AnimInfo animInfoIn = wordInfoExt.getRecoverInAnim();
                AnimInfo animInfoOut = wordInfoExt.getRecoverOutAnim();
                if (animInfoIn != null || animInfoOut != null) {
                    if (animInfoIn != null) {
                        AnimationModel.initAnimInfo(animInfoIn);
                    }
                    if (animInfoOut != null) {
                        AnimationModel.initAnimInfo(animInfoOut);
                    }
                    int captionCount = wordInfoExt.getCaption().getCaptionAll()
                            .size();
                    // Each caption line gets its own copies of the in and out animations and the
                    // group, so no two lines share one instance.
                    for (int i = 0; i < captionCount; i++) {
                        wordInfoExt.setAnim(i, animInfoIn != null ? animInfoIn.copy() : null,
                                animInfoOut != null ? animInfoOut.copy() : null,
                                wordInfoExt.getAnimGroup().copy(), false);
                    }
                    wordInfoExt.refreshAnim();
                    wordInfoExt.refresh(false);
                }
            }
            // After a backup restore the preview is rebuilt so the new animations take effect;
            // that rebuild prepares the player again, where isRestore is handled.
            if (shortVideoInfo.isBackupRecover()) {//预览刷新
                buildPreview();
            }
            dismissLoadingDialog();
        }
    }

    /**
     * The draft's stored proportion takes priority; the computed ratio applies only when it is 0.
     */
    private void applyPreviewAspect() {
        if (proportion != 0) {
            videoView.setPreviewAspectRatio(proportion);
        } else
            videoView.setPreviewAspectRatio(aspectRatio);
    }

    private void computeAspectRatio() {
        // Starts from the view's largest side with height 0, and getMediaObjectOutSize fills in
        // the output size from the scenes and proportion.
        previewSize.set(videoView.getPreviewMaxWH(), 0);
        BaseVirtual.getMediaObjectOutSize(sceneList, proportion, previewSize);
        // Adding 0.0f forces float division, so a 1080x1920 output gives 0.5625 rather than 0.
        aspectRatio = previewSize.width / (previewSize.height
                + 0.0f);
    }

    /**
     * Adds up each scene's duration, converted to milliseconds.
     */
    private int totalSceneDuration() {
        int durationTotal = 0;
        int size = sceneList.size();
        for (int i = 0; i < size; i++) {
            Scene temp = (Scene) sceneList.get(i);
            durationTotal += Utils.floatToMillis(temp.getDuration());
        }
        return durationTotal;
    }

    /**
     * Creates virtualVideo and registers the player and edit-data callbacks; it must run before
     * buildPreview.
     */
    private void initPlayerListeners() {
        previewFrame.setAspectRatio(proportion);
        virtualVideo = new VirtualVideo();
        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            // Limits applyEditState to the first prepare; later prepares come from rebuilds after
            // restoring.
            private boolean firstPrepare = true;

            @Override
            public void onGetCurrentPosition(float v) {
                updateProgress(Utils.floatToMillis(v));
            }

            // At the end the preview rewinds to the start, paused, and the bar stays visible
            // because the pending hide is cancelled.
            @Override
            public void onPlayerCompletion() {
                pausePlayer();
                seekPlayer(0);
                updateProgress(Utils.floatToMillis(0));
                mHandler.removeMessages(HIDE_CONTROL);
                controlLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPlayerPrepared() {
                totalDuration = Utils.floatToMillis(videoView.getDuration());
                totalTimeText.setText(formatTime(totalDuration));
                seekBar.setProgress(0);
                if (firstPrepare) {
                    firstPrepare = false;
                    applyEditState();
                }
                if (isRestore) {//复原需要特殊处理
                    isRestore = false;
                    ArrayList<WordTemplateInfo> list = editDataHandler.getTemplates();
                    if (list != null && list.size() > 0) {
                        for (Object wordInfo : list) {
                            BaseTextTemplateInfo wordInfoExt = (WordTemplateInfo) wordInfo;
                            if (wordInfoExt.isFontSize()) {
                                wordInfoExt.registeredCaption();
                                wordInfoExt.getCaption().refresh(false, true);
                            }
                        }
                    }
                    ArrayList<WordInfoExt> wordInfos = editDataHandler.getWords();
                    if (wordInfos != null && wordInfos.size() > 0) {
                        for (Object wordInfo : wordInfos) {
                            BaseTextTemplateInfo wordInfoExt = (WordInfoExt) wordInfo;
                            if (wordInfoExt.isFontSize()) {
                                wordInfoExt.registeredCaption();
                                wordInfoExt.getCaption().refresh(false, true);
                            }
                        }
                    }
                }
            }
        });
        // The preview cannot be edited, so most callbacks do nothing; the handler only needs the
        // player, the view, the scene list and the container size from here.
        editDataHandler.setListener(new EditDataHandler.OnChangeDataListener() {
            @Override
            public void onCollageThumbsReady() {

            }

            @Override
            public void setPlaybackEnabled(boolean isVisual) {

            }

            @Override
            public void setSceneList(ArrayList list) {

            }

            @Override
            public void selectById(int page) {

            }

            @Override
            public int getCurrentPosition() {
                return 0;
            }

            @Override
            public VirtualVideo getEditorVideo() {
                return virtualVideo;
            }

            @Override
            public VirtualVideoView getEditor() {
                return videoView;
            }

            @Override
            public boolean isEditable() {
                return false;
            }

            @Override
            public void setEditState(int selectID, boolean isRelease) {

            }

            @Override
            public void setProportion(float p) {

            }

            @Override
            public void onSeekTo(int ms, boolean isShowDialog) {

            }

            @Override
            public void notifyChanged(boolean isCaption) {

            }

            @Override
            public void refreshCover() {

            }

            @Override
            public void updateTimeData(TimeDataInfo view, int timeIndex) {

            }

            @Override
            public List getSceneList() {
                return sceneList;
            }

            @Override
            public int[] getPreviewSize() {
                return new int[]{container.getWidth(), container.getHeight()};
            }
        });
    }

    /**
     * Clears the player and video, then adds the scenes and edit data again and builds; a build
     * error is only printed, leaving the preview empty.
     */
    private void buildPreview() {
        videoView.reset();
        virtualVideo.reset();
        videoView.setBackgroundColor(Color.BLACK);
        applyPreviewAspect();
        addScenesToVideo(virtualVideo);
        try {
            virtualVideo.build(videoView);

        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scenes are added in list order, so an ending scene appended in init plays last; the draft's
     * edit data is then loaded onto the same video.
     */
    public final void addScenesToVideo(VirtualVideo virtualVideo) {
        for (Scene scene : (List<Scene>) sceneList) {
            virtualVideo.addScene(scene);
        }
        DataManager.loadPreview(virtualVideo, editDataHandler, 0, false);
        AnalyzerManager.getInstance().extraMedia(sceneList, false);
    }

    /**
     * Passes only the draft id, so the preview uses the draft's own scenes and duration.
     */
    public static void launch(final Activity activity, int short_id) {
        Intent intent = new Intent(activity, PreviewActivity.class);
        intent.putExtra("intent_extra_short_id", short_id);
        activity.startActivity(intent);
    }

    /**
     * The time text is clamped to 0 through totalDuration; the bar position is the fraction of the
     * total, so 3000 of 12000 ms on a bar with a max of 100 gives 25.
     */
    private void updateProgress(int position) {
        String currentPosition = formatTime(Math.max(0, Math.min(position, totalDuration)));
        currentTimeText.setText(currentPosition);
        seekBar.setProgress((int) (position * 1.0f / totalDuration * seekBar.getMax()));
    }

    private void togglePlayback() {
        if (isPlayingNow()) {
            pausePlayer();
        } else {
            startPlayback();
        }
    }

    /**
     * The icon is switched even when videoView is null, so the button still shows play.
     */
    private void pausePlayer() {
        if (videoView != null) {
            videoView.pause();
        }
        playButton.setImageResource(R.drawable.btn_edit_play);
    }

    private void startPlayback() {
        if (videoView != null) {
            videoView.start();
        }
        playButton.setImageResource(R.drawable.btn_edit_pause);
    }

    /**
     * Clamps the target to the preview length, then converts milliseconds to the seconds the
     * player expects.
     */
    private void seekPlayer(int position) {
        position = Math.max(0, Math.min(position, totalDuration));
        if (videoView != null) {
            videoView.seekTo(Utils.intMillisToSeconds(position));
        }
    }

    private boolean isPlayingNow() {
        return videoView != null && videoView.isPlaying();
    }

    /**
     * The dialog is created once and reused; it cannot be dismissed by the user, and its text is
     * updated even when it is already showing.
     */
    private void showLoadingDialog(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(this)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .create();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        loadingDialog.setProgress(msg);
    }

    /**
     * Also cancels any loading dialog shown through SysAlertDialog.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        SysAlertDialog.cancelLoadingDialog();
    }

    private void showLoading() {
        showLoadingDialog(getString(com.dalrivio.common.R.string.isloading));
    }

    private void stopPlayback() {
        if (videoView != null) {
            videoView.stop();
        }
        playButton.setImageResource(R.drawable.btn_edit_play);
    }

    @Override
    public void onBackPressed() {
        stopPlayback();
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers the case where init finished the activity before the views were
        // bound.
        if (controlLayout != null)
            controlLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayer();
        mHandler.removeMessages(HIDE_CONTROL);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        if (videoView != null) {
            videoView.cleanUp();
            videoView = null;
        }

        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
        AnalyzerManager.getInstance().release();
    }
}
