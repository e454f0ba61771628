/*
 * Holds the four pick-color values, each in 0..1, and keeps them in step with four seek bars of
 * the bound layout. A user drag converts progress into a value and calls Callback.onValueChanged,
 * so the owner can rebuild its key. resetValues and loadFromKey write the values first and then
 * move the bars with syncProgressBars. Those programmatic moves report fromUser as false, so they
 * neither change values nor notify. The pick-color button toggles its own selected state and
 * reports the change through onPickModeToggled.
 */
package com.pelvovik.fragment.edit;

import android.view.View;
import android.widget.SeekBar;

import com.pelvovik.databinding.VemultitrackFragmentCutoutColorLayoutBinding;
import com.alvaza.models.VisualFilterConfig;

import java.util.Objects;

/**
 * 抠像工具类
 */
public class CutoutFragmentHelper {

    public VemultitrackFragmentCutoutColorLayoutBinding binding;

    public float threshold;
    public float shadow;
    public float threshold3;
    public float threshold4;

    public Callback callback;

    public CutoutFragmentHelper(VemultitrackFragmentCutoutColorLayoutBinding ui, Callback callback) {

        this.callback = callback;
        this.binding = ui;

        binding.sbFactor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 30 on a bar whose max is 100 stores 0.3.
                if (fromUser) {
                    threshold = 1.0f * progress / (seekBar.getMax());
                    CutoutFragmentHelper.this.callback.onValueChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        binding.sbShadow.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    shadow = 1.0f * progress / (seekBar.getMax());
                    CutoutFragmentHelper.this.callback.onValueChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        binding.sbFeather.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    threshold3 = 1.0f * progress / (seekBar.getMax());
                    CutoutFragmentHelper.this.callback.onValueChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        binding.sbClear.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    threshold4 = 1.0f * progress / (seekBar.getMax());
                    CutoutFragmentHelper.this.callback.onValueChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        binding.pickColor.setOnClickListener(v -> {
            // Reports true when the button was selected and is now cleared, and false when it
            // becomes selected; the argument is the state before the toggle.
            if (binding.pickColor.isSelected()) {
                CutoutFragmentHelper.this.callback.onPickModeToggled(true);
                binding.pickColor.setSelected(false);
            } else {
                callback.onPickModeToggled(false);
                binding.pickColor.setSelected(true);
            }
        });
    }

    public void setCurtainVisible(boolean flag) {
        // The feather and clear rows are hidden together when flag is false, but their values
        // remain and are still returned by the getters.
        binding.featherLayout.setVisibility(flag ? View.VISIBLE : View.GONE);
        binding.clearLayout.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    public float getThreshold4() {
        return threshold4;
    }

    public float getThreshold() {
        return threshold;
    }

    public float getThreshold3() {
        return threshold3;
    }

    public float getShadow() {
        return shadow;
    }

    public void loadFromKey(VisualFilterConfig.ChromaKey chromaKey) {
        Objects.toString(chromaKey);
        // All four values are taken from the key, and then the bars are moved to match.
        threshold = chromaKey.getThreshold();
        shadow = chromaKey.getShadow();
        threshold3 = chromaKey.getThreshold3();
        threshold4 = chromaKey.getThreshold4();
        syncProgressBars();
    }

    public void resetValues() {
        // These are the same values as the fragment's default green-curtain threshold and its
        // deluxe green-curtain key.
        threshold = 0.65f;
        shadow = 0.5f;
        threshold3 = 0.3f;
        threshold4 = 0.5f;
        syncProgressBars();
    }

    public final void syncProgressBars() {
        // The product is truncated to an int, so 0.657 on a max of 100 shows as 65 while the
        // stored value stays 0.657.
        binding.sbFactor.setProgress((int) (threshold * binding.sbFactor.getMax()));
        binding.sbShadow.setProgress((int) (shadow * binding.sbShadow.getMax()));
        binding.sbFeather.setProgress((int) (threshold3 * binding.sbFeather.getMax()));
        binding.sbClear.setProgress((int) (threshold4 * binding.sbClear.getMax()));
    }

    public void setPickSelected(boolean b) {
        // Sets the selection without calling the callback.
        binding.pickColor.setSelected(b);
    }

    public interface Callback {
        void onValueChanged();

        void onPickModeToggled(boolean b);
    }

}
