/*
 * Connects the phone to a sports camera and then registers it, picking one of three routes from
 * the arguments built by the companion factories. Route 2 reads Wi-Fi credentials from the device
 * over Bluetooth, route 1 is given credentials directly, and route 0 uses the Wi-Fi the phone is
 * already on. The Wi-Fi routes join the camera's network through either a ConnectivityManager
 * callback or the WifiUtils library. Every route ends in startConnectFlow, whose success shows the
 * connected views and saves the device. Each failure goes through notifyActivityConnect, which
 * hands the credentials to the host activity's failure screen.
 */
package com.altavan.sportdv.ui.device.connect

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.altavan.commlib.LogUtil
import com.altavan.commlib.R
import com.altavan.commlib.base.BaseFragment
import com.altavan.commlib.utils.ToastUtil
import com.altavan.sportdv.bean.device.DeviceSpu
import com.altavan.sportdv.constant.CommonConstant
import com.altavan.sportdv.utils.AmbaBleHelper
import com.altavan.sportdv.utils.X91BleHelper
import com.altavan.sportdv.widgets.DialogConnectWifiGuideNew
import com.thanosfisherman.wifiutils.WifiUtils
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionErrorCode
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionSuccessListener

/**
 * The ssid and pwd fields are shared by all routes, and deviceSpu is assigned in setListeners.
 * Every callback that reaches notifyActivityConnect therefore depends on setListeners having run
 * first.
 */
class ConnectDeviceFragment : BaseFragment() {
    private val tag = "ConnectDeviceFragment"
    /**
     * Set only by onConnectSuccess. Once it is true, Amba Bluetooth failures no longer count as a
     * failed connection, and checkConnectSuccess shows its tips.
     */
    private var connectSuccess = false
    private lateinit var deviceSpu: DeviceSpu
    /**
     * Lazy, so one dialog instance is reused; each showGuideDialog call replaces its listener
     * before showing it.
     */
    private val guideDialog by lazy { createGuideDialog() }
    private fun createGuideDialog(): DialogConnectWifiGuideNew {
        return DialogConnectWifiGuideNew(false)
    }
    lateinit var etInputName: EditText
    lateinit var btnSave: Button
    lateinit var ivLogo: ImageView
    lateinit var tvDevicesName: TextView
    lateinit var tvConnectSuccess: TextView
    lateinit var inputDivider: View
    lateinit var tvConnecting: TextView
    lateinit var progress: ProgressBar
    private lateinit var connectivityManager: ConnectivityManager
    private lateinit var wifiManager: WifiManager
    /**
     * Credentials of the target Wi-Fi. They stay null until a route supplies them, and
     * notifyActivityConnect fills them from deviceSpu when they are empty.
     */
    private var ssid: String? = null
    private var pwd: String? = null
    /**
     * Network accepted by onNetworkReady. Before Q, onLost compares against it to ignore other
     * networks.
     */
    private var readyNetwork: Network? = null

    /**
     * Set just before the SnapX route starts joining Wi-Fi.
     */
    var connectStartTime = 0L

    companion object {
        /**
         * Type 0 carries only the device, so setListeners connects over whatever Wi-Fi is current.
         */
        fun newInstance(deviceSpu: DeviceSpu): ConnectDeviceFragment =
            newInstanceWithArgs(deviceSpu, type = 0)

        fun newBleInstance(deviceSpu: DeviceSpu, leDevice: BluetoothDevice): ConnectDeviceFragment =
            newInstanceWithArgs(deviceSpu, leDevice, type = 2)

        fun newWifiInstance(deviceSpu: DeviceSpu, ssId: String, pwd: String): ConnectDeviceFragment =
            newInstanceWithArgs(deviceSpu, ssId = ssId, pwd = pwd, type = 1)

        /**
         * The keys written here are the ones setListeners reads back. Credentials are stored only
         * when ssId is non-null, so the type 0 and type 2 bundles have no SSID or password.
         */
        private fun newInstanceWithArgs(
            deviceSpu: DeviceSpu,
            btDevice: BluetoothDevice? = null,
            ssId: String? = null,
            pwd: String? = null,
            type: Int,
        ): ConnectDeviceFragment {
            val args = Bundle()
            val fragment = ConnectDeviceFragment()
            args.putSerializable("DEVICE", deviceSpu)
            if (btDevice != null) {
                args.putParcelable("KEY_BLE_DEVICE", btDevice)
            }
            if (ssId != null) {
                args.putString("KEY_SSID", ssId)
                args.putString("KEY_PWD", pwd)
            }
            // Selects the branch in setListeners: 0 is direct, 1 is Wi-Fi with credentials, and 2
            // is Bluetooth.
            args.putInt("KEY_CONNECT_TYPE", type)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Debounces the ready check in onAvailable, and is emptied in onDestroyView so no delayed
     * check runs after the view is gone.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Lazy, so the same callback object is registered, unregistered and passed to the request
     * helper in every call.
     */
    private val networkCallBack by lazy {
        object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                val networkInfo = connectivityManager.getNetworkInfo(network)
                System.currentTimeMillis().minus(connectStartTime).toString()
                // Cancels any pending ready check, so each new onAvailable restarts the wait. For
                // example, with calls at 0 s and 1 s, only the second network is checked, at 4 s.
                mainHandler.removeCallbacksAndMessages(null)
                mainHandler.postDelayed({
                    onNetworkReady(network)
                }, 3000L)

            }

            override fun onLosing(network: Network, maxMsToLive: Int) {
                super.onLosing(network, maxMsToLive)
            }

            override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
                super.onLinkPropertiesChanged(network, linkProperties)
            }

            override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                super.onCapabilitiesChanged(network, networkCapabilities)
            }

            override fun onBlockedStatusChanged(network: Network, blocked: Boolean) {
                super.onBlockedStatusChanged(network, blocked)
            }

            /**
             * Accepts the network only if the phone's current SSID equals the target ssid. It then
             * binds the process to that network and starts the device protocol.
             */
            private fun onNetworkReady(network: Network) {
                val wifiName = getCurrentSsid()
                // With an unreadable SSID, the method returns without reporting success or
                // failure.
                if ("<unknown ssid>" == wifiName) {
                    //获取不到ssid时不做处理
                    return
                }
                // A different SSID is treated as a failed connection.
                if (wifiName != ssid) {
                    notifyActivityConnect()
                    return
                }
                readyNetwork = network
                // 绑定进程到目标Wi-Fi网络
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // On Q and later, this routes the process's sockets over the camera Wi-Fi.
                    connectivityManager.bindProcessToNetwork(network)
                }
                startConnectFlow(wifiName)
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                // Before Q the callback sees every network; only the loss of the target Wi-Fi counts.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && network != readyNetwork) {
                    return
                }
                // bindProcessToNetwork exists only from M. Older versions use the static
                // setProcessDefaultNetwork, and passing null to either returns traffic to the
                // default network.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    connectivityManager.bindProcessToNetwork(null)
                } else {
                    ConnectivityManager.setProcessDefaultNetwork(null)
                }
                // On Q and later, the callback is unregistered only here and in onUnavailable;
                // onDestroyView unregisters it only before Q.
                connectivityManager.unregisterNetworkCallback(this)
                notifyActivityConnect()
            }

            override fun onUnavailable() {
                super.onUnavailable()
                // Unregistered first, so no further events reach this object.
                connectivityManager.unregisterNetworkCallback(this)
                // 仅在非SnapX设备时通知连接失败
                if (deviceSpu.skuName != "SnapX") {
                    notifyActivityConnect()
                }
            }
        }
    }


    override fun initView() {
        etInputName = requireView().findViewById(com.altavan.sportdv.R.id.et_input_name)
        btnSave = requireView().findViewById(com.altavan.sportdv.R.id.btn_save)
        ivLogo = requireView().findViewById(com.altavan.sportdv.R.id.iv_logo)
        tvDevicesName = requireView().findViewById(com.altavan.sportdv.R.id.tv_devices_name)
        tvConnectSuccess = requireView().findViewById(com.altavan.sportdv.R.id.tv_connect_success)
        inputDivider = requireView().findViewById(com.altavan.sportdv.R.id.input_divider)
        tvConnecting = requireView().findViewById(com.altavan.sportdv.R.id.tv_connecting)
        progress = requireView().findViewById(com.altavan.sportdv.R.id.progress)
        btnSave.setOnClickListener {
            onSaveClick(it)
        }
    }

    private fun onSaveClick(view: View) {
        saveDeviceName()

    }

    // Wi-Fi连接处理
    private fun connectWifi(ssId: String, pwd: String) {
        // On Q and later, the join goes through a network request handled by the helper. Earlier
        // versions connect through WifiManager and watch every network with a plain callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val brand = Build.BRAND
            LogUtil.logDebugWithTag("devlog", "手机厂商 ：$brand")
            // Phones whose brand is "lge" skip the request and get the manual Wi-Fi guide dialog
            // instead.
            if ("lge" == brand) {
                showGuideDialog()
                return
            }
            com.altavan.sportdv.utils.WifiUtils.requestWifiNetworkWithoutTimeout(connectivityManager, ssId, pwd, networkCallBack)
        } else {
            com.altavan.sportdv.utils.WifiUtils.connectOrAddNetwork(wifiManager, ssId, pwd)
            // android端记录wifi连接状态回调对象
            val request: NetworkRequest = NetworkRequest.Builder().build()
            connectivityManager.registerNetworkCallback(request, networkCallBack)
        }
    }

    /**
     * Callers may be on a Bluetooth callback thread, so the join is posted to the UI thread.
     * Nothing happens if the fragment has no activity.
     */
    private fun connectWifiOnUiThread(ssId: String, pwd: String) {
        activity?.runOnUiThread {
            connectWifiNow(ssId, pwd)
        }
    }


    private fun connectWifiNow(ssId: String, pwd: String) {
        LogUtil.logVerbose("开始连接WiFi SSID : $ssId")
        // Joining times out after 40 s. Success calls startConnectFlow on the library's callback
        // thread, while failure hops to the UI thread before reporting.
        WifiUtils.withContext(requireContext()).connectWith(ssId, pwd).setTimeout(40000L).onConnectionResult(object :
            ConnectionSuccessListener {
            override fun success() {
                LogUtil.logVerbose("连接成功WiFi SSID : $ssId")
                startConnectFlow(ssId)
            }

            override fun failed(errorCode: ConnectionErrorCode) {
                activity?.runOnUiThread {
                    LogUtil.logVerbose("连接失败WiFi SSID : $ssId")
                    notifyActivityConnect()
                }
            }

        }).start()
    }

    // SnapX 设备蓝牙连接
    private fun connectSnapXBle(bluetoothDevice: BluetoothDevice) {
        X91BleHelper.connectDeviceBle(
            requireContext(),
            bluetoothDevice,
            object : X91BleHelper.ResultListener {
                // SnapX credentials are stored for the failure screen, then joined through
                // connectWifi, so the result arrives in networkCallBack.
                override fun onWifiCredentials(wifiSSID: String, password: String) {
                    this@ConnectDeviceFragment.ssid = wifiSSID
                    this@ConnectDeviceFragment.pwd = password
                    connectStartTime = System.currentTimeMillis()
                    // 转至Wi-Fi连接流程
                    connectWifi(wifiSSID, password)
                }

                override fun onError(message: String) {
                    // When the helper's message contains the low-power marker, a low-power toast
                    // is shown. The failure is reported in every case.
                    if (message.contains("低电量")) {
                        ToastUtil.showToast(
                            requireContext(),
                            getString(com.altavan.sportdv.R.string.device_low_power_tips)
                        )
                    }
                    notifyActivityConnect()
                }
            })
    }


    // 蓝牙连接流程
    private fun connectBle(bluetoothDevice: BluetoothDevice) {
        // Non-SnapX devices join Wi-Fi through connectWifiNow, not the network callback.
        AmbaBleHelper.connectBleDevice(
            bluetoothDevice,
            object : AmbaBleHelper.OnWifiInfoGetListener {
                override fun onWifiInfo(ssid: String, pwd: String) {
                    //直接启动wifi连接流程
                    this@ConnectDeviceFragment.ssid = ssid
                    this@ConnectDeviceFragment.pwd = pwd
                    connectWifiOnUiThread(ssid, pwd)

                }

                override fun onFailed(e: String) {
                    // After a successful connection, a later Bluetooth failure is not reported.
                    if (!connectSuccess) {
                        notifyActivityConnect()
                    }
                }
            })
    }

    override fun getLayoutId(): Int {
        return com.altavan.sportdv.R.layout.fragment_connect_bt_device
    }

    override fun setListeners() {
        // The services come from the application context so they do not hold this fragment's
        // context.
        connectivityManager =
            requireContext().applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        wifiManager =
            requireContext().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val connectType = arguments?.getInt("KEY_CONNECT_TYPE")
        // Must run before any route starts, and after initView, because the logo and name views
        // are filled here.
        deviceSpu = arguments?.getSerializable("DEVICE") as DeviceSpu
        ivLogo.setImageResource(deviceSpu.image)
        tvDevicesName.text = deviceSpu.skuName
        when (connectType) {
            2 -> {
                val device: BluetoothDevice? = arguments?.getParcelable("KEY_BLE_DEVICE")
                // Used only for the log line.
                val deviceName = device?.name ?: device?.address
                LogUtil.logDebug("蓝牙连接 name ${deviceName}")
                if (device != null) {
                    // SnapX devices use the X91 helper, and all others use the Amba helper. A null
                    // device starts nothing.
                    if (deviceSpu.skuName == "SnapX") {
                        connectSnapXBle(device)
                    } else {
                        connectBle(device)
                    }
                }
            }

            0 -> {
                LogUtil.logDebug("直接连接 ${getCurrentSsid()}")
                // The current SSID is passed even if it is empty.
                startConnectFlow(getCurrentSsid())
            }

            1 -> {
                // Missing arguments become empty strings, which notifyActivityConnect later
                // replaces with the device defaults.
                val ssid = arguments?.getString("KEY_SSID") ?: ""
                val pwd = arguments?.getString("KEY_PWD") ?: ""
                this.ssid = ssid
                this.pwd = pwd
                LogUtil.logDebug("WIFI连接 ssid  $ssid")
                connectWifiOnUiThread(ssid, pwd)
            }

            else -> {

            }
        }
    }


    /**
     * Returns an empty string when detached or when the util yields null, so callers never receive
     * null.
     */
    fun getCurrentSsid(): String {
        var ssid = ""
        if (context != null) {
            ssid = com.altavan.sportdv.utils.WifiUtils.getSsid(context) ?: ""
        }
        return ssid
    }

    // 检查连接是否成功
    fun checkConnectSuccess(): Boolean {
        // When the device is already connected, this shows tips whose right button finishes the
        // activity and returns false. Otherwise it returns true.
        if (connectSuccess) {
            showTips(
                getString(com.altavan.sportdv.R.string.d_21),
                com.altavan.sportdv.R.string.d_22,
                com.altavan.sportdv.R.string.d_23
            ) { view ->
                onBackClick(
                    view
                )
            }
            return false
        }
        return true
    }

    private fun onBackClick(view: View) {
        // Only the right button of the tips does anything.
        when (view.id) {
            R.id.btn_right_text -> {
                activity?.finish()
            }
        }
    }

    // 统一连接失败处理
    fun notifyActivityConnect() {
        // Nothing is shown while detached. The host must be a DeviceConnectActivity, because the
        // cast is unchecked.
        if (activity != null) {
            // Replaces the pair only when ssid is empty. A set ssid with a null pwd is passed on
            // unchanged.
            if (ssid.isNullOrEmpty()) {
                ssid = deviceSpu.wifiName
                pwd = deviceSpu.wifiPassword
            }
            (activity as DeviceConnectActivity).showConnectFailedFragment(ssid, pwd)
        }
    }

    /** 开始连接设备协议 **/
    private fun startConnectFlow(ssid: String) {
        LogUtil.logDebug("开始连接设备协议 $ssid")
        // Shared end of every route. The failure text is passed along but not shown.
        ConnectDeviceUtils.connectDevice(
            ssid,
            this,
            success = { onConnectSuccess() },
            failed = {
                onDirectConnectFail(it)
            })
    }

    fun onDirectConnectFail(e: String) {
        //连接失败或者协议返回的
        notifyActivityConnect()
    }

    private fun onConnectSuccess() {
        // Setting this first stops later Amba failures from reaching the failure screen.
        connectSuccess = true
        tvConnectSuccess.visibility = View.VISIBLE
        btnSave.visibility = View.VISIBLE
        inputDivider.visibility = View.VISIBLE
        tvConnecting.visibility = View.GONE
        progress.visibility = View.GONE
        // Saving also starts on success, and the save button calls the same method again.
        saveDeviceName()//自动保存设备

    }

    // 显示Wi-Fi引导
    private fun showGuideDialog() {
        // The dialog's own connect path differs from startConnectFlow. Success opens the
        // activity's initial fragment instead of the success views, and failure only shows a toast
        // and stays here.
        guideDialog.setConnectionListener(object :
            DialogConnectWifiGuideNew.OnConnectionListener {
            override fun onConnectionError(errorCode: Int) {
                showToast(getString(com.altavan.sportdv.R.string.connect_fail))
            }

            override fun onWifiMatched(ssid: String) {
                showLoading()
                // Runs the device protocol with the SSID the dialog matched, not with this.ssid.
                ConnectDeviceUtils.connectDevice(ssid,
                    this@ConnectDeviceFragment,
                    success = {
                        if (activity is DeviceConnectActivity) {
                            (activity as DeviceConnectActivity).showInitialFragment()
                        }
                        hideLoading()
                    },
                    failed = {
                        hideLoading()
                        showToast(getString(com.altavan.sportdv.R.string.connect_fail))
                    })
            }

            override fun onCloseClick() {
                activity?.finish()
            }

        }).showWifiGuide(
            childFragmentManager,
            ssid ?: deviceSpu.wifiName,
            pwd ?: deviceSpu.wifiPassword,
            deviceSpu.spuWifiRegex.pattern
        )
    }

    // 保存设备名称
    private fun saveDeviceName() {
        // Reads the name before the version check, so later edits to the field are ignored.
        val inputName = etInputName.text.toString()
        val ssid = getCurrentSsid()
        // The model comes from the current SSID, so the phone must still be on the camera Wi-Fi. A
        // blank model sends the user to the failure screen without saving.
        val model = CommonConstant.getModelFromWifiName(ssid)
        if (model!!.isBlank()) {
            notifyActivityConnect()
            return
        }
        // Saving runs only in the success callback; no failure handler is given here.
        ConnectDeviceUtils.checkNewVersion(ssid, model, this, success = {
            saveNameAndFinish(inputName, model, it)
        })
    }

    private fun saveNameAndFinish(inputName: String, model: String, it: String) {
        // Order: store the device record, open the preview for the model, then close this
        // activity.
        ConnectDeviceUtils.saveConnectedDevice(deviceSpu, inputName,requireContext())
        ConnectDeviceUtils.openDevicePreview(requireContext(), model)
        activity?.finish()
    }

    override val name: String
        get() {
        return "连接蓝牙设备"
    }

    /**
     * Cancels the pending ready check and disconnects both Bluetooth helpers, whichever one was
     * used.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mainHandler.removeCallbacksAndMessages(null)
        AmbaBleHelper.disconnect()
        X91BleHelper.disconnect()
        // The try block is needed because unregistering a callback that was never registered, or
        // was already removed by onLost or onUnavailable, throws.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallBack)
            } catch (e: Exception) {
            }
        }
    }

}
