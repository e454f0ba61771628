/*
 * Splits the reply's param text on tabs and turns each entry after the first into a Params. The
 * protocol supplies each entry's time-lapse value and display name from the key and the entry's
 * number and name.
 */
package com.altavan.sportdv.net.protocol.amba

import com.altavan.sportdv.R
import com.altavan.sportdv.bean.device.Params
import org.json.JSONObject

/**
 * 解析设置项的可选参数列表。
 *
 * param 字段以制表符分隔，首项跳过，其余每项为"数值 名称"；
 * 1006 时过滤掉含 OFF 的项。
 */
internal class SettingParamsListMapper(
    private val modeKey: String,
    private val protocol: AmbaProtocol
) : (String) -> List<Params> {

    override fun invoke(resp: String): List<Params> {
        val params = mutableListOf<Params>()
        val paramString = JSONObject(resp).optString("param")
        // Filtering runs before the index loop, so for 1006 an OFF first element would be removed
        // and the next element skipped in its place.
        var modes = paramString.split("\\t".toRegex()).let { list ->
            if ("1006" == modeKey) {
                list.filter {
                    !it.contains("OFF")
                }
            } else {
                list
            }
        }
        // Starting at 1 skips the first element; an empty param splits into one empty element,
        // giving an empty list.
        for (index in 1 until modes.size) {
            val mode = modes[index]
            if (mode.isNotBlank()) {
                // Each non-blank entry must contain a space, because setting[1] is read
                // unconditionally below.
                val setting = mode.split(" ".toRegex())
                val num = setting[0]
                //若是连拍模式，字段名称有所不同
                var name = if ("1003" == modeKey) {
                    if (setting[1].contains("NUM_")) {
                        // Example: for key 1003, entry "3 NUM_5" gives name "5" followed by the
                        // localized unit string.
                        setting[1].split("NUM_")[1] + protocol.context.getString(R.string.device_continuous_shooting_unit)
                    } else {
                        setting[1]
                    }
                } else {
                    setting[1]
                }
                // The raw number stays as the first field; the derived fields come from the
                // protocol.
                params.add(
                    Params(
                        num,
                        protocol.toTimeLapseValue(modeKey, num),
                        protocol.getSettingValueName(modeKey, name)
                    )
                )
            }
        }
        return params
    }
}
