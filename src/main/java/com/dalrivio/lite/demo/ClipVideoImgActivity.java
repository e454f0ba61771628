/*
 * Runs a screen where the user trims, rotates, flips and crops a single video or image taken from
 * a Scene, then returns the edited MediaObject to the caller. onCreate reads the scene and wires
 * the crop view, initViews wires the player, range bar and volume bar, and loadMedia calls init,
 * which fills segmentHistory through buildSegments and then calls build to load one preview scene
 * per start/end pair. When the player is prepared, the range bar is set from the total segment
 * length, thumbnails are built once, and a frame is captured on a worker thread for the crop
 * overlay. Crop gestures become a normalized rectangle and then a pixel rectangle in unrotated
 * media space. The confirm button writes range, mix, angle, flip and crop onto media and finishes
 * with RESULT_OK.
 */
package com.dalrivio.lite.demo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.lite.demo.cliputil.ClipImageView;
import com.dalrivio.lite.ui.extrangseekbar.InterceptToolTrimRangeSeekbarPlus;
import com.dalrivio.publik.BaseActivity;
import com.dalrivio.publik.SelectMediaActivity;
import com.dalrivio.publik.model.VideoOb;
import com.pelvovik.ui.VideoThumbNailAlterView;
import com.dalrivio.publik.ui.extrangseekbar.RangSeekBarBase;
import com.dalrivio.publik.utils.Utils;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.SysAlertDialog;

import java.util.ArrayList;
import java.util.Objects;

public class ClipVideoImgActivity extends BaseActivity implements View.OnClickListener {
    public TextView resetButton;
    public VideoThumbNailAlterView thumbnailView;
    public InterceptToolTrimRangeSeekbarPlus rangeSeekBar;
    public SeekBar mixVolumeSeekBar;
    public TextView mixVolumeText;
    public ImageView playButton;
    public TextView endTimeText;
    public TextView remainDurationText;
    public TextView startTimeText;
    public VirtualVideoView previewView;
    public PreviewFrameLayout previewFrame;
    public ClipImageView clipImageView;
    public View rotateButton;
    /**
     * Set from beginTouch. 0 means no active drag. 1 works on the selected minimum, 2 on the
     * selected maximum, and 3 on the playback progress position, as the switch statements below
     * use them.
     */
    public int dragMode;
    public boolean musicAlbum;
    /**
     * Holds the first value of the current segment list, set in build. It is added to range-bar
     * times to turn them into source-file times (TStart/TEnd).
     */
    public float startOffset = 0;
    public VideoOb videoInfo;
    /**
     * Lets startPlayback rebuild the preview with the saved crop at most once every 2000 ms.
     */
    public long lastBuildTime;
    public MediaObject media;
    public Scene scene = null;
    public VirtualVideo virtualVideo;
    /**
     * Total length in seconds of all pairs in the current segment list, summed in
     * onPlayerPrepared.
     */
    public float accumulatedDuration = 0f;
    /**
     * Only ever set to false here, so only the first prepare sets up the range bar and later
     * prepares keep the user's selection.
     */
    public boolean needInitRange = true;
    public final int defaultMixFactor = 30;
    /**
     * A value of 100 read from the media is treated as unset and replaced by this default in init.
     * mixFactor follows the volume bar, while originalMixFactor is what the bar starts at.
     */
    public int mixFactor = defaultMixFactor;
    public int originalMixFactor = defaultMixFactor;
    /**
     * Thumbnails need the prepared video size, so they are built on the first prepare only. A
     * replacement video sets this back to true.
     */
    public boolean firstPrepare = true;
    public boolean cropChanged = false;
    public float aspectRatio = 1;
    public MediaObject previewMedia;
    /**
     * Stack of segment lists, where only the last entry is used. Each entry is a flat list of
     * Float seconds [start0, end0, start1, end1, ...]. Code that reads it pairs index j with j +
     * 1.
     */
    public ArrayList segmentHistory = new ArrayList();
    /**
     * List that buildSegments appends to. The same object is then pushed onto segmentHistory.
     * build and previewSegments use a local of the same name instead.
     */
    public ArrayList segments = new ArrayList();
    /**
     * Stepped by the rotate button through 0, 90, 180 and 270 using (angle + 90) % 360.
     */
    public int rotateAngle = 0;
    public FlipType flipType = FlipType.FLIP_TYPE_NONE;
    /**
     * Frame currently shown in the crop view. Null means no frame has been captured, and onDown
     * then triggers a capture. It is replaced and recycled only on the UI thread.
     */
    public Bitmap snapshot;

    /**
     * Without the music-album extra, onCreate reads musicAlbum as false, so confirming applies the
     * trimmed range and mix factor.
     */
    public static void launchForResult(Activity activity, int requestCode, Scene scene) {
        Intent intent = new Intent(activity, ClipVideoImgActivity.class);
        intent.putExtra("intent_extra_scene", scene);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * With musicAlbum true, confirming returns only angle, flip and crop without applying a time
     * range. The replace picker is also opened in a different mode.
     */
    public static void launchWithMusicAlbum(Activity activity, int requestCode, Scene scene, boolean musicAlbum) {
        Intent intent = new Intent(activity, ClipVideoImgActivity.class);
        intent.putExtra("_music_album", musicAlbum);
        intent.putExtra("intent_extra_scene", scene);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Must run after onCreate has set previewFrame and clipImageView, because the player callbacks
     * below use both.
     */
    private void initViews() {
        resetButton = (TextView) getViewById(com.dalrivio.publik.R.id.tv_resets);
        mixVolumeSeekBar = (SeekBar) getViewById(com.dalrivio.lite.R.id.seekBarVolume);
        mixVolumeText = (TextView) getViewById(com.dalrivio.lite.R.id.maxVolume);
        playButton = (ImageView) getViewById(com.dalrivio.lite.R.id.btnPlay);
        endTimeText = (TextView) getViewById(com.dalrivio.lite.R.id.tvInterceptBehindTime);
        remainDurationText = (TextView) getViewById(com.dalrivio.lite.R.id.tvRemainDuration);
        startTimeText = (TextView) getViewById(com.dalrivio.lite.R.id.tvInterceptFrontTime);
        thumbnailView = (VideoThumbNailAlterView) getViewById(com.dalrivio.lite.R.id.split_videoview);
        rangeSeekBar = (InterceptToolTrimRangeSeekbarPlus) getViewById(com.dalrivio.lite.R.id.m_extRangeSeekBar);
        previewView = (VirtualVideoView) getViewById(com.dalrivio.lite.R.id.epvPreviewHori);

        playButton.setOnClickListener(this);
        previewView.setOnClickListener(this);
        previewView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                BaseSdkEntry.setEditDuration(previewView.getDuration());

                SysAlertDialog.cancelLoadingDialog();
                if (videoInfo != null) {
                    accumulatedDuration = 0;
                    // Walks the pairs from the end. For example, [2.0, 5.0, 8.0, 10.0] gives (10 -
                    // 8) + (5 - 2) = 5 seconds.
                    ArrayList highSegment = (ArrayList) segmentHistory.get(segmentHistory.size() - 1);
                    for (int i = highSegment.size() - 1; i >= 0; i -= 2) {
                        accumulatedDuration += (((float) highSegment.get(i)) - ((float) highSegment.get(i - 1)));
                    }
                    if (needInitRange) {
                        startTimeText.setText(formatTime(0));
                        int end = Utils.s2ms(accumulatedDuration);
                        endTimeText.setText(formatTime(end));
                        remainDurationText.setText(getString(com.dalrivio.lite.R.string.veliteuisdk_to_intercept) + formatTime(end));

                        // The bar works in playback time, so the source length is divided by
                        // speed. At speed 2, 5000 ms becomes a 2500 ms bar. Lines below multiply
                        // by speed to go back.
                        end = (int) (end / media.getSpeed());
                        rangeSeekBar.setDuration(end);
                        rangeSeekBar.setRange(0, end);
                        rangeSeekBar.setProgress(0);
                        needInitRange = false;
                    }
                }
                // previewSegments reads the player's video width and height, which are only known
                // once it is prepared.
                if (firstPrepare) {
                    firstPrepare = false;
                    previewSegments();
                }
                // nStart/nEnd keep bar time in seconds, and TStart/TEnd keep source time. With a
                // bar range of 1000–3000 ms, speed 2 and startOffset 4 s, this gives TStart 6 s
                // and TEnd 10 s.
                videoInfo.nEnd = Utils.ms2s((int) rangeSeekBar.getSelectedMaxValue());
                videoInfo.nStart = Utils.ms2s((int) rangeSeekBar.getSelectedMinValue());

                videoInfo.TEnd = Utils.ms2s((int) (rangeSeekBar.getSelectedMaxValue() * media.getSpeed())) + startOffset;
                videoInfo.TStart = Utils.ms2s((int) (rangeSeekBar.getSelectedMinValue() * media.getSpeed())) + startOffset;
                // Snapshot is left null, so every prepare captures a fresh frame for the crop
                // view. The old bitmap is recycled after the posted clear drops it from the view.
                previewView.seekTo(0.25f);
                clearPreviewImage();
                final Bitmap oldSnapshot = snapshot;
                snapshot = null;
                clipImageView.post(() -> {
                    if (oldSnapshot != null) {
                        oldSnapshot.recycle();
                    }
                });
                clipImageView.setVisibility(View.VISIBLE);
                // Runs on a worker thread. The new bitmap reaches the crop view later through
                // runOnUiThread.
                captureFrame();
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                SysAlertDialog.cancelLoadingDialog();
                SysAlertDialog.showAlertDialog(ClipVideoImgActivity.this, "", ClipVideoImgActivity.this.getString(com.dalrivio.lite.R.string.veliteuisdk_preview_error), null, null, ClipVideoImgActivity.this.getString(com.dalrivio.lite.R.string.veliteuisdk_sure), null);
                return false;
            }

            @Override
            public void onPlayerCompletion() {
                // At the end of playback, rewinds the player and puts the bar cursor back on the
                // selected start.
                previewView.seekTo(0f);
                playButton.setImageResource(com.dalrivio.lite.R.drawable.veliteuisdk_tool_btn_edit_play);
                rangeSeekBar.setProgress(rangeSeekBar.getSelectedMinValue());
            }

            @Override
            public void onGetCurrentPosition(float pos) {
                int currentInt = Utils.s2ms(pos);
                rangeSeekBar.setProgress(currentInt);
                // Allows 50 ms of slack on each side. If the position is more than 50 ms before
                // nStart, it jumps to nStart. Once the position is within 50 ms of nEnd (for
                // example 2950 ms when nEnd is 3.0 s), playback stops, rewinds to 0 and clears
                // dragMode.
                if (currentInt < (Utils.s2ms(videoInfo.nStart) - 50)) {
                    previewView.seekTo(videoInfo.nStart);
                }
                if (currentInt >= (Utils.s2ms(videoInfo.nEnd) - 50)) {
                    previewView.seekTo(0);
                    rangeSeekBar.setProgress((Utils.s2ms(0)));
                    dragMode = 0;
                    pausePreview();
                }
            }
        });
        rangeSeekBar.setHorizontalFadingEdgeEnabled(false);
        rangeSeekBar.setMoveMode(true);
        rangeSeekBar.setOnRangSeekBarChangeListener(new RangSeekBarBase.OnRangeSeekBarChangeListener() {
            @Override
            public void rangeSeekBarValuesChanged(long min, long max, long seekSeekMax) {
                // A seekSeekMax of -1 is handled as a plain range update. Otherwise the stored
                // dragMode decides whether to seek to the new minimum, the maximum, or the cursor.
                if (seekSeekMax == -1) {
                    applyRangeToMedia(min, max);
                } else {
                    switch (dragMode) {
                        case 1:
                            seekToPosition(min);
                            applyRangeToMedia(rangeSeekBar.getSelectedMinValue(), rangeSeekBar.getSelectedMaxValue());
                            break;
                        case 2:
                            seekToPosition(max);
                            applyRangeToMedia(rangeSeekBar.getSelectedMinValue(), rangeSeekBar.getSelectedMaxValue());
                            break;
                        case 3:
                            seekToPosition(seekSeekMax);
                            break;
                    }
                }
            }

            @Override
            public void rangeSeekBarValuesChanging(long seekMax) {
                switch (dragMode) {
                    case 1:
                    case 2:
                        seekToPosition((int) seekMax);
                        long min = rangeSeekBar.getSelectedMinValue();
                        long max = rangeSeekBar.getSelectedMaxValue();
                        updateTimeLabels(min, max);
                        break;
                    case 3:
                        seekToPosition((int) seekMax);
                        break;
                }
            }

            @Override
            public boolean beginTouch(int position) {
                dragMode = position;
                if (dragMode == 0) {
                    return false;
                }
                if (previewView.isPlaying()) {
                    pausePreview();
                    if (dragMode == 3) {
                        return false;
                    }
                }
                return true;
            }
        });
        // A value of 1 previews the new minimum and 2 rewinds to the start. Other values are
        // ignored.
        rangeSeekBar.setOnInterceptActivityListener((min, max, seekMinOrMax) -> {
            if (seekMinOrMax == 1) {
                seekToPosition(min);
            } else if (seekMinOrMax == 2) {
                seekToPosition(0);
            }
        });
        mixVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change mixFactor. The engine gets the value in
                // onStopTrackingTouch, so the preview mix is updated once per drag rather than on
                // every step.
                if (fromUser) {
                    mixFactor = progress;
                    mixVolumeText.setText(mixFactor + "");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                virtualVideo.setOriginalMixFactor(mixFactor);
            }

        });
    }

    /**
     * matrixRect is the displayed image bounds and clipBorderRect is the crop frame. The offset of
     * the frame inside the image, divided by the image size, gives 0–1 fractions. For example, a
     * 1000x500 image at left -200 with a 500x500 frame gives (0.2, 0, 0.7, 1.0), which becomes
     * (384, 0, 1344, 1080) for 1920x1080 media at angle 0.
     */
    public final RectF mapClipRect(RectF matrixRect, Rect clipBorderRect) {
        float originalClipWidth = matrixRect.width();
        float originalClipHeight = matrixRect.height();
        float originalLeft = Math.abs(matrixRect.left);
        float originalTop = Math.abs(matrixRect.top);
        RectF originalClipRect = new RectF(originalLeft, originalTop,
                originalLeft + clipBorderRect.width(),
                originalTop + clipBorderRect.height());
        RectF finalRect = new RectF();
        int selectMediaWidth = media.getWidth();
        int selectMediaHeight = media.getHeight();
        finalRect.left = originalClipRect.left / originalClipWidth;
        finalRect.top = originalClipRect.top / originalClipHeight;
        finalRect.right = originalClipRect.right / originalClipWidth;
        finalRect.bottom = originalClipRect.bottom / originalClipHeight;
        return adjustRectForRotation(selectMediaWidth, selectMediaHeight, rotateAngle, finalRect);
    }

    @Override
    public String formatTime(int time) {
        return DateTimeUtils.stringForMillisecondTime(Math.max(0, time), true, true);
    }

    /**
     * Even when nothing is playing, this still shows the crop overlay and the play icon, so
     * callers use it to bring the screen into its editing state.
     */
    private void pausePreview() {
        if (previewView.isPlaying()) {
            rangeSeekBar.setPlayingStatus(false);
            previewView.pause();
        }
        clipImageView.setVisibility(View.VISIBLE);
        playButton.setImageResource(com.dalrivio.lite.R.drawable.veliteuisdk_tool_btn_edit_play);
    }

    /**
     * After dragging the end handle, playback starts 3 s before it so the end can be checked. A
     * maximum of 5000 ms starts at 2000 ms, and one of 2000 ms starts at 0. After dragging the
     * start handle, playback starts at the minimum.
     */
    private void togglePlayback() {
        if (previewView.isPlaying()) {
            pausePreview();
            return;
        }
        if (dragMode == 2) {
            if (rangeSeekBar.getSelectedMaxValue() - 3000 > 0) {
                seekToPosition(rangeSeekBar.getSelectedMaxValue() - 3000);
            } else {
                seekToPosition(0);
            }
        } else if (dragMode == 1) {
            seekToPosition(rangeSeekBar.getSelectedMinValue());
        }
        rangeSeekBar.updateHandleAndTips(0);
        startPlayback();
    }

    private void startPlayback() {
        // When a frame exists, the current crop is saved onto media and the preview is rebuilt,
        // but only if more than 2 s have passed since the last such rebuild.
        if (snapshot != null) {
            long time = (System.currentTimeMillis() - lastBuildTime);
            if (time > 2000) {
                lastBuildTime = System.currentTimeMillis();
                saveClipRect();
                build();
            }
        }
        // Seeking to the current position before starting resumes from where the player stands
        // after any rebuild.
        final float currentPos = previewView.getCurrentPosition();
        previewView.seekTo(currentPos);
        rangeSeekBar.setPlayingStatus(true);
        startPreview();
        playButton.setImageResource(com.dalrivio.lite.R.drawable.veliteuisdk_tool_btn_edit_pause);
    }

    /**
     * The crop overlay is hidden while playing so the video itself is visible.
     */
    public final void startPreview() {
        previewView.start();
        clipImageView.setVisibility(View.INVISIBLE);
    }

    private void init() {
        if (media.getMixFactor() == 100) {
            media.setMixFactor(defaultMixFactor);
        }
        originalMixFactor = media.getMixFactor();
        int a = media.getShowAngle();
        // Must run before build, because build passes the aspectRatio computed here to the
        // preview.
        updateAspectRatio(a, media);
        previewFrame.setOnClickListener(this);
        // Times are taken from the media's tag if present. Otherwise a trim end of 0 is read as
        // "to the end", so the intrinsic duration is used for all three start/end pairs.
        videoInfo = (VideoOb) media.getTag();
        if (videoInfo == null) {
            float end = media.getTrimEnd();
            if (end == 0) {
                end = media.getIntrinsicDuration();
            }
            videoInfo = new VideoOb(media.getTrimStart(), end, media.getTrimStart(), end, media.getTrimStart(), end, 0, null, 0);
        }
        virtualVideo = new VirtualVideo();
        // An odd segment count means the preview cannot be set up, so the screen closes.
        if (!buildSegments()) {
            SysAlertDialog.cancelLoadingDialog();
            finish();
            return;
        }
        build();
    }

    private void build() {
        // With no segment list there is nothing to build, and the preview stays as it was.
        if (segmentHistory.size() <= 0) {
            Objects.toString(segmentHistory);
            return;
        }
        previewView.reset();
        virtualVideo.reset();
        previewView.setPreviewAspectRatio(aspectRatio);
        ArrayList segments = (ArrayList) segmentHistory.get(segmentHistory.size() - 1);
        // The first start becomes startOffset, which converts bar times to source times elsewhere.
        startOffset = (float) segments.get(0);
        for (int j = 0; j < segments.size(); j += 2) {
            float startTime = (float) segments.get(j);
            float endTime = (float) segments.get(j + 1);
            // Pairs that are reversed or shorter than 0.1 s (for example 2.00 to 2.05) get no
            // scene.
            if (startTime >= endTime) {
                continue;
            }
            if (Math.abs(endTime - startTime) < 0.1) {
                continue;
            }
            try {
                // Each pair gets its own MediaObject on the same file, carrying the current
                // rotation and flip. previewMedia ends up holding the object of the last built
                // pair, and the crop and flip callbacks change that object.
                previewMedia = new MediaObject(this, media.getMediaPath());
                previewMedia.setTimeRange(startTime, endTime);
                previewMedia.setShowAngle(rotateAngle);
                previewMedia.setFlipType(flipType);
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(previewMedia);
                virtualVideo.addScene(scene);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        previewView.setAutoRepeat(true);
        try {
            virtualVideo.build(previewView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * At 90 or 270 degrees, width and height swap. For example, 1920x1080 rotated 90 degrees gives
     * a ratio of 0.5625, and the crop view is told the media is 1080x1920.
     */
    public final void updateAspectRatio(int angle, MediaObject mediaObject) {
        final float a = ((mediaObject.getWidth() + 0f) / (mediaObject.getHeight() + 0f));
        if (angle == 90 || angle == 270) {
            aspectRatio = 1 / a;
            previewFrame.setAspectRatio(aspectRatio);
            clipImageView.setMediaSize(mediaObject.getHeight(), mediaObject.getWidth());
            return;
        }
        aspectRatio = a;
        previewFrame.setAspectRatio(aspectRatio);
        clipImageView.setMediaSize(mediaObject.getWidth(), mediaObject.getHeight());
    }

    /**
     * Cancel does nothing. Confirm closes the screen without setting a result, so all edits are
     * dropped.
     */
    private void showExitDialog() {
        SysAlertDialog.createAlertDialog(this, getString(com.dalrivio.lite.R.string.veliteuisdk_dialog_tips),
                getString(com.dalrivio.lite.R.string.veliteuisdk_cancel_all_changed), getString(com.dalrivio.lite.R.string.veliteuisdk_cancel), 0, (dialog, which) -> {

                }, getString(com.dalrivio.lite.R.string.veliteuisdk_sure), 0, (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                }, false, null).show();
    }

    /**
     * Converts bar milliseconds to seconds. The r values are multiplied by speed to give source
     * time, and the T values add startOffset. For example, min 1500 ms at speed 1 with offset 2 s
     * gives rStart 1.5 s and TStart 3.5 s.
     */
    private void applyRangeToMedia(long min, long max) {
        if (media != null) {
            if (videoInfo != null) {
                videoInfo.nStart = Utils.ms2s((int) min);
                videoInfo.nEnd = Utils.ms2s((int) max);
                float speed = media.getSpeed();
                videoInfo.rStart = Utils.ms2s((int) (min * speed));
                videoInfo.rEnd = Utils.ms2s((int) (max * speed));
                videoInfo.TStart = videoInfo.rStart + startOffset;
                videoInfo.TEnd = videoInfo.rEnd + startOffset;
                updateTimeLabels(min, max);
            }
        }
    }

    /**
     * The bar works in milliseconds while the player seeks in seconds, so this converts with ms2s.
     */
    private void seekToPosition(long position) {
        previewView.seekTo(Utils.ms2s((int) position));
    }

    /**
     * Shows the selected length and both ends, with negative values clamped to 0.
     */
    private void updateTimeLabels(long min, long max) {
        remainDurationText.setText(getString(com.dalrivio.lite.R.string.veliteuisdk_to_intercept) + formatTime((int) Math.max(0, max - min)));
        endTimeText.setText("" + formatTime((int) Math.max(0, max)));
        startTimeText.setText("" + formatTime((int) Math.max(0, min)));
    }

    /**
     * Maps the time span TStart..TEnd, measured along the joined segments, back onto source pairs.
     * At each new pair, the gap before it is added to the times. For example, with history [2, 5,
     * 8, 10], TStart 3 and TEnd 6, the 3 s gap moves TEnd to 9 and the result is [3, 5, 8, 9].
     * With no history, the result is simply [TStart, TEnd].
     */
    public final boolean buildSegments() {
        final int size = segmentHistory.size();
        // Changes videoInfo.TStart and TEnd in place as gaps are added.
        if (size > 0) {
            ArrayList highSegment = (ArrayList) segmentHistory.get(size - 1);
            int i = 0;
            for (; i < highSegment.size(); i++) {
                if (i != 0 && i % 2 == 0) {
                    videoInfo.TStart += ((float) highSegment.get(i) - (float) highSegment.get(i - 1));
                    videoInfo.TEnd += ((float) highSegment.get(i) - (float) highSegment.get(i - 1));
                }
                if ((float) highSegment.get(i) > videoInfo.TStart) {
                    segments.add(videoInfo.TStart);
                    break;
                }
            }
            for (; i < highSegment.size(); i++) {
                if (i != 0 && i % 2 == 0) {
                    videoInfo.TEnd += ((float) highSegment.get(i) - (float) highSegment.get(i - 1));
                }
                if ((float) highSegment.get(i) > videoInfo.TEnd) {
                    segments.add(videoInfo.TEnd);
                    break;
                }
                segments.add((float) highSegment.get(i));
            }
        } else {
            segments.add(videoInfo.TStart);
            segments.add(videoInfo.TEnd);
        }
        // An odd count is rejected, for example when TEnd lies past the last boundary so no
        // closing value is appended. In that case a toast is shown and nothing is pushed onto
        // history.
        if (segments.size() % 2 == 0) {
            segmentHistory.add(segments);
            return true;
        } else {
            Context context = ClipVideoImgActivity.this;
            Toast.makeText(context, "error", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Builds a separate engine from copies of media, one scene per pair, for the thumbnail strip.
     * The aspect ratio comes from the prepared player's video size.
     */
    public final void previewSegments() {
        VirtualVideo videoEDieor = new VirtualVideo();
        ArrayList segments = (ArrayList) segmentHistory.get(segmentHistory.size() - 1);
        for (int j = 0; j < segments.size(); j += 2) {
            MediaObject mediaObject = new MediaObject(media);
            mediaObject.setTimeRange((float) segments.get(j), (float) segments.get(j + 1));
            Scene scene = VirtualVideo.createScene();
            mediaObject.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
            scene.addMedia(mediaObject);
            videoEDieor.addScene(scene);
        }
        final float previewAspectRatio = (((previewView.getVideoWidth() + 0f)) / (previewView.getVideoHeight()));
        thumbnailView.setVirtualVideo(previewAspectRatio, videoEDieor);
        thumbnailView.setStartThumb();
    }

    /**
     * The rotate button and video timeline show only for video. The photo tools show only for
     * images. The play button is hidden in both cases, and the title text changes with the mode.
     */
    public final void setVideoMode(boolean isVideo) {
        if (isVideo) {
            rotateButton.setVisibility(View.VISIBLE);
            getViewById(com.dalrivio.lite.R.id.videoUI).setVisibility(View.VISIBLE);
            getViewById(com.dalrivio.lite.R.id.photoUI).setVisibility(View.GONE);
            getViewById(com.dalrivio.lite.R.id.btnPlay).setVisibility(View.GONE);
            getViewById(com.dalrivio.lite.R.id.epvPreviewHori).setVisibility(View.VISIBLE);
            getViewById(com.dalrivio.lite.R.id.flParent).setVisibility(View.VISIBLE);
            ((TextView) getViewById(com.dalrivio.lite.R.id.tv_b_title)).setText(com.dalrivio.publik.R.string.edit);
        } else {
            rotateButton.setVisibility(View.GONE);

            getViewById(com.dalrivio.lite.R.id.photoUI).setVisibility(View.VISIBLE);
            getViewById(com.dalrivio.lite.R.id.videoUI).setVisibility(View.GONE);
            getViewById(com.dalrivio.lite.R.id.btnPlay).setVisibility(View.GONE);
            ((TextView) getViewById(com.dalrivio.lite.R.id.tv_b_title)).setText(com.dalrivio.publik.R.string.preview_crop);

        }
    }

    public final void loadMedia() {
        // Any type other than image is treated as video for the layout, but the mix controls below
        // are set only for the video type.
        if (media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            setVideoMode(false);
        } else {
            setVideoMode(true);
        }
        init();
        if (media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            mixVolumeSeekBar.setProgress(originalMixFactor);
            mixVolumeText.setText(originalMixFactor + "");
            virtualVideo.setOriginalMixFactor(originalMixFactor);
        }

    }

    /**
     * Toggles the flip on the previewed object and copies it to flipType, so later rebuilds, frame
     * captures and the result use it. The view is then rebuilt in place at the same position.
     */
    private void flipMedia(boolean upDown) {
        setCropChanged(true);
        if (upDown) {
            previewMedia.setFlipType(com.pelvovik.utils.Utils.toggleFlipVertical(previewMedia));
        } else {
            previewMedia.setFlipType(com.pelvovik.utils.Utils.toggleFlipHorizontal(previewMedia));
        }
        flipType = previewMedia.getFlipType();
        final float currentPos = previewView.getCurrentPosition();
        previewView.build();
        previewView.seekTo(currentPos);
    }

    /**
     * Writes the crop onto media itself, not previewMedia. It does this only when the crop view
     * has non-empty image bounds.
     */
    public final void saveClipRect() {
        if (clipImageView != null) {
            if (media != null) {
                RectF zoomRect = clipImageView.getMatrixRectF();
                if (!zoomRect.isEmpty()) {
                    RectF finalRect = mapClipRect(zoomRect, clipImageView.getClipBorder());
                    media.setClipRectF(finalRect);
                }
            }
        }
    }

    /**
     * Turns 0–1 fractions of the rotated display into pixels of the unrotated media. At 90 degrees
     * on 1920x1080, (0, 0, 0.5, 1) becomes (0, 0, 1920, 540). The result is then clamped to the
     * media bounds.
     */
    public final RectF adjustRectForRotation(int mediaWidth, int mediaHeight,
                                             int rotation, RectF rawRect) {
        RectF tmp = new RectF();
        if (rotation == 90) {
            tmp.set((1 - rawRect.bottom) * mediaWidth, rawRect.left * mediaHeight,
                    (1 - rawRect.top) * mediaWidth, rawRect.right * mediaHeight);
        } else if (rotation == 180) {
            tmp.set((1 - rawRect.right) * mediaWidth, (1 - rawRect.bottom) * mediaHeight,
                    (1 - rawRect.left) * mediaWidth, (1 - rawRect.top) * mediaHeight);
        } else if (rotation == 270) {
            tmp.set(rawRect.top * mediaWidth, (1 - rawRect.right) * mediaHeight,
                    rawRect.bottom * mediaWidth, (1 - rawRect.left) * mediaHeight);
        } else {
            tmp.set(rawRect.left * mediaWidth, rawRect.top * mediaHeight,
                    rawRect.right * mediaWidth, rawRect.bottom * mediaHeight);
        }
        float clipLeft = Math.max(0, tmp.left);
        float clipTop = Math.max(0, tmp.top);
        float clipRight = Math.min(mediaWidth, tmp.right);
        float clipBottom = Math.min(mediaHeight, tmp.bottom);
        return new RectF(clipLeft, clipTop, clipRight, clipBottom);
    }

    /**
     * Renders one frame of the file, with the current rotation and flip, into a bitmap the size of
     * the preview frame, using a separate engine that is always released afterwards.
     */
    public final void captureFrame() {
        new Thread(() -> {
            final int width = previewFrame.getWidth();
            final int height = previewFrame.getHeight();
            final VirtualVideo ve = new VirtualVideo();
            final Scene veScene = VirtualVideo.createScene();
            try {
                MediaObject item = veScene.addMedia(media.getMediaPath());
                item.setShowAngle(rotateAngle);
                item.setFlipType(flipType);
                ve.addScene(veScene);
                // Keeps the capture time inside the clip. With a 10 s duration, position 0 becomes
                // 0.1 and position 12 becomes 9.95.
                float time = Math.max(0.1f, Math.min(previewView.getDuration() - 0.05f, previewView.getCurrentPosition()));
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                if (ve.getSnapshot(ClipVideoImgActivity.this, time, bitmap, true)) {
                    // View updates and the snapshot field must be handled on the UI thread.
                    runOnUiThread(() -> {
                        Bitmap old = snapshot;
                        snapshot = bitmap;
                        clipImageView.setImageBitmap(bitmap);
                        if (old != null && old != bitmap) {
                            old.recycle();
                        }
                    });
                } else {
                    // On a failed capture, the unused bitmap is recycled and the current snapshot
                    // is kept.
                    bitmap.recycle();
                }
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            } finally {
                ve.release();
            }
        }).start();
    }

    public final void clearPreviewImage() {
        // Posted so that the clearing runs on the UI thread after work already queued on the view.
        clipImageView.post(() -> clipImageView.setImageBitmap(null));
    }

    public final void recycleSnapshot() {
        if (snapshot != null) {
            snapshot.recycle();
            snapshot = null;
        }
    }

    /**
     * The reset button's selected state shows whether there is anything to reset. The reset-all
     * branch acts only while this flag is true.
     */
    public final void setCropChanged(boolean show) {
        cropChanged = show;
        if (show) {
            resetButton.setSelected(true);
        } else {
            resetButton.setSelected(false);
        }
    }

    /**
     * Returns a one-element list under "edit_result" with RESULT_OK, then closes.
     */
    public final void returnResult(MediaObject mediaObject) {
        ArrayList arrayList = new ArrayList();
        Intent intent = new Intent();
        arrayList.add(mediaObject);
        intent.putParcelableArrayListExtra("edit_result", arrayList);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 30 is the request code passed by the replace button. Segment state is cleared only for
        // an accepted result. A new video sets firstPrepare again so thumbnails rebuild on the next prepare,
        // and rotation and flip start fresh.
        if (requestCode == 30 && resultCode == RESULT_OK) {
            // Clearing history makes the next buildSegments start from the new media's own
            // start/end pair.
            segments.clear();
            segmentHistory.clear();
            originalMixFactor = defaultMixFactor;
            mixFactor = defaultMixFactor;
            try {
                // The first picked entry is turned into a string and used as the file path.
                String filepath = String.valueOf((Object) data.getParcelableArrayListExtra("album_result").get(0));
                MediaObject mediaObject = new MediaObject(filepath);
                if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    String path = mediaObject.getMediaPath();
                    scene = VirtualVideo.createScene();
                    scene.addMedia(path);
                } else {
                    scene = new Scene().addMedia(mediaObject);
                    firstPrepare = true;
                }
                rotateAngle = 0;
                flipType = FlipType.FLIP_TYPE_NONE;
                media = scene.getAllMedia().get(0);
                loadMedia();
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Handles every click registered in onCreate and initViews by view id.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == com.dalrivio.lite.R.id.btnVideoRotate || id == com.dalrivio.publik.R.id.ivRotate) {
            // Rotating drops the current crop rectangle and hides the overlay, then rebuilds the
            // preview at the new angle. After 270 the angle returns to 0.
            setCropChanged(true);
            pausePreview();
            clearPreviewImage();
            clipImageView.setVisibility(View.GONE);

            rotateAngle = (rotateAngle + 90) % 360;
            updateAspectRatio(rotateAngle, media);
            media.setClipRect((Rect) null);
            build();
        } else if (id == com.dalrivio.publik.R.id.ivMirrorUpdown) {
            pausePreview();
            flipMedia(true);
        } else if (id == com.dalrivio.publik.R.id.ivMirrorLeftright) {
            pausePreview();
            flipMedia(false);
        } else if (id == com.dalrivio.publik.R.id.tvResetAll) {
            // Restores angle 0, no flip and a full-size crop. The snapshot is recycled in a posted
            // task, queued after the posted image clear.
            if (cropChanged) {
                setCropChanged(false);
                pausePreview();
                rotateAngle = 0;
                flipType = FlipType.FLIP_TYPE_NONE;
                clearPreviewImage();
                clipImageView.setVisibility(View.GONE);
                updateAspectRatio(rotateAngle, media);
                media.setClipRect(new Rect(0, 0, media.getWidth(), media.getHeight()));
                clipImageView.post(() -> recycleSnapshot());
                build();
            }
        } else if (id == com.dalrivio.lite.R.id.btnPlay || id == com.dalrivio.lite.R.id.epvPreviewHori) {
            // Resets the handle state before playing or pausing.
            rangeSeekBar.setHandle(0);
            togglePlayback();
        } else if (id == com.dalrivio.lite.R.id.btnLeft) {
            finish();
        } else if (id == com.dalrivio.lite.R.id.iv_b_sure) {
            // With history cleared, buildSegments yields exactly one pair [TStart, TEnd]. The
            // music-album path skips the time range and mix factor altogether.
            segments.clear();
            segmentHistory.clear();
            if (musicAlbum) {
                media.setShowAngle(rotateAngle);
                media.setFlipType(flipType);
                saveClipRect();
                returnResult(media);
                return;
            }
            if (buildSegments()) {
                ArrayList segments = (ArrayList) segmentHistory.get(segmentHistory.size() - 1);
                for (int j = 0; j < segments.size(); j++) {
                    if (media != null) {
                        // Pairs with equal ends are skipped. Each other pair overwrites media's
                        // time range, so the last non-empty pair is the one returned.
                        if ((float) segments.get(j) != (float) segments.get(j + 1)) {
                            media.setTimeRange((float) segments.get(j), (float) segments.get(j + 1));
                            media.setMixFactor(mixFactor);
                            media.setShowAngle(rotateAngle);
                            media.setFlipType(flipType);
                            saveClipRect();
                        }
                        ++j;
                    }
                }
                returnResult(media);
            }
        } else if (id == com.dalrivio.lite.R.id.btnRight) {
            // Request code 30 is the one onActivityResult handles to load the replacement.
            SelectMediaActivity.openForResult(ClipVideoImgActivity.this, true,
                    musicAlbum ? 2 : 0, 1, 30);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without SDK initialization the screen closes before any layout is set.
        if (!BaseSdkEntry.isInitialized()) {
            finish();
            return;
        }

        setContentView(com.dalrivio.lite.R.layout.velite_activity_clip_video);

        getViewById(com.dalrivio.lite.R.id.btnLeft).setOnClickListener(this);
        getViewById(com.dalrivio.lite.R.id.iv_b_sure).setOnClickListener(this);
        Button btnReplace = (Button) getViewById(com.dalrivio.lite.R.id.btnRight);
        btnReplace.setOnClickListener(this);
        btnReplace.setVisibility(View.VISIBLE);
        btnReplace.setBackgroundResource(com.dalrivio.lite.R.drawable.velite_shape_reverse_preview_bg_n);
        btnReplace.setTextColor(getResources().getColor(com.dalrivio.publik.R.color.white));
        btnReplace.setText(com.dalrivio.publik.R.string.replace);
        getViewById(com.dalrivio.publik.R.id.ivMirrorUpdown).setOnClickListener(this);
        getViewById(com.dalrivio.publik.R.id.ivMirrorLeftright).setOnClickListener(this);
        getViewById(com.dalrivio.publik.R.id.ivRotate).setOnClickListener(this);
        getViewById(com.dalrivio.publik.R.id.tvResetAll).setOnClickListener(this);

        rotateButton = getViewById(com.dalrivio.lite.R.id.btnVideoRotate);
        rotateButton.setOnClickListener(this);
        previewFrame = (PreviewFrameLayout) getViewById(com.dalrivio.lite.R.id.flParent);
        clipImageView = (ClipImageView) getViewById(com.dalrivio.lite.R.id.clip_image_view);
        // onDown pauses and makes sure a frame exists. onChange and onZoomEnd apply the crop to
        // the preview object so it shows live, and onZoomEnd also marks the crop as changed. media
        // gets the crop only through saveClipRect.
        clipImageView.setZoomImgListener(new ClipImageView.zoomImgListener() {
            @Override
            public void onDown() {
                pausePreview();
                if (snapshot == null) {
                    captureFrame();
                }
            }

            @Override
            public void onChange() {
                RectF zoomRect = clipImageView.getMatrixRectF();
                if (!zoomRect.isEmpty()) {
                    RectF finalRect = mapClipRect(zoomRect, clipImageView.getClipBorder());
                    if (previewMedia != null) {
                        previewMedia.setClipRectF(finalRect);
                        previewMedia.refresh();
                    }
                }
            }

            @Override
            public void onZoomEnd(RectF matrixRect, Rect clipBorderRect) {
                RectF zoomRect = clipImageView.getMatrixRectF();
                if (!zoomRect.isEmpty()) {
                    RectF finalRect = mapClipRect(zoomRect, clipImageView.getClipBorder());
                    setCropChanged(true);
                    if (previewMedia != null) {
                        previewMedia.setClipRectF(finalRect);
                        previewMedia.refresh();
                    }
                }
            }
        });
        musicAlbum = getIntent().getBooleanExtra("_music_album", false);
        // Without a scene there is nothing to edit, so a message is shown and the screen closes.
        scene = getIntent().getParcelableExtra("intent_extra_scene");
        if (scene == null) {
            showMessage(com.dalrivio.publik.R.string.no_media);
            finish();
            return;
        }
        media = scene.getAllMedia().get(0);
        // Starts from the rotation and flip the media already carries.
        rotateAngle = media.getShowAngle();
        flipType = media.getFlipType();
        // Views must be wired first, because loadMedia builds the preview into them.
        initViews();
        loadMedia();
    }

    @Override
    public void onDestroy() {
        if (previewView != null) {
            previewView.cleanUp();
            previewView = null;
        }
        if (thumbnailView != null) {
            thumbnailView.recycle();
            thumbnailView = null;
        }
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
        recycleSnapshot();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (previewView != null) {
            pausePreview();
        }
        if (segmentHistory.size() > 1) {
            buildSegments();
        }
    }
}
