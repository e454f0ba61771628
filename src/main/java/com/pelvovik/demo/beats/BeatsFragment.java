/*
 * Lets the user mark beat points on the chosen music track, showing a waveform and a scrolling
 * timeline, playing the audio, and turning the sorted beat times into scene segments whose count
 * is handed on when the user moves to media selection. initView binds the views, creates the
 * player, reads the sound from the host and loads it. The player's first prepared callback starts
 * waveform loading and beat detection, whose results come back through the BeatsHelper callbacks.
 * Every change to the marks goes through refreshPoints, which rebuilds replaceMedias and beatCount
 * from the waveform's manual and automatic time lists. Scrolling and playback are kept in step
 * through the scrollingByUser and seeking flags.
 */
package com.pelvovik.demo.beats;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvovik.R;
import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.demo.beats.listener.BeatsListener;
import com.pelvovik.demo.beats.listener.DiluteListener;
import com.pelvovik.demo.beats.listener.VolumeListener;
import com.pelvovik.demo.music.MusicSelectedFragment;
import com.pelvovik.demo.music.OnMusicListener;
import com.pelvovik.listener.ScrollViewListener;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.ReplaceType;
import com.pelvovik.ui.GradientTextView;
import com.pelvovik.ui.edit.CenterlineView;
import com.pelvovik.ui.edit.EditZoomRelativeLayout;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.TimelineView;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualAudio;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AudioWavePointInfo;
import com.alvaza.utils.BeatsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class BeatsFragment extends BaseFragment implements BeatsHelper.CadenceTimeCallback {

    /**
     * Creates the fragment with no arguments; views are bound later in initView.
     */
    public static BeatsFragment newInstance() {
        BeatsFragment fragment = new BeatsFragment();
        return fragment;
    }

    /**
     * Both listeners are assigned in onAttach by casting the host context, so the host must
     * implement both interfaces or attaching throws ClassCastException.
     */
    public BeatsListener listener;
    public OnMusicListener musicListener;
    public SoundInfo soundInfo;
    /**
     * Set by scrollToTime; the next changed scroll event then skips moving the waveform position
     * once and clears the flag.
     */
    public boolean seeking = false; //是否在seek
    /**
     * Going by the code, this is true while the player's progress callback drives the scroll and
     * false after a touch scroll; while true, non-touch scroll events do not seek.
     */
    public boolean scrollingByUser = false; //是否由播放进度滚动

    public TextView deleteButton; //清除点
    public TextView nextButton; //下一步
    public GradientTextView addPointButton;//添加/删除 点
    public TextView autoButton; //自动
    public RelativeLayout loadingLayout; //加载
    public WaveformView waveform;
    public Button addMusicButton; //添加音乐
    public View maskView;
    public BeatsHelper beatsHelper;
    public LinearLayout pointLayout;

    public RelativeLayout timelineLayout; //时间轴相关
    public LinearLayout timelineContainer;
    public ThumbHorizontalScrollView scrollView;
    public TimelineView timeline;

    public TextView positionText;
    public TextView durationText;
    public TextView beatsText;
    public ImageView playerButton; //播放/暂停
    public RelativeLayout fragmentContainer;

    /**
     * Time of the mark the waveform last reported as selected, -1 until any selection; the delete
     * branch of the add/delete button removes the mark at this time.
     */
    public float selectedPointTime = -1;

    /**
     * Distinct beat times inside the trim range, not counting 0, as recomputed by refreshPoints;
     * the next button only acts when it is above zero.
     */
    public int beatCount = 0;
    /**
     * Running cursor used by refreshPoints; it starts at the trim start and advances to each beat
     * that produces a segment.
     */
    public float lastBeatTime = 0;

    /**
     * Rebuilt by every refreshPoints call, with one scene per gap between beats plus a tail
     * segment; its size is passed to SelectMediaActivity.
     */
    public ArrayList replaceMedias = new ArrayList();

    public VirtualAudio audioPlayer; //播放器
    /**
     * Ascending order for the beat times sorted in refreshPoints; equal values compare as 0.
     */
    public final Comparator<Float> floatComparator = (f, t1) -> {
        if (f > t1) {
            return 1;
        } else if (f < t1) {
            return -1;
        } else {
            return 0;
        }
    };

    /**
     * Child panel opened by showFragment, or null when none is open; getDefaultLayoutId and
     * hideFragment both read it.
     */
    public BaseFragment currentFragment;

    /**
     * Created on the first music-picker click and kept, so later clicks only toggle its
     * container's visibility.
     */
    public MusicSelectedFragment musicSelectedFragment;

    /**
     * The listener callbacks use scrollView, positionText and durationText, so initView binds
     * those views before calling this.
     */
    private void initPlayer() {
        playerButton = (ImageView) findViewById(R.id.btnPlayer);
        playerButton.setOnClickListener((v) -> {
            if (soundInfo == null) return;
            if (audioPlayer.isPlaying()) {
                pausePlayback();
            } else {
                startPlayback();
            }
        });
        audioPlayer = new VirtualAudio(getContext());
        audioPlayer.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            // Waveform loading and beat detection run only on the first prepare; later prepares
            // after reloadMusic just refresh the duration text and the points.
            private boolean firstPrepared = true;

            @Override
            public void onGetCurrentPosition(float v) {
                //ui progress
                if (scrollView != null) {
                    // Marks the coming scroll as driven by playback so that the scroll listener's
                    // non-touch branch does not seek the player to the spot it is already playing.
                    scrollingByUser = true;
                    // The player reports seconds as a float; it is converted to milliseconds and
                    // then to a scroll offset.
                    scrollView.appScrollTo(scrollView.getScrollX(Utils.floatToMillis(v)), true);
                }
                positionText.setText(formatTime(Utils.floatToMillis(v)));
            }

            @Override
            public void onPlayerCompletion() {
                // Pausing at the end also switches the button icon back to play.
                pausePlayback();
            }

            @Override
            public void onPlayerPrepared() {
                if (firstPrepared) {
                    firstPrepared = false;
                    loadWaveform();
                    //探测节拍
                    detectCadence();
                }
                // Refreshed on every prepare because trimming changes the duration.
                durationText.setText("/" + formatTime(Utils.floatToMillis(audioPlayer.getDuration())));

                refreshPoints();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_beats_beats;
    }

    /**
     * While a child panel is open this returns 0, and first closes the panel if it reports -1;
     * otherwise the base value is used.
     */
    @Override
    public int getDefaultLayoutId() {
        if (currentFragment != null) {
            if (currentFragment.getDefaultLayoutId() == -1) {
                hideFragment();
            }
            return 0;
        }
        return super.getDefaultLayoutId();
    }

    /**
     * Runs only once the host listener is set and the views are bound (addMusicButton non-null),
     * then switches the empty or loaded look.
     */
    private void refreshSoundState() {
        if (listener != null && addMusicButton != null) {
            soundInfo = listener.getMusicInfo();
            setEmptyState(soundInfo == null);
        }
    }

    /**
     * Re-reads the sound from the host, wipes both time lists and reloads the player; the
     * playerButton and isAdded checks keep it from running before the views exist or while
     * detached.
     */
    public void clearBeats() {
        refreshSoundState();
        if (playerButton != null && isAdded() && soundInfo != null) {
            soundInfo.setTimeList(null, null, 1.0f);
            reloadMusic();
        }
    }

    /**
     * The waveform gets the current sound and half the screen width. With no sound the mask is
     * shown and the timeline shrinks to width 0; otherwise the add-music button is hidden, the
     * point controls and next button are shown, and the timeline is sized to the sound's duration.
     */
    public final void setEmptyState(boolean isEmpty) {
        waveform.setSoundInfo(soundInfo, CoreUtils.getMetrics().widthPixels / 2.0f);
        if (isEmpty) {
            maskView.setVisibility(View.VISIBLE);
            updateWidth(0);
        } else {
            maskView.setVisibility(View.GONE);
            addMusicButton.setVisibility(View.GONE);
            pointLayout.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            updateWidth(Utils.floatToMillis(soundInfo.getDuration()));
        }
    }

    /**
     * Order matters: the helper must exist before any detection, all views must be bound before
     * initPlayer and refreshSoundState touch them, and reloadMusic comes last so the prepared
     * callback finds everything in place.
     */
    @Override
    public void initView(View view) {
        beatsHelper = new BeatsHelper(this);
        initWaveformControls();
        initTimeline();
        initButtons();

        initPlayer();
        refreshSoundState();
        reloadMusic();
        // Tapping the overlay that showFragment displays closes the open panel.
        findViewById(R.id.view).setOnClickListener(v -> {
            hideFragment();
        });
    }

    /**
     * Results are dropped when the loading layout is already hidden, when there is no sound, or
     * when the path is not the current internal path, which discards results for an earlier track.
     */
    @Override
    public void onGetCadenceTime(String path, List leadLineTime) {
        if (loadingLayout.getVisibility() == View.GONE || soundInfo == null || !path.equals(soundInfo.getInternalPath())) {
            return;
        }
        soundInfo.setAutoTimeList(leadLineTime);
        soundInfo.setIsAutoPlanting(true);
        waveform.setAutoTimeList(soundInfo.getAutoTimeList());
        loadingLayout.setVisibility(View.GONE);
        refreshPoints();
    }

    public ArrayList getReplaceMedias() {
        return replaceMedias;
    }

    /**
     * After conversion the new path is stored and detection runs again; if a file now exists at
     * that path, this second pass asks for cadence times instead of converting.
     */
    @Override
    public void onMusicPath(String path) {
        if (!TextUtils.isEmpty(path) && soundInfo != null) {
            soundInfo.setInternalPath(path);
            detectCadence();
        }
    }


    /**
     * Hiding the loading layout also makes onGetCadenceTime ignore any late result.
     */
    @Override
    public void onError(String msg) {
        loadingLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Three routes: a cached automatic list is used at once; an existing converted file is
     * analysed; otherwise the track is converted first and onMusicPath restarts detection. The
     * loading layout stays visible until a callback or the cache route hides it.
     */
    public final void detectCadence() {
        if (soundInfo == null) {
            return;
        }
        loadingLayout.setVisibility(View.VISIBLE);
        if (soundInfo.getInternalPath() == null) {
            // Key is the plain concatenation of path, trim bounds and speed, so "a.mp3" trimmed 0
            // to 5000 gives "a.mp305000" followed by the speed.
            String cacheTag = soundInfo.getPath() + soundInfo.getTrimStart() + soundInfo.getTrimEnd() + soundInfo.getSpeed();
            String path = PathUtils.getMusicPath(cacheTag);
            soundInfo.setInternalPath(path);
        }
        //有缓存
        ArrayList<Float> cache = soundInfo.getAutoTimeList();
        if (cache != null && cache.size() > 0) {
            waveform.setAutoTimeList(cache);
            loadingLayout.setVisibility(View.GONE);
            soundInfo.setIsAutoPlanting(true);
            refreshPoints();
        }
        //节点路径已存在
        else {
            String path = soundInfo.getInternalPath();
            if (PathUtils.fileExists(path)) {
                beatsHelper.getCadenceTime(getContext(), path, 1f);
            } else {
                // Time and timeline ranges are zeroed on the object copy() returns, which is then
                // converted to the internal path.
                Music music = soundInfo.getMusic().copy();
                music.setTimeRange(0, 0);
                music.setTimelineRange(0, 0);
                beatsHelper.convertAudio(getContext(), music, soundInfo.getInternalPath());
            }
        }
    }

    /**
     * Pauses first, then writes the waveform's manual and automatic lists into the sound with a
     * factor of 1.
     */
    public final void applyBeats() {
        if (soundInfo == null) return;
        pausePlayback();
        soundInfo.setTimeList(waveform.getTimeList(), waveform.getAutoTimeList(), 1f);
    }

    /**
     * Width in pixels is ceil(seconds / zoom * iconWidth); for 10000 ms at zoom 1 and an iconWidth
     * of 100 that is 1000, and the four timeline views all get that plus the screen width, so a
     * larger zoom makes the timeline narrower.
     */
    private void updateWidth(int duration) {
        int width = (int) Math.ceil(Utils.intMillisToSeconds(duration) / waveform.getZoom() * EditValueUtils.iconWidth);

        int layoutWidth = width + CoreUtils.getMetrics(getContext()).widthPixels;
        scrollView.setDuration(duration);
        scrollView.setLineWidth(width);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) timelineLayout.getLayoutParams();
        params.width = layoutWidth;
        timelineLayout.setLayoutParams(params);
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) timelineContainer.getLayoutParams();
        params1.width = layoutWidth;
        timelineContainer.setLayoutParams(params1);

        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) timeline.getLayoutParams();
        params2.width = layoutWidth;
        timeline.setLayoutParams(params2);

        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) waveform.getLayoutParams();
        params3.width = layoutWidth;
        waveform.setLayoutParams(params3);
    }

    /**
     * 刷新按钮状态
     */
    private void refreshPoints() {
        // Cleared first because the list is rebuilt from scratch and its size is handed to the
        // media picker.
        replaceMedias.clear();

        if (soundInfo != null) {
            lastBeatTime = Utils.intMillisToSeconds(soundInfo.getTrimStart());
            ArrayList<Float> list = new ArrayList<>();
            float start = Utils.intMillisToSeconds(soundInfo.getTrimStart());
            float end = Utils.intMillisToSeconds(soundInfo.getTrimEnd());
            // A trim end of zero or below is read as no trim, so the whole duration is used.
            if (end <= 0) end = soundInfo.getDuration();
            HashSet<Float> beatTimes = new HashSet<>();
            list.addAll(waveform.getTimeList());
            ArrayList<Float> autoList = waveform.getAutoTimeList();
            for (int i = 0; i < autoList.size(); i++) {
                list.add(autoList.get(i));
            }
            //排序
            Collections.sort(list, floatComparator);

            // Times before the trim start are skipped and the loop stops past the end; a time at
            // or below the cursor only enters the set. For trim 0 to 10 s and beats 2, 5, 5 this
            // builds segments of 2000, 3000 and 5000 ms and counts 2 beats.
            if (list.size() > 0) {
                for (float f : list) {
                    if (f < start)
                        continue;
                    if (f > end)
                        break;
                    if (f <= lastBeatTime) {
                        beatTimes.add(f);
                        continue;
                    }
                    //重新生成ReplaceMedia
                    ReplaceMedia replaceMedia = new ReplaceMedia(ReplaceType.TypeScene);
                    float duration = f - lastBeatTime;
                    replaceMedia.setDuration(Utils.floatToMillis(duration));
                    replaceMedias.add(replaceMedia);
                    lastBeatTime = f;
                    beatTimes.add(f);
                }
                // The tail segment runs from the last beat to the end; with no beats at all
                // nothing is built and the list stays empty.
                if (end - lastBeatTime > 0) {
                    ReplaceMedia replaceMedia = new ReplaceMedia(ReplaceType.TypeScene);
                    replaceMedia.setDuration(Utils.floatToMillis(end - lastBeatTime));
                    replaceMedias.add(replaceMedia);
                }
            }
            // A beat exactly at time 0 is not counted.
            beatTimes.remove(0f);
            beatCount = beatTimes.size();
        } else {
            beatCount = 0;
        }

        // The next and delete buttons are styled active only when at least one beat is counted.
        if (beatCount > 0) {
            nextButton.setBackgroundResource(R.drawable.vemultitrack_shape_next_bg);
            nextButton.setTextColor(getResources().getColor(R.color.black));
            deleteButton.setEnabled(true);
            deleteButton.setTextColor(getResources().getColor(R.color.fu_menu_text_color));
        } else {
            nextButton.setBackgroundResource(R.drawable.vemultitrack_no_kadian_bg);
            nextButton.setTextColor(getResources().getColor(R.color.vemultitrack_recorder_new_727272));
            deleteButton.setEnabled(false);
            deleteButton.setTextColor(getResources().getColor(R.color.pad_dark_grey));
        }
        // Label, full-width colon and count.
        String text = getString(R.string.edit_menu_kadian) + "：" + beatCount;
        beatsText.setText(text);
    }

    /**
     * Shows a loading dialog and samples the source in the background every 0.05 s over its
     * intrinsic duration, so 12.34 s gives 246 points after truncation. Each point keeps its left
     * and right channel peaks; the peak over both channels is tracked, and each entry is
     * normalized against it before the list goes to the waveform.
     */
    public final void loadWaveform() {
        if (soundInfo == null) return;
        SysAlertDialog.showLoadingDialog(getContext(), getString(R.string.loading));
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {

            private ArrayList<WaveInfo> waveList = new ArrayList<>();

            @Override
            public void onBackground() {
                Music music = soundInfo.getMusic();
                if (music == null)
                    return;
                float step = 0.05f;
                int pointCount = (int) (music.getIntrinsicDuration() / step);
                String path = soundInfo.getPath();
                // Reads from the sound's path starting at 0, so the waveform covers the whole
                // source rather than the trimmed part.
                AudioWavePointInfo data = VirtualAudio.getWavePointInfo(path, 0, 0.05f, pointCount);
                if (data == null) return;
                List<AudioWavePointInfo.AudioWavePoint> audioWavePointList = data.getWavePoints();
                float maxValue = 0;
                for (int i = 0; i < audioWavePointList.size(); i++) {
                    AudioWavePointInfo.AudioWavePoint audioWavePoint = audioWavePointList.get(i);
                    float left = audioWavePoint.getLeftCHMaximum() * 1.0f;
                    float right = audioWavePoint.getRightCHMaximum() * 1.0f;
                    waveList.add(new WaveInfo(left, right));
                    maxValue = Math.max(Math.max(maxValue, left), right);
                }
                for (WaveInfo waveInfo : waveList) {
                    waveInfo.normalize(maxValue);
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                waveform.setWaveList(waveList);
                SysAlertDialog.cancelLoadingDialog();
                waveform.invalidate();
            }
        });
    }

    /**
     * Binds the loading layout, the add/delete button, the auto toggle, the music picker and the
     * waveform selection listener.
     */
    public final void initWaveformControls() {
        loadingLayout = (RelativeLayout) findViewById(R.id.loading);
        //添加/移除 点
        addPointButton = (GradientTextView) findViewById(R.id.addKaDian);
        addPointButton.setOnClickListener(v -> {
            // The mode is read from the button's label text, so every place that changes the label
            // must also set the matching background.
            if (addPointButton.getText().equals(getResources().getText(R.string.vemultitrack_add_point))) {
                // No mark is added at progress 0; the first argument of updateTimeMark is false
                // when adding and true when removing.
                if (scrollView.getProgress() > 0)
                    waveform.updateTimeMark(false, Utils.intMillisToSeconds(scrollView.getProgress()));
            } else {
                waveform.updateTimeMark(true, selectedPointTime);
                addPointButton.setText(getResources().getText(R.string.vemultitrack_add_point));
                addPointButton.setBackgroundResource(R.drawable.ic_beats_add);
            }
            refreshPoints();
        });
        addPointButton.setText(getResources().getText(R.string.vemultitrack_add_point));
        addPointButton.setBackgroundResource(R.drawable.ic_beats_add);

        autoButton = (TextView) findViewById(R.id.btnAuto);
        autoButton.setOnClickListener(v -> {
            // Turning auto off clears the waveform's automatic list; turning it on re-enables
            // delete and reruns detection, which may use the cache at once or show loading until a
            // callback.
            if (soundInfo.isAutoPlanting()) {
                soundInfo.setIsAutoPlanting(false);
                waveform.setAutoTimeList(null);
                autoButton.setBackgroundResource(R.drawable.ic_beats_btn_black);
                autoButton.setTextColor(getResources().getColor(R.color.white));
            } else {
                deleteButton.setEnabled(true);
                deleteButton.setTextColor(getResources().getColor(R.color.fu_menu_text_color));
                detectCadence();
                autoButton.setBackgroundResource(R.drawable.ic_beats_btn_white);
                autoButton.setTextColor(getResources().getColor(R.color.black));
            }
            refreshPoints();
        });

        // The button opens the music picker in R.id.ll_fragment.
        findViewById(R.id.btnClear).setOnClickListener(v -> {
            if (musicSelectedFragment == null) {
                musicSelectedFragment = MusicSelectedFragment.newInstance();
                musicSelectedFragment.setOnMusicListener(new OnMusicListener() {
                    @Override
                    public void onClose() {
                        findViewById(R.id.ll_fragment).setVisibility(View.GONE);
                    }

                    @Override
                    public void onSoundSelected(SoundInfo soundInfo) {
                        // Because the player's first-prepared flag is already spent, the new sound
                        // needs its waveform, detection and reload started here after its time
                        // lists are cleared.
                        findViewById(R.id.ll_fragment).setVisibility(View.GONE);
                        musicListener.onSoundSelected(soundInfo);
                        BeatsFragment.this.soundInfo = soundInfo;
                        setEmptyState(BeatsFragment.this.soundInfo == null);
                        BeatsFragment.this.soundInfo.setTimeList(null, null, 1f);
                        BeatsFragment.this.loadWaveform();
                        BeatsFragment.this.detectCadence();
                        reloadMusic();
                    }
                });
                // Added only once; later clicks just make the container visible again.
                getChildFragmentManager().beginTransaction().add(R.id.ll_fragment, musicSelectedFragment).show(musicSelectedFragment).commitAllowingStateLoss();
            }
            findViewById(R.id.ll_fragment).setVisibility(View.VISIBLE);
        });
        waveform = (WaveformView) findViewById(R.id.kadian);
        waveform.setZoom(EditValueUtils.scale);
        // Stores the picked time and switches the button between delete and add mode to match the
        // waveform's flag.
        waveform.setOnTimeSelectListener((isDel, time) -> {
            selectedPointTime = time;
            if (isDel) {
                addPointButton.setBackgroundResource(R.drawable.ic_beats_delete);
                addPointButton.setText(getResources().getText(R.string.vemultitrack_delete_point));
            } else {
                addPointButton.setText(getResources().getText(R.string.vemultitrack_add_point));
                addPointButton.setBackgroundResource(R.drawable.ic_beats_add);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (BeatsListener) context;
        musicListener = (OnMusicListener) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player when the fragment is destroyed.
        audioPlayer.cleanUp();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops whenever the fragment pauses.
        pausePlayback();
    }

    /**
     * Wires close, next, add-music and the fade, trim, delete and volume panels.
     */
    public final void initButtons() {
        findViewById(R.id.btnClose).setOnClickListener(v -> {
            listener.onClose();
        });
        nextButton = (TextView) findViewById(R.id.btnNext);
        nextButton.setOnClickListener(v -> {
            if (beatCount > 0) {
                //将 点 应用于在时间轴上**
                applyBeats();
                // Beats are written to the sound before the picker opens with the segment count as
                // the number of media to choose, e.g. two beats inside 0 to 10 s ask for 3; the
                // request code is 200.
                SelectMediaActivity.startForResult(getContext(), replaceMedias.size(), 200);
            }
        });
        positionText = (TextView) findViewById(R.id.tvPosition);
        durationText = (TextView) findViewById(R.id.tvDuration);
        beatsText = (TextView) findViewById(R.id.tvBeats);
        addMusicButton = (Button) findViewById(R.id.btnAddMusic);

        maskView = findViewById(R.id.mask);
        pointLayout = (LinearLayout) findViewById(R.id.llPoint);

        addMusicButton.setOnClickListener((v) -> {
            if (listener != null) {
                listener.onApply();
            }
        });
        fragmentContainer = (RelativeLayout) findViewById(R.id.rlFragment);

        //渐隐/渐现
        findViewById(R.id.btnDilute).setOnClickListener(v -> {
            DiluteFragment diluteFragment = DiluteFragment.newInstance();
            diluteFragment.setListener(new DiluteListener() {
                @Override
                public float[] getValues() {
                    // The array order is duration, fade-in, fade-out.
                    return new float[]{soundInfo.getDuration(), soundInfo.getAudioFadeIn(), soundInfo.getAudioFadeOut()};
                }

                @Override
                public void setRange(float fadeIn, float fadeOut) {
                    // Negative values leave the matching fade unchanged.
                    if (fadeIn >= 0.f) {
                        soundInfo.setAudioFadeIn(fadeIn);
                    }
                    if (fadeOut >= 0.f) {
                        soundInfo.setAudioFadeOut(fadeOut);
                    }
                }

                @Override
                public void onRefresh() {
                    // Reloads the player at its current position so the new fades are heard.
                    restorePlayback();
                }

                @Override
                public void onSure() {
                    hideFragment();
                }
            });
            pausePlayback();
            showFragment(diluteFragment);
        });

        //裁剪音乐
        findViewById(R.id.btnEdit).setOnClickListener(v -> {
            TrimMusicFragment fragment = TrimMusicFragment.newInstance();
            fragment.setListener(new TrimMusicFragment.OnTrimMusicListener() {
                @Override
                public SoundInfo getSoundInfo() {
                    return soundInfo;
                }

                @Override
                public void onTrimmed(SoundInfo soundInfo) {
                    // Copies only the trim bounds, resets the line time and both beat lists,
                    // resizes the timeline and reloads; the later prepare refreshes duration and
                    // points but does not rerun detection.
                    if (BeatsFragment.this.soundInfo != null) {
                        BeatsFragment.this.soundInfo.setTrimStart(soundInfo.getTrimStart());
                        BeatsFragment.this.soundInfo.setTrimEnd(soundInfo.getTrimEnd());
                        BeatsFragment.this.soundInfo.setLineTime(0,0);
                        BeatsFragment.this.soundInfo.setTimeList(null, null, 1f);
                        setEmptyState(BeatsFragment.this.soundInfo == null);
                        reloadMusic();
                        BeatsFragment.this.hideFragment();
                    }
                }

                @Override
                public void onClose() {
                    BeatsFragment.this.hideFragment();
                }
            });
            pausePlayback();
            showFragment(fragment);
        });

        deleteButton = (TextView) findViewById(R.id.btnDelete);
        deleteButton.setOnClickListener(v -> {
            // Clears all marks, turns auto planting off and resets the auto button to its off
            // style.
            deleteButton.setEnabled(false);
            deleteButton.setTextColor(getResources().getColor(R.color.pad_dark_grey));
            waveform.clearTimeMarks();
            soundInfo.setIsAutoPlanting(false);
            refreshPoints();
            autoButton.setBackgroundResource(R.drawable.ic_beats_btn_black);
            autoButton.setTextColor(getResources().getColor(R.color.white));
        });

        findViewById(R.id.btnVolume).setOnClickListener(v -> {
            VolumeFragment volumeFragment = VolumeFragment.newInstance();
            volumeFragment.setVolumeListener(new VolumeListener() {
                @Override
                public void setVolume(int volume) {
                    // The chosen volume is stored as the sound's mix factor.
                    soundInfo.setMixFactor(volume);
                }

                @Override
                public int getVolume() {
                    return soundInfo.getMixFactor();
                }

                @Override
                public void onSure() {
                    hideFragment();
                }
            });
            showFragment(volumeFragment);
        });
    }

    /**
     * The scroll listener reacts only when the offset changed or a scroll ended. A touch pauses
     * playback and seeks, except on scroll end; other scrolls seek only when the player is idle
     * and the scroll did not come from playback.
     */
    public final void initTimeline() {
        //时间轴相关
        timelineLayout = (RelativeLayout) findViewById(R.id.rl_timeline);
        timelineContainer = (LinearLayout) findViewById(R.id.ll_timeline);
        scrollView = (ThumbHorizontalScrollView) findViewById(R.id.hsv_timeline);

        timeline = (TimelineView) findViewById(R.id.timeline);
        timeline.setZoom(EditValueUtils.scale);

        CenterlineView centerline = (CenterlineView) findViewById(R.id.center_line);
        centerline.setMode(2);

        scrollView.setScrollViewListener(new ScrollViewListener() {
            private int lastScrollX = 0;

            @Override
            public void onScrollChanged(int scrollX, boolean isTouch, boolean isScrollEnd) {
                if (lastScrollX != scrollX || isScrollEnd) {
                    lastScrollX = scrollX;
                    if (isTouch) {
                        pausePlayback();
                        scrollingByUser = false;
                        // A touch scroll-end event returns here, so it neither seeks nor moves the
                        // waveform.
                        if (isScrollEnd) return;
                        seekTo(scrollView.getProgress());
                    } else {
                        //播放器不在播放状态同步seek
                        if (!audioPlayer.isPlaying() && !scrollingByUser) {
                            seekTo(scrollView.getProgress());
                        }
                    }
                    // The seeking flag set by scrollToTime is consumed here instead of moving the
                    // waveform.
                    if (!seeking) {
                        int progress = scrollView.getProgress();
                        waveform.setPosition(progress);
                    } else {
                        seeking = false;
                    }
                }
            }
        });

        // Zoom is measured from the values saved at touch-down, so each gesture scales from its
        // start rather than compounding.
        EditZoomRelativeLayout zoomRelativeLayout = (EditZoomRelativeLayout) findViewById(R.id.rl_thumbnail);
        zoomRelativeLayout.setListener(new EditZoomRelativeLayout.OnZoomListener() {
            private float downZoom = 1.0f;
            private int downProgress = 0;

            @Override
            public void onDown() {
                downZoom = waveform.getZoom();
                downProgress = scrollView.getProgress();
            }

            @Override
            public void onZoom(double factor) {
                float step = 0.1f;
                float max = 15.0f;
                // Clamped to 0.1 to 15: a start zoom of 2 with factor 10 gives 15, and with factor
                // 0.01 gives 0.1.
                float value = Math.max(step, Math.min(max, (float) (downZoom * factor)));
                waveform.setZoom(value);
                timeline.setZoom(value);
                updateWidth(Utils.floatToMillis(soundInfo.getDuration()));
                // Scrolling back to the saved progress keeps the same time under the centre line
                // after the width changes.
                scrollToTime(downProgress);
            }

            @Override
            public void onSingleDown() {
            }

            @Override
            public void onUp() {
            }
        });
    }

    /**
     * 显示Fragment
     */
    private void showFragment(BaseFragment fragment) {
        findViewById(R.id.view).setVisibility(View.VISIBLE);
        if (currentFragment != fragment && fragment != null && soundInfo != null) {
            getChildFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commitAllowingStateLoss();
            currentFragment = fragment;
            fragmentContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * hide fragment
     */
    private void hideFragment() {
        findViewById(R.id.view).setVisibility(View.GONE);
        if (currentFragment != null) {
            if (currentFragment instanceof TrimMusicFragment) {
                ((TrimMusicFragment) currentFragment).pausePlayback();
            }
        }
        if (currentFragment != null) {
            getChildFragmentManager().beginTransaction().hide(currentFragment).commitAllowingStateLoss();
        }
        currentFragment = null;
        fragmentContainer.setVisibility(View.GONE);
    }

    /**
     * Formats a millisecond time through DateTimeUtils.
     */
    private String formatTime(int time) {
        return DateTimeUtils.stringForMillisecondTime(time, true, true);
    }


    //播放相关*******
    public final void startPlayback() {
        audioPlayer.start();
        playerButton.setImageResource(R.drawable.edit_music_pause);
    }

    /**
     * Pauses the player and switches the icon to play.
     */
    private void pausePlayback() {
        audioPlayer.pause();
        playerButton.setImageResource(R.drawable.edit_music_play);
    }

    /**
     * Resets the player, adds the sound's current Music and builds it; an InvalidArgumentException
     * is only printed.
     */
    public final void reloadMusic() {
        if (soundInfo != null) {
            try {
                audioPlayer.reset();
                Music music = soundInfo.getMusic();
                audioPlayer.addMusic(music);
                audioPlayer.build();
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }
    //播放相关

    public void seekTo(int progress) {
        progress = Math.max(0, progress);
        positionText.setText(formatTime(progress));
        audioPlayer.seekTo(Utils.intMillisToSeconds(progress));
    }

    /**
     * The position is read before reloadMusic so playback can return to the same spot after the
     * rebuild, e.g. after fades change.
     */
    public final void restorePlayback() {
        if (soundInfo != null && audioPlayer != null) {

            //当前进度
            float time = audioPlayer.getCurrentPosition();
            //重新载入音乐
            reloadMusic();

            //seek
            audioPlayer.seekTo(time);

        }
    }

    /**
     * Despite its name the argument is a time in milliseconds, converted to an offset by
     * getScrollX; seeking makes the resulting scroll event skip the waveform update once.
     */
    public final void scrollToTime(int scrollX) {
        scrollX = Math.max(0, scrollX);
        seeking = true;
        scrollView.appScrollTo(scrollView.getScrollX(scrollX), true);
        positionText.setText(formatTime(scrollX));
    }
}
