/*
 * Runs a BLE exchange with a camera that ends with the camera's Wi-Fi SSID and password, or an
 * error message, passed to a ResultListener. connectDeviceBle connects through BluetoothUtils. It
 * then discovers service A00A, turns on notifications for B003 and keeps B002 as the target for
 * writeData. A successful descriptor write sends the first command. Each later notification is
 * matched by substring and answered with the next hex command. The singleton fields hold one
 * connection at a time: its GATT handle, progress flags and RxJava timers, each timer cancelled
 * when the reply it waits for arrives. disconnect() resets all of this state.
 */
package com.altavan.sportdv.utils

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Handler
import com.blankj.utilcode.util.LogUtils
import com.altavan.commlib.LogUtil
import com.altavan.commlib.utils.BluetoothUtils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * As a singleton it tracks one connection: a new connectDeviceBle call closes the previous GATT
 * before connecting again.
 */
object X91BleHelper {
    /**
     * Assigned only when a link comes up without a pending manual disconnect, and cleared when
     * that same link reports disconnected.
     */
    private var gatt: BluetoothGatt? = null
    /**
     * Stays null until onServicesDiscovered finds B002 in service A00A.
     */
    private var writeCharacteristic: BluetoothGattCharacteristic? = null

    // 是否获取到数据
    @Volatile private var dataReceived = false
    // 5秒超时任务
    @Volatile private var storageTimeout: Disposable? = null
    /**
     * The 10-second watch started by wifiInfoTimeDelay, cancelled when a "WiFi=1" notification
     * arrives.
     */
    @Volatile private var wifiTimeout: Disposable? = null
    /**
     * One-second delay started after the "PhoneIsOn" write completes, cancelled once a "Storage="
     * reply is handled.
     */
    @Volatile private var phoneOnTimer: Disposable? = null

    @SuppressLint("MissingPermission")
    fun connectDeviceBle(context: Context, bluetoothDevice: BluetoothDevice, resultListener: X91BleHelper.ResultListener) {
        // Returns before any state changes, so an existing connection and its flags are left
        // untouched.
        if (!BluetoothUtils.isBleSupported(context)) {
            resultListener.onError("该设备不支持BLE蓝牙")
            return
        }
        // Cleared so that a connect requested after disconnect() is not closed as soon as it
        // arrives.
        manualDisconnect = false
        gatt?.close()
        // Baseline for the elapsed-time values computed in the callbacks; it is reset on each
        // retry and on the first notification.
        lastConnectTime = System.currentTimeMillis()
        BluetoothUtils.connect(
            context, bluetoothDevice,
            object : BluetoothGattCallback() {
                override fun onPhyUpdate(gatt: BluetoothGatt?, txPhy: Int, rxPhy: Int, status: Int) {
                    super.onPhyUpdate(gatt, txPhy, rxPhy, status)
                }

                override fun onPhyRead(gatt: BluetoothGatt?, txPhy: Int, rxPhy: Int, status: Int) {
                    super.onPhyRead(gatt, txPhy, rxPhy, status)
                }

                override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        val ping = System.currentTimeMillis() - lastConnectTime
                        // If disconnect() ran while this connection was still being set up, the
                        // new link is closed at once and the flag is cleared for the next attempt.
                        if (manualDisconnect) {
                            gatt?.close()
                            manualDisconnect = false
                        } else {
                            gatt?.discoverServices()
                            this@X91BleHelper.gatt = gatt
                            // 取消连接超时任务
                            storageTimeout?.dispose()
                            storageTimeout = null
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // A failed attempt or a dropped link ends with a non-success status.
                        if (this@X91BleHelper.gatt === gatt) this@X91BleHelper.gatt = null
                        gatt?.close()
                        // A link dropped by disconnect() stays silent because manualDisconnect is
                        // true. Only an unrequested drop with a non-success status reports an
                        // error.
                        if (status != BluetoothGatt.GATT_SUCCESS && !manualDisconnect) {
                            resultListener.onError("开启相机失败!")
                        }
                    }
                }

                override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
                    // shortToUuid expands the 16-bit ids onto the Bluetooth base UUID.
                    val service = gatt?.getService(shortToUuid("A00A"))
                    // notification
                    val notifyCharacteristic = service?.getCharacteristic(shortToUuid("B003"))
                    // 2902 is the standard Client Characteristic Configuration descriptor. Writing
                    // ENABLE_NOTIFICATION_VALUE asks the camera to notify, and
                    // setCharacteristicNotification routes those notifications to
                    // onCharacteristicChanged.
                    val notifyDescriptor: BluetoothGattDescriptor? = notifyCharacteristic?.getDescriptor(shortToUuid("2902")) // 通知描述符
                    notifyDescriptor?.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    gatt?.writeDescriptor(notifyDescriptor)
                    gatt?.setCharacteristicNotification(notifyCharacteristic, true)
                    // write
                    val characteristic = service?.getCharacteristic(shortToUuid("B002"))
                    // The first command is not sent here but in onDescriptorWrite, after the
                    // notification descriptor write succeeds.
                    writeCharacteristic = characteristic


                }

                override fun onCharacteristicRead(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
                    super.onCharacteristicRead(gatt, characteristic, status)
                }

                override fun onCharacteristicWrite(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
                    super.onCharacteristicWrite(gatt, characteristic, status)
                    // Decodes the value held by the characteristic that was just written, so the
                    // branch taken depends on which command this helper last sent.
                    val rawBytes = characteristic!!.value
                    val text = String(rawBytes, Charsets.UTF_8)
                    LogUtil.e("X91BleHelper", "$text")

                    // Ends the session: the watch is cancelled, the progress flags are reset and
                    // the link is dropped without setting manualDisconnect.
                    if ("PhoneIsOff" == text) {
                        storageTimeout?.dispose()
                        storageTimeout = null
                        dataReceived = false
                        storageSaved = false
                        wifiEnabled = false
                        gatt?.disconnect()
                        gatt?.close()
                    } else if ("PhoneIsOn" == text) {
                        // 1秒后如果仍未收到数据，重新写入并启动超时任务
                        phoneOnTimer = Observable.timer(1, TimeUnit.SECONDS).subscribe {
                            if (!dataReceived) {
                                lastConnectTime = System.currentTimeMillis()
                                // 启动定时任务，5秒内如果没有收到数据则认为失败
                                writeData("7b506f7765724f6e7d")
                                storageTimeout = Observable.timer(5, TimeUnit.SECONDS).subscribe {
                                    // The null check skips the error once a notification has
                                    // disposed and cleared this timer.
                                    if (!dataReceived && storageTimeout != null)
                                        resultListener.onError("开启相机失败!")
                                }
                            }
                        }
                    }
                }

                override fun onCharacteristicChanged(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?) {
                    super.onCharacteristicChanged(gatt, characteristic)
                    // Only the first notification of a session changes these values; later ones
                    // skip straight to the text checks.
                    if (!dataReceived) {
                        val ping = System.currentTimeMillis() - lastConnectTime
                        dataReceived = true
                        storageTimeout?.dispose()
                        storageTimeout = null
                        // 更新接收时间
                        lastConnectTime = System.currentTimeMillis()
                    }

                    // The checks run in order and only the first match acts. A "Storage=" message
                    // that arrives after storageSaved is set falls through to the Wi-Fi checks.
                    val rawBytes = characteristic!!.value
                    val text = String(rawBytes, Charsets.UTF_8)

                    // 含有wifi密码的消息不写入日志
                    LogUtil.e("X91BleHelper", if (text.contains("WiFiInfo,ssid=")) "WiFiInfo" else text)

                    if (text.contains("Storage=") && !storageSaved) {
                        // 获取到数据，取消超时任务
                        dataReceived = true
                        storageTimeout?.dispose()
                        storageTimeout = null
                        phoneOnTimer?.dispose()
                        phoneOnTimer = null
                        writeData("7b57694669536174653d6765747d")
                        // Set after the follow-up query, so a repeated "Storage=" reply does not
                        // send it twice.
                        storageSaved = true
                    } else if (text.contains("WiFiSate=0")) {
                        // 需要获取WIFI信息
                        writeData("7b4b65793d576946697d")
                        // Starts the 10-second check. It reports an error unless a "WiFi=1" reply
                        // sets wifiEnabled first.
                        wifiInfoTimeDelay(resultListener)
                    } else if (text.contains("WiFiSate=1")) {
                        writeData("7b57694669496e666f3d6765747d")
                    } else if (text.contains("WiFi=1")) {
                        // Setting this also prevents an error from a 10-second timer that has
                        // already been started.
                        wifiEnabled = true
                        wifiTimeout?.dispose()
                        wifiTimeout = null
                        val ping = System.currentTimeMillis() - lastConnectTime
                        writeData("7b57694669496e666f3d6765747d")
                    } else if (text.contains("WiFiInfo,ssid=")) {
                        // A "state=0" reply is retried after a one-second pause that blocks the
                        // thread delivering this callback; the retry repeats until another state
                        // arrives.
                        if (text.contains("state=0")) {
                            // 等待1秒后再次发送
                            Thread.sleep(1000)
                            writeData("7b57694669496e666f3d6765747d")
                        } else {
                            // Split on the first two commas: the SSID must be the second field and
                            // the password the rest. For example, "WiFiInfo,ssid=Cam,key=abc" gives
                            // "Cam" and "abc". Fewer than three fields reports an error.
                            var fields = text.split(",", limit = 3)
                            if (fields.size < 3) {
                                resultListener.onError("获取wifi信息失败!")
                                // Returns from the notification callback without sending anything
                                // further.
                                return
                            }
                            var ssid = fields[1]
                            var pwd = fields[2]
                            // substringAfter cuts at the first "=" only and keeps a field that has
                            // none whole. With limit 3, "WiFiInfo,ssid=Cam,key=a,b=c" gives the
                            // password "a,b=c".
                            ssid = ssid.substringAfter("=")
                            pwd = pwd.substringAfter("=")
                            resultListener.onWifiCredentials(ssid, pwd)
                            LogUtils.d("SSID=$ssid")
                            // Sent after the credentials are delivered; it closes the exchange
                            // from the phone side.
                            writeData("50686f6e6549734f6666")
                        }
                    } else if (text.contains("WiFi=0")) {
                        // 关闭WIFI状态
                        LogUtil.logDebugWithTag("X91BleHelper", "关闭WIFI")
                    } else if (text.contains("LowBattery=1")) {
                        // Low battery and "wifiErr=" replies send the same command. The wifiErr
                        // case passes the raw reply text to onError.
                        writeData("4c6f77426174576966694661696c")
                        resultListener.onError("低电量，开启WIFI失败!")
                    } else if (text.contains("wifiErr=")) {
                        writeData("4c6f77426174576966694661696c")
                        resultListener.onError(text)
                    }
                }

                override fun onDescriptorRead(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) {
                    super.onDescriptorRead(gatt, descriptor, status)
                }

                override fun onDescriptorWrite(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) {
                    // A failed descriptor write sends nothing and reports no error, so the link
                    // stays idle.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        writeData("50686f6e6549734f6e")
                    }
                }

                override fun onReliableWriteCompleted(gatt: BluetoothGatt?, status: Int) {
                    super.onReliableWriteCompleted(gatt, status)
                }

                override fun onReadRemoteRssi(gatt: BluetoothGatt?, rssi: Int, status: Int) {
                    super.onReadRemoteRssi(gatt, rssi, status)
                }

                override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
                    super.onMtuChanged(gatt, mtu, status)
                }
            }
        )
    }

    /**
     * 将短uuid转成uuid:
     * [shortuuid16]: 16进制表示的16位短UUID
     */
    fun shortToUuid(shortuuid16: String): UUID? {
        // Example: "2902" becomes 00002902-0000-1000-8000-00805F9B34FB. The result is never null
        // despite the nullable return type.
        return UUID.fromString("0000$shortuuid16-0000-1000-8000-00805F9B34FB")
    }

    /**
     * Reads two characters per byte, so "0aff" gives [10, -1], because toByte wraps 255 to -1. An
     * empty string returns null. An odd length makes the last substring run past the end and
     * throw.
     */
    fun hexToBytes(hexStr: String): ByteArray? {
        if (hexStr.isEmpty()) {
            return null
        }
        val bytes = ByteArray(hexStr.length / 2)
        var i = 0
        var j = 0
        while (i < hexStr.length) {
            val substr = hexStr.substring(i, i + 2)
            bytes[j] = substr.toInt(16).toByte()
            i += 2
            j++
        }
        return bytes
    }

    /**
     * Cancels every timer and resets every flag before dropping the link. manualDisconnect is set
     * last, so the disconnect callback stays silent and a connection still being set up is closed
     * when it arrives.
     */
    fun disconnect() {
        dataReceived = false
        storageSaved = false
        storageTimeout?.dispose()
        storageTimeout = null
        wifiTimeout?.dispose()
        wifiTimeout = null
        phoneOnTimer?.dispose()
        phoneOnTimer = null
        wifiEnabled = false
        gatt?.disconnect()
        gatt?.close()
        gatt = null
        manualDisconnect = true
    }

    // 是否手动断开
    private var manualDisconnect = false
    /**
     * Sends nothing while gatt is null, which is the case before the first connection and after
     * disconnect().
     */
    fun writeData(hex:String) {
        writeCharacteristic?.value = hexToBytes(hex)
        gatt?.writeCharacteristic(writeCharacteristic)
        gatt?.setCharacteristicNotification(writeCharacteristic, true)
    }

    /**
     * Written on connect and on each retry; read only to compute elapsed times.
     */
    private var lastConnectTime: Long = 0
    @Volatile private var wifiEnabled = false
    /**
     * Fires once after 10 seconds and reports an error only if no "WiFi=1" reply set wifiEnabled
     * before then.
     */
    fun wifiInfoTimeDelay(resultListener: X91BleHelper.ResultListener) {
        wifiTimeout = Observable.timer(10, TimeUnit.SECONDS).subscribe {
            if (!wifiEnabled) {
                resultListener.onError("获取wifi信息失败!")
            }
        }
    }

    // 定义回调接口
    interface ResultListener {
        // 回复wifi的密码
        fun onWifiCredentials(wifissid: String, pwd: String)
        // 连接失败的原因
        fun onError(msg: String)
    }

    // 是否已经存到内存中
    private var storageSaved: Boolean = false
    private var wifiSsid: String = ""
    private var wifiPassword: String = ""
    private var handler = Handler()


}
