/*
 * Trims one media item. It takes the first media of the Scene passed in the intent, previews it
 * looping and lets the user choose a range with a range seek bar and rotate it in 90-degree steps.
 * Seek bar callbacks turn millisecond positions into VideoOb fields (nStart/nEnd on the preview
 * timeline, rStart/rEnd and TStart/TEnd scaled by speed) and seek the preview. Player callbacks
 * keep playback inside nStart..nEnd. On confirm, TStart..TEnd and the angle are written into the
 * media and returned in a new Scene with RESULT_OK.
 */
package com.pelvovik.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.ui.VideoThumbNailAlterView;
import com.pelvovik.ui.extrangseekbar.RangSeekBarBase;
import com.pelvovik.ui.extrangseekbar.TrimRangeSeekbarPlus;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.util.ArrayList;

/**
 * The anonymous Handler below holds the activity; onDestroy drops its queued messages.
 */
@SuppressLint("HandlerLeak")
public class TrimMediaActivity extends BaseActivity {
    public final String tag = TrimMediaActivity.class.getSimpleName();
    /**
     * Milliseconds; updateTimeLabels never shows a remaining duration below this, even for a
     * shorter range.
     */
    public final int DEFAULT_MIN_TIME = 1000;
    public final int MSG_SET_MEDIA = 106;
    public VirtualVideoView videoView;
    public MediaObject mediaObject;//视频
    /**
     * Starts from the media's show angle; rotate advances it by 90 modulo 360.
     */
    public int rotateAngle = 0;
    public VideoOb videoOb;
    /**
     * Set when the right handle is released, so the next play tap restarts at nStart instead of
     * the end position; a progress drag clears it.
     */
    public boolean needSeekToStart;
    public TrimRangeSeekbarPlus rangeSeekBar;
    public TextView remainDurationView;
    public ImageView playerStateView;
    public TextView interceptFrontTimeView;//开始时间
    public TextView interceptBehindTimeView;//结束时间

    public VirtualVideo virtualVideo;//预览
    public VideoThumbNailAlterView thumbNailView;
    /**
     * Stays true until the first onPlayerPrepared, so thumbnails load once even though each rotate
     * prepares the preview again.
     */
    public boolean needsInitialSetup = true;

    /**
     * Source width over height, e.g. 1920x1080 gives about 1.78.
     */
    public float aspectRatio = 1;
    public LoadingDialog loadingDialog;

    /**
     * Millisecond position of the last seek seekPreview performed, used to drop near-duplicate
     * seeks.
     */
    public long lastPosition = 0;

    public ArrayList itemList = new ArrayList<>();

    /**
     * The kxxj flag is read in onCreate and only hides the rotate button.
     */
    public static Intent getStartIntent(Context context, MediaObject mediaObject, boolean kxxj) {
        Intent intent = new Intent(context, TrimMediaActivity.class);
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(mediaObject);
        intent.putExtra("intent_extra_scene", scene);
        intent.putExtra("kxxj", kxxj);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trim_meida);
        Intent intent = getIntent();
        Scene scene = intent.getParcelableExtra("intent_extra_scene");
        boolean kxxj = intent.getBooleanExtra("kxxj", false);
        // Without a scene the screen closes at once; the return keeps views and the player from
        // being set up.
        if (scene == null) {
            finish();
            return;
        }
        mediaObject = scene.getAllMedia().get(0);
        // Adding 0F forces float division, so 1280/720 gives about 1.78 instead of 1.
        aspectRatio = mediaObject.getWidth() / (mediaObject.getHeight() + 0F);
        // The tag can carry a VideoOb holding the ranges from an earlier trim; setupVideo builds
        // one when it is null.
        videoOb = (VideoOb) mediaObject.getTag();
        rotateAngle = mediaObject.getShowAngle();

        // Order matters: rebuildPreview, called from setupVideo, uses videoView from initViews and
        // needs the engine setupVideo creates first.
        initViews();
        setupVideo();
        startPlay();

        if (kxxj) {
            findViewCast(R.id.tv_rotate).setVisibility(View.INVISIBLE);
        }
        findViewCast(R.id.tv_rotate).setOnClickListener(v -> rotate());
        findViewCast(R.id.tv_return).setOnClickListener(v -> finish());
    }

    /**
     * The loading dialog shown here is cancelled by onPlayerPrepared or onPlayerError once the
     * rebuilt preview reports back. A 270 angle wraps to 0.
     */
    public final void rotate() {
        if (videoView.isPlaying()) {
            pausePlay();
        }
        //记录切换角度
        rotateAngle = (rotateAngle + 90) % 360;
        SysAlertDialog.showLoadingDialog(this, com.dalrivio.common.R.string.isloading);
        rebuildPreview();
    }

    @Override
    public void clickView(View view) {
        super.clickView(view);
        int id = view.getId();

        if (id == R.id.btnLeft) {
            setResult(Activity.RESULT_CANCELED);
            onBackPressed();
        } else if (id == R.id.btnRight || id == R.id.ivSure) {
            if (videoOb != null) {
                // The confirmed range is TStart..TEnd in source time.
                mediaObject.setTimeRange(videoOb.TStart, videoOb.TEnd);
            }
            // The result carries the original mediaObject; the preview works on a copy, so the
            // preview's full-length range never reaches the result.
            Intent intent = new Intent();
            //设置角度
            mediaObject.setShowAngle(rotateAngle);
            Scene scene = new Scene();
            scene.addMedia(mediaObject);
            intent.putExtra("intent_extra_scene", scene);
            setResult(Activity.RESULT_OK, intent);
            onBackPressed();
        }

    }

    @Override
    public void onBackPressed() {
        // Back closes directly, so whatever setResult stored last is what the caller receives.
        finish();
    }


    @Override
    public void onPause() {
        super.onPause();
        // videoView is null after onDestroy, hence the check.
        if (videoView != null) {
            pausePlay();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.cleanUp();
            videoView = null;
        }
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
        if (thumbNailView != null) {
            thumbNailView.recycle();
            thumbNailView = null;
        }
        // Dropping a queued MSG_SET_MEDIA keeps loadThumbnails from running after videoView and
        // thumbNailView were cleared.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public String formatTime(int milliseconds) {
        // Negative inputs show as zero.
        return DateTimeUtils.stringForMillisecondTime(Math.max(0, milliseconds), true, true);
    }

    private String formatTimeLong(long milliseconds) {
        return formatTime((int) milliseconds);
    }

    /**
     * The preview always plays the whole clip from a copy of the media. The chosen range is
     * enforced by onGetCurrentPosition, not by the copy's time range, and mediaObject itself is
     * left untouched.
     */
    private void rebuildPreview() {
        videoView.reset();
        virtualVideo.reset();
        Scene scene = VirtualVideo.createScene();
        MediaObject media = mediaObject.copy();
        media.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
        media.enableChildGroup(false);
        media.setClipRectF(null);
        float ratio = aspectRatio;
        // A quarter turn swaps width and height, so a 1.78 source previews at 1 / 1.78, about
        // 0.56.
        if (rotateAngle == 90 || rotateAngle == 270) {
            ratio = 1 / aspectRatio;
        }
        media.setShowRectF(null);
        //用于显示角度
        media.setShowAngle(rotateAngle);
        //设置播放范围
        media.setTimeRange(0, media.getIntrinsicDuration());
        scene.addMedia(media);
        virtualVideo.addScene(scene);
        videoView.setAutoRepeat(true);
        videoView.setBackgroundColor(Color.BLACK);
        videoView.setPreviewAspectRatio(1920, ratio);
        try {
            // A failed build is only logged; no error dialog is shown and the loading dialog stays
            // up.
            virtualVideo.build(videoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    private void setupVideo() {
        if (videoOb == null) {
            // With no earlier VideoOb, all three start/end pairs start out as the media's trim
            // bounds.
            videoOb = new VideoOb(mediaObject.getTrimStart(), mediaObject.getTrimEnd(), mediaObject.getTrimStart(), mediaObject.getTrimEnd()
                    , mediaObject.getTrimStart(), mediaObject.getTrimEnd(), 0, null, 1);
        }
        // This range stays on mediaObject; rebuildPreview changes only its copy.
        mediaObject.setTimeRange(videoOb.TStart, videoOb.TEnd);
        virtualVideo = new VirtualVideo();
        rebuildPreview();
    }

    public final PlayerControl.PlayerListener playerListener = new PlayerControl.PlayerListener() {
        @Override
        public void onPlayerPrepared() {
            if (videoOb != null) {
                // Intrinsic duration divided by speed gives the length on the preview timeline,
                // e.g. 10 s at speed 2 becomes 5 s.
                int totalDuration = Utils.floatToMillis(mediaObject.getIntrinsicDuration() / mediaObject.getSpeed());
                rangeSeekBar.setDuration(totalDuration);
                rangeSeekBar.setSeekBarRangeValues(Utils.floatToMillis(videoOb.nStart), Utils.floatToMillis(videoOb.nEnd));
                rangeSeekBar.setProgress(Utils.floatToMillis(videoOb.nStart));
                updateTimeLabels(Utils.floatToMillis(videoOb.nStart), Utils.floatToMillis(videoOb.nEnd));
            }
            // This closes the loading dialog shown by rotate once the rebuilt preview is ready.
            SysAlertDialog.cancelLoadingDialog();
            if (needsInitialSetup) {
                needsInitialSetup = false;
                // The thumbnail strip gets a copy clipped to TStart..TEnd, posted to the handler
                // so loading runs after this callback returns.
                MediaObject cloneObj = mediaObject.copy();
                cloneObj.setTimeRange(videoOb.TStart, videoOb.TEnd);
                handler.sendMessage(handler.obtainMessage(MSG_SET_MEDIA, cloneObj));
            }
        }

        @Override
        public void onPlayerCompletion() {
            // At the end of the clip playback returns to the range start and shows the play icon
            // again.
            videoView.seekTo(videoOb.nStart);
            playerStateView.setImageResource(R.drawable.btn_play);
            playerStateView.setVisibility(View.VISIBLE);
            rangeSeekBar.setProgress(rangeSeekBar.getSelectedMinValue());
        }

        @Override
        public boolean onPlayerError(int what, int extra) {
            SysAlertDialog.cancelLoadingDialog();
            SysAlertDialog.showAlertMessage(TrimMediaActivity.this, "", getString(R.string.preview_error), getString(R.string.sure), null, null, null);
            return false;
        }

        @Override
        public void onGetCurrentPosition(float positionSeconds) {
            int current = Utils.floatToMillis(positionSeconds);
            rangeSeekBar.setProgress(current);
            // A 50 ms margin lets a seek that lands slightly early stand: with nStart at 2000 ms,
            // 1960 plays on but 1940 jumps back.
            if (current < Utils.floatToMillis(videoOb.nStart) - 50) {
                videoView.seekTo(videoOb.nStart);
            }
            // Passing nEnd wraps back to nStart, which makes playback loop inside the chosen
            // range.
            if (current > Utils.floatToMillis(videoOb.nEnd)) {
                videoView.seekTo(videoOb.nStart);
                rangeSeekBar.setProgress(Utils.floatToMillis(videoOb.nStart));
            }
        }
    };

    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != MSG_SET_MEDIA) {
                return;
            }
            MediaObject obj = (MediaObject) msg.obj;
            loadThumbnails(obj);

        }
    };

    public final void loadThumbnails(MediaObject mediaObject) {
        // The ratio comes from the size the player reports, not from aspectRatio.
        float width = videoView.getVideoWidth() + 0F;
        float height = videoView.getVideoHeight() + 0F;
        float ratio = width / height;
        // This local engine feeds only the thumbnail strip and hides the preview engine field.
        VirtualVideo virtualVideo = new VirtualVideo();
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(mediaObject);
        virtualVideo.addScene(scene);
        thumbNailView.recycle();
        thumbNailView.setVirtualVideo(ratio, virtualVideo);
        thumbNailView.setStartThumb();
        if (videoOb != null) {
            videoView.seekTo(videoOb.nStart + 0.25f);
        }
        thumbNailView.setVisibility(View.VISIBLE);
        rangeSeekBar.setVisibility(View.VISIBLE);
        // Pushes the seek bar's current selection through applyRange so VideoOb matches what the
        // bar shows.
        notifyRangeChanged();
    }

    private void initViews() {
        videoView = findViewCast(R.id.epvPreviewHori);
        thumbNailView = findViewCast(R.id.split_videoview);
        rangeSeekBar = findViewCast(R.id.m_extRangeSeekBar);
        rangeSeekBar.setHorizontalFadingEdgeEnabled(false);
        rangeSeekBar.setMoveMode(true);
        rangeSeekBar.setOnRangSeekBarChangeListener(rangeChangeListener);

        playerStateView = findViewCast(R.id.ivPlayerState);
        playerStateView.setOnClickListener(playClickListener);
        interceptFrontTimeView = findViewCast(R.id.tvInterceptFrontTime);
        interceptBehindTimeView = findViewCast(R.id.tvInterceptBehindTime);
        remainDurationView = findViewCast(R.id.tvRemainDuration);
        videoView.setOnPlaybackListener(playerListener);
    }

    private void updateTimeLabels(long startTime, long endTime) {
        interceptFrontTimeView.setText(formatTimeLong(startTime));
        interceptBehindTimeView.setText(formatTimeLong(endTime));
        // Example: a range of 2000..2500 ms shows 1000 remaining, not 500.
        long remain = Math.max(DEFAULT_MIN_TIME, endTime - startTime);
        remainDurationView.setText(formatTimeLong(remain));
    }

    public final View.OnClickListener playClickListener = v -> togglePlay();

    private void togglePlay() {
        playerStateView.bringToFront();
        if (videoView.isPlaying()) {
            pausePlay();
        } else {
            if (needSeekToStart) {
                videoView.seekTo(videoOb.nStart);
                needSeekToStart = false;
            }
            startPlay();
        }
    }

    private void startPlay() {
        videoView.start();
        playerStateView.setImageResource(R.drawable.btn_pause);
    }

    private void pausePlay() {
        // Pausing only when playing; the play icon is reset either way.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        playerStateView.setImageResource(R.drawable.btn_play);
        playerStateView.setVisibility(View.VISIBLE);
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.dismiss();
        }
        SysAlertDialog.cancelLoadingDialog();
    }

    /**
     * Lets the export listener close the dialog, since dismissLoading is private.
     */
    public static void dismissLoadingOf(TrimMediaActivity activity) {
        activity.dismissLoading();
    }

    public final void notifyRangeChanged() {
        durationListener.onItemVideoChanged(rangeSeekBar.getSelectedMinValue(), rangeSeekBar.getSelectedMaxValue());
    }

    /**
     * start and end are milliseconds on the preview timeline. nStart/nEnd keep those positions in
     * seconds, while rStart/rEnd and TStart/TEnd are scaled by speed onto the source timeline. At
     * speed 2, start 1500 gives nStart 1.5 and TStart 3.0.
     */
    public final void applyRange(long start, long end) {
        if (mediaObject == null || videoOb == null) {
            return;
        }
        videoOb.nStart = Utils.longMillisToSeconds(start);
        videoOb.nEnd = Utils.longMillisToSeconds(end);
        float speed = mediaObject.getSpeed();
        videoOb.rStart = Utils.intMillisToSeconds((int) (start * speed));
        videoOb.rEnd = Utils.intMillisToSeconds((int) (end * speed));
        videoOb.TStart = Utils.intMillisToSeconds((int) (start * speed));
        videoOb.TEnd = Utils.intMillisToSeconds((int) (end * speed));
        updateTimeLabels(start, end);
    }

    private void seekPreview(long value) {
        int pos = (int) value;
        //与上次位置相差不大时不重复seek
        if (pos >= 500 && Math.abs(lastPosition - pos) <= 150) {
            return;
        }
        if (videoView != null) {
            videoView.seekTo(Utils.intMillisToSeconds(pos));
        }
        // Updated only when a seek is actually attempted, so skipped values don't move the
        // reference point.
        lastPosition = pos;
    }

    /**
     * Only a finished change commits the range through applyRange; while changing, only labels and
     * preview position follow.
     */
    public TrimRangeSeekbarPlus.onRangDurationListener durationListener = new TrimRangeSeekbarPlus.onRangDurationListener() {
        @Override
        public void onItemVideoChanged(int start, int end) {
            applyRange(start, end);
        }

        @Override
        public void onItemVideoChanging(int start, int end) {
            updateTimeLabels(start, end);
            if (mediaObject != null) {
                seekPreview(start);
            }
        }

        @Override
        public void onItemVideoPause(int progress) {
            pausePlay();
            seekPreview(progress);
        }

        @Override
        public void onSeekTo(int progress) {
            seekPreview(progress);
        }
    };

    public final RangSeekBarBase.OnRangeSeekBarChangeListener rangeChangeListener = new RangSeekBarBase.OnRangeSeekBarChangeListener() {
        // From the cases below, 1 is the start handle, 2 the end handle, 3 the progress marker and
        // 0 no touch.
        public int touchType;

        @Override
        public boolean beginTouch(int type) {
            touchType = type;
            // Returns false for no touch, and for a progress touch that paused playback; otherwise
            // true.
            if (type == 0) {
                return false;
            } else {
                if (videoView.isPlaying()) {
                    pausePlay();
                    return touchType != 3;
                }
                return true;
            }
        }

        @Override
        public void rangeSeekBarValuesChanged(int min, int max, int progress) {
            switch (touchType) {
                case 1:
                    seekPreview(min);
                    applyRange(rangeSeekBar.getSelectedMinValue(), rangeSeekBar.getSelectedMaxValue());
                    break;
                case 2:
                    needSeekToStart = true;
                    seekPreview(max);
                    applyRange(rangeSeekBar.getSelectedMinValue(), rangeSeekBar.getSelectedMaxValue());
                    break;
                case 3:
                    needSeekToStart = false;
                    seekPreview(progress);
                    break;
            }
            // Reset after every release, so change events without a new beginTouch do nothing.
            touchType = 0;
        }

        @Override
        public void rangeSeekBarValuesChanging(int value) {
            // Dragging only updates labels and the preview; VideoOb changes when the touch ends.
            switch (touchType) {
                case 1:
                case 2:
                    seekPreview(value);
                    long start = rangeSeekBar.getSelectedMinValue();
                    long end = rangeSeekBar.getSelectedMaxValue();
                    updateTimeLabels(start, end);
                    break;
                case 3:
                    seekPreview(value);
                    break;
            }
        }
    };

}
