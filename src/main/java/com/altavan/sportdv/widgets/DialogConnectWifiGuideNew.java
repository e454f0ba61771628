/*
 * Shows a bottom-anchored dialog that guides the user onto a camera's Wi‑Fi network by displaying
 * a network name and default password. The caller sets an OnConnectionListener and then calls
 * showWifiGuide with the name, the password and an SSID regular expression. These values are kept
 * in fields and written to the saved instance state. Each time the fragment starts, and each time
 * the connect button is pressed, the current SSID is matched against the expression and a match
 * goes to the listener. Otherwise the connect button opens the system Wi‑Fi picker.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.altavan.analytics.AnalyticsHelper;
import com.altavan.commlib.LogUtil;
import com.altavan.commlib.utils.ToastUtil;
import com.altavan.commlib.widget.alpha.AlphaTextView;
import com.altavan.sportdv.R;
import com.altavan.sportdv.utils.WifiUtils;

public class DialogConnectWifiGuideNew extends DialogFragment {
    public TextView wifiNameView;
    public TextView defaultPasswordView;
    public AlphaTextView connectButton;

    public String wifiName;
    public String defaultPassword;
    /**
     * Java regular expression matched against the whole current SSID with String.matches; when it
     * is null or empty, no SSID ever counts as matched.
     */
    public String ssidPattern;
    public OnConnectionListener connectionListener;

    /**
     * Applied through setCancelable in onStart rather than in the constructor, so a value restored
     * in onCreate is what takes effect.
     */
    public boolean cancelable = true;

    private void initViews(View view) {
        wifiNameView = view.findViewById(R.id.tv_wifi_name);
        defaultPasswordView = view.findViewById(R.id.tv_default_password);
        connectButton = view.findViewById(R.id.btn_connect);

        // 设置监听器
        view.findViewById(R.id.iv_close).setOnClickListener(this::onClick);
        connectButton.setOnClickListener(this::onClick);
    }

    /**
     * The close button dismisses first and then notifies. The connect button reports a match and
     * returns early only when a listener is set; a matching SSID with no listener falls through to
     * the Wi‑Fi picker just like a non-matching one.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_close) {
            dismiss();
            if(connectionListener != null){
                connectionListener.onCloseClick();
            }
        }else if(id == R.id.btn_connect){
            String ssid = WifiUtils.getCurrentSsid(getContext());
            // Example: with pattern "CAM_.*", SSID "CAM_01" matches and goes to onWifiMatched,
            // while "HomeNet" or an empty SSID leads to the picker below.
            if(!TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(ssidPattern) && ssid.matches(ssidPattern)){
                if (connectionListener != null) {
                    connectionListener.onWifiMatched(ssid);
                    return;
                }
            }
            // Starting ACTION_PICK_WIFI_NETWORK can throw, for example ActivityNotFoundException
            // when no activity handles it; the catch shows a toast telling the user to connect
            // through settings instead of letting the click crash.
            try {
                AnalyticsHelper.INSTANCE.logEvent("点击“连接相机”按钮",null);
                Intent wifiSettingsIntent = new Intent();
                wifiSettingsIntent.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
                getContext().startActivity(wifiSettingsIntent);
            }catch (Exception e){
                ToastUtil.showToast(getContext(), getString(R.string.wifi_exception_go_setting));
                LogUtil.logVerbose("跳转WIFI异常，请前往设置连接WIFI");
                e.printStackTrace();
            }
        }
    }

    public DialogConnectWifiGuideNew setConnectionListener(OnConnectionListener listener) {
        this.connectionListener = listener;
        return this;
    }

    public DialogConnectWifiGuideNew() {

    }

    public DialogConnectWifiGuideNew(boolean cancelable) {
        this.cancelable = cancelable;
    }
    /**
     * The fields are set before show so onStart can read them. The refreshWifiInfo call right
     * after show may run before the view exists because the transaction commits later; onStart
     * calls it again once the views are bound.
     */
    public DialogConnectWifiGuideNew showWifiGuide(FragmentManager fragmentManager, String wifiName, String defaultPassword, String ssidPattern){
        this.wifiName = wifiName;
        this.defaultPassword = defaultPassword;
        this.ssidPattern = ssidPattern;
        show(fragmentManager,"wifiConnect");
        refreshWifiInfo();
        return this;
    }

    /**
     * wifiNameView stays null until onViewCreated runs, so this is a no-op before the view is
     * created.
     */
    public void refreshWifiInfo(){
        if(wifiNameView == null){
            return;
        }
        wifiNameView.setText(wifiName);
        defaultPasswordView.setText(defaultPassword);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.bottom_push_dialog_style);
        // Restores the values written in onSaveInstanceState; the listener is not in the bundle,
        // so after recreation the caller must set it again.
        if (savedInstanceState != null) {
            wifiName = savedInstanceState.getString("wifiName");
            defaultPassword = savedInstanceState.getString("defaultPassword");
            ssidPattern = savedInstanceState.getString("ssidPattern");
            cancelable = savedInstanceState.getBoolean("cancelable", true);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("wifiName", wifiName);
        outState.putString("defaultPassword", defaultPassword);
        outState.putString("ssidPattern", ssidPattern);
        outState.putBoolean("cancelable", cancelable);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_connect_device_guide_new, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing connectionListener here means a later show of this same instance reports
        // nothing until setConnectionListener is called again.
        if (getDialog() != null) {
            getDialog().setOnShowListener(null);
        }
        connectionListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        setCancelable(cancelable);
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                // Example: a 1080 px wide screen gives 1080 × 0.936 = 1010.88, truncated to 1010
                // px.
                int width = (int) (screenWidth * 0.936f); // 宽度为screenWidth的93.6%
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.BOTTOM);
            }
        }
        // onStart runs again whenever the fragment becomes visible, so coming back from the Wi‑Fi
        // picker re-checks the network. An empty SSID is reported as error code 460.
        String ssid = WifiUtils.getCurrentSsid(getContext());
        String ssidPattern = this.ssidPattern;
        if(TextUtils.isEmpty(ssid)){
            if(connectionListener != null){
                connectionListener.onConnectionError(460);
            }
        }else if(!TextUtils.isEmpty(ssidPattern) && ssid.matches(ssidPattern)){
            if(connectionListener != null){
                connectionListener.onWifiMatched(ssid);
            }
        }
        refreshWifiInfo();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Removing this fragment before showing lets the same instance be shown again without
            // an "already added" failure. Any exception, such as committing after state was saved,
            // is printed and the dialog is simply not shown.
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onWifiMatched receives the current SSID that matched ssidPattern; onConnectionError receives
     * 460 from onStart when no SSID could be read.
     */
    public interface OnConnectionListener{
        void onWifiMatched(String wifiName);
        void onCloseClick();
        void onConnectionError(int code);
    }
}
