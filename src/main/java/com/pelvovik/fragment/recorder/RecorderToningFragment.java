/*
 * Runs a tone-adjustment panel in which a row of radio buttons picks one adjustment item and a
 * single seek bar edits that item's value. The per-item values and the selected item live in a
 * ToneUIHelper, while mediaParam is the parameter object handed to the OnToningListener. Each user
 * change flows from the seek bar into toneHelper.applyMenuValue and then into applyToningChange,
 * which runs saveParams with mediaParam, refreshes the per-item indicator icons and notifies the
 * listener. Holding the compare button clears every value and restores a snapshot on release. A
 * quick second tap on the selected item resets only that item.
 */
package com.pelvovik.fragment.recorder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.demo.live.LiveRoomActivity;
import com.pelvovik.ui.ExtFilterSeekBar;
import com.pelvovik.utils.IMediaParamImp;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.ToneUIHelper;
import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.camera.fragment.FilterConfigFragment;

/**
 * Implements OnClickListener so that all thirteen item buttons share onClick.
 * selectCurrentMenuButton also calls onClick directly to re-select an item.
 */
public class RecorderToningFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Label above the seek bar. It shows the item name and its value while dragging, or the
     * compare hint while the compare button is held, and is hidden again on release.
     */
    public TextView progressText;


    /**
     * Snapshot of mediaParam taken when the compare button goes down and loaded back into the
     * helper when it goes up. It stays null until the first press.
     */
    public IMediaParamImp savedParam = null;
    public RadioButton vignetteButton;
    /**
     * Menu button size in dp, converted to pixels for the gap calculation in layoutMenuMargins.
     */
    private static final float MENU_SIZE = 50.0F;
    /**
     * Base left margin in dp. The first button and the first icon get twice this value, 24 dp.
     */
    private static final float MENU_LEFT_MARGIN = 12.0F;
    /**
     * Time in ms of the last item-button tap. onClick compares against it to detect a second tap
     * within 400 ms.
     */
    public long lastClickTime = 0;

    public RadioButton brightnessButton, contrastButton, saturationButton, sharpenButton;
    public RadioButton temperatureButton, tintButton, highlightButton;
    public RadioButton shadowButton, graininessButton, lightSensationButton, fadeButton, exposureButton;

    /**
     * Parameter object that is edited and reported through onToningChanged. setupDefaultParams
     * replaces it with a fresh instance.
     */
    public IMediaParamImp mediaParam = null;

    /**
     * The one seek bar shared by all items. The helper's matching init…Bar call reconfigures it
     * whenever an item is selected.
     */
    public ExtFilterSeekBar rangeSeekBar;


    /**
     * Holds each item's value (set to NaN by a per-item reset) and currentMenu. It is created in
     * initView before any view lookup.
     */
    public ToneUIHelper toneHelper;
    /**
     * Reset button. The first user drag on the seek bar enables it, and resetToning disables it
     * again.
     */
    public TextView applyAllButton;


    /**
     * Wires the static controls, then calls findViews and layoutMenuMargins. It needs toneHelper
     * to exist already, because findViews uses it.
     */
    private void initViews() {
        // 为根布局设置点击监听，消费事件（空实现）
        findViewById(R.id.ll_root).setOnClickListener(v -> {
        });

        // 隐藏色调分离、HSL、曲线入口
        findViewById(R.id.btn_tone_separation).setVisibility(View.GONE);
        findViewById(R.id.btn_hsl).setVisibility(View.GONE);
        findViewById(R.id.btn_curve).setVisibility(View.GONE);
        findViewById(R.id.iv_tone_separation).setVisibility(View.GONE);
        findViewById(R.id.iv_hsl).setVisibility(View.GONE);
        findViewById(R.id.iv_curve).setVisibility(View.GONE);


        // 对比按钮：按下时显示未调色效果，松开时恢复
        findViewById(R.id.btnContrast).setOnTouchListener((v, e) -> {

            // Only DOWN, UP and CANCEL are handled. The listener returns true so the button keeps
            // receiving the touch stream until UP or CANCEL.
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                // The snapshot and clear happen first, then the hint replaces whatever label the
                // seek bar was showing.
                beginContrastPreview();
                if (progressText != null) {
                    progressText.setVisibility(View.VISIBLE);
                    progressText.setText(getText(R.string.toning_diff_msg));
                    return true;
                }
            } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                // Restores the snapshot taken on DOWN. CANCEL is handled too, so a gesture taken
                // away mid-press also restores the values.
                endContrastPreview();
                if (progressText != null)
                    progressText.setVisibility(View.INVISIBLE);
            }
            // The trailing true covers DOWN when progressText is null, so the button still claims
            // the gesture and later gets UP or CANCEL.
            return true;
        });
        // 确认按钮：通知确认回调
        findViewById(R.id.btnSure).setOnClickListener(v -> getDefaultLayoutId());
        // LiveRoom 中不显示确认按钮
        if (requireActivity() instanceof LiveRoomActivity)
            findViewById(R.id.btnSure).setVisibility(View.GONE);
        // 重置按钮：显示“重置”文字，点击重置所有调色参数
        applyAllButton = (TextView) findViewById(R.id.btnApplyAll);
        // Always shown in this fragment, relabelled as reset, with the reset icon at its start.
        applyAllButton.setVisibility(View.VISIBLE);
        Drawable ic_phone_reset = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_phone_reset, null);
        if (ic_phone_reset != null) {
            // setCompoundDrawables draws with the bounds as given, so the bounds are set by hand
            // from the minimum size. A null drawable leaves the button without an icon.
            ic_phone_reset.setBounds(0, 0, ic_phone_reset.getMinimumWidth(), ic_phone_reset.getMinimumHeight());
        }
        applyAllButton.setCompoundDrawables(ic_phone_reset, null, null, null);
        applyAllButton.setText(getResources().getString(R.string.reset));
        // Starts disabled because nothing has changed yet. The seek bar listener enables it on the
        // first user change.
        applyAllButton.setEnabled(false);
        applyAllButton.setOnClickListener(v -> resetToning());

        // 滤镜标签：点击时通知回调
        TextView tvFilter = (TextView) findViewById(R.id.tv_filter);
        this.filterText = tvFilter;
        tvFilter.setOnClickListener(v -> {
            if (null != toningListener)
                toningListener.onFilterClick();
        });

        // Caches the item views and installs the seek bar and button listeners.
        findViews();
        layoutMenuMargins();
    }

    /**
     * 创建新的调色参数并应用，默认选中亮度。
     */
    private void setupDefaultParams() {
        this.mediaParam = new IMediaParamImp();
        // Loads the fresh object's values into the helper, which is what the icons and the seek
        // bar read.
        applyParam(this.mediaParam);
        updateIconVisibility();
        // Setting brightness here makes the next call pick the brightness button and configure the
        // bar for it.
        toneHelper.currentMenu = FilterConfigFragment.MenuStatue.brightness;

        selectCurrentMenuButton();

        // Notifies the listener once with the initial parameters, so the host receives a param
        // object before any user change.
        applyToningChange();
    }

    /**
     * 自动计算菜单按钮间距，使整排均匀排列；
     * 第一个按钮设置固定左边距（2 * MENU_LEFT_MARGIN dp），其余按钮间距由 calculateGridGap 计算。
     */
    private void layoutMenuMargins() {
        RadioGroup menuGroup = (RadioGroup) findViewById(R.id.rgGroup);
        // getChildCount counts every child, whatever its visibility.
        int count = menuGroup.getChildCount();
        int menuSizePx = CoreUtils.dip2px(getContext(), MENU_SIZE);
        int leftMarginPx = CoreUtils.dip2px(getContext(), MENU_LEFT_MARGIN);
        // For example, if 12 dp converts to 24 px, the first button and icon get a 48 px left
        // margin.
        int firstLeftMargin = leftMarginPx * 2;
        // The gap comes from Utils.calculateGridGap, given the child count, the 50 dp button size,
        // the first margin and the base margin, all in pixels.
        int gap = Utils.calculateGridGap(count, menuSizePx, firstLeftMargin, leftMarginPx);

        // 第一个按钮单独设置更大左边距
        ViewGroup.MarginLayoutParams params = (LinearLayout.LayoutParams) findViewById(R.id.btn_brightness).getLayoutParams();
        params.setMargins(firstLeftMargin, 0, 0, 0);
        findViewById(R.id.btn_brightness).setLayoutParams(params);

        // 图标行第一个图标同样加大左边距
        params = (LinearLayout.LayoutParams) findViewById(R.id.iv_brightness).getLayoutParams();
        params.setMargins(firstLeftMargin, 0, 0, 0);
        findViewById(R.id.iv_brightness).setLayoutParams(params);

        // 其余按钮统一使用计算间距
        for (int i = 1; i < count; i++) {
            // Starting at 1 leaves child 0, expected to be btn_brightness, with the larger margin
            // set above.
            View button = menuGroup.getChildAt(i);
            params = (LinearLayout.LayoutParams) button.getLayoutParams();
            params.setMargins(gap, 0, 0, 0);
            button.setLayoutParams(params);
        }

        // 同步调整图标指示器的间距，与对应菜单按钮对齐
        ViewGroup iconGroup = (ViewGroup) findViewById(R.id.ivGroup);
        int iconCount = iconGroup.getChildCount();
        // This loop uses the same gap and the same start index as the buttons, so icon i stays
        // under button i as long as both rows hold their children in the same order.
        for (int i = 1; i < iconCount; i++) {
            View icon = iconGroup.getChildAt(i);
            params = (LinearLayout.LayoutParams) icon.getLayoutParams();
            params.setMargins(gap, 0, 0, 0);
            icon.setLayoutParams(params);
        }
    }

    /**
     * 按下对比按钮时：保存当前参数快照，并将所有调色项清零显示原始画面。
     */
    private void beginContrastPreview() {
        // With no param there is nothing to preview. savedParam then keeps whatever it held
        // before, and the release handler loads that.
        if (mediaParam != null) {
            // Takes mediaParam.copy() rather than the reference, because mediaParam itself is
            // cleared on the next lines.
            savedParam = mediaParam.copy();
            // Both the helper values and mediaParam are cleared, so the seek bar and the reported
            // param agree on the unadjusted state.
            toneHelper.resetValues();
            mediaParam.clearValues();
            // Notifies the listener with the cleared param, which is what shows the unadjusted
            // result while the button is held.
            applyToningChange();
            // Re-selects the current item so the seek bar shows its cleared value.
            selectCurrentMenuButton();
        }
    }

    /**
     * 松开对比按钮时，从快照恢复调色参数。
     */
    private void endContrastPreview() {
        // Loads the snapshot into the helper only. mediaParam is not replaced; applyToningChange
        // below passes it through saveParams again.
        applyParam(savedParam);
        // Re-selecting before applyToningChange lets the seek bar show the restored value before
        // the listener is told.
        selectCurrentMenuButton();
        applyToningChange();
    }

    /**
     * 重置所有调色参数，并禁用重置按钮。
     */
    private void resetToning() {
        // Unlike the compare preview, no snapshot is taken here, so the cleared state stays.
        toneHelper.resetValues();
        if (mediaParam != null)
            mediaParam.clearValues();
        selectCurrentMenuButton();
        applyToningChange();
        // Stays disabled until the next user drag on the seek bar.
        applyAllButton.setEnabled(false);
    }

    /**
     * Short toast that confirms a per-item reset.
     */
    private void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void initView(View rootView) {

        // Created before initViews, because findViews configures the seek bar through
        // toneHelper.initDefaultProgress.
        toneHelper = new ToneUIHelper();

        initViews();

        // Runs last, because selectCurrentMenuButton and updateIconVisibility use the buttons and
        // icons cached by findViews.
        setupDefaultParams();
    }

    /**
     * Invoked by the confirm button's click listener. It notifies recorderListener.onSure when one
     * is set, and that caller ignores the -1 result.
     */
    @Override
    public int getDefaultLayoutId() {
        if (null != recorderListener) {
            recorderListener.onSure();
        }
        return -1;
    }


    /**
     * 根据各调色参数当前值更新对应按钮图标的可见性（有值显示图标，无值隐藏）。
     */
    public final void updateIconVisibility() {
        // Every item uses one rule: it counts as adjusted only when its value is a number whose
        // magnitude exceeds 0.01. NaN, 0.004 or -0.01 hide the icon, while 0.02 or -0.5 show it.
        if (Float.isNaN(toneHelper.brightness) || Math.abs(toneHelper.brightness) <= 0.01)
            brightnessIcon.setVisibility(View.INVISIBLE);
        else brightnessIcon.setVisibility(View.VISIBLE);

        if (Float.isNaN(toneHelper.contrast) || Math.abs(toneHelper.contrast) <= 0.01)
            contrastIcon.setVisibility(View.INVISIBLE);
        else contrastIcon.setVisibility(View.VISIBLE);

        if (Float.isNaN(toneHelper.saturation) || Math.abs(toneHelper.saturation) <= 0.01)
            saturationIcon.setVisibility(View.INVISIBLE);
        else saturationIcon.setVisibility(View.VISIBLE);

        if (Float.isNaN(toneHelper.sharpen) || Math.abs(toneHelper.sharpen) <= 0.01)
            sharpenIcon.setVisibility(View.INVISIBLE);
        else sharpenIcon.setVisibility(View.VISIBLE);

        if (Float.isNaN(toneHelper.temperature) || Math.abs(toneHelper.temperature) <= 0.01)
            temperatureIcon.setVisibility(View.INVISIBLE);
        else temperatureIcon.setVisibility(View.VISIBLE);

        if (Float.isNaN(toneHelper.vignette) || Math.abs(toneHelper.vignette) <= 0.01)
            vignetteIcon.setVisibility(View.INVISIBLE);
        else vignetteIcon.setVisibility(View.VISIBLE);

        if (Float.isNaN(toneHelper.tint) || Math.abs(toneHelper.tint) <= 0.01)
            tintIcon.setVisibility(View.INVISIBLE);
        else tintIcon.setVisibility(View.VISIBLE);

        if (Float.isNaN(toneHelper.highlight) || Math.abs(toneHelper.highlight) <= 0.01)
            highlightIcon.setVisibility(View.INVISIBLE);
        else highlightIcon.setVisibility(View.VISIBLE);

        if (Float.isNaN(toneHelper.shadow) || Math.abs(toneHelper.shadow) <= 0.01)
            shadowIcon.setVisibility(View.INVISIBLE);
        else shadowIcon.setVisibility(View.VISIBLE);

        if (Float.isNaN(toneHelper.graininess) || Math.abs(toneHelper.graininess) <= 0.01)
            graininessIcon.setVisibility(View.INVISIBLE);
        else graininessIcon.setVisibility(View.VISIBLE);

        if (Float.isNaN(toneHelper.lightSensation) || Math.abs(toneHelper.lightSensation) <= 0.01)
            lightSensationIcon.setVisibility(View.INVISIBLE);
        else lightSensationIcon.setVisibility(View.VISIBLE);

        if (Float.isNaN(toneHelper.fade) || Math.abs(toneHelper.fade) <= 0.01)
            fadeIcon.setVisibility(View.INVISIBLE);
        else fadeIcon.setVisibility(View.VISIBLE);

        if (Float.isNaN(toneHelper.exposure) || Math.abs(toneHelper.exposure) <= 0.01)
            exposureIcon.setVisibility(View.INVISIBLE);
        else
            exposureIcon.setVisibility(View.VISIBLE);
    }

    public TextView filterText;

    /**
     * Indicator icons, one per item. updateIconVisibility shows each one when its item has a
     * value.
     */
    public ImageView brightnessIcon, contrastIcon, saturationIcon, sharpenIcon;
    public ImageView temperatureIcon, vignetteIcon, tintIcon, highlightIcon;
    public ImageView shadowIcon, graininessIcon, lightSensationIcon, fadeIcon, exposureIcon;

    /**
     * 查找并缓存所有子视图引用，初始化 SeekBar 监听器和按钮点击监听器。
     */
    public final void findViews() {
        progressText = (TextView) findViewById(R.id.tv_progress);
        rangeSeekBar = (ExtFilterSeekBar) findViewById(R.id.sbar_range);

        brightnessIcon = (ImageView) findViewById(R.id.iv_brightness);
        contrastIcon = (ImageView) findViewById(R.id.iv_contrast);
        saturationIcon = (ImageView) findViewById(R.id.iv_saturation);
        sharpenIcon = (ImageView) findViewById(R.id.iv_sharpen);

        temperatureIcon = (ImageView) findViewById(R.id.iv_temperature);
        vignetteIcon = (ImageView) findViewById(R.id.iv_vignette);
        tintIcon = (ImageView) findViewById(R.id.iv_tint);
        highlightIcon = (ImageView) findViewById(R.id.iv_hightlight);

        shadowIcon = (ImageView) findViewById(R.id.iv_shadow);
        graininessIcon = (ImageView) findViewById(R.id.iv_graininess);
        lightSensationIcon = (ImageView) findViewById(R.id.iv_light_sensation);
        fadeIcon = (ImageView) findViewById(R.id.iv_fade);

        exposureIcon = (ImageView) findViewById(R.id.iv_exposure);

        brightnessButton = (RadioButton) findViewById(R.id.btn_brightness);
        contrastButton = (RadioButton) findViewById(R.id.btn_contrast);
        saturationButton = (RadioButton) findViewById(R.id.btn_saturation);
        sharpenButton = (RadioButton) findViewById(R.id.btn_sharpen);

        temperatureButton = (RadioButton) findViewById(R.id.btn_temperature);
        vignetteButton = (RadioButton) findViewById(R.id.btn_vignette);
        tintButton = (RadioButton) findViewById(R.id.btn_tint);
        highlightButton = (RadioButton) findViewById(R.id.btn_hightlight);

        shadowButton = (RadioButton) findViewById(R.id.btn_shadow);
        graininessButton = (RadioButton) findViewById(R.id.btn_graininess);
        lightSensationButton = (RadioButton) findViewById(R.id.btn_light_sensation);
        fadeButton = (RadioButton) findViewById(R.id.btn_fade);

        exposureButton = (RadioButton) findViewById(R.id.btn_exposure);

        // Sets the bar's starting state before the change listener is attached, so this initial
        // setup does not reach the listener.
        toneHelper.initDefaultProgress(rangeSeekBar);

        rangeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Label resource of the item being edited, as returned by applyMenuValue. It starts as
            // the brightness label, so a progress change made from code before any drag still has
            // a label.
            int value = com.dalrivio.camera.R.string.filter_config_brightness;
            // Last fraction applied, between 0 and 1 while progress stays within 0..max.
            float curProgress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags write values and enable reset. Progress changes made from code
                // fall through and just refresh the label.
                if (fromUser) {
                    applyAllButton.setEnabled(true);
                    // Progress is scaled to a fraction of max (75 of 100 gives 0.75), and
                    // applyMenuValue writes that into the current item.
                    curProgress = progress * 1.0f / seekBar.getMax();
                    value = toneHelper.applyMenuValue(curProgress);
                    applyToningChange();
                }
                // The label is refreshed on every change, using the last known item label and the
                // helper's current display value.
                progressText.setText(getString(value) + " " + toneHelper.getCurrentProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Flags the bar as moved by hand before the value is applied.
                rangeSeekBar.setChangedByHand(true);
                // Applying the current position on touch-down also refreshes value, so the label
                // names the right item before any movement.
                value = toneHelper.applyMenuValue(seekBar.getProgress() * 1.0f / seekBar.getMax());
                progressText.setVisibility(View.VISIBLE);
                progressText.setText(getString(value) + " " + toneHelper.getCurrentProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The final position is applied again on release, so the stored value matches
                // where the thumb stopped.
                curProgress = seekBar.getProgress() * 1.0f / seekBar.getMax();
                value = toneHelper.applyMenuValue(curProgress);

                applyToningChange();
                progressText.setVisibility(View.INVISIBLE);
            }
        });
        // All item buttons share onClick(View), which tells them apart by id.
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
    }


    /**
     * Loads param's values into the helper. The helper, not mediaParam, is what the icons read and
     * what the bar setup uses.
     */
    public final void applyParam(IMediaParamImp param) {
        this.toneHelper.loadParams(param);
    }

    /**
     * 同步参数、刷新图标并通知调色回调。
     */
    public final void applyToningChange() {
        // Order matters: mediaParam goes through saveParams before the icons refresh and before
        // the listener is called with it.
        syncParamToHelper();
        updateIconVisibility();
        // Read into a local once, so the null check and the call use the same listener.
        OnToningListener listener = this.toningListener;
        if (listener != null)
            listener.onToningChanged(this.mediaParam);
    }


    /**
     * Passes mediaParam to the helper's saveParams, the counterpart of the loadParams call in
     * applyParam. applyToningChange runs it before every notification.
     */
    public final void syncParamToHelper() {
        this.toneHelper.saveParams(this.mediaParam);
    }

    @Override
    public int getLayoutId() {
        return R.layout.vemultitrack_live_fragment_edit_toning;
    }

    /**
     * 根据当前菜单状态选中对应的调色按钮。
     */
    public final void selectCurrentMenuButton() {
        // Each branch first sets currentMenu to reset. onClick then sees a different item and
        // takes the plain select path (store the time, set currentMenu, init the bar) instead of
        // the double-tap reset path. With brightness current, for example,
        // onClick(brightnessButton) just rebuilds the brightness bar.
        if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.brightness) {
            toneHelper.currentMenu = FilterConfigFragment.MenuStatue.reset;
            onClick(brightnessButton);
            // setChecked updates the radio group's visible selection, which a direct onClick call
            // does not do.
            brightnessButton.setChecked(true);
            return;
        }

        if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.contrast) {
            toneHelper.currentMenu = FilterConfigFragment.MenuStatue.reset;
            onClick(contrastButton);
            contrastButton.setChecked(true);
            return;
        }

        if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.saturation) {
            toneHelper.currentMenu = FilterConfigFragment.MenuStatue.reset;
            onClick(saturationButton);
            saturationButton.setChecked(true);
            return;
        }

        if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.sharpen) {
            toneHelper.currentMenu = FilterConfigFragment.MenuStatue.reset;
            onClick(sharpenButton);
            sharpenButton.setChecked(true);
            return;
        }

        if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.temperature) {
            toneHelper.currentMenu = FilterConfigFragment.MenuStatue.reset;
            onClick(temperatureButton);
            temperatureButton.setChecked(true);
            return;
        }

        if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.tint) {
            toneHelper.currentMenu = FilterConfigFragment.MenuStatue.reset;
            onClick(tintButton);
            tintButton.setChecked(true);
            return;
        }

        if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.vignette) {
            toneHelper.currentMenu = FilterConfigFragment.MenuStatue.reset;
            onClick(vignetteButton);
            vignetteButton.setChecked(true);
            return;
        }

        if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.highlight) {
            toneHelper.currentMenu = FilterConfigFragment.MenuStatue.reset;
            onClick(highlightButton);
            highlightButton.setChecked(true);
            return;
        }

        if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.shadow) {
            toneHelper.currentMenu = FilterConfigFragment.MenuStatue.reset;
            onClick(shadowButton);
            shadowButton.setChecked(true);
            return;
        }

        if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.graininess) {
            toneHelper.currentMenu = FilterConfigFragment.MenuStatue.reset;
            onClick(graininessButton);
            graininessButton.setChecked(true);
            return;
        }

        if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.lightSensation) {
            toneHelper.currentMenu = FilterConfigFragment.MenuStatue.reset;
            onClick(lightSensationButton);
            lightSensationButton.setChecked(true);
            return;
        }

        if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.fade) {
            toneHelper.currentMenu = FilterConfigFragment.MenuStatue.reset;
            onClick(fadeButton);
            fadeButton.setChecked(true);
            return;
        }

        // The last item has no return. If currentMenu is reset or any state not listed, nothing is
        // selected and the bar is left as it is.
        if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.exposure) {
            toneHelper.currentMenu = FilterConfigFragment.MenuStatue.reset;
            onClick(exposureButton);
            exposureButton.setChecked(true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host activity that implements the listener is picked up automatically. setListener can
        // still replace it afterwards.
        if (context instanceof OnRecorderFragmentListener) {
            recorderListener = (OnRecorderFragmentListener) context;
        }
    }

    /**
     * Tapping a different item selects it: the tap time is stored, currentMenu changes and the
     * helper reconfigures the seek bar. Tapping the item already selected does nothing if its
     * value is NaN or neutral (0, or 1 for contrast and saturation). Otherwise a second tap within
     * 400 ms sets the value to NaN, applies it and shows a toast, while a slower tap only records
     * the time.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every branch follows the same pattern. An id that matches no branch leaves all state
        // untouched.
        if (id == R.id.btn_brightness) {
            if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.brightness) {
                // NaN or 0 means brightness is not adjusted, so there is nothing to reset and the
                // bar is left unchanged.
                if (Float.isNaN(toneHelper.brightness) || toneHelper.brightness == 0)
                    return;

                // 再次点击间隔过长时仅记录时间，双击则重置该参数
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                // With brightness at 0.3 and taps at 1000 ms and 1250 ms, the first tap stores
                // 1000 and returns. The second sees 250 < 400 and clears brightness to NaN.
                toneHelper.brightness = Float.NaN;
                applyToningChange();
                showToast(getString(R.string.toning_reset) + getString(com.dalrivio.camera.R.string.filter_config_brightness));
            }
            // The time is stored after a reset or when switching in from another item, so a quick
            // follow-up tap counts as the second of a pair. The bar is then re-inited to show the
            // cleared or newly selected value.
            lastClickTime = System.currentTimeMillis();
            toneHelper.currentMenu = FilterConfigFragment.MenuStatue.brightness;
            toneHelper.initBrightnessBar(rangeSeekBar);

        } else if (id == R.id.btn_contrast) {
            if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.contrast) {
                // Contrast's neutral value is 1, not 0, so a contrast of 1 counts as unadjusted
                // here.
                if (Float.isNaN(toneHelper.contrast) || toneHelper.contrast == 1)
                    return;

                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                toneHelper.contrast = Float.NaN;
                applyToningChange();
                showToast(getString(R.string.toning_reset) + getString(com.dalrivio.camera.R.string.filter_config_contrast));
            }
            lastClickTime = System.currentTimeMillis();
            toneHelper.currentMenu = FilterConfigFragment.MenuStatue.contrast;
            toneHelper.initContrastBar(rangeSeekBar);

        } else if (id == R.id.btn_saturation) {
            if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.saturation) {
                // Saturation likewise treats 1 as its neutral value.
                if (Float.isNaN(toneHelper.saturation) || toneHelper.saturation == 1)
                    return;

                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                toneHelper.saturation = Float.NaN;
                applyToningChange();
                showToast(getString(R.string.toning_reset) + getString(com.dalrivio.camera.R.string.filter_config_saturation));
            }
            lastClickTime = System.currentTimeMillis();
            toneHelper.currentMenu = FilterConfigFragment.MenuStatue.saturation;
            toneHelper.initSaturationBar(rangeSeekBar);

        } else if (id == R.id.btn_sharpen) {
            if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.sharpen) {
                if (Float.isNaN(toneHelper.sharpen) || toneHelper.sharpen == 0)
                    return;

                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                toneHelper.sharpen = Float.NaN;
                applyToningChange();
                showToast(getString(R.string.toning_reset) + getString(com.dalrivio.camera.R.string.filter_config_sharpness));

            }
            lastClickTime = System.currentTimeMillis();
            toneHelper.currentMenu = FilterConfigFragment.MenuStatue.sharpen;
            toneHelper.initSharpenBar(rangeSeekBar);

        } else if (id == R.id.btn_temperature) {
            if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.temperature) {
                if (Float.isNaN(toneHelper.temperature) || toneHelper.temperature == 0)
                    return;

                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                toneHelper.temperature = Float.NaN;
                applyToningChange();
                showToast(getString(R.string.toning_reset) + getString(com.dalrivio.camera.R.string.filter_config_temperature));
            }
            lastClickTime = System.currentTimeMillis();
            toneHelper.currentMenu = FilterConfigFragment.MenuStatue.temperature;
            toneHelper.initTemperatureBar(rangeSeekBar);

        } else if (id == R.id.btn_tint) {

            if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.tint) {
                if (Float.isNaN(toneHelper.tint) || toneHelper.tint == 0)
                    return;

                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                toneHelper.tint = Float.NaN;
                applyToningChange();
                showToast(getString(R.string.toning_reset) + getString(com.dalrivio.camera.R.string.filter_config_tint));
            }
            lastClickTime = System.currentTimeMillis();
            toneHelper.currentMenu = FilterConfigFragment.MenuStatue.tint;
            toneHelper.initTintBar(rangeSeekBar);

        } else if (id == R.id.btn_vignette) {
            if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.vignette) {
                if (Float.isNaN(toneHelper.vignette) || toneHelper.vignette == 0)
                    return;

                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                // A vignette reset also sets the helper's blendMode to -1. No other item touches
                // blendMode here.
                toneHelper.blendMode = -1;
                toneHelper.vignette = Float.NaN;
                applyToningChange();
                showToast(getString(R.string.toning_reset) + getString(com.dalrivio.camera.R.string.filter_config_vignette));
            }
            lastClickTime = System.currentTimeMillis();
            toneHelper.currentMenu = FilterConfigFragment.MenuStatue.vignette;
            toneHelper.initVignetteBar(rangeSeekBar);

        } else if (id == R.id.btn_hightlight) {
            if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.highlight) {
                if (Float.isNaN(toneHelper.highlight) || toneHelper.highlight == 0)
                    return;

                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                toneHelper.highlight = Float.NaN;
                applyToningChange();
                showToast(getString(R.string.toning_reset) + getString(com.dalrivio.camera.R.string.filter_config_highlight));
            }
            lastClickTime = System.currentTimeMillis();
            toneHelper.currentMenu = FilterConfigFragment.MenuStatue.highlight;
            toneHelper.initHighlightBar(rangeSeekBar);

        } else if (id == R.id.btn_shadow) {
            if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.shadow) {
                if (Float.isNaN(toneHelper.shadow) || toneHelper.shadow == 0)
                    return;

                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                toneHelper.shadow = Float.NaN;
                applyToningChange();
                // The shadow toast takes its label from this app's text_style_shadow string rather
                // than the camera library's filter strings.
                showToast(getString(R.string.toning_reset) + getString(R.string.text_style_shadow));
            }
            lastClickTime = System.currentTimeMillis();
            toneHelper.currentMenu = FilterConfigFragment.MenuStatue.shadow;
            toneHelper.initShadowBar(rangeSeekBar);

        } else if (id == R.id.btn_graininess) {
            if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.graininess) {
                if (Float.isNaN(toneHelper.graininess) || toneHelper.graininess == 0)
                    return;

                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                toneHelper.graininess = Float.NaN;
                applyToningChange();
                showToast(getString(R.string.toning_reset) + getString(com.dalrivio.camera.R.string.filter_config_graininess));
            }
            lastClickTime = System.currentTimeMillis();
            toneHelper.currentMenu = FilterConfigFragment.MenuStatue.graininess;
            toneHelper.initGraininessBar(rangeSeekBar);

        } else if (id == R.id.btn_light_sensation) {
            if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.lightSensation) {
                if (Float.isNaN(toneHelper.lightSensation) || toneHelper.lightSensation == 0)
                    return;

                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                toneHelper.lightSensation = Float.NaN;
                applyToningChange();
                showToast(getString(R.string.toning_reset) + getString(com.dalrivio.camera.R.string.filter_config_light_sensation));
            }
            lastClickTime = System.currentTimeMillis();
            toneHelper.currentMenu = FilterConfigFragment.MenuStatue.lightSensation;
            toneHelper.initLightSensationBar(rangeSeekBar);

        } else if (id == R.id.btn_fade) {
            if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.fade) {
                if (Float.isNaN(toneHelper.fade) || toneHelper.fade == 0)
                    return;

                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                toneHelper.fade = Float.NaN;
                applyToningChange();
                showToast(getString(R.string.toning_reset) + getString(com.dalrivio.camera.R.string.filter_config_fade));
            }
            lastClickTime = System.currentTimeMillis();
            toneHelper.currentMenu = FilterConfigFragment.MenuStatue.fade;
            toneHelper.initFadeBar(rangeSeekBar);

        } else if (id == R.id.btn_exposure) {
            if (toneHelper.currentMenu == FilterConfigFragment.MenuStatue.exposure) {
                if (Float.isNaN(toneHelper.exposure) || toneHelper.exposure == 0)
                    return;

                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                toneHelper.exposure = Float.NaN;
                applyToningChange();
                showToast(getString(R.string.toning_reset) + getString(com.dalrivio.camera.R.string.filter_config_exposure));
            }
            lastClickTime = System.currentTimeMillis();
            toneHelper.currentMenu = FilterConfigFragment.MenuStatue.exposure;
            toneHelper.initExposureBar(rangeSeekBar);

        }
    }


    /**
     * Receives onSure from the confirm button. onAttach or setListener sets it.
     */
    public OnRecorderFragmentListener recorderListener;
    /**
     * Receives filter-label clicks and every parameter change. When it is null, changes still
     * update the helper and mediaParam, but nobody is notified.
     */
    public OnToningListener toningListener;

    /**
     * Replaces any previous toning listener. Passing null stops the notifications.
     */
    public void setCallback(OnToningListener callback) {
        this.toningListener = callback;
    }

    public void setListener(OnRecorderFragmentListener recorderFragmentListener) {
        this.recorderListener = recorderFragmentListener;
    }

    /**
     * onToningChanged gets mediaParam after every applied change: the initial defaults, compare
     * press and release, full reset, per-item reset and each user drag.
     */
    public interface OnToningListener {
        /**
         * 滤镜标签点击回调
         */
        void onFilterClick();

        /**
         * 调色参数变更回调
         *
         * @param param 当前编辑的调色参数
         */
        void onToningChanged(IMediaParamImp param);
    }
}
