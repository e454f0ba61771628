/*
 * Guides the user from a Wi-Fi scan to a connection with the device's own access point and then to
 * its preview screen. Each resume checks location services and starts a scan. The scan-results
 * broadcast asks for location permission, keeps the SSIDs that match the device's regex and fills
 * the picker, connecting at once when exactly one matches. Connecting goes through WifiUtils: a
 * network request on Android Q and later, or joining the network directly on older releases. When
 * a network callback reports a matching SSID, the process is bound to that network and the
 * protocol handshake runs once per network; on success the preview screen opens.
 */
package com.altavan.sportdv.ui.connect;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

import com.altavan.commlib.AppUtil;
import com.altavan.commlib.LogUtil;
import com.altavan.commlib.base.BaseActivity;
import com.altavan.sportdv.R;
import com.altavan.sportdv.bean.device.DeviceSpu;
import com.altavan.sportdv.bean.device.SSIDInfo;
import com.altavan.sportdv.constant.CommonConstant;
import com.altavan.sportdv.net.protocol.DeviceProtocolProvider;
import com.altavan.sportdv.rxjava.HttpObserver;
import com.altavan.sportdv.rxjava.RxUtils;
import com.altavan.sportdv.ui.device.DevicePreviewActivity;
import com.altavan.sportdv.utils.WifiUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@Deprecated
public class ConnectDeviceGuideActivity extends BaseActivity {

    @Override public int getLayoutId() {
        return R.layout.activity_connect_device;
    }

    public String tag2 = "connectDeviceGuide";
    public DeviceSpu deviceSpu;
    public WifiManager wifiManager;
    public WifiStateReceiver wifiReceiver;
    public EditText ssidEdit;
    public EditText pwdEdit;
    public Button connectButton;
    public ArrayAdapter<String> ssidAdapter;
    public ListPopupWindow ssidPopup;
    public List<SSIDInfo> ssidInfos;
    /**
     * Set after the first non-empty scan fills the SSID field, so later scans only refresh the
     * list and never auto-connect again.
     */
    public boolean autoFilled;
    /**
     * Holds the running handshake so connectDevice can skip starting a second one while this one
     * is still active.
     */
    public HttpObserver connectObserver;
    public ConnectivityManager.NetworkCallback networkCallback;
    public ConnectivityManager connectivityManager;
    /**
     * String form of the last Network that started a handshake; onAvailable compares against it so
     * each network triggers connectDevice only once.
     */
    public String connectedNetworkId = "";
    /**
     * SSID of the matched network, set just before connectDevice, which derives the protocol model
     * from it.
     */
    public String pendingSsid;
    /**
     * Keeps the callback registered in initData, because the networkCallback field is overwritten
     * every time createNetworkCallback runs.
     */
    private ConnectivityManager.NetworkCallback requestCallback;

    @Override public void initData() {
        // The intent must carry a DeviceSpu under "DEVICE"; its Wi-Fi regex is used for every SSID
        // check below.
        deviceSpu = (DeviceSpu) getIntent().getSerializableExtra("DEVICE");
        LogUtil.logVerboseWithTag(tag2, deviceSpu.toString());
        wifiManager =
                (WifiManager) asContext().getApplicationContext().getSystemService(WIFI_SERVICE);
        ssidAdapter = new ArrayAdapter<>(asContext(), android.R.layout.simple_list_item_1);
        ssidPopup = new ListPopupWindow(asContext());
        ssidPopup.setAdapter(ssidAdapter);
        ssidPopup.setAnchorView(ssidEdit);
        ssidPopup.setModal(true);
        ssidPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView parent, View view, int position, long id) {
                //position是从0开始计数的int型变量
                ssidEdit.setText(ssidAdapter.getItem(position));
                connectWifi();
                ssidPopup.dismiss();
            }
        });

        connectivityManager =
                (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        // Asks for any Wi-Fi transport network, so onAvailable fires whenever Wi-Fi comes up,
        // including a device network the user joined by hand.
        NetworkRequest request =
                new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .build();
        networkCallback = createNetworkCallback();
        connectivityManager.requestNetwork(request, networkCallback);
        // Kept so onDestroy unregisters exactly this registration.
        requestCallback = networkCallback;

        // Scan results from checkLocationAndScan arrive through this receiver.
        registerWifiReceiver();
    }

    @Override public void setListeners() {
        bindViews();
    }

    private void bindViews() {
        ssidEdit = findViewById(R.id.et_ssid);
        pwdEdit = findViewById(R.id.et_pwd);
        connectButton = findViewById(R.id.btn_connect);
        connectButton.setOnClickListener(this::onConnectClick);
    }

    public final void onConnectClick(View v) {
        connectWifi();
    }

    /**
     * Synchronized together with the disposed check, so calls that overlap or repeat while a
     * handshake is active do nothing.
     */
    public final synchronized void connectDevice() {
        if (connectObserver == null || connectObserver.isDisposed()) {
            // Model comes from pendingSsid, which onAvailable sets before it schedules this call.
            String model = CommonConstant.getModelFromWifiName(pendingSsid);
            LogUtil.logDebugWithTag(tag2, "connectDevice ");
            connectObserver = (HttpObserver) DeviceProtocolProvider.getInstance()
                    .createProtocol(model)
                    .connectDevice()
                    .subscribeOn(Schedulers.io())
                    .timeout(30L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(RxUtils.autoDispose(ConnectDeviceGuideActivity.this))
                    .subscribeWith(new HttpObserver<Boolean>() {
                        // Success runs the onDeviceSpuReady hook, opens the preview for the model
                        // and closes this guide.
                        @Override public void onNext(Boolean aBoolean) {
                            hideLoading();
                            onDeviceSpuReady(deviceSpu);
                            DevicePreviewActivity.launch(asContext(), model);
                            finish();
                            LogUtil.logWarningWithTag(tag2, "connectDevice 成功 === $deviceModel" + model);
                        }

                        @Override public void onErrorMsg(int errorCode, String msg) {
                            hideLoading();
                            // For the ek7000_mstart model, this one error message is handled like
                            // a success and still opens the preview; any other failure only shows
                            // a toast.
                            if (msg.equals("请求地址不存在") && model.equals("ek7000_mstart")) {
                                hideLoading();
                                onDeviceSpuReady(deviceSpu);
                                DevicePreviewActivity.launch(asContext(), model);
                                finish();
                            } else {
                                showToast(msg);
                            }
                            LogUtil.logWarningWithTag(tag2,
                                    "connectDevice 失败 === $msg" + msg + "\n 连接型号 $deviceModel" + model +
                                            "\n 链接ssid" + WifiUtils.getSsid(ConnectDeviceGuideActivity
                                            .this));
                        }
                    });
        }
    }

    public final void connectWifi() {
        String ssid = ssidEdit.getText().toString();
        String pwd = pwdEdit.getText().toString();
        // On Q and later no loading dialog is shown, and each call registers a new callback that
        // also replaces the networkCallback field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WifiUtils.requestWifiNetworkWithoutTimeout(connectivityManager, ssid, pwd, createNetworkCallback());
        } else {
            // The loading dialog stays up until a handshake result hides it, and while it shows,
            // the scan receiver skips list refreshes.
            showLoading();
            WifiUtils.connectOrAddNetwork(wifiManager, ssid, pwd);
        }
    }

    private void checkLocationAndScan() {
        // Scan results need location services, so the user is sent to the system settings first
        // when they are off.
        if (!WifiUtils.isLocationEnabled(this)) {
            new AlertDialog.Builder(this).setTitle(R.string.tips_title)
                    .setMessage(R.string.open_location_service_tips)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Coming back from settings resumes the activity, and onResume runs
                            // this check again.
                            startActivityForResult(intent, 887);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            if (!wifiManager.isWifiEnabled()) {
                // Wi-Fi is switched on before scanning, since a scan needs it.
                wifiManager.setWifiEnabled(true);
            }
            // Results arrive asynchronously through WifiStateReceiver, not from this call.
            wifiManager.startScan();
        }
    }

    public final boolean isSpuSsid(ScanResult scanResult) {
        // String.matches needs the whole SSID to match: a pattern "ABC.*" accepts "ABC_123", while
        // a pattern "ABC" rejects it.
        return scanResult.SSID.matches(deviceSpu.getSpuWifiRegex().getPattern());
    }

    /**
     * The permission result reaches onLocationPermitted as a single Boolean for both location
     * permissions.
     */
    public void requestLocationPermission() {
        requestPermission(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION).as(RxUtils.autoDispose(ConnectDeviceGuideActivity
                .this)).subscribe(this::onLocationPermitted, Throwable::printStackTrace);
    }

    public final void onLocationPermitted(Boolean agree) {
        if (agree) {
            Observable.fromIterable(wifiManager.getScanResults())
                    .filter((Predicate<? super ScanResult>) this::isSpuSsid)
                    .map(new Function<ScanResult, SSIDInfo>() {
                        @Override public SSIDInfo apply(ScanResult scanResult) {
                            SSIDInfo ssidInfo = new SSIDInfo();
                            ssidInfo.setSsid(scanResult.SSID);
                            ssidInfo.setRssi(scanResult.level);
                            return ssidInfo;
                        }
                    })
                    .toList()
                    .toObservable()
                    .compose(RxUtils.composeIoScheduler())
                    .as(RxUtils.autoDispose(this))
                    .subscribe(new HttpObserver<List<SSIDInfo>>() {
                        @Override public void onNext(List<SSIDInfo> list) {
                            ssidInfos = list;
                            List<String> ssids = new ArrayList<>();
                            for (SSIDInfo ssidInfo : list) {
                                ssids.add(ssidInfo.getSsid());
                            }
                            LogUtil.logWarningWithTag(tag2, "搜索到的wifi " + ssids.toString());
                            ssidAdapter.clear();
                            ssidAdapter.addAll(ssids);
                            // Only the first non-empty scan auto-fills: with one match it connects
                            // at once; with three, the first goes into the field and the popup
                            // opens so the user can choose.
                            if (!autoFilled && ssids.size() > 0) {
                                autoFilled = true;
                                SSIDInfo firstItem = list.get(0);
                                ssidEdit.setText(firstItem.getSsid());
                                if (list.size() == 1) {
                                    connectWifi();
                                } else {
                                    ssidPopup.show();
                                }
                            }
                        }

                        // Errors leave the current list unchanged.
                        @Override public void onErrorMsg(int errorCode, String msg) {

                        }
                    });
        } else {
            // When permission is denied, the dialog's button opens this app's system settings
            // page.
            showLoginTipsWithListener(R.string.request_location_permission_failed,
                    getString(R.string.get_grant_tips),
                    R.string.ok,
                    new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            AppUtil.openAppDetailsSettings(ConnectDeviceGuideActivity.this);
                        }
                    });
        }
    }

    /**
     * Hook, empty here, called right before the preview screen opens.
     */
    public void onDeviceSpuReady(DeviceSpu deviceSpu) {

    }

    /**
     * Only the scan-results action is registered, so this receiver handles nothing else.
     */
    public final void registerWifiReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        wifiReceiver = new WifiStateReceiver();
        registerReceiver(wifiReceiver, filter);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // The scan receiver and the network request from initData are released here.
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
        }
        if (requestCallback != null) {
            // Only the request made in initData is released here, and the field is cleared so it
            // cannot be unregistered twice.
            connectivityManager.unregisterNetworkCallback(requestCallback);
            requestCallback = null;
        }

    }

    @Override public void onResume() {
        super.onResume();
        // Each resume starts a fresh location check and scan, so returning from settings also
        // refreshes the list.
        checkLocationAndScan();
    }

    public String getCurrentSsid() {
        return WifiUtils.getSsid(asContext());
    }

    /**
     * Each call builds a new callback and stores it in networkCallback before returning it.
     */
    public ConnectivityManager.NetworkCallback createNetworkCallback() {
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override public void onCapabilitiesChanged(Network network,
                                                        NetworkCapabilities networkCapabilities) {
                super.onCapabilitiesChanged(network, networkCapabilities);
            }

            // This callback runs on a ConnectivityManager thread, not the UI thread, so UI work is
            // posted with runOnUiThread.
            @Override public void onAvailable(@NonNull Network network) {
                super.onAvailable(network);
                String ssid = getCurrentSsid();
                LogUtil.logVerboseWithTag(tag2, "onAvailable: " + network.toString() + " ssid " + ssid);
                if (ssid.matches(deviceSpu.getSpuWifiRegex().getPattern())) {
                    String id = network.toString();
                    // Below Android O a matching SSID is only logged.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // The initData request and a request from connectWifi can both report the
                        // same network; comparing the string form lets only the first report start
                        // a handshake.
                        if (!id.equals(connectedNetworkId)) {
                            connectedNetworkId = id;
                            pendingSsid = ssid;
                            // Binding routes this process's traffic over the device's Wi-Fi, so
                            // the handshake goes to the device.
                            connectivityManager.bindProcessToNetwork(network);
                            runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    connectDevice();
                                }
                            });
                        }
                    }
                } else {
                    // A network whose SSID does not match counts as a wrong connection: if the
                    // user entered an SSID, the activity is resumed and the release is older than
                    // Q, the entered network is joined again.
                    if (ssidEdit != null && ssidEdit.length() != 0) {
                        if (getLifecycle().getCurrentState()
                                .isAtLeast(Lifecycle.State.RESUMED)) {
                            // These locals hide the fields of the same name and are read now,
                            // before the task is posted.
                            String ssidEdit = ConnectDeviceGuideActivity.this.ssidEdit.getText()
                                    .toString();
                            String pwdEdit = ConnectDeviceGuideActivity.this.pwdEdit.getText()
                                    .toString();
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                LogUtil.logVerboseWithTag(tag2, "重连");
                                runOnUiThread(new Runnable() {
                                    @Override public void run() {
                                        showLoading();
                                        WifiUtils.connectOrAddNetwork(wifiManager,
                                                ssidEdit,
                                                pwdEdit);
                                    }
                                });
                            }
                        }
                    }
                }
            }

            // This callback and the ones after it only log network changes and do not affect the
            // connection flow.
            @Override public void onLinkPropertiesChanged(@NonNull Network network,
                                                          @NonNull LinkProperties linkProperties) {
                super.onLinkPropertiesChanged(network, linkProperties);
                LogUtil.logVerboseWithTag(tag2,
                        "onLinkPropertiesChanged: " + network.toString() + " ssid " +
                                getCurrentSsid());
            }

            @Override public void onLost(@NonNull Network network) {
                super.onLost(network);
                LogUtil.logVerboseWithTag(tag2,
                        "onLost: " + network.toString() + " ssid " + getCurrentSsid());
            }

            @Override public void onUnavailable() {
                super.onUnavailable();
                LogUtil.logVerboseWithTag(tag2, "onUnavailable:  ssid " + getCurrentSsid());
            }
        };
        return networkCallback;
    }

    /**
     * Turns each scan-results broadcast into a permission request followed by a list refresh.
     */
    public class WifiStateReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                // Skipped while the loading dialog shows, so a connection already in progress is
                // not disturbed by the picker or auto-connect.
                if (!loadingDialog.isShowing()) {
                    requestLocationPermission();
                }
            }
        }
    }
}
