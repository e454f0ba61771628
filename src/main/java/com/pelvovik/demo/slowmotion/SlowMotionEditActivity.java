/*
 * Lets the user slow down part of a video recorded at 60 fps or more: a range seek bar picks the
 * trim window and SlowAdjustView picks the slowed span inside it. Every change to either control
 * rebuilds a speed curve on the shared mediaObject, resets virtualVideo from it and rebuilds the
 * preview player. The player's listener then keeps the seek bar progress and the slow view's
 * progress marker in step with playback. Export makes a fresh media object with the trim range and
 * a curve, renders a cover bitmap on a pool thread, and only after that starts encoding at 60 fps.
 */
package com.pelvovik.demo.slowmotion;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.handler.ExportHandler;
import com.pelvovik.ui.VideoThumbNailAlterView;
import com.pelvovik.ui.extrangseekbar.RangSeekBarBase;
import com.pelvovik.ui.extrangseekbar.SlowMotionTrimRangeSeekbarPlus;
import com.pelvovik.utils.CoverUtils;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.BaseVirtual;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.SpeedCurvePoint;
import com.alvaza.models.VideoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 慢动作编辑。如果原始帧率<60则不能执行
 * 可调整前后开始和结束时间
 */
public class SlowMotionEditActivity extends BaseActivity {

    public ImageView playStateView; //播放状态
    public TextView frontTimeView; //前端时间
    public TextView behindTimeView; //末端时间
    public TextView durationView; //截取时长

    public VideoThumbNailAlterView thumbnailView; //缩略图区域
    public VirtualVideoView playerView; //播放器
    public SlowMotionTrimRangeSeekbarPlus trimSeekBar; //截取范围
    public SlowAdjustView slowAdjustView;
    /**
     * Filled by BaseVirtual.getMediaInfo in onCreate and reused as the export configuration, with
     * frame rate and bit rate overwritten.
     */
    public VideoConfig videoConfig;
    /**
     * The source clip that applySpeedCurve writes its speed curve into and that rebuild places in
     * the preview scene; its curve also maps seek bar times to playback times.
     */
    public MediaObject mediaObject;
    /**
     * Preview timeline, reset and rebuilt around mediaObject on each speed change.
     */
    public VirtualVideo virtualVideo;
    public int videoFrameRate;
    /**
     * Speed inside slowed spans, set in onCreate to 30 divided by the source frame rate: 60 fps
     * gives 0.5 and 120 fps gives 0.25, so the slowed part shows its frames at 30 per second.
     */
    public float speed = 1;

    /**
     * Builds the launch intent; the path goes under the same extra key that onCreate reads to open
     * the MediaObject.
     */
    public static Intent createIntent(Context context, String path) {
        Intent intent = new Intent(context, SlowMotionEditActivity.class);
        intent.putExtra("intent_extra_media_path", path);
        return intent;
    }

    /**
     * Setup order matters: views are looked up first, the clip is opened and rejected below 60
     * fps, bindListeners assigns playerView before anything touches the player, and
     * applySpeedCurve near the end builds the first preview. An unreadable path or a low frame
     * rate finishes the activity before any listener is attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vemultitrack_slow_motion_edit_layout);

        playStateView = findViewById(R.id.ivPlayerState); //播放状态
        frontTimeView = findViewCast(R.id.tvInterceptFrontTime); //前端时间
        behindTimeView = findViewCast(R.id.tvInterceptBehindTime); //末端时间
        durationView = findViewCast(R.id.tvDuration); //截取时长

        thumbnailView = findViewCast(R.id.split_videoview);
        slowAdjustView = findViewCast(R.id.slowAdjust);
        trimSeekBar = findViewCast(R.id.m_extRangeSeekBar);

        virtualVideo = new VirtualVideo();
        toString();
        try {
            mediaObject = new MediaObject(this, getIntent().getStringExtra("intent_extra_media_path"));
        } catch (InvalidArgumentException e) {
            e.getMessage();
            e.printStackTrace();
            finish();
            return;
        }

        videoConfig = new VideoConfig();
        // Reads the source's stream info into videoConfig; only the frame rate is checked here.
        BaseVirtual.getMediaInfo(mediaObject.getMediaPath(), videoConfig, true);
        videoFrameRate = videoConfig.getVideoFrameRate();
        // Clips under 60 fps are refused with a message naming the 60 fps limit, and the activity
        // closes.
        if (videoFrameRate < 60) {
            showMessage(getString(R.string.vemultitrack_slowmotion_fps_low, 60));
            finish();
            return;
        }
        speed = 30f / videoFrameRate;
        // Must run before applySpeedCurve and the slow view listener, since both use playerView.
        bindListeners();

        trimSeekBar.setHorizontalFadingEdgeEnabled(false);
        trimSeekBar.setMoveMode(true);

        //播放区选择监听
        trimSeekBar.setOnRangSeekBarChangeListener(rangeChangeListener);

        // Seek bar values are milliseconds of the untrimmed clip; the selection starts as the
        // whole clip and progress at 0.
        int duration = Utils.floatToMillis(mediaObject.getDuration());

        trimSeekBar.setDuration(duration);
        trimSeekBar.setSeekBarRangeValues(0, duration);

        trimSeekBar.setProgress(Utils.floatToMillis(0));


        // Posted so the thumbnail strip is built after the seek bar has been laid out.
        trimSeekBar.post(() -> updateThumbnails(mediaObject));

        slowAdjustView.setDuration(duration);
        // Seeds one slowed span from 20% to 80% of the clip, e.g. 2000 to 8000 ms for a 10000 ms
        // clip.
        slowAdjustView.addItem(new SlowAdjustView.Item(
                Utils.getNanoSuffix(),
                (int) (duration * 0.2f),
                (int) (duration * 0.8f)
        ));
        // Touching the slowed span pauses playback, and releasing it rebuilds the speed curve and
        // preview.
        slowAdjustView.setOnRangSeekBarChangeListener(new RangSeekBarBase.OnRangeSeekBarChangeListener() {
            @Override
            public boolean beginTouch(int indexHandle) {
                if (playerView.isPlaying())
                    pausePlayback();
                return false;
            }

            @Override
            public void rangeSeekBarValuesChanged(int indexHandle, int curHandleLeftValue, int curHandleRightValue) {
                pausePlayback();
                applySpeedCurve();
            }

            @Override
            public void rangeSeekBarValuesChanging(int value) {
            }
        });

        // Builds the first speed curve and preview player, then fills the time labels from the
        // full-clip selection.
        applySpeedCurve();
        updateTimeLabelsFromTrim();

        // The two tab buttons switch which control group is shown.
        findViewCast(R.id.rbTrim).setOnClickListener(v -> {
            showTrimControls();
        });

        findViewCast(R.id.rbSpeed).setOnClickListener(v -> {
            showSpeedControls();
        });
    }

    /**
     * Wires close, export and tap-to-toggle playback; this is also where playerView is looked up
     * and given the listener that syncs the controls during playback.
     */
    private void bindListeners() {
        findViewCast(R.id.btnClose).setOnClickListener(v -> finish());
        findViewCast(R.id.btnExport).setOnClickListener(v -> exportVideo());

        playerView = findViewCast(R.id.player);
        playerView.setOnPlaybackListener(new SlowMotionPlayerListener(this));
        playerView.setOnClickListener(v -> {
            if (playerView.isPlaying()) {
                pausePlayback();
            } else {
                startPlayback();
            }
        });
    }

    /**
     * Shows the speed group and hides the trim group; showTrimControls does the reverse, so only
     * one of the two is visible at a time.
     */
    public final void showSpeedControls() {
        findViewCast(R.id.groupSpeed).setVisibility(View.VISIBLE);
        findViewCast(R.id.groupTrim).setVisibility(View.GONE);
    }

    public final void showTrimControls() {
        findViewCast(R.id.groupTrim).setVisibility(View.VISIBLE);
        findViewCast(R.id.groupSpeed).setVisibility(View.GONE);
    }

    /**
     * Shows start, end and their difference, all in milliseconds; formatTime clamps a negative
     * duration to zero.
     */
    private void updateTimeLabels(long interceptStartTime, long interceptEndTime) {
        frontTimeView.setText(formatTimeMillis(interceptStartTime));
        behindTimeView.setText(formatTimeMillis(interceptEndTime));
        long durationMillis = interceptEndTime - interceptStartTime;
        durationView.setText(formatTimeMillis(durationMillis));
    }

    /**
     * Builds a separate timeline from a fresh MediaObject of the same path, so thumbnails show the
     * clip without the speed curve. Aspect ratio is width over height, e.g. 1920x1080 gives about
     * 1.78. If opening the media fails, the scene is still added without media.
     */
    private void updateThumbnails(MediaObject mediaObject) {
        float videoRatio = mediaObject.getWidth() * 1.0f / mediaObject.getHeight();
        VirtualVideo virtualVideo = new VirtualVideo();
        Scene scene = VirtualVideo.createScene();
        try {
            MediaObject object = new MediaObject(mediaObject.getMediaPath());
            scene.addMedia(object);
            int duration = Utils.floatToMillis(object.getDuration());
            trimSeekBar.setItemDuration(duration);

        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        virtualVideo.addScene(scene);
        thumbnailView.recycle();
        thumbnailView.setVirtualVideo(videoRatio, virtualVideo);
        thumbnailView.setStartThumb();
        thumbnailView.invalidate();
    }

    private void startPlayback() {
        //开始播放
        if (trimSeekBar.getProgress() >= trimSeekBar.getSelectedMaxValue() - 500) {
            resetPosition(trimSeekBar.getSelectedMinValue());
        }
        playerView.start();
        playStateView.setImageResource(R.drawable.btn_pause);

        // 隐藏动画
        Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);
        playStateView.setAnimation(ani);
        playStateView.setVisibility(View.INVISIBLE);
    }

    private void pausePlayback() {
        if (playerView.isPlaying())
            playerView.pause();
        playStateView.setImageResource(R.drawable.btn_play);
        playStateView.setVisibility(View.VISIBLE);
    }

    /**
     * Pauses, moves the player and seek bar to position (milliseconds, converted to seconds for
     * the player) and puts the slow view marker back at 0; used on completion and whenever
     * playback leaves the selection.
     */
    public final void resetPosition(int position) {
        pausePlayback();
        seekPlayerTo(Utils.intMillisToSeconds(position));
        trimSeekBar.setProgress(position);
        slowAdjustView.setProgressFactor(0);
    }

    /**
     * Listens to the trim seek bar, where handle index 0 means no handle; indexes 1 to 3 are
     * handled alike.
     */
    public final RangSeekBarBase.OnRangeSeekBarChangeListener rangeChangeListener = new RangSeekBarBase.OnRangeSeekBarChangeListener() {
        //当前拖动的滑块，0表示无
        public int touchIndex;

        @Override
        public boolean beginTouch(int indexHandle) {
            // Remembered so the changed and changing callbacks know which handle moved; cleared
            // back to 0 after each release.
            touchIndex = indexHandle;
            // Touches with index 0 return false without pausing; handle touches pause playback and
            // return true.
            if (0 == indexHandle)
                return false;
            if (playerView.isPlaying()) {
                pausePlayback();
            }
            return true;
        }

        @Override
        public void rangeSeekBarValuesChanged(int indexHandle, int curHandleLeftValue, int curHandleRightValue) {

            // Labels refresh only for handles 1 to 3, but the speed curve is rebuilt after every
            // release because the trim bounds shift where the slowed span falls.
            switch (touchIndex) {
                case 1:
                    updateTimeLabels(trimSeekBar.getSelectedMinValue(), trimSeekBar.getSelectedMaxValue());
                    break;
                case 2:
                    updateTimeLabels(trimSeekBar.getSelectedMinValue(), trimSeekBar.getSelectedMaxValue());
                    break;
                case 3:
                    updateTimeLabels(trimSeekBar.getSelectedMinValue(), trimSeekBar.getSelectedMaxValue());

                    break;
                case 0:

                    break;
                default:

                    break;
            }
            applySpeedCurve();
            touchIndex = 0;
        }

        @Override
        public void rangeSeekBarValuesChanging(int progress) {
            // While a handle is dragged, the source time under it is passed through the clip's
            // speed curve so the preview shows the matching frame.
            if (touchIndex == 1 ||
                    touchIndex == 2 ||
                    touchIndex == 3
            ) {
                seekPlayerTo(mediaObject.getMediaCurvePlayTime(Utils.intMillisToSeconds(progress)));
            }
        }
    };

    /**
     * 调整播放
     *
     * @param time 播放位置
     */
    public final void seekPlayerTo(float time) {
        playerView.seekTo(time);
    }

    /**
     * Refreshes the labels from the current trim selection.
     */
    public final void updateTimeLabelsFromTrim() {
        updateTimeLabels(trimSeekBar.getSelectedMinValue(), trimSeekBar.getSelectedMaxValue());
    }

    /**
     * Same toggle as tapping the player.
     */
    @Override
    public void clickView(View view) {
        if (playerView.isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the thumbnail strip's resources when the activity goes away.
        if (thumbnailView != null)
            thumbnailView.recycle();
    }

    public String formatTime(int millis) {
        return DateTimeUtils.stringForMillisecondTime(Math.max(0, millis), true, true);
    }

    /**
     * Narrows to int before formatting; the values passed here come from int seek bar values.
     */
    private String formatTimeMillis(long millis) {
        return formatTime((int) millis);
    }


    /**
     * Pauses the preview, then hands an ExportHandler to a pool task that renders a cover first
     * and starts the export when it ends.
     */
    private void exportVideo() {
        pausePlayback();


        ExportHandler exportHandler = new ExportHandler(this, new ExportHandler.ExportStatueCallBack() {

            @Override
            public void onSuccess(String path) {
                ExportHandler.finishEdit(SlowMotionEditActivity.this, path);

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onCancelRequested() {
                showMessage(getString(R.string.export_canceled));
            }

            @Override
            public void onVideoCreated(VirtualVideo virtual) {

                // Export uses its own MediaObject rather than the preview one, limited to the trim
                // selection.
                try {
                    MediaObject object = new MediaObject(mediaObject.getMediaPath());
                    int minValue = trimSeekBar.getSelectedMinValue();
                    int maxValue = trimSeekBar.getSelectedMaxValue();
                    object.setTimeRange(Utils.intMillisToSeconds(minValue),
                            Utils.intMillisToSeconds(maxValue));

                    // Export curve starts at speed 1, adds both ends of each slowed span that
                    // overlaps the selection at their fraction of the slow view's duration, and
                    // closes with a speed 1 point at 1 unless the last point already reaches 1.
                    // E.g. span 2000..8000 of 10000 gives slow-speed points at 0.2 and 0.8.
                    List<SpeedCurvePoint> points = new ArrayList<>();
                    points.add(new SpeedCurvePoint(0, 1));

                    List<SlowAdjustView.Item> items = slowAdjustView.getItems();
                    int size = items.size();
                    int duration = slowAdjustView.getDuration();
                    for (int i = 0; i < size; i++) {
                        SlowAdjustView.Item item = items.get(i);
                        // A span counts when it starts before the selection end and ends after the
                        // selection start, e.g. span 2000..8000 against trim 1000..9000.
                        if (item.min < maxValue && item.max > minValue) {

                            points.add(new SpeedCurvePoint(1.0f * item.min / duration, speed));
                            points.add(new SpeedCurvePoint(1.0f * item.max / duration, speed));
                        }
                    }

                    if (points.get(points.size() - 1).timeFactor < 1)
                        points.add(new SpeedCurvePoint(1, 1));
                    object.setCurveSpeed(points);

                    Scene scene = VirtualVideo.createScene();
                    scene.addMedia(object);
                    virtual.addScene(scene);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        });

        ThreadPoolUtils.executeEx(new CoverExportTask(this, exportHandler));
    }


    /**
     * 转换速度
     */
    public final void applySpeedCurve() {

        // Points are fractions of the untrimmed clip's length: speed 1 up to the trim start, each
        // slowed span scaled into the trim window at the slow speed, then speed 1 from the trim
        // end to 1. E.g. a 10000 ms clip trimmed to 1000..9000 gives start 0.1, end 0.9 and factor
        // 0.8, so a span of 2000..8000 lands at 0.26 and 0.74.
        List<SpeedCurvePoint> points = new ArrayList<>();
        int duration = Utils.floatToMillis(mediaObject.getIntrinsicDuration());
        points.add(new SpeedCurvePoint(0.0f, 1));

        int minValue = trimSeekBar.getSelectedMinValue();
        int maxValue = trimSeekBar.getSelectedMaxValue();

        float curStart = 1.0f * minValue / duration;
        float curEnd = (1.0f * maxValue / duration);
        points.add(new SpeedCurvePoint(curStart, 1));
        float factor = curEnd - curStart;

        List<SlowAdjustView.Item> items = slowAdjustView.getItems();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            SlowAdjustView.Item item = items.get(i);

            points.add(new SpeedCurvePoint(1.0f * item.min / duration * factor + curStart, speed));
            points.add(new SpeedCurvePoint(1.0f * item.max / duration * factor + curStart, speed));
        }

        points.add(new SpeedCurvePoint(curEnd, 1));
        points.add(new SpeedCurvePoint(1.0f, 1));
        // Writing the curve onto the shared mediaObject and then rebuilding is what makes the
        // preview play the new speeds.
        mediaObject.setSpeed(points);

        standardVideo(minValue);
    }


    /**
     * Stops the player, rebuilds virtualVideo from mediaObject and builds it into playerView from
     * time 0; the player's prepared callback then seeks to the seek bar position.
     */
    public final void standardVideo(int minValue) {
        playerView.stop();

        rebuild(virtualVideo);
        try {
            virtualVideo.build(playerView, 0.0f);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * reset clears the previous scene, so the timeline holds a single scene with mediaObject after
     * each call.
     */
    public final void rebuild(VirtualVideo video) {
        video.reset();
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(mediaObject);
        video.addScene(scene);
    }


    /**
     * Keeps the trim seek bar and slow view in step with the player and loops playback inside the
     * trim selection.
     */
    static class SlowMotionPlayerListener extends PlayerControl.PlayerListener {
        public final SlowMotionEditActivity activity;

        public SlowMotionPlayerListener(SlowMotionEditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPlayerCompletion() {
            this.activity.resetPosition(this.activity.trimSeekBar.getSelectedMinValue());
        }

        @Override
        public void onPlayerPrepared() {
            // Waits 50 ms after preparation, then seeks to the seek bar's current position mapped
            // through the speed curve, so a rebuild keeps the spot the user was at.
            new Handler().postDelayed(() -> {
                int position = this.activity.trimSeekBar.getProgress();
                float currentProgress = this.activity.mediaObject.getMediaCurvePlayTime(Utils.intMillisToSeconds(position));
                this.activity.seekPlayerTo(currentProgress);
            }, 50L);
        }

        @Override
        public void onGetCurrentPosition(float currentTime) {
            // Moves the seek bar to the clip's current position in milliseconds, then loops to the
            // selection start once playback reaches the end or falls before the start.
            int curMillisPlayTime = Utils.floatToMillis(this.activity.mediaObject.getCurrentPosition());
            int curMinValue = this.activity.trimSeekBar.getSelectedMinValue();
            int curMaxValue = this.activity.trimSeekBar.getSelectedMaxValue();
            this.activity.trimSeekBar.setProgress(curMillisPlayTime);
            if (curMillisPlayTime >= curMaxValue) {
                this.activity.resetPosition(curMinValue);
            } else {
                int offset = curMillisPlayTime - curMinValue;
                if (offset >= 0) {
                    // Maps the offset into the selection onto the slow view's 0..1 marker in three
                    // linear pieces: before, inside and after the span returned by getItem. With a
                    // slow view of 10000, span 2000..8000 and trim 1000..9000, the boundaries are
                    // 1600 and 6400 ms, and offsets 800, 4000 and 7200 give 0.1, 0.5 and 0.9.
                    SlowAdjustView.Item item = this.activity.slowAdjustView.getItem();
                    int curSlowStart = item.min;
                    int curSlowEnd = item.max;
                    float duration = (float)this.activity.slowAdjustView.getDuration();
                    float slowStart = (float)curSlowStart * 1.0F / duration;
                    float slowEnd = (float)curSlowEnd * 1.0F / duration;
                    float totalDuration = (float)(curMaxValue - curMinValue);
                    float slowStartTime = slowStart * totalDuration;
                    float slowEndTime = slowEnd * totalDuration;
                    float progressFactor;
                    if ((float)offset <= slowStartTime) {
                        // A span starting at 0 makes slowStartTime 0, so the factor is set
                        // straight to slowStart instead of dividing by zero.
                        progressFactor = slowStartTime > 0.0F ? (float)offset * 1.0F / slowStartTime * slowStart : slowStart;
                    } else if ((float)offset > slowStartTime && (float)offset < slowEndTime) {
                        progressFactor = slowStart + (slowEnd - slowStart) * 1.0F * ((float)offset - slowStartTime) / (slowEndTime - slowStartTime);
                    } else {
                        progressFactor = slowEnd + (1.0F - slowEnd) * 1.0F * ((float)offset - slowEndTime) / (totalDuration - slowEndTime);
                    }

                    this.activity.slowAdjustView.setProgressFactor(progressFactor);
                } else {
                    this.activity.resetPosition(curMinValue);
                }

            }
        }
    }

    /**
     * Runs cover creation on a pool thread and starts the export only in onEnd, after the cover
     * exists.
     */
    static class CoverExportTask extends ThreadPoolUtils.ThreadPoolRunnable {
        public final SlowMotionEditActivity activity;
        public final ExportHandler handler;
        public Bitmap coverBitmap = null;

        public CoverExportTask(SlowMotionEditActivity activity, ExportHandler handler) {
            this.activity = activity;
            this.handler = handler;
        }

        @Override
        public void onBackground() {
            // The cover is sized to the preview player's video, and its timeline holds the trimmed
            // clip without the speed curve.
            this.coverBitmap = CoverUtils.createCover(this.activity, this.activity.playerView.getVideoWidth(), this.activity.playerView.getVideoHeight(), (mVirtualVideo) -> {
                try {
                    MediaObject o = new MediaObject(this.activity.mediaObject.getMediaPath());
                    int minValue = this.activity.trimSeekBar.getSelectedMinValue();
                    int maxValue = this.activity.trimSeekBar.getSelectedMaxValue();
                    o.setTimeRange(Utils.intMillisToSeconds(minValue), Utils.intMillisToSeconds(maxValue));
                    Scene scene = VirtualVideo.createScene();
                    scene.addMedia(o);
                    mVirtualVideo.addScene(scene);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }

            });
        }

        @Override
        public void onEnd() {
            super.onEnd();
            this.handler.updateCoverBitmap(this.coverBitmap);
            // Output is fixed at 60 fps and 8,000,000 bits per second, overwriting the frame rate
            // read from the source.
            this.activity.videoConfig.setVideoFrameRate(60);
            this.activity.videoConfig.setVideoEncodingBitRate(8000000);
            this.handler.startExport(false, this.activity.videoConfig, false, 0);
        }
    }
}
