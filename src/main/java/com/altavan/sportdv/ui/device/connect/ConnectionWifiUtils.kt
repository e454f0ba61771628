package com.altavan.sportdv.ui.device.connect

/**
 * 连接WIFI工具类
 */
object ConnectionWifiUtils {

}
