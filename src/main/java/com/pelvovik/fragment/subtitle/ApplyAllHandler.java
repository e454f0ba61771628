package com.pelvovik.fragment.subtitle;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Switch;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.pelvovik.handler.edit.EditDataHandler;

import java.util.List;

/**
 * 通用"应用到全部"控制逻辑：维护 applyAll 行及其中勾选框、拖拽开关的显示状态。
 */
public class ApplyAllHandler {
    public View applyAllView;
    public Switch dragSwitch;
    public CheckBox applyAllCheckBox;

    /** 为 true 时显示"应用到全部"勾选框。 */
    public boolean dragChecked = false;
    /** 为 true 时显示拖拽开关。 */
    public boolean applyAllChecked = false;

    /**
     * @param root 包含 vStubApplyAll 的根 view
     */
    public ApplyAllHandler(@NonNull View root) {
        // The checkbox is looked up inside applyAllView, so a root without vStubApplyAll throws
        // NullPointerException here. The switch is looked up on root itself.
        applyAllView = root.findViewById(R.id.vStubApplyAll);
        dragSwitch = root.findViewById(R.id.swDrag);
        applyAllCheckBox = applyAllView.findViewById(R.id.cbApplyAll);
    }

    /** 根据 dragChecked/applyAllChecked 决定是否显示整个 applyAll 行，显示时延迟 10ms 刷新其中控件。 */
    public void updateVisibility() {
        if (dragChecked || applyAllChecked) {
            if (applyAllView.getVisibility() != View.VISIBLE) {
                applyAllView.setVisibility(View.VISIBLE);
            }
            // Child visibilities are set after a 10 ms post, one pass after the row itself.
            // Reading them right after this method returns still gives the old values. When the
            // row is hidden, the children keep their last state.
            applyAllView.postDelayed(() -> {
                int targetCb = dragChecked ? View.VISIBLE : View.GONE;
                if (applyAllCheckBox.getVisibility() != targetCb) {
                    applyAllCheckBox.setVisibility(targetCb);
                }
                int targetSw = applyAllChecked ? View.VISIBLE : View.GONE;
                if (dragSwitch.getVisibility() != targetSw) {
                    dragSwitch.setVisibility(targetSw);
                }
            }, 10);
        } else if (applyAllView.getVisibility() != View.GONE) {
            applyAllView.setVisibility(View.GONE);
        }
    }

    /**
     * 统一刷新入口：
     * <ul>
     *   <li>若 enabled 且元素个数 ≥ minItemCount：dragChecked=true，勾选 = hasTimeLine || applyAll</li>
     *   <li>否则 dragChecked=false</li>
     *   <li>最后调用 updateVisibility()</li>
     * </ul>
     *
     * @param handler      EditDataHandler
     * @param minItemCount 最少元素个数
     * @param enabled      总开关
     * @param hasTimeLine  决定读取哪份元素列表，并为 true 时直接勾选
     * @param applyAll     外部传入的"应用到全部"目标勾选
     */
    public void refresh(@NonNull EditDataHandler handler, int minItemCount, boolean enabled,
                        boolean hasTimeLine, boolean applyAll) {
        // A null list counts as too few items and hides the checkbox.
        List<?> datas = hasTimeLine ? handler.getCaptions() : handler.getWords();
        if (enabled && datas != null && datas.size() >= minItemCount) {
            dragChecked = true;
            // The checked state is only written on this branch. When disabled, the last checked
            // value stays, so isApplyAllChecked can return true while the checkbox is hidden.
            applyAllCheckBox.setChecked(hasTimeLine || applyAll);
        } else {
            dragChecked = false;
        }
        updateVisibility();
    }

    /** 外部读取的"应用到全部"勾选当前值。 */
    public boolean isApplyAllChecked() {
        return applyAllCheckBox != null && applyAllCheckBox.isChecked();
    }

    /**
     * 元素变化后调用，仅在 dragChecked 为 true 时刷新显示。
     */
    public void onItemsChanged() {
        // Does nothing while dragChecked is false, even if applyAllChecked is true.
        if (dragChecked) {
            updateVisibility();
        }
    }
}
