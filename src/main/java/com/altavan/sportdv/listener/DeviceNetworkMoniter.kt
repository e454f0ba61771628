/*
 * Keeps the app's traffic tied to a camera's Wi-Fi and tears down camera screens when that Wi-Fi
 * goes away. register attaches one shared NetworkCallback. Its onAvailable binds the process to a
 * new network when the current SSID maps to a camera model. Its onLost unbinds and, if
 * currentDeviceNetwork is set and no longer matches the SSID, notifies some models, posts a
 * DisconnectDeviceEvent and closes camera pages. bindToWlanNetwork does the same binding on demand
 * by picking the wlan0 network, and system services are fetched lazily from the application
 * instance.
 */
package com.altavan.sportdv.listener

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.os.Build
import android.os.PowerManager
import com.blankj.utilcode.util.ActivityUtils
import com.rp.api.RPToolUtil
import com.altavan.commlib.LogUtil
import com.altavan.commlib.utils.RxBus
import com.altavan.commlib.utils.ToastUtil
import com.altavan.sportdv.R
import com.altavan.sportdv.SportApplication
import com.altavan.sportdv.constant.CommonConstant
import com.altavan.sportdv.event.DisconnectDeviceEvent
import com.altavan.sportdv.ui.device.DevicePreviewActivity
import com.altavan.sportdv.ui.device.DeviceSetParamActivity
import com.altavan.sportdv.ui.device.DeviceSettingsActivity
import com.altavan.sportdv.ui.media.DeviceAlbumActivity
import com.altavan.sportdv.ui.media.DownloadManagerActivity
import com.altavan.sportdv.ui.media.MediaDetailsListActivity
import com.altavan.sportdv.utils.WifiUtils

/**
 * 网络监听
 */
object DeviceNetworkMoniter {

    /**
     * 当前设备网络名称
     */
    var currentDeviceNetwork = ""
   /**
    * One instance serves both register and unregister, so unregister can only match if this same
    * object was registered.
    */
   private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            val wifiName = WifiUtils.getSsid(SportApplication.getInstance())
            // An empty model means the SSID is not a camera's, so nothing is bound.
            val deviceName = CommonConstant.getModelFromWifiName(wifiName)
            if (deviceName.isNotEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LogUtil.d("bindProcessToNetwork $wifiName")
                // Phones whose brand is "google" are left on the system default network.
                if (Build.BRAND != "google") {
                    // After this, sockets the process opens go out over this network rather than
                    // the system default.
                    connectivityManagerLazy.value.bindProcessToNetwork(network)
                }
            }
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Passing null clears the binding so the process falls back to the default
                // network.
                connectivityManagerLazy.value.bindProcessToNetwork(null)
            }
            //设备wifi断开
            val wifiName = WifiUtils.getSsid(SportApplication.getInstance())
            LogUtil.e("DevicesNetworkCallback", "wifi断开,  当前 wifi $wifiName")
            //设备wifi  不一致来判断
            if (currentDeviceNetwork.isNotEmpty() && currentDeviceNetwork != wifiName) {
                //V316 型号的设备需通知断开
                if ((CommonConstant.getModelFromWifiName(currentDeviceNetwork).contains("EK7000")
                            && CommonConstant.getModelFromWifiName(currentDeviceNetwork).contains("V316"))
                    || (CommonConstant.getModelFromWifiName(currentDeviceNetwork).contains("Brave4")
                            && CommonConstant.getModelFromWifiName(currentDeviceNetwork).contains("V316"))
                ) {
                    RPToolUtil.getInstance().sendDisConnectDevice()
                }
                LogUtil.e(
                    "DevicesNetworkCallback",
                    "wifi断开, 关闭相机设备相关的页面 当前 wifi $wifiName"
                )
                // Cleared first, so a later onLost finds it empty and does not repeat the
                // teardown.
                currentDeviceNetwork = ""
                RxBus.getInstance().post(DisconnectDeviceEvent())
                ToastUtil.showResourceToast(SportApplication.getInstance(), R.string.device_disconnected)
                //销毁相机相关页面
                DevicePreviewActivity.leavingPage = false
                ActivityUtils.finishActivity(DevicePreviewActivity::class.java)
                ActivityUtils.finishActivity(DeviceSettingsActivity::class.java)
                ActivityUtils.finishActivity(DeviceSetParamActivity::class.java)
                ActivityUtils.finishActivity(DeviceAlbumActivity::class.java)
                ActivityUtils.finishActivity(MediaDetailsListActivity::class.java)
                ActivityUtils.finishActivity(DownloadManagerActivity::class.java)
            } else {
                LogUtil.e("jdoe", "wifi断开deviceNetwork $currentDeviceNetwork,  当前 wifi $wifiName")
            }
        }
    }

    /**
     * Created on first use without locking, unlike the other lazies here, which use the default
     * synchronized mode.
     */
    private val connectivityManagerLazy = lazy(LazyThreadSafetyMode.NONE) {
        createConnectivityManager()
    }
    private val connectivityManager: ConnectivityManager
        get() = connectivityManagerLazy.value

    /**
     * 获取ConnectivityManager对象
     */
    private fun createConnectivityManager(): ConnectivityManager {
        val cm = SportApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE)
        return cm as ConnectivityManager
    }

    private val wifiManagerLazy = lazy {
        createWifiManager()
    }
    private val wifiManager: WifiManager
        get() = wifiManagerLazy.value

    private val wifiLockLazy = lazy {
        createWifiLock()
    }

    @Suppress("UNUSED_PARAMETER")
    fun register(context: Context) {
        connectivityManager.registerNetworkCallback(
            NetworkRequest.Builder().build(), networkCallback
        )
    }

    /**
     * Throws if the callback is not currently registered.
     */
    fun unregister(context: Context) {
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }

    private fun createWifiManager(): WifiManager {
        return SportApplication.getInstance().applicationContext
            .getSystemService(Context.WIFI_SERVICE) as WifiManager
    }

    private fun createWifiLock(): WifiManager.WifiLock {
        return wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "akasogo:wifilock")
    }
    private val powerManagerLazy = lazy {
        createPowerManager()
    }
    private val powerManager: PowerManager
        get() = powerManagerLazy.value

    private val wakeLockLazy = lazy {
        createWakeLock()
    }

    private fun createPowerManager(): PowerManager {
        return SportApplication.getInstance().applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager
    }

    @SuppressLint("InvalidWakeLockTag")
    private fun createWakeLock(): PowerManager.WakeLock {
        return powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "akasogo:wifilock"
        )
    }

    /**
     *  绑定wifi连接
     */
    fun bindToWlanNetwork() {
        // Binds on demand when the phone is already on a camera's Wi-Fi, rather than waiting for
        // onAvailable.
        val wifiName = WifiUtils.getSsid(SportApplication.getInstance())
        val deviceName = CommonConstant.getModelFromWifiName(wifiName)
        if (deviceName.isNotEmpty()) {
            //过滤掉 非连接设备的wifi
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Example: with a cellular network and a wlan0 network listed, the cellular
                    // one is skipped and the wlan0 one is bound.
                    for (network in connectivityManager.allNetworks) {
                        if (network == null) {
                            continue
                        }
                        connectivityManager.activeNetwork
                        // A network that has gone away yields null link properties, so the safe
                        // call below makes it fail the check.
                        val linkProperties = connectivityManager.getLinkProperties(network)
                        LogUtil.d("连接设备 bindProcessToNetwork $wifiName\n设备型号 $deviceName")
                        if (linkProperties?.interfaceName == "wlan0") {
                            //排除 g开发的手机
                            if (Build.BRAND != "google") {
                                connectivityManager.bindProcessToNetwork(network)
                            }
                            // Stops at the first wlan0 network even on Google phones, so no later
                            // network is bound.
                            break
                        }
                    }
                }
            } catch (e: Exception) {
                // Any failure is only logged, and the previous binding is left unchanged.
                LogUtil.e("bindProcessToNetwork failed", e.message)
            }
        }
    }

}
