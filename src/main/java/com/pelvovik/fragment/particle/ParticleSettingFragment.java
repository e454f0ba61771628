/*
 * Lets the user tune three particle settings with seek bars for size, speed and density, using a
 * pad or phone layout. Each bar reports user drags only: the progress is divided by the bar's max
 * and passed to the listener as a float, and the matching label shows the raw progress followed by
 * "%". Programmatic progress changes reach neither the listener nor the labels.
 */
package com.pelvovik.fragment.particle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.ui.ExtSeekBar2;

public class ParticleSettingFragment extends BaseFragment {

    public TextView sizeText, speedText, densityText;

    public ExtSeekBar2 sizeSeekBar;
    public ExtSeekBar2 speedSeekBar;
    public ExtSeekBar2 densitySeekBar;

    /**
     * May stay null; every callback below checks it, and when it is null a drag only updates the
     * label.
     */
    public OnParticleSettingListener listener;

    public static ParticleSettingFragment newInstance() {
        return new ParticleSettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The UI config decides which layout is inflated; both layouts must hold the same view
        // ids, because initViews looks them up without checks.
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_particle_setting, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_particle_setting, container, false);
        }
        // Runs only after rootView holds the inflated layout, because initViews looks up its bars
        // and labels in that layout.
        initViews();
        initAfterViews();
        return rootView;
    }

    private void initViews() {
        sizeSeekBar = (ExtSeekBar2) findView(R.id.bar_size);
        speedSeekBar = (ExtSeekBar2) findView(R.id.bar_speed);
        densitySeekBar = (ExtSeekBar2) findView(R.id.bar_density);

        sizeText = (TextView) findView(R.id.tv_size);
        speedText = (TextView) findView(R.id.tv_speed);
        densityText = (TextView) findView(R.id.tv_density);

        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg) {
            }

            @Override
            public void onProgressChanged(SeekBar arg, int value, boolean fromUser) {
                // Skips changes made by code, so calling setProgress neither notifies the listener
                // nor rewrites the label.
                if (fromUser) {
                    // Float division keeps the fraction: progress 30 on a max of 100 gives 0.3,
                    // where int division would give 0.
                    float val = value * 1.0f / (arg.getMax());
                    if (listener != null)
                        listener.onSizeChanged(val);//粒子尺寸
                    // Shows the raw progress value, not the fraction, so the label reads "30%"
                    // when progress is 30.
                    String strPro = String.valueOf(value) + "%";
                    sizeText.setText(strPro);
                }
            }
        });

        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg) {

            }

            @Override
            public void onProgressChanged(SeekBar arg, int value, boolean fromUser) {

                if (fromUser) {
                    float val = value * 1.0f / (arg.getMax());

                    if (listener != null)
                        listener.onSpeedChanged(val);//粒子速度
                    String strPro = String.valueOf(value) + "%";
                    speedText.setText(strPro);
                }
            }
        });

        densitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg) {
            }

            @Override
            public void onProgressChanged(SeekBar arg, int value, boolean fromUser) {
                if (fromUser) {
                    float val = value * 1.0f / (arg.getMax());
                    if (listener != null)
                        listener.onDensityChanged(val);//粒子密度
                    String strPro = String.valueOf(value) + "%";
                    densityText.setText(strPro);
                }
            }
        });
    }

    private void initAfterViews() {

    }

    /**
     * Replaces any earlier listener; passing null stops all three callbacks.
     */
    public void setListener(OnParticleSettingListener l) {
        this.listener = l;
    }


    /**
     * Each method gets progress divided by the bar's max, so with progress between 0 and max the
     * value runs from 0 to 1.
     */
    public interface OnParticleSettingListener {
        void onSizeChanged(float anInt);

        void onSpeedChanged(float anInt);

        void onDensityChanged(float anInt);
    }


}
