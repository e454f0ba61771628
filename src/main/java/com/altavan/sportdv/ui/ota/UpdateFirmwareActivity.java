/*
 * Runs a firmware update for a camera that is reached over its own Wi-Fi hotspot. Firmware
 * metadata arrives from a local database stream and is displayed. If a cached zip with a matching
 * MD5 exists and the phone is already on the device hotspot, the upload starts at once. Otherwise
 * the screen waits for an internet connection, downloads and MD5-checks the zip, then has the
 * phone join the device Wi-Fi and uploads through the device protocol. One uiState integer,
 * changed through setUiState, decides which views show and what the action, confirm and back
 * controls do, while retryCount is shared by both upload paths to cap repeated attempts.
 */
package com.altavan.sportdv.ui.ota;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.PathUtils;
import com.altavan.commlib.LogUtil;
import com.altavan.commlib.dialog.CommonCenterTipsDialog;
import com.altavan.commlib.dialog.OnCommDialogInterface;
import com.altavan.commlib.exception.ApiException;
import com.altavan.commlib.utils.LanguageUtils;
import com.altavan.commlib.utils.ToastUtil;
import com.altavan.sportdv.R;
import com.altavan.sportdv.bean.OTAReport;
import com.altavan.sportdv.bean.device.DevicePlatform;
import com.altavan.sportdv.bean.device.DeviceSpu;
import com.altavan.sportdv.bean.device.Setting;
import com.altavan.sportdv.constant.CommonConstant;
import com.altavan.sportdv.db.LocalDataBase;
import com.altavan.sportdv.db.entity.FirmwareVersionBean;
import com.altavan.sportdv.net.HttpMethods;
import com.altavan.sportdv.net.api.CnestApi;
import com.altavan.sportdv.net.protocol.DeviceProtocolProvider;
import com.altavan.sportdv.net.protocol.IDeviceProtocol;
import com.altavan.sportdv.rxjava.HttpObserver;
import com.altavan.sportdv.rxjava.RxDownload;
import com.altavan.sportdv.rxjava.RxUtils;
import com.altavan.sportdv.ui.MainActivity;
import com.altavan.sportdv.ui.device.DevicePreviewActivity;
import com.altavan.sportdv.ui.device.DeviceSettingsActivity;
import com.altavan.sportdv.utils.FileUtils;
import com.altavan.sportdv.utils.NetworkUtils;
import com.altavan.sportdv.utils.WifiUtils;
import com.altavan.sportdv.widgets.DialogConnectWifiGuide;
import com.altavan.sportdv.widgets.drawable.UpdateFwDrawable;

import dagger.hilt.android.AndroidEntryPoint;

import io.reactivex.CompletableObserver;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.net.ConnectException;
import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

/**
 * The activity overrides the base class hooks initView, getLayoutId and setListeners, and uses
 * showLoading, hideLoading and asContext from it for the spinner and a Context.
 */
@AndroidEntryPoint
public class UpdateFirmwareActivity extends Hilt_UpdateFirmwareActivity {

    /**
     * Log tag passed to every LogUtil call in this class.
     */
    public String TAG = "UpdateFirmware";

    public ImageView backButton;
    public ProgressBar progressBar;// 下载进度条
    public TextView progressText, tipsText, resultTitleText, resultDescText;
    public ImageView resultIcon, deviceLogo; //结果图标,设备logo
    public Button actionButton, confirmButton;
    public TextView cancelButton;
    /**
     * Created in initView. It animates while an upload is shown and is stopped on success, on
     * failure and in onDestroy.
     */
    public UpdateFwDrawable loadingDrawable;
    /**
     * Kept so the listener's onConnected can dismiss the guide once the phone has joined the
     * hotspot.
     */
    public DialogConnectWifiGuide wifiGuideDialog;
    /**
     * Fetched in showFirmwareInfo, not at construction. unregisterDownloadCallback checks for null
     * because onDestroy can run before that.
     */
    public ConnectivityManager cm;
    public WifiManager wifiManager;
    /**
     * downloadNetworkCallback waits for an internet-capable network before a download.
     * wifiNetworkCallback tracks the device hotspot on the Brave8 path of connectDeviceWifi.
     */
    public ConnectivityManager.NetworkCallback downloadNetworkCallback, wifiNetworkCallback;
    /**
     * The field starts at NO_NET without setUiState being called, so the views keep their layout
     * defaults until the first real state change.
     */
    public int uiState = UI_STATE_NO_NET;

    public CardView downloadCardView;
    public Group firmwareInfoGroup;

    public CnestApi cnestApi;

    public TextView updateTitleText, versionNameText, fileSizeText, versionDescText, deviceModelText;

    public String deviceModel;//设备型号 Brave7 / C6s ...

    /**
     * Set in setListeners. It keys both the local database query and the server version request in
     * downloadFirmware.
     */
    public String firmwareModelKey; //用于查询固件版本的型号 key
    /**
     * Hotspot name from the launch intent. It is compared with the phone's current SSID to decide
     * whether an upload can start right away, and it is used to look up the SPU for name, image
     * and password.
     */
    public String ssid;
    /**
     * True only when setListeners had to ask the device for its version. onDestroy releases the
     * shared protocol only in that case.
     */
    public boolean needsDisconnect = false;
    /**
     * Replaced by each database emission and again by the server response in downloadFirmware, so
     * the MD5 checked after a download is the server's.
     */
    public FirmwareVersionBean firmwareVersion; //固件版本信息
    /**
     * Comes from the intent or from the device settings query, falling back to an empty string if
     * the settings cannot be read. It is sent as the version before the update in
     * reportOtaUpgrade.
     */
    public String deviceVersion; //设备当前的固件版本
    /**
     * Built in showFirmwareInfo as a zip named after the MD5, inside a per-model cache folder.
     * That whole folder is deleted after a successful upload or when a downloaded file fails its
     * MD5 check.
     */
    public File firmwareFile;
    /**
     * Created in setListeners and created again in startUpgrade, because downloadFirmware releases
     * the shared protocol before going online.
     */
    public IDeviceProtocol deviceProtocol;//用于升级固件的接口协议
    /**
     * Incremented at the start of every upload attempt and reset to 0 only by the user's action or
     * confirm taps. The 20221 retry branch stops once it reaches 3.
     */
    public int retryCount = 0;

    /**
     * The state codes are used only as distinct keys compared in setUiState, onViewClicked,
     * onBackPressed and the network callbacks.
     */
    public static final int UI_STATE_CHECK_NET = 135;// 正在检测网络状态
    public static final int UI_STATE_NO_NET = 175;//无网络状态
    public static final int UI_STATE_DOWNLOAD_UPDATING = 577;// 升级固件中
    //下载状态
    private static final int UI_STATE_DOWNLOAD_DOWNLOADING = 192;// 下载中
    private static final int UI_STATE_DOWNLOAD_FAILED = 193;// 下载失败
    private static final int UI_STATE_DOWNLOAD_FINISH = 690;// 固件下载完成

    /**
     * Terminal states. In SUCCEED, back leaves without the exit dialog. In FAILED, the confirm
     * button retries.
     */
    private static final int UI_STATE_UPDATE_SUCCEED = 891; // 固件升级成功
    private static final int UI_STATE_UPDATE_FAILED = 892; //固件升级失败

    /**
     * @param deviceModel model
     * @param ssid        ssid
     */
    public static void launch(Context context, String deviceModel, String ssid) {
        // Without KEY_DEVICE_VERSION, setListeners reads null for it, so it queries the device for
        // its version and sets needsDisconnect.
        Intent intent = new Intent(context, UpdateFirmwareActivity.class);
        intent.putExtra("DEVICE_MODE", deviceModel);
        intent.putExtra("SSID", ssid);
        context.startActivity(intent);
    }

    /**
     * @param deviceModel   model
     * @param ssid          ssid
     * @param deviceVersion 当前设备的固件版本
     */
    public static void launchWithVersion(Context context, String deviceModel, String ssid, String deviceVersion) {
        // The extra keys must match the reads in setListeners. Because the caller already knows
        // the version here, no device settings query is made.
        Intent intent = new Intent(context, UpdateFirmwareActivity.class);
        intent.putExtra("DEVICE_MODE", deviceModel);
        intent.putExtra("SSID", ssid);
        intent.putExtra("KEY_DEVICE_VERSION", deviceVersion);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        // Views must be bound before anything else. setUiState silently ignores calls while
        // firmwareInfoGroup is still null.
        bindViews();
        setImmersiveStatusBar();
        // Keeps the display awake for the whole screen, so a long download or upload is not
        // interrupted by the screen timing out.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // setUpdateViewState and the success and failure states call start and stop on this
        // drawable, so they depend on initView having run first.
        loadingDrawable = new UpdateFwDrawable(this);

        // 设置一个滚动条
        versionDescText.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_update_firmware;
    }

    @Override
    public void setListeners() {
        // The protocol must be created from deviceModel before getParamValue can derive the
        // firmware key below.
        deviceModel = getIntent().getStringExtra("DEVICE_MODE");
        ssid = getIntent().getStringExtra("SSID");
        deviceVersion = getIntent().getStringExtra("KEY_DEVICE_VERSION");
        deviceProtocol = DeviceProtocolProvider.getInstance().createProtocol(deviceModel);

        // This model bypasses the protocol lookup, and showFirmwareInfo applies the same mapping
        // for its display name.
        if ("Brave4 V35".equals(deviceModel)) {
            firmwareModelKey = "Brave4";
        } else {
            firmwareModelKey = deviceProtocol.getParamValue(deviceModel);
        }
        // Each database emission for the key calls showFirmwareInfo again, which redraws the info
        // and re-decides between uploading directly and waiting for a download. autoDispose ends
        // the subscription with the activity lifecycle.
        LocalDataBase.getInstance().getFirmwareDAO().observeByModel(firmwareModelKey)
                .compose(RxUtils.composeIoScheduler())
                .as(RxUtils.autoDispose(this))
                .subscribe(new Consumer<FirmwareVersionBean>() {
                    @Override
                    public void accept(FirmwareVersionBean versionBean) throws Exception {
                        showFirmwareInfo(versionBean);
                    }
                });
        // A version passed by the caller skips this query. Without one, the version is read from
        // the device settings and needsDisconnect marks that this screen used the device
        // connection.
        if (deviceVersion == null) {
            needsDisconnect = true;
            //如果设备版本为空,则从设备获取当前设备版本信息
            ((Observable<Setting>) deviceProtocol.getSettings()).compose(RxUtils.composeIoScheduler())
                    .as(RxUtils.autoDispose(this))
                    .subscribe(new Consumer<Setting>() {
                        @Override
                        public void accept(Setting setting) {
                            // Any exception while reading the settings, such as null params, falls
                            // back to an empty version string instead of failing the subscriber.
                            try {
                                deviceVersion = setting.getParams().getDisplayName();
                            } catch (Exception e) {
                                deviceVersion = "";
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            // On failure deviceVersion stays null, and that null is what
                            // reportOtaUpgrade later sends.
                            LogUtil.logDebugWithTagAndException(TAG, "获取设备版本失败", throwable);
                        }
                    });

        }
    }

    private void bindViews() {
        progressBar = findViewById(R.id.pb_download);
        backButton = findViewById(R.id.iv_back);
        tipsText = findViewById(R.id.tv_tips);
        progressText = findViewById(R.id.tv_progress_text);
        actionButton = findViewById(R.id.btn_action);
        resultIcon = findViewById(R.id.iv_result_icon);
        resultTitleText = findViewById(R.id.tv_result_title);
        resultDescText = findViewById(R.id.tv_result_desc);
        confirmButton = findViewById(R.id.btn_result_confirm);
        cancelButton = findViewById(R.id.tv_result_cancel);
        downloadCardView = findViewById(R.id.download_cardview);
        firmwareInfoGroup = findViewById(R.id.group_fw_info);
        updateTitleText = findViewById(R.id.tv_update_title);
        deviceLogo = findViewById(R.id.iv_device_logo);
        deviceModelText = findViewById(R.id.tv_device_model);
        versionNameText = findViewById(R.id.tv_version_name);
        fileSizeText = findViewById(R.id.tv_fw_file_size);
        versionDescText = findViewById(R.id.tv_version_desc);

        // Every clickable view goes to onViewClicked, which dispatches on the view id and then on
        // uiState.
        backButton.setOnClickListener(this::onViewClicked);
        actionButton.setOnClickListener(this::onViewClicked);
        confirmButton.setOnClickListener(this::onViewClicked);
        cancelButton.setOnClickListener(this::onViewClicked);
        progressBar.setOnClickListener(this::onViewClicked);
    }

    public final void connectDeviceWifi() {

        // Brave8 models are joined by the app itself through a network request. Other models show
        // a guide dialog and rely on the user connecting manually.
        if (deviceModel.equals(DevicePlatform.BRAVE8_AMBA.getDevicelModel())) {
            // 连接 Brave8系列，使用新的方式连接
            wifiNetworkCallback = new ConnectivityManager.NetworkCallback() {

                @Override
                public void onAvailable(final Network network) {
                    super.onAvailable(network);

                    // On Android Q and later, binding the process to the hotspot routes the app's
                    // sockets over it even though that network may have no internet.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        cm.bindProcessToNetwork(network);
                        WifiUtils.getSsid(asContext());
                    }

                    // Joining the hotspot starts the upload only when the firmware is already
                    // downloaded and verified. In any other state the connection does nothing
                    // further here.
                    if (uiState == UI_STATE_DOWNLOAD_FINISH) {
                        // Network callbacks do not arrive on the main thread, so UI and Rx work is
                        // posted back to it.
                        runOnUiThread(() -> {
                            // 延时 3 秒后再开始升级
                            scheduleRetry();

                        });

                    }
                }

                //设备WiFi热点连接上后延时3s
                private void scheduleRetry() {
                    // Emits once after 3 seconds on the main thread and then calls
                    // onTimerFinished. autoDispose cancels the timer if the activity goes away
                    // first.
                    Observable.timer(3L, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .as(RxUtils.autoDispose(UpdateFirmwareActivity.this))
                            .subscribe(this::onTimerFinished);
                }

                // Hides the spinner shown by connectDeviceWifi before startUpgrade switches to the
                // updating view.
                private void onTimerFinished(Long ignored) {
                    //延时3s, 再执行真正的资源上传
                    hideLoading();

                    startUpgrade();

                }

                @Override
                public void onLost(Network network) {
                    // Unbinding on loss returns app traffic to the default network. Unregistering
                    // here means a later attempt needs a new connectDeviceWifi call, which builds
                    // a fresh callback.
                    super.onLost(network);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        cm.bindProcessToNetwork(null);
                    }
                    cm.unregisterNetworkCallback(this);

                    runOnUiThread(this::onLostDelayed);
                }

                private void onLostDelayed() {
                    hideLoading();
                }

                @Override
                public void onUnavailable() {
                    // Called when the hotspot request cannot be satisfied. The callback is dropped
                    // and the spinner hidden, leaving the state at DOWNLOAD_FINISH so the action
                    // button can try again.
                    super.onUnavailable();
                    cm.unregisterNetworkCallback(this);

                    runOnUiThread(this::onUnavailableDelayed);
                }

                private void onUnavailableDelayed() {
                    hideLoading();
                }
            };

            // The password comes from the SPU matched by SSID. The literal is used only when no
            // SPU matches.
            DeviceSpu spu = CommonConstant.findSpuByWifiName(ssid);
            String wifiPassword = "1234567890";
            if (spu != null) {
                wifiPassword = spu.getWifiPassword();
            }

            // The spinner stays up until onAvailable's timer fires, or until onLost or
            // onUnavailable runs.
            showLoading();

            // From Q on, the helper requests the specific hotspot for this callback. Below Q the
            // join goes through WifiManager, and the callback is registered on a request built
            // with no SSID filter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                WifiUtils.requestWifiNetworkWithoutTimeout(cm, ssid, wifiPassword, wifiNetworkCallback);
            } else {
                WifiUtils.connectOrAddNetwork(wifiManager, ssid, wifiPassword);
                cm.registerNetworkCallback(new NetworkRequest.Builder().build(), wifiNetworkCallback);
            }


        } else {
            // This path always passes the literal password to the guide dialog, with no SPU
            // lookup.
            String wifiPassword = "1234567890";

            //展示去连接设备ssid 的 dialog
            DialogConnectWifiGuide guide = new DialogConnectWifiGuide()
                    .setConnectionListener(new DialogConnectWifiGuide.OnConnectionListener() {
                        @Override
                        public void onError(int code) {
                        }

                        @Override
                        public void onConnected(String ssid) {
                            //连接成功
                            if (wifiGuideDialog != null) {
                                wifiGuideDialog.dismiss();
                            }
                            LogUtil.logVerboseWithTag(TAG, "连接成功");
                            if (uiState == UI_STATE_DOWNLOAD_FINISH) {
                                startUpgrade();
                            }
                        }
                    });
            // The returned dialog is stored so that onConnected above can dismiss it.
            wifiGuideDialog = guide.showWithInfo(getSupportFragmentManager(), ssid, wifiPassword, ssid);
        }
    }

    /**
     * Confirm closes the whole screen. Cancel only dismisses the dialog and leaves the current
     * state untouched.
     */
    private void showExitDialog() {
        new CommonCenterTipsDialog().setTitle(getString(R.string.tips_title))
                .setMessage(getString(R.string.update_fw_exit_tips))
                .setConfirmButton(getString(R.string.ok), new OnCommDialogInterface() {
                    @Override
                    public void onClick(DialogFragment dialog, View view) {
                        finish();
                    }
                })
                .setCancelButton(getString(R.string.cancel), new OnCommDialogInterface() {
                    @Override
                    public void onClick(DialogFragment dialog, View view) {
                        dialog.dismiss();
                    }
                }).show(getSupportFragmentManager(), "extitips");
    }

    /**
     * Uploads straight away without the connectDevice step that startUpgrade performs. It is used
     * when the phone is already on the hotspot and for 20221 retries. The version name sent is the
     * text that showFirmwareInfo put into versionNameText.
     */
    public final void upgradeFirmware(File file) {
        // Worked example of the cap: startUpgrade sets the count to 1. A 20221 failure retries
        // here and makes it 2, another makes it 3, and the next 20221 failure sees 3 >= 3 and
        // stays failed, so at most three uploads run per user tap.
        retryCount++;
        setUiState(UI_STATE_DOWNLOAD_UPDATING);

        ((Observable<Boolean>) deviceProtocol.uploadFirmware(file, versionNameText.getText().toString()))
                .compose(RxUtils.composeIoScheduler())
                .as(RxUtils.autoDispose(this))
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        // A successful upload removes the cached firmware folder, so a later visit
                        // downloads again.
                        LogUtil.logVerboseWithTag(TAG, "升级完成 删除文件");
                        setUiState(UI_STATE_UPDATE_SUCCEED);
                        FileUtils.deleteDir(firmwareFile.getParentFile());
                    }

                    // Completion is treated as success too, so the success view and folder cleanup
                    // also happen when the stream ends without an onNext.
                    @Override
                    public void onComplete() {
                        setUiState(UI_STATE_UPDATE_SUCCEED);
                        FileUtils.deleteDir(firmwareFile.getParentFile());
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // The generic failure view is set first, so any error shows it. The known
                        // API codes below then only replace the description text.
                        setUiState(UI_STATE_UPDATE_FAILED);
                        if (e instanceof ApiException) {
                            int errCode = ((ApiException) e).getErrorCode();
                            switch (errCode) {
                                // 2011, 2010 and 20220 each keep the failed state and show their
                                // own message resource: SD card missing, SD card check, and low
                                // battery as the inline note says.
                                case 2011:
                                    setUiState(UI_STATE_UPDATE_FAILED);
                                    resultDescText.setText(R.string.sdcard_not_exist_state);
                                    break;
                                case 2010:
                                    setUiState(UI_STATE_UPDATE_FAILED);
                                    resultDescText.setText(R.string.sdcard_check_tips);
                                    break;
                                case 20220:
                                    //电量低
                                    setUiState(UI_STATE_UPDATE_FAILED);
                                    resultDescText.setText(R.string.battery_not_enouge);
                                    break;
                                case 20221:
                                    // Retries on this code until retryCount reaches 3, reusing the
                                    // same file. Every retry goes through upgradeFirmware, which
                                    // increments the count again.
                                    if (retryCount >= 3) {
                                        setUiState(UI_STATE_UPDATE_FAILED);
                                    } else {
                                        //重新启动升级
                                        LogUtil.logWarning("重试OTA次数" + retryCount);
                                        upgradeFirmware(file);
                                    }
                                    break;
                            }
                        }
                    }

                    // Nothing to store, because autoDispose already ties the upload to the
                    // activity lifecycle.
                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }

    /**
     * Asks the server for the current firmware record in the app's language. It returns a single
     * 1f when the cached file already matches the server MD5, otherwise it streams download
     * progress, and the result is verified in onComplete.
     */
    public final void downloadFirmware() {
        LogUtil.logVerboseWithTag(TAG, "下载固件");

        // The shared device protocol is released before going online. startUpgrade creates a new
        // one when the device is reached again.
        DeviceProtocolProvider.getInstance().releaseProtocol(); // 禁用协议

        setUiState(UI_STATE_DOWNLOAD_DOWNLOADING);


        HttpMethods.getInstance().getCnestApi()
                .getVersionOne(firmwareModelKey, LanguageUtils.toServerLanguage(LanguageUtils.getCurrentLanguage()))
                .flatMap(new Function<FirmwareVersionBean, ObservableSource<Float>>() {
                    @Override
                    public ObservableSource<Float> apply(FirmwareVersionBean versionBean) throws Exception {
                        // The server record replaces the database record. firmwareFile keeps the
                        // path built from the database MD5 in showFirmwareInfo.
                        firmwareVersion = versionBean;

                        //服务端有返回固件版本bean
                        if (isFileMd5Valid(firmwareFile, firmwareVersion.getMd5check())) {
                            //本地文件的md5值和服务器的 md5check 值相等
                            LogUtil.logVerboseWithTag(TAG, "和服务端的md5值一样 ,文件已下载");
                            // A single 1f drives the progress to 100% and then completes, so
                            // onComplete still re-verifies the file.
                            return Observable.just(1f);
                        } else {
                            LogUtil.logVerboseWithTag(TAG, "md5值不一样");
                            String firmwareSourceUrl = firmwareVersion.getSrc();
                            LogUtil.logVerboseWithTag(TAG, "固件地址" + firmwareSourceUrl);
                            // Progress values are fractions where 1 means done, matching the 1f
                            // emitted above.
                            return RxDownload.downLoadFileProgree(firmwareSourceUrl, firmwareFile);
                        }
                    }
                })
                .compose(RxUtils.composeIoScheduler())
                .as(RxUtils.autoDispose(this))
                .subscribe(new Observer<Float>() {
                    // One decimal place for the percentage text.
                    private DecimalFormat decimalFormat = new DecimalFormat("0.0");

                    @Override
                    public void onNext(Float aFloat) {
                        // For example, 0.4567 becomes 45.67: the bar gets 45 through truncation
                        // and the text reads 45.7%.
                        int progress = (int) (aFloat * 100);

                        String content = UpdateFirmwareActivity.this.getString(R.string.update_fw_downloading_percent);
                        // Guards against views that are not bound.
                        if (progressText != null) {
                            progressText.setText(content + decimalFormat.format(aFloat * 100) + "%");
                            progressBar.setProgress(progress);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.logDebugWithTagAndException(TAG, "下载失败" + firmwareVersion.getSrc(), e);
                        // The retry dialog is shown only while resumed, since committing a
                        // DialogFragment after the state is saved throws. Its retry runs the whole
                        // network check again.
                        if (UpdateFirmwareActivity.this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                            new CommonCenterTipsDialog().setTitle(getString(R.string.tips_title))
                                    .setMessage(getString(R.string.download_finish_failed))
                                    .setConfirmButton(getString(R.string.retry), new OnCommDialogInterface() {
                                        @Override
                                        public void onClick(DialogFragment dialog, View view) {
                                            //重试
                                            checkNetwork();
                                            dialog.dismiss();
                                        }
                                    }).show(getSupportFragmentManager(), "downloadFail");
                        }
                        // Moves to DOWNLOAD_FAILED only if nothing has changed the state since the
                        // download began, so a newer state is not overwritten.
                        if (uiState == UI_STATE_DOWNLOAD_DOWNLOADING) {
                            setUiState(UI_STATE_DOWNLOAD_FAILED);
                        }

                    }

                    @Override
                    public void onComplete() {
                        // Verifies the finished file against the server MD5. A mismatch deletes
                        // the cache folder and restarts from checkNetwork, which leads to a fresh
                        // download.
                        if (isFileMd5Valid(firmwareFile, firmwareVersion.getMd5check())) {
                            //md5校验通过
                            setUiState(UI_STATE_DOWNLOAD_FINISH);
                        } else {
                            //md5不一致
                            //删除文件
                            FileUtils.deleteDir(firmwareFile.getParentFile());
                            checkNetwork();
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Shows the progress widgets as soon as the download subscription starts.
                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                            progressText.setVisibility(View.VISIBLE);
                        }
                    }
                });

    }

    /**
     * Runs for each database emission. It sets up system services, the firmware path and the info
     * views, then either uploads a cached file at once or waits in NO_NET for a download.
     */
    public final void showFirmwareInfo(FirmwareVersionBean versionBean) {
        firmwareVersion = versionBean;
        // Application context is used, so these services do not hold on to the activity.
        cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // Spaces are removed from the model for the folder name. For example, model "Brave 7"
        // gives <cache>/Brave7_firmware/<md5>.zip.
        String dir = PathUtils.getCachePathExternalFirst() + File.separator + deviceModel.replaceAll(" ", "") + "_firmware";
        firmwareFile = new File(dir, firmwareVersion.getMd5check() + ".zip");

        // Display name rules are checked in order. "Brave4 V35" shows as Brave4, any model
        // containing both "V50" and "ro" (such as "V50 Pro") shows as V50pro, and the two Novatek
        // Brave7 LE platforms show as Brave7 LE.
        String displayDeviceModel;
        if ("Brave4 V35".equals(deviceModel)) {
            displayDeviceModel = "Brave4";
        } else if (deviceModel.contains("V50") && deviceModel.contains("ro")) {
            displayDeviceModel = "V50pro";
        } else if (deviceModel.equals(DevicePlatform.BRAVE7LE_NOVATEK_DLK.getDevicelModel()) || deviceModel.equals(DevicePlatform.BRAVE7LE_NOVATEK.getDevicelModel())) {
            displayDeviceModel = "Brave7 LE";
        } else {
            displayDeviceModel = deviceModel;
        }

        int image;
        // A matching SPU overrides both the display name and the image chosen from the model.
        DeviceSpu spu = CommonConstant.findSpuByWifiName(ssid);

        if (spu != null) {
            deviceModelText.setText(spu.getSkuName());
            image = spu.getImage();
        } else {
            deviceModelText.setText(displayDeviceModel);
            image = CommonConstant.getDeviceImage(deviceModel);
        }
        deviceLogo.setImageResource(image);

        versionDescText.setText(firmwareVersion.getOtaLog());
        versionNameText.setText(firmwareVersion.getVersion_name());
        fileSizeText.setText(firmwareVersion.getFileSize());

        // Both conditions are needed: a verified cached file, and a phone already on this device's
        // hotspot. With only the file present, the user still has to connect through the action
        // button.
        if (isFileMd5Valid(firmwareFile, firmwareVersion.getMd5check())
                && WifiUtils.getSsid(asContext()).equals(ssid)) {
            //已经下载过固件,直接升级
            LogUtil.logVerboseWithTag(TAG, "已经下载过固件直接升级" + ssid);
            setUiState(UI_STATE_DOWNLOAD_FINISH);
            upgradeFirmware(firmwareFile);
            return;
        } else {
            // Any earlier callback is dropped first, so repeated database emissions never stack
            // network requests.
            unregisterDownloadCallback();
            // A new network only retriggers the check while the state is CHECK_NET, which the
            // network-required dialog sets before sending the user to switch networks.
            downloadNetworkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);

                    runOnUiThread(() -> {
                        LogUtil.logVerboseWithTag(TAG, "onAvailable: " + network.toString());
                        if (uiState == UI_STATE_CHECK_NET) {
                            checkNetwork();
                        }
                    });
                }
            };
            // The transports are alternatives, so Wi-Fi or cellular satisfies the request as long
            // as it offers internet.
            NetworkRequest request = new NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .build();
            // The request stays active until unregisterDownloadCallback runs, on the next emission
            // or in onDestroy.
            cm.requestNetwork(request, downloadNetworkCallback);

            // Waits here until the user taps the download action.
            setUiState(UI_STATE_NO_NET);// 显示无网模式

        }

    }

    /**
     * An SSID counts as a device hotspot when it maps to a model that maps to a known platform.
     * Null or empty SSIDs and lookups that throw both count as not a device.
     */
    public final boolean isDeviceSsid(String ssid) {
        //根据ssid 判断是否 设备热点 ,true:是 ,false:不是
        if (!TextUtils.isEmpty(ssid)) {
            try {
                if (CommonConstant.findPlatformByModel(CommonConstant.getModelFromWifiName(ssid)) != null) {
                    return true;
                }
            } catch (Exception ignore) {

            }
        }
        return false;
    }


    /**
     * Missing or empty files fail without hashing.
     */
    public final boolean isFileMd5Valid(File file, String md5) {
        LogUtil.logVerboseWithTag(TAG, "文件路径 " + file.getAbsolutePath() + "  服务器的" + md5);
        if (!file.exists() || file.length() == 0) {
            return false;
        }
        String fileMd5 = FileUtils.getFileMd5(file);
        // An empty hash on either side fails. Otherwise the comparison ignores case and
        // surrounding spaces, so "ABC " matches "abc".
        if (!TextUtils.isEmpty(fileMd5) && !TextUtils.isEmpty(md5)) {
            String localMd5 = fileMd5.toLowerCase().trim();
            String serverMd5 = md5.toLowerCase().trim();
            LogUtil.logVerboseWithTag(TAG, "本地文件的MD5 " + fileMd5 + "  服务器的" + serverMd5);
            return localMd5.equals(serverMd5);
        }
        return false;
    }

    /**
     * Three outcomes: a verified file on the device hotspot uploads directly, a verified file
     * elsewhere goes back to DOWNLOAD_FINISH so the user can connect, and anything else restarts
     * the network check and download.
     */
    public final void retryUpgradeOrCheck() {
        if (isFileMd5Valid(firmwareFile, firmwareVersion.getMd5check())
                && WifiUtils.getCurrentSsid(asContext()).equals(ssid)) {
            //已经下载过固件,直接升级
            upgradeFirmware(firmwareFile);
        } else if (isFileMd5Valid(firmwareFile, firmwareVersion.getMd5check())) {
            //固件已经下载内容是对的
            setUiState(UI_STATE_DOWNLOAD_FINISH);
        } else {
            checkNetwork();
        }
    }

    /**
     * Codes other than the listed ones update uiState but change no views.
     */
    public final void setUiState(int stat) {
        // Before bindViews, the call is dropped entirely and uiState is not updated either.
        if (firmwareInfoGroup != null) {
            this.uiState = stat;
            if (stat == UI_STATE_CHECK_NET) {
                LogUtil.logDebugWithTag(TAG, "检查网络状态");

                setCheckNetViewState();
            } else if (stat == UI_STATE_NO_NET) {
                LogUtil.logDebugWithTag(TAG, "无网状态");
                setNoNetworkViewState();
            } else if (stat == UI_STATE_DOWNLOAD_UPDATING) {
                //升级固件状态
                LogUtil.logDebugWithTag(TAG, "升级中状态");
                setUpdateViewState();
            } else if (stat == UI_STATE_DOWNLOAD_FINISH) {
                LogUtil.logDebugWithTag(TAG, "下载完成状态");
                setDownloadFinishViewState();
            } else if (stat == UI_STATE_DOWNLOAD_DOWNLOADING) {
                LogUtil.logDebugWithTag(TAG, "下载中状态");
                setDownloadingViewState();
            } else if (stat == UI_STATE_DOWNLOAD_FAILED) {
                LogUtil.logDebugWithTag(TAG, "下载失败状态");
                setDownloadFailedViewState();
            } else if (stat == UI_STATE_UPDATE_SUCCEED) {
                LogUtil.logDebugWithTag(TAG, "升级完成状态");
                setUpgradeSucceedViewState();
            } else if (stat == UI_STATE_UPDATE_FAILED) {
                LogUtil.logDebugWithTag(TAG, "升级失败状态");
                setUpgradeFailedViewState();
            }
        }

    }

    /**
     * This layout matches the no-network one. The two states differ only in behaviour: CHECK_NET
     * lets downloadNetworkCallback start a check when a network appears.
     */
    private void setCheckNetViewState() {
        //检查网络状态
        firmwareInfoGroup.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.action_download);
        actionButton.setVisibility(View.VISIBLE);

        downloadCardView.setVisibility(View.GONE);

        backButton.setVisibility(View.VISIBLE);
        updateTitleText.setVisibility(View.VISIBLE);
        tipsText.setVisibility(View.INVISIBLE);
        resultIcon.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        resultDescText.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        resultTitleText.setVisibility(View.GONE);
    }


    /**
     * The download action button is shown here, and tapping it runs checkNetwork.
     */
    private void setNoNetworkViewState() {
        //无网状态
        firmwareInfoGroup.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.action_download);
        actionButton.setVisibility(View.VISIBLE);

        downloadCardView.setVisibility(View.GONE);

        backButton.setVisibility(View.VISIBLE);
        updateTitleText.setVisibility(View.VISIBLE);
        tipsText.setVisibility(View.INVISIBLE);
        resultIcon.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        resultDescText.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        resultTitleText.setVisibility(View.GONE);
    }

    /**
     * Back and the action button are hidden while uploading, and onBackPressed ignores back in
     * this state.
     */
    private void setUpdateViewState() {
        //升级中的状态
        actionButton.setVisibility(View.GONE);

        backButton.setVisibility(View.INVISIBLE);
        updateTitleText.setVisibility(View.INVISIBLE);

        // The spinner drawable stands in for the result icon until a success or failure view stops
        // it.
        resultIcon.setImageDrawable(loadingDrawable);
        loadingDrawable.start();

        confirmButton.setVisibility(View.GONE);
        resultTitleText.setText(R.string.update_fw_updating);
        resultDescText.setText(R.string.update_fw_updating_tips);
        cancelButton.setVisibility(View.GONE);
    }

    /**
     * Confirm goes to the main screen. Cancel is only made invisible, so it keeps its place in the
     * layout.
     */
    private void setUpgradeSucceedViewState() {
        //升级完成状态
        resultTitleText.setText(R.string.update_fw_succed);
        resultDescText.setText(R.string.update_fw_succed_tips);
        confirmButton.setText(R.string.update_fw_try_it_now);
        cancelButton.setVisibility(View.INVISIBLE);
        confirmButton.setVisibility(View.VISIBLE);
        resultIcon.setImageResource(R.drawable.icon_update_firmware_succed);
        loadingDrawable.stop();
    }

    /**
     * Confirm retries through retryUpgradeOrCheck and cancel goes to the main screen. Progress is
     * reset so a later download starts from zero.
     */
    private void setUpgradeFailedViewState() {
        //升级失败状态
        confirmButton.setVisibility(View.VISIBLE);
        resultIcon.setImageResource(R.drawable.icon_update_firmware_failed);
        resultTitleText.setText(R.string.update_fw_failed);
        resultDescText.setText(R.string.update_fw_failed_desc);
        // The progress bar and text are reset here even though the download card may be hidden.
        progressBar.setProgress(0);
        progressText.setText("");
        cancelButton.setVisibility(View.VISIBLE);
        loadingDrawable.stop();
    }

    /**
     * The download card becomes visible and the action button is hidden until the download ends.
     */
    private void setDownloadingViewState() {
        //开始下载中的状态
        tipsText.setVisibility(View.VISIBLE);

        downloadCardView.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.INVISIBLE);

        resultIcon.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        resultDescText.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        resultTitleText.setVisibility(View.GONE);
    }

    /**
     * The action button stays hidden. Retries come from tapping the progress bar or from the error
     * dialog.
     */
    private void setDownloadFailedViewState() {
        //下载失败状态
        tipsText.setVisibility(View.INVISIBLE);
        downloadCardView.setVisibility(View.VISIBLE);
        // This text resource comes from another module's R class.
        progressText.setText(com.dalrivio.publik.R.string.continue_txt);
        actionButton.setVisibility(View.INVISIBLE);
    }

    /**
     * The info block is replaced by the download-finished result, and the action button is
     * relabelled to connect the camera.
     */
    private void setDownloadFinishViewState() {
        //下载完成的状态
        tipsText.setVisibility(View.INVISIBLE);

        firmwareInfoGroup.setVisibility(View.GONE);
        resultTitleText.setVisibility(View.VISIBLE);
        resultTitleText.setText(R.string.download_finish2);
        resultDescText.setVisibility(View.VISIBLE);
        resultDescText.setText(R.string.update_fw_update_device_firmware_tips);
        downloadCardView.setVisibility(View.GONE);
        actionButton.setVisibility(View.VISIBLE);
        // In this state the action tap resets retries, reports the update and calls
        // connectDeviceWifi.
        actionButton.setText(R.string.device_fragment_connect_camera);
        resultIcon.setImageResource(R.drawable.icon_update_firmware_succed);
        resultIcon.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
    }

    /**
     * 提示可连接网络dialog
     */
    public final void showNetworkRequiredDialog() {
        // The dialog has only a confirm button. Confirming moves to CHECK_NET before leaving the
        // app, so downloadNetworkCallback starts a check when a suitable network appears.
        new CommonCenterTipsDialog().setTitle(getString(R.string.update_fw_conenct_to_internet))
                .setMessage(getString(R.string.update_fw_need_conenct_to_internet))
                .setConfirmButton(getString(R.string.update_fw_switch_network), new OnCommDialogInterface() {
                    @Override
                    public void onClick(DialogFragment dialog, View view) {
                        //去切换网络
                        setUiState(UI_STATE_CHECK_NET);
                        // Android 10 and later open the internet connectivity panel. Older
                        // versions open the Wi-Fi picker.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            Intent panelIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY); // Android 10+
                            startActivityForResult(panelIntent, 100);
                        } else {
                            Intent intent = new Intent();
                            intent.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
                            asContext().startActivity(intent);
                        }

                        dialog.dismiss();
                    }
                }).show(getSupportFragmentManager(), "switchNetwork");
    }


    /**
     * Connects to the device and then uploads through a flatMap, so the upload only starts after
     * connectDevice emits. It is used after the phone joins the hotspot.
     */
    public final void startUpgrade() {
        retryCount++;
        setUiState(UI_STATE_DOWNLOAD_UPDATING);

        // A new protocol is needed because downloadFirmware released the shared one.
        deviceProtocol = DeviceProtocolProvider.getInstance().createProtocol(deviceModel);
        ((Observable<Boolean>) deviceProtocol.connectDevice())
                .flatMap(new Function<Boolean, Observable<Boolean>>() {
                    @Override
                    public Observable apply(Boolean aBoolean) {
                        //上传固件文件
                        firmwareVersion.getVersion_name();
                        // The version name sent to the device is the text in versionNameText, not
                        // a value read from firmwareVersion.
                        return deviceProtocol.uploadFirmware(firmwareFile, versionNameText.getText().toString());
                    }
                })
                .compose(RxUtils.composeIoScheduler())
                .as(RxUtils.autoDispose(UpdateFirmwareActivity.this))
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {

                        LogUtil.logVerboseWithTag(TAG, "升级完成 删除文件");

                        setUiState(UI_STATE_UPDATE_SUCCEED);
                        FileUtils.deleteDir(firmwareFile.getParentFile());

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.logDebugWithTagAndException(TAG, "升级失败 ", e);
                        e.printStackTrace();
                        // When the connection fails, the user is told, and the device preview and
                        // settings screens are closed together with this one.
                        if (e instanceof ConnectException) {
                            setUiState(UI_STATE_UPDATE_FAILED);
                            ToastUtil.showToast(UpdateFirmwareActivity.this,
                                    getString(R.string.d_15));

                            // 关闭设备预览和设备设置页面
                            ActivityUtils.finishActivity(DevicePreviewActivity.class);
                            ActivityUtils.finishActivity(DeviceSettingsActivity.class);
                            finish();
                        }

                        // As in upgradeFirmware, the generic failure view comes first and known
                        // API codes refine the message. A 20221 retry calls upgradeFirmware, which
                        // uploads again without reconnecting.
                        setUiState(UI_STATE_UPDATE_FAILED);
                        if (e instanceof ApiException) {
                            int errCode = ((ApiException) e).getErrorCode();
                            switch (errCode) {
                                case 2011:
                                    setUiState(UI_STATE_UPDATE_FAILED);
                                    resultDescText.setText(R.string.sdcard_not_exist_state);
                                    break;
                                case 2010:
                                    setUiState(UI_STATE_UPDATE_FAILED);
                                    resultDescText.setText(R.string.sdcard_check_tips);
                                    break;
                                case 20220:
                                    //电量低
                                    setUiState(UI_STATE_UPDATE_FAILED);
                                    resultDescText.setText(R.string.battery_not_enouge);
                                    break;
                                // retryCount was already 1 from this call, so together with the
                                // upgradeFirmware retries at most three uploads run.
                                case 20221:
                                    if (retryCount >= 3) {
                                        setUiState(UI_STATE_UPDATE_FAILED);
                                    } else {
                                        //重新启动升级
                                        LogUtil.logWarning("重试OTA次数" + retryCount);
                                        upgradeFirmware(firmwareFile);
                                    }
                                    break;
                            }
                        }
                    }

                    // Completion without onNext is still treated as a successful update, and the
                    // cache folder is removed.
                    @Override
                    public void onComplete() {
                        LogUtil.logVerboseWithTag(TAG, "升级完成 删除文件");
                        setUiState(UI_STATE_UPDATE_SUCCEED);//升级成功
                        FileUtils.deleteDir(firmwareFile.getParentFile());
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }

    /**
     * Each view id is handled according to the current uiState. Taps in states not listed do
     * nothing.
     */
    public void onViewClicked(View view) {
        int vId = view.getId();
        // Back leaves directly only after success. Every other state asks for confirmation first.
        if (vId == R.id.iv_back) {
            if (uiState == UI_STATE_UPDATE_SUCCEED) {
                finish();
            } else {
                showExitDialog();
            }
        } else if (vId == R.id.btn_action) {
            // In the no-network, checking and download-failed states, the action button starts the
            // network check that leads to the download.
            if (uiState == UI_STATE_CHECK_NET
                    || uiState == UI_STATE_NO_NET
                    || uiState == UI_STATE_DOWNLOAD_FAILED) {
                checkNetwork();
            } else if (uiState == UI_STATE_DOWNLOAD_FINISH) {
                // A fresh connect attempt gets a full three-try budget.
                retryCount = 0;
                reportOtaUpgrade(deviceVersion);
                connectDeviceWifi();
            }
        } else if (vId == R.id.btn_result_confirm) {
            // After success, confirm opens the main screen. After either failure, the retry
            // counter is reset and the cheapest way to continue is chosen.
            if (uiState == UI_STATE_UPDATE_SUCCEED) {
                MainActivity.start(UpdateFirmwareActivity.this);
            } else if (uiState == UI_STATE_UPDATE_FAILED
                    || uiState == UI_STATE_DOWNLOAD_FAILED) {
                retryCount = 0;
                retryUpgradeOrCheck();
            }
        } else if (vId == R.id.tv_result_cancel) {
            MainActivity.start(UpdateFirmwareActivity.this);
        } else if (vId == R.id.pb_download) {
            // After a failed download, the progress bar doubles as a retry button.
            if (uiState == UI_STATE_DOWNLOAD_FAILED) {
                checkNetwork();
            }
        }
    }

    /**
     * When the phone is on a device hotspot, no internet probe is made, and the user is asked to
     * switch networks at once.
     */
    private void checkNetwork() {
        LogUtil.logVerboseWithTag(TAG, "检查网络可用性 " + uiState);
        if (isDeviceSsid(WifiUtils.getCurrentSsid(this))) {
            setUiState(UI_STATE_NO_NET);
            showNetworkRequiredDialog();
            LogUtil.logVerboseWithTag(TAG, "目前连的是设备wifi 网络状况: 无网");
        } else {
            // The spinner is hidden on both probe outcomes.
            showLoading();
            NetworkUtils.checkInternetConnection(this)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(RxUtils.autoDispose(this))
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // CHECK_NET is set as soon as the probe subscribes.
                            setUiState(UI_STATE_CHECK_NET);
                        }

                        @Override
                        public void onComplete() {
                            hideLoading();
                            LogUtil.logVerboseWithTag(TAG, "网络检测结果: 有网");
                            // Internet is reachable, so the version request and download begin.
                            downloadFirmware();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // No internet: the dialog is shown and the state drops to NO_NET until
                            // the user acts.
                            hideLoading();
                            // 无网络状态
                            showNetworkRequiredDialog();
                            setUiState(UI_STATE_NO_NET);
                            LogUtil.logVerboseWithTag(TAG, "网络检测结果: 无网");
                        }
                    });

        }
    }

    /**
     * Sends an update log entry with the version before the update, the target version from
     * versionNameText, and the model. The response is only logged, and failures do not affect the
     * update flow.
     */
    public final void reportOtaUpgrade(String beforeVersionName) {
        String token = LocalDataBase.getInstance().getUserInfoDAO().getToken();
        String version_name = "";
        if (versionNameText.getText() != null) {
            version_name = versionNameText.getText().toString();
        }
        LogUtil.logDebugWithTag(TAG, "上报OTA升级====》" + token + "/" + beforeVersionName + "/" + version_name + "/" + deviceModel);
        OTAReport report = new OTAReport();
        // A missing token is sent as an empty string.
        report.setToken(token == null ? "" : token);
        report.setBeforeVersionName(beforeVersionName);
        report.setVersionName(version_name);
        report.setModel(deviceModel);
        // Fixed values for mobile type and upgrade flag.
        report.setMobileType(0);
        report.setUpgradeFlag(1);
        // Runs on the IO scheduler with autoDispose, so leaving the screen cancels the request.
        cnestApi.addPackageUpgradeLog(report)
                .compose(RxUtils.composeIoScheduler())
                .as(RxUtils.autoDispose(this))
                .subscribe(new HttpObserver<Object>() {
                    @Override
                    public void onNext(Object t) {
                        LogUtil.logDebugWithTag(TAG, "上报OTA升级====》" + t.toString());
                    }

                    @Override
                    public void onErrorMsg(int code, String msg) {
                        LogUtil.logDebugWithTag(TAG, "上报OTA升级====》" + msg);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while an upload runs and falls through to the normal handler only after
        // success. In any other state the exit dialog is shown.
        if (uiState == UI_STATE_UPDATE_SUCCEED) {
            super.onBackPressed();
        } else if (uiState == UI_STATE_DOWNLOAD_UPDATING) {
            return;
        } else {
            showExitDialog();
        }
    }

    /**
     * Stops the animation, drops the pending network request, and may release the device protocol.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (loadingDrawable != null && loadingDrawable.isRunning()) {
            loadingDrawable.stop();
        }

        unregisterDownloadCallback();

        // The model is derived from the SSID the phone is on when the screen is destroyed.
        String model = CommonConstant.getModelFromWifiName(WifiUtils.getSsid(this));

        // The protocol is released only when the phone is still on a recognised device hotspot and
        // this screen read the version from the device.
        if (model != null && !model.equals("") && needsDisconnect) {
            DeviceProtocolProvider.getInstance().releaseProtocol(); // 禁用协议
        }

    }

    /**
     * Called both before a new callback is registered and in onDestroy.
     */
    private void unregisterDownloadCallback() {
        if (cm != null && downloadNetworkCallback != null) {
            try {
                // Unregistering a callback the manager no longer holds throws
                // IllegalArgumentException. That exception is ignored, so cleanup never fails.
                cm.unregisterNetworkCallback(downloadNetworkCallback);
            } catch (IllegalArgumentException ignore) {
            }
            // Clearing the field makes a second call a no-op.
            downloadNetworkCallback = null;
        }
    }
}
