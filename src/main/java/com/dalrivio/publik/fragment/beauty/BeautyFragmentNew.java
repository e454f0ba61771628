/*
 * Builds a two-tab beauty panel. One tab has a single degree slider whose target is chosen by six
 * radio items. The other has fourteen centred shape sliders, and its menu shows them one at a
 * time. Slider moves flow outward: modes 1–3 go through OnFiveSensesListener.setValue, and
 * everything else is written into the shared faceInfo object. Each move ends in notifyChanged, so
 * the listener's onChange can apply it. syncShapeBars and syncDegreeBar go the other way: they
 * reload faceInfo from the listener's loadInfo and move the sliders to match. The reset and
 * compare buttons call the listener without a null check, so setFiveListener must run before they
 * are touched.
 */
package com.dalrivio.publik.fragment.beauty;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalrivio.publik.R;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.fragment.beauty.bean.BeautyFaceInfo;
import com.pelvovik.ui.ExtSeekBar3;

/**
 * The bar, text and radio fields stay null until onCreateView has inflated the layout and run
 * initViews, so nothing that touches them may be called earlier.
 */
public class BeautyFragmentNew extends BaseFragment {

    /**
     * The owner of the beauty state. Slider and tab paths check it for null, but resetFiveSenses
     * and the compare release call it directly.
     */
    public OnFiveSensesListener fiveSensesListener;

    /**
     * Shared slider of the beauty tab. What it edits depends on selectedMode, and progress divided
     * by getMax gives a value from 0 to 1.
     */
    public ExtSeekBar3 degreeBar;
    public TextView titleText;
    /**
     * The beauty tab and modes 1–4 disable it. Modes 5 and 6 and the five-senses tab enable it
     * when getFaceCount is above one; otherwise they leave its state as it was.
     */
    public TextView switchFaceView;
    /**
     * Both buttons start disabled. The onStartTrackingTouch of every slider enables them, and
     * reset disables them again.
     */
    public TextView resetButton;
    public TextView contrastButton;

    // 五官调节
    public ExtSeekBar3 faceShapeBar;
    public ExtSeekBar3 chinWidthBar;
    public ExtSeekBar3 chinHeightBar;
    public ExtSeekBar3 foreheadBar;
    public ExtSeekBar3 noseWidthBar;
    public ExtSeekBar3 noseHeightBar;
    public ExtSeekBar3 smileBar;
    public ExtSeekBar3 eyeTiltBar;
    public ExtSeekBar3 eyeDistanceBar;
    public ExtSeekBar3 eyeWidthBar;
    public ExtSeekBar3 eyeHeightBar;
    public ExtSeekBar3 mouthUpperBar;
    public ExtSeekBar3 mouthLowerBar;
    public ExtSeekBar3 mouthWidthBar;
    /**
     * Replaced with the listener's loadInfo result on every syncShapeBars or syncDegreeBar call,
     * so slider edits go to whatever object the listener last returned. While it is null, every
     * slider handler skips its write.
     */
    public BeautyFaceInfo faceInfo;
    /**
     * Written by switchTab; true while the beauty tab is the one shown.
     */
    public boolean beautyTabShown = false;
    /**
     * Active degree-bar target: 1 btn_beauty, 2 btn_whitening, 3 btn_ruddy, 4 btn_detail, 5
     * btn_big_eye (writes blush), 6 btn_face_lift (writes contrast). It starts at 1 to match the
     * default tab.
     */
    public int selectedMode = 1;
    /**
     * Last degree value per mode, kept so showDegree can place the bar when the mode changes. All
     * run from 0 to 1 except detailValue, which is stored shifted down by 0.5 and so runs from
     * -0.5 to 0.5.
     */
    public float whiteningValue;
    public float beautyValue;
    public float ruddyValue;
    public float detailValue;
    public float bigEyeValue;
    public float faceLiftValue;
    /**
     * Looked up in initBottomControls. Tapping rbFilterLookup opens the five-senses tab and
     * tapping rbFilterConfig opens the beauty tab.
     */
    public RadioButton filterLookupRadio;
    public RadioButton filterConfigRadio;


    /**
     * Contract with the state owner. Modes 1–3 pass through getValue and setValue, shape fields
     * live in the object from loadInfo, and onChange is the only signal that something moved.
     */
    public interface OnFiveSensesListener {
        /**
         * 获取指定类型的美颜值
         */
        float getValue(int mode);

        BeautyFaceInfo loadInfo();

        /**
         * 设置值
         */
        void setValue(float value, int mode);

        /**
         * 值发生改变
         */
        void onChange();

        /**
         * 获取人脸个数
         */
        int getFaceCount();

        /**
         * 切换人脸
         */
        void switchFace();
    }

    /**
     * Can be set before or after the views exist, because handlers read the field at event time.
     */
    public void setFiveListener(OnFiveSensesListener listener) {
        this.fiveSensesListener = listener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, as a fragment's view must be, since the fragment
        // manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.vepub_fragment_beauty_new, container, false);
        initViews();
        return rootView;
    }


    public void initViews() {
        // The order matters. initBottomControls ends with switchTab(true), which posts work on
        // degreeBar, so the slider setups must assign their fields first.
        initShapeBars();
        initDegreeBar();
        initBottomControls();
    }

    /**
     * 切换美颜/五官Tab
     *
     * @param adjust 是否切换到美颜
     */
    public void switchTab(boolean adjust) {
        // Stored before the branch because the enable call just below reads it, which disables the
        // switch-face button on the beauty tab.
        beautyTabShown = adjust;

        if (adjust) {
            // 显示美颜
            switchFaceView.setEnabled(!beautyTabShown);
            getChildView(R.id.hsv_beauty).setVisibility(View.VISIBLE);
            getChildView(R.id.ll_beauty).setVisibility(View.VISIBLE);
            getChildView(R.id.ll_five).setVisibility(View.GONE);
            getChildView(R.id.hsv_senses).setVisibility(View.GONE);

            // The mode is set directly because the posted setChecked fires onBeautyMenuChecked
            // only when btn_beauty was not already checked.
            selectedMode = 1;
            final RadioButton radioButton = (RadioButton) getChildView(R.id.btn_beauty);
            // Posted to run on a later pass of the UI message loop. The check change then runs
            // onBeautyMenuChecked, which shows the bar and sets mode 1 again.
            radioButton.post(new Runnable() {
                @Override
                public void run() {
                    radioButton.setChecked(true);
                }
            });

            // Also posted. With beautyValue 0.25 and getMax 100, the progress becomes (int) 25.0 =
            // 25.
            degreeBar.post(new Runnable() {
                @Override
                public void run() {
                    degreeBar.setProgress((int) (beautyValue * degreeBar.getMax()));
                }
            });
            // The title follows the tab. The five-senses branch sets the other string.
            titleText.setText(com.dalrivio.camera.R.string.camare_fu_beauty);
        } else {
            // 显示五官
            if (fiveSensesListener != null && fiveSensesListener.getFaceCount() > 1) {
                switchFaceView.setEnabled(true);
            }
            getChildView(R.id.hsv_beauty).setVisibility(View.GONE);
            getChildView(R.id.ll_beauty).setVisibility(View.GONE);
            getChildView(R.id.hsv_senses).setVisibility(View.VISIBLE);
            getChildView(R.id.ll_five).setVisibility(View.VISIBLE);
            // Checks the first shape item. As on the beauty tab, onShapeMenuChecked runs only if
            // the item was not already checked.
            final RadioButton radioButton = (RadioButton) getChildView(R.id.btn_beauty_shape);
            radioButton.post(new Runnable() {
                @Override
                public void run() {
                    radioButton.setChecked(true);
                }
            });
            // Made visible directly, so the first shape bar appears even when no check-change
            // event fires.
            faceShapeBar.setVisibility(View.VISIBLE);
            titleText.setText(com.dalrivio.camera.R.string.fu_five_senses);
        }
    }

    private void initBottomControls() {
        // Click listeners run on every tap, so tapping an already checked tab button still calls
        // switchTab.
        getChildView(R.id.rbFilterLookup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(false);
            }
        });
        filterLookupRadio = (RadioButton) getChildView(R.id.rbFilterLookup);
        filterConfigRadio = (RadioButton) getChildView(R.id.rbFilterConfig);
        getChildView(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        getChildView(R.id.rbFilterConfig).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(true);
            }
        });
        getChildView(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The title starts on the beauty string to match the switchTab(true) call below.
        titleText = (TextView) getChildView(R.id.tvBottomTitle);
        titleText.setText(com.dalrivio.camera.R.string.camare_fu_beauty);
        resetButton = (TextView) getChildView(R.id.btnReset);
        contrastButton = (TextView) getChildView(R.id.btnContrast);

        // There is nothing to reset or compare until a slider has been touched.
        resetButton.setEnabled(false);
        contrastButton.setEnabled(false);

        /**
         * 重置
         */
        resetButton.setOnClickListener(new View.OnClickListener() {
            // Reset restores every adjustment to zero: face fields, blush and contrast, the six
            // local values, their saved copies, and listener modes 1–3.
            public void onClick(View v) {
                resetButton.setEnabled(false);
                contrastButton.setEnabled(false);

                if (faceInfo != null) {
                    faceInfo.resetAll();
                }
                // syncShapeBars runs after resetAll so the bars read the zeroed fields. It also
                // reloads faceInfo from the listener, which is why faceInfo is null-checked again
                // before blush and contrast are cleared.
                syncShapeBars();
                if (faceInfo != null) {
                    faceInfo.resetBlushContrast();
                }
                // The saved copies are zeroed as well, so a later compare release cannot bring
                // back values from before the reset.
                beautyValue = 0;
                savedBeautyValue = 0;
                whiteningValue = 0;
                savedWhiteningValue = 0;
                ruddyValue = 0;
                savedRuddyValue = 0;
                detailValue = 0;
                savedDetailValue = 0;
                bigEyeValue = 0;
                savedBigEyeValue = 0;
                faceLiftValue = 0;
                savedFaceLiftValue = 0;
                // Pushes 0 for modes 1–3 to the listener. syncDegreeBar then reads them back so
                // the bar shows 0, and notifyChanged lets the owner apply the whole reset.
                resetFiveSenses();
                syncDegreeBar();
                notifyChanged();
            }
        });

        // Press-and-hold compare. A press snapshots the edits and shows everything at zero;
        // releasing or cancelling puts the snapshot back.
        contrastButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 按下时还原
                    backupInfo.copyFrom(faceInfo);
                    // Only beauty, whitening, ruddy and detail are saved here. The big-eye and
                    // face-lift copies are written only by the reset handler.
                    savedBeautyValue = beautyValue;
                    savedWhiteningValue = whiteningValue;
                    savedRuddyValue = ruddyValue;
                    savedDetailValue = detailValue;
                    // Only listener modes 1–3 and the faceInfo fields are zeroed. The local mode
                    // fields keep their values.
                    resetFiveSenses();
                    if (faceInfo != null) {
                        faceInfo.resetAll();
                        faceInfo.resetBlushContrast();
                    }
                    syncShapeBars();
                    syncDegreeBar();
                    notifyChanged();
                } else if (event.getAction() == MotionEvent.ACTION_UP ||
                        event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // 松开时恢复
                    if (faceInfo != null) {
                        faceInfo.copyFrom(backupInfo);
                    }
                    // Since the press zeroed only listener modes 1–3, these three are what gets
                    // resent. syncDegreeBar then reads them back for the current mode.
                    fiveSensesListener.setValue(savedBeautyValue, 1);
                    fiveSensesListener.setValue(savedWhiteningValue, 2);
                    fiveSensesListener.setValue(savedRuddyValue, 3);
                    syncShapeBars();
                    syncDegreeBar();
                    notifyChanged();
                }
                // Returning true consumes ACTION_DOWN, which Android requires before it delivers
                // the later UP or CANCEL to this view.
                return true;
            }
        });

        // 换脸
        switchFaceView = (TextView) getChildView(R.id.switch_face);
        // Asks the listener to change the edited face. The bars are not resynced by this click.
        switchFaceView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switchFace();
            }
        });

        // 默认展示美颜
        switchTab(true);

        // 嵌套RadioGroup 需要设置onCheckChange事件
        RadioGroup radioGroup = (RadioGroup) getChildView(R.id.rg_menu);
        // rg_menu holds the shape items. Its check change picks the one visible shape bar.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onShapeMenuChecked(checkedId);
            }
        });
    }

    /**
     * Common exit of every edit. With no listener it does nothing.
     */
    public final void notifyChanged() {
        if (fiveSensesListener != null) {
            fiveSensesListener.onChange();
        }
    }

    /**
     * Snapshots of the degree values taken by the compare press and restored on release.
     */
    public float savedWhiteningValue;
    public float savedRuddyValue;
    public float savedDetailValue;
    public float savedBeautyValue;

    /**
     * Both are written only by the reset handler, which sets them to zero.
     */
    public float savedFaceLiftValue;
    public float savedBigEyeValue;

    /**
     * Converts a 0–1 value to progress by truncation, for example 0.257 with getMax 100 gives 25,
     * and makes sure the bar is visible.
     */
    public final void showDegree(float value) {
        degreeBar.setProgress((int) (value * degreeBar.getMax()));
        degreeBar.setVisibility(View.VISIBLE);
    }

    public final void initDegreeBar() {
        degreeBar = (ExtSeekBar3) getChildView(R.id.sb_degree);
        RadioGroup radioGroup = (RadioGroup) getChildView(R.id.radioGroup);
        // The six beauty items change selectedMode and move the bar to that mode's stored value.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onBeautyMenuChecked(checkedId);
            }
        });

        degreeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are handled. The setProgress calls from showDegree and the sync
                // methods therefore never write back into the listener or faceInfo.
                if (fromUser) {
                    // Without faceInfo or a listener, a drag moves the bar but changes nothing,
                    // not even the local fields.
                    if (faceInfo == null) {
                        return;
                    }
                    if (fiveSensesListener == null) {
                        return;
                    }
                    // Multiplying by 1.0f makes this a float division. Progress 30 of 100 gives
                    // 0.3.
                    float p = progress * 1.0f / (seekBar.getMax() + 0.0f);

                    // 磨皮/美白/红润 正常调用ve接口
                    // 细节和美型单独处理
                    if (selectedMode == 1 || selectedMode == 2 || selectedMode == 3) {
                        fiveSensesListener.setValue(p, selectedMode);
                    } else if (selectedMode == 5) {
                        faceInfo.setBlush(p);
                    } else if (selectedMode == 6) {
                        faceInfo.setContrast(p);
                    }
                    if (selectedMode == 1) {
                        beautyValue = p;
                    } else if (selectedMode == 2) {
                        whiteningValue = p;
                    } else if (selectedMode == 3) {
                        ruddyValue = p;
                    } else if (selectedMode == 4) {
                        // Detail is stored centred. A p of 0.8 becomes 0.3, and
                        // onBeautyMenuChecked adds 0.5 back to show 0.8 again.
                        detailValue = p - 0.5f;
                    } else if (selectedMode == 5) {
                        bigEyeValue = p;
                    } else if (selectedMode == 6) {
                        faceLiftValue = p;
                    }
                    notifyChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The first touch makes reset and compare available.
                resetButton.setEnabled(true);
                contrastButton.setEnabled(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Sets the mode, decides whether switching faces is offered, and moves the bar to that mode's
     * stored value. An id outside the six changes nothing.
     */
    private void onBeautyMenuChecked(int id) {
        if (R.id.btn_beauty == id) {
            selectedMode = 1;
            // Modes 1–4 never offer face switching.
            switchFaceView.setEnabled(false);
            showDegree(beautyValue);
        } else if (R.id.btn_whitening == id) {
            selectedMode = 2;
            switchFaceView.setEnabled(false);
            showDegree(whiteningValue);
        } else if (R.id.btn_ruddy == id) {
            selectedMode = 3;
            switchFaceView.setEnabled(false);
            showDegree(ruddyValue);
        } else if (R.id.btn_detail == id) {
            selectedMode = 4;
            switchFaceView.setEnabled(false);
            // Undoes the -0.5 shift applied when detail is stored, so -0.2 is shown at 0.3 of the
            // bar.
            showDegree(detailValue + 0.5f);
        } else if (R.id.btn_big_eye == id) {
            selectedMode = 5;
            // Modes 5 and 6 offer face switching only when more than one face is reported.
            if (fiveSensesListener != null && fiveSensesListener.getFaceCount() > 1) {
                switchFaceView.setEnabled(true);
            }
            showDegree(bigEyeValue);
        } else if (R.id.btn_face_lift == id) {
            selectedMode = 6;
            if (fiveSensesListener != null && fiveSensesListener.getFaceCount() > 1) {
                switchFaceView.setEnabled(true);
            }
            showDegree(faceLiftValue);
        }
    }

    /**
     * Pulls the bar from the listener's state. Modes 1–4 read getValue(mode), and modes 5 and 6
     * read blush and contrast from the freshly loaded faceInfo. When faceInfo comes back null, the
     * bar goes to 0.
     */
    public void syncDegreeBar() {
        if (fiveSensesListener != null) {
            // Reloaded first, so later slider drags write into the object the listener returns
            // now.
            faceInfo = fiveSensesListener.loadInfo();
            if (degreeBar != null && faceInfo != null) {
                if (selectedMode == 1) {
                    degreeBar.setProgress((int) (fiveSensesListener.getValue(selectedMode) * degreeBar.getMax()));
                }
                if (selectedMode == 2) {
                    degreeBar.setProgress((int) (fiveSensesListener.getValue(selectedMode) * degreeBar.getMax()));
                }
                if (selectedMode == 3) {
                    degreeBar.setProgress((int) (fiveSensesListener.getValue(selectedMode) * degreeBar.getMax()));
                }
                if (selectedMode == 4) {
                    degreeBar.setProgress((int) (fiveSensesListener.getValue(selectedMode) * degreeBar.getMax()));
                }
                if (selectedMode == 5) {
                    // Modes 5 and 6 read faceInfo rather than the listener, matching where the
                    // drag handler writes them.
                    degreeBar.setProgress((int) (faceInfo.getBlush() * degreeBar.getMax()));
                }
                if (selectedMode == 6) {
                    degreeBar.setProgress((int) (faceInfo.getContrast() * degreeBar.getMax()));
                }
            } else {
                degreeBar.setProgress(0);
            }
        }
    }

    /**
     * One snapshot object shared by every compare press. Each press fills it with copyFrom before
     * any release reads it.
     */
    public final BeautyFaceInfo backupInfo = new BeautyFaceInfo(0, 1.0f, null, null);

    // 磨皮/美白/红润 置0
    public final void resetFiveSenses(){
        fiveSensesListener.setValue(0, 1);
        fiveSensesListener.setValue(0, 2);
        fiveSensesListener.setValue(0, 3);
    }

    public final void initShapeBars() {
        // All fourteen shape fields are assigned together here, which lets syncShapeBars test only
        // one of them.
        faceShapeBar = (ExtSeekBar3) getChildView(R.id.bar_face_shape);
        chinWidthBar = (ExtSeekBar3) getChildView(R.id.bar_chin_w);
        chinHeightBar = (ExtSeekBar3) getChildView(R.id.bar_chin_h);
        foreheadBar = (ExtSeekBar3) getChildView(R.id.bar_forehead);
        noseWidthBar = (ExtSeekBar3) getChildView(R.id.bar_nose_w);
        noseHeightBar = (ExtSeekBar3) getChildView(R.id.bar_nose_h);
        smileBar = (ExtSeekBar3) getChildView(R.id.bar_smile);
        eyeTiltBar = (ExtSeekBar3) getChildView(R.id.eye_tilt);
        eyeDistanceBar = (ExtSeekBar3) getChildView(R.id.eye_distance);
        eyeWidthBar = (ExtSeekBar3) getChildView(R.id.eye_size_w);
        eyeHeightBar = (ExtSeekBar3) getChildView(R.id.eye_size_h);
        mouthUpperBar = (ExtSeekBar3) getChildView(R.id.mouth_upper);
        mouthLowerBar = (ExtSeekBar3) getChildView(R.id.mouth_lower);
        mouthWidthBar = (ExtSeekBar3) getChildView(R.id.mouth_width);

        // 进度条中间默认设置为0
        faceShapeBar.setLeftValue(0.5f);
        chinWidthBar.setLeftValue(0.5f);
        chinHeightBar.setLeftValue(0.5f);
        foreheadBar.setLeftValue(0.5f);
        noseWidthBar.setLeftValue(0.5f);
        noseHeightBar.setLeftValue(0.5f);
        smileBar.setLeftValue(0.5f);
        eyeTiltBar.setLeftValue(0.5f);
        eyeDistanceBar.setLeftValue(0.5f);
        eyeWidthBar.setLeftValue(0.5f);
        eyeHeightBar.setLeftValue(0.5f);
        mouthUpperBar.setLeftValue(0.5f);
        mouthLowerBar.setLeftValue(0.5f);
        mouthWidthBar.setLeftValue(0.5f);

        // Each shape bar maps progress to a value from -1 to 1 around the midpoint getMax*0.5,
        // with a separate scale per side. With max 100, progress 75 gives (75-50)/50 = 0.5, 25
        // gives -0.5, and 50 gives 0. Only user drags with a non-null faceInfo write anything.
        // This bar writes setSmooth.
        faceShapeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (faceInfo != null) {
                        // Half of getMax as a float. For an odd max such as 99 it is 49.5, so
                        // progress 49 gives about -0.01 rather than 0.
                        float leftValue = seekBar.getMax() * 0.5f;
                        float p;
                        // The right side divides by the distance to max and the left side by the
                        // distance to zero, so both ends reach exactly 1 and -1.
                        if (progress > leftValue) {
                            p = (progress - leftValue) / (seekBar.getMax() - leftValue);
                        } else {
                            p = (progress - leftValue) / leftValue;
                        }
                        faceInfo.setSmooth(p);
                        notifyChanged();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                resetButton.setEnabled(true);
                contrastButton.setEnabled(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Same centred mapping. This bar writes setWhiten, and syncShapeBars reads getWhiten back
        // into it.
        chinWidthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (faceInfo != null) {
                        float leftValue = seekBar.getMax() * 0.5f;
                        float p;
                        if (progress > leftValue) {
                            p = (progress - leftValue) / (seekBar.getMax() - leftValue);
                        } else {
                            p = (progress - leftValue) / leftValue;
                        }
                        faceInfo.setWhiten(p);
                        notifyChanged();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                resetButton.setEnabled(true);
                contrastButton.setEnabled(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Same centred mapping. This bar writes setRuddy.
        chinHeightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (faceInfo != null) {
                        float leftValue = seekBar.getMax() * 0.5f;
                        float p;
                        if (progress > leftValue) {
                            p = (progress - leftValue) / (seekBar.getMax() - leftValue);
                        } else {
                            p = (progress - leftValue) / leftValue;
                        }
                        faceInfo.setRuddy(p);
                        notifyChanged();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                resetButton.setEnabled(true);
                contrastButton.setEnabled(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Same centred mapping. This bar writes setEyeEnlarge.
        foreheadBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (faceInfo != null) {
                        float leftValue = seekBar.getMax() * 0.5f;
                        float p;
                        if (progress > leftValue) {
                            p = (progress - leftValue) / (seekBar.getMax() - leftValue);
                        } else {
                            p = (progress - leftValue) / leftValue;
                        }
                        faceInfo.setEyeEnlarge(p);
                        notifyChanged();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                resetButton.setEnabled(true);
                contrastButton.setEnabled(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Same centred mapping. This bar writes setChinSlim.
        noseWidthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (faceInfo != null) {
                        float leftValue = seekBar.getMax() * 0.5f;
                        float p;
                        if (progress > leftValue) {
                            p = (progress - leftValue) / (seekBar.getMax() - leftValue);
                        } else {
                            p = (progress - leftValue) / leftValue;
                        }
                        faceInfo.setChinSlim(p);
                        notifyChanged();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                resetButton.setEnabled(true);
                contrastButton.setEnabled(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Same centred mapping. This bar writes setFaceSlim.
        noseHeightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (faceInfo != null) {
                        float leftValue = seekBar.getMax() * 0.5f;
                        float p;
                        if (progress > leftValue) {
                            p = (progress - leftValue) / (seekBar.getMax() - leftValue);
                        } else {
                            p = (progress - leftValue) / leftValue;
                        }
                        faceInfo.setFaceSlim(p);
                        notifyChanged();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                resetButton.setEnabled(true);
                contrastButton.setEnabled(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Same centred mapping. This bar writes setNoseSlim.
        smileBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (faceInfo != null) {
                        float leftValue = seekBar.getMax() * 0.5f;
                        float p;
                        if (progress > leftValue) {
                            p = (progress - leftValue) / (seekBar.getMax() - leftValue);
                        } else {
                            p = (progress - leftValue) / leftValue;
                        }
                        faceInfo.setNoseSlim(p);
                        notifyChanged();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                resetButton.setEnabled(true);
                contrastButton.setEnabled(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Same centred mapping. This bar writes setMouthSize.
        eyeTiltBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (faceInfo != null) {
                        float leftValue = seekBar.getMax() * 0.5f;
                        float p;
                        if (progress > leftValue) {
                            p = (progress - leftValue) / (seekBar.getMax() - leftValue);
                        } else {
                            p = (progress - leftValue) / leftValue;
                        }
                        faceInfo.setMouthSize(p);
                        notifyChanged();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                resetButton.setEnabled(true);
                contrastButton.setEnabled(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Same centred mapping. This bar writes setEyeBrighten.
        eyeDistanceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (faceInfo != null) {
                        float leftValue = seekBar.getMax() * 0.5f;
                        float p;
                        if (progress > leftValue) {
                            p = (progress - leftValue) / (seekBar.getMax() - leftValue);
                        } else {
                            p = (progress - leftValue) / leftValue;
                        }
                        faceInfo.setEyeBrighten(p);
                        notifyChanged();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                resetButton.setEnabled(true);
                contrastButton.setEnabled(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Same centred mapping. This bar writes setTeethWhiten.
        eyeWidthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (faceInfo != null) {
                        float leftValue = seekBar.getMax() * 0.5f;
                        float p;
                        if (progress > leftValue) {
                            p = (progress - leftValue) / (seekBar.getMax() - leftValue);
                        } else {
                            p = (progress - leftValue) / leftValue;
                        }
                        faceInfo.setTeethWhiten(p);
                        notifyChanged();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                resetButton.setEnabled(true);
                contrastButton.setEnabled(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Same centred mapping. This bar writes setSkinTone.
        eyeHeightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (faceInfo != null) {
                        float leftValue = seekBar.getMax() * 0.5f;
                        float p;
                        if (progress > leftValue) {
                            p = (progress - leftValue) / (seekBar.getMax() - leftValue);
                        } else {
                            p = (progress - leftValue) / leftValue;
                        }
                        faceInfo.setSkinTone(p);
                        notifyChanged();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                resetButton.setEnabled(true);
                contrastButton.setEnabled(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Same centred mapping. This bar writes setSharpen.
        mouthUpperBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (faceInfo != null) {
                        float leftValue = seekBar.getMax() * 0.5f;
                        float p;
                        if (progress > leftValue) {
                            p = (progress - leftValue) / (seekBar.getMax() - leftValue);
                        } else {
                            p = (progress - leftValue) / leftValue;
                        }
                        faceInfo.setSharpen(p);
                        notifyChanged();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                resetButton.setEnabled(true);
                contrastButton.setEnabled(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Same centred mapping. This bar writes setForeheadSize.
        mouthLowerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (faceInfo != null) {
                        float leftValue = seekBar.getMax() * 0.5f;
                        float p;
                        if (progress > leftValue) {
                            p = (progress - leftValue) / (seekBar.getMax() - leftValue);
                        } else {
                            p = (progress - leftValue) / leftValue;
                        }
                        faceInfo.setForeheadSize(p);
                        notifyChanged();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                resetButton.setEnabled(true);
                contrastButton.setEnabled(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Same centred mapping. This bar writes setLipColor.
        mouthWidthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (faceInfo != null) {
                        float leftValue = seekBar.getMax() * 0.5f;
                        float p;
                        if (progress > leftValue) {
                            p = (progress - leftValue) / (seekBar.getMax() - leftValue);
                        } else {
                            p = (progress - leftValue) / leftValue;
                        }
                        faceInfo.setLipColor(p);
                        notifyChanged();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                resetButton.setEnabled(true);
                contrastButton.setEnabled(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * 根据当前人脸信息同步五官SeekBar的值
     */
    public void syncShapeBars() {
        // Without a listener the bars are left untouched, not even centred.
        if (fiveSensesListener == null) {
            return;
        }
        // Reloaded before positioning, so the bars and later drags both use the object the
        // listener returns now.
        faceInfo = fiveSensesListener.loadInfo();
        // chinHeightBar stands in for all fourteen because initShapeBars assigns them together.
        if (chinHeightBar != null && faceInfo != null) {
            // Reverses the drag mapping with the midpoint fixed at 50. Non-negative values spread
            // over 50..max and negative ones over 0..50. With max 100, 0.5 gives 75 and -0.4 gives
            // 30.
            if (faceInfo.getSmooth() >= 0) {
                faceShapeBar.setProgress((int) (50 + faceInfo.getSmooth() * (faceShapeBar.getMax() - 50)));
            } else {
                // SeekBar 左侧
                faceShapeBar.setProgress((int) (50 + faceInfo.getSmooth() * 50));
            }

            // Each bar here reads the same field its handler writes, so chinWidthBar pairs with
            // getWhiten.
            if (faceInfo.getWhiten() >= 0) {
                chinWidthBar.setProgress((int) (50 + faceInfo.getWhiten() * (chinWidthBar.getMax() - 50)));
            } else {
                // SeekBar 左侧
                chinWidthBar.setProgress((int) (50 + faceInfo.getWhiten() * 50));

            }

            if (faceInfo.getRuddy() >= 0) {
                chinHeightBar.setProgress((int) (50 + faceInfo.getRuddy() * (chinHeightBar.getMax() - 50)));
            } else {
                // SeekBar 左侧
                chinHeightBar.setProgress((int) (50 + faceInfo.getRuddy() * 50));
            }

            if (faceInfo.getEyeEnlarge() >= 0) {
                foreheadBar.setProgress((int) (50 + faceInfo.getEyeEnlarge() * (foreheadBar.getMax() - 50)));
            } else {
                // SeekBar 左侧
                foreheadBar.setProgress((int) (50 + faceInfo.getEyeEnlarge() * 50));
            }

            // noseWidthBar pairs with getChinSlim, matching its drag handler.
            if (faceInfo.getChinSlim() >= 0) {
                noseWidthBar.setProgress((int) (50 + faceInfo.getChinSlim() * (noseWidthBar.getMax() - 50)));
            } else {
                // SeekBar 左侧
                noseWidthBar.setProgress((int) (50 + faceInfo.getChinSlim() * 50));
            }

            if (faceInfo.getFaceSlim() >= 0) {
                noseHeightBar.setProgress((int) (50 + faceInfo.getFaceSlim() * (noseHeightBar.getMax() - 50)));
            } else {
                // SeekBar 左侧
                noseHeightBar.setProgress((int) (50 + faceInfo.getFaceSlim() * 50));
            }

            if (faceInfo.getNoseSlim() >= 0) {
                smileBar.setProgress((int) (50 + faceInfo.getNoseSlim() * (smileBar.getMax() - 50)));
            } else {
                // SeekBar 左侧
                smileBar.setProgress((int) (50 + faceInfo.getNoseSlim() * 50));
            }

            // eyeTiltBar pairs with getMouthSize, matching its drag handler.
            if (faceInfo.getMouthSize() >= 0) {
                eyeTiltBar.setProgress((int) (50 + faceInfo.getMouthSize() * (eyeTiltBar.getMax() - 50)));
            } else {
                // SeekBar 左侧
                eyeTiltBar.setProgress((int) (50 + faceInfo.getMouthSize() * 50));
            }

            if (faceInfo.getEyeBrighten() >= 0) {
                eyeDistanceBar.setProgress((int) (50 + faceInfo.getEyeBrighten() * (eyeDistanceBar.getMax() - 50)));
            } else {
                // SeekBar 左侧
                eyeDistanceBar.setProgress((int) (50 + faceInfo.getEyeBrighten() * 50));
            }

            if (faceInfo.getTeethWhiten() >= 0) {
                eyeWidthBar.setProgress((int) (50 + faceInfo.getTeethWhiten() * (eyeWidthBar.getMax() - 50)));
            } else {
                // SeekBar 左侧
                eyeWidthBar.setProgress((int) (50 + faceInfo.getTeethWhiten() * 50));
            }

            // eyeHeightBar pairs with getSkinTone, matching its drag handler.
            if (faceInfo.getSkinTone() >= 0) {
                eyeHeightBar.setProgress((int) (50 + faceInfo.getSkinTone() * (eyeHeightBar.getMax() - 50)));
            } else {
                // SeekBar 左侧
                eyeHeightBar.setProgress((int) (50 + faceInfo.getSkinTone() * 50));
            }

            if (faceInfo.getSharpen() >= 0) {
                mouthUpperBar.setProgress((int) (50 + faceInfo.getSharpen() * (mouthUpperBar.getMax() - 50)));
            } else {
                // SeekBar 左侧
                mouthUpperBar.setProgress((int) (50 + faceInfo.getSharpen() * 50));
            }

            if (faceInfo.getForeheadSize() >= 0) {
                mouthLowerBar.setProgress((int) (50 + faceInfo.getForeheadSize() * (mouthLowerBar.getMax() - 50)));
            } else {
                // SeekBar 左侧
                mouthLowerBar.setProgress((int) (50 + faceInfo.getForeheadSize() * 50));
            }

            // mouthWidthBar pairs with getLipColor, matching its drag handler.
            if (faceInfo.getLipColor() >= 0) {
                mouthWidthBar.setProgress((int) (50 + faceInfo.getLipColor() * (mouthWidthBar.getMax() - 50)));
            } else {
                // SeekBar 左侧
                mouthWidthBar.setProgress((int) (50 + faceInfo.getLipColor() * 50));
            }
        } else {
            // With no face info, every bar goes to 50, which is its midpoint when max is 100.
            faceShapeBar.setProgress(50);
            chinWidthBar.setProgress(50);
            chinHeightBar.setProgress(50);
            foreheadBar.setProgress(50);
            noseWidthBar.setProgress(50);
            noseHeightBar.setProgress(50);
            smileBar.setProgress(50);
            eyeTiltBar.setProgress(50);
            eyeDistanceBar.setProgress(50);
            eyeWidthBar.setProgress(50);
            eyeHeightBar.setProgress(50);
            mouthUpperBar.setProgress(50);
            mouthLowerBar.setProgress(50);
            mouthWidthBar.setProgress(50);
        }
    }

    /**
     * Only delegates. The bars keep showing the earlier face until syncShapeBars or syncDegreeBar
     * runs.
     */
    public final void switchFace() {
        if (fiveSensesListener != null) {
            fiveSensesListener.switchFace();
        }
    }

    /**
     * Hides all fourteen bars, then shows the one whose menu item matches. An id with no branch
     * leaves every bar hidden.
     */
    private void onShapeMenuChecked(int id) {
        faceShapeBar.setVisibility(View.GONE);
        chinWidthBar.setVisibility(View.GONE);
        chinHeightBar.setVisibility(View.GONE);
        foreheadBar.setVisibility(View.GONE);
        noseWidthBar.setVisibility(View.GONE);
        noseHeightBar.setVisibility(View.GONE);
        smileBar.setVisibility(View.GONE);

        eyeTiltBar.setVisibility(View.GONE);
        eyeDistanceBar.setVisibility(View.GONE);
        eyeWidthBar.setVisibility(View.GONE);
        eyeHeightBar.setVisibility(View.GONE);

        mouthUpperBar.setVisibility(View.GONE);
        mouthLowerBar.setVisibility(View.GONE);
        mouthWidthBar.setVisibility(View.GONE);

        if (R.id.btn_beauty_shape == id) {
            faceShapeBar.setVisibility(View.VISIBLE);
        } else if (R.id.btn_beauty_chin_width == id) {
            chinWidthBar.setVisibility(View.VISIBLE);
        } else if (R.id.btn_beauty_chin_height == id) {
            chinHeightBar.setVisibility(View.VISIBLE);
        } else if (R.id.btn_beauty_nose_width == id) {
            noseWidthBar.setVisibility(View.VISIBLE);
        } else if (R.id.btn_beauty_nose_height == id) {
            noseHeightBar.setVisibility(View.VISIBLE);
        } else if (R.id.btn_beauty_smile == id) {
            smileBar.setVisibility(View.VISIBLE);
        } else if (R.id.btn_beauty_eye_tilt == id) {
            eyeTiltBar.setVisibility(View.VISIBLE);
        } else if (R.id.btn_beauty_eye_distance == id) {
            eyeDistanceBar.setVisibility(View.VISIBLE);
        } else if (R.id.btn_beauty_eye_width == id) {
            eyeWidthBar.setVisibility(View.VISIBLE);
        } else if (R.id.btn_beauty_eye_height == id) {
            eyeHeightBar.setVisibility(View.VISIBLE);
        } else if (R.id.btn_beauty_mouth_upper == id) {
            mouthUpperBar.setVisibility(View.VISIBLE);
        } else if (R.id.btn_beauty_mouth_lower == id) {
            mouthLowerBar.setVisibility(View.VISIBLE);
        } else if (R.id.btn_beauty_mouth_width == id) {
            mouthWidthBar.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Only forwards to the base class. Showing the fragment again does not resync any bar.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
