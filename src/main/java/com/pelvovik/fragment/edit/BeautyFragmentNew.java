/*
 * Edits the beauty and face-shape values of one media object and previews each change live. Two
 * radio groups pick a parameter, and each pick sets selectedMode. updateSeekBars then shows a
 * one-way slider for modes 1, 2, 3, 4, 5, 8, 9, 16 and 17, or a centred two-way slider for modes
 * 6, 7 and 10 to 15, and loads its position from the shared beautyValue. User drags go through
 * applyBeautyValue or applySenseValue, which write one field of beautyValue and push the object to
 * the activity-scoped view model, the preview frame listener and the media before refreshing it.
 * The host context must implement VideoHandlerListener, and setMedia or refreshView must set
 * media, previewFrameListener and beautyValue before the deferred tab setup, a slider, reset or
 * contrast handler runs.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProvider;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.handler.analyzer.ExtraPreviewFrameListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.alvaza.models.BeautyValue;
import com.alvaza.models.MediaObject;
import com.pelvovik.ui.ExtSeekBar2;
import com.dalrivio.camera.ui.ExtSeekBar3;
import com.dalrivio.camera.viewmodel.BeautyViewModel;

/**
 * Keeps its state in public fields, so code in the same package can read or replace beautyValue,
 * media and selectedMode directly.
 */
public class BeautyFragmentNew extends BaseFragment {
    public TextView titleView;
    public TextView resetButton;
    public TextView contrastButton;
    /**
     * Host callbacks, cast from the attaching context in onAttach; setShowBeautyTab and
     * refreshView also use a non-null value here as the sign that the fragment is attached.
     */
    public VideoHandlerListener videoListener;
    public MediaObject media;
    /**
     * Receives every preview change. setMedia and refreshView replace it only when the media's
     * extra draw listener is an ExtraPreviewFrameListener; otherwise the earlier listener stays.
     */
    public ExtraPreviewFrameListener previewFrameListener;
    /**
     * Working values edited by both sliders. updateSeekBars and updateIndicators dereference it,
     * so it must be non-null before they run. Reset and mode 0 replace it with a fresh object
     * rather than editing it in place.
     */
    public BeautyValue beautyValue;
    /**
     * One-way slider: progress p is stored as p / 100, with extra scaling only for narrow_face.
     */
    public ExtSeekBar2 beautySeekBar;
    /**
     * Two-way slider: half of getMax is the neutral point, and the two ends map to -1 and +1
     * before any per-field scale.
     */
    public ExtSeekBar3 senseSeekBar;
    public RadioGroup beautyGroup;
    public RadioGroup senseGroup;
    public RadioButton noneButton;
    public RadioButton noneSenseButton;
    public RadioButton fuBlueButton;
    public RadioButton thinFaceButton;
    public RadioButton smallFaceButton;
    public RadioButton narrowFaceButton;
    public RadioButton eyeTailButton;
    public RadioButton binocularButton;
    public RadioButton eyeHeightButton;
    public RadioButton eyeSizeButton;
    public RadioButton eyebrowTailButton;
    public RadioButton eyebrowSpacingButton;
    public RadioButton eyebrowHeightButton;
    public RadioButton eyebrowThicknessButton;
    public RadioButton noseWidthButton;
    public RadioButton noseHeightButton;
    public RadioButton smallMouthButton;
    public RadioButton whiteningButton;
    public RadioButton ruddyButton;
    /**
     * Taken from the activity's ViewModelProvider in onCreateView, so every component of the same
     * activity that asks for BeautyViewModel gets this same instance.
     */
    public BeautyViewModel beautyViewModel;

    /**
     * Progress that applySenseValue treats as zero. That method recomputes it as half of
     * senseSeekBar's max on every call, so 100 is only a starting value.
     */
    public int senseCenter = 100;

    /**
     * Binds views, wires listeners and defers tab setup. It runs from onViewCreated, so the views
     * exist but media and beautyValue may still be unset at this point.
     */
    private void initViews() {
        titleView = (TextView) findView(R.id.tvTitle);
        titleView.setText(R.string.edit_menu_beauty);
        resetButton = (TextView) findView(R.id.btnApplyAll);
        resetButton.setVisibility(View.VISIBLE);
        // setCompoundDrawables draws nothing unless bounds are set, so the minimum size is applied
        // first. A null drawable is passed through and leaves the button without an icon.
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_phone_reset, null);
        if (null != drawable) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        resetButton.setCompoundDrawables(drawable, null, null, null);
        resetButton.setText(getResources().getString(R.string.reset));
        contrastButton = (TextView) findView(R.id.btnContrast);
        // Contrast and reset start disabled. Any slider change enables them, and resetBeauty
        // disables them again.
        contrastButton.setEnabled(false);
        resetButton.setEnabled(false);

        // The confirm button commits exactly as a back press does while the fragment is visible.
        findView(R.id.btnSure).setOnClickListener(v -> applyAndClose());
        findView(R.id.ll_fragment).setOnClickListener(v -> {
            // consume clicks so they do not reach the views below
        });
        beautyGroup = (RadioGroup) findView(R.id.rg_beaut);
        // checkedId is -1 when the group is cleared, and that case is ignored.
        // suppressCheckCallback skips one callback and is cleared after every callback, including
        // the skipped one.
        beautyGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (!suppressCheckCallback && checkedId != -1) {
                onBeautyModeChanged(checkedId);
            }
            suppressCheckCallback = false;
        });
        senseGroup = (RadioGroup) findView(R.id.rg_senses);
        senseGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (!suppressCheckCallback && checkedId != -1) {
                onSenseModeChanged(checkedId);
            }
            suppressCheckCallback = false;
        });

        // Both the btnReset view and the relabelled header button run the same reset.
        findView(R.id.btnReset).setOnClickListener(v -> resetBeauty());
        resetButton.setOnClickListener(v -> resetBeauty());
        // Press-and-hold comparison. On down, the preview shows a separate cleared BeautyValue, so
        // beautyValue itself is not zeroed. Only the view model and preview listener change;
        // media.setBeautyValue is not called, so the media keeps the edited values.
        contrastButton.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                BeautyValue tmpValue = new BeautyValue();
                clearBeautyValue(tmpValue);
                beautyViewModel.getBeautyValue().setValue(tmpValue);
                previewFrameListener.setBeautyValue(tmpValue);
                media.refresh();
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Release or cancel puts the edited object back. Every action returns true, so
                // moves are consumed with no change and no click is delivered.
                beautyViewModel.getBeautyValue().setValue(beautyValue);
                previewFrameListener.setBeautyValue(beautyValue);
                media.refresh();
                return true;
            }
            return true;
        });

        beautySeekBar = (ExtSeekBar2) findView(R.id.sb_beauty);
        senseSeekBar = (ExtSeekBar3) findView(R.id.sb_beauty_new);

        // 初始化五官seekbar，中心点为0.5的进度
        senseSeekBar.setLeftValue(0.5f);

        // Only user drags apply values. setProgress calls made by updateSeekBars report fromUser
        // as false, so reloading the slider never writes back into beautyValue.
        beautySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    applyBeautyValue(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Same user-only filter; applySenseValue turns the raw progress into a signed value around
        // the centre.
        senseSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    applySenseValue(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        noneButton = (RadioButton) findView(R.id.btn_new_none);
        noneSenseButton = (RadioButton) findView(R.id.btn_new_none_new);
        fuBlueButton = (RadioButton) findView(R.id.btn_new_fu_blue);
        thinFaceButton = (RadioButton) findView(R.id.btn_new_thin_face);
        eyeSizeButton = (RadioButton) findView(R.id.btn_new_eye_size);
        smallFaceButton = (RadioButton) findView(R.id.btn_new_small_face);
        narrowFaceButton = (RadioButton) findView(R.id.btn_new_narrow_face);
        eyeTailButton = (RadioButton) findView(R.id.btn_new_eyetail_elevation);
        binocularButton = (RadioButton) findView(R.id.btn_new_binocular_spacing);
        eyeHeightButton = (RadioButton) findView(R.id.btn_new_eye_height);
        eyebrowTailButton = (RadioButton) findView(R.id.btn_new_eyebrow_tail_elevation);
        eyebrowSpacingButton = (RadioButton) findView(R.id.btn_new_eyebrow_spacing);
        eyebrowHeightButton = (RadioButton) findView(R.id.btn_new_eyebrow_height);
        eyebrowThicknessButton = (RadioButton) findView(R.id.btn_new_eyebrow_thickness);
        noseWidthButton = (RadioButton) findView(R.id.btn_new_nose_width);
        noseHeightButton = (RadioButton) findView(R.id.btn_new_nose_height);
        smallMouthButton = (RadioButton) findView(R.id.btn_new_small_mouth);
        whiteningButton = (RadioButton) findView(R.id.btn_new_whitening);
        ruddyButton = (RadioButton) findView(R.id.btn_new_ruddy);

        // Posted to the button's message queue, so tab setup and indicators run after initViews
        // returns. Both read beautyValue, which must be set by then.
        fuBlueButton.post(() -> {
            refreshTabs();
            updateIndicators();
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host context implements VideoHandlerListener.
        videoListener = (VideoHandlerListener) context;
    }

    /**
     * Current parameter code shared by both tabs. 0 means none; 1, 2, 8, 16 and 17 come from the
     * beauty tab, the rest from the senses tab. updateSeekBars and both apply methods branch on
     * this value.
     */
    public int selectedMode = 1;
    /**
     * Last code chosen in each tab, set to 0 by that tab's none button. lastSenseMode starts at -1
     * while no sense parameter has been chosen.
     */
    public int lastBeautyMode;
    public int lastSenseMode = -1;
    /**
     * Selects which tab refreshTabs shows: true for the beauty row, false for the senses row.
     */
    public boolean showBeautyTab = false;
    public boolean suppressCheckCallback = false;
    /**
     * Set by promptAdjust on the first slider change. applyAndClose uses it to choose between
     * saving a draft and only taking an undo checkpoint.
     */
    public boolean promptShown = false;
    /**
     * True while a none button is the latest choice in either tab.
     */
    public boolean noneSelected = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the two-tab layout. The top menu height is adjusted only when the UI config is
        // not a pad layout.
        rootView = inflater.inflate(R.layout.fragment_beauty_layout_new_new, container, false);
        if (!SdkEntry.getSdkService().getUIConfig().isPad()) {
            applyTopMenuHeight();
        }
        beautyViewModel = new ViewModelProvider(requireActivity()).get(BeautyViewModel.class);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tag = "TAG";
        initViews();
    }

    /**
     * Maps a beauty-tab button id to selectedMode, then reloads the sliders. The default marker on
     * beautySeekBar is cleared first and set again only for modes 1, 2 and 8, at 60, 40 and 20. An
     * unknown id leaves selectedMode as it was but still copies it into lastBeautyMode.
     */
    public final void onBeautyModeChanged(int checkedId) {
        beautySeekBar.setIsDefaultValue(false);
        // Mode 0 makes updateSeekBars hide both sliders and replace beautyValue with a cleared
        // object.
        if (checkedId == R.id.btn_new_none) {
            selectedMode = 0;
            noneSelected = true;
            lastBeautyMode = 0;
        } else {
            noneSelected = false;
            if (checkedId == R.id.btn_new_fu_blue) {
                selectedMode = 1;
                beautySeekBar.setIsDefaultValue(true);
                beautySeekBar.setDefaultValue(60);
            } else if (checkedId == R.id.btn_new_thin_face) {
                selectedMode = 2;
                beautySeekBar.setIsDefaultValue(true);
                beautySeekBar.setDefaultValue(40);
            } else if (checkedId == R.id.btn_new_eye_size) {
                selectedMode = 8;
                beautySeekBar.setIsDefaultValue(true);
                beautySeekBar.setDefaultValue(20);
            } else if (checkedId == R.id.btn_new_whitening) {
                selectedMode = 16;
            } else if (checkedId == R.id.btn_new_ruddy) {
                selectedMode = 17;
            }
            lastBeautyMode = selectedMode;
        }
        updateSeekBars();
    }

    /**
     * Same mapping for the senses tab. Modes 3, 4, 5 and 9 use the one-way slider and the others
     * use the two-way slider, as chosen in updateSeekBars. Only nose width (13) sets a default
     * marker, at 30, and it is set on beautySeekBar.
     */
    public final void onSenseModeChanged(int checkedId) {
        beautySeekBar.setIsDefaultValue(false);
        if (checkedId == R.id.btn_new_none_new) {
            selectedMode = 0;
            noneSelected = true;
            lastSenseMode = 0;
        } else {
            noneSelected = false;
            if (checkedId == R.id.btn_new_small_face) {
                selectedMode = 3;
            } else if (checkedId == R.id.btn_new_narrow_face) {
                selectedMode = 4;
            } else if (checkedId == R.id.btn_new_eyetail_elevation) {
                selectedMode = 5;
            } else if (checkedId == R.id.btn_new_binocular_spacing) {
                selectedMode = 6;
            } else if (checkedId == R.id.btn_new_eye_height) {
                selectedMode = 7;
            } else if (checkedId == R.id.btn_new_eyebrow_tail_elevation) {
                selectedMode = 9;
            } else if (checkedId == R.id.btn_new_eyebrow_spacing) {
                selectedMode = 10;
            } else if (checkedId == R.id.btn_new_eyebrow_height) {
                selectedMode = 11;
            } else if (checkedId == R.id.btn_new_eyebrow_thickness) {
                selectedMode = 12;
            } else if (checkedId == R.id.btn_new_nose_width) {
                selectedMode = 13;
                beautySeekBar.setIsDefaultValue(true);
                beautySeekBar.setDefaultValue(30);
            } else if (checkedId == R.id.btn_new_nose_height) {
                selectedMode = 14;
            } else if (checkedId == R.id.btn_new_small_mouth) {
                selectedMode = 15;
            }
            lastSenseMode = selectedMode;
        }
        updateSeekBars();
    }

    /**
     * Zeroes only beauty, thin_face, eye_size and nose_width; every other field keeps what the
     * object already holds. A null argument is ignored.
     */
    private void clearBeautyValue(BeautyValue value) {
        if (null == value) {
            return;
        }
        value.beauty = 0;
        value.thin_face = 0;
        value.eye_size = 0;
        value.nose_width = 0;
    }

    /**
     * Replaces beautyValue with a fresh cleared object and pushes it to the view model, the
     * preview and the media, then reloads the current slider and the indicator dots. promptShown
     * is left alone, so closing still saves a draft if an adjustment was made earlier.
     */
    private void resetBeauty() {
        beautyValue = new BeautyValue();
        clearBeautyValue(beautyValue);
        beautyViewModel.getBeautyValue().setValue(beautyValue);
        previewFrameListener.setBeautyValue(beautyValue);
        media.setBeautyValue(beautyValue);
        media.refresh();
        updateSeekBars();
        updateIndicators();
        contrastButton.setEnabled(false);
        resetButton.setEnabled(false);
    }

    /**
     * Records one undo entry with the prompt text on the first adjustment; every later call
     * returns at once. The mode passed is 5 when the display mode is 5 and 1 for any other display
     * mode, the same rule applyAndClose uses.
     */
    private void promptAdjust() {
        if (promptShown) {
            return;
        }
        if (videoListener.getParamHandler().getDisplayMode() == 5) {
            videoListener.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_beauty), 5);
        } else {
            videoListener.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_beauty), 1);
        }
        promptShown = true;
    }

    /**
     * Shows the slider that matches selectedMode and converts the stored value back to progress.
     * The int casts truncate toward zero, so a stored 0.257 gives progress 25.
     */
    private void updateSeekBars() {
        // Mode 0 keeps both sliders' layout space. The fresh cleared beautyValue reaches the view
        // model and preview but not media.setBeautyValue, and the early return skips slider
        // loading.
        if (selectedMode == 0) {
            beautySeekBar.setVisibility(View.INVISIBLE);
            senseSeekBar.setVisibility(View.INVISIBLE);
            beautyValue = null;
            beautyValue = new BeautyValue();
            clearBeautyValue(beautyValue);
            beautyViewModel.getBeautyValue().setValue(beautyValue);
            previewFrameListener.setBeautyValue(beautyValue);
            updateIndicators();
            return;
        }

        if (selectedMode == 1 || selectedMode == 2 || selectedMode == 3 || selectedMode == 4 || selectedMode == 5
                || selectedMode == 8 || selectedMode == 9 ||
                selectedMode == 16 || selectedMode == 17) {
            // 美型，美颜
            beautySeekBar.setVisibility(View.VISIBLE);
            // The unused slider is GONE so the active one takes its place; mode 0 and unknown
            // modes use INVISIBLE instead.
            senseSeekBar.setVisibility(View.GONE);
            if (selectedMode == 1) {
                beautySeekBar.setProgress((int) (100 * beautyValue.beauty));
            } else if (selectedMode == 2) {
                beautySeekBar.setProgress((int) (100 * beautyValue.thin_face));
            } else if (selectedMode == 3) {
                beautySeekBar.setProgress((int) (100 * beautyValue.small_face));
            } else if (selectedMode == 4) {
                // narrow_face is stored at 0.7 of the slider fraction, so it is divided by 0.7
                // here: 0.35 gives 100 * 0.5 = 50.
                beautySeekBar.setProgress((int) (100 * (beautyValue.narrow_face / 0.7F)));
            } else if (selectedMode == 5) {
                beautySeekBar.setProgress((int) (100 * beautyValue.eyetail_elevation));
            } else if (selectedMode == 8) {
                beautySeekBar.setProgress((int) (100 * beautyValue.eye_size));
            } else if (selectedMode == 9) {
                beautySeekBar.setProgress((int) (100 * beautyValue.eyebrow_tail_elevation));
            } else if (selectedMode == 16) {
                beautySeekBar.setProgress((int) (100 * beautyValue.whitening));
            } else if (selectedMode == 17) {
                beautySeekBar.setProgress((int) (100 * beautyValue.ruddy));
            }
        } else if (selectedMode == 15 || selectedMode == 13 || selectedMode == 14 || selectedMode == 10
                || selectedMode == 11 || selectedMode == 6 || selectedMode == 7 ||
                selectedMode == 12) {
            // 五官，双向进度：正值映射到中心右侧，负值映射到中心左侧
            beautySeekBar.setVisibility(View.GONE);
            senseSeekBar.setVisibility(View.VISIBLE);
            // 居中对应的进度
            float process2 = senseSeekBar.getMax() * 0.5f;
            // Each branch maps a stored value v to progress. A non-negative v runs from the centre
            // toward max, and a negative v runs from the centre toward 0. With max 200, v 0.5
            // gives 100 + 100 * 0.5 = 150, and v -0.6 gives 100 - 60 = 40.
            if (selectedMode == 15) {
                // 小嘴
                if (beautyValue.small_mouth >= 0) {
                    senseSeekBar.setProgress((int) (process2 + (senseSeekBar.getMax() - process2) * beautyValue.small_mouth));
                } else {
                    senseSeekBar.setProgress((int) (process2 + process2 * beautyValue.small_mouth));
                }
            } else if (selectedMode == 13) {
                // 鼻翼
                if (beautyValue.nose_width >= 0) {
                    senseSeekBar.setProgress((int) (process2 + (senseSeekBar.getMax() - process2) * beautyValue.nose_width));
                } else {
                    senseSeekBar.setProgress((int) (process2 + process2 * beautyValue.nose_width));
                }
            } else if (selectedMode == 14) {
                // 鼻梁，存储值为进度比例的0.4倍
                if (beautyValue.nose_height >= 0) {
                    // Example with max 200: nose_height 0.2 becomes 0.2 / 0.4 = 0.5, giving
                    // progress 100 + 100 * 0.5 = 150.
                    senseSeekBar.setProgress((int) (process2 + (senseSeekBar.getMax() - process2) * (beautyValue.nose_height / 0.4f)));
                } else {
                    senseSeekBar.setProgress((int) (process2 + process2 * (beautyValue.nose_height / 0.4f)));
                }
            } else if (selectedMode == 10) {
                // 眉间距
                if (beautyValue.eyebrow_spacing >= 0) {
                    senseSeekBar.setProgress((int) (process2 + (senseSeekBar.getMax() - process2) * beautyValue.eyebrow_spacing));
                } else {
                    senseSeekBar.setProgress((int) (process2 + process2 * beautyValue.eyebrow_spacing));
                }
            } else if (selectedMode == 11) {
                // 眉毛高度，存储值为进度比例的0.5倍
                if (beautyValue.eyebrow_height >= 0) {
                    // Example with max 200: eyebrow_height -0.25 becomes -0.5, giving progress 100
                    // + 100 * -0.5 = 50.
                    senseSeekBar.setProgress((int) (process2 + (senseSeekBar.getMax() - process2) * (beautyValue.eyebrow_height / 0.5f)));
                } else {
                    senseSeekBar.setProgress((int) (process2 + process2 * (beautyValue.eyebrow_height / 0.5f)));
                }
            } else if (selectedMode == 6) {
                // 眼距变化
                if (beautyValue.binocular_spacing >= 0) {
                    senseSeekBar.setProgress((int) (process2 + (senseSeekBar.getMax() - process2) * beautyValue.binocular_spacing));
                } else {
                    senseSeekBar.setProgress((int) (process2 + process2 * beautyValue.binocular_spacing));
                }
            } else if (selectedMode == 7) {
                // 眼睛高度
                if (beautyValue.eye_height >= 0) {
                    senseSeekBar.setProgress((int) (process2 + (senseSeekBar.getMax() - process2) * beautyValue.eye_height));
                } else {
                    senseSeekBar.setProgress((int) (process2 + process2 * beautyValue.eye_height));
                }
            } else if (selectedMode == 12) {
                // 眉毛粗细
                if (beautyValue.eyebrow_thickness >= 0) {
                    senseSeekBar.setProgress((int) (process2 + (senseSeekBar.getMax() - process2) * beautyValue.eyebrow_thickness));
                } else {
                    senseSeekBar.setProgress((int) (process2 + process2 * beautyValue.eyebrow_thickness));
                }
            }
        } else {
            // A mode code in neither list hides both sliders and leaves beautyValue untouched.
            beautySeekBar.setVisibility(View.INVISIBLE);
            senseSeekBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 应用美型，美颜的值
     *
     * @param value 进度值
     */
    public final void applyBeautyValue(int value) {
        // The one-time undo record is made before the field write below, while beautyValue still
        // holds its earlier values.
        promptAdjust();
        // 美型，美颜
        if (selectedMode == 1) {
            // Progress is divided by 100, so 60 stores 0.6. A mode outside this chain writes
            // nothing, but the object is still pushed and refreshed below.
            beautyValue.beauty = value * 1.0f / 100;
        } else if (selectedMode == 2) {
            beautyValue.thin_face = value * 1.0f / 100;
        } else if (selectedMode == 3) {
            beautyValue.small_face = value * 1.0f / 100;
        } else if (selectedMode == 4) {
            // Scaled by 0.7 after the division: progress 50 stores 0.35, which updateSeekBars
            // turns back into 50.
            beautyValue.narrow_face = value * 1.0f / 100 * 0.7f;
        } else if (selectedMode == 5) {
            beautyValue.eyetail_elevation = value * 1.0f / 100;
        } else if (selectedMode == 8) {
            beautyValue.eye_size = value * 1.0f / 100;
        } else if (selectedMode == 9) {
            beautyValue.eyebrow_tail_elevation = value * 1.0f / 100;
        } else if (selectedMode == 16) {
            beautyValue.whitening = value * 1.0f / 100;
        } else if (selectedMode == 17) {
            beautyValue.ruddy = value * 1.0f / 100;
        }

        // The same object goes to the preview listener, the view model and the media, and then
        // refresh redraws. Every change also enables contrast and reset and recolours the dots.
        previewFrameListener.setBeautyValue(beautyValue);
        beautyViewModel.getBeautyValue().setValue(beautyValue);
        media.setBeautyValue(beautyValue);
        media.refresh();
        contrastButton.setEnabled(true);
        resetButton.setEnabled(true);
        updateIndicators();
    }

    /**
     * Creates the fragment with an empty argument bundle. Media and tab choice arrive later
     * through setMedia, refreshView and setShowBeautyTab.
     */
    public static BeautyFragmentNew newInstance() {
        Bundle args = new Bundle();
        BeautyFragmentNew fragment = new BeautyFragmentNew();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 应用五官的值
     *
     * @param value 获取到滑块的值
     */
    public final void applySenseValue(int value) {
        promptAdjust();
        // The centre is half the current max, truncated to an int; with max 200 it is 100.
        senseCenter = (int) (senseSeekBar.getMax() * 0.5f);
        // Signed offset from the centre: progress 150 gives 0.5, 40 gives -0.6 and 0 gives -1.
        // Nose height keeps 0.4 and eyebrow height 0.5 of this value, so progress 150 stores 0.2
        // and 0.25 for them.
        float signedValue = 1.0f * (value - senseCenter) / senseCenter;
        // 转为(-1,1)的存储值
        if (selectedMode == 15) {
            // 小嘴
            beautyValue.small_mouth = signedValue;
        } else if (selectedMode == 13) {
            // 鼻翼
            beautyValue.nose_width = signedValue;
        } else if (selectedMode == 14) {
            // 鼻梁
            beautyValue.nose_height = 0.4f * signedValue;
        } else if (selectedMode == 10) {
            // 眉间距
            beautyValue.eyebrow_spacing = signedValue;
        } else if (selectedMode == 11) {
            // 眉毛高度
            beautyValue.eyebrow_height = 0.5f * signedValue;
        } else if (selectedMode == 6) {
            // 眼距变化
            beautyValue.binocular_spacing = signedValue;
        } else if (selectedMode == 7) {
            // 眼睛高度
            beautyValue.eye_height = signedValue;
        } else if (selectedMode == 12) {
            // 眉毛粗细
            beautyValue.eyebrow_thickness = signedValue;
        }
        // Pushes the edited object to the view model, the preview and the media, then enables
        // contrast and reset and refreshes the indicator dots.
        beautyViewModel.getBeautyValue().setValue(beautyValue);
        previewFrameListener.setBeautyValue(beautyValue);
        media.setBeautyValue(beautyValue);
        media.refresh();
        contrastButton.setEnabled(true);
        resetButton.setEnabled(true);
        updateIndicators();
    }

    @Override
    public int onBackPressed() {
        // While visible, back commits and returns 1; otherwise the base class's result is
        // returned.
        if (isVisible()) {
            applyAndClose();
            return 1;
        }
        return super.onBackPressed();
    }

    /**
     * If promptAdjust recorded an undo entry, a draft is saved with mode 5 or 1 by the same
     * display-mode rule; otherwise an undo checkpoint is taken. onSure(false) is then called on
     * the host in both cases.
     */
    public final void applyAndClose() {
        if (promptShown) {
            if (videoListener.getParamHandler().getDisplayMode() == 5) {
                videoListener.getParamHandler().saveDraft(5);
            } else {
                videoListener.getParamHandler().saveDraft(1);
            }
        } else {
            videoListener.getParamHandler().checkpointUndo();
        }
        videoListener.onSure(false);
    }

    // true shows the beauty tab, false the five-senses tab
    public void setShowBeautyTab(boolean show) {
        showBeautyTab = show;
        // refreshTabs needs the fragment's views. Before onAttach the flag is only stored, and the
        // posted setup in initViews applies it later.
        if (videoListener != null) {
            refreshTabs();
        }
    }

    @Override
    public void refreshView() {
        // Loads the first media of the current scene and shows its values; before onAttach it does
        // nothing. get(0) throws if the scene holds no media.
        if (null != videoListener) {
            media = videoListener.getCurrentScene().getAllMedia().get(0);
            if (media != null) {
                if (media.getExtraDrawFrameListener() instanceof ExtraPreviewFrameListener) {
                    previewFrameListener = (ExtraPreviewFrameListener) media.getExtraDrawFrameListener();
                }
                // Uses the object the media returns. When that is null, a new cleared object is
                // used, and it reaches the media only on the next slider change or reset.
                beautyValue = media.getBeautyValue();
                if (beautyValue == null) {
                    beautyValue = new BeautyValue();
                    clearBeautyValue(beautyValue);
                }
                updateSeekBars();
                updateIndicators();
            }
        }
    }

    /**
     * Same loading as refreshView for a given media, but no views are touched. A null argument
     * clears media and leaves previewFrameListener and beautyValue as they were.
     */
    public void setMedia(MediaObject mediaObject) {
        media = mediaObject;
        if (media != null) {
            if (media.getExtraDrawFrameListener() instanceof ExtraPreviewFrameListener) {
                previewFrameListener = (ExtraPreviewFrameListener) media.getExtraDrawFrameListener();
            }
        }
        if (media != null) {
            beautyValue = media.getBeautyValue();
            if (beautyValue == null) {
                beautyValue = new BeautyValue();
                clearBeautyValue(beautyValue);
            }
        }
    }

    /**
     * Shows one tab's row and applies its default parameter at once through the mode handler. The
     * radio check is posted so the button shows as checked after layout; when it fires, the group
     * listener runs the same handler again unless suppressCheckCallback is set.
     */
    public final void refreshTabs() {
        if (showBeautyTab) {
            findView(R.id.hsv_beauty).setVisibility(View.VISIBLE);
            findView(R.id.hsv_senses).setVisibility(View.GONE);
            // Check the default button after layout so it shows as selected
            RadioButton defaultRadio = (RadioButton) findView(R.id.btn_new_fu_blue);
            defaultRadio.post(() -> defaultRadio.setChecked(true));
            onBeautyModeChanged(R.id.btn_new_fu_blue);
            titleView.setText(R.string.edit_menu_beauty);
        } else {
            findView(R.id.hsv_beauty).setVisibility(View.GONE);
            findView(R.id.hsv_senses).setVisibility(View.VISIBLE);
            // Check the default button after layout so it shows as selected
            RadioButton defaultRadio = (RadioButton) findView(R.id.btn_new_small_face);
            defaultRadio.post(() -> defaultRadio.setChecked(true));
            onSenseModeChanged(R.id.btn_new_small_face);
            // The senses title comes from the camera module's resources rather than this app's R.
            titleView.setText(com.dalrivio.camera.R.string.fu_five_senses);
        }
    }

    /**
     * Sets a tab button's top icon and bottom dot from resource ids. A down of 0 becomes the plain
     * dot, so every button gets a bottom drawable.
     */
    public final void setButtonIndicator(RadioButton target, int up, int down) {
        if (down == 0) {
            down = com.dalrivio.camera.R.drawable.vecameraprompt_point_n;
        }
        target.setCompoundDrawablesWithIntrinsicBounds(0, up, 0, down);
    }

    /**
     * Gives each of the 17 parameter buttons the filled dot when its value in beautyValue is
     * non-zero, and the plain dot when it is exactly zero. A two-way value returns to exactly 0
     * only at the centre progress, where (c - c) / c is 0.
     */
    public final void updateIndicators() {
        if (beautyValue.beauty != 0) {
            setButtonIndicator(fuBlueButton, com.dalrivio.camera.R.drawable.vecamera_new_fu_blue, com.dalrivio.camera.R.drawable.vecameraprompt_point);
        } else {
            setButtonIndicator(fuBlueButton, com.dalrivio.camera.R.drawable.vecamera_new_fu_blue, 0);
        }
        if (beautyValue.thin_face != 0) {
            setButtonIndicator(thinFaceButton, com.dalrivio.camera.R.drawable.vecamera_beauty_face, com.dalrivio.camera.R.drawable.vecameraprompt_point);
        } else {
            setButtonIndicator(thinFaceButton, com.dalrivio.camera.R.drawable.vecamera_beauty_face, 0);
        }
        if (beautyValue.small_face != 0) {
            setButtonIndicator(smallFaceButton, com.dalrivio.camera.R.drawable.vecamera_new_small_face, com.dalrivio.camera.R.drawable.vecameraprompt_point);
        } else {
            setButtonIndicator(smallFaceButton, com.dalrivio.camera.R.drawable.vecamera_new_small_face, 0);
        }
        if (beautyValue.narrow_face != 0) {
            setButtonIndicator(narrowFaceButton, com.dalrivio.camera.R.drawable.vecamera_new_narrow_face, com.dalrivio.camera.R.drawable.vecameraprompt_point);
        } else {
            setButtonIndicator(narrowFaceButton, com.dalrivio.camera.R.drawable.vecamera_new_narrow_face, 0);
        }
        if (beautyValue.eyetail_elevation != 0) {
            setButtonIndicator(eyeTailButton, com.dalrivio.camera.R.drawable.vecamera_new_eyetail_elevation, com.dalrivio.camera.R.drawable.vecameraprompt_point);
        } else {
            setButtonIndicator(eyeTailButton, com.dalrivio.camera.R.drawable.vecamera_new_eyetail_elevation, 0);
        }
        if (beautyValue.binocular_spacing != 0) {
            setButtonIndicator(binocularButton, com.dalrivio.camera.R.drawable.vecamera_new_binocular_spacing, com.dalrivio.camera.R.drawable.vecameraprompt_point);
        } else {
            setButtonIndicator(binocularButton, com.dalrivio.camera.R.drawable.vecamera_new_binocular_spacing, 0);
        }
        if (beautyValue.eye_height != 0) {
            setButtonIndicator(eyeHeightButton, com.dalrivio.camera.R.drawable.vecamera_new_eye_height, com.dalrivio.camera.R.drawable.vecameraprompt_point);
        } else {
            setButtonIndicator(eyeHeightButton, com.dalrivio.camera.R.drawable.vecamera_new_eye_height, 0);
        }
        if (beautyValue.eye_size != 0) {
            setButtonIndicator(eyeSizeButton, com.dalrivio.camera.R.drawable.vecamera_new_eye_size, com.dalrivio.camera.R.drawable.vecameraprompt_point);
        } else {
            setButtonIndicator(eyeSizeButton, com.dalrivio.camera.R.drawable.vecamera_new_eye_size, 0);
        }
        if (beautyValue.eyebrow_tail_elevation != 0) {
            setButtonIndicator(eyebrowTailButton, com.dalrivio.camera.R.drawable.vecamera_new_eyebrow_tail_elevation, com.dalrivio.camera.R.drawable.vecameraprompt_point);
        } else {
            setButtonIndicator(eyebrowTailButton, com.dalrivio.camera.R.drawable.vecamera_new_eyebrow_tail_elevation, 0);
        }
        if (beautyValue.eyebrow_spacing != 0) {
            setButtonIndicator(eyebrowSpacingButton, com.dalrivio.camera.R.drawable.vecamera_new_eyebrow_spacing, com.dalrivio.camera.R.drawable.vecameraprompt_point);
        } else {
            setButtonIndicator(eyebrowSpacingButton, com.dalrivio.camera.R.drawable.vecamera_new_eyebrow_spacing, 0);
        }
        if (beautyValue.eyebrow_height != 0) {
            setButtonIndicator(eyebrowHeightButton, com.dalrivio.camera.R.drawable.vecamera_new_eyebrow_height, com.dalrivio.camera.R.drawable.vecameraprompt_point);
        } else {
            setButtonIndicator(eyebrowHeightButton, com.dalrivio.camera.R.drawable.vecamera_new_eyebrow_height, 0);
        }
        if (beautyValue.eyebrow_thickness != 0) {
            setButtonIndicator(eyebrowThicknessButton, com.dalrivio.camera.R.drawable.vecamera_new_eyebrow_thickness, com.dalrivio.camera.R.drawable.vecameraprompt_point);
        } else {
            setButtonIndicator(eyebrowThicknessButton, com.dalrivio.camera.R.drawable.vecamera_new_eyebrow_thickness, 0);
        }
        if (beautyValue.nose_width != 0) {
            setButtonIndicator(noseWidthButton, com.dalrivio.camera.R.drawable.vecamera_new_nose_width, com.dalrivio.camera.R.drawable.vecameraprompt_point);
        } else {
            setButtonIndicator(noseWidthButton, com.dalrivio.camera.R.drawable.vecamera_new_nose_width, 0);
        }
        if (beautyValue.nose_height != 0) {
            setButtonIndicator(noseHeightButton, com.dalrivio.camera.R.drawable.vecamera_new_nose_height, com.dalrivio.camera.R.drawable.vecameraprompt_point);
        } else {
            setButtonIndicator(noseHeightButton, com.dalrivio.camera.R.drawable.vecamera_new_nose_height, 0);
        }
        if (beautyValue.small_mouth != 0) {
            setButtonIndicator(smallMouthButton, com.dalrivio.camera.R.drawable.vecamera_new_small_mouth, com.dalrivio.camera.R.drawable.vecameraprompt_point);
        } else {
            setButtonIndicator(smallMouthButton, com.dalrivio.camera.R.drawable.vecamera_new_small_mouth, 0);
        }
        if (beautyValue.whitening != 0) {
            setButtonIndicator(whiteningButton, com.dalrivio.camera.R.drawable.vecamera_new_whitening, com.dalrivio.camera.R.drawable.vecameraprompt_point);
        } else {
            setButtonIndicator(whiteningButton, com.dalrivio.camera.R.drawable.vecamera_new_whitening, 0);
        }
        if (beautyValue.ruddy != 0) {
            setButtonIndicator(ruddyButton, com.dalrivio.camera.R.drawable.vecamera_beauty_ruddy, com.dalrivio.camera.R.drawable.vecameraprompt_point);
        } else {
            setButtonIndicator(ruddyButton, com.dalrivio.camera.R.drawable.vecamera_beauty_ruddy, 0);
        }
    }
}
