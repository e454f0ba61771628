/*
 * Lets the user choose a countdown of 3 or 10 seconds and a recording length on DelayTrimWidget,
 * then reports both through Callback. initViews calls callback.getMaxDuration without a null
 * check, so setCallback must run before onCreateView. The title changes when the activity-scoped
 * CameraViewModel has slowMotionEnabled set. The end labels hide when the slider nears either end.
 */
package com.dalrivio.camera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.dalrivio.base.BaseFragment;
import com.dalrivio.camera.R;
import com.dalrivio.camera.ui.DelayTrimWidget;
import com.dalrivio.camera.viewmodel.CameraViewModel;

public class DelayFragment extends BaseFragment {

    public DelayTrimWidget trimWidget;

    public TextView leftLabel;
    public TextView rightLabel;
    public RadioGroup delayGroup;

    public static DelayFragment newInstance() {
        Bundle args = new Bundle();
        DelayFragment fragment = new DelayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews() {

        leftLabel = findViewById(R.id.tvLeft);
        rightLabel = findViewById(R.id.tvRight);
        delayGroup = findViewById(R.id.rgDelay);
        delayGroup.check(R.id.rb3);
        trimWidget = findViewById(R.id.sbar);
        // The slider works in whole seconds: a maximum duration of 15000 gives a slider max of 15
        // and a right label of "15s".
        int maxProgress = callback.getMaxDuration() / 1000;
        trimWidget.setMaxValue(maxProgress);
        // The slider starts at the full length and rb3 is preselected.
        trimWidget.setProgress(trimWidget.getMax());
        rightLabel.setText(maxProgress + "s");
        findViewById(R.id.btnTempClose).setOnClickListener(v -> {
            if (callback != null) {
                callback.onSure();
            }
        });
        findViewById(R.id.ivSure).setOnClickListener(v -> {
            if (callback != null) {
                // which is 3 when rb3 is checked and 10 otherwise; duration maps the slider
                // fraction back to the callback's units, so progress 6 of 15 with a maximum of
                // 15000 gives 0.4 × 15000 = 6000.
                callback.onDelayChosen(delayGroup.getCheckedRadioButtonId() == R.id.rb3 ? 3 : 10
                        , (int) ((trimWidget.getProgress() * 1.0f / trimWidget.getMax()) * callback.getMaxDuration()));
            }
        });
        trimWidget.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user update the labels; the initial state is set by the call
                // after the listener.
                if (fromUser) {
                    updateLabelVisibility(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        updateLabelVisibility(trimWidget.getProgress());
    }

    /**
     * Hides the left label at or below 8% of max and the right label at or above 92%, and sets
     * visibility only when it changes. With max 15, progress 0 or 1 hides the left label (≤ 1.2)
     * and 14 or 15 hides the right label (≥ 13.8).
     */
    public final void updateLabelVisibility(int progress) {
        int leftVisible = leftLabel.getVisibility();
        if (progress <= trimWidget.getMax() * 0.08) {// 8 %
            if (leftVisible != View.GONE) {
                leftLabel.setVisibility(View.GONE);
            }
        } else {
            if (leftVisible != View.VISIBLE) {
                leftLabel.setVisibility(View.VISIBLE);
            }
        }
        int rightVisible = rightLabel.getVisibility();
        if (progress >= trimWidget.getMax() * 0.92) {//92%
            if (rightVisible != View.GONE) {
                rightLabel.setVisibility(View.GONE);
            }
        } else {
            if (rightVisible != View.VISIBLE) {
                rightLabel.setVisibility(View.VISIBLE);
            }
        }
    }


    public interface Callback {
        void onDelayChosen(int which, int duration);

        int getMaxDuration();

        void onSure();
    }

    public Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public CameraViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vecamera_fragment_delay_layout, container, false);
        // Scoped to the activity, so the slow-motion flag is the one the activity set.
        viewModel = new ViewModelProvider(requireActivity()).get(CameraViewModel.class);
        final TextView tvTitle = findViewById(R.id.tvTitle);

        if (viewModel.slowMotionEnabled) {
            tvTitle.setText(R.string.vecamera_delay_slow_title);
        }
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the view model and callback when the fragment is destroyed.
        viewModel = null;
        callback = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        leftLabel = null;
        trimWidget = null;
    }
}
