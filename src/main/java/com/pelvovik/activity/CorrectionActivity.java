/*
 * Shows the first media of a passed-in Scene in a player with a crop overlay and a slider for
 * horizontal or vertical perspective correction, then returns the edited Scene. onCreate loads the
 * media, builds the CropHelper, the views and the player in that order, because setupPlayer needs
 * cropHelper, cropView and playerView and saves the original angle, flip, crop mode and full-size
 * rect that reset restores. When the player is prepared, hideCover calls changeCropMode, which
 * sets cropReady. Until then every click except cancel is ignored. Confirm stores the crop as the
 * media's clip rect and returns the same Scene object with RESULT_OK.
 */
package com.pelvovik.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.bar.BarCorrectionView;
import com.pelvovik.ui.crop.CropView;
import com.pelvovik.utils.SysAlertDialog;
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
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;

public class CorrectionActivity extends BaseActivity {

    public Scene scene;
    public MediaObject media;
    public VideoOb videoOb;
    public boolean cropReady;
    public VirtualVideoView playerView;
    public VirtualVideo virtualVideo;
    public RectF currentCropRect;
    public CropHelper cropHelper;
    public CropView cropView;
    public PreviewFrameLayout previewFrame;
    public int cropMode;
    public FlipType flipType;
    public double aspectRatio;
    public int showAngle;
    public RectF originalRect;
    public RadioGroup correctionModeGroup;
    public TextView resetButton;
    public BarCorrectionView correctionBar;
    public boolean hideCropView = false;


    /**
     * The scene goes under "intent_extra_scene", the key onCreate reads and onSure writes back.
     */
    public static Intent createIntent(Context context, Scene scene) {
        Intent intent = new Intent();
        intent.setClass(context, CorrectionActivity.class);
        intent.putExtra("intent_extra_scene", scene);
        return intent;
    }

    /**
     * Discards the player and project contents and builds a fresh single-media scene around the
     * same media object, so that changes to its rects, angle, flip or correction show in the
     * preview. A build failure is only printed, which leaves the player empty.
     */
    private void resetPlayback() {
        playerView.reset();
        virtualVideo.reset();

        Scene s = VirtualVideo.createScene();
        media.setClearImageDefaultAnimation(true);
        s.addMedia(media);
        virtualVideo.addScene(s);
        try {
            virtualVideo.build(playerView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clickView(View v) {
        int key = v.getId();
        if (key == R.id.ivCancel) {
            cropReady = false;
            onBackPressed();
            return;
        }

        // Reset and confirm need the crop view initialised by changeCropMode, which happens only
        // after the player reports it is prepared.
        if (!cropReady) return;

        if (key == R.id.tv_reset) {
            resetButton.setEnabled(false);
            cropReady = false;

            // Refits the full-size original rect to the canvas frame and restores the angle, flip
            // and crop mode saved in setupPlayer. changeCropMode then re-initialises the crop view
            // with that rect and sets cropReady back to true.
            currentCropRect = new RectF(this.cropHelper.fitRectImmediately(new RectF(this.originalRect), getCropFrame(), this.cropView));
            this.media.setShowAngle(this.showAngle);
            this.media.setFlipType(this.flipType);
            changeCropMode(this.cropMode);
            // The show rect goes back to the whole media in normalised 0..1 units and the clip and
            // correction are dropped, so the rebuilt preview shows the untouched media. The slider
            // is then centred at 0.5, which maps to 0 degrees.
            this.media.setShowRectF(new RectF(0, 0, 1, 1));
            this.media.setClipRectF(null);

            media.setCorrection(null);

            previewFrame.setAspectRatio(this.aspectRatio);

            resetPlayback();
            correctionBar.setFactor(0.5f);
        } else if (key == R.id.ivSure) {
            onSure();
        }
    }

    private void onSure() {
        // The crop view's rectangle passes through getFlippedRect before it is stored. The media
        // inside the returned scene carries the change, because it is the same object that was
        // unparcelled in onCreate.
        media.setClipRectF(cropHelper.getFlippedRect(cropView.getCropF()));
        media.setShowRectF(null);
        Intent intent = new Intent();
        intent.putExtra("intent_extra_scene", scene);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The cancel result carries the current playback position under "extra_ext_progress".
        intent.putExtra("extra_ext_progress", playerView.getCurrentPosition());
        setResult(RESULT_CANCELED, intent);
        if (null != playerView) {
            playerView.stop();
        }
        finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logTag = "CorrectionActivity";

        // The editing SDK must already be initialised, otherwise the screen closes at once.
        if (!AlvaZa.isInitialized()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_correction_layout);

        Intent intent = getIntent();
        scene = intent.getParcelableExtra("intent_extra_scene");

        // 如果等于空,不可编辑
        if (scene == null) {
            finish();
            return;
        }

        // loadMedia must run first: CropHelper is built around media, and initViews reads media's
        // size for the aspect ratio.
        loadMedia(intent);

        cropHelper = new CropHelper(this, this.media);

        initViews();

        setupPlayer();

        correctionBar = (BarCorrectionView) findViewCast(R.id.barCorrection);
        correctionModeGroup = (RadioGroup) findViewCast(R.id.rgCorrection);

        // Each slider change is written straight into the media's correction. The preview is not
        // rebuilt here.
        correctionBar.setCallback(value -> {
            applyCorrectionFactor(value);
        });

        // The slider starts from the stored angle of whichever axis radio button is checked in the
        // layout.
        if (correctionModeGroup.getCheckedRadioButtonId() == R.id.rbCorrectionHor) {
            loadHorizontalFactor();
        } else {
            loadVerticalFactor();
        }

        findViewCast(R.id.rbCorrectionVer).setOnClickListener(this::onVerticalClick);
        findViewCast(R.id.rbCorrectionHor).setOnClickListener(this::onHorizontalClick);

        VisualFilterConfig.Correction correction = media.getCorrection();
        if (correction != null) {
            // Reset starts enabled only if an existing correction tilts either axis.
            resetButton.setEnabled(correction.getHorizontalDegrees() != 0 || correction.getVerticalDegrees() != 0);
        }

        if (media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE)
            playerView.setOnClickListener(this::onPlayerClick);

    }

    /**
     * Maps the bar's current factor from 0..1 to -1..1 and then to ±45 degrees on the checked
     * axis. For example, 0.75 gives (0.75-0.5)/0.5 = 0.5, which is 22.5 degrees. Reusing the
     * existing Correction keeps the other axis's angle unchanged.
     */
    public final void applyCorrectionFactor(float factor) {
        resetButton.setEnabled(true);

        VisualFilterConfig.Correction correction = media.getCorrection();
        if (correction == null) {
            correction = new VisualFilterConfig.Correction();
        }

        float degree = (correctionBar.getFactor() - 0.5f) / 0.5f;

        if (correctionModeGroup.getCheckedRadioButtonId() == R.id.rbCorrectionVer) {
            correction.setVerticalDegrees(degree * 45);
        } else {
            correction.setHorizontalDegrees(degree * 45);
        }

        media.setCorrection(correction);
    }


    /**
     * Switching axis only reloads the slider position from that axis's stored angle. No correction
     * value is changed.
     */
    public final void onVerticalClick(View view) {
        loadVerticalFactor();
    }

    public final void onHorizontalClick(View view) {
        loadHorizontalFactor();
    }


    public final void onPlayerClick(View view) {
        if (this.playerView.isPlaying()) {
            pausePlayer();
        } else {
            startPlayer();
        }
    }


    public final void clearStateBitmap() {
        this.cropView.setStatebmp(null);
    }

    /**
     * This is the inverse of applyCorrectionFactor: -22.5 degrees gives -0.5, and (-0.5+1)/2 puts
     * the slider at 0.25. With no correction stored, the slider is centred.
     */
    public final void loadHorizontalFactor() {
        VisualFilterConfig.Correction correction = media.getCorrection();
        if (correction != null) {
            float degree = correction.getHorizontalDegrees() / 45.0f;
            correctionBar.setFactor((degree + 1.0f) / 2.0f);
        } else {
            correctionBar.setFactor(0.5f);
        }
    }

    public final void loadVerticalFactor() {
        VisualFilterConfig.Correction correction = media.getCorrection();
        if (correction != null) {
            float degree = correction.getVerticalDegrees() / 45.0f;
            correctionBar.setFactor((degree + 1.0f) / 2.0f);
        } else {
            correctionBar.setFactor(0.5f);
        }
    }


    /**
     * Runs when the player is prepared. It applies the VideoOb's crop mode, which initialises the
     * crop view and sets cropReady, and then fades out the cover image.
     */
    public final void hideCover() {
        changeCropMode(videoOb.getCropMode());
        View coverView = findViewCast(R.id.ivVideoCover);
        coverView.startAnimation(AnimationUtils.loadAnimation(CorrectionActivity.this, com.dalrivio.camera.R.anim.alpha_out));
        coverView.setVisibility(View.GONE);
    }

    public final void initViews() {
        playerView = (VirtualVideoView) findViewCast(R.id.vvMediaPlayer);
        cropView = (CropView) findViewCast(R.id.cvVideoCrop);
        resetButton = (TextView) findViewCast(R.id.tv_reset);
        resetButton.setEnabled(false);
        previewFrame = (PreviewFrameLayout) findViewCast(R.id.rlVideoCropFramePreview);

        cropView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        cropView.setICropListener(new CropView.ICropListener() {
            @Override
            public void onMove() {

            }

            @Override
            public void onPlayState() {
                // A tap on the crop area toggles playback only for video media. The crop view is
                // cleared in both cases.
                if (media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    if (playerView.isPlaying()) {
                        pausePlayer();
                    } else {
                        startPlayer();
                    }
                }
                cropView.clear();
            }
        });

        cropView.setTouchListener(new CropView.ITouchListener() {
            @Override
            public void onScale(float scale) {
                cropHelper.scaleShowRect(scale);
            }

            @Override
            public boolean enableInnerPressed() {
                // An inner press is allowed only while the normalised show rect is less than 1.05
                // wide, that is, while the media is zoomed at most about 5% past full width.
                return media.getShowRectF().width() < 1.05f;
            }

            @Override
            public void onScaleUp() {
                resetButton.setEnabled(true);
                cropHelper.clampToCropArea(cropView);
            }

            @Override
            public void onMediaMove(float dx, float dy) {
                cropHelper.moveShowRect(dx, dy);
            }

            @Override
            public void onTouchUp() {
                resetButton.setEnabled(true);
                // After a drag or pinch ends, the helper refits the crop to the media and the
                // view, and reset becomes available.
                cropHelper.fitRectToView(cropView.getCrop(), cropView.getPhoto(), cropView, true);
            }
        });

        // Width and height swap for landscape-rotated media: a 1920×1080 source gives 1080/1920 =
        // 0.5625 instead of 1.777….
        if (isLandscapeRotated()) {
            aspectRatio = (double) media.getHeight() / media.getWidth();
        } else {
            aspectRatio = (double) media.getWidth() / media.getHeight();
        }

        previewFrame.setAspectRatio(aspectRatio);
    }

    public final void pausePlayer() {
        if (playerView != null && playerView.isPlaying()) {
            playerView.pause();
        }
        // The play icon stays on screen after a pause. startPlayer shows the pause icon and
        // removes it 500 ms later.
        this.cropView.setStatebmp(BitmapFactory.decodeResource(getResources(), R.drawable.btn_play));
    }

    public final void startPlayer() {
        this.playerView.start();
        this.cropView.setStatebmp(BitmapFactory.decodeResource(getResources(), R.drawable.btn_pause));
        this.cropView.postDelayed(this::clearStateBitmap, 500);
    }

    @Override
    public void onDestroy() {
        // The view is cleaned up before the superclass teardown, and the VirtualVideo project is
        // released after it.
        if (null != playerView) {
            playerView.cleanUp();
            playerView = null;
        }
        super.onDestroy();
        if (null != virtualVideo) {
            virtualVideo.release();
        }
    }

    @Override
    public void onPause() {
        pausePlayer();
        super.onPause();
    }

    public final void changeCropMode(int cropMode) {
        RectF cropRect = getCropFrame();
        videoOb.setCropMode(cropMode);
        // currentCropRect is empty only if no earlier step set it; loadMedia creates it empty, and
        // setupPlayer fills it before this runs from a prepared player.
        if (currentCropRect.isEmpty()) {
            //If clipRect has not been set previously, then use the crop frame
            currentCropRect = new RectF(cropRect);
        }
        cropView.initialize(currentCropRect, cropRect, 0);
        cropReady = true;
        cropView.applyFreeAspect();
    }

    public final boolean isLandscapeRotated() {
        return media.checkIsLandRotate();
    }

    public final void loadMedia(Intent intent) {
        // Only the first media of the scene is edited. KEEP_ASPECTRATIO is forced, and a VideoOb
        // tag is created and attached when missing, because crop mode is read from and stored on
        // it.
        media = scene.getAllMedia().get(0);

        media.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);

        videoOb = (VideoOb) media.getTag();
        if (null == videoOb) {
            videoOb = VideoOb.createVideoOb(media.getMediaPath());
            media.setTag(videoOb);
        }

        this.media.setAnimationList(null);

        // With "hide_crop_view" true, the crop overlay is never made visible when the player
        // becomes prepared.
        hideCropView = intent.getBooleanExtra("hide_crop_view", false);

        this.currentCropRect = new RectF();
    }

    public final void setupPlayer() {
        virtualVideo = new VirtualVideo();

        this.playerView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                SysAlertDialog.cancelLoadingDialog();
                if (!hideCropView) {
                    cropView.setVisibility(View.VISIBLE);
                    cropView.setUnAbleBorder();
                }
                hideCover();
            }

            @Override
            public void onPlayerCompletion() {
                // On completion the player seeks back to the start. Nothing here restarts
                // playback.
                playerView.seekTo(0f);
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                showToast(R.string.preview_error);
                // Returning true after the toast reports the error as handled.
                return true;
            }

            @Override
            public void onGetCurrentPosition(float currentPos) {

            }
        });

        //Get previously set clip rect, or the full media size if none
        RectF cropRect = this.media.getClipRectF();
        // Uses the media's saved clip rect, or its full pixel size if none is set. It is fitted to
        // the canvas so the crop view starts on the previous crop.
        this.media.setShowRectF(new RectF(0, 0, 1, 1));
        if (cropRect.isEmpty()) {
            this.currentCropRect = new RectF(0, 0, this.media.getWidth(), this.media.getHeight());
        } else {
            this.currentCropRect = new RectF(cropRect);
        }
        //Fit currentCropRect to cropFrame
        RectF fittedRect = this.cropHelper.fitRectImmediately(this.currentCropRect, getCropFrame(), this.cropView);
        this.currentCropRect.set(fittedRect);

        //Save original parameters for reset
        originalRect = new RectF(new Rect(0, 0, this.media.getWidth(), this.media.getHeight()));
        showAngle = this.media.getShowAngle();
        cropMode = videoOb.getCropMode();
        flipType = this.media.getFlipType();
        // The clip is cleared so that the preview shows the whole media while editing. onSure
        // writes the new clip back.
        this.media.setClipRectF(null);

        //Rebuild
        resetPlayback();
    }

    public final RectF getCropFrame() {
        // The crop frame is the helper's canvas rect, used for both fitting and crop view
        // initialisation.
        return cropHelper.getCanvasRect();
    }
}
