/*
 * Discovers one device model over Bluetooth LE inside the base scan screen's start, stop and
 * finish hooks. Starting a scan first requests the Bluetooth permissions, adding the scan and
 * connect permissions from Android 12. On grant, it starts an AmbaBleHelper scan filtered by the
 * model's skuName. Each address is listed once, tracked in the base class's found-device set.
 * Stopping and finishing both end the scan.
 */
package com.altavan.sportdv.ui.device.connect

import io.reactivex.Observable
import android.Manifest.permission
import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.os.Build
import android.os.Bundle
import com.altavan.commlib.LogUtil
import com.altavan.sportdv.bean.device.DeviceSpu
import com.altavan.sportdv.rxjava.RxUtils
import com.altavan.sportdv.utils.AmbaBleHelper

@SuppressLint("MissingPermission")
class ScanBluetoothDeviceFragment : AbstractScanDeviceFragment() {

    private lateinit var deviceSpu: DeviceSpu

    /**
     * No per-tick work; the countdown is handled by the base class.
     */
    override fun onCountdownTick(count: Long, duration: Long) {
    }

    override fun setListeners() {
        // Assigned before the base setup runs, so deviceSpu is initialized for anything that setup
        // starts.
        deviceSpu = arguments?.getSerializable("DEVICE") as DeviceSpu
        super.setListeners()
    }

    @SuppressLint("CheckResult")
    override fun onScanStarted() {
        val permissions: Array<String> = mutableListOf(
            permission.BLUETOOTH,
            permission.BLUETOOTH_ADMIN
        ).apply {
            // From API 31 Bluetooth scanning and connecting need these runtime permissions as
            // well.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                add(permission.BLUETOOTH_SCAN)
                add(permission.BLUETOOTH_CONNECT)
            }
        }.toTypedArray<String>()

        (this.requestPermission(*permissions) as Observable<Boolean>)
            .`as`(RxUtils.autoDispose(this))
            .subscribe(this::onPermissionResult, this::printError)
    }

    @SuppressLint("MissingPermission")
    private fun onPermissionResult(result: Boolean) {
        // Without permission the scan is never started and the list stays empty.
        if (!result) {
            LogUtil.logVerbose("蓝牙权限缺失")
            return
        }
        AmbaBleHelper.startScan(object : AmbaBleHelper.OnScanCallBack {
            override fun onDeviceFound(deviceName: String, device: BluetoothDevice) {
                val address = device.address
                // Devices repeat their advertisements, so a second callback for the same address
                // is skipped and the list gets one entry per device.
                if (!this@ScanBluetoothDeviceFragment.getFoundDevices().contains(address)) {
                    this@ScanBluetoothDeviceFragment.getFoundDevices().add(device.address)
                    addDevice(
                        BtDevice(
                            deviceName,
                            device,
                            deviceSpu.image
                        ),
                    )
                }
            }
        }, deviceSpu.skuName)
    }

    private fun printError(throwable: Throwable?) {
        throwable?.printStackTrace()
    }

    /**
     * Stop and finish both stop the helper's scan the same way.
     */
    override fun onScanStopped() {
        AmbaBleHelper.stopScan()
    }

    override fun onScanFinished() {
        AmbaBleHelper.stopScan()
    }


    companion object {
        private const val TAG = "ScanBLEDeviceFra"
        fun newInstance(deviceSpu: DeviceSpu): ScanBluetoothDeviceFragment {
            val fragment = ScanBluetoothDeviceFragment()
            val args = Bundle()
            args.putSerializable("DEVICE", deviceSpu)
            fragment.arguments = args
            return fragment
        }
    }
}
