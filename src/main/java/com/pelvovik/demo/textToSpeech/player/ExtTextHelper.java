/*
 * Plays the speech clips of every text item one after another on one VirtualAudio while a
 * companion ExtMusicHelper plays the background track, and also lays the same clips out end to end
 * for export. Clips are flattened from the view model's text musics in order; index points at the
 * next clip and offset accumulates durations already played, so progress reported upward covers
 * the whole sequence. Each completion either chains the next clip or, after the last, waits for
 * the music lead-in before signalling completion. reset restarts the clips and the music; resume
 * restarts only after completion.
 */
package com.pelvovik.demo.textToSpeech.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelvovik.demo.text.bean.MusicInfo;
import com.pelvovik.demo.textToSpeech.bean.ChildBean;
import com.pelvovik.demo.textToSpeech.bean.TextMusic;
import com.pelvovik.demo.textToSpeech.vm.TextToSpeechActivityViewModel;
import com.pelvovik.model.TextNode;
import com.pelvovik.utils.Utils;
import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualAudio;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MusicFilterType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExtTextHelper {

    public VirtualAudio audio;
    public TextToSpeechActivityViewModel viewModel;
    public ExtMusicHelper musicHelper;
    public PlayerCallback callback;
    public ChildBean currentChild;
    public PlayerControl.PlayerListener listener;
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };
    /**
     * True while a clip follows the one just started; decides what a completion does.
     */
    public boolean hasMore = false;
    /**
     * Position of the next clip in the flattened list; 0 means nothing has started since reset.
     */
    public int index;
    /**
     * Sum of the durations of finished clips.
     */
    public float offset;
    /**
     * Set on the final completion; makes resume restart instead of continue.
     */
    public boolean completed;

    public ExtTextHelper(Context context, PlayerControl.PlayerListener listener, TextToSpeechActivityViewModel viewModel, PlayerCallback callback) {
        this.callback = callback;
        audio = new VirtualAudio(context);
        audio.setOnPlaybackListener(new PlayerControl.PlayerListener() {

            @Override
            public void onGetCurrentPosition(float progress) {
                // Example: 1.5 into the third clip after clips of 2 and 3 reports 6.5.
                progress = offset + progress;
                listener.onGetCurrentPosition(progress);
            }

            @Override
            public void onPlayerCompletion() {
                if (!hasMore) {
                    // The final signal waits for the music's start position, converted by
                    // floatToMillis, so the background track runs past the last clip by that
                    // lead-in.
                    handler.postDelayed(() -> {
                        completed = true;
                        ExtTextHelper.this.listener.onPlayerCompletion();
                    }, Utils.floatToMillis(musicHelper.getStartPosition()));
                } else {
                    // Reports the finished clip's end against the whole sequence, then folds its
                    // duration into offset before the next clip; a non-positive duration is not
                    // added.
                    float duration = audio.getDuration();
                    duration = offset + duration;
                    listener.onGetCurrentPosition(duration);
                    float oldDuration = audio.getDuration();
                    if (oldDuration > 0) {
                        offset += oldDuration;
                    }
                    playCurrent();
                }
            }

            @Override
            public void onPlayerPrepared() {
                // Forwarded only while index is 1, so a single clip's preparation reaches the
                // listener per run.
                if (index == 1) {
                    ExtTextHelper.this.listener.onPlayerPrepared();
                }
            }
        });
        this.listener = listener;
        this.viewModel = viewModel;
        this.musicHelper = new ExtMusicHelper(context, viewModel, callback);
    }

    public final void playChild(ChildBean child) {
        // Clears the previous clip so the audio holds only this one.
        if (audio.isPlaying()) audio.pause();
        audio.reset();
        String path = child.getText();
        // A missing file halts the sequence: the music is paused, index does not advance and no
        // completion follows.
        if (!FileUtils.isExist(path)) {
            child.toString();
            musicHelper.pause();
            return;
        }
        Music music = createMusic(path);
        float start;
        // The first clip waits for the base time; later ones wait for the previous child's next
        // delay, on this audio's own timeline.
        if (index == 0) {
            start = callback.getBaseTime();
        } else {
            start = currentChild == null ? 0 : currentChild.getNextDelay();
        }
        // Played length is the trimmed span divided by speed, e.g. trim 0 to 4 at speed 2 gives 2.
        float duration = (music.getTrimEnd() - music.getTrimStart()) / music.getSpeed();
        music.setTimelineRange(start, duration + start);
        // The child's line range is on the sequence timeline, e.g. delay 0.5 after offset 6 gives
        // 6.5 to 8.5 for a clip of length 2.
        start += offset;
        child.setLineRange(start, duration + start);
        try {
            audio.addMusic(music, true);
            audio.build();
            audio.start();
            // index advances only once the clip has started, so the next completion picks the
            // following clip.
            index++;
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        // Set even when adding failed, so its next delay still spaces the following clip.
        currentChild = child;
    }

    public final void playCurrent() {
        // The list is rebuilt on each call, so changes in the view model are picked up; hasMore
        // then tells whether another clip follows the one started.
        List<TextMusic> musics = viewModel.getTextMusics();
        List<ChildBean> beanList = new ArrayList<>();
        for (int i = 0; i < musics.size(); i++) {
            TextMusic musicText = musics.get(i);
            beanList.addAll(musicText.getChildBeanList());
        }
        if (index <= beanList.size() - 1) {
            playChild(beanList.get(index));
        }
        hasMore = index <= beanList.size() - 1;
    }

    /**
     * 构造 TextToSpeech 完整 bgm
     */
    public MusicInfo buildMusicInfo(List<TextNode> textNodes) {
        List<TextMusic> musics = viewModel.getTextMusics();
        List<ChildBean> beanList = new ArrayList<>();
        for (int i = 0; i < musics.size(); i++) {
            TextMusic musicText = musics.get(i);
            beanList.addAll(musicText.getChildBeanList());
        }
        // Clips are laid end to end from base time; start accumulates, so no offset is needed.
        float start = callback.getBaseTime();
        for (int i = 0, size = beanList.size(); i < size; i++) {
            ChildBean bean = beanList.get(i);
            Music music = createMusic(bean.getText());
            float duration = (music.getTrimEnd() - music.getTrimStart()) / music.getSpeed();
            music.setTimelineRange(start, start + duration);
            TextNode node = new TextNode(start, start + duration, bean.getAudioPath());
            node.setTTSMusic(music);
            textNodes.add(node);
            // Example: base 1, clip length 2 and delay 0.5 give a next start of 3.5.
            start = start + duration + bean.getNextDelay();
        }
        // The total speech span, including the last delay, is the music duration; with start
        // position s the music covers 0 to s plus that span.
        Music music = musicHelper.createMusic(start);
        if (music != null) {
            String plantPath = music.getMusicPath();
            File file = new File(plantPath);
            return new MusicInfo(music, file.getName(), MusicInfo.MusicType.LOCAL);
        }
        // textNodes are filled even when no background music exists.
        return null;
    }

    public void fillAudio(VirtualAudio audio) {
        // Same end-to-end layout as buildMusicInfo, added straight into the given audio followed
        // by the background music; a rejected clip is logged while its span still advances start.
        List<TextMusic> musics = viewModel.getTextMusics();
        List<ChildBean> beanList = new ArrayList<>();
        for (int i = 0; i < musics.size(); i++) {
            TextMusic musicText = musics.get(i);
            beanList.addAll(musicText.getChildBeanList());
        }
        float start = callback.getBaseTime();
        for (int i = 0, size = beanList.size(); i < size; i++) {
            ChildBean bean = beanList.get(i);
            Music music = createMusic(bean.getText());
            float duration = (music.getTrimEnd() - music.getTrimStart()) / music.getSpeed();
            music.setTimelineRange(start, start + duration);
            try {
                audio.addMusic(music, false);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            start = start + duration + bean.getNextDelay();
        }
        try {
            musicHelper.addMusicTo(audio, start);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    public boolean isPlaying() {
        return audio != null && audio.isPlaying();
    }

    public final Music createMusic(String path) {
        Music music = BaseVirtual.createMusic(path);
        // Mix factor is scaled by 10, as ExtMusicHelper scales volume.
        music.setMixFactor(callback.getMixFactor() * 10);
        music.setSpeed(callback.getSpeed(), true);
        music.setMusicFilter(MusicFilterType.MUSIC_FILTER_CUSTOM, callback.getFilterStrength());
        float vDuration = VirtualAudio.getMediaInfo(path, null);
        // Trims 0.4 from the end of the measured media duration.
        music.setTimeRange(0, vDuration - 0.4f);
        return music;
    }

    public void pause() {
        // Pauses both the speech clip and the background music.
        if (audio != null) {
            audio.pause();
        }
        if (musicHelper != null) {
            musicHelper.pause();
        }
    }

    public void reset() {
        // Clears sequence state first so playCurrent starts at the first clip with the base time,
        // then rebuilds the music.
        completed = false;
        offset = 0;
        index = 0;
        currentChild = null;
        playCurrent();
        musicHelper.play();
    }

    public void release() {
        // Drops a pending completion post so it cannot reach the listener after it is cleared.
        handler.removeCallbacksAndMessages(null);
        if (audio != null) {
            audio.pause();
            audio.reset();
            audio = null;
        }
        if (musicHelper != null) {
            musicHelper.release();
            musicHelper = null;
        }
        viewModel = null;
        listener = null;
        callback = null;
    }

    public void resume() {
        // After the final completion the sequence replays from the start; otherwise both tracks
        // continue where paused.
        if (completed) {
            completed = false;
            reset();
        } else {
            if (audio != null) audio.start();
            if (musicHelper != null) musicHelper.resume();
        }
    }

}
