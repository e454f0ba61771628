package com.pelvovik.handler;

import com.pelvovik.fragment.edit.FilterFragment;
import com.pelvovik.fragment.edit.ToningFragment;
import com.pelvovik.model.FilterInfo;

class EditMenuHandler$1$1 implements FilterFragment.OnClickFASwitch {

    public final EditMenuHandler$1 this$1;

    public EditMenuHandler$1$1(EditMenuHandler$1 outer) {
        this$1 = outer;
    }

    /**
     * Ignored while the filter fragment is already current, so the same fragment is not shown
     * again on top of itself.
     */
    @Override
    public void onSwitchFilter(FilterInfo filterInfo) {
        if (this$1.this$0.currentFragment instanceof FilterFragment) {
            return;
        } else {
            this$1.this$0.showFilterPanel(filterInfo);
            return;
        }
    }

    /**
     * The same guard for the toning fragment.
     */
    @Override
    public void onAdjustClicked(FilterInfo filterInfo) {
        if (this$1.this$0.currentFragment instanceof ToningFragment) {
            return;
        } else {
            this$1.this$0.showToningPanel(filterInfo);
            return;
        }
    }
}
