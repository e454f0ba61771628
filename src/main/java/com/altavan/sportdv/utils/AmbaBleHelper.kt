package com.altavan.sportdv.utils

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import com.altavan.commlib.LogUtil
import com.altavan.sportdv.ui.device.connect.ConnectDeviceUtils

/**
 * Bluetooth LE helper for the Ambarella cameras: finds nearby cameras by their advertised name
 * (one scan at a time, shared by the whole app). How these cameras hand over their Wi-Fi name and
 * password over BLE is not known here, so connectBleDevice reports a failure and the connect
 * screens continue with the Wi-Fi guide.
 */
object AmbaBleHelper {

    private var scanCallback: ScanCallback? = null

    interface OnScanCallBack {
        fun onDeviceFound(deviceName: String, device: BluetoothDevice)
    }

    interface OnWifiInfoGetListener {
        fun onWifiInfo(ssid: String, pwd: String)

        fun onFailed(e: String)
    }

    fun isBluetoothEnabled(): Boolean {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        return adapter != null && adapter.isEnabled
    }

    /**
     * Devices without a name are not reported; the same device is reported each time it
     * advertises. filter "all" reports every named device, any other value only the devices whose
     * name matches that camera model (skuName).
     */
    @SuppressLint("MissingPermission")
    fun startScan(callBack: OnScanCallBack, filter: String) {
        stopScan()
        val scanner = BluetoothAdapter.getDefaultAdapter()?.bluetoothLeScanner ?: return
        val callback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                val name = result.scanRecord?.deviceName ?: result.device.name ?: return
                if (filter == "all" || ConnectDeviceUtils.matchDeviceSpu(name)?.skuName == filter) {
                    callBack.onDeviceFound(name, result.device)
                }
            }

            override fun onScanFailed(errorCode: Int) {
                LogUtil.logWarning("BLE scan failed $errorCode")
            }
        }
        scanCallback = callback
        scanner.startScan(callback)
    }

    @SuppressLint("MissingPermission")
    fun stopScan() {
        val callback = scanCallback ?: return
        scanCallback = null
        BluetoothAdapter.getDefaultAdapter()?.bluetoothLeScanner?.stopScan(callback)
    }

    fun connectBleDevice(device: BluetoothDevice, listener: OnWifiInfoGetListener) {
        listener.onFailed("no Wi-Fi provisioning over BLE for ${device.address}")
    }

    fun disconnect() {
        stopScan()
    }
}
