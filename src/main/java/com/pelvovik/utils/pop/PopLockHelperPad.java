/*
 * Shows a popup with size-lock and angle-lock checkboxes below an anchor and applies each change
 * straight to the EditDragMediaView. The activity window is dimmed to 0.6 alpha while the popup is
 * open and set back to full opacity when it is dismissed.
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
import com.alvaza.base.lib.utils.CoreUtils;

public class PopLockHelperPad {

    public void showLockPopup(Activity context, EditDragMediaView rectAdjustView,View anchor) {
        PopupWindow pop = new PopupWindow();
        final View contentView = LayoutInflater.from(context).inflate(R.layout.popup_lock, null);
        final CheckBox cbSize = contentView.findViewById(R.id.cb_size);
        final CheckBox cbAngle = contentView.findViewById(R.id.cb_angle);
        // Set before the listeners exist, so the initial values do not call the setters again.
        cbSize.setChecked(rectAdjustView.isLockSize());
        cbAngle.setChecked(rectAdjustView.isLockAngle());
        cbSize.setOnCheckedChangeListener((buttonView, isChecked) -> {
            rectAdjustView.setLockSize(isChecked);
        });
        cbAngle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            rectAdjustView.setLockAngle(isChecked);
        });
        pop.setContentView(contentView);
        // The activity itself is used for the dp conversions.
        Context applicationContext = context;
        pop.setWidth(CoreUtils.dip2px(applicationContext, 140));
        pop.setHeight(CoreUtils.dip2px(applicationContext, 200));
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
        // Places the popup 90 dp left of and 225 dp above the anchor's lower-left corner, so the
        // 200 dp popup ends 25 dp above the anchor's bottom edge unless the window shifts it.
        pop.showAsDropDown(anchor, -CoreUtils.dip2px(applicationContext, 90), -CoreUtils.dip2px(applicationContext, 225));
    }


}
