/*
 * Runs motion tracking for one tracked item in the editor and writes the resulting frame rects
 * back into it. Each create or unhide starts a new TrackingProcessing, reads the container size
 * and switches the host's tracking flag off. On confirm, a tracker that already has results asks
 * through a TrackToast before running again; otherwise tracking starts at once. startProcess
 * copies the project into a separate VirtualVideo and hands it, with the time range, size, pip
 * rect and slider fraction, to TrackProcessHelper. onTrackFinished replaces the tracker's
 * keyframes on the UI thread and closes the fragment. setTracker and setRectProvider must be
 * called before the confirm button is tapped.
 */
package com.pelvovik.activity.lite.fragment;

import android.content.Context;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.pelvovik.activity.lite.model.EditLiteActivityViewModel;
import com.pelvovik.databinding.VemultitrackLiteFragmentTrackBinding;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.track.TrackProcessHelper;
import com.pelvovik.fragment.track.TrackingProcessing;
import com.pelvovik.fragment.track.bean.ITrackFrameParam;
import com.pelvovik.fragment.track.bean.ITracker;
import com.pelvovik.listener.ITrackerListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.ui.TrackToast;
import com.pelvovik.utils.Utils;
import com.alvaza.VirtualVideo;
import com.alvaza.models.Scene;

import java.util.List;

public class TrackFragment extends BaseFragment {
    /**
     * Supplies the rect used as the tracking reference and, after tracking, as the tracker's track
     * rect.
     */
    public interface Callback {
        RectF getRectF();
    }

    public TrackingProcessing processing;
    public FrameLayout container;
    public VemultitrackLiteFragmentTrackBinding binding;
    public VideoHandlerListener videoHandler;
    public ITrackerListener trackerListener;
    public EditLiteActivityViewModel activityViewModel;
    public Callback rectProvider;
    public ITracker tracker;
    // 跟踪相关属性
    public int videoWidth = 720;
    public int videoHeight = 1280;
    public TrackToast toast;

    public static TrackFragment newInstance() {
        Bundle args = new Bundle();
        TrackFragment fragment = new TrackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int onBackPressed() {
        // Closes through onSure(false) and returns -1 without calling the base class.
        videoHandler.onSure(false);
        return -1;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        videoHandler = (VideoHandlerListener) context;
        // The host activity must implement both listener interfaces, otherwise these casts throw.
        trackerListener = (ITrackerListener) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = VemultitrackLiteFragmentTrackBinding.inflate(inflater, container, false);
        activityViewModel = new ViewModelProvider(requireActivity()).get(EditLiteActivityViewModel.class);
        setupViews();
        // 初始化跟踪
        initTrackingSession();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) { // 1、隐藏
            return;
        }
        // 初始化跟踪timeline
        initTrackingSession();
    }

    private void setupViews() {
        binding.sbBar.setHidePrompt();
        binding.tvSure.setOnClickListener(v -> {
            // tracker is read only when the button is tapped, so it may be set after the view is
            // created.
            if (tracker.isEnableTracking()) {// 生成了跟踪点
                showToast();
            } else {// 未生成，生成跟踪点
                startProcess();
            }
        });
        binding.tvCancel.setOnClickListener(v -> {
            videoHandler.onSure(false);
        });
        IPip pip = activityViewModel.getSelectedPipLiveData().getValue();
        if (pip instanceof StickerInfo) {
            ((StickerInfo) pip).getDuration();
            return;
        }
        videoHandler.getDuration();
    }

    public void setTracker(ITracker tracker) {
        this.tracker = tracker;
    }

    public RectF getDragRectF() {
        return null;
    }

    public final void initTrackingSession() {
        processing = new TrackingProcessing();
        // The container is looked up once and reused on later sessions.
        if (container == null) {
            container = videoHandler.getContainer();
        }
        videoWidth = container.getWidth();
        videoHeight = container.getHeight();
        // Switches the host's tracking flag off at the start of every session.
        trackerListener.setTracking(false);
        onTrackReady();
    }

    /**
     * Empty hook called at the end of every session setup.
     */
    public void onTrackReady() {
    }

    public final void startProcess() {
        videoHandler.onVideoPause();
        processing.setReferenceRect(rectProvider.getRectF());
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Converts the integer millisecond position to seconds for the helper.
        float mediaCurrent = Utils.intMillisToSeconds(videoHandler.getCurrentPosition());
        TrackProcessHelper helper = new TrackProcessHelper(getActivity(), tracker.getTimeLineFrom(), tracker.getTimeLineTo(),
                list -> onTrackFinished(list), processing);
        VirtualVideo cloneVideo = buildVirtualVideo();
        RectF pipRect = trackerListener.getEditDragViewRectF();
        helper.startTrack(cloneVideo, mediaCurrent, videoWidth, videoHeight,
                pipRect, 1.0f * binding.sbBar.getProgress() / binding.sbBar.getMax());
    }

    public final void onTrackFinished(List<ITrackFrameParam> list) {
        // The helper's callback is moved onto the UI thread before views and the window are
        // touched.
        requireActivity().runOnUiThread(() -> {
            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            videoHandler.onVideoPause();
            // Old keyframes are cleared before adding the new ones, so only this run's results
            // remain.
            clearKeyFrames();
            // 应用跟踪结果到当前视频
            tracker.setEnableTracking(true);
            for (int i = 0, size = list.size(); i < size; i++) {
                ITrackFrameParam itfp = list.get(i);
                // Adds one keyframe per tracked frame, in the order the helper returned them.
                tracker.addFrameRect(itfp.frameTime, itfp.left, itfp.top, itfp.right, itfp.bottom, itfp.angle);
            }
            setTrackRect();
            pauseAndRefresh();
            videoHandler.onTrackChanged();
            // Closes the fragment through onSure(false) after the results are applied.
            onBackPressed();
        });
    }

    public final void pauseAndRefresh() {// 暂停并刷新
        videoHandler.onVideoPause();
        tracker.trackerRefresh(videoHandler.getEditorVideo());
        videoHandler.getEditor().refresh();
    }

    // 复制当前视频用于跟踪
    public final VirtualVideo buildVirtualVideo() {
        VirtualVideo video = new VirtualVideo();
        // Scenes and collages are copied so the tracking run works on its own project instead of
        // the one being edited.
        for (Scene scene : (List<Scene>) videoHandler.getSceneList()) {
            video.addScene(scene.copy());
        }
        for (CollageInfo collageInfo : (List<CollageInfo>) videoHandler.getCollageList()) {
            video.addPIPMediaObject(collageInfo.copy().getMediaObject());
        }
        // Keeps the preview shape of the editor; for example, 1080 / 1920 gives 0.5625.
        float mVideoRatio = videoHandler.getEditor().getVideoWidth() * 1.0f / videoHandler.getEditor().getVideoHeight();
        video.setPreviewAspectRatio(mVideoRatio);
        return video;
    }

    /**
     * 清除所有关键帧
     */
    public final void clearKeyFrames() {
        tracker.clearAllKeyFrame();
    }

    /**
     * 设置跟踪矩形
     */
    public final void setTrackRect() {
        if (tracker != null) {
            // Stores a copy, so later changes to the provider's rect do not change the tracker.
            tracker.setTrackRectF(new RectF(rectProvider.getRectF()));
        }
    }

    public void setRectProvider(Callback rectProvider) {
        this.rectProvider = rectProvider;
    }

    public final void showToast() {
        // The dialog is created lazily; both buttons clear it, so the next confirm builds a fresh
        // one.
        if (toast == null) {
            toast = new TrackToast.Builder(getContext())
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(true)
                    .setListener(new TrackToast.OnLoadingListener() {
                        @Override
                        public void onCancel() {
                            toast.dismiss();
                            toast = null;
                        }

                        @Override
                        public void onSure() {
                            toast.dismiss();
                            toast = null;
                            // Confirming re-runs tracking, which replaces the existing results.
                            startProcess();
                        }
                    }).create();
        }
        if (!toast.isShowing()) {
            toast.show();
        }
    }
}
