/*
 * Shows the name and mix volume of the sound supplied by the host MusicListener, and writes the
 * slider back into that SoundInfo as the user drags it. initView finds the views and then fills
 * them through updateViews.
 */
package com.pelvovik.demo.beats;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.demo.beats.listener.MusicListener;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.ui.ExtSeekBar2;

public class MusicEditFragment extends BaseFragment {
    public MusicListener listener;
    public TextView nameView;
    public ExtSeekBar2 volumeBar;

    public static MusicEditFragment newInstance() {
        return new MusicEditFragment();
    }

    private void initViews() {
        nameView = (TextView) findViewById(R.id.tvMusicName);
        volumeBar = (ExtSeekBar2) findViewById(R.id.sb_volume);
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are written, so setProgress in updateViews does not feed the
                // loaded value back into the SoundInfo; with no sound a drag changes nothing.
                if (fromUser) {
                    SoundInfo soundInfo = listener.getSoundInfo();
                    if (soundInfo != null) {
                        soundInfo.setMixFactor(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_beats_music;
    }

    @Override
    public void initView(View view) {
        initViews();
        updateViews();
    }

    @Override
    public int getDefaultLayoutId() {
        // Returning -1 lets MusicActivity's back handling go on instead of stopping at this
        // fragment.
        return -1;
    }

    public void updateViews() {
        // May be called before the views exist, so it waits until the fragment is added and its views are created.
        if (listener == null || !isAdded() || volumeBar == null) return;
        SoundInfo soundInfo = listener.getSoundInfo();
        if (soundInfo == null) return;
        volumeBar.setProgress(soundInfo.getMixFactor());
        nameView.setText(soundInfo.getName());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement MusicListener, otherwise this cast throws ClassCastException
        // when the fragment attaches.
        listener = (MusicListener) context;
    }
}
