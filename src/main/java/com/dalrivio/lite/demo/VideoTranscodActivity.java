/*
 * Previews the first media item of a scene taken from the launching intent and lets the user
 * choose an output format, a trim range and an output height before exporting. onCreate binds the
 * views, fills the format list, wires up the trim bar and the playback listener, then builds a
 * VirtualVideo onto the preview view. onPlayerPrepared later sizes the seek bar and the trim bar
 * from the clip duration. The seek bar, the range bar and the position labels all work in
 * milliseconds, and each seekTo converts back to the seconds the preview view uses. Export builds
 * a new one-item scene from the trim selection, renders a cover bitmap on a background thread, and
 * passes both to an export handler with the chosen format and height.
 */
package com.dalrivio.lite.demo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.alvaza.models.VideoConfig;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.SdkEntryHandler;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.lite.ExportHandler;
import com.dalrivio.lite.R;
import com.dalrivio.lite.base.LiteBaseActivity;
import com.dalrivio.lite.demo.adapter.FormatAdapter;
import com.dalrivio.lite.ui.extrangseekbar.InterceptToolTrimRangeSeekbarPlus;
import com.pelvovik.ui.VideoThumbNailAlterView;
import com.dalrivio.publik.ui.extrangseekbar.RangSeekBarBase;
import com.pelvovik.utils.CoverUtils;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.dalrivio.publik.utils.Utils;

import java.util.ArrayList;

public class VideoTranscodActivity extends LiteBaseActivity {
    /**
     * Read from the intent extra. Its first media item supplies the aspect ratio, the source path
     * and the dimensions used by both the preview and the export.
     */
    private Scene scene;

    private PreviewFrameLayout playerContainer;
    private TextView currentPosText;
    private TextView durationText;
    private SeekBar seekBar;
    private ImageView playStateView;

    private VirtualVideoView previewView;

    private RecyclerView formatList;
    private FormatAdapter formatAdapter;
    /**
     * Display names for the six format entries, in list order. exportVideo looks up the selected
     * name by adapter position.
     */
    private final ArrayList formatNames = new ArrayList<>();

    private RadioButton formatRadio;
    private RadioButton trimRadio;
    private RadioButton qualityRadio;

    private LinearLayout qualityLayout, trimLayout;
    private TextView lowQualityText, midQualityText, highQualityText;

    private VideoThumbNailAlterView thumbnailView;
    private InterceptToolTrimRangeSeekbarPlus trimSeekBar;
    private TextView frontTimeText, behindTimeText, remainDurationText;

    /**
     * True until the trim tab is opened for the first time. It guards the one-time setup of the
     * trim range and the thumbnail strip.
     */
    private boolean trimPending = true;
    /**
     * Output height passed to VideoConfig.setAspectRatio. The quality texts set it to 480, 720 or
     * 1080. It starts at 1080 to match the high entry that setupQuality preselects.
     */
    private int targetHeight = 1080;
    /**
     * Format code passed to the exporter. It is 0 for the first list entry and otherwise the list
     * position plus 3.
     */
    private int selectedFormat = 0;
    private ImageView playButton;
    private final int minDurationMs = 1000;
    private VirtualVideo virtualVideo;
    /**
     * Captured in onPause and restored in onResume, in milliseconds. onResume acts only when the
     * value is above 0, so a pause at the very start does not resume playback. The value is then
     * set to -1, so another onResume with no pause in between does nothing.
     */
    private int savedPositionMs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an initialized SDK entry the activity closes before inflating any layout.
        if (!BaseSdkEntry.isInitialized()) {
            finish();
            return;
        }
        setContentView(R.layout.veliteuisdk_activity_video_transcod);

        // A missing scene shows a hint and closes the activity. This check has to come first
        // because bindViews reads the scene's first media item.
        scene = getIntent().getParcelableExtra("intent_extra_scene");
        if (scene == null) {
            showMessage(com.dalrivio.publik.R.string.select_media_hint);
            finish();
            return;
        }

        // The playback listener is attached before build() hands the video to the preview view.
        bindViews();
        setupFormats();
        setupTrim();
        setupQuality();
        setupPlaybackListener();
        virtualVideo = new VirtualVideo();
        build();

        // The contract may be null. In that case no launcher is registered, and the export button
        // does nothing for non-members in a standalone app.
        ActivityResultContract mContract = SdkEntryHandler.getInstance().getPaymentContract();
        if (mContract != null) {
            watermarkLauncherA = registerForActivityResult(mContract, result -> {
                // Branches on the inherited counter. 77 means the launch came from the export
                // button, so it exports once membership is confirmed. Any other value removes the
                // watermark for members.
                if (super.counter == 77) {
                    if (BaseSdkEntry.getSdkService().getUIConfig().isMember()) {
                        exportVideo();
                    }
                } else {
                    if (BaseSdkEntry.getSdkService().getUIConfig().isMember()) {
                        watermarkHandler.removeWatermark();
                    }
                }

            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the same codes on the older result path. 77 exports for members, and 76 removes
        // the watermark directly.
        if (requestCode == 77) {
            if (BaseSdkEntry.getSdkService().getUIConfig().isMember()) {
                exportVideo();
            }
        } else if (requestCode == 76) {
            watermarkHandler.removeWatermark();
        }
    }

    @Override
    public void onDestroy() {
        // The preview is stopped and cleaned up before the VirtualVideo built onto it is released.
        // Nulling both fields makes the null-guarded paths in onPause and onResume skip.
        if (previewView != null) {
            previewView.stop();
            previewView.cleanUp();
            previewView = null;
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
        if (previewView != null) {
            // The player reports seconds, so the value is stored in milliseconds to match
            // seekToPosition.
            savedPositionMs = MiscUtils.s2ms(previewView.getCurrentPosition());
            pausePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (savedPositionMs > 0 && previewView != null) {
            seekToPosition(savedPositionMs);
            savedPositionMs = -1;
            startPlayer();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On regaining focus, the play or pause icon is brought back in line with the player's
        // actual state.
        if (hasFocus) {
            if (previewView.isPlaying()) {
                startPlayer();
            } else {
                pausePlayer();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the base class quit dialog instead of finishing directly.
        createQuitDialog();
    }

    @Override
    public void onRightButtonClick() {
        // Pausing first means the preview is not running when the export or payment flow begins.
        pausePlayer();
        // Only a standalone app makes export depend on membership. Otherwise export starts
        // directly.
        if (BaseSdkEntry.getSdkService().getUIConfig().isAloneApp()) {
            if (BaseSdkEntry.getSdkService().getUIConfig().isMember()) {
                exportVideo();
            } else {
                // Non-members go through the payment flow first; the result is handled for request 77
                if (watermarkLauncherA != null) {
                    watermarkLauncherA.launch(null);
                    // The launch is asynchronous, so counter is set before the result callback
                    // reads it.
                    counter = 77;
                }
            }
        } else {
            exportVideo();
        }
    }

    private void bindViews() {
        AlvaZa.setGlobalFilterFeatherX(0);
        playerContainer = findViewById(R.id.rlPlayerContainer);
        currentPosText = findViewById(R.id.tvEditorCurrentPos);
        durationText = findViewById(R.id.tvEditorDuration);
        seekBar = findViewById(R.id.sbEditor);
        playStateView = findViewById(R.id.ivPlayerState);
        previewView = findViewById(R.id.epvPreview);
        getViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        setupTitleBar(R.string.veliteuisdk_video_transcoding);
        playerContainer.setClickable(true);
        getViewById(R.id.ivPlayerState).setOnClickListener(playClickListener);
        playerContainer.setOnClickListener(playClickListener);
        seekBar.setOnSeekBarChangeListener(seekListener);

        // Adding 0.0f forces float division. For example, 1920x1080 gives about 1.78, where
        // integer division would give 1.
        MediaObject obj = scene.getAllMedia().get(0);
        playerContainer.setAspectRatio(obj.getWidth() / (obj.getHeight() + 0.0f));
        playButton = findViewById(R.id.ivPlay);
        // The ivPlay button, the ivPlayerState icon and the player container all toggle playback.
        playButton.setOnClickListener(view -> togglePlay());

        formatRadio = findViewById(R.id.rbTranscodFormat);
        trimRadio = findViewById(R.id.rbTranscodTrim);
        qualityRadio = findViewById(R.id.rbTranscodQuality);
        formatRadio.setTypeface(Typeface.DEFAULT_BOLD);
        // Each tab handler clears every bold style, bolds its own radio, and shows only its own
        // panel.
        formatRadio.setOnClickListener(view -> {
            clearTabStyles();
            formatRadio.setTypeface(Typeface.DEFAULT_BOLD);
            formatList.setVisibility(View.VISIBLE);
            qualityLayout.setVisibility(View.GONE);
            trimLayout.setVisibility(View.GONE);
        });
        trimRadio.setOnClickListener(view -> {
            clearTabStyles();
            trimRadio.setTypeface(Typeface.DEFAULT_BOLD);
            // The trim bar and thumbnails are only set up the first time the tab is opened
            if (trimPending) {
                trimPending = false;
                // Posted to the bar's queue so the range is set after the current click finishes.
                // The range covers the whole clip, from 0 to the duration in milliseconds.
                trimSeekBar.post(new Runnable() {
                    @Override
                    public void run() {
                        int length = MiscUtils.s2ms(previewView.getDuration());
                        trimSeekBar.setDuration(length);
                        trimSeekBar.setRange(0, length);
                    }
                });
                // Message 106 (updateMessage) makes handler5 build the thumbnail strip on the main
                // thread.
                handler5.sendEmptyMessage(106);
            }
            formatList.setVisibility(View.GONE);
            qualityLayout.setVisibility(View.GONE);
            trimLayout.setVisibility(View.VISIBLE);
        });
        qualityRadio.setOnClickListener(view -> {
            clearTabStyles();
            qualityRadio.setTypeface(Typeface.DEFAULT_BOLD);
            formatList.setVisibility(View.GONE);
            trimLayout.setVisibility(View.GONE);
            qualityLayout.setVisibility(View.VISIBLE);
        });
    }

    private void setupFormats() {
        // Clearing first keeps repeated calls from duplicating entries.
        formatNames.clear();
        formatNames.add(getResources().getString(com.dalrivio.publik.R.string.vepub_transcod_MP4));
        formatNames.add(getResources().getString(com.dalrivio.publik.R.string.vepub_transcod_MOV));
        formatNames.add(getResources().getString(com.dalrivio.publik.R.string.vepub_transcod_ASF));
        formatNames.add(getResources().getString(com.dalrivio.publik.R.string.vepub_transcod_3GP));
        formatNames.add(getResources().getString(com.dalrivio.publik.R.string.vepub_transcod_MKV));
        formatNames.add(getResources().getString(com.dalrivio.publik.R.string.vepub_transcod_WMV));
        formatList = findViewById(R.id.rcFormat);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        formatList.setLayoutManager(layoutManager);

        formatAdapter = new FormatAdapter(this);
        // The adapter starts with position 0 selected, which matches the initial selectedFormat of
        // 0.
        formatAdapter.setItems(formatNames, 0);
        formatAdapter.setOnItemClickListener((position, object) -> {
            // Every entry after the first is passed to the exporter with an offset of 3
            if (position == 0) {
                selectedFormat = 0;
            } else {
                // For example, list position 2 gives code 5, and the last entry, position 5, gives
                // 8.
                selectedFormat = position + 3;
            }
        });
        formatList.setAdapter(formatAdapter);
    }

    private void setupQuality() {
        lowQualityText = findViewById(R.id.tvLow);
        midQualityText = findViewById(R.id.tvIn);
        qualityLayout = findViewById(R.id.llQuality);
        highQualityText = findViewById(R.id.tvHigh);
        // Preselected so the highlight matches the initial targetHeight of 1080.
        highQualityText.setSelected(true);
        highQualityText.setBackground(getResources().getDrawable(com.dalrivio.publik.R.drawable.vepub_format_text_bg_orange));
        lowQualityText.setOnClickListener(view -> {
            // Each entry clears all three selections first, so only one stays highlighted.
            resetQualitySelection();
            lowQualityText.setSelected(true);
            lowQualityText.setBackground(getResources().getDrawable(com.dalrivio.publik.R.drawable.vepub_format_text_bg_orange));
            targetHeight = 480;
        });
        midQualityText.setOnClickListener(view -> {
            resetQualitySelection();
            midQualityText.setSelected(true);
            midQualityText.setBackground(getResources().getDrawable(com.dalrivio.publik.R.drawable.vepub_format_text_bg_orange));
            targetHeight = 720;
        });
        highQualityText.setOnClickListener(view -> {
            resetQualitySelection();
            highQualityText.setSelected(true);
            highQualityText.setBackground(getResources().getDrawable(com.dalrivio.publik.R.drawable.vepub_format_text_bg_orange));
            targetHeight = 1080;
        });
    }

    /**
     * Declared final with a constant so it can be used as a case label. It must equal the 106 that
     * the trim tab sends.
     */
    private final int updateMessage = 106;
    /**
     * Bound to the main looper, so refreshThumbnails touches views on the UI thread.
     */
    private Handler handler5 = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case updateMessage:
                    refreshThumbnails();
                    break;
            }
        }
    };

    private void setupTrim() {
        trimLayout = findViewById(R.id.llTrim);
        thumbnailView = findViewById(R.id.split_videoview);
        frontTimeText = findViewById(R.id.tvInterceptFrontTime);
        behindTimeText = findViewById(R.id.tvInterceptBehindTime);
        remainDurationText = findViewById(R.id.tvRemainDuration);
        trimSeekBar = findViewById(R.id.m_extRangeSeekBar);
        trimSeekBar.setHorizontalFadingEdgeEnabled(false);
        trimSeekBar.setMoveMode(true);
        // rangeListener is set by a field initializer, so it is already assigned when onCreate
        // calls this method.
        trimSeekBar.setOnRangSeekBarChangeListener(rangeListener);
    }

    private void setupPlaybackListener() {
        previewView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                // Publishes the duration to the SDK entry and dismisses the loading dialog that
                // build() opened.
                BaseSdkEntry.setEditDuration(previewView.getDuration());
                SysAlertDialog.cancelLoadingDialog();
                // The seek bar max, the trim bar duration and the labels are all in milliseconds,
                // so the seek bar progress equals the playback position.
                int durationMs = MiscUtils.s2ms(previewView.getDuration());
                seekBar.setMax(durationMs);
                trimSeekBar.setDuration(durationMs);
                // The trim labels start out showing the full clip, from 0 to the duration.
                updateTimeLabels(0, durationMs);
                durationText.setText(formatTime(durationMs));
                currentPosText.setText(formatTime(0));
                resetWatermark();
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                SysAlertDialog.cancelLoadingDialog();
                showMessage(R.string.veliteuisdk_preview_error);
                return false;
            }

            @Override
            public void onPlayerCompletion() {
                // On completion the player seeks to 0 and shows the play icons, but does not
                // restart.
                resetToStart();
            }

            @Override
            public void onGetCurrentPosition(float position) {
                // Each position report moves the seek bar and the trim progress line.
                int positionMs = MiscUtils.s2ms(position);
                currentPosText.setText(formatTime(positionMs));
                seekBar.setProgress(positionMs);
                // Playback stops at the end of the trimmed range and jumps back to its start
                if (positionMs >= trimSeekBar.getSelectedMaxValue()) {
                    pausePlayer();
                    currentPosText.setText(formatTime((int) trimSeekBar.getSelectedMinValue()));
                    previewView.seekTo(MiscUtils.ms2s((int) trimSeekBar.getSelectedMinValue()));
                    trimSeekBar.setProgress(trimSeekBar.getSelectedMinValue());
                } else {
                    trimSeekBar.setProgress(positionMs);
                }
            }
        });
    }

    private void build() {
        // The dialog stays up until onPlayerPrepared or onPlayerError cancels it.
        SysAlertDialog.showLoadingDialog(this, R.string.veliteuisdk_loading);
        pausePlayer();
        // Resetting clears any earlier scenes, so a rebuild does not add the scene a second time.
        virtualVideo.reset();
        addSceneToVideo(virtualVideo);
        try {
            virtualVideo.build(previewView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    private void resetToStart() {
        seekToPosition(0);
        seekBar.setProgress(0);
        playStateView.setImageResource(R.drawable.veliteuisdk_btn_play);
        playButton.setImageResource(com.dalrivio.publik.R.drawable.vepub_btn_edit_play);
    }

    private void exportVideo() {
        previewView.pause();
        // Builds the export content as a new scene holding only the first media path. It is
        // limited to the trim selection, converted from milliseconds to seconds, so the output
        // covers only the selected range.
        ExportHandler export = new ExportHandler(this, video -> {
            try {
                Scene scene = VirtualVideo.createScene();
                MediaObject object = new MediaObject(VideoTranscodActivity.this.scene.getAllMedia().get(0).getMediaPath());
                object.setTimeRange(MiscUtils.ms2s((int) trimSeekBar.getSelectedMinValue()), MiscUtils.ms2s((int) trimSeekBar.getSelectedMaxValue()));
                scene.addMedia(object);
                video.addScene(scene);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        });
        VideoConfig config = new VideoConfig();
        // The source width is cast to float before dividing, so the ratio is not truncated. For
        // example, a 1280x720 source gives about 1.78, which is paired with the chosen height.
        config.setAspectRatio(targetHeight, ((float) scene.getAllMedia().get(0).getWidth() / scene.getAllMedia().get(0).getHeight()));
        // Opaque black in ARGB.
        config.setBackgroundColor(0xff000000);

        // The cover is rendered off the main thread. onEnd then starts the export once the bitmap
        // field is filled.
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            Bitmap bitmap = null;

            @Override
            public void onBackground() {
                // The cover uses the same trimmed one-item scene, at the preview's video size.
                bitmap = CoverUtils.createCover(VideoTranscodActivity.this, previewView.getVideoWidth(), previewView.getVideoHeight(),
                        video -> {
                            try {
                                Scene scene = VirtualVideo.createScene();
                                MediaObject object = new MediaObject(VideoTranscodActivity.this.scene.getAllMedia().get(0).getMediaPath());
                                object.setTimeRange(MiscUtils.ms2s((int) trimSeekBar.getSelectedMinValue()), MiscUtils.ms2s((int) trimSeekBar.getSelectedMaxValue()));
                                scene.addMedia(object);
                                video.addScene(scene);
                            } catch (InvalidArgumentException e) {
                                e.printStackTrace();
                            }
                        });
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // The name comes from the adapter's selected position, and the numeric code comes
                // from selectedFormat, which the same item click sets.
                export.exportVideoWithBitmap(false, config, (String) formatNames.get(formatAdapter.getSelectedPosition()), selectedFormat, bitmap);
            }
        });
    }

    private void togglePlay() {
        if (previewView.isPlaying()) {
            pausePlayer();
        } else {
            startPlayer();
        }
    }

    private void pausePlayer() {
        // Pauses only when playing, but always resets the icon to play, so it can be called in any
        // state.
        if (previewView.isPlaying()) {
            previewView.pause();
        }
        playButton.setImageResource(com.dalrivio.publik.R.drawable.vepub_btn_edit_play);
    }

    private void startPlayer() {
        previewView.start();
        playButton.setImageResource(com.dalrivio.publik.R.drawable.vepub_btn_edit_pause);
    }

    private void seekToPosition(int positionMs) {
        // The UI keeps positions in milliseconds and converts them for the view. The label updates
        // right away instead of waiting for the next position report.
        previewView.seekTo(MiscUtils.ms2s(positionMs));
        currentPosText.setText(formatTime(positionMs));
    }

    private void updateTimeLabels(long startMs, long endMs) {
        frontTimeText.setText(formatTimeLong(startMs));
        behindTimeText.setText(formatTimeLong(endMs));
        // The remaining duration shown is at least 1000 ms. For example, a selection of 3000 to
        // 3400 ms shows 1000 ms.
        remainDurationText.setText(formatTimeLong(Math.max(1000, endMs - startMs)));
    }

    private void refreshThumbnails() {
        // The video ratio uses float division. The new VirtualVideo holds the whole intent scene,
        // so the strip covers the full clip whatever the trim.
        float ratio = previewView.getVideoWidth() / (previewView.getVideoHeight() + 0.0f);
        VirtualVideo video = new VirtualVideo();
        video.addScene(scene);
        thumbnailView.setVirtualVideo(ratio, video);
        thumbnailView.setStartThumb();
    }

    private final View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (previewView.isPlaying()) {
                pausePlayer();
            } else {
                startPlayer();
            }
        }
    };

    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        // Remembers whether playback should resume when the drag ends.
        boolean wasPlaying;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek. The setProgress calls from onGetCurrentPosition would
            // otherwise seek the player from its own reports.
            if (fromUser) {
                seekToPosition(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (previewView.isPlaying()) {
                pausePlayer();
                wasPlaying = true;
            } else {
                wasPlaying = false;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (wasPlaying) {
                startPlayer();
            }
        }
    };

    private RangSeekBarBase.OnRangeSeekBarChangeListener rangeListener = new RangSeekBarBase.OnRangeSeekBarChangeListener() {
        // Holds the value from the last beginTouch. States 1 and 2 seek and refresh the labels,
        // state 3 only seeks, and 0 does nothing.
        private int touchState;

        @Override
        public void rangeSeekBarValuesChanging(long progress) {
            switch (touchState) {
                case 1:
                case 2:
                    // The progress is in milliseconds and is narrowed to int for seeking.
                    seekToPosition((int) progress);
                    updateTimeLabels(trimSeekBar.getSelectedMinValue(), trimSeekBar.getSelectedMaxValue());
                    break;
                case 3:
                    seekToPosition((int) progress);
                    break;
            }
        }

        @Override
        public void rangeSeekBarValuesChanged(long selectedMin, long selectedMax, long progress) {
            switch (touchState) {
                case 1:
                    seekToPosition((int) selectedMin);
                    updateTimeLabels(trimSeekBar.getSelectedMinValue(), trimSeekBar.getSelectedMaxValue());
                    break;
                case 2:
                    // State 2 ends by seeking to the selected maximum, and state 3 to the
                    // progress line. State 1 seeks to the selected minimum.
                    seekToPosition((int) selectedMax);
                    updateTimeLabels(trimSeekBar.getSelectedMinValue(), trimSeekBar.getSelectedMaxValue());
                    break;
                case 3:
                    seekToPosition((int) progress);
                    break;
            }
            // Resetting to 0 makes any later rangeSeekBarValuesChanging without a new beginTouch do nothing.
            touchState = 0;
        }

        @Override
        public boolean beginTouch(int currentTouch) {
            // The state is recorded even when it is 0. Any nonzero touch pauses playback. It
            // returns true unless the touch is 0, or is state 3 beginning while playing.
            touchState = currentTouch;
            if (currentTouch != 0) {
                if (previewView.isPlaying()) {
                    pausePlayer();
                    if (touchState == 3) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };

    private String formatTimeLong(long timeMs) {
        // Narrows the long milliseconds to int before formatting.
        return formatDurationMs((int) timeMs);
    }

    private String formatDurationMs(int timeMs) {
        // Negative times are clamped to 0 before formatting.
        return DateTimeUtils.stringForMillisecondTime(Math.max(0, timeMs), true, true);
    }

    private void addSceneToVideo(VirtualVideo video) {
        // Adds the intent scene unchanged, covering the whole clip for the preview.
        video.addScene(scene);
    }

    private void resetQualitySelection() {
        // Clears the selection and background of all three quality texts. The click handlers call
        // this before highlighting one entry.
        lowQualityText.setSelected(false);
        midQualityText.setSelected(false);
        highQualityText.setSelected(false);
        lowQualityText.setBackground(getResources().getDrawable(com.dalrivio.publik.R.drawable.vepub_format_text_bg_transparent));
        midQualityText.setBackground(getResources().getDrawable(com.dalrivio.publik.R.drawable.vepub_format_text_bg_transparent));
        highQualityText.setBackground(getResources().getDrawable(com.dalrivio.publik.R.drawable.vepub_format_text_bg_transparent));
    }

    @Override
    public ExportConfiguration getExportConfig6() {
        // Supplies the export settings from the SDK service to the base class.
        return BaseSdkEntry.getSdkService().getExportConfig();
    }

    @Override
    public void onExportReady() {
        // Base class hook that starts the same export flow as the export button.
        exportVideo();
    }

    private void clearTabStyles() {
        // A null typeface restores the default style on every tab before one is bolded.
        formatRadio.setTypeface(null);
        trimRadio.setTypeface(null);
        qualityRadio.setTypeface(null);
    }

}
