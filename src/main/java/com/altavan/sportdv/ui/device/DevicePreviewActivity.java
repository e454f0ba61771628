/*
 * Drives the live camera-control screen for a Wi-Fi action camera. It checks that the phone is on
 * the camera's network, builds an IDeviceProtocol for the device model and reads the starting work
 * mode. It then wires the live player, work-mode pickers, setting panels and battery and SD-card
 * readouts to that protocol. Device calls are Rx Observables whose results update shared fields
 * (workMode, workModeConfig, the timer and countdown disposables), and updateUi derives control
 * visibility from those fields. A capture runs startCapture → startWorkModeTimers → an on-screen
 * timer or countdown, and ends through stopWorkMode or a device event into onWorkModeStopped.
 */
package com.altavan.sportdv.ui.device;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.Jzvd;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavan.analytics.AnalyticsHelper;
import com.altavan.commlib.AppUtil;
import com.altavan.commlib.LogUtil;
import com.altavan.commlib.base.BaseActivity;
import com.altavan.commlib.utils.ActivityCore;
import com.altavan.commlib.utils.DateTimeUtils;
import com.altavan.commlib.utils.RxBus;
import com.altavan.commlib.utils.ToastUtil;
import com.altavan.commlib.utils.UMengUtils;
import com.altavan.sportdv.R;
import com.altavan.sportdv.bean.device.DeviceSpu;
import com.altavan.sportdv.bean.device.Params;
import com.altavan.sportdv.bean.device.PreviewOrientation;
import com.altavan.sportdv.bean.device.Setting;
import com.altavan.sportdv.bean.device.WorkMode;
import com.altavan.sportdv.bean.device.WorkModeStatus;
import com.altavan.sportdv.bean.device.workmode.CountDownConfig;
import com.altavan.sportdv.bean.device.workmode.IntervalConfig;
import com.altavan.sportdv.bean.device.workmode.TimerVideoConfig;
import com.altavan.sportdv.bean.device.workmode.WorkModeConfig;
import com.altavan.sportdv.constant.CommonConstant;
import com.altavan.sportdv.event.Brave8StopEvent;
import com.altavan.sportdv.event.DeviceEvent;
import com.altavan.sportdv.event.Go9DeviceRecordEvent;
import com.altavan.sportdv.event.IJKCacheEvent;
import com.altavan.sportdv.event.NoLiveStreamEvent;
import com.altavan.sportdv.event.NovatekEvent;
import com.altavan.sportdv.event.SdCardRemoveEvent;
import com.altavan.sportdv.listener.DeviceNetworkMoniter;
import com.altavan.sportdv.net.protocol.DeviceProtocolProvider;
import com.altavan.sportdv.net.protocol.IDeviceProtocol;
import com.altavan.sportdv.net.protocol.amba.AmbaProtocol;
import com.altavan.sportdv.net.protocol.amba.B8LiteProtocol;
import com.altavan.sportdv.net.protocol.gk.GkHisiProtocol;
import com.altavan.sportdv.net.protocol.hyt.HytHisi2Protocol;
import com.altavan.sportdv.net.protocol.hyt.HytHisiProtocol;
import com.altavan.sportdv.net.protocol.icatch.B6PlubsV39Protocal;
import com.altavan.sportdv.net.protocol.icatch.EkIcatchProtocol;
import com.altavan.sportdv.net.protocol.icatch.IcatchProtocol;
import com.altavan.sportdv.net.protocol.icatch.Keychain2Protocol;
import com.altavan.sportdv.net.protocol.icatch.KeychainProtocol;
import com.altavan.sportdv.net.protocol.icatch.SNH8Protocal;
import com.altavan.sportdv.net.protocol.icatch.SNX91Protocol;
import com.altavan.sportdv.net.protocol.icatch.V50ProV39AXIcatchProtocal;
import com.altavan.sportdv.net.protocol.icatch.V50XV35Protocal;
import com.altavan.sportdv.net.protocol.icatchV77.IcatchV77Protocol;
import com.altavan.sportdv.net.protocol.mstart.Ek7000Mstart8816Protocol;
import com.altavan.sportdv.net.protocol.mstart.Ek7000MstartProtocol;
import com.altavan.sportdv.net.protocol.mstart.Ek7000ProMstartProtocol;
import com.altavan.sportdv.net.protocol.mstart.GO9MstarProtocol;
import com.altavan.sportdv.net.protocol.novatek.NovatekB7LeProtocol;
import com.altavan.sportdv.net.protocol.novatek.NovatekProtocol;
import com.altavan.sportdv.net.protocol.novatek.V50XMTProtocol;
import com.altavan.sportdv.net.protocol.xdv.XdvProtocol;
import com.altavan.sportdv.net.protocol.xdvv3.Ek7000V3Protocol;
import com.altavan.sportdv.player.JZMediaHisiIjkLive;
import com.altavan.sportdv.player.JZMediaICatchPreview;
import com.altavan.sportdv.player.JZMediaIjkLive;
import com.altavan.sportdv.player.JZMediaIjkMstart8816Live;
import com.altavan.sportdv.player.JZMediaIjkMstartGO9Live;
import com.altavan.sportdv.player.JZMediaIjkMstartLive;
import com.altavan.sportdv.player.JZMediaIjkMstartLive2;
import com.altavan.sportdv.player.JZMediaNovatekIjkLive;
import com.altavan.sportdv.player.JZMediaV77IjkLive2;
import com.altavan.sportdv.player.JZMediaXdvPreview;
import com.altavan.sportdv.player.JZMediaXdvV3Preview;
import com.altavan.sportdv.player.AltavanLiveJzvdStd;
import com.altavan.sportdv.rxjava.HttpObserver;
import com.altavan.sportdv.rxjava.RxUtils;
import com.altavan.sportdv.ui.media.DeviceAlbumActivity;
import com.altavan.sportdv.ui.ota.UpdateFirmwareActivity;
import com.altavan.sportdv.utils.PackageUtils;
import com.altavan.sportdv.utils.TimeUtils;
import com.altavan.sportdv.utils.UICommonUtils;
import com.altavan.sportdv.utils.WifiCheckUtils;
import com.altavan.sportdv.utils.WifiUtils;
import com.altavan.sportdv.widgets.drawable.BatteryDrawable;
import com.altavan.sportdv.widgets.pikerview.BitmapScrollPicker;
import com.altavan.sportdv.widgets.pikerview.ScrollPickerView;
import com.altavan.sportdv.widgets.pikerview.StringScrollPicker;

import io.reactivex.Observable;
import io.reactivex.Flowable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.ResourceObserver;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.jessyan.autosize.AutoSizeCompat;

/**
 * Implements View.OnClickListener so the six buttons registered in bindViews share one onClick,
 * which applies the click gap and the busy rule before branching on the view id.
 */
public class DevicePreviewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static, so every instance shares it. It is set before opening settings or the album, and
     * when a GO9 device leaves recording, so that finish skips releasing the protocol. onResume
     * clears it again.
     */
    public static boolean leavingPage;
    /**
     * Shows the modes of workModeList as icon items; picker positions match that list index for
     * index.
     */
    public BitmapScrollPicker workModePicker;
    public StringScrollPicker videoOrPhotoPicker;
    public TextView newVersionTips;
    public ConstraintLayout clPreview;
    public TextView countdownText;
    public ImageView commSettingBtn;
    public ImageView workModeSettingBtn;
    public RecyclerView paramList;
    public RecyclerView settingList;
    public TextView timerText;
    public View recordRedDot;
    public LinearLayout timerBar;
    public TextView sdcardText;
    public TextView batteryText;
    /**
     * The mode the screen currently shows. selectWorkMode or applyWorkMode set it, or
     * initView(Bundle) restores it, and most methods read it without a null check once device info
     * has arrived.
     */
    public WorkMode workMode;
    /**
     * Modes of the current video or photo category, in the order buildWorkModePicker received
     * them; setupWorkModePicker maps picker positions back to modes through this list.
     */
    public List workModeList;
    public FrameLayout previewMask;
    /**
     * Set by initProtocol from DeviceProtocolProvider and null until connectDevice's creation step
     * has run, which is why buildWorkModePicker, startCapture and updateBatteryAndSdVisibility
     * check it first.
     */
    public IDeviceProtocol protocol;
    public ImageView btnAlbum;
    /**
     * Cleared only when handing over to the firmware update screen, so finish then keeps the
     * provider's protocol alive.
     */
    public boolean shouldDisconnect = true;
    public ImageView btnSetting;
    public ImageView btnStart;
    public TextView workModeTypeText;
    public ImageView batteryIcon;
    public ImageView sdcardIcon;
    public ImageView btnBack;
    public AltavanLiveJzvdStd player;

    public TextView previewMaskText;

    public View maskTop;
    public View maskBottom;
    public ViewGroup previewContainer;
    public BaseQuickAdapter settingAdapter;
    public BaseQuickAdapter paramAdapter;
    public BatteryDrawable batteryDrawable;
    /**
     * Non-null and not disposed while the record timer runs; isTimerRunning, isBusy and updateUi
     * all read it.
     */
    public Disposable timerDisposable;
    /**
     * Non-null and not disposed while a countdown runs; startCountdown replaces it and
     * stopCountdown disposes it.
     */
    public Disposable countdownDisposable;
    /**
     * Set only by startBatteryMonitor; refreshBattery treats a non-null value as permission to
     * query the battery on 8816 and GO9 devices.
     */
    public Disposable batteryDisposable;
    /**
     * Filled by loadSettingParams from the selected resolution value and reported with video
     * captures; photoPixel plays the same role for photo captures.
     */
    public String resolution;
    /**
     * Last config from protocol.getWorkModeConfig. It decides preview visibility and which timer
     * or countdown startWorkModeTimers runs, and updateUi does nothing until it is set.
     */
    public WorkModeConfig workModeConfig;
    public boolean specialSettingEnabled;
    /**
     * The 10-second SD-card poll from startSdCardPolling, disposed in onWorkModeStopped; for
     * Ek7000Mstart8816 its liveness also gates refreshSdCardStatus.
     */
    public Disposable photoTimerDisposable;
    public View divider;
    /**
     * Registered only for IcatchV77 and HytHisi2 protocols and unregistered in finish.
     */
    public BroadcastReceiver wifiReceiver;
    public String skuName;
    /**
     * The setting row last tapped; onParamClicked applies the chosen value to it.
     */
    public Setting selectedSetting;
    public String deviceModel;
    public String wifiSsid;
    public String photoPixel;
    /**
     * Rebuilt in onResume with photo at index 0 and video at index 1, which matches the index test
     * in setupVideoOrPhotoPicker.
     */
    public List<String> videoPhotoNames = new ArrayList<>();
    /**
     * Cleared in onResume and set again when finish releases the protocol; onRestart rebuilds an
     * Icatch connection only while it is false.
     */
    public boolean needReconnect = true;
    /**
     * Set when a countdown ends outside time-lapse photo or on device event 2004.
     * playSoundIfNeeded consumes it and stopWorkMode clears it.
     */
    public boolean needRestartStream = false;
    /**
     * 0 for photo and 1 for video; the picker listener ignores re-selecting the current index.
     */
    public int videoOrPhotoIndex = 0;
    /**
     * Last work-mode picker position acted on; -1 means none, so the next selection is never
     * skipped.
     */
    public int workModePickerIndex = -1;
    /**
     * Holds the touch-unblock timer and short UI delays. startLiveStream and loadWorkModeConfig
     * clear it wholesale, so anything posted here can be dropped by a new stream start.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the EK7000 V316 stream retry and the delayed orientation enable; the settings, album
     * and finish paths clear it.
     */
    public Handler delayHandler = new Handler(Looper.getMainLooper());
    /**
     * Keeps the low-battery dialog to one at a time; the dialog's OK button resets it.
     */
    public boolean lowBatteryTipShown = false;
    /**
     * Set by a NovatekEvent. It suppresses the HytHisi auto-restart on player error and makes the
     * next onResume show loading instead of pulling the stream.
     */
    public boolean novatekRestart = false;
    /**
     * Runs the delayed rotation reads for SNX91 and Keychain2 in refreshPreviewRotation.
     */
    public Handler postHandler = new Handler(Looper.getMainLooper());
    public boolean touchBlocked = false;
    /**
     * The pending stream-address request; the leaving paths dispose it so a late reply cannot
     * start playback.
     */
    public Disposable liveDisposable;
    public MediaPlayer recordSound;
    public MediaPlayer captureSound;
    /**
     * Static. onStop clears it when the whole app has left the foreground, and onResume sets it
     * again and restarts a GO9 stream.
     */
    public static boolean inForeground = true;
    /**
     * Time of the last onWorkModeStopped. Device events 4000, 4002 and 4003 arriving within 1000
     * ms of it do not restart a timer or countdown.
     */
    public long lastStopTime;
    /**
     * Minimum gap in milliseconds between clicks that onClick handles.
     */
    public long clickIntervalMs = 500L;
    /**
     * Also stamped when a stream address arrives, so button clicks in the following 500 ms are
     * dropped.
     */
    public long lastClickTime;
    /**
     * Carries message 1 (toast and finish) and message 2 (pull the stream again); both land in
     * handleDelayedMessage.
     */
    public MyHandler messageHandler = new MyHandler(this);
    /**
     * Previous signal level from WifiCheckUtils. It starts at 0 and is compared with the new level
     * on each broadcast.
     */
    public int wifiLevel = 0;
    /**
     * Created by enableOrientationListener; onPause and finish disable it.
     */
    public OrientationEventListener orientationListener;

    /**
     * Time of the first back press; a second press within 2000 ms exits.
     */
    public long lastBackPressTime;

    /**
     * Static nested handler that holds the activity weakly, so a delayed message does not keep a
     * finished activity reachable; once the activity is collected the message does nothing.
     */
    public static class MyHandler extends Handler {
        public WeakReference<DevicePreviewActivity> activityRef;

        public MyHandler(DevicePreviewActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            DevicePreviewActivity activity = activityRef.get();
            if (activity == null) return;
            activity.handleDelayedMessage(msg);
        }
    }

    /**
     * Logs an analytics event, then starts the screen with the model in the DEVICE_MODE extra that
     * initView reads back into deviceModel. Device event 2011 also calls it to reopen this screen.
     */
    public static void launch(Context context, String deviceModel) {
        AnalyticsHelper.INSTANCE.logEvent("进入相机控制页面", null);
        Intent intent = new Intent(context, DevicePreviewActivity.class);
        intent.putExtra("DEVICE_MODE", deviceModel);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_preview;
    }

    /**
     * Looks up every view once; initView calls it before any view field is used.
     */
    private void bindViews() {
        clPreview = findViewById(R.id.cl_preview);
        btnBack = findViewById(R.id.btn_back);
        btnSetting = findViewById(R.id.btn_setting);
        timerText = findViewById(R.id.tv_timer);
        recordRedDot = findViewById(R.id.record_red_dot);
        divider = findViewById(R.id.divider);
        previewMask = findViewById(R.id.fl_preview_mask);
        countdownText = findViewById(R.id.tv_count_down);
        btnAlbum = findViewById(R.id.btn_album);
        btnStart = findViewById(R.id.btn_start);
        timerBar = findViewById(R.id.ll_timer_bar);
        previewContainer = findViewById(R.id.fl_preview);
        player = findViewById(R.id.liveView);
        newVersionTips = findViewById(R.id.tv_new_verion_tips);
        workModePicker = findViewById(R.id.picker_workmode);
        videoOrPhotoPicker = findViewById(R.id.picker_video_or_photo);
        paramList = findViewById(R.id.rv_setting_params);
        settingList = findViewById(R.id.rv_setting);
        workModeSettingBtn = findViewById(R.id.iv_workmode_setting);
        commSettingBtn = findViewById(R.id.iv_comm_setting);
        sdcardIcon = findViewById(R.id.iv_sdcard);
        sdcardText = findViewById(R.id.tv_sdcard_available);
        batteryIcon = findViewById(R.id.iv_battery);
        batteryText = findViewById(R.id.tv_battery_level);
        workModeTypeText = findViewById(R.id.tv_workmode_type);
        maskTop = findViewById(R.id.mask_top);
        maskBottom = findViewById(R.id.mask_bottom);
        previewMaskText = findViewById(R.id.tv_preview_mask_txt);

        // 统一注册点击监听
        btnBack.setOnClickListener(this);
        btnSetting.setOnClickListener(this);
        btnAlbum.setOnClickListener(this);
        btnStart.setOnClickListener(this);
        workModeSettingBtn.setOnClickListener(this);
        commSettingBtn.setOnClickListener(this);
    }

    /**
     * Starts or restarts the live preview. Touch input is blocked from here until 5 s after the
     * stream address arrives, until HytHisi playback starts, or until the request fails. Any
     * earlier preview subscription is disposed first, so only one request is ever pending.
     */
    private void startLiveStream() {
        touchBlocked = true;
        if (liveDisposable != null) {
            liveDisposable.dispose();
        }
        LogUtil.logDebug("======开始拉流======");
        // protocol.getFileList() supplies the stream address here; each emitted string is routed
        // to the player media class that matches the protocol.
        liveDisposable = ((Observable<String>) protocol.getFileList()).compose(RxUtils.composeIoScheduler())
                .as(RxUtils.autoDispose(this))
                .subscribeWith(new ResourceObserver<String>() {
                    @Override
                    public void onNext(String url) {
                        // The Icatch, XDV and Ek7000V3 branches ignore the emitted address and set
                        // up the player with an empty one; the others pass it on. KeychainProtocol
                        // is handled inside the Icatch branch, where it also schedules message 2
                        // to pull the stream again 300000 ms (5 minutes) later.
                        if (protocol instanceof IcatchProtocol) {
                            LogUtil.logDebug("开启推流成功：" + url);
                            if (protocol instanceof KeychainProtocol) {
                                messageHandler.removeMessages(2);
                                messageHandler.sendEmptyMessageDelayed(2, 300000L);
                            }
                            player.setUp("", "", 0, JZMediaICatchPreview.class);
                            player.startVideo();
                        } else if (protocol instanceof XdvProtocol) {
                            player.setUp("", "", 0, JZMediaXdvPreview.class);
                            player.startVideo();
                            // For the EK7000 V316 model only, a check 5 s later restarts the
                            // stream if the player is still not playing and the window is visible.
                            // That re-enters this method, so the check can repeat.
                            if (deviceModel.equals("EK7000 V316")) {
                                delayHandler.removeCallbacksAndMessages(null);
                                delayHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing() && player != null && !player.isPlaying()
                                                && getWindow().getDecorView().getVisibility() == View.VISIBLE) {
                                            startLiveStream();
                                        }
                                    }
                                }, 5000L);
                            }
                        } else if (protocol instanceof Ek7000V3Protocol) {
                            player.setUp("", "", 0, JZMediaXdvV3Preview.class);
                            player.startVideo();
                        } else if (protocol instanceof NovatekProtocol) {
                            player.setUp(url, "", 0, JZMediaNovatekIjkLive.class);
                            player.startVideo();
                        } else if (protocol instanceof Ek7000MstartProtocol) {
                            player.setUp(url, "", 0, JZMediaIjkMstartLive.class);
                            player.startVideo();
                        } else if (protocol instanceof Ek7000ProMstartProtocol) {
                            player.setUp(url, "", 0, JZMediaIjkMstartLive2.class);
                            player.startVideo();
                        } else if (protocol instanceof HytHisi2Protocol) {
                            player.setUp(url, "", 0, JZMediaHisiIjkLive.class);
                            player.startVideo();
                            LogUtil.logDebug("直播地址获取成功：Hisi2Protocol" + url);
                        } else if (protocol instanceof IcatchV77Protocol) {
                            player.setUp(url, "", 0, JZMediaV77IjkLive2.class);
                            player.startVideo();
                            // IcatchV77 cancels any pending five-minute restart message.
                            messageHandler.removeMessages(2);
                            LogUtil.logDebug("直播地址获取成功：IcatchV77Protocol: ==" + url);
                        } else if (protocol instanceof Ek7000Mstart8816Protocol) {
                            player.setUp(url, "", 0, JZMediaIjkMstart8816Live.class);
                            player.startVideo();
                        } else if (protocol instanceof GO9MstarProtocol) {
                            player.setUp(url, "", 0, JZMediaIjkMstartGO9Live.class);
                            player.startVideo();
                            // 心跳未启动或已结束时重新启动
                            messageHandler.postDelayed(() -> {
                                try {
                                    if (protocol instanceof GO9MstarProtocol
                                            && (((GO9MstarProtocol) protocol).getHeartBeatDisposable() == null
                                            || ((GO9MstarProtocol) protocol).getHeartBeatDisposable().isDisposed())) {
                                        ((GO9MstarProtocol) protocol).postHeartBeat();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }, 3000L);
                        } else {
                            LogUtil.logDebug("直播地址获取成功：" + url);
                            player.setUp(url, "", 0, JZMediaIjkLive.class);
                            player.startVideo();
                        }
                        // Clears every pending uiHandler runnable, not only the previous unblock
                        // timer, before arming a new 5 s unblock.
                        uiHandler.removeCallbacksAndMessages(null);
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing()) {
                                    touchBlocked = false;
                                }
                            }
                        }, 5000L);
                        // Reloads the work-mode config and pings the device after each successful
                        // stream start; the click stamp then drops taps for 500 ms.
                        loadWorkModeConfig(workMode);
                        pingDevice();
                        lastClickTime = System.currentTimeMillis();
                    }

                    @Override
                    public void onComplete() {
                        // Completion without an address leaves touch blocked until a later path
                        // clears it.
                        liveDisposable.dispose();
                    }

                    @Override
                    public void onError(Throwable e) {
                        touchBlocked = false;
                        liveDisposable.dispose();
                        LogUtil.logDebug("开启推流失败：" + e.getMessage());
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Releases any current players before the request is made and shows the
                        // player's loading state while the address is fetched.
                        Jzvd.releaseAllVideos();
                        if (player != null) {
                            player.showLoading();
                        }
                    }
                });
    }

    private void releaseVideos() {
        Jzvd.releaseAllVideos();
    }

    /**
     * protocol.startRecording() supplies the device's work-mode list here. The list is filtered to
     * modes in the same video or photo category as the given mode, stored in workModeList, then
     * turned into picker items of display name and icon.
     */
    public final void buildWorkModePicker(WorkMode workMode) {
        if (protocol == null) {
            ToastUtil.showToast(this, getString(R.string.keychain_not_steam_message));
            finish();
        }
        ((Observable<List<WorkMode>>) protocol.startRecording())
                .flatMap(Observable::fromIterable)
                .filter(mode -> mode.isVideo() == workMode.isVideo())
                .toList()
                .toObservable()
                .doOnNext(list -> {
                    // workModeList is stored before the picker items are built, because
                    // setupWorkModePicker indexes into it when the items arrive.
                    setWorkModeList(list);
                })
                .flatMap(new Function<List<WorkMode>, ObservableSource<BitmapScrollPicker.Item>>() {
                    @Override
                    public ObservableSource apply(List list) throws Exception {
                        return Observable.fromIterable(list)
                                .map(mode -> new BitmapScrollPicker.Item(((WorkMode) mode).getDisplayName(), ((WorkMode) mode).getDrawableRes()));
                    }
                })
                .toList()
                .toObservable()
                .compose(RxUtils.composeIoScheduler())
                .as(RxUtils.autoDispose(this))
                .subscribe(list -> {
                    applyPickerList(workMode, list);
                });
    }

    /**
     * Scans running processes for this package with foreground importance, and a null process list
     * counts as background. onStop uses it to tell leaving the app apart from opening another
     * screen of it.
     */
    public boolean isAppInForeground() {
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String pkgName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(pkgName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public final boolean isCountdownRunning() {
        return countdownDisposable != null && !countdownDisposable.isDisposed();
    }

    /**
     * True for GK or HytHisi protocols in time-lapse video; onResume then reloads the config
     * instead of pulling the stream.
     */
    public final boolean isHisiTimeLapseVideo() {
        return (this.protocol instanceof GkHisiProtocol || this.protocol instanceof HytHisiProtocol) && this.workMode == WorkMode.TIME_LAPSE_VIDEO;
    }

    @Override
    public void initView() {

        // Locks portrait on every API level except 26; enableOrientationSetting skips API 26 the
        // same way.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        bindViews();
        // Pads the root by the navigation-bar insets on each side and passes the insets on
        // unchanged, so the controls stay clear of the navigation bar in either orientation.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.cl_preview), (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            v.setPadding(
                    bars.left,
                    bars.top,
                    bars.right,
                    bars.bottom
            );
            return insets;
        });
        batteryDrawable = new BatteryDrawable();
        batteryIcon.setImageDrawable(batteryDrawable);
        deviceModel = getIntent().getStringExtra("DEVICE_MODE");
        // Each item gets half of 10 dp on both sides along the list direction, so neighbours end
        // up 10 dp apart. The orientation is read on every call because onConfigurationChanged
        // flips the layout manager.
        settingList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                RecyclerView.LayoutManager lm = parent.getLayoutManager();
                if (lm instanceof LinearLayoutManager) {
                    // item 之间间距 10dp
                    int margin = UICommonUtils.dp2px(asContext(), 10f);
                    if (((LinearLayoutManager) lm).getOrientation() == LinearLayoutManager.HORIZONTAL) {
                        outRect.set(margin / 2, 0, margin / 2, 0);
                    } else {
                        outRect.set(0, margin / 2, 0, margin / 2);
                    }
                }
            }
        });
        (settingAdapter = new BaseQuickAdapter<Setting, BaseViewHolder>(R.layout.item_device_preview_setting) {
            @Override
            public void convert(@NonNull BaseViewHolder helper, Setting setting) {
                // Holders are kept out of the recycle pool, so each row keeps the state set here.
                helper.setIsRecyclable(false);
                ImageView imageView = helper.getView(R.id.iv_icon);
                imageView.setImageResource(setting.getIconRes());
                imageView.setSelected(setting.isSelect());
                TextView textView = helper.getView(R.id.tv_name);
                textView.setText(setting.getDisplayName());
                textView.setSelected(setting.isSelect());
                ConstraintLayout clItem = helper.getView(R.id.cl_setting);
                // Grayed settings are dimmed to 0.3 alpha and gray text, and their row container
                // is disabled.
                if (setting.isWhetherToGray()) {
                    imageView.setAlpha(0.3f);
                    textView.setTextColor(ContextCompat.getColor(DevicePreviewActivity.this, R.color.gray));
                    clItem.setEnabled(false);
                } else {
                    imageView.setAlpha(1.0f);
                    textView.setTextColor(ContextCompat.getColor(DevicePreviewActivity.this, R.color.white));
                    clItem.setEnabled(true);

                }
            }

            @NonNull
            @Override
            public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Sizes each row from the screen, not the list. In a horizontal list each item is
                // a fifth of the screen width, so 1080 px gives 216 px and five items fill the
                // width; in a vertical list each item is a fifth of the screen height.
                BaseViewHolder baseViewHolder = super.onCreateViewHolder(parent, viewType);
                RecyclerView.LayoutManager layoutManager = getRecyclerView().getLayoutManager();

                DisplayMetrics dm = DevicePreviewActivity.this.getResources().getDisplayMetrics();
                //根据设备分辨率来实现每一个item的宽高
                if (layoutManager instanceof LinearLayoutManager) {
                    //设置每一个item的宽度和高度
                    ViewGroup.LayoutParams layoutParams = baseViewHolder.itemView.getLayoutParams();
                    if (((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL) {
                        layoutParams.width = dm.widthPixels / 5;
                        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

                    } else {
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams.height = dm.heightPixels / 5;
                    }
                }
                return baseViewHolder;
            }
        }).bindToRecyclerView(settingList);
        // A tap routes to onSettingClicked, which loads that setting's values into paramList.
        settingAdapter.setOnItemClickListener((adapter, view, position) -> {
            onSettingClicked(adapter, view, position);
        });
        // Value items get 35 dp gaps across a horizontal list and 27 dp down a vertical one, split
        // half on each side.
        paramList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                RecyclerView.LayoutManager lm = parent.getLayoutManager();
                if (lm instanceof LinearLayoutManager) {
                    if (((LinearLayoutManager) lm).getOrientation() == LinearLayoutManager.HORIZONTAL) {
                        int gap = UICommonUtils.dp2px(asContext(), 35f);
                        outRect.set(gap / 2, 0, gap / 2, 0);
                    } else {
                        int gap = UICommonUtils.dp2px(asContext(), 27f);
                        outRect.set(0, gap / 2, 0, gap / 2);
                    }
                }
            }
        });
        (paramAdapter = new BaseQuickAdapter<Params, BaseViewHolder>(R.layout.item_device_preview_setting_params) {
            // Grayed and enabled values use different color selectors, and the selected flag picks
            // the state within the chosen selector.
            @Override
            public void convert(@NonNull BaseViewHolder helper, Params setting) {
                TextView textView = helper.getView(R.id.tv_name);
                if (setting.isWhetherToGray()) {
                    textView.setTextColor(ContextCompat.getColorStateList(DevicePreviewActivity.this, R.color.selector_preview_setting_attr_name));
                } else {
                    textView.setTextColor(ContextCompat.getColorStateList(DevicePreviewActivity.this, R.color.selector_preview_setting_attr_name_enable));
                }
                helper.setIsRecyclable(false);
                textView.setText(setting.getDisplayName());
                textView.setSelected(setting.isSelect());
            }

            @NonNull
            @Override
            public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                BaseViewHolder baseViewHolder = super.onCreateViewHolder(parent, viewType);
                RecyclerView.LayoutManager layoutManager = getRecyclerView().getLayoutManager();
                //根据设备分辨率来实现每一个item的宽高
                if (layoutManager instanceof LinearLayoutManager) {
                    // 设置每一个 item 的宽度和高度
                    ViewGroup.LayoutParams layoutParams = baseViewHolder.itemView.getLayoutParams();
                    if (((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL) {
                        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

                    } else {
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                }
                return baseViewHolder;
            }
        }).bindToRecyclerView(paramList);
        paramAdapter.setOnItemClickListener((adapter, view, position) -> {
            onParamClicked(adapter, view, position);
        });
        player.setOnPlayerListener(new AltavanLiveJzvdStd.OnPlayerListener() {
            @Override
            public void onAutoCompletion() {
                // 视频播放完成
            }

            @Override
            public void onPlaying() {
                // 播放已经开始
                if (protocol instanceof HytHisiProtocol) {
                    // Once HytHisi playback starts, pending uiHandler runnables are cleared, touch
                    // is unblocked and the stream is restarted again after 5 minutes.
                    uiHandler.removeCallbacksAndMessages(null);
                    touchBlocked = false;
                    messageHandler.removeMessages(2);
                    messageHandler.sendEmptyMessageDelayed(2, 1000 * 60 * 5);
                }
            }

            // Only Ek7000Mstart reacts. Buffering start hides the loading view. Info code 9000
            // shows the preview mask and arms message 1 to leave the page after 5 s. Buffering end
            // shows loading and cancels that exit.
            public void onInfo(Jzvd jzvd, int what, int extra) {
                if (protocol instanceof Ek7000MstartProtocol) {
                    // 处理缓冲和卡顿
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        hideLoading();
                    } else if (what == 9000) {
                        previewMask.setVisibility(View.VISIBLE);
                        messageHandler.removeMessages(1);
                        messageHandler.sendEmptyMessageDelayed(1, 5000);
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        showLoading();
                        messageHandler.removeMessages(1);
                    }
                }
            }

            @Override
            public void onError(int what, int extra) {
                hideLoading();
                // For HytHisi, a player error pulls the stream again after 2 s unless a recording,
                // a countdown or a Novatek restart is in progress. The restart goes through
                // uiHandler, so a stream start before then cancels it.
                if (protocol instanceof HytHisiProtocol) {
                    if (!isTimerRunning() && !isCountdownRunning() && !novatekRestart) {
                        showToast("预览已退出,正在重新拉流...");
                        uiHandler.postDelayed(() -> {
                            startLiveStream();
                        }, 2000);
                    }
                }
                // Ek7000Mstart errors arm message 1, which leaves the page after 5 s unless a
                // buffering-end info cancels it.
                if (protocol instanceof Ek7000MstartProtocol) {
                    messageHandler.removeMessages(1);
                    messageHandler.sendEmptyMessageDelayed(1, 5000);
                }
            }

            public void onSeekComplete(Jzvd jzvd) {
                // seek 完成
            }
        });
        // NoLiveStreamEvent is listened for only when protocol is already a Keychain protocol at
        // this point. The bus events below are observed on the main thread for every protocol and
        // tied to this activity through RxUtils.autoDispose; each handler returns first if the
        // activity is finishing.
        if (protocol instanceof KeychainProtocol) {
            ((Flowable<NoLiveStreamEvent>) RxBus.getInstance().toFlowable(NoLiveStreamEvent.class))
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(RxUtils.autoDispose(this))
                    .subscribe(noLiveStreamEvent -> {
                        onNoLiveStream(noLiveStreamEvent);
                    }, Throwable::printStackTrace);
        }
        ((Flowable<SdCardRemoveEvent>) RxBus.getInstance().toFlowable(SdCardRemoveEvent.class))
                .observeOn(AndroidSchedulers.mainThread())
                .as(RxUtils.autoDispose(this))
                .subscribe(sdCardRemoveEvent -> {
                    onSdCardRemoved(sdCardRemoveEvent);
                }, Throwable::printStackTrace);

        ((Flowable<Brave8StopEvent>) RxBus.getInstance().toFlowable(Brave8StopEvent.class))
                .observeOn(AndroidSchedulers.mainThread())
                .as(RxUtils.autoDispose(this))
                .subscribe(event -> {
                    onBrave8Stop(event);
                }, Throwable::printStackTrace);


        ((Flowable<IJKCacheEvent>) RxBus.getInstance().toFlowable(IJKCacheEvent.class))
                .observeOn(AndroidSchedulers.mainThread())
                .as(RxUtils.autoDispose(this))
                .subscribe(event -> {
                    onIjkCacheEvent(event);
                }, Throwable::printStackTrace);

        ((Flowable<NovatekEvent>) RxBus.getInstance().toFlowable(NovatekEvent.class))
                .observeOn(AndroidSchedulers.mainThread())
                .as(RxUtils.autoDispose(this))
                .subscribe(event -> {
                    onNovatekEvent(event);
                }, Throwable::printStackTrace);

        ((Flowable<Go9DeviceRecordEvent>) RxBus.getInstance().toFlowable(Go9DeviceRecordEvent.class))
                .observeOn(AndroidSchedulers.mainThread())
                .as(RxUtils.autoDispose(this))
                .subscribe(event -> {
                    onGo9RecordEvent(event);
                }, Throwable::printStackTrace);

    }

    public final boolean isTimerRunning() {
        return timerDisposable != null && !timerDisposable.isDisposed();
    }

    /**
     * True while either a countdown or the record timer runs. While it holds, updateUi hides
     * navigation and setting controls and onClick ignores every button except start and back.
     */
    public final boolean isBusy() {
        return isCountdownRunning() || isTimerRunning();
    }

    /**
     * Runs inside Observable.create from connectDevice. It stores the protocol before emitting it,
     * so the consumer can read the field, and registers the Wi-Fi receiver only for IcatchV77 and
     * HytHisi2.
     */
    public final void initProtocol(ObservableEmitter<IDeviceProtocol> emitter) {
        IDeviceProtocol deviceProtocol = DeviceProtocolProvider.getInstance().createProtocol(deviceModel);
        protocol = deviceProtocol;
        if (deviceProtocol instanceof IcatchV77Protocol || deviceProtocol instanceof HytHisi2Protocol) {
            registerWifiReceiver();
        }
        emitter.onNext(protocol);
    }

    /**
     * For GO9 only: asks the device for its status and treats a reply without the word Recording
     * as a change of working state.
     */
    public final void onGo9RecordEvent(Go9DeviceRecordEvent event) {
        if (isFinishing()) {
            return;
        }
        if (protocol instanceof GO9MstarProtocol) {
            GO9MstarProtocol go9MstarProtocol = (GO9MstarProtocol) protocol;
            go9MstarProtocol.queryDeviceStatus().map(status -> status.contains("Recording"))
                    .compose(RxUtils.composeIoScheduler())
                    .as(RxUtils.autoDispose(this))
                    .subscribe(new HttpObserver<Boolean>() {

                        @Override
                        public void onNext(Boolean s) {
                            if (isFinishing()) {
                                return;
                            }
                            // When the device is not recording and a stream request exists,
                            // pending handler work is dropped and the user is told to reopen the
                            // app. The page finishes after 2 s with leavingPage set, so finish
                            // does not release the protocol, though it still disconnects GO9.
                            if (!s) {
                                messageHandler.removeCallbacksAndMessages(null);
                                delayHandler.removeCallbacksAndMessages(null);
                                if (liveDisposable != null) {
                                    liveDisposable.dispose();
                                    showToast("设备工作状态发生变化,请重新打开 App");
                                    leavingPage = true;
                                    releaseVideos();
                                    needReconnect = true;
                                    showLoading();
                                    uiHandler.postDelayed(DevicePreviewActivity.this::finish, 2000);
                                }
                            }
                        }

                        @Override
                        public void onErrorMsg(int code, String msg) {
                        }
                    });
        }
    }

    /**
     * Remembers the tapped setting for onParamClicked and loads its values.
     */
    public final void onSettingClicked(BaseQuickAdapter adapter, View view, int position) {
        Setting item = (Setting) settingAdapter.getItem(position);
        selectedSetting = item;
        loadSettingParams(selectedSetting);
    }

    /**
     * Grayed values are ignored. Otherwise the value is sent, both panel buttons are deselected,
     * and updateUi switches the bottom area back to the work-mode picker.
     */
    public final void onParamClicked(BaseQuickAdapter adapter, View view, int position) {
        Params item = (Params) paramAdapter.getItem(position);
        if (item.isWhetherToGray()) {
            return;
        }
        applySettingParam(workMode, selectedSetting, item);
        commSettingBtn.setSelected(false);
        workModeSettingBtn.setSelected(false);
        updateUi();
    }

    /**
     * Schedules message 1, so the page toasts and finishes 2 s later.
     */
    public final void onNoLiveStream(NoLiveStreamEvent noLiveStreamEvent) {
        if (isFinishing()) {
            return;
        }
        messageHandler.sendEmptyMessageDelayed(1, 2000);
    }

    /**
     * Refreshes the SD readout with toasts enabled when a mode is known, then shows the
     * missing-card toast.
     */
    public final void onSdCardRemoved(SdCardRemoveEvent sdCardRemoveEvent) {
        if (isFinishing()) {
            return;
        }
        if (workMode != null)
            refreshSdCardStatus(workMode, true);
        ToastUtil.showToast(DevicePreviewActivity.this, getString(R.string.sdcard_not_exist));
    }

    public final void onBrave8Stop(Brave8StopEvent event) {
        if (isFinishing()) {
            return;
        }
        onWorkModeStopped();
    }

    /**
     * Pulls the stream again when the player reports too much cache, but only while the window is
     * visible.
     */
    public final void onIjkCacheEvent(IJKCacheEvent ignored) {
        if (isFinishing()) {
            return;
        }
        // 判断当前 activity 是否可见
        if (getWindow().getDecorView().getVisibility() == View.VISIBLE) {
            startLiveStream();
            LogUtil.logVerbose("rtsp播放缓存过高，重新拉流");
        }
    }

    /**
     * Marks a Novatek restart, then after 500 ms asks the user to reconnect if nothing is
     * recording, and the dialog's OK finishes the page. While busy no dialog appears, and the flag
     * stays set for onResume.
     */
    public final void onNovatekEvent(NovatekEvent ignored) {
        if (isFinishing()) {
            return;
        }
        novatekRestart = true;
        uiHandler.postDelayed(() -> {
            if (!isFinishing()) {
                if (!isBusy()) {
                    showLoginTipsWithListener(R.string.tips_title, getString(R.string.dialog_new_connect_content_tips),
                            R.string.ok, view -> finish());
                }
            }
        }, 500);
    }

    public final void setWorkModeList(List list) {
        this.workModeList = list;
    }

    public final void applyPickerList(WorkMode workMode, List list) {
        setupWorkModePicker(list, workMode);
    }

    /**
     * Runs 1 s after the settings button. It hides the panels and loading, then opens
     * DeviceSettingsActivity with code 279, the request code onActivityResult checks.
     */
    public final void openSettingsPage(Long aLong) {
        if (isFinishing()) {
            return;
        }
        hideSettingPanels();
        hideLoading();
        DeviceSettingsActivity.start(this, 279, deviceModel, workMode);
    }

    /**
     * Enables sensor rotation 500 ms after onResume, unless the page is finishing or the device
     * runs API 26.
     */
    public final void enableOrientationSetting() {
        if (isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            LogUtil.logError("avoid calling setRequestedOrientation when Oreo.");
            return;
        }
        enableOrientationListener();
    }

    public final void refreshSdCardTick(Long aLong) {
        refreshSdCardStatus(workMode, true);
    }

    /**
     * Dispatches device events from subscribeDeviceEvents by numeric type. The try catches
     * exceptions from any case, so they are printed instead of ending the event subscription. The
     * workMode argument is the mode captured when subscribing, while most cases act on the current
     * field.
     */
    public final void onDeviceEvent(WorkMode workMode, DeviceEvent deviceEvent) {
        try {
            switch (deviceEvent.getEventType()) {
                // 2001 starts the on-screen timers for the current config; startWorkModeTimers
                // returns early if one already runs.
                case 2001:
                    startWorkModeTimers();
                    break;
                // 2002 and 2012 both end the work mode locally and refresh the SD readout with
                // toasts.
                case 2002:
                case 2012:
                    onWorkModeStopped();
                    refreshSdCardStatus(this.workMode, true);
                    break;
                // 2004 marks a pending stream restart, ends the work mode and pulls the stream
                // again.
                case 2004:
                    needRestartStream = true;
                    LogUtil.logVerbose("监听回来重新拉流====");
                    onWorkModeStopped();
                    startLiveStream();
                    break;
                case 2005:
                    playSound();
                    break;
                // 2011 ends the work mode and shows the missing-card toast. Amba devices stop
                // there; others launch a new instance of this screen and refresh the SD readout.
                case 2011: {
                    onWorkModeStopped();
                    showToast(getString(R.string.sdcard_not_exist));
                    if (protocol instanceof AmbaProtocol) {
                        return;
                    }
                    DevicePreviewActivity.launch(this, deviceModel);
                    refreshSdCardStatus(this.workMode, true);
                    break;
                }
                case 2014:
                    showToast(getString(R.string.sdcard_low_speed));
                    break;
                // 2015 pulls the stream again and refreshes the SD readout 1 s later on the main
                // thread.
                case 2015:
                    startLiveStream();
                    Observable.timer(1, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .as(RxUtils.autoDispose(this))
                            .subscribe(value -> refreshSdCardTick(value));
                    break;
                // 2016 shows the missing-card toast and stops a running capture.
                case 2016:
                    showToast(getString(R.string.sdcard_not_exist));
                    if (isBusy()) {
                        stopWorkMode();
                    }
                    break;
                case 2017:
                    onWorkModeStopped();
                    showToast(getString(R.string.sdcard_exception));
                    break;
                case 2018:
                    startLiveStream();
                    break;
                // 3000 applies the device's rotation angle to the preview, but only while idle.
                case 3000:
                    if (!isBusy()) {
                        int rotationAngle = deviceEvent.getIntValue();
                        player.setRotationPreview(rotationAngle);
                    }
                    break;
                case 3001:
                    refreshBattery();
                    break;
                // 4000 resumes the display of a capture already running on the device from its
                // elapsed time. It is ignored while the timer runs or within 1 s after a local
                // stop.
                case 4000: {
                    int time = deviceEvent.getIntValue();
                    if (!isTimerRunning() && System.currentTimeMillis() - lastStopTime > 1000) {
                        startTimerForMode(workMode, time);
                    }
                    break;
                }
                // 4002 applies only under a CountDownConfig. The number is always shown, but a
                // countdown is rebuilt only when none runs and 1 s has passed since the last stop.
                case 4002:
                    if (workModeConfig instanceof CountDownConfig) {
                        countdownText.setText(String.valueOf(deviceEvent.getIntValue()));
                        if (!isCountdownRunning() && System.currentTimeMillis() - lastStopTime > 1000) {
                            countdownText.setVisibility(View.VISIBLE);
                            CountDownConfig config = (CountDownConfig) workModeConfig;
                            int realDuration = config.getDuration();
                            // Rebuilds a countdown that was already running on the device.
                            // Example: duration 10 and a device value of 3 give start index 10 - 3
                            // - 1 = 6, so the countdown emits 6 through 9.
                            int startIndex = realDuration - deviceEvent.getIntValue() - 1;
                            LogUtil.logVerboseWithTag("DevicePreviewActivity", "恢复延时拍照" + realDuration + "  current " + startIndex);
                            startCountdown(startIndex, realDuration - startIndex, realDuration, 0, true);
                        }
                    }
                    break;
                // 4003 is the interval counterpart. It rebuilds the countdown with a large start
                // index and count so the range keeps running until stopped, and onCountdownTick
                // folds each value by the config period.
                case 4003:
                    if (workModeConfig instanceof IntervalConfig) {
                        countdownText.setText(String.valueOf(deviceEvent.getIntValue()));
                        if (!isCountdownRunning() && System.currentTimeMillis() - lastStopTime > 1000) {
                            countdownText.setVisibility(View.VISIBLE);
                            IntervalConfig config = (IntervalConfig) workModeConfig;
                            startCountdown(1073741822 - deviceEvent.getIntValue(),
                                    1073741823,
                                    config.getPeriod(),
                                    0, true);
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the user about switching to H264 and passes the clicked view to onH264Confirm.
     */
    public final void showH264Dialog() {

        showTips("需要切换h264", R.string.cancel, R.string.ok, view -> {
            onH264Confirm(view);
        });
    }

    /**
     * Logs each event-stream error. For IcatchV77 only, a message containing "connection abort"
     * re-subscribes to events with the current mode; onResume never re-subscribes V77, so this is
     * its way back after a drop.
     */
    public final void onEventError(Throwable throwable) {
        LogUtil.logDebugWithTagAndException("DevicePreviewActivity", "事件错误" + throwable.getMessage(), throwable);
        String message = throwable.getMessage();
        if (message != null && message.contains("connection abort")) {
            WorkMode workMode = this.workMode;
            if (workMode != null && this.protocol != null && protocol instanceof IcatchV77Protocol) {
                // 重新注册事件监听
                subscribeDeviceEvents(workMode);
            }
        }
    }

    /**
     * Queries the battery every 3 s while the window is visible, with the first query 3 s after
     * subscribing. Storing batteryDisposable also unlocks refreshBattery for the 8816 and GO9
     * protocols.
     */
    public final void startBatteryMonitor() {
        batteryDisposable = Observable.interval(3, TimeUnit.SECONDS)
                .compose(RxUtils.composeIoScheduler())
                .as(RxUtils.autoDispose(this))
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long data) {
                        // 判断当前 activity 是否可见
                        if (getWindow().getDecorView().getVisibility() == View.VISIBLE) {
                            refreshBattery();
                        }
                    }
                });
    }

    /**
     * Runs only when the device reports battery support. Protocols other than 8816 and GO9 query
     * every time; those two query only after startBatteryMonitor has stored batteryDisposable.
     */
    public final void refreshBattery() {
        if (protocol.getDeviceFeature().isBatteryEnable()) {
            if (!(protocol instanceof Ek7000Mstart8816Protocol) && !(protocol instanceof GO9MstarProtocol) || batteryDisposable != null) {
                ((Observable<Setting>) protocol.getBatterySetting()).compose(RxUtils.composeIoScheduler())
                        .as(RxUtils.autoDispose(this))
                        .subscribe(new HttpObserver<Setting>() {
                            @Override
                            public void onNext(Setting setting) {
                                // Below 100 the level is used as is. For example 12 sets the
                                // drawable to 12, then the text becomes the low-battery label and
                                // a toast appears, since 12 is at most 15. GO9 shows no percentage
                                // text.
                                int level = (Integer) setting.getParams().getValidValue();
                                // 电量大于 100 表示正在充电
                                if (level > 100) {
                                    batteryDrawable.setBatteryLevel(100);
                                    batteryText.setText(R.string.device_attr_battery_charging);
                                    return;
                                }
                                int min = Math.min(level, 100);
                                batteryDrawable.setBatteryLevel(min);
                                if (protocol instanceof GO9MstarProtocol) {
                                    batteryText.setText("");
                                } else {
                                    batteryText.setText(String.valueOf(min).concat("%"));
                                }
                                if (min <= 15) {
                                    batteryText.setText(R.string.low_battary);
                                    showToast(getString(R.string.device_low_power_tips));
                                }
                            }

                            @Override
                            public void onErrorMsg(int code, String msg) {
                                // Error code 20220 stops any running capture and shows a single
                                // low-battery dialog until its OK resets the flag.
                                if (code == 20220) {
                                    if (isBusy()) {
                                        stopWorkMode();
                                    }
                                    if (!lowBatteryTipShown) {
                                        lowBatteryTipShown = true;
                                        showLoginTipsWithListener(R.string.tips_title, getString(R.string.device_low_power_tips),
                                                R.string.ok, view -> lowBatteryTipShown = false);
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * Acts only for Amba and only when the right-hand button was pressed. Players are released
     * before the switch. After a reply, loading hides 3 s later and the stream is pulled again 5 s
     * later; that restart is scheduled only if the page is not finishing when the reply arrives.
     */
    public final void onH264Confirm(View view) {

        if (protocol instanceof AmbaProtocol && view.getId() == com.altavan.commlib.R.id.btn_right_text) {
            releaseVideos();
            ((AmbaProtocol) protocol).switchToH264().compose(RxUtils.composeIoScheduler()).as(RxUtils.autoDispose(this)).subscribe(new HttpObserver<Boolean>(this) {
                @Override
                public void onNext(Boolean aBoolean) {
                    if (!isFinishing()) {
                        DevicePreviewActivity.this.uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startLiveStream();
                            }
                        }, 1000 * 5);
                    }
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                        }
                    }, 3000);
                    LogUtil.logVerbose("切换后--->" + aBoolean);

                }

                @Override
                public void onErrorMsg(int code, String msg) {
                }
            });
        }
    }

    /**
     * Emits duration values starting at val, one per second after delay seconds, to
     * onCountdownTick, and calls onCountdownComplete after the last. A running countdown is
     * disposed first, so only one exists. countdownTime is the cycle length of the displayed
     * number, and countdown decides whether the text shows.
     */
    public final void startCountdown(int val, int duration, int countdownTime, int delay, boolean countdown) {

        // 启动倒计时
        stopCountdown();
        countdownText.setText("");
        // countdownDisposable is assigned only once subscribe returns, so this updateUi still sees
        // no countdown. The first tick, where remaining equals val, calls updateUi again with the
        // countdown running.
        updateUi();
        countdownDisposable = Observable.intervalRange(val, duration, delay, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .as(RxUtils.autoDispose(this))
                .subscribe(remaining -> {
                    onCountdownTick(val, countdownTime, countdown, remaining);
                }, Throwable::printStackTrace, this::onCountdownComplete);
    }

    public final void startCountdownFromZero(int count, int period, int delay, boolean showText) {
        startCountdown(0, count, period, delay, showText);
    }

    public final void onCountdownTick(int val, int countdownTime, boolean countdown, Long remaining) {

        if (remaining == val) {
            updateUi();
        }

        // Counts down within each cycle of countdownTime. With countdownTime 10, value 3 shows 7,
        // value 10 shows 10 because 10 % 10 is 0, and value 25 shows 5.
        int number = (int) (countdownTime - (remaining < countdownTime ? ((remaining)) : (remaining % countdownTime)));
        // In time-lapse photo, except on XDV and Ek7000V3, a capture sound plays each time a full
        // cycle passes, at values 10, 20 and so on for a 10 s period.
        if (!(protocol instanceof XdvProtocol) && workMode == WorkMode.TIME_LAPSE_PHOTO) {
            if (!(protocol instanceof Ek7000V3Protocol) && remaining % countdownTime == 0 && remaining > 0) {
                playSound();
            }
        }
        if (countdown) {
            countdownText.setVisibility(View.VISIBLE);
            // XDV keeps the text visible but its number is not updated here.
            if (!(protocol instanceof XdvProtocol)) {
                countdownText.setText(String.valueOf(number));
            }
        } else {
            countdownText.setVisibility(View.GONE);
        }
    }

    /**
     * Icatch and NovatekB7Le only mark a stream restart outside time-lapse photo and return
     * without updateUi. Other protocols mark the flag and at once consume it through
     * playSoundIfNeeded; EkIcatch and V50XMT also skip the final updateUi.
     */
    public final void onCountdownComplete() {
        if (protocol instanceof IcatchProtocol || protocol instanceof NovatekB7LeProtocol) {
            if (workMode != WorkMode.TIME_LAPSE_PHOTO) {
                needRestartStream = true;
            }
            return;
        } else {
            // 延时拍照结束后的延迟音
            if (workMode != WorkMode.TIME_LAPSE_PHOTO) {
                needRestartStream = true;
                playSoundIfNeeded();
            }
            if (protocol instanceof EkIcatchProtocol || protocol instanceof V50XMTProtocol) {
                return;
            }
        }
        updateUi();
    }

    /**
     * Posted 500 ms after updateUi for some protocols. It shows the countdown number while a
     * countdown runs, except in burst photo.
     */
    public final void updateCountdownVisibility() {
        if (isFinishing()) {
            return;
        }
        if (workMode != null) {
            countdownText.setVisibility(isCountdownRunning() && workMode != WorkMode.BURST_PHOTO ? View.VISIBLE : View.INVISIBLE);
        } else {
            countdownText.setVisibility(View.GONE);
        }
    }

    public final void stopCountdown() {
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }
    }

    /**
     * protocol.stopRecording() supplies the device event stream here. Each call adds a new
     * subscription, from selectWorkMode, onResume or onEventError, and fixes workMode for that
     * subscription.
     */
    public final void subscribeDeviceEvents(WorkMode workMode) {
        ((Observable<DeviceEvent>) protocol.stopRecording()).compose(RxUtils.composeIoScheduler())
                .as(RxUtils.autoDispose(this))
                .subscribe(deviceEvent -> {
                    onDeviceEvent(workMode, deviceEvent);
                }, throwable -> {
                    onEventError(throwable);
                });
    }

    /**
     * Listens to RSSI, Wi-Fi state and network state broadcasts. The stream is pulled again when
     * the stored level was 2 or 3, the new one is 0 or 1, and the window is visible; the level is
     * then read again and stored for the next broadcast.
     */
    public final void registerWifiReceiver() {
        wifiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals(WifiManager.RSSI_CHANGED_ACTION) || action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION) || action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                        int level = WifiCheckUtils.INSTANCE.getWifiSignalLevel(DevicePreviewActivity.this, true);
                        // 信号从弱变强时重新拉流
                        if ((wifiLevel == 2 || wifiLevel == 3) && (level == 0 || level == 1) && getWindow().getDecorView().getVisibility() == View.VISIBLE) {
                            startLiveStream();
                            LogUtil.logWarning("Wifi信号变强进行重新拉流了");
                        }
                        wifiLevel = WifiCheckUtils.INSTANCE.getWifiSignalLevel(DevicePreviewActivity.this, true);
                        LogUtil.logWarning("Wifi信号状态改变===$level" + wifiLevel);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, filter);
    }

    public final void resetToWorkModePicker() {
        paramList.setVisibility(View.INVISIBLE);
        settingList.setVisibility(View.INVISIBLE);
        workModePicker.setVisibility(View.VISIBLE);
        commSettingBtn.setSelected(false);
        workModeSettingBtn.setSelected(false);
    }

    /**
     * While touchBlocked is set, every touch is consumed here. Whoever sets it must also clear it.
     * The paths that clear it are startLiveStream's timer and error path, HytHisi onPlaying, and
     * loadWorkModeConfig for modes without preview.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchBlocked) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Resumes the display of a capture already running. Video starts the timer at time - 1 with a
     * 1 s delay, so a device time of 30 shows 29 at once and 30 a second later. Photo runs a
     * hidden countdown of 10000000 ticks, which keeps isBusy true until stopped.
     */
    public final void startTimerForMode(WorkMode workMode, int time) {
        if (workMode.isVideo()) {
            startTimer((time - 1), 1073741823, 1073741823, 1);
        } else {
            int duration = 10000000;
            startCountdown(0, duration, duration, 0, false);
        }
    }

    /**
     * Follows the sensor only while system auto-rotate is on. Angles near 0, 90, 180 and 270
     * degrees map to portrait, reverse landscape, reverse portrait and landscape. Angles between
     * the bands, such as 45, leave the orientation unchanged, so it does not flip near a boundary.
     */
    public final void enableOrientationListener() {
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                //当屏幕旋转锁定时，不进行自动旋转
                if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) != 1) {
                    return;
                }
                //屏幕方向改变，设置screenOrientation为当前方向
                if (rotation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    return;
                }
                if (rotation >= 350 || rotation <= 20) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (rotation >= 70 && rotation <= 110) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                } else if (rotation >= 160 && rotation <= 200) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                } else if (rotation >= 250 && rotation <= 290) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        };
        // A listener that cannot detect orientation is left disabled.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }
    }

    /**
     * super.finish runs first, and cleanup then runs on the UI thread, directly when already on
     * it. The protocol is released only when the page is not leaving for another screen and not
     * handing over to a firmware update, while GO9 is disconnected in any case. Handlers are
     * cleared so no delayed restart or exit fires afterwards.
     */
    @Override
    public void finish() {
        super.finish();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                releaseVideos();
                if (!leavingPage) {
                    if (shouldDisconnect) {
                        needReconnect = true;
                        // 释放 protocol
                        DeviceProtocolProvider.getInstance().releaseProtocol();
                    }
                }
                if (protocol instanceof GO9MstarProtocol) {
                    protocol.disconnect();
                }
                messageHandler.removeMessages(2);
                delayHandler.removeCallbacksAndMessages(null);
                messageHandler.removeCallbacksAndMessages(null);
                if (orientationListener != null) {
                    orientationListener.disable();
                }
                if (wifiReceiver != null) {
                    unregisterReceiver(wifiReceiver);
                }
            }
        });

    }

    /**
     * For Ek7000Mstart, all players are released and the parameter is sent 1.1 s later.
     */
    public final void applySettingParam(WorkMode workMode, Setting setting, Params params) {
        if (protocol instanceof Ek7000MstartProtocol) {
            Jzvd.releaseAllVideos();
        }
        Observable<Boolean> request = (Observable<Boolean>) protocol.updateParam(workMode, setting.getKey(), params.getKey());
        if (protocol instanceof Ek7000MstartProtocol) {
            request = request.delaySubscription(1100, TimeUnit.MILLISECONDS);
        }
        request.compose(RxUtils.composeIoScheduler())
                .as(RxUtils.autoDispose(this))
                .subscribe(new HttpObserver<Boolean>(this) {

                    @Override
                    public void onErrorMsg(int code, String msg) {
                        showToast(getString(R.string.preview_set_fail));
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // On a true reply the setting adopts the value, and only that Params
                        // instance is marked selected, compared by reference.
                        if (aBoolean) {
                            showToast(getString(R.string.preview_set_ok));
                            setting.setParams(params);
                            List<Params> data = paramAdapter.getData();
                            for (Params p : data) {
                                p.setSelect(p == params);
                            }
                            paramAdapter.notifyDataSetChanged();
                        } else {
                            showToast(getString(R.string.preview_set_fail));
                        }
                        // The stream is pulled again whether or not the device accepted the
                        // change, except for Sight-100 zoom values 1x to 4x and the Ek7000Pro and
                        // 8816 Mstart protocols.
                        if (deviceModel.equals("Sight-100") && (params.getDisplayName().equals("1x") || params.getDisplayName().equals("2x") || params.getDisplayName().equals("3x") || params.getDisplayName().equals("4x"))) {
                        } else if (protocol instanceof Ek7000ProMstartProtocol || protocol instanceof Ek7000Mstart8816Protocol) {

                        } else {
                            startLiveStream();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }

    /**
     * protocol.getParamList(mode) is the set-mode request here, and the start button is disabled
     * while it runs. On any reply the mode is adopted and the panels reset, but only a true reply
     * reloads the config, whose updateUi sets the start button again.
     */
    public final void applyWorkMode(WorkMode wordMode) {
        btnStart.setEnabled(false);
        LogUtil.logVerbose("set WorkMode " + wordMode.getDisplayName());
        ((Observable<Boolean>) protocol.getParamList(wordMode)).compose(RxUtils.composeIoScheduler())
                .as(RxUtils.autoDispose(this))
                .subscribe(new HttpObserver<Boolean>(this) {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        workMode = wordMode;
                        resetToWorkModePicker();
                        if (aBoolean) {
                            showToast(asContext().getString(R.string.preview_set_ok));
                            loadWorkModeConfig(wordMode);
                        } else {
                            showToast(getString(R.string.preview_set_fail));
                        }
                        // Ek7000Pro and 8816 Mstart keep their stream; other protocols pull it
                        // again, and an error reply pulls it again too.
                        if (protocol instanceof Ek7000ProMstartProtocol || protocol instanceof Ek7000Mstart8816Protocol) {
                        } else {
                            startLiveStream();
                        }

                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onErrorMsg(int code, String msg) {
                        ToastUtil.showToast(DevicePreviewActivity.this, getString(R.string.preview_set_fail));
                        startLiveStream();
                    }
                });
    }

    @Override
    public boolean isImmersiveEnabled() {
        return true;
    }

    /**
     * Starts the plain recording timer at zero, with a count large enough that it runs until it is
     * cancelled.
     */
    public final void startRecordTimer(int delay) {
        startTimer(0, 1073741823, 1073741823, delay);
    }

    /**
     * Replaces any running timer and emits duration values from startWith, one per second after
     * delay seconds. onSubscribe stores the disposable before updateUi, so the UI already sees the
     * timer running, and shows startWith itself. Completion, as at the end of a timed video,
     * cancels the timer and refreshes the UI.
     */
    public final void startTimer(int startWith, int duration, int period, int delay) {

        Disposable disposable = timerDisposable;
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        recordRedDot.setVisibility(View.VISIBLE);
        timerBar.setVisibility(View.VISIBLE);
        Observable.intervalRange(startWith, duration, delay, 1, TimeUnit.SECONDS).
                observeOn(AndroidSchedulers.mainThread())
                .as(RxUtils.autoDispose(this))
                .subscribe(new Observer<Long>() {

                    @Override
                    public void onComplete() {
                        cancelTimer();
                        updateUi();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.logDebugException("Preview startTimer err", e);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        timerDisposable = d;
                        updateUi();
                        timerText.setVisibility(View.VISIBLE);
                        timerText.setText(TimeUtils.formatClockHms(startWith));
                    }

                    @Override
                    public void onNext(Long aLong) {
                        long value;
                        // Shows the value plus one, folded by period. With period 60, value 0
                        // shows 1 s and value 75 shows 16 s; a period of 0 turns folding off.
                        if (period == 0 || aLong < period) {
                            value = aLong;
                        } else {
                            value = aLong % period;
                        }
                        timerText.setText(TimeUtils.formatClockHms((int) value + 1));
                    }
                });
    }

    /**
     * Result code 91 from the settings screen (request 279) hands over to the firmware update
     * screen with the current SSID. shouldDisconnect is cleared first so finish keeps the
     * protocol.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 279) {
            if (resultCode == 91) {
                shouldDisconnect = false;
                String ssid = WifiUtils.getCurrentSsid(asContext());
                UpdateFirmwareActivity.launch(asContext(), deviceModel, ssid);
                finish();
            }
        }
    }

    /**
     * Exits only on a second back press within 2000 ms; the first press stores the time and shows
     * a hint.
     */
    @Override
    public void onBackPressed() {
        if (System.currentTimeMillis() - lastBackPressTime <= 2000) {
            super.onBackPressed();
        } else {
            lastBackPressTime = System.currentTimeMillis();
            Toast.makeText(this, R.string.exit_tips, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Drops clicks closer than clickIntervalMs to the last handled click or to a stream start.
        if (System.currentTimeMillis() - lastClickTime < clickIntervalMs) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        // 判断是否可以点击
        if (isBusy()) {
            // While busy only start and back pass, and back then does nothing, so the page cannot
            // be left mid-capture.
            if (v.getId() != R.id.btn_start && v.getId() != R.id.btn_back) {
                return;
            }
        }
        if (v.getId() == R.id.btn_back) {
            if (!isBusy()) {
                finish();
            }
        } else if (v.getId() == R.id.btn_setting) {
            // Before opening settings, pending restarts and exits are cleared and a live GO9
            // heartbeat is disposed. leavingPage keeps finish from releasing the protocol, and the
            // stream request and players are released before the page opens 1 s later.
            messageHandler.removeCallbacksAndMessages(null);
            delayHandler.removeCallbacksAndMessages(null);
            if (protocol instanceof GO9MstarProtocol && ((GO9MstarProtocol) protocol).getHeartBeatDisposable() != null
                    && !((GO9MstarProtocol) protocol).getHeartBeatDisposable().isDisposed()) {
                ((GO9MstarProtocol) protocol).getHeartBeatDisposable().dispose();
            }
            leavingPage = true;
            if (liveDisposable != null) {
                liveDisposable.dispose();
            }
            Jzvd.releaseAllVideos();
            showLoading();
            Observable.timer(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(RxUtils.autoDispose(this))
                    .subscribe((val) -> openSettingsPage(val));
            LogUtil.logVerboseWithTag("DevicePreviewActivity", "点击跳转设置按钮");
        } else if (v.getId() == R.id.btn_album) {
            // Same teardown as the settings button. Analytics is reported with the SKU name and
            // SSID, and the album opens after 1 s unless the page is finishing.
            if (protocol instanceof GO9MstarProtocol && ((GO9MstarProtocol) protocol).getHeartBeatDisposable() != null
                    && !((GO9MstarProtocol) protocol).getHeartBeatDisposable().isDisposed()) {
                ((GO9MstarProtocol) protocol).getHeartBeatDisposable().dispose();
            }
            leavingPage = true;
            messageHandler.removeCallbacksAndMessages(null);
            delayHandler.removeCallbacksAndMessages(null);
            if (liveDisposable != null) {
                liveDisposable.dispose();
            }
            Jzvd.releaseAllVideos();
            showLoading();
            UMengUtils.reportEvent(this, UMengUtils.albumMgmtButtonClickEvent, UMengUtils.cameraModelKey, skuName + "/" + wifiSsid);
            Observable.timer(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(RxUtils.autoDispose(this))
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            if (!isFinishing()) {
                                hideLoading();
                                DeviceAlbumActivity.startDeviceAlbum(DevicePreviewActivity.this, deviceModel);
                            }
                        }
                    });
            LogUtil.logVerboseWithTag("DevicePreviewActivity", "点击回放预览按钮");
        } else if (v.getId() == R.id.btn_start) {
            // Start toggles. While busy it stops the mode; otherwise it starts a capture and
            // reports the mode with the resolution for video or the photo pixels for photo.
            if (isBusy()) {
                stopWorkMode();
            } else {
                startCapture();
                if (workMode.isVideo()) {
                    UMengUtils.reportShootingParameters(this, workMode.getDisplayName(), resolution);
                } else {
                    UMengUtils.reportShootingParameters(this, workMode.getDisplayName(), photoPixel);
                }
            }
            // On top of the shared click gap, the button itself is unclickable for 500 ms.
            v.setClickable(false);
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setClickable(true);
                }
            }, 500);
        } else if (v.getId() == R.id.iv_workmode_setting || v.getId() == R.id.iv_comm_setting) {
            // Tapping the already selected panel button closes the panels. Otherwise the tapped
            // button is selected and the other cleared, the picker is swapped for both lists, and
            // the matching setting list is loaded.
            if (v.isSelected()) {
                hideSettingPanels();
                return;
            }
            workModeSettingBtn.setSelected(v.getId() == R.id.iv_workmode_setting);
            commSettingBtn.setSelected(v.getId() == R.id.iv_comm_setting);
            workModePicker.setVisibility(View.INVISIBLE);
            settingList.setVisibility(View.VISIBLE);
            paramList.setVisibility(View.VISIBLE);
            loadSettingList(v.getId() == R.id.iv_workmode_setting);
        }
    }

    /**
     * On rotation the picker is rebuilt for the current mode and density is re-converted. Pickers
     * and lists turn vertical in landscape and horizontal in portrait.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (workMode != null) {
            // Calls isConnected on a protocol from the provider for the same model, as initData
            // does.
            DeviceProtocolProvider.getInstance().createProtocol(deviceModel).isConnected(this);
            buildWorkModePicker(workMode);
        }

        AutoSizeCompat.autoConvertDensityOfGlobal((super.getResources()));

        if (clPreview == null) {
            return;
        }

        // Both branches clone constraints from the same layout id and apply them to the root. They
        // differ only in picker and list direction and in the mask drawables.
        ConstraintSet cloneSet = new ConstraintSet();
        LinearLayoutManager paramLM = (LinearLayoutManager) this.paramList.getLayoutManager();
        LinearLayoutManager sectionLM = (LinearLayoutManager) this.settingList.getLayoutManager();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            cloneSet.clone(this.asContext(), R.layout.activity_device_preview);
            workModePicker.setVertical(true);
            videoOrPhotoPicker.setVertical(true);
            paramLM.setOrientation(LinearLayoutManager.VERTICAL);
            sectionLM.setOrientation(LinearLayoutManager.VERTICAL);
            maskTop.setBackgroundResource(R.drawable.device_preview_mask_left);
            maskBottom.setBackgroundResource(R.drawable.device_preview_mask_right);
        } else {
            cloneSet.clone(this.asContext(), R.layout.activity_device_preview);
            workModePicker.setHorizontal(true);
            videoOrPhotoPicker.setHorizontal(true);
            paramLM.setOrientation(LinearLayoutManager.HORIZONTAL);
            sectionLM.setOrientation(LinearLayoutManager.HORIZONTAL);
            maskTop.setBackgroundResource(R.drawable.device_preview_mask_top);
            maskBottom.setBackgroundResource(R.drawable.device_preview_mask_bottom);
        }
        cloneSet.applyTo(clPreview);
        // Both panel buttons are deselected, so updateUi shows the work-mode picker after
        // rotation.
        commSettingBtn.setSelected(false);
        workModeSettingBtn.setSelected(false);
        // 重新设置旋转角度
        if (protocol instanceof KeychainProtocol || protocol instanceof SNX91Protocol || protocol instanceof Keychain2Protocol) {
            player.setRotationPreview(player.videoRotation);
        }
        updateUi();
        updateBatteryAndSdVisibility();

    }

    /**
     * Hidden items stay INVISIBLE so they keep their space; the divider shows when either readout
     * is enabled.
     */
    public final void updateBatteryAndSdVisibility() {
        if (protocol == null) {
            return;
        }
        boolean isBatteryEnable = protocol.getDeviceFeature().isBatteryEnable();
        batteryIcon.setVisibility(isBatteryEnable ? View.VISIBLE : View.INVISIBLE);
        batteryText.setVisibility(isBatteryEnable ? View.VISIBLE : View.INVISIBLE);

        boolean isFreeSpaceEnable = protocol.getDeviceFeature().isFreeSpaceEnable();
        sdcardIcon.setVisibility(isFreeSpaceEnable ? View.VISIBLE : View.INVISIBLE);
        sdcardText.setVisibility(isFreeSpaceEnable ? View.VISIBLE : View.INVISIBLE);
        divider.setVisibility(isFreeSpaceEnable || isBatteryEnable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Releases both MediaPlayers created in initData.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recordSound != null) {
            recordSound.release();
        }
        if (captureSound != null) {
            captureSound.release();
        }
    }

    /**
     * Disables sensor rotation and puts the screen back to portrait. On API 26 with a translucent
     * activity it returns without setting the orientation.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (orientationListener != null) {
            orientationListener.disable();
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                if (ActivityCore.isTranslucent(this)) {
                    LogUtil.logError("avoid calling setRequestedOrientation when Oreo.");
                    return;
                }
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    /**
     * While needReconnect is false, meaning finish has not released the protocol since the last
     * onResume, an Icatch connection is rebuilt: both sessions are destroyed and reconnect is
     * called. A false result toasts and finishes, while an exception is only printed.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (!needReconnect) {
            if (protocol instanceof IcatchProtocol) {
                try {
                    IcatchProtocol icatchProtocol = (IcatchProtocol) protocol;
                    icatchProtocol.getPancamSession().destroySession();
                    icatchProtocol.getCameraSession().destroySession();
                    boolean connect = icatchProtocol.reconnect();
                    if (!connect) {
                        ToastUtil.showResourceToast(this, R.string.connect_fail);
                        finish();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

    }

    /**
     * Clears leavingPage and needReconnect and rebuilds the two picker labels. When a mode and
     * protocol exist, it re-subscribes to device events (not for V77) and pulls the stream if it
     * is not playing.
     */
    @Override
    public void onResume() {
        super.onResume();
        leavingPage = false;
        if (needReconnect) {
            needReconnect = false;
        }
        if (!videoPhotoNames.isEmpty()) {
            videoPhotoNames.clear();
        }


        videoPhotoNames.add(getString(R.string.photo) + " ");
        videoPhotoNames.add(" " + getString(R.string.preview_rec_default));
        if (this.workMode != null && protocol != null) {

            if (protocol instanceof IcatchV77Protocol) {
                LogUtil.logVerbose("V77协议不重新注册");
            } else {
                subscribeDeviceEvents(workMode);
            }
            // 重新拉流
            if (!player.isPlaying() && !isHisiTimeLapseVideo()) {
                // After a Novatek restart the stream is not pulled; loading is shown and the flag
                // cleared.
                if (novatekRestart) {
                    showLoading();
                    novatekRestart = false;
                } else {
                    startLiveStream();
                    LogUtil.logVerbose("返回页面进行拉流");
                }

            } else {

                // HytHisi or GK time-lapse video keeps its current stream state and only reloads
                // the config.
                if (isHisiTimeLapseVideo()) {
                    loadWorkModeConfig(workMode);
                }
            }

        }
        // Sensor rotation is enabled 500 ms after resuming.
        delayHandler.postDelayed(this::enableOrientationSetting, 500);
        // Returning from the background pulls the stream again for GO9.
        if (!inForeground) {
            inForeground = true;
            if (protocol instanceof GO9MstarProtocol) {
                startLiveStream();
            }
        }


    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // initView(Bundle) looks the mode up by this display name.
        outState.putString("work", workMode == null ? "" : workMode.getDisplayName());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Clears the static inForeground only when no process of this package is in the foreground, so
     * opening another screen of the app keeps it set.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (!isAppInForeground()) {
            inForeground = false;
        }
    }

    /**
     * protocol.setParameter(mode, key) returns the selectable values for one setting here.
     */
    public final void loadSettingParams(Setting setting) {
        ((Observable<List<Params>>) protocol.setParameter(workMode, setting.getKey())).compose(RxUtils.composeIoScheduler())
                .as(RxUtils.autoDispose(this))
                .subscribe(new HttpObserver<List<Params>>(this) {

                    @Override
                    public void onErrorMsg(int code, String msg) {
                        DevicePreviewActivity.this.showToast(getString(R.string.preview_set_fail));
                    }

                    @Override
                    public void onNext(List<Params> list) {
                        List<Setting> data = settingAdapter.getData();
                        // Marks only the clicked setting selected, compared by reference, and each
                        // value whose key equals the setting's current key. An empty current key
                        // selects nothing and skips the scroll.
                        for (Setting pickerItem : data) {
                            pickerItem.setSelect(setting == pickerItem);
                        }
                        int selectPos = -1;
                        String selectKey = setting.getParams().getKey();
                        if (!TextUtils.isEmpty(selectKey)) {
                            for (int i = 0; i < list.size(); i++) {
                                Params params = list.get(i);
                                params.setSelect(selectKey.equals(list.get(i).getKey()));
                                if (params.isSelect()) {
                                    selectPos = i;
                                    // Photo pixel and resolution values are found by matching
                                    // display names against string resources, and are kept for
                                    // capture analytics.
                                    if (setting.getDisplayName().equals(getString(R.string.set_photo_pixel))) {
                                        photoPixel = params.getDisplayName();
                                    } else if (setting.getDisplayName().equals(getString(R.string.set_resolution))) {
                                        resolution = params.getDisplayName();
                                    }

                                }
                            }
                        }

                        settingAdapter.notifyDataSetChanged();
                        paramAdapter.setNewData(list);
                        // 滚动到选中位置
                        if (selectPos > -1) {
                            final int scrollTo = selectPos;
                            // Scrolling is posted so it runs after the new data has been laid out.
                            paramList.post(new Runnable() {
                                @Override
                                public void run() {
                                    paramList.smoothScrollToPosition(scrollTo);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * With no protocol the page leaves. Delay, time-lapse and long-exposure photo skip the start
     * sound here; their sounds come later from the countdown and stop paths.
     */
    public final void startCapture() {
        if (protocol == null) {
            ToastUtil.showToast(this, getString(R.string.keychain_not_steam_message));
            finish();
            return;
        }
        if (workMode == null || workMode == WorkMode.DELAY_PHOTO || workMode == WorkMode.TIME_LAPSE_PHOTO || workMode == WorkMode.LONG_EXPOSURE_PHOTO) {
        } else {
            playSound();
        }
        ((Observable<Boolean>) protocol.switchWorkMode(workMode)).compose(RxUtils.composeIoScheduler())
                .as(RxUtils.autoDispose(this))
                .subscribe(new HttpObserver<Boolean>(this) {
                    // protocol.switchWorkMode is the start request here. Error codes map to
                    // toasts, and 5000 offers the H264 switch instead.
                    @Override
                    public void onErrorMsg(int code, String msg) {
                        switch (code) {
                            case 2010:
                                showToast(getString(R.string.sdcard_check_tips));
                                break;
                            case 2011:
                                showToast(getString(R.string.sdcard_not_exist));
                                break;
                            case 2012:
                                showToast(getString(R.string.pre_tip_sd_full));
                                break;
                            case 2016:
                                showToast(getString(R.string.sdcard_not_exist));
                                break;
                            case 2017:
                                showToast(getString(R.string.sdcard_exception));
                                break;
                            case 2020:
                                showToast(getString(R.string.overheated));
                                break;
                            case 5000:
                                showH264Dialog();
                                break;
                            default:
                                showToast(getString(R.string.preview_set_fail));
                        }
                        LogUtil.logVerboseWithTag("DevicePreviewActivity", "工作模式启动失败: " + msg);
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // On success the battery readout (not for 8816) and the SD readout refresh
                        // without toasts and the on-screen timers start. Keychain and SNX91
                        // previews also re-read their rotation.
                        if (!(protocol instanceof Ek7000Mstart8816Protocol)) {
                            refreshBattery();
                        }
                        refreshSdCardStatus(workMode, false);
                        startWorkModeTimers();
                        if (protocol instanceof KeychainProtocol || protocol instanceof SNX91Protocol) {
                            refreshPreviewRotation();
                        }
                    }
                });
    }

    /**
     * Sends protocol.getThumbnail() and ignores the result; syncTime sends the same request and
     * only logs the reply.
     */
    public final void pingDevice() {
        ((Observable<Boolean>) protocol.getThumbnail()).compose(RxUtils.composeIoScheduler())
                .as(RxUtils.autoDispose(this))
                .subscribe(new HttpObserver<Boolean>() {

                    @Override
                    public void onErrorMsg(int code, String msg) {
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                    }
                });
    }

    /**
     * Restores workMode by matching the saved display name, and no match leaves it unchanged.
     * selectWorkMode then prefers it over the device's mode.
     */
    @Override
    public void initView(Bundle bundle) {
        if (bundle != null) {
            String string = bundle.getString("work");
            for (WorkMode w : WorkMode.values()) {
                if (w != null) {
                    if (w.getDisplayName() != null && w.getDisplayName().equals(string)) {
                        this.workMode = w;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Plays nothing when sound is disabled app-wide. Otherwise it plays the record sound for video
     * modes and the capture sound for photo modes, and workMode must be set.
     */
    public void playSound() {
        if (PackageUtils.isSoundDisabled()) {
            return;
        }
        if (workMode.isVideo()) {
            recordSound.start();
        } else {
            captureSound.start();
        }
    }

    /**
     * Always clears needRestartStream. Sound plays only outside time-lapse photo, and in delay
     * photo only when the flag was set. Video plays the record sound, and delay or long-exposure
     * photo the capture sound. Normal photo passes the first test but matches neither sound, so it
     * stays silent.
     */
    public final void playSoundIfNeeded() {
        if (workMode != WorkMode.TIME_LAPSE_PHOTO && (needRestartStream || workMode != WorkMode.DELAY_PHOTO)) {
            needRestartStream = false;
            if (!PackageUtils.isSoundDisabled()) {
                if (workMode.isVideo()) {
                    recordSound.start();
                    return;
                }
                if (workMode == WorkMode.DELAY_PHOTO || workMode == WorkMode.LONG_EXPOSURE_PHOTO) {
                    captureSound.start();
                }
            }
            return;
        }
        needRestartStream = false;
    }

    /**
     * Polls only in video modes. It replaces the previous poll and refreshes the SD readout with
     * toasts every 10 s.
     */
    public final void startSdCardPolling(WorkMode workMode) {
        if (!workMode.isVideo()) {
            return;
        }
        if (photoTimerDisposable != null && !photoTimerDisposable.isDisposed()) {
            photoTimerDisposable.dispose();
        }
        photoTimerDisposable = Observable.interval(10, TimeUnit.SECONDS)
                .compose(RxUtils.composeIoScheduler())
                .as(RxUtils.autoDispose(this))
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long value) {
                        refreshSdCardStatus(workMode, true);
                    }
                });

    }

    /**
     * For 8816 it runs only while the SD poll is live; other protocols need free-space support.
     * protocol.startWorkMode(mode) returns the SD readout text here, and tips decides whether
     * full-card errors also toast.
     */
    public final void refreshSdCardStatus(WorkMode workMode, boolean tips) {
        if (protocol instanceof Ek7000Mstart8816Protocol) {
            if (this.photoTimerDisposable == null) {
                return;
            } else {
                if (this.photoTimerDisposable.isDisposed()) {
                    return;
                }
            }
        } else {
            if (!protocol.getDeviceFeature().isFreeSpaceEnable()) {
                return;
            }
        }
        ((Observable<String>) protocol.startWorkMode(workMode)).compose(RxUtils.composeIoScheduler())
                .as(RxUtils.autoDispose(this))
                .subscribe(new HttpObserver<String>() {
                    @Override
                    public void onErrorMsg(int code, String msg) {

                        // Any error marks the card missing, except on GO9. Code 2012 stops capture
                        // and shows the full label for 8816, GO9, V77 and Novatek; 2010 stops
                        // capture and shows the check hint only for 8816 and GO9.
                        if (!(protocol instanceof GO9MstarProtocol)) {
                            sdcardText.setText(R.string.sdcard_not_exist_state);
                            sdcardIcon.setSelected(true);
                        }
                        if (protocol instanceof Ek7000Mstart8816Protocol || protocol instanceof GO9MstarProtocol) {
                            if (code == 2012) {
                                stopWorkMode();
                                if (tips) {
                                    showToast(getString(R.string.pre_tip_sd_full));
                                }
                                sdcardText.setText(R.string.pre_tip_sd_full);
                            }
                            if (code == 2010) {
                                stopWorkMode();
                                showToast(getString(R.string.sdcard_check_tips));
                                sdcardText.setText(R.string.sdcard_check_tips);
                            }
                        } else if (protocol instanceof IcatchV77Protocol) {
                            if (code == 2012) {
                                stopWorkMode();
                                if (tips) {
                                    showToast(getString(R.string.pre_tip_sd_full));
                                }
                                sdcardText.setText(getString(R.string.pre_tip_sd_full));
                            }
                        } else if (protocol instanceof NovatekProtocol) {
                            if (code == 2012) {
                                stopWorkMode();
                                if (tips) {
                                    showToast(getString(R.string.pre_tip_sd_full));
                                }
                                sdcardText.setText(getString(R.string.pre_tip_sd_full));
                            }
                        }
                    }

                    @Override
                    public void onNext(@Nullable String val) {
                        // A null text means no card, except on GO9, which leaves the readout
                        // alone. A remaining time of 00:00 in video or a count of 0 in photo is
                        // shown as the full label.
                        if (val == null) {
                            if (protocol instanceof GO9MstarProtocol) {
                                return;
                            }
                            sdcardText.setText(R.string.sdcard_not_exist_state);
                            sdcardIcon.setSelected(true);
                            return;
                        }
                        sdcardIcon.setSelected(false);
                        String txt = val;
                        if (workMode.isVideo()) {
                            if (txt.equals("00:00")) {
                                txt = getString(R.string.pre_tip_sd_full);
                            }
                        } else {
                            if (txt.equals("0")) {
                                txt = getString(R.string.pre_tip_sd_full);
                            }

                        }
                        sdcardText.setText(txt);
                    }
                });
    }

    /**
     * Keychain applies each orientation its observable emits; SNX91 and Keychain2 read the angle
     * once after 500 ms. Other protocols do nothing.
     */
    public final void refreshPreviewRotation() {
        if (protocol instanceof KeychainProtocol) {
            ((Observable<PreviewOrientation>) ((KeychainProtocol) protocol).createPreviewOrientationObservable())
                    .compose(RxUtils.composeIoScheduler())
                    .as(RxUtils.autoDispose(this))
                    .subscribe(new Consumer<PreviewOrientation>() {
                        @Override
                        public void accept(PreviewOrientation orientation) {
                            LogUtil.logVerboseWithTag("event", orientation.toString());
                            player.setRotationPreview(orientation.getOrientation());
                        }
                    }, Throwable::printStackTrace);
            return;
        }
        if (protocol instanceof SNX91Protocol) {
            try {
                postHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            int rotation = ((SNX91Protocol) protocol).getRotationAngle();
                            player.setRotationPreview(rotation);
                        }
                    }
                }, 500L);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        if (protocol instanceof Keychain2Protocol) {
            try {
                postHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            int rotation = ((Keychain2Protocol) protocol).getRotationAngle();
                            player.setRotationPreview(rotation);
                        }
                    }
                }, 500L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refreshes the battery readout (not for 8816) and the SD readout, then fetches the config for
     * the mode. A null mode gets an updateUi first and is still passed on.
     */
    public final void loadWorkModeConfig(WorkMode mode) {
        if (mode == null) {
            updateUi();
        }
        if (!(protocol instanceof Ek7000Mstart8816Protocol)) {
            refreshBattery();
        }
        refreshSdCardStatus(mode, false);
        ((Observable<WorkModeConfig>) protocol.getWorkModeConfig(mode)).compose(RxUtils.composeIoScheduler())
                .as(RxUtils.autoDispose(this))
                .subscribe(new HttpObserver<WorkModeConfig>() {
                    @Override
                    public void onNext(WorkModeConfig config) {
                        LogUtil.logVerboseWithTag("DevicePreviewActivity", config.toString());
                        workModeConfig = config;
                        updateUi();
                        if (protocol instanceof Ek7000V3Protocol) {
                            pingDevice();
                        }
                        // Modes without preview stop the players, drop pending uiHandler work
                        // including the touch timer, and unblock touch at once.
                        if (!workModeConfig.getShowPreview()) {
                            Jzvd.releaseAllVideos();
                            uiHandler.removeCallbacksAndMessages(null);
                            touchBlocked = false;
                        }
                    }

                    @Override
                    public void onErrorMsg(int code, String msg) {
                        LogUtil.logVerboseWithTag("DevicePreviewActivity", "获取默认模式失败: " + msg);
                        updateUi();
                        if (protocol instanceof Ek7000V3Protocol) {
                            pingDevice();
                        }
                    }
                });
    }

    /**
     * The SD poll starts first. If a timer or countdown already runs nothing else happens;
     * otherwise the config type chooses the display, which starts after the config's initial
     * delay. workModeConfig must already be loaded.
     */
    public void startWorkModeTimers() {
        startSdCardPolling(workMode);
        if (isBusy()) {
            return;
        }
        int initDelayTime = workModeConfig.getInitDelayTime();
        WorkModeConfig config = workModeConfig;
        if (config instanceof CountDownConfig) {
            int duration = ((CountDownConfig) config).getDuration();
            // A countdown config of duration 3 shows 3, 2, 1 and then completes.
            startCountdownFromZero(duration, duration, initDelayTime, ((CountDownConfig) config).getShowText());
        } else if (config instanceof IntervalConfig) {
            int period = ((IntervalConfig) config).getPeriod();
            int duration = ((IntervalConfig) config).getDuration();
            boolean showText = ((IntervalConfig) config).getShowText();
            // Interval configs emit duration ticks folded by period. The number shows only when
            // the period is at least 2 s, the protocol is not Ek7000V3 and the config asks for it.
            startCountdownFromZero(duration, period, initDelayTime, period >= 2 && !(protocol instanceof Ek7000V3Protocol) && showText);
        } else if (config instanceof TimerVideoConfig) {
            int duration = ((TimerVideoConfig) config).getDuration();
            // A timed video counts from 1 to duration and then completes, which cancels the timer.
            startTimer(0, duration, duration, initDelayTime);
        } else if (workMode.isVideo()) {
            startRecordTimer(initDelayTime);
        } else {
            LogUtil.logVerbose(workMode.getDisplayName() + " 执行一个 看不见的2s 倒计时 防止连点");
            startCountdownFromZero(2, 2, initDelayTime, false);
        }
        LogUtil.logVerboseWithTag("DevicePreviewActivity", "工作模式启动成功: ");
        updateUi();
    }

    /**
     * Ignored while finishing. Message 1 toasts that no stream is available and finishes, and
     * message 2 pulls the stream again.
     */
    public final void handleDelayedMessage(Message message) {
        if (isFinishing()) {
            return;
        }
        if (message.what == 1) {
            showToast(getString(R.string.keychain_not_steam_message));
            finish();
        } else if (message.what == 2) {
            LogUtil.logVerboseWithTag("DevicePreviewActivity", "5 分钟 重新拉流");
            startLiveStream();
        }
    }

    /**
     * Gives the same visibility result as resetToWorkModePicker.
     */
    public final void hideSettingPanels() {
        workModePicker.setVisibility(View.VISIBLE);
        settingList.setVisibility(View.INVISIBLE);
        paramList.setVisibility(View.INVISIBLE);
        workModeSettingBtn.setSelected(false);
        commSettingBtn.setSelected(false);
    }

    public final void cancelTimer() {
        Disposable disposable = timerDisposable;
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }
    }

    /**
     * Chooses the starting mode. A current workMode, such as one restored from saved state, wins
     * over the device's mode, and with neither NORMAL_VIDEO is used. Then it builds both pickers,
     * syncs time, subscribes to events, refreshes the readouts and finally pulls the stream.
     */
    public final void selectWorkMode(WorkMode defaultWorkMode) {
        if (workMode != null) {
            defaultWorkMode = workMode;
        } else {
            if (defaultWorkMode != null)
                workMode = defaultWorkMode;
            else {
                defaultWorkMode = WorkMode.NORMAL_VIDEO;
                workMode = defaultWorkMode;
            }
        }
        LogUtil.logDebug("获取工作模式" + workMode.getDisplayName());
        buildWorkModePicker(defaultWorkMode);

        setupVideoOrPhotoPicker(defaultWorkMode);

        syncTime();

        subscribeDeviceEvents(defaultWorkMode);
        // HytHisi and GK devices receive a stop request for the chosen mode on entry, and the
        // result is ignored.
        if (protocol instanceof HytHisiProtocol || protocol instanceof GkHisiProtocol) {
            ((Observable<Object>) protocol.stopWorkMode(defaultWorkMode)).compose(RxUtils.composeIoScheduler())
                    .as(RxUtils.autoDispose(this))
                    .subscribe(aBoolean -> {
                    }, Throwable::printStackTrace);
        }
        // 只有 icatch 需要设置工作模式
        if (protocol instanceof IcatchProtocol) {
            ((IcatchProtocol) protocol).workMode = workMode;
            // 判断当前是否在工作中
            WorkMode finalDefaultWorkMode = defaultWorkMode;
            ((Observable<WorkModeStatus>) ((IcatchProtocol) protocol).queryWorkModeStatus())
                    .compose(RxUtils.composeIoScheduler())
                    .as(RxUtils.autoDispose(this))
                    .subscribe((new Consumer<WorkModeStatus>() {
                        // When an Icatch device reports it is already working, the timer or
                        // countdown resumes from the reported time.
                        @Override
                        public void accept(WorkModeStatus status) {
                            if (status.isWorking()) {
                                startTimerForMode(finalDefaultWorkMode, status.getTime());
                            }
                        }
                    }), (new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }));
        }

        refreshBattery();

        refreshSdCardStatus(defaultWorkMode, true);
        updateBatteryAndSdVisibility();
        startLiveStream();
    }

    /**
     * Both reply paths clear needRestartStream and run onWorkModeStopped, so the local UI stops
     * even when the device refuses.
     */
    public final void stopWorkMode() {
        ((Observable<Boolean>) protocol.stopWorkMode(workMode)).compose(RxUtils.composeIoScheduler())
                .as(RxUtils.autoDispose(this))
                .subscribe(new HttpObserver<Boolean>(this) {
                    @Override
                    public void onErrorMsg(int code, String msg) {
                        needRestartStream = false;
                        showToast(getString(R.string.preview_set_fail));
                        onWorkModeStopped();
                        LogUtil.logVerboseWithTag("DevicePreviewActivity", "工作模式停止失败: ");
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        needRestartStream = false;
                        onWorkModeStopped();
                    }
                });
    }

    /**
     * Creates the protocol inside Observable.create, then fetches the device's mode with a 30 s
     * timeout. A reply leads to selectWorkMode; an error or timeout toasts the message and
     * finishes.
     */
    public final void connectDevice() {
        Observable.<IDeviceProtocol>create(emitter -> initProtocol(emitter))
                .compose(RxUtils.composeIoScheduler())
                .as(RxUtils.autoDispose(this))
                .subscribe(new Consumer<IDeviceProtocol>() {
                    @Override
                    public void accept(IDeviceProtocol deviceProtocol) {
                        Observable<WorkMode> observable = protocol.getDeviceInfo().subscribeOn(Schedulers.io());
                        TimeUnit unit = TimeUnit.SECONDS;
                        observable.timeout(30, unit)
                                .observeOn(AndroidSchedulers.mainThread())
                                .as(RxUtils.autoDispose(DevicePreviewActivity.this))
                                .subscribe(new HttpObserver<WorkMode>(DevicePreviewActivity.this) {
                                    @Override
                                    public void onNext(WorkMode mode) {
                                        selectWorkMode(mode);
                                    }

                                    @Override
                                    public void onErrorMsg(int code, String msg) {
                                        ToastUtil.showToast(asContext().getApplicationContext(), msg);
                                        finish();
                                    }
                                });
                        // The common-settings button is enabled from the device feature flags.
                        commSettingBtn.setEnabled(protocol.getDeviceFeature().isSpecialSettingEnable());
                        ((Observable<Boolean>) protocol.getDeviceStatus())
                                .compose(RxUtils.composeIoScheduler())
                                .as(RxUtils.autoDispose(DevicePreviewActivity.this))
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean enabled) {
                                        specialSettingEnabled = enabled;
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                });
                        // 这两种设备需要轮询电量
                        Observable.timer(1, unit)
                                .as(RxUtils.autoDispose(DevicePreviewActivity.this))
                                .subscribe(value -> {
                                    // After 1 s the battery poll starts on the UI thread, but only
                                    // for 8816 and GO9.
                                    if (protocol instanceof Ek7000Mstart8816Protocol || protocol instanceof GO9MstarProtocol) {
                                        runOnUiThread(() -> startBatteryMonitor());
                                    }
                                }, Throwable::printStackTrace);
                        ((Observable<Setting>) protocol.getExtraInfo())
                                .compose(RxUtils.composeIoScheduler())
                                .as(RxUtils.autoDispose(DevicePreviewActivity.this))
                                .subscribe(new Consumer<Setting>() {
                                    @Override
                                    public void accept(Setting setting) {
                                        try {
                                            // Reports the setting's display name as the
                                            // resolution, together with model, SSID and app
                                            // version; failures are printed.
                                            String displayName = setting.getParams().getDisplayName();
                                            HashMap map = new HashMap<>();
                                            map.put(UMengUtils.resolutionKey, displayName);
                                            map.put(UMengUtils.cameraModelKey, deviceModel + "/" + wifiSsid);
                                            map.put(UMengUtils.systemVersionKey, AppUtil.getAppVersion(asContext()));
                                            UMengUtils.sendEvent(asContext(), UMengUtils.shootingParametersEvent, map);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * Leaves at once when the current SSID does not match the model's Wi-Fi pattern. Otherwise it
     * registers network monitoring, starts connectDevice and loads both sounds, and it reports the
     * connection when the SSID maps to a known product.
     */
    @Override
    public void initData() {
        wifiSsid = WifiUtils.getSsid(this);
        if (!wifiSsid.matches(CommonConstant.findPlatformByModel(deviceModel).getWifiRegex().getPattern())) {
            LogUtil.logErrorWithTag("DevicePreviewActivity", wifiSsid + " 不是该设备" + deviceModel + " 的wifi");
            finish();
            return;
        }
        DeviceProtocolProvider.getInstance().createProtocol(deviceModel).isConnected(this);
        DeviceNetworkMoniter.INSTANCE.register(this);
        // The camera's network, whose loss closes the camera's screens.
        DeviceNetworkMoniter.INSTANCE.setCurrentDeviceNetwork(wifiSsid);
        connectDevice();
        recordSound = MediaPlayer.create(this, R.raw.record);
        captureSound = MediaPlayer.create(this, R.raw.capture);
        DeviceSpu spu = CommonConstant.findSpuByWifiName(wifiSsid);
        if (spu != null) {
            skuName = spu.getSkuName();
            UMengUtils.reportEvent(this, UMengUtils.cameraConnectEvent, UMengUtils.cameraModelKey, spu.getSkuName() + "/" + wifiSsid);
        }
    }

    /**
     * Empties both lists first so old rows do not show under the new panel, then loads settings
     * through protocol.setWorkModeValue with 301 for the work-mode button or 302 for the common
     * button.
     */
    public final void loadSettingList(boolean isWorkMode) {
        paramAdapter.setNewData(new ArrayList<>());
        settingAdapter.setNewData(new ArrayList<>());
        ((Observable<List<Setting>>) (isWorkMode ? protocol.setWorkModeValue(workMode, 301) : protocol.setWorkModeValue(workMode, 302)))
                .compose(RxUtils.composeIoScheduler())
                .as(RxUtils.autoDispose(this))
                .subscribe(new HttpObserver<List<Setting>>(this) {
                    @Override
                    public void onErrorMsg(int code, String msg) {
                        showToast(msg);
                    }

                    @Override
                    public void onNext(@NonNull List<Setting> pickerItems) {
                        settingAdapter.setNewData(pickerItems);
                    }
                });

    }

    /**
     * The listener is removed while data and position are set, so the programmatic selection does
     * not trigger applyWorkMode. indexOf yields -1 when the mode is not in the list.
     */
    public final void setupWorkModePicker(List<BitmapScrollPicker.Item> data, WorkMode setting) {
        workModePicker.setData(data);
        workModePicker.setOnSelectedListener(null);
        if (setting == WorkMode.TIME_LAPSE_VIDEO || setting == WorkMode.TIME_LAPSE_PHOTO) {
            int pos = workModeList.indexOf(setting);
            workModePicker.setSelectedPosition(pos);
        } else {
            int pos = workModeList.indexOf(setting);
            workModePicker.setSelectedPosition(pos);
        }
        workModePicker.setOnSelectedListener(new ScrollPickerView.OnSelectedListener() {
            @Override
            public void onSelected(ScrollPickerView scrollPickerView, int position) {
                // Re-selecting the last handled position does nothing. A different mode is
                // applied, and the position is stored either way.
                LogUtil.logVerbose("上个选择的坐标: " + workModePickerIndex + " 当前选择的坐标: " + position);
                if (workModePickerIndex != -1 && workModePickerIndex == position) {
                    return;
                }
                WorkMode mode = (WorkMode) workModeList.get(position);
                if (mode != workMode) {
                    applyWorkMode(mode);
                }
                workModePickerIndex = position;

            }
        });
    }

    /**
     * isBusy is read before the timer and countdown are cancelled, so it tells whether something
     * was running. A sound may play in that case or for the listed protocols, while NovatekB7Le in
     * video plays only when busy. Afterwards the timer and countdown stop, the UI and rotation
     * refresh, and Amba pulls the stream again.
     */
    public final void onWorkModeStopped() {
        if (photoTimerDisposable != null && !photoTimerDisposable.isDisposed()) {
            photoTimerDisposable.dispose();
        }
        LogUtil.logVerboseWithTag("DevicePreviewActivity", "工作模式停止成功: ");
        lastStopTime = System.currentTimeMillis();
        if(isBusy() || protocol instanceof EkIcatchProtocol
                || protocol instanceof SNH8Protocal
                || protocol instanceof V50XV35Protocal
                || protocol instanceof B6PlubsV39Protocal
                || protocol instanceof V50ProV39AXIcatchProtocal
                || protocol instanceof SNX91Protocol
                ||  protocol instanceof NovatekB7LeProtocol
                || protocol instanceof Keychain2Protocol){
            if (protocol instanceof NovatekB7LeProtocol){
                if (workMode.isVideo()){
                    if (isBusy()){
                        playSoundIfNeeded();
                    }
                }else {

                    playSoundIfNeeded();
                }
            }else{
                playSoundIfNeeded();
            }
        }
        cancelTimer();
        stopCountdown();
        updateUi();
        // 重置旋转角度
        refreshPreviewRotation();
        if (protocol instanceof AmbaProtocol) {
            startLiveStream();
        }
    }

    /**
     * Index 0 switches to NORMAL_PHOTO and 1 to NORMAL_VIDEO: the picker is rebuilt for that
     * category and the mode applied. workModePickerIndex is reset so the next work-mode pick is
     * acted on.
     */
    public final void setupVideoOrPhotoPicker(WorkMode workMode) {
        videoOrPhotoPicker.setOnSelectedListener(null);
        videoOrPhotoPicker.setData(new ArrayList<CharSequence>(videoPhotoNames));
        videoOrPhotoIndex = workMode.isVideo() ? 1 : 0;
        videoOrPhotoPicker.setSelectedPosition(videoOrPhotoIndex);
        videoOrPhotoPicker.setOnSelectedListener(new ScrollPickerView.OnSelectedListener() {
            @Override
            public void onSelected(ScrollPickerView scrollPickerView, int i) {
                if (videoOrPhotoIndex == i) {
                    return;
                }
                WorkMode mode;
                if (i == 0) {
                    mode = WorkMode.NORMAL_PHOTO;
                } else {
                    mode = WorkMode.NORMAL_VIDEO;
                }
                buildWorkModePicker(mode);
                applyWorkMode(mode);
                videoOrPhotoIndex = i;
                workModePickerIndex = -1;
            }
        });
    }

    /**
     * Sends the same getThumbnail request as pingDevice and logs the local time on a reply.
     */
    public final void syncTime() {
        ((Observable<Boolean>) protocol.getThumbnail()).compose(RxUtils.composeIoScheduler())
                .as(RxUtils.autoDispose(this))
                .subscribe(new HttpObserver<Boolean>() {
                    @Override
                    public void onErrorMsg(int code, String msg) {
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        LogUtil.logVerbose("\n" + "时间同步" + DateTimeUtils.formatTimestamp(System.currentTimeMillis()));
                    }
                });
    }

    /**
     * Derives each control's state from workMode, workModeConfig and isBusy. It does nothing until
     * workModeTypeText, workMode and workModeConfig are all set.
     */
    public final void updateUi() {
        if (workModeTypeText != null) {

            if (workMode != null) {

                if (workModeConfig != null) {
                    String aa = String.valueOf(workMode);

                    String bb = "isWorking(): " + isBusy();
                    LogUtil.logDebugWithTag("DevicePreviewActivity", "updateUi WorkMode: " + aa + "   Setting:" + bb);
                    // Without preview, a mask showing the mode name replaces the preview
                    // container.
                    previewMask.setVisibility(workModeConfig.getShowPreview() ? View.INVISIBLE : View.VISIBLE);
                    previewContainer.setVisibility(workModeConfig.getShowPreview() ? View.VISIBLE : View.INVISIBLE);
                    if (!workModeConfig.getShowPreview()) {
                        previewMaskText.setText(workMode.getDisplayName());
                    }
                    workModeTypeText.setText(workMode.isVideo() ? R.string.preview_rec_default : R.string.preview_photo_default);
                    workModeTypeText.setVisibility(isBusy() ? View.VISIBLE : View.INVISIBLE);

                    btnSetting.setVisibility(isBusy() ? View.INVISIBLE : View.VISIBLE);
                    btnAlbum.setVisibility(isBusy() ? View.INVISIBLE : View.VISIBLE);
                    commSettingBtn.setVisibility(isBusy() ? View.INVISIBLE : protocol.getDeviceFeature().isSpecialSettingEnable() ? View.VISIBLE : View.INVISIBLE);
                    // On B8Lite the common-settings button follows only the mode and is hidden in
                    // fast video, overriding the busy rule above.
                    if (protocol instanceof B8LiteProtocol) {
                        commSettingBtn.setVisibility(workMode == WorkMode.FAST_VIDEO ? View.INVISIBLE : View.VISIBLE);
                    }

                    workModeSettingBtn.setVisibility(isBusy() ? View.INVISIBLE : View.VISIBLE);

                    videoOrPhotoPicker.setVisibility(isBusy() ? View.INVISIBLE : View.VISIBLE);
                    // The picker and both lists swap on whether a panel button is selected, and
                    // all three hide while busy.
                    workModePicker.setVisibility(!isBusy() && !workModeSettingBtn.isSelected() && !commSettingBtn.isSelected() ? View.VISIBLE : View.INVISIBLE);
                    settingList.setVisibility(!isBusy() && (workModeSettingBtn.isSelected() || commSettingBtn.isSelected()) ? View.VISIBLE : View.INVISIBLE);
                    paramList.setVisibility(!isBusy() && (workModeSettingBtn.isSelected() || commSettingBtn.isSelected()) ? View.VISIBLE : View.INVISIBLE);
                    timerBar.setVisibility(isTimerRunning() ? View.VISIBLE : View.GONE);
                    btnBack.setVisibility(isBusy() ? View.INVISIBLE : View.VISIBLE);
                    // For these protocols the countdown visibility is set 500 ms later through
                    // updateCountdownVisibility.
                    if (protocol instanceof AmbaProtocol || protocol instanceof Ek7000ProMstartProtocol || protocol instanceof HytHisi2Protocol || protocol instanceof NovatekB7LeProtocol) {
                        if (countdownText != null) {
                            countdownText.postDelayed(() -> {
                                updateCountdownVisibility();
                            }, 500);
                        }
                    } else {
                        countdownText.setVisibility(isCountdownRunning() && workMode != WorkMode.BURST_PHOTO ? View.VISIBLE : View.INVISIBLE);
                    }

                    // While a countdown runs, normal, burst and light-painting photo disable
                    // start. Delay and long-exposure photo disable it on Icatch and show stop
                    // elsewhere, and other modes show stop. A running timer always shows stop, and
                    // the idle state shows the record or shutter icon.
                    if (isCountdownRunning()) {
                        switch (workMode) {
                            case NORMAL_PHOTO:
                            case BURST_PHOTO:
                            case LIGHT_PAINTING_PHOTO: {
                                btnStart.setEnabled(false);
                                break;
                            }
                            case DELAY_PHOTO:
                            case LONG_EXPOSURE_PHOTO: {
                                if (this.protocol instanceof IcatchProtocol) {
                                    btnStart.setEnabled(false);
                                } else {
                                    btnStart.setEnabled(true);
                                    btnStart.setImageResource(workMode.isVideo() ? R.drawable.device_preview_ic_stop_record : R.drawable.device_preview_stop_photo);
                                }
                                break;
                            }
                            default: {
                                btnStart.setEnabled(true);
                                btnStart.setImageResource(workMode.isVideo() ? R.drawable.device_preview_ic_stop_record : R.drawable.device_preview_stop_photo);
                                break;
                            }
                        }
                    } else if (isTimerRunning()) {
                        btnStart.setEnabled(true);
                        btnStart.setImageResource(workMode.isVideo() ? R.drawable.device_preview_ic_stop_record : R.drawable.device_preview_stop_photo);
                    } else {
                        btnStart.setEnabled(true);
                        btnStart.setImageResource(workMode.isVideo() ? R.drawable.device_preview_start_record : R.drawable.device_preview_take_photo);
                    }
                }
            }
        }
    }
}
