/*
 * Previews a saved draft video, lets the user choose a time range, a GIF height and a frame rate,
 * and exports that range as a GIF. onCreate reads the draft id and watermark flag from the intent,
 * loads the draft, builds the preview and starts playback. The first onPlayerPrepared callback
 * sends msgSeekReady to mainHandler, which calls setupTrimBar to load thumbnails and set the range
 * limits. After that, rangeListener seeks the preview and refreshes the time labels, and
 * playerListener keeps playback looping inside the selected range. startExport renders a cover on
 * a background thread, then configures a VideoConfig from gifHeight and gifFrameRate on the UI
 * thread and passes it to ExportGifHandler.
 */
package com.pelvovik.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.handler.ExportHandler;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.ui.VideoThumbNailAlterView;
import com.pelvovik.ui.edit.ListSeekBarView;
import com.pelvovik.ui.extrangseekbar.RangSeekBarBase;
import com.pelvovik.ui.extrangseekbar.TrimRangeSeekbarPlus;
import com.pelvovik.utils.CoverUtils;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;

import java.util.ArrayList;

public class ExportGifActivity extends BaseActivity {

    /**
     * The Trim seek bar.
     */
    public TrimRangeSeekbarPlus trimSeekBar;
    /**
     * The Play state icon.
     */
    public ImageView playStateIcon;
    /**
     * 最短截取时长（毫秒）
     */
    public final int minDuration = 1000;
    /**
     * Message code sent once from onPlayerPrepared; mainHandler drops any other code.
     */
    public final int msgSeekReady = 106;
    /**
     * Read from the intent in onCreate, and reset to true by both cancel callbacks in startExport;
     * each export uses a copy taken before its background work starts.
     */
    public boolean watermark = true;
    public boolean seeking;
    /**
     * 前置截取时间演示
     */
    public TextView interceptFrontTimeText;
    /**
     * 后置截取时间
     */
    public TextView interceptBehindTimeText;
    /**
     * 剩余时间
     */
    public TextView remainDurationText;
    /**
     * Makes trim bar setup happen only on the first prepare; later prepares only update the bar's
     * duration.
     */
    public boolean waitingPrepare = true;
    /**
     * Set when the user asks to cancel, and checked in onEnd so that a cancel during cover
     * rendering skips the export.
     */
    public boolean exportCanceled = false;
    public ExportGifHandler gifExporter;

    public final View.OnClickListener playClickListener = v -> togglePlayback();

    /**
     * Touch type chosen in beginTouch decides how the changing and changed callbacks react: 1 is
     * the left handle, 2 is the right handle, 3 is the progress scrub, and 0 means nothing is
     * grabbed.
     */
    public final RangSeekBarBase.OnRangeSeekBarChangeListener rangeListener = new RangSeekBarBase.OnRangeSeekBarChangeListener() {
        /**
         * 0：未选择、1：选择最小值,2:选择最大指,3:快进
         */
        public int touchType;

        @Override
        public boolean beginTouch(int type) {
            touchType = type;
            // Type 0 means nothing was grabbed, so the touch is declined.
            if (touchType == 0) {
                return false;
            }
            // Touching the bar while playing pauses first; the result is false only for a scrub
            // that interrupted playback.
            if (previewView.isPlaying()) {
                //如果正在播放则暂停
                pausePlayback();
                return touchType != 3;
            }
            return true;
        }

        @Override
        public void rangeSeekBarValuesChanged(int start, int end, int progress) {
            // On release, the preview seeks to the final value of whatever was dragged; the handle
            // cases also refresh the start, end and length labels.
            switch (touchType) {
                case 3:
                    seeking = false;
                    seekPreviewTo(progress);
                    break;
                case 2:
                    //选择右侧
                    seeking = true;
                    //后拖动则以其为准
                    seekPreviewTo(end);
                    refreshTrimTexts(trimSeekBar.getSelectedMinValue(), trimSeekBar.getSelectedMaxValue());
                    break;
                case 1:
                    //选择左侧
                    //先拖动则以start为准
                    seekPreviewTo(start);
                    refreshTrimTexts(trimSeekBar.getSelectedMinValue(), trimSeekBar.getSelectedMaxValue());
                    break;
            }
            // Reset so that change callbacks arriving without a new beginTouch do nothing.
            touchType = 0;
        }

        @Override
        public void rangeSeekBarValuesChanging(int progress) {
            // While dragging, every case seeks to the reported progress; the seekPreviewTo
            // throttle limits how many seeks actually reach the player.
            switch (touchType) {
                case 3:
                    seekPreviewTo(progress);
                    break;
                case 2:
                    //后拖动则以其为准
                    seekPreviewTo(progress);
                    refreshTrimTexts(trimSeekBar.getSelectedMinValue(), trimSeekBar.getSelectedMaxValue());
                    break;
                case 1:
                    seekPreviewTo(progress);
                    refreshTrimTexts(trimSeekBar.getSelectedMinValue(), trimSeekBar.getSelectedMaxValue());
                    break;
            }
        }
    };

    /**
     * 预览准备完成后初始化截取条
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != msgSeekReady) {
                return;
            }
            setupTrimBar();
        }
    };
    public EditDataHandler editHandler;
    /**
     * The Split videoview.
     */
    public VideoThumbNailAlterView thumbView;

    /**
     * Must run after setContentView and before initVideo, because buildPreview uses previewView.
     */
    private void bindViews() {
        previewView = findViewCast(R.id.epvPreview);
        thumbView = findViewCast(R.id.split_videoview);
        trimSeekBar = findViewCast(R.id.m_extRangeSeekBar);
        trimSeekBar.setHorizontalFadingEdgeEnabled(false);
        trimSeekBar.setMoveMode(true);
        trimSeekBar.setOnRangSeekBarChangeListener(rangeListener);
        playStateIcon = findViewCast(R.id.ivPlayerState);
        playStateIcon.setOnClickListener(playClickListener);
        interceptFrontTimeText = findViewCast(R.id.tvInterceptFrontTime);
        interceptBehindTimeText = findViewCast(R.id.tvInterceptBehindTime);
        remainDurationText = findViewCast(R.id.tvRemainDuration);

        previewView.setOnPlaybackListener(playerListener);
    }

    /**
     * Drives the trim bar from the player and keeps playback inside the selected range.
     */
    public final PlayerControl.PlayerListener playerListener = new PlayerControl.PlayerListener() {
        @Override
        public void onGetCurrentPosition(float timeS) {
            int timeMs = Utils.floatToMillis(timeS);
            trimSeekBar.setProgress(timeMs);

            // Once playback passes the selected end, it jumps back to the selected start, so the
            // preview loops over the chosen range only.
            if (timeMs > trimSeekBar.getSelectedMaxValue()) {
                int minValue = trimSeekBar.getSelectedMinValue();
                previewView.seekTo(Utils.intMillisToSeconds(minValue));
                trimSeekBar.setProgress(minValue);
            }
        }

        @Override
        public void onPlayerCompletion() {
            // On completion, shows the play icon and rewinds to the selected start rather than to
            // zero.
            playStateIcon.setImageResource(R.drawable.btn_play);
            playStateIcon.setVisibility(View.VISIBLE);
            int minValue = trimSeekBar.getSelectedMinValue();
            previewView.seekTo(Utils.intMillisToSeconds(minValue));
            trimSeekBar.setProgress(minValue);
        }

        @Override
        public boolean onPlayerError(int what, int extra) {
            // The loading dialog is dismissed first so the error alert is not hidden behind it.
            SysAlertDialog.cancelLoadingDialog();
            SysAlertDialog.showAlertMessage(ExportGifActivity.this, "",
                    getString(R.string.preview_error), getString(R.string.sure),
                    null, null, null);
            return false;
        }

        @Override
        public void onPlayerPrepared() {
            // Player duration arrives in seconds and is converted to milliseconds, the unit used
            // by the trim bar.
            int maxProgress = Utils.floatToMillis(previewView.getDuration());
            trimSeekBar.setDuration(maxProgress);
            SysAlertDialog.cancelLoadingDialog();
            if (waitingPrepare) {
                waitingPrepare = false;
                // Going through mainHandler runs setupTrimBar on a later main-loop turn instead of
                // inside the player callback.
                mainHandler.sendEmptyMessage(msgSeekReady);
            }
        }
    };

    /**
     * Create intent intent.
     *
     * @param context 上下文
     * @param shortId 短视频ID
     * @return the intent
     */
    public static Intent createIntent(Context context, int shortId, boolean watermark) {
        // These extra keys must match the ones read in onCreate.
        Intent intent = new Intent(context, ExportGifActivity.class);
        intent.putExtra("intent_extra_short_id", shortId);
        intent.putExtra("_withWatermark", watermark);
        return intent;
    }


    public VirtualVideoView previewView;
    public ShortVideoInfoImp shortVideoInfo = null;
    public VirtualVideo video;

    /**
     * Defaults match the middle entries (320P, 10 fps) that onSizeChanged and the fps listener
     * fall back to.
     */
    public int gifHeight = 320;
    public int gifFrameRate = 10;
    public View exportButton, configView;
    public TextView sizeText;
    public ViewStub sizeStub;
    public ListSeekBarView sizeSeekBar, fpsSeekBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vemultitrack_export_gif_layout);


        // A missing id arrives as -1, and the activity closes before any view is bound.
        int id = getIntent().getIntExtra("intent_extra_short_id", -1);
        if (id == -1) {
            finish();
            return;
        }
        // The watermark flag also sets limitTrim, so watermarked exports get a selectable range of
        // at most 5 seconds.
        limitTrim = watermark = getIntent().getBooleanExtra("_withWatermark", true);
        shortVideoInfo = DraftManager.getInstance().queryOne(id);
        if (shortVideoInfo == null) {
            finish();
            return;
        }
        shortVideoInfo.restoreData(this);
        editHandler = new EditDataHandler(this, null, null);
        editHandler.loadFromShortVideoInfo(shortVideoInfo);

        // Views must exist before initVideo, because buildPreview configures previewView.
        bindViews();


        initVideo();
        startPlayback();
        //初始化完毕
        findViewCast(R.id.tv_return).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            onBackPressed();
        });

        exportButton = findViewCast(R.id.btnExport);
        exportButton.setOnClickListener(v -> startExport());

        sizeText = findViewCast(R.id.gif_size);
        // A ViewStub can inflate only once, so the first tap inflates it and later taps just show
        // the inflated panel again.
        sizeText.setOnClickListener(v -> {
            if (configView == null) {
                configView = sizeStub.inflate();
            } else {
                configView.setVisibility(View.VISIBLE);
            }
            showSizeConfig();
        });
        sizeStub = findViewCast(R.id.stubSize);

        // Shows the label for the default height before the config panel has ever been opened.
        updateSizeText();
    }

    private void initVideo() {
        video = new VirtualVideo();
        buildPreview();
    }

    private void updatePreviewAspect() {
        float proportion = editHandler.getProportion();
        // A proportion of 0 means the edit data sets no ratio, so the draft's preview width and
        // height are used instead.
        if (proportion != 0) {
            previewView.setPreviewAspectRatio(proportion);
        } else {
            previewView.setPreviewAspectRatio(shortVideoInfo.getPreviewWidth() * 1f / shortVideoInfo.getPreviewHeight());
        }
    }

    private void startPlayback() {
        previewView.start();
        playStateIcon.setImageResource(R.drawable.btn_pause);
    }

    private void pausePlayback() {
        if (previewView.isPlaying()) {
            previewView.pause();
        }
        playStateIcon.setImageResource(R.drawable.btn_play);
        playStateIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Pauses, reads the range in milliseconds, and shows the progress dialog at once; the actual
     * export starts only after the cover bitmap is rendered in the background.
     */
    public final void startExport() {
        pausePlayback();
        exportCanceled = false;

        int startTime = trimSeekBar.getSelectedMinValue();
        int endTime = trimSeekBar.getSelectedMaxValue();

        gifExporter = new ExportGifHandler(this, new ExportHandler.ExportStatueCallBack() {
            @Override
            public void onVideoCreated(VirtualVideo video) {
            }

            @Override
            public void onCancelRequested() {
                watermark = true;
                exportCanceled = true;
                showToast(R.string.export_canceled);
            }

            @Override
            public void onCancel() {
                watermark = true;
                exportButton.setEnabled(true);
            }

            @Override
            public void onSuccess(String videopath) {
                exportButton.setEnabled(true);
                ExportHandler.finishEdit(ExportGifActivity.this, videopath);
            }
        });

        // Captured now so that cancel callbacks changing watermark do not alter this export.
        final boolean withWatermark = watermark;
        final int videoWidth = previewView.getVideoWidth();
        final int videoHeight = previewView.getVideoHeight();

        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            public long beginTime;
            public Bitmap cover = null;

            /**
             * 运行于后台线程
             */
            @Override
            public void onBackground() {
                //封面
                beginTime = System.currentTimeMillis();
                // Renders the cover at the range start; the loader copies the draft's scenes into
                // the cover video and passes the start in seconds plus 5.
                cover = CoverUtils.createCoverBitmap(ExportGifActivity.this, videoWidth, videoHeight, Utils.intMillisToSeconds(startTime),
                        video -> DataManager.loadPreviewCopy(video, shortVideoInfo.getSceneList(), editHandler, false, Utils.intMillisToSeconds(startTime) + 5.0F));
            }

            /**
             * 运行于Ui线程
             */
            @Override
            public void onEnd() {
                super.onEnd();
                // A cancel requested while the cover was rendering stops the export here.
                if (exportCanceled) return;
                //设置参数
                gifExporter.setBitmap2(cover);
                VideoConfig param = new VideoConfig();
                // Width follows the video ratio; for example, a 1920x1080 source at 320 gives a
                // ratio of about 1.78, and the bitrate becomes 320 × 600 = 192000.
                param.setAspectRatio(gifHeight, videoWidth * 1f / videoHeight);
                param.setVideoFrameRate(gifFrameRate);
                param.setVideoEncodingBitRate(gifHeight * 600);
                gifExporter.export(withWatermark, param,
                        shortVideoInfo.getId(), startTime, endTime);
            }
        });
        // Runs on the UI thread right after scheduling, with a blank bitmap the size of the video
        // as a placeholder.
        gifExporter.showProgressDialog(Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888));
    }

    public final String formatTimeMs(long timeMs) {
        return formatTime((int) timeMs);
    }

    public final String formatTime(int time) {
        // Negative times are clamped to zero before formatting.
        time = Math.max(0, time);
        return DateTimeUtils.stringForMillisecondTime(time, true, true);
    }

    /**
     * Resets the player and the video, applies the aspect ratio and scenes, and builds into
     * previewView; a failed build is only printed, so the preview stays empty.
     */
    public final void buildPreview() {
        previewView.reset();
        video.reset();
        updatePreviewAspect();
        loadScenes(video, false);
        previewView.setAutoRepeat(true);
        previewView.setBackgroundColor(Color.BLACK);
        try {
            video.build(previewView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    public boolean limitTrim = true;

    /**
     * Binds the size and fps lists each time the panel is shown, and maps fps index 0, 1 and 2 to
     * 5, 10 and 15, with any other index giving 10.
     */
    public final void showSizeConfig() {
        sizeSeekBar = configView.findViewById(R.id.lsb_size);
        fpsSeekBar = configView.findViewById(R.id.lsb_fps);
        sizeSeekBar.setListener((index, value) -> onSizeChanged(index));
        fpsSeekBar.setListener((index, value) -> {
            if (index == 0) {
                gifFrameRate = 5;
            } else if (index == 2) {
                gifFrameRate = 15;
            } else {
                gifFrameRate = 10;
            }
        });
        setupConfigLists();

        // Both buttons go through onBackPressed, which hides the panel while it is visible; chosen
        // values are applied as soon as a list changes.
        configView.findViewById(R.id.btnConfigCancel).setOnClickListener(v -> onBackPressed());
        configView.findViewById(R.id.btnConfigSure).setOnClickListener(v -> onBackPressed());
    }

    /**
     * 加载场景及预览数据
     */
    public final void loadScenes(VirtualVideo video, boolean isExport) {
        // Scenes are added to the video field, while the preview data goes to the video passed in;
        // buildPreview passes that same field.
        for (Scene s : shortVideoInfo.getSceneList()) {
            this.video.addScene(s);
        }
        DataManager.loadPreview(video, editHandler, 0, isExport);
        AnalyzerManager.getInstance().extraMedia(shortVideoInfo.getSceneList(), isExport);
    }

    @Override
    public void onBackPressed() {
        // While the config panel is visible, back hides it instead of closing; after inflation the
        // stub forwards the visibility change to the panel.
        if (configView != null && configView.getVisibility() == View.VISIBLE) {
            sizeStub.setVisibility(View.GONE);
            return;
        }
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases player, video and thumbnails, and removes any pending msgSeekReady so
        // setupTrimBar cannot run after destruction.
        if (null != previewView) {
            previewView.cleanUp();
            previewView = null;
        }
        if (null != video) {
            video.release();
            video = null;
        }
        if (thumbView != null) {
            thumbView.recycle();
            thumbView = null;
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // previewView is still null when onCreate finished early before binding views.
        if (previewView != null) {
            pausePlayback();
        }
    }

    /**
     * Index 0 gives 240, index 2 gives 480, and any other index gives 320.
     */
    public final void onSizeChanged(int index) {
        if (index == 0) {
            gifHeight = 240;
        } else if (index == 2) {
            gifHeight = 480;
        } else {
            gifHeight = 320;
        }
        updateSizeText();
    }

    public final void refreshTrimTexts(long start, long end) {
        interceptFrontTimeText.setText(formatTimeMs(start));
        interceptBehindTimeText.setText(formatTimeMs(end));
        // The shown length never drops below minDuration; a range of 2000 to 2600 ms shows 1000
        // ms.
        remainDurationText.setText(formatTimeMs(Math.max(minDuration, end - start)));
    }

    public final void togglePlayback() {
        // Keeps the icon drawn above the preview before toggling.
        playStateIcon.bringToFront();
        if (previewView.isPlaying()) {
            pausePlayback();
        } else {
            if (seeking) {
                seeking = false;
            }
            startPlayback();
        }
    }

    /**
     * Thumbnails are built from copies of the scenes so they share no Scene objects with the
     * preview; both views stay hidden until the posted block has set the range.
     */
    public final void setupTrimBar() {
        float aspectRatio = (previewView.getVideoWidth() + 0f) / previewView.getVideoHeight();
        VirtualVideo copy = new VirtualVideo();
        for (Scene scene : shortVideoInfo.getSceneList()) {
            copy.addScene(scene.copy());
        }
        thumbView.recycle();
        thumbView.setVirtualVideo(aspectRatio, copy);
        thumbView.setStartThumb();
        thumbView.setVisibility(View.INVISIBLE);
        trimSeekBar.setVisibility(View.INVISIBLE);
        trimSeekBar.post(() -> {
            if (limitTrim) {
                // With the limit on, the range maximum is 5 s or the whole duration if shorter:
                // 12300 ms gives 5000, and 3000 ms stays 3000.
                int limitDuration = Math.min(5000, Utils.floatToMillis(previewView.getDuration()));
                trimSeekBar.setMaxTrim(limitDuration);
                trimSeekBar.setMax(limitDuration);
            } else {
                // Without the limit, the max-trim value is 0 and the range may span the full
                // duration.
                trimSeekBar.setMaxTrim(0);
                trimSeekBar.setMax(trimSeekBar.getDuration());
            }
            trimSeekBar.setMin(0);
            trimSeekBar.setVisibility(View.VISIBLE);
            thumbView.setVisibility(View.VISIBLE);
            refreshTrimTexts(trimSeekBar.getSelectedMinValue(), trimSeekBar.getSelectedMaxValue());
        });
    }

    /**
     * Last position actually sent to the player, in milliseconds; seekPreviewTo uses it to
     * throttle.
     */
    public long lastPosition = 0;

    public final void seekPreviewTo(long time) {
        int timeMs = (int) time;
        // Skips seeks within 150 ms of the last one, unless the target is under 500 ms; from 2000,
        // a seek to 2100 is skipped, while a seek to 300 always goes through.
        if (timeMs >= 500 && Math.abs(lastPosition - timeMs) <= 150) {
            return;
        }
        if (previewView != null) {
            previewView.seekTo(Utils.intMillisToSeconds(timeMs));
        }
        lastPosition = timeMs;
    }

    public final void setupConfigLists() {
        // Does nothing until showSizeConfig has bound the lists.
        if (sizeSeekBar == null) return;
        ArrayList<String> sizeList = new ArrayList<>();
        sizeList.add("240P");
        sizeList.add("320P");
        sizeList.add("480P");

        ArrayList<String> fpsList = new ArrayList<>();
        fpsList.add("5");
        fpsList.add("10");
        fpsList.add("15");

        sizeSeekBar.setData(sizeList, 1);
        fpsSeekBar.setData(fpsList, 0);

        // The default indexes given to setData are replaced by the indexes of the current height
        // and frame rate, so reopening the panel shows the last choice.
        if (gifHeight == 240) {
            sizeSeekBar.setIndex(0);
        } else if (gifHeight == 480) {
            sizeSeekBar.setIndex(2);
        } else {
            sizeSeekBar.setIndex(1);
        }

        if (gifFrameRate == 5) {
            fpsSeekBar.setIndex(0);
        } else if (gifFrameRate == 15) {
            fpsSeekBar.setIndex(2);
        } else {
            fpsSeekBar.setIndex(1);
        }
    }

    public final void updateSizeText() {
        // Puts the height with a "P" suffix, such as "320P", into the localized label.
        sizeText.setText(getString(R.string.vemultitrack_gif_mode, gifHeight + "P"));
    }
}
