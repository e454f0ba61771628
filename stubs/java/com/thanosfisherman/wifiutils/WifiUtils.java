package com.thanosfisherman.wifiutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.thanosfisherman.wifiutils.wifiConnect.ConnectionErrorCode;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionSuccessListener;

/**
 * Stand-in for the WifiUtils library (com.thanosfisherman.wifiutils, not served): joins a WPA
 * network by SSID and password through the platform (a network request from Android 10, a saved
 * configuration before) and reports the result once, or a timeout.
 */
public final class WifiUtils {

    private final Context context;

    private WifiUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static WifiUtils withContext(Context context) {
        return new WifiUtils(context);
    }

    public Connect connectWith(String ssid, String password) {
        return new Connect(context, ssid, password);
    }

    public static final class Connect {
        private final Context context;
        private final String ssid;
        private final String password;
        private long timeoutMillis = 30000L;
        private ConnectionSuccessListener listener;
        private boolean reported;

        Connect(Context context, String ssid, String password) {
            this.context = context;
            this.ssid = ssid;
            this.password = password;
        }

        public Connect setTimeout(long millis) {
            this.timeoutMillis = millis;
            return this;
        }

        public Connect onConnectionResult(ConnectionSuccessListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * No scan for the SSID comes first, and no connection broadcast is awaited. Before Android
         * 10, success is reported as soon as enableNetwork accepts the network, whereas WifiUtils
         * scans first and waits until the phone has joined.
         */
        public void start() {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> report(false, ConnectionErrorCode.TIMEOUT_OCCURRED), timeoutMillis);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                WifiNetworkSpecifier specifier = new WifiNetworkSpecifier.Builder()
                        .setSsid(ssid).setWpa2Passphrase(password).build();
                NetworkRequest request = new NetworkRequest.Builder()
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .setNetworkSpecifier(specifier).build();
                cm.requestNetwork(request, new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        handler.post(() -> report(true, null));
                    }

                    @Override
                    public void onUnavailable() {
                        handler.post(() -> report(false, ConnectionErrorCode.COULD_NOT_CONNECT));
                    }
                });
            } else {
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiConfiguration config = new WifiConfiguration();
                config.SSID = "\"" + ssid + "\"";
                config.preSharedKey = "\"" + password + "\"";
                int id = wm.addNetwork(config);
                boolean ok = id != -1 && wm.enableNetwork(id, true);
                handler.post(() -> report(ok, ok ? null : ConnectionErrorCode.COULD_NOT_CONNECT));
            }
        }

        private void report(boolean ok, ConnectionErrorCode code) {
            if (reported || listener == null) {
                return;
            }
            reported = true;
            if (ok) {
                listener.success();
            } else {
                listener.failed(code);
            }
        }
    }
}
