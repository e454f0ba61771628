/*
 * Drives the cover menu, where the user picks either a frame of the video or an imported picture,
 * with a scrolling thumbnail timeline for choosing the frame. The host supplies a Callback and a
 * VideoHandlerListener through setCallbacks, and both must be set before the view is created,
 * because initViews and onViewCreated call them straight away. Scrolling the timeline pauses
 * playback, seeks the host and reloads thumbnails. The duration is read 100 ms after onViewCreated
 * and sets the width of the thumbnail strip. The radio choice swaps the visible cover_thumbnail
 * and cover_import panels, and an import with no stored photo path opens the host's picker
 * instead.
 */
package com.pelvovik.fragment.cover;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.caption.CaptionLiteObject;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends BaseFragment implements View.OnClickListener {
    public Callback callback;
    public ThumbNailLineGroup thumbnailGroup;
    public VideoHandlerListener videoHandler;
    public ThumbHorizontalScrollView timelineScroll;
    /**
     * Its callback returns false and handles no message; the handler only serves postDelayed,
     * running tasks on the looper of the thread that builds the fragment.
     */
    public Handler mHandler = new Handler(msg -> {
        return false;
    });
    public View scrollContainer;
    /**
     * Zero until scrollContainer has been laid out; it is filled by the task posted in initViews,
     * or read on demand by applyDuration.
     */
    public int screenWidth;
    public RadioGroup radioGroup;
    public ImageView importView;


    /**
     * Widens the thumbnail strip so the timeline covers the whole duration plus one screen width.
     * The product of seconds over scale times iconWidth is rounded up, so 12.2 becomes 13 pixels.
     */
    private void applyDuration(int duration) {
        int addWidth = (int) Math.ceil(Utils.intMillisToSeconds(duration) / EditValueUtils.scale * EditValueUtils.iconWidth);
        // the width is taken before a first measurement of the screen width
        int finalWidth = addWidth + screenWidth;
        if (screenWidth == 0) {
            screenWidth = scrollContainer.getWidth();
            thumbnailGroup.setScreenWidth(screenWidth);
        }
        timelineScroll.setDuration(duration);
        timelineScroll.setLineWidth(addWidth);
        // The cast requires the strip's parent to be a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) thumbnailGroup.getLayoutParams();
        layoutParams.width = finalWidth;
        thumbnailGroup.setLayoutParams(layoutParams);
    }

    public static MenuFragment newInstance() {
        Bundle args = new Bundle();
        MenuFragment fragment = new MenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Acts only when the stored photo path is null, checking the video-frame radio and showing the
     * thumbnail panel.
     */
    public void selectVideoFrame() {
        if (callback.getMediaCoverInfo().getPhotoPath() == null) {
            radioGroup.check(R.id.btnVideoFrame);
            showCoverThumbnail();
        }
    }

    /**
     * Does nothing when the host returns no CoverCallback.
     */
    public final void openCoverEditor() {
        CoverCallback coverCallback = callback.getCoverCallback();
        if (coverCallback != null) {
            coverCallback.onPickMedia();
        }
    }

    /**
     * A non-null path is saved on the host before the picture is shown; a null one reverts to the
     * video frame if no photo path is stored yet.
     */
    public void applyPhotoPath(String path) {
        if (path != null) {
            callback.setPhotoPath(path);
            showImportedPicture();
        } else {
            selectVideoFrame();
        }
    }

    public void initViews() {
        radioGroup = (RadioGroup) findView(R.id.rgCover);
        importView = (ImageView) findView(R.id.ivImport);
        scrollContainer = findView(R.id.ll_scroll);
        timelineScroll = (ThumbHorizontalScrollView) findView(R.id.hsv_timeline2);
        thumbnailGroup = (ThumbNailLineGroup) findView(R.id.thumbnail2);
        thumbnailGroup.setTips(false);
        findView(R.id.btnVideoFrame).setOnClickListener(this);
        findView(R.id.btnImport).setOnClickListener(this);
        // Pauses playback when x is true, and stops there while the video still plays. Otherwise
        // it seeks the host to the scroll progress, reloads thumbnails (seek mode when y is true,
        // else startLoadPicture(2)) and reports the player's position.
        timelineScroll.setScrollViewListener((view, x, y) -> {
            if (x) {
                videoHandler.onVideoPause();
            }
            if (videoHandler.isPlaying()) {
                return;
            }
            callback.seekTo(timelineScroll.getProgress());
            if (y) {
                thumbnailGroup.startLoadPictureSeek();
            } else {
                thumbnailGroup.startLoadPicture(2);
            }
            callback.updateProgress(videoHandler.getCurrentPosition());
        });
        // The container's width is only known after layout, so it is read in a posted task rather
        // than here.
        scrollContainer.post(() -> {
            screenWidth = scrollContainer.getWidth();
            thumbnailGroup.setScreenWidth(screenWidth);
        });
        // callback is read here, so setCallbacks must be called before onCreateView.
        thumbnailGroup.setSceneList(callback.getSceneList());
        thumbnailGroup.setBase(true);
        thumbnailGroup.setListener(new ThumbNailLineGroup.OnThumbNailListener() {

            @Override
            public boolean onLongBegin(int v) {
                videoHandler.onVideoPause();
                return false;
            }

            @Override
            public void registerPositionListener(PreviewPositionListener listener) {
                // Listeners are keyed by hashCode, so unregister must pass the same object for
                // remove to reach its entry.
                callback.addPositionListener(listener.hashCode(), listener);
            }

            @Override
            public void onLoad(int v, boolean y) {

            }

            @Override
            public void unregisterPositionListener(PreviewPositionListener listener) {
                callback.remove(listener.hashCode());
            }

            @Override
            public void onEnding() {

            }

            @Override
            public void onSaveDraft(int v) {

            }

            @Override
            public void onTransition(int v) {

            }

            @Override
            public void onMute(boolean v) {

            }

            @Override
            public void onClickCover() {

            }

            @Override
            public void onSaveMediaStep(String step, int what) {

            }

            @Override
            public void onScene(int v) {

            }

            @Override
            public void onLongSort(int v, int p) {
                videoHandler.onVideoPause();
            }

            @Override
            public MediaObject getEnding() {
                return null;
            }

            @Override
            public ArrayList getTimeList() {
                return null;
            }

            @Override
            public CaptionLiteObject getCover() {
                return null;
            }

            @Override
            public boolean isCanvasCover() {
                return false;
            }

            @Override
            public List getSceneList() {
                return callback.getSceneList();
            }

            @Override
            public void onLongUp(boolean y, int x) {

            }

            @Override
            public int getIndexStartTime(int v) {
                return 0;
            }

            @Override
            public boolean isShowMenu() {
                return true;
            }

            @Override
            public ThumbHorizontalScrollView getScroll() {
                return timelineScroll;
            }


            @Override
            public void onSeekTo(int progress) {
                callback.seekTo(progress);
            }
        });
        findView(R.id.ivEdit).setOnClickListener(v -> openCoverEditor());
        findView(R.id.ivReplace).setOnClickListener(v -> openCoverEditor());
        findView(R.id.tvAddText).setOnClickListener(v -> callback.addText());
        findView(R.id.tvAddSticker).setOnClickListener(v -> callback.addSticker());
        findView(R.id.tvAddTemplate).setOnClickListener(v -> callback.addTemplate());
    }

    /**
     * Before initViews has run, thumbnailGroup is null and this is a no-op.
     */
    public void reloadThumbnails(int scrollPos) {
        if (thumbnailGroup != null) {
            thumbnailGroup.startLoadPicture(scrollPos);
        }
    }


    /**
     * Turns flag into a scroll offset through the timeline and scrolls there; before initViews it
     * does nothing.
     */
    public void scrollToPosition(int flag) {
        if (timelineScroll != null) {
            int pos = timelineScroll.getScrollX(flag);
            timelineScroll.appScrollTo(pos, false);
        }
    }

    public void setCallbacks(Callback communicator, VideoHandlerListener preview) {
        callback = communicator;
        videoHandler = preview;
    }

    @Override
    public void onClick(View v) {
        // Both radio branches defer their panel switch and host notification by 100 ms on
        // mHandler.
        int id = v.getId();
        if (id == R.id.btnVideoFrame) {
            mHandler.postDelayed(() -> {
                showCoverThumbnail();
                callback.onVideoFrameSelected();
            }, 100);

        } else if (id == R.id.btnImport) {
            // TextUtils.isEmpty treats null and an empty path alike. With no photo yet the picker
            // opens and the panels stay as they are.
            if (TextUtils.isEmpty(callback.getMediaCoverInfo().getPhotoPath())) {
                openCoverEditor();
            } else {
                mHandler.postDelayed(() -> {
                    showImportCover();
                    callback.onPhotoImported();
                }, 100);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vemultitrack_fragment_cover_menu_layout, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // With rootView cleared, a later showImportedPicture returns early instead of touching the
        // destroyed views.
        super.onDestroyView();
        rootView = null;
        if (thumbnailGroup != null) {
            thumbnailGroup.recycle();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The duration is fetched 100 ms later, so videoHandler must still be set at that point.
        mHandler.postDelayed(() -> onDurationChanged(videoHandler.getDuration()), 100);
        // Keeps the default panels when there is no cover or the cover is a video; only a picture
        // cover switches to the import panel and radio.
        if (callback.getMediaCoverInfo().getCover() == null || callback.getMediaCoverInfo().isCoverVideo()) {
            return;
        }
        showImportedPicture();
        radioGroup.check(R.id.btnImport);
    }

    /**
     * Returns false before initViews, while radioGroup is still null.
     */
    public boolean isImportChecked() {
        return radioGroup != null && radioGroup.getCheckedRadioButtonId() == R.id.btnImport;
    }

    public final void showImportCover() {
        findView(R.id.cover_thumbnail).setVisibility(View.GONE);
        findView(R.id.cover_import).setVisibility(View.VISIBLE);
    }

    public void showImportedPicture() {
        if (rootView == null) {
            return;
        }
        showImportCover();
        // Loads the stored photo path into importView as a rounded image, then dismisses any open
        // loading dialog.
        GlideUtils.loadRoundedImage(Glide.with(this), importView, callback.getMediaCoverInfo().getPhotoPath(), 5);
        SysAlertDialog.cancelLoadingDialog();
    }

    public final void showCoverThumbnail() {
        findView(R.id.cover_thumbnail).setVisibility(View.VISIBLE);
        findView(R.id.cover_import).setVisibility(View.GONE);
    }

    public void onDurationChanged(int duration) {
        if (timelineScroll == null && !isImportChecked()) {
            return;
        }
        // Sizes the strip first, then loads thumbnails for the host's scene list and hides the
        // word hint.
        applyDuration(duration);
        thumbnailGroup.startLoadPicture(callback.getSceneList());
        findView(R.id.word_hint_view).setVisibility(View.GONE);
    }


    public void resetCover() {
        selectVideoFrame();
    }

    /**
     * seekTo, updateProgress and the position-listener pair serve the timeline. setPhotoPath and
     * getMediaCoverInfo hold the cover choice. The add methods and the two selection events
     * forward menu taps.
     */
    public interface Callback {
        void updateProgress(int progress);

        CoverCallback getCoverCallback();

        void addSticker();

        void onPhotoImported();

        void addTemplate();

        List getSceneList();

        void addText();

        void setPhotoPath(String s);

        void remove(int hashCode);

        void seekTo(int progress);

        void onVideoFrameSelected();

        MediaCoverInfo getMediaCoverInfo();

        void addPositionListener(int hashCode, PreviewPositionListener listener);
    }
}
