/*
 * Fragment with two seek bars that set the fade-in and fade-out lengths of a SoundInfo's audio.
 * Moves map progress, taken as 0 to 100, linearly onto 0 to fadeMaxSeconds. fadeMaxSeconds is the
 * music duration capped at 10. The host must implement VideoHandlerListener. The first touch of a
 * session records undo, each move writes the fade and refreshes sound, release applies the
 * adjustment, and back saves a draft if anything was adjusted.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.alvaza.Music;

public class AudioDiluteFragment extends BaseFragment {

    /**
     * Starts at 10 and is replaced by the music duration capped at 10 once the music is known.
     */
    public float fadeMaxSeconds = 10;//淡入淡出最大的时长。

    public ExtSeekBar2 fadeInSeekBar;
    public ExtSeekBar2 fadeOutSeekBar;
    public VideoHandlerListener listener;
    public boolean pad = false;

    public SoundInfo soundInfo;
    public boolean adjusting = false;

    public static AudioDiluteFragment newInstance() {
        return new AudioDiluteFragment();
    }

    @Override
    public int onBackPressed() {
        // A draft is saved only if this session adjusted something, and the session then ends.
        if (adjusting) {
            listener.getParamHandler().saveDraft(4);
        }
        adjusting = false;
        listener.onSure(false);
        return -1;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        listener = (VideoHandlerListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The assignment inside the condition stores the pad flag.
        if (pad = SdkEntry.getSdkService().getUIConfig().isPad()) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_audio_dilute, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_audio_dilute, container, false);
            applyTopMenuHeight();
        }

        // The sure button goes through onBackPressed, so confirm and back save the same way.
        findView(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        ((TextView) findView(R.id.tvTitle)).setText(R.string.edit_menu_dilute);
        setupViews();
        return rootView;
    }

    private void setupViews() {
        fadeInSeekBar = (ExtSeekBar2) findView(R.id.sb_volume_in);
        fadeOutSeekBar = (ExtSeekBar2) findView(R.id.sb_volume_out);
        fadeInSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser == false)
                    return;
                if (soundInfo != null) {
                    // Example: progress 30 with fadeMaxSeconds 10 gives 3 seconds; with 4-second
                    // music it gives 1.2 seconds.
                    soundInfo.setAudioFadeIn(progress * fadeMaxSeconds / 100);
                    listener.refreshSound();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Fade-in records undo with recordAdjustUndo and the sound's mode, and only when
                // soundInfo is set.
                if (adjusting == false && soundInfo != null) {
                    adjusting = true;
                    listener.getParamHandler().recordAdjustUndo(soundInfo.getMode());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (soundInfo != null) {
                    listener.applyAdjust(false);
                }
            }
        });
        fadeOutSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser == false)
                    return;
                if (soundInfo != null) {
                    soundInfo.setAudioFadeOut(progress * fadeMaxSeconds / 100);
                    listener.refreshSound();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Fade-out records undo with recordUndoWithMode and mode 4, whether or not
                // soundInfo is set.
                if (adjusting == false) {
                    adjusting = true;
                    listener.getParamHandler().recordUndoWithMode(AudioDiluteFragment.this.getString(R.string.prompt_adjust), 4);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (soundInfo != null) {
                    listener.applyAdjust(false);
                }
            }
        });
        if (soundInfo != null) {
            Music music = soundInfo.getMusic();
            if (music != null) {
                float duration = music.getDuration();
                //设置最大时长
                if (duration < 10) {
                    fadeMaxSeconds = duration;
                } else {
                    fadeMaxSeconds = 10;
                }
                // The proportion is 100 / fadeMaxSeconds, for example 10 for a 10-second limit and
                // 25 for a 4-second one.
                fadeInSeekBar.setProportion(100.0f / fadeMaxSeconds);
                fadeOutSeekBar.setProportion(100.0f / fadeMaxSeconds);
                // Progress is the fade divided by fadeMaxSeconds, times the bar's max. Example: a
                // 2.5 s fade with a 10 s limit and max 100 gives 25.
                fadeInSeekBar.setProgress((int) (soundInfo.getAudioFadeIn() / fadeMaxSeconds * fadeInSeekBar.getMax()));
                fadeOutSeekBar.setProgress((int) (soundInfo.getAudioFadeOut() / fadeMaxSeconds * fadeInSeekBar.getMax()));

            }
        }
    }

    /**
     * 背景音频。
     */
    public void setSoundInfo(SoundInfo soundInfo) {
        this.soundInfo = soundInfo;
        // Bars are updated only after the views exist; before that, setupViews applies the values
        // when it runs.
        if (soundInfo != null && fadeInSeekBar != null) {
            Music music = soundInfo.getMusic();
            if (music != null) {
                float duration = music.getDuration();
                //设置最大时长
                fadeMaxSeconds = Math.min(duration, 10);
                fadeInSeekBar.setProportion(100.0f / fadeMaxSeconds);
                fadeOutSeekBar.setProportion(100.0f / fadeMaxSeconds);
                fadeInSeekBar.setProgress((int) (soundInfo.getAudioFadeIn() / fadeMaxSeconds * fadeInSeekBar.getMax()));
                fadeOutSeekBar.setProgress((int) (soundInfo.getAudioFadeOut() / fadeMaxSeconds * fadeInSeekBar.getMax()));

            }
        }
    }
}
