/*
 * Maps the current Wi-Fi RSSI to a level from 0 (strong) to 3 (weakest). It reads the connection
 * info from WifiManager and returns 3 when not connected or when reading fails.
 */
package com.altavan.sportdv.utils

import android.content.Context
import android.net.wifi.WifiManager
import com.altavan.commlib.LogUtil

object WifiCheckUtils {

    fun getWifiSignalLevel(context: Context, isConnect: Boolean): Int {
        // This default of 3 is returned unchanged when isConnect is false or an exception is
        // caught.
        var wifiLevel = 3
        try {
            val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiManager.connectionInfo
            val rssi = wifiInfo.rssi
            if (isConnect) {
                // The ranges overlap, so the first match wins. For example, -50 gives 0, -70 gives
                // 1, -80 gives 2, and -85 or any positive value gives 3.
                wifiLevel = when (rssi) {
                    in -50..0 -> {
                        //强(较好)
                        0
                    }

                    in -70..-49 -> {
                        //中等(一般)
                        1
                    }

                    in -80..-69 -> {
                        //弱(很差)
                        2
                    }

                    else -> {
                        //比弱
                        3
                    }
                }
                LogUtil.logWarningWithTag("TAG", "==-->WiFi信号强度" + wifiLevel)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return wifiLevel
    }
}
