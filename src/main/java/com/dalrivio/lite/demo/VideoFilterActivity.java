/*
 * Previews one Scene received through the launching Intent, lets the user try filters or toning on
 * it, and exports the result. Startup runs onCreate, init, loadSceneFromIntent, initPlayer, then
 * reload, which builds editorVideo into previewView; the first onPlayerPrepared callback then
 * shows the FilterGroupFragment and starts playback. The seek bar, the playback callbacks and
 * seekTo share position state kept in two units: currentPosition and maxPosition in milliseconds,
 * seekPosition and durationSeconds in seconds. Export starts either from the right button, through
 * a message to mainHandler and the inherited startExport, or from onExportReady, which builds a
 * cover bitmap off the main thread and then hands it to an ExportHandler.
 */
package com.dalrivio.lite.demo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvaza.BaseVirtual;
import com.alvaza.PlayerControl;
import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.lite.ExportHandler;
import com.dalrivio.lite.ILiteVideoEditorHandler;
import com.dalrivio.lite.R;
import com.dalrivio.lite.base.LiteBaseActivity;
import com.dalrivio.publik.IVideoEditorHandler;
import com.dalrivio.publik.TempVideoParams;
import com.pelvovik.database.EffectData;
import com.dalrivio.publik.database.FilterData;
import com.pelvovik.database.StickerData;
import com.pelvovik.database.SubData;
import com.dalrivio.publik.database.TTFData;
import com.dalrivio.publik.fragment.filter.FilterGroupFragment;
import com.dalrivio.publik.fragment.helper.IFilterHandler;
import com.dalrivio.publik.listener.IMainBarCallBack;
import com.dalrivio.publik.listener.IPlayerCallBack;
import com.dalrivio.publik.listener.VideoHandleListener;
import com.dalrivio.camera.model.AETemplateInfo;
import com.pelvovik.utils.net.SubUtils;
import com.dalrivio.publik.net.TTFUtils;
import com.dalrivio.publik.utils.CollageManager;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.CoverUtils;
import com.pelvovik.utils.helper.filter.ToningHelper;
import com.dalrivio.publik.utils.IMediaParamImp;
import com.dalrivio.publik.utils.IParamData;
import com.dalrivio.publik.utils.IParamDataImp;
import com.dalrivio.publik.utils.IParamHandler;
import com.dalrivio.publik.utils.PathUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.dalrivio.publik.utils.Utils;
import com.pelvovik.utils.cache.ThumbNailCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频滤镜lite
 * VirtualVideo编辑器功能：加载场景，对场景进行滤镜处理，导出视频
 */
public class VideoFilterActivity extends LiteBaseActivity implements ILiteVideoEditorHandler, IParamHandler, IMainBarCallBack, VideoHandleListener, IPlayerCallBack, FilterGroupFragment.Callback, IFilterHandler {
    /**
     * Output width divided by height, computed by updatePreviewAspect and applied to both the
     * preview frame and the player.
     */
    public float aspectRatio = 0;
    /**
     * One-shot flag: the first onPlayerPrepared clears it and builds the filter tabs, so later
     * prepares (after reload or export cancel) do not recreate the fragment.
     */
    public boolean autoPlay = true;

    public VirtualVideoView previewView;
    public PreviewFrameLayout previewFrame;
    public RelativeLayout previewLayout;
    public VirtualVideo editorVideo;
    public IParamDataImp paramData = new IParamDataImp();

    /**
     * Holds the Scene objects, in play order, that every build (preview, export, cover, snapshot)
     * adds; loadSceneFromIntent puts exactly one scene here.
     */
    public List sceneList = new ArrayList();

    public boolean filterMode = false;
    public RelativeLayout timeRowLayout;
    public ImageView playButton;
    public TextView playTimeView;
    public TextView totalTimeView;
    public SeekBar seekBar;
    /**
     * Playback position in seconds, derived from seek bar progress or reported by the player.
     */
    public float seekPosition;
    /**
     * Total preview length in seconds, set once the player is prepared; zero until then.
     */
    public float durationSeconds;

    /**
     * 播放进度回调接口集合
     */
    public SparseArray positionListeners = new SparseArray();
    /**
     * The what value that mainHandler matches to start an export.
     */
    public int seekMessageId = 20;

    public FilterGroupFragment filterFragment;
    public IMediaParamImp mediaParam = new IMediaParamImp();
    /**
     * Preview length in milliseconds; zero until prepared, and while it is zero seekTo and start
     * skip their end checks.
     */
    public int maxPosition = 0;
    /**
     * Last known playback position in milliseconds, updated by the playback callback and by
     * seekTo.
     */
    public int currentPosition;
    /**
     * Chooses the back-button behaviour in onBackClick: 0 asks for confirmation, any other value
     * closes at once.
     */
    public int closeMode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The editing engine must be ready before any layout or player work; otherwise the
        // activity closes without showing anything.
        if (!AlvaZa.isInitialized()) {
            finish();
            return;
        }
        autoPlay = true;
        setContentView(R.layout.velite_activity_video_filter_layout);

        timeRowLayout = (RelativeLayout)getViewById(R.id.rlTime);
        playButton = (ImageView)getViewById(R.id.btnPlay);
        playTimeView = (TextView)getViewById(R.id.tvPlayTime);
        totalTimeView = (TextView)getViewById(R.id.tvTotalTime);
        seekBar = (SeekBar)getViewById(R.id.seekBarTime);

        timeRowLayout.setVisibility(View.VISIBLE);
        playButton.setOnClickListener(view -> {
            if (VideoFilterActivity.this.previewView.isPlaying()) {
                VideoFilterActivity.this.pause();
            } else {
                VideoFilterActivity.this.start();
            }

        });
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private boolean wasPlaying = false;

            @Override
            public void onProgressChanged(SeekBar seekBarx, int progress, boolean fromUser) {
                if (fromUser) {
                    VideoFilterActivity.this.pause();
                    // Maps bar progress to seconds, for example progress 25 of max 100 over an 8
                    // second clip gives 2.0 s, which seekTo receives as 2000 ms.
                    VideoFilterActivity.this.seekPosition = 1.0F * (float)progress / (float)VideoFilterActivity.this.seekBar.getMax() * VideoFilterActivity.this.durationSeconds;
                    VideoFilterActivity.this.seekTo(MiscUtils.s2ms(VideoFilterActivity.this.seekPosition));
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Remembers whether playback was running when the drag began, so
                // onStopTrackingTouch can resume it.
                this.wasPlaying = VideoFilterActivity.this.previewView.isPlaying();
                if (this.wasPlaying) {
                    VideoFilterActivity.this.pause();
                }

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                VideoFilterActivity.this.seekPosition = 1.0F * (float)seekBar.getProgress() / (float)seekBar.getMax() * VideoFilterActivity.this.durationSeconds;
                // The final seek goes straight to the player in seconds, so it bypasses the clamp
                // and the equal-position check in seekTo.
                VideoFilterActivity.this.previewView.seekTo(VideoFilterActivity.this.seekPosition);
                if (this.wasPlaying) {
                    VideoFilterActivity.this.start();
                }

            }
        });
        this.init();
    }

    /**
     * 加载场景
     */
    private void init() {
        // The thumbnail cache must be initialised before the scene loads; onDestroy releases it.
        ThumbNailCache.getInstance().init(PathUtils.getThumbNail());
        this.loadSceneFromIntent();
    }

    /**
     * Creates the editing video and wires the preview callbacks; it must run before reload, which
     * resets and builds into these objects.
     */
    private void initPlayer() {
        this.editorVideo = new VirtualVideo();
        this.previewFrame = (PreviewFrameLayout)this.getViewById(R.id.rlPlayerContainer);
        this.previewLayout = (RelativeLayout)this.getViewById(R.id.rlPreview);
        this.previewView = (VirtualVideoView)this.getViewById(R.id.epvPreview);
        this.previewView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(float position) {
                // Fires on each position report: listeners get milliseconds, and the bar gets
                // position over duration times max, floored, e.g. 3.7 s of 10 s on a 100 step bar
                // gives 37.
                VideoFilterActivity.this.currentPosition = Utils.s2ms(position);
                VideoFilterActivity.this.notifyPositionListeners(VideoFilterActivity.this.currentPosition);
                VideoFilterActivity.this.seekPosition = position;
                float progress = position / VideoFilterActivity.this.durationSeconds * (float)VideoFilterActivity.this.seekBar.getMax();
                VideoFilterActivity.this.playTimeView.setText(VideoFilterActivity.this.formatTime(MiscUtils.s2ms(position)));
                VideoFilterActivity.this.seekBar.setProgress((int)Math.floor((double)progress));
            }

            @Override
            public void onPlayerCompletion() {
                // At the end, listeners are told first, then the preview pauses and rewinds to
                // zero with the bar cleared.
                for(int i = 0; i < VideoFilterActivity.this.positionListeners.size(); ++i) {
                    ((IVideoEditorHandler.EditorPreviewPositionListener)VideoFilterActivity.this.positionListeners.valueAt(i)).onEditorPreviewComplete();
                }

                VideoFilterActivity.this.pause();
                VideoFilterActivity.this.seekPosition = 0.0F;
                VideoFilterActivity.this.seekTo(0);
                VideoFilterActivity.this.seekBar.setProgress(0);
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                SysAlertDialog.cancelLoadingDialog();
                // Shows the preview error with a single confirm button and no action; returning
                // false passes the error back to the player.
                SysAlertDialog.showAlertDialog(VideoFilterActivity.this, "", VideoFilterActivity.this.getString(R.string.veliteuisdk_preview_error), VideoFilterActivity.this.getString(R.string.veliteuisdk_sure), (DialogInterface.OnClickListener)null, (String)null, (DialogInterface.OnClickListener)null);
                return false;
            }

            @Override
            public void onPlayerPrepared() {
                BaseSdkEntry.setEditDuration(VideoFilterActivity.this.previewView.getDuration());
                SysAlertDialog.cancelLoadingDialog();

                // Both length fields are refreshed on every prepare, so a rebuilt video with a new
                // duration updates the clamp used by seekTo and start.
                VideoFilterActivity.this.maxPosition = Utils.s2ms(VideoFilterActivity.this.previewView.getDuration());
                VideoFilterActivity.this.durationSeconds = VideoFilterActivity.this.previewView.getDuration();
                int durationMs = MiscUtils.s2ms(VideoFilterActivity.this.durationSeconds);
                VideoFilterActivity.this.totalTimeView.setText(VideoFilterActivity.this.formatTime(durationMs));
                if (VideoFilterActivity.this.autoPlay) {
                    VideoFilterActivity.this.autoPlay = false;
                    VideoFilterActivity.this.initFilterTabs();
                }

                for(int i = 0; i < VideoFilterActivity.this.positionListeners.size(); ++i) {
                    ((IVideoEditorHandler.EditorPreviewPositionListener)VideoFilterActivity.this.positionListeners.valueAt(i)).onEditorPrepared();
                }

                // Sends listeners the current position right after prepare so they start in sync.
                VideoFilterActivity.this.notifyPositionListeners(Utils.s2ms(VideoFilterActivity.this.previewView.getCurrentPosition()));
                VideoFilterActivity.this.resetWatermark();
            }
        });
    }

    private void updatePreviewAspect() {
        // Seeds the size with the preview's maximum edge and a zero height, then lets
        // getMediaObjectOutSize fill in the size for the scenes, e.g. 1280 by 720 gives an aspect
        // of about 1.78; previewSize must already exist.
        this.previewSize.set(this.previewView.getPreviewMaxWH(), 0);
        BaseVirtual.getMediaObjectOutSize(this.sceneList, 0.0F, this.previewSize);
        this.aspectRatio = (float)this.previewSize.width / (float)this.previewSize.height;
    }

    public BaseVirtual.Size previewSize;

    /**
     * Loads the effect and filter data before the fragment needs them, and titles the bar as
     * filter or toning according to filterMode.
     */
    private void initFilterTabs() {
        EffectData.getInstance().init(this);
        FilterData.getInstance().initialize(this);
        if (this.filterMode) {
            setupTitleBar(R.string.veliteuisdk_filter);
        } else {
            setupTitleBar(R.string.veliteuisdk_toning);
        }

        this.showFilterFragment();
    }

    /**
     * Replaces the fragment container with a new FilterGroupFragment, then rewinds and starts
     * playback if it is not already running.
     */
    private void showFilterFragment() {
        this.filterFragment = FilterGroupFragment.newInstance(this.filterMode);
        this.filterFragment.setHideBottomMenu(true);
        this.replaceFragment(R.id.fl_fragment_container, this.filterFragment);
        this.seekTo(0);
        if (!this.isPlaying()) {
            this.start();
        }

    }

    @Override
    public void onBackPressed() {
        this.confirmExit();
    }

    /**
     * closeMode 0 goes through the confirm dialog; any other value finishes without asking.
     */
    public void onBackClick() {
        if (this.closeMode == 0) {
            this.confirmExit();
            return;
        }
        this.finish();
    }

    @Override
    public void onDestroy() {
        // Also runs when onCreate finished early, so the player fields are null-checked before
        // release.
        super.onDestroy();
        SysAlertDialog.cancelLoadingDialog();
        SubUtils.getInstance().clear();
        TTFUtils.clearCache();
        TTFData.getInstance().close();
        StickerData.getInstance().close();
        SubData.getInstance().close();
        FilterData.getInstance().close();
        CollageManager.recycle();
        if (this.previewView != null) {
            this.previewView.cleanUp();
            this.previewView = null;
        }

        if (this.editorVideo != null) {
            this.editorVideo.release();
            this.editorVideo = null;
        }
        // The snapshot copy is built separately in getSnapshotVideo and needs its own release.
        if (this.sceneCopyVideo != null) {
            this.sceneCopyVideo.release();
            this.sceneCopyVideo = null;
        }

        if (this.positionListeners != null) {
            this.positionListeners.clear();
            this.positionListeners = null;
        }

        this.paramData = null;
        TempVideoParams.getInstance().clearAll();
        ThumbNailCache.getInstance().release();
    }

    private void loadSceneFromIntent() {
        // Both extras use the keys written by launch; a missing scene shows a message and closes
        // the screen.
        this.filterMode = this.getIntent().getBooleanExtra("filter", false);
        Scene tmpScene = this.getIntent().getParcelableExtra("intent_extra_scene");
        if (tmpScene == null) {
            this.showMessage(R.string.veliteuisdk_no_media);
            this.finish();
        } else {
            this.sceneList.add(tmpScene);
            // Order matters: the player must exist before reload builds into it, and previewSize
            // must be created before updatePreviewAspect writes into it.
            this.initPlayer();
            this.reload(false);
            this.previewSize = new BaseVirtual.Size(0, 0);
            this.updatePreviewAspect();
            this.previewFrame.setAspectRatio(this.aspectRatio);
            this.previewView.setPreviewAspectRatio(this.aspectRatio);
            // Posting waits until the preview layout has been measured, so the width and height
            // passed on are real rather than zero.
            this.previewLayout.post(() -> CommonStyleUtils.setPreviewSize(this.previewLayout.getWidth(), this.previewLayout.getHeight()));
            int mduration = Utils.s2ms(tmpScene.getDuration());
            TempVideoParams.getInstance().setEditingVideoDuration(mduration);
            TempVideoParams.getInstance().setEditingVideoDuration(mduration);
            this.attachWatermark(this.previewLayout);
            this.paramData.setDuration(mduration);
        }
    }

    private void confirmExit() {
        // The cancel button does nothing; only the confirm button dismisses and finishes,
        // discarding the changes.
        SysAlertDialog.createAlertDialog(this, this.getString(R.string.veliteuisdk_dialog_tips), this.getString(R.string.veliteuisdk_cancel_all_changed), this.getString(R.string.veliteuisdk_cancel), 0, (dialog, which) -> {}, this.getString(R.string.veliteuisdk_sure), 0, (dialog, which) -> {
            dialog.dismiss();
            VideoFilterActivity.this.finish();
        }, false, (DialogInterface.OnCancelListener)null).show();
    }

    private void notifyPositionListeners(int pos) {
        for(int i = 0; i < this.positionListeners.size(); ++i) {
            ((IVideoEditorHandler.EditorPreviewPositionListener)this.positionListeners.valueAt(i)).onEditorGetPosition(pos, Utils.s2ms(this.previewView.getDuration()));
        }

    }

    @Override
    public void registerPositionListener(IVideoEditorHandler.EditorPreviewPositionListener listener) {
        // Keying by hashCode means two different listeners with equal hash codes share one slot
        // and the later one replaces the earlier.
        this.positionListeners.append(listener.hashCode(), listener);
    }

    @Override
    public void unregisterPositionListener(IVideoEditorHandler.EditorPreviewPositionListener listener) {
        this.positionListeners.remove(listener.hashCode());
    }

    @Override
    public VirtualVideoView getEditor() {
        return this.previewView != null ? this.previewView : null;
    }

    @Override
    public VirtualVideo getEditorVideo() {
        return this.editorVideo != null ? this.editorVideo : null;
    }

    @Override
    public boolean isPlaying() {
        return this.previewView != null && this.previewView.isPlaying();
    }

    @Override
    public void pause() {
        // The play icon is set even when the preview was already paused, keeping the button in
        // step with the state.
        if (this.previewView.isPlaying()) {
            this.previewView.pause();
        }

        this.playButton.setImageResource(R.drawable.veliteuisdk_tool_btn_edit_play);
    }

    @Override
    public void start() {
        // 接近结尾时从头播放
        if (this.maxPosition > 0 && this.currentPosition >= this.maxPosition - 5) {
            this.currentPosition = 0;
        }
        this.seekTo(this.currentPosition);
        this.previewView.start();
        this.playButton.setImageResource(R.drawable.veliteuisdk_tool_btn_edit_pause);
    }

    @Override
    public void seekTo(int msec) {
        // Clamps into 0..maxPosition once the length is known, e.g. -300 becomes 0 and 12000
        // becomes 10000 on a 10 s clip; the time label is updated even when no seek is needed.
        int position = Math.max(msec, 0);
        if (this.maxPosition > 0 && position > this.maxPosition) {
            position = this.maxPosition;
        }

        // Skips seeking when the target already equals the player position, which also leaves
        // currentPosition unchanged.
        if (this.previewView != null && position != this.getCurrentPosition()) {
            this.previewView.seekTo(Utils.ms2s(position));
            this.currentPosition = position;
        }

        this.playTimeView.setText(this.formatTime(position));
    }

    @Override
    public int getDuration() {
        // Returns 1 instead of 0 when there is no preview view.
        return this.previewView == null ? 1 : Utils.s2ms(this.previewView.getDuration());
    }

    @Override
    public int getPlaybackPosition() {
        return this.getCurrentPosition();
    }

    @Override
    public int getCurrentPosition() {
        return this.previewView != null ? Utils.s2ms(this.previewView.getCurrentPosition()) : 0;
    }

    @Override
    public List getSceneList() {
        return this.sceneList;
    }

    /**
     * Built lazily once: each scene is copied with its transition removed, so later changes to
     * sceneList do not reach this copy until onDestroy releases it.
     */
    public VirtualVideo getSnapshotVideo() {
        if (this.sceneCopyVideo == null) {
            this.sceneCopyVideo = new VirtualVideo();
            for (Object item : this.sceneList) {
                Scene tmpScene = ((Scene)item).copy();
                tmpScene.setTransition(null);
                this.sceneCopyVideo.addScene(tmpScene);
            }
        }

        return this.sceneCopyVideo;
    }

    /**
     * The context is cast to Activity, so it must be one; the result returns to that activity
     * under requestCode.
     */
    public static void launch(Context mContext, Scene scene, int requestCode, boolean filterMode) {
        Intent intent = new Intent(mContext, VideoFilterActivity.class);
        intent.putExtra("intent_extra_scene", scene);
        intent.putExtra("filter", filterMode);
        ((Activity)mContext).startActivityForResult(intent, requestCode);
    }

    /**
     * Adds the same Scene objects from sceneList, in list order, to the given video.
     */
    private void addScenesTo(VirtualVideo v) {
        int count = this.sceneList.size();

        for(int i = 0; i < count; ++i) {
            v.addScene((Scene)this.sceneList.get(i));
        }

    }

    @Override
    public ExportConfiguration getExportConfig6() {
        return BaseSdkEntry.getSdkService().getExportConfig();
    }

    public void onSelectResult(int requestCode, int resultCode, int outTime) {
    }

    /**
     * Pauses first, then builds the cover from the scenes on a pool thread; the export starts only
     * in onEnd, after the cover is ready.
     */
    private void exportVideo() {
        this.pause();
        ExportHandler handler = new ExportHandler(this, new ExportHandler.ExportCallBack() {
            @Override
            public void initVideo(VirtualVideo video) {
                VideoFilterActivity.this.addScenesTo(video);
            }

            @Override
            public void onCancel() {
                // On cancel the preview is rebuilt and rewound to zero, with the bar cleared.
                VideoFilterActivity.this.reload(false);
                VideoFilterActivity.this.seekTo(VideoFilterActivity.this.currentPosition = 0);
                VideoFilterActivity.this.seekBar.setProgress(0);
            }
        });
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            private Bitmap coverBitmap = null;

            @Override
            public void onBackground() {
                this.coverBitmap = CoverUtils.createCover(VideoFilterActivity.this, VideoFilterActivity.this.previewView.getVideoWidth(), VideoFilterActivity.this.previewView.getVideoHeight(), video -> VideoFilterActivity.this.addScenesTo(video));

            }

            @Override
            public void onEnd() {
                super.onEnd();
                handler.setCoverBitmap(this.coverBitmap);
                // The export aspect comes from the video's own width over height, e.g. 1920 by
                // 1080 gives about 1.78, not from the preview's aspectRatio.
                handler.exportVideoDefault(1.0F * (float)VideoFilterActivity.this.previewView.getVideoWidth() / (float)VideoFilterActivity.this.previewView.getVideoHeight(), VideoFilterActivity.this.exportWithWatermark);
            }
        });
    }

    @Override
    public void reload(boolean repealOrRedo) {
        // Resets the player and the video, adds the scenes again and builds them into the preview;
        // if the build throws, the error is only printed and the preview stays empty.
        this.previewView.reset();
        this.editorVideo.reset();
        this.addScenesTo(this.editorVideo);
        try {
            this.editorVideo.build(this.previewView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    public VirtualVideo sceneCopyVideo;

    /**
     * 切换预览滤镜
     */
    @Override
    public void applyFilter(VisualFilterConfig vfc, int flag, String path) {
        if (this.previewView != null) {
            if (this.previewView.isPlaying()) {
                this.pause();
            }

            try {
                // The filter config goes to the whole editing video after playback is paused.
                this.editorVideo.changeFilter(vfc);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onExportReady() {
        this.exportVideo();
    }

    @Override
    public void onMainBarVisibilityChanged(boolean visible) {
        // INVISIBLE hides the title buttons while keeping their layout space.
        this.getViewById(R.id.btnLeft).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        this.getViewById(R.id.btnRight).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public IMediaParamImp getMediaParam() {
        return this.mediaParam;
    }

    @Override
    public FrameLayout getContainer() {
        return null;
    }

    @Override
    public Scene getCurrentScene() {
        return null;
    }

    @Override
    public void apply() {
        // Builds the toning filter list from mediaParam and applies it only to the first media
        // object of the first scene.
        List configs = ToningHelper.buildFilterConfigs(this.mediaParam);

        try {
            ((MediaObject)((Scene)this.sceneList.get(0)).getAllMedia().get(0)).changeFilterList(configs);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSure() {
    }

    @Override
    public void cancel() {
    }

    public void onMediaTypeChanged(boolean isVideo) {
    }

    public void onDurationChanged(float duration) {
    }

    public boolean isPreviewLocked() {
        return false;
    }

    public void hideLoading() {
        SysAlertDialog.cancelLoadingDialog();
    }

    @Override
    public IParamData getParamData() {
        return this.paramData;
    }

    public Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only the export message is handled; the loading dialog is closed and playback paused
            // before startExport runs.
            if (msg.what == VideoFilterActivity.this.seekMessageId) {
                SysAlertDialog.cancelLoadingDialog();
                VideoFilterActivity.this.pause();
                VideoFilterActivity.this.startExport();
            }

        }
    };

    @Override
    public void onRightButtonClick() {
        this.onSure();
        // onSure runs first, then the export is queued on the main looper through mainHandler.
        this.mainHandler.sendEmptyMessage(this.seekMessageId);
    }

    @Override
    public void applyTemplate(AETemplateInfo info) {
    }
}
