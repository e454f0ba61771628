/*
 * Previews one video taken from the Scene passed in the intent and compresses it with a
 * user-chosen resolution, frame rate and bitrate, returning the output path as the activity
 * result. loadVideoInfo reads the source frame rate, bitrates and size, and fills the labels and
 * the bitrate bar. The preset radio group, the custom seek bars and setCompressMode write shared
 * fields (targetBitRate, frameRate, outWidth/outHeight, targetSize), and updateSizeEstimate reads
 * them back for the displayed estimate. When onExportReady runs, startCompress pushes those fields
 * into the SDK compress configuration before starting. exportUiHandler turns the SDK callbacks
 * into the progress dialog on the main thread.
 */
package com.dalrivio.lite.demo;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.SdkEntryHandler;
import com.dalrivio.api.SdkService;
import com.dalrivio.api.manager.CompressConfiguration;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.api.manager.VideoMetadataRetriever;
import com.dalrivio.lite.ExportHandler;
import com.dalrivio.lite.R;
import com.dalrivio.lite.api.ICompressVideoCallback;
import com.dalrivio.lite.api.SdkEntry;
import com.dalrivio.lite.base.LiteBaseActivity;
import com.dalrivio.lite.ui.HorizontalSeekbar;
import com.pelvovik.ui.HorizontalProgressDialog;
import com.pelvovik.utils.DateTimeUtils;
import com.dalrivio.publik.utils.PathUtils;
import com.dalrivio.publik.utils.RUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.dalrivio.helper.Utils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 视频压缩
 */
public class VideoCompressActivity extends LiteBaseActivity implements View.OnClickListener {


    /**
     * Set from the intent in init; if it is null the activity finishes before any other field is
     * filled.
     */
    public Scene scene = null;
    /**
     * First media of scene; every size, duration and path calculation below reads it.
     */
    public MediaObject mediaObject = null;
    // 预览View区域的PreviewFrameLayout
    public PreviewFrameLayout previewLayout;
    // Preview For VirtualVideoView
    public VirtualVideoView playerView;
    /**
     * Built on playerView in init, used for the export snapshot, and released after
     * super.onDestroy.
     */
    public VirtualVideo virtualVideo;
    /**
     * Source width divided by height, e.g. 1920x1080 gives about 1.78; it sizes the preview frame.
     */
    public float aspectRatio = 0.0f;

    public ImageView playButton;
    public SeekBar timeSeekBar;
    public TextView playTimeText, totalTimeText;

    public TextView oldSizeText;
    public SeekBar compressBitBar;
    public TextView compressBitText;
    public TextView compressNewSizeText;// 压缩后大小
    public TextView customNewSizeText;

    /**
     * Custom-mode choosers, each with four stops: original, then three fixed values.
     */
    public HorizontalSeekbar sizeSeekbar, fpsSeekbar;


    /**
     * setTargetSize recomputes both values from a short edge, and initCompressConfig passes them
     * to the compressor as the output size.
     */
    public int outWidth = 480, outHeight = 640; //初始值，用于控件默认显示，实际拿到源视频宽高后会更新
    /**
     * Smaller of the source width and height; the resolution chooser compares it against 720 and
     * 1080.
     */
    public int shortEdge;
    /**
     * Last short edge chosen; setTargetSize keeps it, and it is reused when the original-size stop
     * is refused.
     */
    public int targetSize;
    /**
     * Target video bitrate in the same Mbps units as originalBitRate; loadVideoInfo overwrites
     * this start value with the source bitrate.
     */
    public float targetBitRate = 0.85f;
    /**
     * frameRate is the output rate sent to the compressor; srcFrameRate is the rate read from the
     * source.
     */
    public int frameRate, srcFrameRate;


    public TextView srcSizeLabel, srcSizeValue;
    public TextView srcFrameLabel, srcFrameValue;
    public TextView srcBitRateLabel, srcBitRateValue;


    /**
     * The two export buttons, customPreviewLayout and nonCustomLayout, both lead to
     * startCompressExport; customLayout holds the custom-mode controls.
     */
    public LinearLayout customPreviewLayout, customLayout, nonCustomLayout;

    // 0: preset modes, 1: customized
    public int compressMode = 0;

    /**
     * Holds milliseconds despite its name: onPlayerPrepared converts the player duration with
     * s2ms, and it becomes the time bar maximum.
     */
    public int durationSec = 0;

    /**
     * Makes the fps chooser set its marker and original label only the first time the fps tab is
     * shown.
     */
    public boolean needFpsInit = true;

    /**
     * Marker stops computed in setCompressMode(1); the Level copies are the stops the choosers
     * jump back to when the original stop is refused.
     */
    public int sizeNoiseIndex, fpsNoiseIndex, sizeNoiseLevel, fpsNoiseLevel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.veliteuisdk_activity_video_compress);
        initViews();
        init();

        // Posted so it runs after layout, when the real text size is known; above 33 pixels the
        // two arrow images are hidden.
        oldSizeText.post(() -> {
            if (oldSizeText.getTextSize() > 33) {
                getViewById(R.id.iv_compress_ago).setVisibility(View.GONE);
                getViewById(R.id.iv_compress_afte).setVisibility(View.GONE);
            }
        });

        // The launcher is registered only when the SDK supplies a payment contract;
        // onRightButtonClick checks it for null before launching.
        ActivityResultContract paymentContract = SdkEntryHandler.getInstance().getPaymentContract();
        if (paymentContract != null) {
            watermarkLauncherA = registerForActivityResult(paymentContract, aBoolean -> {
                // counter is set to 77 by onRightButtonClick before the launch, so that result
                // resumes the export; any other result only removes the watermark for members.
                if (counter == 77) {
                    if (BaseSdkEntry.getSdkService().getUIConfig().isMember()) {
                        startExportWithType(1);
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
    public ExportConfiguration getExportConfig6() {
        return BaseSdkEntry.getSdkService().getExportConfig();
    }

    @Override
    public void onExportReady() {
        // Playback is paused first so the preview does not keep decoding while compression starts.
        pausePlayback();
        startCompress();
    }

    @Override
    public void onDestroy() {
        // The view is cleaned before super.onDestroy, and the VirtualVideo it was built on is
        // released after it.
        if (playerView != null) {
            playerView.cleanUp();
            playerView = null;
        }
        scene = null;
        mediaObject = null;
        super.onDestroy();
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
    }

    private void initViews() {
        customPreviewLayout = (LinearLayout) getViewById(R.id.mCustom_preview);
        customLayout = (LinearLayout) getViewById(R.id.mCustom);
        nonCustomLayout = (LinearLayout) getViewById(R.id.non_mCustom);
        nonCustomLayout.setOnClickListener(this);

        playButton = (ImageView) getViewById(R.id.btnPlay);
        srcSizeLabel = (TextView) getViewById(R.id.srcSize);
        srcSizeValue = (TextView) getViewById(R.id.srcSizes);
        srcFrameLabel = (TextView) getViewById(R.id.srcFrame);
        srcFrameValue = (TextView) getViewById(R.id.srcFrames);
        srcBitRateLabel = (TextView) getViewById(R.id.srcBitRate);
        srcBitRateValue = (TextView) getViewById(R.id.srcBitRates);

        oldSizeText = (TextView) getViewById(R.id.tv_compress_old_size);
        compressBitBar = (SeekBar) getViewById(R.id.sb_compress_bit);
        compressBitText = (TextView) getViewById(R.id.tv_compress_bit);
        compressNewSizeText = (TextView) getViewById(R.id.tv_compress_new_size);
        customNewSizeText = (TextView) getViewById(R.id.tv_compress_customise_new_size);

        previewLayout = (PreviewFrameLayout) getViewById(R.id.rlPreview_playerHori);
        playerView = (VirtualVideoView) getViewById(R.id.epvPreviewHori);
        playButton.setOnClickListener(this);

        customPreviewLayout.setOnClickListener(this);


        playTimeText = (TextView) getViewById(R.id.tvPlayTime);
        totalTimeText = (TextView) getViewById(R.id.tvTotalTime);

        timeSeekBar = (SeekBar) getViewById(R.id.seekBarTime);
        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A final seek on release covers the last position of a drag.
                seekToProgress(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    seekToProgress(progress);
                }
            }

            private void seekToProgress(int progress) {
                // Clamped to 0..durationSec milliseconds, then converted to seconds for the
                // player.
                progress = Math.min(durationSec, Math.max(0, progress));
                playerView.seekTo(Utils.ms2s(progress));
                setPlayTime(progress);
            }

        });


        // 压缩的分辨率清晰度等的选择
        RadioGroup radioGroup = (RadioGroup) getViewById(R.id.rb_size);
        // Shows exactly one of the three custom panels (size, fps, bitrate) for the tab checked.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_compress_size) {
                getViewById(R.id.customize_bit).setVisibility(View.GONE);
                getViewById(R.id.l_compress_size).setVisibility(View.VISIBLE);
                getViewById(R.id.l_compress_fps).setVisibility(View.GONE);
            } else if (checkedId == R.id.rb_compress_fps) {
                getViewById(R.id.customize_bit).setVisibility(View.GONE);
                getViewById(R.id.l_compress_size).setVisibility(View.GONE);
                getViewById(R.id.l_compress_fps).setVisibility(View.VISIBLE);
                if (needFpsInit) {
                    // Posted so the fps bar has been laid out before its marker and original label
                    // are set.
                    fpsSeekbar.post(new Runnable() {
                        @Override
                        public void run() {
                            needFpsInit = false;
                            fpsSeekbar.setNoise(fpsNoiseIndex);
                            String srcFpsStr = srcFrameRate + "";
                            fpsSeekbar.setOriginalSize(srcFpsStr);
                        }
                    });
                }
            } else if (checkedId == R.id.rb_compress_bitrate) {
                getViewById(R.id.customize_bit).setVisibility(View.VISIBLE);
                getViewById(R.id.l_compress_size).setVisibility(View.GONE);
                getViewById(R.id.l_compress_fps).setVisibility(View.GONE);
            }
        });
        ((RadioButton) getViewById(R.id.rb_compress_size)).setChecked(true);

        // 压缩分辨率的选择
        sizeSeekbar = (HorizontalSeekbar) getViewById(R.id.hs_compress_size);
        ArrayList<String> sizeList = new ArrayList<>();
        sizeList.add(getResources().getString(R.string.veliteuisdk_compress_size_original));
        sizeList.add(getResources().getString(R.string.veliteuisdk_compress_size_480));
        sizeList.add(getResources().getString(R.string.veliteuisdk_compress_size_720));
        sizeList.add(getResources().getString(R.string.veliteuisdk_compress_size_1080));
        sizeSeekbar.setValueList(sizeList);
        // Maps the stop to a short edge: 0 keeps the source short edge, and 1, 2 and 3 give 480,
        // 720 and 1080.
        sizeSeekbar.setOnSeekListener(progress -> {
            if (progress == 0) {
                // A source over 1080 cannot use the original stop: a message is shown, the marker
                // goes back to sizeNoiseLevel, and the previous targetSize is applied again below.
                if (shortEdge > 1080) {
                    showMessage(R.string.veliteuisdk_imgreso_point);
                    sizeSeekbar.setNoise(sizeNoiseLevel);
                } else {
                    targetSize = shortEdge;
                }
            } else if (progress == 1) {
                targetSize = 480;
            } else if (progress == 2) {
                targetSize = 720;
            } else if (progress == 3) {
                targetSize = 1080;
            }
            setTargetSize(targetSize);
        });

        // 帧率选择
        fpsSeekbar = (HorizontalSeekbar) getViewById(R.id.hs_compress_fps);
        ArrayList<String> fpsList = new ArrayList<>();
        fpsList.add(getResources().getString(R.string.veliteuisdk_compress_size_original));
        fpsList.add("20");
        fpsList.add("24");
        fpsList.add("30");
        fpsSeekbar.setValueList(fpsList);
        fpsSeekbar.setOnSeekListener(progress -> {
            if (progress == 0) {
                // A source above 30 fps cannot use the original stop; the marker resets and
                // frameRate is left unchanged.
                if (srcFrameRate > 30) {
                    showMessage(R.string.veliteuisdk_frame_point);
                    fpsSeekbar.setNoise(fpsNoiseLevel);
                    return;
                }
                frameRate = srcFrameRate;
            } else if (progress == 1) {
                frameRate = 20;
            } else if (progress == 2) {
                frameRate = 24;
            } else if (progress == 3) {
                frameRate = 30;
            }
        });


        radioGroup = (RadioGroup) getViewById(R.id.rg_compress_mode);
        // Any choice other than customize switches back to preset mode before the preset values
        // are applied.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_size_customize) {
                setCompressMode(1);
            } else {
                setCompressMode(0);
            }

            // All three presets use a 720 short edge and 24 fps and differ only in bitrate. With a
            // 2.0 Mbps source: smart gives 1.2, clarity 1.5, shrink 1.0. With a 0.8 Mbps source,
            // smart is held up at its 0.6 floor.
            if (checkedId == R.id.rb_smart_mode) {
                setTargetSize(720);
                frameRate = 24;
                targetBitRate = Math.max(0.6f, originalBitRate * 0.6f);
            } else if (checkedId == R.id.rb_clarity_first) {
                setTargetSize(720);
                frameRate = 24;
                targetBitRate = Math.max(0.7f, (float) (originalBitRate * 0.75));
            } else if (checkedId == R.id.rb_shrink_first) {
                setTargetSize(720);
                frameRate = 24;
                targetBitRate = Math.max(0.3f, (float) (originalBitRate * 0.5));
            }
            updateSizeEstimate();
        });


        compressBitBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Bar progress maps to 0.2 Mbps plus progress/100, rounded half-up to two
                    // decimals; progress 80 gives 1.00 Mbps.
                    float value = 0.2f + progress / 100.0f;
                    BigDecimal b = new BigDecimal(value);
                    value = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    targetBitRate = value;
                    // At the far end the label shows the source bitrate itself, since the bar
                    // maximum was truncated from it.
                    if (progress == compressBitBar.getMax()) {
                        compressBitText.setText(formatMbps(originalBitRate) + "Mbps");
                    } else if (progress == 0) {
                        b = new BigDecimal(targetBitRate);
                        value = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                        compressBitText.setText(value + "Mbps");
                    } else {
                        compressBitText.setText(targetBitRate + "Mbps");
                    }
                    updateSizeEstimate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        playerView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                // Duration becomes known only once the player is prepared, so the loading dialog,
                // watermark and time bar are set here.
                BaseSdkEntry.setEditDuration(playerView.getDuration());
                SysAlertDialog.cancelLoadingDialog();
                resetWatermark();
                durationSec = Utils.s2ms(playerView.getDuration());
                totalTimeText.setText(formatPlayTime(durationSec));
                timeSeekBar.setMax(durationSec);
                // Sources below 0.5 Mbps or shorter than 4 seconds get showBitRateDialog, which
                // ends the activity.
                if (originalBitRate < 0.5f || playerView.getDuration() < 4.0f) {
                    showBitRateDialog();
                }
            }

            @Override
            public void onPlayerCompletion() {
                // Rewinds to the start at the end so the next play starts from zero and the button
                // shows play again.
                playerView.seekTo(0.0f);
                pausePlayback();
            }

            @Override
            public void onGetCurrentPosition(float value) {
                // The player reports seconds; the time bar works in milliseconds.
                int progress = Utils.s2ms(value);
                setPlayTime(progress);
            }
        });
        previewLayout.setOnClickListener(v -> {

        });
    }

    /**
     * The progress dialog is created once, by handler message 100, and cleared on complete or
     * error so a later compress can create it again.
     */
    public HorizontalProgressDialog progressDialog = null;
    public Dialog cancelDialog = null;
    /**
     * First frame of the video, grabbed on a worker thread and shown in the progress dialog.
     */
    public Bitmap snapshot = null;
    /**
     * What value re-enables the export buttons; startCompressExport posts it with a 1000 ms delay.
     */
    public final int msgExport = 101;

    private void startCompress() {
        // The SDK compress configuration must be in place before onCompressVideo reads it.
        initCompressConfig();
        SdkEntry.onCompressVideo(this, mediaObject.getMediaPath(), new ICompressVideoCallback() {
            @Override
            public void onCompressStart() {
                // Grabs the frame off the main thread at the video's size; only a successful grab
                // posts message 100, and any pending 100 is removed first so only one is queued.
                ThreadPoolUtils.executeEx(() -> {
                    snapshot = Bitmap.createBitmap(playerView.getVideoWidth(), playerView.getVideoHeight(),
                            Bitmap.Config.ARGB_8888);
                    if (virtualVideo.getSnapshot(VideoCompressActivity.this, 0, snapshot, true)) {
                        exportUiHandler.removeMessages(100);
                        exportUiHandler.sendEmptyMessage(100);
                    }
                });
            }

            @Override
            public void onCompressComplete(String videoPath) {
                // Both dialogs are dismissed before finishing so none stays attached to the
                // finished activity.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                if (cancelDialog != null) {
                    cancelDialog.dismiss();
                    cancelDialog = null;
                }
                // Returns the path under "edit_result" with RESULT_OK and closes the screen.
                finishWithResult(videoPath);
            }

            @Override
            public void onCompressError(String msg) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (cancelDialog != null) {
                    cancelDialog.dismiss();
                    cancelDialog = null;
                }
                // Undoes the keep-screen-on flag set when the progress dialog was shown, since no
                // compress is running now.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                Toast.makeText(VideoCompressActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgress(int progress, int index) {
                if (progressDialog != null) {
                    // The dialog's maximum is set from the callback's index argument on every
                    // update.
                    progressDialog.setProgress(progress);
                    progressDialog.setMax(index);
                }
            }
        });
    }

    // 100: show the export progress dialog, msgExport: re-enable the compress buttons
    public Handler exportUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    // Repeated 100 messages reuse the open dialog instead of stacking new ones.
                    if (progressDialog == null) {
                        progressDialog = SysAlertDialog.showHorizontalProgressDialog(VideoCompressActivity.this,
                                getString(com.dalrivio.publik.R.string.exporting), false, true,
                                dialogInterface -> {

                                });
                        progressDialog.setSnapshot(snapshot);
                        progressDialog.setCanceledOnTouchOutside(false);
                        // Cancel asks for confirmation first; only "yes" calls
                        // cancelCompressVideo, and only while the dialog still exists.
                        progressDialog.setOnCancelClickListener(() -> {
                            cancelDialog = SysAlertDialog.showAlertDialog(VideoCompressActivity.this, "",
                                    getString(com.dalrivio.publik.R.string.cancel_export),
                                    getString(R.string.veliteuisdk_no),
                                    (dialog, which) -> {

                                    }, getString(R.string.veliteuisdk_yes), (dialog, which) -> {
                                        if (progressDialog != null) {
                                            SdkEntry.cancelCompressVideo();
                                        }
                                    });
                        });
                    }
                    // Keeps the screen on for the length of the compress; onCompressError clears
                    // the flag.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                case msgExport:
                    setControlsEnabled(true);
                    break;
            }
        }
    };

    private void init() {
        setupTitleBar(R.string.veliteuisdk_compress);
        Intent intent = getIntent();
        // The scene comes in as a Parcelable under "intent_extra_scene".
        Parcelable data = intent.getParcelableExtra("intent_extra_scene");
        scene = (Scene) data;

        if (scene == null) {
            showMessage(R.string.veliteuisdk_no_media);
            finish();
            return;
        }

        mediaObject = scene.getAllMedia().get(0);
        aspectRatio = mediaObject.getWidth() / (mediaObject.getHeight() + 0.0f);
        previewLayout.setAspectRatio(aspectRatio);

        virtualVideo = new VirtualVideo();
        virtualVideo.addScene(scene);
        try {
            // A build failure is only printed; setup continues with loadVideoInfo.
            virtualVideo.build(playerView);
        } catch (InvalidStateException e1) {
            e1.printStackTrace();
        }
        // Must run before the preset is checked below, because the preset listener reads
        // originalBitRate.
        loadVideoInfo();
        ((RadioButton) getViewById(R.id.rb_smart_mode)).setChecked(true);
    }

    /**
     * Source bitrate in Mbps, found by dividing the bitrate metadata by 1024 twice.
     */
    public float originalBitRate;
    /**
     * Audio bitrate in the same units; 0 when the audio metadata is absent, so estimates then
     * count video only.
     */
    public float audioBitRate = 0.0f;

    /**
     * 加载视频信息
     */
    public final void loadVideoInfo() {
        VideoMetadataRetriever rev = new VideoMetadataRetriever();
        rev.setDataSource(mediaObject.getMediaPath());
        // The value under key 4 is parsed as an integer frame rate; Integer.parseInt throws
        // NumberFormatException if it is null or not a number.
        String frameRateStr = rev.extractMetadata(4);
        srcFrameRate = Integer.parseInt(frameRateStr);
        frameRate = srcFrameRate;

        String audioRate = rev.extractMetadata(6);
        String bitRateStr = rev.extractMetadata(1);
        // E.g. 2097152 becomes 2.0. The preset and custom bitrate rules all scale this value.
        originalBitRate = Integer.parseInt(bitRateStr) / 1024.0f / 1024.0f;
        audioBitRate = audioRate != null ? Integer.parseInt(audioRate) / 1024.0f / 1024.0f : 0.0f;
        outWidth = mediaObject.getWidth();
        outHeight = mediaObject.getHeight();
        targetBitRate = originalBitRate;
        srcBitRateLabel.setText(formatMbps(originalBitRate) + "Mbps");
        srcBitRateValue.setText(formatMbps(originalBitRate) + "Mbps");
        srcFrameLabel.setText(frameRate + "/s");
        srcFrameValue.setText(frameRate + "/s");
        srcSizeLabel.setText(outWidth + "*" + outHeight);
        srcSizeValue.setText(outWidth + "*" + outHeight);
        // E.g. 1920x1080 gives 1080, and 1080x1920 gives 1080 too.
        shortEdge = outWidth > outHeight ? outHeight : outWidth;

        // The bar covers 0.2 Mbps up to the source bitrate in 0.01 steps; a 3.2 Mbps source gives
        // a maximum near 300, and progress starts there because targetBitRate equals the source
        // rate.
        compressBitBar.setMax((int) ((originalBitRate - 0.2f) * 100));
        compressBitBar.setProgress((int) ((targetBitRate - 0.2f) * 100));
        compressBitText.setText(formatMbps(targetBitRate) + "Mbps");

        long sourceSize = getSourceFileSize();
        float size;
        // A real file size is shown when it can be read; otherwise size is estimated as (audio +
        // video Mbps) times duration divided by 8.
        if (sourceSize > 0) {
            size = sourceSize / 1024.0f / 1024.0f;
        } else {
            size = (audioBitRate + targetBitRate) * mediaObject.getDuration() / 8;
        }
        String oldSizeStr = formatMbps(size) + "MB";
        oldSizeText.setText(oldSizeStr);

        updateSizeEstimate();
    }

    public final long getSourceFileSize() {
        // Content or file paths are opened through the ContentResolver and sized by available();
        // any exception gives 0, and loadVideoInfo then falls back to the estimate. Other paths
        // use File.length.
        if (RUtils.isContentOrFilePath(mediaObject.getMediaPath())) {
            InputStream inputStream = null;
            try {
                ParcelFileDescriptor parcelFileDescriptor = getContentResolver()
                        .openFileDescriptor(Uri.parse(mediaObject.getMediaPath()), "r");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                inputStream = new FileInputStream(fileDescriptor);
                return inputStream.available();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
            return 0;
        } else {
            return new File(mediaObject.getMediaPath()).length();
        }
    }

    public final String formatMbps(float mbps) {
        // Two decimals with an English locale, so the separator is always a dot.
        return String.format(Locale.ENGLISH, "%.2f", mbps);
    }


    public final void updateSizeEstimate() {
        // Bitrate times duration divided by 8, plus 0.2: with 0.125 audio, 1.0 video and 60
        // seconds, that is 1.125 x 60 / 8 + 0.2 = 8.64M.
        float newSize = (audioBitRate + targetBitRate) * mediaObject.getDuration() / 8 + 0.2f;
        compressNewSizeText.setText(formatMbps(newSize) + "M");
        srcBitRateValue.setText(formatMbps(targetBitRate) + "Mbps");
        customNewSizeText.setText(formatMbps(newSize) + "M");
    }


    private String formatPlayTime(int progress) {
        return DateTimeUtils.stringForMillisecondTime(progress, true, true);
    }

    private void finishWithResult(String outputPath) {
        Intent intent = new Intent();
        intent.putExtra("edit_result", outputPath);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void setPlayTime(int progress) {
        timeSeekBar.setProgress(progress);
        playTimeText.setText(formatPlayTime(progress));
    }

    public final void initCompressConfig() {
        SdkService sdkService = BaseSdkEntry.getSdkService();
        if (sdkService != null) {
            // Hardware coding is turned off, and the file is saved under the DCIM path that
            // PathUtils supplies.
            sdkService.initCompressConfiguration(new CompressConfiguration.Builder().enableHWCode(false)
                    .setBitRate(targetBitRate).setVideoSize(outWidth, outHeight).setFrameRate(frameRate)
                    .setSavePath(PathUtils.getVEDCIM()).get());
        }
    }

    public void setCompressMode(int mode) {
        compressMode = mode;
        if (mode == 0) {
            customLayout.setVisibility(View.GONE);
            getViewById(R.id.ll_no_custom).setVisibility(View.VISIBLE);
        } else if (mode == 1) {
            customLayout.setVisibility(View.VISIBLE);
            getViewById(R.id.ll_no_custom).setVisibility(View.GONE);
            // Entering custom mode starts at half the source bitrate, held between 0.2 and the
            // source rate: 3.0 gives 1.5, and 0.3 gives 0.2.
            float ratio = 0.5f;
            targetBitRate = Math.min(originalBitRate,
                    Math.max(0.2f, originalBitRate * ratio));

            compressBitBar.setProgress((int) ((targetBitRate - 0.2f) * 100));
            compressBitText.setText(formatMbps(targetBitRate) + "Mbps");
            compressBitText.setText(formatMbps(targetBitRate) + "Mbps");

            // The size marker starts on stop 0 (original) below 720 and on stop 2 (720) otherwise;
            // the fps marker uses 24 as its threshold the same way.
            if (shortEdge < 720) {
                sizeNoiseIndex = 0;
            } else if (shortEdge >= 720) {
                sizeNoiseIndex = 2;
            }

            if (srcFrameRate < 24) {
                fpsNoiseIndex = 0;
            } else if (srcFrameRate >= 24) {
                fpsNoiseIndex = 2;
            }
            fpsNoiseLevel = fpsNoiseIndex;
            sizeNoiseLevel = sizeNoiseIndex;

            // Posted so the seek bar has its size before the marker and original label are drawn.
            sizeSeekbar.post(new Runnable() {
                @Override
                public void run() {
                    sizeSeekbar.setNoise(sizeNoiseIndex);
                    String srcSizeStr = outWidth + "*" + outHeight;
                    sizeSeekbar.setOriginalSize(srcSizeStr);
                }
            });

        }
    }

    public final void setTargetSize(int shortEdge) {
        targetSize = shortEdge;
        // The short edge is fixed and the long edge is scaled by the aspect ratio: 1920x1080 at
        // 720 gives 1280x720, and 1080x1920 gives 720x1280.
        float aspect = mediaObject.getWidth() / (float) mediaObject.getHeight();
        if (aspect > 1) {
            outHeight = shortEdge;
            outWidth = (int) (shortEdge * aspect);
        } else {
            outWidth = shortEdge;
            outHeight = (int) (shortEdge / aspect);
        }
    }

    public final void startCompressExport() {
        ExportHandler handler = new ExportHandler(this, virtualVideo -> {
            try {
                Scene exportScene = VirtualVideo.createScene();
                MediaObject exportMedia = new MediaObject(mediaObject.getMediaPath());
                // The export scene holds the source media with its time range set from 0 to 10.
                exportMedia.setTimeRange(0, 10);
                exportScene.addMedia(exportMedia);
                virtualVideo.addScene(exportScene);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        });
        VideoConfig videoConfig = new VideoConfig();
        videoConfig.setAspectRatio(targetSize, mediaObject.getWidth() / (float) mediaObject.getHeight());
        // Converted by a factor of 1000000 here, so 1.5 becomes 1500000 as the encoder bitrate.
        int targetBitRateMbps = (int) (targetBitRate * 1000 * 1000);
        videoConfig.setVideoEncodingBitRate(targetBitRateMbps);
        videoConfig.setVideoFrameRate(frameRate);
        videoConfig.setBackgroundColor(Color.BLACK);
        // Buttons are disabled during the call and re-enabled by the delayed msgExport message, so
        // repeated taps within a second are ignored.
        setControlsEnabled(false);
        exportUiHandler.removeMessages(msgExport);
        exportUiHandler.sendEmptyMessageDelayed(msgExport, 1000);
        handler.exportWithCallback(false, videoConfig, BaseSdkEntry.getSdkService().getExportConfig().saveDir, b -> {
            if (b) {
                setControlsEnabled(false);
                exportUiHandler.removeMessages(msgExport);
                exportUiHandler.sendEmptyMessageDelayed(msgExport, 1000);
            }
        });
    }

    public final void showBitRateDialog() {
        SysAlertDialog.createAlertDialog(this, "", getString(R.string.veliteuisdk_bit_point),
                "", 0, null,
                getString(R.string.veliteuisdk_album_dialog_ok), 0,
                (dialog, which) -> {
                    // Broadcasts "action_filter_compress" before closing, so listeners can react
                    // to the source being refused.
                    LocalBroadcastManager.getInstance(VideoCompressActivity.this).sendBroadcast(new Intent("action_filter_compress"));
                    finish();
                }, false, null).show();
    }

    /**
     * Toggles both export buttons; onPause turns them off and onResume turns them back on.
     */
    public final void setControlsEnabled(boolean enabled) {
        getViewById(R.id.mCustom_preview).setEnabled(enabled);
        getViewById(R.id.non_mCustom).setEnabled(enabled);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 77 resumes the export for members and 76 only removes the watermark, the
        // same split as the launcher callback in onCreate.
        if (requestCode == 77) {
            if (BaseSdkEntry.getSdkService().getUIConfig().isMember()) {
                startExportWithType(1);
            }
        } else {
            if (requestCode == 76) {
                if (BaseSdkEntry.getSdkService().getUIConfig().isMember()) {
                    watermarkHandler.removeWatermark();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    private void confirmExit() {
        // Back asks for confirmation; only the "sure" button finishes, and without setting a
        // result.
        SysAlertDialog.createAlertDialog(this, getString(R.string.veliteuisdk_dialog_tips),
                getString(R.string.veliteuisdk_cancel_all_changed),
                getString(R.string.veliteuisdk_cancel), 0, (dialog, which) -> {
                }, getString(R.string.veliteuisdk_sure), 0, (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                }, false, null).show();
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
        setControlsEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        setControlsEnabled(true);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On regaining focus, start or pause is run again to match the player's state, which
        // refreshes the button icon.
        if (hasFocus) {
            if (playerView.isPlaying()) {
                startPlayback();
            } else {
                pausePlayback();
            }
        }
    }

    @Override
    public void onRightButtonClick() {
        pausePlayback();
        // Only in alone-app mode is membership required: members go straight to export, and others
        // open the payment flow with counter set to 77.
        if (BaseSdkEntry.getSdkService().getUIConfig().isAloneApp()) {
            if (BaseSdkEntry.getSdkService().getUIConfig().isMember()) {
                watermarkHandler.removeWatermark();
                startExportWithType(1);
            } else {
                if (watermarkLauncherA != null) {
                    watermarkLauncherA.launch(null);
                    counter = 77;
                }
            }
        } else {
            startExportWithType(1);
        }
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.btnPlay) {
            togglePlayback();
        } else if (vid == R.id.mCustom_preview
                || vid == R.id.non_mCustom) {
            // The buttons are disabled before the export starts; startCompressExport also
            // schedules them to come back.
            setControlsEnabled(false);
            startCompressExport();
        }
    }

    private void togglePlayback() {
        if (playerView.isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    private void startPlayback() {
        playerView.start();
        playButton.setImageResource(R.drawable.veliteuisdk_tool_btn_edit_pause);
    }

    private void pausePlayback() {
        // The icon is reset to play even when the player was already stopped.
        if (playerView.isPlaying()) {
            playerView.pause();
        }
        playButton.setImageResource(R.drawable.veliteuisdk_tool_btn_edit_play);
    }
}
