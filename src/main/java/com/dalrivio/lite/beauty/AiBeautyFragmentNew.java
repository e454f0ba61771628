/*
 * Provides a beauty adjustment panel. Two radio groups pick one of the numbered effects, and two
 * sliders edit that effect's value on the object viewModel.a(selectedIndex) returns. Each user
 * slider move writes a float into that object, passes the object to the preview listener taken
 * from the MediaObject, and refreshes the media object. Whenever the selection changes,
 * syncSeekBarProgress reads the stored value back into a slider position, so each write formula
 * must stay the inverse of its read formula. The contrast button sends zeroed values while held
 * and resends the stored ones on release, and reset zeroes the stored values. setMediaObject must
 * supply a matching listener before any slider, contrast or reset action, because those paths call
 * the listener without a null check.
 */
package com.dalrivio.lite.beauty;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.alvaza.models.BeautyValue;
import com.alvaza.models.MediaObject;
import com.dalrivio.base.BaseFragment;
import com.pelvovik.ui.ExtSeekBar2;
import com.dalrivio.camera.ui.ExtSeekBar3;
import com.dalrivio.lite.beauty.listener.ExtraPreviewFrameListenerNew;
import com.dalrivio.publik.R;

import java.util.ArrayList;

/**
 * The view fields stay null until setupListeners runs from onViewCreated. Any public method that
 * touches them, such as hideSwitchButton, must wait until then; setBeautyTab guards this with a
 * null check on beautyGroup.
 */
public class AiBeautyFragmentNew extends BaseFragment {
    /**
     * applySense overwrites this with half the centered bar's max, truncated to int, before each
     * use, so the initial 100 does not affect the mapping.
     */
    public int midValue = 100;
    public TextView contrastButton;
    public RadioButton filterLookupButton;
    public RadioButton filterConfigButton;
    public TextView resetButton;
    public RadioButton fuBlueButton;
    public RadioButton thinFaceButton;
    public RadioButton smallFaceButton;

    public RadioButton narrowFaceButton;
    public RadioButton eyetailElevationButton;
    public RadioButton binocularSpacingButton;
    public RadioButton eyeHeightButton;
    public RadioButton eyeSizeButton;
    public RadioButton eyebrowTailElevationButton;
    public RadioButton eyebrowSpacingButton;
    public RadioButton eyebrowHeightButton;
    public RadioButton eyebrowThicknessButton;
    public RadioButton noseWidthButton;
    public RadioButton noseHeightButton;
    public RadioButton smallMouthButton;
    public RadioButton whiteningButton;
    public RadioButton ruddyButton;

    /**
     * Obtained with the activity as owner, so every fragment of the same activity that asks for
     * BeautyViewModel gets this same instance and its observable values.
     */
    public BeautyViewModel viewModel;
    // 当前调节项编号：1 磨皮, 2 瘦脸, 3 小脸, 4 窄脸, 5 眼尾, 6 眼距, 7 眼高, 8 大眼, 9 眉尾,
    // 10 眉距, 11 眉高, 12 眉粗, 13 鼻宽, 14 鼻高, 15 小嘴, 16 美白, 17 红润
    public int currentEffect = 1;
    /**
     * One-sided bar: its progress is the stored value times 100. Only one of the two bars is
     * visible at a time, and syncSeekBarProgress picks which one from currentEffect.
     */
    public ExtSeekBar2 beautySeekBar;
    /**
     * Centered bar: its midpoint stands for 0, with the upper half mapping to positive values and
     * the lower half to negative values.
     */
    public ExtSeekBar3 newBeautySeekBar;
    /**
     * True shows the beauty group and false shows the senses group. The two filter buttons set it,
     * and updateTabVisibility reads it.
     */
    public boolean beautyTabSelected = true;
    /**
     * Refreshed after every change sent to the preview listener.
     */
    public MediaObject mediaObject;
    public RadioGroup beautyGroup;
    public RadioGroup sensesGroup;
    /**
     * Set only by setMediaObject, and only when the media object's extra draw listener has this
     * type.
     */
    public ExtraPreviewFrameListenerNew previewListener;
    public int selectedBeautyType;
    public int lastSenseEffect = -1;
    /**
     * While set, the next check change in either group is ignored. Both group listeners clear it
     * after every event, so one set covers at most one event.
     */
    public boolean suppressCheckEvent = false;
    /**
     * Index passed to viewModel.a for every read and write. The b() observer stores the emitted
     * number plus one, so an emitted -1 selects index 0.
     */
    public int selectedIndex = 0;
    /**
     * Flipped by the switch-face button and published through e(). Selecting fu blue, whitening or
     * ruddy republishes the current value unchanged.
     */
    public boolean faceSwitched = false;

    public TextView switchFaceButton;


    /**
     * The argument bundle is empty, so the fragment's state comes only from the shared view model
     * and setMediaObject.
     */
    public static AiBeautyFragmentNew newInstance() {

        Bundle args = new Bundle();

        AiBeautyFragmentNew fragment = new AiBeautyFragmentNew();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The observer below uses the view lifecycle owner, so it is removed when this view is
        // destroyed and a recreated view registers a new one.
        rootView = inflater.inflate(R.layout.ai_fragment_beauty_layout_new, container, false);
        viewModel = new ViewModelProvider(requireActivity()).get(BeautyViewModel.class);
        viewModel.b().observe(getViewLifecycleOwner(), integer -> {
            // Only a real index change causes a resync. For example, emitting 2 while
            // selectedIndex is 3 changes nothing, and emitting 3 sets it to 4 and reloads the
            // slider from entry 4.
            if (selectedIndex != integer + 1) {
                selectedIndex = integer + 1;
                syncSeekBarProgress();
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tag = "TAG";
        // setupListeners needs viewModel, which onCreateView has already assigned by this point.
        setupListeners();
    }

    private void setupListeners() {
        // The switch-face button is enabled only while c() holds true. Selecting thin face, eye
        // size or any senses item sends true, and selecting fu blue, whitening or ruddy sends
        // false.
        viewModel.c().observe(getViewLifecycleOwner(), aBoolean -> {
            switchFaceButton.setEnabled(aBoolean);
        });

        switchFaceButton = (TextView) findViewById(R.id.switch_face);
        switchFaceButton.setOnClickListener(v -> {
            faceSwitched = !faceSwitched;
            viewModel.e().setValue(faceSwitched);
        });

        // Lookup shows the senses group and Config shows the beauty group. Each click also
        // reselects that group's default item through updateTabVisibility.
        filterLookupButton = (RadioButton) findViewById(com.dalrivio.camera.R.id.rbFilterLookup);
        filterLookupButton.setOnClickListener(v -> {
            setBeautyTab(false);
        });
        filterConfigButton = (RadioButton) findViewById(com.dalrivio.camera.R.id.rbFilterConfig);
        filterConfigButton.setOnClickListener(v -> {
            setBeautyTab(true);
        });
        // 对比按钮（contrastButton）初始不可用
        contrastButton = (TextView) findViewById(R.id.btnContrast);
        // Stays disabled until a user slider move changes a value; reset disables it again.
        contrastButton.setEnabled(false);
        // The empty listener makes the container clickable, so taps on its empty areas are
        // consumed here rather than passed to views behind it.
        findViewById(R.id.ll_fragment).setOnClickListener(v -> {
        });
        // 设置美颜分组（beautyGroup）的选中监听器
        beautyGroup = (RadioGroup) findViewById(R.id.rg_beaut);
        beautyGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // A checkedId of -1 means the group was cleared, which leaves no item to select.
            if (!suppressCheckEvent && checkedId != -1) {
                selectBeautyItem(checkedId);
            }
            suppressCheckEvent = false;
        });

        // 设置五官分组（sensesGroup）的选中监听器
        sensesGroup = (RadioGroup) findViewById(R.id.rg_senses);
        sensesGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (!suppressCheckEvent && checkedId != -1) {
                selectSenseItem(checkedId);
            }
            suppressCheckEvent = false;
        });

        // 设置重置按钮（resetButton）的点击监听器
        resetButton = (TextView) findViewById(R.id.btnReset);
        // Enabled by the first user slider move and disabled again after a reset.
        resetButton.setEnabled(false);
        resetButton.setOnClickListener(v -> resetBeauty());

        // 设置对比按钮的触摸监听器，用于显示或隐藏原始图像
        contrastButton.setOnTouchListener((v, event) -> {
            // On press, for each entry in d() a fresh BeautyValue is built with mIndex set to i -
            // 1, so the first gets -1 and the second gets 0. Each is zeroed and sent. The stored
            // entries are left untouched, so release can resend them.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ArrayList<BeautyValue> beautyValues = viewModel.d();
                for (int i = 0; i < beautyValues.size(); i++) {
                    BeautyValue beautyValue = new BeautyValue();
                    beautyValue.mIndex = i - 1;
                    clearBeautyValue(beautyValue);
                    previewListener.c(beautyValue);
                }
                mediaObject.refresh();
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                for (BeautyValue beautyValue : (ArrayList<BeautyValue>) viewModel.d()) {
                    previewListener.c(beautyValue);
                }
                mediaObject.refresh();
                return true;
            }
            // Returning true for every action, MOVE included, keeps the whole gesture on this
            // button, so the matching UP or CANCEL arrives here and the stored values are
            // restored.
            return true;
        });

        // 初始化 SeekBar 控件
        beautySeekBar = (ExtSeekBar2) findViewById(R.id.sb_beauty);
        newBeautySeekBar = (ExtSeekBar3) findViewById(R.id.sb_beauty_new);
        newBeautySeekBar.setLeftValue(0.5f);
        // 设置 SeekBar 的进度改变监听器
        beautySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // syncSeekBarProgress also calls setProgress, which fires this listener. The
                // fromUser check keeps those programmatic updates from writing the value back or
                // enabling reset.
                if (fromUser) {
                    resetButton.setEnabled(true);
                    applyBeauty(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        newBeautySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    resetButton.setEnabled(true);
                    applySense(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        fuBlueButton = (RadioButton) findViewById(R.id.btn_new_fu_blue);
        thinFaceButton = (RadioButton) findViewById(R.id.btn_new_thin_face);
        eyeSizeButton = (RadioButton) findViewById(R.id.btn_new_eye_size);
        smallFaceButton = (RadioButton) findViewById(R.id.btn_new_small_face);
        narrowFaceButton = (RadioButton) findViewById(R.id.btn_new_narrow_face);
        eyetailElevationButton = (RadioButton) findViewById(R.id.btn_new_eyetail_elevation);
        binocularSpacingButton = (RadioButton) findViewById(R.id.btn_new_binocular_spacing);
        eyeHeightButton = (RadioButton) findViewById(R.id.btn_new_eye_height);
        eyebrowTailElevationButton = (RadioButton) findViewById(R.id.btn_new_eyebrow_tail_elevation);
        eyebrowSpacingButton = (RadioButton) findViewById(R.id.btn_new_eyebrow_spacing);
        eyebrowHeightButton = (RadioButton) findViewById(R.id.btn_new_eyebrow_height);
        eyebrowThicknessButton = (RadioButton) findViewById(R.id.btn_new_eyebrow_thickness);
        noseWidthButton = (RadioButton) findViewById(R.id.btn_new_nose_width);
        noseHeightButton = (RadioButton) findViewById(R.id.btn_new_nose_height);
        smallMouthButton = (RadioButton) findViewById(R.id.btn_new_small_mouth);

        whiteningButton = (RadioButton) findViewById(R.id.btn_new_whitening);
        ruddyButton = (RadioButton) findViewById(R.id.btn_new_ruddy);

        // The post runs the first selection after the button's message queue is processed. It does
        // nothing when a(selectedIndex) is null, in which case no default item is selected and no
        // icons are set.
        fuBlueButton.post(() -> {
            if (viewModel.a(selectedIndex) != null) {
                updateTabVisibility();
                updateButtonIcons();
            }
        });
    }

    /**
     * Reloads the visible bar from the stored value of currentEffect. Codes 1, 2, 3, 4, 5, 8, 9,
     * 16 and 17 use the one-sided bar, including 3, 4, 5 and 9 from the senses group. The
     * remaining codes use the centered bar, and any other code hides both.
     */
    public void syncSeekBarProgress() {
        if (currentEffect == 1 ||
                currentEffect == 2 ||
                currentEffect == 3 ||
                currentEffect == 4 ||
                currentEffect == 5 ||
                currentEffect == 8 ||
                currentEffect == 9 ||
                currentEffect == 16 ||
                currentEffect == 17

        ) {
            beautySeekBar.setVisibility(View.VISIBLE);
            newBeautySeekBar.setVisibility(View.GONE);
            if (currentEffect == 1) {
                // The cast truncates, so a stored 0.355 shows as 35.
                beautySeekBar.setProgress((int) (viewModel.a(selectedIndex).beauty * 100.0f));
            } else if (currentEffect == 2) {
                beautySeekBar.setProgress((int) (viewModel.a(selectedIndex).thin_face * 100.0f));
            } else if (currentEffect == 3) {
                beautySeekBar.setProgress((int) (viewModel.a(selectedIndex).small_face * 100.0f));
            } else if (currentEffect == 4) {
                // narrow_face is stored already scaled by 0.7, so it is divided back first: a
                // stored 0.35 gives 0.35 / 0.7 * 100 = 50.
                beautySeekBar.setProgress((int) (viewModel.a(selectedIndex).narrow_face / 0.7f * 100.0f));
            } else if (currentEffect == 5) {
                beautySeekBar.setProgress((int) (viewModel.a(selectedIndex).eyetail_elevation * 100.0f));
            } else if (currentEffect == 8) {
                beautySeekBar.setProgress((int) (viewModel.a(selectedIndex).eye_size * 100.0f));
            } else if (currentEffect == 9) {
                beautySeekBar.setProgress((int) (viewModel.a(selectedIndex).eyebrow_tail_elevation * 100.0f));
            } else if (currentEffect == 16) {
                beautySeekBar.setProgress((int) (viewModel.a(selectedIndex).whitening * 100.0f));
            } else if (currentEffect == 17) {
                beautySeekBar.setProgress((int) (viewModel.a(selectedIndex).ruddy * 100.0f));
            }
        } else if (currentEffect == 15 ||
                currentEffect == 13 ||
                currentEffect == 14 ||
                currentEffect == 10 ||
                currentEffect == 11 ||
                currentEffect == 6 ||
                currentEffect == 7 ||
                currentEffect == 12
        ) {
            beautySeekBar.setVisibility(View.GONE);
            newBeautySeekBar.setVisibility(View.VISIBLE);
            // Non-negative values are scaled over the upper half and negative values over the
            // lower half. With a max of 100, mid is 50, so small_mouth 0.5 gives 0.5 * 50 + 50 =
            // 75 and -0.6 gives -0.6 * 50 + 50 = 20.
            float mid = newBeautySeekBar.getMax() * 0.5f;
            if (currentEffect == 15) {
                if (viewModel.a(selectedIndex).small_mouth >= 0) {
                    newBeautySeekBar.setProgress((int) (viewModel.a(selectedIndex).small_mouth * (newBeautySeekBar.getMax() - mid) + mid));
                } else {
                    newBeautySeekBar.setProgress((int) (viewModel.a(selectedIndex).small_mouth * mid + mid));
                }
            } else if (currentEffect == 13) {
                if (viewModel.a(selectedIndex).nose_width >= 0) {
                    newBeautySeekBar.setProgress((int) (viewModel.a(selectedIndex).nose_width * (newBeautySeekBar.getMax() - mid) + mid));
                } else {
                    newBeautySeekBar.setProgress((int) (viewModel.a(selectedIndex).nose_width * mid + mid));
                }
            } else if (currentEffect == 14) {
                if (viewModel.a(selectedIndex).nose_height >= 0) {
                    // nose_height is stored times 0.4, so dividing by 0.4 restores the -1 to 1
                    // slider value: a stored 0.2 gives 0.5, which is 75 with a max of 100.
                    newBeautySeekBar.setProgress((int) ((viewModel.a(selectedIndex).nose_height / 0.4f) * (newBeautySeekBar.getMax() - mid) + mid));
                } else {
                    newBeautySeekBar.setProgress((int) ((viewModel.a(selectedIndex).nose_height / 0.4f) * mid + mid));
                }
            } else if (currentEffect == 10) {
                if (viewModel.a(selectedIndex).eyebrow_spacing >= 0) {
                    newBeautySeekBar.setProgress((int) (viewModel.a(selectedIndex).eyebrow_spacing * (newBeautySeekBar.getMax() - mid) + mid));
                } else {
                    newBeautySeekBar.setProgress((int) (viewModel.a(selectedIndex).eyebrow_spacing * mid + mid));
                }
            } else if (currentEffect == 11) {
                if (viewModel.a(selectedIndex).eyebrow_height >= 0) {
                    // eyebrow_height is stored times 0.5, so a stored -0.25 becomes -0.5 and then
                    // -0.5 * 50 + 50 = 25 with a max of 100.
                    newBeautySeekBar.setProgress((int) ((viewModel.a(selectedIndex).eyebrow_height / 0.5f) * (newBeautySeekBar.getMax() - mid) + mid));
                } else {
                    newBeautySeekBar.setProgress((int) ((viewModel.a(selectedIndex).eyebrow_height / 0.5f) * mid + mid));
                }
            } else if (currentEffect == 6) {
                if (viewModel.a(selectedIndex).binocular_spacing >= 0) {
                    newBeautySeekBar.setProgress((int) (viewModel.a(selectedIndex).binocular_spacing * (newBeautySeekBar.getMax() - mid) + mid));
                } else {
                    newBeautySeekBar.setProgress((int) (viewModel.a(selectedIndex).binocular_spacing * mid + mid));
                }
            } else if (currentEffect == 7) {
                if (viewModel.a(selectedIndex).eye_height >= 0) {
                    newBeautySeekBar.setProgress((int) (viewModel.a(selectedIndex).eye_height * (newBeautySeekBar.getMax() - mid) + mid));
                } else {
                    newBeautySeekBar.setProgress((int) (viewModel.a(selectedIndex).eye_height * mid + mid));
                }
            } else if (currentEffect == 12) {
                if (viewModel.a(selectedIndex).eyebrow_thickness >= 0) {
                    newBeautySeekBar.setProgress((int) (viewModel.a(selectedIndex).eyebrow_thickness * (newBeautySeekBar.getMax() - mid) + mid));
                } else {
                    newBeautySeekBar.setProgress((int) (viewModel.a(selectedIndex).eyebrow_thickness * mid + mid));
                }
            }
        } else {
            // INVISIBLE rather than GONE keeps both bars' layout space while hiding them.
            beautySeekBar.setVisibility(View.INVISIBLE);
            newBeautySeekBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Before the views exist this only records the choice, and the posted startup block in
     * setupListeners applies it later.
     */
    public void setBeautyTab(boolean isBeautyTab) {
        this.beautyTabSelected = isBeautyTab;
        if (beautyGroup != null) {
            updateTabVisibility();
        }
    }

    public void setMediaObject(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
        // A null media object, or a listener of another type, leaves previewListener at its
        // previous value.
        if (mediaObject != null && mediaObject.getExtraDrawFrameListener() instanceof ExtraPreviewFrameListenerNew) {
            this.previewListener = (ExtraPreviewFrameListenerNew) this.mediaObject.getExtraDrawFrameListener();
        }
    }

    /**
     * Maps progress 0 to 100 onto 0 to 1, so 60 becomes 0.6. narrow_face is further scaled by 0.7,
     * so 50 becomes 0.35. A code outside this list writes nothing but still resends the object and
     * refreshes.
     */
    private void applyBeauty(int progress) {
        if (currentEffect == 1) {
            viewModel.a(selectedIndex).beauty = progress * 1.0f / 100;
        } else if (currentEffect == 16) {
            viewModel.a(selectedIndex).whitening = progress * 1.0f / 100;
        } else if (currentEffect == 17) {
            viewModel.a(selectedIndex).ruddy = progress * 1.0f / 100;
        } else if (currentEffect == 2) {
            viewModel.a(selectedIndex).thin_face = progress * 1.0f / 100;
        } else if (currentEffect == 3) {
            viewModel.a(selectedIndex).small_face = progress * 1.0f / 100;
        } else if (currentEffect == 4) {
            viewModel.a(selectedIndex).narrow_face = progress * 1.0f / 100 * 0.7f;
        } else if (currentEffect == 5) {
            viewModel.a(selectedIndex).eyetail_elevation = progress * 1.0f / 100;
        } else if (currentEffect == 8) {
            viewModel.a(selectedIndex).eye_size = progress * 1.0f / 100;
        } else if (currentEffect == 9) {
            viewModel.a(selectedIndex).eyebrow_tail_elevation = progress * 1.0f / 100;
        }

        // The object is sent, the media object is refreshed, contrast is enabled, and the change
        // markers are recomputed, in that order, on every user move.
        previewListener.c(viewModel.a(selectedIndex));
        mediaObject.refresh();
        contrastButton.setEnabled(true);
        updateButtonIcons();
    }

    private void applySense(int progress) {
        // The bar's midpoint maps to 0, and both ends map to -1 and 1. With a max of 100, midValue
        // is 50, so progress 75 gives 0.5 and progress 20 gives -0.6.
        midValue = (int) (newBeautySeekBar.getMax() * 0.5f);
        float value = (progress - midValue) * 1.0f / midValue;
        if (currentEffect == 15) {
            viewModel.a(selectedIndex).small_mouth = value;
        } else if (currentEffect == 13) {
            viewModel.a(selectedIndex).nose_width = value;
        } else if (currentEffect == 14) {
            // Scaling by 0.4 here and by 0.5 for eyebrow_height limits those stored values to ±0.4
            // and ±0.5. syncSeekBarProgress divides by the same factors.
            viewModel.a(selectedIndex).nose_height = value * 0.4f;
        } else if (currentEffect == 10) {
            viewModel.a(selectedIndex).eyebrow_spacing = value;
        } else if (currentEffect == 11) {
            viewModel.a(selectedIndex).eyebrow_height = value * 0.5f;
        } else if (currentEffect == 6) {
            viewModel.a(selectedIndex).binocular_spacing = value;
        } else if (currentEffect == 7) {
            viewModel.a(selectedIndex).eye_height = value;
        } else if (currentEffect == 12) {
            viewModel.a(selectedIndex).eyebrow_thickness = value;
        }
        previewListener.c(viewModel.a(selectedIndex));
        mediaObject.refresh();
        contrastButton.setEnabled(true);
        updateButtonIcons();
    }

    /**
     * The default flag is cleared first, and only fu blue, thin face and eye size set it again,
     * with defaults of 60, 40 and 20. An unrecognized id keeps the previous currentEffect but
     * still resyncs the slider.
     */
    private void selectBeautyItem(int checkId) {
        beautySeekBar.setIsDefaultValue(false);
        if (checkId == R.id.btn_new_fu_blue) {
            currentEffect = 1;
            beautySeekBar.setIsDefaultValue(true);
            beautySeekBar.setDefaultValue(60);
            // Sending -1 makes the onCreateView observer set selectedIndex to 0, and sending false
            // through c() disables the switch-face button.
            viewModel.b().setValue(-1);
            viewModel.c().setValue(false);
            viewModel.e().setValue(faceSwitched);
        } else if (checkId == R.id.btn_new_whitening) {
            currentEffect = 16;
            viewModel.b().setValue(-1);
            viewModel.c().setValue(false);
            viewModel.e().setValue(faceSwitched);
        } else if (checkId == R.id.btn_new_ruddy) {
            currentEffect = 17;
            viewModel.b().setValue(-1);
            viewModel.c().setValue(false);
            viewModel.e().setValue(faceSwitched);
        } else if (checkId == R.id.btn_new_thin_face) {
            currentEffect = 2;
            beautySeekBar.setIsDefaultValue(true);
            beautySeekBar.setDefaultValue(40);
            viewModel.c().setValue(true);
        } else if (checkId == R.id.btn_new_eye_size) {
            currentEffect = 8;
            beautySeekBar.setIsDefaultValue(true);
            beautySeekBar.setDefaultValue(20);
            viewModel.c().setValue(true);
        }
        selectedBeautyType = currentEffect;
        syncSeekBarProgress();
    }

    /**
     * Every senses item sends true through c(), which enables the switch-face button. Unlike
     * selectBeautyItem, this leaves b() and selectedIndex unchanged.
     */
    private void selectSenseItem(int checkId) {
        beautySeekBar.setIsDefaultValue(false);
        viewModel.c().setValue(true);
        if (checkId == R.id.btn_new_small_face) {
            currentEffect = 3;
        } else if (checkId == R.id.btn_new_narrow_face) {
            currentEffect = 4;
        } else if (checkId == R.id.btn_new_eyetail_elevation) {
            currentEffect = 5;
        } else if (checkId == R.id.btn_new_binocular_spacing) {
            currentEffect = 6;
        } else if (checkId == R.id.btn_new_eye_height) {
            currentEffect = 7;
        } else if (checkId == R.id.btn_new_eyebrow_tail_elevation) {
            currentEffect = 9;
        } else if (checkId == R.id.btn_new_eyebrow_spacing) {
            currentEffect = 10;
        } else if (checkId == R.id.btn_new_eyebrow_height) {
            currentEffect = 11;
        } else if (checkId == R.id.btn_new_eyebrow_thickness) {
            currentEffect = 12;
        } else if (checkId == R.id.btn_new_nose_width) {
            currentEffect = 13;
            beautySeekBar.setIsDefaultValue(true);
            beautySeekBar.setDefaultValue(30);
        } else if (checkId == R.id.btn_new_nose_height) {
            currentEffect = 14;
        } else if (checkId == R.id.btn_new_small_mouth) {
            currentEffect = 15;
        }
        // The effect code is stored in lastSenseEffect before the slider is resynced.
        lastSenseEffect = currentEffect;
        syncSeekBarProgress();
    }

    /**
     * The direct select call updates currentEffect and the slider immediately. The posted
     * setChecked fires the group listener only if the default button was not already checked, and
     * then it repeats the same selection.
     */
    private void updateTabVisibility() {
        if (beautyTabSelected) {
            findViewById(R.id.hsv_beauty).setVisibility(View.VISIBLE);
            findViewById(R.id.hsv_senses).setVisibility(View.GONE);
            final RadioButton defaultOption = (RadioButton) findViewById(R.id.btn_new_fu_blue);
            defaultOption.post(() -> defaultOption.setChecked(true));
            selectBeautyItem(R.id.btn_new_fu_blue);
        } else {
            findViewById(R.id.hsv_beauty).setVisibility(View.GONE);
            findViewById(R.id.hsv_senses).setVisibility(View.VISIBLE);
            final RadioButton defaultOption = (RadioButton) findViewById(R.id.btn_new_small_face);
            defaultOption.post(() -> defaultOption.setChecked(true));
            selectSenseItem(R.id.btn_new_small_face);
        }
    }

    /**
     * Zeroes all seventeen fields the two sliders write, and does nothing for null. mIndex is left
     * as is, which the contrast handler relies on after setting it.
     */
    private void clearBeautyValue(BeautyValue beautyValue) {
        if (null != beautyValue) {
            beautyValue.beauty = 0;
            beautyValue.thin_face = 0;
            beautyValue.small_face = 0;
            beautyValue.narrow_face = 0;
            beautyValue.eyetail_elevation = 0;
            beautyValue.binocular_spacing = 0;
            beautyValue.eye_height = 0;
            beautyValue.eyebrow_tail_elevation = 0;
            beautyValue.eyebrow_spacing = 0;
            beautyValue.eyebrow_height = 0;
            beautyValue.eyebrow_thickness = 0;
            beautyValue.nose_height = 0;
            beautyValue.small_mouth = 0;
            beautyValue.eye_size = 0;
            beautyValue.nose_width = 0;

            beautyValue.ruddy = 0;
            beautyValue.whitening = 0;
        }
    }

    /**
     * A resource id of 0 means no drawable, so passing 0 as the bottom id removes the change
     * marker.
     */
    private void setButtonDrawables(RadioButton button, int topDrawableRes, int bottomDrawableRes) {
        button.setCompoundDrawablesWithIntrinsicBounds(0, topDrawableRes, 0, bottomDrawableRes);
    }

    /**
     * Unlike the contrast press, this zeroes the stored entries themselves, so the earlier values
     * are lost. The slider and icons are then redrawn from the new state.
     */
    private void resetBeauty() {
        ArrayList<BeautyValue> beautyValues = viewModel.d();
        for (BeautyValue beautyValue : beautyValues) {
            clearBeautyValue(beautyValue);
            previewListener.c(beautyValue);
        }
        mediaObject.refresh();
        syncSeekBarProgress();
        updateButtonIcons();
        resetButton.setEnabled(false);
        contrastButton.setEnabled(false);
    }

    /**
     * Each button gets the marker under its icon when the matching field is nonzero. The test is
     * exact, so on the centered bar only a progress of exactly midValue counts as unchanged.
     */
    private void updateButtonIcons() {
        if (viewModel.a(selectedIndex).beauty != 0) {
            setButtonDrawables(fuBlueButton, com.dalrivio.camera.R.drawable.vecamera_new_fu_blue, com.dalrivio.camera.R.drawable.vecameraprompt_point);
        } else {
            setButtonDrawables(fuBlueButton, com.dalrivio.camera.R.drawable.vecamera_new_fu_blue, 0);
        }

        if (viewModel.a(selectedIndex).thin_face != 0) {
            setButtonDrawables(thinFaceButton, com.dalrivio.camera.R.drawable.vecamera_beauty_face, com.dalrivio.camera.R.drawable.vecameraprompt_point);
        } else {
            setButtonDrawables(thinFaceButton, com.dalrivio.camera.R.drawable.vecamera_beauty_face, 0);
        }

        if (viewModel.a(selectedIndex).small_face != 0) {
            setButtonDrawables(smallFaceButton, com.dalrivio.camera.R.drawable.vecamera_new_small_face, com.dalrivio.camera.R.drawable.vecameraprompt_point);
        } else {
            setButtonDrawables(smallFaceButton, com.dalrivio.camera.R.drawable.vecamera_new_small_face, 0);
        }

        if (viewModel.a(selectedIndex).narrow_face != 0) {
            setButtonDrawables(narrowFaceButton, com.dalrivio.camera.R.drawable.vecamera_new_narrow_face, com.dalrivio.camera.R.drawable.vecameraprompt_point);
        } else {
            setButtonDrawables(narrowFaceButton, com.dalrivio.camera.R.drawable.vecamera_new_narrow_face, 0);
        }

        if (viewModel.a(selectedIndex).eyetail_elevation != 0) {
            setButtonDrawables(eyetailElevationButton, com.dalrivio.camera.R.drawable.vecamera_new_eyetail_elevation, com.dalrivio.camera.R.drawable.vecameraprompt_point);
        } else {
            setButtonDrawables(eyetailElevationButton, com.dalrivio.camera.R.drawable.vecamera_new_eyetail_elevation, 0);
        }

        if (viewModel.a(selectedIndex).binocular_spacing != 0) {
            setButtonDrawables(binocularSpacingButton, com.dalrivio.camera.R.drawable.vecamera_new_binocular_spacing, com.dalrivio.camera.R.drawable.vecameraprompt_point);
        } else {
            setButtonDrawables(binocularSpacingButton, com.dalrivio.camera.R.drawable.vecamera_new_binocular_spacing, 0);
        }

        if (viewModel.a(selectedIndex).eye_height != 0) {
            setButtonDrawables(eyeHeightButton, com.dalrivio.camera.R.drawable.vecamera_new_eye_height, com.dalrivio.camera.R.drawable.vecameraprompt_point);
        } else {
            setButtonDrawables(eyeHeightButton, com.dalrivio.camera.R.drawable.vecamera_new_eye_height, 0);
        }

        if (viewModel.a(selectedIndex).eye_size != 0) {
            setButtonDrawables(eyeSizeButton, com.dalrivio.camera.R.drawable.vecamera_new_eye_size, com.dalrivio.camera.R.drawable.vecameraprompt_point);
        } else {
            setButtonDrawables(eyeSizeButton, com.dalrivio.camera.R.drawable.vecamera_new_eye_size, 0);
        }

        if (viewModel.a(selectedIndex).eyebrow_tail_elevation != 0) {
            setButtonDrawables(eyebrowTailElevationButton, com.dalrivio.camera.R.drawable.vecamera_new_eyebrow_tail_elevation, com.dalrivio.camera.R.drawable.vecameraprompt_point);
        } else {
            setButtonDrawables(eyebrowTailElevationButton, com.dalrivio.camera.R.drawable.vecamera_new_eyebrow_tail_elevation, 0);
        }

        if (viewModel.a(selectedIndex).eyebrow_spacing != 0) {
            setButtonDrawables(eyebrowSpacingButton, com.dalrivio.camera.R.drawable.vecamera_new_eyebrow_spacing, com.dalrivio.camera.R.drawable.vecameraprompt_point);
        } else {
            setButtonDrawables(eyebrowSpacingButton, com.dalrivio.camera.R.drawable.vecamera_new_eyebrow_spacing, 0);
        }

        if (viewModel.a(selectedIndex).eyebrow_height != 0) {
            setButtonDrawables(eyebrowHeightButton, com.dalrivio.camera.R.drawable.vecamera_new_eyebrow_height, com.dalrivio.camera.R.drawable.vecameraprompt_point);
        } else {
            setButtonDrawables(eyebrowHeightButton, com.dalrivio.camera.R.drawable.vecamera_new_eyebrow_height, 0);
        }

        if (viewModel.a(selectedIndex).eyebrow_thickness != 0) {
            setButtonDrawables(eyebrowThicknessButton, com.dalrivio.camera.R.drawable.vecamera_new_eyebrow_thickness, com.dalrivio.camera.R.drawable.vecameraprompt_point);
        } else {
            setButtonDrawables(eyebrowThicknessButton, com.dalrivio.camera.R.drawable.vecamera_new_eyebrow_thickness, 0);
        }

        if (viewModel.a(selectedIndex).nose_width != 0) {
            setButtonDrawables(noseWidthButton, com.dalrivio.camera.R.drawable.vecamera_new_nose_width, com.dalrivio.camera.R.drawable.vecameraprompt_point);
        } else {
            setButtonDrawables(noseWidthButton, com.dalrivio.camera.R.drawable.vecamera_new_nose_width, 0);
        }

        if (viewModel.a(selectedIndex).nose_height != 0) {
            setButtonDrawables(noseHeightButton, com.dalrivio.camera.R.drawable.vecamera_new_nose_height, com.dalrivio.camera.R.drawable.vecameraprompt_point);
        } else {
            setButtonDrawables(noseHeightButton, com.dalrivio.camera.R.drawable.vecamera_new_nose_height, 0);
        }

        if (viewModel.a(selectedIndex).small_mouth != 0) {
            setButtonDrawables(smallMouthButton, com.dalrivio.camera.R.drawable.vecamera_new_small_mouth, com.dalrivio.camera.R.drawable.vecameraprompt_point);
        } else {
            setButtonDrawables(smallMouthButton, com.dalrivio.camera.R.drawable.vecamera_new_small_mouth, 0);
        }

        if (viewModel.a(selectedIndex).whitening != 0) {
            setButtonDrawables(whiteningButton, com.dalrivio.camera.R.drawable.vecamera_new_whitening, com.dalrivio.camera.R.drawable.vecameraprompt_point);
        } else {
            setButtonDrawables(whiteningButton, com.dalrivio.camera.R.drawable.vecamera_new_whitening, 0);
        }

        if (viewModel.a(selectedIndex).ruddy != 0) {
            setButtonDrawables(ruddyButton, com.dalrivio.camera.R.drawable.vecamera_beauty_ruddy, com.dalrivio.camera.R.drawable.vecameraprompt_point);
        } else {
            setButtonDrawables(ruddyButton, com.dalrivio.camera.R.drawable.vecamera_beauty_ruddy, 0);
        }
    }


    /**
     * Needs setupListeners to have run first; before that switchFaceButton is null.
     */
    public void hideSwitchButton() {
        switchFaceButton.setVisibility(View.GONE);
    }
}
