/*
 * Parses a single-setting reply into a Setting. It takes the value from the param text, and the
 * name, level and icon from the protocol by settingId.
 */
package com.altavan.sportdv.net.protocol.amba

import com.altavan.sportdv.bean.device.Params
import com.altavan.sportdv.bean.device.Setting
import org.json.JSONObject

/**
 * 解析单项设置的当前值（"数值 名称"）并构造 Setting。
 */
internal class SettingParser(
    private val protocol: AmbaProtocol,
    private val settingId: String
) : (String) -> Setting {

    override fun invoke(resp: String): Setting {
        val jsonObject = JSONObject(resp)
        val param = jsonObject.optString("param")
        val split = param.split(" ".toRegex())
        var num = "0"
        var name = "unkonw"
        // Only a param of exactly two space-separated parts is used; for example, "3 4K 30" falls
        // back to num "0" and name "unkonw".
        if (split.size == 2) {
            num = split[0]
            name = split[1]
        }
        val setting = Setting(
            protocol.getSettingName(settingId),
            settingId,
            Params(
                num,
                protocol.toTimeLapseValue(settingId, num),
                protocol.getSettingValueName(settingId, name)
            ),
            protocol.getSettingLevel(settingId)
        )
        // settingId must be numeric, since toInt throws NumberFormatException otherwise.
        setting.iconRes = protocol.settingIconResOf(settingId.toInt())
        return setting
    }
}
