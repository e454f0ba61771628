/*
 * Runs an audio recording and editing screen: the user records clips while the video preview
 * plays, then selects, trims, deletes or changes the volume of them on a scrolling timeline.
 * audioList is the working list of AudioInfo clips, shared by the timeline view, the horizontal
 * adapter and the editor. saveAudioList copies it into TempVideoParams and reloads the editor so
 * that changes are heard. Positions come from editor callbacks and from the timeline's scroll and
 * touch listeners, and refreshAtPosition and updateCurrentPosition turn them into time text,
 * selection and button states. Recording runs startRecordingIfAllowed, a permission check,
 * startRecording, then finishRecording and stopRecording, which keeps the clip or discards it if
 * it is too short.
 */
package com.dalrivio.publik.fragment;

import android.Manifest;
import com.pelvovik.model.AudioInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.BaseVirtual;
import com.alvaza.base.lib.ui.ExtButton;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.utils.AudioRecorder;
import com.dalrivio.camera.utils.Utils;
import com.dalrivio.permission.SettingHelper;
import com.dalrivio.publik.IVEMediaObjectsProvider;
import com.dalrivio.publik.IVideoEditorHandler;
import com.dalrivio.publik.R;
import com.dalrivio.publik.TempVideoParams;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.dalrivio.publik.listener.OnItemClickListener;
import com.dalrivio.publik.listener.VideoHandleListener;
import com.dalrivio.publik.ui.IThumbLineListener;
import com.dalrivio.publik.ui.SubInfo;
import com.dalrivio.publik.ui.edit.ThumbNailLines;
import com.dalrivio.publik.undo.handler.EditUndoHandler;
import com.dalrivio.publik.undo.listener.IUndoReductionListener;
import com.pelvovik.utils.AppConfiguration;
import com.pelvovik.utils.DateTimeUtils;
import com.dalrivio.publik.utils.IParamData;
import com.dalrivio.publik.utils.IParamHandler;
import com.dalrivio.publik.utils.PathUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.dalrivio.publik.widgets.IViewTouchListener;
import com.pelvovik.listener.ScrollViewListener;
import com.dalrivio.publik.widgets.TimelineHorizontalScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The host activity must implement IVideoEditorHandler, VideoHandleListener and IParamHandler, as
 * onAttach casts to them. Adds, deletes and confirmed volume changes are reported to
 * EditUndoHandler.
 */
public class AudioFragment extends BaseFragment implements IVEMediaObjectsProvider, IWindowFocusChangedCallback, IUndoReductionListener {
    /**
     * Id of the clip being recorded. It is static, so all instances share it, and it is used to
     * grow and remove that clip's timeline rectangle.
     */
    public static int currentRecordId = -1;
    public AudioVolumeFragment volumeFragment;
    public IVideoEditorHandler editorHandler;
    public IVideoEditorHandler.EditorPreviewPositionListener previewPositionListener;
    public AudioManager audioManager;
    public VideoHandleListener handleListener;
    public RecyclerView recyclerView;
    public ExtButton auditionButton;
    public ExtButton soundEffectButton;
    public ExtButton deleteVolumeButton;
    public TextView tipView;
    public AudioMOAdapter adapter;
    /**
     * Counts the user's edits (adds, deletes and confirmed volume changes) since onCreateView
     * reset it to zero.
     */
    public int changeCount = 0;
    public AudioRecorder recorder = null;
    public File recordFile = null;
    public int duration = 0;
    public TextView totalDurationView;
    public ImageView playerStateView;
    public TimelineHorizontalScrollView scrollView;
    public ThumbNailLines audioLines;
    public TextView addProgressView;
    public LinearLayout timeLayout;
    public ImageView fastStartView;
    public ImageView fastEndView;
    public ExtButton addItemButton;
    public ExtButton deleteItemButton;
    /**
     * True from a successful recorder start until stopRecording. While it is true, applySelection
     * and updateCurrentPosition leave the selection alone.
     */
    public boolean recording = false;
    public int recordStartPosition = 0;
    public AudioInfo currentRecord = null;
    /**
     * Holds the id of the selected clip as set by applySelection, or -1. deleteSelectedAudio looks
     * the clip up by this id.
     */
    public int selectedIndex = -1;
    public ArrayList audioList = new ArrayList();
    public ArrayList tempList = new ArrayList();
    public ArrayList undoList = new ArrayList();
    /**
     * Set while a timeline thumb is being dragged, so applySelection skips its work.
     */
    public boolean touching = false;
    /**
     * Mix factor of the first media in the current scene. It is captured in onCreateView and
     * restored by checkEditingEnd.
     */
    public int originalMixFactor = 100;
    /**
     * Clip being auditioned. checkEditingEnd pauses playback once the position passes this clip's
     * end.
     */
    public AudioInfo editingInfo = null;
    public int startPosition = 0;
    public int listPosition;
    /**
     * Becomes true only after initRunnable has fed the clips to the timeline. Scroll callbacks are
     * ignored until then.
     */
    public boolean ready = false;
    public IParamData paramData;
    public IAudioListener audioListener;
    public int selectedId = -1;
    /**
     * Saved by savePlayPosition. updatePlayStateIcon shows the pause icon whenever this value is
     * non-zero.
     */
    public int lastPosition;
    /**
     * Set when the volume editor is confirmed. checkEditingEnd then lets playback run past the
     * auditioned clip.
     */
    public boolean volumeConfirmed = false;
    /**
     * Handles raw touches on the timeline: a press pauses playback and seeks, and moving or
     * lifting the finger seeks to the scroll progress.
     */
    public IViewTouchListener viewTouchListener = new IViewTouchListener() {
        public boolean wasPlaying = false;


        @Override
        public void onActionDown() {
            // Remembers whether playback was running before the touch paused it.
            wasPlaying = editorHandler.isPlaying();
            pausePlayback();
            editorHandler.seekTo(scrollView.getProgress());
        }

        @Override
        public void onActionMove() {
            editorHandler.seekTo(scrollView.getProgress());
            updateCurrentPosition();
        }

        @Override
        public void onActionUp() {
            int pos = scrollView.getProgress();
            editorHandler.seekTo(pos);
            updateCurrentPosition();
            if (wasPlaying) {
                wasPlaying = false;
            }
            scrollView.resetTouchState();
        }
    };

    /**
     * Binds every view and listener. It reads editorHandler, handleListener and paramData, so
     * onAttach must have run first. onCreateView calls it before setupTimeline.
     */
    private void initViews() {
        adapter = new AudioMOAdapter();
        recyclerView = (RecyclerView) getChildView(R.id.recyclerView);

        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object o) {
                // Selection uses the editor's current position, with the tapped list index passed
                // as a hint.
                int pos = editorHandler.getCurrentPosition();

                applySelection(pos, position);

            }
        });

        // When hideBottomMenu is set, the bottom menu and the confirm button are hidden; otherwise
        // the play row is hidden. onCreateView hides the play row again in both cases.
        if (hideBottomMenu) {
            getChildView(R.id.rlBottomMenu).setVisibility(View.GONE);
            getChildView(R.id.btnRight).setVisibility(View.GONE);
        } else {
            getChildView(R.id.llPlay).setVisibility(View.GONE);
        }
        tipView = (TextView) getChildView(R.id.tv_audio_tip);
        getChildView(R.id.btn_edit_item).setVisibility(View.GONE);
        deleteVolumeButton = (ExtButton) getChildView(R.id.btn_del_volume);
        deleteVolumeButton.setVisibility(View.VISIBLE);
        auditionButton = (ExtButton) getChildView(R.id.btn_del_audition);
        soundEffectButton = (ExtButton) getChildView(R.id.preview_sound_effect);
        auditionButton.setVisibility(View.VISIBLE);
        deleteItemButton = (ExtButton) getChildView(R.id.btn_del_item);
        deleteItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = editorHandler.getCurrentPosition();
                updateSelectionAt(pos);
                // Turns the four action buttons off before removing the clip; later selection
                // updates decide which of them come back on.
                if (selectedIndex != -1) {
                    deleteVolumeButton.setEnabled(false);
                    auditionButton.setEnabled(false);
                    deleteItemButton.setEnabled(false);
                    soundEffectButton.setEnabled(false);
                    deleteSelectedAudio(true);
                }
                // Once no clips are left, the original track's mix factor is reset to 50 and
                // pushed to the editor.
                if (audioList.size() == 0) {
                    paramData.setFactor(50);
                    editorHandler.getEditorVideo().setOriginalMixFactor(paramData.getFactor());
                }
            }
        });
        timeLayout = (LinearLayout) getChildView(R.id.llTime);
        addProgressView = (TextView) getChildView(R.id.tvAddProgress);
        totalDurationView = (TextView) getChildView(R.id.tv_total_duration);
        fastStartView = (ImageView) getChildView(R.id.btn_fast_start);
        fastEndView = (ImageView) getChildView(R.id.btn_fast_end);
        // Shows the entry position that onCreateView captured.
        addProgressView.setText(formatTime(startPosition));

        ((TextView) getChildView(R.id.tvBottomTitle)).setText(tag);
        ImageView ivRight = (ImageView) getChildView(R.id.btnRight);
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSure();
            }
        });
        ivRight.setImageResource(R.drawable.vepub_btn_bottom_sure_2);
        getChildView(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editorHandler.cancel();
            }
        });
        addItemButton = (ExtButton) getChildView(R.id.btn_add_item);
        Drawable rb_audio = ContextCompat.getDrawable(context, R.drawable.vepub_edit_rb_audio);
        rb_audio.setBounds(0, 0, rb_audio.getMinimumWidth(), rb_audio.getMinimumHeight());
        addItemButton.setCompoundDrawables(null, rb_audio, null, null);
        // The tip is positioned after a 200 ms delay, so that the button and the tip have already
        // been measured.
        if (AppConfiguration.isShowAudioTip()) {
            addItemButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int a[] = new int[2];
                    int b[] = new int[2];
                    addItemButton.getLocationOnScreen(a);
                    rootView.getLocationOnScreen(b);
                    DisplayMetrics metrics = CoreUtils.getMetrics();
                    // Centres the tip horizontally and puts its bottom 5 dp above the button. For
                    // example, a button top 1200 px below the root, a tip 60 px tall and density 2
                    // give y = 1200 - 60 - 10 = 1130.
                    int x = metrics.widthPixels / 2 - tipView.getMeasuredWidth() / 2;
                    int y = (int) (a[1] - b[1] - tipView.getMeasuredHeight() - metrics.density * 5);
                    ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(tipView.getLayoutParams());
                    params.setMargins(x, y, x + params.width, y + params.height);
                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(params);

                    tipView.setLayoutParams(params1);
                }
            }, 200);
        } else {
            tipView.setVisibility(View.INVISIBLE);
        }

        addItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's current label picks the action. The add label starts recording, the
                // delete label deletes the selected clip, and any other label ends an ongoing
                // recording; startRecording sets the label to the complete text.
                String addAudio = addItemButton.getText().toString();
                if (addAudio.equals(getString(R.string.add_audio))) {
                    deleteVolumeButton.setEnabled(false);
                    auditionButton.setEnabled(false);
                    deleteItemButton.setEnabled(false);
                    soundEffectButton.setEnabled(false);
                    startRecordingIfAllowed();
                } else if (addAudio.equals(getString(R.string.del))) {
                    int pos = editorHandler.getCurrentPosition();
                    updateSelectionAt(pos);
                    if (selectedIndex != -1) {
                        deleteVolumeButton.setEnabled(false);
                        auditionButton.setEnabled(false);
                        deleteItemButton.setEnabled(false);
                        soundEffectButton.setEnabled(false);
                        deleteSelectedAudio(true);
                    }
                } else if (selectedIndex == -1 && recording) {
                    finishRecording(editorHandler.getCurrentPosition());
                }
            }
        });

        playerStateView = (ImageView) getChildView(R.id.ivPlayerState);
        playerStateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editorHandler.isPlaying()) {
                    // Pausing while a recording runs also finishes that recording at the current
                    // position.
                    if (selectedIndex == -1 && recording) {
                        finishRecording(editorHandler.getCurrentPosition());
                    }
                    pausePlayback();
                } else {
                    startPlayback();
                }
            }
        });

        deleteVolumeButton.setOnClickListener(v -> {
            showVolumeEditor();
        });
        auditionButton.setOnClickListener(v -> {
            // Audition: pushes a copy of the current list to the editor, jumps to the start of the
            // clip under the playhead and plays. Setting editingInfo lets checkEditingEnd stop at
            // that clip's end.
            ArrayList list = new ArrayList();
            list.addAll(audioList);
            TempVideoParams.getInstance().setAudioInfos(list);
            editorHandler.reload(true);
            AudioInfo audioAtPosition = getAudioAtPosition();
            if (audioAtPosition != null) {
                editingInfo = audioAtPosition;
                editorHandler.seekTo(audioAtPosition.getStartRecordTime());
            }
            startPlayback();
        });
        soundEffectButton.setOnClickListener(v -> {
            // audioListener must be non-null by the time this button is pressed.
            audioListener.onAudioChanged();
        });

        scrollView = (TimelineHorizontalScrollView) getChildView(R.id.priview_subtitle_line);
        scrollView.enableUserScrolling(true);
        scrollView.addScrollListener(scrollViewListener);

        audioLines = (ThumbNailLines) getChildView(R.id.subline_view);
        audioLines.setScrollView(scrollView);
        audioLines.setMoveItem(true);
        audioLines.setEnableAnim(false);
        audioLines.setNeedOverall(true);
        audioLines.setEnableRepeat(true);
        audioLines.setIsAudio(true);
        audioLines.setMask(true);
        audioLines.setSceneList(handleListener.getSceneList());
        if (smallFunction) {
            audioLines.enableSmallFunction();
        }
        // Receives drags of thumbs and items on the timeline. On the first change of a drag, the
        // dragged clip is widened once to the whole video. On release, its new start and end are
        // written back, the editor is reloaded and the list is re-sorted.
        audioLines.setSubtitleThumbNailListener(new IThumbLineListener() {
            public boolean adjusted = false;
            public int id;
            public int startStamp;
            public int endStamp;
            public int previousStamp;
            public boolean seeking;
            public AudioInfo audio;

            @Override
            public void onThumbChanged(int id, int startTimestamp, int endTimestamp) {
                // Keeps the previous start so that the arrows can show which way the drag is
                // going.
                previousStamp = startStamp;

                seeking = false;

                // The editor corrects the start timestamp; the end timestamp is used as given.
                int startTime = editorHandler.getEditor().getCorrectTimeStamp(startTimestamp);
                int progress = scrollView.getProgress();

                int type = audioLines.getPressedThumb();

                timeLayout.setVisibility(View.GONE);

                // Pressed-thumb types 1 and 2 seek to the scroll progress at once. Any other type
                // marks the change as seeking, and type 0 seeks as well.
                if (type == 1 || type == 2) {
                    touching = true;
                    editorHandler.seekTo(progress);
                    updateTimeText(progress);
                } else {
                    touching = true;
                    if (type == 0) {
                        editorHandler.seekTo(progress);
                        updateTimeText(progress);
                    }
                    seeking = true;
                }

                this.id = id;
                this.startStamp = startTime;
                this.endStamp = endTimestamp;

                int audioIndex = getAudioIndex(id);

                audio = null;
                if (audioIndex >= 0) {
                    audio = (AudioInfo) audioList.get(audioIndex);
                    if (audio != null && id == audio.getId()) {
                        // Runs only on the first change of a drag: the clip is spread over
                        // 0..duration and synced. adjusted stops this from repeating until
                        // onTouchUp clears it.
                        if (!adjusted) {
                            audio.setStartRecordTime(0);
                            audio.setEndRecordTime(editorHandler.getDuration());
                            audio.syncMusicLine();
                            audioList.set(audioIndex, audio);
                            adjusted = true;
                        }
                    }
                }

                if (seeking) {
                    // Shows the right arrow when the start moved later and the left arrow when it
                    // moved earlier. An unchanged start leaves both arrows as they were.
                    if (startTime > previousStamp) {
                        getChildView(R.id.arrow_left).setVisibility(View.GONE);
                        getChildView(R.id.arrow_right).setVisibility(View.VISIBLE);

                    } else if (startTime < previousStamp) {
                        getChildView(R.id.arrow_left).setVisibility(View.VISIBLE);
                        getChildView(R.id.arrow_right).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onDown() {
                pausePlayback();

                // Touching the timeline ends any active recording.
                if (selectedIndex == -1 && recording) {
                    finishRecording(editorHandler.getCurrentPosition());
                }
            }

            @Override
            public void onTouchUp() {
                timeLayout.setVisibility(View.VISIBLE);
                if (seeking) {
                    editorHandler.seekTo(scrollView.getProgress());
                    getChildView(R.id.arrow_left).setVisibility(View.GONE);
                    getChildView(R.id.arrow_right).setVisibility(View.GONE);
                }
                touching = false;
                // The position and list index are read before onActionUp and the reload, and they
                // decide the final selection.
                int pos = editorHandler.getCurrentPosition();
                int index = getAudioIndex(id);
                viewTouchListener.onActionUp();
                if (audio != null) {
                    // Commits the last reported start and end to the clip.
                    audio.setStartRecordTime(startStamp);
                    audio.setEndRecordTime(endStamp);
                    audio.syncMusicLine();
                }

                editorHandler.reload(true);
                refreshAtPosition(editorHandler.getCurrentPosition());

                // Re-sorts by AudioInfo's natural order now that the times have changed.
                Collections.sort(audioList);
                // Resets the drag state for the next gesture.
                id = 0;
                adjusted = false;
                if (index >= 0) {
                    applySelection(pos, index);
                } else {
                    resetSelection();
                }
            }
        });
        totalDurationView.setText(DateTimeUtils.stringForMillisecondTime(editorHandler.getDuration(), true, true));

        fastStartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editorHandler.isPlaying()) {
                    editorHandler.pause();
                    playerStateView.setImageResource(R.drawable.vepub_edit_music_play);
                }
                // Jumps to the start; fastEndView does the same for the end, at duration.
                refreshAtPosition(0);
            }
        });


        fastEndView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editorHandler.isPlaying()) {
                    editorHandler.pause();
                    playerStateView.setImageResource(R.drawable.vepub_edit_music_play);
                }
                refreshAtPosition(duration);
            }
        });

    }

    /**
     * Puts the buttons and the tip into their nothing-selected state.
     */
    private void resetSelection() {
        selectedId = -1;
        selectedIndex = -1;
        updateTipState(true);
    }

    /**
     * Brings the selection, the timeline scroll and the list position into line with pos. It is
     * used after seeks and on every editor position callback.
     */
    private void refreshAtPosition(int pos) {
        updateSelectionAt(pos);
        scrollTimelineTo(toThumbPosition(pos));
        updatePositionAndScroll(pos, false);
    }

    private void updateSelectionAt(int pos) {
        applySelection(pos, getAudioIndex(selectedId));
    }

    /**
     * Does nothing while a thumb is dragged or a recording runs. Otherwise the add button is
     * turned off wherever canAddAudioAt(pos) is true, and the clip that Utils.getAudioAt returns
     * becomes the selection. The timeline, tip and adapter are updated only when that clip's id
     * differs from selectedId.
     */
    private void applySelection(int pos, int index) {

        if (!touching && !recording) {
            addItemButton.setEnabled(!canAddAudioAt(pos));
            AudioInfo audio = (AudioInfo) com.dalrivio.publik.utils.Utils.getAudioAt(audioList, pos, index);
            if (audio != null) {
                // Set on every call, even when the id has not changed.
                selectedIndex = audio.getId();
                if (audio.getId() != selectedId) {
                    audioLines.selectItem(audio.getId());
                    selectedId = audio.getId();
                    updateTipState(false);
                    adapter.setChecked(audio);
                }
            } else {
                audioLines.clearSelection();
                resetSelection();
                selectedId = -1;
            }
        }

    }

    private void scrollTimelineTo(int pos) {
        scrollView.appScrollTo(pos, false);
    }

    /**
     * Until the first scroll end sets isPending, the editor's position is used; after that, the
     * scroll view's progress is used.
     */
    private int getPlaybackPosition() {
        if (isPending) {
            return scrollView.getProgress();
        }
        return editorHandler.getCurrentPosition();
    }

    public final void initAudioData() {
        audioLines.setCantouch(true);
        reloadAudioData();
        updateButtonStates();
    }

    /**
     * Passes half the screen width and the video duration to initThumbLines, then reloads the clip
     * data.
     */
    public final void setupTimeline() {
        scrollView.setViewTouchListener(viewTouchListener);
        initThumbLines(CoreUtils.getMetrics().widthPixels / 2, audioLines, duration, scrollView);
        initAudioData();
    }

    /**
     * With an empty list, all four action buttons are turned off and the add label is restored.
     * Otherwise the four buttons are turned on and the add button's label is left as it is.
     */
    public final void updateButtonStates() {
        if (audioList.size() == 0) {
            auditionButton.setEnabled(false);
            deleteVolumeButton.setEnabled(false);
            deleteItemButton.setEnabled(false);
            soundEffectButton.setEnabled(false);
            addItemButton.setText(R.string.add_audio);
            return;
        }
        auditionButton.setEnabled(true);
        soundEffectButton.setEnabled(true);
        deleteVolumeButton.setEnabled(true);
        deleteItemButton.setEnabled(true);
    }

    /**
     * Accepts pos, with negatives taken as 0, only outside the theme header and tail. end is
     * duration - 10 - tail - header, and the last check rejects the final min(end/20, 500) ms
     * before header + end, which only matters when header is below that margin. Example: header 0,
     * tail 0 and duration 10000 give end 9990 and a cutoff of 9990 - 499 = 9491, so 9600 fails
     * with the between tip. showTip decides whether a toast is shown.
     */
    public final boolean isValidAudioPosition(int pos, boolean showTip) {
        int position = Math.max(0, pos);
        int header = TempVideoParams.getInstance().getThemeHeaderDuration();
        if (position < header) {
            if (showTip) {
                showToastRes(R.string.add_video_head_failed);
            }
            return false;
        }
        int last = TempVideoParams.getInstance().getThemeLastDuration();
        int end = editorHandler.getDuration() - 10 - last - header;
        if (position > end) {
            if (showTip) {
                showToastRes(R.string.add_video_end_failed);
            }
            return false;
        }
        if (position > header + end - Math.min(end / 20, 500)) {
            if (showTip) {
                showToastRes(R.string.add_video_between_failed);
            }
            return false;
        }
        return true;
    }

    public void savePlayPosition() {
        lastPosition = editorHandler.getCurrentPosition();
    }

    public void showPlayIcon() {
        if (playerStateView != null) {
            playerStateView.setImageResource(R.drawable.vepub_edit_music_play);
        }
    }

    /**
     * Unmutes and removes the rectangle of the recording in progress; used when a recording is
     * discarded.
     */
    public final void resetRecordingLine() {
        setMuted(false);
        audioLines.removeItem(currentRecordId);
    }

    /**
     * Ends the clip at pos, capped at duration. It names the clip with the text prefix plus one
     * more than the number of clips already using that prefix, so two such clips give 3. It then
     * adds the clip, sorts the list, records an undo entry and saves. A null info is ignored.
     */
    public final void addRecordedAudio(AudioInfo info, int pos) {
        if (info != null) {
            int end = Math.min(duration, pos);
            info.setEndRecordTime(end);
            int number = 1;
            for (int i = 0; i < audioList.size(); i++) {
                if (((AudioInfo) audioList.get(i)).getText().startsWith("配音")) {
                    number++;
                }
            }
            info.setText("配音" + number);
            audioList.add(info);
            adapter.addAll(audioList);
            Collections.sort(audioList);
            audioLines.updateRect(info.getId(), info.getStartRecordTime(), info.getEndRecordTime());
            EditUndoHandler.getInstance(getContext()).onAudioAdded(info);
            changeCount++;
            saveAudioList();
            editorHandler.seekTo(end);
            // selectedId now points at the new clip while selectedIndex is cleared; the next
            // applySelection fills selectedIndex in again.
            selectedId = info.getId();
            selectedIndex = -1;
            updateButtonStates();
        }
    }

    /**
     * Always updates the time text, but updates the selection and list scrolling only when not
     * recording.
     */
    public final void updateCurrentPosition() {
        int pos = getPlaybackPosition();
        updateTimeText(pos);
        if (!recording) {
            updateSelectionAt(pos);
            updatePositionAndScroll(pos, false);
        }
    }

    /**
     * Once playback passes the auditioned clip's end without a confirmed volume change, this
     * pauses, restores the original mix factor and ends the audition.
     */
    public void checkEditingEnd(int pos) {
        if (editingInfo != null) {
            if (!volumeConfirmed && pos > editingInfo.getEndRecordTime()) {
                editorHandler.pause();
                playerStateView.setImageResource(R.drawable.vepub_edit_music_play);
                editorHandler.getEditorVideo().setOriginalMixFactor(originalMixFactor);
                editingInfo = null;
                volumeConfirmed = false;
            }
        }
    }

    /**
     * Shows AudioVolumeFragment for the clip under the playhead in place of the audio layout, and
     * does nothing if no clip is there. The factor read before opening is the undo entry's old
     * value; the factor read on confirm is its new value.
     */
    public final void showVolumeEditor() {

        final AudioInfo audio = getAudioAtPosition();
        final int factor = paramData.getFactor();

        if (audio != null) {
            pausePlayback();

            volumeFragment = AudioVolumeFragment.newInstance();
            volumeFragment.setCallback(new AudioVolumeFragment.IAudioVolumeCallback() {
                @Override
                public void onCancel() {
                    volumeConfirmed = false;
                    restoreAudioLayout();
                }

                @Override
                public void onSure() {
                    EditUndoHandler.getInstance(getContext()).onAudioVolumeChanged(audio, new int[]{factor, paramData.getFactor()});
                    changeCount++;
                    volumeConfirmed = true;
                    restoreAudioLayout();
                }
            });

            volumeFragment.setAudio(audio);

            getChildView(R.id.audioVolumeParent).setVisibility(View.VISIBLE);

            replaceChildFragment(R.id.audioVolumeParent, volumeFragment);

            getChildView(R.id.audioLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when playing is true, and then matches the play state and icon to whether the
     * editor is playing.
     */
    public void syncPlayback(boolean playing) {
        if (playing) {
            if (editorHandler.isPlaying()) {
                startPlayback();
            } else {
                pausePlayback();
            }
        }
    }

    /**
     * Hands TempVideoParams a new list holding the same clips, so later changes to audioList's
     * membership do not reach it until the next call. Then reloads the editor.
     */
    public final void saveAudioList() {
        ArrayList list = new ArrayList();
        list.addAll(audioList);

        TempVideoParams.getInstance().setAudioInfos(list);
        editorHandler.reload(true);
    }

    /**
     * Removes the clip whose id is in selectedIndex; when b is true, an undo entry is recorded and
     * the change counted. The clips that remain with the prefix are renumbered 1, 2, ... in list
     * order and the timeline item is removed. The editor is then reloaded, with false once the
     * list is empty, playback resumes if it was running, and the position is restored.
     */
    public final void deleteSelectedAudio(boolean b) {
        if (selectedIndex == -1) {
            return;
        }
        int audioIndex = getAudioIndex(selectedIndex);

        if (audioIndex != -1) {
            if (b) {
                EditUndoHandler.getInstance(getContext()).onAudioDeleted((AudioInfo) audioList.get(audioIndex));
                changeCount++;
            }
            audioList.remove(audioIndex);
        }
        int number = 0;
        for (int i = 0; i < audioList.size(); i++) {
            AudioInfo moMusic = (AudioInfo) audioList.get(i);
            if (moMusic.getText().startsWith("配音")) {
                number++;
                moMusic.setText("配音" + number);
            }
        }

        adapter.addAll(audioList);
        audioLines.removeItem(selectedIndex);
        selectedIndex = -1;
        int pos = editorHandler.getCurrentPosition();

        // If no clip covers the current position, the buttons and tip fall back to their
        // no-selection state.
        if ((AudioInfo) com.dalrivio.publik.utils.Utils.getAudioAt(audioList, pos, -1) == null) {
            updateButtonStates();
            resetSelection();
        }

        boolean playing = editorHandler.isPlaying();

        if (audioList.size() == 0) {
            editorHandler.reload(false);
        } else {
            editorHandler.reload(true);
        }

        if (playing) {
            startPlayback();
        }

        editorHandler.seekTo(pos);
        refreshAtPosition(pos);

        saveAudioList();
    }

    /**
     * Replaces the working lists with the saved clips and with the undo handler's audio entries.
     */
    public final void reloadAudioData() {
        undoList.clear();
        tempList.clear();
        audioList.clear();
        audioList.addAll(TempVideoParams.getInstance().getAudioInfos());
        undoList.addAll(EditUndoHandler.getInstance(getContext()).getAudioUndoList());
    }

    /**
     * true shows the add tip and turns the action buttons off; false shows the remove tip and
     * turns them on. Only the true case changes the add button's label.
     */
    public final void updateTipState(boolean visible) {
        if (visible) {
            tipView.setText(R.string.audio_tip);
            addItemButton.setText(R.string.add_audio);
            auditionButton.setEnabled(false);
            deleteVolumeButton.setEnabled(false);
            deleteItemButton.setEnabled(false);
            soundEffectButton.setEnabled(false);
        } else {
            tipView.setText(R.string.audio_remove_tip);
            auditionButton.setEnabled(true);
            deleteVolumeButton.setEnabled(true);
            deleteItemButton.setEnabled(true);
            soundEffectButton.setEnabled(true);
        }
    }

    public void updatePlayStateIcon() {
        if (lastPosition != 0) {
            playerStateView.setImageResource(R.drawable.vepub_edit_music_pause);
            return;
        }
        playerStateView.setImageResource(R.drawable.vepub_edit_music_play);
    }

    /**
     * Returns true only when the button shows the add label and pos fails isValidAudioPosition;
     * applySelection then turns the button off.
     */
    private boolean canAddAudioAt(int pos) {
        return getString(R.string.add_audio).equals(addItemButton.getText().toString()) &&
                !(isValidAudioPosition(pos, false));
    }

    /**
     * Packs the two flags into the argument bundle under fixed keys.
     */
    public static AudioFragment newInstance(boolean simpleFunction, boolean smallFunction) {
        Bundle args = new Bundle();
        args.putBoolean("param_gone_bottom_menu", simpleFunction);
        args.putBoolean("Small_function", smallFunction);
        AudioFragment fragment = new AudioFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Looks up the clip 10 ms before the playhead, clamped at 0, with no index hint.
     */
    public final AudioInfo getAudioAtPosition() {
        int pos = editorHandler.getCurrentPosition();
        return (AudioInfo) com.dalrivio.publik.utils.Utils.getAudioAt(audioList, Math.max(0, pos - 10), -1);
    }

    public final int getAudioIndex(int id) {
        return com.dalrivio.publik.utils.Utils.getIndexById(audioList, id);
    }

    /**
     * Maps a time in ms to a pixel offset on the timeline; the multiplication is done in long. For
     * example, 5000 ms on a 2000 px line covering 20000 ms gives 500. duration must be non-zero.
     */
    public final int toThumbPosition(long pos) {
        return (int) (pos * audioLines.getThumbWidth() / duration);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        editorHandler = (IVideoEditorHandler) context;
        handleListener = (VideoHandleListener) getActivity();
        paramData = ((IParamHandler) context).getParamData();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public interface IAudioDialogCallBack {
        void onSure();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = getString(R.string.audio);
        // The editor position listener is registered here, once per fragment, and unregistered in
        // onDestroy.
        initEditorListener();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Resets view state: scroll progress is not used until the first scroll end, and scroll
        // callbacks wait for initRunnable.
        isPending = false;
        ready = false;
        selectedId = -1;
        rootView = inflater.inflate(R.layout.vepub_fragment_video_edit_audio, container, false);
        startPosition = editorHandler.getCurrentPosition();
        duration = editorHandler.getDuration();
        originalMixFactor = handleListener.getCurrentScene().getAllMedia().get(0).getMixFactor();
        changeCount = 0;
        initViews();
        setupTimeline();
        adapter.addAll(audioList);
        addItemButton.setText(R.string.add_audio);
        scrollView.setPreScrollX(toThumbPosition(startPosition));
        updatePositionAndScroll(startPosition, false);

        // Defers loading the timeline data to a later turn of the UI thread.
        scrollView.post(initRunnable);
        getChildView(R.id.llPlay).setVisibility(View.GONE);
        return rootView;
    }

    public Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            // Builds one SubInfo per clip from its start, end and id.
            ArrayList subInfos = new ArrayList<>();
            for (int i = 0, size = audioList.size(); i < size; i++) {
                AudioInfo info = (AudioInfo) audioList.get(i);
                subInfos.add(new SubInfo(info.getStartRecordTime(), info.getEndRecordTime(), info.getId()));
            }
            audioLines.prepareData(subInfos);

            ready = true;
        }
    };

    public ScrollViewListener scrollViewListener = new ScrollViewListener() {
        @Override
        public void onScrollChanged(View s, int l, int t, boolean isUser) {
            if (ready) {
                // Programmatic scrolls always seek the editor. User scrolls seek it only while an
                // item is moving and playback is stopped.
                if (!isUser || (audioLines.isMoving() && !editorHandler.isPlaying())) {
                    editorHandler.seekTo(getPlaybackPosition());
                }
                updateCurrentPosition();
            }
        }

        @Override
        public void onScrollEnd(View s, int l, int t, boolean isUser) {
            if (ready) {
                if (!isUser || (audioLines.getPressedThumb() == 0 && !editorHandler.isPlaying())) {
                    editorHandler.seekTo(getPlaybackPosition());
                }
                updateCurrentPosition();
            }
            // From the first scroll end on, getPlaybackPosition reads the scroll progress.
            if (!isPending) {
                isPending = true;
            }

        }

        @Override
        public void onScrollBegin(View s, int l, int t, boolean isUser) {
            if (ready) {
                updateCurrentPosition();
            }
        }

    };

    public final void startPlayback() {
        // Within 50 ms of the end, playback restarts from 0.
        if (editorHandler.getDuration() - editorHandler.getCurrentPosition() < 50) {
            editorHandler.seekTo(0);
        }
        editorHandler.start();
        playerStateView.setImageResource(R.drawable.vepub_edit_music_pause);
    }

    public final void pausePlayback() {
        editorHandler.pause();
        showPlayIcon();
    }

    public final void restoreAudioLayout() {
        getChildView(R.id.audioLayout).setVisibility(View.VISIBLE);
        removeChildFragment(volumeFragment);
        getChildView(R.id.audioVolumeParent).setVisibility(View.GONE);
        volumeFragment = null;
    }

    @Override
    public void onDestroy() {
        // Stops editor callbacks from reaching this fragment once it is destroyed.
        if (editorHandler != null && previewPositionListener != null) {
            editorHandler.unregisterEditorPositionListener(previewPositionListener);
            previewPositionListener = null;
        }
        if (audioLines != null) {
            audioLines.recycle(false);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Detaches the listeners from the scroll view. Clearing resumed makes getMediaObjects fall
        // back to the saved clip list.
        scrollView.removeScrollListener(scrollViewListener);
        scrollView.setViewTouchListener(null);
        scrollView.setLongListener(null);
        super.onDestroyView();
        resumed = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        showPlayIcon();
    }

    /**
     * Calls the system mute only when the state changes, so repeating the same value does nothing.
     */
    public synchronized void setMuted(boolean muted) {
        if (this.muted != muted) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, muted);
            this.muted = muted;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    /**
     * Locks the timeline, seeks to the scroll position and mutes the music stream before
     * recording. If the recorder throws, a toast is shown and touch, sound and tip state are
     * restored.
     */
    private void startRecording() {
        scrollView.setCanTouch(false);
        editorHandler.seekTo(scrollView.getProgress());
        setMuted(true);
        selectedIndex = -1;
        try {
            createRecorder();
            if (recorder != null) {
                recorder.start();
                recording = true;
                System.currentTimeMillis();
            }
        } catch (Exception e) {
            showToastRes(R.string.error_record_audio_retry);
            scrollView.setCanTouch(true);
            setMuted(false);
            updateTipState(selectedId == -1);
            return;
        }
        // The start position is read after the recorder starts and before playback begins.
        recordStartPosition = editorHandler.getCurrentPosition();
        if (!editorHandler.isPlaying()) {
            startPlayback();
        }
        // playback restarts from the beginning when started at the end
        if (Math.abs(recordStartPosition - duration) < 100) {
            recordStartPosition = 0;
        }
        // A fresh random id names the clip and its 10 ms placeholder rectangle, which
        // onEditorGetPosition then stretches.
        currentRecordId = com.dalrivio.publik.utils.Utils.getRandomId();
        currentRecord = new AudioInfo(currentRecordId, recordFile.getAbsolutePath());
        currentRecord.setStartRecordTime(recordStartPosition);
        audioLines.addRect(recordStartPosition, recordStartPosition + 10, "", currentRecordId);
        addItemButton.setText(R.string.complete);
    }

    /**
     * Re-enables the timeline and stops the recorder, ignoring stop errors, then keeps or discards
     * the file. A missing file leaves len at 0, and any length up to 0.1 counts as too short, so
     * the file is deleted. Without a recorder, this only unmutes.
     */
    public final void stopRecording(int pos) {
        scrollView.setCanTouch(true);
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception e) {
            }

            if (recordFile != null) {
                float len = 0;
                if (recordFile.exists()) {
                    len = BaseVirtual.getMediaInfo(recordFile.getAbsolutePath(), null);
                }
                if (len <= 0.1F) {
                    showToastRes(R.string.record_audio_too_short_retry);
                    resetRecordingLine();
                    recordFile.delete();
                } else {
                    addRecordedAudio(currentRecord, pos);
                }
            }
            recorder = null;
            recording = false;
        }

        setMuted(false);
    }

    private void createRecorder() {
        // Each recording gets a new temporary mp3 path.
        recordFile = new File(PathUtils.getTempFileNameForSdcard("recording", "mp3"));
        recorder = new AudioRecorder(recordFile);
    }

    /**
     * Marks the tip as shown, restores the add label and pauses before stopping, so the clip ends
     * at pos.
     */
    public final void finishRecording(int pos) {
        AppConfiguration.setAudioTipShown();
        tipView.setVisibility(View.INVISIBLE);
        addItemButton.setText(R.string.add_audio);
        pausePlayback();
        stopRecording(pos);
    }

    /**
     * Clamps negatives to 0. When the list index for pos differs from the cached listPosition, the
     * recycler is centred on it unless scrollTimeline is true; the cache is updated either way.
     */
    public void updatePositionAndScroll(int pos, boolean scrollTimeline) {
        if (pos < 0) {
            pos = 0;
        }

        updateTimeText(pos);
        audioLines.setDuration(pos);

        int position = adapter.getPositionByTime(pos);

        if (position != listPosition) {
            if (!scrollTimeline) {
                scrollToCenter(position, recyclerView);
            }
            listPosition = position;
        }
    }

    public final void updateTimeText(int pos) {
        if (pos < 0) {
            pos = 0;
        }
        addProgressView.setText(formatTime(pos));
    }

    public List getMediaObjects() {
        // Takes clip paths from the live list while resumed and from the saved list otherwise. The
        // same audioPaths list is refilled on each call.
        if (resumed) {
            fillAudioPaths(audioList);
        } else {
            fillAudioPaths(TempVideoParams.getInstance().getAudioInfos());
        }
        return audioPaths;
    }

    public final void fillAudioPaths(ArrayList list) {
        if (audioPaths != null) {
            audioPaths.clear();
            for (int i = 0, size = list.size(); i < size; i++) {
                AudioInfo moMusic = (AudioInfo) list.get(i);
                if (moMusic != null) {
                    audioPaths.add(moMusic.getAudio());
                }
            }
        }
    }

    public boolean resumed = false;
    public ArrayList audioPaths = new ArrayList();
    public boolean muted;

    public String formatTime(int msec) {
        return DateTimeUtils.stringForMillisecondTime(msec, true, true);
    }

    /**
     * Creates the editor callbacks. Each position update ends a recording that runs into the theme
     * tail, refreshes the UI and stretches the recording rectangle. Completion ends a recording at
     * the full duration and shows the play icon.
     */
    public final void initEditorListener() {
        previewPositionListener = new IVideoEditorHandler.EditorPreviewPositionListener() {
            @Override
            public void onEditorPrepared() {
            }

            @Override
            public void onEditorGetPosition(int position, int total) {
                if (position > total - TempVideoParams.getInstance().getThemeLastDuration() && recording) {
                    finishRecording(position);
                }
                refreshAtPosition(position);
                if (recording && audioLines != null) {
                    audioLines.updateRect(currentRecordId, recordStartPosition, position);
                }
                int time = position;
                if (time < 0) {
                    time = 0;
                }
                addProgressView.setText(formatTime(time));
            }

            @Override
            public void onEditorPreviewComplete() {
                if (recording) {
                    if (audioLines != null) {
                        audioLines.updateRect(currentRecordId, recordStartPosition, duration);
                    }
                    finishRecording(duration);
                }
                playerStateView.setImageResource(R.drawable.vepub_edit_music_play);
            }
        };
        editorHandler.registerEditorPositionListener(previewPositionListener);
        duration = editorHandler.getDuration();
    }

    /**
     * With a recording running, the first confirm only finishes it; a later confirm goes through
     * to the editor.
     */
    public void onSure() {
        if (selectedIndex == -1 && recording) {
            finishRecording(editorHandler.getCurrentPosition());
        } else {
            editorHandler.onSure();
        }
    }

    private List getMissingPermissions() {
        List<String> lackedPermission = new ArrayList<String>();
        // Below API 23 no runtime check applies, so the list stays empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                lackedPermission.add(Manifest.permission.RECORD_AUDIO);
            }
        }
        return lackedPermission;
    }

    /**
     * Result of the settings screen: records if the permission is now granted, and shows a toast
     * otherwise.
     */
    public ActivityResultLauncher startActivityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (getMissingPermissions().size() > 0) {
                    showToastRes(R.string.permission_audio_error_p_allow);
                } else {
                    startRecordingIfAllowed();
                }
            });

    /**
     * Returns false when a permission request was launched or the position is not valid. The
     * request's result calls this method again.
     */
    public final boolean startRecordingIfAllowed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List lackedPermission = getMissingPermissions();
            if (!lackedPermission.isEmpty()) {
                permissionLauncher.launch(lackedPermission.toArray(new String[lackedPermission.size()]));
                return false;
            }
        }
        if (!isValidAudioPosition(editorHandler.getCurrentPosition(), true)) {
            return false;
        }
        startRecording();
        return true;
    }

    /**
     * Registered in an instance initializer so that it exists from construction on, since AndroidX
     * needs result launchers registered before the fragment is created.
     */
    public ActivityResultLauncher permissionLauncher;
    {
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), map -> {
                    Set<Map.Entry<String, Boolean>> entries = map.entrySet();
                    for (Map.Entry<String, Boolean> entry : entries) {
                        // At the first denied permission, shows a dialog whose confirm opens the
                        // app settings and whose cancel does nothing. If every permission was
                        // granted, recording is retried.
                        if (!entry.getValue()) {
                            String permission = Utils.getPermissionTips(getContext(), entries);
                            SysAlertDialog.showAlertMessage(getContext(), "", permission, getString(R.string.sure), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivityLauncher.launch(SettingHelper.getAppSettingIntent(getContext()));
                                }
                            }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }, false, null);
                            return;
                        }
                    }
                    startRecordingIfAllowed();
                }
        );
    }

    public interface IAudioListener {
        void onAudioChanged();
    }

}
