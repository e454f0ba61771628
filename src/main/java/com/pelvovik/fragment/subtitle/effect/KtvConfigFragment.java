/*
 * Edits the KTV highlight settings for one caption. Text and outline colors go through
 * AnimEffectCallback, and the highlight and highlight-outline colors go through an activity-scoped
 * KtvConfigFragmentViewModel. currentMode records which of two color lists, text or background,
 * the last colorStraw or colorSwatches tap belonged to, and applyColor, setColor and
 * setColorPanelVisible follow it. When the view model publishes a non-empty preview, the jump
 * animation in the parent-scoped effect view model is cleared and the KTV AnimInfo is sent with
 * plug type 3. setKaraokeEnabled, setCaptionId and setAnimCallback must run before the view is
 * created.
 */
package com.pelvovik.fragment.subtitle.effect;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.pelvovik.databinding.VemultitrackFragmentCaptionKtvLayoutBinding;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.subtitle.vm.EffectJumpFragmentViewModel;
import com.pelvovik.fragment.subtitle.vm.KtvConfigFragmentViewModel;
import com.alvaza.models.caption.CaptionItem;

/**
 * KTV模式配置Fragment
 * 提供KTV卡拉OK效果的配置界面，包括文字颜色与高亮颜色配置
 *
 * <p>主要功能：</p>
 * <ul>
 *   <li>KTV高亮模式选择（文字高亮/背景高亮）</li>
 *   <li>颜色配置（高亮颜色、描边颜色）</li>
 *   <li>KTV动画效果管理</li>
 * </ul>
 */
public class KtvConfigFragment extends BaseFragment {
    /**
     * Values of currentMode: 0 targets the text list and 1 the background list.
     */
    public static int MODE_TEXT = 0, MODE_BACKGROUND = 1;

    /**
     * Chooses which list the shared color actions target; the straw and swatch buttons switch it.
     */
    public int currentMode = MODE_TEXT;
    public VemultitrackFragmentCaptionKtvLayoutBinding binding;
    public EffectJumpFragmentViewModel effectViewModel;

    public KtvConfigFragmentViewModel ktvViewModel;

    public Callback panelCallback;  // 面板回调接口

    public AnimEffectCallback animCallback;  // 动画回调接口

    public boolean karaokeEnabled = false;  // KTV是否启用

    public String captionId;

    /**
     * Last value handed to setColorChoice: the straw color when its list is open, otherwise -2.
     */
    public int selectedColor;

    /**
     * KTV面板回调接口
     */
    public interface Callback {
        void onPanelConfirmed();
    }

    /**
     * 设置KTV启用状态
     *
     * @param enabled 是否启用
     */
    public void setKaraokeEnabled(boolean enabled) {
        this.karaokeEnabled = enabled;
    }

    /**
     * 设置字幕ID
     *
     * @param captionId 字幕ID
     */
    public void setCaptionId(String captionId) {
        this.captionId = captionId;
    }

    /**
     * 创建新的KtvConfigFragment实例
     *
     * @return 新创建的KtvConfigFragment实例
     */
    public static KtvConfigFragment newInstance() {
        Bundle args = new Bundle();
        KtvConfigFragment fragment = new KtvConfigFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 设置动画回调
     * 用于管理文字动画效果的回调接口
     *
     * @param animCallback AnimEffectCallback实例
     */
    public void setAnimCallback(AnimEffectCallback animCallback) {
        this.animCallback = animCallback;
    }

    /**
     * 设置KTV面板回调
     * 用于接收KTV面板的事件回调
     *
     * @param callback KTV面板回调接口实例
     */
    public void setCallback(Callback callback) {
        this.panelCallback = callback;
    }

    /**
     * 设置颜色面板可见性
     * 根据当前模式显示相应的颜色选择面板
     *
     * @param visible 是否可见
     * @param color   当前颜色
     */
    public void setColorPanelVisible(boolean visible, int color) {
        if (currentMode == MODE_TEXT) {
            if (visible) {
                binding.llColorSelect.setVisibility(View.VISIBLE);
                binding.strawColor.setColor(color);
                binding.strawColor.setShowSelect(true);
                // Opening a list shows the given color on the straw and resets the drag picker's
                // selection to -2.
                binding.colorDrag.setSelectColor(-2);
            } else {
                binding.llColorSelect.setVisibility(View.GONE);
            }
        } else {
            if (visible) {
                binding.llColorSelect1.setVisibility(View.VISIBLE);
                binding.strawColor1.setColor(color);
                binding.strawColor1.setShowSelect(true);
                binding.colorDrag1.setSelectColor(-2);
            } else {
                binding.llColorSelect1.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 更新选中的颜色显示
     * 根据当前选中的模式和配置类型更新颜色显示
     */
    private void updateSelectedColor() {
        // The text radio group writes to colorDrag; the KTV radio group writes to colorDrag1.
        if (binding.rbText.isChecked()) {
            // Reads the current color from the caption item, so the picker shows what the chosen
            // radio button will edit.
            binding.colorDrag.setSelectColor(animCallback.getCaptionItem2().getTextColor());
        } else if (binding.rbStroke.isChecked()) {
            binding.colorDrag.setSelectColor(animCallback.getCaptionItem2().getOutlineColor());
        }
        if (binding.rbKtvColor.isChecked()) {
            binding.colorDrag1.setSelectColor(ktvViewModel.getKtvColor());
        } else if (binding.rbKtvStroke.isChecked()) {
            binding.colorDrag1.setSelectColor(ktvViewModel.getOutlineColor());
        }
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        binding = VemultitrackFragmentCaptionKtvLayoutBinding.inflate(inflater, container, false);
        effectViewModel = new ViewModelProvider(getParentFragment()).get(EffectJumpFragmentViewModel.class);

        // Activity scope keeps KTV state beyond this fragment's view; the effect view model is
        // shared with the jump page through the parent.
        ktvViewModel = new ViewModelProvider(requireActivity()).get(KtvConfigFragmentViewModel.class);
        // The enabled flag and caption id are applied before loadAnim, so they must be set
        // beforehand.
        ktvViewModel.setEnabled(karaokeEnabled);
        ktvViewModel.loadAnim(getContext(),captionId);
        ktvViewModel.getPreviewLiveData().observe(getViewLifecycleOwner(), it -> {
            if (!TextUtils.isEmpty(it)) {
                // A KTV preview replaces any jump animation: the jump selection is cleared and the
                // KTV AnimInfo goes out as plug type 3.
                effectViewModel.getAnimLiveData().postValue(null);
                animCallback.setAnimInfo(3, ktvViewModel.buildAnimInfo());
            }
        });
        // Passes the caption item to the view model so it starts from the caption's current
        // animation.
        ktvViewModel.readAnimFromItem(animCallback.getCaptionItem2());
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /**
     * 当隐藏状态改变时
     * 根据显示/隐藏状态更新相关配置和动画状态
     *
     * @param hidden 是否隐藏
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        toString();
        // Hiding notifies the host; showing reapplies the enabled flag and reloads colors, since
        // setKaraokeEnabled can change it at any time.
        if (hidden) {
            if (animCallback != null) {
                animCallback.onPanelHidden();
            }
        } else {//显示的时候要处理
            ktvViewModel.setEnabled(karaokeEnabled);
            syncCaptionColor();
        }
    }

    /**
     * 视图创建完成后的初始化
     * 初始化UI控件、设置监听器并应用默认配置
     *
     * @param view               视图
     * @param savedInstanceState 保存的实例状态
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Confirm requires panelCallback to be set.
        binding.btnSure.setOnClickListener(l -> panelCallback.onPanelConfirmed());
        binding.colorDrag.setShowSelect(true);
        // Colors apply on every drag step, not only at the end, and deselect the straw swatch.
        binding.colorDrag.setColorChangedListener((color, isEnd) -> {
            binding.strawColor.setShowSelect(false);
            applyTextColor(color);
        });
        binding.colorDrag1.setShowSelect(true);
        binding.colorDrag1.setColorChangedListener((color, isEnd) -> {
            binding.strawColor1.setShowSelect(false);
            applyHighlightColor(color);
        });

        // Switches to text mode, asks the host to open its color panel, and shows the text color
        // list.
        binding.colorStraw.setOnClickListener(v -> {
            currentMode = MODE_TEXT;
            binding.colorStraw.setSelected(true);
            animCallback.onColorPanelOpen();
            binding.llColorSelect.setVisibility(View.VISIBLE);
            binding.strawColor.setShowSelect(false);
        });
        binding.colorSwatches.setOnClickListener(v -> {
            currentMode = MODE_TEXT;
            if (binding.llColorSelect.getVisibility() == View.VISIBLE) {
                // The straw color is sent only when its list is open; otherwise -2 is sent.
                selectedColor = binding.strawColor.getColor();
            } else {
                selectedColor = -2;
            }
            animCallback.setColorChoice(selectedColor);
            binding.colorStraw.setSelected(false);
        });

        binding.colorStraw1.setOnClickListener(v -> {
            currentMode = MODE_BACKGROUND;
            binding.colorStraw1.setSelected(true);
            animCallback.onColorPanelOpen();
            binding.llColorSelect1.setVisibility(View.VISIBLE);
            binding.strawColor1.setShowSelect(false);
        });
        // Same as colorSwatches, but for the background list.
        binding.colorSwatches1.setOnClickListener(v -> {
            currentMode = MODE_BACKGROUND;
            if (binding.llColorSelect1.getVisibility() == View.VISIBLE) {
                selectedColor = binding.strawColor1.getColor();
            } else {
                selectedColor = -2;
            }
            animCallback.setColorChoice(selectedColor);
            binding.colorStraw1.setSelected(false);


        });
        // Writes 0 to the highlight color or its outline, whichever radio button is chosen.
        binding.btnColorNone.setOnClickListener(v -> {
            binding.colorStraw1.setSelected(false);
            binding.strawColor1.setShowSelect(false);
            applyHighlightColor(0);
            binding.colorDrag1.setSelectColor(0);
        });

        syncCaptionColor();
        // Each radio tap refreshes the pickers 50 ms later, after the click has been handled.
        binding.rbText.setOnClickListener(v -> v.postDelayed(this::updateSelectedColor, 50));
        binding.rbStroke.setOnClickListener(v -> v.postDelayed(this::updateSelectedColor, 50));
        binding.rbKtvColor.setOnClickListener(v -> v.postDelayed(this::updateSelectedColor, 50));
        binding.rbKtvStroke.setOnClickListener(v -> v.postDelayed(this::updateSelectedColor, 50));
    }

    /**
     * 同步字幕颜色
     * 从动画回调中获取当前字幕的颜色信息并更新ViewModel和UI
     */
    private void syncCaptionColor() {

        CaptionItem ci = animCallback.getCaptionItem2();
        // Skipped when there is no caption item yet.
        if (ci != null) {
            ktvViewModel.readAnimFromItem(ci);
            //防止没有同步到
            updateSelectedColor();
        }
    }

    /**
     * 应用颜色
     * 根据当前模式应用相应的颜色配置
     *
     * @param color 要应用的颜色值
     */
    public void applyColor(int color) {
        // Sends a color to the caption in text mode, or to the KTV view model in background mode.
        if (currentMode == MODE_TEXT) {
            applyTextColor(color);
        } else {
            applyHighlightColor(color);
        }
    }

    /**
     * 设置颜色
     * 设置颜色并更新相应的UI选择状态
     *
     * @param color 要设置的颜色值
     */
    public void setColor(int color) {
        // Clears the straw selection for the active mode, applies the color, then shows that
        // mode's list with it.
        if (currentMode == MODE_TEXT) {
            binding.colorStraw.setSelected(false);
        } else {
            binding.colorStraw1.setSelected(false);
        }
        applyColor(color);
        setColorPanelVisible(true, color);
    }

    /**
     * 应用高亮颜色
     * 根据当前选中的配置类型（KTV颜色或描边颜色）应用颜色
     *
     * @param color 要应用的颜色值
     */
    public final void applyHighlightColor(int color) {
        // Any state other than rbKtvColor checked, including neither being checked, writes the
        // outline color.
        if (binding.rbKtvColor.isChecked()) {
            ktvViewModel.setKtvColor(color);
        } else {
            ktvViewModel.setOutlineColor(color);
        }
    }

    /**
     * 应用文字颜色
     * 根据当前选中的配置类型（文字颜色或描边颜色）应用颜色
     *
     * @param color 要应用的颜色值
     */
    public final void applyTextColor(int color) {
        if (binding.rbText.isChecked()) {
            // Any other radio state sends the color with the view model's intensity as alpha.
            animCallback.setTextColor2(color);
        } else {
            animCallback.applyColorWithAlpha(color, ktvViewModel.getIntensity());
        }
    }
}
