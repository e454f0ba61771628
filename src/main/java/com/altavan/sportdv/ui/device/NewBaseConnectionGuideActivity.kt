/*
 * Guides the phone onto a device's Wi-Fi network and then opens a protocol connection to the
 * device whose model is derived from the SSID. setListeners starts the flow: it builds the SSID
 * popup, installs the network callback, checks location access and registers a scan-results
 * receiver. If the phone is already on a matching SSID, a delayed handler message starts
 * connectDevice. Otherwise a scan, a network request or the guide dialog leads to joining the
 * network, and the callback's onAvailable schedules the same message. A successful connect checks
 * firmware, records the device and finishes, launching DevicePreviewActivity through a LiveData.
 * The flags networkHandled, retryPending and scanResultsReady are shared between these paths to
 * stop repeated handling.
 */
package com.altavan.sportdv.ui.device

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.view.View
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.CompoundButton

import androidx.appcompat.widget.ListPopupWindow
import androidx.lifecycle.MutableLiveData

import com.altavan.analytics.AnalyticsHelper
import com.altavan.commlib.AppUtil
import com.altavan.commlib.LogUtil
import com.altavan.commlib.keeper.AppConfigKeeper
import com.altavan.commlib.utils.RxBus
import com.altavan.commlib.utils.ToastUtil
import com.altavan.community.ui.BaseImmersiveActivity
import com.altavan.sportdv.R
import com.altavan.sportdv.SportApplication
import com.altavan.sportdv.bean.device.DeviceSpu
import com.altavan.sportdv.bean.device.SSIDInfo
import com.altavan.sportdv.constant.CommonConstant
import com.altavan.sportdv.event.ConnectNewDeviceEvent
import com.altavan.sportdv.listener.DeviceNetworkMoniter
import com.altavan.sportdv.net.protocol.DeviceProtocolProvider
import com.altavan.sportdv.rxjava.HttpObserver
import com.altavan.sportdv.rxjava.RxUtils
import com.altavan.sportdv.utils.WifiUtils
import com.altavan.sportdv.widgets.DialogConnectWifiGuideNew
import com.altavan.sportdv.widgets.DialogRequestPermissionsTips
import com.altavan.sportdv.widgets.DialogUpdateFirmwareTips
import com.altavan.sportdv.ui.ota.UpdateFirmwareActivity

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlin.LazyThreadSafetyMode

/**
 * 连接设备页面
 */
abstract class NewBaseConnectionGuideActivity : BaseImmersiveActivity() {
    /**
     * String form of the last network that onAvailable acted on; a further onAvailable for the
     * same network compares equal and is skipped.
     */
    private var networkKey: String = ""

    /**
     * Read lazily from the launching intent under INTENT_KEY_DEVICE; the cast throws if the extra
     * is missing or is another type, so the activity must be started with a DeviceSpu. Its
     * spuWifiRegex decides everywhere below which SSIDs count as the device's network.
     */
    val deviceSpu: DeviceSpu by lazy { intent.getSerializableExtra(INTENT_KEY_DEVICE) as DeviceSpu }


    /**
     * May return null; onAvailable force-unwraps the result.
     */
    fun getCurrentSsid(): String? {
        return WifiUtils.getSsid(asContext())
    }

    /**
     * Only a transition to checked logs the analytics event; unchecking logs nothing, and a layout
     * without sure_check gets no listener at all.
     */
    override fun initView() {
        findViewById<CheckBox?>(R.id.sure_check)?.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            if (isChecked) {
                AnalyticsHelper.logEvent("勾选操作事项")
            }
        }
    }

    /**
     * 弹出列表的锚点View
     */
    abstract fun getAnchorView(): View

    /**
     * Obtained from the application object rather than the activity, and initialised without
     * locking.
     */
    val connectivityManager: ConnectivityManager by lazy(LazyThreadSafetyMode.NONE) {
        SportApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    /**
     * Built in setListeners; shown only when a scan finds two or more matching SSIDs, and its item
     * click joins the chosen SSID.
     */
    private lateinit var mListPopupWindow: ListPopupWindow //选择设备的PopupWindow


    /**
     * Set on the first -100 connect error so that only one delayed retry (what == 2) is queued;
     * once it is set, later -100 errors go straight to the log call.
     */
    private var retryPending = false; //是否在等待重连
    /**
     * Message what == 1 carries an SSID in obj, which is passed through getModelFromWifiName
     * before connecting; what == 2 carries the model itself. onDestroy removes pending messages
     * of both kinds.
     */
    private val mainHandler: Handler =
        object : Handler(Looper.getMainLooper()) {
            // Runs on the main looper, so connectDevice always starts on the main thread whatever
            // thread sent the message.
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // A delayed message that arrives after finish() is dropped instead of starting a
                // connection.
                if (!this@NewBaseConnectionGuideActivity.isFinishing) {
                    // The sender stored an SSID, so it is mapped to a model first, e.g. the SSID
                    // kept in connectedSsid by onAvailable.
                    if (msg.what == 1) {
                        // Hides the loading indicator shown by whoever queued the message.
                        this@NewBaseConnectionGuideActivity.hideLoading()
                        this@NewBaseConnectionGuideActivity.connectDevice(
                            CommonConstant.getModelFromWifiName(
                                msg.obj as String
                            )
                        )
                    } else if (msg.what == 2) {
                        // Retry path from onErrorMsg: the model string is used as is, with no SSID
                        // mapping.
                        this@NewBaseConnectionGuideActivity.hideLoading()
                        this@NewBaseConnectionGuideActivity.connectDevice(msg.obj as String)
                    }
                }
            }
        }

    /**
     * One dialog instance shared by showWifiGuideDialog, the success path of connectDevice and
     * onDestroy.
     */
    val wifiGuideDialog: DialogConnectWifiGuideNew by lazy { DialogConnectWifiGuideNew() }
    /**
     * Taken from the application context.
     */
    val wifiManager: WifiManager by lazy { applicationContext.getSystemService(WIFI_SERVICE) as WifiManager }
    //是否正在处理网络连接
    private var networkHandled = false

    //扫描到的wifi信息
    private var ssidinfoList: List<SSIDInfo>? = null

    //当前连接的ssid
    private var connectedSsid: String = ""

    //扫描结果ssid适配器
    private lateinit var arrayAdapter: ArrayAdapter<String>

    //是否已处理扫描结果
    private var scanResultsReady: Boolean = true
    /**
     * Starts as a plain callback so that register and unregister calls always have an object;
     * setListeners replaces it with the one from createNetworkCallback. The same instance is
     * passed to requestNetwork, registerNetworkCallback and unregisterNetworkCallback.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback = ConnectivityManager.NetworkCallback()
    /**
     * Besides returning the new callback, it also stores it in networkCallback.
     */
    open fun createNetworkCallback(): ConnectivityManager.NetworkCallback {
        networkCallback = object : ConnectivityManager.NetworkCallback() {
            // Invoked on a connectivity thread, so UI work below is posted with runOnUiThread.
            // Acts only when the SSID matches the device regex, the network differs from
            // networkKey and no other network is being handled.
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                var ssid = getCurrentSsid()
                LogUtil.logVerboseWithTag(
                    this@NewBaseConnectionGuideActivity.tag,
                    "onAvailable: $network ssid ${ssid}"
                )

                // Requires a non-null SSID here because of the !! operator.
                if (deviceSpu.spuWifiRegex.matches(ssid!!)) {
                    val newKey = network.toString()
                    // networkHandled stays true until a non -100 connect error clears it, so while
                    // one device network is being handled a second available network is ignored.
                    if (newKey != networkKey && !networkHandled) {
                        networkHandled = true
                        networkKey = newKey
                        connectedSsid = ssid
                        // From Q on, process sockets are bound to this network so device traffic
                        // goes over it rather than the system default network.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            connectivityManager.bindProcessToNetwork(network)
                        }

                        // The connection starts 2000 ms later through the what == 1 message, which
                        // maps connectedSsid to a model on the main thread.
                        mainHandler.sendMessageDelayed(
                            Message.obtain().apply {
                                what = 1
                                obj = connectedSsid
                            }, 2000
                        )

                        runOnUiThread {
                            showLoading()
                            DeviceNetworkMoniter.bindToWlanNetwork()
                        }
                    }
                }
            }

            // Only defers to the default behaviour.
            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities
            ) {
                super.onCapabilitiesChanged(network, networkCapabilities)
            }

            // Only logs the network and the SSID seen at that moment.
            override fun onLinkPropertiesChanged(
                network: Network,
                linkProperties: LinkProperties
            ) {
                super.onLinkPropertiesChanged(network, linkProperties)
                val ssid = getCurrentSsid()
                LogUtil.logVerboseWithTag(
                    this@NewBaseConnectionGuideActivity.tag,
                    "onLinkPropertiesChanged: $network ssid $ssid"
                )
            }

            // Clears the process network binding (bindProcessToNetwork from M on,
            // setProcessDefaultNetwork before) and unregisters this callback, so no further events
            // arrive until it is registered or requested again.
            override fun onLost(network: Network) {
                super.onLost(network)
                val ssid = getCurrentSsid()
                LogUtil.logVerboseWithTag(
                    this@NewBaseConnectionGuideActivity.tag,
                    "onLost: $network ssid $ssid"
                )
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    connectivityManager.bindProcessToNetwork(null)
                } else {
                    ConnectivityManager.setProcessDefaultNetwork(null)
                }
                connectivityManager.unregisterNetworkCallback(this)
            }

            // Reached when a network request made with a timeout ends without a match, such as the
            // 15000 ms request in checkWifiSsidPermission.
            override fun onUnavailable() {
                super.onUnavailable()
                LogUtil.logVerboseWithTag(
                    this@NewBaseConnectionGuideActivity.tag,
                    "onUnavailable:  ssid ${getCurrentSsid()}"
                )
                // The callback is dropped and the guide shown only when Android reports its
                // placeholder for an unreadable SSID; other SSIDs only log.
                if ("<unknown ssid>" == getCurrentSsid()) {
                    connectivityManager.unregisterNetworkCallback(this)
                    runOnUiThread { showWifiGuideDialog() }
                }
            }

        }

        return networkCallback
    }


    /**
     * Handles only scan-results broadcasts, and only while scanResultsReady is false, which
     * checkWifiSsidPermission sets before startScan. Setting it back to true makes the first
     * broadcast after that scan the only one processed.
     */
    private val wifiReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            intent.action
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION == intent.action && !scanResultsReady && !this@NewBaseConnectionGuideActivity.isFinishing) {
                scanResultsReady = true
                hideLoading()
                requestLocationAndScan()
            }
        }
    }

    /**
     * 连接设备
     */
    fun connectDevice(deviceModel: String) {
        // Creates the protocol for the model, runs connectDevice on the io scheduler with a 30
        // second timeout, delivers results on the main thread and disposes with the activity
        // lifecycle.
        LogUtil.logVerbose(deviceModel + " Protocol#connectionDevice ")
        (DeviceProtocolProvider.getInstance().createProtocol(deviceModel)
            .connectDevice() as Observable<Boolean>)
            .subscribeOn(Schedulers.io())
            .timeout(30, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(RxUtils.autoDispose(this))
            .subscribe(object : HttpObserver<Boolean>(this) {
                // The emitted Boolean is passed on without being checked, so any emission counts
                // as a successful connection.
                override fun onNext(aBoolean: Boolean) {
                    onSuccess(aBoolean)
                }

                fun onSuccess(aBoolean: Boolean) {
                    AnalyticsHelper.reportEvent("连接成功", "类型", deviceModel)
                    // Dismisses only when the dialog is attached and visible, so a dialog that was
                    // never shown is left untouched.
                    if (wifiGuideDialog != null && wifiGuideDialog!!.isAdded && wifiGuideDialog!!.isVisible) {
                        wifiGuideDialog!!.dismiss()
                    }
                    // Finishing the activity is left to checkFirmwareUpgrade, which decides
                    // between the update dialog and finishWithDevice.
                    checkFirmwareUpgrade(deviceModel)
                    LogUtil.logWarningWithTag(
                        this@NewBaseConnectionGuideActivity.tag,
                        "connectDevice 成功 === $deviceModel"
                    )
                }

                // Code -100 queues one retry with the same model after 3000 ms. Any other code
                // clears networkHandled so a later onAvailable can try again, and shows
                // connect_fail followed by the code, e.g. "…:7" for code 7. The log call at the
                // end runs for both branches, but not for the early return when a retry is already
                // pending.
                override fun onErrorMsg(errorCode: Int, msg: String) {
                    if (-100 == errorCode) {
                        if (retryPending) {
                            return
                        } else {
                            retryPending = true
                            showLoading()
                            val message = mainHandler.obtainMessage()
                            message.what = 2
                            message.obj = deviceModel
                            mainHandler.sendMessageDelayed(message, 3000)
                        }
                    } else {
                        networkHandled = false
                        LogUtil.logVerbose("$deviceModel 连接失败 $msg")
                        AnalyticsHelper.reportEvent("连接失败", "失败原因", msg)
                        showToast(getString(R.string.connect_fail) + ":" + errorCode)
                    }
                    LogUtil.logWarningWithTag(
                        this@NewBaseConnectionGuideActivity.tag, "connectDevice 失败 === " + msg
                                + "\n                            连接型号 " + deviceModel
                                + "\n                             链接ssid"
                                + WifiUtils.getSsid(this@NewBaseConnectionGuideActivity)
                    )
                }
            })
    }

    /**
     * 提示连接设备wifi
     */
    fun showWifiGuideDialog() {
        // The listener is replaced on every call. onWifiMatched connects at once without the
        // handler delay, and the dialog receives the device's Wi-Fi name, password and the regex
        // pattern as text.
        wifiGuideDialog!!.setConnectionListener(object :
            DialogConnectWifiGuideNew.OnConnectionListener {
            override fun onCloseClick() {
            }

            override fun onWifiMatched(ssid: String) {
                val c = CommonConstant.getModelFromWifiName(ssid)
                DeviceNetworkMoniter.bindToWlanNetwork()
                connectDevice(c)
                LogUtil.logVerboseWithTag(
                    this@NewBaseConnectionGuideActivity.tag,
                    "连接设备的onAvailable: " + ssid + "连接型号 " + c
                )
            }

            override fun onConnectionError(errorCode: Int) {
            }
        }).showWifiGuide(
            supportFragmentManager, deviceSpu.wifiName,
            deviceSpu.wifiPassword, deviceSpu.spuWifiRegex.pattern
        )
    }

    /**
     * 连接指定ssid的wifi
     */
    fun connectToWifi(ssid: String) {
        // From Q on, WifiUtils makes a network request with the shared callback and the value
        // 20000. Before Q, WifiManager is asked to join, and the callback is unregistered and
        // registered again for every network. Unregistering first prevents registering the same
        // callback twice, and the catch absorbs the exception thrown when it was not registered.
        val pass = deviceSpu.wifiPassword
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WifiUtils.requestWifiNetwork(connectivityManager, ssid, pass, networkCallback, 20000)
        } else {
            showLoading()
            WifiUtils.connectOrAddNetwork(wifiManager, ssid, pass)
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback)
            } catch (e: Exception) {
            }
            connectivityManager.registerNetworkCallback(NetworkRequest.Builder().build(), networkCallback)
        }
    }

    fun checkLocationPermission(isInit: Boolean) {
        // Location services must be on for the SSID checks; otherwise a dialog offers the location
        // settings screen, opened with request code 887.
        if (WifiUtils.isLocationEnabled(asContext())) {
            checkWifiSsidPermission(deviceSpu, isInit)
        } else {
            DialogRequestPermissionsTips()
                .setClickListener(object : DialogRequestPermissionsTips.OnClickListener {
                    override fun onCancel() {
                    }

                    override fun onConfirm() {
                        startActivityForResult(
                            Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                            887
                        )
                    }
                })
                .show(supportFragmentManager, "request_permissions")
        }
    }

    /**
     * Once both location permissions are granted, three cases follow. If the current SSID matches,
     * the connection starts 1000 ms later. If it does not match on the initial call, only LG
     * devices on O or later request a Wi-Fi network for 15000 ms. A non-matching SSID on a later
     * call starts a scan that wifiReceiver picks up.
     */
    fun checkWifiSsidPermission(deviceSpu: DeviceSpu, isInit: Boolean) {
        (requestPermission(
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
        ) as Observable<Boolean>).`as`(RxUtils.autoDispose(this))
            .subscribe(
                { aBoolean ->
                    if (aBoolean) { //如果当前wifi是目标的wifi，不需要再去连接

                        // trim is applied only for the regex test; the untrimmed SSID is what goes
                        // into the message.
                        var currentConnectionSsid = WifiUtils.getCurrentSsid(asContext())
                        LogUtil.logVerbose("checkWifiSSID  getConnectionWifiName ssid $currentConnectionSsid")
                        if (!deviceSpu.spuWifiRegex.matches(currentConnectionSsid.trim())) {
                            if (isInit) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && "lge" == Build.BRAND) {
                                    connectivityManager.requestNetwork(
                                        NetworkRequest.Builder()
                                            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                                            .build(),
                                        networkCallback,
                                        15000
                                    )
                                }
                            } else {
                                // Arms wifiReceiver for exactly one scan-results broadcast.
                                scanResultsReady = false
                                showLoading()
                                wifiManager.startScan()
                            }
                        } else {
                            val deviceModel = CommonConstant.getModelFromWifiName(
                                currentConnectionSsid
                            )
                            LogUtil.logDebugWithTag(
                                this@NewBaseConnectionGuideActivity.tag,
                                "wifi已经连上 ${currentConnectionSsid}deviceModel $deviceModel"
                            )
                            DeviceNetworkMoniter.bindToWlanNetwork()
                            showLoading()
                            mainHandler.sendMessageDelayed(
                                Message.obtain().apply {
                                    what = 1
                                    obj = currentConnectionSsid
                                }, 1000
                            )
                        }
                    } else {
                        // When permission is refused, the tip's button opens this app's system
                        // settings page.
                        showLoginTipsWithListener(
                            R.string.request_location_permission_failed,
                            getString(R.string.get_grant_tips),
                            R.string.ok
                        ) { AppUtil.openAppDetailsSettings(this@NewBaseConnectionGuideActivity) }
                    }
                },
                {
                    // Errors from the permission request are only printed.
                    it.printStackTrace()
                }
            )
    }

    /**
     * 检查是否有升级
     */
    private fun checkFirmwareUpgrade(deviceModel: String) {
        (DeviceProtocolProvider.getInstance().createProtocol(deviceModel).getBatteryLevel() as Observable<Boolean>)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(RxUtils.autoDispose(this))
            .subscribe(
                { hasUpdate ->
                    if (hasUpdate) {
                        // When an update exists the device is saved now, because the dialog's
                        // confirm path opens UpdateFirmwareActivity without calling
                        // finishWithDevice.
                        saveConnectedDevice(deviceSpu)
                        showFirmwareUpdateDialog(deviceModel)
                    } else {
                        // No update, or a failed check below, finishes the flow directly.
                        finishWithDevice(deviceModel)
                    }
                },
                { throwable: Throwable? ->
                    LogUtil.logDebugWithTagAndException(
                        tag,
                        "检查升级失败",
                        throwable
                    )
                    finishWithDevice(deviceModel)
                }
            )
    }

    /**
     * 完成连接流程
     */
    fun finishWithDevice(deviceModel: String) {
        // Saves the device, posts the model so the LiveData observer launches
        // DevicePreviewActivity, then finishes. After an update dialog is cancelled,
        // saveConnectedDevice runs a second time; it removes the duplicate, so the device stays a
        // single entry at the front.
        saveConnectedDevice(deviceSpu)
        deviceModelLiveData.postValue(deviceModel)
        finish()
    }

    /**
     * show defaults to false, and every call here uses the default, so cancelling always ends in
     * finishWithDevice.
     */
    private fun showFirmwareUpdateDialog(deviceModel: String, show: Boolean = false) {
        DialogUpdateFirmwareTips().setClickListener(object : DialogUpdateFirmwareTips.OnClickListener {
            override fun onConfirm() {
                val currentSsid = WifiUtils.getCurrentSsid(this@NewBaseConnectionGuideActivity.asContext())
                UpdateFirmwareActivity.launch(this@NewBaseConnectionGuideActivity.asContext(), deviceModel, currentSsid)
            }

            override fun onCancel() {
                if (!show) {
                    finishWithDevice(deviceModel)
                }
            }
        }).showUpdateTips(supportFragmentManager, deviceModel, "")
    }

    /**
     * Keeps the scan results whose SSID matches the device regex, copying SSID and level into
     * SSIDInfo in scan order. No match shows a toast and the guide dialog, one match is joined
     * directly, and two or more open the popup. For example, three results with two matches list
     * both in the popup.
     */
    open fun requestLocationAndScan() {
        (requestPermission(
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
        ) as Observable<Boolean>)
            .`as`(RxUtils.autoDispose(this))
            .subscribe(
                { isGranted ->
                    if (isGranted) {
                        Observable.fromIterable(wifiManager.scanResults)
                            .filter { scanResult -> scanResult.SSID.matches(deviceSpu.spuWifiRegex) }
                            .map { scanResult ->
                                SSIDInfo().apply {
                                    ssid = scanResult.SSID
                                    rssi = scanResult.level
                                }
                            }
                            .toList()
                            .toObservable()
                            .compose(RxUtils.composeIoScheduler())
                            .`as`(RxUtils.autoDispose(this))
                            .subscribe(object : HttpObserver<List<SSIDInfo>>() {
                                override fun onNext(ssidInfos: List<SSIDInfo>) {
                                    ssidinfoList = ssidInfos

                                    val wifiNameList = mutableListOf<String>()
                                    for (ssidInfo in ssidInfos) {
                                        wifiNameList.add(ssidInfo.ssid)
                                    }

                                    LogUtil.logWarningWithTag(
                                        tag, "搜索到的wifi $wifiNameList"
                                    )

                                    // The adapter is emptied first so the popup lists only the
                                    // latest scan.
                                    arrayAdapter.clear()
                                    arrayAdapter.addAll(wifiNameList)
                                    if (wifiNameList.size > 0) {
                                        val ssidInfo = ssidInfos.get(0)
                                        if (ssidInfos.size == 1) {
                                            val ssid: String = ssidInfo.ssid
                                            connectToWifi(ssid)
                                        } else {
                                            mListPopupWindow.show()
                                        }
                                    } else {
                                        showToast("未找到相关设备")
                                        showWifiGuideDialog()
                                    }
                                }

                                override fun onErrorMsg(errorCode: Int, msg: String) {
                                    TODO("Not yet implemented")
                                }

                            })
                    } else {
                        // Same refusal handling as in checkWifiSsidPermission.
                        showLoginTipsWithListener(
                            R.string.request_location_permission_failed,
                            getString(R.string.get_grant_tips),
                            R.string.ok
                        ) { AppUtil.openAppDetailsSettings(this@NewBaseConnectionGuideActivity) }
                    }
                },
                { throwable ->
                    throwable.printStackTrace()
                }
            )
    }

    /**
     * 保存已连接的设备
     */
    fun saveConnectedDevice(device: DeviceSpu) {
        // Keeps a most-recent-first list without duplicates, as judged by equals. For example, a
        // stored list of A and B becomes B, A when B is saved, and C, B, A when C is then saved.
        val appConfigKeeper = AppConfigKeeper.instance
        var deviceSpuList = appConfigKeeper.getSerializable<ArrayList<DeviceSpu>>(
            "device_spu_list"
        )
        // A missing list and an empty stored list are both replaced by a new list.
        if (deviceSpuList == null || deviceSpuList.isEmpty()) {
            deviceSpuList = ArrayList<DeviceSpu>()
        }
        if (deviceSpuList.contains(device)) {
            deviceSpuList.remove(device)
        }
        deviceSpuList.add(0, device)
        val commit = appConfigKeeper.putSerializable(
            "device_spu_list", deviceSpuList
        )
        LogUtil.logVerboseWithTag(this@NewBaseConnectionGuideActivity.tag, "添加已连接设备: $commit")
        // Posted on every save, including a repeat save of the same device.
        RxBus.getInstance().post(ConnectNewDeviceEvent())

        //第一次连接上新设备之后，记录设备信息
        val firstLinkDevice = appConfigKeeper.getBoolean(
            "FIRST_LINK_DEVICE", true
        )
        // Only the first save ever writes skuName plus "/" plus the current SSID under
        // LINK_DEVICE_SEND, then turns the flag off for good.
        if (firstLinkDevice) {
            appConfigKeeper.putBoolean("FIRST_LINK_DEVICE", false)
            appConfigKeeper.putString(
                "LINK_DEVICE_SEND",
                device.skuName + "/" + WifiUtils.getSsid(this@NewBaseConnectionGuideActivity)
            )
        }
    }

    /**
     * Removes both handler message kinds so no connection starts after destruction. The dialog is
     * removed with commitAllowingStateLoss because state may already be saved, and its listener is
     * cleared. unregisterReceiver expects the registration made in setListeners. Before Q the
     * callback may already be gone after onLost, so that exception is swallowed.
     */
    override fun onDestroy() {
        super.onDestroy()
        mainHandler.removeMessages(1)
        mainHandler.removeMessages(2)
        if (wifiGuideDialog != null) {
            supportFragmentManager.beginTransaction()
                .remove(wifiGuideDialog!!).commitAllowingStateLoss()
            wifiGuideDialog!!.setConnectionListener(null)
        }
        asContext()?.unregisterReceiver(wifiReceiver)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Cancels any visible toast when the page leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        ToastUtil.cancelToast()
    }

    /**
     * Observed at construction with this activity as the lifecycle owner; each delivered model
     * launches DevicePreviewActivity.
     */
    private val deviceModelLiveData = MutableLiveData<String?>().apply {
        observe(this@NewBaseConnectionGuideActivity) { deviceModel ->
            DevicePreviewActivity.launch(
                asContext(),
                deviceModel
            )
        }
    }

    /**
     * Order matters here: the adapter and popup must exist before any scan result arrives, and
     * networkCallback must be replaced before checkLocationPermission, whose LG branch passes it
     * to requestNetwork. getAnchorView is called here, so the subclass's views must already be
     * inflated.
     */
    override fun setListeners() {
        arrayAdapter = ArrayAdapter<String>(asContext(), android.R.layout.simple_list_item_1)
        mListPopupWindow = ListPopupWindow(asContext())
        mListPopupWindow.setAdapter(arrayAdapter)
        mListPopupWindow.setAnchorView(getAnchorView())
        mListPopupWindow.setModal(true)
        // A null item is ignored; otherwise the popup closes and the chosen SSID is joined.
        mListPopupWindow.setOnItemClickListener { adapterView, view, i, l ->
            val item = arrayAdapter.getItem(i)
            mListPopupWindow.dismiss()
            if (item != null) {
                connectToWifi(item)
            }
        }
        networkCallback = createNetworkCallback()
        checkLocationPermission(true)

        // Registered after the permission check starts; onDestroy unregisters it.
        asContext()?.registerReceiver(wifiReceiver, IntentFilter().apply {
            addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        })

    }

    companion object {
        /**
         * Intent extra key that deviceSpu is read from.
         */
        private const val INTENT_KEY_DEVICE = "DEVICE"
    }
}
