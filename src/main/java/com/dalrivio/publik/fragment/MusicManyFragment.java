/*
 * Lets the user place, trim, reselect, delete and adjust the volume of several music tracks on the
 * video's timeline, and then either keep or roll back the whole session. onViewCreated fills the
 * working list sounds from EditUndoHandler, and loadDataTask then copies it into soundsSnapshot
 * and undoSounds and draws one line per sound on ThumbNailLines. Scrolling or touching the
 * timeline seeks the host's IVideoEditorHandler and calls refreshButtons, which selects the sound
 * under the cursor; picking music goes through MoreMusicActivity with request code 1002 and
 * returns in onActivityResult. updateAudio and saveEditSound commit edits into TempVideoParams and
 * the undo history, and historyCount counts the entries pushed so that endToEdit(false) can undo
 * them and restore the copies. The host context must implement IVideoEditorHandler and
 * IParamHandler and the activity VideoHandleListener, because onAttach casts to them before the
 * views are set up.
 */
package com.dalrivio.publik.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.lib.ui.ExtButton;
import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.publik.IVideoEditorHandler;
import com.dalrivio.publik.MoreMusicActivity;
import com.dalrivio.publik.R;
import com.dalrivio.publik.TempVideoParams;
import com.dalrivio.publik.adapter.SoundAdapter;
import com.dalrivio.publik.listener.OnItemClickListener;
import com.dalrivio.publik.listener.VideoHandleListener;
import com.dalrivio.publik.model.AudioMusicInfo;
import com.dalrivio.publik.model.CloudAuthorizationInfo;
import com.pelvovik.model.SoundInfo;
import com.dalrivio.publik.ui.IThumbLineListener;
import com.dalrivio.publik.ui.SubInfo;
import com.dalrivio.publik.ui.edit.ThumbNailLines;
import com.dalrivio.publik.undo.handler.EditUndoHandler;
import com.dalrivio.publik.undo.listener.IUndoProcessChangeListener;
import com.dalrivio.publik.undo.listener.IUndoReductionListener;
import com.pelvovik.utils.DateTimeUtils;
import com.dalrivio.publik.utils.IParamData;
import com.dalrivio.publik.utils.IParamHandler;
import com.pelvovik.utils.SysAlertDialog;
import com.dalrivio.publik.utils.Utils;
import com.dalrivio.publik.widgets.IViewTouchListener;
import com.pelvovik.listener.ScrollViewListener;
import com.dalrivio.publik.widgets.TimelineHorizontalScrollView;

import java.util.ArrayList;

/**
 * 音乐
 */
public class MusicManyFragment extends RBaseFragment implements View.OnClickListener, IUndoReductionListener {

    private ImageView ivPlayerState, fastStartBtn, fastEndBtn;
    private TimelineHorizontalScrollView mTimelineView;
    private TextView mAddProgressTv;
    private TextView mTotalTv;
    private ThumbNailLines mThumbNailLines;
    private Button mAddLayoutBtn, mAddLocalBtn;
    private View mDelLayoutBtn, mAddLayout;
    private LinearLayout timeLayout;
    private ExtButton volumeBtn;
    private RecyclerView recyclerView;
    private TextView addedTv;
    /**
     * Host context saved in onAttach; every string lookup, the drawables and the volume callback's
     * IParamHandler cast go through it, so it must be set before findViewID runs.
     */
    private Context context3;
    private IVideoEditorHandler editorHandler;
    private IParamData paramData;
    private VideoHandleListener videoHandleListener;
    /**
     * Working list that handle drags, deletions and saveEditSound change; each commit writes it to
     * TempVideoParams.
     */
    private ArrayList<SoundInfo> sounds = new ArrayList<>();
    /**
     * The snapshot holds copies of the SoundInfo objects in sounds. Handle drags change the
     * working objects in place, and isChanged records them.
     */
    private ArrayList<SoundInfo> soundsSnapshot = new ArrayList<>();
    /**
     * Copies of the undo handler's sound list taken by loadDataTask; endToEdit(false) hands them
     * back to EditUndoHandler before undoing this session's entries.
     */
    private ArrayList<SoundInfo> undoSounds = new ArrayList<>();
    /**
     * Set true once loadDataTask has run, and false again by endToEdit, onDestroyView and
     * onDestroy; while it is false, a preview pause clears isResume.
     */
    private boolean dataLoading = false;
    /**
     * Set by any handle drag and cleared by endToEdit; together with justSoundLine it decides
     * whether leaving needs a confirmation dialog.
     */
    private boolean isChanged = false;
    private SoundAdapter soundAdapter;
    /**
     * 0 预览模式，1添加模式，2 选中音量调节模式
     */
    private int mode = 0;
    /**
     * True from initData until the user touches the timeline, scrolling pauses or music is picked;
     * while true, onAddItemClicked treats a current position of 0 as startPosition.
     */
    private boolean isResume = false;
    /**
     * Stays true until onViewCreated has wired the listeners, so touch-driven scroll events that
     * arrive earlier are ignored.
     */
    private boolean viewInitializing = true;
    private int addingPosition;
    /**
     * Pending sound for modes 1 and 2: either a copy made by editSound or a new sound built in
     * onActivityResult; saveEditSound writes it back into sounds by id, and updateAudio clears it.
     */
    private SoundInfo editSoundInfo;
    /**
     * Editor duration in the same units as positions; 1000 is only a placeholder until initData
     * reads the real duration.
     */
    private int totalTime = 1000;
    /**
     * Mix factor given to every sound that is newly added or saved again.
     */
    private int factor = 50;

    private AudioVolumeFragment audioVolumeFragment;
    /**
     * Number of undo entries pushed since onViewCreated reset it to 0 (saves, checked deletions
     * and confirmed volume changes); endToEdit(false) calls undo that many times.
     */
    private int historyCount = 0;

    private CloudAuthorizationInfo cloudInfo = null; //云账户信息

    /**
     * Editor position captured in initData and again in endToEdit; the timeline starts scrolled to
     * it.
     */
    private int startPosition = 0;

    private boolean undoing = false;
    private IUndoProcessChangeListener listener;
    /**
     * Set by a list click so that refreshButtons does not reselect another sound while the
     * timeline scrolls to the chosen one; the next touch, scroll end or deletion clears it.
     */
    private boolean scrolling = false;

    private String musicCathegory;
    private String musicSource;
    private boolean frommusicmanagment;

    /**
     * Id of the selected sound, or -1 for none; refreshButtons and list clicks keep it in step
     * with the thumbnail highlight and the adapter selection.
     */
    private int selectSoundID = -1;

    /**
     * Timeline scroll callbacks, registered in onViewCreated and removed in onDestroyView.
     */
    private ScrollViewListener scrollViewListener = new ScrollViewListener() {

        @Override
        public void onScrollChanged(View view, int x, int y, boolean byTouch) {
            int position = mTimelineView.getProgress();
            // Touch-driven scrolls are ignored while the thumbnails are not ready, while playing,
            // or before onViewCreated has finished; any other scroll seeks the editor and updates
            // the time and the selection.
            if (byTouch && (!mThumbNailLines.isScrollReady()
                    || editorHandler.isPlaying() || viewInitializing)) {
                return;
            }
            editorHandler.seekTo(position);
            updatePosition(position);
            refreshButtons(position);
        }

        @Override
        public void onScrollEnd(View view, int x, int y, boolean byTouch) {
            int position = mTimelineView.getProgress();
            // Only a scroll end that was not driven by touch seeks here; touch moves are already
            // sought by the view touch listener's onTouchMove.
            if (!byTouch && editorHandler != null) {
                editorHandler.seekTo(position);
            }
            updatePosition(position);
            scrolling = false;
        }

        @Override
        public void onScrollPause(View view, int x, int y, boolean byTouch) {
            int position = mTimelineView.getProgress();
            // When a scroll that was not driven by touch pauses, playback is paused and the editor
            // is moved to where the scroll stopped.
            if (!byTouch) {
                if (editorHandler != null) {
                    editorHandler.pause();
                    editorHandler.seekTo(position);
                }
                isResume = false;
                updatePosition(position);
            }
        }
    };

    /**
     * Playback callbacks, added in initData and removed in endToEdit, onDestroyView and onDestroy.
     */
    private IVideoEditorHandler.EditorPreviewPositionListener editorListener = new IVideoEditorHandler.EditorPreviewPositionListener() {

        @Override
        public void onPreviewComplete() {
            showComplete();
            // A Complete label means a picked sound is still pending; reaching the end commits it
            // and rewinds to the start.
            if (mAddLayoutBtn.getText().toString().equals(context3.getString(R.string.complete))) {
                updateAudio();
                editorHandler.seekTo(0);
                onPositionChanged(0);
            }
        }

        @Override
        public void onPreviewPaused() {
            if (!dataLoading) {
                isResume = false;
            }
        }

        @Override
        public void onPreviewPosition(int time, int total) {
            onPositionChanged(time);
            // While adding (mode 1), the pending sound's line is stretched from its start to the
            // playhead, and the mode is kept.
            if (mode == 1 && editSoundInfo != null && editSoundInfo.getStart() < time) {
                mThumbNailLines.updateSoundRange(editSoundInfo.getId(), editSoundInfo.getStart(), time);
                return;
            }
            // In mode 2 the first position report commits the edited copy and keeps playing;
            // updateAudio sets the mode back to 0, so this runs once per edit.
            if (mode == 2) {
                updateAudio();
                editorHandler.start();
            }
        }
    };

    /**
     * 缩略图加载
     */
    private Runnable loadDataTask = new Runnable() {
        @Override
        public void run() {
            // Posted on the timeline view from onViewCreated after sounds has been filled, so it
            // runs later on the UI thread; clearing first makes a repeated run replace the copies
            // instead of appending to them.
            soundsSnapshot.clear();
            undoSounds.clear();
            ArrayList<SubInfo> sis = new ArrayList<>();
            for (SoundInfo snapshot : sounds) {
                // Copies, not references, because handle drags change the objects in sounds in
                // place, while discarding and justSoundLine need the state as it was at load time.
                soundsSnapshot.add(new SoundInfo(snapshot));
                sis.add(new SubInfo(snapshot.getStart(), snapshot.getEnd(), snapshot.getId()));
            }
            for (Object undoSound : EditUndoHandler.getInstance(getContext()).getSoundInfos()) {
                undoSounds.add(new SoundInfo((SoundInfo) undoSound));
            }
            // Starts with no selection; refreshButtons then selects whatever sound lies at
            // startPosition.
            selectSoundID = -1;
            if (mThumbNailLines != null) {
                mThumbNailLines.setLines(sis);
                refreshButtons(startPosition);
                soundAdapter.setSounds(sounds, addedTv, -1);
                resetAddUI();
            }
            dataLoading = true;
        }
    };

    private void scrollTimeline(int x) {
        mTimelineView.scrollTo(x, true);
    }

    /**
     * Asks before discarding; the cancel handler does nothing, while the confirm handler rolls
     * everything back with endToEdit(false).
     */
    private void showCancelDialog() {
        Context mContext = this.context3;
        SysAlertDialog.createAlertDialog(mContext, mContext.getString(R.string.dialog_tips), this.context3.getString(R.string.cancel_all_changed),
                this.context3.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, this.context3.getString(R.string.sure), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        endToEdit(false);
                        dialog.dismiss();
                    }
                }, false, null).show();
    }

    /**
     * Binds and configures the views. It uses context3, editorHandler and videoHandleListener, so
     * it must run after onAttach, and initData relies on the fields it sets.
     */
    private void findViewID() {
        titleView = (TextView) getChildView(R.id.tvTitle);
        getChildView(R.id.btn_edit_item).setVisibility(View.GONE);
        volumeBtn = (ExtButton) getChildView(R.id.btn_del_volume);
        volumeBtn.setOnClickListener(this);
        volumeBtn.setVisibility(View.VISIBLE);

        ((ImageView) getChildView(R.id.btnRight)).setImageResource(R.drawable.vepub_btn_bottom_sure_2);
        addedTv = (TextView) getChildView(R.id.tvAdded);
        recyclerView = (RecyclerView) getChildView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        soundAdapter = new SoundAdapter();
        soundAdapter.setOnItemClickListener(new OnItemClickListener<SoundInfo>() {
            @Override
            public void onItemClick(int position, SoundInfo data) {
                scrolling = true;//防止赋值给时间轴，再次改变了选中的音频，再显示在soundAdapter上的选项
                // Choosing from the list pauses playback, seeks and scrolls to the sound's start,
                // then enters mode 2 through editSound with a copy of that sound.
                if (editorHandler.isPlaying()) {
                    pause();
                }
                selectSoundID = data.getId();
                editorHandler.seekTo(data.getStart());
                scrollTimeline(timeToPixel(data.getStart()));
                updatePosition(data.getStart());
                editSound(data);
                mThumbNailLines.focusLine(selectSoundID);
                mThumbNailLines.highlightLine(selectSoundID);
            }

        });
        recyclerView.setAdapter(soundAdapter);
        mAddLayoutBtn = (Button) getChildView(R.id.btn_add_item);
        mAddLayoutBtn.setText(context3.getString(R.string.add_item_network_music));
        mAddLocalBtn = (Button) getChildView(R.id.btn_add_local_music);
        mAddLocalBtn.setVisibility(View.VISIBLE);

        Drawable drawable1 = ContextCompat.getDrawable(context3, R.drawable.vepub_ic_music);
        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
        mAddLayoutBtn.setCompoundDrawables(null, drawable1, null, null);


        Drawable drawable2 = ContextCompat.getDrawable(context3, R.drawable.vepub_ic_local_music);
        drawable2.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
        mAddLocalBtn.setCompoundDrawables(null, drawable2, null, null);

        mDelLayoutBtn = getChildView(R.id.btn_del_item);
        timeLayout = (LinearLayout) getChildView(R.id.llTime);
        mAddProgressTv = (TextView) getChildView(R.id.tvAddProgress);
        fastStartBtn = (ImageView) getChildView(R.id.btn_fast_start);
        fastEndBtn = (ImageView) getChildView(R.id.btn_fast_end);
        mTotalTv = (TextView) getChildView(R.id.tv_total_duration);
        mAddLayout = getChildView(R.id.add_layout);
        ivPlayerState = (ImageView) getChildView(R.id.ivPlayerState);
        mTimelineView = (TimelineHorizontalScrollView) getChildView(R.id.priview_subtitle_line);
        mTimelineView.setScrollable(true);
        mThumbNailLines = (ThumbNailLines) getChildView(R.id.subline_view);
        mThumbNailLines.setEnableRepeat(true);
        mThumbNailLines.setScrollView(mTimelineView);
        mThumbNailLines.setNeedOverall(true);
        mThumbNailLines.setEnableAnim(false);
        mThumbNailLines.setSceneList(videoHandleListener.getSceneList());
        // Receives handle drags on a sound line; the fields below keep their values across the
        // events of one gesture and between gestures.
        mThumbNailLines.setSubtitleThumbNailListener(new IThumbLineListener() {
            private SoundInfo soundInfo;
            private int startx;
            private int endx;
            private int scrollX;
            private boolean has_move;
            private boolean drag_left = false;
            private boolean drag_right = false;

            @Override
            public void onThumbMove(int id, int start, int end) {
                if (editorHandler != null) {
                    editorHandler.pause();
                    // The dragged sound is looked up by id and changed in place, so sounds
                    // diverges from soundsSnapshot; isChanged records the drag.
                    int index = Utils.findIndex(sounds, id);
                    timeLayout.setVisibility(View.GONE);
                    isChanged = true;
                    // scrollX takes the start from the previous move event before startx is
                    // overwritten, so the arrows below show the direction of the drag.
                    scrollX = startx;
                    has_move = false;
                    soundInfo = sounds.get(index);
                    startx = start;
                    endx = end;
                    int cp = mTimelineView.getProgress();
                    // 2: 拖动右侧把手，1: 拖动左侧把手
                    if (mThumbNailLines.getPressedThumb() == 2) {
                        drag_right = true;
                        // Right handle (2): the end may grow past the current end by at most the
                        // source audio left after the trim end. For example, end 8000, duration
                        // 10000 and trim end 6000 allow up to 12000, so a drag to 13000 is clamped
                        // to 12000 and fast moving stops.
                        if (end - soundInfo.getEnd() > soundInfo.getDuration() - soundInfo.getTrmeEnd()) {
                            endx = soundInfo.getDuration() - soundInfo.getTrmeEnd() + soundInfo.getEnd();
                            mThumbNailLines.setCanFastMove(false);
                            mThumbNailLines.updateSoundRange(soundInfo.getId(), soundInfo.getStart(), endx);
                        } else {
                            mThumbNailLines.setCanFastMove(true);
                        }
                        editorHandler.seekTo(cp);
                    } else if (mThumbNailLines.getPressedThumb() == 1) {
                        drag_left = true;
                        // Left handle (1): the start may move left only as far as the trim start
                        // allows. With start 3000 and trim start 1000, a drag to 1500 gives
                        // 1500-3000+1000 = -500, so the start is clamped to 2000.
                        if (start - soundInfo.getStart() + soundInfo.getTrmeStart() < 0) {
                            startx = -soundInfo.getTrmeStart() + soundInfo.getStart();
                            mThumbNailLines.setCanFastMove(false);
                            mThumbNailLines.updateSoundRange(soundInfo.getId(), startx, soundInfo.getEnd());
                        } else {
                            mThumbNailLines.setCanFastMove(true);
                        }
                        // A left-handle drag previews from the new start, while a right-handle
                        // drag keeps the playhead where it was.
                        editorHandler.seekTo(start);
                    }
                    has_move = true;
                    if (start > scrollX) {
                        getChildView(R.id.arrow_left).setVisibility(View.GONE);
                        getChildView(R.id.arrow_right).setVisibility(View.VISIBLE);
                    } else if (start < scrollX) {
                        getChildView(R.id.arrow_left).setVisibility(View.VISIBLE);
                        getChildView(R.id.arrow_right).setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public void onDown() {
                // Pressing a line pauses playback and, if a picked sound is still pending, commits
                // it before the drag begins.
                pause();
                scrolling = false;

                if (mAddLayoutBtn.getText().toString().equals(context3.getString(R.string.complete))) {
                    updateAudio();
                }
            }


            @Override
            public void onTouchUp() {
                // 恢复
                timeLayout.setVisibility(View.VISIBLE);
                // After a move, the editor is sought to the timeline's position and the direction
                // arrows are hidden.
                if (has_move) {
                    editorHandler.seekTo(mTimelineView.getProgress());
                    getChildView(R.id.arrow_left).setVisibility(View.GONE);
                    getChildView(R.id.arrow_right).setVisibility(View.GONE);
                }
                if (editorHandler != null)
                    editorHandler.pause();
                // The trims are rebuilt from the final range. A left drag keeps the trim end and
                // sets trim start = trim end - length, so trim end 6000 with range 2000..8000
                // gives 0. A right drag keeps the trim start and sets trim end = trim start +
                // length, so trim start 1000 with range 3000..12000 gives 10000.
                if (soundInfo != null) {
                    if (drag_left) {
                        soundInfo.setTrmeStart(soundInfo.getTrmeEnd() - endx + startx);
                        drag_left = false;
                    }
                    if (drag_right) {
                        soundInfo.setTrmeEnd(endx - startx + soundInfo.getTrmeStart());
                        drag_right = false;
                    }
                    // Start and end are written after the trims, and syncMusicLine is called on
                    // the same object that sounds holds.
                    soundInfo.setStart(startx);
                    soundInfo.setEnd(endx);
                    soundInfo.syncMusicLine();
                }
                int cp = editorHandler.getCurrentPosition();
                editorHandler.setPreviewLocked(true);
                onPositionChanged(cp);
                refreshButtons(cp);
            }
        });
        mTotalTv.setText(DateTimeUtils.formatTime(editorHandler.getDuration(), true, true));
        // Jumps near the start: scrolls to time 50 and shows 50 rather than 0.
        fastStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editorHandler.isPlaying()) {
                    editorHandler.pause();
                }
                scrollTimeline(timeToPixel(50L));
                updatePosition(50);
            }
        });
        // Scrolls to the end of the strip but shows totalTime - 50 as the time.
        fastEndBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editorHandler.isPlaying()) {
                    editorHandler.pause();
                }
                scrollTimeline(timeToPixel(totalTime));
                updatePosition(totalTime - 50);
            }
        });
        getChildView(R.id.llPlay).setVisibility(View.GONE);
    }

    /**
     * Opens the volume panel for the sound under the playhead and does nothing if no sound is
     * there. The factor is read before the panel opens so that confirming can record the before
     * and after values in the undo history.
     */
    private void doAudioVolume() {
        ivPlayerState.setImageResource(R.drawable.vepub_edit_music_play);
        int position = editorHandler.getCurrentPosition();
        final SoundInfo sound = Utils.findSoundAt(sounds, Math.max(0, position), -1);
        final int startFactory = paramData.getFactor();
        if (sound != null) {
            editorHandler.pause();
            // Both callbacks set the field back to null, so each opening after a close builds a
            // fresh fragment whose callback captures this call's sound and starting factor.
            if (audioVolumeFragment == null) {
                audioVolumeFragment = AudioVolumeFragment.newInstance();
                audioVolumeFragment.setCallback(new AudioVolumeFragment.IAudioVolumeCallback() {
                    @Override
                    public void onCancel() {
                        closeAudioVolume();
                        audioVolumeFragment = null;
                    }

                    @Override
                    public void onSure() {
                        // The final factor is read again from the host's param data and recorded
                        // together with the starting one; historyCount counts the entry.
                        int endFactory = ((IParamHandler) context3).getParamData().getFactor();
                        EditUndoHandler.getInstance(getContext()).updateSound(sound, new int[]{startFactory, endFactory});
                        historyCount++;
                        closeAudioVolume();
                        audioVolumeFragment = null;
                    }
                });
            }
            audioVolumeFragment.setSoundInfo(sound);
            getChildView(R.id.audioVolumeParent).setVisibility(View.VISIBLE);
            replaceChildFragment(R.id.audioVolumeParent, audioVolumeFragment);
            getChildView(R.id.audioLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Pauses playback and resets the play button icon.
     */
    private void pause() {
        editorHandler.pause();
        showPlayIcon();
    }

    /**
     * 关闭确认按钮及音效删除
     */
    private void resetAddUI() {
        // Returns the add button to its add label, which cannotAdd and addToMusic compare against,
        // and disables delete and volume until a sound is selected again.
        mAddLayoutBtn.setText(context3.getString(R.string.add_item_network_music));
        mDelLayoutBtn.setEnabled(false);
        volumeBtn.setEnabled(false);
    }

    /**
     * Adding is blocked only while the button shows the add label and checkIfAddable rejects the
     * position; with the Complete label the button stays enabled so the pending sound can be
     * committed.
     */
    private boolean cannotAdd(int position) {
        return getString(R.string.add_item_network_music).equals(mAddLayoutBtn.getText().toString()) && !checkIfAddable(position, false);
    }

    /***
     * 修改音乐播放范围
     */
    private void saveEditSound() {
        // Commits editSoundInfo. Its range comes from the drawn line, its trim end is derived from
        // the range length capped by the music's intrinsic length, and it replaces the entry with
        // the same id in sounds before it is saved and recorded for undo.
        if (editSoundInfo == null) {
            return;
        }
        editSoundInfo.setMixFactor(factor);
        int[] region = mThumbNailLines.getRange(editSoundInfo.getId());
        if (region != null) {
            int duration = region[1] - region[0];
            int range = Utils.toUnits(editSoundInfo.getmMusic().getIntrinsicDuration());
            if (duration > range - editSoundInfo.getTrmeStart()) {
                editSoundInfo.setTrmeEnd(range);
            } else {
                editSoundInfo.setTrmeEnd(editSoundInfo.getTrmeStart() + duration);
            }
            editSoundInfo.setStart(region[0]);
            editSoundInfo.setEnd(region[1]);
            // Replacing by id matters because editSoundInfo is a copy when it came from editSound;
            // a new sound from onActivityResult is already in the list and simply replaces itself.
            for (int i = 0; i < sounds.size(); i++) {
                if (sounds.get(i).getId() == editSoundInfo.getId()) {
                    sounds.set(i, editSoundInfo);
                    break;
                }
            }
        }
        // Saving and the undo entry happen even when the line has no range; historyCount tracks
        // the entry for a later discard.
        TempVideoParams.getInstance().saveSounds(sounds);
        EditUndoHandler.getInstance(getContext()).addSound(editSoundInfo);
        historyCount++;
    }

    /**
     * Shows the time, moves the thumbnail and adapter cursors, and shows the sound list only where
     * more than one sound overlaps the position; a single sound is chosen from the timeline alone.
     */
    private void updatePosition(int position) {
        if (position < 0) {
            position = 0;
        }
        mAddProgressTv.setText(DateTimeUtils.formatTime(position, true, true));
        mThumbNailLines.setDuration(position);
        soundAdapter.setDuration(position);
        if (soundAdapter.countSoundsAt(position) > 1) {
            recyclerView.setVisibility(View.VISIBLE);
            return;
        }
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * 关闭音量调节界面
     */
    private void closeAudioVolume() {
        getChildView(R.id.audioLayout).setVisibility(View.VISIBLE);
        removeChildFragment(audioVolumeFragment);
        getChildView(R.id.audioVolumeParent).setVisibility(View.GONE);
    }

    private int getSoundIndex(int soundId) {
        return Utils.findIndex(sounds, soundId);
    }

    /**
     * Scales a time by the strip width per time unit, so totalTime maps to about the full
     * thumbnail width that showComplete scrolls to; the product is truncated to int.
     */
    private int timeToPixel(long position) {
        return (int) (position * (mThumbNailLines.getThumbWidth() / totalTime));
    }

    /**
     * Runs from onCreateView after findViewID. It reads the start position and duration, draws the
     * timeline, registers editorListener and seeks to where the editor already was.
     */
    private void initData() {
        startPosition = editorHandler.getCurrentPosition();
        totalTime = editorHandler.getDuration();
        mAddLayout.setVisibility(View.VISIBLE);
        setupTimeline();
        setPlayIcon(R.drawable.vepub_edit_music_play);
        editorHandler.addPreviewListener(editorListener);
        editorHandler.setPreviewLocked(true);
        editorHandler.seekTo(startPosition);
        isResume = true;
        mThumbNailLines.setCantouch(true);
        mThumbNailLines.setMoveItem(true);
        soundAdapter.setSounds(sounds, addedTv, -1);
    }

    /**
     * 检测是否合法的添加音频
     */
    private boolean checkIfAddable(int time, boolean showTips) {
        // Allows adding only between the head and a margin before the tail. With duration 20010
        // and no head or tail, the span is 20000 and the margin min(1000, 500) = 500, so times
        // above 19500 fail; a span of 4000 gives a margin of 200 and a limit of 3800.
        time = Math.max(0, time);
        int head = TempVideoParams.getInstance().getHeadDuration();
        //如果小于头音乐长度，不允许添加
        if (time < head) {
            if (showTips) {
                showToastRes(R.string.add_video_head_failed);
            }
            return false;
        }
        int tailDuration = TempVideoParams.getInstance().getTailDuration();
        int duration = editorHandler.getDuration() - 10 - tailDuration - head;
        if (time > head + duration) {
            if (showTips) {
                showToastRes(R.string.add_video_end_failed);
            }
            return false;
        }
        if (time > head + duration - Math.min(duration / 20, 500)) {
            if (showTips) {
                showToastRes(R.string.add_video_between_failed);
            }
            return false;
        }
        return true;
    }

    /***
     * 结束编辑
     */
    private void endToEdit(boolean isSaveResult) {
        // Leaves the editing session. Without saving, TempVideoParams gets the load-time copies
        // back, the undo handler gets its old sound list, and the entries pushed in this session
        // are undone; in both cases the working state, thumbnails and preview listener are torn
        // down and the host is notified.
        isChanged = false;
        if (!isSaveResult) {
            TempVideoParams.getInstance().saveSounds(soundsSnapshot);
            EditUndoHandler.getInstance(getContext()).setSoundInfos(undoSounds);
            if (historyCount > 0) {
                for (int i = 0; i < historyCount; i++) {
                    EditUndoHandler.getInstance(getContext()).undo();
                }
            }
        }
        sounds.clear();
        soundsSnapshot.clear();
        undoSounds.clear();
        editSoundInfo = null;
        mAddLayout.setVisibility(View.GONE);
        if (mThumbNailLines != null) {
            mThumbNailLines.reset();
        }

        // The editor is sought to its current position after the listener is removed, and then the
        // preview is stopped.
        startPosition = editorHandler.getCurrentPosition();
        editorHandler.removePreviewListener(editorListener);
        editorHandler.setPreviewLocked(true);
        editorHandler.seekTo(startPosition);
        mThumbNailLines.clearState();
        editorHandler.stopPreview();
        dataLoading = false;

        EditUndoHandler.getInstance(getContext()).setChanged(true);
        if (listener != null) {
            listener.onChange();
        }
    }

    /**
     * Builds the timeline for totalTime, so initData must set totalTime first.
     */
    private void setupTimeline() {
        setupThumbNailLines(CoreUtils.getMetrics().widthPixels / 2, mThumbNailLines, totalTime, mTimelineView);
    }

    /**
     * Local and network picks share request code 1002, so onActivityResult handles both.
     */
    private void addLocalMusic() {
        MoreMusicActivity.launchForResult(getActivity(), true, 1002);
    }

    /**
     * Called when playback finishes: scrolls to the end of the strip and shows the full time.
     */
    private void showComplete() {
        scrollTimeline((int) mThumbNailLines.getThumbWidth());
        updatePosition(totalTime);
        ivPlayerState.setImageResource(R.drawable.vepub_edit_music_play);
    }

    private void onPositionChanged(int position) {
        refreshButtons(position);
        scrollTimeline(timeToPixel(position));
        updatePosition(position);
    }

    private void refreshButtons(int position) {
        refreshButtons(position, getSoundIndex(selectSoundID));
    }

    private void refreshButtons(int position, int index) {
        // Skipped while a list selection is scrolling the timeline, so the sound under the cursor
        // does not replace the chosen one. Otherwise the sound found at the position becomes the
        // selection and enables delete and volume; if none is found, everything is cleared and
        // selectSoundID returns to -1.
        if (scrolling) {
            return;
        }
        mAddLayoutBtn.setEnabled(!cannotAdd(position));
        mAddLocalBtn.setEnabled(!cannotAdd(position));
        SoundInfo soundInfo = Utils.findSoundAt(sounds, position, index);
        if (soundInfo != null) {
            // The adapter selection is cleared only when the selection changes, and then the found
            // sound is selected in it.
            if (soundInfo.getId() != selectSoundID) {
                mThumbNailLines.focusLine(soundInfo.getId());
                mThumbNailLines.highlightLine(soundInfo.getId());
                selectSoundID = soundInfo.getId();
                soundAdapter.clearSelection();
            }
            soundAdapter.selectSound(soundInfo);
            volumeBtn.setEnabled(true);
            mDelLayoutBtn.setEnabled(true);
            return;
        }
        volumeBtn.setEnabled(false);
        mDelLayoutBtn.setEnabled(false);
        mThumbNailLines.clearLines();
        selectSoundID = -1;
        soundAdapter.clearSelection();
    }

    public final void onAddItemClicked() {
        mDelLayoutBtn.setEnabled(false);
        volumeBtn.setEnabled(false);
        addingPosition = editorHandler.getCurrentPosition();
        // Right after opening, a position of 0 falls back to the position captured in initData.
        if (addingPosition == 0 && isResume) {
            addingPosition = startPosition;
        }
        // A rejected position shows a toast and leaves the add layout visible; otherwise the
        // network picker opens and the mode becomes 1.
        if (!checkIfAddable(addingPosition, true)) {
            mAddLayout.setVisibility(View.VISIBLE);
            return;
        }
        isResume = false;
        mode = 1;
        MoreMusicActivity.launchWithParams(getActivity(), frommusicmanagment, musicCathegory, musicSource, cloudInfo, 1002);
    }

    public final void play() {
        if (editorHandler.isPlaying()) {
            pause();
            return;
        }
        // Within 300 of the end, playback restarts from 0; for example, position 19800 of 20000
        // rewinds.
        if (Math.abs(editorHandler.getCurrentPosition() - editorHandler.getDuration()) < 300) {
            editorHandler.seekTo(0);
        }
        editorHandler.start();
        setPlayIcon(R.drawable.vepub_edit_music_pause);
    }

    public void setPlayIcon(int resId) {
        if (ivPlayerState != null)
            ivPlayerState.setImageResource(resId);
    }

    public final void enableEditButtons() {
        mDelLayoutBtn.setEnabled(true);
        volumeBtn.setEnabled(true);
    }

    @Override
    public void onLeftClick() {
        // Leaves without asking only when no handle was dragged and the list still equals the
        // snapshot; any other case needs confirmation before discarding.
        if (!isChanged && justSoundLine()) {
            endToEdit(false);
            return;
        }
        showCancelDialog();
    }

    @Override
    public void onRightClick() {
        // In mode 0 this saves and leaves; in modes 1 and 2 it only commits the pending sound and
        // stays open. The undo handler is marked changed and the listener notified in both cases.
        if (mode != 2 && mode != 1) {
            endToEdit(true);
        } else {
            if (editorHandler != null && editorHandler.isPlaying()) {
                pause();
            }
            updateAudio();
        }
        EditUndoHandler.getInstance(getContext()).setChanged(true);
        if (listener != null) {
            listener.onChange();
        }
    }

    public final boolean justSoundLine() {
        // Compares sounds with the snapshot position by position using SoundInfo.equals; a
        // different size, such as after an add or delete, counts as a change.
        if (sounds.size() != soundsSnapshot.size()) {
            return false;
        }
        for (int i = 0, size = sounds.size(); i < size; i++) {
            if (!sounds.get(i).equals(soundsSnapshot.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 添加音频
     */
    public final void addToMusic() {
        if (editorHandler != null && editorHandler.isPlaying()) {
            pause();
        }
        String label = mAddLayoutBtn.getText().toString();
        // The add button's label decides the action: the add label starts picking, and the
        // Complete label commits the pending sound.
        if (label.equals(context3.getString(R.string.add_item_network_music))) {
            onAddItemClicked();
            return;
        }
        if (label.equals(context3.getString(R.string.complete))) {
            updateAudio();
        }
    }

    public final void deleteSound(boolean isCheckChanged) {
        pause();
        int cp = editorHandler.getCurrentPosition();
        // Removes the selected sound by id, or the sound under the playhead if none is selected.
        // The undo entry and historyCount are recorded only when isCheckChanged is true, as the
        // delete button passes; then the list is saved, the mode returns to 0 and the UI is
        // refreshed at the same position.
        if (selectSoundID != -1) {
            for (int i = 0; i < sounds.size(); i++) {
                if (sounds.get(i).getId() == selectSoundID) {
                    if (isCheckChanged) {
                        EditUndoHandler.getInstance(getContext()).removeSound(sounds.get(i));
                        historyCount++;
                    }
                    sounds.remove(i);
                    mThumbNailLines.removeLine(selectSoundID);
                    selectSoundID = -1;
                    break;
                }
            }
        } else {
            SoundInfo soundInfo = Utils.findSoundAt(sounds, cp, -1);
            if (soundInfo != null) {
                for (int i = 0; i < sounds.size(); i++) {
                    if (sounds.get(i).getId() == soundInfo.getId()) {
                        if (isCheckChanged) {
                            EditUndoHandler.getInstance(getContext()).removeSound(sounds.get(i));
                            historyCount++;
                        }
                        sounds.remove(i);
                        mThumbNailLines.removeLine(soundInfo.getId());
                        break;
                    }
                }
            }
        }
        mode = 0;
        TempVideoParams.getInstance().saveSounds(sounds);
        editorHandler.setPreviewLocked(true);
        mThumbNailLines.clearLines();
        editorHandler.seekTo(cp);
        resetAddUI();
        scrolling = false;
        soundAdapter.setSounds(sounds, addedTv, -1);
        refreshButtons(cp);
        updatePosition(cp);
    }

    /**
     * 选中音频进行编辑
     */
    public final void editSound(SoundInfo data) {
        // Works on a copy, so sounds stays unchanged until saveEditSound swaps the copy in by id.
        if (data != null) {
            mode = 2;
            editSoundInfo = new SoundInfo(data);
            enableEditButtons();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                isResume = false;
                int cp = editorHandler.getCurrentPosition();
                int head = TempVideoParams.getInstance().getHeadDuration();
                int tailDuration = TempVideoParams.getInstance().getTailDuration();
                int duration = totalTime - head - tailDuration;
                // Too close to the end to add: no sound is built and the button only switches to
                // Complete. This duration leaves out the 10 that checkIfAddable subtracts.
                if (cp > head + (duration - Math.min(duration / 20, 500))) {
                    enableEditButtons();
                    mAddLayoutBtn.setText(R.string.complete);
                    ivPlayerState.setImageResource(R.drawable.vepub_edit_music_play);
                } else {
                    // The new sound starts at the playhead and lasts as long as the picked trim;
                    // for example, playhead 3000 with trim 1000..6000 spans 3000..8000.
                    AudioMusicInfo musiceInfo = (AudioMusicInfo) data.getParcelableExtra("musicinfo.....");
                    String name = musiceInfo.getName();
                    addingPosition = cp;
                    editSoundInfo = new SoundInfo();
                    editSoundInfo.setName(name);
                    editSoundInfo.setStart(cp);
                    editSoundInfo.setEnd(cp + musiceInfo.getEnd() - musiceInfo.getStart());
                    editSoundInfo.setTrmeStart(musiceInfo.getStart());
                    editSoundInfo.setTrmeEnd(musiceInfo.getEnd());
                    editSoundInfo.setDuration(musiceInfo.getDuration());
                    editSoundInfo.setId(Utils.newId());
                    editSoundInfo.setPath(musiceInfo.getPath());
                    editSoundInfo.setMixFactor(factor);
                    mThumbNailLines.addLine(editSoundInfo.getStart(), editSoundInfo.getEnd(), "", editSoundInfo.getId());
                    mDelLayoutBtn.setEnabled(true);
                    volumeBtn.setEnabled(true);
                    // It is appended to sounds before updateAudio, so saveEditSound finds it by
                    // id, saves it and records it for undo.
                    sounds.add(editSoundInfo);
                    soundAdapter.setSounds(sounds, addedTv, -1);
                    enableEditButtons();
                    mAddLayoutBtn.setText(R.string.complete);
                    mode = 1;
                    updateAudio();
                }
            } else if (undoing && !isChanged && justSoundLine()) {
                endToEdit(false);
            } else {
                // Picker cancelled: the preview is locked again and the mode returns to 0, and if
                // the add layout is hidden the timeline is scrolled back to startPosition on a
                // later pass of the UI thread.
                editorHandler.setPreviewLocked(true);
                if (mAddLayout.getVisibility() == View.GONE) {
                    mTimelineView.post(new Runnable() {
                        @Override
                        public void run() {
                            mTimelineView.scrollTo(timeToPixel(startPosition), false);
                        }
                    });
                }
                mode = 0;
            }
            // After any result the add layout ends up visible.
            mAddLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        // The casts below throw ClassCastException if the host does not implement the interfaces.
        super.onAttach(context);
        context3 = context;
        editorHandler = (IVideoEditorHandler) context;
        videoHandleListener = (VideoHandleListener) getActivity();
        paramData = ((IParamHandler) context).getParamData();
    }

    @Override
    public void onClick(View v) {
        // Dispatches the buttons wired in onViewCreated and findViewID; the volume button's id is
        // btn_del_volume.
        int id = v.getId();
        if (id == R.id.btn_add_item) {
            addToMusic();
            return;
        }
        if (id == R.id.btn_del_volume) {
            doAudioVolume();
            return;
        }
        if (id == R.id.btn_del_item) {
            deleteSound(true);
            return;
        }
        if (id == R.id.ivPlayerState) {
            play();
            return;
        }
        if (id == R.id.btn_add_local_music) {
            addLocalMusic();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        identityString = "MusicManyFragment";
        tag = getString(R.string.music_many);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findViewID must come before initData, which uses the views and the timeline that it
        // configured.
        rootView = inflater.inflate(R.layout.vepub_fragment_music_many_layout, container, false);
        findViewID();
        initData();
        getChildView(R.id.llPlay).setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup runs only if a view was created; the thumbnail strip is released and the host
        // references are dropped.
        if (rootView != null) {
            mTimelineView.removeCallbacks(loadDataTask);
            editorHandler.removePreviewListener(editorListener);
            if (mThumbNailLines != null) {
                mThumbNailLines.release(true);
                mThumbNailLines = null;
            }
            rootView = null;
            dataLoading = false;
            videoHandleListener = null;
            editorHandler = null;
            mTimelineView = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters what onViewCreated and initData added and drops a loadDataTask that is still
        // queued.
        editorHandler.removePreviewListener(editorListener);
        mTimelineView.removeScrollListener(scrollViewListener);
        mTimelineView.setViewTouchListener(null);
        mTimelineView.removeCallbacks(loadDataTask);
        super.onDestroyView();
        dataLoading = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The play icon is reset whenever the fragment pauses.
        showPlayIcon();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAddLayoutBtn.setOnClickListener(this);
        mAddLocalBtn.setOnClickListener(this);
        mDelLayoutBtn.setOnClickListener(this);
        ivPlayerState.setOnClickListener(this);

        mTimelineView.addScrollListener(scrollViewListener);
        mTimelineView.setViewTouchListener(new IViewTouchListener() {
            @Override
            public void onTouchDown() {
                // A touch on the timeline clears the list-scroll guard, pauses playback and seeks
                // to the touched position.
                scrolling = false;
                pause();
                int cp = mTimelineView.getProgress();
                editorHandler.seekTo(cp);
                updatePosition(cp);
                refreshButtons(cp);
                isResume = false;
            }

            @Override
            public void onTouchMove() {
                int cp = mTimelineView.getProgress();
                editorHandler.seekTo(cp);
                updatePosition(cp);
                refreshButtons(cp);
            }

            @Override
            public void onActionUp() {
                // On release the scroll is stopped and the UI is refreshed at the final position.
                mTimelineView.stopScroll();
                int cp = mTimelineView.getProgress();
                updatePosition(cp);
                refreshButtons(cp);
            }
        });

        // The timeline starts scrolled to startPosition, and the history counter is reset for this
        // session.
        mTimelineView.setPreScrollX(timeToPixel(startPosition));
        updatePosition(startPosition);
        historyCount = 0;

        //初始化撤回数据
        ArrayList<SoundInfo> sounds = EditUndoHandler.getInstance(getContext()).getSoundInfos();
        // The working list is filled from the undo handler's sound list before loadDataTask is
        // posted, because that task reads it.
        this.sounds.addAll(sounds);

        undoing = false;
        viewInitializing = false;
        // loadDataTask runs later from the view's message queue; onDestroyView removes it if it
        // has not run yet.
        mTimelineView.post(loadDataTask);
    }

    public void showPlayIcon() {
        setPlayIcon(R.drawable.vepub_edit_music_play);
    }

    /**
     * Commits the pending sound in modes 1 and 2, then clears it, returns to mode 0 and refreshes
     * the list. resetAddUI runs after the two enable calls, so delete and volume end up disabled
     * until refreshButtons selects a sound again.
     */
    public final void updateAudio() {
        mDelLayoutBtn.setEnabled(true);
        volumeBtn.setEnabled(true);
        if (mode == 1 || mode == 2) {
            saveEditSound();
        }
        editSoundInfo = null;
        resetAddUI();
        soundAdapter.setSounds(sounds, addedTv, -1);
        mode = 0;
        editorHandler.setPreviewLocked(true);
    }
}
