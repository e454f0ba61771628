/*
 * Lets the user choose a time window of one media item, crop it, rotate it and flip it, then
 * returns those choices to the caller as result extras. createIntent packs the inputs, and
 * onCreate reads them through loadIntentMedia, which places a stripped copy of the media as the
 * only media of the only scene in sceneList. initListeners then wires the timeline, player, crop
 * view and buttons, and init lays out the screen and builds the preview once the preview frame has
 * its size. All edits go to that copy, and onSure turns its state into extras. Times are kept in
 * milliseconds, while the player is given seconds.
 */
package com.pelvovik.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.pelvovik.R;
import com.pelvovik.databinding.ActivityInterceptAndCropBinding;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.listener.VideoListener;
import com.pelvovik.ui.edit.ProportionalCropView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.EditThreadPoolUtils;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionLiteObject;
import com.pelvovik.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频媒体 编辑 裁剪，翻转及截取
 */
public class InterceptAndCropActivity extends BaseActivity implements VideoListener {

    private ActivityInterceptAndCropBinding binding;
    /**
     * trimStart, trimDuration and duration are in milliseconds. originalAngle is the show angle
     * the incoming media had before loadIntentMedia set it to 0; onSure returns it when rotation
     * is hidden.
     */
    private int trimStart, trimDuration, duration, originalAngle;
    private VirtualVideo virtualVideo;
    /**
     * The parcel read from the intent. The preview and every edit use the copy held in sceneList,
     * not this object.
     */
    private MediaObject media;
    /**
     * originalValue is EditValueUtils.scale as it was at creation, put back on back and on
     * confirm. aspectRatio is the crop ratio derived in loadIntentMedia. previewAspect comes from
     * "preview_asp" and gives the height of the 1080-wide space used to rotate normalized rects.
     */
    private float originalValue, aspectRatio, previewAspect;
    // 点击屏幕 播放时是否允许播放
    private boolean playEnabled = true;
    /**
     * Default crop as fractions of the crop view size, set only in the first posted block of
     * onPlayerPrepared. Reset and the 0/180 rotation case restore it.
     */
    private RectF initialRect;
    /**
     * Width over height of previewFrame, measured in init before the first buildPreview; 1 until
     * then.
     */
    private float aspect = 1;

    /**
     * Extra keys must match what loadIntentMedia and onCreate read. trimTime is the window length
     * in milliseconds, and forMediaTrack true hides the rotate controls.
     */
    public static Intent createIntent(Context context, MediaObject media, int trimTime
            , float preViewAspect, boolean forMediaTrack) {
        Intent intent = new Intent(context, InterceptAndCropActivity.class);
        intent.putExtra("media", media);
        intent.putExtra("trim_time", trimTime);
        intent.putExtra("preview_asp", preViewAspect);
        intent.putExtra("checkUnableRotate", forMediaTrack);
        return intent;
    }

    /**
     * Filled in loadIntentMedia with exactly one scene holding one media; every helper reads index
     * 0 of both.
     */
    final ArrayList<Scene> sceneList = new ArrayList<>();
    /**
     * Wall-clock time of the last seek after prepare, 0 before any; the scroll listener uses it to
     * decide when a drag may move trimStart.
     */
    private long lastSeekTime = 0;
    /**
     * GONE when opened for a media track. onSure also uses it to choose between the edited angle
     * and originalAngle, and reset uses it to choose the angle to restore.
     */
    private int rotateVisibility = View.VISIBLE;

    private void initListeners() {
        binding.btnBack.setOnClickListener(v -> onBackPressed());
        binding.btnSure.setOnClickListener(v -> onSure());

        updateTimeLabels();
        // A user drag pauses playback. While paused, the drag becomes the new trim start only if
        // more than 3 s have passed since the last prepare seek, or if it lands within 3000 ms of
        // the current start. Example: trimStart 10000 and progress 11500 differ by 1500, so
        // trimStart becomes 11500.
        binding.thumbScrollView.setScrollViewListener(((l, isUser, isAutoScroll) -> {
            if (isUser) {
                InterceptAndCropActivity.this.onVideoPause();
            }
            if (!isPlaying()) {
                // 拖动时间轴过了3s就变为播放时间,转换时间起点
                if ((lastSeekTime > 0 && System.currentTimeMillis() - lastSeekTime > 3000)
                        || Math.abs(binding.thumbScrollView.getProgress() - trimStart) < 3000) {
                    trimStart = binding.thumbScrollView.getProgress();
                }
                // Keeps the window inside the media. Example: duration 20000, trimDuration 10000,
                // trimStart 12000 gives an end of 22000, so trimStart becomes 10000 and the seek
                // also scrolls the timeline back to it.
                if (trimStart + trimDuration > duration) {
                    trimStart = duration - trimDuration;
                    onSeekTo(trimStart, true);
                } else {
                    onSeekTo(trimStart, false);
                }
                if (isAutoScroll) {
                    binding.thumbNailLine.startLoadPictureSeek();
                } else {
                    binding.thumbNailLine.startLoadPicture(2);
                }
                // The range view shows playback relative to trimStart, so a new start resets it to
                // 0.
                binding.rangeView.setProgress(0);
                updateTimeLabels();
            }
        }));

        binding.player.setOnPlaybackListener(new PlayerControl.PlayerListener() {

            private boolean firstPrepare = true;

            // Keeps playback looping inside the window. The position arrives in seconds and is
            // converted to milliseconds. Before the start, it seeks to the start and scrolls; past
            // the end, it seeks back without scrolling. Example: trimStart 5000, trimDuration
            // 3000, position 8.2 s gives 8200 > 8000, so it seeks to 5000.
            @Override
            public void onGetCurrentPosition(float position) {
                if (!playEnabled) {
                    return;
                }
                binding.thumbNailLine.startLoadPicture(1);
                int positionMs = Utils.floatToMillis(position);

                if (positionMs < trimStart) {
                    InterceptAndCropActivity.this.onSeekTo(trimStart, true);
                } else if (positionMs > trimStart + trimDuration) {
                    InterceptAndCropActivity.this.onSeekTo(trimStart, false);
                }
                binding.rangeView.setProgress(positionMs - trimStart);
            }

            // buildPreview runs again after rotate and reset, so this fires more than once. Only
            // the first call sets up the default crop; each call reloads duration, timeline layout
            // and thumbnails, then seeks to trimStart.
            @Override
            public void onPlayerPrepared() {
                if (firstPrepare) {
                   // Posted so the crop view has its measured size before the default crop is
                   // computed from it.
                   binding.cropView.post(() -> {
                       MediaObject mediaObject = sceneList.get(0).getAllMedia().get(0);
                       RectF clipRect = binding.cropView.initDefaultCrop(aspectRatio,mediaObject);
                       // The pixel crop is stored through px2F relative to the crop view size;
                       // computeCoverRect multiplies by that size again, so it treats these values
                       // as fractions.
                       initialRect = new RectF(binding.cropView.px2F(clipRect,binding.cropView.getWidth(),binding.cropView.getHeight()));
                       // A media shown at 90 or 270 degrees starts with the enlarged cover rect
                       // instead of the plain default crop.
                       int ac = mediaObject.getShowAngle() % 360;
                       if (ac == 90 || ac == 270) {
                           RectF coverRect = computeCoverRect(mediaObject);
                           mediaObject.setShowRectF(coverRect);

                           binding.cropView.setShowRectF(coverRect);
                           mediaObject.refresh();
                           binding.cropView.invalidate();
                       } else {
                           binding.cropView.invalidate();
                           mediaObject.setShowRectF(initialRect);
                           mediaObject.refresh();

                       }
                   });
                    firstPrepare = false;
                }
                // Image media have no timeline, so the timeline setup below is skipped.
                if (!playEnabled) {
                    return;
                }
                duration = Utils.floatToMillis(virtualVideo.getDuration());
                updateThumbLayout(duration);
                // The thumbnail loader gets scene.copy() of each scene rather than the Scene
                // objects in sceneList.
                final List<Scene> list = new ArrayList<>();
                for (Scene scene : sceneList) {
                    list.add(scene.copy());
                }
                binding.thumbNailLine.startLoadPicture(list);
                InterceptAndCropActivity.this.onSeekTo(trimStart, true);
                // Recorded so scroll events right after this seek move trimStart only when they
                // land near it.
                lastSeekTime = System.currentTimeMillis();
            }

            @Override
            public void onPlayerCompletion() {
            }
        });

        binding.thumbNailLine.setBase(true);
        // Feeds the thumbnail strip the scroll view and sceneList. Most callbacks are empty or
        // return fixed defaults. Long press and reordering pause playback, and onSeekTo passes its
        // value straight on as milliseconds without scrolling.
        binding.thumbNailLine.setListener(new ThumbNailLineGroup.OnThumbNailListener() {
            @Override
            public ThumbHorizontalScrollView getScroll() {
                return binding.thumbScrollView;
            }

            @Override
            public List getSceneList() {
                return sceneList;
            }

            @Override
            public ArrayList getTimeList() {
                return null;
            }

            @Override
            public void onLoad(int count, boolean fromNet) {
            }

            @Override
            public boolean onLongBegin(int scrollX) {
                onVideoPause();
                return false;
            }

            @Override
            public void onLongUp(boolean hasMoved, int left) {
            }

            @Override
            public void onLongSort(int from, int to) {
                onVideoPause();
            }

            @Override
            public int getIndexStartTime(int selectIndex) {
                return 0;
            }

            @Override
            public boolean isShowMenu() {
                return true;
            }

            @Override
            public void onScene(int startScene) {

            }

            @Override
            public void onSeekTo(int scrollX) {
                InterceptAndCropActivity.this.onSeekTo(scrollX, false);
            }

            @Override
            public void onMute(boolean shouldOpen) {
            }

            @Override
            public void onSaveMediaStep(String path, int step) {

            }

            @Override
            public void onSaveDraft(int end) {

            }

            @Override
            public boolean isCanvasCover() {
                return false;
            }

            @Override
            public void onEnding() {

            }

            @Override
            public MediaObject getEnding() {
                return null;
            }

            @Override
            public void onClickCover() {
            }

            @Override
            public CaptionLiteObject getCover() {
                return null;
            }

            @Override
            public void onTransition(int id) {
            }

            @Override
            public void registerPositionListener(PreviewPositionListener listener) {
            }

            @Override
            public void unregisterPositionListener(PreviewPositionListener listener) {
            }
        });

        binding.cropView.setListener(new ProportionalCropView.OnProportionalListener() {
            private boolean wasPlaying;

            @Override
            public int getAngle() {
                // Rounds the stored angle down to a multiple of 90, e.g. 135 becomes 90.
                return (sceneList.get(0).getAllMedia().get(0).getShowAngle() / 90) * 90;
            }

            @Override
            public FlipType getFlipType() {
                return sceneList.get(0).getAllMedia().get(0).getFlipType();
            }

            @Override
            public int[] getMediaSize() {
                MediaObject mediaObject = sceneList.get(0).getAllMedia().get(0);
                return new int[]{mediaObject.getWidth(), mediaObject.getHeight()};
            }

            @Override
            public void onDown() {
                // The state before the touch is saved so onClick can toggle from it: a touch on a
                // playing video leaves it paused, and a touch on a paused one starts it.
                wasPlaying = InterceptAndCropActivity.this.isPlaying();
                InterceptAndCropActivity.this.onVideoPause();
            }

            @Override
            public void onClick() {
                if (!playEnabled) {
                    return;
                }
                if (wasPlaying) {
                    InterceptAndCropActivity.this.onVideoPause();
                } else {
                    startPlayback();
                }
            }

            // Each crop change writes the new show rect into the edited copy, refreshes it so the
            // preview follows, and enables reset.
            @Override
            public void onChange(RectF rectF) {
                ActivityInterceptAndCropBinding b = binding;
                b.ivReset.setEnabled(true);
                b.tvReset.setEnabled(true);
                MediaObject scene = sceneList.get(0).getAllMedia().get(0);
                scene.setShowRectF(rectF);
                scene.refresh();
            }
        });

        binding.btnRotate.setOnClickListener(v -> rotateMedia());

        binding.ivPlay.setOnClickListener(v -> {
            if (playEnabled) {
                startPlayback();
            }
        });
    }

    /**
     * 初始化矩阵预览视图
     */
    private void buildPreview() {
        // Reuses the VirtualVideo after reset, or creates one on first use. It applies the
        // measured aspect to both player and video, re-adds the single scene and builds into the
        // player. A build failure is only logged, and a successful build leads to onPlayerPrepared
        // again.
        if (virtualVideo == null) {
            virtualVideo = new VirtualVideo();
        } else {
            virtualVideo.reset();
        }
        //重置预览aspect
        binding.player.reset();
        binding.player.setPreviewAspectRatio(aspect);
        virtualVideo.setPreviewAspectRatio(aspect);
        binding.player.setBackgroundColor(Color.parseColor("#101010"));
        virtualVideo.addScene(sceneList.get(0));
        try {
            virtualVideo.build(binding.player);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Negative times are clamped to 0. thumbScrollView.getScrollX turns the time in milliseconds
     * into a scroll offset.
     */
    private void scrollToPosition(int start) {
        int at = Math.max(0, start);
        binding.thumbScrollView.appScrollTo(binding.thumbScrollView.getScrollX(at), false);
    }

    private void startPlayback() {
        if (binding == null) {
            return;
        }
        // 当前位置与视频总时长差小于100ms，从头开始播放
        if (Math.abs(getCurrentPosition() - duration) < 100) {
            scrollToPosition(0);
        }
        binding.player.start();
        binding.ivPlay.setVisibility(View.GONE);
    }

    /**
     * 媒体旋转/检测是否需要恢复
     */
    private void rotateMedia() {
        // Steps the angle by 90 modulo 360, e.g. 270 becomes 0. Sideways angles use the cover rect
        // built from initialRect; 0 and 180 restore initialRect. The preview is rebuilt so the new
        // angle takes effect.
        ActivityInterceptAndCropBinding b = binding;
        MediaObject object = sceneList.get(0).getAllMedia().get(0);
        int angle = object.getShowAngle();
        int value = (angle + 90) % 360;
        object.setShowAngle(value);
        if (value == 90 || value == 270) {
            RectF coverRect = computeCoverRect(object);
            object.setShowRectF(coverRect);
            b.cropView.setShowRectF(coverRect);
        } else {
            object.setShowRectF(initialRect);
            b.cropView.setShowRectF(initialRect);
        }
        buildPreview();
    }

    private void init() {
        // Started here and released in onDestroy.
        EditThreadPoolUtils.getInstance().init();
        MediaType type = sceneList.get(0).getAllMedia().get(0).getMediaType();
        // Images get no timeline, no rotate button and no play button, and playEnabled false makes
        // player and tap callbacks return early.
        if (type == MediaType.MEDIA_IMAGE_TYPE) {
            binding.timelineLayout.setVisibility(View.GONE);
            binding.menuLayout.setVisibility(View.VISIBLE);
            binding.btnRotate.setVisibility(View.GONE);
            binding.ivPlay.setVisibility(View.GONE);
            playEnabled = false;
        } else {
            binding.btnRotate.setVisibility(rotateVisibility);
            binding.timelineLayout.setVisibility(View.VISIBLE);
            binding.menuLayout.setVisibility(View.VISIBLE);
            binding.rangeView.setShadowColor(Color.parseColor("#cc101010"));
            // Posted so the range view is laid out before it computes the scale from trimDuration.
            // Its left value doubled is used as the screen width of the thumbnail line.
            binding.rangeView.post(() -> {
                EditValueUtils.setScale(binding.rangeView.init(trimDuration));
                binding.thumbNailLine.setScreenWidth((int) (binding.rangeView.getLeftValue() * 2));
                binding.thumbNailLine.zoomChange();
            });
            playEnabled = true;
            updateThumbLayout(duration);
            binding.thumbNailLine.setSceneList(sceneList);
        }
        binding.cropView.setShadowColor(Color.parseColor("#99101010"));
        // The preview is built only after previewFrame is measured, so aspect holds its real
        // ratio.
        binding.previewFrame.post(() -> {
            aspect = binding.previewFrame.getWidth() * 1.0f / binding.previewFrame.getHeight();
            buildPreview();
        });
    }

    /**
     * Puts the entry scale back, then returns crop, flip, trim start and angle. A non-empty show
     * rect is first rotated by the media angle when checkIsLandRotate is true. This happens in a
     * space 1080 wide and 1080/previewAspect high, e.g. 607 for 16:9 after int truncation. The
     * result is divided back into fractions and passed through toOriginalRect.
     */
    private void onSure() {
        EditValueUtils.setScale(originalValue);
        Intent data = new Intent();

        RectF cropRect = binding.cropView.getMediaCropRectF();
        RectF show = media.getShowRectF();
        MediaObject mediaObject = sceneList.get(0).getAllMedia().get(0);
        if (show != null && !show.isEmpty()) {
            if (media.checkIsLandRotate()) {
                int angle = media.getShowAngle();

                Matrix matrix = new Matrix();
                int destHeight = (int) (1080 / previewAspect);
                int destWidth = 1080;
                RectF destRect = new RectF(show);
                destRect.set(destRect.left * destWidth, destRect.top * destHeight
                        , destRect.right * destWidth, destRect.bottom * destHeight);
                matrix.postRotate(angle, destRect.centerX(), destRect.centerY());
                RectF rectF = new RectF();
                matrix.mapRect(rectF, destRect);
                rectF.set(rectF.left / destWidth, rectF.top / destHeight
                        , rectF.right / destWidth, rectF.bottom / destHeight);
                show = new RectF(rectF);
            }
            data.putExtra("show", toOriginalRect(mediaObject, show));
        }
        data.putExtra("crop", cropRect);
        // A null flip type is returned as 0.
        data.putExtra("flip", mediaObject.getFlipType() != null ? mediaObject.getFlipType().ordinal() : 0);
        // The player and the caller take seconds, so trimStart is converted from milliseconds.
        data.putExtra("trim_start", Utils.intMillisToSeconds(trimStart));
        data.putExtra("angle", rotateVisibility == View.VISIBLE ? sceneList.get(0).getAllMedia().get(0).getShowAngle() : originalAngle);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onSeekTo(int value, boolean smooth) {
        // The player seek is clamped to [0, duration]. The scroll uses the raw value, which
        // scrollToPosition clamps only at 0.
        int position = Math.max(0, Math.min(value, duration));

        if (null != binding) {
            binding.player.seekTo(Utils.intMillisToSeconds(position));
        }

        if (smooth) {
            scrollToPosition(value);
        }
    }

    @Override
    public void onVideoPause() {
        if (binding == null) {
            return;
        }
        binding.player.pause();
        // The play icon is shown on pause only when playback is allowed, so images never show it.
        binding.ivPlay.setVisibility(playEnabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isPlaying() {
        return binding != null && binding.player.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        // Returns 0 once binding is cleared in onDestroy.
        return binding != null ? Utils.floatToMillis(binding.player.getCurrentPosition()) : 0;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Restores the scale that init's range view setup may have changed.
        EditValueUtils.setScale(originalValue);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityInterceptAndCropBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Saved before init can change the shared scale.
        originalValue = EditValueUtils.scale;

        // True means no media was passed and finish was already called, so setup stops here.
        if (loadIntentMedia()) {
            return;
        }

        // Reset starts disabled only when the media has no flip and a zero angle.
        boolean flipDisabled = media.getFlipType() == FlipType.FLIP_TYPE_NONE
                && media.getShowAngle() == 0;
        binding.ivReset.setEnabled(!flipDisabled);
        binding.tvReset.setEnabled(!flipDisabled);

        // Must follow loadIntentMedia, because initListeners shows time labels built from the trim
        // values it sets.
        initListeners();

        Intent intent = getIntent();
        boolean forMediaTrack = intent.getBooleanExtra("checkUnableRotate", false);
        // Set before init, which applies rotateVisibility to the rotate button again for video.
        rotateVisibility = forMediaTrack ? View.GONE : View.VISIBLE;
        binding.btnRotate.setVisibility(rotateVisibility);
        binding.rotateLayout.setVisibility(rotateVisibility);

        init();
    }

    @Override
    public void onDestroy() {
        // Stops and frees the player, thumbnails, VirtualVideo and thread pool. Clearing binding
        // makes late calls to the pause, play, seek and position methods skip or return defaults.
        super.onDestroy();

        if (null != binding) {
            binding.player.stop();
            binding.player.cleanUp();
            binding.thumbNailLine.recycle();
        }
        if (null != virtualVideo) {
            virtualVideo.release();
            virtualVideo = null;
        }
        EditThreadPoolUtils.getInstance().release();
        binding = null;
    }

    @Override
    public String formatTime(int value) {
        // Negative values are shown as zero.
        return DateTimeUtils.stringForMillisecondTime(Math.max(0, value), true, true);
    }

    @Override
    public void clickView(View v) {
        int id = v.getId();
        if (id == R.id.ivRotate) {
            binding.ivReset.setEnabled(true);
            binding.tvReset.setEnabled(true);
            rotateMedia();
        } else if (id == R.id.ivMirrorUpdown) {
            flipMedia(true);
        } else if (id == R.id.ivMirrorLeftright) {
            flipMedia(false);
        } else if (id == R.id.ivReset) {
            // Reset restores angle 0, or the media's own angle when rotation is hidden. It also
            // restores a copy of initialRect and no flip, then rebuilds the preview and disables
            // reset until the next edit.
            MediaObject mediaObject = sceneList.get(0).getAllMedia().get(0);
            mediaObject.setShowAngle(rotateVisibility == View.VISIBLE ? 0 : media.getShowAngle());
            mediaObject.setShowRectF(new RectF(initialRect));
            mediaObject.setFlipType(FlipType.FLIP_TYPE_NONE);
            buildPreview();
            binding.ivReset.setEnabled(false);
            binding.tvReset.setEnabled(false);
            binding.cropView.setShowRectF(initialRect);
        }
    }

    /**
     * Toggles one mirror axis and keeps the other. For upDown: NONE to VERTICAL, VERTICAL to NONE,
     * HORIZONTAL to VERTICAL_HORIZONTAL, and VERTICAL_HORIZONTAL to HORIZONTAL. Left-right works
     * the same way on the horizontal part. A null type is handled like NONE. refresh applies the
     * change without rebuilding.
     */
    private void flipMedia(boolean upDown) {
        ActivityInterceptAndCropBinding b = binding;
        b.ivReset.setEnabled(true);
        b.tvReset.setEnabled(true);
        MediaObject mediaObject = sceneList.get(0).getAllMedia().get(0);
        FlipType flipType = mediaObject.getFlipType();
        FlipType newFlipType;
        if (upDown) {
            newFlipType = FlipType.FLIP_TYPE_HORIZONTAL == flipType ?
                    FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL :
                    FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL == flipType ?
                            FlipType.FLIP_TYPE_HORIZONTAL :
                            FlipType.FLIP_TYPE_VERTICAL == flipType ?
                                    FlipType.FLIP_TYPE_NONE : FlipType.FLIP_TYPE_VERTICAL;
        } else {
            newFlipType = FlipType.FLIP_TYPE_VERTICAL == flipType ?
                    FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL :
                    FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL == flipType ?
                            FlipType.FLIP_TYPE_VERTICAL :
                            FlipType.FLIP_TYPE_HORIZONTAL == flipType ?
                                    FlipType.FLIP_TYPE_NONE : FlipType.FLIP_TYPE_HORIZONTAL;
        }
        mediaObject.setFlipType(newFlipType);
        mediaObject.refresh();
    }

    private void updateThumbLayout(int durationMs) {
        int screenWidth = (int) (binding.rangeView.getLeftValue() * 2);
        binding.thumbNailLine.setScreenWidth(screenWidth);
        // Line width is the duration in scale units times the icon width, rounded up. Example:
        // 12000 ms with a scale of 2000 ms and iconWidth 100 gives 600.
        int lineWidth = (int) Math.ceil((durationMs * 1.0f / Utils.floatToMillis(EditValueUtils.scale)) * EditValueUtils.iconWidth);
        binding.thumbScrollView.setDuration(durationMs);
        binding.thumbScrollView.setLineWidth(lineWidth);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) binding.thumbNailLine.getLayoutParams();
        // The thumbnail line spans the screen width plus the timeline, so the full timeline width
        // plus one screen width can be scrolled past.
        params.width = screenWidth + lineWidth;
        binding.thumbNailLine.setLayoutParams(params);
    }

    private void updateTimeLabels() {
        // Shows the window length, its start and its end, all derived from trimStart and
        // trimDuration.
        binding.tvDuration.setText(formatTime(trimDuration));
        binding.tvStart.setText(formatTime(trimStart));
        binding.tvEnd.setText(formatTime(trimStart + trimDuration));
    }

    /**
     * Returns true and finishes when there is no media. Otherwise it records originalAngle and
     * zeroes the angle, then reads the trim window. The window length comes from the extra, or
     * from the unspeeded duration when that is absent, and a negative value hides the trim layout.
     * It then derives the crop ratio and builds the one-scene list.
     */
    private boolean loadIntentMedia() {
        Intent intent = InterceptAndCropActivity.this.getIntent();
        media = intent.getParcelableExtra("media");
        if (media == null) {
            finish();
            return true;
        }

        originalAngle = media.getShowAngle();
        media.setShowAngle(0);
        trimStart = Utils.floatToMillis(media.getTrimStart());
        trimDuration = intent.getIntExtra("trim_time", Utils.floatToMillis(media.getDurationNoneSpeed()));
        if (trimDuration < 0) {
            findViewById(R.id.mTrimLayout).setVisibility(View.GONE);
        }

        // media and previewAspect are read from the intent again here.
        media = intent.getParcelableExtra("media");
        previewAspect = intent.getFloatExtra("preview_asp", 0f);

        // The ratio comes from the clip rect if set. Otherwise it comes from the show rect in
        // preview fractions times previewAspect, e.g. 0.5 by 0.5 at 16:9 gives 1.78. Failing both,
        // it comes from the pixel size.
        final RectF clipRect = media.getClipRectF();
        if (clipRect != null && !clipRect.isEmpty()) {
            aspectRatio = clipRect.width() / clipRect.height();
        } else {
            RectF showRectF = media.getShowRectF();
            if (showRectF != null && !showRectF.isEmpty()) {
                aspectRatio = showRectF.width() / showRectF.height() * previewAspect;
            } else {
                aspectRatio = media.getWidth() * 1f / media.getHeight();
            }
        }
        // A land-rotated media swaps width and height, so the ratio is inverted.
        if (media.checkIsLandRotate()) {
            aspectRatio = 1 / aspectRatio;
        }
        // This local shadows the field; the changes below go only to the copy that is previewed.
        final MediaObject media = this.media.copy();
        media.setClipRect(null);
        media.setEffectInfos(null);
        media.setAlpha(1f);
        media.setBackgroundVisible(false);
        try {
            media.changeFilter(null);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        media.setTimelineRange(0f, 0f);
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(media);
        sceneList.add(scene);
        duration = Utils.floatToMillis(media.getDuration());
        return false;
    }

    /**
     * Scales initialRect about its center by the media's long side over its short side, in crop
     * view pixels, then returns it as fractions. Example: 1920x1080 gives 1.778, so a rect
     * spanning 0.25 to 0.75 across becomes 0.056 to 0.944.
     */
    private RectF computeCoverRect(MediaObject mediaObject) {
        RectF rectF = new RectF(initialRect);
        int width = binding.cropView.getWidth();
        int h2 = binding.cropView.getHeight();
        rectF.set(rectF.left * width, rectF.top * h2, rectF.right * width, rectF.bottom * h2);

        int mW = mediaObject.getWidth();
        int mH = mediaObject.getHeight();
        float bestScale = Math.max(mW * 1f / mH, mH * 1f / mW);
        Matrix matrix = new Matrix();
        matrix.postScale(bestScale, bestScale, rectF.centerX(), rectF.centerY());
        RectF mappedRect = new RectF();
        matrix.mapRect(mappedRect, rectF);

        mappedRect.set(mappedRect.left / width, mappedRect.top / h2, mappedRect.right / width, mappedRect.bottom / h2);

        return new RectF(mappedRect);
    }

    /**
     * Only 90 and 270 are undone, by rotating the opposite way about the rect center in the
     * 1080-wide space. A pixel rect 540 wide and 300 high becomes 300 wide and 540 high, then is
     * divided back into fractions. Other angles return an unchanged copy.
     */
    private RectF toOriginalRect(MediaObject object, RectF display) {
        int angle = object.getShowAngle();
        RectF origin = new RectF(display);
        if (angle == 90 || angle == 270) {
            Matrix matrix = new Matrix();
            int destHeight = (int) (1080 / previewAspect);
            int destWidth = 1080;
            RectF destRect = new RectF(display);
            destRect.set(destRect.left * destWidth, destRect.top * destHeight
                    , destRect.right * destWidth, destRect.bottom * destHeight);
            matrix.postRotate(-angle, destRect.centerX(), destRect.centerY());
            matrix.mapRect(destRect, destRect);
            origin.set(destRect.left / destWidth, destRect.top / destHeight, destRect.right / destWidth, destRect.bottom / destHeight);
        }
        return origin;
    }
}
