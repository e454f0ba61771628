/*
 * Runs the connection flow for one device model, which arrives as the "DEVICE" extra and may come
 * with a Bluetooth device. On setup it checks Wi-Fi, GPS, location permissions and Bluetooth, then
 * the current SSID, and shows the first screen that fits. Child fragments move the flow on by
 * calling the public show methods. Every screen change goes through replaceFragment, which records
 * the visible fragment so back presses can be held while a connection is in progress.
 */
package com.altavan.sportdv.ui.device.connect

import android.Manifest.permission
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.PermissionUtils
import com.altavan.commlib.base.BaseActivity
import com.altavan.commlib.widget.alpha.AlphaImageButton
import com.altavan.sportdv.R
import com.altavan.sportdv.bean.device.DeviceSpu
import com.altavan.sportdv.utils.AmbaBleHelper
import com.altavan.sportdv.utils.LocationUtils
import com.altavan.sportdv.utils.WifiUtils

class DeviceConnectActivity : BaseActivity() {

    /**
     * Lazy, so the same network-check fragment is reused each time that screen is shown.
     */
    val checkNetworkStateFragment by lazy { CheckNetworkStateFragment.newInstance() }

    private lateinit var deviceSpu: DeviceSpu

    private var bluetoothDevice: BluetoothDevice? = null

    /**
     * Set only by replaceFragment; onBackPressed reads it to decide whether leaving is allowed.
     */
    private var currentFragment: Fragment? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_bluetooth_device_connect
    }

    /**
     * While a ConnectDeviceFragment is visible, back only leaves if its checkConnectSuccess
     * returns true; otherwise the press is ignored.
     */
    override fun onBackPressed() {
        val currentFragment = currentFragment
        if (currentFragment is ConnectDeviceFragment) {
            if (currentFragment.checkConnectSuccess()) {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    lateinit var backButton: AlphaImageButton

    override fun initView() {
        backButton = findViewById(R.id.btn_back)
        setLightStatusBar(true)
        // Finishes directly, so the connect-in-progress check in onBackPressed does not apply to
        // this button.
        backButton.setOnClickListener { finish() }
    }

    override fun setListeners() {
        // deviceSpu must be assigned before showInitialFragment, which reads it, and the cast
        // throws if the extra is absent.
        deviceSpu = intent.getSerializableExtra("DEVICE") as DeviceSpu
        bluetoothDevice = intent.getParcelableExtra(BLE_EXTRA_KEY)
        showInitialFragment()
    }

    /**
     * All four must hold, checked left to right with short-circuiting, so Bluetooth state is read
     * only when Wi-Fi, GPS and both location permissions are already fine.
     */
    fun isConnectionReady(): Boolean {
        return NetworkUtils.getWifiEnabled()
                && LocationUtils.isGpsEnabled()
                && PermissionUtils.isGranted(
            permission.ACCESS_COARSE_LOCATION,
            permission.ACCESS_FINE_LOCATION
        )
                && AmbaBleHelper.isBluetoothEnabled()
    }

    fun isWifiMatchingSpu(): Boolean {
        val ssid = WifiUtils.getSsid(this)!!
        return deviceSpu.spuWifiRegex.matches(ssid)
    }

    /**
     * With all checks passing and the SSID matching the model's pattern, it connects over Wi-Fi;
     * with no match but a Bluetooth device passed in, it connects over BLE; otherwise it scans.
     * Any failed check shows the network-state screen instead.
     */
    fun showInitialFragment() {
        if (isConnectionReady()) {
            if (isWifiMatchingSpu()) {
                replaceFragment(ConnectDeviceFragment.newInstance(deviceSpu))
            } else if (bluetoothDevice != null) {
                replaceFragment(ConnectDeviceFragment.newBleInstance(deviceSpu, bluetoothDevice!!))
            } else {
                showScanFragment()
            }
        } else {
            replaceFragment(checkNetworkStateFragment)
        }
    }

    fun showBleConnectFragment(bleDevice: BluetoothDevice) {
        replaceFragment(
            ConnectDeviceFragment.newBleInstance(deviceSpu, bleDevice)
        )
    }

    fun showConnectFailedFragment(ssid: String?, pwd: String?) {
        replaceFragment(ConnectFailedFragment.newInstance(deviceSpu, ssid, pwd))
    }

    fun showWifiConnectFragment(ssid: String, pwd: String) {
        replaceFragment(ConnectDeviceFragment.newWifiInstance(deviceSpu, ssid, pwd))
    }

    fun replaceFragment(fragment: Fragment) {
        this.currentFragment = fragment
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fl_container, fragment)
            .commitAllowingStateLoss()
    }

    fun showScanFragment() {
        // These models are discovered over Bluetooth, all others by their Wi-Fi network
        when (deviceSpu) {
            DeviceSpu.BRAVE8LITE,
            DeviceSpu.SNX91,
            DeviceSpu.BRAVE8 -> {
                replaceFragment(ScanBluetoothDeviceFragment.newInstance(deviceSpu))
            }

            else -> {
                replaceFragment(ScanWifiDeviceFragment.newInstance(deviceSpu))
            }
        }

    }

    companion object {
        private const val BLE_EXTRA_KEY = "BLE_Dvice"

        /**
         * Without a bleDevice no extra is written, so getParcelableExtra later yields null and the
         * BLE branch is skipped.
         */
        fun start(context: Context, device: DeviceSpu, bleDevice: BluetoothDevice? = null) {
            val intent = Intent(context, DeviceConnectActivity::class.java)
            intent.putExtra("DEVICE", device)
            bleDevice?.let {
                intent.putExtra(BLE_EXTRA_KEY, it)
            }
            context.startActivity(intent)
        }
    }

}
