/*
 * Previews the first media item of a Scene passed in the launching Intent and re-encodes it
 * through the SDK's compression call, returning the output path to the caller. onCreate builds a
 * VirtualVideo player into the VirtualVideoView, and the playback listener keeps the seek bar,
 * time labels and play icon in step with the player. Compression starts from onExportReady, which
 * reads the source's metadata, sets a compression configuration and registers callbacks. Those
 * callbacks capture a snapshot on a pool thread and post message 100 to a main-looper Handler,
 * which shows the progress dialog that later callbacks update and dismiss.
 */
package com.dalrivio.lite.demo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.SdkService;
import com.dalrivio.api.manager.CompressConfiguration;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.api.manager.VideoMetadataRetriever;
import com.dalrivio.lite.R;
import com.dalrivio.lite.api.ICompressVideoCallback;
import com.dalrivio.lite.api.SdkEntry;
import com.dalrivio.lite.base.LiteBaseActivity;
import com.pelvovik.ui.HorizontalProgressDialog;
import com.dalrivio.publik.utils.PathUtils;
import com.pelvovik.utils.SysAlertDialog;

/**
 * 功能：视频快速MD5处理
 */
public class VideoMD5Activity extends LiteBaseActivity implements View.OnClickListener {
    public static String TAG = "VideoMD5Activity";

    public String mediaPath;
    public PreviewFrameLayout previewLayout;

    public Scene scene;

    /**
     * Position saved in onPause and restored in onResume, in the unit returned by s2ms; 0 means
     * nothing to restore and onResume sets -1 after using it.
     */
    public int resumePosition;
    public VirtualVideoView videoView;
    public TextView currentPosText;
    public TextView durationText;
    public SeekBar seekBar;
    public ImageView playStateView;

    /**
     * Progress, max and seekTo positions share the unit returned by s2ms; seekTo converts back
     * with ms2s before calling the view.
     */
    public SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        // Remembers whether playback was running when a drag began, so it resumes only in that
        // case.
        private boolean wasPlaying; // If played when seeking

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Only user drags seek; progress set by onGetCurrentPosition during playback is
            // ignored, so the player does not seek to its own position on every tick.
            if (fromUser) {
                seekTo(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (videoView.isPlaying()) {
                pauseVideo();
                wasPlaying = true;
            } else {
                wasPlaying = false;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (wasPlaying) {
                startPlayback();
            }
        }
    };

    private void initViews() {
        ((TextView) getViewById(R.id.tvTitle)).setText(R.string.veliteuisdk_update_md5);
        previewLayout = (PreviewFrameLayout) getViewById(R.id.rlPlayerContainer);
        currentPosText = (TextView) getViewById(R.id.tvEditorCurrentPos);
        durationText = (TextView) getViewById(R.id.tvEditorDuration);
        seekBar = (SeekBar) getViewById(R.id.sbEditor);
        playStateView = (ImageView) getViewById(R.id.ivPlayerState);
        videoView = (VirtualVideoView) getViewById(R.id.epvPreview);

        // The whole preview area and the play icon share one click branch in onClick that toggles
        // playback.
        previewLayout.setClickable(true);
        getViewById(R.id.ivPlayerState).setOnClickListener(this);
        previewLayout.setOnClickListener(this);
        getViewById(R.id.btnLeft).setOnClickListener(this);
        getViewById(R.id.btn_update).setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(seekListener);
    }

    private void setupPlaybackListener() {
        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(float curPosition) {
                // Hidden on every position tick, so the play icon stays away while the player is
                // running.
                playStateView.setVisibility(View.INVISIBLE);
                int milliSeconds = MiscUtils.s2ms(curPosition);
                currentPosText.setText(formatTime(milliSeconds));
                seekBar.setProgress(milliSeconds);
            }

            @Override
            public void onPlayerCompletion() {
                resetPlayback();
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                SysAlertDialog.cancelLoadingDialog();
                showMessage(R.string.veliteuisdk_preview_error);
                return false;
            }

            @Override
            public void onPlayerPrepared() {
                // The raw duration goes to the SDK, while the seek bar and label use the s2ms
                // value of the same duration.
                BaseSdkEntry.setEditDuration(videoView.getDuration());
                SysAlertDialog.cancelLoadingDialog();
                int videoDuration = MiscUtils.s2ms(videoView.getDuration());
                seekBar.setMax(videoDuration);
                durationText.setText(formatTime(videoDuration));
                currentPosText.setText(formatTime(0));
                resetWatermark();
            }
        });
    }

    /**
     * After completion the video returns to the start with the play icon shown, but playback is
     * not restarted.
     */
    private void resetPlayback() {
        seekTo(0);
        seekBar.setProgress(0);
        playStateView.setImageResource(R.drawable.veliteuisdk_btn_play);
        playStateView.setVisibility(View.VISIBLE);
    }

    private void seekTo(int position) {
        videoView.seekTo(MiscUtils.ms2s(position));
        currentPosText.setText(formatTime(position));
    }

    private void startPlayback() {
        videoView.start();
        Context appContext = getApplicationContext();
        playStateView.setAnimation(AnimationUtils.loadAnimation(appContext, R.anim.veliteuisdk_fade_out));
        playStateView.setVisibility(View.INVISIBLE);
    }

    /**
     * Pausing only when playing keeps this safe to call from any state, and the play icon is shown
     * either way, so it also sets the idle look before a build.
     */
    private void pauseVideo() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        playStateView.setImageResource(R.drawable.veliteuisdk_btn_play);
        playStateView.setVisibility(View.VISIBLE);
    }

    // 控制器
    public VirtualVideo virtualVideo;

    /**
     * The player is reset before the scene is added again, so repeated builds do not stack scenes.
     * If build throws, the loading dialog is dismissed, an error message is shown and playback
     * does not start.
     */
    private void build() {
        pauseVideo();
        virtualVideo.reset();
        virtualVideo.addScene(scene);
        try {
            virtualVideo.build(videoView);
            startPlayback();
        } catch (InvalidStateException e) {
            e.printStackTrace();
            SysAlertDialog.cancelLoadingDialog();
            showMessage(R.string.veliteuisdk_preview_error);
        }
    }

    public Bitmap snapshot;

    public final void compressVideo() {
        // Only the first media object of the scene is compressed, so the scene must hold at least
        // one.
        MediaObject mediaObject = scene.getAllMedia().get(0);
        // 初始一个视频Metadata获取类
        VideoMetadataRetriever videometadataretriever = new VideoMetadataRetriever();
        // 设置数据来源
        videometadataretriever.setDataSource(mediaObject.getMediaPath());

        String bitrate = videometadataretriever.extractMetadata(1);
        // Metadata key 1 is parsed as an integer, divided by 1,000,000 and raised by 0.01, so
        // 2,500,000 becomes 2.51; Integer.parseInt throws NumberFormatException if the string is
        // null or not numeric.
        float videoBitrate = (float) Integer.parseInt(bitrate) / 1000 / 1000 + (float) 0.01;
        String videoVrameRate = videometadataretriever.extractMetadata(4);
        int frameRate = Integer.parseInt(videoVrameRate);
        SdkService sdkService = BaseSdkEntry.getSdkService();
        // Without a service the configuration is skipped, but onCompressVideo below is still
        // called.
        if (sdkService != null) {
            CompressConfiguration configuration = new CompressConfiguration.Builder()
                    .enableHWCode(false)
                    .setBitRate(videoBitrate)
                    .setVideoSize(mediaObject.getWidth(), mediaObject.getHeight())
                    .setFrameRate(frameRate)
                    .setSavePath(PathUtils.getVEDCIM())
                    .get();
            sdkService.initCompressConfiguration(configuration);
        }

        SdkEntry.onCompressVideo(this, scene.getAllMedia().get(0).getMediaPath(), new ICompressVideoCallback() {
            @Override
            public void onCompressStart() {
                // The snapshot is taken off the UI thread; the dialog is then requested through
                // the main-looper handler, since views must be touched on the UI thread.
                ThreadPoolUtils.executeEx(() -> {
                    snapshot = Bitmap.createBitmap(videoView.getVideoWidth(), videoView.getVideoHeight(), Bitmap.Config.ARGB_8888);
                    if (virtualVideo.getSnapshot(VideoMD5Activity.this, 0, snapshot, true)) {
                        // Removing pending message 100 first leaves at most one queued request; if
                        // getSnapshot returns false, no dialog appears and the keep-screen-on flag
                        // is never set.
                        exportHandler.removeMessages(100);
                        exportHandler.sendEmptyMessage(100);
                    }
                });
            }

            @Override
            public void onProgress(int progress, int maxProgress) {
                // Progress that arrives before message 100 has created the dialog is dropped.
                if (progressDialog != null) {
                    progressDialog.setProgress(progress);
                    progressDialog.setMax(maxProgress);
                }
            }

            @Override
            public void onCompressError(final String error) {
                // Both dialogs are dismissed and nulled so that later callbacks and the cancel
                // button see no active dialog.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                if (cancelExportDialog != null) {
                    cancelExportDialog.dismiss();
                    cancelExportDialog = null;
                }
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                showAlertDialog(error);
            }

            @Override
            public void onCompressComplete(String filePath) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                if (cancelExportDialog != null) {
                    cancelExportDialog.dismiss();
                    cancelExportDialog = null;
                }

                showAlertDialog("导出成功");

                Intent intent = new Intent();
                // The output path is returned under "edit_result" with RESULT_OK, and the activity
                // finishes straight after.
                intent.putExtra("edit_result", filePath);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    public HorizontalProgressDialog progressDialog = null;
    public Dialog cancelExportDialog = null;

    /**
     * 获取配置
     */
    @Override
    public ExportConfiguration getExportConfig6() {
        SdkService sdkService = BaseSdkEntry.getSdkService();
        return sdkService.getExportConfig();
    }

    /**
     * 配置已经准备好，宿主APP可以进入下一步导出流程
     */
    @Override
    public void onExportReady() {
        // Compression begins here; no other method in this class calls compressVideo.
        compressVideo();
    }

    public Handler exportHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // snapshot taken: show the export progress dialog
                case 100:
                    // The dialog is created once; while it exists a repeated message only re-adds
                    // the keep-screen-on flag.
                    if (progressDialog == null) {
                        progressDialog = SysAlertDialog.showHorizontalProgressDialog(VideoMD5Activity.this,
                                getResources().getString(com.dalrivio.publik.R.string.exporting_md5),
                                false, true,
                                dialog -> {
                                });
                        progressDialog.setSnapshot(snapshot);
                        progressDialog.setCanceledOnTouchOutside(false);
                        // Cancel asks for confirmation; only "yes" cancels compression, and only
                        // while the progress dialog still exists.
                        progressDialog.setOnCancelClickListener(() ->
                                cancelExportDialog = SysAlertDialog.showAlertDialog(VideoMD5Activity.this, "", getString(com.dalrivio.publik.R.string.cancel_export),
                                        getString(R.string.veliteuisdk_no),
                                        (d, w) -> {
                                        }, getString(R.string.veliteuisdk_yes),
                                        (d, w) -> {
                                            if (progressDialog != null) {
                                                SdkEntry.cancelCompressVideo();
                                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                            }
                                        }));
                    }
                    // Keeps the screen on during compression; onCompressError and the cancel path
                    // clear the flag.
                    VideoMD5Activity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back always goes through the quit dialog instead of closing at once.
        createQuitDialog();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_update) {
            pauseVideo();
            // Playback is paused before export starts, so the preview does not keep running while
            // the export runs.
            startExportWithType(1);
        } else if (id == R.id.btnLeft) {
            onBackPressed();
        } else if (id == R.id.ivPlayerState || id == R.id.rlPlayerContainer) {
            if (videoView.isPlaying()) {
                pauseVideo();
            } else {
                startPlayback();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velite_activity_video_md5);


        Intent intent = getIntent();
        scene = intent.getParcelableExtra("intent_extra_scene");
        // With no scene the activity finishes before views or the player are set up, which is why
        // onDestroy checks both for null.
        if (scene == null) {
            showMessage(com.dalrivio.publik.R.string.select_media_hint);
            finish();
            return;
        }

        MediaObject mediaObject = scene.getAllMedia().get(0);
        mediaPath = mediaObject.getMediaPath();
        initViews();
        setupPlaybackListener();
        virtualVideo = new VirtualVideo();
        // Adding 0f forces float division, so 1920 by 1080 gives about 1.78 rather than the
        // integer 1.
        previewLayout.setAspectRatio(mediaObject.getWidth() / (mediaObject.getHeight() + 0f));

        RelativeLayout waterLayout = findViewById(R.id.rlPreview);
        attachWatermark(waterLayout);

        // The loading dialog stays until onPlayerPrepared, onPlayerError or a failed build
        // dismisses it.
        SysAlertDialog.showLoading(this, R.string.veliteuisdk_loading);
        build();
    }

    @Override
    public void onDestroy() {
        if (videoView != null) {
            // The view is stopped and cleaned up before the VirtualVideo that built into it is
            // released.
            videoView.stop();
            videoView.cleanUp();
            videoView = null;
        }

        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (videoView != null) {
            // Saved before pausing; a position of 0 is skipped on resume because of the
            // greater-than-zero test there.
            resumePosition = MiscUtils.s2ms(videoView.getCurrentPosition());
            pauseVideo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A restore happens once per pause, because the position is cleared to -1 right after use.
        if (resumePosition > 0) {
            if (videoView != null) {
                seekTo(resumePosition);
            }
            resumePosition = -1;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean focus) {
        super.onWindowFocusChanged(focus);

        // On regaining focus the play icon is matched to the player state: a running player gets
        // start called again and the icon hidden, otherwise the paused look is applied.
        if (focus) {
            if (videoView.isPlaying()) {
                startPlayback();
            } else {
                pauseVideo();
            }
        }
    }


}
