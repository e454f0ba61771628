/*
 * Runs a voice-over editing panel over a video: the user picks a voice filter or a custom pitch
 * for recorded sounds, records microphone audio along the timeline, undoes recent recordings and
 * sets app and microphone mix levels. The host context, cast to VideoHandlerListener and
 * EditLiteListener in onAttach, supplies playback, scenes and the parameter handler that holds the
 * sound list, and every edit goes through it. Playback positions arrive through previewListener,
 * which scrolls the timeline and can end a recording. Recording runs checkRecordPermission, then
 * startRecording, then stopRecording, which adds the file to the audio list. Sub-panels are
 * swapped by visibility, and onBackPressed closes them one at a time.
 */
package com.pelvovik.activity.lite.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.activity.lite.adapter.ExtVoiceAdapter;
import com.pelvovik.activity.lite.listener.EditLiteListener;
import com.pelvovik.activity.lite.model.EditLiteActivityViewModel;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.listener.PreviewListener;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.AudioInfo;
import com.pelvovik.model.MusicEffectInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.ui.AudioTimeline;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.BaseVirtual;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.utils.AudioRecorder;
import com.dalrivio.permission.PermissionFailDialog;
import com.dalrivio.permission.SettingHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The public fields are the views and state shared by the click, touch, seek and playback
 * callbacks below; most are assigned in onViewCreated's init methods, so they are null before the
 * view exists.
 */
public class ExtVoiceFragment extends BaseFragment {
    public TextView clearButton;
    public RecyclerView filterRecyclerView;
    public ExtVoiceAdapter filterAdapter;
    public TextView pitchText;
    public ExtSeekBar2 pitchSeekBar;
    public TextView completeButton;
    public TextView recordButton;
    public TextView recordNewButton;
    public TextView titleText;
    public Switch audioTipSwitch;
    public ImageView audioButton;
    public AudioTimeline audioTimeline;
    public ImageView revokeButton;
    public View thumbLayout;
    public ThumbHorizontalScrollView timelineScrollView;
    public ThumbNailLineGroup thumbnailGroup;
    public GestureDetector gestureDetector;
    public int screenWidth;
    public final int initialState = 1;
    /**
     * Mirrors whether the first media's mix factor is non-zero; the switch handler flips it, and
     * switchToRecordMode resyncs it from the media's mix factor.
     */
    public boolean audioTipEnabled = true;
    /**
     * True from a successful audioRecorder.start() in startRecording until stopRecording; the
     * gesture handlers, the position callback and onBackPressed all branch on it.
     */
    public boolean recording = false;
    /**
     * Set by a long press on the record button, so that lifting the finger (ACTION_UP or
     * ACTION_CANCEL in onTimelineTouch) ends that recording; a single tap clears it, so a
     * tap-started recording keeps running after release.
     */
    public boolean longPressed = false;
    /**
     * Counts recordings added by stopRecording that the revoke button can still remove; the button
     * is disabled whenever this drops below 1.
     */
    public int revokeCount = 0;
    public TextView appVolumeText;
    public TextView micVolumeText;
    public ExtSeekBar2 appVolumeSeekBar;
    public ExtSeekBar2 micVolumeSeekBar;

    public VideoHandlerListener videoHandlerListener;
    public EditLiteListener editLiteListener;
    public EditLiteActivityViewModel viewModel;
    public AudioRecorder audioRecorder = null;
    /**
     * Guards stopRecording against running twice for one recording: startRecording clears it and
     * stopRecording sets it back before doing any work.
     */
    public boolean recorderIdle = true;
    public File recordFile = null;
    /**
     * The sound being recorded; created in startRecording and added to the parameter handler's
     * audio list only if stopRecording finds the file long enough. isBeforeNextSound reads its
     * start.
     */
    public AudioInfo recordingAudio = null;
    public PermissionFailDialog permissionFailDialog;
    public ActivityResultLauncher permissionLauncher;

    /**
     * Last chosen preset, stamped on each new recording in startRecording; the clear button resets
     * it to MUSIC_FILTER_NORMAL.
     */
    public MusicFilterType filterType = MusicFilterType.MUSIC_FILTER_NORMAL;
    /**
     * Snapshot of the app and mic mix factors taken when the volume panel opens, so tvVolumeCancel
     * can restore both.
     */
    public int savedAppVolume;
    public int savedMicVolume;


    public ExtVoiceFragment() {
        // Registered in the constructor because AndroidX requires registerForActivityResult before
        // the fragment is created. The launcher opens the system settings screen (see
        // openPermissionSettings), and this callback re-checks every permission once the user
        // comes back.
        permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                ArrayList perms = getRequiredPermissions();
                ArrayList fails = new ArrayList();
                // Below API 23, permissions are granted at install time, so fails stays empty and
                // recording starts at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    for (String perm : (ArrayList<String>)perms)
                        if (getActivity().checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED)
                            fails.add(perm);
                }

                if (fails.isEmpty()) {
                    startRecording();
                } else {
                    showToast2(getString(R.string.permission_audio_error_p_allow));
                }
            }
        );
    }

    private void bindMainClick() {
        // The click listener does nothing, but setting it makes the root view clickable, so taps
        // on empty areas of the panel are consumed there and do not reach views behind it.
        findView(R.id.main).setOnClickListener(v -> {

        });
    }

    public static ExtVoiceFragment newInstance() {
        Bundle args = new Bundle();
        ExtVoiceFragment fragment = new ExtVoiceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts throw ClassCastException unless the hosting activity implements
        // VideoHandlerListener and EditLiteListener; the rest of the fragment assumes these
        // references are non-null.
        videoHandlerListener = (VideoHandlerListener) context;
        editLiteListener = (EditLiteListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(requireActivity()).get(EditLiteActivityViewModel.class);
        // Paired with the unregister in onDestroyView, so positions stop reaching previewListener
        // once its views are gone.
        videoHandlerListener.registerPositionListener(previewListener);
        rootView = inflater.inflate(R.layout.vemultitrack_lite_fragment_voice_layout, container,false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        videoHandlerListener.unregisterPositionListener(previewListener);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initFilterControls assigns recordButton and titleText, which the sure
        // button and updateRecordButtons use later, and initAudioControls must run before any
        // position callback touches audioButton or thumbnailGroup.
        initFilterControls();
        bindMainClick();
        initAudioControls();
        initVolumeControls();
    }

    private void initFilterControls() {
        clearButton = findView(R.id.tvClear);
        clearButton.setOnClickListener(v -> {
            // Clearing resets the video's first media and every recorded sound to the normal
            // filter, then drops the grid selection (-1) so no preset shows as chosen.
            clearButton.setVisibility(View.GONE);
            MediaObject videoMedia = videoHandlerListener.getCurrentScene().getAllMedia().get(0);
            videoMedia.setMusicFilterType(MusicFilterType.MUSIC_FILTER_NORMAL);
            filterType = MusicFilterType.MUSIC_FILTER_NORMAL;
            applyFilterToSounds(new MusicEffectInfo("",MusicFilterType.MUSIC_FILTER_NORMAL.ordinal()), 0);
            filterAdapter.setSelectedPosition(-1);
        });

        filterRecyclerView = findView(R.id.recyclerViewFilter);
        filterRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL,  false));
        filterAdapter = new ExtVoiceAdapter(getContext());
        filterAdapter.setAllowReselect(true);
        filterRecyclerView.setAdapter(filterAdapter);
        // A tap applies the preset to the video's first media and to every existing sound. Adapter
        // position 0 is the MUSIC_FILTER_CUSTOM entry from buildFilterEffects, so it also opens
        // the pitch panel. Playback then starts so the effect can be heard.
        filterAdapter.setOnItemClickListener((position, effectInfo) -> {
            clearButton.setVisibility(View.VISIBLE);
            filterRecyclerView.smoothScrollToPosition(position);
            // valueOf takes the typeId, which buildFilterEffects sets from the enum's ordinal, so
            // the id maps back to the same constant.
            filterType = MusicFilterType.valueOf(((MusicEffectInfo) effectInfo).getTypeId());
            MediaObject videoMedia = videoHandlerListener.getCurrentScene().getAllMedia().get(0);
            videoMedia.setMusicFilterType(filterType);
            applyFilterToSounds((MusicEffectInfo) effectInfo, 0);
            if (position == 0) {
                switchToPitchMode(true);
            }
            videoHandlerListener.onVideoStart();
        });

        ArrayList<MusicEffectInfo> filters = buildFilterEffects();
        filterAdapter.updateItems(filters, -1);


        pitchText = findView(R.id.tvPitch);
        pitchSeekBar = findView(R.id.sbarPitch);
        pitchSeekBar.setHidePrompt();
        pitchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Maps slider progress to a custom filter parameter by dividing by 100; for
                    // example, progress 75 gives 0.75, applied both to the video media and,
                    // through applyFilterToSounds with a null effect, to every sound.
                    float p = progress / (float) 100;
                    MediaObject videoMedia = videoHandlerListener.getCurrentScene().getAllMedia().get(0);
                    videoMedia.setMusicFilterType(MusicFilterType.MUSIC_FILTER_CUSTOM, p);
                    pitchText.setText(progress + "");
                    applyFilterToSounds(null, p);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        completeButton = findView(R.id.tvComplete);
        completeButton.setOnClickListener(v -> {
            switchToPitchMode(false);
        });

        recordButton = findView(R.id.tvRecord);
        recordNewButton = findView(R.id.tvRecordNew);
        titleText = findView(R.id.tvTitle);
        recordButton.setOnClickListener(v -> {
            switchToRecordMode(true);
        });
        recordNewButton.setOnClickListener(v -> {
            switchToRecordMode(true);
        });
    }

    public final void initAudioControls() {
        audioTipSwitch = findView(R.id.swAudioTip);
        // Toggles the original audio between a mix factor of 0 (off) and 50; the switch's checked
        // state is set from the stored mix factor in switchToRecordMode.
        audioTipSwitch.setOnClickListener(v -> {
            if (audioTipEnabled) {
                audioTipEnabled = false;
                MediaObject videoMedia = videoHandlerListener.getCurrentScene().getAllMedia().get(0);
                videoMedia.setMixFactor(0);
            } else {
                audioTipEnabled = true;
                MediaObject videoMedia = videoHandlerListener.getCurrentScene().getAllMedia().get(0);
                videoMedia.setMixFactor(50);
            }
        });

        audioButton = findView(R.id.btn_audio);
        // Touches on the record button go through onTimelineTouch, which handles the release after
        // a long press before passing the event to gestureDetector.
        audioButton.setOnTouchListener((v, event) -> onTimelineTouch(event));

        View sureButton = findView(R.id.ivRecordSure);
        // Leaving record mode shows the volume entry only if at least one sound exists, because
        // its click handler reads the first sound's mix factor.
        sureButton.setOnClickListener((v) -> {
            switchToRecordMode(false);

            if (videoHandlerListener.getParamHandler().getAudioList().size() > 0) {
                recordButton.setVisibility(View.GONE);
                findView(R.id.llVolume).setVisibility(View.VISIBLE);
            } else {
                recordButton.setVisibility(View.VISIBLE);
                findView(R.id.llVolume).setVisibility(View.GONE);
            }
        });
        audioTimeline = findView(R.id.m_extRangeSeekBar);
        audioTimeline.setDuration(videoHandlerListener.getDuration());
        thumbLayout = findView(R.id.llThumb);
        timelineScrollView = findView(R.id.hsv_timeline2);
        thumbnailGroup = findView(R.id.thumbnail2);
        thumbnailGroup.setTips(false);
        revokeButton = findView(R.id.ivRevoke);
        revokeButton.setEnabled(false);
        // Each undo seeks playback to the start of the last sound, then removes that sound.
        // Seeking happens first because the sound's start is read from it before removal. The
        // timeline and mask are then rebuilt from the shortened list.
        revokeButton.setOnClickListener(v -> {
            if (revokeCount > 0) {
                revokeCount--;
                SoundInfo lastSoundInfo = videoHandlerListener.getParamHandler().getLastSound();
                videoHandlerListener.onSeekTo(lastSoundInfo.getStart(), true);
                videoHandlerListener.getParamHandler().removeLastAudio();
                if (revokeCount < 1) {
                    revokeButton.setEnabled(false);
                }
                videoHandlerListener.refreshSound(false);
                audioTimeline.setAudioList(videoHandlerListener.getParamHandler().getAudioList());
                updateMaskForPosition(timelineScrollView.getProgress());
            }
        });
        // A finger on the timeline pauses playback. While paused, the scroll progress drives the
        // editor's seek, the thumbnails and the record mask, so the scroll position becomes the
        // recording start point.
        timelineScrollView.setScrollViewListener((scrollX, touching, scrollEnded) -> {
            if (touching) {
                videoHandlerListener.onVideoPause();
            }
            if (!videoHandlerListener.isPlaying()) {
                int progress = timelineScrollView.getProgress();
                videoHandlerListener.getEditor().seekTo(Utils.intMillisToSeconds(progress));
                // When scrollEnded is true, thumbnails load in seek mode.
                if (scrollEnded) {
                    thumbnailGroup.startLoadPictureSeek();
                } else {
                    thumbnailGroup.startLoadPicture(2);
                }
                thumbnailGroup.onGetPosition(progress);
                updateMaskForPosition(progress);
            }
        });
        thumbnailGroup.setSceneList(videoHandlerListener.getSceneList());
        thumbnailGroup.setBase(true);
        // Most callbacks are empty or return fixed values because this thumbnail strip is only a
        // scrubber here; only getScroll, getSceneList, onSeekTo and the long-press hooks that
        // pause playback do anything.
        thumbnailGroup.setListener(new ThumbNailLineGroup.OnThumbNailListener() {

            @Override
            public void onSaveDraft(int what) {

            }

            @Override
            public void onScene(int index) {

            }

            @Override
            public ThumbHorizontalScrollView getScroll() {
                return timelineScrollView;
            }

            @Override
            public void onLoad(int index, boolean right) {

            }

            @Override
            public MediaObject getEnding() {
                return null;
            }

            @Override
            public CaptionLiteObject getCover() {
                return null;
            }

            @Override
            public void onMute(boolean isMute) {

            }

            @Override
            public void onLongUp(boolean isOrigin, int index) {

            }

            @Override
            public boolean isShowMenu() {
                return true;
            }

            @Override
            public boolean isCanvasCover() {
                return false;
            }

            @Override
            public ArrayList getTimeList() {
                return null;
            }

            @Override
            public int getIndexStartTime(int index) {
                return 0;
            }

            @Override
            public boolean onLongBegin(int position) {
                videoHandlerListener.onVideoPause();
                return false;
            }

            @Override
            public void onEnding() {

            }

            @Override
            public void onLongSort(int from, int to) {
                videoHandlerListener.onVideoPause();
            }

            @Override
            public List getSceneList() {
                return videoHandlerListener.getSceneList();
            }

            @Override
            public void onClickCover() {

            }

            @Override
            public void onTransition(int index) {

            }

            @Override
            public void registerPositionListener(PreviewPositionListener previewPositionListener) {
            }

            @Override
            public void unregisterPositionListener(PreviewPositionListener previewPositionListener) {
            }

            @Override
            public void onSaveMediaStep(String step, int what) {

            }

            @Override
            public void onSeekTo(int arg) {
                // The thumbnail strip reports positions in milliseconds, and the editor's seekTo
                // takes seconds, hence the conversion.
                videoHandlerListener.getEditor().seekTo(Utils.intMillisToSeconds(arg));
            }
        });
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Both long press and tap toggle recording: stop if running, otherwise go through
                // the permission check, which starts recording once RECORD_AUDIO is granted.
                if (recording) {
                    stopRecording();
                } else {
                    checkRecordPermission();
                }
                longPressed = true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (recording) {
                    stopRecording();
                } else {
                    checkRecordPermission();
                }
                longPressed = false;
                return true;
            }
        });
        // Sizes the scroll content before the first thumbnail load, so pictures are laid out
        // across the full timeline width.
        updateTimelineWidth(videoHandlerListener.getDuration());
        thumbnailGroup.startLoadPicture(videoHandlerListener.getSceneList());
    }

    private void updateTimelineWidth(int totalDuration) {
        // Timeline pixel width is ceil(seconds / scale * iconWidth), plus one screen width. For
        // example, with scale 2 and iconWidth 80, a 10 000 ms video gives ceil(5 * 80) = 400 px of
        // line and a total of screenWidth + 400.
        screenWidth = CoreUtils.getMetrics(getContext()).widthPixels;
        float seconds = Utils.intMillisToSeconds(totalDuration);
        int lineWidth = (int) Math.ceil(seconds / EditValueUtils.scale * EditValueUtils.iconWidth);
        int totalWidth = screenWidth + lineWidth;

        thumbnailGroup.setScreenWidth(screenWidth);
        timelineScrollView.setDuration(totalDuration);
        timelineScrollView.setLineWidth(lineWidth);

        RelativeLayout.LayoutParams thumbParams = (RelativeLayout.LayoutParams) thumbnailGroup.getLayoutParams();
        thumbParams.width = totalWidth;
        thumbnailGroup.setLayoutParams(thumbParams);

        // The audio track view gets the same width as the thumbnail strip so that recorded ranges
        // line up under the matching frames.
        RelativeLayout.LayoutParams timelineParams = (RelativeLayout.LayoutParams) audioTimeline.getLayoutParams();
        timelineParams.width = totalWidth;
        audioTimeline.setLayoutParams(timelineParams);
    }

    /**
     * Receives playback positions from the host while the fragment's view exists. It keeps the
     * timeline, thumbnails and record mask in step with playback, and during recording it extends
     * the live range and enforces where a recording must stop.
     */
    public PreviewPositionListener previewListener = new PreviewListener() {
        @Override
        public void onPrepared() {

        }

        @Override
        public void onGetPosition(int position) {
            scrollTimelineTo(position);
            thumbnailGroup.onGetPosition(position);
            updateMaskForPosition(position);

            if (recording) {
                audioTimeline.setPositionTime(position);
                // A recording stops automatically within 10 units of the video's end, or once it
                // reaches the start of the next existing sound, so recordings never overlap.
                if (position >= videoHandlerListener.getDuration() - 10 ||
                        !isBeforeNextSound(position)) {
                    stopRecording();
                }
            }
        }

        @Override
        public void onPlayingChanged(boolean playing) {

        }

        @Override
        public void onCompletion() {

        }
    };

    /**
     * Converts a time position into a scroll offset via the scroll view; the false argument is
     * passed through to appScrollTo, and the null check covers calls before initAudioControls has
     * run.
     */
    public void scrollTimelineTo(int position) {
        if (timelineScrollView != null) {
            timelineScrollView.appScrollTo(timelineScrollView.getScrollX(position), false);
        }
    }

    /**
     * Disables the record button while the position lies inside an existing recording.
     */
    public final void updateMaskForPosition(int position) {
        // With no sounds there is nothing to overlap, so the mask is hidden and recording is
        // allowed anywhere.
        if (videoHandlerListener.getParamHandler().getAudioList().size() == 0) {
            findView(R.id.btn_mask).setVisibility(View.GONE);
            audioButton.setEnabled(true);
            return;
        }
        for (SoundInfo soundInfo : videoHandlerListener.getParamHandler().getAudioList()) {
            // A position counts as inside a sound when start <= position <= end, both ends
            // included; for example, with a sound from 2000 to 5000, positions 2000 and 5000 both
            // disable the button.
            if (position >= soundInfo.getStart() && position <= soundInfo.getEnd()) {
                audioButton.setEnabled(false);
                findView(R.id.btn_mask).setVisibility(View.VISIBLE);
                return;
            }
            findView(R.id.btn_mask).setVisibility(View.GONE);
            audioButton.setEnabled(true);
        }
    }

    public final void initVolumeControls() {
        appVolumeText = findView(R.id.tv_app);
        micVolumeText = findView(R.id.tv_mic);
        appVolumeSeekBar = findView(R.id.sb_app);
        micVolumeSeekBar = findView(R.id.sb_mic);
        appVolumeSeekBar.setHidePrompt();
        micVolumeSeekBar.setHidePrompt();
        appVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // While dragging, the app (original video) volume is applied live to the first
                    // media; onStopTrackingTouch applies the final value again.
                    MediaObject videoMedia = videoHandlerListener.getCurrentScene().getAllMedia().get(0);
                    videoMedia.setMixFactor(progress);
                    appVolumeText.setText(progress + "");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = appVolumeSeekBar.getProgress();
                MediaObject videoMedia = videoHandlerListener.getCurrentScene().getAllMedia().get(0);
                videoMedia.setMixFactor(progress);
                appVolumeText.setText(progress + "");
            }
        });

        micVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    applyMicVolume(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                applyMicVolume(micVolumeSeekBar.getProgress());
            }
        });

        // Opens the volume panel and snapshots both levels. The mic level is read from the first
        // sound, which this entry needs, since it is shown only when the list is non-empty.
        // Progress is set in a post so the seek bars are laid out before they take values.
        findView(R.id.llVolume).setOnClickListener(v -> {
            findView(R.id.ll_volume).setVisibility(View.VISIBLE);
            editLiteListener.onPanelToggled(true);
            findView(R.id.effectParent).setVisibility(View.GONE);
            savedAppVolume = videoHandlerListener.getCurrentScene().getAllMedia().get(0).getMixFactor();
            savedMicVolume = videoHandlerListener.getParamHandler().getAudioList().get(0).getMixFactor();
            appVolumeSeekBar.post(() -> {
                appVolumeSeekBar.setProgress(savedAppVolume);
                micVolumeSeekBar.setProgress(savedMicVolume);
            });
        });

        // Cancel restores both saved levels, so drag changes made while the panel was open are
        // undone. Save only closes the panel, because the changes were already applied live.
        findView(R.id.tvVolumeCancel).setOnClickListener(v -> {
            MediaObject videoMedia = videoHandlerListener.getCurrentScene().getAllMedia().get(0);
            videoMedia.setMixFactor(savedAppVolume);
            applyMicVolume(savedMicVolume);
            appVolumeText.setText(savedAppVolume + "");

            findView(R.id.ll_volume).setVisibility(View.GONE);
            findView(R.id.effectParent).setVisibility(View.VISIBLE);
            editLiteListener.onPanelToggled(false);
        });

        findView(R.id.tvVolumeSave).setOnClickListener(v -> {
            findView(R.id.ll_volume).setVisibility(View.GONE);
            findView(R.id.effectParent).setVisibility(View.VISIBLE);
            editLiteListener.onPanelToggled(false);
        });
    }

    public final void checkRecordPermission() {
        // The revoke button stays disabled while a recording may be starting; stopRecording
        // enables it again.
        revokeButton.setEnabled(false);
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int recordAudioPermission = activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            List fails = new ArrayList();
            if (recordAudioPermission != PackageManager.PERMISSION_GRANTED) {
                fails.add(Manifest.permission.RECORD_AUDIO);
            }
            if (!fails.isEmpty()) {
                // Request code 1 must match the check in onRequestPermissionsResult, which starts
                // recording on grant or shows the settings dialog on denial.
                requestPermissions((String[])fails.toArray(new String[0]), 1);
                return;
            }
        }
        startRecording();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startRecording();
            } else {
                showPermissionDialog();
            }
        }
    }

    public final void startRecording() {
        int position = videoHandlerListener.getCurrentPosition();
        int totalDuration = videoHandlerListener.getDuration();
        // Refuses to start too close to the end: the margin is one twentieth of the duration,
        // capped at 500. For example, a 60 000 ms video gives min(3000, 500) = 500, so starts
        // after 59 500 fail; a 4000 ms video gives 200, so starts after 3800 fail.
        int safeMaxDuration = Math.min(totalDuration / 20, 500);
        if (position > totalDuration - safeMaxDuration) {
            showToast2(getString(R.string.add_failed));
            return;
        }

        // If creating or starting the recorder throws, the fragment stays out of the recording
        // state and recorderIdle stays true, so a later stopRecording returns early.
        try {
            prepareRecorder();
            if (audioRecorder != null) {
                audioRecorder.start();
            }
        } catch (Exception e) {
            showToast2(getString(R.string.error_record_audio_retry));
            recording = false;
            return;
        }

        recording = true;
        // The new sound points at the temp file made by prepareRecorder and carries the current
        // filter and start position. Playback then starts so the user records over the moving
        // video.
        recordingAudio = new AudioInfo(Utils.getMillisSuffix(), PathUtils.getCanonicalPath(recordFile));
        recordingAudio.getAudio().setMusicFilter(filterType);
        recordingAudio.setStartRecordTime(position);
        videoHandlerListener.onVideoStart();
        audioTimeline.setRecorder(true);
        audioTimeline.setStartTime(position);
        recorderIdle = false;
        updateRecordButtons();
    }

    private void prepareRecorder() {
        // Each recording gets a fresh temp file and a new recorder; stopRecording deletes the file
        // if it is too short and drops the recorder.
        recordFile = new File(PathUtils.createTempPath("recording", "mp3"));
        audioRecorder = new AudioRecorder(recordFile);
    }

    public final void updateRecordButtons() {
        audioButton.setImageResource(recording ? R.drawable.voice_text_btn_recording_pause : R.drawable.voice_text_btn_recording);
        titleText.setText(recording ? R.string.edit_audio_end : R.string.edit_audio_start);
    }

    /**
     * Whether the given time lies before the next existing sound after the current recording's start.
     */
    public final boolean isBeforeNextSound(int startTime) {
        // nextTime starts at 60000000, so when no sound starts after the recording, the result is
        // simply startTime < 60000000. Otherwise it becomes the earliest start among sounds that
        // begin after recordingAudio's start.
        int nextTime = 60000000;
        for (SoundInfo info : videoHandlerListener.getParamHandler().getAudioList()) {
            if (recordingAudio.getStart() < info.getStart() && nextTime > info.getStart()) {
                nextTime = info.getStart();
            }
        }
        return startTime < nextTime;
    }

    public final void stopRecording() {
        // The revoke button is re-enabled even on the early return, which undoes the disabling
        // done in checkRecordPermission when no recording started.
        revokeButton.setEnabled(true);
        if (audioRecorder == null || recorderIdle) {
            return;
        }

        recorderIdle = true;
        videoHandlerListener.onVideoPause();
        // The end time is read after pausing, so it matches the frame shown when recording
        // stopped.
        int stopPosition = videoHandlerListener.getCurrentPosition();

        if (audioRecorder != null) {
            try {
                audioRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            recording = false;

            if (recordFile != null) {
                // The file's media duration decides whether to keep it: a value above 0.1 adds the
                // sound and counts one more undo step; otherwise the user is told it was too short
                // and the file is deleted. A missing file counts as 0.
                float duration = recordFile.exists() ? BaseVirtual.getMediaInfo(PathUtils.getCanonicalPath(recordFile), null) : 0.0F;
                if (duration > 0.1F) {
                    recordingAudio.setEndRecordTime(stopPosition);
                    videoHandlerListener.getParamHandler().addAudioInfo(recordingAudio);
                    revokeCount++;
                    videoHandlerListener.refreshSound(false);
                } else {
                    showToast2(getString(R.string.record_audio_too_short_retry));
                    recordFile.delete();
                }
            }
            audioRecorder = null;
        }
        updateRecordButtons();
        audioTimeline.setRecorder(false);
        audioTimeline.setAudioList(videoHandlerListener.getParamHandler().getAudioList());

        thumbnailGroup.onGetPosition(stopPosition);
    }

    public final boolean onTimelineTouch(MotionEvent event) {
        // Only a recording started by a long press ends when the finger lifts; the event is still
        // passed to gestureDetector afterward so tap and long-press detection keep working.
        if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) &&
                longPressed && recording) {
            stopRecording();
        }
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public int onBackPressed() {
        // The record button sits in thumbLayout, so a recording is stopped before any panel closes.
        if (recording) {
            stopRecording();
        }
        // Each visible sub-panel (record, volume, pitch) is closed in that order, and returning -1
        // consumes the back press. Only when none is open does it confirm through onSure(false)
        // and fall back to the base handling.
        editLiteListener.onPanelToggled(false);
        if (thumbLayout.getVisibility() == View.VISIBLE) {
            thumbLayout.setVisibility(View.GONE);
            findView(R.id.effectParent).setVisibility(View.VISIBLE);
            findView(R.id.llRecord).setVisibility(View.VISIBLE);
            return -1;
        }

        if (findView(R.id.ll_volume).getVisibility() == View.VISIBLE) {
            findView(R.id.ll_volume).setVisibility(View.GONE);
            findView(R.id.effectParent).setVisibility(View.VISIBLE);
            findView(R.id.llRecord).setVisibility(View.VISIBLE);
            return -1;
        }

        if (findView(R.id.llPitch).getVisibility() == View.VISIBLE) {
            findView(R.id.llPitch).setVisibility(View.GONE);
            completeButton.setVisibility(View.GONE);
            findView(R.id.effectParent).setVisibility(View.VISIBLE);
            findView(R.id.llRecord).setVisibility(View.VISIBLE);
            return -1;
        }

        videoHandlerListener.onSure(false);
        return super.onBackPressed();
    }

    /**
     * Replaces the contents of soundList with the given sounds. The list itself keeps its
     * identity, so finishSoundEdit hands this same list to the parameter handler and the timeline.
     */
    public void setSoundList(ArrayList<SoundInfo> sources) {
        soundList.clear();
        soundList.addAll(sources);
    }

    /**
     * Saving makes soundList the handler's audio list and redraws sound and timeline. Either way
     * onBackPressed then runs, which closes the topmost panel or leaves the fragment.
     */
    public void finishSoundEdit(boolean isSave) {
        if (isSave) {
            videoHandlerListener.getParamHandler().setAudioList(soundList);
            videoHandlerListener.refreshSound(false);
            audioTimeline.setAudioList(soundList);
        }
        onBackPressed();
    }

    /**
     * A null effect means the custom pitch path: each sound gets MUSIC_FILTER_CUSTOM with param.
     * Otherwise each sound gets the preset matching the effect's typeId, and param is ignored.
     */
    public final void applyFilterToSounds(MusicEffectInfo effectInfo, float param) {
        for (SoundInfo soundInfo : videoHandlerListener.getParamHandler().getAudioList()) {
            if (effectInfo == null) {
                soundInfo.setMusicFilterType(MusicFilterType.MUSIC_FILTER_CUSTOM, param);
            } else {
                soundInfo.setMusicFilterType(MusicFilterType.valueOf(effectInfo.getTypeId()));
            }
        }
    }

    /**
     * One mic level is shared by every recorded sound, and the label is updated even when the list
     * is empty.
     */
    public final void applyMicVolume(int volume) {
        micVolumeText.setText(volume + "");
        for (SoundInfo soundInfo : videoHandlerListener.getParamHandler().getAudioList()) {
            soundInfo.setMixFactor(volume);
        }
    }

    /**
     * Pitch mode hides the filter grid and record row and shows the pitch panel and complete
     * button; the host is told through onPanelToggled so it can adjust its own UI.
     */
    public final void switchToPitchMode(boolean enabled) {
        findView(R.id.effectParent).setVisibility(enabled ? View.GONE : View.VISIBLE);
        findView(R.id.llRecord).setVisibility(enabled ? View.GONE : View.VISIBLE);
        findView(R.id.llPitch).setVisibility(enabled ? View.VISIBLE : View.GONE);
        completeButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        editLiteListener.onPanelToggled(enabled);
    }

    public final void switchToRecordMode(boolean enabled) {
        findView(R.id.llRecord).setVisibility(enabled ? View.GONE : View.VISIBLE);
        findView(R.id.effectParent).setVisibility(enabled ? View.GONE : View.VISIBLE);
        thumbLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
        editLiteListener.onPanelToggled(enabled);
        if (enabled) {
            // Runs after layout so the thumbnail strip has its size before pictures load. The
            // audio-tip switch and flag are resynced from the first media's mix factor: 0 means
            // off, any other value means on.
            thumbnailGroup.post(() -> {
                int mixFactor = videoHandlerListener.getCurrentScene().getAllMedia().get(0).getMixFactor();
                if (mixFactor == 0) {
                    audioTipSwitch.setChecked(false);
                    audioTipEnabled = false;
                } else {
                    audioTipSwitch.setChecked(true);
                    audioTipEnabled = true;
                }
                thumbnailGroup.startLoadPicture(2);
            });
        }
    }

    /**
     * The adapter lists MUSIC_FILTER_CUSTOM first, which the grid click treats as the pitch entry,
     * and titles are read by fixed index, so the string array must hold at least 14 entries.
     */
    public final ArrayList<MusicEffectInfo> buildFilterEffects() {
        ArrayList<MusicEffectInfo> filters = new ArrayList<>();
        String[] titles = getResources().getStringArray(R.array.music_filter_titles);
        filters.add(new MusicEffectInfo(titles[0], MusicFilterType.MUSIC_FILTER_CUSTOM.ordinal()));
        filters.add(new MusicEffectInfo(titles[2], MusicFilterType.MUSIC_FILTER_BOY.ordinal()));
        filters.add(new MusicEffectInfo(titles[3], MusicFilterType.MUSIC_FILTER_GIRL.ordinal()));
        filters.add(new MusicEffectInfo(titles[4], MusicFilterType.MUSIC_FILTER_MONSTER.ordinal()));
        filters.add(new MusicEffectInfo(titles[5], MusicFilterType.MUSIC_FILTER_CARTOON.ordinal()));
        filters.add(new MusicEffectInfo(titles[6], MusicFilterType.MUSIC_FILTER_REVERB.ordinal()));
        filters.add(new MusicEffectInfo(titles[7], MusicFilterType.MUSIC_FILTER_ECHO.ordinal()));
        filters.add(new MusicEffectInfo(titles[8], MusicFilterType.MUSIC_FILTER_ROOM.ordinal()));
        filters.add(new MusicEffectInfo(titles[9], MusicFilterType.MUSIC_FILTER_DANCE.ordinal()));
        filters.add(new MusicEffectInfo(titles[10], MusicFilterType.MUSIC_FILTER_KTV.ordinal()));
        filters.add(new MusicEffectInfo(titles[11], MusicFilterType.MUSIC_FILTER_FACTORY.ordinal()));
        filters.add(new MusicEffectInfo(titles[12], MusicFilterType.MUSIC_FILTER_ARENA.ordinal()));
        filters.add(new MusicEffectInfo(titles[13], MusicFilterType.MUSIC_FILTER_ELECTRI.ordinal()));
        return filters;
    }

    public void showPermissionDialog() {
        // Only one dialog is shown at a time. Cancel explains that audio permission is needed;
        // confirm opens system settings through permissionLauncher, whose callback re-checks and
        // starts recording if allowed.
        if (permissionFailDialog != null && permissionFailDialog.isShowing())
            return;

        String tip = getString(com.dalrivio.camera.R.string.vecamera_authorization);
        permissionFailDialog = new PermissionFailDialog.Builder(getContext(), getString(com.permission.R.string.permission_record_audio_permission_msg), tip)
                .setListener(new PermissionFailDialog.OnClickItemListener() {
                    @Override
                    public void onCancel() {
                        permissionFailDialog.dismiss();
                        showToast2(getString(R.string.permission_audio_error_p_allow));
                    }

                    @Override
                    public void onSure() {
                        permissionFailDialog.dismiss();
                        openPermissionSettings();
                    }

                }).create();
        permissionFailDialog.show();
    }

    /**
     * The list is what the settings-return callback re-checks; adding a permission here makes
     * recording after that return require it too.
     */
    private ArrayList getRequiredPermissions() {
        ArrayList perms = new ArrayList();
        // RECORD_AUDIO is a runtime permission on every SDK level, including 33 and above.
        perms.add(Manifest.permission.RECORD_AUDIO);
        return perms;
    }

    public final void openPermissionSettings() {
        permissionLauncher.launch(SettingHelper.getSettingIntent(getContext()));
    }

    /**
     * Staging copy of sounds for edits, filled by setSoundList and committed by finishSoundEdit
     * only when saving.
     */
    public ArrayList<SoundInfo> soundList = new ArrayList<>();
}
