/*
 * Lets the user crop, rotate and mirror the first media item of a Scene passed in the launch
 * Intent while it plays in a preview, then exports the cropped copy. onCreate reads the extras,
 * adds a watermark overlay, may choose a starting crop from the requested aspect, then calls
 * initCropView and initPlayer. The shared media object is edited in place, and the player is
 * rebuilt after each rotate, flip or reset; once the player is prepared, the CropView overlay is
 * laid out from clipRect and cropMode. On confirm, the on-screen crop is mapped back to unrotated
 * media coordinates and stored on a copy for export. The watermark follows the crop box's
 * bottom-right corner until it is removed, either directly or after the host's payment screen.
 */
package com.dalrivio.lite.demo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.core.content.ContextCompat;

import com.alvaza.PlayerControl;
import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.SdkEntryHandler;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.api.manager.UIConfiguration;
import com.dalrivio.lite.ExportHandler;
import com.dalrivio.lite.R;
import com.dalrivio.lite.base.LiteBaseActivity;
import com.pelvovik.ui.crop.CropView;
import com.dalrivio.publik.model.VideoOb;
import com.pelvovik.listener.CoverCallback;
import com.pelvovik.utils.CoverUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.dalrivio.publik.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 剪裁
 * <p>
 * Cropping
 */
public class CropActivity extends LiteBaseActivity {

    public final boolean enabled = true;
    public final int refreshDelay = 10;
    /**
     * The first media of the scene. Its rotation and flip are changed in place, and its clip rect
     * is cleared while previewing so the player shows the whole frame under the crop overlay.
     */
    public MediaObject media;
    /**
     * Copy of media made by onSure with the final clip rect; onExportReady passes it to
     * exportMedia.
     */
    public MediaObject exportMedia;
    public VirtualVideoView playerView;
    public VirtualVideo virtualVideo;
    public CropView cropViewTool;
    /**
     * Tag object on media that carries the crop mode; created from the media path when the media
     * has no tag.
     */
    public VideoOb videoObject;

    public View resetAllView;
    public PreviewFrameLayout previewFrame;

    /**
     * 裁剪框区域
     */
    public RectF clipRect;
    /**
     * 媒体素材相应的时间线
     */
    public Scene scene;
    /**
     * 是否显示裁剪比例
     */
    public boolean showProportion = true;
    /**
     * Aspect from the "media_asp" extra; -1 means none was given. When set and the media has no
     * useful clip rect, it is used to build one.
     */
    public float mediaAspect = -1;
    public View proportionLayout;
    public View rotateMirrorLayout;// 旋转、镜像布局

    /**
     * From "param_default_crop_asp", -1 when absent; any positive value may choose the starting
     * crop mode in onCreate.
     */
    public float defaultCropAspect = 1;
    /**
     * Playback position in seconds; it is converted with MiscUtils.s2ms wherever milliseconds are
     * shown.
     */
    public float currentPosition;
    public float duration;
    public float lastProgress = Float.NaN;
    public String title;
    /**
     * Set by a rotate click and cleared again in restoreCropLayout.
     */
    public boolean rotated = false;
    public boolean mirrorMenuHidden = false;
    /**
     * Snapshot of the crop, angle and flip taken in initPlayer; the reset button restores them.
     */
    public RectF initialClipRect;
    public int initialAngle;
    public FlipType initialFlipType;

    /**
     * Besides the values above, 0 keeps the photo's own aspect, and -2, 4, 5 and 6 belong to the
     * 9:16, 3:4, 6:7 and 4:5 radio buttons. Any other value gives a free crop box.
     */
    public int cropMode; // 1表示自由，2表示1:1，-1表示16:9，3表示4:3 ;

    /**
     * Width-to-height ratio of the preview frame, with width and height swapped when the rotation
     * turns the media sideways.
     */
    public double aspectRatio;

    public AnimationObject animationObject;
    public CheckBox applyToAllCheckBox;
    public RelativeLayout previewContainer;
    public View watermarkView;
    /**
     * Measured once in the watermark's first pre-draw and used by positionWatermark; both stay 0
     * until then.
     */
    public int watermarkWidth, watermarkHeight;
    /**
     * The payment screen the SDK's host supplies (null when it supplies none), and the request it
     * was opened for (76: removing the watermark).
     */
    public ActivityResultLauncher paymentLauncher;
    public int pendingRequestCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageTag = "CropActivity";
        // Nothing here works until AlvaZa is initialized.
        if (!AlvaZa.isInitialized()) {
            finish();
            return;
        }
        // On API 23 to 28 the storage write permission must already be granted; the screen closes
        // without asking for it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M &&
                android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                finish();
                return;
            }
        }
        setContentView(R.layout.velite_activity_crop_layout);

        Intent intent = getIntent();
        // A null scene is handled further down, after the layout has been set up.
        scene = intent.getParcelableExtra("intent_extra_scene");

        // launch() sets this to true, which shows the title bar and turns on the play button and
        // seek bar. When it is false, the bottom title uses the "title" extra or a default string.
        boolean isGoneBottomMenu = intent.getBooleanExtra("param_gone_bottom_menu", false);
        if (isGoneBottomMenu) {
            setupTitleBar(R.string.veliteuisdk_screen_crop);
        } else {
            findViewById(R.id.titlebar_layout).setVisibility(View.GONE);
            TextView bottomTitle = (TextView) getViewById(R.id.tvBottomTitle);
            title = intent.getStringExtra("title");
            if (!TextUtils.isEmpty(title))
                bottomTitle.setText(title);
            else
                bottomTitle.setText(R.string.veliteuisdk_preview_edit_pic);
        }

        previewContainer = (RelativeLayout) findViewById(R.id.rlPreviewLayout);
        RelativeLayout.LayoutParams layoutParams;
        // Inflated without a parent so the RelativeLayout params can be given at addView. It
        // starts at the bottom right and is later moved to the crop box's corner.
        watermarkView = LayoutInflater.from(this).inflate(com.dalrivio.publik.R.layout.vepub_watermark_layout, null);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The listener removes itself, so the size is captured only on the first draw.
        watermarkView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                watermarkView.getViewTreeObserver().removeOnPreDrawListener(this);
                watermarkWidth = watermarkView.getWidth();
                watermarkHeight = watermarkView.getHeight();
                return true;
            }
        });
        previewContainer.addView(watermarkView, layoutParams);
        watermarkView.findViewById(com.dalrivio.publik.R.id.ivWatermarkClose).setOnClickListener(v -> confirmRemoveWatermark());
        UIConfiguration uiConfig = BaseSdkEntry.getSdkService().getUIConfig();
        // Members of a standalone app never see it, but the view stays in the container, so the
        // watermark positioning code still runs.
        if (uiConfig.isAloneApp() && uiConfig.isMember()) {
            watermarkView.setVisibility(View.GONE);
        }

        mediaAspect = intent.getFloatExtra("media_asp", -1);
        defaultCropAspect = intent.getFloatExtra("param_default_crop_asp", -1f);

        showProportion = intent.getBooleanExtra("show_proportion", true);
        boolean hideMirror = intent.getBooleanExtra("hide_mirror", false);
        // Read by showCropTask, which leaves the crop overlay invisible when this is true.
        cropViewHidden = intent.getBooleanExtra("hide_cropview", false);
        title = intent.getStringExtra("title");

        initRadioButtons();
        if (!hideMirror) {
            mirrorMenuHidden = intent.getBooleanExtra("hide_mirror_menu", false);
            if (mirrorMenuHidden) {
                getViewById(com.dalrivio.publik.R.id.ivMirrorLeftright).setVisibility(View.GONE);
                getViewById(com.dalrivio.publik.R.id.ivMirrorUpdown).setVisibility(View.GONE);
            }
        }
        proportionLayout = getViewById(R.id.ivProportionLayout);
        if (!showProportion) {// 将比例选择隐藏
            proportionLayout.setVisibility(View.GONE);
        }
        if (scene == null) {
            finish();
            return;
        }
        // Only the first media is edited; a scene with no media throws IndexOutOfBoundsException
        // at get(0).
        List<MediaObject> medias = scene.getAllMedia();
        media = medias.get(0);
        // Copy taken before the angle is rounded and the animations are removed.
        originalMedia = media.copy();
        // Integer division rounds the angle down to a multiple of 90, for example 200 becomes 180
        // and 135 becomes 90.
        media.setShowAngle(originalMedia.getShowAngle() / 90 * 90);
        videoObject = (VideoOb) media.getTag();// tag
        if (null == videoObject) {
            videoObject = VideoOb.createVideoOb(media.getMediaPath());
            media.setTag(videoObject);
        }

        // The first animation object is kept only when there is exactly one valid group. The list
        // is then cleared so the preview plays without animations.
        if (null != media.getAnimGroupList() && 1 == media.getAnimGroupList().size() && media.getAnimGroupList().get(0).isValid())
            animationObject = (AnimationObject) media.getAnimGroupList().get(0).getAnimationObjectList().get(0);

        media.setAnimationList(null);

        // A default aspect only applies when the clip rect is missing, empty or covers the whole
        // frame in either orientation (within 1 px). Then 1 picks mode 2, 0.5625 picks -2,
        // 1.7777778 picks -1, and the media's own width/height picks 0. Any other aspect picks 0
        // and computes a clip rect for that aspect, with width and height swapped for 90 or 270
        // degrees.
        if (defaultCropAspect > 0) {
            if (videoObject.getCropMode() == 0
                    || videoObject.getCropMode() == 1
                    || videoObject.getCropMode() == 0) {
                if (media.getClipRectF() == null ||
                        media.getClipRectF().isEmpty() ||
                        Math.abs(media.getClipRectF().width() - media.getWidthInternal()) < 1 && Math.abs(media.getClipRectF().height() - media.getHeightInternal()) < 1
                        || Math.abs(media.getClipRectF().width() - media.getHeightInternal()) < 1 && Math.abs(media.getClipRectF().height() - media.getWidthInternal()) < 1) {
                    if (Math.abs(defaultCropAspect - 1) < 0.01f) {
                        videoObject.setCropMode(2);
                    } else if (Math.abs(defaultCropAspect - 0.5625f) < 0.01f) {
                        videoObject.setCropMode(-2);
                    } else if (Math.abs(defaultCropAspect - 1.7777778f) < 0.01f) {
                        videoObject.setCropMode(-1);
                    } else if (Math.abs(defaultCropAspect - (float) media.getWidth() / (float) media.getHeight()) < 0.01f) {
                        videoObject.setCropMode(0);
                    } else {
                        videoObject.setCropMode(0);
                        if (defaultCropAspect > 0) {
                            clipRect = new RectF();
                            Rect r = new Rect();
                            if (media.getAngle() == 270 || media.getAngle() == 90)
                                MiscUtils.fixClipRect(defaultCropAspect, media.getHeight(), media.getWidth(), r);
                            else
                                MiscUtils.fixClipRect(defaultCropAspect, media.getWidth(), media.getHeight(), r);
                            media.setClipRectF(new RectF(r));
                        }
                    }
                }
            }
        }

        // Only a clip rect that is missing, empty or exactly the full frame is replaced, and only
        // when "media_asp" was supplied.
        RectF clipRectF = media.getClipRectF();
        if (clipRectF == null ||
                clipRectF.isEmpty() ||
                (clipRectF.width() == media.getWidth() && clipRectF.height() == media.getHeight())) {
            if (-1 != mediaAspect) {
                Rect r = new Rect();
                MiscUtils.fixClipRect(mediaAspect, media.getWidth(), media.getHeight(), r);
                media.setClipRect(r);
            }
        }

        rotateMirrorLayout = getViewById(com.dalrivio.publik.R.id.llRotateMirror);
        if (hideMirror) {
            rotateMirrorLayout.setVisibility(View.GONE);
        }

        // The apply-to-all check box is hidden, while its container is made visible.
        applyToAllCheckBox = (CheckBox) getViewById(R.id.cbApplyToAll);
        getViewById(R.id.mRCLayout).setVisibility(View.VISIBLE);
        applyToAllCheckBox.setVisibility(View.GONE);

        // initCropView must run first: it binds playerView, previewFrame and the reset view that
        // initPlayer uses right away.
        initCropView();
        initPlayer();

        // Bound in every mode, because pausePlay and the playback listener use these views without
        // checking the mode.
        timeLayout = (RelativeLayout) getViewById(R.id.rlTime);
        playButton = (ImageView) getViewById(R.id.btnPlay);
        playTimeText = (TextView) getViewById(R.id.tvPlayTime);
        totalTimeText = (TextView) getViewById(R.id.tvTotalTime);
        timeSeekBar = (SeekBar) getViewById(R.id.seekBarTime);

        if (isGoneBottomMenu) {
            cropViewTool.setOverlayShadowColor(ContextCompat.getColor(this, com.dalrivio.publik.R.color.transparent_black));
            timeLayout.setVisibility(View.VISIBLE);
            playButton.setOnClickListener(v -> playOrStopToggle());
            timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public boolean wasPlaying = false;//表示拖动时是否在播放

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // Only user drags seek here; progress set by the playback listener is ignored.
                    // Example: max 100, progress 25 and duration 8 s give 2 s, so seekToTime gets
                    // 2000 ms.
                    if (fromUser) {
                        currentPosition = progress * 1.0f / timeSeekBar.getMax()
                                * duration;
                        int nowTime = MiscUtils.s2ms(currentPosition);
                        seekToTime(nowTime);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Playback pauses while the thumb is dragged and resumes on release only if it
                    // was playing before.
                    wasPlaying = playerView.isPlaying();
                    if (wasPlaying) {
                        pausePlay();
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The final position is sought once more when the drag ends.
                    currentPosition = seekBar.getProgress() * 1.0f / seekBar.getMax()
                            * duration;
                    playerView.seekTo(currentPosition);
                    if (wasPlaying)
                        startPlay();
                }
            });
        }
        // If the host supplies no payment contract, paymentLauncher stays null and non-members in
        // a standalone app cannot remove the watermark. Registration happens here because activity
        // result launchers must be registered before the activity starts.
        ActivityResultContract paymentContract = SdkEntryHandler.getInstance().getPaymentContract();
        if (paymentContract != null) {
            // The result value is ignored. Membership is read again, and only a launch made for
            // request 76 removes the watermark.
            paymentLauncher = registerForActivityResult(paymentContract, isok -> {
                if (pendingRequestCode == 76 &&
                        BaseSdkEntry.getSdkService().getUIConfig().isMember()) {
                    removeWatermark();
                }
            });
        }

    }

    /**
     * Removes the overlay, clears the export watermark path, and nulls the field so
     * positionWatermark and postWatermarkLayout do nothing afterwards.
     */
    public final void removeWatermark() {
        previewContainer.removeView(watermarkView);
        // 存储剪裁也要设置，不然剪裁视频再继续编辑下去时水印又出来
        // Save crop and set, otherwise watermark will pop up again when the crop video continues to be edited.
        BaseSdkEntry.getSdkService().getExportConfig().setWatermarkPath(null);
        watermarkView = null;
    }

    /**
     * In a standalone app, members remove the watermark at once, while other users open the
     * payment screen if there is one and record request 76. Outside a standalone app it is removed
     * directly. Cancel does nothing.
     */
    public final void confirmRemoveWatermark() {
        SysAlertDialog.showAlertDialog(this,
                getString(R.string.veliteuisdk_alert_remove_watermark),
                getString(R.string.veliteuisdk_del),
                (dialog, which) -> {
                    UIConfiguration uiConfig = BaseSdkEntry.getSdkService().getUIConfig();
                    if (uiConfig.isAloneApp()) {
                        if (uiConfig.isMember()) {
                            removeWatermark();
                        } else if (paymentLauncher != null) {
                            paymentLauncher.launch(null);
                            pendingRequestCode = 76;
                        }
                    } else {
                        removeWatermark();
                    }
                },
                getString(R.string.veliteuisdk_cancel),
                (dialog, which) -> {
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles request 76 when it comes back through the older result callback; membership is
        // checked again here as well.
        if (requestCode == 76 && BaseSdkEntry.getSdkService().getUIConfig().isMember()) {
            removeWatermark();
        }
    }

    public RelativeLayout timeLayout;
    public ImageView playButton;
    public TextView playTimeText;
    public TextView totalTimeText;
    public SeekBar timeSeekBar;

    /**
     * Stopping also sets the play icon. Starting first seeks to currentPosition, so playback
     * resumes where the seek bar is, which is 0 after a completion.
     */
    private void playOrStopToggle() {
        if (playerView.isPlaying()) {
            playerView.stop();
            pausePlay();
        } else {
            playerView.seekTo(currentPosition);
            startPlay();
        }
    }

    private void startPlay() {
        playerView.start();
        playButton.setImageResource(R.drawable.veliteuisdk_tool_btn_edit_pause);
    }

    /**
     * The pause is guarded against a null or idle player, but the icon is always set to play.
     */
    private void pausePlay() {
        if (playerView != null && playerView.isPlaying()) {
            playerView.pause();
        }
        playButton.setImageResource(R.drawable.veliteuisdk_tool_btn_edit_play);
    }

    /**
     * Takes milliseconds for the label and converts them to seconds for the player.
     */
    public final void seekToTime(int nowTime) {
        playTimeText.setText(formatTime(nowTime));
        playerView.seekTo(MiscUtils.ms2s(nowTime));
    }

    public boolean cropViewHidden = false;

    /**
     * Marks the reset view as selected when the crop, rotation or flip differs from the start, and
     * clears it after a reset.
     */
    private void setOneToOne(boolean sel) {
        resetAllView.setSelected(sel);
    }

    /**
     * Toggles the vertical (up true) or horizontal flip, then rebuilds the player and seeks back
     * so the preview keeps its position.
     */
    private void updateFlip(boolean up) {
        if (up)
            media.setFlipType(com.pelvovik.utils.Utils.toggleFlipVertical(media));
        else
            media.setFlipType(com.pelvovik.utils.Utils.toggleFlipHorizontal(media));
        playerView.build();
        playerView.seekTo(currentPosition);
    }

    /**
     * True when the current rotation shows the media sideways; callers then swap width and height.
     */
    private boolean isLand() {
        return media.checkIsLandRotate();
    }

    private void initCropView() {
        playerView = (VirtualVideoView) getViewById(R.id.vvMediaPlayer);
        cropViewTool = (CropView) getViewById(R.id.cvVideoCrop);
        resetAllView = getViewById(com.dalrivio.publik.R.id.tvResetAll);
        previewFrame = (PreviewFrameLayout) getViewById(R.id.rlVideoCropFramePreview);
        cropViewTool.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        cropViewTool.setICropListener(new CropView.ICropListener() {
            @Override
            public void onPlayState() {

            }

            @Override
            public void onMove() {
                // Any crop whose size differs from the media's width and height marks the reset
                // view. The watermark is moved at once and again 10 ms later, after layout.
                if (cropViewTool.getCrop().width() != CropActivity.this.media.getWidth()
                        || cropViewTool.getCrop().height() != CropActivity.this.media.getHeight()) {
                    setOneToOne(true);
                }
                positionWatermark();
                postWatermarkLayout();
            }
        });

        // Example: 1920x1080 media turned sideways gives 1080/1920 = 0.5625.
        if (isLand()) {
            aspectRatio = (double) media.getHeight() / (double) media.getWidth();
        } else {
            aspectRatio = (double) media.getWidth() / (double) media.getHeight();
        }
        previewFrame.setAspectRatio(aspectRatio);
    }

    /**
     * Lays out the crop overlay for a mode in the displayed orientation. An empty clipRect is
     * first set to the whole photo, which is why callers empty it to start a new ratio from the
     * full frame.
     */
    private void applyCropMode(int mode) {
        RectF photoRect;
        if (isLand()) {
            photoRect = new RectF(0, 0, media.getHeight(), media.getWidth());
        } else {
            photoRect = new RectF(0, 0, media.getWidth(), media.getHeight());
        }
        if (clipRect.isEmpty()) {
            clipRect = new RectF(photoRect);
        }
        cropViewTool.initialize(clipRect, photoRect, 0);
        if (showProportion) {
            videoObject.setCropMode(mode);
            cropViewTool.setTipText(getText(R.string.veliteuisdk_preview_crop).toString());
            if (mode == 2) {
                cropViewTool.applySquareAspect();
            } else if (mode == 0) {
                // Mode 0 uses the photo's own shape; a 1920x1080 photo gives 1/(1920/1080) =
                // 0.5625.
                cropViewTool.applyAspect(1f, 1f / (photoRect.width() / photoRect.height()));
            } else if (mode == -1) {
                cropViewTool.applyAspect(1f, 0.5625f);
            } else if (mode == -2) {
                cropViewTool.applyAspect(1f, 1.7777778f);
            } else if (mode == 3) {
                cropViewTool.applyAspect(1f, 0.75f);
            } else if (mode == 4) {
                cropViewTool.applyAspect(1f, 1.3333334f);
            } else if (mode == 5) {
                cropViewTool.applyAspect(1f, 1.1666666f);
            } else if (mode == 6) {
                cropViewTool.applyAspect(1f, 1.25f);
            } else {
                cropViewTool.applyFreeAspect();
            }
        } else {
            // Without proportions, the box is locked to the current clip rect's shape, for example
            // 800x600 gives 0.75, and can only be moved.
            cropViewTool.applyAspect(1f, 1f / (clipRect.width() / clipRect.height()));
            cropViewTool.setCanMove(true);
        }
        postWatermarkLayout();
    }

    @Override
    public void clickView(View v) {
        final int id = v.getId();
        // Cancel returns before the pause below; every other click pauses playback first.
        if (id == R.id.ivCancel) {
            onBackPressed();
            return;
        }
        pausePlay();
        if (id == com.dalrivio.publik.R.id.tvResetAll) { // 重置
            // Restores the angle and flip captured in initPlayer and selects free mode.
            media.setShowAngle(initialAngle);
            media.setFlipType(initialFlipType);
            selectCropRatio(1, freeRadio);
            // Assigned after selectCropRatio, which empties clipRect, so a later
            // refreshCropLayout, such as the one in onPlayerPrepared, starts from the initial
            // rectangle. The media's show and clip rects are cleared so the rebuilt preview shows
            // the whole frame.
            clipRect = new RectF(initialClipRect);
            media.setShowRectF(null);
            media.setClipRectF(null);
            previewFrame.setAspectRatio(aspectRatio);
            setOneToOne(false);
            reloadVideo();
            playTimeText.setText("00:00.0");
            playerView.seekTo(0);
            timeSeekBar.setProgress(0);
            currentPosition = 0;
        } else if (id == com.dalrivio.publik.R.id.ivRotate) { // 旋转
            rotated = true;
            rotateMedia();
            setOneToOne(true);
        } else if (id == com.dalrivio.publik.R.id.ivMirrorUpdown) { // 上下
            updateFlip(true);
            setOneToOne(true);
        } else if (id == com.dalrivio.publik.R.id.ivMirrorLeftright) { // 左右
            updateFlip(false);
            setOneToOne(true);
        } else if (id == R.id.ivSure) { // 确定
            onSure();
        }
    }

    /**
     * Maps the on-screen crop back to unrotated media coordinates. Example at 90 degrees with w
     * 1920 and crop (100,200)-(500,800): left = 1920-800 = 1120, top = 100, right = 1120+600 =
     * 1720, bottom = 100+400 = 500. Angles other than 90, 180 and 270 copy the crop unchanged.
     */
    private void onSure() {
        final RectF crop = cropViewTool.getCrop();
        RectF clip;
        final int w = media.getWidth();
        final int h = media.getHeight();
        if (media.getShowAngle() == 90) {
            clip = new RectF(w - crop.bottom, crop.left,
                    w - crop.bottom + crop.height(), crop.left + crop.width());

        } else if (media.getShowAngle() == 180) {
            clip = new RectF(w - crop.right, h - crop.bottom, w - crop.right
                    + crop.width(), h - crop.bottom + crop.height());

        } else if (media.getShowAngle() == 270) {
            clip = new RectF(crop.top, h - crop.right, crop.top + crop.height(), h
                    - crop.right + crop.width());

        } else {
            clip = new RectF(crop.left, crop.top, crop.right, crop.bottom);
        }
        pausePlay();
        // The export works on a copy, so the preview media keeps its cleared clip rect.
        exportMedia = media.copy();
        exportMedia.setClipRectF(clip);
        startExport();
    }

    /**
     * Reapplies the current mode without emptying clipRect, so the user's box is kept.
     */
    public final void refreshCropLayout() {
        applyCropMode(cropMode);
    }

    @Override
    public void onRightButtonClick() {
        onSure();
    }

    @Override
    public ExportConfiguration getExportConfig6() {
        // The same export configuration whose watermark path removeWatermark clears.
        return BaseSdkEntry.getSdkService().getExportConfig();
    }

    /**
     * 同时选中时点击导出使用
     * Click to export when selected at the same time.
     */
    @Override
    public void onExportReady() {
        exportMedia(exportMedia);
    }

    public final void exportMedia(MediaObject mediaObject) {
        pausePlay();
        // Without media to export, the screen closes with RESULT_CANCELED.
        if (mediaObject == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        ExportHandler exportHandler = new ExportHandler(this, video -> {
            Scene newScene = VirtualVideo.createScene();
            newScene.addMedia(mediaObject);
            video.addScene(newScene);
        });
        // The export aspect is the clip's width over height, swapped for sideways rotation.
        // Example: a 600x400 clip turned sideways gives 400/600 = 0.667. With no clip it is 0.
        RectF clipRectF = mediaObject.getClipRectF();
        float aspect;
        if (clipRectF != null && !clipRectF.isEmpty()) {
            float width;
            float height;
            if (mediaObject.checkIsLandRotate()) {
                width = clipRectF.height();
                height = clipRectF.width();
            } else {
                width = clipRectF.width();
                height = clipRectF.height();
            }
            aspect = width / height;
        } else {
            aspect = 0;
        }
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            public Bitmap cover = null;

            @Override
            public void onBackground() {
                // The cover is rendered off the main thread at the player's video size from
                // another copy of the media. Export starts in onEnd, after the cover is ready.
                cover = CoverUtils.createCover(CropActivity.this, playerView.getVideoWidth(),
                        playerView.getVideoHeight(), new CoverCallback() {
                            @Override
                            public void onCoverReady(VirtualVideo video) {
                                Scene coverScene = VirtualVideo.createScene();
                                coverScene.addMedia(mediaObject.copy());
                                video.addScene(coverScene);
                            }
                        });
            }

            @Override
            public void onEnd() {
                super.onEnd();
                exportHandler.setCoverBitmap(cover);
                exportHandler.exportVideoDefault(aspect, exportWithWatermark);
            }
        });
    }

    /**
     * Both the view and the VirtualVideo are reset and rebuilt with one scene holding media in its
     * current state. A build InvalidStateException is only printed.
     */
    private void reloadVideo() {
        playerView.reset();
        virtualVideo.reset();
        Scene newScene = VirtualVideo.createScene();
        newScene.addMedia(media);
        virtualVideo.addScene(newScene);
        try {
            virtualVideo.build(playerView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    private void initPlayer() {
        // Every session starts in free mode, whatever crop mode the videoObject holds.
        cropMode = 1;
        virtualVideo = new VirtualVideo();
        playerView.setOnInfoListener((what, extra, object) -> {
            // For info code 4, any pending showCropTask is removed and one is posted after 10 ms,
            // so repeated events show the overlay only once.
            if (what == 4) {
                previewFrame.removeCallbacks(showCropTask);
                previewFrame.postDelayed(showCropTask, 10L);
                return true;
            }
            return false;
        });
        playerView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(float position) {
                currentPosition = position;
                // Example: 3 s of a 12 s clip with a max of 100 sets the progress to 25.
                float progress = currentPosition / duration * timeSeekBar.getMax();
                playTimeText.setText(formatTime(MiscUtils.s2ms(currentPosition)));
                timeSeekBar.setProgress((int) Math.floor((double) progress));
            }

            @Override
            public void onPlayerCompletion() {
                pausePlay();
                currentPosition = 0;
                seekToTime(0);
                timeSeekBar.setProgress(0);
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                showMessage(R.string.veliteuisdk_preview_error);
                return true;
            }

            @Override
            public void onPlayerPrepared()
            {
                // Once prepared, the proportion buttons become clickable, the loading dialog
                // closes, the crop overlay is laid out, and the duration is stored for the seek
                // bar.
                BaseSdkEntry.setEditDuration(playerView.getDuration());

                proportionLayout.setClickable(true);
                SysAlertDialog.cancelLoadingDialog();
                restoreCropLayout();
                duration = playerView.getDuration();
                int dura = MiscUtils.s2ms(duration);
                totalTimeText.setText(formatTime(dura));
            }
        });

        // Maps the stored clip rect from media coordinates into the displayed orientation, the
        // inverse of onSure. Example at 90 degrees with viewWidth 1920 and clip
        // (1120,100)-(1720,500): left = 100, top = 1920-1720 = 200, right = 500, bottom = 800,
        // which matches the onSure example.
        RectF clipRectF = media.getClipRectF();
        if (media.getShowAngle() != 0 && clipRectF != null) {
            int viewWidth = media.getWidth();
            int viewHeight = media.getHeight();
            RectF clipTmp = new RectF();
            if (media.getShowAngle() == 90) {
                clipTmp.set(clipRectF.top, viewWidth - clipRectF.right, clipRectF.top + clipRectF.height(),
                        (viewWidth - clipRectF.right) + clipRectF.width());
            } else if (media.getShowAngle() == 180) {
                clipTmp.set(viewWidth - clipRectF.right, viewHeight - clipRectF.bottom, viewWidth - clipRectF.right + clipRectF.width(),
                        viewHeight - clipRectF.bottom + clipRectF.height());
            } else if (media.getShowAngle() == 270) {
                clipTmp.set(viewHeight - clipRectF.bottom, clipRectF.left, viewHeight - clipRectF.bottom + clipRectF.height(), clipRectF.left + clipRectF.width());
            } else {
                clipTmp.set(clipRectF);
            }
            clipRect = new RectF(clipTmp);
        } else {
            // A null clip rect gives an empty RectF here, which applyCropMode later widens to the
            // whole photo.
            clipRect = new RectF(clipRectF);
        }
        initialClipRect = new RectF(clipRect);
        setOneToOne(false);
        initialAngle = media.getShowAngle();
        initialFlipType = media.getFlipType();
        // The media's own rects are cleared so the preview plays the full frame with the crop
        // drawn on top.
        media.setClipRectF(null);
        media.setShowRectF(null);
        reloadVideo();
        // Starts at the position in seconds passed as "extra_ext_progress", the same key
        // onBackPressed returns.
        float progress = getIntent().getFloatExtra("extra_ext_progress", 0);
        playerView.seekTo(progress);
        playerView.setAutoRepeat(false);
    }

    /**
     * Used only by selectCropRatio to keep just one button checked.
     */
    public List<RadioButton> radioButtons = new ArrayList<>();

    public RadioButton originalRadio, freeRadio,
            ratio1x1Radio, ratio169Radio, ratio916Radio,
            ratio43Radio, ratio34Radio, ratio67Radio, ratio45Radio;

    private void initRadioButtons() {
        originalRadio = (RadioButton) getViewById(R.id.rbCropOriginal);

        freeRadio = (RadioButton) getViewById(com.dalrivio.publik.R.id.rbCropFree);

        ratio1x1Radio = (RadioButton) getViewById(R.id.rbProportion1x1);
        ratio169Radio = (RadioButton) getViewById(R.id.rbProportion169);
        ratio916Radio = (RadioButton) getViewById(R.id.rbProportion916);
        ratio43Radio = (RadioButton) getViewById(R.id.rbProportion43);
        ratio34Radio = (RadioButton) getViewById(R.id.rbProportion34);
        ratio67Radio = (RadioButton) getViewById(R.id.rbProportion67);
        ratio45Radio = (RadioButton) getViewById(R.id.rbProportion45);

        // Each button passes its crop mode number and itself to selectCropRatio.
        originalRadio.setOnClickListener(view -> selectCropRatio(0, originalRadio));
        freeRadio.setOnClickListener(view -> selectCropRatio(1, freeRadio));
        ratio1x1Radio.setOnClickListener(view -> selectCropRatio(2, ratio1x1Radio));
        ratio169Radio.setOnClickListener(view -> selectCropRatio(-1, ratio169Radio));
        ratio916Radio.setOnClickListener(view -> selectCropRatio(-2, ratio916Radio));
        ratio43Radio.setOnClickListener(view -> selectCropRatio(3, ratio43Radio));
        ratio34Radio.setOnClickListener(view -> selectCropRatio(4, ratio34Radio));
        ratio67Radio.setOnClickListener(view -> selectCropRatio(5, ratio67Radio));
        ratio45Radio.setOnClickListener(view -> selectCropRatio(6, ratio45Radio));


        radioButtons.add(originalRadio);
        radioButtons.add(freeRadio);
        radioButtons.add(ratio1x1Radio);
        radioButtons.add(ratio169Radio);
        radioButtons.add(ratio916Radio);
        radioButtons.add(ratio43Radio);
        radioButtons.add(ratio34Radio);
        radioButtons.add(ratio67Radio);
        radioButtons.add(ratio45Radio);
    }

    /**
     * Empties clipRect so the new ratio is applied to the whole photo. Any mode except free marks
     * the reset view, and every other button in the list is unchecked.
     */
    public final void selectCropRatio(int mode, RadioButton selectedRadio) {

        if (showProportion) {
            clipRect.setEmpty();
        }

        clipRect.setEmpty();

        cropMode = mode;
        applyCropMode(cropMode);

        if (mode != 1) {
            setOneToOne(true);
        }
        for (int i = 0; i < radioButtons.size(); i++) {
            if (selectedRadio != radioButtons.get(i)) {
                radioButtons.get(i).setChecked(false);
            } else {
                radioButtons.get(i).setChecked(true);
            }
        }
    }

    /**
     * 旋转 90 度
     * <p>
     * Rotate by 90 degrees.
     */
    private void rotateMedia() {
        // Adds 90 to the current angle. In free mode the current box is turned with the picture
        // through Utils.rotateRect; other modes empty clipRect so their ratio is applied again to
        // the rotated photo.
        if (media == null) return;
        int rotate = media.getShowAngle();
        media.setShowRectF(null);
        media.setClipRectF(null);
        // Hidden until showCropTask shows it again after the player's info event.
        cropViewTool.setVisibility(View.INVISIBLE);
        // 设置 旋转
        // Settings Rotate
        media.setShowAngle(rotate + 90);
        if (cropMode == 1) {
            clipRect = Utils.rotateRect(cropViewTool.getCrop(), cropViewTool.getPhoto());
        } else {
            clipRect.setEmpty();
        }
        // Emptied so a reset after rotating goes back to the whole photo rather than the old
        // rectangle.
        initialClipRect.setEmpty();
        double angleMedia;
        if (isLand()) {
            angleMedia = (double) media.getHeight() / (double) media.getWidth();
        } else {
            angleMedia = (double) media.getWidth() / (double) media.getHeight();
        }
        previewFrame.setAspectRatio(angleMedia);
        playerView.build();
        playerView.seekTo(currentPosition);
    }


    /**
     * Called from onPlayerPrepared; lays out the crop again and clears the rotated flag.
     */
    private void restoreCropLayout() {
        refreshCropLayout();
        if (rotated) {
            rotated = false;
        }
    }

    public Runnable layoutWatermarkTask = new Runnable() {
        @Override
        public void run() {
            positionWatermark();
        }
    };

    /**
     * getCropF values are scaled by the container size as fractions. Example: right 0.9, bottom
     * 0.8, container 1000x500 and watermark 120x40 give leftMargin 780 and topMargin 360. The new
     * params drop the bottom-right alignment rules.
     */
    public final void positionWatermark() {
        if (watermarkView != null && null != cropViewTool) {
            RectF crop = cropViewTool.getCropF();
            int width = previewContainer.getWidth();
            int height = previewContainer.getHeight();
            crop.left *= width;
            crop.right *= width;
            crop.top *= height;
            crop.bottom *= height;
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(watermarkWidth, watermarkHeight);
            layoutParams.leftMargin = (int) (crop.right - watermarkWidth);
            layoutParams.topMargin = (int) (crop.bottom - watermarkHeight);
            watermarkView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Posts positionWatermark after 10 ms, replacing any pending post so rapid moves collapse into
     * one layout.
     */
    public final void postWatermarkLayout() {
        if (watermarkView != null) {
            watermarkView.removeCallbacks(layoutWatermarkTask);
            watermarkView.postDelayed(layoutWatermarkTask, 10L);
        }
    }

    public Runnable showCropTask = new Runnable() {

        @Override
        public void run() {
            if (!cropViewHidden) {
                cropViewTool.setVisibility(View.VISIBLE);
                cropViewTool.refreshCrop();
            }
        }
    };

    public MediaObject originalMedia;

    /**
     * Keeps the play or pause icon in step with the player each time window focus changes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (playerView.isPlaying()) {
            startPlay();
        } else {
            pausePlay();
        }
    }

    @Override
    public void onPause() {
        pausePlay();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The player view is cleaned up before super.onDestroy, and the VirtualVideo is released
        // after it.
        if (playerView != null) {
            playerView.cleanUp();
            playerView = null;
        }
        super.onDestroy();
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
    }

    /**
     * Launches with proportions and mirroring on and the title-bar layout. A result is requested
     * only when act is an Activity and requestId is positive.
     */
    public static void launch(Context act, Scene item, int requestId) {
        Intent intent = new Intent(act, CropActivity.class);
        intent.putExtra("intent_extra_scene", item);
        intent.putExtra("need_export", true);
        intent.putExtra("show_proportion", true);
        intent.putExtra("hide_mirror", false);
        intent.putExtra("title", act.getString(R.string.veliteuisdk_preview_crop));
        intent.putExtra("param_gone_bottom_menu", true);
        if (act instanceof Activity && requestId > 0) {
            ((Activity) act).startActivityForResult(intent, requestId);
        } else {
            act.startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Returns the current position as "extra_ext_progress" with RESULT_CANCELED, which the
        // next CropActivity reads as its start position.
        Intent intent = new Intent();
        intent.putExtra("extra_ext_progress", playerView.getCurrentPosition());
        setResult(Activity.RESULT_CANCELED, intent);
        if (playerView != null) {
            playerView.stop();
        }
        finish();
    }

}
