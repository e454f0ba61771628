/*
 * Bottom-aligned dialog where the user completes a Wi-Fi name by typing a suffix after a fixed
 * prefix, enters a password, and starts a connection, with a timed progress bar shown while
 * waiting. The connect button builds targetSsid, passes prefix and suffix to SPUtils.putString,
 * and hands name and password to WifiUtils.connectWifi. The result comes from elsewhere: the
 * network callback compares the joined SSID with targetSsid, and WifiStateReceiver resets the form
 * on an authentication error. A running progressAnimator is the in-progress flag these handlers
 * test; showConnectForm and resetConnectForm both cancel it.
 */
package com.altavan.sportdv.widgets;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.altavan.commlib.LogUtil;
import com.altavan.sportdv.R;
import com.altavan.sportdv.utils.SPUtils;
import com.altavan.sportdv.utils.WifiUtils;

@Deprecated
public class DialogConnectWifi extends Dialog {

    @BindView(R.id.tv_wifi_name)
    TextView tvWifiName;
    @BindView(R.id.et_wifi_suffix)
    EditText etWifiSuffix;
    @BindView(R.id.et_wifi_pwd)
    EditText etWifiPwd;
    @BindView(R.id.btn_connect)
    Button btnConnect;
    @BindView(R.id.ll_connect_wifi)
    LinearLayout llConnectWifi;
    @BindView(R.id.tv_progress_precent)
    TextView tvProgressPrecent;
    @BindView(R.id.pb_connect)
    ProgressBar pbConnect;
    @BindView(R.id.cl_connect_progress)
    ConstraintLayout clConnectProgress;
    public ValueAnimator progressAnimator;
    public WifiManager wifiManager;
    public OnConnectionListener connectionListener;
    /**
     * Prefix text plus typed suffix, set when connect is tapped and later compared with the joined
     * SSID.
     */
    public String targetSsid;
    public InputMethodManager inputMethodManager;

    protected DialogConnectWifi() {
        super(null);
    }

    /**
     * Connect needs a password of at least eight characters and a non-empty suffix; for example,
     * suffix "A1" with a seven-character password keeps it disabled.
     */
    public final void updateConnectButton() {
        if (etWifiPwd.length() >= 8 && etWifiSuffix.length() != 0) {
            btnConnect.setEnabled(true);
        } else {
            btnConnect.setEnabled(false);
        }
    }

    public void hideKeyboard() {
        // Stored in the field because resetConnectForm uses it to show the keyboard again.
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(etWifiPwd.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public final void setProgressText(int value) {
        tvProgressPrecent.setText(value + "%");
    }

    /**
     * The animator counts 1 to 100 over two seconds; at 99 it pauses so the bar waits just short
     * of full until a result arrives, and the label is capped at 99 even if a frame reaches 100.
     */
    public final void onProgressUpdate(ValueAnimator animation) {
        int animatedValue = (int) animation.getAnimatedValue();
        pbConnect.setProgress(animatedValue);
        if (animatedValue >= 99) {
            animation.pause();
            animatedValue = 99;
        }
        int finalAnimatedValue = animatedValue;
        tvProgressPrecent.post(() -> {
            setProgressText(finalAnimatedValue);
        });
    }

    public void showConnectForm() {
        boolean isProgressActive = progressAnimator != null && progressAnimator.isRunning();
        if (isProgressActive) {
            progressAnimator.cancel();
        }
        llConnectWifi.setVisibility(View.VISIBLE);
        clConnectProgress.setVisibility(View.GONE);
        etWifiSuffix.requestFocus();
    }

    public final void startConnecting() {
        // Created once and reused; each start replays 1 to 100 from the beginning.
        if (progressAnimator == null) {
            progressAnimator = ValueAnimator.ofInt(1, 100);
            progressAnimator.setDuration(2000);
            progressAnimator.addUpdateListener(this::onProgressUpdate);
        }
        clConnectProgress.setVisibility(View.VISIBLE);
        llConnectWifi.setVisibility(View.INVISIBLE);
        // The keyboard is hidden while the progress panel replaces the form.
        hideKeyboard();
        progressAnimator.start();
    }

    /**
     * Returns to the form after failed authentication: stops the progress, empties and focuses the
     * password field and shows the keyboard. It relies on inputMethodManager, which hideKeyboard
     * sets during startConnecting.
     */
    public void resetConnectForm() {
        boolean isActive = progressAnimator != null & progressAnimator.isRunning();
        if (isActive) {
            progressAnimator.cancel();
        }
        llConnectWifi.setVisibility(View.VISIBLE);
        clConnectProgress.setVisibility(View.GONE);
        etWifiSuffix.clearFocus();
        etWifiPwd.setEnabled(true);
        etWifiPwd.requestFocus();
        etWifiPwd.setText("");
        inputMethodManager.showSoftInput(etWifiPwd, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //融洽设备的分辨率 设置弹出框 (展示在底部)
        Window window = getWindow();
        if (window != null) {

            //消除边距
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);

            Display defaultDisplay = window.getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager.LayoutParams params = window.getAttributes();
            //设置屏幕宽度
            defaultDisplay.getMetrics(metrics);
            // Full screen width, with a transparent background and bottom gravity, so the dialog
            // sits along the bottom edge.
            params.width = (int) (metrics.widthPixels);
            window.setAttributes(params);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @OnClick({R.id.btn_cancel, R.id.btn_connect, R.id.ib_close})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ib_close:
                dismiss();
                break;
            case R.id.btn_connect:
                String ssid = tvWifiName.getText().toString();
                String suffix = etWifiSuffix.getText().toString();
                // Prefix plus suffix, e.g. prefix "CAM_" and suffix "01" give "CAM_01".
                targetSsid = ssid + suffix;
                String pwd = etWifiPwd.getText().toString();
                // Progress starts before the connect call, so the animator is already running if a
                // network callback arrives.
                startConnecting();
                SPUtils.putString(ssid, suffix);
                // connectWifi runs inside the log call, so removing this log line would also
                // remove the connection attempt.
                LogUtil.logDebugWithTag("DialogConnectWifi", "wifi enableNetwork: " + WifiUtils.connectWifi(wifiManager, targetSsid, pwd));
                break;
            case R.id.btn_cancel:
                // Cancel stops the animator and brings back the form; nothing here undoes the
                // connection request.
                showConnectForm();
                break;

        }
    }

    public void setOnConnectionListener(OnConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public interface OnConnectionListener {
        void onConnectFailed();

        void onConnected();
    }

    public class WifiStateReceiver extends BroadcastReceiver {

        public DialogConnectWifi dialog;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored while the dialog is hidden.
            if (!dialog.isShowing()) {
                return;
            }
            WifiInfo wifiInfo = dialog.wifiManager.getConnectionInfo();

            if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // A missing extra yields -1, which never equals ERROR_AUTHENTICATING.
                int errorCode = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                if (errorCode == WifiManager.ERROR_AUTHENTICATING) {
                    String s = "ERROR_AUTHENTICATING -> 验证错误" + errorCode;
                    // Acts only during an attempt: it passes the reported, still-quoted SSID to
                    // WifiUtils.removeConfiguredNetwork, writes an empty suffix for this prefix
                    // through SPUtils, and resets the form for a new password.
                    if (dialog.progressAnimator != null && dialog.progressAnimator.isRunning()) {
                        WifiUtils.removeConfiguredNetwork(dialog.wifiManager, wifiInfo.getSSID());
                        SPUtils.putString(dialog.tvWifiName.getText().toString(), "");
                        dialog.resetConnectForm();
                    }
                }
            }
        }
    }
}
