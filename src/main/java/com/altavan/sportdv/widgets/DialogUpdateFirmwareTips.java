/*
 * Shows a bottom-anchored dialog offering a firmware update, with a device logo, a title, a
 * description and update/cancel buttons. The caller sets an OnClickListener and calls
 * showUpdateTips with the device model. On each resume the logo is picked from the current Wi‑Fi
 * name, falling back to the model. Each button notifies the listener first and then dismisses.
 */
package com.altavan.sportdv.widgets;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.altavan.sportdv.R;
import com.altavan.sportdv.bean.device.DeviceSpu;
import com.altavan.sportdv.constant.CommonConstant;
import com.altavan.sportdv.utils.WifiUtils;

public class DialogUpdateFirmwareTips extends DialogFragment {
    public ImageView logoIV;
    public TextView titleView;
    public TextView descView;
    public TextView updateView;
    public TextView cancelView;

    /**
     * Used only as the fallback key for the logo image when no entry is found for the current
     * Wi‑Fi name; it is not kept in the saved instance state.
     */
    public String deviceModel;
    public String firmwareVersion;

    public OnClickListener clickListener;

    private void initViews(View view) {
        logoIV = view.findViewById(R.id.iv_logo);
        titleView = view.findViewById(R.id.tv_title);
        descView = view.findViewById(R.id.tv_desc);
        updateView = view.findViewById(R.id.tv_update);
        cancelView = view.findViewById(R.id.tv_cancel);

        // 设置监听器
        updateView.setOnClickListener(this::onClick);
        cancelView.setOnClickListener(this::onClick);
    }

    /**
     * Both buttons need a listener to do anything, and cancel also requires getDialog() to be
     * non-null. In both cases the listener runs before dismiss.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_update) {
            if (clickListener != null) {
                clickListener.onConfirm();
                dismiss();
            }
        } else if(id == R.id.tv_cancel){
            if (clickListener != null && getDialog() != null) {
                clickListener.onCancel();
                dismiss();
            }
        }
    }

    public DialogUpdateFirmwareTips setClickListener(OnClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    /**
     * Fields are assigned before show so that onResume, which runs after the view is created, sees
     * the model.
     */
    public void showUpdateTips(FragmentManager fragmentManager, String deviceModel,String firmwareVersion){
        this.deviceModel = deviceModel;
        this.firmwareVersion = firmwareVersion;
        show(fragmentManager,"update_tips");
    }

    public interface OnClickListener{
        void onConfirm();
        void onCancel();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_update_firmware_tips, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * logoIV is null until onViewCreated. Because this runs on every resume, the logo follows
     * whatever network is current when the user returns. An entry found by SSID takes precedence
     * over deviceModel.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(logoIV != null){
            DeviceSpu deviceSpu = CommonConstant.findSpuByWifiName(WifiUtils.getSsid(getContext()));
            if( deviceSpu != null){
                logoIV.setImageResource(deviceSpu.getImage());
            }else {
                logoIV.setImageResource(CommonConstant.getDeviceImage(deviceModel));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                // Example: 1080 px × 0.936 = 1010.88, truncated to 1010 px; the Gravity.BOTTOM
                // setting below keeps the dialog at the bottom of the screen.
                int width = (int) (screenWidth * 0.936f); // 宽度为screenWidth的93.6%
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.BOTTOM);
            }
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }
}
