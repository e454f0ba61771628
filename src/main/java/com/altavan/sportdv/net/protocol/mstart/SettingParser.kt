/*
 * Builds a Setting from a query response: it reads the first line after OK that contains key, then
 * asks the protocol for the title, param value, display text, flags and icon.
 */
package com.altavan.sportdv.net.protocol.mstart

import com.altavan.sportdv.bean.device.Params
import com.altavan.sportdv.bean.device.Setting

/**
 * GO9MstarProtocol · getSetting 用：把设置查询响应解析成 Setting。
 * 捕获 key 与协议，故为类。
 */
internal class SettingParser(
    private val key: String,
    private val protocol: GO9MstarProtocol
) : Function1<String, Setting> {

    override fun invoke(result: String): Setting {
        val data = result.substringAfter("OK").trimStart().split("\n")
        var tem = ""
        // 取第一条包含 key 的行的值
        for (line in data) {
            if (line.contains(key)) {
                // Keeps the text after the first '='; with no matching line the value stays empty.
                tem = line.split("=")[1].trim()
                break
            }
        }
        var value = tem
        // Only the video resolution key drops fps, so "30fps" becomes "30".
        if (key == protocol.getVideoResId() && value.contains("fps")) {
            value = value.replace("fps", "")
        }
        val settingName = protocol.getSettingTitle(key)
        val params = Params(value, protocol.getParamValue(key, value), protocol.formatParamDisplay(key, value))
        val flags = protocol.getSettingFlagsOf(key)
        protocol.getDeviceModel()
        val setting = Setting(settingName, key, params, flags)
        setting.iconRes = protocol.getSettingIconRes(key)
        return setting
    }
}
