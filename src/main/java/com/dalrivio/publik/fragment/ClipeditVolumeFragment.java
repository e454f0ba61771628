/*
 * Bottom panel for a clip's volume and fade-in/fade-out, with two tabs that switch between a
 * volume layout and a fade layout. The caller seeds it with setVolumeParams, sets a listener and
 * optionally setApplyToAll, and onCreateView builds the views from those fields. Each seek-bar
 * change is passed to the listener. Confirm reports the current values and the apply-to-all
 * checkbox, while cancel reports the values seeded by setVolumeParams so the caller can restore
 * them. Fade progress from 0 to 100 maps linearly to 0 to maxVolume.
 */
package com.dalrivio.publik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvaza.base.lib.ui.ExtButton;
import com.dalrivio.publik.R;
import com.pelvovik.ui.ExtSeekBar2;

public class ClipeditVolumeFragment extends BaseFragment {

    public interface OnVolumeListener {

        /**
         * checked is the apply-to-all checkbox state; originVolume is the volume bar's progress at
         * the moment of confirming.
         */
        void onSure(boolean checked, int originVolume, float fadeIn, float fadeOut);

        /**
         * updatePlayer is false for every progress change and true once when a user drag ends.
         */
        void onVolumeChanged(int originVolume, boolean updatePlayer);

        void onFadeInChanged(float fadeIn);

        void onFadeOutChanged(float fadeOut);

        /**
         * Sent after a user drag on either fade bar ends, following the final fade value.
         */
        void onTrackingStopped();

        /**
         * Receives the values last seeded by setVolumeParams, not the current bars.
         */
        void onCancel(int originVolume, float fadeIn, float fadeOut);

    }

    /**
     * Upper end of the fade scale: fade progress 100 maps to 10.0 and 25 to 2.5.
     */
    public final float maxVolume = 10.0f;
    public CheckBox applyAllCheckBox;
    public LinearLayout volumeLayout;
    public LinearLayout fadeLayout;
    public ExtSeekBar2 factorSeekBar;
    public ExtSeekBar2 volumeInSeekBar;
    public ExtSeekBar2 volumeOutSeekBar;
    /**
     * Volume progress as last read on drag release, on confirm, or seeded by setVolumeParams.
     */
    public int volumeProgress;
    public ExtButton volumeButton;
    public ExtButton fadeButton;
    public OnVolumeListener listener;
    /**
     * Read only in initViews, so it must be set before the view is created to affect the checkbox.
     */
    public boolean applyToAll = false;

    /**
     * Needs rootView inflated; onCreateView calls it after inflating the layout.
     */
    private void initViews() {

        applyAllCheckBox = (CheckBox) getChildView(R.id.cbVolumeApplyToAll);
        volumeLayout = (LinearLayout) getChildView(R.id.ll_volume);
        fadeLayout = (LinearLayout) getChildView(R.id.fade_in_out);
        factorSeekBar = (ExtSeekBar2) getChildView(R.id.sb_factor);
        volumeInSeekBar = (ExtSeekBar2) getChildView(R.id.sb_volume_in);
        volumeOutSeekBar = (ExtSeekBar2) getChildView(R.id.sb_volume_out);
        volumeButton = (ExtButton) getChildView(R.id.btn_volume);
        fadeButton = (ExtButton) getChildView(R.id.btn_fade_in_out);

        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                volumeLayout.setVisibility(View.VISIBLE);
                fadeLayout.setVisibility(View.GONE);
                updateTabState(true);
            }
        });
        fadeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                volumeLayout.setVisibility(View.GONE);
                fadeLayout.setVisibility(View.VISIBLE);
                updateTabState(false);
            }
        });
        // The panel opens on the volume tab.
        volumeLayout.setVisibility(View.VISIBLE);
        fadeLayout.setVisibility(View.GONE);
        updateTabState(true);

        volumeLayout.setVisibility(View.VISIBLE);
        fadeLayout.setVisibility(View.GONE);

        ((TextView) getChildView(R.id.tvBottomTitle)).setText(getText(R.string.volume));

        getChildView(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel goes through onCancel4, which reports the initial values.
                ClipeditVolumeFragment.this.onCancel4();
            }
        });
        getChildView(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress is read again at confirm time, so the value sent is the bar's
                // current one.
                volumeProgress = factorSeekBar.getProgress();
                if (listener != null) {
                    // The fade values are the latest set by the fade bars or by setVolumeParams.
                    listener.onSure(applyAllCheckBox.isChecked(), volumeProgress, fadeInVolume, fadeOutVolume);
                }
            }
        });

        // Volume bar range is 0 to 100, starting at the seeded volumeLevel.
        factorSeekBar.setMax(100);
        factorSeekBar.setMinValue(0);
        factorSeekBar.setProgress(volumeLevel);
        factorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public boolean tracking = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Records whether the latest change came from the user, so only a real drag
                // triggers the release callback.
                tracking = fromUser;
                if (listener != null) {
                    // Also fires for programmatic changes, such as those made by onResume and
                    // setVolumeParams, always with updatePlayer false.
                    listener.onVolumeChanged(progress, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                volumeProgress = seekBar.getProgress();
                if (tracking && listener != null) {
                    listener.onVolumeChanged(volumeProgress, true);
                }
            }
        });

        // Converts the seeded fade-in to progress; with a bar maximum of 100, 2.5 becomes 25.
        volumeInSeekBar.setProgress((int) (initialFadeIn / maxVolume * volumeInSeekBar.getMax()));
        volumeInSeekBar.setProportion(10);
        volumeInSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public boolean tracking = false;

            // fadeInVolume is stored only while a listener is set, so without one it keeps its
            // seeded value.
            public final void updateFadeIn(int progress) {
                if (listener != null) {
                    fadeInVolume = (progress * maxVolume) / 100;
                    listener.onFadeInChanged(fadeInVolume);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tracking = fromUser;
                updateFadeIn(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A release after a programmatic change sends nothing; after a user drag it
                // reapplies the final value and then notifies.
                if (tracking) {
                    updateFadeIn(seekBar.getProgress());
                    if (listener != null) {
                        listener.onTrackingStopped();
                    }
                }
            }
        });

        volumeOutSeekBar.setProgress((int) (initialFadeOut / maxVolume * volumeOutSeekBar.getMax()));
        volumeOutSeekBar.setProportion(10);
        volumeOutSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public boolean tracking = false;

            public final void updateFadeOut(int progress) {
                // Unlike fade-in, fadeOutVolume is stored whether or not a listener is set.
                fadeOutVolume = (progress * maxVolume) / 100;
                if (listener != null) {
                    listener.onFadeOutChanged(fadeOutVolume);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tracking = fromUser;
                updateFadeOut(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (tracking) {
                    updateFadeOut(seekBar.getProgress());
                    if (listener != null) {
                        listener.onTrackingStopped();
                    }
                }
            }
        });


        // INVISIBLE keeps the checkbox's space in the layout when apply-to-all is off.
        applyAllCheckBox.setVisibility(applyToAll ? View.VISIBLE : View.INVISIBLE);

    }



    /**
     * The arguments bundle is empty, so BaseFragment's onCreate reads its defaults: smallFunction
     * false and functionType 0.
     */
    public static ClipeditVolumeFragment newInstance() {
        Bundle args = new Bundle();
        ClipeditVolumeFragment fragment = new ClipeditVolumeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The selected tab gets black text and the other tab white, each with its own background
     * drawable.
     */
    private void updateTabState(boolean volumeSelected) {
        if (volumeSelected) {
            volumeButton.setBackgroundResource(R.drawable.vepub_cover_head_p);
            volumeButton.setTextColor(0xff000000);
            fadeButton.setBackgroundResource(R.drawable.vepub_cover_tail_n);
            fadeButton.setTextColor(0xffffffff);
        } else {
            volumeButton.setBackgroundResource(R.drawable.vepub_cover_head_n);
            volumeButton.setTextColor(0xffffffff);
            fadeButton.setBackgroundResource(R.drawable.vepub_cover_tail_p);
            fadeButton.setTextColor(0xff000000);
        }
    }



    /**
     * Reports the seeded values rather than the bars' current state, so the listener can undo live
     * previews; returns the base value 0.
     */
    @Override
    public int onCancel4() {
        if (listener != null) {
            listener.onCancel(volumeLevel, initialFadeIn, initialFadeOut);
        }
        return super.onCancel4();
    }
    /**
     * Seeded volume, reapplied to the volume bar in initViews, onResume and setVolumeParams, and
     * reported on cancel.
     */
    public int volumeLevel = 0;
    public float fadeInVolume;
    public float fadeOutVolume;
    /**
     * initialFadeIn and initialFadeOut change only through setVolumeParams; the bars never alter
     * them.
     */
    public float initialFadeIn;
    public float initialFadeOut;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be assigned before initViews, because every getChildView lookup goes
        // through it.
        rootView = inflater.inflate(
                R.layout.vepub_fragment_clipedit_volume,
                container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume resets the volume bar to the seeded level and drops any unconfirmed drag; a
        // changed value fires onVolumeChanged with updatePlayer false.
        factorSeekBar.setProgress(volumeLevel);
    }

    public void setApplyToAll(boolean applyToAll) {
        this.applyToAll = applyToAll;
    }

    /**
     * Can be called before or after the views exist: before, initViews picks up the fields; after,
     * the bars are moved at once, which sends the matching listener callbacks.
     */
    public void setVolumeParams(int originVolume, float fadeIn, float fadeOut) {
        this.volumeProgress = volumeLevel = originVolume;
        this.fadeInVolume = initialFadeIn = fadeIn;
        this.fadeOutVolume = initialFadeOut = fadeOut;

        // factorSeekBar being non-null is taken to mean all three bars have been created by
        // initViews.
        if (factorSeekBar != null) {
            factorSeekBar.setProgress(volumeLevel);
            volumeInSeekBar.setProgress((int) (initialFadeIn / maxVolume * volumeInSeekBar.getMax()));
            volumeOutSeekBar.setProgress((int) (initialFadeOut / maxVolume * volumeOutSeekBar.getMax()));
        }

    }

    public void setListener(OnVolumeListener listener) {
        this.listener = listener;
    }


}
