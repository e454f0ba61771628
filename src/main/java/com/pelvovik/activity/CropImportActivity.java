/*
 * Lets the user rotate, mirror, straighten and crop the first media item of a scene passed in the
 * intent, then returns the edited scene as the activity result. onCreate reads the extras, builds
 * the views and a one-scene preview. When the player reports it is prepared, the crop box is set
 * up from the stored crop mode. While editing, the crop is kept in displayed (rotated)
 * coordinates: setupPlayer maps the stored clip rect into them, and onSure maps the crop back to
 * source-frame coordinates, undoing rotation and flip. Static accessors let the listener classes
 * reach the activity's fields and private methods.
 */
package com.pelvovik.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import com.alvaza.PlayerControl;
import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

/**
 * 视频旋转裁剪页面
 *
 */
public class CropImportActivity extends BaseActivity {
    // 视频预览窗口宽高
    public PreviewFrameLayout previewFrame;
    // 播放器
    public VirtualVideoView player;
    // 后台
    public VirtualVideo virtualVideo;
    /**
     * Crop overlay drawn over the preview. Its rect is read back in onSure, rotateCrop and
     * onPause.
     */
    public CropView cropView;
    public TextView resetText;
    public RadioGroup proportionGroup; // 比例
    public Scene scene;
    public MediaObject media;
    public boolean fromAlbum = false; // 含相册输入
    public VideoOb videoOb;
    /**
     * Crop to hand to the crop view, in displayed coordinates. An empty rect tells applyCropMode
     * to start from the full frame.
     */
    public RectF cropRect;
    /**
     * Snapshot taken in setupPlayer, before the media's clip and show rects are cleared. The
     * non-album reset restores crop, angle, crop mode and flip from these fields.
     */
    public RectF originalCropRect;
    public int originalAngle;
    /**
     * Width over height of the preview as first shown, with the sides swapped when the media is
     * rotated to landscape. The non-album reset restores it.
     */
    public double aspectRatio;
    public int originalCropMode;
    public FlipType originalFlipType;
    // 是否能响应调整比例事件
    public boolean showProportion = true;
    /**
     * Set true at the end of applyCropMode. While false, clickView ignores every button except
     * cancel.
     */
    public boolean cropReady;
    public boolean hideCropView = false; // 隐藏裁剪框
    /**
     * Crop captured in onPause and re-applied in onResume. It stays null until the first pause, so
     * the first resume does nothing.
     */
    public RectF savedCrop = null;
    /**
     * Set just before finishing, so onPause does not hide the crop view while the activity leaves.
     */
    public boolean exiting = false;
    public boolean lockAngle;
    /**
     * A positive value fixes the crop aspect in applyCropMode and overrides any proportion button.
     * readIntentExtras defaults it to -1, which means no lock.
     */
    public float lockAspect;
    /**
     * 视频进度条显示栏与时间显示栏
     */
    public ExtSeekBar2 timeSeekBar;
    // 总时长
    public int duration = 0;
    public ImageView playButton;
    public TextView currentTimeText;
    public TextView totalTimeText;

    // 旋转校正
    public final float maxCorrectionDegree = (float) 45;
    /**
     * Straightening slider. Its factor runs from 0 to 1 and maps to -45..45 degrees in
     * rotateByFactor.
     */
    public BarCorrectionView correctionBar;

    /**
     * 初始化界面
     */
    private void initViews() {
        // Views are looked up here, so readIntentExtras must already have set media before this
        // runs; the aspect-ratio code below reads it.
        player = findViewCast(R.id.vvMediaPlayer);
        cropView = findViewCast(R.id.cvVideoCrop);
        resetText = findViewCast(R.id.tv_reset);
        resetText.setEnabled(false);
        previewFrame = findViewCast(R.id.rlVideoCropFramePreview);
        cropView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // A play-state gesture on the crop overlay toggles playback like the play button, then
        // calls clear on the overlay.
        cropView.setICropListener(new CropView.ICropListener() {

            @Override
            public void onPlayState() {
                if (player.isPlaying())
                    pauseVideo(CropImportActivity.this);
                else
                    playVideo(CropImportActivity.this);
                cropView.clear();
            }

            @Override
            public void onMove() {
            }
        });
        // Swapping width and height when rotated to landscape keeps the frame's shape. Example:
        // 1920x1080 turned 90 degrees gives 1080/1920 = 0.5625.
        if (isLandRotate())
            aspectRatio = (double) media.getHeight() / media.getWidth();
        else
            aspectRatio = (double) media.getWidth() / media.getHeight();
        previewFrame.setAspectRatio(aspectRatio);
        previewFrame.setOnClickListener(this::onPreviewClicked);

        // Album mode (the mode createIntent sets) hides the proportion bar and one other panel,
        // shows return, reset and rotate/mirror controls, and turns the reset text into a hidden,
        // enabled preview-crop label.
        fromAlbum = getIntent().getBooleanExtra("select_album", false);
        if (fromAlbum) {
            findViewCast(R.id.crop_proportion).setVisibility(View.GONE); // 比例栏
            findViewCast(R.id.rl_fu_screen).setVisibility(View.GONE);
            // 退出栏
            findViewCast(R.id.tv_return).setVisibility(View.VISIBLE);
            findViewCast(R.id.ivReset).setVisibility(View.VISIBLE);
            findViewCast(R.id.llRotateMirror).setVisibility(View.VISIBLE);
            findViewCast(R.id.llRotate).setVisibility(View.GONE);
            findViewCast(R.id.tv_return).setOnClickListener(this::closeActivity);
            resetText.setText(R.string.preview_crop);
            Drawable icon = ResourcesCompat.getDrawable(getResources(),
                    R.drawable.ic_edit_rotates, null);
            // Bounds must be set before setCompoundDrawables, or the drawable has no size; a
            // missing icon is passed as null.
            if (icon != null) {
                icon.setBounds(0, 0, icon.getMinimumWidth(),
                        icon.getMinimumHeight());
            }
            resetText.setCompoundDrawables(icon, null, null, null);
            resetText.setEnabled(true);
            resetText.setVisibility(View.GONE);
        }
    }

    /**
     * Converts the crop-view rect from displayed coordinates back into the unrotated source frame,
     * undoes the flip, stores it as the clip rect and returns the scene with the playback
     * position. Example at 90 degrees, 1920x1080 source, crop (100,200,500,800): left = 1920-800 =
     * 1120, top = 100, giving (1120,100,1720,500). setupPlayer applies the reverse mapping.
     */
    private void onSure() {
        RectF rectF = cropView.getCrop();
        int width = media.getWidth();
        int height = media.getHeight();
        int angle = media.getShowAngle();
        RectF rect = null;
        if (angle == 90) {// 顺时针旋转90度
            rect = new RectF(width - rectF.bottom, rectF.left, width
                    - rectF.bottom + rectF.height(), rectF.left + rectF.width());
        } else if (angle == 180) {// 顺时针旋转180度
            rect = new RectF(width - rectF.right, height - rectF.bottom, width
                    - rectF.right + rectF.width(), height - rectF.bottom
                    + rectF.height());

        } else if (angle == 270) {// 顺时针旋转270度
            rect = new RectF(rectF.top, height - rectF.right, rectF.top
                    + rectF.height(), height - rectF.right + rectF.width());
        } else {
            rect = new RectF(rectF.left, rectF.top, rectF.right, rectF.bottom);
        }

        // Flip mapping mirrors the rect across the frame centre. Example, vertical flip with
        // height 1080 and rect top 100, bottom 500: the offset is 1080-500-100 = 480, so the rect
        // becomes 580..980.
        FlipType t = media.getFlipType();
        if (t == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL
                || t == FlipType.FLIP_TYPE_VERTICAL) {
            rect.offset(0, height - rect.bottom - rect.top);

        }
        if (t == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL
                || t == FlipType.FLIP_TYPE_HORIZONTAL) {
            rect.offset(width - rect.right - rect.left, 0);
        }
        media.setClipRectF(rect);
        // Clearing the show rect leaves only the clip rect to define the output region.
        media.setShowRectF(null);
        Intent intent = new Intent();
        intent.putExtra("intent_extra_scene", scene);
        intent.putExtra("extra_ext_progress", player.getCurrentPosition());
        setResult(RESULT_OK, intent);
        // Marks the exit first so the onPause that follows finish leaves the crop view visible.
        exiting = true;
        finish();
    }

    public final void closeActivity(View v) {
        finish();
    }

    /**
     * Adds 180 degrees when the flag is true and 90 when false. It clears the media's clip and
     * show rects and shows the cover image. Only the 90-degree path hides the crop view, saves the
     * current crop and refreshes the media. Either way the preview frame is then resized to the
     * new orientation.
     */
    public final void rotateCrop(boolean isPortrait) {
        if (media == null) {
            return;
        }
        int angle = media.getShowAngle();
        media.setShowRectF(null);
        media.setClipRectF(null);
        findViewCast(R.id.ivVideoCover).setVisibility(View.VISIBLE);
        if (isPortrait) {
            angle += 180;
            media.setShowAngle(angle);
        } else {
            cropView.setVisibility(View.INVISIBLE);
            angle += 90;
            media.setShowAngle(angle);
            cropRect = cropView.getCrop();
            media.refresh();
        }

        // Aspect is recomputed after the angle changes, because a landscape rotation swaps which
        // side is wide.
        if (isLandRotate()) {
            previewFrame.setAspectRatio((double) media.getHeight() / media.getWidth());
        } else {
            previewFrame.setAspectRatio((double) media.getWidth() / media.getHeight());
        }
    }

    private boolean isLandRotate() {
        return media.checkIsLandRotate();
    }

    /**
     * 初始化比例按钮
     */
    public final void initProportionButtons() {
        proportionGroup = findViewCast(R.id.rgCropProportionLine);
        RadioButton free = findViewCast(R.id.rbCropFree);
        RadioButton origin = findViewCast(R.id.rbCropOriginal);
        RadioButton p1x1 = findViewCast(R.id.rbProportion1x1);
        RadioButton p169 = findViewCast(R.id.rbProportion169);
        RadioButton p916 = findViewCast(R.id.rbProportion916);
        RadioButton p43 = findViewCast(R.id.rbProportion43);
        RadioButton p34 = findViewCast(R.id.rbProportion34);
        RadioButton p67 = findViewCast(R.id.rbProportion67);
        RadioButton p45 = findViewCast(R.id.rbProportion45);
        RadioButton p1851 = findViewCast(R.id.rbProportion1851);
        RadioButton p21 = findViewCast(R.id.rbProportion21);
        RadioButton p23 = findViewCast(R.id.rbProportion23);
        RadioButton p2351 = findViewCast(R.id.rbProportion2351);
        RadioButton p32 = findViewCast(R.id.rbProportion32);
        RadioButton p35 = findViewCast(R.id.rbProportion35);
        RadioButton p57 = findViewCast(R.id.rbProportion57);
        RadioButton p58 = findViewCast(R.id.rbProportion58);

        free.setOnClickListener(this::selectFreeCrop);
        origin.setOnClickListener(this::selectOriginalCrop);
        p1x1.setOnClickListener(this::selectProportion1x1);
        p169.setOnClickListener(this::selectProportion169);
        p916.setOnClickListener(this::selectProportion916);
        p43.setOnClickListener(this::selectProportion43);
        p34.setOnClickListener(this::selectProportion34);
        p67.setOnClickListener(this::selectProportion67);
        p45.setOnClickListener(this::selectProportion45);
        p1851.setOnClickListener(this::selectProportion1851);
        p21.setOnClickListener(this::selectProportion21);
        p23.setOnClickListener(this::selectProportion23);
        p2351.setOnClickListener(this::selectProportion2351);
        p32.setOnClickListener(this::selectProportion32);
        p35.setOnClickListener(this::selectProportion35);
        p57.setOnClickListener(this::selectProportion57);
        p58.setOnClickListener(this::selectProportion58);
    }

    /**
     * Removes the play/pause state icon from the crop view. startPlayback schedules this call 500
     * ms after showing the icon.
     */
    public final void clearStateBitmap() {
        cropView.setStatebmp(null);
    }

    /**
     * Converts the stored clip rect into crop-view coordinates and records the originals used by
     * reset. It then clears clip and show rect before the preview is built.
     */
    private void setupPlayer() {
        // Listener callbacks run on the player's schedule and reach this activity through the
        // static accessors at the end of the class.
        virtualVideo = new VirtualVideo();
        player.setOnPlaybackListener(new PlayerControl.PlayerListener() {

            @Override
            public boolean onPlayerError(int what, int extra) {
                showToast(R.string.preview_error);
                return true;
            }

            @Override
            public void onPlayerCompletion() {
                getPlayButton(CropImportActivity.this).setImageResource(R.drawable.btn_edit_play);
                getMediaPlayer(CropImportActivity.this).seekTo(0.0F);
                updateProgress(CropImportActivity.this, 0);
            }

            @Override
            public void onPlayerPrepared() {
                // Preparation is when the duration becomes known. The crop box is built only now,
                // through onPreparedCrop, so it is not set up before the preview exists.
                SysAlertDialog.cancelLoadingDialog();
                if (!isHideCropView(CropImportActivity.this)) {
                    getCropView(CropImportActivity.this).setVisibility(View.VISIBLE);
                    getCropView(CropImportActivity.this).setUnAbleBorder();
                }
                // Player times arrive as float seconds and are kept as integer milliseconds for
                // the seek bar and labels.
                setDuration(CropImportActivity.this, Utils.floatToMillis(getMediaPlayer(CropImportActivity.this).getDuration()));
                getTotalTimeText(CropImportActivity.this).setText(formatTime(getDuration2(CropImportActivity.this)));
                onPreparedCrop(CropImportActivity.this);
            }

            @Override
            public void onGetCurrentPosition(float position) {
                getPlayButton(CropImportActivity.this).setImageResource(R.drawable.btn_edit_pause);
                // Each position report also shows the pause icon, since reports only come in while
                // playing.
                int pos = Utils.floatToMillis(position);
                updateProgress(CropImportActivity.this, pos);
            }
        });
        int videoWidth = media.getWidth();
        int videoHeight = media.getHeight();
        // A stored clip rect is in source coordinates. Its flip is undone first, then it is
        // rotated into displayed coordinates, which reverses onSure. Example at 90 degrees,
        // 1920x1080, clip (1120,100,1720,500): left = 100, top = 1920-1720 = 200, giving
        // (100,200,500,800).
        if (media.getClipRectF() != null) {
            RectF clipRectF = media.getClipRectF();
            // An empty clip rect skips the flip mapping but still goes through the rotation
            // mapping below.
            if (!clipRectF.isEmpty()) {
                FlipType t = media.getFlipType();
                if (t == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL
                        || t == FlipType.FLIP_TYPE_VERTICAL) {
                    clipRectF.offset(0, videoHeight - clipRectF.bottom
                            - clipRectF.top);
                }
                if (t == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL
                        || t == FlipType.FLIP_TYPE_HORIZONTAL) {
                    clipRectF.offset(
                            videoWidth - clipRectF.right - clipRectF.left, 0);
                }
            }
            RectF rect = new RectF();
            if (media.getShowAngle() == 90) {// 顺时针旋转90度
                rect.set(clipRectF.top, videoWidth - clipRectF.right, clipRectF.top + clipRectF.height(), videoWidth - clipRectF.right + clipRectF.width());
            } else if (media.getShowAngle() == 180) {// 顺时针旋转180度
                rect.set(videoWidth - clipRectF.right, videoHeight - clipRectF.bottom, videoWidth - clipRectF.right + clipRectF.width(), videoHeight - clipRectF.bottom + clipRectF.height());
            } else if (media.getShowAngle() == 270) {// 顺时针旋转270度
                rect.set(videoHeight - clipRectF.bottom, clipRectF.left, videoHeight - clipRectF.bottom + clipRectF.height(), clipRectF.left + clipRectF.width());
            } else {
                rect.set(clipRectF);
            }
            cropRect = new RectF(rect);
        } else {
            // With no stored clip, no rotation or flip mapping is applied.
            cropRect = new RectF(media.getClipRectF());
        }
        originalCropRect = new RectF(cropRect);
        originalAngle = media.getShowAngle();
        originalCropMode = videoOb.getCropMode();
        originalFlipType = media.getFlipType();
        // Both rects are cleared so the preview shows the whole frame while the user edits; onSure
        // writes the new clip back.
        media.setClipRectF(null);
        media.setShowRectF(null);
        reloadScene();
    }

    /**
     * 播放
     */
    private void startPlayback() {
        // Outside album mode the crop view flashes a pause icon, and the icon is cleared after 500
        // ms.
        player.start();
        if (!fromAlbum)
            cropView.setStatebmp(BitmapFactory.decodeResource(getResources(), R.drawable.btn_pause));
        playButton.setImageResource(R.drawable.btn_edit_pause);

        cropView.postDelayed(() -> clearStateBitmap(), 500);
    }

    /**
     * 暂停
     */
    private void pausePlayback() {
        // The player is null after onDestroy, so it is checked before pausing. The icon updates
        // still run either way.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        if (!fromAlbum)
            cropView.setStatebmp(BitmapFactory.decodeResource(getResources(), R.drawable.btn_play));
        playButton.setImageResource(R.drawable.btn_edit_play);
    }

    /**
     * Each proportion handler empties cropRect so applyCropMode restarts from the full frame,
     * applies its mode number and enables reset. Mode 1 has no branch in applyCropMode and falls
     * to free aspect.
     */
    public final void selectFreeCrop(View v) {
        cropReady = false;
        cropRect.setEmpty();
        applyCropMode(1);
        resetText.setEnabled(true);
    }

    public final void selectOriginalCrop(View v) {
        cropReady = false;
        cropRect.setEmpty();
        applyCropMode(0);
        resetText.setEnabled(true);
    }

    public final void selectProportion1x1(View v) {
        cropReady = false;
        cropRect.setEmpty();
        applyCropMode(2);
        resetText.setEnabled(true);
    }

    public final void selectProportion169(View v) {
        cropReady = false;
        cropRect.setEmpty();
        applyCropMode(-1);
        resetText.setEnabled(true);
    }

    public final void selectProportion916(View v) {
        cropReady = false;
        cropRect.setEmpty();
        applyCropMode(-2);
        resetText.setEnabled(true);
    }

    public final void selectProportion43(View v) {
        cropReady = false;
        cropRect.setEmpty();
        applyCropMode(3);
        resetText.setEnabled(true);
    }

    public final void selectProportion34(View v) {
        cropReady = false;
        cropRect.setEmpty();
        applyCropMode(4);
        resetText.setEnabled(true);
    }

    public final void selectProportion67(View v) {
        cropReady = false;
        cropRect.setEmpty();
        applyCropMode(5);
        resetText.setEnabled(true);
    }

    public final void selectProportion45(View v) {
        cropReady = false;
        cropRect.setEmpty();
        applyCropMode(6);
        resetText.setEnabled(true);
    }

    public final void selectProportion1851(View v) {
        cropReady = false;
        cropRect.setEmpty();
        applyCropMode(7);
        resetText.setEnabled(true);
    }

    public final void selectProportion21(View v) {
        cropReady = false;
        cropRect.setEmpty();
        applyCropMode(8);
        resetText.setEnabled(true);
    }

    public final void selectProportion23(View v) {
        cropReady = false;
        cropRect.setEmpty();
        applyCropMode(9);
        resetText.setEnabled(true);
    }

    public final void selectProportion2351(View v) {
        cropReady = false;
        cropRect.setEmpty();
        applyCropMode(10);
        resetText.setEnabled(true);
    }

    public final void selectProportion32(View v) {
        cropReady = false;
        cropRect.setEmpty();
        applyCropMode(11);
        resetText.setEnabled(true);
    }

    public final void selectProportion35(View v) {
        cropReady = false;
        cropRect.setEmpty();
        applyCropMode(12);
        resetText.setEnabled(true);
    }

    public final void selectProportion57(View v) {
        cropReady = false;
        cropRect.setEmpty();
        applyCropMode(13);
        resetText.setEnabled(true);
    }

    public final void selectProportion58(View v) {
        cropReady = false;
        cropRect.setEmpty();
        applyCropMode(14);
        resetText.setEnabled(true);
    }

    /**
     * 刷新状态
     */
    private void reloadScene() {
        player.reset();
        virtualVideo.reset();
        Scene vst = VirtualVideo.createScene();
        media.setClearImageDefaultAnimation(true);
        vst.addMedia(media);
        virtualVideo.addScene(vst);
        try {
            virtualVideo.build(player);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 改变比例
     *
     * @param cropMode -1=16:9;-2=9:16
     */
    private void applyCropMode(int cropMode) {
        // Bounds are the full frame in displayed orientation, with the sides swapped for a
        // landscape rotation. They limit the crop and are the default crop when cropRect is empty.
        RectF rect;
        if (isLandRotate()) {
            rect = new RectF(0, 0, media.getHeight(), media.getWidth());
        } else {
            rect = new RectF(0, 0, media.getWidth(), media.getHeight());
        }

        // The mode is saved on the media's tag object, so checkProportionButton, onResume and
        // rotate can re-apply it later.
        videoOb.setCropMode(cropMode);
        if (cropRect.isEmpty()) {
            cropRect = new RectF(rect);
        }
        cropView.initialize(cropRect, rect, 0);
        cropReady = true;
        // 设置比例
        if (showProportion) {
            if (cropMode == 2) {
                cropView.applySquareAspect();
            } else if (cropMode == 0) {
                float ratio = 1.0F / (rect.width() / rect.height());
                cropView.applyAspect(1.0F, ratio);
            } else if (cropMode == -1) {
                // 16:9
                cropView.applyAspect(1.0F, 0.5625F);
            } else if (cropMode == -2) {
                // 9:16
                cropView.applyAspect(1.0F, 1.77777777777777780F);
            } else if (cropMode == 3) {
                // 4:3
                cropView.applyAspect(1.0F, 0.75F);
            } else if (cropMode == 4) {
                // 3:4
                cropView.applyAspect(1.0F, 1.33333333333333330F);
            } else if (cropMode == 5) {
                // 6:7
                cropView.applyAspect(1.0F, 1.16666666666666670F);
            } else if (cropMode == 6) {
                // 4:5
                cropView.applyAspect(1.0F, 1.25F);
            } else if (cropMode == 7) {
                // 37:20
                cropView.applyAspect(1.0F, 0.54054054F);
            } else if (cropMode == 8) {
                // 2:1
                cropView.applyAspect(1.0F, 0.5F);
            } else if (cropMode == 9) {
                // 2:3
                cropView.applyAspect(1.0F, 1.5F);
            } else if (cropMode == 10) {
                // 235:100
                cropView.applyAspect(1.0F, 0.42553191F);
            } else if (cropMode == 11) {
                // 3:2
                cropView.applyAspect(1.0F, 0.6666666666666667F);
            } else if (cropMode == 12) {
                // 3:5
                cropView.applyAspect(1.0F, 1.6666666666666667F);
            } else if (cropMode == 13) {
                // 5:7
                cropView.applyAspect(1.0F, 1.4F);
            } else if (cropMode == 14) {
                // 5:8
                cropView.applyAspect(1.0F, 1.6F);
            } else {
                cropView.applyFreeAspect();
            }
        } else {
            cropView.applyFreeAspect();
            cropView.setCanMove(true);
        }
        // 固定比例lockAsp
        if (lockAspect > 0.0F) {
            cropView.applyAspect(lockAspect, 1.0F);
        }
    }

    /**
     * Any mode without its own button, including free mode 1, checks the free button.
     */
    public final void checkProportionButton() {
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
     * 播放器准备完成后初始化裁剪框并隐藏封面
     */
    private void initCropAfterPrepared() {
        // Checks the button first, then applies the stored mode, then fades out the cover image
        // that was hiding the preview while it loaded.
        checkProportionButton();
        applyCropMode(videoOb.getCropMode());
        View cover = findViewCast(R.id.ivVideoCover);
        cover.startAnimation(AnimationUtils.loadAnimation(this, com.dalrivio.camera.R.anim.alpha_out));
        cover.setVisibility(View.GONE);
    }

    /**
     * 视频翻转
     *
     * @param updown true=上下翻转,false==左右翻转
     */
    public final void flipMedia(boolean updown) {
        // Uses the Utils toggle helpers on the media's current flip type; refresh shows the result
        // without rebuilding the scene.
        if (updown) {
            media.setFlipType(Utils.toggleFlipVertical(media));
        } else {
            media.setFlipType(Utils.toggleFlipHorizontal(media));
        }
        media.refresh();
    }

    public final void initSeekBar() {
        playButton = findViewCast(R.id.btn_play);
        currentTimeText = findViewCast(R.id.tv_current_time);
        totalTimeText = findViewCast(R.id.tv_total_time);
        timeSeekBar = findViewCast(R.id.sb_time);
        timeSeekBar.setHidePrompt();
        playButton.setOnClickListener(this::onPlayClicked);
        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Only user drags seek. Setting progress from updateTimeDisplay does not, which
                // avoids seeking in a loop. Example: progress 50 of max 100 with a 20000 ms
                // duration seeks to 10000 ms.
                if (fromUser) {
                    int toTime = (int) (progress * 1.0F
                            / getTimeSeekBar(CropImportActivity.this).getMax() * getDuration2(CropImportActivity.this));
                    seekFromSeekBar(CropImportActivity.this,toTime);
                }
            }

        });
    }

    /**
     * 用于设置当前视频播放时间
     */
    private void updateTimeDisplay(int curTime) {
        currentTimeText.setText(formatTime(curTime));
        // Maps milliseconds onto the bar's range. Example: 5000 of 20000 ms with max 100 gives
        // progress 25.
        timeSeekBar.setProgress((int) ((curTime * 1.0F / duration) * timeSeekBar.getMax()));
    }

    /**
     * 设置播放时间和总时间
     */
    private void seekTo(final int time) {
        // Clamps to 0..duration. Example: with 20000 ms, a request for 25000 becomes 20000 and -5
        // becomes 0. The time is converted back to seconds for the player.
        int toTime = Math.max(0, Math.min(time, duration));
        currentTimeText.setText(formatTime(toTime));
        if (player != null)
            player.seekTo(Utils.intMillisToSeconds(toTime));
    }

    /**
     * @param vst 场景
     * @param lockAsp 固定比例lockAsp
     */
    public static Intent createIntent(Context context, Scene vst, float lockAsp) {
        Intent intent = new Intent();
        intent.setClass(context, CropImportActivity.class);
        intent.putExtra("intent_extra_scene", vst);
        intent.putExtra("show_proportion", false);
        intent.putExtra("hide_mirror", false);
        intent.putExtra("hide_crop_view", false);
        intent.putExtra("select_album", true);
        intent.putExtra("lock_asp", lockAsp);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logTag = "CropImportActivity";
        // Without the initialised video engine, or without a scene in the intent, the activity
        // finishes before building any views.
        if (!AlvaZa.isInitialized()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_video_rotate_crop);
        Intent intent = getIntent();
        scene = intent.getParcelableExtra("intent_extra_scene");
        if (scene == null) {
            finish();
            return;
        }

        correctionBar = findViewCast(R.id.barCorrection);
        correctionBar.setCallback(factor -> rotateByFactor(factor));

        // Order matters: the extras set media and videoOb, initViews reads media, and setupPlayer
        // needs the views and videoOb.
        readIntentExtras(intent);
        initProportionButtons();
        initViews();
        setupPlayer();
        // Inverse of rotateByFactor: -45..45 degrees maps to 0..1. Example: 0 degrees gives 0.5,
        // the centre, which leaves reset disabled; 22.5 degrees gives 0.75.
        float factor=(media.getDegree() / maxCorrectionDegree + 1) / 2;
        correctionBar.setFactor(factor);
        resetText.setEnabled(!(factor==0.5F));

        // Start position in player seconds, never below 0.1. The default is also 0.1.
        float ext_progress = getIntent().getFloatExtra("extra_ext_progress", 1.0F / 10);
        if (ext_progress < 1.0F / 10) {
            ext_progress = 1.0F / 10;
        }
        player.seekTo(ext_progress);
        initSeekBar();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Fields are nulled after release so later null checks, such as the one in pausePlayback,
        // skip them.
        if (player != null) {
            player.cleanUp();
            player = null;
        }
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
    }

    @Override
    public void onPause() {
        // The crop is captured every time. The view is hidden unless the activity is exiting, and
        // onResume re-applies the crop.
        if (cropView != null) {
            savedCrop = cropView.getCrop();
            if (!exiting)
                cropView.setVisibility(View.INVISIBLE);
        }
        pausePlayback();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (savedCrop != null) {
            // applyCropMode always sets cropReady to true, so the earlier value is saved and put
            // back.
            boolean ready = cropReady;
            cropRect = new RectF(savedCrop);
            applyCropMode(videoOb.getCropMode());
            cropReady = ready;
        }
        super.onResume();
    }

    private void readIntentExtras(Intent intent) {
        // Only the first media of the scene is edited. A missing tag gets a new VideoOb, so
        // videoOb is never null after this.
        media = scene.getAllMedia().get(0);
        media.setAspectRatioFitMode(
                AspectRatioFitMode.KEEP_ASPECTRATIO);
        videoOb = (VideoOb) media.getTag();
        if (videoOb == null) {
            videoOb = VideoOb.createVideoOb(media.getMediaPath());
            media.setTag(videoOb);
        }
        // 清除动画
        media.setAnimationList(null);
        // 显示比例
        showProportion = intent.getBooleanExtra("show_proportion", true);
        // 隐藏裁剪框
        hideCropView = intent.getBooleanExtra("hide_crop_view", false);
        boolean hideMirror = intent.getBooleanExtra("hide_mirror", false);
        LinearLayout rotateMirror = findViewCast(R.id.llRotateMirror);
        if (hideMirror)
            rotateMirror.setVisibility(View.GONE);

        if (!showProportion) {
            findViewCast(R.id.ivProportionLayout).setVisibility(View.GONE);
        }
        // Starts empty, so the first applyCropMode uses the full frame unless setupPlayer stores a
        // crop first.
        cropRect = new RectF();

        //旋转
        lockAngle = intent.getBooleanExtra("lock_angle", false);
        lockAspect = intent.getFloatExtra("lock_asp", -1f);
    }

    @Override
    public void clickView(View v) {
        int id = v.getId();
        // Cancel is handled before the cropReady check, so it works while the crop box is still
        // loading.
        if (id == R.id.ivCancel) {
            cropReady = false;
            exiting = true;
            onBackPressed();
            return;
        }
        if (!cropReady) {
            return;
        }
        // Every other action pauses playback before it changes the media.
        pausePlayback();
        if (id == R.id.tv_reset) {
            // Album reset turns the media a further 90 degrees through rotateCrop and switches to
            // free crop mode. The other reset restores the snapshot taken in setupPlayer. Both
            // then rebuild the scene and start playback.
            if (fromAlbum) {
                cropReady = false;
                rotateCrop(false);
                cropRect.setEmpty();
                applyCropMode(1);
            } else {
                resetText.setEnabled(false);
                cropReady = false;
                cropRect = new RectF(originalCropRect);
                media.setShowAngle(originalAngle);
                media.setFlipType(originalFlipType);
                applyCropMode(originalCropMode);
                media.setShowRectF(null);
                media.setClipRectF(null);
                previewFrame.setAspectRatio(aspectRatio);
            }
            reloadScene();
            startPlayback();
        } else if (id == R.id.ivRotate) {
            if (lockAngle) {
                showMessage(getString(R.string.locking_angle_prompt));
            } else {
                resetText.setEnabled(true);
                // Each press adds 90 degrees and empties the crop, so the crop is rebuilt for the
                // new orientation in the current mode.
                int angle = media.getShowAngle();
                angle += 90;
                media.setShowAngle(angle);
                media.refresh();
                cropRect.setEmpty();
                applyCropMode(videoOb.getCropMode());
            }
        } else if (id == R.id.ivMirrorUpdown) {
            resetText.setEnabled(true);
            flipMedia(true);
        } else if (id == R.id.ivMirrorLeftright) {
            resetText.setEnabled(true);
            flipMedia(false);
        } else if (id == R.id.ivReset) {
            // Clears the flip and the quarter-turn angle but not the straightening degree set by
            // the slider.
            resetText.setEnabled(false);
            media.setFlipType(FlipType.FLIP_TYPE_NONE);
            media.setShowAngle(0);
            media.refresh();
            cropRect.setEmpty();
            applyCropMode(videoOb.getCropMode());
        } else if (id == R.id.ivSure) {
            onSure();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The position is returned even on cancel, so the caller can resume at the same point.
        intent.putExtra("extra_ext_progress", player.getCurrentPosition());
        setResult(RESULT_CANCELED, intent);
        if (player != null) {
            player.stop();
        }
        finish();
    }


    /**
     * Midpoint of the slider's 0..1 range, and also the half-range used to scale it.
     */
    private static final float offset = 0.5F;

    private void rotateByFactor(float factor) {
        float w = offset;
        // Example: factor 0.75 gives ((0.75-0.5)/0.5)*45 = 22.5, truncated to 22 degrees. Factors
        // 0 and 1 give -45 and 45.
        int degree = (int) (((factor - w) / offset) * maxCorrectionDegree);
        media.setDegree(degree);
        int previewWidth = player.getPreviewWidth();
        int previewHeight = player.getPreviewHeight();
        // The rotate rect comes from the preview size and the degree, then refresh applies it to
        // the preview.
        RectF rotateRect = Utils.computeRotatedFitRect(previewWidth, previewHeight, null, previewWidth, previewHeight, degree);
        media.setRotateRectF(rotateRect);
        media.refresh();
    }


    /**
     * Tapping the preview and the play button both toggle between play and pause.
     */
    public final void onPreviewClicked(View v) {
        if (player.isPlaying())
            pausePlayback();
        else
            startPlayback();
    }

    public final void onPlayClicked(View v) {
        if (player.isPlaying())
            pausePlayback();
        else
            startPlayback();
    }

    /**
     * These static helpers give the listener objects created in this class access to the
     * activity's fields and private methods.
     */
    public static ExtSeekBar2 getTimeSeekBar(CropImportActivity activity) {
        return activity.timeSeekBar;
    }

    public static int getDuration2(CropImportActivity activity) {
        return activity.duration;
    }

    public static ImageView getPlayButton(CropImportActivity activity) {
        return activity.playButton;
    }

    /**
     * Returns the stored duration as well as setting it.
     */
    public static int setDuration(CropImportActivity activity, int duration) {
        activity.duration = duration;
        return duration;
    }

    public static void updateProgress(CropImportActivity activity, int curTime) {
        activity.updateTimeDisplay(curTime);
    }

    public static void seekFromSeekBar(CropImportActivity activity, int time) {
        activity.seekTo(time);
    }

    public static VirtualVideoView getMediaPlayer(CropImportActivity activity) {
        return activity.player;
    }

    public static void pauseVideo(CropImportActivity activity) {
        activity.pausePlayback();
    }

    public static void playVideo(CropImportActivity activity) {
        activity.startPlayback();
    }

    public static CropView getCropView(CropImportActivity activity) {
        return activity.cropView;
    }

    public static boolean isHideCropView(CropImportActivity activity) {
        return activity.hideCropView;
    }

    public static TextView getTotalTimeText(CropImportActivity activity) {
        return activity.totalTimeText;
    }

    /**
     * Runs from onPlayerPrepared, so the crop box is built only after the preview is ready.
     */
    public static void onPreparedCrop(CropImportActivity activity) {
        activity.initCropAfterPrepared();
    }
}
