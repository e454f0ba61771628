/*
 * Shows a tone-adjustment panel in which each radio button picks one image parameter, a shared
 * seek bar edits that parameter, and changes are forwarded to an IMediaFilter. ToneUIHelper holds
 * the selected menu and every parameter value, and binds the seek bar to whichever one is
 * selected. Drags are throttled through a Handler before reaching the filter, and the final value
 * is committed when the drag ends. Tapping an already-selected button twice within clickIntervalMs
 * resets that one parameter, while the diff button shows unedited output only while it is held
 * down.
 */
package com.dalrivio.camera.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalrivio.base.BaseFragment;
import com.dalrivio.camera.R;
import com.dalrivio.camera.helper.ToneUIHelper;
import com.dalrivio.camera.ui.ExtFilterSeekBar;
import com.dalrivio.camera.utils.IMediaFilter;
import com.dalrivio.camera.utils.IMediaParamImp;

/**
 * Function：色调
 */
public class FilterConfigFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Message code for throttled seek bar updates. It is a compile-time constant, which lets it
     * serve as a case label in the handler's switch.
     */
    public final int messageWhat = 301;
    //点击重复间隔时长（单位毫秒）
    public static int clickIntervalMs = 400;
    /**
     * Time of the last menu-button tap, compared against clickIntervalMs to detect a double tap on
     * the selected button.
     */
    public long lastClickTime = 0;
    /**
     * Set by applyValue and never cleared here. It gates both the reset button and the diff
     * button.
     */
    public boolean hasChanged = false;

    public TextView valueText;
    public IMediaFilter mediaFilter;
    public HorizontalScrollView scrollView;
    public ToneUIHelper toneHelper;
    public View resetButton;

    public RadioButton btnBrightness, btnContrast, btnSaturation, btnSharpen, btnTemperature, btnVignette, btnTint;
    public RadioButton btnHighlight, btnFade, btnExposure, btnShadow, btnGraininess, btnLightSensation;

    public ExtFilterSeekBar seekBar; //滑动

    /**
     * Selected-menu marker kept in toneHelper.menuStatue. The value reset serves as a neutral
     * state that no button matches. tone_separation, hsl and curve have no branch in onClick or
     * resetCurrentMenu.
     */
    public enum MenuStatue {
        reset, brightness, contrast, saturation, sharpen, temperature, tint, vignette, highlight, shadow,
        graininess, lightSensation, fade, exposure, tone_separation, hsl, curve
    }

    public static FilterConfigFragment newInstance() {
        // The bundle is empty; it is attached only so the fragment carries an arguments object.
        FilterConfigFragment run = new FilterConfigFragment();
        Bundle bundle = new Bundle();
        run.setArguments(bundle);
        return run;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vecamera_fragment_fiter_config_layout, container, false);
        // The helper must exist before initViews, because the listeners wired there dereference
        // toneHelper.
        toneHelper = new ToneUIHelper();

        scrollView = findViewById(R.id.parentScrollView);
        initViews();
        toneHelper.initDefaultValue(seekBar);
        // Posted so that brightness is selected after onCreateView returns and the seek bar has
        // been initialised with defaults.
        seekBar.post(() -> {
            toggleBrightness();
            btnBrightness.setChecked(true);
        });
        return rootView;
    }

    private void initViews() {
        valueText = findViewById(R.id.tv_progress);
        resetButton = findViewById(R.id.btnReset);
        seekBar = findViewById(R.id.sbar_range);
        // The listener's fields live only inside this anonymous object: lastProgress is the last
        // progress sent to the handler immediately.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private int lastProgress;
            private int labelRes = R.string.filter_config_brightness;
            private float lastValue = 0f;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are throttled. Programmatic progress changes made by the bind
                // calls are ignored here.
                if (fromUser) {
                    // Dropping any queued message first means at most one update is pending, so a
                    // run of small moves collapses into the last one.
                    handler.removeMessages(messageWhat);
                    Message message = handler.obtainMessage(messageWhat, progress, seekBar.getMax());
                    // Large jumps go out at once, while small ones wait 100 ms. For example, with
                    // lastProgress 40, progress 43 is delayed; a later 47 differs by 7, so it is
                    // sent immediately and becomes lastProgress.
                    if (Math.abs(lastProgress - progress) > 5) {
                        lastProgress = progress;
                        message.sendToTarget();
                    } else {
                        handler.sendMessageDelayed(message, 100);
                    }

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Marks the bar as moved by hand before the first value is pushed.
                FilterConfigFragment.this.seekBar.setChangedByHand(true);
                handler.removeMessages(messageWhat);
                // Normalises to 0..1. For example, progress 30 of max 100 gives 0.3, which
                // toneHelper maps onto the selected parameter and returns the label resource for.
                float startValue = 1.0f * seekBar.getProgress() / seekBar.getMax();
                labelRes = toneHelper.applyMenuValue(startValue);
                // Tells the filter which parameter is about to change and its starting value,
                // before any throttled updates arrive.
                mediaFilter.onParamChange(labelRes, startValue);
                valueText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Cancels any delayed update so a stale value cannot land after the committed one.
                handler.removeMessages(messageWhat);
                lastValue = 1.0f * seekBar.getProgress() / seekBar.getMax();
                labelRes = toneHelper.applyMenuValue(lastValue);
                // Commits the final value: syncParams copies helper state into the filter's
                // parameters, then onChange is called.
                applyFilterParams();
                valueText.setVisibility(View.INVISIBLE);

            }
        });
        btnBrightness = findViewById(R.id.btn_brightness);
        btnContrast = findViewById(R.id.btn_contrast);
        btnHighlight = findViewById(R.id.btn_hightlight);
        btnSaturation = findViewById(R.id.btn_saturation);
        btnSharpen = findViewById(R.id.btn_sharpen);
        btnTemperature = findViewById(R.id.btn_temperature);
        btnTint = findViewById(R.id.btn_tint);
        btnVignette = findViewById(R.id.btn_vignette);
        btnShadow = findViewById(R.id.btn_shadow);
        btnGraininess = findViewById(R.id.btn_graininess);
        btnLightSensation = findViewById(R.id.btn_light_sensation);
        btnFade = findViewById(R.id.btn_fade);
        btnExposure = findViewById(R.id.btn_exposure);
        // Consumes every event. While nothing has been edited it does nothing at all; otherwise
        // press shows the original and release or cancel restores the edits.
        findViewById(R.id.btnDiff).setOnTouchListener((v, event) -> {
            if (hasChanged) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showOriginal();
                    valueText.setVisibility(View.VISIBLE);
                    valueText.setText(getText(R.string.toning_diff_msg));
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    restoreEdited();
                    valueText.setVisibility(View.INVISIBLE);
                    return true;
                }
            }
            return true;
        });

        btnBrightness.setOnClickListener(this);
        btnContrast.setOnClickListener(this);
        btnSaturation.setOnClickListener(this);
        btnSharpen.setOnClickListener(this);
        btnTemperature.setOnClickListener(this);
        btnVignette.setOnClickListener(this);
        btnTint.setOnClickListener(this);
        btnHighlight.setOnClickListener(this);
        btnShadow.setOnClickListener(this);
        btnGraininess.setOnClickListener(this);
        btnLightSensation.setOnClickListener(this);
        btnFade.setOnClickListener(this);
        btnExposure.setOnClickListener(this);
        resetButton.setOnClickListener(this);
    }

    /**
     * 重新选中当前菜单，刷新滑杆显示
     */
    private void resetCurrentMenu() {
        if (toneHelper.menuStatue == MenuStatue.brightness) {
            toneHelper.menuStatue = MenuStatue.reset;
            onClick(btnBrightness);
            btnBrightness.setChecked(true);
        } else if (toneHelper.menuStatue == MenuStatue.contrast) {
            toneHelper.menuStatue = MenuStatue.reset;
            onClick(btnContrast);
            btnContrast.setChecked(true);
        } else if (toneHelper.menuStatue == MenuStatue.saturation) {
            toneHelper.menuStatue = MenuStatue.reset;
            onClick(btnSaturation);
            btnSaturation.setChecked(true);
        } else if (toneHelper.menuStatue == MenuStatue.sharpen) {
            toneHelper.menuStatue = MenuStatue.reset;
            onClick(btnSharpen);
            btnSharpen.setChecked(true);
        } else if (toneHelper.menuStatue == MenuStatue.temperature) {
            toneHelper.menuStatue = MenuStatue.reset;
            onClick(btnTemperature);
            btnTemperature.setChecked(true);
        } else if (toneHelper.menuStatue == MenuStatue.vignette) {
            toneHelper.menuStatue = MenuStatue.reset;
            onClick(btnVignette);
            btnVignette.setChecked(true);
        } else if (toneHelper.menuStatue == MenuStatue.tint) {
            toneHelper.menuStatue = MenuStatue.reset;
            onClick(btnTint);
            btnTint.setChecked(true);
        } else if (toneHelper.menuStatue == MenuStatue.highlight) {
            toneHelper.menuStatue = MenuStatue.reset;
            onClick(btnHighlight);
            btnHighlight.setChecked(true);
        } else if (toneHelper.menuStatue == MenuStatue.shadow) {
            toneHelper.menuStatue = MenuStatue.reset;
            onClick(btnShadow);
            btnShadow.setChecked(true);
        } else if (toneHelper.menuStatue == MenuStatue.graininess) {
            toneHelper.menuStatue = MenuStatue.reset;
            onClick(btnGraininess);
            btnGraininess.setChecked(true);
        } else if (toneHelper.menuStatue == MenuStatue.lightSensation) {
            toneHelper.menuStatue = MenuStatue.reset;
            onClick(btnLightSensation);
            btnLightSensation.setChecked(true);
        } else if (toneHelper.menuStatue == MenuStatue.fade) {
            toneHelper.menuStatue = MenuStatue.reset;
            onClick(btnFade);
            btnFade.setChecked(true);
        } else if (toneHelper.menuStatue == MenuStatue.exposure) {
            toneHelper.menuStatue = MenuStatue.reset;
            onClick(btnExposure);
            btnExposure.setChecked(true);
        }
    }

    /**
     * 亮度
     */
    public final void toggleBrightness() {
        if (toneHelper.menuStatue == MenuStatue.brightness) {

            if (Float.isNaN(toneHelper.brightness) || toneHelper.brightness == 0) {
                return;
            }

            if (System.currentTimeMillis() - lastClickTime >= clickIntervalMs) {
                lastClickTime = System.currentTimeMillis();
                return;
            } else {
                toneHelper.brightness = Float.NaN;
                // NaN appears to mark the parameter as unset; it is pushed to the filter the same
                // way a slider value would be.
                applyValue(Float.NaN);
                showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_brightness));
            }
        }

        // Selecting a new item also starts the double-tap window, so a quick second tap right
        // after switching resets a non-zero value.
        lastClickTime = System.currentTimeMillis();
        toneHelper.menuStatue = MenuStatue.brightness;
        toneHelper.bindBrightness(seekBar);
    }

    /**
     * Every live value change passes through here: helper state goes into the filter's parameters,
     * the edit flag is raised, then the filter receives the value.
     */
    public final void applyValue(float param) {
        syncParams();
        hasChanged = true;
        mediaFilter.onValueChange(param);
    }

    /**
     * 备份当前参数并重置，用于对比原始效果
     */
    public void showOriginal() {
        backupParams = mediaFilter.getMediaParam().copy();
        resetToneValues();
    }

    /**
     * 恢复到之前修改的参数
     */
    public void restoreEdited() {
        // With no backup, only the menu rebind and commit run.
        if (backupParams != null) {
            applyParams(backupParams);
        }
        // Rebinding must follow loadParams so the seek bar shows the restored value rather than
        // the reset one.
        resetCurrentMenu();
        applyFilterParams();
    }

    /**
     * Snapshot taken by showOriginal. It is overwritten on each press and not cleared after
     * restoring.
     */
    public IMediaParamImp backupParams = null;

    public final void resetToneValues() {
        // Clears the helper's values, rebinds the bar to the selected item, then pushes 0 through
        // applyValue.
        toneHelper.reset();
        resetCurrentMenu();
        applyValue(0);
    }


    /**
     * Unlike applyValue, this triggers the filter's onChange commit and does not touch hasChanged.
     */
    public final void applyFilterParams() {
        syncParams();
        mediaFilter.onChange();
    }

    /**
     * Hands the filter's parameter object to toneHelper.saveParams. It is skipped when the filter
     * returns null, but mediaFilter itself must already be set.
     */
    public final void syncParams() {
        IMediaParamImp param = mediaFilter.getMediaParam();
        if (param != null) {
            toneHelper.saveParams(param);
        }
    }

    /**
     * Needs to be called before the user interacts, since the listeners and applyValue call
     * mediaFilter without a null check.
     */
    public void setMediaFilter(IMediaFilter mediaFilter) {
        this.mediaFilter = mediaFilter;
    }

    /**
     * Loads a parameter object into the helper only. The filter is not told until syncParams or
     * applyFilterParams runs.
     */
    public final void applyParams(IMediaParamImp param) {
        toneHelper.loadParams(param);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Reset acts only after an edit and returns early, so the seek bar visibility and scroll
        // steps below are skipped for it.
        if (id == R.id.btnReset) {
            if (hasChanged) {
                resetToneValues();
            }
            return;
        }
        // Any menu button makes the seek bar visible, even when the branch below returns early.
        seekBar.setVisibility(View.VISIBLE);
        if (id == R.id.btn_brightness) {
            toggleBrightness();
        } else if (id == R.id.btn_contrast) {
            // Each branch from here on repeats the toggleBrightness pattern for its own helper
            // field and bind method.
            if (toneHelper.menuStatue == MenuStatue.contrast) {

                if (Float.isNaN(toneHelper.contrast) || toneHelper.contrast == 0) {
                    return;
                }

                if (System.currentTimeMillis() - lastClickTime >= clickIntervalMs) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                } else {
                    toneHelper.contrast = Float.NaN;
                    applyValue(Float.NaN);
                    showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_contrast));
                }
            }

            lastClickTime = System.currentTimeMillis();
            toneHelper.menuStatue = MenuStatue.contrast;
            toneHelper.bindContrast(seekBar);

        } else if (id == R.id.btn_saturation) {

            if (toneHelper.menuStatue == MenuStatue.saturation) {

                if (Float.isNaN(toneHelper.saturation) || toneHelper.saturation == 0) {
                    return;
                }

                if (System.currentTimeMillis() - lastClickTime >= clickIntervalMs) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                } else {
                    toneHelper.saturation = Float.NaN;
                    applyValue(Float.NaN);
                    showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_saturation));
                }
            }

            lastClickTime = System.currentTimeMillis();
            toneHelper.menuStatue = MenuStatue.saturation;
            toneHelper.bindSaturation(seekBar);

        } else if (id == R.id.btn_sharpen) {

            if (toneHelper.menuStatue == MenuStatue.sharpen) {

                if (Float.isNaN(toneHelper.sharpness) || toneHelper.sharpness == 0) {
                    return;
                }

                if (System.currentTimeMillis() - lastClickTime >= clickIntervalMs) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                } else {
                    toneHelper.sharpness = Float.NaN;
                    applyValue(Float.NaN);
                    showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_sharpness));
                }
            }

            lastClickTime = System.currentTimeMillis();
            toneHelper.menuStatue = MenuStatue.sharpen;
            toneHelper.bindSharpness(seekBar);

        } else if (id == R.id.btn_temperature) {

            if (toneHelper.menuStatue == MenuStatue.temperature) {

                if (Float.isNaN(toneHelper.temperature) || toneHelper.temperature == 0) {
                    return;
                }

                if (System.currentTimeMillis() - lastClickTime >= clickIntervalMs) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                } else {
                    toneHelper.temperature = Float.NaN;
                    applyValue(Float.NaN);
                    showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_temperature));
                }
            }

            lastClickTime = System.currentTimeMillis();
            toneHelper.menuStatue = MenuStatue.temperature;
            toneHelper.bindTemperature(seekBar);

        } else if (id == R.id.btn_vignette) {
            if (toneHelper.menuStatue == MenuStatue.vignette) {

                if (Float.isNaN(toneHelper.vignette) || toneHelper.vignette == 0) {
                    return;
                }

                if (System.currentTimeMillis() - lastClickTime >= clickIntervalMs) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                } else {
                    // The vignette reset also clears toneHelper.vignetteId to -1 alongside the
                    // value.
                    toneHelper.vignetteId = -1;
                    toneHelper.vignette = Float.NaN;
                    applyValue(Float.NaN);
                    showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_vignette));
                }
            }

            lastClickTime = System.currentTimeMillis();
            toneHelper.menuStatue = MenuStatue.vignette;
            toneHelper.bindVignette(seekBar);

        } else if (id == R.id.btn_shadow) {
            if (toneHelper.menuStatue == MenuStatue.shadow) {

                if (Float.isNaN(toneHelper.shadows) || toneHelper.shadows == 0) {
                    return;
                }

                if (System.currentTimeMillis() - lastClickTime >= clickIntervalMs) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                } else {
                    toneHelper.shadows = Float.NaN;
                    applyValue(Float.NaN);
                    // The toast uses text_style_shadow as its label, unlike the filter_config
                    // labels of the other branches.
                    showToast(getString(R.string.toning_reset) + getString(R.string.text_style_shadow));
                }
            }

            lastClickTime = System.currentTimeMillis();
            toneHelper.menuStatue = MenuStatue.shadow;
            toneHelper.bindShadows(seekBar);

        } else if (id == R.id.btn_hightlight) {
            if (toneHelper.menuStatue == MenuStatue.highlight) {

                if (Float.isNaN(toneHelper.highlights) || toneHelper.highlights == 0) {
                    return;
                }

                if (System.currentTimeMillis() - lastClickTime >= clickIntervalMs) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                } else {
                    toneHelper.highlights = Float.NaN;
                    applyValue(Float.NaN);
                    showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_highlight));
                }
            }

            lastClickTime = System.currentTimeMillis();
            toneHelper.menuStatue = MenuStatue.highlight;
            toneHelper.bindHighlights(seekBar);

        } else if (id == R.id.btn_graininess) {
            if (toneHelper.menuStatue == MenuStatue.graininess) {

                if (Float.isNaN(toneHelper.graininess) || toneHelper.graininess == 0) {
                    return;
                }

                if (System.currentTimeMillis() - lastClickTime >= clickIntervalMs) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                } else {
                    toneHelper.graininess = Float.NaN;
                    applyValue(Float.NaN);
                    showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_graininess));
                }
            }

            lastClickTime = System.currentTimeMillis();
            toneHelper.menuStatue = MenuStatue.graininess;
            toneHelper.bindGraininess(seekBar);

        } else if (id == R.id.btn_light_sensation) {
            if (toneHelper.menuStatue == MenuStatue.lightSensation) {

                if (Float.isNaN(toneHelper.lightSensation) || toneHelper.lightSensation == 0) {
                    return;
                }

                if (System.currentTimeMillis() - lastClickTime >= clickIntervalMs) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                } else {
                    toneHelper.lightSensation = Float.NaN;
                    applyValue(Float.NaN);
                    showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_light_sensation));
                }
            }

            lastClickTime = System.currentTimeMillis();
            toneHelper.menuStatue = MenuStatue.lightSensation;
            toneHelper.bindLightSensation(seekBar);

        } else if (id == R.id.btn_fade) {
            if (toneHelper.menuStatue == MenuStatue.fade) {

                if (Float.isNaN(toneHelper.fade) || toneHelper.fade == 0) {
                    return;
                }

                if (System.currentTimeMillis() - lastClickTime >= clickIntervalMs) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                } else {
                    toneHelper.fade = Float.NaN;
                    applyValue(Float.NaN);
                    showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_fade));
                }
            }

            lastClickTime = System.currentTimeMillis();
            toneHelper.menuStatue = MenuStatue.fade;
            toneHelper.bindFade(seekBar);

        } else if (id == R.id.btn_tint) {
            if (toneHelper.menuStatue == MenuStatue.tint) {

                if (Float.isNaN(toneHelper.tint) || toneHelper.tint == 0) {
                    return;
                }

                if (System.currentTimeMillis() - lastClickTime >= clickIntervalMs) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                } else {
                    toneHelper.tint = Float.NaN;
                    applyValue(Float.NaN);
                    showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_tint));
                }
            }

            lastClickTime = System.currentTimeMillis();
            toneHelper.menuStatue = MenuStatue.tint;
            toneHelper.bindTint(seekBar);

        } else if (id == R.id.btn_exposure) {
            if (toneHelper.menuStatue == MenuStatue.exposure) {

                if (Float.isNaN(toneHelper.exposure) || toneHelper.exposure == 0) {
                    return;
                }

                if (System.currentTimeMillis() - lastClickTime >= clickIntervalMs) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                } else {
                    toneHelper.exposure = Float.NaN;
                    applyValue(Float.NaN);
                    showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_exposure));
                }
            }

            lastClickTime = System.currentTimeMillis();
            toneHelper.menuStatue = MenuStatue.exposure;
            toneHelper.bindExposure(seekBar);

        }

        // Reached only when the branch did not return, meaning a new item was selected or a
        // double-tap reset ran. The tapped button is then scrolled toward the centre.
        toneHelper.scrollToCenter(v, scrollView);

    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment. It delivers the throttled drag updates queued in onProgressChanged.
     */
    public Handler handler = new Handler() {

        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case messageWhat:

                    //执行数据
                    float value = 1.0f * msg.arg1 / msg.arg2;
                    int labelRes = toneHelper.applyMenuValue(value);
                    applyValue(value);
                    // Shows the parameter's label followed by the helper's current value while
                    // dragging.
                    valueText.setText(getText(labelRes) + " " + toneHelper.getCurrentValue());

                    break;

            }

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping references here means any later callback that reaches them would fail.
        mediaFilter = null;
        if (handler != null) {
            // Removes queued delayed updates so none run after toneHelper has been nulled.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        toneHelper = null;
    }

}
