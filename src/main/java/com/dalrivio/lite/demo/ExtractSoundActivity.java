/*
 * Previews one media file passed in the intent, lets the user pick a time range on a trim seek bar
 * and an output format, then exports that range as an audio file and returns its location to the
 * caller. onCreate looks up the views, builds the player, and installs the seek bar listener. Once
 * the player reports it is prepared, setupPreview sizes the seek bar and thumbnails from the
 * player's duration. Seek bar drags go through seekPreviewTo, and playback is held inside the
 * selected range. onExportReady hands off to exportAudio, whose listener drives uiHandler for the
 * progress and cancel dialogs and finishes with notifyExportSuccess or a cleanup of the partial
 * output.
 */
package com.dalrivio.lite.demo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualAudio;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.AudioConfig;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.lite.R;
import com.dalrivio.lite.base.LiteBaseActivity;
import com.dalrivio.lite.ui.extrangseekbar.InterceptToolTrimRangeSeekbarPlus;
import com.pelvovik.ui.HorizontalProgressDialog;
import com.pelvovik.ui.VideoThumbNailAlterView;
import com.dalrivio.publik.ui.extrangseekbar.RangSeekBarBase;
import com.dalrivio.publik.utils.ExportUtils;
import com.dalrivio.publik.utils.PathUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.dalrivio.publik.utils.Utils;
import com.dalrivio.publik.utils.ViewUtils;

/**
 * 提取声音
 */
public class ExtractSoundActivity extends LiteBaseActivity {

    /**
     * Built from the intent's media path. It is the source for the preview scene, the thumbnail
     * scene, the audio-track check and the export, and its duration caps the export range.
     */
    public Music sourceMusic;
    public VideoThumbNailAlterView thumbnailView;
    public ImageView playButton;

    /**
     * Floor for the remaining-duration label only. For example, a selection from 2000 to 2600 ms
     * still shows 1000 ms, while the real selection is left unchanged.
     */
    public final int minTrimDurationMs = 1000;
    public InterceptToolTrimRangeSeekbarPlus trimSeekBar;
    public TextView durationText;
    public TextView trimBehindTime;
    public TextView remainDurationText;
    public TextView trimFrontTime;
    public VirtualVideoView playerView;
    public VirtualVideo virtualVideo;
    public TextView currentPosText;

    /**
     * The selected state and orange background of these two options mirror audioFormat. mp3 starts
     * selected to match that field's default.
     */
    public TextView mp3FormatOption;
    public TextView aacFormatOption;

    /**
     * The position of the last real seek, or of the player when a touch begins, in ms, used by the throttle in seekPreviewTo.
     */
    public long lastSeekPosition = 0;

    public ImageView playStateIcon;
    /**
     * Shared by playStateIcon and the player view, so tapping either one toggles playback through
     * the same pause and start helpers.
     */
    public View.OnClickListener playClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (playerView.isPlaying()) {
                pause();

            } else {
                start();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageTag = ExtractSoundActivity.class.getSimpleName();
        // Without an initialised SDK the player and export calls below cannot be used, so the
        // activity closes before inflating anything.
        if (!BaseSdkEntry.isInitialized()) {
            finish();
            return;
        }
        setContentView(R.layout.veliteuisdk_activity_extract_sound);

        // The caller must supply a MediaObject under "extra_media_list"; otherwise there is
        // nothing to work on and the activity closes.
        MediaObject extraObj = getIntent().getParcelableExtra("extra_media_list");
        if (extraObj == null) {
            finish();
            return;
        }
        sourceMusic = BaseVirtual.createMusic(extraObj.getMediaPath());

        thumbnailView = (VideoThumbNailAlterView) getViewById(R.id.split_videoview);
        trimSeekBar = (InterceptToolTrimRangeSeekbarPlus) findViewById(R.id.m_extRangeSeekBar);
        trimBehindTime = (TextView) findViewById(R.id.tvInterceptBehindTime);
        remainDurationText = (TextView) findViewById(R.id.tvRemainDuration);
        remainDurationText.setTextColor(getResources().getColor(com.dalrivio.publik.R.color.vepub_setting_color));
        trimFrontTime = (TextView) findViewById(R.id.tvInterceptFrontTime);

        // Views are looked up before init builds the player, so that pause, start and the player
        // callbacks find non-null fields.
        initViews();
        init();

        trimSeekBar.setHorizontalFadingEdgeEnabled(false);
        trimSeekBar.setMoveMode(true);
        trimSeekBar.setOnRangSeekBarChangeListener(new RangSeekBarBase.OnRangeSeekBarChangeListener() {
            // touched part from beginTouch: 0 none, 1 min bound, 2 max bound, 3 progress cursor
            int touch = 0;

            @Override
            public boolean beginTouch(int touch) {
                this.touch = touch;
                if (touch != 0) {
                    lastSeekPosition = MiscUtils.s2ms(playerView.getCurrentPosition());
                    if (playerView.isPlaying()) {
                        pause();
                        if (this.touch == 3) {
                            return false;
                        }

                    }
                    return true;
                }
                return false;
            }

            @Override
            public void rangeSeekBarValuesChanging(long progress) {
                // While a bound moves, the preview seeks to the dragged value and all three labels
                // are refreshed from the bar's current selection. A cursor drag only seeks.
                switch (touch) {
                    case 1:
                    case 2:
                        seekPreviewTo((int) progress);
                        long progressMin = trimSeekBar.getSelectedMinValue();
                        long progressMax = trimSeekBar.getSelectedMaxValue();
                        updateTrimLabels(progressMin, progressMax);
                        break;
                    case 3:
                        seekPreviewTo((int) progress);
                        break;
                }
            }

            @Override
            public void rangeSeekBarValuesChanged(long progressLeft, long progressRight, long progressExtra) {
                // On release the preview seeks to the final value of the part that was dragged.
                // Resetting touch to 0 makes later change events without a beginTouch do nothing.
                switch (touch) {
                    case 3:
                        seekPreviewTo(progressExtra);
                        break;
                    case 2:
                        seekPreviewTo(progressRight);
                        updateTrimPositions(trimSeekBar.getSelectedMinValue(), trimSeekBar.getSelectedMaxValue());
                        break;
                    case 1:
                        seekPreviewTo(progressLeft);
                        updateTrimPositions(trimSeekBar.getSelectedMinValue(), trimSeekBar.getSelectedMaxValue());
                        break;
                }
                touch = 0;
            }
        });


    }

    private void initViews() {
        playStateIcon = (ImageView) findViewById(R.id.ivPlayerState);
        playStateIcon.setOnClickListener(playClickListener);
        setupTitleBar(R.string.veliteuisdk_extract_sound);
        currentPosText = (TextView) getViewById(R.id.tvEditorCurrentPos);
        durationText = (TextView) getViewById(R.id.tvEditorDuration);
        playButton = (ImageView) getViewById(R.id.ivPlay);

        mp3FormatOption = (TextView) getViewById(R.id.rbSoundMP4);
        mp3FormatOption.setSelected(true);
        aacFormatOption = (TextView) getViewById(R.id.rbSoundAAC);


        playButton.setOnClickListener(v -> {
            if (playerView.isPlaying()) {
                pause();

            } else {
                start();
            }

        });

        // audioFormat is read later by the PathUtils naming calls in exportAudio. Each click
        // clears both options before highlighting the chosen one, so only one appears selected.
        mp3FormatOption.setOnClickListener(v -> {
            audioFormat = "mp3";
            resetFormatSelection();
            mp3FormatOption.setSelected(true);
            mp3FormatOption.setBackground(getResources().getDrawable(com.dalrivio.publik.R.drawable.vepub_format_text_bg_orange));
        });
        aacFormatOption.setOnClickListener(v -> {
            audioFormat = "AAC";
            resetFormatSelection();
            aacFormatOption.setSelected(true);
            aacFormatOption.setBackground(getResources().getDrawable(com.dalrivio.publik.R.drawable.vepub_format_text_bg_orange));
        });
    }

    /**
     * Called from onPlayerPrepared because it needs the player's video size and duration. It
     * builds a second VirtualVideo that is used only for the thumbnail strip.
     */
    private void setupPreview() {
        VirtualVideo mPreviewVideo = new VirtualVideo();
        Scene mAudioScene = VirtualVideo.createScene();
        try {
            MediaObject mediaObject = new MediaObject(sourceMusic.getMusicPath());
            mediaObject.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
            mAudioScene.addMedia(mediaObject);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        mPreviewVideo.addScene(mAudioScene);

        // Adding 0.f forces float division. For example, 1280 by 720 gives about 1.78 instead of
        // the integer 1.
        float videoAspectRatio =
                (playerView.getVideoWidth() + 0.f)
                        / (playerView.getVideoHeight() + 0.f);

        thumbnailView.setVirtualVideo(videoAspectRatio, mPreviewVideo);
        thumbnailView.setStartThumb();

        // The player reports its duration in seconds; it is converted to ms so that it matches the
        // seek bar's units. The selection starts as the whole file, with the cursor at 0.
        int videoDurationMs = MiscUtils.s2ms(playerView.getDuration());
        trimSeekBar.setDuration(videoDurationMs);
        trimSeekBar.setRange(0, videoDurationMs);
        trimSeekBar.setProgress(0);
        trimBehindTime.setText(formatTime(videoDurationMs));
        remainDurationText.setText(formatTime(videoDurationMs));
        trimFrontTime.setText(formatTime(0));
    }

    @Override
    public void onDestroy() {
        // The player is stopped before cleanUp and the field is nulled, so onPause skips it after
        // destruction.
        if (playerView != null) {
            playerView.stop();
            playerView.cleanUp();
            playerView = null;
        }

        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }

        // Drops any queued progress-dialog message and the 5-second cancelable runnable, so
        // neither touches this activity after it is gone.
        uiHandler.removeCallbacksAndMessages(null);

        if (thumbnailView != null) {
            thumbnailView.recycle();
            thumbnailView = null;
        }
        super.onDestroy();
    }

    /**
     * Labels show the start, the end and the span of the selection. The span is never shown below
     * minTrimDurationMs.
     */
    private void updateTrimLabels(long startMs, long endMs) {
        trimFrontTime.setText(formatTime((int) startMs));
        trimBehindTime.setText(formatTime((int) endMs));
        remainDurationText.setText(formatTime((int) Math.max(minTrimDurationMs, endMs - startMs)));
    }

    /**
     * Called when a bound drag ends. It currently just refreshes the same labels as a drag in
     * progress.
     */
    private void updateTrimPositions(long startMs, long endMs) {
        updateTrimLabels(startMs, endMs);
    }

    private void init() {
        playerView = (VirtualVideoView) getViewById(R.id.mPlayer);
        playerView.setOnClickListener(playClickListener);
        playerView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(float position) {
                int positionMs = MiscUtils.s2ms(position);
                currentPosText.setText(formatTime(positionMs));
                trimSeekBar.setProgress(positionMs);
                if (positionMs >= trimSeekBar.getSelectedMaxValue()) {
                    pause();
                    int trimStartMs = (int) trimSeekBar.getSelectedMinValue();
                    trimSeekBar.setProgress(trimStartMs);
                    playerView.seekTo(MiscUtils.ms2s(trimStartMs));
                }
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                return false;
            }

            // When the end of the file is reached, playback rewinds to the selection start and
            // stays paused, the same as hitting the selected end.
            @Override
            public void onPlayerCompletion() {
                playerView.getDuration();
                int trimStartMs = (int) trimSeekBar.getSelectedMinValue();
                trimSeekBar.setProgress(trimStartMs);
                playerView.seekTo(MiscUtils.ms2s(trimStartMs));
                pause();
            }

            @Override
            public void onPlayerPrepared() {
                BaseSdkEntry.setEditDuration(playerView.getDuration());
                SysAlertDialog.cancelLoadingDialog();
                int totalDurationMs = MiscUtils.s2ms(playerView.getDuration());
                durationText.setText(formatTime(totalDurationMs));
                currentPosText.setText(formatTime(0));
                setupPreview();
            }

        });
        // Kept in a field because onDestroy releases it and onExportStart takes the export
        // snapshot from it. If the build fails, the stack trace is printed and the player never
        // prepares.
        virtualVideo = new VirtualVideo();
        attachVideoScene(virtualVideo);
        try {
            virtualVideo.build(playerView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }


    }

    /**
     * Adds a single scene holding the source path. If the path is rejected, the scene is not added
     * and only a stack trace is printed.
     */
    private void attachVideoScene(VirtualVideo virtualVideo) {

        Scene scene = VirtualVideo.createScene();
        try {
            scene.addMedia(sourceMusic.getMusicPath());
            virtualVideo.addScene(scene);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * Throttles seeks during a drag: the player is seeked only below 500 ms or when the target is
     * more than 150 ms from the last real seek, while the time label always updates. For example,
     * with the last seek at 2000 ms, 2100 is skipped and 2200 seeks and becomes the new reference.
     */
    private void seekPreviewTo(long progressMs) {
        int positionMs = (int) progressMs;
        if (positionMs < 500 || Math.abs(lastSeekPosition - positionMs) > 150) {
            playerView.seekTo(MiscUtils.ms2s(positionMs));
            lastSeekPosition = positionMs;
        }
        currentPosText.setText(formatTime(positionMs));
    }

    /**
     * Export state shared between exportAudio and its listener callbacks, which run after
     * exportAudio returns.
     */
    public boolean isSaveToAlbum;
    public ContentValues mediaValues;
    public String exportResultPath;
    public Dialog cancelDialog;
    public HorizontalProgressDialog exportDialog;
    public Bitmap snapshotBitmap;
    public VirtualAudio audioExporter;

    /**
     * Message codes for uiHandler: 100 opens the progress dialog and 233 opens the canceling
     * dialog.
     */
    public final int cancelExportWhat = 233;
    @SuppressLint("HandlerLeak")
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    // Shows the non-cancelable progress dialog with the snapshot. Its cancel
                    // button asks for confirmation before aborting the export.
                    exportDialog = SysAlertDialog.showHorizontalProgressDialog(ExtractSoundActivity.this,
                            getResources().getString(R.string.veliteuisdk_extract_sound),
                            false, false, dialog1 -> {
                            });
                    exportDialog.setSnapshot(snapshotBitmap);
                    exportDialog.setCanceledOnTouchOutside(false);
                    // On confirmation the progress dialog is closed, the exporter is told to
                    // cancel, and the canceling dialog is queued.
                    exportDialog.setOnCancelClickListener(() -> {//取消导出
                        SysAlertDialog.showAlertDialog(ExtractSoundActivity.this, "",
                                getString(com.dalrivio.publik.R.string.cancel_export),
                                getString(R.string.veliteuisdk_no), (dialog, which) -> {
                                },
                                getString(R.string.veliteuisdk_yes), (dialog, which) -> {
                                    /* 取消 */
                                    exportDialog.cancel();
                                    exportDialog.dismiss();
                                    audioExporter.cancelExport();
                                    uiHandler.obtainMessage(cancelExportWhat).sendToTarget();
                                });
                    });
                    break;
                case cancelExportWhat:
                    // The dismiss listener nulls cancelDialog. After 5000 ms a still-open dialog
                    // becomes cancelable, so a cancel that never ends cannot block the user.
                    // onExportEnd closes it on any non-success result.
                    cancelDialog = SysAlertDialog.showLoadingDialog(ExtractSoundActivity.this,
                            getString(R.string.veliteuisdk_canceling),
                            false, dialog -> cancelDialog = null);
                    uiHandler.postDelayed(() -> {
                        if (cancelDialog != null) {
                            cancelDialog.setCancelable(true);
                        }
                    }, 5000);
                    break;
            }
        }
    };

    /**
     * Besides pausing the player, this resets both play icons and stops any running animation on
     * the state icon.
     */
    private void pause() {
        playerView.pause();
        playStateIcon.clearAnimation();
        playStateIcon.setImageResource(R.drawable.veliteuisdk_btn_play);
        playButton.setImageResource(com.dalrivio.publik.R.drawable.vepub_btn_edit_play);
        playStateIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the pause icon and animates the state icon through ViewUtils while playing.
     */
    private void start() {
        playerView.start();
        playButton.setImageResource(com.dalrivio.publik.R.drawable.vepub_btn_edit_pause);
        ViewUtils.animateView(this, playStateIcon);
    }

    @Override
    public ExportConfiguration getExportConfig6() {

        return BaseSdkEntry.getSdkService().getExportConfig();
    }

    @Override
    public void onExportReady() {
        pause();
        exportAudio();
    }

    /**
     * Picks the destination first. On Android Q or later with saveToAlbum set, a MediaStore audio
     * row is inserted with is_pending set to 1, and exportResultPath holds its content Uri string.
     * Otherwise exportResultPath is a file path under saveDir, named for the chosen format.
     */
    private void exportAudio() {
        if (playerView.isPlaying()) {
            pause();
        }
        ExportConfiguration config = BaseSdkEntry.getSdkService().getExportConfig();
        isSaveToAlbum = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && config.saveToAlbum);
        mediaValues = null;
        if (isSaveToAlbum) {

            mediaValues = ExportUtils.buildMediaValues(0, 0, 3,
                    config.getArtist(), PathUtils.createAudioDisplayName(audioFormat), 0);
            mediaValues.put("relative_path", config.getRelative_path_audio());
            mediaValues.put("is_pending", 1);
            exportResultPath = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaValues).toString();
        } else {
            exportResultPath = PathUtils.getMp3(config.saveDir, audioFormat);
        }


        AudioConfig audioConfig = new AudioConfig();
        audioConfig.setAudioEncodingParameters(2,
                44100,
                128 * 1000);
        audioExporter = new VirtualAudio(this);

        // The export uses a fresh Music for the same path whose time range is the seek bar
        // selection. The start is clamped at 0 and the end is capped at the source's duration.
        Music music = BaseVirtual.createMusic(sourceMusic.getMusicPath());
        music.setTimeRange(Math.max(0, MiscUtils.ms2s((int) trimSeekBar.getSelectedMinValue())),
                Math.min(sourceMusic.getDuration(), MiscUtils.ms2s((int) trimSeekBar.getSelectedMaxValue())));

        try {
            audioExporter.addMusic(music, true);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        audioExporter.export(this, exportResultPath, audioConfig, new ExportListener() {
            @Override
            public void onExportStart() {
                // The snapshot is rendered off the UI thread into a bitmap sized like the player's
                // video. The progress dialog is requested only if the snapshot succeeds; removing
                // pending 100 messages first keeps at most one queued.
                ThreadPoolUtils.executeEx(() -> {
                    snapshotBitmap = Bitmap.createBitmap(playerView.getVideoWidth(), playerView.getVideoHeight(), Bitmap.Config.ARGB_8888);
                    if (virtualVideo.getSnapshot(ExtractSoundActivity.this, 0, snapshotBitmap, true)) {
                        uiHandler.removeMessages(100);
                        uiHandler.sendEmptyMessage(100);
                    }
                });
            }

            @Override
            public boolean onExporting(int current, int total) {
                // Progress is dropped until the dialog exists, since it only opens after the
                // snapshot message arrives.
                if (exportDialog != null) {
                    exportDialog.setMax(total);
                    exportDialog.setProgress(current);
                }
                return true;
            }

            @Override
            public void onExportEnd(int result, int subCode, String outPath) {
                if (exportDialog != null) {
                    exportDialog.cancel();
                    exportDialog = null;
                }

                SysAlertDialog.cancelLoadingDialog();
                if (result >= BaseVirtual.RESULT_SUCCESS) {

                    if (isSaveToAlbum) {
                        Music music = BaseVirtual.createMusic(exportResultPath);
                        mediaValues.put(MediaStore.Audio.Media.DURATION, MiscUtils.s2ms(music.getDuration()));
                        mediaValues.put("is_pending", 0);
                        getContentResolver().update(Uri.parse(exportResultPath), mediaValues, null, null);
                    } else {
                        Music music = BaseVirtual.createMusic(exportResultPath);
                        ExportUtils.insertMediaAndNotify(ExtractSoundActivity.this, exportResultPath, 0, 0,
                                3, BaseSdkEntry.getSdkService().getExportConfig().getArtist(),
                                MiscUtils.s2ms(music.getDuration()));
                    }
                    notifyExportSuccess(exportResultPath);

                    return;
                }
                // For cancel or failure, the canceling dialog is closed, a matching message is
                // shown, and the partial output is deleted, either the MediaStore row or the file.
                if (cancelDialog != null) {
                    cancelDialog.cancel();
                    cancelDialog.dismiss();
                    cancelDialog = null;
                }
                if (result == BaseVirtual.WHAT_EXPORT_CANCEL) {
                    showMessage(R.string.veliteuisdk_export_canceled);
                } else {
                    showMessage(com.dalrivio.publik.R.string.export_failed);
                }

                if (isSaveToAlbum) {
                    getContentResolver().delete(Uri.parse(exportResultPath), null, null);
                } else {
                    FileUtils.deleteAll(exportResultPath);
                }

            }
        });
    }

    /**
     * -1 means there is no position to restore on resume.
     */
    public float savedPlaybackPosition = -1;

    @Override
    public void onPause() {
        super.onPause();
        savedPlaybackPosition = -1;
        if (playerView != null) {
            if (playerView.isPlaying()) {
                pause();
            }
            savedPlaybackPosition = playerView.getCurrentPosition();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (savedPlaybackPosition != -1) {
            playerView.seekTo(savedPlaybackPosition);
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (playerView.isPlaying()) {
                start();
            } else {
                pause();
            }
        }
    }

    /**
     * Clears the selected state and background of both format options before one is highlighted
     * again.
     */
    public final void resetFormatSelection() {
        mp3FormatOption.setSelected(false);
        aacFormatOption.setSelected(false);
        aacFormatOption.setBackground(getResources().getDrawable(com.dalrivio.publik.R.drawable.vepub_format_text_bg_transparent));
        mp3FormatOption.setBackground(getResources().getDrawable(com.dalrivio.publik.R.drawable.vepub_format_text_bg_transparent));

    }

    /**
     * Returns the exported path to the caller under "edit_result" with RESULT_OK and closes the
     * activity.
     */
    public final void notifyExportSuccess(String outputPath) {
        Intent intent = new Intent();
        intent.putExtra("edit_result", outputPath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Probes the source's media info and reports whether it holds an audio stream.
     */
    public final boolean hasAudioTrack(Music music) {
        VideoConfig config = new VideoConfig();
        BaseVirtual.getMediaInfo(music.getMusicPath(), config, true);
        return config.hasAudio();
    }

    /**
     * Either "mp3" or "AAC", set by the format options and used when naming the output.
     */
    public String audioFormat = "mp3";

    @Override
    public void onRightButtonClick() {
        pause();
        if (hasAudioTrack(sourceMusic)) {
            startExportWithType(3);
        } else {
            showMessage(R.string.velite_extract_video_warning);
        }


    }

    @Override
    public void onBackPressed() {
        SysAlertDialog.showAlertDialog(this,
                "",
                getString(R.string.veliteuisdk_quit_edit),
                getString(R.string.veliteuisdk_cancel),
                (dialog, which) -> dialog.dismiss(),
                getString(R.string.veliteuisdk_sure),
                (dialog, which) -> {

                    if (playerView != null) {
                        playerView.pause();
                    }
                    finish();
                });
    }

}
