/*
 * Settings panel for recording: a bitrate seek bar, recording size, maximum duration, aspect
 * ratio, slow-motion frame rate and two switches. onCreateView loads stored values from
 * AppConfiguration, and saveRecorderConfig writes them back. applyChanges compares the current
 * values with the snapshot in lastBitrate, lastSizeIndex and lastFps, then tells the Callback
 * whether the camera must be reopened. In slow-motion mode, updateOptions shows only the frame
 * rates and sizes that the SlowMotionBean list offers for the current camera facing.
 * onSizeSelected and onFpsSelected re-check the other group when the chosen pair is not offered.
 * The activity-scoped CameraViewModel carries clip index, frame rate, preview size and switch
 * states to other screens.
 */
package com.dalrivio.camera.fragment;

import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.recorder.api.SlowMotionBean;
import com.dalrivio.base.BaseFragment;
import com.dalrivio.camera.R;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.camera.ui.AppConfiguration;
import com.dalrivio.camera.ui.ExtSeekBar;
import com.dalrivio.camera.viewmodel.CameraViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:相机参数设置界面
 */


public class CameraSettingFragment extends BaseFragment {
    public TextView progressText;
    /**
     * Maximum seek bar progress. Because progress is offset by minBitrate, full progress reads
     * 4000 + 1000 = 5000, the same as maxBitrate.
     */
    public int fullProgress = 4000;
    public Callback callback;
    /**
     * Snapshot taken at the last apply or show. applyChanges diffs against it to decide whether to
     * restart, then refreshes it.
     */
    public int lastBitrate;
    public int lastSizeIndex;
    public int lastFps;
    public RadioGroup proportionGroup, sizeGroup, fpsGroup;
    public Switch recordSwitch;
    public Switch lineSwitch;
    public RadioGroup durationGroup;
    public ExtSeekBar seekBar;
    public CameraViewModel viewModel;

    /**
     * The seek bar stores bitrate minus this value, so progress 0 means 1000 and progress 2500
     * means 3500.
     */
    public final int minBitrate = 1000;
    public final int maxBitrate = 5000;

    /**
     * Persists size, duration and bitrate first, then maps the clicked ratio button to a clip
     * index; any button not listed maps to 0. Afterwards the size and bitrate snapshot is reset to
     * the current values, so size or bitrate edits made before a ratio click are not reported as a
     * restart by the next applyChanges.
     */
    public View.OnClickListener ratioClickListener = v -> {
        int id = v.getId();
        int lastRecorderSize = saveRecorderConfig();
        if (id == R.id.rb916) {
            viewModel.getClipIndex().setValue(4);
        } else if (id == R.id.rb169) {
            viewModel.getClipIndex().setValue(5);
        } else if (id == R.id.rb11) {
            viewModel.getClipIndex().setValue(1);
        } else if (id == R.id.rb34) {
            viewModel.getClipIndex().setValue(2);
        } else if (id == R.id.rb43) {
            viewModel.getClipIndex().setValue(3);
        } else {
            viewModel.getClipIndex().setValue(0);
        }
        lastBitrate = getBitrateValue();
        lastSizeIndex = lastRecorderSize;
    };

    /**
     * Runs whenever the audio-enabled LiveData emits, so the slow-motion options are rebuilt on
     * each change.
     */
    public Observer<Boolean> refreshObserver = b -> updateOptions();

    private void updateOptions() {
        // In normal mode nothing here runs, and the proportion, fps and size rows keep the
        // visibility set by the layout and onViewCreated.
        if (!viewModel.slowMotionEnabled) return;
        List<SlowMotionBean> list = viewModel.getSlowMotionList(requireContext());
        findViewById(R.id.proportionLayout).setVisibility(View.GONE);
        List<Integer> fpsList = filterFpsByFront(list, RecorderCore.isFaceFront());
        findViewById(R.id.rbFps_120).setVisibility(fpsList.contains(120) ? View.VISIBLE : View.GONE);
        findViewById(R.id.rbFps_240).setVisibility(fpsList.contains(240) ? View.VISIBLE : View.GONE);
        findViewById(R.id.rbFps_480).setVisibility(fpsList.contains(480) ? View.VISIBLE : View.GONE);
        findViewById(R.id.rbFps_960).setVisibility(fpsList.contains(960) ? View.VISIBLE : View.GONE);
        // The fps row appears only when at least two rates are offered, because a single rate
        // leaves nothing to choose.
        findViewById(R.id.fpsLayout).setVisibility(fpsList.size() > 1 ? View.VISIBLE : View.GONE);

        // The frame rate in the view model becomes the baseline, so applyChanges reports a restart
        // only if the user picks a different rate.
        lastFps = viewModel.frameRate;
        // The check is deferred by 50 ms. A frame rate outside the four buttons, such as 30,
        // leaves the group's current selection unchanged.
        fpsGroup.postDelayed(() -> {
            if (viewModel.frameRate == 960) {
                fpsGroup.check(R.id.rbFps_960);
            } else if (viewModel.frameRate == 240) {
                fpsGroup.check(R.id.rbFps_240);
            } else if (viewModel.frameRate == 480) {
                fpsGroup.check(R.id.rbFps_480);
            } else if (viewModel.frameRate == 120) {
                fpsGroup.check(R.id.rbFps_120);
            }
        }, 50);

        // Sizes are matched here by getHeight alone, while the fps filters and findPreviewSize
        // compare the shorter side of the preview size.
        List<Size> sizeList = filterPreviewSizes(list, RecorderCore.isFaceFront());
        findViewById(R.id.sizeLayout).setVisibility(sizeList.size() > 1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.rbSize_0).setVisibility(hasHeight(sizeList, 360) ? View.VISIBLE : View.GONE);
        findViewById(R.id.rbSize_1).setVisibility(hasHeight(sizeList, 480) ? View.VISIBLE : View.GONE);
        findViewById(R.id.rbSize_2).setVisibility(hasHeight(sizeList, 720) ? View.VISIBLE : View.GONE);
        findViewById(R.id.rbSize_3).setVisibility(hasHeight(sizeList, 1080) ? View.VISIBLE : View.GONE);
        // The click listeners are reattached on every call and replace those from earlier calls;
        // each one passes the value shown on its button.
        findViewById(R.id.rbFps_120).setOnClickListener(v -> onFpsSelected(120));
        findViewById(R.id.rbFps_240).setOnClickListener(v -> onFpsSelected(240));
        findViewById(R.id.rbFps_480).setOnClickListener(v -> onFpsSelected(480));
        findViewById(R.id.rbFps_960).setOnClickListener(v -> onFpsSelected(960));
        findViewById(R.id.rbSize_0).setOnClickListener(v -> onSizeSelected(360));
        findViewById(R.id.rbSize_1).setOnClickListener(v -> onSizeSelected(480));
        findViewById(R.id.rbSize_2).setOnClickListener(v -> onSizeSelected(720));
        findViewById(R.id.rbSize_3).setOnClickListener(v -> onSizeSelected(1080));
    }

    public static CameraSettingFragment newInstance() {
        Bundle args = new Bundle();
        CameraSettingFragment fragment = new CameraSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void applyChanges() {
        // Config is saved even when no callback is set. Only the restart decision and the snapshot
        // update depend on the callback.
        int size = saveRecorderConfig();
        if (callback != null) {
            final int bitrate = getBitrateValue();
            final int fps = getFpsValue();
            if (viewModel.slowMotionEnabled) {
                // Falls back to 720 when no size button is checked.
                int sizeMin = 720;
                final int id1 = sizeGroup.getCheckedRadioButtonId();
                if (id1 == R.id.rbSize_0) {
                    sizeMin = 360;
                } else if (id1 == R.id.rbSize_1) {
                    sizeMin = 480;
                } else if (id1 == R.id.rbSize_2) {
                    sizeMin = 720;
                } else if (id1 == R.id.rbSize_3) {
                    sizeMin = 1080;
                }

                // Reads the list from RecorderCore directly, whereas the filters elsewhere use the
                // view model's copy.
                final List<SlowMotionBean> list = RecorderCore.getSlowMotionList(requireContext());
                viewModel.frameRate = fps;
                // The preview size comes back with width and height swapped; see findPreviewSize.
                viewModel.previewSize = findPreviewSize(list, RecorderCore.isFaceFront(), fps, sizeMin);
            }

            // Restart when the size index changes, the frame rate changes, or the bitrate moves by
            // more than 200. For example, 2500 to 2650 does not restart, but 2500 to 2800 does.
            final boolean restart = (lastSizeIndex != size ||
                    Math.abs(lastBitrate - bitrate) > 200 ||
                    lastFps != fps);
            callback.onSure(restart);
            // The snapshot is updated only after onSure, so the callback always sees the decision
            // for the old baseline.
            lastSizeIndex = size;
            lastBitrate = bitrate;
            lastFps = fps;
        }
    }

    /**
     * Here min is the shorter side of the preview. If the checked rate is not offered at that
     * size, the group is switched 50 ms later to the first offered rate and a mismatch toast is
     * shown. fpsButtonId reads element 0, so this path expects at least one matching bean.
     * Example: 960 is checked and 1080 is picked, but only 240 is offered at 1080, so rbFps_240
     * gets checked.
     */
    public final void onSizeSelected(int min) {
        List<SlowMotionBean> slowMotionList = viewModel.getSlowMotionList(requireContext());
        List<Integer> fpsList = filterFpsBySize(slowMotionList, RecorderCore.isFaceFront(), min);
        final int id1 = fpsGroup.getCheckedRadioButtonId();
        if (id1 == R.id.rbFps_120
                && !fpsList.contains(120)) {
            fpsGroup.postDelayed(() -> fpsGroup.check(fpsButtonId(fpsList)), 50);
            showToast(getString(R.string.vecamera_device_slow_motion_param_mis_match));
        } else if (id1 == R.id.rbFps_240
                && !fpsList.contains(240)) {
            fpsGroup.postDelayed(() -> fpsGroup.check(fpsButtonId(fpsList)), 50);
            showToast(getString(R.string.vecamera_device_slow_motion_param_mis_match));
        } else if (id1 == R.id.rbFps_480
                && !fpsList.contains(480)) {
            fpsGroup.postDelayed(() -> fpsGroup.check(fpsButtonId(fpsList)), 50);
            showToast(getString(R.string.vecamera_device_slow_motion_param_mis_match));
        } else if (id1 == R.id.rbFps_960
                && !fpsList.contains(960)) {
            fpsGroup.postDelayed(() -> fpsGroup.check(fpsButtonId(fpsList)), 50);
            showToast(getString(R.string.vecamera_device_slow_motion_param_mis_match));
        }
    }

    /**
     * Mirror of onSizeSelected. If the checked size's shorter side is not offered at this rate,
     * the size group is moved to the first offered size and a toast is shown.
     */
    public final void onFpsSelected(int fps) {
        List<SlowMotionBean> slowMotionList = viewModel.getSlowMotionList(requireContext());
        List<Integer> sizeList = filterSizesByFps(slowMotionList, RecorderCore.isFaceFront(), fps);
        final int id1 = sizeGroup.getCheckedRadioButtonId();
        if (id1 == R.id.rbSize_0
                && !sizeList.contains(360)) {
            sizeGroup.postDelayed(() -> sizeGroup.check(sizeButtonId(sizeList)), 50);
            showToast(getString(R.string.vecamera_device_slow_motion_param_mis_match));
        } else if (id1 == R.id.rbSize_1
                && !sizeList.contains(480)) {
            sizeGroup.postDelayed(() -> sizeGroup.check(sizeButtonId(sizeList)), 50);
            showToast(getString(R.string.vecamera_device_slow_motion_param_mis_match));
        } else if (id1 == R.id.rbSize_2
                && !sizeList.contains(720)) {
            sizeGroup.postDelayed(() -> sizeGroup.check(sizeButtonId(sizeList)), 50);
            showToast(getString(R.string.vecamera_device_slow_motion_param_mis_match));
        } else if (id1 == R.id.rbSize_3
                && !sizeList.contains(1080)) {
            sizeGroup.postDelayed(() -> sizeGroup.check(sizeButtonId(sizeList)), 50);
            showToast(getString(R.string.vecamera_device_slow_motion_param_mis_match));
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Distinct preview sizes for the given facing, in first-seen order. Duplicates are detected
     * with Size.equals.
     */
    public final List<Size> filterPreviewSizes(List<SlowMotionBean> list, boolean isFront) {
        List<Size> sizeList = new ArrayList<>();
        for (SlowMotionBean slowMotionBean : list) {
            if (slowMotionBean.isFront() == isFront && !sizeList.contains(slowMotionBean.getPreviewSize())) {
                sizeList.add(slowMotionBean.getPreviewSize());
            }
        }
        return sizeList;
    }

    /**
     * Rates of every bean with this facing whose shorter side equals size. Duplicates are kept,
     * and the first entry decides fpsButtonId's choice.
     */
    public final List<Integer> filterFpsBySize(List<SlowMotionBean> list, boolean isFront, int size) {
        List<Integer> fpsList = new ArrayList<>();
        for (SlowMotionBean slowMotionBean : list) {
            if (slowMotionBean.isFront() == isFront
                    && Math.min(slowMotionBean.getPreviewSize().getWidth(), slowMotionBean.getPreviewSize().getHeight()) == size) {
                fpsList.add(slowMotionBean.getFps());
            }
        }
        return fpsList;
    }

    /**
     * Shorter sides of every bean with this facing at this rate, duplicates kept. For example, a
     * 1920x1080 bean adds 1080.
     */
    public final List<Integer> filterSizesByFps(List<SlowMotionBean> list, boolean isFront, int fps) {
        List<Integer> sizeList = new ArrayList<>();
        for (SlowMotionBean slowMotionBean : list) {
            if (slowMotionBean.isFront() == isFront && slowMotionBean.getFps() == fps) {
                sizeList.add(Math.min(slowMotionBean.getPreviewSize().getWidth(), slowMotionBean.getPreviewSize().getHeight()));
            }
        }
        return sizeList;
    }

    /**
     * Distinct rates for the facing, in first-seen order. updateOptions uses them to decide which
     * fps buttons are visible.
     */
    public final List<Integer> filterFpsByFront(List<SlowMotionBean> list, boolean isFront) {
        List<Integer> fpsList = new ArrayList<>();
        for (SlowMotionBean slowMotionBean : list) {
            if (slowMotionBean.isFront() == isFront
                    && !fpsList.contains(slowMotionBean.getFps()))
                fpsList.add(slowMotionBean.getFps());
        }
        return fpsList;
    }

    /**
     * Tests getHeight only. Size(1920,1080) matches 1080, but Size(1080,1920) does not.
     */
    public final boolean hasHeight(List<Size> sizeList, int height) {
        for (int i = 0, size = sizeList.size(); i < size; i++) {
            if (sizeList.get(i).getHeight() == height)
                return true;
        }
        return false;
    }

    /**
     * Progress plus 1000, capped at maxBitrate. For example, progress 4000 returns 5000.
     */
    public final int getBitrateValue() {
        return Math.min(maxBitrate, seekBar.getProgress() + minBitrate);
    }

    /**
     * Returns 30 when none of the four slow-motion buttons is checked, which is the state in
     * normal mode.
     */
    public final int getFpsValue() {
        int fps = 30;
        final int id = fpsGroup.getCheckedRadioButtonId();
        if (id == R.id.rbFps_120)
            fps = 120;
        else if (id == R.id.rbFps_240)
            fps = 240;
        else if (id == R.id.rbFps_480)
            fps = 480;
        else if (id == R.id.rbFps_960)
            fps = 960;
        return fps;
    }

    /**
     * Returns the first bean matching facing, rate and shorter side, with width and height
     * swapped, so a 1920x1080 bean gives Size(1080,1920). If none matches, it uses the first bean
     * of the whole list whatever its facing or rate, so the list must not be empty.
     */
    public final Size findPreviewSize(List<SlowMotionBean> list, boolean isFront, int fps, int sizeMin) {
        for (SlowMotionBean bean : list) {
            if (bean.isFront() == isFront && bean.getFps() == fps &&
                    Math.min(bean.getPreviewSize().getWidth(), bean.getPreviewSize().getHeight()) == sizeMin)
                return new Size(bean.getPreviewSize().getHeight(),
                        bean.getPreviewSize().getWidth());
        }
        SlowMotionBean bean = list.get(0);
        return new Size(bean.getPreviewSize().getHeight(), bean.getPreviewSize().getWidth());
    }

    /**
     * Only the first listed rate is used. A value outside 120, 240, 480 and 960 falls back to the
     * 120 button.
     */
    public final int fpsButtonId(List<Integer> integers) {
        final int fps = integers.get(0);
        if (fps == 120) {
            return R.id.rbFps_120;
        } else if (fps == 240) {
            return R.id.rbFps_240;
        } else if (fps == 480) {
            return R.id.rbFps_480;
        } else if (fps == 960) {
            return R.id.rbFps_960;
        }
        return R.id.rbFps_120;
    }

    /**
     * Only the first listed size is used. Any other value falls back to the 720 button.
     */
    public final int sizeButtonId(List<Integer> integers) {
        final int size = integers.get(0);
        if (size == 360) {
            return R.id.rbSize_0;
        } else if (size == 480) {
            return R.id.rbSize_1;
        } else if (size == 720) {
            return R.id.rbSize_2;
        } else if (size == 1080) {
            return R.id.rbSize_3;
        }
        return R.id.rbSize_2;
    }

    /**
     * Picking a size presets the bitrate: progress 0, 1500, 2500 or fullProgress shows 1000K,
     * 2500K, 3500K or 5000K. The listener is attached only in onResume, so the check done in
     * onCreateView does not overwrite the stored bitrate.
     */
    public RadioGroup.OnCheckedChangeListener sizeCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.rbSize_0) {
                seekBar.setProgress(0);
            } else if (checkedId == R.id.rbSize_1) {
                seekBar.setProgress(1500);
            } else if (checkedId == R.id.rbSize_2) {
                seekBar.setProgress(2500);
            } else if (checkedId == R.id.rbSize_3) {
                seekBar.setProgress(fullProgress);
            }
            // Adds a K suffix, unlike the drag listener, which shows the bare number.
            progressText.setText(
                    (seekBar.getProgress() + 1000) + "K"
            );
        }
    };

    /**
     * Maps the size button to index 0 to 3 (0 when none is checked) and the duration button to 0
     * to 2 (1 when none is checked). It stores both with the bitrate and returns the size index
     * for restart comparison.
     */
    public final int saveRecorderConfig() {
        final int bitrate = getBitrateValue();

        int opsIndex = 0;
        final int id = sizeGroup.getCheckedRadioButtonId();
        if (id == R.id.rbSize_0) {
            opsIndex = 0;
        } else if (id == R.id.rbSize_1) {
            opsIndex = 1;
        } else if (id == R.id.rbSize_2) {
            opsIndex = 2;
        } else if (id == R.id.rbSize_3) {
            opsIndex = 3;
        }
        int timeIndex = 1;
        final int timeId = durationGroup.getCheckedRadioButtonId();
        if (timeId == R.id.rb15) {
            timeIndex = 0;
        } else if (timeId == R.id.rb60) {
            timeIndex = 1;
        } else if (timeId == R.id.rb180) {
            timeIndex = 2;
        }

        AppConfiguration.setRecorderConfig(bitrate, opsIndex, timeIndex);
        return opsIndex;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vecamera_fragment_setting_layout, container, false);

        proportionGroup = (RadioGroup) findViewById(R.id.recordProportionRG);
        recordSwitch = (Switch) findViewById(R.id.swBtnRecord);
        lineSwitch = (Switch) findViewById(R.id.sw9Line);
        viewModel = new ViewModelProvider(requireActivity()).get(CameraViewModel.class);
        // The audio-enabled LiveData drives refreshObserver, so the slow-motion options follow its
        // emissions.
        viewModel.getAudioEnabled().observe(getViewLifecycleOwner(), refreshObserver);
        // Tapping the content area or the ivGone view commits the settings through applyChanges.
        findViewById(R.id.content).setOnClickListener(v -> {
            applyChanges();
        });
        findViewById(R.id.ivGone).setOnClickListener(v -> {
            applyChanges();
        });
        progressText = (TextView) findViewById(R.id.tvProgress);
        durationGroup = (RadioGroup) findViewById(R.id.rgDuration);
        // Stored mode 2 selects 180, 1 selects 60, and anything else selects 15. This is the
        // inverse of the duration mapping in saveRecorderConfig.
        final int duration = AppConfiguration.getMaxDurationMode();
        if (duration == 2)
            durationGroup.check(R.id.rb180);
        else if (duration == 1)
            durationGroup.check(R.id.rb60);
        else
            durationGroup.check(R.id.rb15);
        seekBar = (ExtSeekBar) findViewById(R.id.sbBitrateBar);
        seekBar.setProgressDrawableMargin(0);
        seekBar.setShowPrompt(false);
        seekBar.setMinValue(minBitrate);
        seekBar.setMax(fullProgress);
        seekBar.setBGColor(ContextCompat.getColor(requireContext(), R.color.vecamera_line_bg_color2));
        seekBar.setProgressColor(ContextCompat.getColor(requireContext(), com.dalrivio.common.R.color.black));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the label. Programmatic changes from sizeCheckedListener
                // set their own text.
                if (fromUser)
                    progressText.setText("" + (progress + minBitrate));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        final int bitrate = AppConfiguration.getBitrate();
        lastBitrate = bitrate;
        // The stored bitrate is converted back to seek bar progress, for example 3500 becomes
        // 2500.
        seekBar.setProgress(bitrate - minBitrate);
        progressText.setText(lastBitrate + "");
        sizeGroup = (RadioGroup) findViewById(R.id.recordSizeRG);
        final int recorderSize = AppConfiguration.getRecorderSize();
        lastSizeIndex = recorderSize;
        // Any stored index other than 0, 1 or 2 selects the 1080 button.
        if (recorderSize == 0) {
            sizeGroup.check(R.id.rbSize_0);
        } else if (recorderSize == 1) {
            sizeGroup.check(R.id.rbSize_1);
        } else if (recorderSize == 2) {
            sizeGroup.check(R.id.rbSize_2);
        } else {
            sizeGroup.check(R.id.rbSize_3);
        }
        // No fps button is checked here; updateOptions selects one from the view model's frame
        // rate.
        fpsGroup = (RadioGroup) findViewById(R.id.recordFpsRG);

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On show, the observer is re-registered, the restart baseline is reloaded from the view
        // model and stored config, and the options are rebuilt. On hide, every audio-enabled
        // observer tied to this view owner is removed.
        if (!hidden) {
            viewModel.getAudioEnabled().observe(getViewLifecycleOwner(), refreshObserver);
            lastFps = viewModel.frameRate;
            lastSizeIndex = AppConfiguration.getRecorderSize();
            lastBitrate = AppConfiguration.getBitrate();

            updateOptions();
        } else if (viewModel != null) {
            viewModel.getAudioEnabled().removeObservers(getViewLifecycleOwner());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attached here rather than in onCreateView so the initial size check does not reset the
        // bitrate preset.
        sizeGroup.setOnCheckedChangeListener(sizeCheckedListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When an exposure template is set, the proportion and duration rows are hidden.
        AETemplateInfo info = viewModel.getExposure().getValue();
        findViewById(R.id.proportionLayout).setVisibility(info != null ? View.GONE : View.VISIBLE);
        findViewById(R.id.durationLayout).setVisibility(info != null ? View.GONE : View.VISIBLE);
        // Each switch stores its state and posts it to the view model. The view model observers
        // below push values back into the switches, which keeps them in step with changes from
        // elsewhere.
        lineSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AppConfiguration.setRecorderLine(isChecked);
            viewModel.getBeautyEnabled().postValue(isChecked);
        });
        recordSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AppConfiguration.setVolumeUp(isChecked);
            viewModel.getFilterEnabled().postValue(isChecked);
        });
        viewModel.getBeautyEnabled().observe(getViewLifecycleOwner(), b -> {
            lineSwitch.setChecked(b);
        });
        viewModel.getFilterEnabled().observe(getViewLifecycleOwner(), b -> {
            recordSwitch.setChecked(b);
        });
        // Posted so the check runs after the view is attached. An unknown clip index selects the
        // full-screen button.
        proportionGroup.post(() -> {
            int clipIndex = viewModel.getClipIndex().getValue();
            if (clipIndex == 4) {
                proportionGroup.check(R.id.rb916);
            } else if (clipIndex == 5) {
                proportionGroup.check(R.id.rb169);
            } else if (clipIndex == 1) {
                proportionGroup.check(R.id.rb11);
            } else if (clipIndex == 2) {
                proportionGroup.check(R.id.rb34);
            } else if (clipIndex == 3) {
                proportionGroup.check(R.id.rb43);
            } else {
                proportionGroup.check(R.id.rbFull);
            }
        });

        findViewById(R.id.rb916).setOnClickListener(ratioClickListener);
        findViewById(R.id.rb169).setOnClickListener(ratioClickListener);
        findViewById(R.id.rb11).setOnClickListener(ratioClickListener);
        findViewById(R.id.rb34).setOnClickListener(ratioClickListener);
        findViewById(R.id.rb43).setOnClickListener(ratioClickListener);
        findViewById(R.id.rbFull).setOnClickListener(ratioClickListener);

        // Runs last, once the groups and view model are set up, so slow-motion options reflect the
        // current facing on first display.
        updateOptions();
    }

    public interface Callback {
        /**
         * 参数修改完成
         *
         * @param restartCamera true-需要重新打开摄像头,false-参数修改后没有变化
         */
        void onSure(boolean restartCamera);
    }

}
