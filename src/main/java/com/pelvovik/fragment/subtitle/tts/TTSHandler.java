/*
 * Shared base for speech handlers that binds the pitch and speed controls to the TTSItem supplied
 * by Callback. A subclass calls initPitchBar from its constructor; that wires the pitch bar, then
 * the speed bar, then loads the item's current values into both. When a drag ends on a value
 * different from the one at drag start, callback.reset() is called, and resetSettings restores the
 * defaults the same way.
 */
package com.pelvovik.fragment.subtitle.tts;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.RulerSeekbar;

import java.text.DecimalFormat;

public abstract class TTSHandler
{
    public Context context;
    public ExtSeekBar2 pitchBar;

    public RulerSeekbar speedBar;
    public TextView speedText;
    public Callback callback;
    /**
     * Speed shown by the ruler; it updates live while dragging and is written to the TTSItem only
     * when the drag ends.
     */
    public float speed = 1;

    /**
     * Always shows one decimal place, so a speed of 1 reads "1.0".
     */
    public DecimalFormat format = new DecimalFormat("##0.0");

    public TTSHandler(Context context, Callback callback)
    {
        this.context = context;
        this.callback = callback;
    }

    public abstract void speak();

    public abstract void release();

    public abstract void stop2();


    public void initPitchBar(View view, boolean show)
    {
        // Looked up even when the layout is hidden, so refreshUi can still set its progress.
        pitchBar = view.findViewById(R.id.pitch);
        pitchBar.setFictitiousCv(true);
        view.findViewById(R.id.pitchLayout).setVisibility(show ? View.VISIBLE : View.GONE);
        if (show)
        {
            pitchBar.setMax(100);
            pitchBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                float startPitch;

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    if (fromUser)
                    {
                        // Progress maps to pitch linearly: with max 100, progress 35 gives 0.35.
                        callback.getTTSItem().setPitch(progress * 1.0f / pitchBar.getMax());
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {
                    startPitch = callback.getTTSItem().getPitch();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {
                    float pitch = seekBar.getProgress() * 1.0f / pitchBar.getMax();
                    callback.getTTSItem().setPitch(pitch);
                    // Only a changed value triggers callback.reset(), so a drag that ends where it
                    // started does nothing.
                    if (pitch != startPitch)
                        callback.reset();
                }
            });

        }
        initSpeedBar(view);

        refreshUi();
    }

    public final void initSpeedBar(View view)
    {
        speedBar = view.findViewById(R.id.rs_speed);
        speedText = view.findViewById(R.id.tv_speed);
        // Posted to the bar's message queue, so the text and value are applied after the current
        // setup, using the speed held at that time.
        speedBar.post(() ->
        {
            updateSpeedText();
            speedBar.setValue(speed);
        });
        speedBar.setOnSeekListener(new RulerSeekbar.OnSeekListener()
        {
            // The initial 1.0 is replaced at each seek start by the item's stored speed.
            float lastSpeed = 1.0f;

            @Override
            public void onSeek(float process)
            {
                speed = process;
                updateSpeedText();
            }

            @Override
            public void onSeekEnd(float process)
            {
                speed = process;
                updateSpeedText();
                callback.getTTSItem().setSpeed(speed);
                // As with pitch, reset runs only when the final speed differs from the stored one
                // at seek start.
                if (speed != lastSpeed)
                    callback.reset();
            }

            @Override
            public void onSeekStart(float process)
            {
                lastSpeed = callback.getTTSItem().getSpeed();
                speed = process;
                updateSpeedText();
            }
        });
    }


    public void resetSettings()
    {
        float oldSpeed = callback.getTTSItem().getSpeed();
        float oldPitch = callback.getTTSItem().getPitch();
        callback.getTTSItem().setSpeed(1.0f);
        // Default pitch 0.5 is progress 50 on the bar and engine pitch 1.0 once SysTTSHandler
        // doubles it.
        callback.getTTSItem().setPitch(0.5f);
        refreshUi();
        // Nothing changed, so no need to notify
        if (oldSpeed == 1.0f && oldPitch == 0.5f)
            return;
        callback.reset();
    }

    public final void updateSpeedText()
    {
        String showText = format.format(speed);
        speedText.setText(context.getString(R.string.speed_show, showText));

    }

    public void refreshUi()
    {
        // Skipped until initSpeedBar has found the bar, so a call before wiring is harmless.
        if (speedBar != null)
        {
            speed = callback.getTTSItem().getSpeed();
            speedBar.setValue(speed);
            updateSpeedText();
        }
        if (pitchBar != null)
        {
            // Inverse of the pitch listener's mapping: pitch 0.5 with max 100 sets progress 50,
            // and the int cast truncates any fraction.
            pitchBar.setProgress((int) (callback.getTTSItem().getPitch() / 1.0f * pitchBar.getMax()));
        }
    }


}
