/*
 * Builds and plays the background music track that accompanies the speech. It copies the music
 * from the view model's sound info, trims it from the stored trim start, and lays it on the
 * timeline from zero for the callback's start time plus a requested duration. The same builder
 * feeds either its own VirtualAudio for preview or a caller's VirtualAudio for export. After
 * release only pause and resume tolerate the cleared audio.
 */
package com.pelvovik.demo.textToSpeech.player;

import android.content.Context;

import com.pelvovik.demo.textToSpeech.vm.TextToSpeechActivityViewModel;
import com.pelvovik.model.SoundInfo;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualAudio;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.utils.MiscUtils;

class ExtMusicHelper {

    public VirtualAudio audio;
    public float startPosition = 0.0f;
    public TextToSpeechActivityViewModel viewModel;
    public PlayerCallback callback;

    public ExtMusicHelper(Context context, TextToSpeechActivityViewModel viewModel, PlayerCallback callback) {
        this.callback = callback;
        audio = new VirtualAudio(context);
        audio.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerCompletion() {
                audio.getDuration();
            }

            @Override
            public void onPlayerPrepared() {
                toString();
            }

            @Override
            public void onGetCurrentPosition(float v) {
            }
        });
        this.viewModel = viewModel;
    }

    public Music createMusic(float duration) {
        return buildMusic(duration);
    }

    public float getStartPosition() {
        return startPosition;
    }

    public Music buildMusic(float duration) {
        Music music = null;
        // startPosition is refreshed on every build and read back through getStartPosition.
        startPosition = callback.getStartTime();
        SoundInfo soundInfo = viewModel.getSoundInfo();
        if (soundInfo != null) {
            music = soundInfo.getMusic().copy();
            // Example: if the trim start converts to 2, startPosition is 1 and duration 5, end is
            // 8, capped at the track's intrinsic duration.
            float start = MiscUtils.ms2s(soundInfo.getTrimStart());
            float end = start + startPosition + duration;
            music.setTimeRange(start, Math.min(music.getIntrinsicDuration(), end));
            // Volume is scaled by 10 and truncated, so 0.55 becomes 5.
            music.setMixFactor((int) (callback.getVolume() * 10));
            // The timeline span matches the source span before capping, so the clip starts at zero
            // and covers the lead-in plus the duration.
            music.setTimelineRange(0, startPosition + duration);
        }
        // null when there is no sound info; callers check for it.
        return music;
    }

    public void addMusicTo(VirtualAudio audio, float duration) throws InvalidArgumentException {
        Music music = buildMusic(duration);
        if (music != null) {
            audio.addMusic(music, false);
        }
    }

    public void pause() {
        if (audio != null) {
            audio.pause();
        }
    }

    public void play() {
        // Stops and clears any earlier clip so each call rebuilds one track from current settings.
        if (audio.isPlaying()) audio.pause();
        audio.reset();
        float start = callback.getStartTime();
        SoundInfo soundInfo = viewModel.getSoundInfo();
        if (soundInfo != null) {
            try {
                // buildMusic adds the start again, so for start 2 the clip spans timeline 0 to 2 +
                // 2 + 1800 = 1804.
                addMusicTo(audio, start + 1800);
                audio.build();
                audio.start();
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public void release() {
        if (audio != null) {
            audio.pause();
            audio.reset();
            audio = null;
        }
        viewModel = null;
        callback = null;
    }

    public void resume() {
        if (audio != null) audio.start();
    }
}
