/*
 * Lets the user pick a fixed-length time window from the first media of a passed-in scene, and
 * crop, rotate or flip it, then returns that media in a new scene. onCreate reads the scene, crop
 * aspect ratio and fixed duration from the intent, wires the views, and calls setupTrim, which
 * builds the preview through rebuildPreview. When the player reports it is prepared,
 * PreviewPlayerListener sizes the preview and lays out the crop frame after a 300 ms delay. On the
 * first preparation only, it also posts a PREVIEW message whose handler sets up the trim bar. Trim
 * bar callbacks write the window into trimInfo, which the listener reads to keep playback inside
 * it; confirm maps the crop back to unrotated coordinates before returning.
 */
package com.dalrivio.lite.demo.ae;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvaza.BaseVirtual;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.ExtButton;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.TrimConfiguration;
import com.dalrivio.lite.R;
import com.pelvovik.ui.crop.CropView;
import com.dalrivio.publik.BaseActivity;
import com.dalrivio.publik.model.VideoOb;
import com.dalrivio.publik.ui.extrangseekbar.VideoTrimFixedView;
import com.pelvovik.utils.SysAlertDialog;
import com.dalrivio.publik.utils.Utils;
import com.dalrivio.publik.utils.ViewUtils;

public class AETrimMediaActivity extends BaseActivity {
    /**
     * Message code for the handler; handleMessage ignores any other value.
     */
    private static final int PREVIEW = 106;
    public final String logTag2 = AETrimMediaActivity.class.getSimpleName();
    public VirtualVideoView videoView;
    public Scene scene;
    public MediaObject sourceMedia;
    public MediaObject trimMedia;
    public VirtualVideo virtualVideo;
    public VideoTrimFixedView trimFixedView;
    /**
     * 固定截取时长
     */
    public float singleTrimDuration = 0;
    public int trimDuration = 2;

    public ImageView playStateImage;
    public TextView remainDurationText;
    public TextView frontTimeText;
    public TextView behindTimeText;
    /**
     * Window shared by the trim bar callbacks, the player listener and confirm: nStart/nEnd come
     * from the bar positions unscaled, while rStart/rEnd and TStart/TEnd are scaled by the media
     * speed.
     */
    public VideoOb trimInfo;
    /**
     * Source width over height; initViews applies it to the preview before the player reports the
     * real video size.
     */
    public float aspectRatio;

    /**
     * 重置
     */
    public View resetAllView;
    /**
     * 裁剪
     */
    public CropView cropView;

    public boolean hasCrop = false;
    public float cropAspectRatio = 1.0f;
    /**
     * 是否由系统定义 cropview大小
     */
    public boolean cropLocked = true;
    public final boolean repeatEnabled = true;
    /**
     * 当前旋转角度
     */
    public int rotation = 0;

    /**
     * Set in onCreate and cleared on the first onPlayerPrepared, so the trim bar is built once per
     * activity.
     */
    public boolean needsPlayerSetup = true;
    public TrimConfiguration trimConfig;

    public View rotateButton;

    public PreviewFrameLayout previewLayout;

    @Override
    public void clickView(View v) {
        super.clickView(v);
        int id = v.getId();

        // Each click handled here pauses the preview and shows the play icon before the id is
        // checked.
        pausePreview();
        if (id == R.id.btnRight) {
            // 确定
            RectF cropRect = cropView.getCrop();
            // A null or empty crop leaves the source clip rectangle as it was.
            if (cropRect != null && !cropRect.isEmpty()) {
                int width = sourceMedia.getWidth();
                int height = sourceMedia.getHeight();
                // Only 90, 180 and 270 get a mapping below; any other angle keeps the crop as
                // displayed.
                rotation = trimMedia.getShowAngle();
                RectF rectF = null;
                if (rotation == 90) {
                    // Maps the displayed crop back to source pixels for a 90 degree view: with
                    // width 1920, crop (100,200,500,800) becomes (1120,100,1720,500), a 600 by 400
                    // rectangle.
                    rectF = new RectF(width - cropRect.bottom, cropRect.left, width - cropRect.bottom + cropRect.height(), cropRect.left + cropRect.width());

                } else if (rotation == 180) {
                    // Mirrors both axes: with a 1920 by 1080 source, crop (100,200,500,800)
                    // becomes (1420,280,1820,880).
                    rectF = new RectF(width - cropRect.right, height - cropRect.bottom, width - cropRect.right + cropRect.width(), height - cropRect.bottom + cropRect.height());
                } else if (rotation == 270) {
                    // With height 1080, crop (100,200,500,800) becomes (200,580,800,980);
                    // computeRotatedRect's 270 case maps it back.
                    rectF = new RectF(cropRect.top, height - cropRect.right, cropRect.top + cropRect.height(), height - cropRect.right + cropRect.width());
                } else {
                    rectF = new RectF(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);
                }
                sourceMedia.setClipRectF(rectF);
            }
            // Without trimInfo, the media keeps the time range it arrived with.
            if (null != trimInfo) {
                sourceMedia.setTimeRange(trimInfo.nStart, trimInfo.nEnd);
            }

            Intent intent = new Intent();
            sourceMedia.setShowAngle(rotation);
            sourceMedia.setFlipType(trimMedia.getFlipType());
            // The result scene holds only the edited source media, under the same extra key that
            // start uses for input.
            Scene scene = new Scene();
            scene.addMedia(sourceMedia);
            intent.putExtra("intent_extra_scene", scene);
            setResult(RESULT_OK, intent);
            onBackPressed();
        } else if (id == R.id.btnLeft) {
            // 取消
            setResult(RESULT_CANCELED);
            onBackPressed();
        } else if (id == com.dalrivio.publik.R.id.tvResetAll) {
            // 重置
            cropLocked = false;
            cropView.setVisibility(View.GONE);
            setupTrim();
            setResetSelected(false);
        } else if (id == com.dalrivio.publik.R.id.ivRotate) {
            // 旋转
            cropLocked = false;
            // rotateCrop only raises trimMedia's show angle; the rotation field stays as it was
            // until confirm reads the angle back.
            rotateCrop();
            setResetSelected(true);
        } else if (id == com.dalrivio.publik.R.id.ivMirrorUpdown) {
            // 翻转
            RectF rect = new RectF(cropView.getCrop());
            // Mirrors the crop vertically inside the photo: with height 1080, top 200 and height
            // 300, the new range runs from 580 to 880, cut to whole numbers.
            float top = (int) (cropView.getPhoto().height() - rect.top);
            float bottom = (int) (top - rect.height());
            cropRect.set(rect.left, bottom, rect.right, top);
            flipMedia(true);
            setResetSelected(true);
        } else if (id == com.dalrivio.publik.R.id.ivMirrorLeftright) {
            RectF rect = new RectF(cropView.getCrop());
            // With photo width 1920, left 100 and width 400, the mirrored crop runs from 1420 to
            // 1820.
            float right = (int) (cropView.getPhoto().width() - rect.left);
            float left = (int) (right - rect.width());
            cropRect.set(left, rect.top, right, rect.bottom);
            flipMedia(false);
            setResetSelected(true);
        }
    }

    /**
     * 初始化控件
     * 
     */
    private void initViews() {
        resetAllView = getViewById(com.dalrivio.publik.R.id.tvResetAll);
        rotateButton = getViewById(R.id.btnRotate);
        // The layout's rotate button goes to rotateClip, which rebuilds the whole preview; the
        // ivRotate id in clickView goes to rotateCrop.
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotateClip();
            }
        });

        String cancelText = trimConfig.buttonCancelText;
        String confimeText = trimConfig.buttonConfirmText;
        int barColor = trimConfig.buttonColor;

        previewLayout = (PreviewFrameLayout) getViewById(R.id.rlPreview_player);
        videoView = (VirtualVideoView) getViewById(R.id.epvPreview);

        cropView = (CropView) getViewById(R.id.cvVideoCrop);
        // onCreate sets hasCrop true and cropLocked false before this runs, so the movable crop
        // frame with its listener is the path taken from there.
        if (hasCrop) {
            if (cropLocked) {
                cropView.setVisibility(View.GONE);
            } else {
                cropView.setVisibility(View.VISIBLE);
                cropView.setCanMove(true);
                cropView.setICropListener(new CropView.ICropListener() {

                    @Override
                    public void onMove() {
                        if (!resetAllView.isSelected()) {
                            // The reset button is only switched on here, once the crop differs
                            // from trimMedia's full width or height; moving back never switches it
                            // off.
                            if (cropView.getCrop().width() != trimMedia.getWidth() || cropView.getCrop().height() != trimMedia.getHeight()) {
                                setResetSelected(true);
                            }
                        }
                    }
                    
                    @Override
                    public void onPlayState() {
                        togglePlayback();
                    }

                });
            }
        } else {
            cropView.setVisibility(View.GONE);
        }

        previewLayout.setAspectRatio(aspectRatio);

        videoView.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
        videoView.setBackgroundColor(getResources().getColor(R.color.veliteuisdk_black));

        // 自定义顶部按钮颜色
        if (barColor != 0) {
            getViewById(com.dalrivio.publik.R.id.public_menu_cancel).setBackgroundColor(barColor);
        }
        // Custom button text replaces the default label and removes the button's drawables; null
        // keeps both.
        if (confimeText != null) {
            ExtButton ebSure = (ExtButton) getViewById(com.dalrivio.publik.R.id.ebtnSure);
            ebSure.setText(confimeText);
            ebSure.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        if (cancelText != null) {

            ExtButton ebCANCEL = (ExtButton) getViewById(com.dalrivio.publik.R.id.ebtnCancel);
            ebCANCEL.setText(cancelText);
            ebCANCEL.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // Taps on the preview area and on the play icon both toggle playback.
        previewLayout.setOnClickListener(clickListener);
        playStateImage = (ImageView) getViewById(R.id.ivPlayerState);
        playStateImage.setOnClickListener(clickListener);
        remainDurationText = (TextView) getViewById(R.id.tvRemainDuration);
        frontTimeText = (TextView) getViewById(R.id.tvInterceptFrontTime);
        behindTimeText = (TextView) getViewById(R.id.tvInterceptBehindTime);
        videoView.setOnPlaybackListener(playerListener);
    }

    private boolean isLandRotated() {
        return trimMedia.checkIsLandRotate();
    }

    /**
     * @return a copy of the source media with clip and show rects reset and the current rotation applied
     */
    public final MediaObject createTrimmedCopy() {
        // Starts from sourceMedia.copy() and clears the clip and show rectangles, so the preview
        // shows the whole frame at the angle held in the rotation field.
        MediaObject mediaObject = sourceMedia.copy();
        mediaObject.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
        mediaObject.setClipRectF(null);
        mediaObject.setShowRectF(null);
        mediaObject.setShowAngle(rotation);
        return mediaObject;
    }

    /**
     * media rotated 0
     */
    public final RectF computeRotatedRect(MediaObject mediaObject) {
        RectF oldClip = mediaObject.getClipRectF();
        RectF newClip;
        if (mediaObject.getShowAngle() != 0) {
            int width = mediaObject.getWidth();
            int height = mediaObject.getHeight();
            newClip = new RectF();
            if (mediaObject.getShowAngle() == 90) {
                newClip.set(oldClip.top, width - oldClip.right, oldClip.top + oldClip.height(), width - oldClip.right + oldClip.width());

            } else if (mediaObject.getShowAngle() == 180) {
                newClip.set(width - oldClip.right, height - oldClip.bottom, width - oldClip.right + oldClip.width(), height - oldClip.bottom + oldClip.height());
            } else if (mediaObject.getShowAngle() == 270) {
                newClip.set(height - oldClip.bottom, oldClip.left, height - oldClip.bottom + oldClip.height(), oldClip.left + oldClip.width());
            } else {
                newClip.set(oldClip);
            }
            // Both branches return a new RectF rather than the rectangle held by the media.
            oldClip = new RectF(newClip);
        } else {
            oldClip = new RectF(oldClip);
        }
        return oldClip;
    }

    /**
     * Crop in displayed coordinates: set in onCreate, emptied by rotateClip, replaced by
     * rotateCrop and the flips, and replaced again on each unlocked onPlayerPrepared.
     */
    public RectF cropRect;

    /**
     * 启动AETrimMediaActivity功能扩展页面
     * 
     * @param ctx
     * @param scene
     *            需要裁剪片段所在的特效文件
     * @param DURATION
     *            固定裁剪时长
     * @param mCropAspectRatio
     *            目标比例 不设置(默认为1)
     * @param requestCode
     */
    public static void start(Context ctx, final Scene scene, float DURATION, final float mCropAspectRatio, int requestCode) {
        // These extra keys are the ones onCreate reads; ctx must be an Activity for the cast
        // below.
        Intent inExport = new Intent(ctx, AETrimMediaActivity.class);
        inExport.putExtra("intent_extra_scene", scene);
        inExport.putExtra("crop_aspectratio", mCropAspectRatio);
        inExport.putExtra("param_singlefixtrim_duration", DURATION);
        ((Activity) ctx).startActivityForResult(inExport, requestCode);
    }

    private void rotateClip() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        cropRect.setEmpty();
        // Steps the angle by 90 and wraps: 270 becomes 0.
        rotation = (rotation + 90) % 360;

        // The loading dialog stays up until onPlayerPrepared or onPlayerError cancels it.
        SysAlertDialog.showLoadingDialog(this, R.string.veliteuisdk_isloading);
        rebuildPreview();

    }

    private void rebuildPreview() {
        // Both the view and the virtual video are reset before the new scene is added, so the
        // preview holds only the new trimMedia.
        videoView.reset();
        virtualVideo.reset();
        Scene scene = VirtualVideo.createScene();
        trimMedia = createTrimmedCopy();
        // The preview media spans its whole intrinsic duration; the player listener keeps playback
        // inside the trim window.
        trimMedia.setTimeRange(0, trimMedia.getIntrinsicDuration());
        scene.addMedia(trimMedia);
        virtualVideo.addScene(scene);
        try {
            videoView.setAutoRepeat(true);
            videoView.setPreviewAspectRatio(0);
            virtualVideo.build(videoView);
        } catch (InvalidStateException e) {
            // A failed build is only printed.
            e.printStackTrace();
        }
    }

    private void setupTrim() {
        // 初始化trim 信息
        if (trimInfo == null) {
            // Media without stored trim info gets one whose three start/end pairs all equal the
            // media's trim start and end.
            trimInfo = new VideoOb(sourceMedia.getTrimStart(), sourceMedia.getTrimEnd(), // 当前裁剪片段的开始结束时间
                    sourceMedia.getTrimStart(), sourceMedia.getTrimEnd(), // 设置trim 进度条时间
                    sourceMedia.getTrimStart(), sourceMedia.getTrimEnd(), // 设置裁剪进度条的起始时间
                    0, null, 0);
        }
        sourceMedia.setTimeRange(trimInfo.TStart, trimInfo.TEnd);

        // The VirtualVideo is created once and reused by later rebuilds.
        if (virtualVideo == null) {
            virtualVideo = new VirtualVideo();
        }
        rebuildPreview();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.veliteuisdk_alpha_in, R.anim.veliteuisdk_alpha_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Crop fields are set before super.onCreate; hasCrop and cropLocked ignore the intent, and
        // the crop ratio defaults to 1.
        Intent in = getIntent();
        hasCrop = true;
        cropLocked = false;
        cropAspectRatio = in.getFloatExtra("crop_aspectratio", 1f);

        super.onCreate(savedInstanceState);

        // The activity closes before inflating its layout when the SDK has not been initialized.
        if (!BaseSdkEntry.isInitialized()) {
            finish();
            return;
        }
        setContentView(R.layout.velite_activity_ae_trim_layout);

        trimFixedView = (VideoTrimFixedView) getViewById(R.id.vtfv_fixed);
        needsPlayerSetup = true;

        trimConfig = BaseSdkEntry.getSdkService().getTrimConfig();
        trimDuration = trimConfig.trimDuration1;

        singleTrimDuration = getIntent().getFloatExtra("param_singlefixtrim_duration", 1.0f);
        scene = (Scene) getIntent().getParcelableExtra("intent_extra_scene");
        if (scene == null) {
            showMessage(R.string.veliteuisdk_file_not_found);
            finish();
            return;
        }
        // Only the first media of the scene is edited.
        sourceMedia = scene.getAllMedia().get(0);
        // The stored clip is converted to displayed coordinates before the rotation field is read
        // from the same media.
        cropRect = computeRotatedRect(sourceMedia);
        rotation = sourceMedia.getShowAngle();
        // 处理旋转镜像
        sourceMedia.setShowAngle(rotation);

        float mediaDuration = BaseVirtual.getMediaInfo(sourceMedia.getMediaPath(), null);
        if (0 < mediaDuration) {
            // A media of 3.5 with a requested duration of 5 gives 3.5; a duration of 0 or less
            // leaves the requested value.
            singleTrimDuration = Math.min(mediaDuration, singleTrimDuration);
        }

        // 获取裁剪信息
        trimInfo = (VideoOb) sourceMedia.getTag();
        aspectRatio = (float) sourceMedia.getWidth() / (float) sourceMedia.getHeight();
        hasCrop = true;
        rotation = sourceMedia.getShowAngle();
        trimFixedView.setListener(new VideoTrimFixedView.OnChangeListener() {

            @Override
            public void onTouchDown() {
                pausePreview();
            }

            @Override
            public void onRangeChanged(long start, long end) {
                onTrimRangeChanged(start, end);
            }

            @Override
            public void onProgress(long position) {
                seekToPosition(position);
            }
        });
        // initViews needs trimConfig and the crop flags set above; setupTrim comes last, so the
        // preview is built after the listeners are attached.
        initViews();
        setResetSelected(false);
        setupTrim();
    }

    /**
     * 更新trim区间, 并刷新时间显示
     *
     */
    private void onTrimRangeChanged(long start, long end) {
        if (sourceMedia != null && trimInfo != null) {
            // Bar positions arrive in milliseconds. n values use them as given, while r and T
            // values are scaled by speed: at speed 2, a start of 2000 feeds 4000 into the
            // conversion.
            trimInfo.nStart = Utils.ms2s((int) start);
            trimInfo.nEnd = Utils.ms2s((int) end);

            float speed = sourceMedia.getSpeed();
            trimInfo.rStart = Utils.ms2s((int) (start * speed));
            trimInfo.rEnd = Utils.ms2s((int) (end * speed));
            trimInfo.TStart = Utils.ms2s((int) (start * speed));
            trimInfo.TEnd = Utils.ms2s((int) (end * speed));
            updateTimeLabels(start, end);
        }
    }

    private void updateTimeLabels(long left, long right) {
        frontTimeText.setText(formatTime((int) left));
        behindTimeText.setText(formatTime((int) right));
        // The middle label shows right minus left: 1000 and 3500 give 2500 before formatting.
        remainDurationText.setText(formatTime((int) (right - left)));
    }

    private void setPreviewAspect(int width, int height) {
        previewLayout.setAspectRatio(width / (float) (height));
    }

    private void applyTrimResult(MediaObject mediaObject) {
        // Adding 0.0f forces float division of the video size.
        float ratio = (videoView.getVideoWidth() + 0.0f) / videoView.getVideoHeight();
        VirtualVideo virtualVideo = new VirtualVideo();
        Scene scene = VirtualVideo.createScene();
        // The trim bar gets its own VirtualVideo over a full-length source copy with the clip
        // cleared, separate from the preview player.
        MediaObject ao = sourceMedia.copy();
        ao.setClipRect(null);
        ao.setTimeRange(0, ao.getIntrinsicDuration());
        scene.addMedia(ao);
        virtualVideo.addScene(scene);
        if (trimInfo != null) {
            // With a stored window, the bar opens at TStart converted to milliseconds.
            int dur = Utils.s2ms(trimInfo.TStart);
            trimFixedView.setupAt(ratio, virtualVideo, Utils.s2ms(singleTrimDuration), dur);
        } else {
            trimFixedView.setup(ratio, virtualVideo, Utils.s2ms(singleTrimDuration));
        }

        trimFixedView.loadInitialFrames();
        // Seeks a quarter unit past the window start so the preview shows a frame inside it.
        videoView.seekTo(trimInfo.nStart + 0.25f);
    }

    /**
     * Built with the no-argument constructor while the activity is created, so messages and
     * delayed runnables run on the activity's thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != PREVIEW) {
                return;
            }
            applyTrimResult((MediaObject) msg.obj);
        }
    };

    public PlayerControl.PlayerListener playerListener = new PreviewPlayerListener(this);

    @Override
    public void onPause() {
        super.onPause();
        // videoView is nulled in onDestroy, hence the check.
        if (videoView != null) {
            pausePreview();
        }
    }

    @Override
    public void onDestroy() {
        if (videoView != null) {
            // Each resource is released once and its field nulled, so a repeated call skips it.
            videoView.stop();
            videoView.cleanUp();
            videoView = null;
        }
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
        if (trimFixedView != null) {
            trimFixedView.release();
            trimFixedView = null;
        }
        super.onDestroy();
    }

    private void setResetSelected(boolean selected) {
        resetAllView.setSelected(selected);
    }

    /**
     * 定位预览位置, 500毫秒之后150毫秒内的变化不重复定位
     * 
     */
    private void seekToPosition(long position) {
        int seekP = (int) position;
        // Positions under 500 always seek; after that, a seek needs a change of more than 150 from
        // the last one: after 1000, 1100 is skipped and 1200 seeks.
        if (seekP < 500 || Math.abs(lastSeekMs - seekP) > 150) {
            if (null != videoView) {
                videoView.seekTo(Utils.ms2s(seekP));
            }
            // Updated only when a seek happens, so skipped positions do not move the reference.
            lastSeekMs = seekP;
        }
    }

    public long lastSeekMs = 0;

    /**
     * @param b
     *            true为上下翻转
     */
    private void flipMedia(boolean vertical) {
        if (vertical) {
            // The flip lands on the preview copy only; confirm copies trimMedia's flip type to
            // sourceMedia.
            trimMedia.setFlipType(com.pelvovik.utils.Utils.toggleFlipVertical(trimMedia));
        } else {
            trimMedia.setFlipType(com.pelvovik.utils.Utils.toggleFlipHorizontal(trimMedia));
        }
        // The view is rebuilt to show the new flip and restarts from position 0.
        videoView.build();
        videoView.seekTo(0f);
    }

    /**
     * 停止播放
     */
    private void pausePreview() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        // The play icon is shown even if the preview was not playing.
        playStateImage.setImageResource(R.drawable.veliteuisdk_btn_play);
        playStateImage.setVisibility(View.VISIBLE);
    }

    /**
     * 播放预览视频
     *
     */
    private void startPlayback() {
        videoView.start();
        // Starts playback and animates the play icon.
        ViewUtils.animateView(this, playStateImage);
    }

    public final void rotateCrop() {
        if (trimMedia == null) {
            return;
        }
        int showAngle = trimMedia.getShowAngle();
        trimMedia.setShowRectF(null);
        trimMedia.setClipRectF(null);
        // Adds 90 with no wrap, so repeated taps give 360, 450 and so on.
        trimMedia.setShowAngle(showAngle + 90);
        // The crop is turned with the photo bounds, and the frame stays hidden until the next
        // onPlayerPrepared shows it.
        cropRect = Utils.rotateRect(cropView.getCrop(), cropView.getPhoto());
        cropView.setVisibility(View.GONE);
        double ratio;
        if (isLandRotated()) {
            // 需要对调
            ratio = (double) trimMedia.getHeight() / (double) trimMedia.getWidth();
        } else {
            ratio = (double) trimMedia.getWidth() / (double) trimMedia.getHeight();
        }
        previewLayout.setAspectRatio(ratio);
        videoView.build();
        // Rebuilding restarts the preview, so it seeks back to the window start.
        videoView.seekTo(trimInfo.nStart);
    }

    /**
     * 播放 & 暂停
     */
    private void togglePlayback() {
        // Keeps the play icon above the crop frame.
        playStateImage.bringToFront();
        if (videoView.isPlaying()) {
            pausePreview();
        } else {
            // When needsSeek is set, the first play jumps to nStart and clears the flag.
            if (needsSeek) {
                videoView.seekTo(trimInfo.nStart);
                needsSeek = false;
            }
            startPlayback();
        }
    }

    /**
     * trim点击监听器
     */
    public View.OnClickListener clickListener = v -> togglePlayback();

    public boolean needsSeek;

    /**
     * Static nested listener with an explicit activity reference; each callback reads and writes
     * the activity's fields.
     */
    static class PreviewPlayerListener extends PlayerControl.PlayerListener {
        /**
         * When false, the crop frame's border is disabled after layout.
         */
        public boolean resizeOnPrepare = true;
        public final AETrimMediaActivity activity;

        public PreviewPlayerListener(AETrimMediaActivity activity) {
            this.activity = activity;
        }

        public void onGetCurrentPosition(float Position) {
            int msec = Utils.s2ms(Position);
            // Keeps playback inside the window: against a converted nStart of 2000, 1900 is below
            // 1950 and seeks back, while 1960 plays on. Passing the converted nEnd also returns to
            // the start.
            if (msec < Utils.s2ms(this.activity.trimInfo.nStart) - 50) {
                this.activity.videoView.seekTo(this.activity.trimInfo.nStart);
            }
            if (msec > Utils.s2ms(this.activity.trimInfo.nEnd)) {
                this.activity.videoView.seekTo(this.activity.trimInfo.nStart);
            }
            // The trim bar's progress marker gets the same converted position.
            this.activity.trimFixedView.setProgress(msec);
        }

        public void onPlayerCompletion() {
            // Completion seeks to nStart, the window start in playback time, as the position checks do.
            this.activity.videoView.seekTo(this.activity.trimInfo.nStart);
            this.activity.playStateImage.setImageResource(R.drawable.veliteuisdk_btn_play);
            this.activity.playStateImage.setVisibility(View.VISIBLE);
        }

        public boolean onPlayerError(int what, int extra) {
            // The loading dialog is cancelled and a message shown; the method returns false.
            SysAlertDialog.cancelLoadingDialog();
            this.activity.showMessage(R.string.veliteuisdk_preview_error);
            return false;
        }

        public void onPlayerPrepared() {
            // The preview frame is resized to the real video size, replacing the source ratio set
            // in initViews.
            this.activity.setPreviewAspect(this.activity.videoView.getVideoWidth(), this.activity.videoView.getVideoHeight());
            if (this.activity.trimInfo != null) {
                this.activity.updateTimeLabels(Utils.s2ms(this.activity.trimInfo.nStart), Utils.s2ms(this.activity.trimInfo.nEnd));
            }
            if (!this.activity.cropLocked) {
                RectF originRF;
                // The full-frame bounds swap width and height when the media is rotated into
                // landscape.
                if (this.activity.trimMedia.checkIsLandRotate()) {
                    originRF = new RectF(0.0f, 0.0f, (float) this.activity.trimMedia.getHeight(), (float) this.activity.trimMedia.getWidth());
                } else {
                    originRF = new RectF(0.0f, 0.0f, (float) this.activity.trimMedia.getWidth(), (float) this.activity.trimMedia.getHeight());
                }
                Rect rect = new Rect();
                if (this.activity.trimMedia.checkIsLandRotate()) {
                    // fixClipRect fills rect with a rectangle of the crop ratio inside those
                    // bounds, replacing any crop from onCreate, rotateCrop or a flip.
                    MiscUtils.fixClipRect(this.activity.cropAspectRatio, this.activity.trimMedia.getHeight(), this.activity.trimMedia.getWidth(), rect);
                } else {
                    MiscUtils.fixClipRect(this.activity.cropAspectRatio, this.activity.trimMedia.getWidth(), this.activity.trimMedia.getHeight(), rect);
                }
                this.activity.cropRect = new RectF(rect);
                final RectF originRF2 = originRF;
                // The crop frame is laid out 300 ms later; the loading dialog closes inside that
                // runnable, not at once.
                this.activity.handler.postDelayed(new Runnable() {
                    public void run() {
                        PreviewPlayerListener.this.activity.cropView.initialize(PreviewPlayerListener.this.activity.cropRect, originRF2, 0);
                        // The aspect passed is 1 to 1/cropAspectRatio, so a ratio of 2 gives 1 to
                        // 0.5.
                        PreviewPlayerListener.this.activity.cropView.applyAspect(1.0f, 1.0f / PreviewPlayerListener.this.activity.cropAspectRatio);
                        if (!PreviewPlayerListener.this.resizeOnPrepare) {
                            PreviewPlayerListener.this.activity.cropView.setUnAbleBorder();
                        }
                        PreviewPlayerListener.this.activity.cropView.setCanMove(true);
                        PreviewPlayerListener.this.activity.cropView.setVisibility(View.VISIBLE);
                        SysAlertDialog.cancelLoadingDialog();
                    }
                }, 300);
            } else {
                this.activity.cropView.setVisibility(View.VISIBLE);
                SysAlertDialog.cancelLoadingDialog();
            }
            // The first preparation posts a PREVIEW message with a source copy limited to
            // TStart..TEnd, and handleMessage then builds the trim bar.
            if (this.activity.needsPlayerSetup) {
                this.activity.needsPlayerSetup = false;
                MediaObject ao = this.activity.sourceMedia.copy();
                ao.setTimeRange(this.activity.trimInfo.TStart, this.activity.trimInfo.TEnd);
                this.activity.handler.sendMessage(this.activity.handler.obtainMessage(PREVIEW, ao));
            }
        }
    }
}
