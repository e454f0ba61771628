/*
 * Lets the user choose a cover for the edited video, either a frame picked by scrolling a
 * thumbnail timeline or an imported image. The host activity must implement both
 * IVideoEditorHandler and Callback, because onAttach casts the context to each. Scrolling the
 * timeline seeks the editor to the matching time. An import goes through the image picker, then
 * the crop screen, then a background snapshot saved to a temporary file. A message to the handler
 * then shows that file and stores its path in the host's VideoCoverInfo. A null cover path means
 * no image has been imported, and in that case cancelling falls back to video-frame mode.
 */
package com.dalrivio.publik.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.publik.IVideoEditorHandler;
import com.dalrivio.publik.R;
import com.dalrivio.publik.contracts.CoverContact;
import com.dalrivio.publik.contracts.CoverCropContact;
import com.dalrivio.publik.model.VideoCoverInfo;
import com.dalrivio.publik.ui.edit.ThumbNailLines;
import com.dalrivio.publik.utils.PathUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.dalrivio.publik.utils.glide.GlideUtils;
import com.dalrivio.publik.widgets.IViewTouchListener;
import com.dalrivio.publik.widgets.ScrollViewListener;
import com.dalrivio.publik.widgets.TimelineHorizontalScrollView;

import java.util.List;

public class CoverFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The arguments bundle is empty, so all state comes from the host in onAttach and later calls.
     */
    public static CoverFragment newInstance() {
        Bundle args = new Bundle();
        CoverFragment fragment = new CoverFragment();
        fragment.setArguments(args);
        return fragment;
    }
    public IVideoEditorHandler editorHandler;
    public RadioGroup coverRadioGroup;
    public ImageView importImageView;
    public TimelineHorizontalScrollView timelineScrollView;
    public ThumbNailLines thumbNailLines;

    /**
     * Reports import mode only once the view exists and the Import button is checked; before
     * onViewCreated it returns false.
     */
    public boolean isImportChecked() {
        return coverRadioGroup != null && coverRadioGroup.getCheckedRadioButtonId() == R.id.btnImport;
    }
    public ActivityResultLauncher pickImageLauncher;
    public ActivityResultLauncher<CoverCropContact.ICrop> cropImageLauncher;
    /**
     * Tags the "cover image ready" message sent from the snapshot thread; handleMessage ignores
     * any other what value.
     */
    public final int messageWhat = 1900;
    public final int messageArg = 200;
    /**
     * Created without an explicit Looper, so it is bound to the thread constructing the fragment,
     * and messages sent from the worker thread are handled there.
     */
    public Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == messageWhat) {
                // The steps here switch to the import panel, show the saved file, close the
                // loading dialog, record the path and reload the preview, in that order.
                showImportView();
                String outPath = (String) msg.obj;
                GlideUtils.loadRoundedImage(Glide.with(CoverFragment.this), importImageView, outPath, 5);
                SysAlertDialog.cancelLoadingDialog();
                setCoverPath(outPath);
                editorHandler.reload(false);

            }
            return false;
        }
    });
    public Callback callback;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Both casts throw ClassCastException if the host activity lacks either interface.
        editorHandler = (IVideoEditorHandler) context;
        callback = (Callback) context;
    }

    public boolean isVideoFrameMode = true;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnVideoFrame) {
            isVideoFrameMode = true;
            // Both modes switch the visible panel and reload the editor after a 100 ms delay on
            // the handler.
            handler.postDelayed(() -> {
                showThumbnailView();
                editorHandler.reload(false);
            }, 100);
        } else if (v.getId() == R.id.btnImport) {
            isVideoFrameMode = false;
            // With no imported cover yet, choosing Import opens the picker; otherwise it shows the
            // existing import again without picking.
            if (callback.getCover().getCoverPath() == null) {
                launchImagePicker();
            } else {

                handler.postDelayed(() -> {
                    showImportView();
                    editorHandler.reload(false);
                }, 100);
            }
        } else if (v.getId() == R.id.tvAddText) {
            callback.onAddTextRequested(isVideoFrameMode);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_cover_layout, parent, false);
        return rootView;
    }
    public float aspectRatio;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first returned URI is used; an empty or null result reverts to video-frame mode
        // if no cover exists.
        pickImageLauncher = registerForActivityResult(new CoverContact(), uris -> {
            if (uris != null && uris.size() > 0) {
                try {
                    MediaObject object = new MediaObject(uris.get(0));
                    object.setClearImageDefaultAnimation(true);
                    Scene scene = VirtualVideo.createScene();
                    scene.addMedia(object);
                    // Kept in a field because the crop callback reuses it later. Example: a
                    // 1920x1080 video gives 1920 / 1080 ≈ 1.778.
                    aspectRatio = editorHandler.getEditor().getVideoWidth() * 1.0F / editorHandler.getEditor().getVideoHeight();
                    cropImageLauncher.launch(new CoverCropContact.ICrop(scene, aspectRatio));
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                    checkVideoFrameIfNoCover();
                }
            } else {
                checkVideoFrameIfNoCover();
            }
        });
        // Receives the cropped scene, or null when cropping was cancelled.
        cropImageLauncher = registerForActivityResult(new CoverCropContact(), scene -> {
            if (scene != null) {

                // The snapshot is rendered off the main thread, and all UI work is routed back
                // through the handler.
                ThreadPoolUtils.executeEx(() -> {
                    VirtualVideo virtualVideo = new VirtualVideo();
                    scene.setDisAspectRatio(aspectRatio);
                    virtualVideo.addScene(scene);
                    float duration = scene.getDuration();
                    // Takes the frame two thirds into the scene. Example: a 3.0 s scene is sampled
                    // at 2.0.
                    float curPos = 2 * duration / 3.0f;

                    // Starts at 0x0; getVideoOutputSize fills in the width and height matching the
                    // ratio, and the bitmap is allocated at that size.
                    BaseVirtual.Size size = new BaseVirtual.Size(0, 0);
                    float size_ratio = aspectRatio;
                    BaseSdkEntry.getSdkService().getExportConfig().getVideoOutputSize(size_ratio, size);
                    Bitmap bitmap = Bitmap.createBitmap(size.width,
                            size.height, Bitmap.Config.ARGB_8888);
                    boolean success = virtualVideo.getSnapshot(requireContext(), curPos, bitmap);
                    // The file is written and the ready message sent only when the snapshot
                    // succeeds.
                    if (success) {
                        String outPath = createTempCoverPath();
                        try {
                            MediaObject object = (MediaObject) scene.getAllMedia().get(0);
                            // The cover is saved in PNG format when the source path ends in "png",
                            // case-insensitively.
                            boolean isPng = object.getMediaPath().toLowerCase().endsWith("png");
                            BitmapUtils.saveBitmapToFile(bitmap, isPng, 100,
                                    outPath);
                            // Records the original image path next to the cover path that the
                            // handler sets later.
                            callback.getCover().setSourcePath(object.getMediaPath());
                            // Passes outPath as obj so that handleMessage can show and store it on
                            // the handler's thread.
                            handler.obtainMessage(messageWhat, messageArg, 0, outPath)
                                    .sendToTarget();
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.post(() -> {
                                SysAlertDialog.cancelLoadingDialog();
                                checkVideoFrameIfNoCover();
                            });
                        }
                    }
                    // Runs after every snapshot attempt; the handler only receives the file path,
                    // so the bitmap is not needed afterwards.
                    bitmap.recycle();
                    virtualVideo.release();
                });
            } else {
                checkVideoFrameIfNoCover();

            }
        });
    }
    /**
     * Restores the Video Frame button and the thumbnail panel only when no cover path exists; an
     * existing import is left on screen.
     */
    private void checkVideoFrameIfNoCover()
    {
        if(callback.getCover().getCoverPath()==null){
            coverRadioGroup.check(R.id.btnVideoFrame);
            showThumbnailView();
        }
    }
    private void setCoverPath(String path) {
        callback.getCover().setCoverPath(path);

    }

    public final void launchImport() {
        launchImagePicker();
    }

    private void launchImagePicker() {
        pickImageLauncher.launch(null);
    }

    /**
     * Builds a temporary .png path whose name starts with "Temp_virtual_cover".
     */
    public String createTempCoverPath() {
        return PathUtils.getTempFileNameForSdcard(
                "Temp_" + "virtual_cover", "png");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the thumbnail view's resources and drops the reference, since the view is
        // rebuilt in onViewCreated.
        if (thumbNailLines != null) {
            thumbNailLines.release();
            thumbNailLines = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        coverRadioGroup = (RadioGroup) getChildView(R.id.rgCover);
        importImageView = (ImageView) getChildView(R.id.ivImport);
        getChildView(R.id.btnVideoFrame).setOnClickListener(this);
        getChildView(R.id.btnImport).setOnClickListener(this);
        timelineScrollView = (TimelineHorizontalScrollView) getChildView(R.id.priview_subtitle_line);
        thumbNailLines = (ThumbNailLines) getChildView(R.id.subline_view);
        timelineScrollView.setExcludeTimelineView(true);
        // Seeks the editor to the timeline progress while scrolling. Thumbnails are only redrawn
        // after the offset moves more than 500 px since the last redraw; for example, going from 0
        // to 600 redraws and sets lastPosition to 600.
        timelineScrollView.addScrollListener(new ScrollViewListener() {
            public int lastPosition;

            @Override
            public void onScrollChanged(View view, int l, int t, boolean isScrollFinish) {
                if (!isScrollFinish) {
                    int pos = timelineScrollView.getProgress();
                    seekTo(pos);
                    if (thumbNailLines.getVisibility() == View.VISIBLE) {
                        if (Math.abs(l - lastPosition) > 500) {
                            thumbNailLines.postInvalidate();
                            lastPosition = l;
                        }
                    }
                }
            }

            @Override
            public void onScrollEnd(View view, int l, int t, boolean isScrollFinish) {
                if (!isScrollFinish) {
                    int pos = timelineScrollView.getProgress();
                    seekTo(pos);
                    if (thumbNailLines.getVisibility() == View.VISIBLE) {
                        // At scroll end the thumbnails are always redrawn, whatever the distance
                        // moved.
                        thumbNailLines.postInvalidate();
                    }
                }

            }

            @Override
            public void onActionDown(View view, int l, int t, boolean isScrollFinish) {
                if (!isScrollFinish) {
                    // Pauses playback as soon as the user touches the timeline, so the seeks below
                    // are not fought by playback.
                    editorHandler.pause();

                }

            }
        });
        timelineScrollView.setViewTouchListener(new IViewTouchListener() {
            @Override
            public void onActionDown() {

            }

            @Override
            public void onActionMove() {
                int pos = timelineScrollView.getProgress();
                seekTo(pos);
            }

            @Override
            public void onActionUp() {
                // Hands the rest of the gesture to the scroll view's idle handling once the finger
                // lifts.
                timelineScrollView.scheduleIdleCallback();
            }
        });
        // Both the edit and replace icons lead to the image picker.
        getChildView(R.id.ivEdit).setOnClickListener(v -> launchImport());
        getChildView(R.id.ivReplace).setOnClickListener(v -> launchImagePicker());
        getChildView(R.id.tvAddText).setOnClickListener(this);
        // The scene list is handed over before setupCoverPreview, which attaches the video and
        // builds the thumbnails.
        thumbNailLines.setSceneList(callback.getSceneList5());
        setupCoverPreview();
    }
    /**
     * Offset of the last thumbnail redraw from programmatic scrolls; the scroll listener tracks
     * its own lastPosition separately.
     */
    public int lastScrollPosition = 0;

    private void scrollToTime(final int ms) {
        // Despite its name, the value is a pixel offset for the time, not a width per second.
        final int widthPerSec = timeToPixel(ms);
        scrollToPosition(widthPerSec);
    }

    private void scrollToPosition(final int position) {
        timelineScrollView.scrollToOffset(position, true);
        if(thumbNailLines.getVisibility()==View.VISIBLE) {
            if (Math.abs(lastScrollPosition - position) > 500) {
                thumbNailLines.postInvalidate();
                lastScrollPosition = position;
            }
        }
    }
    public final void setupCoverPreview() {
        showThumbnailView();
        thumbNailLines.setVirtualVideo(editorHandler.getEditorVideo());
        setupThumbNails();
        // Waits 100 ms before scrolling back to time 0.
        handler.postDelayed(() -> scrollToTime(0), 100);
    }

    private int timeToPixel(long progress) {
        // Scales milliseconds by the ratio of the total thumbnail width to the editor duration;
        // time 0 always maps to offset 0.
        return (int) (progress * (thumbNailLines.getThumbWidth() / editorHandler.getDuration()));
    }

    private void setupThumbNails() {
        // Half the screen width pads each end of the line, so the start and end of the video can
        // scroll to the center. Example: on a 1080 px screen with a selected-bitmap width of 40,
        // each margin is 540 - 40 = 500 px.
        int halfWidth = CoreUtils.getMetrics().widthPixels / 2;
        timelineScrollView.setHalfParentWidth(halfWidth);
        int duration = editorHandler.getDuration();
        // computeSize returns the line's width and height; the scroll view uses the width and the
        // duration to turn offsets into progress.
        int[] wh = thumbNailLines.computeSize(duration, timelineScrollView.getHalfParentWidth());
        timelineScrollView.setLineWidth(wh[0]);
        timelineScrollView.setDuration(duration);
        final LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(
                wh[0], wh[1]);

        int width = halfWidth - thumbNailLines.getSelectedBmpWidth();
        lineLp.setMargins(width, 0, width, 0);
        thumbNailLines.setLayoutParams(lineLp);
        thumbNailLines.setScenes();
        getChildView(R.id.word_hint_view).setVisibility(View.GONE);
        // Draws the thumbnails again 500 ms later, after the new layout parameters have taken
        // effect.
        thumbNailLines.postInvalidateDelayed(500);
    }

    private void showImportView() {
        getChildView(R.id.cover_thumbnail).setVisibility(View.GONE);
        getChildView(R.id.cover_import).setVisibility(View.VISIBLE);
    }

    private void seekTo(int ms) {
        editorHandler.seekTo(ms);
    }

    private void showThumbnailView() {
        getChildView(R.id.cover_thumbnail).setVisibility(View.VISIBLE);
        getChildView(R.id.cover_import).setVisibility(View.GONE);

    }

    /**
     * Implemented by the host activity; getCover supplies the shared VideoCoverInfo that this
     * fragment reads and updates.
     */
    public interface Callback {
        VideoCoverInfo getCover();

        void onAddTextRequested(boolean isVideoFrameMode);

        List getSceneList5();
    }
}
