/*
 * Previews the first media clip of a scene passed in the intent, builds a reversed copy of it in
 * one of three modes picked with a radio group, and exports the result. build() rebuilds
 * virtualVideo into previewView, and addSceneToVideo decides what goes in: the original scene, or
 * the reversed file at reversedPath when reverseReady is true. previewReverse runs
 * reverseExportWithListener into a temp mp4 per mode and caches the path in reversedPaths. Export
 * runs onExportReady, then captureSnapshot on a pool thread, then a message to exportHandler on
 * the main looper, then a fresh reverse export, then exportVideo. cancelExport is shared by every
 * progress callback.
 */
package com.dalrivio.lite.demo;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvaza.BaseVirtual;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import com.alvaza.utils.ExportUtils;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.lite.ExportHandler;
import com.dalrivio.lite.R;
import com.dalrivio.lite.base.LiteBaseActivity;
import com.pelvovik.ui.HorizontalProgressDialog;
import com.dalrivio.publik.ui.dialog.LoadingDialog;
import com.dalrivio.publik.utils.PathUtils;
import com.pelvovik.utils.SysAlertDialog;

import java.util.HashMap;

/**
 * 视频处理Demo---倒放
 *
 */

public class VideoReverseActivity extends LiteBaseActivity {


    public VirtualVideo virtualVideo;
    public VirtualVideoView previewView;
    public PreviewFrameLayout playerContainer;
    public TextView playTimeText, totalTimeText;
    public SeekBar timeSeekBar;
    public ImageView playButton;
    public RadioGroup reverseGroup;
    public TextView previewReverseButton;
    /**
     * When true, addSceneToVideo builds from the file at reversedPath instead of the original
     * scene. It is set only after a reverse export succeeds or its file already exists, and
     * cleared by reset, cancel or failure.
     */
    public boolean reverseReady = false;

    public Scene scene;
    /**
     * Every onExporting callback in this class returns the negation of this flag. The cancel paths
     * set it, and a new reverse or export run clears it.
     */
    public boolean cancelExport =false;
    public String reversedPath;
    /**
     * Raw map from the boxed mode int to the reversed file path made for that mode. It lets
     * previewReverse reuse an earlier output. Failures clear reversedPath but leave earlier
     * entries in place.
     */
    public HashMap reversedPaths =new HashMap();
    /**
     * Position in milliseconds saved in onPause. onResume seeks to it only when positive and then
     * sets it to -1, so the same position is not restored twice.
     */
    public int resumePosition;
    /**
     * Frame drawn on a pool thread in captureSnapshot and read on the main thread by the export
     * progress dialog.
     */
    public Bitmap snapshot;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 必须调用
        setContentView(R.layout.velite_activity_video_reverse_layout);

        // Without a scene there is nothing to preview, so the activity finishes before any view or
        // player is set up.
        scene = getIntent().getParcelableExtra("intent_extra_scene");

        if (scene == null) {
            showMessage(com.dalrivio.publik.R.string.select_media_hint);
            finish();
            return;
        }

        // initViews must run before setupPlayerListener, because it assigns previewView, which the
        // listener setup dereferences.
        initViews();
        setupPlayerListener();

        virtualVideo = new VirtualVideo();
        // Only the first media object is used here and in reverseExportWithListener. The float
        // cast avoids integer division: 1920x1080 gives about 1.78 rather than 1.
        MediaObject media = scene.getAllMedia().get(0);
        playerContainer.setAspectRatio(media.getWidth() / (float) media.getHeight());
        attachWatermark((RelativeLayout) this.findViewById(R.id.rlPreview));
        // This loading dialog is cancelled by onPlayerPrepared or onPlayerError once the build
        // below reaches the player.
        SysAlertDialog.showLoading(this, R.string.veliteuisdk_loading);
        build();
        setupButtons();
    }

    private void initViews() {
        this.playerContainer = (PreviewFrameLayout) this.getViewById(R.id.rlPlayerContainer);
        this.playTimeText = (TextView) this.getViewById(R.id.tvPlayTime);
        this.totalTimeText = (TextView) this.getViewById(R.id.tvTotalTime);
        this.timeSeekBar = (SeekBar) this.getViewById(R.id.seekBarTime);
        this.playButton = (ImageView) this.getViewById(R.id.btnPlay);
        this.previewView = (VirtualVideoView) this.getViewById(R.id.epvPreview);

        this.setupTitleBar(R.string.veliteuisdk_reverse_play);
        this.playerContainer.setClickable(true);
        this.playButton.setOnClickListener(this.playToggleListener);
        this.playerContainer.setOnClickListener(this.playToggleListener);
        this.timeSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
    }

    @Override
    public void onBackPressed() {
        createQuitDialog();
    }


    @Override
    public void onDestroy() {
        // Stops and cleans up the view before releasing virtualVideo. Nulling previewView lets
        // exportHandler drop a message that arrives after destruction.
        if (this.previewView != null) {
            this.previewView.stop();
            this.previewView.cleanUp();
            this.previewView = null;
        }
        if (this.virtualVideo != null) {
            this.virtualVideo.release();
            this.virtualVideo = null;
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.previewView != null) {
            // The player reports seconds as a float and the seek bar works in milliseconds, so
            // 3.25 s is stored as 3250.
            this.resumePosition = MiscUtils.s2ms(this.previewView.getCurrentPosition());
            showPausedState();
        }
    }


    private void showPausedState() {
        if (this.previewView.isPlaying()) {
            this.previewView.pause();
        }
        this.playButton.setImageResource(R.drawable.veliteuisdk_tool_btn_edit_play);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A stored value of 0 or -1 means there is nothing to restore.
        if (this.resumePosition > 0) {
            if (this.previewView != null) {
                this.seekToTime(this.resumePosition);
            }
            this.resumePosition = -1;
        }
    }

    /**
     * Called when playback completes: it pauses, puts the player back at 0 ms and resets the bar,
     * so the next tap plays from the start.
     */
    private void resetPlayback() {
        this.showPausedState();
        this.seekToTime(0);
        this.timeSeekBar.setProgress(0);
    }

    private void setupPlayerListener() {
        this.previewView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(float position) {
                int positionMs = MiscUtils.s2ms(position);
                playTimeText.setText(formatTime(positionMs));
                // The seek bar max is set in milliseconds in onPlayerPrepared, so the progress
                // uses the same unit.
                timeSeekBar.setProgress(positionMs);
            }

            @Override
            public void onPlayerCompletion() {
                resetPlayback();
            }

            @Override
            public boolean onPlayerError(int whatError, int extra) {
                SysAlertDialog.cancelLoadingDialog();
                showMessage(R.string.veliteuisdk_preview_error);
                return false;
            }

            @Override
            public void onPlayerPrepared() {
                // Runs after each build(). A 12.5 s clip gives a bar max of 12500 and a total time
                // label for 12500 ms.
                BaseSdkEntry.setEditDuration(previewView.getDuration());
                SysAlertDialog.cancelLoadingDialog();
                int durationMs = MiscUtils.s2ms(previewView.getDuration());
                timeSeekBar.setMax(durationMs);
                totalTimeText.setText(formatTime(durationMs));
                playTimeText.setText(formatTime(0));
                resetWatermark();
            }
        });
    }

    private void setupButtons() {
        this.previewReverseButton = (TextView) this.getViewById(R.id.btnPreviewReverse);
        this.previewReverseButton.setOnClickListener(v -> {
            int mode = this.getSelectedMode();

            // The button label doubles as its state. The preview label means reverse or reuse a
            // file for the mode, and any other label, the reset text, means rebuild from the
            // original scene.
            if(previewReverseButton.getText().equals(this.getString(com.dalrivio.publik.R.string.vepub_reverse_preview))) {
                // 是否有预览文件，则直接预览，没有才则导出预览文件
                this.previewReverse(mode);
            }
            else{
                // Clearing the flag before build() makes addSceneToVideo add the original scene
                // again. isRest=true then forces the preview label back.
                reverseReady = false;
                build();
                this.updatePreviewButton(mode, true);
            }

        });

        this.reverseGroup = (RadioGroup) this.getViewById(R.id.rgReverse);
        // Uses the same id-to-mode mapping as getSelectedMode. Passing false shows the reset label
        // only if the current reversed file belongs to the newly chosen mode.
        this.reverseGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rbOriginal) {
                this.updatePreviewButton(1, false);
            } else if (checkedId == R.id.rbOriginalReverse) {
                this.updatePreviewButton(2, false);
            }
            else
                this.updatePreviewButton(0, false);
        });
    }

    public View.OnClickListener playToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (previewView.isPlaying()) {
                showPausedState();
            } else {
                resumePlayback();
            }
        }
    };

    public SeekBar.OnSeekBarChangeListener seekBarListener =
            new SeekBar.OnSeekBarChangeListener() {
                // Records whether playback was running when a drag began, so onStopTrackingTouch
                // resumes only in that case.
                public boolean wasPlaying;
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Skips programmatic changes such as setProgress from onGetCurrentPosition,
                    // which would otherwise seek back into the player on every position update.
                    if (fromUser) {
                        seekToTime(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    if (previewView.isPlaying()) {
                        showPausedState();
                        wasPlaying = true;
                    }else{
                        wasPlaying = false;
                    }

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (wasPlaying) {
                        resumePlayback();
                    }
                }
            };

    @Override
    public ExportConfiguration getExportConfig6() {
        return BaseSdkEntry.getSdkService().getExportConfig();
    }

    @Override
    public void onExportReady() {
        this.captureSnapshot();
    }

    @Override
    public void onRightButtonClick() {
        this.showPausedState();
        // 导出
        this.startExport();
    }

    private void seekToTime(int timeMs) {
        this.previewView.seekTo(MiscUtils.ms2s(timeMs));
        this.playTimeText.setText(this.formatTime(timeMs));
    }

    private void resumePlayback() {
        this.previewView.start();
        this.playButton.setImageResource(R.drawable.veliteuisdk_tool_btn_edit_pause);
    }

    /**
     * Pauses, resets virtualVideo and adds the scene again so that a change to reverseReady takes
     * effect. If build throws InvalidStateException, the trace is printed and playback is not
     * started.
     */
    private void build() {
        this.showPausedState();
        this.virtualVideo.reset();
        this.addSceneToVideo(this.virtualVideo);
        try {
            this.virtualVideo.build(this.previewView);
            this.resumePlayback();
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    private void addSceneToVideo(VirtualVideo video) {
        // exportVideo also calls this through the ExportHandler callback, so the export holds the
        // same clip as the preview. If MediaObject rejects reversedPath, no scene is added at all.
        if(reverseReady){
            try {
                MediaObject media = new MediaObject(reversedPath);
                Scene reversScene = VirtualVideo.createScene();
                reversScene.addMedia(media);
                video.addScene(reversScene);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }

        }
        else
            video.addScene(this.scene);
    }


    public final void previewReverse(int mode){
        this.showPausedState();
        // Reuses the path cached for this mode. Otherwise a temp mp4 named from "temp_reverse_"
        // plus the mode is used.
        this.reversedPath = (String) this.reversedPaths.get(mode);
        if (TextUtils.isEmpty(this.reversedPath)) {
            this.reversedPath = PathUtils.getTempFileNameForSdcard(this.getTempFileName(mode), "mp4");
        }
        // An existing file at that path is reused without exporting again. This includes a temp
        // file from an earlier run that is not in the cache.
        if(!FileUtils.isExist(this.reversedPath)){
            this.cancelExport = false;
            final LoadingDialog loadingDialog = new LoadingDialog.Builder(this)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setOnCancelListener(() -> {
                        cancelReverse();
                    }).create();
            loadingDialog.show();
            final String reversingText = this.getString(com.dalrivio.publik.R.string.reversing_video);
            loadingDialog.setMessage(reversingText + "0%");
            this.reverseExportWithListener(mode, this.reversedPath, new ExportListener() {
                public void onExportStart() {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                public boolean onExporting(int current, int total) {
                    // Integer percentage: current 37 of total 150 gives 3700 / 150 = 24, shown as
                    // the reversing text plus "24%".
                    loadingDialog.setMessage(reversingText + current * 100 / total + "%");
                    return !cancelExport;
                }

                public void onExportEnd(int resultCode, int max, String outputPath) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    // On success the path is cached for this mode and the preview is rebuilt from
                    // the reversed file. On failure only the current path is dropped.
                    if (resultCode >= BaseVirtual.RESULT_SUCCESS) {
                        reverseReady = true;
                        reversedPaths.put(mode, reversedPath);
                        build();
                        updatePreviewButton(mode, false);
                    } else {
                        reverseReady = false;
                        reversedPath = null;
                    }
                }
            });

        }
        else {
            reverseReady =true;
            this.build();
            this.updatePreviewButton(mode, false);
        }
    }
    // 更新预览按钮状态
    public final void updatePreviewButton(int mode, boolean isRest) {
        // isRest forces the preview label whatever the cached state.
        if(isRest){
            this.previewReverseButton.setText(com.dalrivio.publik.R.string.vepub_reverse_preview);
            this.previewReverseButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.velite_reverse_preview_draw_left, 0, 0, 0);
            return;
        }
        // The reset label needs three things: a cached file for the mode, reverseReady, and a
        // current path containing that mode's temp name. A path containing "temp_reverse_2"
        // checked for mode 1 falls back to the preview label.
        if(this.reversedPaths.containsKey(mode) && reverseReady) {
            if (!TextUtils.isEmpty(reversedPath) && reversedPath.contains(getTempFileName(mode))) {
                this.previewReverseButton.setText(com.dalrivio.publik.R.string.vepub_reverse_reset);
                this.previewReverseButton.setCompoundDrawablesWithIntrinsicBounds( R.drawable.velite_reverse_restore, 0, 0,0);
            } else {
                this.previewReverseButton.setText(com.dalrivio.publik.R.string.vepub_reverse_preview);
                this.previewReverseButton.setCompoundDrawablesWithIntrinsicBounds( R.drawable.velite_reverse_preview_draw_left, 0, 0,0);
            }
            return;
        }
        this.previewReverseButton.setText(com.dalrivio.publik.R.string.vepub_reverse_preview);
        this.previewReverseButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.velite_reverse_preview_draw_left, 0, 0, 0);
    }

    /**
     * Runs from the loading dialog's cancel listener. It sets cancelExport so the next onExporting
     * returns false, and clears the path and flag so the preview stays on the original scene.
     */
    public final void cancelReverse() {
        this.cancelExport = true;
        this.reverseReady = false;
        this.reversedPath = null;
    }

    public final void reverseExportWithListener(int mode, String outputPath, ExportListener listener) {
        VideoConfig config = new VideoConfig();
        // The source is always the original first media, never an earlier reversed file.
        // getMediaInfo fills config with that file's parameters before the reverse export.
        String mediaPath = this.scene.getAllMedia().get(0).getMediaPath();
        BaseVirtual.getMediaInfo(mediaPath, config, true);
        // Each callback is forwarded to the caller's listener unchanged, including the boolean
        // onExporting returns.
        ExportUtils.reverseExport(this, mediaPath, outputPath, config, mode, new ExportListener() {
            @Override
            public void onExportEnd(int what, int extra, String outputPath) {
               listener.onExportEnd(what,extra, outputPath);
            }

            @Override
            public void onExportStart() {
                listener.onExportStart();
            }

            @Override
            public boolean onExporting(int amount, int total) {
               return listener.onExporting(amount, total);
            }
        });
    }

    /**
     * rbOriginal maps to 1, rbOriginalReverse to 2, and any other id, including no selection (-1),
     * to 0. These ints are the keys of reversedPaths and the mode passed to
     * ExportUtils.reverseExport.
     */
    private int getSelectedMode() {
        int checkedRadioButtonId = this.reverseGroup.getCheckedRadioButtonId();
        if (checkedRadioButtonId == R.id.rbOriginal) {
            return 1;
        } else if (checkedRadioButtonId == R.id.rbOriginalReverse) {
            return 2;
        } else {
            return 0;
        }
    }

    public final String getTempFileName(int mode) {
        return "temp_reverse_" + mode;
    }

    private void  captureSnapshot() {
        this.showPausedState();
        int mode = this.getSelectedMode();
        // Resolves the output path for the selected mode the same way previewReverse does, and
        // clears cancelExport before the new run.
        this.reversedPath = (String) this.reversedPaths.get(mode);
        this.cancelExport = false;
        if (TextUtils.isEmpty(this.reversedPath)) {
            this.reversedPath = PathUtils.getTempFileNameForSdcard(this.getTempFileName(this.getSelectedMode()), "mp4");
        }
       // The bitmap is sized to the preview video and filled with the frame at 0 s off the main
       // thread. Only a successful snapshot posts MSG_EXPORT, so if it fails no export starts.
       ThreadPoolUtils.executeEx(() -> {
            snapshot = Bitmap.createBitmap(previewView.getVideoWidth(),
                   previewView.getVideoHeight(), Bitmap.Config.ARGB_8888);
            if (virtualVideo.getSnapshot(VideoReverseActivity.this, 0.0f, snapshot, true)) {
                // Removing earlier messages first leaves at most one pending export request.
                exportHandler.removeMessages(MSG_EXPORT);
                exportHandler.sendEmptyMessage(MSG_EXPORT);
            }
        });
    }

    private static final int MSG_EXPORT = 100;
    /**
     * Bound to the main looper so the progress dialog and export start run on the UI thread, even
     * though captureSnapshot sends from a pool thread.
     */
    public Handler exportHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops unrelated messages, and requests that arrive after onDestroy has nulled
            // previewView.
            if (msg.what != MSG_EXPORT || previewView == null) {
                return;
            }
            // 导出
            final HorizontalProgressDialog dialog = SysAlertDialog.showHorizontalProgressDialog(
                    VideoReverseActivity.this, getResources().getString(com.dalrivio.publik.R.string.exporting), false, true,
                    dialogInterface -> cancelExport = true);
            dialog.setSnapshot(snapshot);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelClickListener(() -> {
                cancelExport = true;
                dialog.dismiss();
            });
            // The reverse phase sets progress to half of amount, so amount 600 shows 300 out of
            // 1000.
            dialog.setMax(1000);
            // Unlike previewReverse, this always runs the reverse export into reversedPath, even
            // if a file for the mode already exists.
            reverseExportWithListener(getSelectedMode(), reversedPath, new ExportListener() {

                @Override
                public void onExportStart() {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                @Override
                public boolean onExporting(int amount, int total) {
                    dialog.setProgress((int)(amount * 0.5f));
                    return !cancelExport;
                }

                @Override
                public void onExportEnd(int what, int extra, String path) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    if(cancelExport){
                        dialog.dismiss();
                    }
                    // On success the mode is read again when caching, and the same dialog is
                    // passed to exportVideo for the final export. On failure the dialog closes and
                    // the path is cleared.
                    if (what >= BaseVirtual.RESULT_SUCCESS) {
                        reverseReady = true;
                        reversedPaths.put(getSelectedMode(),reversedPath);
                        exportVideo(dialog);
                    }else{
                        dialog.dismiss();
                        reverseReady = false;
                        reversedPath = null;
                    }

                }
            });


        }
    };

    public final void exportVideo(HorizontalProgressDialog dialog) {
        // This local ExportHandler is a different object from the exportHandler field. Its
        // callback adds the reversed clip, because reverseReady was just set.
        ExportHandler exportHandler = new ExportHandler(VideoReverseActivity.this, video -> addSceneToVideo(video));
        // The output aspect ratio comes from the preview video size: 1280x720 gives about 1.78. It
        // is passed with the base class's watermark setting and black as the color.
        float ratio = (float)previewView.getVideoWidth() / (float)previewView.getVideoHeight();
        exportHandler.exportVideoWithColorDialog(ratio, exportWithWatermark, Color.BLACK, dialog);
    }


}
