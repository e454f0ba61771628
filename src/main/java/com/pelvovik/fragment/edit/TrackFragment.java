/*
 * Lets the user position a tracking region over the video preview, run tracking over the tracker's
 * timeline range, and write the resulting per-frame rectangles back into the tracker. The host
 * context must implement both VideoHandlerListener and ITrackerListener, and setTracker should run
 * before the view is created because the view and buttons read the tracker. onCreateView builds
 * the buttons and then a track helper: a MagnifierTrackHelper for magnifier effects, otherwise a
 * RectTrackHelper. The helper's view goes into a container owned by the host. Rectangles are held
 * in container pixels on screen and divided by the container size when stored in the tracker.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.pelvovik.R;
import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.magnifier.IShotFrame;
import com.pelvovik.fragment.magnifier.MagnifierTrackHelper;
import com.pelvovik.fragment.track.ITrackHelper;
import com.pelvovik.fragment.track.RectTrackHelper;
import com.pelvovik.fragment.track.TrackProcessHelper;
import com.pelvovik.fragment.track.TrackingProcessing;
import com.pelvovik.fragment.track.bean.ITrackFrameParam;
import com.pelvovik.fragment.track.bean.ITracker;
import com.pelvovik.listener.ITrackerListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.MagnifierEffectInfo;
import com.pelvovik.ui.TrackToast;
import com.pelvovik.ui.TrackView;
import com.pelvovik.utils.Utils;
import com.alvaza.VirtualVideo;
import com.alvaza.models.Scene;
import com.dalrivio.camera.ui.dialog.AlertDialog;

import java.util.Objects;

import java.util.List;

public class TrackFragment extends BaseFragment {

    public ITracker tracker;
    public TextView applyAllButton;
    public TextView startButton;

    public TrackingProcessing trackingProcessing;

    public TrackToast toast;

    /**
     * Picks the tablet layout in onCreateView.
     */
    public boolean isPad = false;
    /**
     * Decides in onBackPressed whether a draft is saved or only an undo checkpoint is taken.
     */
    public boolean paramsChanged = false;
    /**
     * Passed to saveDraft on exit and reset to 0 afterwards.
     */
    public int trackIndex = 0;

    public FrameLayout container;
    /**
     * Baseline for the reset button's no-change check. It briefly holds the tracker's normalized
     * rect inside initTrackHelper before being replaced by pixel coordinates.
     */
    public RectF initialRect = null;
    /**
     * Despite the names, initTrackHelper overwrites these with the container's pixel size. Every
     * pixel/normalized conversion here divides or multiplies by them.
     */
    public int videoWidth = 720;
    public int videoHeight = 1280;

    public VideoHandlerListener videoHandlerListener;

    public ITrackerListener trackerListener;

    public ITrackHelper trackHelper;


    public android.widget.SeekBar seekBar;

    /**
     * Turns on keep-screen-on, which only onTrackFramesReady clears. It hands the helper's pixel
     * rect to the TrackingProcessing as reference and starts tracking from the current playback
     * time.
     */
    private void startTrackProcess() {

        paramsChanged = true;
        videoHandlerListener.onVideoPause();

        RectF displayRect = trackHelper.getCoreRect();
        trackingProcessing.setReferenceRect(displayRect);

        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        float currentPositionSec = Utils.intMillisToSeconds(videoHandlerListener.getCurrentPosition());

        TrackProcessHelper processHelper = new TrackProcessHelper(
                getActivity(),
                tracker.getTimeLineFrom(),
                tracker.getTimeLineTo(),
                TrackFragment.this::onTrackFramesReady,
                trackingProcessing
        );
        VirtualVideo virtualVideo = buildVirtualVideo();
        // Rect mode takes its normalized rect from the host's drag view. Magnifier mode divides
        // the core rect by the container size, e.g. left 180 in a 720-wide container gives 0.25.
        RectF normalizedRect = trackHelper instanceof RectTrackHelper
                ? trackerListener.getEditDragViewRectF()
                : new RectF(displayRect.left / videoWidth, displayRect.top / videoHeight, displayRect.right / videoWidth, displayRect.bottom / videoHeight);
        processHelper.startTrack(
                virtualVideo,
                currentPositionSec,
                videoWidth, videoHeight,
                normalizedRect, seekBar.getProgress() * 1.0f / seekBar.getMax()
        );
    }

    /**
     * The apply-all button is relabelled as a reset button with a reset icon. The confirm button
     * stores the current rect before leaving.
     */
    private void initButtons() {
        applyAllButton = (TextView) findView(R.id.btnApplyAll);
        applyAllButton.setVisibility(View.VISIBLE);

        Drawable refreshDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_phone_reset, null);
        if (refreshDrawable != null) {
            refreshDrawable.setBounds(0, 0, refreshDrawable.getMinimumWidth(), refreshDrawable.getMinimumHeight());
        }
        applyAllButton.setCompoundDrawables(refreshDrawable, null, null, null);

        applyAllButton.setText(R.string.reset);
        startButton = (TextView) findView(R.id.tvStart);
        findView(R.id.btnSure).setOnClickListener(view -> {
            saveTrackRect();
            onBackPressed();
        });
        applyAllButton.setOnClickListener(v -> {
            // Does nothing when tracking is off and the rect has barely moved from the baseline
            // (see isSameRect). Otherwise the user must confirm in a dialog.
            if (!tracker.isEnableTracking() && isSameRect(initialRect, trackHelper.getCoreRect())) {
                return;
            }
            AlertDialog.showAlert(getContext(), "", getString(R.string.vemultitrack_dialog_reset_tracker), getString(R.string.sure))
                    .setPositiveButton((dialog, which) -> {
                        resetTracking();
                        paramsChanged = true;
                    });
        });
        startButton.setOnClickListener(view -> {
            // If tracking results already exist, a confirmation toast is shown first; its sure
            // action starts the track process.
            if (tracker.isEnableTracking()) {
                showLoadingToast();
            } else {
                startTrackProcess();
            }
        });
    }

    /**
     * 关联跟踪辅助类：
     * - 根据跟踪类型选择创建不同的 ITrackHelper 实例
     * - 将对应 View 添加到容器中
     * - 为矩形跟踪模式恢复上次保存的跟踪矩形
     */
    private void initTrackHelper() {
        // A new TrackingProcessing is created on each call, so a helper rebuilt after the fragment
        // is shown again starts fresh.
        this.trackingProcessing = new TrackingProcessing();

        // The container is kept across calls and fetched from the host only after onHiddenChanged
        // has cleared it.
        if (container == null)
            this.container = videoHandlerListener.getContainer();

        // The container must already be laid out; its size becomes the coordinate space for every
        // conversion.
        int vw = container.getWidth();
        int vh = container.getHeight();
        this.videoWidth = vw;
        this.videoHeight = vh;

        initialRect = null;

        if (tracker != null) initialRect = new RectF(tracker.getTrackRectF());

        if (tracker instanceof MagnifierEffectInfo) {
            MagnifierEffectInfo info = (MagnifierEffectInfo) this.tracker;
            MagnifierTrackHelper magnifierTrackHelper = new MagnifierTrackHelper(getViewLifecycleOwner(), info, videoHandlerListener.getEditorVideo());
            trackHelper = magnifierTrackHelper;
            magnifierTrackHelper.initTrackView(getContext(), vw, vh, trackerListener);
            // Edit binding, the switch view and bitmap loading happen only inside an
            // AbstractEditActivity, and the context is then also cast to IShotFrame.
            if (requireActivity() instanceof AbstractEditActivity) {
                magnifierTrackHelper.bindEdit((AbstractEditActivity) requireActivity(), (IShotFrame) requireContext());
                magnifierTrackHelper.bindSwitch(rootView);
                magnifierTrackHelper.loadBitmap();
            }
            magnifierTrackHelper.refresh();
        } else {
            trackHelper = new RectTrackHelper();
            trackHelper.initTrackView(getContext(), vw, vh, trackerListener);
        }
        if (trackHelper instanceof RectTrackHelper) {
            if (initialRect == null || initialRect.isEmpty()) {
                // With no saved rect, the core point is centred, e.g. a 720x1280 container gives
                // (360, 640) by integer division.
                trackHelper.updateCorePoint(vw / 2, vh / 2);
                initialRect = new RectF(trackHelper.getCoreRect());
            } else {
                setTrackRect(initialRect);
            }
        }
        // The baseline for the reset check is held in container pixels, like the core rect.
        initialRect = new RectF(trackHelper.getCoreRect());
        container.addView(trackHelper.getView());

        // The host is told tracking is off while this fragment is shown; onHiddenChanged sets it
        // back to true.
        trackerListener.setTracking(false);
        applyDragViewRect();
    }

    /**
     * Builds a separate VirtualVideo for tracking from copy() of each scene and each collage, with
     * the editor preview's aspect ratio.
     */
    private VirtualVideo buildVirtualVideo() {
        VirtualVideo virtualVideo = new VirtualVideo();
        for (Scene scene : (List<Scene>) videoHandlerListener.getSceneList()) virtualVideo.addScene(scene.copy());
        for (CollageInfo info : (List<CollageInfo>) videoHandlerListener.getCollageList()) virtualVideo.addPIPMediaObject(info.copy().getMediaObject());
        virtualVideo.setPreviewAspectRatio(videoHandlerListener.getEditor().getPreviewWidth() * 1.0F / videoHandlerListener.getEditor().getPreviewHeight());
        return virtualVideo;
    }

    public static TrackFragment newInstance() {
        return new TrackFragment();
    }

    /**
     * Can be called off the UI thread, so all work is posted with runOnUiThread.
     */
    private void onTrackFramesReady(List<ITrackFrameParam> trackFrames) {
        getActivity().runOnUiThread(() -> {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            videoHandlerListener.onVideoPause();
            // Old key frames are cleared before the new frame rects are added, so results from an
            // earlier run are not mixed in.
            clearAllKeyFrames();
            tracker.setEnableTracking(true);
            if (trackHelper instanceof MagnifierTrackHelper) {
                MagnifierTrackHelper magnifierTrackHelper = (MagnifierTrackHelper) trackHelper;
                ((MagnifierEffectInfo) tracker).setEnableOffset(magnifierTrackHelper.isOffsetChanged());
            }
            for (int i = 0, size = trackFrames.size(); i < size; i++) {
                ITrackFrameParam trackFrameParam = trackFrames.get(i);
                tracker.addFrameRect(trackFrameParam.frameTime, trackFrameParam.left, trackFrameParam.top, trackFrameParam.right, trackFrameParam.bottom, trackFrameParam.angle);
            }
            saveTrackRect();

            refreshEditorAfterTrack();
            videoHandlerListener.onTrackChanged();
            // The fragment closes itself once the results are saved; paramsChanged is true here,
            // so a draft is saved.
            onBackPressed();
        });
    }

    /**
     * 刷新跟踪效果和编辑器预览
     */
    private void refreshEditorAfterTrack() {
        videoHandlerListener.onVideoPause();
        tracker.trackerRefresh(videoHandlerListener.getEditorVideo());
        videoHandlerListener.getEditor().refresh();
    }

    private void clearAllKeyFrames() {
        tracker.clearAllKeyFrame();
    }

    /**
     * Stores the core rect normalized by the container size, e.g. (180, 320, 540, 960) in 720x1280
     * becomes (0.25, 0.25, 0.75, 0.75). Does nothing if the helper or tracker is missing.
     */
    private void saveTrackRect() {
        if (trackHelper == null || tracker == null) return;
        RectF rect = trackHelper.getCoreRect();
        tracker.setTrackRectF(
                new RectF(
                        rect.left / videoWidth,
                        rect.top / videoHeight,
                        rect.right / videoWidth,
                        rect.bottom / videoHeight
                )
        );
    }

    /**
     * The toast is created lazily and set to null on cancel or sure, so each dialog instance
     * serves a single decision.
     */
    private void showLoadingToast() {
        if (toast == null) {
            toast = new TrackToast.Builder(getContext())
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(true).
                            setListener(new TrackToast.OnLoadingListener() {
                                @Override
                                public void onCancel() {
                                    toast.dismiss();
                                    toast = null;
                                }

                                @Override
                                public void onSure() {
                                    toast.dismiss();
                                    toast = null;

                                    startTrackProcess();
                                }
                            }).create();
        }
        if (!toast.isShowing()) {
            toast.show();
        }
    }

    /**
     * Gives the helper the host drag view's rect as its base rect; skipped before a helper exists.
     */
    public void applyDragViewRect() {
        if (trackHelper != null && trackerListener != null)
            trackHelper.setBaseRect(trackerListener.getEditDragViewRectF());
    }

    /**
     * Tells the host via onSure(false). It saves a draft for trackIndex if anything changed,
     * otherwise takes an undo checkpoint, then clears both fields. It always returns -1.
     */
    @Override
    public int onBackPressed() {
        videoHandlerListener.onSure(false);
        if (!paramsChanged) {
            videoHandlerListener.getParamHandler().checkpointUndo();
        } else {
            videoHandlerListener.getParamHandler().saveDraft(trackIndex);
        }
        trackIndex = 0;
        paramsChanged = false;
        return -1;
    }

    /**
     * Returns null when the helper's view is not a TrackView, for example with other helper types.
     */
    public TrackView getTrackView() {
        View view = trackHelper.getView();
        if (view instanceof TrackView) {
            return (TrackView) view;
        }
        return null;
    }

    /**
     * 获取当前跟踪矩形（绝对坐标）
     */
    public RectF getTrackRect() {
        return (trackHelper != null) ? trackHelper.getCoreRect() : null;
    }

    /**
     * Treats rects as equal when their areas differ by under 100 square pixels and their left
     * edges by under 10 pixels. The top edge is not compared. For example, 200x200 and 201x200
     * differ by 200 in area, so they are not the same.
     */
    public final boolean isSameRect(RectF rectF, RectF rectF2) {
        if (rectF == null || rectF2 == null) return false;
        return Math.abs(rectF.width() * rectF.height() - rectF2.width() * rectF2.height()) < 100f
                && Math.abs(rectF.left - rectF2.left) < 10f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        tag = "TrackFragment";
        // Both casts throw ClassCastException if the host does not implement these interfaces.
        videoHandlerListener = (VideoHandlerListener) context;
        trackerListener = (ITrackerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_pad_edit_track, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_track, container, false);
            applyTopMenuHeight();
        }
        TextView tvTitlte = (TextView) findView(R.id.tvTitle);
        tvTitlte.setText(R.string.vemultitrack_tracking);
        this.seekBar = (SeekBar) findView(R.id.sb_bar);
        initButtons();
        initTrackHelper();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When hidden, the helper is released and its view removed, and both fields are nulled.
        // Showing the fragment again re-fetches the container and builds a fresh helper.
        if (hidden) {
            if (trackHelper != null) {
                if (trackHelper instanceof MagnifierTrackHelper) {
                    MagnifierTrackHelper magnifierTrackHelper = (MagnifierTrackHelper) trackHelper;
                    magnifierTrackHelper.release();
                }
                container.removeView(trackHelper.getView());
                trackerListener.setTracking(true);
                container = null;
                trackHelper = null;
            }
        } else {
            initTrackHelper();
        }
    }

    /**
     * After clearing frames and the saved rect, the baseline becomes the helper's reset rect. The
     * next reset click compares against that rect.
     */
    public final void resetTracking() {
        clearAllKeyFrames();
        tracker.setEnableTracking(false);
        trackHelper.reset();
        tracker.setTrackRectF(null);

        refreshEditorAfterTrack();
        videoHandlerListener.onTrackChanged();
        initialRect = new RectF(trackHelper.getCoreRect());
    }

    /**
     * Converts a normalized rect to container pixels, truncating toward zero. For example,
     * 0.25–0.75 in 720x1280 gives (180, 320, 540, 960). Null input is ignored.
     */
    public final void setTrackRect(RectF rectF) {
        if (rectF != null) {
            Rect coreRect = new Rect(
                    (int) (rectF.left * videoWidth),
                    (int) (rectF.top * videoHeight),
                    (int) (rectF.right * videoWidth),
                    (int) (rectF.bottom * videoHeight)
            );
            trackHelper.updateCoreRect(coreRect);
        }
    }

    /**
     * Resets paramsChanged so a newly assigned tracker starts unmodified.
     */
    public void setTracker(ITracker tracker, int trackIndex) {
        paramsChanged = false;
        this.tracker = tracker;
        this.trackIndex = trackIndex;
        Objects.toString(tracker);
    }


}
