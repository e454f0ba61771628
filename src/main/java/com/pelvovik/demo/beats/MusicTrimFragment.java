/*
 * Lets the user choose a trim range on a waveform of the host TrimListener's sound and preview it
 * with a VirtualAudio player. updateViews hands the sound to the waveform view, loads wave points
 * on a pool thread and builds a new player, whose position callback keeps the playhead inside the
 * trim range. Confirming stops and drops the player, stores the range in the SoundInfo and calls
 * onTrim; closing pauses and calls onClose.
 */
package com.pelvovik.demo.beats;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.demo.beats.listener.TrimListener;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualAudio;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AudioWavePointInfo;

import java.util.ArrayList;
import java.util.List;

public class MusicTrimFragment extends BaseFragment {
    public TrimListener listener;
    public WaveformTrimView waveView;
    public TextView positionView;
    public TextView durationView;
    public ImageView playButton;
    /**
     * The preview player; it is null before updateViews prepares one and after confirming, and
     * then play, pause and seeking do nothing.
     */
    public VirtualAudio player;

    public static MusicTrimFragment newInstance() {
        return new MusicTrimFragment();
    }

    private void initViews() {
        findViewById(R.id.btnClose).setOnClickListener(v -> {
            pause();
            listener.onClose();
        });
        findViewById(R.id.btnSure).setOnClickListener(v -> {
            if (player != null) {
                player.stop();
                player.reset();
            }
            player = null;
            // 裁剪
            int[] trimTime = waveView.getTrimTime();
            SoundInfo soundInfo = listener.getSoundInfo();
            // Without a trim range from the waveform the SoundInfo keeps its previous trim;
            // otherwise it takes both ends and its line time is set to 0, 0.
            if (soundInfo != null && trimTime != null) {
                soundInfo.setTrimStart(trimTime[0]);
                soundInfo.setTrimEnd(trimTime[1]);
                soundInfo.setLineTime(0, 0);
            }
            listener.onTrim();
        });
        positionView = (TextView) findViewById(R.id.tvPosition);
        durationView = (TextView) findViewById(R.id.tvDuration);
        playButton = (ImageView) findViewById(R.id.btnPlayer);
        playButton.setOnClickListener(v -> {
            if (player != null && player.isPlaying()) pause();
            else play();
        });
        waveView = (WaveformTrimView) findViewById(R.id.trimWave);
        waveView.setListener(new WaveformTrimView.OnTrimListener() {
            @Override
            public void onTrimChanged(int left, int right) {
                // Moving a trim handle pauses, shows the selected length, for example left 2000
                // and right 7000 giving 5000 ms, and seeks to the new left edge.
                pause();
                durationView.setText("/" + formatMillis(right - left));
                if (player != null) {
                    player.seekTo(Utils.intMillisToSeconds(left));
                    positionView.setText(formatMillis(Utils.floatToMillis(player.getCurrentPosition())));
                }
            }

            @Override
            public void onPositionChanged(int position) {
                // Scrubbing pauses and seeks; the label shows the position the player reports
                // after the seek.
                pause();
                if (player != null) {
                    player.seekTo(Utils.intMillisToSeconds(position));
                    positionView.setText(formatMillis(Utils.floatToMillis(player.getCurrentPosition())));
                }
            }
        });
    }

    /**
     * 暂停播放
     */
    private void pause() {
        if (player != null) {
            player.pause();
            playButton.setImageResource(R.drawable.edit_music_play);
        }
    }

    private void play() {
        if (player != null) {
            player.start();
            playButton.setImageResource(R.drawable.edit_music_pause);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_beats_music_trim;
    }

    @Override
    public void initView(View view) {
        initViews();
        updateViews();
    }

    @Override
    public int getDefaultLayoutId() {
        // Besides returning the base value this pauses the preview, so MusicActivity's back check
        // also stops playback.
        pause();
        return super.getDefaultLayoutId();
    }

    public void updateViews() {
        // Returns early until initViews has found waveView, which is why initView calls this again
        // once the views exist.
        if (listener == null || waveView == null) return;
        SoundInfo soundInfo = listener.getSoundInfo();
        if (soundInfo == null) return;
        waveView.setSoundInfo(soundInfo);
        loadWaveform(soundInfo);
        preparePlayer(soundInfo);
    }

    private String formatMillis(int mils) {
        return DateTimeUtils.stringForMillisecondTime(mils, true, true);
    }

    public final void loadWaveform(SoundInfo currentSoundInfo) {
        if (currentSoundInfo == null) return;
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            private final ArrayList<WaveInfo> waveInfos = new ArrayList<>();

            @Override
            public void onBackground() {
                Music m = currentSoundInfo.getMusic();
                if (m == null) return;
                int ts = 0;
                float cellTime = 0.05f;
                // Points are sampled every 0.05 s, about 20 per second, so a 30 s track asks for
                // roughly 600 points starting at 0.
                int length = (int) (m.getIntrinsicDuration() / cellTime);
                AudioWavePointInfo audioWavePointInfo = VirtualAudio.getWavePointInfo(currentSoundInfo.getPath(), ts, cellTime,
                        length);
                if (audioWavePointInfo != null) {
                    List<AudioWavePointInfo.AudioWavePoint> audioWavePoints = audioWavePointInfo.getWavePoints();
                    // max follows the largest peak over both channels, and every point is then
                    // normalized by that one value so both channels share a scale.
                    float max = 0, left, right;
                    AudioWavePointInfo.AudioWavePoint audioWavePoint;
                    for (int i = 0; i < audioWavePoints.size(); i++) {
                        audioWavePoint = audioWavePoints.get(i);
                        left = audioWavePoint.getLeftCHMaximum() * 1.0f;
                        right = audioWavePoint.getRightCHMaximum() * 1.0f;
                        waveInfos.add(new WaveInfo(left, right));
                        max = Math.max(max, left);
                        max = Math.max(max, right);
                    }
                    for (WaveInfo info : waveInfos) {
                        info.normalize(max);
                    }
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // If the music or its wave points were missing, waveInfos is still empty and the
                // view gets an empty list.
                waveView.setWaveList(waveInfos);
            }
        });
    }

    /**
     * 准备播放器
     *
     * @param soundInfo 音频
     */
    public final void preparePlayer(SoundInfo soundInfo) {
        if (soundInfo == null) return;
        // Any previous player is released, and a new player and listener are created for this call.
        if (player != null) {
            pause();
            player.stop();
            player.reset();
            player = null;
        }
        if (player == null) {
            player = new VirtualAudio(getContext());
            player.setOnPlaybackListener(new PlayerControl.PlayerListener() {
                @Override
                public void onGetCurrentPosition(float v) {
                    int position = Utils.floatToMillis(v);
                    waveView.setPosition(position);
                    // Below the trim start playback jumps to it; past the trim end it jumps back
                    // to the start and pauses. With a 2000 to 5000 ms range, position 5100 seeks
                    // to 2000 and stops.
                    if (position < waveView.getTrimMin()) {
                        player.seekTo(Utils.intMillisToSeconds(waveView.getTrimMin()));
                    } else if (position > waveView.getTrimMax()) {
                        player.seekTo(Utils.intMillisToSeconds(waveView.getTrimMin()));
                        pause();
                    }
                    positionView.setText(formatMillis(Utils.floatToMillis(player.getCurrentPosition())));
                }

                @Override
                public void onPlayerCompletion() {
                    pause();
                }

                @Override
                public void onPlayerPrepared() {
                    positionView.setText(formatMillis(0));
                    int[] trimTime = waveView.getTrimTime();
                    // Before a trim range exists the label shows the player's full duration,
                    // afterwards the trimmed length.
                    if (trimTime == null) {
                        durationView.setText("/" + formatMillis(Utils.floatToMillis(player.getDuration())));
                    } else {
                        durationView.setText("/" + (formatMillis(trimTime[1] - trimTime[0])));
                    }
                }
            });
        }
        try {
            Music source = soundInfo.getMusic();
            if (source == null) return;
            // The setters below act on the result of copy(), and this method never changes source
            // itself.
            Music m = source.copy();
            m.setTimelineRange(0, 0);
            m.setTimeRange(0, 0);
            player.addMusic(m);
            player.build();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a TrimListener leaves listener null, and a listener that is already
        // set is kept.
        if (listener == null && context instanceof TrimListener) {
            listener = (TrimListener) context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is stopped and reset on destroy; after confirming it is already null and this
        // is skipped.
        if (player != null) {
            player.stop();
            player.reset();
        }
    }
}
