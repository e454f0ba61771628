/*
 * Shows a popup that lets the user pick a camera white-balance mode from eight options. show2
 * reads the current and supported modes from RecorderCore, hides the options for unsupported
 * modes, wires the rest to selectMode, checks the option for the current mode and places the popup
 * near the anchor view. selectMode dismisses the popup, then posts the chosen mode through the
 * view model or shows a toast. The activity, view model and supported-mode array are stored by
 * show2 and read later by the click handlers, so show2 must run before any selection.
 */
package com.dalrivio.camera.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.recorder.api.RecorderCore;
import com.dalrivio.camera.R;
import com.dalrivio.camera.viewmodel.CameraViewModel;

public class PopWindCameraWhiteBalance {

    public Activity activity;
    public PopupWindow popupWindow;
    public CameraViewModel viewModel;
    /**
     * Supported mode ids as reported by RecorderCore; may be null, in which case no option gets a
     * click handler.
     */
    public int[] supportedModes;

    /**
     * Linear scan, so it requires supportedModes to be non-null; both callers only reach it after
     * show2's null check.
     */
    public final boolean isModeSupported(int mode) {
        final int len = supportedModes.length;
        for (int i = 0; i < len; i++) {
            if (supportedModes[i] == mode) return true;
        }
        return false;
    }

    /**
     * The popup is dismissed first whether or not the mode is accepted, so an unsupported tap
     * still closes the menu before the toast.
     */
    public final void selectMode(int mode) {
        popupWindow.dismiss();
        if (isModeSupported(mode)) {
            viewModel.getTimer().postValue(mode);
        } else {
            Toast.makeText(activity, R.string.vecamera_wb_un_support, Toast.LENGTH_SHORT).show();
        }
    }

    public void show2(Activity activity, View view, CameraViewModel viewModel) {
        this.activity = activity;
        this.viewModel = viewModel;
        int wbMode = RecorderCore.getWhiteBalance();
        supportedModes = RecorderCore.getSupportedWhiteBalance();
        View mSettingPop = LayoutInflater.from(activity).inflate(R.layout.vecamera_menu_pop_white_balance, null);
        // With a null array every option stays visible but none has a listener, so tapping only
        // moves the radio check without changing the mode.
        if (supportedModes != null) {
            View rbAuto = mSettingPop.findViewById(R.id.rbAuto);
            if (isModeSupported(1)) {
                rbAuto.setOnClickListener(v -> selectMode(1));
            } else {
                rbAuto.setVisibility(View.GONE);
            }
            View rbincandescent = mSettingPop.findViewById(R.id.rbincandescent);
            if (isModeSupported(2)) {
                rbincandescent.setOnClickListener(v -> selectMode(2));
            } else {
                rbincandescent.setVisibility(View.GONE);
            }
            View rbfluorescent = mSettingPop.findViewById(R.id.rbfluorescent);
            if (isModeSupported(3)) {
                rbfluorescent.setOnClickListener(v -> selectMode(3));
            } else {
                rbfluorescent.setVisibility(View.GONE);
            }
            View rbwarm_fluorescent = mSettingPop.findViewById(R.id.rbwarm_fluorescent);
            if (isModeSupported(4)) {
                rbwarm_fluorescent.setOnClickListener(v -> selectMode(4));
            } else {
                rbwarm_fluorescent.setVisibility(View.GONE);
            }
            View rbdaylight = mSettingPop.findViewById(R.id.rbdaylight);
            if (isModeSupported(5)) {
                rbdaylight.setOnClickListener(v -> selectMode(5));
            } else {
                rbdaylight.setVisibility(View.GONE);
            }
            View rbcloudy_daylight = mSettingPop.findViewById(R.id.rbcloudy_daylight);
            if (isModeSupported(6)) {
                rbcloudy_daylight.setOnClickListener(v -> selectMode(6));
            } else {
                rbcloudy_daylight.setVisibility(View.GONE);
            }
            View rbtwilight = mSettingPop.findViewById(R.id.rbtwilight);
            if (isModeSupported(7)) {
                rbtwilight.setOnClickListener(v -> selectMode(7));
            } else {
                rbtwilight.setVisibility(View.GONE);
            }
            View rbShade = mSettingPop.findViewById(R.id.rbShade);
            if (isModeSupported(8)) {
                rbShade.setOnClickListener(v -> selectMode(8));
            } else {
                rbShade.setVisibility(View.GONE);
            }
        }

        RadioGroup radioGroup = mSettingPop.findViewById(R.id.rgWhiteBalance);
        // Maps the current mode id 1 to 8 onto its button; any other value, such as 0 or 9, falls
        // back to Auto even if Auto was hidden above.
        if (1 == wbMode) {
            radioGroup.check(R.id.rbAuto);


        } else if (2 == wbMode) {
            radioGroup.check(R.id.rbincandescent);

        } else if (3 == wbMode) {
            radioGroup.check(R.id.rbfluorescent);

        } else if (4 == wbMode) {
            radioGroup.check(R.id.rbwarm_fluorescent);
        } else if (5 == wbMode) {
            radioGroup.check(R.id.rbdaylight);
        } else if (6 == wbMode) {
            radioGroup.check(R.id.rbcloudy_daylight);
        } else if (7 == wbMode) {
            radioGroup.check(R.id.rbtwilight);
        } else if (8 == wbMode) {
            radioGroup.check(R.id.rbShade);
        } else {
            radioGroup.check(R.id.rbAuto);
        }

        // The final true makes the window focusable, so it takes input while open.
        popupWindow = new PopupWindow(mSettingPop,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A transparent background drawable is set because older platform versions only dismiss on
        // outside touches when the window has a background.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Anchored from the window's top-right corner: 50dp in from the right edge, and vertically
        // 20dp above the anchor's top; an anchor at y = 300 px with density 2 gives y = 300 - 40 =
        // 260 px.
        popupWindow.showAtLocation(view, Gravity.TOP
                        | Gravity.RIGHT, CoreUtils.dpToPixel(50.0F),
                location[1] - CoreUtils.dpToPixel(20.0F));
        popupWindow.setOnDismissListener(() -> onDismissed());
        // onDismissed is called once right after showing and again on each dismissal through the
        // listener, so anything added to it runs at both points.
        onDismissed();
    }

    public void onDismissed() {

    }

}
