/*
 * Shows a small popup with size-lock and angle-lock checkboxes below an anchor, dimming the
 * activity window while it is open. Each checkbox change posts the new state to the view model's
 * LiveData and applies it to the EditDragMediaView; dismissing the popup restores full window
 * opacity.
 */
package com.pelvovik.utils.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.pelvovik.R;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.vm.RectAdjustFragmentViewModel;
import com.alvaza.base.lib.utils.CoreUtils;

public class PopLockHandler {

    public void showLockPopup(Activity context, View anchor, EditDragMediaView rectAdjustView, RectAdjustFragmentViewModel rectAdjustFragmentViewModel) {
        PopupWindow pop = new PopupWindow();
        final View contentView = LayoutInflater.from(context).inflate(R.layout.popup_lock, null);
        final CheckBox cbSize = contentView.findViewById(R.id.cb_size);
        final CheckBox cbAngle = contentView.findViewById(R.id.cb_angle);
        // Initial states are set before the listeners are attached, so showing the popup posts
        // nothing.
        cbSize.setChecked(rectAdjustView.isLockSize());
        cbAngle.setChecked(rectAdjustView.isLockAngle());
        cbSize.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // postValue hands the value to the main thread, so observers see it after the view's
            // own lock state has already changed.
            rectAdjustFragmentViewModel.getCenterLiveData().postValue(isChecked);
            rectAdjustView.setLockSize(isChecked);
        });
        cbAngle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            rectAdjustFragmentViewModel.getScaleLiveData().postValue(isChecked);
            rectAdjustView.setLockAngle(isChecked);
        });
        pop.setContentView(contentView);
        Context applicationContext = context.getApplicationContext();
        pop.setWidth(CoreUtils.dip2px(applicationContext, 140));
        // Integer math: 140 * 6 / 7 is 120 dp.
        pop.setHeight(CoreUtils.dip2px(applicationContext, 140 * 6 / 7));
        pop.setAnimationStyle(R.style.vemultitrack_popup);
        pop.setBackgroundDrawable(new ColorDrawable(0));
        final Window window = context.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.6f;
        window.setAttributes(lp);
        pop.setOnDismissListener(() -> {
            WindowManager.LayoutParams lp1 = window.getAttributes();
            lp1.alpha = 1f;
            window.setAttributes(lp1);
        });
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        // Shifts the popup 90 dp left and 148 dp up (200 * 74 / 100) from the anchor's lower-left
        // corner.
        pop.showAsDropDown(anchor, -CoreUtils.dip2px(applicationContext, 90), -CoreUtils.dip2px(applicationContext, 200 * 74 / 100));
    }


}
