/*
 * Lets the user crop, rotate and mirror the first media of a Scene passed in the intent, with a
 * live preview behind a CropView overlay. onCreate reads the scene and aspect extras and may set a
 * crop mode or a preset clip. Then bindViews sizes the preview, and setupPlayback turns the stored
 * clip into display coordinates, clears the clip on the media so the whole frame plays, and builds
 * the player. Each time the player is prepared, resetCrop sets up the overlay again. onSure maps
 * the overlay rectangle back to unrotated media coordinates and returns the scene with RESULT_OK,
 * while back returns RESULT_CANCELED; both return the playback position under
 * "extra_ext_progress".
 */
package com.dalrivio.lite.demo.ae;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvaza.PlayerControl;
import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.lite.R;
import com.dalrivio.lite.base.LiteBaseActivity;
import com.pelvovik.ui.crop.CropView;
import com.dalrivio.publik.model.VideoOb;
import com.pelvovik.utils.SysAlertDialog;
import com.dalrivio.publik.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AECropRotateMirrorActivity extends LiteBaseActivity {

    private static final String PARAM_HIDE_MIRROR = "hide_mirror";

    /**
     * 显示比例选择页面
     */
    public static final String SHOW_ASPECT = "show_proportion";

    /**
     * 获取剪切界面传给上级的被编辑的数据
     */
    public static final String INTENT_EXTRA_SCENE = "intent_extra_scene";

    /**
     * 当前面的视频 不是按照16至9 一进来就是一个默认的剪切
     */
    public static final String PARAM_DEFAULT_CROP_ASP = "param_default_crop_asp";

    /**
     * Always 0. It is set only in the constructor.
     */
    public final int initialProgress;
    public VideoOb videoOb;
    public MediaObject media;
    public Scene scene;
    public CropView cropView;
    public VirtualVideoView playerView;
    public PreviewFrameLayout previewFrame;
    public TextView resetText;
    public VirtualVideo virtualVideo;
    /**
     * Crop rectangle in display coordinates, which means the frame after rotation. An empty
     * rectangle means the full frame.
     */
    public RectF cropRect;
    /**
     * Copy of the first cropRect computed in setupPlayback. "Reset all" restores it.
     */
    public RectF originalCropRect;
    /**
     * Crop mode read in setupPlayback. resetCrop applies it each time the player is prepared.
     * savedCropMode holds the same value and is used by "reset all".
     */
    public int initialCropMode;
    /**
     * Set to false in the constructor and not changed in this file. Because of that, applyCropMode
     * keeps the aspect of cropRect itself.
     */
    public boolean cropModeEnabled;
    public Runnable showCropRunnable;
    /**
     * True once applyCropMode has set up the overlay. clickView ignores every button except cancel
     * while it is false.
     */
    public boolean cropEditing;
    public int savedAngle;
    public int savedCropMode;
    public FlipType savedFlipType;
    public float cropAspect;
    public AnimationObject animationObject;
    /**
     * Aspect from the "media_asp" extra, or -1 when the extra is absent. When it is positive,
     * rotateMedia refits the crop to it.
     */
    public float mediaAspect;
    public float defaultCropAspect;
    /**
     * Copy taken before any edits. onSure reads its show rectangle.
     */
    public MediaObject originalMedia;

    public AECropRotateMirrorActivity() {
        cropModeEnabled = false;
        mediaAspect = -1;
        defaultCropAspect = 1;
        initialProgress = 0;
        // Posted on previewFrame after the player is prepared, so the overlay is shown and
        // refreshed only after playback has been rebuilt.
        showCropRunnable = new Runnable() {
            public void run() {
                cropView.setVisibility(View.VISIBLE);
                cropView.refreshCrop();
            }
        };
    }

    /**
     * mediaRect is the frame in display orientation, so width and height swap when
     * checkIsLandRotate reports true. An empty cropRect becomes the full frame. applyAspect
     * receives height over width, so for 16:9 the call is applyAspect(1, 9/16). For example, with
     * the flag false, a 1920x1080 cropRect is locked to 1 : 0.5625 and stays movable.
     */
    private void applyCropMode(int mode) {
        final RectF mediaRect = isLandscapeRotated()
                ? new RectF(0, 0, media.getHeight(), media.getWidth())
                : new RectF(0, 0, media.getWidth(), media.getHeight());
        if (cropRect.isEmpty()) {
            cropRect = new RectF(mediaRect);
        }
        // Marks the crop as ready. From here on, clickView acts on the edit buttons.
        cropView.initialize(cropRect, mediaRect, 0);
        cropEditing = true;
        if (cropModeEnabled) {
            videoOb.setCropMode(mode);
            cropView.setTipText(getText(R.string.veliteuisdk_preview_crop).toString());
            if (mode == 2) {
                cropView.applySquareAspect();
            } else if (mode == 0) {
                cropView.applyAspect(1f, 1f / (mediaRect.width() / mediaRect.height()));
            } else if (mode == -1) {
                // 16:9
                cropView.applyAspect(1f, 9f / 16f);
            } else if (mode == -2) {
                // 9:16
                cropView.applyAspect(1f, 16f / 9f);
            } else if (mode == 3) {
                // 4:3
                cropView.applyAspect(1f, 3f / 4f);
            } else if (mode == 4) {
                // 3:4
                cropView.applyAspect(1f, 4f / 3f);
            } else {
                cropView.applyFreeAspect();
            }
            return;
        }
        cropView.applyAspect(1f, 1f / (cropRect.width() / cropRect.height()));
        cropView.setCanMove(true);
    }

    private boolean isLandscapeRotated() {
        return media.checkIsLandRotate();
    }

    public PlayerControl.OnInfoListener infoListener = new PlayerControl.OnInfoListener() {
        public boolean onInfo(int type, int value, Object obj) {
            return false;
        }
    };

    /**
     * Needs bindViews to have run first, because it uses playerView, previewFrame and resetText.
     */
    private void setupPlayback() {
        virtualVideo = new VirtualVideo();
        playerView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            public void onPlayerCompletion() {
                pausePlayback();
                seekPlayer(0);
            }

            public boolean onPlayerError(int err, int errorCode) {
                showMessage(R.string.veliteuisdk_preview_error);
                return true;
            }

            public void onGetCurrentPosition(float currentPosition) {
            }

            // Any pending show is cancelled and the crop is reset before the overlay is shown
            // again. posting with 0 delay runs the show on a later pass of the message loop, after
            // the rebuild.
            public void onPlayerPrepared() {
                SysAlertDialog.cancelLoadingDialog();
                previewFrame.removeCallbacks(showCropRunnable);
                resetCrop();
                previewFrame.postDelayed(showCropRunnable, 0);
            }
        });
        // The stored clip is in unrotated media coordinates and is turned into display coordinates
        // for the overlay. Example at 90° with width 1920: the clip (0,0,960,1080) becomes
        // (0,960,1080,1920). onSure does the reverse.
        RectF rect = media.getClipRectF();
        if (media.getShowAngle() != 0) {
            int width = media.getWidth();
            int height = media.getHeight();
            RectF rectF = new RectF();
            if (media.getShowAngle() == 90) {
                rectF.set(rect.top, width - rect.right, rect.top + rect.height(), width - rect.right + rect.width());
            } else if (media.getShowAngle() == 180) {
                rectF.set(width - rect.right, height - rect.bottom, width - rect.right + rect.width(), height - rect.bottom + rect.height());
            } else if (media.getShowAngle() == 270) {
                rectF.set(height - rect.bottom, rect.left, height - rect.bottom + rect.height(), rect.left + rect.width());
            } else {
                rectF.set(rect);
            }
            cropRect = new RectF(rectF);
        } else {
            cropRect = new RectF(rect);
        }
        // The rotation, crop mode and flip are saved here so "reset all" can restore them.
        originalCropRect = new RectF(cropRect);
        setResetSelected(false);
        savedAngle = media.getShowAngle();
        savedCropMode = videoOb.getCropMode();
        initialCropMode = videoOb.getCropMode();
        savedFlipType = media.getFlipType();

        // Clearing both rectangles makes the preview play the whole frame under the overlay. The
        // clip is written back only in onSure.
        media.setClipRectF(null);
        media.setShowRectF(null);
        rebuildScene();
        // Playback resumes at the position the caller passed under the same extra key that this
        // activity returns.
        playerView.seekTo(getIntent().getFloatExtra("extra_ext_progress", 0));
        playerView.setAutoRepeat(true);
        playerView.setOnInfoListener(infoListener);
    }


    private void bindViews() {

        playerView = (VirtualVideoView) getViewById(R.id.vvMediaPlayer);

        cropView = (CropView) getViewById(R.id.cvVideoCrop);
        previewFrame = (PreviewFrameLayout) getViewById(R.id.rlVideoCropFramePreview);
        resetText = (TextView) getViewById(com.dalrivio.publik.R.id.tv_resets);
        // The overlay is drawn on a hardware layer above the video view.
        cropView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        cropView.setICropListener(new CropView.ICropListener() {
            public void onMove() {
                setResetSelected(true);
            }

            public void onPlayState() {
                if (playerView.isPlaying()) {
                    pausePlayback();
                } else {
                    updateControls();
                }
            }
        });
        // The preview aspect follows display orientation. "Reset all" also restores this value.
        if (isLandscapeRotated()) {
            cropAspect = (float) media.getHeight() / (float) media.getWidth();
        } else {
            cropAspect = (float) media.getWidth() / (float) media.getHeight();
        }
        applyAspectRatio(cropAspect);
        playerView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (playerView.isPlaying()) {
                    pausePlayback();
                } else {
                    updateControls();
                }
            }
        });

    }// end bindViews()

    /**
     * 调整剪切比例
     */
    public static void startEdit(Context context, Scene scene,
                                 float mediaAspect, boolean hideMirror, int requestCode) {
        // Shows the AE replace option, passes the edit title as the page title, and never shows
        // the aspect selection.
        launchForResult(context, scene, mediaAspect, hideMirror, true,
                requestCode, context.getString(R.string.veliteuisdk_edit));
    }

    /**
     * context must be an Activity because of the cast used to start for a result. The scene goes
     * through the intent as a Parcelable.
     */
    public static void launchForResult(Context context, Scene scene,
                                       float mediaAspect, boolean hideMirror, boolean showAeReplace,
                                       int requestCode, String title) {
        Intent intent = new Intent();
        intent.setClass(context, AECropRotateMirrorActivity.class);
        intent.putExtra(INTENT_EXTRA_SCENE, scene);
        intent.putExtra(SHOW_ASPECT, false);
        intent.putExtra("param_show_ae_replace", showAeReplace);
        intent.putExtra("title", title);
        intent.putExtra("media_asp", mediaAspect);
        intent.putExtra(PARAM_HIDE_MIRROR, hideMirror);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * toSeek is in milliseconds and is converted with MiscUtils.ms2s before seeking.
     */
    private void seekPlayer(int toSeek) {
        playerView.seekTo(MiscUtils.ms2s(toSeek));
    }

    /**
     * onlyOne adds 180° and false adds 90°, and neither result is wrapped to 360 here. Pending
     * shows are cancelled and, for a quarter turn, the overlay is hidden until the next prepare
     * shows it. The crop is refit to mediaAspect when that is positive. Otherwise it is emptied so
     * applyCropMode falls back to the full rotated frame.
     */
    private void rotateMedia(boolean onlyOne) {
        if (media == null) {
            return;
        }
        int newAngle = media.getShowAngle();
        media.setShowRectF(null);
        media.setClipRect(null);
        previewFrame.removeCallbacks(showCropRunnable);
        if (onlyOne) {
            newAngle = newAngle + 180;
            media.setShowAngle(newAngle);
        } else {
            cropView.setVisibility(View.INVISIBLE);
            newAngle = newAngle + 90;
            media.setShowAngle(newAngle);
        }
        float tempAspect;
        if (mediaAspect > 0) {
            cropRect = computeClipRect(mediaAspect);
        } else {
            cropRect.setEmpty();
        }
        // The preview aspect is recomputed so a quarter turn flips the preview frame between
        // portrait and landscape.
        if (isLandscapeRotated()) {
            tempAspect = (float) media.getHeight() / (float) media.getWidth();
        } else {
            tempAspect = (float) media.getWidth() / (float) media.getHeight();
        }
        applyAspectRatio(tempAspect);

    }

    /**
     * Rebuilds playback from a new scene that holds only this media, so angle and flip changes
     * show up in the preview. If build throws InvalidStateException, the trace is printed and the
     * player stays unbuilt.
     */
    private void rebuildScene() {
        playerView.reset();
        virtualVideo.reset();
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(media);
        virtualVideo.addScene(scene);
        try {
            virtualVideo.build(playerView);

        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }


    /**
     * cropEditing is cleared first. applyCropMode sets it back to true once the overlay is set up
     * again.
     */
    private void resetCrop() {
        cropEditing = false;
        if (cropModeEnabled) {
            cropRect.setEmpty();
        }
        applyCropMode(initialCropMode);
    }

    /**
     * The overlay rectangle is in display coordinates and is mapped back by the current angle. A
     * vertical plus horizontal flip adds 180° first, because both flips together equal a half
     * turn. Example at 90° with width 1920: the crop (0,960,1080,1920) becomes the clip
     * (0,0,960,1080).
     */
    private void onSure() {
        // 这个是初步的，坐标系,需要根据角度转换
        RectF someCrop = cropView.getCrop();

        int w = media.getWidth();

        int h = media.getHeight();
        int angle = media.getShowAngle();
        if (media.getFlipType() == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
            angle = angle + 180;
            angle = angle % 360;
        }

        RectF clip;
        if (angle == 90) {
            clip = new RectF(w - someCrop.bottom, someCrop.left,
                    w - someCrop.bottom + someCrop.height(), someCrop.left + someCrop.width());
        } else if (angle == 180) {
            clip = new RectF(w - someCrop.right, h - someCrop.bottom,
                    w - someCrop.right + someCrop.width(), h - someCrop.bottom + someCrop.height());

        } else if (angle == 270) {
            clip = new RectF(someCrop.top, h - someCrop.right,
                    someCrop.top + someCrop.height(), h - someCrop.right + someCrop.width());
        } else {

            clip = new RectF(someCrop.left, someCrop.top,
                    someCrop.right, someCrop.bottom);
        }
        clip.width();
        clip.height();
        clip.toString();

        media.setClipRectF(clip);

        // Unless the original show rectangle is exactly 1x1, its height and horizontal centre are
        // kept and its width is set to height times the clip aspect. Example: show (0,0,1,0.5)
        // with a square clip gets width 0.5, so it becomes (0.25,0,0.75,0.5). The show rectangle
        // of the copy is changed in place.
        RectF show = originalMedia.getShowRectF();
        if (!clip.isEmpty() && show != null && (show.width() != show.height() || show.width() != 1)) {
            // 裁剪后显示比例(根据原始视频高度进行计算)
            float showWidth = show.height() * (clip.width() / clip.height());
            // 需要获取当前显示的中心位置
            float centerX = show.centerX();
            show.left = centerX - showWidth / 2;
            show.right = show.left + showWidth;
            media.setShowRectF(show);
        } else {
            media.setShowRectF(null);
        }
        // The animation removed in onCreate is restored as the only one, but only when the media
        // had exactly one valid group.
        if (animationObject != null) {
            List<AnimationObject> animList = new ArrayList<>();
            animList.add(animationObject);
            media.setAnimationList(animList);
        }
        Intent intent = new Intent();
        intent.putExtra(INTENT_EXTRA_SCENE, scene);
        intent.putExtra("extra_ext_progress", playerView.getCurrentPosition());
        setResult(Activity.RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.veliteuisdk_alpha_in, R.anim.veliteuisdk_alpha_out);
    }

    private void setResetSelected(boolean selected) {
        if (selected) {
            resetText.setSelected(true);
        } else {
            resetText.setSelected(false);
        }
    }

    /**
     * MiscUtils.fixClipRect fills a Rect for the given aspect. The frame width and height are
     * swapped when checkIsLandRotate reports true, so the result is in display coordinates.
     */
    public final RectF computeClipRect(float aspect) {
        Rect rectF = new Rect();
        if (isLandscapeRotated()) {
            MiscUtils.fixClipRect(aspect, media.getHeight(),
                    media.getWidth(), rectF);
        } else {
            MiscUtils.fixClipRect(aspect, media.getWidth(),
                    media.getHeight(), rectF);
        }
        return new RectF(rectF);
    }

    /**
     * The player and its frame get the same ratio so the video and the overlay line up.
     */
    public final void applyAspectRatio(float tempAspect) {
        playerView.setPreviewAspectRatio(tempAspect);
        previewFrame.setAspectRatio(tempAspect);
    }

    @Override
    public void clickView(View view) {
        int id = view.getId();
        if (id == R.id.ivCancel) {
            cropEditing = false;
            onBackPressed();
            return;
        }
        // Until the player has been prepared and the crop applied, taps on the edit buttons and on
        // sure do nothing.
        if (!cropEditing) {
            return;
        }
        pausePlayback();
        // Restores everything setupPlayback saved. The crop mode is applied before the rebuild,
        // and the next prepare resets the crop again from initialCropMode.
        if (id == com.dalrivio.publik.R.id.tvResetAll) {
            cropEditing = false;
            cropRect = new RectF(originalCropRect);
            media.setShowAngle(savedAngle);
            media.setFlipType(savedFlipType);
            applyCropMode(savedCropMode);
            media.setShowRectF(null);
            media.setClipRect(null);
            applyAspectRatio(cropAspect);
            setResetSelected(false);
            rebuildScene();
            updateControls();
        } else if (id == com.dalrivio.publik.R.id.ivRotate) {
            cropEditing = false;
            rotateMedia(false);
            rebuildScene();
            updateControls();
            setResetSelected(true);
        } else if (id == com.dalrivio.publik.R.id.ivMirrorUpdown) {
            cropEditing = false;
            mirrorMedia(true);
            setResetSelected(true);
        } else if (id == com.dalrivio.publik.R.id.ivMirrorLeftright) {
            cropEditing = false;
            mirrorMedia(false);
            setResetSelected(true);
        } else if (id == R.id.ivSure) {
            onSure();
        }
    }

    /**
     * 镜像
     */
    private void mirrorMedia(boolean upDown) {
        // The flip helpers return the toggled flip type for the media. The scene is rebuilt so the
        // preview shows the mirror.
        if (upDown) {
            media.setFlipType(com.pelvovik.utils.Utils.toggleFlipVertical(media));
        } else {
            media.setFlipType(com.pelvovik.utils.Utils.toggleFlipHorizontal(media));
        }
        rebuildScene();
        updateControls();
    }

    private void pausePlayback() {

        if (playerView != null && playerView.isPlaying()) {
            playerView.pause();
        }

    }

    private void updateControls() {

    }


    @Override
    public ExportConfiguration getExportConfig6() {
        return null;
    }


    @Override
    public void onBackPressed() {
        // The playback position is returned even on cancel, so the caller can resume where the
        // preview stopped.
        Intent intent = new Intent();
        intent.putExtra("extra_ext_progress", playerView.getCurrentPosition());
        setResult(Activity.RESULT_CANCELED, intent);
        if (playerView != null) {
            playerView.stop();
        }
        finish();
        overridePendingTransition(R.anim.veliteuisdk_alpha_in, R.anim.veliteuisdk_alpha_out);
    }

    /**
     * Closes at once if AlvaZa is not initialized or no scene arrived. Only the first media is
     * edited.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageTag = "AECropRotateMirrorActivity";
        // If AlvaZa is not initialized, the activity closes before any layout is set.
        if (!AlvaZa.isInitialized()) {
            finish();
            return;
        }
        setContentView(R.layout.velite_activity_ae_rotate_crop_layout);
        Intent intent = getIntent();
        scene = intent.getParcelableExtra(INTENT_EXTRA_SCENE);
        mediaAspect = intent.getFloatExtra("media_asp", -1);
        defaultCropAspect = intent.getFloatExtra(PARAM_DEFAULT_CROP_ASP, -1);
        if (scene == null) {
            finish();
            return;
        }
        media = (MediaObject) scene.getAllMedia().get(0);
        originalMedia = media.copy();
        // Integer division snaps the angle down to a multiple of 90, so 135 becomes 90.
        media.setShowAngle(originalMedia.getShowAngle() / 90 * 90);
        videoOb = (VideoOb) media.getTag();
        if (videoOb == null) {
            videoOb = VideoOb.createVideoOb(media.getMediaPath());
            media.setTag(videoOb);
        }
        //获取动画属性
        List<AnimationGroup> agl = media.getAnimGroupList();
        // Only a single valid group is kept, and then only its first animation object. The list on
        // the media is cleared so the preview plays without animation.
        if (null != agl && agl.size() == 1) {
            if (agl.get(0).isValid()) {
                animationObject = agl.get(0).getAnimationObjectList().get(0);
            }
        }
        media.setAnimationList(null);
        if (defaultCropAspect > 0) {
            // A default crop aspect is applied only when the crop mode is 0 or 1 and the clip is
            // missing, empty, or the full frame in either orientation within 1 pixel. Values
            // within 0.01 of 1, 9/16 and 16/9 map to modes 2, -2 and -1, and a match with the
            // media aspect maps to 0. Any other value uses mode 0 with a fitted clip.
            if ((videoOb.getCropMode() == 0 || videoOb.getCropMode() == 1
                    || videoOb.getCropMode() == 0)
                    // 当前视频有默认剪切，clipRect和宽高一样
                    && (media.getClipRectF() == null
                    || media.getClipRectF().isEmpty()
                    || (Math.abs(media.getClipRectF().width() - media.getWidthInternal()) < 1.f && Math
                    .abs(media.getClipRectF().height() - media.getHeightInternal()) < 1.f)
                    || (Math.abs(media.getClipRectF().width() - media.getHeightInternal()) < 1.f && Math
                    .abs(media.getClipRectF().height() - media.getWidthInternal()) < 1.f)
            )) {
                if (Math.abs(defaultCropAspect - 1f) < 0.01f) {
                    // 1比1
                    videoOb.setCropMode(2);
                } else if (Math.abs(defaultCropAspect - 9f / 16f) < 0.01f) {
                    // 9比16
                    videoOb.setCropMode(-2);

                } else if (Math.abs(defaultCropAspect - 16f / 9f) < 0.01f) {
                    // 16比9
                    videoOb.setCropMode(-1);

                } else if (Math.abs(defaultCropAspect - (float) media.getWidth()
                        / (float) media.getHeight()) < 0.01f) {
                    // 默认模式
                    videoOb.setCropMode(0);
                } else {
                    videoOb.setCropMode(0);
                    if (defaultCropAspect > 0) {
                        cropRect = new RectF();
                        Rect rect = new Rect();
                        // The frame size is swapped for a raw angle of 90 or 270 before fitting
                        // the clip.
                        if (media.getAngle() == 270
                                || media.getAngle() == 90) {
                            MiscUtils.fixClipRect(defaultCropAspect,
                                    media.getHeight(), media.getWidth(),
                                    rect);

                        } else {
                            MiscUtils.fixClipRect(defaultCropAspect,
                                    media.getWidth(), media.getHeight(),
                                    rect);

                        }
                        media.setClipRectF(new RectF(rect));
                    }
                }
            }
        }

        // This runs after the default crop step. A missing, empty or full-frame clip is refit to
        // mediaAspect on unrotated dimensions, unless mediaAspect is -1.
        Rect rect = media.getClipRect();
        if ((rect == null
                || rect.isEmpty() || (rect.width() == media.getWidth()
                && rect.height() == media.getHeight()))
                && -1 != mediaAspect) {
            Rect rectNew = new Rect();
            MiscUtils.fixClipRect(mediaAspect, media.getWidth(), media.getHeight(),
                    rectNew);
            media.setClipRect(rectNew);
        }
        // bindViews must come first because setupPlayback uses the views it looks up. Both need
        // media to be set.
        bindViews();
        setupPlayback();
        cropView.setOverlayShadowColor(getResources().getColor(
                com.dalrivio.publik.R.color.transparent_black));
    }

    @Override
    public void onDestroy() {
        // The player is cleaned up before the base class is destroyed, and virtualVideo is
        // released afterwards.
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

    @Override
    public void onPause() {
        pausePlayback();
        super.onPause();
    }

    @Override
    public void onRightButtonClick() {
        onSure();
    }

    @Override
    public void onExportReady() {

    }
}
