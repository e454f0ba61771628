/*
 * Discovers one device model by its Wi-Fi network. Starting a scan registers a receiver for
 * scan-result broadcasts, lists results the system already holds, then asks WifiManager for a
 * fresh scan. Each broadcast rereads the full result list. Only SSIDs matching the model's pattern
 * are kept, each BSSID once. Every kept network is shown with the model's fixed password and
 * image. Stopping or finishing unregisters the receiver.
 */
package com.altavan.sportdv.ui.device.connect

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.os.Bundle
import com.altavan.sportdv.bean.device.DeviceSpu

class ScanWifiDeviceFragment : AbstractScanDeviceFragment() {

    private lateinit var deviceSpu: DeviceSpu

    /**
     * Resolved on first use, which needs an attached context; the application context is used so
     * the manager does not hold the fragment's context.
     */
    private val wifiManagerLazy = lazy {
        requireContext().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    }


    private fun registerScanReceiver() {
        val wifiIntentFilter = IntentFilter()
        wifiIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        requireContext().registerReceiver(wifiReceiver, wifiIntentFilter)
    }

    private fun onScanResultsAvailable() {
        collectScanResults()
    }

    override fun onCountdownTick(count: Long, duration: Long) {
    }

    override fun setListeners() {
        deviceSpu = arguments?.getSerializable("DEVICE") as DeviceSpu
        super.setListeners()
    }

    override fun onScanStarted() {
        // The receiver is registered before startScan so the completion broadcast cannot arrive
        // unheard.
        registerScanReceiver()
        // Lists networks already cached by the system so they appear before the new scan
        // completes.
        collectScanResults()
        wifiManager.startScan()
    }

    val wifiManager
        get() = wifiManagerLazy.value

    @SuppressLint("MissingPermission")
    fun collectScanResults() {
        val scanResults = wifiManager.getScanResults()
        // The whole result list comes back on every broadcast, so the BSSID set prevents
        // duplicates; two access points sharing one matching SSID but with different BSSIDs both
        // get entries.
        scanResults.forEach { scan ->
            if (deviceSpu.spuWifiRegex.matches(scan.SSID)
                && !getFoundDevices().contains(scan.BSSID)
            ) {
                getFoundDevices().add(scan.BSSID)
                addDevice(
                    WifiDevice(
                        scan.SSID,
                        deviceSpu.wifiPassword,
                        deviceSpu.image
                    )
                )
            }
        }
    }

    private val wifiReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION == action) {
                onScanResultsAvailable()
            }
        }
    }

    fun unregisterReceiver() {
        // Skipped when the fragment has no context.
        context?.unregisterReceiver(wifiReceiver)
    }

    override fun onScanStopped() {
        unregisterReceiver()
    }

    override fun onScanFinished() {
        unregisterReceiver()
    }

    companion object {
        val TAG = "ScanWifiDeviceFragment"
        fun newInstance(deviceSpu: DeviceSpu): ScanWifiDeviceFragment {
            val fragment = ScanWifiDeviceFragment()
            val args = Bundle()
            args.putSerializable("DEVICE", deviceSpu)
            fragment.arguments = args
            return fragment
        }
    }
}
