/*
 * Hosts an editor that crops, rotates and mirrors the first media item of a scene, shown in a
 * looping preview under a draggable crop overlay. onAttach copies the passed scene and options.
 * onCreateView then prepares the media, binds the ratio buttons, finds the views and builds the
 * player, and the player's prepared callback applies the stored crop mode to the overlay. The
 * media's clip rectangle is turned from source-pixel coordinates into rotated, flipped display
 * coordinates on entry and turned back in onSure; in between the media's clip is cleared so the
 * preview shows the whole frame. Results leave through OnClickListener.onCropResult: the edited
 * scene on confirm, a saved image path in cover mode, or two nulls on cancel.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.demo.picture.BitmapUtil;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.crop.CropView;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.utils.MiscUtils;

/**
 * Most fields are filled from the arguments in onAttach. The view fields stay null until
 * onCreateView has run.
 */
public class CropFragment extends BaseFragment {

    // ====== Views ======
    public View resetView;
    public CropView cropView;
    public RadioGroup proportionGroup;
    public PreviewFrameLayout previewFrame;
    public VirtualVideoView playerView;

    // ====== Callback ======
    public OnClickListener listener;

    // ====== Core State ======
    public int rotate;

    /**
     * Tag object of the media that holds the crop mode code read and written by
     * checkProportionRadio and applyCropMode; setupMedia creates it from the media path when the
     * media has none.
     */
    public VideoOb videoOb;
    /**
     * These three fields form a snapshot taken in setupPlayer before the media's clip is cleared;
     * the reset button restores flip, angle and crop mode from them.
     */
    public FlipType originalFlipType;
    public int originalShowAngle;
    public int originalCropMode;
    /**
     * Positive values near 1, 9/16, 16/9 or the media's own ratio map to mode codes in setupMedia,
     * and any other positive value maps to free mode; onAttach's default of -1 skips the mapping.
     */
    public float defaultCropAspect = 1f;

    /**
     * When false, the ratio row is hidden and applyCropMode keeps the aspect of the current
     * cropRect instead of the mode code's aspect.
     */
    public boolean showProportion = true;
    public boolean hideMirror;
    public boolean lockAngle;
    /**
     * When positive, applied last in applyCropMode, so it overrides whatever ratio the mode chose.
     */
    public float lockAspect;
    /**
     * -1 means unset; any other value makes setupMedia compute a clip with this aspect when the
     * media has no real clip.
     */
    public float mediaAspect;
    /**
     * Position passed to seekTo once the player is built; onCreateView raises it to at least 0.1.
     */
    public float seekPosition;
    /**
     * In cover mode playback never starts, and confirming saves a cropped image instead of editing
     * the scene.
     */
    public boolean isCover = false;
    /**
     * Only applyCropMode sets this true, after it has initialised the overlay; clickView ignores
     * taps while it is false, and every ratio change, rotation, mirror or reset clears it first.
     */
    public boolean cropReady;

    /**
     * Selection in display coordinates (after rotation and flip), used to seed
     * cropView.initialize; an empty rect makes applyCropMode start from the full bounds.
     */
    public RectF cropRect;
    /**
     * Display-space crop as it was on entry, copied again on each reset so edits to cropRect never
     * touch it.
     */
    public RectF originalCrop;
    /**
     * Overlay selection captured in onPause and put back in onResume.
     */
    public RectF savedCrop = null;

    /**
     * Preview ratio for the entry angle: width over height, with the sides swapped when the media
     * is rotated a quarter turn; reused on reset.
     */
    public double aspectRatio;
    /**
     * Set on cancel and on confirm so that onPause no longer hides the overlay once a result has
     * gone out.
     */
    public boolean confirmed = false;

    // ====== Player ======
    public VirtualVideo virtualVideo;
    /**
     * Copy of the argument scene; its first media is edited in place as mediaObject and is what
     * onSure hands back.
     */
    public Scene scene;
    public MediaObject mediaObject;
    /**
     * When true, neither onPlayerPrepared nor onResume makes the overlay visible.
     */
    public boolean hideCropView = false;

    // ====== Lifecycle ======
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        if (args != null) {
            // Each missing key takes a marker default: -1 for rotate and the three aspects means
            // "not given", and the seek defaults to 0.1.
            scene = ((Scene) args.getParcelable("intent_extra_scene")).copy();
            rotate = args.getInt("rotate", -1);
            defaultCropAspect = args.getFloat("param_default_crop_asp", -1f);
            showProportion = args.getBoolean("show_proportion", true);
            hideCropView = args.getBoolean("hide_crop_view", false);
            seekPosition = args.getFloat("extra_ext_progress", 0.1f);
            hideMirror = args.getBoolean("hide_mirror", false);
            isCover = args.getBoolean("PARAM_COVER", false);
            mediaAspect = args.getFloat("media_asp", -1f);
            lockAngle = args.getBoolean("lock_angle", false);
            lockAspect = args.getFloat("lock_asp", -1f);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_pad_crop, container, false);
        // Order matters: views are found in rootView, so it is inflated first;
        // bindProportionListeners sets proportionGroup, which initViews needs for the margins;
        // initViews assigns playerView and cropView, which setupPlayer uses.
        setupMedia();
        bindProportionListeners();
        initViews();
        setupPlayer();
        // Seeks below 0.1, such as 0 or a negative value, are raised to 0.1.
        if (seekPosition < 0.1f) seekPosition = 0.1f;
        playerView.seekTo(seekPosition);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // releasePlayer nulls both player fields, so whichever of onDestroyView and onDestroy runs
        // second finds nothing to release.
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        releasePlayer();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        if (cropView != null) {
            // Keeps the overlay selection so onResume can restore it after the pause.
            savedCrop = cropView.getCrop();
            // Before a result is delivered the overlay is hidden while paused; after cancel or
            // confirm it is left as is.
            if (!confirmed) cropView.setVisibility(View.INVISIBLE);
        }
        pauseAndShowPlay();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (savedCrop != null) {
            // A copy is used so that later changes to cropRect do not alter savedCrop, which stays
            // set and is restored on every later resume.
            RectF tmp = new RectF(savedCrop);
            cropRect = tmp;
            // The restored selection is used as the crop within the full media bounds.
            RectF bounds = isLandscapeRotate()
                    ? new RectF(0, 0, mediaObject.getHeight(), mediaObject.getWidth())
                    : new RectF(0, 0, mediaObject.getWidth(), mediaObject.getHeight());
            // Reinitialises the overlay with the saved selection.
            cropView.initialize(tmp, bounds, 0);
            if (!hideCropView) cropView.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }


    /**
     * 加载媒体并做基础初始化
     */
    private void setupMedia() {
        // Only the first media of the scene is edited.
        mediaObject = scene.getAllMedia().get(0);
        // Integer arithmetic snaps the angle down to a multiple of 90: 450 % 360 = 90 gives 90,
        // and 100 gives 100 / 90 = 1, times 90 = 90.
        mediaObject.setShowAngle(mediaObject.getAngle() % 360 / 90 * 90);
        mediaObject.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);

        videoOb = (VideoOb) mediaObject.getTag();
        if (videoOb == null) {
            videoOb = VideoOb.createVideoOb(mediaObject.getMediaPath());
            mediaObject.setTag(videoOb);
        }
        // Drops the media's animations so the preview shows the plain media.
        mediaObject.setAnimationList(null);

        RelativeLayout llRotateMirror = findView(R.id.llRotateMirror);
        if (hideMirror)
            llRotateMirror.setVisibility(View.GONE);

        if (!showProportion)
            findView(R.id.ivProportionLayout).setVisibility(View.GONE);

        // The default aspect is mapped only while the mode is free (1) or original (0) and the
        // media has no clip, or a clip within 1 px of the full internal size.
        if (defaultCropAspect > 0
                && (videoOb.getCropMode() == 1
                || videoOb.getCropMode() == 0)) {
            if (mediaObject.getClipRectF() == null || mediaObject.getClipRectF().isEmpty()
                    || (Math.abs(mediaObject.getClipRectF().width() - mediaObject.getWidthInternal()) < 1
                    && Math.abs(mediaObject.getClipRectF().height() - mediaObject.getHeightInternal()) < 1)) {
                // Each ratio is matched within 0.01, checked in this order; for example 0.5625
                // matches 9/16 and gives mode -2.
                if (Math.abs(defaultCropAspect - 1f) < 0.01f) {
                    videoOb.setCropMode(2);
                } else if (Math.abs(defaultCropAspect - 9f / 16) < 0.01f) {
                    videoOb.setCropMode(-2);
                } else if (Math.abs(defaultCropAspect - 16f / 9) < 0.01f) {
                    videoOb.setCropMode(-1);
                } else if (Math.abs(defaultCropAspect - (float) mediaObject.getWidth() / mediaObject.getHeight()) < 0.01f) {
                    videoOb.setCropMode(0);
                } else {
                    videoOb.setCropMode(1);
                    if (defaultCropAspect > 0) {
                        cropRect = new RectF();
                    }
                }
            }
        }

        // "No real clip" here means null, empty, or exactly the media's full width and height.
        if (mediaObject.getClipRectF() == null
                || mediaObject.getClipRectF().isEmpty()
                || (mediaObject.getClipRectF().width() == mediaObject.getWidth()
                && mediaObject.getClipRectF().height() == mediaObject.getHeight())) {

            if (-1 != mediaAspect) {
                cropRect = new RectF();
                Rect rect = new Rect();
                // fixClipRect writes its result into rect, which becomes the media's clip and is
                // later read back by setupPlayer.
                MiscUtils.fixClipRect(mediaAspect,
                        mediaObject.getWidth(), mediaObject.getHeight(), rect);
                mediaObject.setClipRectF(new RectF(rect));
            }
        } else {
            if (-1 != mediaAspect) {
                cropRect = new RectF();
            }
        }

    }

    /**
     * 初始化 VirtualVideo 及播放器
     */
    private void setupPlayer() {
        // A new VirtualVideo is made here and reused by every rebuildScene until releasePlayer
        // drops it.
        virtualVideo = new VirtualVideo();

        playerView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerCompletion() {
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                // Shows the preview error dialog; returning true reports the error as handled.
                showErrorResDialog(R.string.preview_error);
                return true;
            }

            @Override
            public void onPlayerPrepared() {
                // On each prepare the loading dialog is closed, the overlay is shown unless
                // hidden, and resetCropProportion applies the stored mode.
                SysAlertDialog.cancelLoadingDialog();
                if (!hideCropView) {
                    cropView.setVisibility(View.VISIBLE);
                    cropView.setUnAbleBorder();
                }
                resetCropProportion();
            }

            @Override
            public void onGetCurrentPosition(float pos) {
            }
        });

        int w = mediaObject.getWidth();
        int h = mediaObject.getHeight();

        // Maps the source clip into rotated display space. At 90 degrees with w = 1920, clip
        // (100,200,600,700) becomes left 200, top 1920-600 = 1320, so (200,1320,700,1820); onSure
        // maps it back.
        if (mediaObject.getShowAngle() != 0) {
            RectF tmp = mediaObject.getClipRectF();
            RectF t1 = new RectF();
            if (mediaObject.getShowAngle() == 90) {
                float left = tmp.top;
                float top = w - tmp.right;
                t1.set(left, top, left + tmp.height(), top + tmp.width());
            } else if (mediaObject.getShowAngle() == 180) {
                float left = w - tmp.right;
                float top = h - tmp.bottom;
                t1.set(left, top, left + tmp.width(), top + tmp.height());
            } else if (mediaObject.getShowAngle() == 270) {
                // At 270 degrees, left comes from h minus the clip bottom and top from the clip
                // left, with width and height swapped as at 90.
                float left = h - tmp.bottom;
                float top = tmp.left;
                t1.set(left, top, left + tmp.height(), top + tmp.width());
            } else {
                t1.set(tmp);
            }
            cropRect = new RectF(t1);
        } else {
            cropRect = new RectF(mediaObject.getClipRectF());
        }

        FlipType flip = mediaObject.getFlipType();
        // A vertical flip mirrors the rows about h; top and bottom are swapped while mirroring so
        // top stays above bottom. For example, with h = 1080, rows 100..300 become 780..980.
        if (flip == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL
                || flip == FlipType.FLIP_TYPE_VERTICAL) {
            float t = cropRect.bottom;
            float b = cropRect.top;
            cropRect.top = h - t;
            cropRect.bottom = h - b;
        }
        // A horizontal flip mirrors the columns about w in the same way.
        if (flip == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL
                || flip == FlipType.FLIP_TYPE_HORIZONTAL) {
            float l = cropRect.left;
            float r = cropRect.right;

            cropRect.left = w - r;
            cropRect.right = w - l;
        }

        // Snapshot for reset; the reset button starts disabled until something changes.
        originalCrop = new RectF(cropRect);
        setResetClickable(false);
        originalShowAngle = mediaObject.getShowAngle();
        originalCropMode = videoOb.getCropMode();
        originalFlipType = mediaObject.getFlipType();

        // The clip and show rects are cleared so the player renders the whole frame under the
        // overlay; onSure writes the clip back.
        mediaObject.setClipRectF(null);
        mediaObject.setShowRectF(null);
        // A rotate argument other than -1 replaces the media's angle after the snapshot, so reset
        // returns to the entry angle.
        if (rotate != -1) mediaObject.setShowAngle(rotate);

        rebuildScene();
        // Repeating playback keeps the preview looping while the user adjusts the crop.
        playerView.setAutoRepeat(true);
    }

    /**
     * 绑定比例选择按钮
     */
    private void bindProportionListeners() {
        // Each button below maps to one mode code: free 1, original 0, 1:1 2, 16:9 -1, 9:16 -2,
        // 4:3 3, 3:4 4, 6:7 5, 4:5 6.
        proportionGroup = findView(R.id.rgCropProportionLine);

        findView(R.id.rbCropFree).setOnClickListener(view -> selectFreeCrop(view));
        findView(R.id.rbCropOriginal).setOnClickListener(view -> selectOriginalCrop(view));
        findView(R.id.rbProportion1x1).setOnClickListener(view -> selectProportion1x1(view));
        findView(R.id.rbProportion169).setOnClickListener(view -> selectProportion169(view));
        findView(R.id.rbProportion916).setOnClickListener(view -> selectProportion916(view));
        findView(R.id.rbProportion43).setOnClickListener(view -> selectProportion43(view));
        findView(R.id.rbProportion34).setOnClickListener(view -> selectProportion34(view));
        findView(R.id.rbProportion67).setOnClickListener(view -> selectProportion67(view));
        findView(R.id.rbProportion45).setOnClickListener(view -> selectProportion45(view));
    }

    /**
     * 初始化其余 View 的点击与交互
     */
    private void initViews() {
        ((TextView) findView(R.id.tvTitle)).setText(getResources().getString(R.string.vemultitrack_cancel));
        // The title view is relabelled as a cancel action and acts as one.
        findView(R.id.tvTitle).setOnClickListener(view -> onCancelClick(view));
        findView(R.id.btnSure).setOnClickListener(view -> onSureClick(view));

        playerView = findView(R.id.vvMediaPlayer);
        cropView = findView(R.id.cvVideoCrop);
        resetView = findView(R.id.tvResetAll);
        previewFrame = findView(R.id.rlVideoCropFramePreview);
        // Draws the overlay on a hardware layer.
        cropView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        cropView.setICropListener(new CropView.ICropListener() {
            @Override
            public void onMove() {
                // Enables reset once a drag leaves a selection whose size differs from the media's
                // width and height; only reset and setupPlayer disable it again.
                if (!resetView.isClickable()) {
                    RectF cropLight = cropView.getCrop();
                    if (cropLight.width() != mediaObject.getWidth()
                            || cropLight.height() != mediaObject.getHeight()) {
                        setResetClickable(true);
                    }
                }
            }

            @Override
            public void onPlayState() {
                // Tapping inside the overlay toggles playback, then clears the overlay's state.
                if (playerView.isPlaying()) {
                    pauseAndShowPlay();
                } else {
                    startPlayer();
                }
                cropView.clear();
            }
        });

        // For a quarter-turn rotation the sides are swapped; for example, 1920x1080 media at 90
        // degrees gives 1080/1920 = 0.5625.
        if (isLandscapeRotate()) {
            aspectRatio = mediaObject.getHeight() / (double) mediaObject.getWidth();
        } else {
            aspectRatio = mediaObject.getWidth() / (double) mediaObject.getHeight();
        }

        previewFrame.setAspectRatio(aspectRatio);

        previewFrame.setOnClickListener(v -> togglePlayback(v));

        setupProportionMargins();
    }

    /**
     * 根据按钮宽度均匀设置 RadioButton 左边距
     */
    private void setupProportionMargins() {
        // measure(0,0) passes UNSPECIFIED specs, so the free button reports its natural width,
        // which stands in for every button.
        findView(R.id.rbCropFree).measure(0, 0);
        int width = findView(R.id.rbCropFree).getMeasuredWidth();
        int width2 = CoreUtils.dip2px(getContext(), 6f);
        // The gap is computed for nine buttons, matching the nine bound above, with 6 dp at each
        // end.
        int margin = Utils.calculateGridGap(9, width, width2, width2);

        int count = proportionGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = proportionGroup.getChildAt(i);
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) child.getLayoutParams();
            // Every child of the group gets the same left margin.
            layoutParams.setMargins(margin, 0, 0, 0);
            child.setLayoutParams(layoutParams);
        }
    }

    // ====== Click handlers ======
    private void selectProportion67(View view) {
        // Each ratio handler follows the same steps: clear all selections, mark its own button,
        // empty cropRect so applyCropMode restarts from the full bounds, then apply its code. Here
        // 6:7 uses code 5, which becomes applyAspect(1, 7/6).
        clearProportionSelection();
        findView(R.id.rbProportion67).setSelected(true);
        cropReady = false;
        cropRect.setEmpty();
        applyCropMode(5);
    }

    private void selectProportion45(View view) {
        clearProportionSelection();
        findView(R.id.rbProportion45).setSelected(true);
        cropReady = false;
        cropRect.setEmpty();
        applyCropMode(6);
    }

    private void selectFreeCrop(View view) {
        clearProportionSelection();
        findView(R.id.rbCropFree).setSelected(true);
        cropReady = false;
        cropRect.setEmpty();
        applyCropMode(1);
        // Free and 1:1 enable reset at once; the other ratios leave that to onMove.
        setResetClickable(true);
    }

    private void selectOriginalCrop(View view) {
        clearProportionSelection();
        findView(R.id.rbCropOriginal).setSelected(true);
        cropReady = false;
        cropRect.setEmpty();
        applyCropMode(0);
    }

    private void selectProportion1x1(View view) {
        clearProportionSelection();
        findView(R.id.rbProportion1x1).setSelected(true);
        cropReady = false;
        cropRect.setEmpty();
        applyCropMode(2);
        setResetClickable(true);
    }

    private void selectProportion169(View view) {
        clearProportionSelection();
        findView(R.id.rbProportion169).setSelected(true);
        cropReady = false;
        cropRect.setEmpty();
        applyCropMode(-1);
    }

    private void selectProportion916(View view) {
        clearProportionSelection();
        findView(R.id.rbProportion916).setSelected(true);
        cropReady = false;
        cropRect.setEmpty();
        applyCropMode(-2);
    }

    private void selectProportion43(View view) {
        clearProportionSelection();
        findView(R.id.rbProportion43).setSelected(true);
        cropReady = false;
        cropRect.setEmpty();
        applyCropMode(3);
    }

    private void selectProportion34(View view) {
        clearProportionSelection();
        findView(R.id.rbProportion34).setSelected(true);
        cropReady = false;
        cropRect.setEmpty();
        applyCropMode(4);
    }

    public final void onCancelClick(View v) {
        // Cancel reports null for both the scene and the path.
        cropReady = false;
        confirmed = true;

        if (listener != null)
            listener.onCropResult(null, null);
    }

    public final void onSureClick(View v) {
        onSure();
    }

    private void togglePlayback(View v) {
        if (playerView.isPlaying()) {
            pauseAndShowPlay();
        } else {
            startPlayer();
        }
    }


    /**
     * 清除 CropView 上的播放状态图标
     */
    public final void clearCropBitmap() {
        // Removes the play/pause icon drawn on the overlay.
        cropView.setStatebmp(null);
    }

    /**
     * 处理重置、旋转与镜像按钮点击
     */
    public void clickView(@NonNull View view) {
        int id = view.getId();
        // Taps are dropped until applyCropMode has run, for example while a rebuilt player is
        // still preparing.
        if (!cropReady) {
            return;
        }
        pauseAndShowPlay();
        if (id == R.id.tvResetAll) {
            cropReady = false;
            // Restores the snapshot. Because cropRect is non-empty, applyCropMode re-seeds the
            // overlay with the original selection rather than the full bounds.
            cropRect = new RectF(originalCrop);
            mediaObject.setShowAngle(originalShowAngle);
            mediaObject.setFlipType(originalFlipType);
            applyCropMode(originalCropMode);
            mediaObject.setShowRectF(null);
            mediaObject.setClipRectF(null);
            // The preview ratio is reset to the entry ratio, since rotation may have changed it.
            previewFrame.setAspectRatio(aspectRatio);
            setResetClickable(false);
            rebuildScene();
            startPlayer();
        } else if (id == R.id.ivRotate) {
            // With lockAngle set, rotation only shows a toast.
            if (lockAngle) {
                showToast2(getString(R.string.locking_angle_prompt));
            } else {
                cropReady = false;
                // A quarter turn clockwise, followed by a rebuild so the player shows the new
                // angle.
                rotateMedia(false);
                rebuildScene();
                startPlayer();
                setResetClickable(true);
            }
        } else if (id == R.id.ivMirrorUpdown) {
            cropReady = false;
            // mirrorMedia rebuilds and restarts playback itself.
            mirrorMedia(true);
            setResetClickable(true);
        } else if (id == R.id.ivMirrorLeftright) {
            cropReady = false;
            mirrorMedia(false);
            setResetClickable(true);
        }
    }

    /**
     * 取消所有比例按钮的选中状态
     */
    public final void clearProportionSelection() {
        // Clears the selected state of all nine buttons before a handler marks one.
        findView(R.id.rbCropFree).setSelected(false);
        findView(R.id.rbCropOriginal).setSelected(false);
        findView(R.id.rbProportion1x1).setSelected(false);
        findView(R.id.rbProportion169).setSelected(false);
        findView(R.id.rbProportion916).setSelected(false);
        findView(R.id.rbProportion43).setSelected(false);
        findView(R.id.rbProportion34).setSelected(false);
        findView(R.id.rbProportion67).setSelected(false);
        findView(R.id.rbProportion45).setSelected(false);
    }

    // ====== Core actions ======

    /**
     * 保存封面裁剪并返回
     */
    public final void saveCroppedCover(String mediaPath, RectF cropLight) {
        // Reads the same first media of the scene as the mediaObject field.
        MediaObject mediaObject = scene.getAllMedia().get(0);
        // The image is decoded against the media's width and height, and the crop coordinates are
        // used directly as bitmap pixels.
        Bitmap bitmap = BitmapUtil.decodeSampledBitmap(getContext(), mediaPath, mediaObject.getWidth(), mediaObject.getHeight());
        if (bitmap != null) {
            // Coordinates are truncated to int: left 10.7 becomes 10, and width 99.9 becomes 99.
            Bitmap clipmap = Bitmap.createBitmap(bitmap, (int) cropLight.left, (int) cropLight.top, (int) cropLight.width(), (int) cropLight.height());
            // Saves to the gallery first; if no Uri comes back, the crop is written as a PNG at
            // quality 100 to a temp path named with a UUID.
            Uri uri = BitmapUtil.saveBitmapToGallery(getContext(), clipmap);
            if (uri == null) {
                mediaPath = PathUtils.getTempPath("cover_" + Utils.generateUuid() + ".png");
                try {
                    BitmapUtils.saveBitmapToFile(clipmap, true, 100, mediaPath);
                    uri = Uri.parse(mediaPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Cover results carry only the path. When decoding gives null, no callback is made.
            if (null != listener)
                listener.onCropResult(null, uri != null ? uri.toString() : null);
            // Both bitmaps are recycled after the callback, so the listener must not keep them.
            bitmap.recycle();
            clipmap.recycle();
        }
    }

    /**
     * 暂停并显示播放提示
     */
    private void pauseAndShowPlay() {
        // The play icon is shown whether or not the player was running.
        if (playerView != null && playerView.isPlaying()) {
            playerView.pause();
        }
        cropView.setStatebmp(BitmapFactory.decodeResource(getResources(), R.drawable.btn_play));
    }


    /**
     * 启动播放
     */
    private void startPlayer() {
        // Cover mode never starts playback.
        if (isCover)
            return;
        playerView.start();
        cropView.setStatebmp(BitmapFactory.decodeResource(getResources(), R.drawable.btn_pause));
        // The pause icon is cleared after 500 ms.
        cropView.postDelayed(() -> clearCropBitmap(), 500);
    }


    /**
     * Builds cover mode: the ratio row is hidden, and rotate is left at -1, so the media keeps its
     * angle.
     */
    public static CropFragment newInstanceForCover(Scene scene, boolean hideMirror,Boolean isCover, float lockAsp) {
        CropFragment fragment = new CropFragment();
        Bundle b = new Bundle();
        b.putParcelable("intent_extra_scene", scene);
        b.putBoolean("hide_mirror", hideMirror);
        b.putBoolean("PARAM_COVER", isCover);
        b.putFloat("lock_asp", lockAsp);
        b.putBoolean("show_proportion", false);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Builds a plain crop screen with a forced angle; lockAngle blocks the rotate button.
     */
    public static CropFragment newInstanceWithRotate(Scene scene, boolean lockAngle, int rotate) {
        CropFragment fragment = new CropFragment();
        Bundle b = new Bundle();
        b.putInt("rotate", rotate);
        b.putParcelable("intent_extra_scene", scene);
        b.putBoolean("lock_angle", lockAngle);
        fragment.setArguments(b);
        return fragment;
    }


    /**
     * 旋转媒体
     */
    private void rotateMedia(boolean halfTurn) {
        if (mediaObject == null) {
            return;
        }
        // The media's clip and show rects are cleared, and the cover image is shown until
        // resetCropProportion fades it out after the rebuild.
        int angle = mediaObject.getShowAngle();
        mediaObject.setShowRectF(null);
        mediaObject.setClipRectF(null);
        findView(R.id.ivVideoCover).setVisibility(View.VISIBLE);

        // A half turn adds 180 with no modulo; clickView only asks for quarter turns.
        if (halfTurn) {
            angle += 180;
            mediaObject.setShowAngle(angle);
        } else {
            cropView.setVisibility(View.INVISIBLE);
            // A quarter turn cycles 0, 90, 180, 270 and back to 0.
            angle = (angle + 90) % 360;
            mediaObject.setShowAngle(angle);
            // Keeps the current overlay selection as the seed for the next applyCropMode, and
            // hides the overlay meanwhile.
            cropRect = cropView.getCrop();
        }

        // Updates the preview ratio to match the new orientation.
        if (isLandscapeRotate()) {
            previewFrame.setAspectRatio(mediaObject.getHeight() / (double) mediaObject.getWidth());
        } else {
            previewFrame.setAspectRatio(mediaObject.getWidth() / (double) mediaObject.getHeight());
        }

    }


    /**
     * 同步比例选项并应用裁剪模式，淡出封面
     */
    private void resetCropProportion() {
        // Syncs the radio group to the stored mode, applies that mode, then fades the cover image.
        checkProportionRadio();
        applyCropMode(videoOb.getCropMode());

        View viewCover = findView(R.id.ivVideoCover);
        viewCover.startAnimation(
                AnimationUtils.loadAnimation(getContext(), com.dalrivio.camera.R.anim.alpha_out)
        );
        viewCover.setVisibility(View.GONE);
    }


    private void releasePlayer() {
        // Stops and cleans up the view, then nulls the fields so later calls skip this block.
        if (playerView != null) {
            playerView.stop();
            playerView.cleanUp();
            playerView = null;
        }
        if (virtualVideo != null) {
            virtualVideo.reset();
            virtualVideo = null;
        }
    }

    /**
     * 重建 VirtualVideo Scene
     */
    private void rebuildScene() {
        // Resets both the view and the engine, then builds a fresh scene holding only mediaObject,
        // so angle and flip changes take effect; a build failure is only printed, and the preview
        // is not updated.
        playerView.reset();
        virtualVideo.reset();
        Scene sc = VirtualVideo.createScene();
        sc.addMedia(mediaObject);
        virtualVideo.addScene(sc);
        try {
            virtualVideo.build(playerView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据当前裁剪模式设置RadioGroup选中项
     */
    private void checkProportionRadio() {
        // Codes with no branch here, including 0, 5 and 6, fall through and check the free button.
        if (videoOb.getCropMode() == 1) {
            proportionGroup.check(R.id.rbCropFree);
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
        } else if (videoOb.getCropMode() == 7) {
            proportionGroup.check(R.id.rbProportion1851);
        } else if (videoOb.getCropMode() == 10) {
            proportionGroup.check(R.id.rbProportion2351);
        } else if (videoOb.getCropMode() == 14) {
            proportionGroup.check(R.id.rbProportion58);
        } else if (videoOb.getCropMode() == 8) {
            proportionGroup.check(R.id.rbProportion21);
        } else
            proportionGroup.check(R.id.rbCropFree);
    }


    /**
     * 设置“重置”按钮可点状态
     */
    private void setResetClickable(boolean clickable) {
        // Clickability of the reset view is the flag that onMove tests.
        if (clickable) {
            resetView.setClickable(true);
        } else {
            resetView.setClickable(false);
        }
    }


    /**
     * 镜像媒体
     */
    private void mirrorMedia(boolean isUpDown) {
        // Toggles the requested axis of the media's flip, then rebuilds and restarts the preview.
        if (isUpDown) {
            mediaObject.setFlipType(Utils.toggleFlipVertical(mediaObject));
        } else {
            mediaObject.setFlipType(Utils.toggleFlipHorizontal(mediaObject));
        }
        rebuildScene();
        startPlayer();
    }


    /**
     * 将当前 CropView 的选区作为最终结果回调
     */
    private void onSure() {
        // Reads the final selection in display coordinates.
        pauseAndShowPlay();
        RectF crop = cropView.getCrop();

        // Cover mode saves an image and leaves the scene untouched.
        if (isCover) {
            String path = ((scene.getAllMedia().get(0).getMediaPath()));
            saveCroppedCover(path, crop);
            return;
        }

        int w = mediaObject.getWidth();
        int h = mediaObject.getHeight();
        RectF template;

        // Inverse of setupPlayer's mapping: at 90 degrees with w = 1920, crop (200,1320,700,1820)
        // gives left 1920-1820 = 100, top 200, so (100,200,600,700).
        int angle = mediaObject.getShowAngle();
        if (angle == 90) {
            float left = w - crop.bottom;
            float top = crop.left;
            template = new RectF(left, top, left + crop.height(), top + crop.width());
        } else if (angle == 180) {
            float left = w - crop.right;
            float top = h - crop.bottom;
            template = new RectF(left, top, left + crop.width(), top + crop.height());
        } else if (angle == 270) {
            float left = crop.top;
            float top = h - crop.right;
            template = new RectF(left, top, left + crop.height(), top + crop.width());
        } else {
            template = new RectF(crop.left, crop.top, crop.right, crop.bottom);
        }

        // Mirroring is its own inverse, so the same flips are applied again.
        FlipType flip = mediaObject.getFlipType();
        if (flip == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL
                || flip == FlipType.FLIP_TYPE_VERTICAL) {
            float t = template.bottom;
            float b = template.top;
            template.top = h - t;
            template.bottom = h - b;
        }
        if (flip == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL
                || flip == FlipType.FLIP_TYPE_HORIZONTAL) {
            float l = template.left;
            float r = template.right;
            template.left = w - r;
            template.right = w - l;
        }

        // The source-space crop becomes the media's clip, and the scene is handed back.
        mediaObject.setClipRectF(template);
        mediaObject.setShowRectF(null);
        if (listener != null)
            listener.onCropResult(scene, null);

        // Marks the result as delivered so onPause leaves the overlay visible.
        confirmed = true;
    }

    /**
     * 应用指定的裁剪比例
     *
     * @param scaleValue 裁剪模式
     */
    private void applyCropMode(int scaleValue) {
        // The bounds are the media size, with the sides swapped for a quarter-turn rotation.
        RectF bounds;
        if (isLandscapeRotate()) {
            bounds = new RectF(0, 0, mediaObject.getHeight(), mediaObject.getWidth());
        } else {
            bounds = new RectF(0, 0, mediaObject.getWidth(), mediaObject.getHeight());
        }

        // The code is stored first, so videoOb always records the last mode applied.
        videoOb.setCropMode(scaleValue);

        // An empty selection, as set by every ratio handler, starts from the full bounds.
        if (cropRect.isEmpty()) {
            cropRect = new RectF(bounds);
        }
        cropView.initialize(cropRect, bounds, 0);
        // From here clickView accepts taps.
        cropReady = true;

        if (showProportion) {
            // The second argument is height over width: 16:9 (code -1) passes 9/16, and original
            // (code 0) on 1920x1080 bounds passes 1080/1920 = 0.5625.
            if (scaleValue == 2) {
                cropView.applySquareAspect();
            } else if (scaleValue == 0) {
                cropView.applyAspect(1f, 1 / (bounds.width() / bounds.height()));
            } else if (scaleValue == -1) {
                cropView.applyAspect(1f, 9f / 16);
            } else if (scaleValue == -2) {
                cropView.applyAspect(1f, 16f / 9);
            } else if (scaleValue == 3) {
                cropView.applyAspect(1f, 0.75f);
            } else if (scaleValue == 4) {
                cropView.applyAspect(1f, 1.3333334f);
            } else if (scaleValue == 5) {
                cropView.applyAspect(1f, 7f / 6);
            } else if (scaleValue == 6) {
                cropView.applyAspect(1f, 5f / 4);
            } else if (scaleValue == 8) {
                cropView.applyAspect(1f, 1.f / 2);
            } else if (scaleValue == 7) {
                cropView.applyAspect(1f, 0.5405405f);
            } else if (scaleValue == 10) {
                cropView.applyAspect(1f, 0.42553192f);
            } else if (scaleValue == 14) {
                cropView.applyAspect(1f, 8f / 5);
            } else {
                cropView.applyFreeAspect();
            }
        } else {
            // Without the ratio row, the overlay keeps the current selection's ratio (800x600
            // gives 0.75) and allows the selection to be moved.
            cropView.applyAspect(1f, 1 / (cropRect.width() / cropRect.height()));
            cropView.setCanMove(true);
        }

        // A locked aspect is applied after the mode, so it takes precedence.
        if (lockAspect > 0)
            cropView.applyAspect(lockAspect, 1);
    }

    /**
     * 是否横屏旋转状态
     *
     * @return true: 横屏旋转
     */
    private boolean isLandscapeRotate() {
        // Decides whether width and height are swapped everywhere bounds or ratios are computed.
        return mediaObject.checkIsLandRotate();
    }

    /**
     * 按默认裁剪比创建
     *
     * @param defaultCropAspect 默认裁剪比
     */
    public static CropFragment newInstanceWithDefaults(Scene scene, float defaultCropAspect, float seek, boolean lockAngle, int rotate) {
        // Passes a default aspect and a seek position; keys not set here take the defaults from
        // onAttach.
        CropFragment fragment = new CropFragment();
        Bundle b = new Bundle();
        b.putParcelable("intent_extra_scene", scene);
        b.putFloat("param_default_crop_asp", defaultCropAspect);
        b.putInt("rotate", rotate);
        b.putBoolean("lock_angle", lockAngle);
        b.putFloat("extra_ext_progress", seek);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * 设置结果回调
     */
    public void setOnClickListener(OnClickListener listener) {
        // The listener receives every result: cancel, confirm and cover save.
        this.listener = listener;
    }

    /**
     * 裁剪结果回调接口
     */
    public interface OnClickListener {
        /**
         * @param scene 裁剪结果场景
         * @param path  截取封面返回路径
         */
        void onCropResult(Scene scene, String path);
    }


}
