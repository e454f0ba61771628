/*
 * Lets the user set fade-in and fade-out amounts with two bars. Each drag is sent to a
 * DiluteListener, which is asked to refresh when the drag ends. The listener supplies the upper
 * limit and the starting values, and closing sends the starting values back before confirming. The
 * listener comes from setListener, or from the host activity if it implements DiluteListener.
 */
package com.pelvovik.demo.beats;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.demo.beats.listener.DiluteListener;
import com.pelvovik.ui.ExtSeekBar2;

/**
 * 淡入淡出
 */
public class DiluteFragment extends BaseFragment {

    public DiluteListener listener;

    public void setListener(DiluteListener listener) {
        this.listener = listener;
    }


    /**
     * Upper bound for both amounts, reached at progress 100; it is lowered to the listener's first
     * value when that value is below 10.
     */
    public float maxVolume = 10f;


    public static DiluteFragment newInstance() {
        return new DiluteFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_beats_dilute;
    }

    /**
     * Starting values captured when the view is built. Dragging never changes them, and closing
     * sends them back.
     */
    public float volumeIn;
    public float volumeOut;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener set through setListener takes precedence over the host.
        if (listener == null && context instanceof DiluteListener)
            listener = (DiluteListener) context;
    }

    @Override
    public void initView(View contentView) {

        findViewById(R.id.ivClose).setOnClickListener(view -> {

            // Closing restores the starting values, undoing the drags, then confirms like the sure
            // button.
            listener.setRange(volumeIn, volumeOut);

            getDefaultLayoutId();
        });
        findViewById(R.id.btnSure).setOnClickListener(view -> getDefaultLayoutId());
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.edit_menu_dilute);

        ExtSeekBar2 volume_in = (ExtSeekBar2) findViewById(R.id.sb_volume_in);
        ExtSeekBar2 volume_out = (ExtSeekBar2) findViewById(R.id.sb_volume_out);

        volume_in.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && listener != null) {
                    // Progress maps linearly onto the range: with maxVolume 4, progress 50 gives
                    // 2. -1 is passed for the fade-out side.
                    float volume = maxVolume * progress / 100;
                    listener.setRange(volume, -1f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
        volume_out.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && listener != null) {
                    float volume = maxVolume * progress / 100;
                    listener.setRange(-1f, volume);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });

        if (listener != null) {
            float[] values = listener.getValues();
            // At least three values are needed: the limit, fade-in and fade-out. Otherwise the
            // bars keep their defaults and maxVolume stays 10. Example: {4, 1, 2} gives maxVolume
            // 4, and with a max of 100, progress 25 and 50.
            if (values != null && values.length > 2) {
                maxVolume = Math.min(values[0], 10f);
                volume_in.setProportion(100f / maxVolume);
                volume_out.setProportion(100f / maxVolume);

                volumeIn = values[1];
                volumeOut = values[2];

                volume_in.setProgress((int) (volumeIn / maxVolume * volume_in.getMax()));
                volume_out.setProgress((int) (volumeOut / maxVolume * volume_in.getMax()));
            }
        }
    }

    @Override
    public int getDefaultLayoutId() {
        // Confirming always calls onSure and returns 0.
        listener.onSure();
        return 0;
    }

}
