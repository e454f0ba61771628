/*
 * Two seek bars set the volume of the original audio and of the music as 0 to 100 values reported
 * to an OnVolumeListener. When the view is created, initVolumes reads both current volumes from
 * the listener. A negative value shows a mask view over that bar instead of setting its progress.
 * Without a listener both masks are shown. Volumes are read only in onCreateView, so
 * setVolumeListener must be called before the view is created.
 */
package com.pelvovik.demo.text.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.ui.ExtSeekBar2;

public class VolumeFragment extends BaseFragment {

    public VolumeFragment.OnVolumeListener volumeListener;
    public View originalMask;
    public View musicMask;
    public ExtSeekBar2 originalBar;
    public ExtSeekBar2 musicBar;

    private void initSeekBars() {
        originalMask = findView(R.id.mask_original);
        musicMask = findView(R.id.mask_music);
        originalBar = findView(R.id.bar_original);
        originalBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress becomes a percentage, for example 50 of max 200 gives 25, truncated
                    // to int; only user drags are reported.
                    float value = progress * 1.0f / seekBar.getMax() * 100;
                    if (volumeListener != null) {
                        volumeListener.onOriginalVolumeChanged((int) value);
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

        musicBar = findView(R.id.bar_music);
        musicBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float value = progress * 1.0f / seekBar.getMax() * 100;
                    if (volumeListener != null) {
                        volumeListener.onMusicVolumeChanged((int) value);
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

    private void initVolumes() {
        initSeekBars();
        if (volumeListener != null) {
            // Index 0 is the original track and index 1 the music, so the array needs at least two
            // entries.
            int[] volumes = volumeListener.getVolumes();
            float original = volumes[0];
            if (original < 0) {
                originalMask.setVisibility(View.VISIBLE);
            } else {
                originalMask.setVisibility(View.GONE);
                // Inverse mapping: 25 with max 200 gives progress 50.
                originalBar.setProgress((int) (original / 100f * originalBar.getMax()));
            }
            float music = volumes[1];
            if (music < 0) {
                musicMask.setVisibility(View.VISIBLE);
            } else {
                musicMask.setVisibility(View.GONE);
                musicBar.setProgress((int) (music / 100f * musicBar.getMax()));
            }
        } else {
            musicMask.setVisibility(View.VISIBLE);
            originalMask.setVisibility(View.VISIBLE);
        }
    }

    public static VolumeFragment newInstance() {
        return new VolumeFragment();
    }

    @Override
    public int onBackPressed() {
        if (null != volumeListener) {
            volumeListener.onBackPressed();
            return -1;
        }
        return super.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vemultitrack_fragment_anim_volume, container, false);
        initVolumes();
        return rootView;
    }

    public void setVolumeListener(OnVolumeListener volumeListener) {
        this.volumeListener = volumeListener;
    }

    public interface OnVolumeListener {
        void onOriginalVolumeChanged(int volume);

        void onMusicVolumeChanged(int volume);

        void onBackPressed();

        int[] getVolumes();
    }
}
