/*
 * Shows the music panel of the matting screen: a music name label, a video volume slider, an audio
 * volume slider, and buttons that remove or apply the music. The host context must implement
 * MattingHandler, which onAttach captures, and every user action is forwarded to it. onViewCreated
 * wires the views and then calls setMusicName(null), so the panel starts with no music and a
 * disabled audio slider. A later setMusicName call with a name enables the slider.
 */
package com.dalrivio.lite.demo.matting.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalrivio.lite.R;
import com.dalrivio.lite.demo.matting.MattingHandler;
import com.dalrivio.publik.fragment.BaseFragment;

public class KeyingMusicFragment extends BaseFragment {
    public TextView musicNameText;
    public LinearLayout videoFactorLayout;
    public LinearLayout audioFactorLayout;
    public TextView videoValueText;
    public TextView audioValueText;

    public MattingHandler mattingHandler;

    public KeyingMusicFragment() {
    }

    /**
     * Runs after onCreateView has set rootView, and fills the view fields that setMusicName and
     * the slider listeners rely on.
     */
    private void initViews() {
        musicNameText = getChildView(R.id.tv_music_name);
        videoFactorLayout = getChildView(R.id.llVideoFactor);
        audioFactorLayout = getChildView(R.id.llAudioFactor);
        videoValueText = getChildView(R.id.tvVideo);
        audioValueText = getChildView(R.id.tvAudio);

        getChildView(R.id.tvDefault).setOnClickListener(v -> mattingHandler.removeMusic());

        getChildView(R.id.tv_replace).setOnClickListener(view -> mattingHandler.apply());

        ((SeekBar) getChildView(R.id.sbVideo)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only changes made by dragging pass this check. Progress set from code, as in
                // setMusicName, changes neither the handler's original volume nor the label.
                if (!fromUser)
                    return;
                mattingHandler.setOriginalVolume(progress);
                videoValueText.setText(Integer.toString(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        ((SeekBar) getChildView(R.id.sbAudio)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ignores changes made from code, so the setProgress calls in setMusicName never
                // reach setMusicVolume.
                if (!fromUser)
                    return;
                mattingHandler.setMusicVolume(progress);
                audioValueText.setText(Integer.toString(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public static KeyingMusicFragment newInstance() {
        Bundle args = new Bundle();


        KeyingMusicFragment fragment = new KeyingMusicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A non-null name enables the audio slider, shows the audio row and the remove button, and
     * moves the slider to 100. Null moves it to 0, disables it, hides the remove button and shows
     * the nothing-selected string. These setProgress calls do not come from the user, so the
     * handler's music volume and audioValueText keep their previous values.
     */
    public void setMusicName(String name) {
        if (name != null) {
            ((SeekBar) getChildView(R.id.sbAudio)).setEnabled(true);

            musicNameText.setText(name);
            audioFactorLayout.setVisibility(View.VISIBLE);
            ((SeekBar) getChildView(R.id.sbAudio)).setProgress(100);
            getChildView(R.id.tvDefault).setVisibility(View.VISIBLE);
        } else {
            ((SeekBar) getChildView(R.id.sbAudio)).setProgress(0);
            ((SeekBar) getChildView(R.id.sbAudio)).setEnabled(false);
            getChildView(R.id.tvDefault).setVisibility(View.GONE);
            musicNameText.setText(getResources().getString(R.string.veliteuisdk_nothing));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement MattingHandler, and the click
        // and slider listeners use this field without a null check.
        mattingHandler = (MattingHandler) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.velite_keying_music_layout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();

        // Needs initViews to have run first, because it writes to musicNameText.
        setMusicName(null);
    }

}
