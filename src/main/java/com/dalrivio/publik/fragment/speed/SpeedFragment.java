/*
 * Lets the user pick a playback speed on a ruler seekbar and a hold-pitch checkbox, showing the
 * clip duration next to the duration at the chosen speed. A host passes starting values through
 * setSpeedData and a listener through setSpeedListener, preferably before the view is built, since
 * onCreateView reads the duration from the listener. A drag pauses the editor, then each move and
 * the release update both labels and forward the speed to the listener. They pass the inverse of
 * the checkbox and a flag that is true only for a final value.
 */
package com.dalrivio.publik.fragment.speed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalrivio.publik.IVideoEditorHandler;
import com.dalrivio.publik.R;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.fragment.speed.callback.ISpeedNormal;
import com.dalrivio.publik.ui.speed.RulerSeekbar;
import com.dalrivio.publik.utils.Utils;

import java.text.DecimalFormat;

public class SpeedFragment extends BaseFragment {

    private TextView durationText, speedDurationText;
    private float duration;
    private RulerSeekbar speedSeekbar;
    private TextView speedText;
    /**
     * Two decimals are always shown, so a speed of 1.5 becomes "1.50" and the label reads "x1.50".
     */
    private DecimalFormat speedFormat = new DecimalFormat("##0.00");

    /**
     * Keeps the value given to setSpeedData so onViewCreated can apply it once the seekbar exists,
     * while speed follows the live value.
     */
    private float initialSpeed;

    private float speed;
    /**
     * Only seeds the checkbox; once the view exists, isPitchNotHeld reads the box instead of this
     * field.
     */
    private boolean pitchNotHeld;
    private IVideoEditorHandler editorHandler;
    private CheckBox holdPitchBox;

    private void initViews() {
        speedSeekbar = getChildView(R.id.rs_speed);
        speedText = getChildView(R.id.tv_speed);
        durationText = getChildView(R.id.duration);
        speedDurationText = getChildView(R.id.speed_duration);

        holdPitchBox = getChildView(R.id.holdPitch);
        // The box shows the opposite of pitchNotHeld, so checked means pitch is held. setSpeedData
        // also updates the box once the view exists.
        holdPitchBox.setChecked(!pitchNotHeld);
        // A toggle reports the current speed with end set to true, so the listener treats a pitch
        // change as a final value.
        holdPitchBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            ISpeedNormal iSpeed = speedListener;
            if (iSpeed != null) {
                iSpeed.onSpeedChange(speed, !isChecked, true);
            }
        });


    }

    private void bindSeekListener() {
        speedSeekbar.setOnSeekListener(new RulerSeekbar.OnSeekListener() {
            @Override
            public void onSeekStart(float currentValue) {
                // Start of a drag only pauses and refreshes the labels; the listener first hears
                // about the drag in onSeek.
                editorHandler.pause();

                speed = currentValue;
                updateSpeedText();
                updateDurationText(speed);
            }

            @Override
            public void onSeek(float currentValue) {


                speed = currentValue;
                updateSpeedText();
                updateDurationText(speed);
                if (speedListener != null) {
                    // end is false here, marking intermediate values while the finger is still
                    // down.
                    speedListener.onSpeedChange(speed,!holdPitchBox.isChecked(), false);
                }
            }

            @Override
            public void onSeekEnd(float currentValue) {

                speed = currentValue;
                updateSpeedText();
                updateDurationText(speed);
                if (speedListener != null) {
                    // end is true on release, so the listener receives exactly one final value per
                    // drag.
                    speedListener.onSpeedChange(speed, !holdPitchBox.isChecked(), true);
                }
            }
        });
    }

    public static SpeedFragment newInstance() {
        Bundle bundle = new Bundle();
        SpeedFragment fragment = new SpeedFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void updateSpeedText() {
        String speedStr = speedFormat.format(speed);
        speedText.setText("x" + speedStr);
    }

    public float getSpeed() {
        return speed;
    }

    public boolean isPitchNotHeld() {
        // Returns false while no view exists, whatever pitchNotHeld was set to.
        return holdPitchBox != null && !holdPitchBox.isChecked();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement IVideoEditorHandler, or this cast throws
        // ClassCastException.
        editorHandler = (IVideoEditorHandler) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_speed_normal, container, false);
        // With no listener set yet, duration keeps its default of 0, so both duration labels show
        // zero.
        if (null != speedListener) {
            this.duration = Utils.ms2s(speedListener.getDuration());
        }
        // Must run before bindSeekListener, which uses the speedSeekbar assigned here.
        initViews();

        bindSeekListener();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posting with zero delay defers these calls until the current view-creation work has
        // returned; it uses initialSpeed, not the live speed.
        speedSeekbar.postDelayed(() -> {
            updateSpeedText();
            speedSeekbar.setValue(initialSpeed);
            updateDurationText(initialSpeed);
        }, 0);
    }

    private ISpeedNormal speedListener;

    public void setSpeedListener(ISpeedNormal speedListener) {
        this.speedListener = speedListener;
    }

    public void setSpeedData(float speed, boolean pitchNotHeld) {
        this.initialSpeed = speed;
        this.speed = speed;
        this.pitchNotHeld = pitchNotHeld;
        // Before the view exists, only the fields are stored and onViewCreated applies them later;
        // afterwards the seekbar, labels and box are updated at once.
        RulerSeekbar s = speedSeekbar;
        if (null != s) {
            s.setValue(speed);
            updateSpeedText();
            updateDurationText(speed);
            if (null != holdPitchBox) {
                holdPitchBox.setChecked(!pitchNotHeld);
            }
        }
    }

    /**
     * The second label is duration divided by speed, so a 10-second clip at speed 2 shows 5.
     */
    public void updateDurationText(float speed) {
        durationText.setText(context.getString(R.string.vepub_duration_text, duration));
        speedDurationText.setText(context.getString(R.string.vepub_speed_duration_text, duration / speed));
    }
}
