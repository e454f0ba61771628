/*
 * Drives a beauty-adjustment panel: two tabs of radio buttons pick one facial or skin item, a seek
 * bar edits that item, and each edit is written into a BeautyValue that is pushed to an
 * activity-scoped BeautyViewModel. The int selectedType links the parts: the two selection
 * handlers set it, refreshSeekBars uses it to choose and position one of two bars, and the bar
 * listeners use it to pick which field updateBeautyValue or updateShapeValue writes. One-sided
 * items map bar progress to a fraction, while centered items map the bar to about -1..1 around its
 * midpoint. After each edit, refreshIndicators marks every button whose value is non-zero.
 * onCreateView must run before initListeners, since the listeners use the view model and value it
 * creates.
 */
package com.dalrivio.camera.fragment;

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
import com.dalrivio.base.BaseFragment;
import com.dalrivio.camera.R;
import com.pelvovik.ui.ExtSeekBar2;
import com.dalrivio.camera.ui.ExtSeekBar3;
import com.dalrivio.camera.viewmodel.BeautyViewModel;

public class BeautyFragmentNew extends BaseFragment {
    public RadioGroup beautyGroup;
    public RadioGroup sensesGroup;
    public RadioButton filterLookupButton;
    public RadioButton filterConfigButton;
    public RadioButton noneButton;
    public RadioButton noneNewButton;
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
    public ExtSeekBar2 beautySeekBar;
    public ExtSeekBar3 beautyNewSeekBar;
    public TextView resetView;
    /**
     * Working copy of all adjustments. The update methods change its fields and republish the same
     * object, while resetAll and the none branch of refreshSeekBars replace it with a new
     * instance, which drops every earlier adjustment.
     */
    public BeautyValue beautyValue;
    /**
     * Taken from a ViewModelProvider keyed on the hosting activity, so other components using the
     * same activity share this instance and see each published BeautyValue.
     */
    public BeautyViewModel beautyViewModel;
    //中间值
    public int centerValue = 100;

    //当前选中的美化项，-1：取消所有，0：无选中，其他：见方法顶部
    public int selectedType = 1;
    //是否美容tab
    public boolean beautyTab = false;
    public boolean wasReset = false;
    //最近的美容和感官选中项
    public int lastBeautyType = -1;
    public int lastSensesType = -1;
    /**
     * Shared by both tabs: switchTab checks both none buttons from this one flag, either none
     * choice sets it, and any other item selection clears it.
     */
    public boolean noneSelected = false;

    /**
     * 更新美容参数
     *
     * @param progress 进度
     */
    private void updateBeautyValue(int progress) {
        // Only one-sided items reach here; progress is divided by 100, so progress 60 stores 0.6.
        // A type not listed leaves beautyValue unchanged, but it is still republished below.
        if (selectedType == 1) {
            beautyValue.beauty = progress * 1.0f / 100;
        } else if (selectedType == 2) {
            beautyValue.thin_face = progress * 1.0f / 100;
        } else if (selectedType == 3) {
            beautyValue.small_face = progress * 1.0f / 100;
        } else if (selectedType == 4) {
            // Narrow face is scaled to 70%: progress 50 stores 0.5 * 0.7 = 0.35, and
            // refreshSeekBars divides by 0.7 to put the thumb back at 50.
            beautyValue.narrow_face = progress * 1.0f / 100 * 0.7f;
        } else if (selectedType == 5) {
            beautyValue.eyetail_elevation = progress * 1.0f / 100;
        } else if (selectedType == 8) {
            beautyValue.eye_size = progress * 1.0f / 100;
        } else if (selectedType == 9) {
            beautyValue.eyebrow_tail_elevation = progress * 1.0f / 100;
        } else if (selectedType == 16) {
            beautyValue.whitening = progress * 1.0f / 100;
        } else if (selectedType == 17) {
            beautyValue.ruddy = progress * 1.0f / 100;
        }
        // The same object is republished after its field changes so view-model observers receive
        // the new value; refreshIndicators then updates the dot under the edited button.
        beautyViewModel.getBeautyValue().setValue(beautyValue);
        refreshIndicators();
    }

    /**
     * 更新形状参数
     *
     * @param progress 进度
     */
    private void updateShapeValue(int progress) {
        // The midpoint is recomputed from the bar's current max on each call. With max 100,
        // centerValue is 50, so progress 75 gives (75 - 50) / 50 = 0.5, progress 0 gives -1 and
        // progress 100 gives 1.
        centerValue = (int) (beautyNewSeekBar.getMax() * 0.5f);
        float curProgress = (progress - centerValue) * 1.0f / (centerValue);
        if (selectedType == 15) {
            beautyValue.small_mouth = curProgress;
        } else if (selectedType == 13) {
            beautyValue.nose_width = curProgress;
        } else if (selectedType == 14) {
            // Nose height is scaled to 40%: with max 100 and progress 75, 0.5 * 0.4 = 0.2 is
            // stored, and refreshSeekBars divides by 0.4 to recover the thumb position.
            beautyValue.nose_height = curProgress * 0.4f;
        } else if (selectedType == 10) {
            beautyValue.eyebrow_spacing = curProgress;
        } else if (selectedType == 11) {
            // Eyebrow height is halved the same way and restored by a divide by 0.5 in
            // refreshSeekBars.
            beautyValue.eyebrow_height = curProgress * 0.5f;
        } else if (selectedType == 6) {
            beautyValue.binocular_spacing = curProgress;
        } else if (selectedType == 7) {
            beautyValue.eye_height = curProgress;
        } else if (selectedType == 12) {
            beautyValue.eyebrow_thickness = curProgress;
        }
        beautyViewModel.getBeautyValue().setValue(beautyValue);
        refreshIndicators();
    }

    /**
     * Creates the fragment with an empty argument Bundle; the code here reads no arguments.
     */
    public static BeautyFragmentNew newInstance() {
        Bundle args = new Bundle();
        BeautyFragmentNew fragment = new BeautyFragmentNew();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Implemented by the host to learn that the user closed the panel; confirm calls onSure from
     * both close buttons.
     */
    public interface Callback {
        void onSure();
    }

    public Callback callback;

    /**
     * 选择美容项
     *
     * @param rid 美容项id
     */
    private void onBeautyItemSelected(int rid) {
        // Cleared first so that only the items below that set a default (smoothing 60, thin face
        // 40, eye size 20) turn the flag back on; whitening, ruddy and none leave it off.
        beautySeekBar.setIsDefaultValue(false);
        // Choosing none sets selectedType 0, so refreshSeekBars hides both bars and publishes a
        // new BeautyValue; the reset button is enabled here as well.
        if (rid == R.id.btn_new_none) {//无选中
            selectedType = 0;
            noneSelected = true;
            resetView.setEnabled(true);
            lastBeautyType = 0;
        } else {
            noneSelected = false;
            if (rid == R.id.btn_new_fu_blue) {//磨皮开关
                selectedType = 1;
                beautySeekBar.setIsDefaultValue(true);
                beautySeekBar.setDefaultValue(60);
            } else if (rid == R.id.btn_new_thin_face) {//瘦脸
                selectedType = 2;
                beautySeekBar.setIsDefaultValue(true);
                beautySeekBar.setDefaultValue(40);
            } else if (rid == R.id.btn_new_eye_size) {//大眼
                selectedType = 8;
                beautySeekBar.setIsDefaultValue(true);
                beautySeekBar.setDefaultValue(20);
            } else if (rid == R.id.btn_new_whitening) {//美白开关
                selectedType = 16;
            } else if (rid == R.id.btn_new_ruddy) {//红润开关
                selectedType = 17;
            }
            // Remembered so switchTab can restore this item when the beauty tab is shown again.
            lastBeautyType = selectedType;
        }

        // Moves the matching bar to the value already stored for the chosen item, so picking an
        // item does not itself change any adjustment.
        refreshSeekBars();
    }

    private void initListeners() {
        //关闭
        findViewById(R.id.btnTempClose).setOnClickListener(v -> confirm());
        // An empty listener makes the container clickable, so taps on its blank area are consumed
        // here rather than reaching views behind it.
        findViewById(R.id.ll_fragment).setOnClickListener(v -> {
            //no operation
        });
        filterLookupButton = findViewById(R.id.rbFilterLookup);
        // The lookup button shows the senses tab (false) and the config button shows the beauty
        // tab (true).
        filterLookupButton.setOnClickListener(view -> switchTab(false));
        filterConfigButton = findViewById(R.id.rbFilterConfig);
        filterConfigButton.setOnClickListener(view -> switchTab(true));

        beautyGroup = findViewById(R.id.rg_beaut);
        sensesGroup = findViewById(R.id.rg_senses);

        //确认关闭
        findViewById(R.id.btnBeautyClose).setOnClickListener(v -> confirm());
        //重置
        findViewById(R.id.btnReset).setOnClickListener(v -> resetAll());
        // Starts disabled. A user drag on either bar or a none choice enables it, and resetAll
        // disables it again.
        resetView = findViewById(R.id.btnResets);
        resetView.setEnabled(false);
        //重置
        resetView.setOnClickListener(v -> resetAll());

        //按住的时候显示美化之前的图片
        findViewById(R.id.btnContrast).setOnTouchListener((v, event) -> {
            // While pressed, a new BeautyValue is published to show the image without the user's
            // adjustments; on release or cancel, beautyValue is republished, and this listener
            // never changes it.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                beautyViewModel.getBeautyValue().setValue(new BeautyValue());//显示没有美化效果的图片
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                beautyViewModel.getBeautyValue().setValue(beautyValue);//显示美化效果的图片
            }
            // Returning true consumes ACTION_DOWN, which the view needs in order to receive the
            // later UP or CANCEL event that restores the adjusted image.
            return true;
        });

        beautySeekBar = findViewById(R.id.sb_beauty);
        beautyNewSeekBar = findViewById(R.id.sb_beauty_new);
        beautyNewSeekBar.setLeftValue(0.5f);

        beautySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser check stops setProgress calls from refreshSeekBars from writing the
                // truncated int position back into beautyValue and enabling reset.
                if (fromUser) {
                    resetView.setEnabled(true);
                    updateBeautyValue(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        beautyNewSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same fromUser guard as the one-sided bar; only user drags reach
                // updateShapeValue.
                if (fromUser) {
                    resetView.setEnabled(true);
                    updateShapeValue(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Beauty-tab buttons go to onBeautyItemSelected and senses-tab buttons to
        // onSensesItemSelected; each handler maps the button id to a selectedType and records the
        // last choice for its own tab.
        noneButton = findViewById(R.id.btn_new_none);
        noneButton.setOnClickListener(view -> onBeautyItemSelected(R.id.btn_new_none));

        noneNewButton = findViewById(R.id.btn_new_none_new);
        noneNewButton.setOnClickListener(view -> onSensesItemSelected(R.id.btn_new_none_new));

        fuBlueButton = findViewById(R.id.btn_new_fu_blue);
        fuBlueButton.setOnClickListener(view -> onBeautyItemSelected(R.id.btn_new_fu_blue));

        //瘦脸
        thinFaceButton = findViewById(R.id.btn_new_thin_face);
        thinFaceButton.setOnClickListener(view -> onBeautyItemSelected(R.id.btn_new_thin_face));

        //大眼
        eyeSizeButton = findViewById(R.id.btn_new_eye_size);
        eyeSizeButton.setOnClickListener(view -> onBeautyItemSelected(R.id.btn_new_eye_size));

        //小脸
        smallFaceButton = findViewById(R.id.btn_new_small_face);
        smallFaceButton.setOnClickListener(view -> onSensesItemSelected(R.id.btn_new_small_face));

        //窄脸
        narrowFaceButton = findViewById(R.id.btn_new_narrow_face);
        narrowFaceButton.setOnClickListener(view -> onSensesItemSelected(R.id.btn_new_narrow_face));

        //眼尾下移
        eyetailElevationButton = findViewById(R.id.btn_new_eyetail_elevation);
        eyetailElevationButton.setOnClickListener(view -> onSensesItemSelected(R.id.btn_new_eyetail_elevation));

        //双眼间距
        binocularSpacingButton = findViewById(R.id.btn_new_binocular_spacing);
        binocularSpacingButton.setOnClickListener(view -> onSensesItemSelected(R.id.btn_new_binocular_spacing));

        //眼睛高度
        eyeHeightButton = findViewById(R.id.btn_new_eye_height);
        eyeHeightButton.setOnClickListener(view -> onSensesItemSelected(R.id.btn_new_eye_height));

        //眉尾上移
        eyebrowTailElevationButton = findViewById(R.id.btn_new_eyebrow_tail_elevation);
        eyebrowTailElevationButton.setOnClickListener(view -> onSensesItemSelected(R.id.btn_new_eyebrow_tail_elevation));

        //眉间距
        eyebrowSpacingButton = findViewById(R.id.btn_new_eyebrow_spacing);
        eyebrowSpacingButton.setOnClickListener(view -> onSensesItemSelected(R.id.btn_new_eyebrow_spacing));

        //眉高
        eyebrowHeightButton = findViewById(R.id.btn_new_eyebrow_height);
        eyebrowHeightButton.setOnClickListener(view -> onSensesItemSelected(R.id.btn_new_eyebrow_height));

        //眉厚
        eyebrowThicknessButton = findViewById(R.id.btn_new_eyebrow_thickness);
        eyebrowThicknessButton.setOnClickListener(view -> onSensesItemSelected(R.id.btn_new_eyebrow_thickness));

        //鼻翼
        noseWidthButton = findViewById(R.id.btn_new_nose_width);
        noseWidthButton.setOnClickListener(view -> onSensesItemSelected(R.id.btn_new_nose_width));

        //鼻长
        noseHeightButton = findViewById(R.id.btn_new_nose_height);
        noseHeightButton.setOnClickListener(view -> onSensesItemSelected(R.id.btn_new_nose_height));

        //小嘴
        smallMouthButton = findViewById(R.id.btn_new_small_mouth);
        smallMouthButton.setOnClickListener(view -> onSensesItemSelected(R.id.btn_new_small_mouth));

        //美白
        whiteningButton = findViewById(R.id.btn_new_whitening);
        whiteningButton.setOnClickListener(view -> onBeautyItemSelected(R.id.btn_new_whitening));

        //红润
        ruddyButton = findViewById(R.id.btn_new_ruddy);
        ruddyButton.setOnClickListener(view -> onBeautyItemSelected(R.id.btn_new_ruddy));

        // Posted to the button's message queue so it runs after this setup returns: both bars
        // start hidden until an item is chosen, and the dots are drawn from the new beautyValue.
        fuBlueButton.post(() -> {
            beautySeekBar.setVisibility(View.INVISIBLE);
            beautyNewSeekBar.setVisibility(View.INVISIBLE);
            refreshIndicators();
        });
    }

    /**
     * 选择感官项
     * 0,无选中,beauty:0,thin_face:0,eye_size:0,nose_width:0
     * 1,磨皮开关,beauty
     * 2,瘦脸,thin_face
     * 3,小脸,small_face
     * 4,窄脸,narrow_face
     * 5,眼尾下移,eyetail_elevation
     * 6,双眼间距,binocular_spacing
     * 7,眼睛高度,eye_height
     * 8,大眼,eye_size
     * 9,眉尾上移,eyebrow_tail_elevation
     * 10,眉间距,eyebrow_spacing
     * 11,眉高,eyebrow_height
     * 12,眉厚,eyebrow_thickness
     * 13,鼻翼,nose_width
     * 14,鼻长,nose_height
     * 15,小嘴,small_mouth
     * 16,美白开关,whitening
     * 17,红润开关,ruddy
     *
     * @param rid 感官项id
     */
    private void onSensesItemSelected(int rid) {
        // Cleared first; of the senses items only nose width turns it back on, with default 30.
        beautySeekBar.setIsDefaultValue(false);
        // Same as the beauty-tab none case but recorded in lastSensesType. Because switchTab
        // restores this 0, showing the senses tab again runs the none branch of refreshSeekBars
        // and replaces beautyValue once more.
        if (rid == R.id.btn_new_none_new) {//无选中
            selectedType = 0;
            noneSelected = true;
            resetView.setEnabled(true);
            lastSensesType = 0;
        } else {
            noneSelected = false;
            if (rid == R.id.btn_new_small_face) {//小脸
                selectedType = 3;
            } else if (rid == R.id.btn_new_narrow_face) {//窄脸
                selectedType = 4;
            } else if (rid == R.id.btn_new_eyetail_elevation) {//眼尾下移
                selectedType = 5;
            } else if (rid == R.id.btn_new_binocular_spacing) {//双眼间距
                selectedType = 6;
            } else if (rid == R.id.btn_new_eye_height) {//眼睛高度
                selectedType = 7;
            } else if (rid == R.id.btn_new_eyebrow_tail_elevation) {//眉尾上移
                selectedType = 9;
            } else if (rid == R.id.btn_new_eyebrow_spacing) {//眉间距
                selectedType = 10;
            } else if (rid == R.id.btn_new_eyebrow_height) {//眉高
                selectedType = 11;
            } else if (rid == R.id.btn_new_eyebrow_thickness) {//眉厚
                selectedType = 12;
            } else if (rid == R.id.btn_new_nose_width) {//鼻翼
                selectedType = 13;
                beautySeekBar.setIsDefaultValue(true);
                beautySeekBar.setDefaultValue(30);
            } else if (rid == R.id.btn_new_nose_height) {//鼻长
                selectedType = 14;
            } else if (rid == R.id.btn_new_small_mouth) {//小嘴
                selectedType = 15;
            }
            // Remembered so switchTab can restore this item when the senses tab is shown again.
            lastSensesType = selectedType;
        }
        refreshSeekBars();
    }

    /**
     * Draws iconId above the button text and the indicator below it; an indicatorId of 0 falls
     * back to the vecameraprompt_point_n drawable, which refreshIndicators passes for items at
     * zero.
     */
    private void updateIndicator(RadioButton button, int iconId, int indicatorId) {
        button.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0,
                indicatorId == 0 ? R.drawable.vecameraprompt_point_n : indicatorId);

    }

    /**
     * 重置所有信息，包括美容和感官效果
     */
    private void resetAll() {
        wasReset = true;
        noneSelected = false;
        // Both tab memories go to -1, so a later switchTab shows no bar until the user picks an
        // item.
        lastSensesType = -1;
        lastBeautyType = -1;
        // clearCheck unchecks every button in both groups, including the two none buttons.
        beautyGroup.clearCheck();
        sensesGroup.clearCheck();
        resetView.setEnabled(false);
        // -1 matches only the final branch of refreshSeekBars, which hides both bars; the new
        // BeautyValue is published so the image drops all adjustments.
        selectedType = -1;
        beautyValue = new BeautyValue();
        beautyViewModel.getBeautyValue().setValue(beautyValue);
        refreshSeekBars();
        refreshIndicators();
    }

    /**
     * 切换美容和感官页
     */
    public final void switchTab(boolean isBeautyTab) {
        // The remembered selection of the tab being shown becomes the active one: -1 hides both
        // bars, 0 repeats the none handling in refreshSeekBars, and any item moves the matching
        // bar to its stored value.
        beautyTab = isBeautyTab;
        if (isBeautyTab) {
            findViewById(R.id.hsv_beauty).setVisibility(View.VISIBLE);
            findViewById(R.id.hsv_senses).setVisibility(View.GONE);
            selectedType = lastBeautyType;
        } else {
            findViewById(R.id.hsv_beauty).setVisibility(View.GONE);
            findViewById(R.id.hsv_senses).setVisibility(View.VISIBLE);
            selectedType = lastSensesType;
        }
        refreshSeekBars();
        // Both none buttons follow the shared noneSelected flag, since each tab's group holds its
        // own none button.
        noneButton.setChecked(noneSelected);
        noneNewButton.setChecked(noneSelected);
    }

    private void refreshSeekBars() {
        // Type 0 hides both bars and replaces beautyValue with a new instance whose beauty, thin
        // face, eye size and nose width are set to 0, then publishes it; values held only in the
        // old object are dropped.
        if (selectedType == 0) {
            beautySeekBar.setVisibility(View.INVISIBLE);
            beautyNewSeekBar.setVisibility(View.INVISIBLE);
            beautyValue = new BeautyValue();
            beautyValue.beauty = 0.0f;
            beautyValue.thin_face = 0.0f;
            beautyValue.eye_size = 0.0f;
            beautyValue.nose_width = 0.0f;
            beautyViewModel.getBeautyValue().setValue(beautyValue);
            refreshIndicators();
        } else if (selectedType == 1 || selectedType == 2 || selectedType == 3 || selectedType == 4 || selectedType == 5
                || selectedType == 8 || selectedType == 9 || selectedType == 16 || selectedType == 17) {
            // One-sided items show beautySeekBar and remove the centered bar with GONE. Each
            // stored fraction is multiplied by 100 and truncated, so 0.6 puts the thumb at 60.
            beautySeekBar.setVisibility(View.VISIBLE);
            beautyNewSeekBar.setVisibility(View.GONE);
            if (selectedType == 1) {
                beautySeekBar.setProgress((int) (beautyValue.beauty * 100));
            } else if (selectedType == 2) {
                beautySeekBar.setProgress((int) (beautyValue.thin_face * 100));
            } else if (selectedType == 3) {
                beautySeekBar.setProgress((int) (beautyValue.small_face * 100));
            } else if (selectedType == 4) {
                // Undoes the 0.7 factor from updateBeautyValue: 0.35 / 0.7 * 100 gives 50.
                beautySeekBar.setProgress((int) (beautyValue.narrow_face / 0.7f * 100));
            } else if (selectedType == 5) {
                beautySeekBar.setProgress((int) (beautyValue.eyetail_elevation * 100));
            } else if (selectedType == 8) {
                beautySeekBar.setProgress((int) (beautyValue.eye_size * 100));
            } else if (selectedType == 9) {
                beautySeekBar.setProgress((int) (beautyValue.eyebrow_tail_elevation * 100));
            } else if (selectedType == 16) {
                beautySeekBar.setProgress((int) (beautyValue.whitening * 100));
            } else if (selectedType == 17) {
                beautySeekBar.setProgress((int) (beautyValue.ruddy * 100));
            }
        } else if (selectedType == 15 || selectedType == 13 || selectedType == 14 || selectedType == 10 || selectedType == 11
                || selectedType == 6 || selectedType == 7 || selectedType == 12) {
            beautySeekBar.setVisibility(View.GONE);
            beautyNewSeekBar.setVisibility(View.VISIBLE);
            // Inverse of updateShapeValue: positive values scale over the upper half and negative
            // values over the lower half. With max 100, beginValue is 50, so nose width 0.5 gives
            // 50 + 0.5 * 50 = 75 and -1 gives 0.
            float beginValue = beautyNewSeekBar.getMax() * 0.5f;
            if (selectedType == 15) {
                if (beautyValue.small_mouth >= 0) {
                    beautyNewSeekBar.setProgress((int) (beginValue + beautyValue.small_mouth * (beautyNewSeekBar.getMax() - beginValue)));
                } else {
                    beautyNewSeekBar.setProgress((int) (beginValue + beautyValue.small_mouth * beginValue));
                }
            } else if (selectedType == 13) {
                if (beautyValue.nose_width >= 0) {
                    beautyNewSeekBar.setProgress((int) (beginValue + beautyValue.nose_width * (beautyNewSeekBar.getMax() - beginValue)));
                } else {
                    beautyNewSeekBar.setProgress((int) (beginValue + beautyValue.nose_width * beginValue));
                }
            } else if (selectedType == 14) {
                if (beautyValue.nose_height >= 0) {
                    // Dividing by 0.4 first undoes the nose-height factor: 0.2 / 0.4 = 0.5, which
                    // puts the thumb at 75 when max is 100.
                    beautyNewSeekBar.setProgress((int) (beginValue + beautyValue.nose_height / 0.4f * (beautyNewSeekBar.getMax() - beginValue)));
                } else {
                    beautyNewSeekBar.setProgress((int) (beginValue + beautyValue.nose_height / 0.4f * beginValue));
                }
            } else if (selectedType == 10) {
                if (beautyValue.eyebrow_spacing >= 0) {
                    beautyNewSeekBar.setProgress((int) (beginValue + beautyValue.eyebrow_spacing * (beautyNewSeekBar.getMax() - beginValue)));
                } else {
                    beautyNewSeekBar.setProgress((int) (beginValue + beautyValue.eyebrow_spacing * beginValue));
                }
            } else if (selectedType == 11) {
                if (beautyValue.eyebrow_height >= 0) {
                    // Dividing by 0.5 undoes the halving in updateShapeValue: -0.25 becomes -0.5,
                    // which puts the thumb at 25 when max is 100.
                    beautyNewSeekBar.setProgress((int) (beginValue + beautyValue.eyebrow_height / 0.5f * (beautyNewSeekBar.getMax() - beginValue)));
                } else {
                    beautyNewSeekBar.setProgress((int) (beginValue + beautyValue.eyebrow_height / 0.5f * beginValue));
                }
            } else if (selectedType == 6) {
                if (beautyValue.binocular_spacing >= 0) {
                    beautyNewSeekBar.setProgress((int) (beginValue + beautyValue.binocular_spacing * (beautyNewSeekBar.getMax() - beginValue)));
                } else {
                    beautyNewSeekBar.setProgress((int) (beginValue + beautyValue.binocular_spacing * beginValue));
                }
            } else if (selectedType == 7) {
                if (beautyValue.eye_height >= 0) {
                    beautyNewSeekBar.setProgress((int) (beginValue + beautyValue.eye_height * (beautyNewSeekBar.getMax() - beginValue)));
                } else {
                    beautyNewSeekBar.setProgress((int) (beginValue + beautyValue.eye_height * beginValue));
                }
            } else if (selectedType == 12) {
                if (beautyValue.eyebrow_thickness >= 0) {
                    beautyNewSeekBar.setProgress((int) (beginValue + beautyValue.eyebrow_thickness * (beautyNewSeekBar.getMax() - beginValue)));
                } else {
                    beautyNewSeekBar.setProgress((int) (beginValue + beautyValue.eyebrow_thickness * beginValue));
                }
            }
        } else {
            // Reached for -1, after resetAll or when a tab has no remembered item; no bar is shown
            // and beautyValue is left as it is.
            beautySeekBar.setVisibility(View.INVISIBLE);
            beautyNewSeekBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each button gets the dot drawable when its field is non-zero and the fallback otherwise, so
     * an exact 0.0f, including a centered bar left at its midpoint, counts as unadjusted.
     */
    private void refreshIndicators() {
        if (beautyValue.beauty != 0.0f) {
            updateIndicator(fuBlueButton, R.drawable.vecamera_new_fu_blue, R.drawable.vecameraprompt_point);
        } else {
            updateIndicator(fuBlueButton, R.drawable.vecamera_new_fu_blue, 0);
        }
        if (beautyValue.thin_face != 0.0f) {
            updateIndicator(thinFaceButton, R.drawable.vecamera_beauty_face, R.drawable.vecameraprompt_point);
        } else {
            updateIndicator(thinFaceButton, R.drawable.vecamera_beauty_face, 0);
        }
        if (beautyValue.small_face != 0.0f) {
            updateIndicator(smallFaceButton, R.drawable.vecamera_new_small_face, R.drawable.vecameraprompt_point);
        } else {
            updateIndicator(smallFaceButton, R.drawable.vecamera_new_small_face, 0);
        }
        if (beautyValue.narrow_face != 0.0f) {
            updateIndicator(narrowFaceButton, R.drawable.vecamera_new_narrow_face, R.drawable.vecameraprompt_point);
        } else {
            updateIndicator(narrowFaceButton, R.drawable.vecamera_new_narrow_face, 0);
        }
        if (beautyValue.eyetail_elevation != 0.0f) {
            updateIndicator(eyetailElevationButton, R.drawable.vecamera_new_eyetail_elevation, R.drawable.vecameraprompt_point);
        } else {
            updateIndicator(eyetailElevationButton, R.drawable.vecamera_new_eyetail_elevation, 0);
        }
        if (beautyValue.binocular_spacing != 0.0f) {
            updateIndicator(binocularSpacingButton, R.drawable.vecamera_new_binocular_spacing, R.drawable.vecameraprompt_point);
        } else {
            updateIndicator(binocularSpacingButton, R.drawable.vecamera_new_binocular_spacing, 0);
        }
        if (beautyValue.eye_height != 0.0f) {
            updateIndicator(eyeHeightButton, R.drawable.vecamera_new_eye_height, R.drawable.vecameraprompt_point);
        } else {
            updateIndicator(eyeHeightButton, R.drawable.vecamera_new_eye_height, 0);
        }
        if (beautyValue.eye_size != 0.0f) {
            updateIndicator(eyeSizeButton, R.drawable.vecamera_new_eye_size, R.drawable.vecameraprompt_point);
        } else {
            updateIndicator(eyeSizeButton, R.drawable.vecamera_new_eye_size, 0);
        }
        if (beautyValue.eyebrow_tail_elevation != 0.0f) {
            updateIndicator(eyebrowTailElevationButton, R.drawable.vecamera_new_eyebrow_tail_elevation, R.drawable.vecameraprompt_point);
        } else {
            updateIndicator(eyebrowTailElevationButton, R.drawable.vecamera_new_eyebrow_tail_elevation, 0);
        }
        if (beautyValue.eyebrow_spacing != 0.0f) {
            updateIndicator(eyebrowSpacingButton, R.drawable.vecamera_new_eyebrow_spacing, R.drawable.vecameraprompt_point);
        } else {
            updateIndicator(eyebrowSpacingButton, R.drawable.vecamera_new_eyebrow_spacing, 0);
        }
        if (beautyValue.eyebrow_height != 0.0f) {
            updateIndicator(eyebrowHeightButton, R.drawable.vecamera_new_eyebrow_height, R.drawable.vecameraprompt_point);
        } else {
            updateIndicator(eyebrowHeightButton, R.drawable.vecamera_new_eyebrow_height, 0);
        }
        if (beautyValue.eyebrow_thickness != 0.0f) {
            updateIndicator(eyebrowThicknessButton, R.drawable.vecamera_new_eyebrow_thickness, R.drawable.vecameraprompt_point);
        } else {
            updateIndicator(eyebrowThicknessButton, R.drawable.vecamera_new_eyebrow_thickness, 0);
        }
        if (beautyValue.nose_width != 0.0f) {
            updateIndicator(noseWidthButton, R.drawable.vecamera_new_nose_width, R.drawable.vecameraprompt_point);
        } else {
            updateIndicator(noseWidthButton, R.drawable.vecamera_new_nose_width, 0);
        }
        if (beautyValue.nose_height != 0.0f) {
            updateIndicator(noseHeightButton, R.drawable.vecamera_new_nose_height, R.drawable.vecameraprompt_point);
        } else {
            updateIndicator(noseHeightButton, R.drawable.vecamera_new_nose_height, 0);
        }
        if (beautyValue.small_mouth != 0.0f) {
            updateIndicator(smallMouthButton, R.drawable.vecamera_new_small_mouth, R.drawable.vecameraprompt_point);
        } else {
            updateIndicator(smallMouthButton, R.drawable.vecamera_new_small_mouth, 0);
        }
        if (beautyValue.whitening != 0.0f) {
            updateIndicator(whiteningButton, R.drawable.vecamera_new_whitening, R.drawable.vecameraprompt_point);
        } else {
            updateIndicator(whiteningButton, R.drawable.vecamera_new_whitening, 0);
        }
        if (beautyValue.ruddy != 0.0f) {
            updateIndicator(ruddyButton, R.drawable.vecamera_beauty_ruddy, R.drawable.vecameraprompt_point);
        } else {
            updateIndicator(ruddyButton, R.drawable.vecamera_beauty_ruddy, 0);
        }
    }

    private void confirm() {
        // callback is not checked; the host must call setCallback before either close button is
        // tapped, or this throws a NullPointerException.
        callback.onSure();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vecamera_fragment_beauty_layout_new, container, false);
        // The view model and beautyValue are set up here, before onViewCreated runs initListeners,
        // whose listeners and posted task use both.
        beautyViewModel = new ViewModelProvider(requireActivity()).get(BeautyViewModel.class);
        beautyValue = new BeautyValue();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are wired only after the view exists, because initListeners looks up every
        // control by id.
        initListeners();
    }
}
