/*
 * Passes the filter fragment's switch requests on to the handler of the outer EditMenuListener.
 * Each callback opens its panel, filter or toning, with the given FilterInfo. It does so only when
 * the handler's current fragment is not already of that panel's type, so a repeated tap does not
 * reopen the panel.
 */
package com.pelvovik.handler;

import com.pelvovik.fragment.edit.FilterFragment;
import com.pelvovik.fragment.edit.ToningFragment;
import com.pelvovik.model.FilterInfo;

class EditMenuFilterSwitchListener implements FilterFragment.OnClickFASwitch {

    public final EditMenuListener menuListener;

    public EditMenuFilterSwitchListener(EditMenuListener outer) {
        menuListener = outer;
    }

    @Override
    public void onSwitchFilter(FilterInfo filterInfo) {
        if (menuListener.handler.currentFragment instanceof FilterFragment) {
            return;
        } else {
            menuListener.handler.showFilterPanel(filterInfo);
            return;
        }
    }

    @Override
    public void onAdjustClicked(FilterInfo filterInfo) {
        if (menuListener.handler.currentFragment instanceof ToningFragment) {
            return;
        } else {
            menuListener.handler.showToningPanel(filterInfo);
            return;
        }
    }
}
