/*
 * Lets the user trim the time range over which the selected sticker or text element is shown,
 * using a range seek bar laid over a thumbnail strip of the video. onAttach takes the host
 * activity as the video handler. onCreateView keeps a copy of the selected element and registers a
 * listener that moves the seek bar with playback. onViewCreated sizes the bar to the whole video
 * and defers the thumbnail setup until after layout. Dragging a thumb seeks the player and
 * refreshes the labels, and releasing it writes the new range to the live element through
 * applyTimeline; cancel puts the copy's range back.
 */
package com.pelvovik.activity.lite.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.pelvovik.R;
import com.pelvovik.activity.lite.model.EditLiteActivityViewModel;
import com.pelvovik.databinding.VemultitrackLiteFragmentTrimBinding;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.listener.PreviewListener;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.IPip;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.ui.extrangseekbar.RangSeekBarBase;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.models.caption.CaptionLiteObject;

public class TrimDurationFragment extends BaseFragment {
    public VemultitrackLiteFragmentTrimBinding binding;
    public VideoHandlerListener videoHandler;
    /**
     * Only onGetPosition does anything: each playback position the handler reports moves the seek
     * bar's progress, so the playhead follows playback. It is registered in onCreateView and
     * unregistered in onDestroyView.
     */
    public PreviewPositionListener positionListener = new PreviewListener() {
        @Override
        public void onPlayingChanged(boolean isPlaying) {

        }

        @Override
        public void onPrepared() {

        }

        @Override
        public void onGetPosition(int position) {
            binding.extRangeSeekBar.setProgress(position);
        }

        @Override
        public void onCompletion() {

        }
    };
    public IPip editingPip;
    public final RangSeekBarBase.OnRangeSeekBarChangeListener rangeSeekBarListener = new RangSeekBarBase.OnRangeSeekBarChangeListener() {
        // Holds the thumb id that beginTouch received. The switches below treat 1 as the start
        // thumb, 2 as the end thumb, 3 as the progress marker and 0 as "ignore".
        private int mLastEdit;

        @Override
        public boolean beginTouch(int thumb) {
            mLastEdit = thumb;
            // Returning false declines a touch on thumb 0. Any other thumb pauses playback first,
            // which also resets the play button icon.
            if (mLastEdit == 0) {
                return false;
            } else {
                if (videoHandler.isPlaying()) pausePlayback();
                return true;
            }
        }

        @Override
        public void rangeSeekBarValuesChanged(int start, int end, int progress) {
            switch (mLastEdit) {
                case 0:
                    break;
                case 1:
                    // On release of the start thumb, the labels and duration text are refreshed,
                    // the new range is written to the element, and the player jumps to the new
                    // start.
                    updateRangeValues(binding.extRangeSeekBar.getSelectedMinValue(), binding.extRangeSeekBar.getSelectedMaxValue());
                    applyTimeline(binding.extRangeSeekBar.getSelectedMinValue(), binding.extRangeSeekBar.getSelectedMaxValue());
                    seekTo(start);
                    break;
                case 2:
                    // Same as the start thumb, except the player is left on the new end so the
                    // last frame of the range is shown.
                    updateRangeValues(binding.extRangeSeekBar.getSelectedMinValue(), binding.extRangeSeekBar.getSelectedMaxValue());
                    applyTimeline(binding.extRangeSeekBar.getSelectedMinValue(), binding.extRangeSeekBar.getSelectedMaxValue());
                    seekTo(end);
                    break;
                case 3:
                    seekTo(progress);
                    break;
            }
            // Reset after every finished gesture, so a later change callback without a new
            // beginTouch falls into case 0 and does nothing.
            mLastEdit = 0;
        }

        @Override
        public void rangeSeekBarValuesChanging(int progress) {
            // While a thumb is still moving, only the player position and the labels follow it.
            // The element's range changes only on release, in rangeSeekBarValuesChanged.
            switch (mLastEdit) {
                case 0:
                    break;
                case 1:
                case 2:
                    seekTo(progress);
                    long start = binding.extRangeSeekBar.getSelectedMinValue();
                    long end = binding.extRangeSeekBar.getSelectedMaxValue();
                    refreshRangeLabels(start, end);
                    break;
                case 3:
                    seekTo(progress);
                    break;
            }
        }
    };

    /**
     * Creates the fragment with an empty argument bundle; all state comes from the activity-scoped
     * view model and the host activity.
     */
    public static TrimDurationFragment newInstance() {
        Bundle bundle = new Bundle();
        TrimDurationFragment fragment = new TrimDurationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private String formatTime(int milliseconds) {
        // Negative values are clamped to zero before formatting, so -250 is shown the same as 0.
        int safe = Math.max(0, milliseconds);
        return DateTimeUtils.stringForMillisecondTime(safe, true, true);
    }

    private String formatTimeLong(long milliseconds) {
        // The long is narrowed to int before it is formatted.
        return formatTime((int) milliseconds);
    }

    public EditLiteActivityViewModel viewModel;

    /**
     * Needs binding, viewModel and videoHandler to be set already, which is why onCreateView calls
     * it only after assigning them.
     */
    private void initViews() {
        // Toggles playback. The start path sets the pause icon itself, because pausePlayback only
        // handles the other direction.
        binding.ivPlayerState.setOnClickListener(v -> {
            if (videoHandler.isPlaying()) {
                pausePlayback();
            } else {

                videoHandler.onVideoStart();

                binding.ivPlayerState.setImageResource(R.drawable.vemultitrack_lite_pause);
            }
        });
        binding.titlebar.ivSure.setOnClickListener(v -> {
            // Confirming keeps the range changes that were already applied to the element while
            // dragging.
            videoHandler.onSure(false);
        });

        // Restore the timeline saved when the panel was opened
        binding.titlebar.ivCancel.setOnClickListener(v -> {
            // editingPip is null when the selection was neither a sticker nor text; then nothing
            // is restored before closing.
            if (editingPip != null) {
                applyTimeline(editingPip.getStart(), editingPip.getEnd());
            }
            videoHandler.onSure(false);
        });
        IPip pip = viewModel.getSelectedPipLiveData().getValue();
        if (pip != null) {
            // For example, start 2000 and end 5500 give a trimmed duration of 3500 ms, which is
            // shown in seconds through Utils.intMillisToSeconds.
            int trimmedDuration = pip.getEnd() - pip.getStart();
            updateDurationText(pip, trimmedDuration);
            String elementName = getString(pip instanceof StickerInfo
                    ? R.string.vemultitrack_lite_trim_sticker
                    : R.string.vemultitrack_lite_trim_text);
            binding.tvDuration.setText(getString(
                    R.string.vemultitrack_lite_trim_duration,
                    elementName,
                    Utils.intMillisToSeconds(trimmedDuration)));
            binding.titlebar.tvBottomTitle.setText(getString(R.string.vemultitrack_lite_trim_duration_title, elementName));
        }
        // Makes the play/pause icon match the player state at the moment the panel opens.
        if (videoHandler.isPlaying()) {
            binding.ivPlayerState.setImageResource(R.drawable.vemultitrack_lite_pause);
        } else {
            binding.ivPlayerState.setImageResource(R.drawable.vemultitrack_lite_start);
        }


    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = VemultitrackLiteFragmentTrimBinding.inflate(inflater, container, false);
        // Scoped to the activity, so this fragment reads the same selection that the host and the
        // other panels use.
        viewModel = new ViewModelProvider(requireActivity()).get(EditLiteActivityViewModel.class);
        IPip selectedPip = viewModel.getSelectedPipLiveData().getValue();
        // The copy is taken before any drag changes the live element, so cancel can restore the
        // original range. Only stickers and text are copied.
        if (selectedPip instanceof StickerInfo) {
            editingPip = ((StickerInfo) selectedPip).copy();
        } else if (selectedPip instanceof WordInfoExt) {
            editingPip = ((WordInfoExt) selectedPip).copy();
        } else {
            editingPip = null;
        }
        // videoHandler is available here because onAttach runs before onCreateView.
        videoHandler.registerPositionListener(positionListener);
        initViews();
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.extRangeSeekBar.setHorizontalFadingEdgeEnabled(false);
        binding.extRangeSeekBar.setMoveMode(true);
        binding.extRangeSeekBar.setOnRangSeekBarChangeListener(rangeSeekBarListener);


        // The bar first spans the whole video, from 0 to its duration, with the progress at 0.
        int videoDuration = videoHandler.getDuration();
        binding.extRangeSeekBar.setDuration(videoDuration);
        binding.extRangeSeekBar.setSeekBarRangeValues(0, videoDuration);
        binding.extRangeSeekBar.setProgress(Utils.floatToMillis(0.0F));
        // Posting delays setupTimeline until the seek bar has been laid out.
        binding.extRangeSeekBar.post(this::setupTimeline);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement VideoHandlerListener; any other host makes this cast
        // throw ClassCastException.
        videoHandler = (VideoHandlerListener) context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering stops position callbacks from reaching onGetPosition after binding is set
        // to null below.
        if (videoHandler != null) {
            videoHandler.unregisterPositionListener(positionListener);
        }
        // The thumbnail strip is recycled while the binding is still available.
        binding.splitVideoView.recycle();
        binding = null;

    }

    /**
     * Updates both time labels and the duration text. For example, 1000 and 4000 show as the two
     * ends and give a duration of 3000 ms.
     */
    private void refreshRangeLabels(long startMs, long endMs) {
        binding.tvInterceptFrontTime.setText(formatTimeLong(startMs));
        binding.tvInterceptBehindTime.setText(formatTimeLong(endMs));
        IPip pip = viewModel.getSelectedPipLiveData().getValue();
        updateDurationText(pip, (int) (endMs - startMs));
    }

    private void pausePlayback() {
        binding.ivPlayerState.setImageResource(R.drawable.vemultitrack_lite_start);

        videoHandler.onVideoPause();
    }

    private void updateRangeValues(long startMs, long endMs) {
        refreshRangeLabels(startMs, endMs);
    }

    private void setupTimeline() {
        // Clears any earlier thumbnails, then loads a copy of the project's video at the view
        // model's current zoom level.
        binding.splitVideoView.recycle();
        binding.splitVideoView.setVirtualVideo(
                viewModel.getZoomLevel(),
                viewModel.createVideoCopy());
        binding.splitVideoView.setStartThumb();
        binding.splitVideoView.invalidate();
        int duration;
        IPip pip = viewModel.getSelectedPipLiveData().getValue();
        // A sticker uses its own duration as the item length; any other element uses the full
        // video duration.
        if (pip instanceof StickerInfo) {
            duration = ((StickerInfo) pip).getDuration();
        } else {
            duration = videoHandler.getDuration();
        }
        binding.extRangeSeekBar.setItemDuration(duration);
        binding.splitVideoView.setVisibility(View.VISIBLE);
        binding.extRangeSeekBar.setVisibility(View.VISIBLE);
        // Syncs the labels with whatever range the seek bar holds after setup.
        updateRangeValues(binding.extRangeSeekBar.getSelectedMinValue(), binding.extRangeSeekBar.getSelectedMaxValue());
    }

    private void seekTo(long position) {
        // The position is narrowed to int before it is passed to the handler.
        videoHandler.onSeekTo((int) position, false);
    }

    /**
     * Writes the range to the live selected element, not to the editingPip copy. A sticker stores
     * the range, recomputes its timeline, pushes each caption to the editor through
     * fastCaptionLite and then refreshes the editor. Text sets its timeline and refreshes itself.
     * Other element types are left unchanged.
     */
    public final void applyTimeline(int startMs, int endMs) {
        IPip pip = viewModel.getSelectedPipLiveData().getValue();
        if (pip instanceof StickerInfo) {
            StickerInfo sticker = (StickerInfo) pip;
            sticker.setTimelineRange(startMs, endMs);
            sticker.updateTimeLine();
            for (CaptionLiteObject caption : sticker.getList()) {
                videoHandler.getEditorVideo().fastCaptionLite(caption);
            }
            videoHandler.getEditor().refresh();
        } else if (pip instanceof WordInfoExt) {
            WordInfoExt word = (WordInfoExt) pip;
            word.setTimeline(startMs, endMs);
            word.refresh(false);
        }
    }

    /**
     * Returns an empty string and leaves the text as it is when pip is null. Otherwise it writes
     * the duration line and returns the element label, which is the sticker label for StickerInfo
     * and the text label for anything else.
     */
    public final String updateDurationText(IPip pip, int durationMs) {
        if (pip == null) {
            return "";
        }
        String elementName = getString(pip instanceof StickerInfo
                ? R.string.vemultitrack_lite_trim_sticker
                : R.string.vemultitrack_lite_trim_text);
        binding.tvDuration.setText(getString(
                R.string.vemultitrack_lite_trim_duration,
                elementName,
                Utils.intMillisToSeconds(durationMs)));
        return elementName;
    }
}
