/*
 * Runs a screen that edits the first media item of a passed Scene with crop, 90-degree rotation,
 * fine rotation, mirroring and a playback preview, then returns the Scene. onCreate reads the
 * intent, builds a single-media preview through rebuildScene, and waits for the player's prepared
 * callback. That callback calls showInitialCrop, whose applyCropMode sets cropActive, and most
 * buttons in clickView do nothing until then. The chosen crop mode lives on the VideoOb tag of the
 * media, so syncProportionRadio, ivRotate and onResume read it back from there. onSure writes the
 * crop as a normalized clip rect on the media and returns RESULT_OK; cancel and back return
 * RESULT_CANCELED with the current play position.
 */
package com.pelvovik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.pelvovik.R;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.bar.BarCorrectionView;
import com.pelvovik.ui.crop.CropView;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.crop.CropHelper;
import com.alvaza.PlayerControl;
import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaRefreshType;
import com.alvaza.models.Scene;

/**
 * One Activity holds all editing state in public fields shared by the listeners below; mediaObject
 * is the media being edited, and videoOb is the tag where its crop mode is kept.
 */
public class CropRotateMirrorActivity extends BaseActivity {

    /**
     * Extra key for the Scene passed in and the same Scene sent back by onSure.
     */
    public static final String INTENT_EXTRA_SCENE = "intent_extra_scene";
    /**
     * Extra key for the start position on launch and for the current player position in both
     * results.
     */
    public static final String INTENT_EXTRA_PROGRESS = "extra_ext_progress";
    /**
     * Extra key for a float crop aspect; applyCropMode uses it only when it is above 0.
     */
    public static final String INTENT_EXTRA_ASPECT = "lock_asp";

    /**
     * Set from the "select_album" extra; it switches the layout and makes tv_reset rotate and
     * reset the crop instead of calling resetAll.
     */
    public boolean selectAlbum = false;
    public TextView resetButton;
    public boolean showProportion = true;
    public boolean hideCropView = false;
    public VirtualVideoView videoView;
    public ImageView playButton;
    public TextView currentTimeText;
    /**
     * Set on cancel and on sure so that onResume does not show the crop view again while the
     * screen is closing.
     */
    public boolean exiting = false;
    /**
     * Crop captured in onPause and re-applied in onResume.
     */
    public RectF savedCropRect;
    public ExtSeekBar2 timeSeekBar;
    /**
     * Media length in milliseconds, 0 until onPlayerPrepared sets it; seekTo clamps to it and
     * updateProgress scales by it.
     */
    public int duration = 0;
    public TextView totalTimeText;
    /**
     * Working crop rect; applyCropMode replaces it with the full canvas rect only when it is
     * empty, so callers clear it to start a new crop.
     */
    public RectF cropRect;
    public double aspectRatio;
    public RadioGroup proportionGroup;
    public CropHelper cropHelper;
    public CropView cropView;
    public PreviewFrameLayout previewLayout;
    public BarCorrectionView correctionBar;
    public boolean lockAngle;
    public float lockAspect;
    /**
     * Rotation limit for the correction bar: factor 0 maps to -45 degrees, 0.5 to 0 and 1 to 45.
     */
    public final float maxRotateDegree = 45;
    /**
     * Gate for clickView; only applyCropMode sets it to true, and the methods that rebuild the
     * crop clear it first.
     */
    public boolean cropActive;
    public MediaObject mediaObject;
    public VirtualVideo virtualVideo;
    public Scene scene;
    /**
     * Crop mode read from VideoOb when the clip is loaded; resetAll returns to this mode, not to
     * the last one picked.
     */
    public int cropMode;
    public VideoOb videoOb;

    /**
     * Starts the screen for a result, with a start position and the rotate lock; context is cast
     * to Activity, so it must be one.
     */
    public static void launchWithProgress(Context context, Scene scene, float progress, boolean lockAngle, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, CropRotateMirrorActivity.class);
        intent.putExtra(INTENT_EXTRA_SCENE, scene);
        intent.putExtra(INTENT_EXTRA_PROGRESS, progress);
        intent.putExtra("lock_angle", lockAngle);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Same as launchWithProgress but without a position, so onCreate falls back to its default
     * start of 0.1.
     */
    public static void launchWithoutProgress(Context context, Scene scene, boolean lockAngle, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, CropRotateMirrorActivity.class);
        intent.putExtra(INTENT_EXTRA_SCENE, scene);
        intent.putExtra("lock_angle", lockAngle);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * When this is true, the preview uses height/width as its ratio instead of width/height.
     */
    private boolean isLandRotate() {
        return mediaObject.checkIsLandRotate();
    }

    /**
     * Reads the first media of scene, which onCreate has already checked is present, and applies
     * the intent's visibility and lock extras; it must run before CropHelper is built, because
     * that helper takes mediaObject.
     */
    private void initFromIntent(Intent intent) {
        mediaObject = scene.getAllMedia().get(0);
        mediaObject.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
        // A VideoOb is created from the media path and bound as the tag when there is none, so the
        // crop mode picked here stays on the media for later launches.
        videoOb = (VideoOb) mediaObject.getTag();
        if (videoOb == null) {
            videoOb = VideoOb.createVideoOb(mediaObject.getMediaPath());
            mediaObject.setTag(videoOb); // 将videoob绑定
        }
        mediaObject.setAnimationList(null);
        showProportion = intent.getBooleanExtra("show_proportion", true);
        hideCropView = intent.getBooleanExtra("hide_crop_view", false);
        boolean hideMirror = intent.getBooleanExtra("hide_mirror", false);
        LinearLayout llRotateMirror = (LinearLayout) findViewCast(R.id.llRotateMirror);
        if (hideMirror) {
            llRotateMirror.setVisibility(View.GONE);
        }
        if (!showProportion)
            findViewCast(R.id.ivProportionLayout).setVisibility(View.GONE);
        cropRect = new RectF();
        lockAngle = intent.getBooleanExtra("lock_angle", false);
        // Defaults to -1, which applyCropMode treats as no lock because it only checks lockAspect
        // > 0.
        lockAspect = intent.getFloatExtra(INTENT_EXTRA_ASPECT, -1);
    }

    /**
     * Binds the play button and the time seek bar; it runs last in onCreate.
     */
    private void initPlayControls() {
        playButton = (ImageView) findViewCast(R.id.btn_play);
        currentTimeText = (TextView) findViewCast(R.id.tv_current_time);
        totalTimeText = (TextView) findViewCast(R.id.tv_total_time);
        timeSeekBar = (ExtSeekBar2) findViewCast(R.id.sb_time);
        timeSeekBar.setHidePrompt();

        playButton.setOnClickListener(v -> {
            if (videoView.isPlaying()) {
                pausePlayback();
            } else {
                startPlayback();
            }
        });

        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only touch changes seek; updateProgress sets progress from code, and that must
                // not loop back into seekTo.
                if (fromUser) {
                    // Maps bar position to milliseconds, e.g. max 100, progress 25 and duration
                    // 8000 give 0.25 * 8000 = 2000 ms.
                    float progressRatio = progress * 1.0F / timeSeekBar.getMax();
                    int seekToTime = (int) (progressRatio * duration);

                    seekTo(seekToTime);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Called by the proportion radio buttons; it clears the crop so that applyCropMode starts from
     * the full canvas rect with the new aspect.
     */
    public final void setCropProportion(int cropMode) {
        cropActive = false;
        cropRect.setEmpty();
        applyCropMode(cropMode);
        resetButton.setEnabled(true);
        // The fit is run 100 ms later, after the crop view has been set up again by applyCropMode.
        cropView.postDelayed(() -> cropHelper.fitRectToView(cropView.getCrop(), cropView.getPhoto(), cropView, true), 100);
    }

    /**
     * Sets up cropView over the canvas rect from cropRect, stores cropMode on VideoOb and applies
     * that mode's aspect; it is the only place that sets cropActive to true.
     */
    private void applyCropMode(int cropMode) {
        RectF mediaRect = cropHelper.getCanvasRect();

        videoOb.setCropMode(cropMode);

        // A non-empty cropRect is kept, which lets showInitialCrop and onResume restore an earlier
        // crop instead of the full frame.
        if (cropRect.isEmpty()) {
            cropRect = new RectF(mediaRect);
        }
        cropView.initialize(cropRect, mediaRect, 0);
        cropActive = true;
        if (showProportion) {
            // Each mode here is the one set by the radio button of the same name in
            // initProportionButtons; mode 1 from rbCropFree and any unlisted value reach
            // applyFreeAspect.
            if (cropMode == 2) {
                cropView.applySquareAspect();
            } else if (cropMode == 0) {
                // Mode 0 follows the media rect: a 1920x1080 rect gives 1 / (1920 / 1080) = 0.5625
                // as the second argument.
                cropView.applyAspect(1, 1 / (mediaRect.width() / mediaRect.height()));
            } else if (cropMode == -1) {
                cropView.applyAspect(1, 9f / 16);
            } else if (cropMode == -2) {
                cropView.applyAspect(1, 16f / 9);
            } else if (cropMode == 3) {
                cropView.applyAspect(1, 3f / 4);
            } else if (cropMode == 4) {
                cropView.applyAspect(1, 4f / 3);
            } else if (cropMode == 5) {
                cropView.applyAspect(1, 7f / 6);
            } else if (cropMode == 6) {
                cropView.applyAspect(1, 5f / 4);
            } else if (cropMode == 7) {
                cropView.applyAspect(1, 37f / 68.5F);
            } else if (cropMode == 8) {
                cropView.applyAspect(1, 1f / 2);
            } else if (cropMode == 9) {
                cropView.applyAspect(1, 3f / 2);
            } else if (cropMode == 10) {
                cropView.applyAspect(1, 0.42553192F);
            } else if (cropMode == 11) {
                cropView.applyAspect(1, 2f / 3);
            } else if (cropMode == 12) {
                cropView.applyAspect(1, 5f / 3);
            } else if (cropMode == 13) {
                cropView.applyAspect(1, 7f / 5);
            } else if (cropMode == 14) {
                cropView.applyAspect(1, 8f / 5);
            } else {
                cropView.applyFreeAspect();
            }
        } else {
            // Without the proportion bar, the aspect is taken from the current crop and the crop
            // can be moved.
            cropView.applyAspect(1, 1 / (cropRect.width() / cropRect.height()));
            cropView.setCanMove(true);
        }
        // A locked aspect is applied after the mode's aspect, so it is the last call that cropView
        // receives.
        if (lockAspect > 0) {
            cropView.applyAspect(lockAspect, 1);
        }
    }

    /**
     * ivCancel always works; every other button is ignored while cropActive is false, which is the
     * case before the player is prepared.
     */
    @Override
    public void clickView(View v) {
        int id = v.getId();
        if (id == R.id.ivCancel) {
            cropActive = false;
            exiting = true;
            onBackPressed();
        } else {
            if (cropActive) {
                pausePlayback();
                if (id == R.id.tv_reset) {
                    // In album mode the reset button rotates by 90 degrees, resets to free crop
                    // (mode 1), builds the preview again and plays it.
                    if (selectAlbum) {
                        cropActive = false;
                        rotateMedia(false);

                        cropRect.setEmpty();
                        applyCropMode(1);

                        rebuildScene();

                        startPlayback();
                    } else
                        resetAll();
                } else if (id == R.id.ivRotate) {
                    if (lockAngle) {
                        showMessage(getString(R.string.locking_angle_prompt));
                        return;
                    }
                    resetButton.setEnabled(true);
                    // Each tap adds 90 to the show angle; the value is not wrapped, so it keeps
                    // growing past 360.
                    int showAngle = mediaObject.getShowAngle() + 90;
                    mediaObject.setShowAngle(showAngle);
                    mediaObject.refresh();

                    // The crop is cleared so that applyCropMode makes a new one from the rotated
                    // canvas with the same mode.
                    cropRect.setEmpty();
                    applyCropMode(videoOb.getCropMode());
                } else if (id == R.id.ivMirrorUpdown) {
                    resetButton.setEnabled(true);
                    flipMedia(true);
                } else if (id == R.id.ivMirrorLeftright) {
                    resetButton.setEnabled(true);
                    flipMedia(false);
                } else if (id == R.id.ivReset) {
                    resetAll();
                } else if (id == R.id.ivSure) {
                    onSure();
                }
            }
        }
    }

    /**
     * Adds 180 degrees when isBig is true, otherwise 90; it also resets the show rect to the full
     * frame and drops the clip.
     */
    private void rotateMedia(boolean isBig) {
        if (mediaObject == null) {
            return;
        }
        int showAngle = mediaObject.getShowAngle();
        mediaObject.setShowRectF(new RectF(0, 0, 1, 1));
        mediaObject.setClipRectF(null);

        View cover = findViewCast(R.id.ivVideoCover);
        cover.setVisibility(View.VISIBLE);
        if (isBig) {
            mediaObject.setShowAngle(showAngle + 180);
        } else {
            // Only the 90-degree path hides the crop view, keeps its crop in cropRect and
            // refreshes the media.
            cropView.setVisibility(View.INVISIBLE);
            mediaObject.setShowAngle(showAngle + 90);
            cropRect = cropView.getCrop();
            mediaObject.refresh();
        }
        // Sets the frame ratio for the new angle, e.g. 1920x1080 gives 1080/1920 = 0.5625 when
        // checkIsLandRotate is true, and about 1.78 when it is false.
        if (isLandRotate()) {
            previewLayout.setAspectRatio((double) mediaObject.getHeight() / mediaObject.getWidth());
        } else {
            previewLayout.setAspectRatio((double) mediaObject.getWidth() / mediaObject.getHeight());
        }
    }

    /**
     * Connects each proportion button to its crop mode; syncProportionRadio holds the reverse map,
     * so both must be changed together.
     */
    private void initProportionButtons() {
        proportionGroup = (RadioGroup) findViewCast(R.id.rgCropProportionLine);

        findViewCast(R.id.rbCropFree).setOnClickListener(v -> {
            setCropProportion(1);
        });

        findViewCast(R.id.rbCropOriginal).setOnClickListener(v -> {
            setCropProportion(0);
        });

        findViewCast(R.id.rbProportion1x1).setOnClickListener(v -> {
            setCropProportion(2);
        });

        findViewCast(R.id.rbProportion169).setOnClickListener(v -> {
            setCropProportion(-1);
        });

        findViewCast(R.id.rbProportion916).setOnClickListener(v -> {
            setCropProportion(-2);
        });

        findViewCast(R.id.rbProportion43).setOnClickListener(v -> {
            setCropProportion(3);
        });

        findViewCast(R.id.rbProportion34).setOnClickListener(v -> {
            setCropProportion(4);
        });

        findViewCast(R.id.rbProportion67).setOnClickListener(v -> {
            setCropProportion(5);
        });

        findViewCast(R.id.rbProportion45).setOnClickListener(v -> {
            setCropProportion(6);
        });

        findViewCast(R.id.rbProportion1851).setOnClickListener(v -> {
            setCropProportion(7);
        });

        findViewCast(R.id.rbProportion21).setOnClickListener(v -> {
            setCropProportion(8);
        });

        findViewCast(R.id.rbProportion23).setOnClickListener(v -> {
            setCropProportion(9);
        });

        findViewCast(R.id.rbProportion2351).setOnClickListener(v -> {
            setCropProportion(10);
        });

        findViewCast(R.id.rbProportion32).setOnClickListener(v -> {
            setCropProportion(11);
        });

        findViewCast(R.id.rbProportion35).setOnClickListener(v -> {
            setCropProportion(12);
        });

        findViewCast(R.id.rbProportion57).setOnClickListener(v -> {
            setCropProportion(13);
        });

        findViewCast(R.id.rbProportion58).setOnClickListener(v -> {
            setCropProportion(14);
        });
    }

    /**
     * Removes flip, angle, clip, fine rotation and zoom, moves the correction bar back to 0.5 (0
     * degrees) and rebuilds the crop in the mode used at load.
     */
    public final void resetAll() {
        pausePlayback();
        cropActive = false;
        resetButton.setEnabled(false);
        mediaObject.setFlipType(FlipType.FLIP_TYPE_NONE);
        mediaObject.setShowAngle(0);
        mediaObject.setClipRectF(null);
        mediaObject.setShowRectF(new RectF(0, 0, 1, 1));
        mediaObject.setDegree(0);
        mediaObject.setRotateRectF(null);
        mediaObject.refresh(MediaRefreshType.POSITION);
        correctionBar.setFactor(0.5F);

        cropRect.setEmpty();
        // applyCropMode turns cropActive back on after the false set above.
        applyCropMode(cropMode);
    }

    /**
     * isUpDown picks the vertical toggle from Utils, otherwise the horizontal one, and refresh
     * applies it to the preview.
     */
    private void flipMedia(boolean isUpDown) {
        if (isUpDown) {
            mediaObject.setFlipType(Utils.toggleFlipVertical(mediaObject));
        } else {
            mediaObject.setFlipType(Utils.toggleFlipHorizontal(mediaObject));
        }
        mediaObject.refresh();
    }

    /**
     * Returns RESULT_CANCELED with the play position; edits already made on the media object are
     * not undone here.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra(INTENT_EXTRA_PROGRESS, videoView.getCurrentPosition());
        setResult(Activity.RESULT_CANCELED, intent);
        if (videoView != null)
            videoView.stop();
        finish();
    }

    /**
     * Order matters here: initFromIntent sets mediaObject for CropHelper, initCropViews binds
     * videoView and cropView for initPlayerAndClip, and the seek runs after the scene is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logTag = "CropRotateMirrorActivity";

        // The screen closes at once if the AlvaZa library is not initialized or the Scene extra is
        // missing or has no media.
        if (!AlvaZa.isInitialized()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_video_rotate_crop);

        Intent intent = getIntent();
        scene = (Scene) intent.getParcelableExtra(INTENT_EXTRA_SCENE);
        if (scene == null || scene.getAllMedia().isEmpty()) {
            finish();
            return;
        }

        correctionBar = (BarCorrectionView) findViewCast(R.id.barCorrection);
        correctionBar.setCallback(factor -> {
            resetButton.setEnabled(true);
            // Converts bar position to whole degrees, e.g. factor 0.75 gives (0.25 / 0.5) * 45 =
            // 22.5, cast to 22; factor 0 gives -45.
            int rotateDegree = (int) ((factor - 0.5F) / 0.5F * maxRotateDegree);
            mediaObject.setDegree(rotateDegree);
            int width = videoView.getPreviewWidth();
            int height = videoView.getPreviewHeight();
            // The rotate rect is computed for the preview size at the new degree and stored on the
            // media with that degree.
            RectF rotatedRect = Utils.computeRotatedFitRect(width, height, null, width, height, rotateDegree);
            mediaObject.setRotateRectF(rotatedRect);
            mediaObject.refresh();
        });

        // 初始化设置
        initFromIntent(intent);

        // 裁剪助手
        cropHelper = new CropHelper(this, mediaObject);

        // 比例
        initProportionButtons();

        // preview and origin
        initCropViews();

        // player and clip
        initPlayerAndClip();

        // 粗调
        float factor = (mediaObject.getDegree() / maxRotateDegree + 1) / 2;
        // Inverse of the callback mapping: a stored degree of 0 gives (0 / 45 + 1) / 2 = 0.5 and
        // 45 gives 1.
        correctionBar.setFactor(factor);

        // Reset starts enabled only when the media already has a fine rotation.
        resetButton.setEnabled(factor != 0.5F);

        // 预览
        float startProgress = getIntent().getFloatExtra(INTENT_EXTRA_PROGRESS, 0.1F);
        // The start position is never below 0.1, which is also the value used when the extra is
        // absent.
        if (startProgress < 0.1F) {
            startProgress = 0.1F;
        }
        videoView.seekTo(startProgress);

        // play controls
        initPlayControls();

    }

    /**
     * Stores the crop as a rect normalized by CropHelper as the media clip, clears the show rect
     * and returns the Scene with RESULT_OK.
     */
    private void onSure() {
        mediaObject.setClipRectF(cropHelper.toNormalizedRect(cropView.getCropF()));
        mediaObject.setShowRectF(null);
        Intent intent = new Intent();
        intent.putExtra(INTENT_EXTRA_SCENE, scene);
        intent.putExtra(INTENT_EXTRA_PROGRESS, videoView.getCurrentPosition());
        setResult(Activity.RESULT_OK, intent);
        exiting = true;
        finish();
    }

    /**
     * Clamps to [0, duration] in milliseconds, e.g. -50 becomes 0 and 9000 with duration 8000
     * becomes 8000, then converts to seconds for the player.
     */
    private void seekTo(int timeFromStartMs) {
        timeFromStartMs = Math.max(0, Math.min(timeFromStartMs, duration));
        currentTimeText.setText(formatTime(timeFromStartMs));
        if (videoView != null) {
            videoView.seekTo(Utils.intMillisToSeconds(timeFromStartMs));
        }
    }

    /**
     * Builds a new preview Scene with only mediaObject in it and binds it to videoView; the Scene
     * from the intent is left as it is.
     */
    private void rebuildScene() {
        videoView.reset();
        virtualVideo.reset();
        Scene scene = VirtualVideo.createScene();
        mediaObject.setClearImageDefaultAnimation(true);
        scene.addMedia(mediaObject);
        virtualVideo.addScene(scene);
        try {
            virtualVideo.build(videoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the radio button that sets the stored crop mode; mode 1 and unknown modes check
     * rbCropFree.
     */
    private void syncProportionRadio() {
        if (videoOb.getCropMode() == 0) {
            proportionGroup.check(R.id.rbCropOriginal);
        } else if (videoOb.getCropMode() == 2) {
            proportionGroup.check(R.id.rbProportion1x1);
        } else if (videoOb.getCropMode() == -1) {
            proportionGroup.check(R.id.rbProportion169);
        } else if (videoOb.getCropMode() == -2) {
            proportionGroup.check(R.id.rbProportion916);
        } else if (videoOb.getCropMode() == 3) {
            proportionGroup.check(R.id.rbProportion43);
        } else if (videoOb.getCropMode() == 4) {
            proportionGroup.check(R.id.rbProportion34);
        } else if (videoOb.getCropMode() == 5) {
            proportionGroup.check(R.id.rbProportion67);
        } else if (videoOb.getCropMode() == 6) {
            proportionGroup.check(R.id.rbProportion45);
        } else if (videoOb.getCropMode() == 7) {
            proportionGroup.check(R.id.rbProportion1851);
        } else if (videoOb.getCropMode() == 8) {
            proportionGroup.check(R.id.rbProportion21);
        } else if (videoOb.getCropMode() == 9) {
            proportionGroup.check(R.id.rbProportion23);
        } else if (videoOb.getCropMode() == 10) {
            proportionGroup.check(R.id.rbProportion2351);
        } else if (videoOb.getCropMode() == 11) {
            proportionGroup.check(R.id.rbProportion32);
        } else if (videoOb.getCropMode() == 12) {
            proportionGroup.check(R.id.rbProportion35);
        } else if (videoOb.getCropMode() == 13) {
            proportionGroup.check(R.id.rbProportion57);
        } else if (videoOb.getCropMode() == 14) {
            proportionGroup.check(R.id.rbProportion58);
        } else {
            proportionGroup.check(R.id.rbCropFree);
        }
    }

    /**
     * Binds the preview views and crop listeners, sizes the preview to the media ratio, and
     * switches to the album layout when "select_album" is set.
     */
    private void initCropViews() {
        videoView = (VirtualVideoView) findViewCast(R.id.vvMediaPlayer);
        cropView = (CropView) findViewCast(R.id.cvVideoCrop);
        resetButton = (TextView) findViewCast(R.id.tv_reset);
        resetButton.setEnabled(false);
        previewLayout = (PreviewFrameLayout) findViewCast(R.id.rlVideoCropFramePreview);

        cropView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        cropView.setICropListener(new CropView.ICropListener() {
            @Override
            public void onPlayState() {
                if (videoView.isPlaying()) {
                    pausePlayback();
                } else {
                    startPlayback();
                }
                cropView.clear();
            }

            @Override
            public void onMove() {

            }
        });
        cropView.setTouchListener(new CropView.ITouchListener() {
            @Override
            public boolean enableInnerPressed() {
                RectF showRectF = mediaObject.getShowRectF();
                return showRectF.width() < 1.05F;
            }

            @Override
            public void onMediaMove(float dx, float dy) {
                cropHelper.moveShowRect(dx, dy);
            }

            @Override
            public void onScale(float scale) {
                cropHelper.scaleShowRect(scale);
            }

            // After a pinch ends, CropHelper keeps the media within the crop area.
            @Override
            public void onScaleUp() {
                resetButton.setEnabled(true);
                cropHelper.clampToCropArea(cropView);
            }

            // After a touch ends, the media is fitted to the crop view again, the same step
            // setCropProportion schedules.
            @Override
            public void onTouchUp() {
                resetButton.setEnabled(true);
                cropHelper.fitRectToView(cropView.getCrop(), cropView.getPhoto(), cropView, true);
            }
        });

        // Uses the same ratio rule as rotateMedia, so the first layout matches the layout after a
        // rotation.
        if (isLandRotate()) {
            aspectRatio = (double) mediaObject.getHeight() / mediaObject.getWidth();
        } else {
            aspectRatio = (double) mediaObject.getWidth() / mediaObject.getHeight();
        }
        previewLayout.setAspectRatio(aspectRatio);
        previewLayout.setOnClickListener(v -> {
            if (videoView.isPlaying()) {
                pausePlayback();
            } else {
                startPlayback();
            }
        });
        selectAlbum = getIntent().getBooleanExtra("select_album", false);
        // Album mode hides the proportion bar and the rotate row, shows the return and reset
        // buttons, and keeps tv_reset gone.
        if (selectAlbum) {
            findViewCast(R.id.crop_proportion).setVisibility(View.GONE);
            findViewCast(R.id.rl_fu_screen).setVisibility(View.GONE);
            findViewCast(R.id.tv_return).setVisibility(View.VISIBLE);
            findViewCast(R.id.ivReset).setVisibility(View.VISIBLE);
            findViewCast(R.id.llRotateMirror).setVisibility(View.VISIBLE);
            findViewCast(R.id.llRotate).setVisibility(View.GONE);
            findViewCast(R.id.tv_return).setOnClickListener(view -> finish());
            resetButton.setText(getResources().getString(R.string.preview_crop));
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_edit_rotates, null);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//设置边界
            }
            resetButton.setCompoundDrawables(drawable, null, null, null);
            resetButton.setEnabled(true);
            resetButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the playback listener, turns the saved clip into the starting cropRect, and builds the
     * preview of the full, unrotated, unclipped frame.
     */
    private void initPlayerAndClip() {
        virtualVideo = new VirtualVideo();
        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(float progress) {
                // The pause icon is set on each position update, since updates arrive only while
                // playing.
                playButton.setImageResource(R.drawable.btn_edit_pause);
                updateProgress(Utils.floatToMillis(progress));
            }

            @Override
            public void onPlayerCompletion() {
                playButton.setImageResource(R.drawable.btn_edit_play);
                videoView.seekTo(0.0F);
                updateProgress(0);
            }

            @Override
            public boolean onPlayerError(int error, int extra) {
                showToast(R.string.preview_error);
                return true;
            }

            // The first point where the duration and a complete preview exist, so the crop is
            // shown and turned on only from here.
            @Override
            public void onPlayerPrepared() {
                SysAlertDialog.cancelLoadingDialog();
                if (!hideCropView) {
                    cropView.setVisibility(View.VISIBLE);
                    cropView.setUnAbleBorder();
                }
                duration = Utils.floatToMillis(videoView.getDuration());

                totalTimeText.setText(formatTime(duration));

                showInitialCrop();
            }
        });

        // The clip is read before it is cleared below; when it is empty the crop starts as the
        // full media size, e.g. 0,0 to 1920,1080.
        RectF clipRectF = mediaObject.getClipRectF();
        mediaObject.setShowRectF(new RectF(0, 0, 1, 1));
        if (clipRectF.isEmpty()) {
            cropRect = new RectF(0, 0, mediaObject.getWidth(), mediaObject.getHeight());
        } else {
            cropRect = new RectF(clipRectF);
        }
        RectF fittedRect = cropHelper.fitRectImmediately(cropRect, cropHelper.getCanvasRect(), cropView);
        cropRect.set(fittedRect);
        // Kept as the load-time mode that resetAll returns to.
        cropMode = videoOb.getCropMode();

        // Clip and angle are cleared so that the preview shows the whole frame for cropping;
        // onSure sets the clip again.
        mediaObject.setClipRectF(null);
        mediaObject.setShowAngle(0);
        rebuildScene();
    }

    /**
     * Checks the saved mode's radio, applies it to the cropRect from initPlayerAndClip (which
     * turns cropActive on), then fades out the cover.
     */
    private void showInitialCrop() {
        syncProportionRadio();
        int cropMode = videoOb.getCropMode();
        applyCropMode(cropMode);
        View coverView = findViewCast(R.id.ivVideoCover);
        Animation animation = AnimationUtils.loadAnimation(this, com.dalrivio.camera.R.anim.alpha_out);
        coverView.startAnimation(animation);
        coverView.setVisibility(View.GONE);
    }

    /**
     * The inverse of the seek bar mapping: 2000 ms of 8000 with max 100 gives progress 25.
     */
    private void updateProgress(int currentTime) {
        currentTimeText.setText(formatTime(currentTime));
        timeSeekBar.setProgress((int) ((currentTime * 1F / duration) * timeSeekBar.getMax()));
    }

    /**
     * Pauses only if playing, but always shows the play icons; album mode skips the overlay on the
     * crop view.
     */
    private void pausePlayback() {
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        if (!selectAlbum)
            cropView.setStatebmp(BitmapFactory.decodeResource(getResources(), R.drawable.btn_play));
        playButton.setImageResource(R.drawable.btn_edit_play);
    }

    /**
     * The pause overlay on the crop view is cleared after 500 ms, so it only flashes.
     */
    private void startPlayback() {
        videoView.start();
        if (!selectAlbum)
            cropView.setStatebmp(BitmapFactory.decodeResource(getResources(), R.drawable.btn_pause));
        playButton.setImageResource(R.drawable.btn_edit_pause);
        cropView.postDelayed(() -> {
            cropView.setStatebmp(null);
        }, 500);
    }

    /**
     * The crop is saved before pausing so that onResume can restore it.
     */
    @Override
    public void onPause() {
        if (cropView != null)
            savedCropRect = cropView.getCrop();
        pausePlayback();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (savedCropRect != null) {
            if (!exiting) {
                cropView.setVisibility(View.VISIBLE);
            }
            // The saved crop is restored inside the whole media rect with the current mode, and
            // copied so later edits don't alter it.
            boolean active = cropActive;
            cropRect = new RectF(savedCropRect);
            applyCropMode(videoOb.getCropMode());
            cropActive = active;
        }
        super.onResume();
    }

    /**
     * Releases the player view and the VirtualVideo, and nulls both so later null checks skip
     * them.
     */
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
    }


    /**
     * The Intent that opens this screen on scene with its crop locked to aspect (width / height),
     * the mirror hidden or not and the proportion bar shown or not; the result carries the scene
     * under INTENT_EXTRA_SCENE.
     */
    public static Intent createCropIntent(Context context, Scene scene, float aspect, boolean hideMirror,
                                          boolean showProportion, String title) {
        // Also puts the "title" extra.
        Intent intent = new Intent(context, CropRotateMirrorActivity.class);
        intent.putExtra(INTENT_EXTRA_SCENE, scene);
        intent.putExtra(INTENT_EXTRA_ASPECT, aspect);
        intent.putExtra("hide_mirror", hideMirror);
        intent.putExtra("show_proportion", showProportion);
        intent.putExtra("title", title);
        return intent;
    }
}
