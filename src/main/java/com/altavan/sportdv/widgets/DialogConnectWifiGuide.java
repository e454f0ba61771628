/*
 * Bottom dialog that shows the device's Wi-Fi name and default password, and sends the user to the
 * system Wi-Fi picker until the phone's current SSID matches a pattern. A caller sets a listener,
 * then calls showWithInfo, which stores the name, password and SSID regex. Each onStart compares
 * the current SSID with that regex, reports onConnected or onError to the listener, and fills the
 * text views. Views are bound through ButterKnife in onViewCreated and released in onDestroyView,
 * so refreshWifiInfo does nothing outside that span. The three strings survive recreation through
 * the saved-instance Bundle, but the listener does not.
 */
package com.altavan.sportdv.widgets;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.altavan.analytics.AnalyticsHelper;
import com.altavan.sportdv.R;
import com.altavan.sportdv.utils.WifiUtils;

/**
 * 提示用户连接设备WIFI的弹窗
 */
public class DialogConnectWifiGuide extends DialogFragment {
    /**
     * The binding class fills these on bind and sets them back to null on unbind; refreshWifiInfo
     * treats a null tvWifiName as "views not available".
     */
    TextView tvBottomDialog2Tip;
    TextView tvBottomDialog2Tip3;
    TextView tvWifiName;
    TextView tvDefaultPassword;
    Button btnConnect;
    public Unbinder unbinder;

    //WIFI连接配置相关
    public String wifiName;
    public String password;
    /**
     * Regex that the whole current SSID must match; when it is empty or null, onStart skips the
     * already-connected check.
     */
    public String ssidPattern;
    /**
     * Not saved in the Bundle and cleared in onDestroyView, so after recreation it stays null
     * until setConnectionListener is called again.
     */
    public OnConnectionListener listener;

    /**
     * Returns this so it can be chained in front of showWithInfo.
     */
    public DialogConnectWifiGuide setConnectionListener(OnConnectionListener listener) {
        this.listener = listener;
        return this;
    }

    public DialogConnectWifiGuide showWithInfo(FragmentManager fragmentManager, String wifiName, String password, String ssidPattern) {
        this.wifiName = wifiName;
        this.password = password;
        this.ssidPattern = ssidPattern;
        // show commits a fragment transaction, so the views are normally not bound yet and the
        // refresh below returns early; onStart fills them once they exist.
        show(fragmentManager, "wifiConnect");
        refreshWifiInfo();
        return this;
    }

    public void refreshWifiInfo() {
        if (tvWifiName == null) {
            return;
        }
        tvWifiName.setText(wifiName);
        tvDefaultPassword.setText(password);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog is built, so the style reaches the dialog's window.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.bottom_push_dialog_style);
        // Reads back what onSaveInstanceState wrote, so the keys must stay identical in both
        // methods.
        if (savedInstanceState != null) {
            wifiName = savedInstanceState.getString("wifiName");
            password = savedInstanceState.getString("password");
            ssidPattern = savedInstanceState.getString("ssidPattern");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("wifiName", wifiName);
        outState.putString("password", password);
        outState.putString("ssidPattern", ssidPattern);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.dialog_connect_device_guide,
                container,
                false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getDialog() != null) {
            getDialog().setOnShowListener(null);
        }
        // Dropping the listener and unbinding stops callbacks and view access once the view is
        // gone; unbinding nulls the view fields, which makes refreshWifiInfo return early.
        listener = null;
        if (unbinder != null) {
            unbinder.unbind();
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
                // Width is 93.6% of the screen width, truncated to int: a 1080 px wide screen
                // gives 1010 px; height wraps the content.
                window.setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.936f), WindowManager.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.BOTTOM);
            }
        }
        // Runs on every start, including the return from the system Wi-Fi picker, so a connection
        // made there is noticed here.
        String connectingWifiName = WifiUtils.getCurrentSsid(getContext());
        // String.matches needs the entire SSID to fit: the pattern CAM_.* accepts CAM_01 but not
        // MyCAM_01.
        String matchString = ssidPattern;
        // An empty or null SSID reports code 460; a non-matching SSID triggers no callback and the
        // dialog stays up.
        if (TextUtils.isEmpty(connectingWifiName)) {
            // 未获取到当前WIFI名称
            if (listener != null) {
                listener.onError(460);
            }
        } else if (!TextUtils.isEmpty(matchString) && connectingWifiName.matches(matchString)) {
            // 如果已连接此型号WIFI，直接执行连接成功回调
            OnConnectionListener onConnectionListener = listener;
            if (onConnectionListener != null) {
                onConnectionListener.onConnected(connectingWifiName);
            }
        }
        //刷新WIFI信息显示
        refreshWifiInfo();
    }

    /**
     * Wired by the binding class for btn_connect and iv_close; the connect branch reads the SSID
     * again, so a connection made since onStart is reported instead of reopening the picker.
     */
    public void onViewClicked(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_connect) {
            String connectingWifiName = WifiUtils.getCurrentSsid(getContext());
            String matchString = ssidPattern;
            if (connectingWifiName.matches(matchString)) {
                // 如果已连接此型号WIFI，直接执行连接成功回调
                if (listener != null) {
                    listener.onConnected(connectingWifiName);
                }
            } else {
                // Logs the tap, then opens the system screen for choosing a Wi-Fi network.
                AnalyticsHelper.INSTANCE.logEvent("点击“连接相机”按钮", null);
                Intent intent = new Intent();
                intent.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
                getContext().startActivity(intent);
            }
        } else if (viewId == R.id.iv_close) {
            dismiss();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so that onDestroyView can clear the bound views and click listeners.
        unbinder = ButterKnife.bind(this, view);
    }


    /**
     * onError receives a numeric code (onStart sends 460 when no SSID can be read), and
     * onConnected receives the SSID that matched.
     */
    public interface OnConnectionListener {
        void onError(int errorId);

        void onConnected(String connectedWifiName);
    }
}
