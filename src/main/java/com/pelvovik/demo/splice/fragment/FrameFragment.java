/*
 * Border adjustment panel with three sliders that read and write the host's Callback: horizontal
 * offset, vertical offset and radius. onAttach casts the host context to Callback, so the host
 * must implement it. On view creation each slider is first set from the current callback value,
 * and then its listener is attached. While the user drags, updates are throttled to one every 100
 * ms, and releasing a slider posts a final update 50 ms later, so the last position is still
 * delivered when the throttle dropped it. Offsets map inversely between -1..1 and progress, while
 * the radius maps directly from 0..1.
 */
package com.pelvovik.demo.splice.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.databinding.VemultitrackFragmentSpliceFrameBinding;
import com.pelvovik.fragment.edit.BaseFragment;

/**
 * 边框调节
 */
public class FrameFragment extends BaseFragment {
    public Callback callback;
    public VemultitrackFragmentSpliceFrameBinding binding;
    public final int maxProgress = 100;

    public FrameFragment() {
    }

    public static FrameFragment newInstance() {

        Bundle args = new Bundle();
        FrameFragment fragment = new FrameFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public interface Callback {
        void setHorizontalOffset(float horizontalOffset);

        void setVerticalOffset(float verticalOffset);

        void setRadius(float radius);

        void onSure();

        float getRadius();

        float getHorizontalOffset();

        float getVerticalOffset();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.callback = (Callback) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = VemultitrackFragmentSpliceFrameBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.btnSure.setOnClickListener(v -> {
            callback.onSure();
        });
        // The left button also confirms, calling the same onSure as the confirm button.
        binding.btnLeft.setOnClickListener(v -> {
            callback.onSure();
        });
        // An offset o becomes progress (1 - o) / 2 * max, cut to an int: with max 100, o = 1 gives
        // 0, o = 0 gives 50 and o = -1 gives 100.
        int p = (int) ((-callback.getHorizontalOffset() + 1f) / 2f * binding.sliderOuter.getMax());
        binding.sliderOuter.setProgress(p);
        binding.sliderOuter.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public long lastUpdateTime;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls arrive with fromUser false, so setting the
                // starting value does not send it back to the host.
                if (fromUser) {
                    long now = SystemClock.uptimeMillis();
                    // A drag event within 100 ms of the last delivered one is dropped, and the
                    // dropped position is not stored.
                    if (now - lastUpdateTime < 100) {
                        return;
                    }
                    lastUpdateTime = now;
                    notifyProgress(progress, seekBar.getMax());
                }

            }

            public final void notifyProgress(int progress, int max) {
                // The inverse of the mapping above: progress 25 of 100 gives -(0.5 - 1) = 0.5.
                callback.setHorizontalOffset(-(progress * 1f / max * 2f - 1f));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // After release, the final progress is delivered 50 ms later whatever the throttle
                // did.
                seekBar.postDelayed(() -> {
                    notifyProgress(seekBar.getProgress(), seekBar.getMax());
                }, 50);
            }
        });

        // Same inverted mapping for the vertical offset.
        p = (int) ((-callback.getVerticalOffset() + 1f) / 2f * binding.sliderInner.getMax());
        binding.sliderInner.setProgress(p);
        binding.sliderInner.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public long lastUpdateTime;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    long now = SystemClock.uptimeMillis();
                    if (now - lastUpdateTime < 100) {
                        return;
                    }
                    lastUpdateTime = now;
                    notifyProgress(progress, seekBar.getMax());
                }

            }

            public final void notifyProgress(int progress, int max) {
                callback.setVerticalOffset(-(progress * 1f / max * 2f - 1f));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekBar.postDelayed(() -> {
                    notifyProgress(seekBar.getProgress(), seekBar.getMax());
                }, 50);
            }
        });

        // The radius is used directly as a fraction of max: 0.3 with max 100 gives progress 30.
        p = (int) (callback.getRadius() * binding.sliderRadius.getMax());
        binding.sliderRadius.setProgress(p);
        binding.sliderRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public long lastUpdateTime;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    long now = SystemClock.uptimeMillis();
                    if (now - lastUpdateTime < 100) {
                        return;
                    }
                    lastUpdateTime = now;
                    notifyProgress(progress, seekBar.getMax());
                }
            }

            public final void notifyProgress(int progress, int max) {
                // Progress divided by max: 30 of 100 gives a radius of 0.3.
                callback.setRadius(progress * 1f / max);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Same delayed final delivery for the radius slider.
                seekBar.postDelayed(() -> {
                    notifyProgress(seekBar.getProgress(), seekBar.getMax());
                }, 50);

            }
        });

    }
}
