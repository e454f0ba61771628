/*
 * Shows a volume panel with three seek bars for video, music and background levels, reading start
 * values from a FactorCallback and reporting each user drag back to it. A negative value from a
 * getter hides that row, and audioFactorHidden hides the music row regardless. The callback comes
 * from the host context when it implements FactorCallback, or from setCallback, and must be set
 * before the view is created because onViewCreated reads it. The title's visibility comes from the
 * arguments that newInstance stores.
 */
package com.dalrivio.lite.demo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrivio.lite.R;
import com.dalrivio.publik.fragment.BaseFragment;

public class MusicFactorFragment extends BaseFragment {
    public ImageView cancelButton;
    public ImageView sureButton;

    public SeekBar videoSeekBar;
    public SeekBar audioSeekBar;
    public SeekBar bgSeekBar;
    public TextView videoValueText;
    public TextView audioValueText;
    public TextView bgValueText;
    public LinearLayout videoFactorLayout;
    public LinearLayout audioFactorLayout;
    public LinearLayout bgFactorLayout;
    public FactorCallback callback;
    /**
     * Replaced in onAttach by the "hidetitle" argument; ivTitle is shown only when it ends up
     * false.
     */
    public boolean hideTitle = true;

    /**
     * Checked last in onViewCreated, so it hides the music row even when getMusicFactor is not
     * negative.
     */
    public boolean audioFactorHidden = false;

    /**
     * onAttach reads "hidetitle" from the arguments stored here.
     */
    public static MusicFactorFragment newInstance(boolean hideTitle) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("hidetitle", hideTitle);
        MusicFactorFragment musicFactorFragment = new MusicFactorFragment();
        musicFactorFragment.setArguments(bundle);
        return musicFactorFragment;
    }

    /**
     * Before the view exists only the flag is stored, and onViewCreated applies it. Showing the
     * row posts a task that runs later on the UI thread, reads getMusicFactor and sets the bar and
     * label, so callback must be set by then.
     */
    public void setAudioFactorHidden(boolean mHidden) {
        audioFactorHidden = mHidden;
        if (audioFactorLayout == null) return;
        if (mHidden) {
            audioFactorLayout.setVisibility(View.GONE);
        } else {
            audioFactorLayout.setVisibility(View.VISIBLE);
            audioFactorLayout.post(new Runnable() {
                @Override
                public void run() {
                    int factor = callback.getMusicFactor();
                    audioSeekBar.setProgress(factor);
                    audioValueText.setText(Integer.toString(factor));
                }
            });
        }
    }

    public void setCallback(FactorCallback c) {
        callback = c;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that implements FactorCallback replaces any callback given earlier through
        // setCallback.
        if (context instanceof FactorCallback) {
            callback = (FactorCallback) context;
        }
        hideTitle = getArguments().getBoolean("hidetitle");
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.velite_fragment_music_factor_layout, container, false);
        initViews();
        if (!hideTitle) {
            getChildView(R.id.ivTitle).setVisibility(View.VISIBLE);
        }
        return rootView;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each getter's value also sets visibility: 0 or more fills the bar and label, so 40 shows
        // 40, while -1 hides the row.
        int videoFactor = callback.getVideoFactor();
        if (videoFactor >= 0) {
            videoSeekBar.setProgress(videoFactor);
            videoValueText.setText(Integer.toString(videoFactor));
            videoFactorLayout.setVisibility(View.VISIBLE);
        } else {
            videoFactorLayout.setVisibility(View.GONE);
        }

        int bg = callback.getBgFactor();
        if (bg >= 0) {
            bgSeekBar.setProgress(bg);
            bgValueText.setText(Integer.toString(bg));
            bgFactorLayout.setVisibility(View.VISIBLE);
        } else {
            bgFactorLayout.setVisibility(View.GONE);
        }

        int factor = callback.getMusicFactor();
        if (factor >= 0) {
            audioFactorLayout.setVisibility(View.VISIBLE);
            audioSeekBar.setProgress(factor);
            audioValueText.setText(Integer.toString(factor));
        } else {
            audioFactorLayout.setVisibility(View.GONE);
        }
        if (audioFactorHidden) {
            audioFactorLayout.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        cancelButton = (ImageView) getChildView(R.id.ivCancel);
        sureButton = (ImageView) getChildView(R.id.ivSure);
        videoFactorLayout = (LinearLayout) getChildView(R.id.llVideoFactor);
        audioFactorLayout = (LinearLayout) getChildView(R.id.llAudioFactor);
        bgFactorLayout = (LinearLayout) getChildView(R.id.llBgFactor);
        videoSeekBar = (SeekBar) getChildView(R.id.sbarVideo);
        audioSeekBar = (SeekBar) getChildView(R.id.sbAudio);
        bgSeekBar = (SeekBar) getChildView(R.id.sbBg);
        videoValueText = (TextView) getChildView(R.id.tvVideo);
        audioValueText = (TextView) getChildView(R.id.tvAudio);
        bgValueText = (TextView) getChildView(R.id.tvBg);

        TextView bottomTitle = (TextView) getChildView(R.id.tvBottomTitle);
        bottomTitle.setText(com.dalrivio.publik.R.string.volume);

        sureButton.setOnClickListener(v -> callback.onSure());
        cancelButton.setOnClickListener(v -> callback.onCancel());

        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isTouched) {
                // Only user drags are forwarded; the setProgress calls in onViewCreated and
                // setAudioFactorHidden report fromUser false and so do not echo back to the
                // callback.
                if (isTouched) {
                    callback.setVideoFactor(progress);
                    videoValueText.setText(Integer.toString(progress));
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Each of the three bars calls onFactorChangeEnd once when a drag ends, after the
            // setter calls made during it.
            public void onStopTrackingTouch(SeekBar seekBar) {
                callback.onFactorChangeEnd();
            }
        });

        audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isTouched) {
                if (isTouched) {
                    callback.setAudioFactor(progress);
                    audioValueText.setText(Integer.toString(progress));
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                callback.onFactorChangeEnd();
            }
        });

        bgSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isTouched) {
                if (isTouched) {
                    callback.setBgFactor(progress);
                    bgValueText.setText(Integer.toString(progress));
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                callback.onFactorChangeEnd();
            }
        });
    }

    /**
     * Getters supply the starting progress for each bar, negative to hide its row; setters receive
     * the new progress during a drag; onSure and onCancel are wired to the two buttons.
     */
    public interface FactorCallback {
        void setBgFactor(int progress);

        void setAudioFactor(int progress);

        void setVideoFactor(int progress);

        int getVideoFactor();

        int getMusicFactor();

        int getBgFactor();

        void onSure();

        void onCancel();
        void onFactorChangeEnd();

    }
}
