/*
 * Guides the user through turning on Wi-Fi, location services, location permission and Bluetooth,
 * in that order, before handing control back to DeviceConnectActivity. refreshState is the checker
 * used everywhere. It runs from setListeners, again whenever a settings screen returns through
 * onActivityResult, and again from the Bluetooth and Wi-Fi broadcasts. On each run it stops at the
 * first unmet condition and shows the matching screen state or dialog. The two dialog fields
 * persist between runs, so repeated refreshes dismiss or reuse an existing dialog instead of
 * stacking new ones.
 */
package com.altavan.sportdv.ui.device.connect

import io.reactivex.Observable
import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.PermissionUtils
import com.altavan.commlib.LogUtil
import com.altavan.commlib.base.BaseFragment
import com.altavan.icon.R
import com.altavan.sportdv.rxjava.RxUtils
import com.altavan.sportdv.utils.AmbaBleHelper
import com.altavan.sportdv.utils.LocationUtils
import com.altavan.sportdv.widgets.DialogRequestPermissionsTips

/**
 * @describe 蓝牙WIFI检测页面
 */
class CheckNetworkStateFragment : BaseFragment() {

    companion object {
        fun newInstance(): CheckNetworkStateFragment {
            return CheckNetworkStateFragment()
        }
    }

    override val name: String get() = "蓝牙WIFI检测页面"

    // 统一日志标志
    private val logTag = "CheckNetworkStateFra"

    /*声明控件*/
    // 打开按钮(开启WiFi)
    private lateinit var openButton: Button

    // 蓝牙开关
    private lateinit var bluetoothSwitch: Switch

    // icon
    private lateinit var iconView: ImageView

    // 提示文字
    private lateinit var tipsView: TextView
    /**
     * Secondary description line under tipsView; showWifiState and showBluetoothState always set
     * both together.
     */
    private lateinit var tipsDescView: TextView

    // 蓝牙开关按容器
    private lateinit var bluetoothLayout: LinearLayout

    // WifiManger相关
    private val wifiManagerLazy = lazy { context?.getSystemService(Context.WIFI_SERVICE) as WifiManager }

    /**
     * Resolved on first access, which must happen while the fragment is attached, because the cast
     * to a non-null WifiManager fails if context is null.
     */
    private val wifiManager: WifiManager
        get() = wifiManagerLazy.value


    // 开启定位
    private var locationDialog: DialogRequestPermissionsTips? = null

    // 授权定位
    private var permissionDialog: DialogRequestPermissionsTips? = null

    // 蓝牙广播接收
    private val bluetoothReceiverLazy = lazy { BlueToothValueReceiver() }

    /**
     * A single lazily created instance, so registerStateReceiver and onDestroyView register and
     * unregister the same object.
     */
    private val bluetoothReceiver: BlueToothValueReceiver
        get() = bluetoothReceiverLazy.value

    override fun initView() {
        /*绑定控件*/
        openButton = requireView().findViewById(com.altavan.sportdv.R.id.btn_open)
        bluetoothSwitch = requireView().findViewById(com.altavan.sportdv.R.id.swi_bluetooth)
        iconView = requireView().findViewById(com.altavan.sportdv.R.id.iv_icon)
        tipsView = requireView().findViewById(com.altavan.sportdv.R.id.tv_tips)
        tipsDescView = requireView().findViewById(com.altavan.sportdv.R.id.tv_tips_desc)
        bluetoothLayout = requireView().findViewById(com.altavan.sportdv.R.id.ll_bluetooth)

        /*设置控件事件*/
        // 打开Wi-Fi
        openButton.setOnClickListener {
            // 启用WLAN,Android 10以上不能用代码打开
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // 可通过点击按钮跳转到Wi-Fi面板手动开启Wi-Fi
                val panelIntent = Intent(Settings.Panel.ACTION_WIFI)
                // Request code 1 is not checked later; any return from the panel just re-runs
                // refreshState through onActivityResult.
                startActivityForResult(panelIntent, 1)
            } else {
                // Below Android 10 Wi-Fi is switched on directly and the boolean result is only
                // logged; the WIFI_STATE_CHANGED broadcast that follows is what moves the screen
                // on.
                LogUtil.logVerbose(" 打开Wifi " + wifiManager.setWifiEnabled(true))
            }
        }

        // The permission set depends on API level: Android 12 and above adds the SCAN and CONNECT
        // runtime permissions to the legacy pair.
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            arrayOf(                                                                            // Android12及以上
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT
            )
        } else {
            arrayOf(                                                                            // Android12以下
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN
            )
        }
        // Tapping the Bluetooth row asks for permissions first. Only a true emission opens
        // Bluetooth settings, while false and errors are ignored. autoDispose ends the
        // subscription with the fragment lifecycle. Settings is opened with startActivity, not for
        // a result, so the refresh afterwards comes from the Bluetooth broadcast.
        bluetoothLayout.setOnClickListener {
            // 判断是否已经授权，若没有则先与授权
            (requestPermission(*permissions) as Observable<Boolean>).`as`(RxUtils.autoDispose(this)).subscribe({
                when (it) {
                    true -> {
                        // 已经授权，跳转到蓝牙设置界面
                        startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
                    }
                    else -> {}
                }
            }, {
            })
        }
    }


    override fun getLayoutId(): Int {
        return com.altavan.sportdv.R.layout.fragment_check_network_state
    }

    /**
     * 刷新状态
     */
    private fun refreshState() {
        // 判断wifi是否已经打开
        val wifiEnable = NetworkUtils.getWifiEnabled()
        // Wi-Fi off short-circuits everything; the remaining checks are GPS, then location
        // permission, then Bluetooth, each returning early when unmet.
        if (!wifiEnable) {
            showWifiState()
            return
        }


        // 判断定位是否打开
        if (!LocationUtils.isGpsEnabled()) {
            // Any earlier location dialog is dismissed first, so a refresh triggered by a
            // broadcast while the dialog is up replaces it rather than showing a second copy.
            locationDialog?.dismissAllowingStateLoss()
            var dialog = DialogRequestPermissionsTips()
                .setClickListener(
                    object : DialogRequestPermissionsTips.OnClickListener {
                        override fun onCancel() {
                            // Declining location services closes the whole hosting activity, not
                            // just this fragment.
                            activity?.finish()
                        }

                        override fun onConfirm() {
                            // 跳转到打开定位界面
                            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                            // Request code 2 is ignored like code 1; returning from location
                            // settings re-runs the full check chain.
                            startActivityForResult(intent, 2)
                        }
                    }
                )
            locationDialog = dialog
            // The same tag is used by the permission dialog; only one of the two is shown at a
            // time because each branch returns.
            dialog.show(childFragmentManager, "request_permissions")
            return
        } else {
            // 关闭弹出框
            locationDialog?.dismissAllowingStateLoss()
            // Clearing the reference means the next time GPS is found off a fresh dialog is built.
            locationDialog = null

            // 判断是否已经授权
            val permissions = arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            // Unlike the location dialog, the permission dialog is created once and reused on
            // later refreshes through the elvis fallback.
            if (!PermissionUtils.isGranted(*permissions)) {
                // 弹窗授权
                val dialog = permissionDialog
                    ?: DialogRequestPermissionsTips().setClickListener(
                        object : DialogRequestPermissionsTips.OnClickListener {
                            override fun onCancel() {
                                activity?.finish()
                            }

                            override fun onConfirm() {
                                (requestPermission(*permissions) as Observable<Boolean>)
                                    .subscribe { isGranted ->
                                        if (isGranted == true) {

                                        }
                                    }
                            }
                        }
                    ).also {
                        permissionDialog = it
                    }

                // It is shown only if it has never created its window or that window is currently
                // hidden, so a refresh while it is visible does not show it twice.
                if (dialog.dialog == null) {
                    dialog.show(childFragmentManager, "request_permissions")
                } else if (!dialog.dialog!!.isShowing) {
                    dialog.show(childFragmentManager, "request_permissions")
                }
                return
            }

            // 到了这里说明wifi和底位都已经打开了,并且权限都已经授权了
            if (!AmbaBleHelper.isBluetoothEnabled()) {
                // 判断蓝牙是否已经打开
                showBluetoothState()
                // With Bluetooth off, the screen waits for the STATE_ON broadcast, which calls
                // refreshState again and reaches notifyConnectActivity.
                return
            }

            // 到达这说明检测完成了
            notifyConnectActivity()
        }
    }


    /**
     * 跳转到Wifi状态
     */
    private fun showWifiState() {
        // Wi-Fi layout: the open button is visible with its text set and the Bluetooth row is
        // hidden.
        iconView.setImageResource(R.drawable.icon_bt_conect_wifi)
        tipsView.setText(com.altavan.sportdv.R.string.d_1)
        tipsDescView.setText(com.altavan.sportdv.R.string.d_2)
        openButton.setText(com.altavan.sportdv.R.string.d_6)
        bluetoothLayout.visibility = View.GONE
        openButton.visibility = View.VISIBLE
    }

    /**
     * 跳转到蓝牙状态
     */
    private fun showBluetoothState() {
        // Bluetooth layout is the inverse: the row is visible and the open button is hidden. Its
        // text is left as it was.
        iconView.setImageResource(R.drawable.icon_bt_conect_bt)
        tipsView.setText(com.altavan.sportdv.R.string.d_3)
        tipsDescView.setText(com.altavan.sportdv.R.string.d_4)
        bluetoothLayout.visibility = View.VISIBLE
        openButton.visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode and resultCode are not inspected; every returning screen leads to a full
        // recheck.
        refreshState()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Relies on setListeners having registered the receiver; unregistering a receiver that is
        // not registered throws.
        activity?.unregisterReceiver(bluetoothReceiver)
    }

    /**
     * 注册蓝牙和Wi-Fi状态变化广播
     */
    fun registerStateReceiver() {
        // One filter carries both actions, so one receiver handles Bluetooth and Wi-Fi changes.
        val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        activity?.registerReceiver(bluetoothReceiver, filter)
    }

    /**
     * Checks the current state once, then listens so later toggles re-run the same check.
     */
    override fun setListeners() {
        // 刷新状态
        refreshState()
        // 监听蓝牙开启状态
        registerStateReceiver()
    }

    /**
     * 通知连接Activity，检测完成
     */
    private fun notifyConnectActivity() {
        // Only a DeviceConnectActivity host is told to move on; with any other host a completed
        // check has no effect.
        if (activity is DeviceConnectActivity) {
            val connectActivity = activity as DeviceConnectActivity
            connectActivity.showInitialFragment()
        }
    }

    // 接收蓝牙和Wi-Fi的开启状态
    inner class BlueToothValueReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            when (intent.action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    // The default of -1 matches neither branch, so a broadcast without the extra
                    // is ignored.
                    val state =
                        intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
                    when (state) {
                        // 蓝牙已经打开
                        BluetoothAdapter.STATE_ON -> {
                            // STATE_ON and STATE_OFF both re-run the check, while the TURNING_ON
                            // and TURNING_OFF states fall through untouched.
                            refreshState()
                        }
                        // 蓝牙已经关闭
                        BluetoothAdapter.STATE_OFF -> {
                            refreshState()
                        }
                    }
                }

                // Wi-Fi上状态变化广播
                WifiManager.WIFI_STATE_CHANGED_ACTION -> {
                    // Only the settled ENABLED and DISABLED states trigger a refresh. Intermediate
                    // states, and a missing extra read as the default, do nothing.
                    val state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)
                    when (state) {
                        WifiManager.WIFI_STATE_ENABLED -> {
                            // 刷新状态
                            refreshState()
                        }
                        WifiManager.WIFI_STATE_DISABLED -> {
                            // 刷新状态
                            refreshState()
                        }
                    }

                }
            }
        }
    }

}
