/*
 * Lets the user adjust text-to-speech volume, speaking speed, intonation, background-music level
 * and two delay counts, keeping a working copy of each value beside a last-confirmed copy. Seek
 * bars and icon taps change only the working copy and its label. The complete button copies the
 * working values into the saved fields, pushes them to the host through TTSListener.updateRange,
 * then closes. The fork icon instead restores the saved values into fields and controls before
 * closing, discarding edits. The host activity must implement TTSListener, since onAttach casts
 * the context and the music controls query it.
 */
package com.pelvovik.demo.textToSpeech.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.demo.textToSpeech.listener.TTSListener;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.ui.ExtSeekBar2;

/**
 * 音色设置
 */

public class SoundSettingFragment extends BaseFragment {
    ImageView forkIcon;
    ImageView volumeIcon;
    ImageView speedIcon;
    ImageView intonationIcon;
    ImageView musicPlusIcon ;
    ImageView textPlusIcon ;

    ExtSeekBar2 volumeSeekBar;
    TextView volumeText;
    ExtSeekBar2 speedSeekBar;
    TextView speedText;
    ExtSeekBar2 intonationSeekBar;
    TextView intonationText;
    ExtSeekBar2 musicSeekBar;

    ImageView musicIcon;
    TextView musicText;
    TextView musicDelayText;
    TextView musicTimeText;

    TextView textDelayText;
    TextView textTimeText;
    ImageView musicMinusIcon;
    ImageView textMinusIcon;

    TextView  completeText;

    /**
     * Each setting has a working value changed by the controls and a saved twin holding the last
     * confirmed value; both start equal, so cancelling before any confirm restores these defaults.
     */
    int volume = 10;
    int savedVolume = 10;
    float speed = 1.0f;
    float savedSpeed = 1.0f;
    float intonation = 1.0f;
    float savedIntonation = 1.0f;
    int music = 10;
    int savedMusic = 10;
    int musicDelay = 0;
    int savedMusicDelay = 0;
    int textDelay = 0;
    int savedTextDelay = 0;
    /**
     * Set from the host context in onAttach; validateBackgroundMusic calls it without a null
     * check, so it must be attached before any music control is touched.
     */
    TTSListener listener;

    /**
     * Scales by 100, rounds to the nearest int and divides back, e.g. 1.2345 becomes 123.45,
     * rounds to 123, giving 1.23; this trims float noise from seek-bar derived values.
     */
    public float roundToTwoDecimals(float num) {
        return (float) Math.round(num * 100) / 100;
    }

    public static SoundSettingFragment newInstance() {
        Bundle args = new Bundle();
        SoundSettingFragment fragment = new SoundSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Must run after onCreateView has set rootView; it wires listeners and fills the delay labels
     * but does not set any seek-bar position.
     */
    private void initViews() {
        forkIcon = findView(R.id.iv_fork);
        volumeSeekBar = findView(R.id.sb_volume);
        volumeText = findView(R.id.tv_volume);
        volumeIcon = findView(R.id.iv_volume);
        speedSeekBar = findView(R.id.sb_speaking_speed);
        speedText = findView(R.id.tv_speaking_speed);
        speedIcon = findView(R.id.iv_speaking_speed);
        intonationSeekBar = findView(R.id.sb_anchor_intonation);
        intonationText = findView(R.id.tv_anchor_intonation);
        intonationIcon = findView(R.id.iv_anchor_intonation);
        musicSeekBar = findView(R.id.sb_music);
        musicText = findView(R.id.tv_music);
        musicIcon = findView(R.id.iv_music);
        musicDelayText = findView(R.id.tv_delay_music);
        musicTimeText = findView(R.id.tv_music_time);
        musicMinusIcon = findView(R.id.iv_music_jian);
        musicPlusIcon = findView(R.id.iv_music_jia);
        textDelayText = findView(R.id.tv_delay_text);
        textTimeText = findView(R.id.tv_text_time);
        textMinusIcon = findView(R.id.iv_text_jian);
        textPlusIcon = findView(R.id.iv_text_jia);
        completeText = findView(R.id.tv_complete);

        bindListeners();
        updateDelayTexts();
    }

    private void bindListeners() {
        // fork icon
        forkIcon.setOnClickListener(v -> {
            // reset to saved values
            volume = savedVolume;
            // Volume 0..10 maps to progress by multiplying by 10, e.g. 10 gives 100.
            volumeSeekBar.setProgress((int)((float)volume/10.0f*100));
            volumeText.setText(""+volume);

            speed = savedSpeed;
            // Inverse of the speed listener's 0.1 + progress/10: speed 1.0 gives round(0.9*10) =
            // 9, and rounding keeps float error such as 5.9999998 from truncating to 5.
            speedSeekBar.setProgress((int) Math.round((speed - 0.1)*10));
            speedText.setText(String.format("%.1f", speed));


            intonation = savedIntonation;
            // Intonation is progress/100, so the default 1.0 maps to progress 100.
            intonationSeekBar.setProgress((int)(intonation*100f));
            intonationText.setText(String.format("%.1f", intonation));


            music = savedMusic;
            musicSeekBar.setProgress((int)((float)music/10.0f*100));
            musicText.setText(""+music);

            musicDelay = savedMusicDelay;
            textDelay = savedTextDelay;
            updateDelayTexts();

            // The host receives onSure without updateRange here, so only previously confirmed
            // values reach it.
            onBackPressed();
        });

        // volume seekbar
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls report fromUser false, so the fork and icon
                // handlers do not re-enter this update.
                if (fromUser ) {
                    // Truncates, so progress 0..9 gives 0, 55 gives 5 and 100 gives 10.
                    volume = (int)((float)progress/ 100f * 10);
                    volumeText.setText(""+volume);
                }
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // speed seekbar
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress 0 gives 0.1 and each step adds 0.1, e.g. progress 9 gives 1.0.
                    speed = 0.1f + (float) progress / 10.0f;
                    speed = roundToTwoDecimals(speed);
                    speedText.setText(String.format("%.1f", speed));
                }
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // intonation seekbar
        intonationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress 50 gives 0.5; the field keeps two decimals while the label shows
                    // one.
                    intonation = (float) progress / 100.0f;
                    intonation = roundToTwoDecimals(intonation);
                    intonationText.setText(String.format("%.1f", intonation));
                }
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // music seekbar
        musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser ) {
                    // When the host's check is true the drag is undone by snapping to 100; that
                    // setProgress re-enters with fromUser false, so it does not loop and music
                    // keeps its prior value.
                    if (validateBackgroundMusic()) {
                        musicSeekBar.setProgress(100);
                        return;
                    }
                    music = (int)((float)progress/ 100f * 10);
                    musicText.setText(""+music);
                }
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

       //音量
        volumeIcon.setOnClickListener(v -> {
            // Sets full scale and reads it back, so volume becomes 100/100*10 = 10.
            volumeSeekBar.setProgress(100);
            volume = (int) ((float) volumeSeekBar.getProgress()/ 100f * 10);
            volumeText.setText(""+volume);
        });

        // speed icon
        speedIcon.setOnClickListener(v -> {
            // Progress 9 corresponds to speed 0.1 + 9/10 = 1.0.
            speedSeekBar.setProgress(9);
            speed = 0.1f + (float) speedSeekBar.getProgress() /10.0f;
            speedText.setText(String.format("%.1f", speed));
        });

        // intonation icon
        intonationIcon.setOnClickListener(v -> {
            intonationSeekBar.setProgress(50);
            intonation = (float) intonationSeekBar.getProgress()/ 100.0f;
            intonationText.setText(String.format("%.1f", intonation));
        });

        // music icon
        musicIcon.setOnClickListener(v -> {
            musicSeekBar.setProgress(100);
            music = (int)((float)musicSeekBar.getProgress()/100.0f*10);
            musicText.setText(""+music);
        });

        // music delay minus
        musicMinusIcon.setOnClickListener(v -> {
            // Music delay uses the same block as the music bar; the text delay buttons have no
            // such check.
            if (validateBackgroundMusic()) return;
            musicDelay -= 1;
            // Clamps at zero; neither plus button has an upper bound.
            if (musicDelay < 0) musicDelay = 0;
            updateDelayTexts();
        });

        // music delay plus
        musicPlusIcon.setOnClickListener(v -> {
            if (validateBackgroundMusic()) return;
            musicDelay += 1;

            updateDelayTexts();
        });

        // text delay minus
        textMinusIcon.setOnClickListener(v -> {
            textDelay -= 1;
            if (textDelay < 0) textDelay = 0;
            updateDelayTexts();
        });

        // text delay plus
        textPlusIcon.setOnClickListener(v -> {
            textDelay += 1;
            updateDelayTexts();
        });

        // complete button
        completeText.setOnClickListener(v -> {
            // Saving must precede closing so updateRange reaches the host before onSure.
            confirmSettings();
            onBackPressed();
        });
    }
    /**
     * Shows a toast and returns true when listener.isBackground() is true; every caller treats
     * true as rejecting the change.
     */
    private boolean validateBackgroundMusic() {
        if(listener.isBackground()) {
            showToast2(getResources().getString(R.string.vemultitrack_please_add_background_music));
            return true;
        }
        return false;
    }
    /**
     * Each delay row gets a description string formatted with its count plus the bare count in its
     * time label.
     */
    private void updateDelayTexts() {
        musicDelayText.setText(getString(R.string.vemultitrack_tts_after_the_text_broadcast,musicDelay));
        musicTimeText.setText(""+musicDelay);

        textDelayText.setText(getString(R.string.vemultitrack_tts_ater_background_music,textDelay));
        textTimeText.setText(""+textDelay);
    }

    /**
     * A later fork tap restores to the values committed here; the host is notified only if a
     * listener is attached.
     */
    private void confirmSettings() {
        savedVolume = volume;
        savedSpeed = speed;
        savedIntonation = intonation;
        savedMusic = music;
        savedMusicDelay = musicDelay;
        savedTextDelay = textDelay;
        if(null != listener ){
            listener.updateRange(savedVolume,savedSpeed,savedIntonation,savedMusic,savedMusicDelay,savedTextDelay);
        }
    }

    @Override
    public int onBackPressed() {
        // Both closing paths come through here, so the host receives onSure whether the user
        // confirmed or cancelled.
        if(listener != null)
            listener.onSure();
        return -1;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement TTSListener makes this cast throw ClassCastException.
        listener = (TTSListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stores the inflated view in the inherited rootView; controls are looked up afterwards,
        // from onViewCreated.
        return rootView = inflater.inflate(R.layout.fragment_sound_setting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }
}
