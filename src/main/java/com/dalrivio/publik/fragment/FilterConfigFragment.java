/*
 * Drives a tone-adjustment panel where thirteen radio buttons pick which tone item one seek bar
 * edits. The bar position goes into an IMediaFilter as the ratio progress/max. ToneUIHelper holds
 * the per-item values, the selected menu and the bar setup. A main-looper Handler throttles drag
 * updates before they reach the filter. Values come from the undo handler or the filter in onStart
 * and are handed back through syncParamFromFilter and commitParam after changes. A hold-to-compare
 * button zeroes the tone while pressed, and reset and cancel go through confirm dialogs before
 * clearing values or restoring originalParam.
 */
package com.dalrivio.publik.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.camera.fragment.FilterConfigFragment.MenuStatue;
import com.dalrivio.publik.R;
import com.pelvovik.ui.ExtFilterSeekBar;
import com.dalrivio.publik.undo.handler.EditUndoHandler;
import com.dalrivio.publik.utils.IMediaFilter;
import com.pelvovik.utils.IMediaParamImp;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.helper.ToneUIHelper;
import com.dalrivio.publik.utils.Utils;

/**
 * 调色参数调节
 */
public class FilterConfigFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Window for the repeat-click reset: a second click on the already selected item within this
     * many milliseconds of the previous click clears that item. It is static, so changing it
     * affects every instance.
     */
    public static int resetIntervalMs = 400;
    /**
     * Message code for queued seek bar updates; arg1 carries the progress and arg2 the bar's max.
     */
    public final int progressMessage = 301;
    /**
     * Bound to the main looper, so queued updates touch the filter and the views on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case progressMessage:
                    // Ratio of progress to max; for example progress 30 on a max of 120 gives
                    // 0.25. arg2 is the bar's max and must be nonzero.
                    float value = 1f * msg.arg1 / msg.arg2;
                    // applyMenuValue hands back the string resource used as the current item's
                    // label, which is shown with the helper's progress text.
                    int textIndex = toneHelper.applyMenuValue(value);
                    applyToneValue(value);
                    progressText.setText(FilterConfigFragment.this.getText(textIndex) + " " + toneHelper.getCurrentProgress());
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Per-item tone values, with NaN meaning unset, plus the selected menu and the bar setup for
     * each item. It is created in onCreateView before initViews, which already calls into it.
     */
    public ToneUIHelper toneHelper;
    public ExtFilterSeekBar seekBar;
    public TextView progressText;
    public RadioGroup radioGroup;
    public RadioButton tintButton;
    public RadioButton exposureButton;
    public RadioButton brightnessButton;
    public RadioButton contrastButton;
    public RadioButton saturationButton;
    public RadioButton sharpenButton;
    public RadioButton temperatureButton;
    public RadioButton vignetteButton;
    public RadioButton shadowButton;
    public RadioButton highlightButton;
    public RadioButton graininessButton;
    public RadioButton lightSensationButton;
    public RadioButton fadeButton;
    public LinearLayout bottomMenuLayout;
    public View resetButton;
    /**
     * Params captured when the compare button is pressed and loaded back into the helper on
     * release.
     */
    public IMediaParamImp previewParam = null;
    public IMediaFilter filter;
    /**
     * Params restored into the helper when the user confirms cancelling all changes.
     */
    public IMediaParamImp originalParam;
    /**
     * When null, initViews hides the bottom cancel/sure bar.
     */
    public OnBackOrSureListener listener;
    /**
     * Time of the last menu click, shared by all items for the repeat-click reset.
     */
    public long lastClickTime = 0;

    public boolean transparentBackground = false;
    /**
     * Raised by every applied value and lowered only by a confirmed reset. It gates the compare
     * button and the reset dialog.
     */
    public boolean hasChanges = false;
    /**
     * Raised by every applied value and cleared by setOriginalParam; it decides whether cancel
     * asks for confirmation first.
     */
    public boolean needsCommit = false;
    public CheckBox toningAllCheck;
    /**
     * Separate from the base class's hideBottomMenu; when true, initViews makes the apply-to-all
     * checkbox visible.
     */
    public boolean hideBottomMenu2 = false;

    /**
     * Only has an effect if it is called before onCreateView, because initViews reads the flag
     * once.
     */
    public void setHideBottomMenu(boolean hide) {
        hideBottomMenu2 = hide;
    }

    public void setFilter(IMediaFilter filter) {
        this.filter = filter;
    }

    /**
     * Stores the flag under "param_gone_bottom_menu" in the arguments bundle.
     */
    public static FilterConfigFragment newInstance(boolean gone) {
        FilterConfigFragment fragment = new FilterConfigFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("param_gone_bottom_menu", gone);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Prefers the undo handler's current media param over the argument. It also clears
     * needsCommit, so cancel closes without a dialog until the next change.
     */
    public void setOriginalParam(IMediaParamImp originalParam) {
        this.originalParam = EditUndoHandler.getInstance(getContext()).getMediaParam() != null ?
                EditUndoHandler.getInstance(getContext()).getMediaParam() : originalParam;
        this.needsCommit = false;
    }

    /**
     * Public entry that clears every tone value and sets up the selected item's bar again.
     */
    public void resetAll() {
        resetToning();
    }

    /**
     * Order matters: the filter params are handed to the helper first, then both flags are raised,
     * then the value is pushed. When an item is cleared, NaN is passed straight through to
     * setIntensity.
     */
    private void applyToneValue(float value) {
        syncParamFromFilter();
        needsCommit = true;
        hasChanges = true;
        filter.setIntensity(value);
    }

    /**
     * Clears all helper values, re-runs the selected item's setup so the bar matches the cleared
     * state, then pushes 0. Through applyToneValue it raises hasChanges, so callers that mean "no
     * changes" must lower the flag afterwards.
     */
    private void resetToning() {
        toneHelper.resetValues();
        resetSelectedMenu();
        applyToneValue(0);
    }

    /**
     * The filter params go to the helper before filter.reset runs; reversing the order would hand
     * over whatever reset leaves behind.
     */
    private void commitParam() {
        syncParamFromFilter();
        filter.reset();
    }

    /**
     * When the filter has no params, the helper is not touched and keeps its values.
     */
    private void syncParamFromFilter() {
        IMediaParamImp param = filter.getParams();
        if (param != null) {
            toneHelper.saveParams(param);
        }
    }

    /**
     * Handles a brightness click. If brightness is already selected and holds a nonzero value, a
     * click at least 400 ms after the previous one only restarts the timer, and a sooner click
     * clears brightness to NaN and shows a toast. For example, clicks at 1000 and 1300 ms are 300
     * ms apart, so the second resets. Clicks at 1000 and 1500 only stamp 1500, and a third click
     * at 1700 then resets. Every click that falls through selects brightness and sets up the bar.
     */
    private void applyBrightness() {
        //再次点击已选中项：间隔内连续点击则重置该项
        if (toneHelper.currentMenu == MenuStatue.brightness) {
            // An unset or zero value has nothing to reset, and lastClickTime is left as it was.
            if (Float.isNaN(toneHelper.brightness) || toneHelper.brightness == 0) {
                return;
            }
            // Slow repeat: the click only restarts the timer, so the next click within the window
            // will reset.
            if (System.currentTimeMillis() - lastClickTime >= resetIntervalMs) {
                lastClickTime = System.currentTimeMillis();
                return;
            }
            // The helper value is cleared before the filter is updated, so the sync inside
            // applyToneValue sees the item as unset.
            toneHelper.brightness = Float.NaN;
            applyToneValue(Float.NaN);
            showToast(getString(R.string.toning_reset) + getString(com.dalrivio.camera.R.string.filter_config_brightness));
        }
        lastClickTime = System.currentTimeMillis();
        toneHelper.currentMenu = MenuStatue.brightness;
        toneHelper.initBrightnessBar(seekBar);
    }

    /**
     * Binds the views, the seek bar listener, the compare touch handler and the button clicks. It
     * relies on toneHelper, listener and the flags being set before it runs.
     */
    private void initViews() {
        toningAllCheck = getChildView(R.id.cbToningAll);
        //是否显示全部修图开关
        if (hideBottomMenu2) {
            // Visibility is set only here; when the flag is false the checkbox keeps the
            // visibility from the layout.
            toningAllCheck.setVisibility(View.VISIBLE);
        }
        progressText = getChildView(R.id.tv_progress);
        resetButton = getChildView(R.id.btnReset);
        // Stays disabled until the user first drags the bar.
        resetButton.setEnabled(false);
        seekBar = getChildView(R.id.sbar_range);
        toneHelper.initDefaultProgress(seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Label resource for the progress text, replaced at each touch start.
            int textIndex = com.dalrivio.camera.R.string.filter_config_brightness;
            private int lastProgress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags reach the filter; changes made by code, such as bar setup, are
                // ignored.
                if (fromUser) {
                    resetButton.setEnabled(true);
                    // Dropping the pending message first keeps at most one update queued, so the
                    // handler only applies the newest position.
                    handler.removeMessages(progressMessage);
                    // The message carries progress and max, which the handler turns into the
                    // ratio.
                    final Message message = handler.obtainMessage(progressMessage, progress, seekBar.getMax());
                    // A difference of more than 8 steps from lastProgress is applied at once.
                    // Smaller moves wait 100 ms and are replaced by any later move within that
                    // window.
                    if (Math.abs(lastProgress - progress) > 8) {
                        message.sendToTarget();
                    } else {
                        handler.sendMessageDelayed(message, 100);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Marks the bar as moved by hand, drops any queued update and applies the current
                // position directly, bypassing the throttle.
                FilterConfigFragment.this.seekBar.setChangedByHand(true);
                handler.removeMessages(progressMessage);
                textIndex = toneHelper.applyMenuValue(seekBar.getProgress() * 1.0f / seekBar.getMax());
                // Unlike the handler path, this sets the intensity without syncing params or
                // raising the change flags.
                filter.setIntensity(seekBar.getProgress() * 1.0f / seekBar.getMax());
                progressText.setVisibility(View.VISIBLE);
                progressText.setText(getText(textIndex) + " " + toneHelper.getCurrentProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // An update still waiting in the handler is applied at once here, so commitParam
                // reads the final position.
                if (handler.hasMessages(progressMessage)) {
                    handler.removeMessages(progressMessage);
                    handler.handleMessage(handler.obtainMessage(progressMessage, seekBar.getProgress(), seekBar.getMax()));
                }
                // Once the final position is applied, the params are synced and the filter is
                // reset.
                commitParam();
                progressText.setVisibility(View.INVISIBLE);
            }
        });

        radioGroup = getChildView(R.id.btn_radio_group);
        brightnessButton = getChildView(R.id.btn_brightness);
        contrastButton = getChildView(R.id.btn_contrast);
        highlightButton = getChildView(R.id.btn_hightlight);
        saturationButton = getChildView(R.id.btn_saturation);
        sharpenButton = getChildView(R.id.btn_sharpen);
        temperatureButton = getChildView(R.id.btn_temperature);
        tintButton = getChildView(R.id.btn_tint);
        vignetteButton = getChildView(R.id.btn_vignette);
        shadowButton = getChildView(R.id.btn_shadow);
        graininessButton = getChildView(R.id.btn_graininess);
        lightSensationButton = getChildView(R.id.btn_light_sensation);
        fadeButton = getChildView(R.id.btn_fade);
        exposureButton = getChildView(R.id.btn_exposure);

        // Press-and-hold compare: while held, the tone is cleared and a hint is shown, and release
        // or cancel restores it. Nothing happens without changes. The event is always consumed so
        // the view keeps receiving the events that follow ACTION_DOWN.
        getChildView(R.id.btnDiff).setOnTouchListener((view, event) -> {
            if (hasChanges) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    beginPreview();
                    progressText.setVisibility(View.VISIBLE);
                    progressText.setText(getText(R.string.toning_diff_msg));
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    endPreview();
                    progressText.setVisibility(View.INVISIBLE);
                    return true;
                }
            }
            return true;
        });
        brightnessButton.setOnClickListener(this);
        contrastButton.setOnClickListener(this);
        saturationButton.setOnClickListener(this);
        sharpenButton.setOnClickListener(this);
        temperatureButton.setOnClickListener(this);
        vignetteButton.setOnClickListener(this);
        tintButton.setOnClickListener(this);
        highlightButton.setOnClickListener(this);
        shadowButton.setOnClickListener(this);
        graininessButton.setOnClickListener(this);
        lightSensationButton.setOnClickListener(this);
        fadeButton.setOnClickListener(this);
        exposureButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        bottomMenuLayout = getChildView(R.id.bottom_menu);
        // With no listener there is nowhere to report cancel or sure, so the bottom bar is hidden.
        if (listener == null) {
            bottomMenuLayout.setVisibility(View.GONE);
            resetButton.setVisibility(View.VISIBLE);
        } else {
            bottomMenuLayout.setVisibility(View.VISIBLE);
            getChildView(R.id.ivCancel).setOnClickListener(view -> {
                // Pending edits ask for confirmation before cancelling; otherwise cancel is
                // reported at once.
                if (needsCommit) {
                    showCancelConfirm();
                } else {
                    listener.onCancel();
                }
            });
            resetButton.setVisibility(View.VISIBLE);
            getChildView(R.id.ivSure).setOnClickListener(view -> listener.onSure());
        }
        // Only takes effect if the flag is set before the view is created.
        if (transparentBackground) {
            getChildView(R.id.llConfig).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
        }
    }

    /**
     * Re-runs the click handler for the selected item so its bar is set up again from the helper's
     * current values. currentMenu is set to reset first, so onClick treats the click as a new
     * selection and skips the repeat-click reset; setChecked keeps the radio button in step. When
     * no item is selected, nothing happens.
     */
    private void resetSelectedMenu() {
        if (toneHelper.currentMenu == MenuStatue.brightness) {
            toneHelper.currentMenu = MenuStatue.reset;
            onClick(brightnessButton);
            brightnessButton.setChecked(true);
        } else if (toneHelper.currentMenu == MenuStatue.contrast) {
            toneHelper.currentMenu = MenuStatue.reset;
            onClick(contrastButton);
            contrastButton.setChecked(true);
        } else if (toneHelper.currentMenu == MenuStatue.saturation) {
            toneHelper.currentMenu = MenuStatue.reset;
            onClick(saturationButton);
            saturationButton.setChecked(true);
        } else if (toneHelper.currentMenu == MenuStatue.sharpen) {
            toneHelper.currentMenu = MenuStatue.reset;
            onClick(sharpenButton);
            sharpenButton.setChecked(true);
        } else if (toneHelper.currentMenu == MenuStatue.temperature) {
            toneHelper.currentMenu = MenuStatue.reset;
            onClick(temperatureButton);
            temperatureButton.setChecked(true);
        } else if (toneHelper.currentMenu == MenuStatue.vignette) {
            toneHelper.currentMenu = MenuStatue.reset;
            onClick(vignetteButton);
            vignetteButton.setChecked(true);
        } else if (toneHelper.currentMenu == MenuStatue.tint) {
            toneHelper.currentMenu = MenuStatue.reset;
            onClick(tintButton);
            tintButton.setChecked(true);
        } else if (toneHelper.currentMenu == MenuStatue.highlight) {
            toneHelper.currentMenu = MenuStatue.reset;
            onClick(highlightButton);
            highlightButton.setChecked(true);
        } else if (toneHelper.currentMenu == MenuStatue.shadow) {
            toneHelper.currentMenu = MenuStatue.reset;
            onClick(shadowButton);
            shadowButton.setChecked(true);
        } else if (toneHelper.currentMenu == MenuStatue.graininess) {
            toneHelper.currentMenu = MenuStatue.reset;
            onClick(graininessButton);
            graininessButton.setChecked(true);
        } else if (toneHelper.currentMenu == MenuStatue.lightSensation) {
            toneHelper.currentMenu = MenuStatue.reset;
            onClick(lightSensationButton);
            lightSensationButton.setChecked(true);
        } else if (toneHelper.currentMenu == MenuStatue.fade) {
            toneHelper.currentMenu = MenuStatue.reset;
            onClick(fadeButton);
            fadeButton.setChecked(true);
        } else if (toneHelper.currentMenu == MenuStatue.exposure) {
            toneHelper.currentMenu = MenuStatue.reset;
            onClick(exposureButton);
            exposureButton.setChecked(true);
        }
    }

    /**
     * Spaces the menu buttons. Each is taken as 60 dp wide with 12 dp padding and a 24 dp leading
     * margin, and calculateGridGap works out the gap between items from the child count.
     */
    private void layoutMenuButtons() {
        ViewGroup btnLayout = getChildView(R.id.btn_radio_group);
        int count = btnLayout.getChildCount();
        int itemWidth = CoreUtils.dip2px(getContext(), 60);
        int padding = CoreUtils.dip2px(getContext(), 12);
        int leftMargin = padding * 2;
        int itemMargin = com.pelvovik.utils.Utils.calculateGridGap(count, itemWidth, leftMargin, padding);
        // The brightness button gets the leading margin; the loop starts at index 1, leaving child
        // 0 to this step.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getChildView(R.id.btn_brightness).getLayoutParams();
        lp.setMargins(leftMargin, 0, 0, 0);
        getChildView(R.id.btn_brightness).setLayoutParams(lp);
        for (int i = 1; i < count; i++) {
            View view = btnLayout.getChildAt(i);
            lp = (LinearLayout.LayoutParams) view.getLayoutParams();
            lp.setMargins(itemMargin, 0, 0, 0);
            view.setLayoutParams(lp);
        }
    }

    /**
     * Inflates the layout and either hides or titles the bottom bar. It builds the helper before
     * initViews needs it and posts the first brightness selection through the seek bar.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_fiter_config_layout, container, false);
        if (hideBottomMenu) {
            getChildView(R.id.rlBottomMenu).setVisibility(View.GONE);
        } else {
            ((TextView) getChildView(R.id.tvBottomTitle)).setText(getString(R.string.toning));
        }
        toneHelper = new ToneUIHelper();
        initViews();
        layoutMenuButtons();
        // Deferred through the seek bar's queue, so the bar is attached before brightness sets it
        // up.
        seekBar.post(() -> {
            FilterConfigFragment.this.brightnessButton.setChecked(true);
            FilterConfigFragment.this.applyBrightness();
        });
        return rootView;
    }

    /**
     * Loads the starting values each time the fragment starts, taking the undo handler's param
     * when present and the filter's otherwise. Afterwards no item is selected and the apply-to-all
     * box is cleared, so the next click on any item only selects it.
     */
    @Override
    public void onStart() {
        super.onStart();
        IMediaParamImp mediaParam = null;
        if (EditUndoHandler.getInstance(getContext()).getMediaParam() == null) {
            mediaParam = filter.getParams();
        } else {
            mediaParam = EditUndoHandler.getInstance(getContext()).getMediaParam();
        }
        // With no param from either source, the helper keeps its values and hasChanges is left as
        // it was.
        if (mediaParam != null) {
            applyParam(mediaParam);
            // hasChanges is true when any of these values is set, meaning not NaN.
            hasChanges = !Float.isNaN(toneHelper.brightness)
                    || !Float.isNaN(toneHelper.contrast)
                    || !Float.isNaN(toneHelper.saturation)
                    || !Float.isNaN(toneHelper.sharpen)
                    || !Float.isNaN(toneHelper.temperature)
                    || !Float.isNaN(toneHelper.vignette)
                    || !Float.isNaN(toneHelper.tint)
                    || !Float.isNaN(toneHelper.exposure)
                    || !Float.isNaN(toneHelper.shadow)
                    || !Float.isNaN(toneHelper.highlight)
                    || !Float.isNaN(toneHelper.graininess)
                    || !Float.isNaN(toneHelper.lightSensation)
                    || !Float.isNaN(toneHelper.fade);
        }
        // Cleared after loading so that no button looks selected until the user picks one.
        radioGroup.clearCheck();
        toningAllCheck.setChecked(false);
        toneHelper.currentMenu = MenuStatue.reset;
    }

    /**
     * Keeps the result of copy() on the filter's params, then clears the tone so the unedited look
     * shows while the button is held. filter.getParams must return non-null here.
     */
    public void beginPreview() {
        previewParam = filter.getParams().copy();
        resetToning();
    }

    /**
     * Loads the stored params back into the helper, re-runs the selected item's setup and commits.
     * Without stored params, the helper keeps the cleared values.
     */
    public void endPreview() {
        if (previewParam != null) {
            applyParam(previewParam);
        }
        resetSelectedMenu();
        commitParam();
    }

    /**
     * Every incoming param goes through the helper's loadParams; the method is final, so
     * subclasses cannot reroute it.
     */
    public final void applyParam(IMediaParamImp param) {
        toneHelper.loadParams(param);
    }

    /**
     * Reset asks for confirmation only when there are changes. Any other id shows the bar and runs
     * the matching item's branch. Each branch follows the same repeat-click rule as
     * applyBrightness: nothing happens on an unset or zero value, a slow repeat restarts the timer
     * and a fast one clears the item.
     */
    @Override
    public void onClick(View view) {
        int ivId = view.getId();
        if (ivId == R.id.btnReset) {
            // Unchecks apply-to-all before the dialog opens.
            if (hasChanges) {
                toningAllCheck.setChecked(false);
                showResetConfirm();
            }
        } else {
            seekBar.setVisibility(View.VISIBLE);
            if (ivId == R.id.btn_brightness) {
                applyBrightness();
            } else if (ivId == R.id.btn_contrast) {
                if (toneHelper.currentMenu == MenuStatue.contrast) {
                    if (Float.isNaN(toneHelper.contrast) || toneHelper.contrast == 0) {
                        return;
                    }
                    if (System.currentTimeMillis() - lastClickTime >= resetIntervalMs) {
                        lastClickTime = System.currentTimeMillis();
                        return;
                    }
                    toneHelper.contrast = Float.NaN;
                    applyToneValue(Float.NaN);
                    showToast(getString(R.string.toning_reset) + getString(com.dalrivio.camera.R.string.filter_config_contrast));
                }
                lastClickTime = System.currentTimeMillis();
                toneHelper.currentMenu = MenuStatue.contrast;
                toneHelper.initContrastBar(seekBar);
            } else if (ivId == R.id.btn_saturation) {
                if (toneHelper.currentMenu == MenuStatue.saturation) {
                    if (Float.isNaN(toneHelper.saturation) || toneHelper.saturation == 0) {
                        return;
                    }
                    if (System.currentTimeMillis() - lastClickTime >= resetIntervalMs) {
                        lastClickTime = System.currentTimeMillis();
                        return;
                    }
                    toneHelper.saturation = Float.NaN;
                    applyToneValue(Float.NaN);
                    showToast(getString(R.string.toning_reset) + getString(com.dalrivio.camera.R.string.filter_config_saturation));
                }
                lastClickTime = System.currentTimeMillis();
                toneHelper.currentMenu = MenuStatue.saturation;
                toneHelper.initSaturationBar(seekBar);
            } else if (ivId == R.id.btn_sharpen) {
                if (toneHelper.currentMenu == MenuStatue.sharpen) {
                    if (Float.isNaN(toneHelper.sharpen) || toneHelper.sharpen == 0) {
                        return;
                    }
                    if (System.currentTimeMillis() - lastClickTime >= resetIntervalMs) {
                        lastClickTime = System.currentTimeMillis();
                        return;
                    }
                    toneHelper.sharpen = Float.NaN;
                    applyToneValue(Float.NaN);
                    showToast(getString(R.string.toning_reset) + getString(com.dalrivio.camera.R.string.filter_config_sharpness));
                }
                lastClickTime = System.currentTimeMillis();
                toneHelper.currentMenu = MenuStatue.sharpen;
                toneHelper.initSharpenBar(seekBar);
            } else if (ivId == R.id.btn_temperature) {
                if (toneHelper.currentMenu == MenuStatue.temperature) {
                    if (Float.isNaN(toneHelper.temperature) || toneHelper.temperature == 0) {
                        return;
                    }
                    if (System.currentTimeMillis() - lastClickTime >= resetIntervalMs) {
                        lastClickTime = System.currentTimeMillis();
                        return;
                    }
                    toneHelper.temperature = Float.NaN;
                    applyToneValue(Float.NaN);
                    showToast(getString(R.string.toning_reset) + getString(com.dalrivio.camera.R.string.filter_config_temperature));
                }
                lastClickTime = System.currentTimeMillis();
                toneHelper.currentMenu = MenuStatue.temperature;
                toneHelper.initTemperatureBar(seekBar);
            } else if (ivId == R.id.btn_vignette) {
                if (toneHelper.currentMenu == MenuStatue.vignette) {
                    if (Float.isNaN(toneHelper.vignette) || toneHelper.vignette == 0) {
                        return;
                    }
                    if (System.currentTimeMillis() - lastClickTime >= resetIntervalMs) {
                        lastClickTime = System.currentTimeMillis();
                        return;
                    }
                    // Clearing vignette also sets the helper's blendMode to -1, which no other
                    // item's reset does.
                    toneHelper.blendMode = -1;
                    toneHelper.vignette = Float.NaN;
                    applyToneValue(Float.NaN);
                    showToast(getString(R.string.toning_reset) + getString(com.dalrivio.camera.R.string.filter_config_vignette));
                }
                lastClickTime = System.currentTimeMillis();
                toneHelper.currentMenu = MenuStatue.vignette;
                toneHelper.initVignetteBar(seekBar);
            } else if (ivId == R.id.btn_shadow) {
                if (toneHelper.currentMenu == MenuStatue.shadow) {
                    if (Float.isNaN(toneHelper.shadow) || toneHelper.shadow == 0) {
                        return;
                    }
                    if (System.currentTimeMillis() - lastClickTime >= resetIntervalMs) {
                        lastClickTime = System.currentTimeMillis();
                        return;
                    }
                    toneHelper.shadow = Float.NaN;
                    applyToneValue(Float.NaN);
                    showToast(getString(R.string.toning_reset) + getString(R.string.text_style_shadow));
                }
                lastClickTime = System.currentTimeMillis();
                toneHelper.currentMenu = MenuStatue.shadow;
                toneHelper.initShadowBar(seekBar);
            } else if (ivId == R.id.btn_hightlight) {
                if (toneHelper.currentMenu == MenuStatue.highlight) {
                    if (Float.isNaN(toneHelper.highlight) || toneHelper.highlight == 0) {
                        return;
                    }
                    if (System.currentTimeMillis() - lastClickTime >= resetIntervalMs) {
                        lastClickTime = System.currentTimeMillis();
                        return;
                    }
                    toneHelper.highlight = Float.NaN;
                    applyToneValue(Float.NaN);
                    showToast(getString(R.string.toning_reset) + getString(com.dalrivio.camera.R.string.filter_config_highlight));
                }
                lastClickTime = System.currentTimeMillis();
                toneHelper.currentMenu = MenuStatue.highlight;
                toneHelper.initHighlightBar(seekBar);
            } else if (ivId == R.id.btn_graininess) {
                if (toneHelper.currentMenu == MenuStatue.graininess) {
                    if (Float.isNaN(toneHelper.graininess) || toneHelper.graininess == 0) {
                        return;
                    }
                    if (System.currentTimeMillis() - lastClickTime >= resetIntervalMs) {
                        lastClickTime = System.currentTimeMillis();
                        return;
                    }
                    toneHelper.graininess = Float.NaN;
                    applyToneValue(Float.NaN);
                    showToast(getString(R.string.toning_reset) + getString(com.dalrivio.camera.R.string.filter_config_graininess));
                }
                lastClickTime = System.currentTimeMillis();
                toneHelper.currentMenu = MenuStatue.graininess;
                toneHelper.initGraininessBar(seekBar);
            } else if (ivId == R.id.btn_light_sensation) {
                if (toneHelper.currentMenu == MenuStatue.lightSensation) {
                    if (Float.isNaN(toneHelper.lightSensation) || toneHelper.lightSensation == 0) {
                        return;
                    }
                    if (System.currentTimeMillis() - lastClickTime >= resetIntervalMs) {
                        lastClickTime = System.currentTimeMillis();
                        return;
                    }
                    toneHelper.lightSensation = Float.NaN;
                    applyToneValue(Float.NaN);
                    showToast(getString(R.string.toning_reset) + getString(com.dalrivio.camera.R.string.filter_config_light_sensation));
                }
                lastClickTime = System.currentTimeMillis();
                toneHelper.currentMenu = MenuStatue.lightSensation;
                toneHelper.initLightSensationBar(seekBar);
            } else if (ivId == R.id.btn_fade) {
                if (toneHelper.currentMenu == MenuStatue.fade) {
                    if (Float.isNaN(toneHelper.fade) || toneHelper.fade == 0) {
                        return;
                    }
                    if (System.currentTimeMillis() - lastClickTime >= resetIntervalMs) {
                        lastClickTime = System.currentTimeMillis();
                        return;
                    }
                    toneHelper.fade = Float.NaN;
                    applyToneValue(Float.NaN);
                    showToast(getString(R.string.toning_reset) + getString(com.dalrivio.camera.R.string.filter_config_fade));
                }
                lastClickTime = System.currentTimeMillis();
                toneHelper.currentMenu = MenuStatue.fade;
                toneHelper.initFadeBar(seekBar);
            } else if (ivId == R.id.btn_tint) {
                if (toneHelper.currentMenu == MenuStatue.tint) {
                    if (Float.isNaN(toneHelper.tint) || toneHelper.tint == 0) {
                        return;
                    }
                    if (System.currentTimeMillis() - lastClickTime >= resetIntervalMs) {
                        lastClickTime = System.currentTimeMillis();
                        return;
                    }
                    toneHelper.tint = Float.NaN;
                    applyToneValue(Float.NaN);
                    showToast(getString(R.string.toning_reset) + getString(com.dalrivio.camera.R.string.filter_config_tint));
                }
                lastClickTime = System.currentTimeMillis();
                toneHelper.currentMenu = MenuStatue.tint;
                toneHelper.initTintBar(seekBar);
            } else if (ivId == R.id.btn_exposure) {
                if (toneHelper.currentMenu == MenuStatue.exposure) {
                    if (Float.isNaN(toneHelper.exposure) || toneHelper.exposure == 0) {
                        return;
                    }
                    if (System.currentTimeMillis() - lastClickTime >= resetIntervalMs) {
                        lastClickTime = System.currentTimeMillis();
                        return;
                    }
                    toneHelper.exposure = Float.NaN;
                    applyToneValue(Float.NaN);
                    showToast(getString(R.string.toning_reset) + getString(com.dalrivio.camera.R.string.filter_config_exposure));
                }
                lastClickTime = System.currentTimeMillis();
                toneHelper.currentMenu = MenuStatue.exposure;
                toneHelper.initExposureBar(seekBar);
            }
        }
    }

    /**
     * Cancel re-runs the selected item's setup and keeps the values. Sure clears everything;
     * hasChanges is lowered after resetToning because applyToneValue inside it raises the flag
     * again.
     */
    public final void showResetConfirm() {
        SysAlertDialog.showAlertDialog(getContext(), "",
                getString(R.string.toning_reset_msg), getString(R.string.cancel), (dialog, which) -> {
                    resetSelectedMenu();
                }, getString(R.string.sure), (dialog, which) -> {
                    resetToning();
                    resetButton.setEnabled(false);
                    hasChanges = false;
                });
    }

    /**
     * A confirmed cancel restores originalParam into the helper and pushes 0, or clears all tone
     * when there is no originalParam, before reporting cancel to the listener. The dialog's cancel
     * button does nothing.
     */
    public void showCancelConfirm() {
        SysAlertDialog.createAlertDialog(context, context.getString(R.string.dialog_tips), context.getString(R.string.cancel_all_changed), context
                        .getString(R.string.cancel), 0, (dialog, which) -> {
                },
                context.getString(R.string.sure), 0,
                (dialog, which) -> {
                    if (originalParam != null) {
                        applyParam(originalParam);
                        resetSelectedMenu();
                        applyToneValue(0);
                    } else {
                        resetToning();
                    }
                    listener.onCancel();
                    dialog.dismiss();
                }
                , false, null).show();
    }

    /**
     * Must be set before onCreateView, because initViews reads the listener to decide whether to
     * show the bottom bar.
     */
    public void setListener(OnBackOrSureListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for the bottom bar: onCancel runs after cancel, with confirmation first when edits
     * are pending, and onSure runs straight from the sure button.
     */
    public interface OnBackOrSureListener {
        void onCancel();

        void onSure();
    }
}
