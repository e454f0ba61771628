/*
 * Connects to a Bluetooth LE device's GATT server and checks whether the device supports Bluetooth
 * LE. Each connect call overwrites gatt, so gatt refers only to the latest connection.
 */
package com.altavan.commlib.utils

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

object BluetoothUtils {
	var gatt: BluetoothGatt? = null

	fun connect(
		context: Context,
		bluetoothDevice: BluetoothDevice,
		callback: BluetoothGattCallback
	) {
		// From API 23 the LE transport is requested explicitly, while older releases use the
		// overload without a transport argument. autoConnect is false in both cases.
		gatt = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			bluetoothDevice.connectGatt(
				context,
				false,
				callback,
				BluetoothDevice.TRANSPORT_LE,
			)
		} else {
			bluetoothDevice.connectGatt(
				context,
				false,
				callback
			)
		}
	}

	fun isBleSupported(context: Context): Boolean {
		return context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
	}
}
