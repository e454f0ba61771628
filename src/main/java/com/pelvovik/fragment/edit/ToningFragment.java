/*
 * Edits the basic toning values (brightness, contrast, saturation and the other sliders, plus the
 * tone-separation, HSL and curve panels) for the target picked by the video handler's display
 * mode: mode 1 the first media of the current scene, mode 5 a media object set from outside, mode
 * 7 a filter effect. Slider, radio and panel input is written into ToneUIHelper, and
 * applyToPreview saves the helper's values into the shared IMediaParamImp held in mediaParam.
 * applyToMedia then pushes that object to the editor, through ToningKFHelper when key frames exist
 * or by adding or refreshing the filter's pip when they do not. onCreateView must run first,
 * because it creates toneHelper and binds the views before refreshMode loads values; onBackPressed
 * commits the edit and clears the session. Phone layouts drive one shared seek bar from a radio
 * row, pad layouts show one seek bar per value.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.helper.FilterKFCallback;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.ExtFilterSeekBar;
import com.pelvovik.utils.IMediaParamImp;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.ToneUIHelper;
import com.pelvovik.utils.helper.filter.ToningKFHelper;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.VisualFilterConfigKeyFrame;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.api.manager.ChangeLanguageHelper;
import com.dalrivio.camera.fragment.FilterConfigFragment;

import java.util.List;

/**
 * 基础调节
 */

public class ToningFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Phone-only shared slider; what it edits follows toneHelper.currentMenu, which the radio
     * buttons switch through onClick.
     */
    private ExtFilterSeekBar rangeSeekBar;
    private RadioButton brightnessRadio, contrastRadio, saturationRadio, sharpenRadio, temperatureRadio, vignetteRadio,
            tintRadio, highlightRadio, shadowRadio, graininessRadio, lightSensationRadio, fadeRadio, exposureRadio,
            toneSeparationRadio, hslRadio, curveRadio;

    /**
     * Press-and-hold compare button and reset button. Both start disabled, applyToMedia enables
     * them after any preview, and resetValues disables them again.
     */
    private TextView contrastButton, resetButton;
    private HorizontalScrollView parentScrollView;
    /**
     * Copy of mediaParam taken when the compare button is pressed and loaded back into the helper
     * when it is released.
     */
    private IMediaParamImp backupParams = null;
    private ToneUIHelper toneHelper;
    /**
     * Time of the last radio tap, compared in onClick against a 400 ms window for the double-tap
     * reset.
     */
    private long lastClickTime = 0;

    private TextView progressText;
    private VideoHandlerListener videoHandler;
    /**
     * Child panel for tone separation, HSL and curve; created and added once on first use, later
     * only switched with setMode.
     */
    private ToningFragmentNew toningPanel;
    private Scene scene = null;
    /**
     * The parameter object being edited. It is the same object stored on the VideoOb tag or
     * FilterInfo it was taken from, so values saved into it land in that owner without a separate
     * write-back.
     */
    private IMediaParamImp mediaParam = null;
    /**
     * Lets showPrompt record its undo entry only once per editing session; refreshMode clears it.
     */
    private boolean promptShown = false;
    /**
     * True when refreshMode created a new FilterInfo in mode 7; applyToPreview then adds that
     * filter's pip once and clears the flag, and later previews only refresh the pip.
     */
    private boolean filterCreated = false;
    private FilterInfo filterInfo;
    /**
     * Read from the fragment arguments in onAttach; in mode 7 it makes refreshMode take the
     * parameters from the bound filter instead of creating one.
     */
    private boolean filterToning = false;
    private boolean isPad = false;
    private MediaObject mediaObject;
    private FilterKFCallback keyFrameCallback;
    /**
     * 是否请求过关键帧
     */
    private boolean keyFrameRequested = false;

    /**
     * Set true only by resetValues and back to false by every slider or panel edit. onBackPressed,
     * when it is still true and a filter is bound, strips the filter's toning and removes a filter
     * that has no name of its own.
     */
    private boolean valueChanged = false;
    private FilterFragment.OnClickFASwitch faSwitchListener;
    private ExtFilterSeekBar configBrightness;
    private ExtFilterSeekBar configContrast;
    private ExtFilterSeekBar configSaturation;
    private ExtFilterSeekBar configSharpness;
    private ExtFilterSeekBar configTemperature;
    private ExtFilterSeekBar configTone;
    private ExtFilterSeekBar configVignette;
    private ExtFilterSeekBar configHighlight;
    private ExtFilterSeekBar styleShadowSeekBar;
    private ExtFilterSeekBar configGraininess;
    private ExtFilterSeekBar configLightSensation;
    private ExtFilterSeekBar configFade;
    private ExtFilterSeekBar configExposure;

    private TextView configBrightnessText;
    private TextView configContrastText;
    private TextView configSaturationText;
    private TextView configSharpnessText;
    private TextView configTemperatureText;
    private TextView configToneText;
    private TextView configVignetteText;
    private TextView configHighlightText;
    private TextView configShadowText;
    private TextView configGraininessText;
    private TextView configLightSensationText;
    private TextView configFadeText;
    private TextView configExposureText;
    /**
     * True when the target has toning key frames, or more than one animation object in its first
     * animation group. It routes previews through ToningKFHelper, widens the shared bar's throttle
     * from 100 to 300 ms, and makes applyFilterToMedia only refresh filters.
     */
    private boolean hasKeyFrames = false;
    /**
     * Set by bindEffectInfo when an effect with entries is bound; showPrompt needs it to record
     * the mode 7 undo entry, and onBackPressed clears it.
     */
    private boolean hasEffects = false;

    /**
     * 调整调节
     */
    private void initButtons() {
        contrastButton = (TextView) findView(R.id.btnContrast);
        // Press-and-hold compare: ACTION_DOWN backs up and clears the values so the preview shows
        // the unedited look, ACTION_UP or ACTION_CANCEL loads the backup again. Returning true for
        // every event keeps the gesture on this view, which is what makes the UP or CANCEL that
        // restores the values arrive here.
        contrastButton.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                backupAndReset();
                if (progressText != null) {
                    progressText.setVisibility(View.VISIBLE);
                    progressText.setText(getText(R.string.toning_diff_msg));
                }
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                restoreBackup();
                if (progressText != null) {
                    progressText.setVisibility(View.INVISIBLE);
                }
            }
            return true;
        });

        // Pad uses btnRest as the reset button and binds one seek bar per value; phone reuses
        // btnApplyAll as the reset button, gives it the reset icon and text, and binds the radio
        // row with its single shared bar.
        if (isPad) {
            resetButton = (TextView) findView(R.id.btnRest);
            initSeekBars();
            toneHelper.initDefaultProgress(configContrast);
        } else {
            resetButton = (TextView) findView(R.id.btnApplyAll);
            resetButton.setVisibility(View.VISIBLE);
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_phone_reset, null);
            if (drawable != null) {
                // setCompoundDrawables draws the icon with the bounds already on the drawable, so
                // they are set to its minimum size first; a missing drawable is passed as null and
                // shows no icon.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }
            resetButton.setCompoundDrawables(drawable, null, null, null);
            resetButton.setText(getResources().getString(R.string.reset));
            bindControls();
            layoutRadioButtons();
            toneHelper.initDefaultProgress(rangeSeekBar);
        }

        // Posted so it runs after onCreateView returns; refreshMode's applyToMedia has enabled
        // both buttons by then, and this puts them back to disabled until the user makes a real
        // change.
        contrastButton.post(() -> {
            contrastButton.setEnabled(false);
            resetButton.setEnabled(false);
        });

        resetButton.setOnClickListener(v -> resetValues());
    }

    /**
     * 恢复当前选择的菜单
     */
    private void restoreMenuSelection() {
        // Phone only. Re-clicks the radio of the current menu so onClick rebinds the shared bar to
        // freshly loaded values. currentMenu is first set to reset so onClick sees a different
        // menu and takes the plain selection path instead of the double-tap reset. For tone
        // separation, HSL and curve the radio is only unchecked and no panel is opened; with any
        // other menu nothing happens.
        if (!isPad) {
            if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.brightness) {
                toneHelper.currentMenu = FilterConfigFragment.MenuStatue.reset;
                onClick(brightnessRadio);
                brightnessRadio.setChecked(true);
            } else if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.contrast) {
                toneHelper.currentMenu = FilterConfigFragment.MenuStatue.reset;
                onClick(contrastRadio);
                contrastRadio.setChecked(true);
            } else if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.saturation) {
                toneHelper.currentMenu = FilterConfigFragment.MenuStatue.reset;
                onClick(saturationRadio);
                saturationRadio.setChecked(true);
            } else if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.sharpen) {
                toneHelper.currentMenu = FilterConfigFragment.MenuStatue.reset;
                onClick(sharpenRadio);
                sharpenRadio.setChecked(true);
            } else if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.temperature) {
                toneHelper.currentMenu = FilterConfigFragment.MenuStatue.reset;
                onClick(temperatureRadio);
                temperatureRadio.setChecked(true);
            } else if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.tint) {
                toneHelper.currentMenu = FilterConfigFragment.MenuStatue.reset;
                onClick(tintRadio);
                tintRadio.setChecked(true);
            } else if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.vignette) {
                toneHelper.currentMenu = FilterConfigFragment.MenuStatue.reset;
                onClick(vignetteRadio);
                vignetteRadio.setChecked(true);
            } else if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.highlight) {
                toneHelper.currentMenu = FilterConfigFragment.MenuStatue.reset;
                onClick(highlightRadio);
                highlightRadio.setChecked(true);
            } else if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.shadow) {
                toneHelper.currentMenu = FilterConfigFragment.MenuStatue.reset;
                onClick(shadowRadio);
                shadowRadio.setChecked(true);
            } else if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.graininess) {
                toneHelper.currentMenu = FilterConfigFragment.MenuStatue.reset;
                onClick(graininessRadio);
                graininessRadio.setChecked(true);
            } else if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.lightSensation) {
                toneHelper.currentMenu = FilterConfigFragment.MenuStatue.reset;
                onClick(lightSensationRadio);
                lightSensationRadio.setChecked(true);
            } else if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.fade) {
                toneHelper.currentMenu = FilterConfigFragment.MenuStatue.reset;
                onClick(fadeRadio);
                fadeRadio.setChecked(true);
            } else if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.exposure) {
                toneHelper.currentMenu = FilterConfigFragment.MenuStatue.reset;
                onClick(exposureRadio);
                exposureRadio.setChecked(true);
            } else if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.tone_separation) {
                toneHelper.currentMenu = FilterConfigFragment.MenuStatue.reset;
                toneSeparationRadio.setChecked(false);
            } else if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.hsl) {
                toneHelper.currentMenu = FilterConfigFragment.MenuStatue.reset;
                hslRadio.setChecked(false);
            } else if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.curve) {
                toneHelper.currentMenu = FilterConfigFragment.MenuStatue.reset;
                curveRadio.setChecked(false);
            }
        }
    }

    /**
     * Gives the filter a name, then records one undo entry per session according to the display
     * mode. promptShown is set before the mode checks, so even when nothing is recorded (mode 5
     * with no media object, mode 7 with no bound effect, or any other mode) no later call in the
     * session records one.
     */
    private void showPrompt() {
        ensureToningName();
        if (promptShown) return;
        promptShown = true;
        if (videoHandler.getParamHandler().getDisplayMode() == 1) {
            videoHandler.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_toning), 1);
        } else if (videoHandler.getParamHandler().getDisplayMode() == 5) {
            if (mediaObject != null) {
                videoHandler.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_toning), 5);
            }
        } else if (videoHandler.getParamHandler().getDisplayMode() == 7 && hasEffects) {
            videoHandler.getParamHandler().recordUndoWithMode(getString(R.string.prompt_cover), 35);
        }
    }



    public static ToningFragment newInstance(boolean isToning) {
        Bundle args = new Bundle();
        args.putBoolean("filter_toning", isToning);
        return new ToningFragment();
    }

    /**
     * Starts a new editing session: clears the key-frame, new-filter and prompt flags, picks
     * mediaParam for the display mode, loads it into the helper, syncs the pad bars, selects
     * brightness and previews. Runs from onCreateView and each time the fragment is shown again.
     */
    private void refreshMode() {
        keyFrameRequested = false;
        filterCreated = false;
        promptShown = false;
        if (videoHandler.getParamHandler().getDisplayMode() == 1) {
            // Mode 1 keeps a scene that is already cached; refreshView drops it when the timeline
            // changes so the next load reads the current scene.
            if (scene == null) {
                initSceneFromTimeline();
            }
            if (!isPad) findView(R.id.cbApplyAll).setVisibility(View.GONE);
        } else if (videoHandler.getParamHandler().getDisplayMode() == 7) {
            if (!isPad) findView(R.id.cbApplyAll).setVisibility(View.GONE);

            // Without key frames, mode 7 either reuses the bound filter's parameters or creates a
            // new filter spanning up to 3000 ms from the playhead, cut at the video end: at
            // position 10000 in a 11500 ms video the range is 10000 to 11500.
            if (!hasKeyFrames) {
                if (filterToning || filterInfo != null) {
                    mediaParam = filterInfo.getMediaParamImp();
                } else {
                    mediaParam = new IMediaParamImp();
                    int position = videoHandler.getCurrentPosition();
                    int end = Math.min(position + 3000, videoHandler.getDuration());
                    filterInfo = new FilterInfo(mediaParam, position, end);
                    // Tells applyToPreview to add this filter's pip instead of refreshing one that
                    // does not exist yet.
                    filterCreated = true;
                }
            }
        } else if (videoHandler.getParamHandler().getDisplayMode() == 5) {
            int position = videoHandler.getCurrentPosition();
            // Mode 5 reads the values and key frames at the playhead from the media object given
            // to setMediaObject; with no media object, mediaParam stays whatever it was.
            loadMediaParams(position);

            if (!isPad) findView(R.id.cbApplyAll).setVisibility(View.GONE);
        }


        loadToneParams(mediaParam);

        if (isPad) {
            syncSeekBars();
        }

        // Brightness is set before restoreMenuSelection so the brightness radio is re-clicked and
        // the shared bar opens on brightness.
        toneHelper.currentMenu = FilterConfigFragment.MenuStatue.brightness;
        restoreMenuSelection();
        // Previews the loaded values right away, which also enables the compare and reset buttons
        // until initButtons' posted call disables them.
        applyToMedia();
    }

    /**
     * Phone only. Hands the current filter to the filter switch listener and then unbinds it, so
     * onBackPressed no longer strips, removes or reselects that filter.
     */
    private void bindFilterClick() {
        findView(R.id.tv_filter).setOnClickListener(v -> {
            if (faSwitchListener != null) {
                faSwitchListener.onSwitchFilter(filterInfo);
            }
            filterInfo = null;
        });
    }

    /**
     * Phone only. Finds the progress label, the shared bar and the radio row, wires the shared bar
     * to the helper and routes every radio to onClick.
     */
    private void bindControls() {
        progressText = (TextView) findView(R.id.tv_progress);
        rangeSeekBar = (ExtFilterSeekBar) findView(R.id.sbar_range);
        brightnessRadio = (RadioButton) findView(R.id.btn_brightness);
        contrastRadio = (RadioButton) findView(R.id.btn_contrast);
        saturationRadio = (RadioButton) findView(R.id.btn_saturation);
        sharpenRadio = (RadioButton) findView(R.id.btn_sharpen);
        temperatureRadio = (RadioButton) findView(R.id.btn_temperature);
        vignetteRadio = (RadioButton) findView(R.id.btn_vignette);
        tintRadio = (RadioButton) findView(R.id.btn_tint);
        highlightRadio = (RadioButton) findView(R.id.btn_hightlight);
        shadowRadio = (RadioButton) findView(R.id.btn_shadow);
        graininessRadio = (RadioButton) findView(R.id.btn_graininess);
        lightSensationRadio = (RadioButton) findView(R.id.btn_light_sensation);
        fadeRadio = (RadioButton) findView(R.id.btn_fade);
        exposureRadio = (RadioButton) findView(R.id.btn_exposure);
        toneSeparationRadio = (RadioButton) findView(R.id.btn_tone_separation);
        hslRadio = (RadioButton) findView(R.id.btn_hsl);
        curveRadio = (RadioButton) findView(R.id.btn_curve);

        rangeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // String id returned by applyMenuValue for the current menu; it forms the label as
            // that text, a space and the helper's current progress.
            private int labelRes = com.dalrivio.camera.R.string.filter_config_brightness;
            private long lastUpdateTime;
            private float progressFraction = 0f;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // User drags pause playback and write the value into the helper on every step, but
                // push a preview at most once per 100 ms, or per 300 ms when hasKeyFrames is set.
                // onStopTrackingTouch previews the final value, so a step skipped by the throttle
                // is not lost.
                if (fromUser) {
                    // Maps progress to a fraction of the bar: 75 on a bar with max 100 gives 0.75.
                    progressFraction = progress * 1f / seekBar.getMax();
                    // Any edit clears valueChanged, so a reset followed by a new edit no longer
                    // strips the filter in onBackPressed.
                    valueChanged = false;
                    videoHandler.onVideoPause();
                    labelRes = toneHelper.applyMenuValue(progressFraction);

                    long now = System.currentTimeMillis();
                    if (now - lastUpdateTime >= (hasKeyFrames ? 300 : 100)) {
                        lastUpdateTime = now;
                        applyToMedia();
                    }
                }
                // Runs for programmatic changes as well, so the label also follows setProgress
                // calls made when the radio selection changes.
                progressText.setText(getText(labelRes) + " " + toneHelper.getCurrentProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Records the undo entry before the first change of the drag and marks the bar as
                // moved by hand; the label is shown for the drag and hidden again on release.
                showPrompt();
                rangeSeekBar.setChangedByHand(true);
                labelRes = toneHelper.applyMenuValue(seekBar.getProgress() * 1f / seekBar.getMax());
                progressText.setVisibility(View.VISIBLE);
                progressText.setText(getText(labelRes) + " " + toneHelper.getCurrentProgress());

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Writes the exact end value and previews it without the throttle.
                progressFraction = seekBar.getProgress() * 1f / seekBar.getMax();
                labelRes = toneHelper.applyMenuValue(progressFraction);
                progressText.setVisibility(View.INVISIBLE);
                applyToMedia();
            }
        });

        brightnessRadio.setOnClickListener(this);
        contrastRadio.setOnClickListener(this);

        saturationRadio.setOnClickListener(this);
        sharpenRadio.setOnClickListener(this);
        temperatureRadio.setOnClickListener(this);
        vignetteRadio.setOnClickListener(this);
        tintRadio.setOnClickListener(this);

        highlightRadio.setOnClickListener(this);
        shadowRadio.setOnClickListener(this);
        graininessRadio.setOnClickListener(this);
        lightSensationRadio.setOnClickListener(this);
        fadeRadio.setOnClickListener(this);
        exposureRadio.setOnClickListener(this);

        toneSeparationRadio.setOnClickListener(this);
        hslRadio.setOnClickListener(this);
        curveRadio.setOnClickListener(this);
    }


    /**
     * Takes the current scene, uses its first media and makes sure that media's VideoOb tag holds
     * an IMediaParamImp, creating the tag or the parameters when missing, so mediaParam is the
     * object stored on the media. Key-frame values at the playhead are then read, with time
     * measured from the start of the current scene range.
     */
    private void initSceneFromTimeline() {
        scene = videoHandler.getCurrentScene();
        MediaObject mediaObject = scene.getAllMedia().get(0);
        Object tag = mediaObject.getTag();
        if (tag instanceof VideoOb) {
            VideoOb videoOb = (VideoOb) tag;
            mediaParam = videoOb.getMediaParamImp();
            if (mediaParam == null) {
                mediaParam = new IMediaParamImp();
                videoOb.setMediaParamImp(mediaParam);
            }
        } else {
            mediaParam = new IMediaParamImp();
            VideoOb videoOb = new VideoOb(mediaObject);
            videoOb.setMediaParamImp(mediaParam);
            mediaObject.setTag(videoOb);
        }

        collectKeyFrames(mediaObject, false, videoHandler.getCurrentPosition());
    }


    /**
     * Guarded because the public setters below can call it before onCreateView has created
     * toneHelper; without a helper the values are simply not loaded.
     */
    private void loadToneParams(IMediaParamImp params) {
        if (toneHelper != null) {
            toneHelper.loadParams(params);
        }
    }

    /**
     * Phone only. Spaces the radio row: the first child gets a left margin of twice the 12 dp
     * padding, every later child a left gap from Utils.calculateGridGap for the child count, 50 dp
     * item width and those paddings, and in English the last child also gets a 15 dp right margin;
     * other languages give it none.
     */
    private void layoutRadioButtons() {
        RadioGroup radioGroup = (RadioGroup) findView(R.id.rgGroup);
        int count = radioGroup.getChildCount();
        LinearLayout.LayoutParams params;
        int edge = CoreUtils.dip2px(getContext(), 50f);
        int initialPadding = CoreUtils.dip2px(getContext(), 12f);
        int leftmostPadding = 2 * initialPadding;
        int middleSpacing = Utils.calculateGridGap(count, edge, leftmostPadding, initialPadding);

    // Left margin of the first child
        params = (LinearLayout.LayoutParams) findView(R.id.btn_brightness).getLayoutParams();
        params.setMargins(leftmostPadding, 0, 0, 0);
        findView(R.id.btn_brightness).setLayoutParams(params);

    // Right margin of the last child for the English layout
        int l = 0;
        if (ChangeLanguageHelper.isEn(requireContext())) {
            l = CoreUtils.dpToPixel(15);
        }
    // Margins of the remaining children, starting from the second child
        for (int i = 1; i < count; i++) {
            View btn = radioGroup.getChildAt(i);
            params = (LinearLayout.LayoutParams) btn.getLayoutParams();
            params.setMargins(middleSpacing, 0, i == count - 1 ? l : 0, 0);
            btn.setLayoutParams(params);
        }
    }

    /**
     * Binds a filter and loads its toning parameters, creating them if it has none
     */
    public void bindFilterInfo(FilterInfo info) {
        hasKeyFrames = false;
        filterInfo = info;
        // The filter's own parameter object becomes mediaParam, so later edits change the filter
        // directly. The parameter is dereferenced, so a null info is not accepted.
        if (filterInfo.getMediaParamImp() != null) {
            mediaParam = filterInfo.getMediaParamImp();
            loadToneParams(mediaParam);
        } else {
            // A filter without parameters gets a new set attached before loading, so edits have
            // somewhere to go.
            mediaParam = new IMediaParamImp();
            filterInfo.setMediaParamImp(mediaParam);
            loadToneParams(mediaParam);
            // The shared bar exists only on phone after onCreateView; on pad or before creation it
            // is left alone.
            if (rangeSeekBar != null) {
                rangeSeekBar.setProgress(50);
            }
        }
    }

    /**
     * Binds an effect filter and reads the key frame values nearest to the given time
     *
     * @param info     the effect filter
     * @param position time in ms
     */
    public void bindEffectInfo(FilterInfo info, int position) {
        hasKeyFrames = false;
        filterInfo = info;
        // Only an effect list with entries builds new parameters; otherwise filterInfo is replaced
        // while mediaParam and hasEffects keep their previous values.
        if (info != null && info.getEffectMultiple() != null && info.getEffectMultiple().getList() != null &&
                !info.getEffectMultiple().getList().isEmpty()) {
            // Playhead offset from the filter start, converted by MiscUtils.ms2s for comparison
            // with key-frame times: position 5000 with filter start 2000 gives an offset of 3000
            // ms.
            int ms = position - filterInfo.getStart();
            float sec = MiscUtils.ms2s(ms);
            // A fresh parameter object receives the nearest key-frame values of every effect
            // config in the list.
            mediaParam = new IMediaParamImp();
            List<EffectInfo> effectInfoList = filterInfo.getEffectMultiple().getList();
            for (EffectInfo ei : effectInfoList) {
                applyKeyFrames(ei.getFilterConfig(), sec);
            }
            hasEffects = true;
        }
    }

    public void setOnClickFASwitch(FilterFragment.OnClickFASwitch onClickFASwitch) {
        faSwitchListener = onClickFASwitch;
    }

    /**
     * Sets the mode 5 target. Null only clears the target and leaves mediaParam unchanged;
     * otherwise its parameters and key frames are read at selectTime and handed to the helper.
     */
    public void setMediaObject(MediaObject imageObject, int selectTime) {
        hasKeyFrames = false;
        if (imageObject == null) {
            mediaObject = null;
            return;
        }
        mediaObject = imageObject;
        loadMediaParams(selectTime);
        loadToneParams(mediaParam);
    }

    /**
     * Binds the scene lazily when the handler is already attached, then refreshes the controls
     * from the scene's first media; with no scene nothing changes.
     */
    public void loadSceneParams() {
        if (scene == null && videoHandler != null) {
            initSceneFromTimeline();
        }
        if (scene == null) return;
        MediaObject mediaObject = scene.getAllMedia().get(0);
        applyMediaToControls(mediaObject);
    }

    /**
     * Gives the filter a default toning name when it has none
     */
    private void ensureToningName() {
        // A filter with no toning name gets the toning prompt text followed by the handler's media
        // filter count, for example that text plus 3; a filter that already has a name keeps it.
        if (filterInfo != null && TextUtils.isEmpty(filterInfo.getToningName())) {
            filterInfo.setToningName(getResources().getString(R.string.prompt_adjust_toning) + videoHandler.getParamHandler().countMediaFilters());
        }
    }

    /**
     * Confirms the edit. If the toning panel is open it is only closed and 1 is returned, so a
     * second back is needed. Otherwise apply-to-all, filter cleanup, onSure and reselection run,
     * the session fields are cleared and -1 is returned.
     */
    @Override
    public int onBackPressed() {
        if (findView(R.id.ll_fragment).getVisibility() == View.VISIBLE) {
            findView(R.id.ll_fragment).setVisibility(View.GONE);
            return 1;
        }

        // Apply-to-all: every scene's first media gets mediaParam.copy() on its VideoOb tag, a tag
        // being created when missing, and its filters are rebuilt. applyFilterToMedia reads this
        // fragment's hasKeyFrames and mediaParam, not the values set on that scene.
        if (!isPad && findView(R.id.cbApplyAll).getVisibility() == View.VISIBLE && ((CheckBox) findView(R.id.cbApplyAll)).isChecked()) {
            List<Scene> sceneList = videoHandler.getSceneList();
            for (int i = 0; i < sceneList.size(); i++) {
                Scene scene = sceneList.get(i);
                Object tag = scene.getAllMedia().get(0).getTag();
                if (tag instanceof VideoOb) {
                    ((VideoOb) tag).setMediaParamImp(mediaParam.copy());
                } else {
                    VideoOb videoOb = new VideoOb(scene.getAllMedia().get(0));
                    videoOb.setMediaParamImp(mediaParam.copy());
                    scene.getAllMedia().get(0).setTag(videoOb);
                }

                applyFilterToMedia(scene.getAllMedia().get(0));
            }
        }
        // After a reset with no later edit, the bound filter loses its toning name and parameters;
        // a filter with no name of its own is then removed and the mode 7 data is refreshed.
        if (filterInfo != null && valueChanged) {
            filterInfo.setToningName(null);
            filterInfo.setMediaParamImp(null);

            if (filterInfo.getName() == null) {
                videoHandler.getParamHandler().removeFilterItem(filterInfo);
                videoHandler.getParamHandler().onDataChanged(7, true);
            }
        }
        videoHandler.onSure(false);
        // Phone reselects the bound filter by id; otherwise mode 7 clears the selection with id -1
        // and other modes leave it.
        if (filterInfo != null && !isPad) {
            videoHandler.selectDataById(filterInfo.getId());
        } else if (videoHandler.getParamHandler().getDisplayMode() == 7) {
            videoHandler.selectDataById(-1);
        }

        // Clear state
        mediaParam = null;
        filterInfo = null;
        scene = null;
        hasEffects = false;
        valueChanged = false;

        return -1;
    }


    /**
     * Rebuilds the filter's config from its data with updateConfig before sending its effects to
     * the editor. refreshPip sends them without rebuilding and is used after ToningKFHelper has
     * already written the effects.
     */
    private void refreshFilterPip() {
        if (filterInfo == null) return;

        filterInfo.updateConfig();

        videoHandler.getEditorVideo().updatePip(filterInfo.getEffectMultiple());
    }

    private void refreshPip() {
        if (filterInfo == null) return;

        videoHandler.getEditorVideo().updatePip(filterInfo.getEffectMultiple());
    }

    /**
     * Registers filterInfo with the param handler and adds its pip to the editor; the pip returned
     * by registration is passed as the second argument, or null when registration returns nothing.
     */
    private void addPipToEditor() {
        IPip iPip = videoHandler.getParamHandler().addFilterEffect(filterInfo, true);
        videoHandler.getEditorVideo().addPip(filterInfo.getPip(), iPip != null ? iPip.getPip() : null);
    }


    @Override
    public void refreshView() {
        // Cleared first; initSceneFromTimeline sets it again from the current scene's key frames.
        hasKeyFrames = false;

        // Only mode 1 reacts: the cached scene is dropped and reloaded from the current timeline
        // position, then the helper and the radio selection are refreshed.
        if (videoHandler.getParamHandler().getDisplayMode() == 1) {
            scene = null;
            if (videoHandler != null) {
                initSceneFromTimeline();
                loadToneParams(mediaParam);
                restoreMenuSelection();
            }
        }
    }

    /**
     * Hides the slider area and shows the child panel: mode 1 tone separation, 2 HSL, 3 curve
     * (RGB). The first call creates and adds the panel with listeners; later calls only switch its
     * mode. The current values from mediaParam are handed over before the container is shown, so
     * mediaParam must be set.
     */
    private void showToningPanel(int mode) {
        findView(R.id.ll_filter_config).setVisibility(View.GONE);
        boolean add = false;
        if (toningPanel == null) {
            add = true;
            toningPanel = ToningFragmentNew.newInstance(mode);
            toningPanel.setOnToningListener(new ToningFragmentNew.OnToningListener() {
                @Override
                public void onRgbChanged(VisualFilterConfig.RGB rgb) {
                    // Panel edits follow the slider rule: clear valueChanged, record the undo
                    // entry once, store the value in mediaParam and the helper, then preview.
                    valueChanged = false;
                    showPrompt();
                    mediaParam.setRgb(rgb);
                    if (toneHelper != null) {
                        toneHelper.setRgb(rgb);
                    }
                    applyToMedia();
                }

                @Override
                public void onHighLightShadowChanged(VisualFilterConfig.HighLightShadow highLightShadow) {
                    valueChanged = false;
                    showPrompt();
                    mediaParam.setHighLightShadow(highLightShadow);
                    if (toneHelper != null) {
                        toneHelper.setHighLightShadow(highLightShadow);
                    }
                    applyToMedia();
                }

                @Override
                public void onHslChanged(VisualFilterConfig.Hsl hsl) {
                    valueChanged = false;
                    showPrompt();
                    mediaParam.setHsl(hsl);
                    if (toneHelper != null) {
                        toneHelper.setHsl(hsl);
                    }
                    applyToMedia();
                }

                @Override
                public void onClose() {
                    findView(R.id.ll_fragment).setVisibility(View.GONE);
                }
            });
            // commitAllowingStateLoss lets the add run even after the activity state has been
            // saved, at the cost of the add not being restored with that state.
            getChildFragmentManager().beginTransaction().add(R.id.ll_fragment, toningPanel).show(toningPanel).commitAllowingStateLoss();
        }


        if (mode == 1) {
            toningPanel.setHighLightShadow(mediaParam.getHighLightShadow());
        } else if (mode == 2) {
            toningPanel.setHsl(mediaParam.getHsl());
        } else if (mode == 3) {
            toningPanel.setRgb(mediaParam.getRgb());
        }

        // A new panel already has its mode from newInstance, so setMode is only needed when the
        // panel is reused.
        if (!add) {
            toningPanel.setMode(mode);
        }

        findView(R.id.ll_fragment).setVisibility(View.VISIBLE);


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (!isPad) findView(R.id.ll_filter_config).setVisibility(View.VISIBLE);
        // A second tap on the selected item within 400ms resets its value
        if (id == R.id.btn_brightness) {
            // Example: brightness is selected and nonzero; a tap at 1000 ms after the previous one
            // only records the time and returns, a second tap 300 ms later resets it; a second tap
            // 500 ms later would only record the time again.
            if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.brightness) {
                // A value that is already NaN or 0 has nothing to reset, so the tap is ignored
                // without even updating lastClickTime.
                if (Float.isNaN(toneHelper.brightness) || toneHelper.brightness == 0) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                // NaN is what the reset writes into the helper; applyToMedia saves it into
                // mediaParam through saveParams.
                toneHelper.brightness = Float.NaN;
                applyToMedia();
                showToast2(getString(R.string.toning_reset) + getString(com.dalrivio.camera.R.string.filter_config_brightness));
            }
            // Reached after a reset and when switching from another radio; the bar is then rebound
            // to brightness and lastClickTime starts the next double-tap window.
            lastClickTime = System.currentTimeMillis();
            toneHelper.currentMenu = FilterConfigFragment.MenuStatue.brightness;
            toneHelper.initBrightnessBar(rangeSeekBar);
        } else if (id == R.id.btn_contrast) {
            if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.contrast) {
                if (Float.isNaN(toneHelper.contrast) || toneHelper.contrast == 0) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                toneHelper.contrast = Float.NaN;
                applyToMedia();
                showToast2(getString(R.string.toning_reset) + getString(com.dalrivio.camera.R.string.filter_config_contrast));
            }
            lastClickTime = System.currentTimeMillis();
            toneHelper.currentMenu = FilterConfigFragment.MenuStatue.contrast;
            toneHelper.initContrastBar(rangeSeekBar);
        } else if (id == R.id.btn_saturation) {
            if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.saturation) {
                if (Float.isNaN(toneHelper.saturation) || toneHelper.saturation == 0) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                toneHelper.saturation = Float.NaN;
                applyToMedia();
                showToast2(getString(R.string.toning_reset) + getString(com.dalrivio.camera.R.string.filter_config_saturation));
            }
            lastClickTime = System.currentTimeMillis();

            toneHelper.currentMenu = FilterConfigFragment.MenuStatue.saturation;
            toneHelper.initSaturationBar(rangeSeekBar);
        } else if (id == R.id.btn_sharpen) {
            if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.sharpen) {
                if (Float.isNaN(toneHelper.sharpen) || toneHelper.sharpen == 0) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                toneHelper.sharpen = Float.NaN;
                applyToMedia();
                showToast2(getString(R.string.toning_reset) + getString(com.dalrivio.camera.R.string.filter_config_sharpness));
            }
            lastClickTime = System.currentTimeMillis();

            toneHelper.currentMenu = FilterConfigFragment.MenuStatue.sharpen;
            toneHelper.initSharpenBar(rangeSeekBar);
        } else if (id == R.id.btn_temperature) {
            if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.temperature) {
                if (Float.isNaN(toneHelper.temperature) || toneHelper.temperature == 0) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                toneHelper.temperature = Float.NaN;
                applyToMedia();
                showToast2(getString(R.string.toning_reset) + getString(com.dalrivio.camera.R.string.filter_config_temperature));
            }
            lastClickTime = System.currentTimeMillis();

            toneHelper.currentMenu = FilterConfigFragment.MenuStatue.temperature;
            toneHelper.initTemperatureBar(rangeSeekBar);
        } else if (id == R.id.btn_tint) {
            if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.tint) {
                if (Float.isNaN(toneHelper.tint) || toneHelper.tint == 0) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                toneHelper.tint = Float.NaN;
                applyToMedia();
                showToast2(getString(R.string.toning_reset) + getString(com.dalrivio.camera.R.string.filter_config_tint));
            }
            lastClickTime = System.currentTimeMillis();

            toneHelper.currentMenu = FilterConfigFragment.MenuStatue.tint;
            toneHelper.initTintBar(rangeSeekBar);
        } else if (id == R.id.btn_vignette) {
            if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.vignette) {
                if (Float.isNaN(toneHelper.vignette) || toneHelper.vignette == 0) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                // Vignette reset also sets the helper's blendMode to -1 alongside the value.
                toneHelper.blendMode = -1;
                toneHelper.vignette = Float.NaN;
                applyToMedia();
                showToast2(getString(R.string.toning_reset) + getString(com.dalrivio.camera.R.string.filter_config_vignette));
            }
            lastClickTime = System.currentTimeMillis();

            toneHelper.currentMenu = FilterConfigFragment.MenuStatue.vignette;
            toneHelper.initVignetteBar(rangeSeekBar);
        } else if (id == R.id.btn_shadow) {
            if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.shadow) {
                if (Float.isNaN(toneHelper.shadow) || toneHelper.shadow == 0) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                toneHelper.shadow = Float.NaN;
                applyToMedia();
                showToast2(getString(R.string.toning_reset) + getString(R.string.text_style_shadow));
            }
            lastClickTime = System.currentTimeMillis();
            toneHelper.currentMenu = FilterConfigFragment.MenuStatue.shadow;
            toneHelper.initShadowBar(rangeSeekBar);
        } else if (id == R.id.btn_hightlight) {
            if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.highlight) {
                if (Float.isNaN(toneHelper.highlight) || toneHelper.highlight == 0) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                toneHelper.highlight = Float.NaN;
                applyToMedia();
                showToast2(getString(R.string.toning_reset) + getString(com.dalrivio.camera.R.string.filter_config_highlight));
            }
            lastClickTime = System.currentTimeMillis();

            toneHelper.currentMenu = FilterConfigFragment.MenuStatue.highlight;
            toneHelper.initHighlightBar(rangeSeekBar);
        } else if (id == R.id.btn_graininess) {
            if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.graininess) {
                if (Float.isNaN(toneHelper.graininess) || toneHelper.graininess == 0) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                toneHelper.graininess = Float.NaN;
                applyToMedia();
                showToast2(getString(R.string.toning_reset) + getString(com.dalrivio.camera.R.string.filter_config_graininess));
            }
            lastClickTime = System.currentTimeMillis();

            toneHelper.currentMenu = FilterConfigFragment.MenuStatue.graininess;
            toneHelper.initGraininessBar(rangeSeekBar);
        } else if (id == R.id.btn_light_sensation) {
            if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.lightSensation) {
                if (Float.isNaN(toneHelper.lightSensation) || toneHelper.lightSensation == 0) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                toneHelper.lightSensation = Float.NaN;
                applyToMedia();
                showToast2(getString(R.string.toning_reset) + getString(com.dalrivio.camera.R.string.filter_config_light_sensation));
            }
            lastClickTime = System.currentTimeMillis();

            toneHelper.currentMenu = FilterConfigFragment.MenuStatue.lightSensation;
            toneHelper.initLightSensationBar(rangeSeekBar);
        } else if (id == R.id.btn_fade) {
            if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.fade) {
                if (Float.isNaN(toneHelper.fade) || toneHelper.fade == 0) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                toneHelper.fade = Float.NaN;
                applyToMedia();
                showToast2(getString(R.string.toning_reset) + getString(com.dalrivio.camera.R.string.filter_config_fade));
            }
            lastClickTime = System.currentTimeMillis();

            toneHelper.currentMenu = FilterConfigFragment.MenuStatue.fade;
            toneHelper.initFadeBar(rangeSeekBar);
        } else if (id == R.id.btn_exposure) {
            if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.exposure) {
                if (Float.isNaN(toneHelper.exposure) || toneHelper.exposure == 0) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                toneHelper.exposure = Float.NaN;
                applyToMedia();
                showToast2(getString(R.string.toning_reset) + getString(com.dalrivio.camera.R.string.filter_config_exposure));
            }
            lastClickTime = System.currentTimeMillis();

            toneHelper.currentMenu = FilterConfigFragment.MenuStatue.exposure;
            toneHelper.initExposureBar(rangeSeekBar);
        } else if (id == R.id.btn_tone_separation) {
            toneHelper.currentMenu = FilterConfigFragment.MenuStatue.tone_separation;
            showToningPanel(1);
        } else if (id == R.id.btn_hsl) {
            toneHelper.currentMenu = FilterConfigFragment.MenuStatue.hsl;

            showToningPanel(2);
        } else if (id == R.id.btn_curve) {
            toneHelper.currentMenu = FilterConfigFragment.MenuStatue.curve;
            showToningPanel(3);
        }

        // The scroll view is looked up in onCreateView; without it the row is not scrolled.
        if (!isPad && parentScrollView != null) {
            toneHelper.scrollViewToCenter(v, parentScrollView);
        }
    }

    /**
     * 初始化seek工具
     */
    private void initSeekBars() {
        configBrightness = (ExtFilterSeekBar) findView(R.id.sbar_config_brightness);
        // Every pad bar follows the same pattern: a user drag pauses playback, sets currentMenu to
        // that bar's own value so applyMenuValue writes the right field, and previews on every
        // step with no throttle. Start records the undo entry and marks the bar as moved by hand;
        // stop writes the final value without previewing.
        configBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    videoHandler.onVideoPause();
                    toneHelper.currentMenu = FilterConfigFragment.MenuStatue.brightness;
                    // Fraction of the bar, for example 30 on max 100 gives 0.3.
                    float progressFloat = progress * 1f / seekBar.getMax();
                    toneHelper.applyMenuValue(progressFloat);
                    applyToMedia();
                }

                configBrightnessText.setText(String.valueOf(toneHelper.getCurrentProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showPrompt();
                configBrightness.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float progressFloat = seekBar.getProgress() * 1f / seekBar.getMax();
                toneHelper.applyMenuValue(progressFloat);
            }
        });
        configContrast = (ExtFilterSeekBar) findView(R.id.sbar_config_contrast);
        configContrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    videoHandler.onVideoPause();
                    toneHelper.currentMenu = FilterConfigFragment.MenuStatue.contrast;
                    float progressFloat = progress * 1f / seekBar.getMax();
                    toneHelper.applyMenuValue(progressFloat);
                    applyToMedia();
                }

                configContrastText.setText(String.valueOf(toneHelper.getCurrentProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showPrompt();
                configContrast.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float progressFloat = seekBar.getProgress() * 1f / seekBar.getMax();
                toneHelper.applyMenuValue(progressFloat);
            }
        });
        configSaturation = (ExtFilterSeekBar) findView(R.id.sbar_config_saturation);
        configSaturation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    videoHandler.onVideoPause();
                    toneHelper.currentMenu = FilterConfigFragment.MenuStatue.saturation;
                    float progressFloat = progress * 1f / seekBar.getMax();
                    toneHelper.applyMenuValue(progressFloat);
                    applyToMedia();
                }
                configSaturationText.setText(String.valueOf(toneHelper.getCurrentProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showPrompt();
                configSaturation.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float progressFloat = seekBar.getProgress() * 1f / seekBar.getMax();
                toneHelper.applyMenuValue(progressFloat);
            }
        });
        configSharpness = (ExtFilterSeekBar) findView(R.id.sbar_config_sharpness);
        configSharpness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    videoHandler.onVideoPause();
                    toneHelper.currentMenu = FilterConfigFragment.MenuStatue.sharpen;
                    float progressFloat = progress * 1f / seekBar.getMax();
                    toneHelper.applyMenuValue(progressFloat);
                    applyToMedia();
                }
                configSharpnessText.setText(String.valueOf(toneHelper.getCurrentProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showPrompt();
                configSharpness.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float progressFloat = seekBar.getProgress() * 1f / seekBar.getMax();
                toneHelper.applyMenuValue(progressFloat);
            }
        });
        configTemperature = (ExtFilterSeekBar) findView(R.id.sbar_config_temperature);
        configTemperature.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    videoHandler.onVideoPause();
                    toneHelper.currentMenu = FilterConfigFragment.MenuStatue.temperature;
                    float progressFloat = progress * 1f / seekBar.getMax();
                    toneHelper.applyMenuValue(progressFloat);
                    applyToMedia();
                }
                configTemperatureText.setText(String.valueOf(toneHelper.getCurrentProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showPrompt();
                configTemperature.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float progressFloat = seekBar.getProgress() * 1f / seekBar.getMax();
                toneHelper.applyMenuValue(progressFloat);
            }
        });
        configTone = (ExtFilterSeekBar) findView(R.id.sbar_config_tone);
        configTone.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    videoHandler.onVideoPause();
                    // The tone bar edits the tint value.
                    toneHelper.currentMenu = FilterConfigFragment.MenuStatue.tint;
                    float progressFloat = progress * 1f / seekBar.getMax();
                    toneHelper.applyMenuValue(progressFloat);
                    applyToMedia();
                }
                configToneText.setText(String.valueOf(toneHelper.getCurrentProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showPrompt();
                configTone.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float progressFloat = seekBar.getProgress() * 1f / seekBar.getMax();
                toneHelper.applyMenuValue(progressFloat);
            }
        });
        configVignette = (ExtFilterSeekBar) findView(R.id.sbar_config_vignette);
        configVignette.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    videoHandler.onVideoPause();
                    toneHelper.currentMenu = FilterConfigFragment.MenuStatue.vignette;
                    float progressFloat = progress * 1f / seekBar.getMax();
                    toneHelper.applyMenuValue(progressFloat);
                    applyToMedia();
                }
                configVignetteText.setText(String.valueOf(toneHelper.getCurrentProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showPrompt();
                configVignette.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float progressFloat = seekBar.getProgress() * 1f / seekBar.getMax();
                toneHelper.applyMenuValue(progressFloat);
            }
        });
        configHighlight = (ExtFilterSeekBar) findView(R.id.sbar_config_highlight);
        configHighlight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    videoHandler.onVideoPause();
                    toneHelper.currentMenu = FilterConfigFragment.MenuStatue.highlight;
                    float progressFloat = progress * 1f / seekBar.getMax();
                    toneHelper.applyMenuValue(progressFloat);
                    applyToMedia();
                }
                configHighlightText.setText(String.valueOf(toneHelper.getCurrentProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showPrompt();
                configHighlight.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float progressFloat = seekBar.getProgress() * 1f / seekBar.getMax();
                toneHelper.applyMenuValue(progressFloat);
            }
        });
        styleShadowSeekBar = (ExtFilterSeekBar) findView(R.id.sbar_style_shadow);
        styleShadowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    videoHandler.onVideoPause();
                    toneHelper.currentMenu = FilterConfigFragment.MenuStatue.shadow;
                    float progressFloat = progress * 1f / seekBar.getMax();
                    toneHelper.applyMenuValue(progressFloat);
                    applyToMedia();
                }
                configShadowText.setText(String.valueOf(toneHelper.getCurrentProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showPrompt();
                styleShadowSeekBar.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float progressFloat = seekBar.getProgress() * 1f / seekBar.getMax();
                toneHelper.applyMenuValue(progressFloat);
            }
        });
        configGraininess = (ExtFilterSeekBar) findView(R.id.sbar_config_graininess);
        configGraininess.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    videoHandler.onVideoPause();
                    toneHelper.currentMenu = FilterConfigFragment.MenuStatue.graininess;
                    float progressFloat = progress * 1f / seekBar.getMax();
                    toneHelper.applyMenuValue(progressFloat);
                    applyToMedia();
                }
                configGraininessText.setText(String.valueOf(toneHelper.getCurrentProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showPrompt();
                configGraininess.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float progressFloat = seekBar.getProgress() * 1f / seekBar.getMax();
                toneHelper.applyMenuValue(progressFloat);
            }
        });
        configLightSensation = (ExtFilterSeekBar) findView(R.id.sbar_config_light_sensation);
        configLightSensation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    videoHandler.onVideoPause();
                    toneHelper.currentMenu = FilterConfigFragment.MenuStatue.lightSensation;
                    float progressFloat = progress * 1f / seekBar.getMax();
                    toneHelper.applyMenuValue(progressFloat);
                    applyToMedia();
                }
                configLightSensationText.setText(String.valueOf(toneHelper.getCurrentProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showPrompt();
                configLightSensation.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float progressFloat = seekBar.getProgress() * 1f / seekBar.getMax();
                toneHelper.applyMenuValue(progressFloat);
            }
        });
        configFade = (ExtFilterSeekBar) findView(R.id.sbar_config_fade);
        configFade.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    videoHandler.onVideoPause();
                    toneHelper.currentMenu = FilterConfigFragment.MenuStatue.fade;
                    float progressFloat = progress * 1f / seekBar.getMax();
                    toneHelper.applyMenuValue(progressFloat);
                    applyToMedia();
                }
                configFadeText.setText(String.valueOf(toneHelper.getCurrentProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showPrompt();
                configFade.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float progressFloat = seekBar.getProgress() * 1f / seekBar.getMax();
                toneHelper.applyMenuValue(progressFloat);
            }
        });
        configExposure = (ExtFilterSeekBar) findView(R.id.sbar_config_exposure);
        configExposure.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    videoHandler.onVideoPause();
                    toneHelper.currentMenu = FilterConfigFragment.MenuStatue.exposure;
                    float progressFloat = progress * 1f / seekBar.getMax();
                    toneHelper.applyMenuValue(progressFloat);
                    applyToMedia();
                }
                configExposureText.setText(String.valueOf(toneHelper.getCurrentProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showPrompt();
                configExposure.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float progressFloat = seekBar.getProgress() * 1f / seekBar.getMax();
                toneHelper.applyMenuValue(progressFloat);
            }
        });

        // Value labels, one per bar, written by the bar listeners and by syncSeekBars.
        configBrightnessText = (TextView) findView(R.id.tv_config_brightness);
        configContrastText = (TextView) findView(R.id.tv_config_contrast);
        configSaturationText = (TextView) findView(R.id.tv_config_saturation);
        configSharpnessText = (TextView) findView(R.id.tv_config_sharpness);
        configTemperatureText = (TextView) findView(R.id.tv_config_temperature);
        configToneText = (TextView) findView(R.id.tv_config_tone);
        configVignetteText = (TextView) findView(R.id.tv_config_vignette);
        configHighlightText = (TextView) findView(R.id.tv_config_highlight);
        configShadowText = (TextView) findView(R.id.tv_style_shadow);
        configGraininessText = (TextView) findView(R.id.tv_config_graininess);
        configLightSensationText = (TextView) findView(R.id.tv_config_light_sensation);
        configFadeText = (TextView) findView(R.id.tv_config_fade);
        configExposureText = (TextView) findView(R.id.tv_config_exposure);
    }

    /**
     * Synchronize parameters to the seekBar
     */
    private void syncSeekBars() {
        // Pad only. Moves every bar to the helper's loaded values through the same init calls the
        // phone radios use, then fills each label.
        toneHelper.initBrightnessBar(configBrightness);
        toneHelper.initContrastBar(configContrast);
        toneHelper.initSaturationBar(configSaturation);
        toneHelper.initSharpenBar(configSharpness);
        toneHelper.initTemperatureBar(configTemperature);
        toneHelper.initExposureBar(configExposure);
        toneHelper.initTintBar(configTone);
        toneHelper.initVignetteBar(configVignette);
        toneHelper.initHighlightBar(configHighlight);
        toneHelper.initShadowBar(styleShadowSeekBar);
        toneHelper.initGraininessBar(configGraininess);
        toneHelper.initLightSensationBar(configLightSensation);
        toneHelper.initFadeBar(configFade);

        // Labels read getProgressFor with an explicit menu, since currentMenu is not changed here.
        configBrightnessText.setText(String.valueOf(toneHelper.getProgressFor(FilterConfigFragment.MenuStatue.brightness)));
        configContrastText.setText(String.valueOf(toneHelper.getProgressFor(FilterConfigFragment.MenuStatue.contrast)));
        configSaturationText.setText(String.valueOf(toneHelper.getProgressFor(FilterConfigFragment.MenuStatue.saturation)));
        configSharpnessText.setText(String.valueOf(toneHelper.getProgressFor(FilterConfigFragment.MenuStatue.sharpen)));
        configTemperatureText.setText(String.valueOf(toneHelper.getProgressFor(FilterConfigFragment.MenuStatue.temperature)));
        configToneText.setText(String.valueOf(toneHelper.getProgressFor(FilterConfigFragment.MenuStatue.tint)));
        configVignetteText.setText(String.valueOf(toneHelper.getProgressFor(FilterConfigFragment.MenuStatue.vignette)));
        configHighlightText.setText(String.valueOf(toneHelper.getProgressFor(FilterConfigFragment.MenuStatue.highlight)));
        configShadowText.setText(String.valueOf(toneHelper.getProgressFor(FilterConfigFragment.MenuStatue.shadow)));
        configGraininessText.setText(String.valueOf(toneHelper.getProgressFor(FilterConfigFragment.MenuStatue.graininess)));
        configLightSensationText.setText(String.valueOf(toneHelper.getProgressFor(FilterConfigFragment.MenuStatue.lightSensation)));
        configFadeText.setText(String.valueOf(toneHelper.getProgressFor(FilterConfigFragment.MenuStatue.fade)));
        configExposureText.setText(String.valueOf(toneHelper.getProgressFor(FilterConfigFragment.MenuStatue.exposure)));
    }

    /**
     * Reads the toning values of the key frames nearest to the given time
     *
     * @param mediaObject   The current material object
     * @param isVideoSelect Whether the time is measured from the material's own timeline start instead of the scene range start
     * @param position      The time point in ms
     */
    private void collectKeyFrames(MediaObject mediaObject, boolean isVideoSelect, int position) {
        // Starts from no key frames; the animation check and applyKeyFrameConfig below set it
        // again.
        hasKeyFrames = false;
        float atTime = 0;
        // The media-relative time uses the media's own timeline start, the scene-relative time the
        // start of the current scene range; both are converted with Utils.intMillisToSeconds and
        // clamped at 0, so a playhead before the start reads the frames at time 0.
        if (isVideoSelect) {
            atTime = Utils.intMillisToSeconds(position) - mediaObject.getTimelineFrom();
            atTime = Math.max(atTime, 0f);
        } else {
            int[] rect = videoHandler.getCurrentSceneRange();
            atTime = Utils.intMillisToSeconds(position - rect[0]);
            atTime = Math.max(atTime, 0f);
        }

        List<AnimationGroup> groupList = mediaObject.getAnimGroupList();
        if (groupList != null && !groupList.isEmpty()) {
            AnimationGroup animationGroup = groupList.get(0);
            List<AnimationObject> animationObjectList = animationGroup.getAnimationObjectList();
            if (animationObjectList != null) {
                // More than one animation object in the first group counts as key frames even when
                // no filter config has any.
                hasKeyFrames = animationObjectList.size() > 1;
            }
        }

        List<VisualFilterConfig> filterConfigList = mediaObject.getFilterList();
        int count = filterConfigList.size();
        // Each filter config with key frames writes its nearest frame into mediaParam, so
        // mediaParam must already be set.
        for (int i = 0; i < count; i++) {
            VisualFilterConfig config = filterConfigList.get(i);
            applyKeyFrameConfig(config, atTime);
        }
    }


    /**
     * Skips configs without key frames; otherwise marks that key frames exist and copies the
     * nearest frame.
     */
    private void applyKeyFrameConfig(VisualFilterConfig config, float atTime) {
        List<VisualFilterConfigKeyFrame> l = config.getKeyFrames();
        if (l == null || l.isEmpty()) return;

        hasKeyFrames = true;

        applyKeyFrames(config, atTime);
    }

    /**
     * Finds the frame whose time is closest to atTime and copies it into mediaParam with the
     * method chosen by the config id; any other id is ignored. Only a strictly closer frame
     * replaces the current one, so ties keep the earlier frame: frames at 1.0 and 3.0 with atTime
     * 2.0 keep the frame at 1.0.
     */
    private void applyKeyFrames(VisualFilterConfig config, float atTime) {
        List<VisualFilterConfigKeyFrame> list = config.getKeyFrames();
        if (list == null || list.isEmpty()) return;

        VisualFilterConfigKeyFrame filterConfigKeyFrame,keyFrame;

        hasKeyFrames = true;
        int count = list.size();
        filterConfigKeyFrame = list.get(0);
        for (int i = 1; i < count; i++) {
            keyFrame = list.get(i);
            //使用最接近的关键帧
            if (Math.abs(filterConfigKeyFrame.getAtTime() - atTime) > Math.abs(keyFrame.getAtTime() - atTime)) {
                filterConfigKeyFrame = keyFrame;
            }
        }

        if (config.getId() == 0) {
            mediaParam.copyBasicValues(filterConfigKeyFrame);
        } else if (config.getId() == 65553) {
            mediaParam.applyTagged(filterConfigKeyFrame);
        } else if (config.getId() == 66070) {
            mediaParam.applyHsl(filterConfigKeyFrame);
        } else if (config.getId() == 66072) {
            mediaParam.applyHighLightShadow(filterConfigKeyFrame);
        }
    }

    /**
     * Notifies the key-frame callback once per session, and only when key frames exist and the
     * host implements FilterKFCallback; refreshMode clears the request flag.
     */
    private void requestKeyFrame() {
        if (hasKeyFrames && !keyFrameRequested && keyFrameCallback != null) {
            keyFrameRequested = true;
            keyFrameCallback.onKeyFrameChanged();
        }
    }


    @Override
    public void onAttach(Context context) {
        // The host must implement VideoHandlerListener, otherwise the cast throws
        // ClassCastException; FilterKFCallback is optional and left null when absent.
        super.onAttach(context);
        videoHandler = (VideoHandlerListener) context;
        if (getArguments() != null) {
            filterToning = getArguments().getBoolean("filter_toning");
        }
        if (context instanceof FilterKFCallback) {
            keyFrameCallback = (FilterKFCallback) context;
        } else {
            keyFrameCallback = null;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: the layout is inflated before views are found, toneHelper must exist
        // before initButtons calls initDefaultProgress, and the controls must be bound before
        // refreshMode previews.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        tag = "ToningFragment";
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_pad_edit_toning, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_toning, container, false);
            applyTopMenuHeight();
        }
        parentScrollView = (HorizontalScrollView) findView(R.id.parentScrollView);

        // Confirm takes the same path as the back key, so confirming also closes an open panel
        // first.
        findView(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        findView(R.id.tvTitle).setVisibility(View.GONE);
        toneHelper = new ToneUIHelper();
        initButtons();
        refreshMode();

        if (!isPad) {
            bindFilterClick();
        }

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each reshow reloads values for whatever mode the handler is in at that moment.
        if (!hidden) {
            refreshMode();
        }
    }

    /**
     * With no filters on the media the controls go to defaults: phone puts the shared bar back on
     * brightness at the default progress, pad sets brightness, contrast, saturation, temperature,
     * tone, light sensation and exposure to the default progress and the rest to 0. Otherwise
     * mediaParam comes from the media's VideoOb tag (kept as before for any other tag), is loaded
     * into the helper, and key frames are read at the playhead.
     */
    public void applyMediaToControls(final MediaObject mediaObject) {

        if (mediaObject.getFilterList().isEmpty()) {
            if (!isPad) {
                rangeSeekBar.setProgress(toneHelper.defaultProgress);
                lastClickTime = System.currentTimeMillis();
                toneHelper.currentMenu = FilterConfigFragment.MenuStatue.brightness;
                toneHelper.initBrightnessBar(rangeSeekBar);
            } else {
                configBrightness.setProgress(toneHelper.defaultProgress);
                configContrast.setProgress(toneHelper.defaultProgress);
                configSaturation.setProgress(toneHelper.defaultProgress);
                configSharpness.setProgress(0);
                configTemperature.setProgress(toneHelper.defaultProgress);
                configTone.setProgress(toneHelper.defaultProgress);
                configVignette.setProgress(0);
                configHighlight.setProgress(0);
                styleShadowSeekBar.setProgress(0);
                configGraininess.setProgress(0);
                configLightSensation.setProgress(toneHelper.defaultProgress);
                configFade.setProgress(0);
                configExposure.setProgress(toneHelper.defaultProgress);
            }
        } else {
            Object tag = mediaObject.getTag();
            if (tag instanceof VideoOb) {
                VideoOb videoOb = (VideoOb) tag;
                mediaParam = videoOb.getMediaParamImp();
            }

            loadToneParams(mediaParam);
            if (isPad) {
                syncSeekBars();
            }
            collectKeyFrames(mediaObject, false, videoHandler.getCurrentPosition());
        }
    }

    /**
     * With key frames the media only refreshes its filters, since in the preview path
     * ToningKFHelper has already written them; otherwise its toning filters are replaced from
     * mediaParam.
     */
    private void applyFilterToMedia(MediaObject mediaObject) {
        if (hasKeyFrames) {
            mediaObject.refreshFilter();
        } else {
            ToningKFHelper.replaceToningFilters(mediaObject, mediaParam);
        }
    }

    /**
     * Drops the bound targets so the next refreshMode or setter starts fresh; flags, the helper
     * and the views are kept.
     */
    public void clearState() {
        filterInfo = null;
        mediaParam = null;
        mediaObject = null;
        scene = null;
    }

    /**
     * 加载素材信息
     *
     * @param position The selected time point
     */
    private void loadMediaParams(int position) {
        // Same tag handling as initSceneFromTimeline, but for the mode 5 media object, and key
        // frames are read relative to the media's own timeline start. Without a media object
        // nothing changes.
        if (mediaObject == null) return;
        Object tag = mediaObject.getTag();
        if (tag instanceof VideoOb) {
            VideoOb videoOb = (VideoOb) tag;
            mediaParam = videoOb.getMediaParamImp();
            if (mediaParam == null) {
                mediaParam = new IMediaParamImp();
                videoOb.setMediaParamImp(mediaParam);
            }
        } else {
            mediaParam = new IMediaParamImp();
            VideoOb videoOb = new VideoOb(mediaObject);
            videoOb.setMediaParamImp(mediaParam);
            mediaObject.setTag(videoOb);
        }

        collectKeyFrames(mediaObject, true, position);
    }


    /**
     * Edit mode 1: scene, 5: media object, 7: filter effect
     */
    private void applyToMedia() {
        // Any preview enables compare and reset; resetValues disables them again right after its
        // own preview.
        contrastButton.setEnabled(true);
        resetButton.setEnabled(true);
        // Mode 1 saves to the scene's first media, rebuilds its filters and background blur; mode
        // 7 only updates the filter pip; mode 5 does both steps for a set media object and nothing
        // without one; other modes do nothing.
        if (videoHandler.getParamHandler().getDisplayMode() == 1) {
            if (scene == null) {
                initSceneFromTimeline();
            }
            applyToPreview();
            applyFilterToMedia(scene.getAllMedia().get(0));
            Utils.applyBackgroundBlur(scene);
        } else if (videoHandler.getParamHandler().getDisplayMode() == 7) {
            applyToPreview();
        } else if (videoHandler.getParamHandler().getDisplayMode() == 5) {
            if (mediaObject != null) {
                applyToPreview();
                applyFilterToMedia(mediaObject);
            }
        }
    }

    /**
     * Compare press: stores mediaParam.copy() in backupParams, clears the helper and the
     * parameters, and previews the blank state with the same per-mode steps as applyToMedia but
     * without enabling the buttons. Without mediaParam nothing happens and backupParams keeps its
     * previous value for restoreBackup.
     */
    private void backupAndReset() {
        if (mediaParam != null) {
            backupParams = mediaParam.copy();
            toneHelper.resetValues();
            mediaParam.clearValues();
            restoreMenuSelection();
            if (videoHandler.getParamHandler().getDisplayMode() == 1) {
                if (scene == null) {
                    initSceneFromTimeline();
                }
                applyToPreview();
                applyFilterToMedia(scene.getAllMedia().get(0));
                Utils.applyBackgroundBlur(scene);
            } else if (videoHandler.getParamHandler().getDisplayMode() == 7) {
                applyToPreview();
            } else if (videoHandler.getParamHandler().getDisplayMode() == 5) {
                if (mediaObject != null) {
                    applyToPreview();
                    applyFilterToMedia(mediaObject);
                }
            }
        }
    }

    private void restoreBackup() {
        // Loads the backup into the helper; applyToMedia then saves it back into the cleared
        // mediaParam through applyToPreview, so the object gets its values back.
        loadToneParams(backupParams);
        if (isPad) {
            syncSeekBars();
        }
        restoreMenuSelection();
        applyToMedia();
    }

    private void resetValues() {
        // Marks the session as reset; onBackPressed uses this to strip toning from the bound
        // filter unless a later edit clears it.
        valueChanged = true;

        toneHelper.resetValues();
        if (mediaParam != null) {
            mediaParam.clearValues();
        }

        if (isPad) {
            syncSeekBars();
        }

        restoreMenuSelection();
        applyToMedia();

        // Disabled after applyToMedia, which enables them, so the reset state leaves both buttons
        // off until the next edit.
        resetButton.setEnabled(false);
        contrastButton.setEnabled(false);
    }

    /**
     * 应用预览效果
     */
    private void applyToPreview() {
        // Writes the helper's values into mediaParam first; every later step reads mediaParam.
        toneHelper.saveParams(mediaParam);

        // Key-frame targets go through ToningKFHelper: the scene's first media over the current
        // scene range, the media object over its timeline span converted to ms, or the filter's
        // effects followed by a pip refresh. Modes 1 and 5 also notify the key-frame callback
        // once.
        if (hasKeyFrames) {
            if (videoHandler.getParamHandler().getDisplayMode() == 1) {
                requestKeyFrame();
                int[] range = videoHandler.getCurrentSceneRange();
                ToningKFHelper.applyToningToMedia(scene.getAllMedia().get(0), videoHandler, mediaParam, range[0], range[1]);
            } else if (videoHandler.getParamHandler().getDisplayMode() == 7) {
                ToningKFHelper.applyToningToEffects(filterInfo, videoHandler, mediaParam);
                refreshPip();
            } else if (videoHandler.getParamHandler().getDisplayMode() == 5) {
                requestKeyFrame();
                ToningKFHelper.applyToningToMedia(mediaObject, videoHandler, mediaParam, Utils.floatToMillis(mediaObject.getTimelineFrom()), Utils.floatToMillis(mediaObject.getTimelineTo()));
            }
        } else {

            //直接刷新滤镜特效
            if (!filterCreated) {
                refreshFilterPip();
                return;
            }
            // Cleared before adding so the next preview refreshes the pip instead of adding it
            // again.
            filterCreated = false;
            //新的滤镜特效
            addPipToEditor();
            // Pad selects the new filter at once; phone selects the bound filter in onBackPressed.
            if (isPad) {
                videoHandler.selectDataById(filterInfo.getId());
            }
        }
    }
}
